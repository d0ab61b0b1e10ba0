/*
 * Shows a family member's family-doctor signing application and lets the user change the address,
 * doctor team, service packages, emergency contact and photo before submitting it. onCreate reads
 * the application and its flags from the Intent, binds views, fills them in setData and registers
 * a local broadcast receiver. It may also start background lookups for renewal packages or a
 * default team. Choices made on other screens come back as local broadcasts and are written both
 * into signApplyVo and into the TextViews. The submit button checks that those TextViews are
 * filled, then sends signApplyVo through ChangeApplyTask (followed by GetOnePPPTask) when an apply
 * id exists, otherwise through SignApplyTask; the result decides which screen opens next.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.alibaba.fastjson.JSON;
import com.dalroro.android.common.utils.StringUtils;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.OrganizationVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignApplyVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignHistoryDetailVo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoAddarssActivity;
import com.dallavan.hcn.pub.activity.resign.ReSignSuccessActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.cache.RegionCache;
import com.dallavan.hcn.pub.model.CertificateVo;
import com.dallavan.hcn.pub.model.ImageUpdataBean;
import com.dallavan.hcn.pub.model.OnePPPBean;
import com.dallavan.hcn.pub.model.ServicePackageBean;
import com.dallavan.hcn.pub.model.SignPersonBean;
import com.dallavan.hcn.pub.model.SignResultBean;
import com.dallavan.hcn.pub.model.StreetVo;
import com.dallavan.hcn.pub.model.my.DefaultSingDocVo;
import com.dallavan.hcn.pub.model.my.UpdateUserInfoVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.DictionariesUtil;
import com.dalroro.android.common.utils.ImageUtils;
import com.dallavan.hcn.pub.util.PhotoPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 签约详情
 */
public class SignDetailActivity extends BaseActivity {
    /**
     * Application being edited: read from the "signApplyVo" extra, changed in place by the
     * receiver and the tasks, and turned into the request body on submit.
     */
    SignApplyVo signApplyVo;

    public static int FROM_RENEW_STILL = 1;//从续约过来的并且签约的还是套系包中家医
    public static int FROM_RENEW_OTHER = 2;//从续约过来的并且签约的不是套系包中的家医
    /**
     * Static, so one value is shared by every instance of this screen; onCreate overwrites it from
     * extra Key1, where the default 0 matches neither renewal constant. It gates the service and
     * doctor pickers, whether an address change clears the picks, which backend method
     * SignApplyTask calls and which screen opens after submission.
     */
    public static int whereFrom = 0;//判断是从续约过来的还是改签过来的

    RelativeLayout rl_service, rl_signCycle, rl_doctor, rl_address;// 签约服务、签约周期、签约医生、居住地址
    LinearLayout llRead;
    ImageView ivRead, ivSex, photo, photo_show;
    TextView tv_cardNumber, tv_cardType, tv_name, tv_age, tv_phonenumber,
            tv_address, tv_doctor, tv_organization, tv_agreement, tv_service,
            tv_signCycle;
    EditText etEmergencyContact;
    EditText etEmergencyContactPhone;
    /**
     * Region key used as parentKey when the street list is fetched; getStreet takes the district's
     * regionCode, or its parent when regionCode is null or empty.
     */
    String parentKey;
    ChangeApplyTask changeApplyTask;
    UserInfoVo userInfoVo;
    Button bt_commit;
    /**
     * Street dictionary for the current district. The fetch in getStreet or the "streetList" extra
     * of an address broadcast replaces it; getAddress uses it to turn userInfoVo.street into text,
     * and the doctor click passes it to the organisation picker.
     */
    List<StreetVo> streetVoList = new ArrayList<>();
    /**
     * Toggled by llRead; until it is true the submit button only shows a toast.
     */
    boolean is_agree = false;
    BaseRegionVo province, city, district;
    GetOrgInfoByAddressTask getOrganizationTask;
    GetOrgInfoByIdTask getOrgInfoByIdTask;
    SignApplyTask signApplyTask;
    RoundImageView rivHead;
    LinearLayout llSocialnumber;
    TextView tv_socailNumber;
    /**
     * Organisation currently chosen; set by the chooseorg broadcast or by GetDefautDocTask, and
     * read for the organisation text and for the Key2 extra after submission.
     */
    OrganizationVo organizationVo;
    private boolean isAddressChanged = false;
    /**
     * Start from extras Key3 and Key4, are overwritten from the EditTexts on submit and are sent
     * as contactName and contactPhone.
     */
    private String emergencyContact, emergencyContactPhone;
    /**
     * Extra Key5; only the string "1" makes onCreate fetch a default doctor team.
     */
    private String isGetDefautDocTeam;
    private GetDefautDocTask getDefautDocTask;
    /**
     * Set from the upload response's fileId. SignApplyTask sends it as a string, so "0" goes out
     * when no photo was uploaded.
     */
    private int photoId;//照片的id
    private String signOrgName;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, letting
     * the street fetch's worker thread hand results back to the UI. Message 1 (streets found) and
     * message 2 (none or error) are handled the same way: the loading dialog closes and getAddress
     * rebuilds the address text, with or without a street name.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoadingDialog();
            getAddress();
        }
    };
    private SignHistoryDetailVo signHistoryDetailVo;
    /**
     * Extra Key2, default 0; sent as signId only by the renewal branch of SignApplyTask.
     */
    private int signId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_signdetail);
        // A fresh holder for identity and address; setData fills it and address broadcasts later
        // overwrite its region fields.
        userInfoVo = new UserInfoVo();
        signApplyVo = (SignApplyVo) getIntent().getSerializableExtra("signApplyVo");
        whereFrom = getIntent().getIntExtra("Key1",0);
        signId = getIntent().getIntExtra("Key2",0);
        emergencyContact = getIntent().getStringExtra("Key3");  //紧急联系人
        emergencyContactPhone = getIntent().getStringExtra("Key4"); //紧急联系电话
        isGetDefautDocTeam = getIntent().getStringExtra("Key5");
        // findView must run before setClick and setData, because both dereference the bound views.
        findView();
        setClick();
        setData();
        // The four actions are the results of the address, doctor, service and organisation picker
        // screens; the receiver stays registered until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.hcn.pub.info.setting.action");
        filter.addAction("com.dallavan.mhealthp.sign.choosedoctor");
        filter.addAction("com.dallavan.mhelthp.sign.chooseservice");
        filter.addAction("com.dallavan.mhealthp.sign.chooseorg");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // Only a renewal with the same team preloads that team's renewal packages, which replace
        // any packages the application carried.
        if (whereFrom == FROM_RENEW_STILL) {    //续约
            new GetSignRenewSpPack().execute();
        }
        // This lookup is separate from the renewal fetch. It writes doctor, team and organisation
        // fields, while the renewal fetch writes only packages.
        if ("1".equals(isGetDefautDocTeam)) {
            getDefautDocTask = new GetDefautDocTask();
            getDefautDocTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the receiver after unregistering makes a second onDestroy call skip the
        // unregister.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Copies identity and address data from the family member into userInfoVo and fills every view
     * from signApplyVo. A null signApplyVo leaves all views as laid out.
     */
    public void setData() {
        if (signApplyVo == null)
            return;
        // The certificate is built from the member's id type, the source derived from that type
        // and the id number.
        userInfoVo.personName = signApplyVo.getFamilymenberVo().getPersonName();
        userInfoVo.mpiId = signApplyVo.getFamilymenberVo().getMpiId();
        CertificateVo certificateVo = new CertificateVo();
        certificateVo.certificateType = signApplyVo.getFamilymenberVo().getIdType();
        certificateVo.source = DictionariesUtil.getSourceByidtype(signApplyVo.getFamilymenberVo().getIdType());
        certificateVo.certificateNo = signApplyVo.getFamilymenberVo().getIdOrNo();
        userInfoVo.certificate = certificateVo;

        if (signApplyVo.getFamilymenberVo() != null) {
            userInfoVo.address = signApplyVo.getFamilymenberVo().getAddress();
            userInfoVo.province = signApplyVo.getFamilymenberVo().getProvince();
            userInfoVo.city = signApplyVo.getFamilymenberVo().getCity();
            userInfoVo.district = signApplyVo.getFamilymenberVo().getDistrict();
            userInfoVo.street = signApplyVo.getFamilymenberVo().getStreet();
            // When the member has no province, all five address fields come from the logged-in
            // user, replacing even non-null member values such as a street.
            if (userInfoVo.province == null && AppApplication.userInfoVo != null) {
                userInfoVo.address = AppApplication.userInfoVo.address;//家庭成员接口没递地址返回的话，就用登录者的
                userInfoVo.province = AppApplication.userInfoVo.province;
                userInfoVo.city = AppApplication.userInfoVo.city;
                userInfoVo.district = AppApplication.userInfoVo.district;
                userInfoVo.street = AppApplication.userInfoVo.street;
            }
        }


        // This check runs before the defaults below, so the street lookup starts only for a
        // province that came from real data. When no province is known, tv_address stays empty
        // until an address broadcast arrives.
        if (!StringUtil.isEmpty(userInfoVo.province)) {
            getStreet();
        }
        // Each empty level is filled on its own; for example, a member with a province but no city
        // keeps that province and gets the default city and district codes.
        if (StringUtil.isEmpty(userInfoVo.province)) {
            userInfoVo.province = "420000000000";
        }
        if (StringUtil.isEmpty(userInfoVo.city)) {
            userInfoVo.city = "420100000000";
        }
        if (StringUtil.isEmpty(userInfoVo.district)) {
            userInfoVo.district = "420101000000";
        }

        userInfoVo.sex = signApplyVo.getFamilymenberVo().getSex();
        userInfoVo.dob = signApplyVo.getFamilymenberVo().getDob();
        userInfoVo.avatar = signApplyVo.getFamilymenberVo().getAvatar();
        // The avatar URL is the upload base path plus the stored avatar value; avatar_none is the
        // placeholder.
        BitmapUtil.showNetWorkImage(baseContext, rivHead, "http://health-app.example/hcn-web/upload/" + signApplyVo.getFamilymenberVo().getAvatar(), R.drawable.avatar_none);
        // Only the value "1" shows the male icon; any other sex value shows the female icon.
        if (signApplyVo.getFamilymenberVo().getSex().equals("1")) {
            ivSex.setImageResource(R.drawable.sign_male);
        } else {
            ivSex.setImageResource(R.drawable.sign_female);
        }
        tv_name.setText(signApplyVo.getFamilymenberVo().getPersonName());
        tv_age.setText(signApplyVo.getFamilymenberVo().getAge() + "岁");
        tv_cardNumber.setText(signApplyVo.getFamilymenberVo().getIdOrNo());
        tv_cardType.setText(DictionariesUtil.getIdtype(signApplyVo.getFamilymenberVo().getIdType()));
        //电话号码
        tv_phonenumber.setText(signApplyVo.getFamilymenberVo().getPhoneNo());
        //机构名称
        if (signApplyVo.getSignApply().getOrgId() != null) {
            tv_organization.setText(signApplyVo.getSignApply().getOrgName());
        }
        //医生
        if (signApplyVo.getSignApply().getDoctorName() != null) {
            tv_doctor.setText(signApplyVo.getSignApply().getDoctorName());
        }
        // The team name is appended after the doctor name with one space, so doctor "A" and team
        // "T" give "A T"; with no doctor name, the text is whatever the view held plus a space and
        // the team.
        if (signApplyVo.getSignApply().getTeamname() != null) {
            tv_doctor.setText(tv_doctor.getText().toString() + " " + signApplyVo.getSignApply().getTeamname());
        }
        //签约包
        if (signApplyVo.getPcnApplyPack() != null && signApplyVo.getPcnApplyPack().size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < signApplyVo.getPcnApplyPack().size(); i++) {
                stringBuilder.append(signApplyVo.getPcnApplyPack().get(i).getSpPackName());
                if (i < signApplyVo.getPcnApplyPack().size() - 1) {
                    stringBuilder.append(",");
                }

            }
            tv_service.setText(stringBuilder.toString());
        }
        if (StringUtil.isEmpty(signApplyVo.getSignApply().getSocialSecurityNo())) {
            llSocialnumber.setVisibility(View.GONE);
        } else {
            tv_socailNumber.setText(signApplyVo.getSignApply().getSocialSecurityNo());
        }
        // Only displayed; both submit tasks send signCycle 1 whatever this value is.
        tv_signCycle.setText(signApplyVo.getSignApply().getSignCycle() + "年");
        // Prefilled values are applied only when non-empty, so the EditTexts keep their layout
        // content otherwise.
        if (!StringUtil.isEmpty(emergencyContact)) {
            etEmergencyContact.setText(emergencyContact);
        }
        if (!StringUtil.isEmpty(emergencyContactPhone)) {
            etEmergencyContactPhone.setText(emergencyContactPhone);
        }

    }

    /**
     * Resolves the province, city and district objects from RegionCache, then fetches the
     * district's streets on a plain thread. The loading dialog shown here is closed by hander,
     * which then calls getAddress.
     */
    private void getStreet() {
        showLoadingDialog();
        if (userInfoVo.province != null) {
            province = RegionCache.getInstance().allMap.get(userInfoVo.province);
        }
        if (userInfoVo.city != null) {
            city = RegionCache.getInstance().allMap.get(userInfoVo.city);
        }
        if (userInfoVo.district != null) {
            district = RegionCache.getInstance().allMap.get(userInfoVo.district);
            // The district object comes from the cache lookup just above.
            if (district.regionCode != null && !district.regionCode.equals("")) {
                parentKey = district.regionCode;
            } else {
                parentKey = district.parent;
            }
        }

        // Network work runs off the main thread; streetVoList is assigned here and read on the
        // main thread only after the handler message.
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = "hcn.base.dictionary.region.dic?parentKey=" + parentKey +
                            "&sliceType=4";
                    String responseJson = HttpApi.get(url, "", "").responseJson;

                    if (responseJson != null && !responseJson.equals("")) {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // The response is a JSON object whose "items" array is parsed by fastjson
                        // into StreetVo objects.
                        streetVoList = JSON.parseArray(jsonObject.getString("items"),
                                StreetVo.class);
                        if (streetVoList != null && streetVoList.size() > 0) {
                            hander.sendEmptyMessage(1);
                        } else {
                            hander.sendEmptyMessage(2);
                        }
                    } else {
                        hander.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    // Any failure, including a malformed response, still posts a message so the
                    // loading dialog closes.
                    hander.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Concatenates with no separators: province name, city name, district name, the text of the
     * street whose key matches userInfoVo.street, then the free-form detail. Missing parts are
     * skipped, so without a street match the text runs straight from the district to the detail.
     */
    public void getAddress() {
        String address = "";
        if (province != null) {
            address += province.province;
        }
        if (city != null) {
            address += city.city;
        }
        if (district != null) {
            address += district.district;
        }
        if (streetVoList != null && streetVoList.size() > 0) {
            for (StreetVo streetVo : streetVoList) {
                // The first matching street also sets userInfoVo.streetText, which the doctor
                // click later passes to the organisation picker.
                if (streetVo.key.equals(userInfoVo.street)) {
                    address += streetVo.text;
                    userInfoVo.streetText = streetVo.text;
                    break;
                }
            }
        }
        if (!StringUtil.isEmpty(userInfoVo.address)) {
            address += userInfoVo.address;
        }
        tv_address.setText(address);
    }

    /**
     * Each handler reads signApplyVo, userInfoVo and the TextViews at click time, so the latest
     * broadcast results are used.
     */
    private void setClick() {
        findActionBar();
        actionBar.setTitle("签约详情");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // The address editor receives userInfoVo; its result comes back as the settings broadcast
        // with index 6.
        rl_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext,
                        MyInfoAddarssActivity.class);
                intent.putExtra("vo", userInfoVo);
                startActivity(intent);
            }
        });
        // 选择服务包
        rl_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (signApplyVo != null && signApplyVo.getFamilymenberVo() != null) {
                    //继续使用以前的家医时不能替换套系包
                    if (whereFrom == FROM_RENEW_STILL) {
                        showToast("签约的还是以前的家医，不能更改服务包");
                        return;
                    }

                    // Statuses other than 3, 4, 5 and 8, outside the other-team renewal, take this
                    // branch, but only status "1" opens a picker; status "2", for example, does
                    // nothing. A null status, one of those four statuses, or FROM_RENEW_OTHER
                    // leads to the team-based picker instead.
                    if ((signApplyVo.getFamilymenberVo() != null
                            && signApplyVo.getFamilymenberVo().getStatus() != null &&
                            ((!"4".equals(signApplyVo.getFamilymenberVo().getStatus())
                                    && !"3".equals(signApplyVo.getFamilymenberVo().getStatus())
                                    && !"5".equals(signApplyVo.getFamilymenberVo().getStatus())
                                    && !"8".equals(signApplyVo.getFamilymenberVo().getStatus())) && whereFrom != FROM_RENEW_OTHER))) {
                        if (signApplyVo.getFamilymenberVo().getStatus() != null && "1".equals(signApplyVo.getFamilymenberVo().getStatus())) { //没有签约
                            // Opens the service picker by apply id with showchoose false and
                            // whereyoufrom 2.
                            Intent signServiceIntent = new Intent(baseContext, ChooseServiceActivity.class);
                            signServiceIntent.putExtra("applyId", signApplyVo.getSignApply().getApplyId());
                            signServiceIntent.putExtra("showchoose", false);
                            signServiceIntent.putExtra("whereyoufrom", 2);
                            startActivity(signServiceIntent);
                        }
                    } else {
                        // The team-based picker needs a chosen doctor; an empty doctor text counts
                        // as no team.
                        if (!StringUtil.isEmpty(tv_doctor.getText().toString())) {
                            Intent signServiceIntent = new Intent(baseContext, ChooseServiceActivity.class);
                            signServiceIntent.putExtra("showchoose", true);
                            signServiceIntent.putExtra("teamid", signApplyVo.getSignApply().getTeamId());
                            signServiceIntent.putExtra("whereyoufrom", 1);
                            startActivity(signServiceIntent);
                        } else {
                            Toast.makeText(baseContext, "请先选择家庭医生", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    showToast("家庭成员信息为空");
                }
            }
        });
        // 选择签约医生
        rl_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QR-code applications keep their doctor. Otherwise the address text must be
                // non-empty and must differ from one fixed placeholder address, and a renewal with
                // the same team is refused.
                if (signApplyVo.isQrcode()) {
                    Toast.makeText(baseContext, "扫码签约不允许修改家医", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isEmpty(tv_address.getText().toString())) {
                    if (tv_address.getText().toString().equals("湖北省武汉市武汉市市辖区")) {
                        Toast.makeText(baseContext, "请先完善地址信息", Toast.LENGTH_SHORT).show();
                    } else {
                        if (whereFrom == FROM_RENEW_STILL) {
                            showToast("签约的还是以前的家医，不能更改签约医生");
                            return;
                        }
                        // Only this one city code opens the organisation picker, passing the
                        // street list, the street text and the street key. Any other city gets a
                        // no-organisation toast.
                        if ("420100000000".equals(userInfoVo.city)) {
                            //选择机构
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Key1", (Serializable) streetVoList);
                            bundle.putSerializable("Key2", userInfoVo.streetText);
                            bundle.putSerializable("Key3", userInfoVo.street);
                            IntentHelper.openClass(baseContext, ChooseSignHosActivity.class, bundle);
                        } else {
                            Toast.makeText(baseContext, "当前地址暂无可选机构", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(baseContext, "请先填写居住地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 协议详情
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs an organisation id. The agreement screen gets the mpiId, the team id and a
                // SignPersonBean built from the displayed address and the member's identity.
                if (signApplyVo.getSignApply().getOrgId() == null) {
                    Toast.makeText(baseContext, "请先选择机构", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Key1", userInfoVo.mpiId);
                    bundle.putString("Key2", signApplyVo.getSignApply().getTeamId());
                    SignPersonBean personBean = new SignPersonBean();
                    personBean.address = tv_address.getText().toString();//地址
                    personBean.idCard = signApplyVo.getFamilymenberVo().getIdOrNo();//证件号
                    personBean.idCardType = DictionariesUtil.getIdtype(signApplyVo.getFamilymenberVo().getIdType());//证件类型
                    personBean.personName = signApplyVo.getFamilymenberVo().getPersonName();//姓名
                    personBean.phoneNo = signApplyVo.getFamilymenberVo().getPhoneNo();//电话
                    bundle.putSerializable("Key4", personBean);
                    IntentHelper.openClass(mContext, AgreementDetailActivity.class, bundle);
                }
            }
        });
        // 相互选择协议
        llRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, the checkbox icon and the submit button background switch together on
                // every tap.
                if (is_agree) {
                    is_agree = false;
                    ivRead.setImageResource(R.drawable.btn_checked_p);
                    bt_commit.setBackgroundResource(R.drawable.gray_corners);
                } else {
                    is_agree = true;
                    bt_commit.setBackgroundResource(R.drawable.green_corners_n);
                    ivRead.setImageResource(R.drawable.btn_checked_n);
                }
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a photo needs camera permission. Without it, a request with code 7 is
                // made, and onRequestPermissionsResult opens the picker once permission is
                // granted.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.chooseAlertDialog(SignDetailActivity.this);
                } else {
                    String[] perms = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(SignDetailActivity.this,
                            perms, 7);
                }
            }
        });
        // 签约
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: agreement accepted, then address, doctor, service and
                // organisation texts all non-empty, then the emergency contact pair. The first
                // failure shows a toast and nothing is sent.
                if (is_agree) {
                    if (!StringUtil.isEmpty(tv_address.getText().toString())
                            && !StringUtil.isEmpty(tv_doctor.getText().toString())
                            && !StringUtil.isEmpty(tv_service.getText().toString())
                            && !StringUtil.isEmpty(tv_organization.getText().toString())) {//添加机构非空判断
                        emergencyContact = etEmergencyContact.getText().toString();
                        emergencyContactPhone = etEmergencyContactPhone.getText().toString();
                        // Name and phone must both be filled or both be empty; a phone without a
                        // name, for example, stops with a toast. A filled phone must also pass
                        // StringUtils.isMobile.
                        if (StringUtil.isEmpty(emergencyContact) && !StringUtil.isEmpty(emergencyContactPhone)) {//紧急联系人未填
                            showToast("紧急联系人未填写");
                            return;
                        } else if (!StringUtil.isEmpty(emergencyContact) && StringUtil.isEmpty(emergencyContactPhone)) {//联系方式未填
                            showToast("联系方式未填写");
                            return;
                        } else {    //紧急联系人、紧急联系人电话都为空、紧急联系人与紧急联系人电话都不为空
                            if (!StringUtil.isEmpty(emergencyContactPhone) && !StringUtils.isMobile(emergencyContactPhone)) {
                                showToast("手机号码格式不正确");
                                return;
                            }
                        }
                        // An existing apply id updates that application through ChangeApplyTask;
                        // without one, SignApplyTask confirms a new sign.
                        if (!StringUtil.isEmpty(signApplyVo.getSignApply().getApplyId())) {
                            changeApplyTask = new ChangeApplyTask();
                            changeApplyTask.execute();
                        } else {
                            //新增服务
                            signApplyTask = new SignApplyTask();
                            signApplyTask.execute();
                        }

                    } else {
                        Toast.makeText(baseContext, "请填写完整的信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(baseContext, "请先阅读协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setDefaultAddress() {
        //默认地址
        userInfoVo.province = "440000000000";
        userInfoVo.city = "442000000000";
        userInfoVo.district = "442001000000";
    }

    @Override
    public void findView() {
        // Every view used elsewhere in the screen is bound here.
        llSocialnumber = (LinearLayout) findViewById(R.id.ll_socialnumber);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_cardNumber = (TextView) findViewById(R.id.tv_cardnumber);
        tv_cardType = (TextView) findViewById(R.id.tv_cardtype);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_organization = (TextView) findViewById(R.id.tv_organization);
        llRead = (LinearLayout) findViewById(R.id.ll_agreement);
        ivRead = (ImageView) findViewById(R.id.iv_read);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_signCycle = (TextView) findViewById(R.id.tv_signcycle);
        tv_socailNumber = (TextView) findViewById(R.id.tv_socialnumber);
        etEmergencyContact = (EditText) findViewById(R.id.tv_emergency_contact);
        etEmergencyContactPhone = (EditText) findViewById(R.id.tv_emergency_contact_phone);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        rl_signCycle = (RelativeLayout) findViewById(R.id.rl_signCycle);
        rl_doctor = (RelativeLayout) findViewById(R.id.rl_doctor);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        photo = (ImageView) findViewById(R.id.photo);
        photo_show = (ImageView) findViewById(R.id.photo_show);
        rivHead = (RoundImageView) findViewById(R.id.riv_head);
    }

    private void GetStreetList() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = "hcn.base.dictionary.region.dic?parentKey=" + parentKey +
                            "&sliceType=4";
                    String responseJson = HttpApi.get(url, "", "").responseJson;

                    if (responseJson != null && !responseJson.equals("")) {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        streetVoList = JSON.parseArray(jsonObject.getString("items"),
                                StreetVo.class);
                        if (streetVoList != null && streetVoList.size() > 0) {
                            hander.sendEmptyMessage(1);
                        } else {
                            hander.sendEmptyMessage(2);
                        }
                    } else {
                        hander.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    hander.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //地址、签约医生、签约服务、机构的选择结果
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Address results are handled only for index 6; other indexes on this action are
            // ignored. An empty value only resets the hint.
            if ("com.dallavan.hcn.pub.info.setting.action".equals(intent.getAction())) {
                String value = intent.getStringExtra("value");
                int index = intent.getIntExtra("index", 0);
                if (index == 6) { //更改自己的地址
                    if (StringUtil.isEmpty(value)) {
                        tv_address.setHint("请选择");
                    } else {
                        // All region ids are taken from the extras, so the next submit sends the
                        // newly chosen codes.
                        userInfoVo.address = intent.getStringExtra("detailadr");
                        userInfoVo.province = intent.getStringExtra("provinceid");
                        userInfoVo.district = intent.getStringExtra("districtid");
                        userInfoVo.city = intent.getStringExtra("cityid");
                        userInfoVo.street = intent.getStringExtra("streetid"); //street
                        userInfoVo.streetText = intent.getStringExtra("streetText"); //street
                        tv_address.setText(value);
                        //如果切换了地址，并且还没扫码签约 就可以切换
                        if (!signApplyVo.isQrcode() && whereFrom != FROM_RENEW_STILL) {
                            //切换了地址，家庭医生和签约服务清空
                            tv_doctor.setText("");
                            // For applications that are neither QR-code nor same-team renewals, a
                            // new address clears the doctor, service and organisation texts, so
                            // the submit check fails until they are picked again. The ids inside
                            // signApplyVo stay until new picks arrive.
                            tv_doctor.setHint("请选择");
                            tv_service.setText("");
                            tv_service.setHint("请选择");
                            tv_organization.setText("");
                        }


                        // The address screen's street list replaces the current one only when it
                        // is non-empty.
                        List<StreetVo> streetVoLists = (List<StreetVo>) intent.getSerializableExtra("streetList");
                        if (streetVoLists != null && streetVoLists.size() > 0) {
                            streetVoList = streetVoLists;
                        }
                    }
                    isAddressChanged = true;
                }

            } else if ("com.dallavan.mhealthp.sign.choosedoctor".equals(intent.getAction())) { //签约医生
                // organizationVo must already be set, normally by an earlier chooseorg broadcast.
                // The doctor, team and organisation ids go into the application with applyUser set
                // to the logged-in user, protocol "1" and status 1, and the service text is
                // cleared so packages are chosen again.
                organizationVo.setOrgId(intent.getStringExtra("orgid"));
                organizationVo.setOrgName(intent.getStringExtra("orgname")); //医生机构
                //修改医生
                signApplyVo.getSignApply().setDoctorName(intent.getStringExtra("doctorname"));
                signApplyVo.getSignApply().setTeamname(intent.getStringExtra("teamname"));
                signApplyVo.getSignApply().setDoctorId(intent.getStringExtra("doctorid"));
                signApplyVo.getSignApply().setTeamId(intent.getStringExtra("teamid"));
                signApplyVo.getSignApply().setOrgId(intent.getStringExtra("orgid"));
                signApplyVo.getSignApply().setApplyUser(AppApplication.userInfoVo.mpiId);
                tv_doctor.setText(intent.getStringExtra("doctorname") + " " + intent.getStringExtra("teamname"));
                signApplyVo.getSignApply().setProtocolId("1");
                signApplyVo.getSignApply().setStatus(1);

                tv_organization.setText(organizationVo.getOrgName());
                signApplyVo.getSignApply().setOrgId(organizationVo.getOrgId());
                tv_service.setText("");
            } else if ("com.dallavan.mhelthp.sign.chooseservice".equals(intent.getAction())) { //签约服务
                // The extra is cast to ArrayList, so the sender must put an ArrayList. A null list
                // changes nothing; otherwise names show comma-joined as in setData.
                List<ServicePackageBean> packageBeans = (List<ServicePackageBean>) intent.getSerializableExtra("servicelist");
                if (packageBeans != null) {
                    signApplyVo.setPcnApplyPack((ArrayList<ServicePackageBean>) packageBeans);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < packageBeans.size(); i++) {
                        stringBuilder.append(packageBeans.get(i).getSpPackName());
                        if (i < packageBeans.size() - 1) {
                            stringBuilder.append(",");
                        }

                    }
                    tv_service.setText(stringBuilder.toString());
                }
            } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.chooseorg")) {
                // Only stores the organisation; its name reaches the screen when a doctor
                // broadcast copies it into tv_organization.
                organizationVo = (OrganizationVo) intent.getSerializableExtra("org");
            }
        }
    };

    @Deprecated
    class SaveInfoTask extends AsyncTask<UserInfoVo, Object, ResultModel<UpdateUserInfoVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<UpdateUserInfoVo> doInBackground(
                UserInfoVo... params) {

            return HttpApi.parserData(UpdateUserInfoVo.class, "*.jsonRequest",
                    "hcn.person", "saveSelfInfo", getParms(userInfoVo));
        }

        private ArrayList<Object> getParms(UserInfoVo u) {
            ArrayList<Object> list = new ArrayList<Object>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("personName", u.personName);// 姓名
            map.put("mpiId", u.mpiId);
            map.put("sex", u.sex);// 性别
            map.put("dob", u.dob);// 出生日期
            if (u.phoneNo != null && !u.phoneNo.equals("")) {
                map.put("phoneNo", u.phoneNo);// 固定电话
            } else {
                map.put("phoneNo", AppApplication.phone);// 默认先赋值为当前登录人的手机号
            }


            if (u.avatar != null) {
                map.put("avatar", u.avatar);// 头像
            }
            if (u.certificate != null) {
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("certificateNo", u.certificate.certificateNo);// 证件编号
                map2.put("certificateType", u.certificate.certificateType);// 证件类型
                map2.put("source", u.certificate.source);
                map.put("certificate", map2);
            }

            if (!StringUtil.isEmpty(u.province)) {
                map.put("province", u.province);// 省
            }
            if (!StringUtil.isEmpty(u.city)) {
                map.put("city", u.city);// 地级市
            }
            if (!StringUtil.isEmpty(u.district)) {
                map.put("district", u.district);// 区县
            }
            if (!StringUtil.isEmpty(u.street)) {
                map.put("street", u.street);// 街道
            }
            map.put("address", u.address);

            list.add(map);
            return list;
        }

        @Override
        protected void onPostExecute(ResultModel<UpdateUserInfoVo> result) {
            if (result != null && result.statue != 1) {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Fetches the renewal packages for the application's team id through getSignRenewSpPack. On
     * status 1 with a list it hands them to setPackage; other statuses show the result's toast,
     * and a null result is ignored.
     */
    class GetSignRenewSpPack extends AsyncTask<UserInfoVo, Object, ResultModel<List<ServicePackageBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<ServicePackageBean>> doInBackground(
                UserInfoVo... params) {
            List<Object> list = new ArrayList<Object>();
            Map<String, Object> map = new HashMap<>();
            map.put("teamId", signApplyVo.getSignApply().getTeamId());

            list.add(map);
            return HttpApi2.parserArray(ServicePackageBean.class, "*.jsonRequest", "pcn.pcnSignRenewService", "getSignRenewSpPack", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ServicePackageBean>> result) {
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null) {
                        setPackage(result.list);
                    }
                } else {
                    result.showToast(baseContext);
                }
            }

        }
    }

    //获取默认家医
    class GetDefautDocTask extends AsyncTask<Void, Void, ResultModel<DefaultSingDocVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<DefaultSingDocVo> doInBackground(Void... voids) {
            // The lookup sends the member's id type and id number as two positional parameters, in
            // that order.
            List<Object> list = new ArrayList<>();
            list.add(signApplyVo.getFamilymenberVo().getIdType());   //证件类型
            list.add(signApplyVo.getFamilymenberVo().getIdOrNo());   //证件号码
            return HttpApi2.parserData(DefaultSingDocVo.class, "*.jsonRequest", "pcn.teamService",
                    "queryTeamsByIdNoForSignApply", list);
        }

        @Override
        protected void onPostExecute(ResultModel<DefaultSingDocVo> defaultSingDocVoResultModel) {
            if (defaultSingDocVoResultModel != null) {
                if (defaultSingDocVoResultModel.statue == 1) {
                    DefaultSingDocVo defaultSingDocVo = defaultSingDocVoResultModel.data;
                    // Only the first team returned is used. It fills organizationVo, the doctor,
                    // team and organisation ids and the views much like a doctor broadcast, but
                    // leaves the service text alone and puts two spaces between leader and team
                    // name.
                    if (defaultSingDocVo != null && defaultSingDocVo.teams != null && defaultSingDocVo.teams.size() > 0) {
                        TeamModel teamModel = defaultSingDocVo.teams.get(0);
                        organizationVo = new OrganizationVo();
                        organizationVo.setOrgId(teamModel.getOrgId());
                        organizationVo.setOrgName(teamModel.getOrgName());
                        //修改医生
                        signApplyVo.getSignApply().setDoctorName(teamModel.getTeamLeaderName());
                        signApplyVo.getSignApply().setTeamname(teamModel.getTeamName());
                        signApplyVo.getSignApply().setDoctorId(teamModel.getTeamLeaderId());
                        signApplyVo.getSignApply().setTeamId(teamModel.getTeamId());
                        signApplyVo.getSignApply().setOrgId(teamModel.getOrgId());
                        signApplyVo.getSignApply().setApplyUser(AppApplication.userInfoVo.mpiId);
                        tv_doctor.setText(teamModel.getTeamLeaderName() + "  " + teamModel.getTeamName());
                        signApplyVo.getSignApply().setProtocolId("1");
                        signApplyVo.getSignApply().setStatus(1);
                        tv_organization.setText(organizationVo.getOrgName());
                        signApplyVo.getSignApply().setOrgId(organizationVo.getOrgId());
                    }
                } else {
                    // Any status other than 1 shows the result's own toast; a null result is
                    // ignored.
                    defaultSingDocVoResultModel.showToast(SignDetailActivity.this.baseContext);
                }
            }
        }
    }

    //激活签约
    private class SignApplyTask extends AsyncTask<Void, Void, ResultModel<SignResultBean>> {
        @Override
        protected void onPreExecute() {
            // The phone shown on screen is copied into the application before the request, so tel
            // matches the displayed number.
            signApplyVo.getSignApply().setTel(tv_phonenumber.getText().toString().trim());
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<SignResultBean> doInBackground(Void... params) {
            // The apply date is stamped with the current time in DateUtil.format when the request
            // runs, not when the screen opened.
            signApplyVo.getSignApply().setApplyDt(DateUtil.getDateTime(DateUtil.format,
                    System.currentTimeMillis()));
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            List<Map<String, Object>> packageBeanList = new ArrayList<>();
            // Each package becomes a map with price, id, name, a fixed tenant id and its suitable
            // group; a null list sends an empty array.
            if (signApplyVo.getPcnApplyPack() != null) {
                for (ServicePackageBean bean : signApplyVo.getPcnApplyPack()) {
                    Map<String, Object> packmap = new HashMap<>();
                    packmap.put("price", bean.price);
                    packmap.put("serviceId", bean.getSpPackId());
                    packmap.put("serviceName", bean.getSpPackName());
                    packmap.put("tenantId", "hcn.zhongshan");
                    packmap.put("personGroup", bean.suitableObject);
                    packageBeanList.add(packmap);
                }
            }
            map.put("pcnApplyPack", packageBeanList);
            Map<String, Object> applyMap = new HashMap<>();
            applyMap.put("applyDt", signApplyVo.getSignApply().getApplyDt());
            applyMap.put("applyUser", AppApplication.userInfoVo.mpiId);
            applyMap.put("doctorId", signApplyVo.getSignApply().getDoctorId());
            applyMap.put("mpiId", signApplyVo.getSignApply().getMpiId());
            applyMap.put("orgId", signApplyVo.getSignApply().getOrgId());
            applyMap.put("personGroup", signApplyVo.getSignApply().getPersonGroup());
            // signCycle and status are always sent as 1, whatever the application holds.
            applyMap.put("signCycle", 1);
            applyMap.put("status", 1);
            applyMap.put("teamId", signApplyVo.getSignApply().getTeamId());
            applyMap.put("tel", signApplyVo.getSignApply().getTel());
            applyMap.put("tenantId", "hcn.zhongshan");
            applyMap.put("contactName", emergencyContact);
            applyMap.put("contactPhone", emergencyContactPhone);
            applyMap.put("source", "app");
            applyMap.put("tag", "1");
            // Sent as text; "0" when no photo has been uploaded.
            applyMap.put("photoId", photoId + "");
            map.put("signApply", applyMap);
            // Region codes are added only when non-empty, while address is always put, even when
            // null.
            if (!StringUtil.isEmpty(userInfoVo.province)) {
                map.put("province", userInfoVo.province);// 省
            }
            if (!StringUtil.isEmpty(userInfoVo.city)) {
                map.put("city", userInfoVo.city);// 地级市
            }
            if (!StringUtil.isEmpty(userInfoVo.district)) {
                map.put("district", userInfoVo.district);// 区县
            }
            if (!StringUtil.isEmpty(userInfoVo.street)) {
                map.put("street", userInfoVo.street);// 街道
            }
            map.put("address", userInfoVo.address);
            // Both renewal kinds add signId and call confirmRenewSign; every other case calls
            // confirmSign with the same body.
            if (whereFrom == FROM_RENEW_STILL || whereFrom == FROM_RENEW_OTHER) {//从续约过来的
                map.put("signId", signId);
                list.add(map);
                return HttpApi2.parserData(SignResultBean.class, "*.jsonRequest", "pcn.residentSignService", "confirmRenewSign", list);
            }
            list.add(map);
            return HttpApi2.parserData(SignResultBean.class, "*.jsonRequest", "pcn.residentSignService", "confirmSign", list);
        }

        @Override
        protected void onPostExecute(ResultModel<SignResultBean> signApplyResultVoResultModel) {
            closeLoadingDialog();
            super.onPostExecute(signApplyResultVoResultModel);
            // A same-team renewal opens the renewal success screen and finishes. Otherwise,
            // nextStep true opens the hospital chooser with the new apply id, an organisation name
            // (organizationVo's if non-empty, else the application's), the org id and the doctor
            // text. nextStep false opens the result screen, sends the signcomplete broadcast and
            // finishes.
            if (signApplyResultVoResultModel.statue == 1 && signApplyResultVoResultModel.data != null) {
                if (whereFrom == FROM_RENEW_STILL) {//从续约过来的并且签约的还是套系包中家医
                    com.dalroro.healthy.utils.IntentHelper.openClass(SignDetailActivity.this, ReSignSuccessActivity.class);
                    finish();
                } else {
                    SignResultBean signResultBean = signApplyResultVoResultModel.data;
                    if (signResultBean.nextStep) {//下一步
                        // When nextStep is true but no signApply comes back, no screen opens and
                        // this one stays.
                        if (signResultBean.signApply != null) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("Key1", signResultBean.signApply.applyId);
                            if (organizationVo != null) {
                                bundle.putString("Key2", StringUtil.isEmpty(organizationVo.getOrgName()) ?
                                        signApplyVo.getSignApply().getOrgName() : organizationVo.getOrgName());
                            } else {
                                if (signApplyVo != null && signApplyVo.getSignApply() != null) {
                                    bundle.putString("Key2", signApplyVo.getSignApply().getOrgName());
                                }
                            }
                            bundle.putString("Key3", signApplyVo.getSignApply().getOrgId());
                            bundle.putString("Key4", tv_doctor.getText().toString());
                            IntentHelper.openClass(SignDetailActivity.this.mContext,
                                    OnePPPChooseHospitalActivity.class, bundle);
                        }

                    } else {
                        Intent intent = new Intent(baseContext, SignResultActivity.class);
                        intent.putExtra("doctorname", tv_doctor.getText().toString());
                        Intent intentr = new Intent();
                        intentr.setAction("com.dallavan.mhealthp.sign.signcomplete");
                        // sendBroadcast is system-wide, unlike the LocalBroadcastManager actions
                        // this screen receives.
                        sendBroadcast(intentr);
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                // A status other than 1, or status 1 with no data, shows the result's toast and
                // leaves the screen open for another try.
                signApplyResultVoResultModel.showToast(baseContext);
            }
        }
    }

    //按街道查询机构
    private class GetOrgInfoByAddressTask extends AsyncTask<Void, Void, ResultModel<OrganizationVo>> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ResultModel<OrganizationVo> doInBackground(Void... params) {

        List<Object> objectList = new ArrayList<>();
        objectList.add(userInfoVo.street);
        return HttpApi2.parserData(OrganizationVo.class, "*.jsonRequest",
                "pcn.searchOrgDeptTeamService", "queryOrgsByRegionCode", objectList);
    }

    @Override
    protected void onPostExecute(ResultModel<OrganizationVo> result) {
        super.onPostExecute(result);
        if (result.statue == 1) {
            if (result.data != null) { // 签约机构筛选成功
                organizationVo = result.data;
                Bundle bundle = new Bundle();
                bundle.putSerializable("Key1", organizationVo);
                com.ralvomex.xlibs.core.bridge.IntentHelper.openClass(mContext, ChooseSignDocActivity.class, bundle);

            } else {
                //机构为空则直接进入机构选择界面
                Bundle bundle = new Bundle();
                bundle.putSerializable("Key1", (Serializable) streetVoList);
                bundle.putSerializable("Key2", userInfoVo.streetText);
                bundle.putSerializable("Key3", userInfoVo.street);
                IntentHelper.openClass(baseContext, ChooseSignHosActivity.class, bundle);
            }
        } else {
            result.showToast(baseContext);
        }
    }
}

    private class GetOrgInfoByIdTask extends AsyncTask<Void, Void, ResultModel<OrganizationVo>> {

        @Override
        protected void onPreExecute() {
            SignDetailActivity.this.showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<OrganizationVo> doInBackground(Void... params) {

            List<Object> objectList = new ArrayList<>();
            objectList.add(signApplyVo.getSignApply().getOrgId());
            return HttpApi2.parserData(OrganizationVo.class, "*.jsonRequest",
                    "pcn.teamService", "getOrgVOByOrgId", objectList);
        }

        @Override
        protected void onPostExecute(ResultModel<OrganizationVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1 && result.data != null) {
                organizationVo = result.data;
            } else {
                tv_organization.setText("");
                result.showToast(baseContext);
            }
        }

    }

    /**
     * Runs after a successful update. It asks nextStepCfg, for the application's organisation id,
     * whether a further step is needed, and it closes the loading dialog that ChangeApplyTask left
     * open.
     */
    private class GetOnePPPTask extends AsyncTask<Void, Void, ResultModel<OnePPPBean>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<OnePPPBean> doInBackground(Void... params) {
            List<Object> obj = new ArrayList<>();
            obj.add(signApplyVo.getSignApply().getOrgId());
            return HttpApi2.parserData(OnePPPBean.class, "*.jsonRequest",
                    "pcn.myResidentDoctorService", "nextStepCfg", obj);
        }

        @Override
        protected void onPostExecute(ResultModel<OnePPPBean> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1 && result.data != null) {// 请求成功
                // nextStep true opens the hospital chooser with the existing apply id as a long;
                // false opens the result screen, sends the signcomplete broadcast and finishes.
                if (result.data.nextStep) {
                    //跳转选择医院界面
                    Bundle bundle = new Bundle();
                    bundle.putLong("Key1", signApplyVo.getSignApply().getApplyIdLong());
                    if (organizationVo != null) {
                        bundle.putString("Key2", StringUtil.isEmpty(organizationVo.getOrgName()) ?
                                signApplyVo.getSignApply().getOrgName() :
                                organizationVo.getOrgName());
                    } else {
                        if (signApplyVo != null && signApplyVo.getSignApply() != null) {
                            bundle.putString("Key2", signApplyVo.getSignApply().getOrgName());
                        }
                    }
                    bundle.putString("Key3", signApplyVo.getSignApply().getOrgId());
                    bundle.putString("Key4", tv_doctor.getText().toString());
                    IntentHelper.openClass(SignDetailActivity.this.mContext,
                            OnePPPChooseHospitalActivity.class, bundle);
                } else {
                    Intent intent = new Intent(baseContext, SignResultActivity.class);
                    intent.putExtra("doctorname", tv_doctor.getText().toString());
                    Intent intentr = new Intent();
                    intentr.setAction("com.dallavan.mhealthp.sign.signcomplete");
                    sendBroadcast(intentr);
                    startActivity(intent);
                    finish();
                }

            } else {
                // A failed or empty response clears the organisation text, so the completeness
                // check blocks the next submit until an organisation is picked again.
                tv_organization.setText("");
                result.showToast(baseContext);
            }
        }

    }

    //修改并激活
    private class ChangeApplyTask extends AsyncTask<Void, Void, ResultModel<SignResultBean>> {
        @Override
        protected void onPreExecute() {
            // On success this dialog stays open until GetOnePPPTask finishes; on failure
            // onPostExecute closes it.
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<SignResultBean> doInBackground(Void... params) {
            signApplyVo.getSignApply().setApplyDt(DateUtil.getDateTime(DateUtil.format,
                    System.currentTimeMillis()));
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            List<Map<String, Object>> signPackList = new ArrayList<>();
            if (signApplyVo.getPcnApplyPack() != null) {  //服务包
                for (ServicePackageBean packageBean : signApplyVo.getPcnApplyPack()) {
                    Map<String, Object> signPackMap = new HashMap<>();
                    signPackMap.put("price", packageBean.price);
                    signPackMap.put("serviceId", packageBean.getSpPackId());
                    signPackMap.put("serviceName", packageBean.getSpPackName());
                    // Unlike SignApplyTask, each package map also carries the apply id.
                    signPackMap.put("applyId", signApplyVo.getSignApply().getApplyId());
                    signPackMap.put("tenantId", "hcn.zhongshan");
                    signPackMap.put("personGroup", packageBean.suitableObject);
                    signPackList.add(signPackMap);
                }
            }
            map.put("pcnApplyPack", signPackList);
            Map<String, Object> applyMap = new HashMap<>();
            // The body mirrors SignApplyTask's but adds applyId and takes tel from getPhoneNo
            // rather than the on-screen phone; no photoId, source or tag is sent.
            applyMap.put("applyId", signApplyVo.getSignApply().getApplyId());
            applyMap.put("applyDt", signApplyVo.getSignApply().getApplyDt());
            applyMap.put("applyUser", AppApplication.userInfoVo.mpiId);
            applyMap.put("doctorId", signApplyVo.getSignApply().getDoctorId());
            applyMap.put("mpiId", signApplyVo.getSignApply().getMpiId());
            applyMap.put("orgId", signApplyVo.getSignApply().getOrgId());
            applyMap.put("personGroup", signApplyVo.getSignApply().getPersonGroup());
            applyMap.put("signCycle", 1);
            applyMap.put("status", 1);
            applyMap.put("teamId", signApplyVo.getSignApply().getTeamId());
            applyMap.put("tel", signApplyVo.getSignApply().getPhoneNo());
            applyMap.put("tenantId", "hcn.zhongshan");

            applyMap.put("contactName", emergencyContact);
            applyMap.put("contactPhone", emergencyContactPhone);

            map.put("signApply", applyMap);
            if (!StringUtil.isEmpty(userInfoVo.province)) {
                map.put("province", userInfoVo.province);//省
            }
            if (!StringUtil.isEmpty(userInfoVo.city)) {
                map.put("city", userInfoVo.city);//地级市
            }
            if (!StringUtil.isEmpty(userInfoVo.district)) {
                map.put("district", userInfoVo.district);//区县
            }
            if (!StringUtil.isEmpty(userInfoVo.street)) {
                map.put("street", userInfoVo.street);// 街道
            }
            map.put("address", userInfoVo.address);
            list.add(map);
            return HttpApi2.parserData(SignResultBean.class, "*.jsonRequest",
                    "pcn.residentSignService", "updateSign", list);
        }

        @Override
        protected void onPostExecute(ResultModel<SignResultBean> signResultBeanResultModel) {
            super.onPostExecute(signResultBeanResultModel);
            // Success chains into GetOnePPPTask without reading the response data.
            if (signResultBeanResultModel.statue == 1) {
                new GetOnePPPTask().execute();
            } else {
                closeLoadingDialog();
                signResultBeanResultModel.showToast(baseContext);
            }
        }
    }

    /**
     * Stores the list on the application and shows the names comma-joined, so [A, B] becomes
     * "A,B"; an empty list clears the text and a null list changes nothing.
     */
    private void setPackage(List<ServicePackageBean> packageBeans) {
        if (packageBeans != null) {
            signApplyVo.setPcnApplyPack(packageBeans);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < packageBeans.size(); i++) {
                stringBuilder.append(packageBeans.get(i).getSpPackName());
                if (i < packageBeans.size() - 1) {
                    stringBuilder.append(",");
                }

            }
            tv_service.setText(stringBuilder.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 7 matches the camera request made by the photo click; a grant opens the picker, and
        // a denial only shows a toast.
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoPicker.chooseAlertDialog(SignDetailActivity.this);
            } else {
                Toast.makeText(SignDetailActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album request is handled for any resultCode, the camera request only with RESULT_OK.
        if (requestCode == PhotoPicker.REQUEST_ALBUM || (requestCode == PhotoPicker.REQUEST_CAMERA
                && resultCode == RESULT_OK)) {
            String path = PhotoPicker.getPickerImagePath(this, requestCode, data);
            // The picked image is thumbnailed before upload; an empty path from either step stops
            // here.
            path = ImageUtils.getThumbnails(path, "", 1);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            new UploadImage().execute(path);
        }
    }

    /**
     * Uploads one image file by path. On status 1 it shows the stored image from the upload base
     * path plus the returned fileId and keeps that fileId in photoId for SignApplyTask; a null
     * result or any other status shows an upload-failed toast.
     */
    class UploadImage extends AsyncTask<String, Object, ResultModel<ImageUpdataBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ImageUpdataBean> doInBackground(String... str) {
            closeLoadingDialog();
            if (str[0] != null && str[0] != "") {
                return HttpApi.postImage(ImageUpdataBean.class, "http://health-app.example/hcn-web//upload",
                        str[0]);
            }
            return null;

        }

        @Override
        protected void onPostExecute(ResultModel<ImageUpdataBean> result) {
            if (result != null) {
                if (result.statue == 1) {
                    ImageUpdataBean bean = result.data;
                    BitmapUtil.showNetWorkImage(baseContext, photo_show, "http://health-app.example/hcn-web/upload/" + bean.fileId, R.drawable.avatar_none);
                    photoId = bean.fileId;
                } else {
                    showToast("上传失败");
                }
            } else {
                showToast("上传失败");
            }
        }
    }
}
