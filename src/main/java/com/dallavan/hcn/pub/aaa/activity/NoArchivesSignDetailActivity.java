/*
 * Collects and submits a doctor-team sign-up application for a person without an archive, and also
 * handles the two renewal flows. onCreate reads a SignApplyVo and flow flags from the intent,
 * binds views, wires clicks and fills the form in that order, then registers a local broadcast
 * receiver. Picker screens report their choices through that receiver, which writes address, team,
 * doctor, package and organization into the shared fields userInfoVo, signApplyVo and
 * organizationVo. Address resolution runs a street query on a plain thread; the Handler then
 * rebuilds the address text and starts GetHosTask, which adopts the first organization for the
 * street. Submit validates the form and runs ChangeApplyTask, which chains into GetOnePPPTask, or
 * SignApplyTask; each path ends on a hospital-choice screen or a result screen.
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click listeners, the broadcast receiver and the
 * AsyncTask inner classes; the tasks' onPreExecute and onPostExecute run on the main thread, so
 * they may touch views and these fields directly.
 */
public class NoArchivesSignDetailActivity extends BaseActivity {

    /**
     * Compared against whereFrom. FROM_RENEW_STILL loads renewal packages in onCreate, keeps team
     * and doctor choices when the address changes, and jumps to ReSignSuccessActivity after a
     * successful submit; either renewal value makes SignApplyTask call confirmRenewSign.
     */
    public static int FROM_RENEW_STILL = 1;//原团队续约
    public static int FROM_RENEW_OTHER = 2;//非原团队续约

    /**
     * View references bound in findView; setClick and setData dereference them, so findView has to
     * run first, as onCreate does.
     */
    LinearLayout llSocialnumber;
    Button bt_commit;
    TextView tv_address, tv_age, tv_agreement, tv_cardNumber,
            tv_cardType, tv_doctor, tv_name, tv_organization,
            tv_teams, tv_signCycle, tv_socailNumber, tv_phonenumber;
    EditText etEmergencyContact, etEmergencyContactPhone;
    ImageView ivSex;
    ImageView photo;
    ImageView photo_show;
    RoundImageView rivHead;
    RelativeLayout rl_address, rl_teams, rl_doctor, rl_signCycle, rl_organization;
    LinearLayout llRead;
    ImageView ivRead;
    /**
     * Working copy of the person's identity and address. onCreate creates it empty and setData
     * fills it; the address picker broadcast overwrites its region fields, and the submit tasks
     * send its province, city, district, street and address.
     */
    UserInfoVo userInfoVo;
    /**
     * Application passed by the caller under the "signApplyVo" extra. It is changed in place by
     * the receiver and the tasks and serialized field by field on submit; setData fills nothing
     * when it is null.
     */
    SignApplyVo signApplyVo;
    /**
     * Region records looked up from RegionCache in getStreet; getAddress concatenates their names
     * and skips any that are null.
     */
    BaseRegionVo province, city, district;
    /**
     * Toggled by the agreement row; the submit button refuses with a toast unless it is true.
     */
    boolean is_agree = false;
    SignApplyTask signApplyTask;
    /**
     * Organization for the current address: set from the first GetHosTask result, from
     * GetDefautDocTask's first team, or from the chooseorg broadcast. The teams row stops with a
     * toast while it is null.
     */
    OrganizationVo organizationVo;
    GetHosTask getHosTask;
    private GetDefautDocTask getDefautDocTask;
    /**
     * Prefilled from the Key3 and Key4 extras and overwritten from the edit texts when submit is
     * pressed.
     */
    private String emergencyContact;//紧急联系人
    private String emergencyContactPhone;//紧急联系人电话
    /**
     * Key5 extra; only the exact string "1" starts GetDefautDocTask in onCreate.
     */
    private String isGetDefautDocTeam;
    private SignHistoryDetailVo signHistoryDetailVo;
    private String signOrgName;

    /**
     * Region key sent as parentKey in the street query; getStreet takes the district's regionCode
     * and falls back to its parent when regionCode is empty.
     */
    String parentKey;
    /**
     * Streets under parentKey, replaced either by the street query on its background thread or by
     * the address picker's streetList extra; getAddress matches userInfoVo.street against their
     * key.
     */
    List<StreetVo> streetVoList = new ArrayList<>();

    private boolean isAddressChanged = false;//是否修改过签约地址
    ChangeApplyTask changeApplyTask;
    /**
     * Static, so every instance shares it and it holds the value written by the most recent
     * onCreate; the tasks and receiver read it when they run.
     */
    public static int whereFrom;//从哪里来的 0 签约  1 原团队续约  2 非原团队续约
    /**
     * Key2 extra; sent as signId only in renewal submissions.
     */
    private int signId;

    /**
     * Receives what 1 (streets found) or 2 (empty response, empty list or exception) from the
     * street query thread. Both codes are handled alike: close the dialog opened by getStreet and
     * rebuild the address, so a failed query still yields an address from the region names. It is
     * created with the activity on the main thread, so getAddress runs there and may update views.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoadingDialog();
            getAddress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView looks up any view id.
        setContentView(R.layout.aaa_activity_noarchives_signdetail);
        userInfoVo = new UserInfoVo();
        // The application object from the caller; the remaining extras are keyed Key1 to Key5.
        signApplyVo = (SignApplyVo) getIntent()
                .getSerializableExtra("signApplyVo");
        // Key1 selects the flow: 0 for a plain sign-up, FROM_RENEW_STILL or FROM_RENEW_OTHER; it
        // defaults to 0 when absent.
        whereFrom = getIntent().getIntExtra("Key1", 0);
        signId = getIntent().getIntExtra("Key2", 0);
        emergencyContact = getIntent().getStringExtra("Key3");
        emergencyContactPhone = getIntent().getStringExtra("Key4");
        isGetDefautDocTeam = getIntent().getStringExtra("Key5");
        // Order matters: views are bound before listeners are attached and before setData writes
        // into them.
        findView();
        setClick();
        setData();

        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside the app reach the receiver; the picker screens report their selections this way.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.hcn.pub.info.setting.action");
        filter.addAction("com.dallavan.mhealthp.sign.choosedoctor");
        filter.addAction("com.dallavan.mhelthp.sign.chooseservice");
        filter.addAction("com.dallavan.mhealthp.sign.chooseorg");
        filter.addAction("com.dallavan.mhealthp.sign.choosedoctor.noarchives");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // Only the same-team renewal fetches renewal packages; the request uses the team id
        // already in signApplyVo.
        if (whereFrom == FROM_RENEW_STILL) {
            // 获取续约套餐
            new GetSignRenewSpPack().execute();
        }
        // Runs after setData, so a default team found here overwrites the doctor and organization
        // text that setData filled in.
        if ("1".equals(isGetDefautDocTeam)) {
            getDefautDocTask = new GetDefautDocTask();
            getDefautDocTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and nulls the receiver, so the null check keeps a second onDestroy from
        // unregistering again.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Copies the family member's identity and address from signApplyVo into userInfoVo and the
     * views. When the member has no province, the logged-in user's address from AppApplication is
     * used instead. A street lookup starts only if a real province is known; empty province, city
     * and district then receive fixed default region codes.
     */
    public void setData() {
        if (signApplyVo == null)
            return;
        userInfoVo.personName = signApplyVo.getFamilymenberVo().getPersonName();
        userInfoVo.mpiId = signApplyVo.getFamilymenberVo().getMpiId();
        // The certificate's source is derived from the id type through DictionariesUtil, alongside
        // the type and number.
        CertificateVo certificate = new CertificateVo();
        certificate.certificateType = signApplyVo.getFamilymenberVo()
                .getIdType();
        certificate.source = DictionariesUtil.getSourceByidtype(signApplyVo
                .getFamilymenberVo().getIdType());
        certificate.certificateNo = signApplyVo.getFamilymenberVo().getIdOrNo();
        userInfoVo.certificate = certificate;
        if (signApplyVo.getFamilymenberVo() != null) {
            userInfoVo.address = signApplyVo.getFamilymenberVo().getAddress();
            userInfoVo.province = signApplyVo.getFamilymenberVo().getProvince();
            userInfoVo.city = signApplyVo.getFamilymenberVo().getCity();
            userInfoVo.district = signApplyVo.getFamilymenberVo().getDistrict();
            userInfoVo.street = signApplyVo.getFamilymenberVo().getStreet();
            if (userInfoVo.province == null) {
                if (AppApplication.userInfoVo != null) {
                    userInfoVo.address = AppApplication.userInfoVo.address;
                    userInfoVo.province = AppApplication.userInfoVo.province;
                    userInfoVo.city = AppApplication.userInfoVo.city;
                    userInfoVo.district = AppApplication.userInfoVo.district;
                    userInfoVo.street = AppApplication.userInfoVo.street;
                }
            }
        }
        // Checked before the defaults below are applied, so only a real province triggers
        // getStreet; with defaults alone, tv_address stays empty until the user picks an address.
        if (!StringUtil.isEmpty(userInfoVo.province)) {
            getStreet();
        }
        // Fallback region codes so the submit payloads carry province, city and district even when
        // neither the member nor the logged-in user had them.
        if (StringUtil.isEmpty(userInfoVo.province)) {
            userInfoVo.province = "420000000000";
        }
        if (StringUtil.isEmpty(userInfoVo.city)) {
            userInfoVo.city = "420100000000";
        }
        if (StringUtil.isEmpty(userInfoVo.district)) {
            userInfoVo.district = "420101000000";
        }
        // Sex, birth date and avatar go into userInfoVo for the SaveInfoTask payload builder.
        userInfoVo.sex = signApplyVo.getFamilymenberVo().getSex();
        userInfoVo.dob = signApplyVo.getFamilymenberVo().getDob();
        userInfoVo.avatar = signApplyVo.getFamilymenberVo().getAvatar();
        // The avatar loads from the server's upload directory by file name, with avatar_none as
        // placeholder.
        BitmapUtil.showNetWorkImage(baseContext, rivHead,
                "http://app.hcn.example/hcn-web/upload/"
                        + signApplyVo.getFamilymenberVo().getAvatar(),
                R.drawable.avatar_none);
        // Any sex code other than "1" shows the female icon.
        if (signApplyVo.getFamilymenberVo().getSex().equals("1")) {
            ivSex.setImageResource(R.drawable.sign_male);
        } else {
            ivSex.setImageResource(R.drawable.sign_female);
        }
        tv_name.setText(signApplyVo.getFamilymenberVo().getPersonName());
        tv_age.setText(signApplyVo.getFamilymenberVo().getAge() + "岁");
        tv_cardNumber.setText(signApplyVo.getFamilymenberVo().getIdOrNo());
        tv_cardType.setText(DictionariesUtil.getIdtype(signApplyVo
                .getFamilymenberVo().getIdType()));
        tv_phonenumber.setText(signApplyVo.getFamilymenberVo().getPhoneNo());
        // The organization name is shown only when an org id is present.
        if (signApplyVo.getSignApply().getOrgId() != null) {
            tv_organization.setText(signApplyVo.getSignApply().getOrgName());
        }
        if (signApplyVo.getSignApply().getDoctorName() != null) {
            tv_doctor.setText(signApplyVo.getSignApply().getDoctorName());
        }
        // The team name is appended after the doctor name with one space: doctor "A" and team "B"
        // give "A B".
        if (signApplyVo.getSignApply().getTeamname() != null) {
            tv_doctor.setText(tv_doctor.getText().toString() + " "
                    + signApplyVo.getSignApply().getTeamname());
        }

        // Package names are joined with commas and no trailing separator: packages X, Y and Z give
        // "X,Y,Z".
        if (signApplyVo.getPcnApplyPack() != null
                && signApplyVo.getPcnApplyPack().size() > 0) {
            StringBuilder packagestr = new StringBuilder();
            for (int i = 0; i < signApplyVo.getPcnApplyPack().size(); i++) {
                packagestr.append(signApplyVo.getPcnApplyPack().get(i)
                        .getSpPackName());
                if (i < signApplyVo.getPcnApplyPack().size() - 1) {
                    packagestr.append(",");
                }
            }
            tv_teams.setText(packagestr.toString());
        }
        // The social security row is hidden entirely when there is no number.
        if (StringUtil.isEmpty(signApplyVo.getSignApply().getSocialSecurityNo()))
            llSocialnumber.setVisibility(View.GONE);
        else
            tv_socailNumber.setText(signApplyVo.getSignApply()
                    .getSocialSecurityNo());
        // The sign cycle is shown with a year suffix, e.g. 3 becomes "3年".
        tv_signCycle.setText(signApplyVo.getSignApply().getSignCycle() + "年");
        // Emergency contact fields are prefilled only from non-empty extras, leaving the layout
        // hints otherwise.
        if (!StringUtil.isEmpty(emergencyContact))
            etEmergencyContact.setText(emergencyContact);
        if (!StringUtil.isEmpty(emergencyContactPhone))
            etEmergencyContactPhone.setText(emergencyContactPhone);
    }

    /**
     * Resolves province, city and district records from RegionCache, chooses parentKey and queries
     * the street dictionary on a new thread. The loading dialog shown here is closed by the
     * Handler whichever code the thread sends.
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
            // Prefers the district's regionCode; when that is null or empty, the district's parent
            // key becomes parentKey.
            if (district.regionCode != null && !district.regionCode.equals("")) {
                parentKey = district.regionCode;
            } else {
                parentKey = district.parent;
            }
        }

        // Network work runs off the main thread; results come back only through hander, and
        // streetVoList is assigned on this thread before the message is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    String data = "";
                    ResultModel<String> result;
                    // The region dictionary is requested with parentKey and a fixed sliceType as
                    // query parameters, with empty body and third argument.
                    result = HttpApi
                            .get("hcn.base.dictionary.region.dic?parentKey="
                                    + parentKey + "&sliceType=4", data, "");

                    String json = result.responseJson;
                    if (json != null && !json.equals("")) {
                        JSONObject jsonObject = new JSONObject(json);
                        // The "items" array of the response is parsed into StreetVo objects; a
                        // response without that key throws and lands in the catch, sending code 2.
                        streetVoList = JSON.parseArray(jsonObject.getString("items"), StreetVo.class);
                        if (streetVoList != null
                                && streetVoList.size() > 0) {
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

    /**
     * Builds the display address by concatenating province, city and district names, the matching
     * street text and the detail address, with no separators: names P, C, D, street text S and
     * detail "No. 5" give "PCDSNo. 5". It records the matched street text in
     * userInfoVo.streetText, and when the result is non-empty starts GetHosTask for
     * userInfoVo.street.
     */
    public void getAddress() {
        String address = "";
        if (province != null) {
            address += province.province;
        }
        if (city != null)
            address += city.city;
        if (district != null)
            address += district.district;
        if (streetVoList != null && streetVoList.size() > 0) {
            for (StreetVo streetVo : streetVoList) {
                // The first street whose key equals userInfoVo.street wins and the loop stops
                // there; no match adds no street text.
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
        // Reads back the text view rather than the local string; the organization lookup runs only
        // when something was displayed.
        if (!StringUtil.isEmpty(tv_address.getText().toString())) {
            getHosTask = new GetHosTask();
            getHosTask.execute(userInfoVo.street);
        }
    }

    /**
     * Sets the action bar and wires every row and button. The pickers opened here answer through
     * broadcastReceiver rather than onActivityResult, except the photo picker.
     */
    private void setClick() {
        findActionBar();
        actionBar.setTitle("无档案签约申请");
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
        // Address editing receives the current userInfoVo; the result returns as the info.setting
        // broadcast with index 6.
        rl_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext,
                        MyInfoAddarssActivity.class);
                intent.putExtra("vo", userInfoVo);
                startActivity(intent);
            }
        });
        // Opens ChooseSignDocActivity with organizationVo under Key1; with no organization it
        // shows a toast and stops. The chosen team comes back through the receiver's choosedoctor
        // branch.
        rl_teams.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(tv_address.getText().toString())) {
                    showToast("请先完善居住地址");
                }
                if (organizationVo == null) {
                    showToast("您所在区域，暂未找到卫生机构，请重新输入地址");

                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("Key1", organizationVo);
                IntentHelper.openClass(mContext, ChooseSignDocActivity.class, bundle);
            }
        });
        // Choosing a doctor within the team requires teamId and doctorId to be set already; the
        // receiver's choosedoctor.noarchives branch stores the new doctor.
        rl_doctor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (signApplyVo.getSignApply().getTeamId() == null
                        || signApplyVo.getSignApply().getDoctorId() == null) {
                    showToast("请先完选择团队");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("Key1", signApplyVo);
                IntentHelper.openClass(mContext, NoArchivesDocChooseAct.class, bundle);
            }
        });

        // The agreement screen requires an org id and receives the mpiId, team id and a
        // SignPersonBean built from the displayed address and the member's identity.
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signApplyVo.getSignApply().getOrgId() == null) {
                    Toast.makeText(baseContext, "请先选择机构", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("Key1", userInfoVo.mpiId);
                bundle.putString("Key2", signApplyVo.getSignApply().getTeamId());

                SignPersonBean signPersonBean = new SignPersonBean();
                signPersonBean.address = tv_address.getText().toString();
                signPersonBean.idCard = signApplyVo.getFamilymenberVo().getIdOrNo();
                signPersonBean.idCardType = DictionariesUtil.getIdtype(signApplyVo.getFamilymenberVo().getIdType());
                signPersonBean.personName = signApplyVo.getFamilymenberVo().getPersonName();
                signPersonBean.phoneNo = signApplyVo.getFamilymenberVo().getPhoneNo();
                bundle.putSerializable("Key4", signPersonBean);
                IntentHelper.openClass(mContext, AgreementDetailActivity.class, bundle);
            }
        });
        // Toggles is_agree and swaps the checkbox and submit button drawables; the button stays
        // clickable in both states, and the flag is checked on each click.
        llRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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

        // With camera permission the picker dialog opens; without it the permission is requested
        // with request code 7. A picked or captured image comes back in onActivityResult.
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.chooseAlertDialog(NoArchivesSignDetailActivity.this);
                } else {
                    String[] perms = {Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(NoArchivesSignDetailActivity.this,
                            perms, 7);
                }
            }
        });

        // Checks run in order: agreement, then non-empty address and organization text, then the
        // emergency contact pair; the first failure shows a toast and stops.
        bt_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (is_agree) {
                    if (!StringUtil.isEmpty(tv_address.getText().toString())
                            && !StringUtil.isEmpty(tv_organization.getText()
                            .toString())) {
                        //紧急联系人
                        emergencyContact = etEmergencyContact.getText().toString();
                        //紧急联系人电话
                        emergencyContactPhone = etEmergencyContactPhone.getText().toString();

                        // Name and phone must be both empty or both filled, and a filled phone
                        // must also pass StringUtils.isMobile.
                        if (StringUtil.isEmpty(emergencyContact) && !StringUtil.isEmpty(emergencyContactPhone)) {
                            showToast("紧急联系人未填写");
                            return;
                        } else if (!StringUtil.isEmpty(emergencyContact) && StringUtil.isEmpty(emergencyContactPhone)) {
                            showToast("联系方式未填写");
                            return;
                        } else if (!StringUtil.isEmpty(emergencyContactPhone) && !StringUtils.isMobile(emergencyContactPhone)) {
                            showToast("手机号码格式不正确");
                            return;
                        }

                        // An existing applyId means an application being changed, sent via
                        // ChangeApplyTask; otherwise a new application or renewal goes through
                        // SignApplyTask.
                        if (!StringUtil.isEmpty(signApplyVo.getSignApply().getApplyId())) {
                            changeApplyTask = new ChangeApplyTask();
                            changeApplyTask.execute();
                        } else {
                            signApplyTask = new SignApplyTask();
                            signApplyTask.execute();
                        }
                    } else {
                        Toast.makeText(baseContext, "请填写完整的信息",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(baseContext, "请先阅读协议",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void setDefaultAddress() {
        userInfoVo.province = "440000000000";
        userInfoVo.city = "442000000000";
        userInfoVo.district = "442001000000";
    }

    /**
     * Binds every view field; has to run before setClick and setData.
     */
    @Override
    public void findView() {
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
        tv_teams = (TextView) findViewById(R.id.tv_teams);
        tv_signCycle = (TextView) findViewById(R.id.tv_signcycle);
        tv_socailNumber = (TextView) findViewById(R.id.tv_socialnumber);
        etEmergencyContact = (EditText) findViewById(R.id.tv_emergency_contact);
        etEmergencyContactPhone = (EditText) findViewById(R.id.tv_emergency_contact_phone);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        bt_commit = (Button) findViewById(R.id.bt_commit);
        rl_teams = (RelativeLayout) findViewById(R.id.rl_teams);
        rl_doctor = (RelativeLayout) findViewById(R.id.rl_doctor);
        rl_signCycle = (RelativeLayout) findViewById(R.id.rl_signCycle);
        rl_organization = (RelativeLayout) findViewById(R.id.rl_organization);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        photo = (ImageView) findViewById(R.id.photo);
        photo_show = (ImageView) findViewById(R.id.photo_show);
        rivHead = (RoundImageView) findViewById(R.id.riv_head);
    }

    /**
     * Runs the same street query as getStreet with the current parentKey, without showing a
     * loading dialog or resolving the region records first.
     */
    private void GetStreetList() {
        new Thread() {

            @Override
            public void run() {
                try {
                    ResultModel<String> result;
                    String data = "";

                    result = HttpApi
                            .get("hcn.base.dictionary.region.dic?parentKey="
                                    + parentKey + "&sliceType=4", data, "");

                    String json = result.responseJson;
                    if (json != null && !json.equals("")) {
                        JSONObject jsonObject = new JSONObject(json);
                        streetVoList = JSON.parseArray(jsonObject.getString("items"), StreetVo.class);
                        if (streetVoList != null
                                && streetVoList.size() > 0) {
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

    /**
     * Dispatches on the action string; each branch stores one picker's choice into the shared
     * fields and views.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Address picker result, handled only for index 6. An empty value restores the hint;
            // otherwise region ids, street and detail replace userInfoVo's, and unless the
            // application came from a QR code or is a same-team renewal, the old team, doctor,
            // package text and organization are cleared because they depended on the old address.
            // Either way the organization lookup runs again for the current street.
            if ("com.dallavan.hcn.pub.info.setting.action".equals(intent.getAction())) {
                String value = intent.getStringExtra("value");
                int index = intent.getIntExtra("index", 0);
                if (index != 6)
                    return;
                if (StringUtil.isEmpty(value)) {
                    tv_address.setHint("请选择");
                } else {
                    userInfoVo.address = intent.getStringExtra("detailadr");
                    userInfoVo.province = intent.getStringExtra("provinceid");
                    userInfoVo.district = intent.getStringExtra("districtid");
                    userInfoVo.city = intent.getStringExtra("cityid");
                    userInfoVo.street = intent.getStringExtra("streetid");
                    userInfoVo.streetText = intent.getStringExtra("streetText");
                    tv_address.setText(value);
                    if (!signApplyVo.isQrcode() && whereFrom != FROM_RENEW_STILL) {
                        tv_doctor.setText("");
                        tv_doctor.setHint("请选择");
                        tv_teams.setText("");
                        tv_teams.setHint("请选择");
                        tv_organization.setText("");
                        signApplyVo.getSignApply().setTeamId(null);
                        signApplyVo.getSignApply().setDoctorId(null);
                    }
                    // A street list supplied by the picker replaces the cached one only when it is
                    // non-empty.
                    if ((List<StreetVo>) intent.getSerializableExtra("streetList") != null
                            && ((List<StreetVo>) intent.getSerializableExtra("streetList")).size() > 0)
                        streetVoList = (List<StreetVo>) intent.getSerializableExtra("streetList");
                }
                isAddressChanged = true;
                getHosTask = new GetHosTask();
                getHosTask.execute(userInfoVo.street);
            } else if ("com.dallavan.mhealthp.sign.choosedoctor".equals(intent
                    .getAction())) {
                // Team choice: records org, team, leader doctor, protocol id "1", status 1 and the
                // logged-in user as applicant. organizationVo has to be set already, by
                // GetHosTask, GetDefautDocTask or the chooseorg branch.
                organizationVo.setOrgId(intent.getStringExtra("orgid"));
                organizationVo.setOrgName(intent.getStringExtra("orgname"));
                signApplyVo.getSignApply().setDoctorName(
                        intent.getStringExtra("doctorname"));
                signApplyVo.getSignApply().setTeamname(
                        intent.getStringExtra("teamname"));
                signApplyVo.getSignApply().setDoctorId(
                        intent.getStringExtra("doctorid"));
                signApplyVo.getSignApply().setTeamId(
                        intent.getStringExtra("teamid"));
                signApplyVo.getSignApply().setOrgId(
                        intent.getStringExtra("orgid"));
                signApplyVo.getSignApply().setApplyUser(
                        AppApplication.userInfoVo.mpiId);
                // The team name goes into tv_teams, the same view setData and setPackage use for
                // package names.
                tv_teams.setText(intent.getStringExtra("teamname"));
                signApplyVo.getSignApply().setProtocolId("1");
                signApplyVo.getSignApply().setStatus(1);
                tv_organization.setText(organizationVo.getOrgName());
                signApplyVo.getSignApply().setOrgId(organizationVo.getOrgId());
            } else if ("com.dallavan.mhealthp.sign.choosedoctor.noarchives".equals(intent
                    .getAction())) {
                // Doctor-only change: team and organization stay as they were.
                tv_doctor.setText(intent.getStringExtra("doctorname"));
                signApplyVo.getSignApply().setDoctorId(
                        intent.getStringExtra("doctorId"));
            } else if ("com.dallavan.mhelthp.sign.chooseservice".equals(intent
                    .getAction())) {
                // Service packages replace pcnApplyPack and are shown comma-joined; a missing list
                // changes nothing.
                List<ServicePackageBean> plist = (ArrayList<ServicePackageBean>) intent
                        .getSerializableExtra("servicelist");
                if (plist != null) {
                    signApplyVo.setPcnApplyPack(plist);
                    StringBuilder packagestr = new StringBuilder();
                    for (int i = 0; i < plist.size(); i++) {
                        packagestr.append(plist.get(i).getSpPackName());
                        if (i < plist.size() - 1) {
                            packagestr.append(",");
                        }
                    }
                    tv_teams.setText(
                            packagestr.toString());
                }
            } else if (intent.getAction().equals(
                    "com.dallavan.mhealthp.sign.chooseorg")) {
                // Only replaces organizationVo; the displayed name and the application's orgId
                // stay until a team is chosen.
                organizationVo = (OrganizationVo) intent
                        .getSerializableExtra("org");
            }
        }
    };

    /**
     * 设置签约套餐
     */
    private void setPackage(List<ServicePackageBean> spPackageList) {
        // A null list keeps the current packages; an empty list stores an empty pack list and
        // clears the text.
        if (spPackageList != null) {
            signApplyVo.setPcnApplyPack(spPackageList);
            StringBuilder packagestr = new StringBuilder();
            for (int i = 0; i < spPackageList.size(); i++) {
                packagestr.append(spPackageList.get(i)
                        .getSpPackName());
                if (i < spPackageList.size() - 1) {
                    packagestr.append(",");
                }
            }
            tv_teams.setText(packagestr.toString());
        }
    }


    /**
     * File id of the last successful photo upload; 0 until then, and sent as text by
     * SignApplyTask.
     */
    private int photoId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照或相册选图返回
        if ((requestCode == PhotoPicker.REQUEST_ALBUM || requestCode == PhotoPicker.REQUEST_CAMERA) && resultCode == Activity.RESULT_OK) {
            // The picked image is reduced with ImageUtils.getThumbnails before upload; an empty
            // resulting path aborts without a message.
            String picturePath = PhotoPicker.getPickerImagePath(this, requestCode, data);
            String path = ImageUtils.getThumbnails(picturePath, "", 1);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            new UploadImage().execute(path);
        }
    }

    /**
     * Uploads one image path. On statue 1 it shows the image and stores its fileId in photoId; any
     * other status or a null result gives a failure toast and keeps the previous photoId.
     */
    class UploadImage extends AsyncTask<String, Object, ResultModel<ImageUpdataBean>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ImageUpdataBean> doInBackground(String... pathArr) {
            if (pathArr[0] == null || pathArr[0] == "")
                return null;
            // Posts the file to the upload endpoint and parses the reply into ImageUpdataBean.
            return HttpApi.postImage(ImageUpdataBean.class, "http://app.hcn.example/hcn-web//upload", pathArr[0]);
        }


        @Override
        protected void onPostExecute(ResultModel<ImageUpdataBean> result) {
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    ImageUpdataBean bean = result.data;
                    // The preview loads from the same upload directory used for avatars, keyed by
                    // the returned fileId.
                    BitmapUtil.showNetWorkImage(baseContext, photo_show, "http://app.hcn.example/hcn-web/upload/" + bean.fileId, R.drawable.avatar_none);
                    photoId = bean.fileId;
                } else {
                    showToast("上传失败");
                }
            } else {
                showToast("上传失败");
            }
        }

    }

    /**
     * 获取医院
     */
    private class GetHosTask extends
            AsyncTask<String, Void, ResultModel<List<OrganizationVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * The single argument is the area id, which callers pass as userInfoVo.street.
         */
        @Override
        protected ResultModel<List<OrganizationVo>> doInBackground(
                String... params) {
            List<Object> parms = new ArrayList<Object>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("areaId", params[0]);
            parms.add(map);
            // Calls queryOrgsByAreaId with one map argument holding areaId.
            return HttpApi2.parserArray(OrganizationVo.class, "*.jsonRequest",
                    "pcn.searchOrgDeptTeamService", "queryOrgsByAreaId", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<List<OrganizationVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // On success the first organization is adopted automatically and its id written into
            // the application; an empty list shows a no-data text and leaves organizationVo
            // unchanged.
            if (result.statue == 1) {
                if (result.list != null) {
                    if (result.list.size() == 0) {
                        tv_organization.setText("暂无数据");
                    } else {
                        tv_organization.setText(result.list.get(0).getOrgName());
                        organizationVo = result.list.get(0);
                        signApplyVo.getSignApply().setOrgId(
                                organizationVo.getOrgId());
                    }
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Loads the packages offered for renewal with the current team and shows them through
     * setPackage; started only for FROM_RENEW_STILL. The team id comes from signApplyVo.
     */
    class GetSignRenewSpPack extends AsyncTask<UserInfoVo, Object, ResultModel<List<ServicePackageBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<ServicePackageBean>> doInBackground(UserInfoVo... param) {
            List<Object> parms = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("teamId", signApplyVo.getSignApply().getTeamId());
            parms.add(map);
            return HttpApi2.parserArray(ServicePackageBean.class, "*.jsonRequest", "pcn.pcnSignRenewService"
                    , "getSignRenewSpPack", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ServicePackageBean>> result) {
            // A null result is ignored without a message; a failed status shows the server's
            // toast.
            if (result == null)
                return;
            if (result.statue == 1) {
                if (result.list != null)
                    setPackage(result.list);
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Queries teams matching the member's id type and number and, when any exist, adopts the first
     * as the default. It fills organizationVo, the team, leader doctor and org in signApplyVo, and
     * the doctor and organization texts, much like the receiver's choosedoctor branch.
     */
    class GetDefautDocTask extends AsyncTask<Void, Void, ResultModel<DefaultSingDocVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<DefaultSingDocVo> doInBackground(Void... param) {
            List<Object> parms = new ArrayList<>();
            // Arguments are positional: id type first, then id number.
            parms.add(signApplyVo.getFamilymenberVo().getIdType());
            parms.add(signApplyVo.getFamilymenberVo().getIdOrNo());
            return HttpApi2.parserData(DefaultSingDocVo.class, "*.jsonRequest", "pcn.teamService"
                    , "queryTeamsByIdNoForSignApply", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<DefaultSingDocVo> result) {
            if (result != null) {
                if (result.statue == 1) {
                    DefaultSingDocVo defaultSingDocVo = result.data;
                    if (defaultSingDocVo != null && defaultSingDocVo.teams != null && defaultSingDocVo.teams.size() > 0) {
                        TeamModel teamModel = defaultSingDocVo.teams.get(0);
                        organizationVo = new OrganizationVo();
                        organizationVo.setOrgId(teamModel.getOrgId());
                        organizationVo.setOrgName(teamModel.getOrgName());
                        signApplyVo.getSignApply().setDoctorName(
                                teamModel.getTeamLeaderName());
                        signApplyVo.getSignApply().setTeamname(
                                teamModel.getTeamName());
                        signApplyVo.getSignApply().setDoctorId(
                                teamModel.getTeamLeaderId());
                        signApplyVo.getSignApply().setTeamId(
                                teamModel.getTeamId());
                        signApplyVo.getSignApply().setOrgId(
                                teamModel.getOrgId());
                        signApplyVo.getSignApply().setApplyUser(
                                AppApplication.userInfoVo.mpiId);
                        // Leader and team names are separated by two spaces here, against the
                        // single space used in setData.
                        tv_doctor.setText(teamModel.getTeamLeaderName()
                                + "  " + teamModel.getTeamName());
                        signApplyVo.getSignApply().setProtocolId("1");
                        signApplyVo.getSignApply().setStatus(1);
                        tv_organization.setText(organizationVo.getOrgName());
                        signApplyVo.getSignApply().setOrgId(organizationVo.getOrgId());
                    }
                } else {
                    result.showToast(baseContext);
                }
            }
        }
    }

    // 保存居民个人信息
    @Deprecated
    class SaveInfoTask extends
            AsyncTask<UserInfoVo, Object, ResultModel<UpdateUserInfoVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<UpdateUserInfoVo> doInBackground(
                UserInfoVo... params) {
            // Builds the payload from the activity's userInfoVo field.
            List<Object> parms = getParms(userInfoVo);

            return HttpApi.parserData(UpdateUserInfoVo.class, "*.jsonRequest",
                    "hcn.person", "saveSelfInfo", parms);
        }

        /**
         * 构造接口参数
         */
        private ArrayList<Object> getParms(UserInfoVo userInfoVo) {
            ArrayList<Object> parms = new ArrayList<Object>();
            Map<String, Object> user = new HashMap<String, Object>();
            user.put("personName", userInfoVo.personName);
            user.put("mpiId", userInfoVo.mpiId);
            user.put("sex", userInfoVo.sex);
            user.put("dob", userInfoVo.dob);
            // An empty or null phone number falls back to AppApplication.phone.
            if (userInfoVo.phoneNo != null && !userInfoVo.phoneNo.equals(""))
                user.put("phoneNo", userInfoVo.phoneNo);
            else
                user.put("phoneNo", AppApplication.phone);
            // Avatar, certificate and region fields are added only when present; address is added
            // in every case, possibly null.
            if (userInfoVo.avatar != null)
                user.put("avatar", userInfoVo.avatar);
            if (userInfoVo.certificate != null) {
                Map<String, String> certificate = new HashMap<String, String>();
                certificate.put("certificateNo",
                        userInfoVo.certificate.certificateNo);
                certificate.put("certificateType",
                        userInfoVo.certificate.certificateType);
                certificate.put("source", userInfoVo.certificate.source);
                user.put("certificate", certificate);
            }
            if (!StringUtil.isEmpty(userInfoVo.province)) {
                user.put("province", userInfoVo.province);
            }
            if (!StringUtil.isEmpty(userInfoVo.city)) {
                user.put("city", userInfoVo.city);
            }
            if (!StringUtil.isEmpty(userInfoVo.district)) {
                user.put("district", userInfoVo.district);
            }
            if (!StringUtil.isEmpty(userInfoVo.street)) {
                user.put("street", userInfoVo.street);
            }
            user.put("address", userInfoVo.address);
            parms.add(user);
            return parms;
        }

        @Override
        protected void onPostExecute(ResultModel<UpdateUserInfoVo> result) {
            // Only failures are reported; success and a null result give no feedback.
            if (result != null && result.statue != 1) {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Asks nextStepCfg whether the organization needs a further step. If so it opens
     * OnePPPChooseHospitalActivity with apply id, org name, org id and doctor text; otherwise it
     * broadcasts signcomplete, opens SignResultActivity and finishes. It runs after a successful
     * ChangeApplyTask and closes the dialog that task opened.
     */
    private class GetOnePPPTask extends
            AsyncTask<Void, Void, ResultModel<OnePPPBean>> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ResultModel<OnePPPBean> doInBackground(Void... params) {
            List<Object> parms = new ArrayList<Object>();
            parms.add(signApplyVo.getSignApply().getOrgId());
            return HttpApi2.parserData(OnePPPBean.class, "*.jsonRequest",
                    "pcn.myResidentDoctorService", "nextStepCfg", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<OnePPPBean> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1 && result.data != null) {
                if (result.data.nextStep) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("Key1", signApplyVo.getSignApply().getApplyIdLong());
                    // The org name prefers organizationVo's name and falls back to the
                    // application's orgName when that name is empty or organizationVo is null.
                    if (organizationVo != null)
                        bundle.putString("Key2", StringUtil.isEmpty(organizationVo
                                .getOrgName()) ? signApplyVo.getSignApply().getOrgName() : organizationVo.getOrgName());
                    else if (signApplyVo != null && signApplyVo.getSignApply() != null) {
                        bundle.putString("Key2", signApplyVo.getSignApply().getOrgName());
                    }
                    bundle.putString("Key3", signApplyVo.getSignApply().getOrgId());
                    bundle.putString("Key4", tv_doctor.getText().toString());
                    IntentHelper.openClass(mContext, OnePPPChooseHospitalActivity.class, bundle);
                } else {
                    Intent intent = new Intent(baseContext,
                            SignResultActivity.class);
                    intent.putExtra("doctorname", tv_doctor.getText()
                            .toString());
                    Intent intent2 = new Intent();
                    intent2.setAction("com.dallavan.mhealthp.sign.signcomplete");
                    // signcomplete goes out through Context.sendBroadcast, a global broadcast,
                    // unlike the local ones this screen listens to.
                    sendBroadcast(intent2);
                    startActivity(intent);
                    finish();
                }
            } else {
                // On failure the organization text is cleared, so the submit check fails until an
                // organization is shown again.
                tv_organization.setText("");
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Submits an edited application through updateSign. The payload holds pcnApplyPack entries
     * tagged with the existing applyId, a signApply map, and the region and address fields. The
     * loading dialog stays open on success because GetOnePPPTask closes it.
     */
    private class ChangeApplyTask extends
            AsyncTask<Void, Void, ResultModel<SignResultBean>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<SignResultBean> doInBackground(Void... params) {
            // The apply date is stamped with the current time in DateUtil.format, on the
            // background thread.
            signApplyVo
                    .getSignApply()
                    .setApplyDt(
                            DateUtil.getDateTime(DateUtil.format,
                                    System.currentTimeMillis()));
            List<Object> parms = new ArrayList<Object>();
            Map<String, Object> user = new HashMap<String, Object>();
            List<Map<String, Object>> listPack = new ArrayList<Map<String, Object>>();
            if (signApplyVo.getPcnApplyPack() != null) {
                // One map per selected package, carrying price, id, name and the package's
                // suitable group as personGroup.
                for (ServicePackageBean s1 : signApplyVo.getPcnApplyPack()) {
                    Map<String, Object> listpacksmap = new HashMap<String, Object>();
                    listpacksmap.put("price", s1.price);
                    listpacksmap.put("serviceId", s1.getSpPackId());
                    listpacksmap.put("serviceName", s1.getSpPackName());
                    listpacksmap.put("applyId", signApplyVo.getSignApply()
                            .getApplyId());
                    listpacksmap.put("tenantId", "hcn.zhongshan");
                    listpacksmap.put("personGroup", s1.suitableObject);//签约套餐 适用人群
                    listPack.add(listpacksmap);
                }
            }
            user.put("pcnApplyPack", listPack);
            Map<String, Object> signApply = new HashMap<String, Object>();
            signApply.put("applyId", signApplyVo.getSignApply().getApplyId());
            signApply.put("applyDt", signApplyVo.getSignApply().getApplyDt());
            signApply.put("applyUser", AppApplication.userInfoVo.mpiId);
            signApply.put("doctorId", signApplyVo.getSignApply().getDoctorId());
            signApply.put("mpiId", signApplyVo.getSignApply().getMpiId());
            signApply.put("orgId", signApplyVo.getSignApply().getOrgId());
            signApply.put("personGroup", signApplyVo.getSignApply().getPersonGroup());
            // signCycle and status are fixed at 1 in this payload.
            signApply.put("signCycle", 1);
            signApply.put("status", 1);
            signApply.put("teamId", signApplyVo.getSignApply().getTeamId());
            // tel comes from getPhoneNo here, whereas SignApplyTask sends the value set by setTel.
            signApply.put("tel", signApplyVo.getSignApply().getPhoneNo());
            signApply.put("tenantId", "hcn.zhongshan");//租户id
            signApply.put("contactName", emergencyContact);//紧急联系人
            signApply.put("contactPhone", emergencyContactPhone);//紧急联系人电话
            user.put("signApply", signApply);
            // Region keys are left out when empty; address is put in every case.
            if (!StringUtil.isEmpty(userInfoVo.province)) {
                user.put("province", userInfoVo.province);
            }
            if (!StringUtil.isEmpty(userInfoVo.city)) {
                user.put("city", userInfoVo.city);
            }
            if (!StringUtil.isEmpty(userInfoVo.district)) {
                user.put("district", userInfoVo.district);
            }
            if (!StringUtil.isEmpty(userInfoVo.street)) {
                user.put("street", userInfoVo.street);
            }
            user.put("address", userInfoVo.address);


            parms.add(user);
            return HttpApi2.parserData(SignResultBean.class, "*.jsonRequest",
                    "pcn.residentSignService", "updateSign", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<SignResultBean> result) {
            super.onPostExecute(result);
            if (result.statue == 1) {
                new GetOnePPPTask().execute();
            } else {
                closeLoadingDialog();
                result.showToast(baseContext);
            }
        }

    }

    /**
     * Submits a new no-archive application or a renewal. The payload follows ChangeApplyTask's
     * without applyId and adds isArchives, source, tag and photoId; either renewal flow calls
     * confirmRenewSign with signId, any other flow confirmIsArchivesSign.
     */
    private class SignApplyTask extends
            AsyncTask<Void, Void, ResultModel<SignResultBean>> {
        @Override
        protected void onPreExecute() {
            // The phone shown on screen is copied into tel on the main thread before the
            // background work reads it.
            signApplyVo.getSignApply().setTel(
                    tv_phonenumber.getText().toString().trim());
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<SignResultBean> doInBackground(Void... params) {
            signApplyVo
                    .getSignApply()
                    .setApplyDt(
                            DateUtil.getDateTime(DateUtil.format,
                                    System.currentTimeMillis()));
            List<Object> parms = new ArrayList<Object>();
            Map<String, Object> user = new HashMap<String, Object>();
            List<Map<String, Object>> listPack = new ArrayList<Map<String, Object>>();
            if (signApplyVo.getPcnApplyPack() != null) {
                for (ServicePackageBean s1 : signApplyVo.getPcnApplyPack()) {
                    Map<String, Object> listpacksmap = new HashMap<String, Object>();
                    listpacksmap.put("price", s1.price);
                    listpacksmap.put("serviceId", s1.getSpPackId());
                    listpacksmap.put("serviceName", s1.getSpPackName());
                    listpacksmap.put("tenantId", "hcn.zhongshan");
                    listpacksmap.put("personGroup", s1.suitableObject);
                    listPack.add(listpacksmap);
                }
            }
            user.put("pcnApplyPack", listPack);
            Map<String, Object> signApply = new HashMap<String, Object>();
            signApply.put("applyDt", signApplyVo.getSignApply().getApplyDt());
            signApply.put("applyUser", AppApplication.userInfoVo.mpiId);
            signApply.put("doctorId", signApplyVo.getSignApply().getDoctorId());
            signApply.put("mpiId", signApplyVo.getSignApply().getMpiId());
            signApply.put("orgId", signApplyVo.getSignApply().getOrgId());
            signApply.put("personGroup", signApplyVo.getSignApply().getPersonGroup());
            signApply.put("signCycle", 1);
            signApply.put("status", 1);
            signApply.put("teamId", signApplyVo.getSignApply().getTeamId());
            signApply.put("tel", signApplyVo.getSignApply().getTel());
            signApply.put("tenantId", "hcn.zhongshan");
            signApply.put("contactName", emergencyContact);
            signApply.put("contactPhone", emergencyContactPhone);
            signApply.put("isArchives", "0");//0是无档案来的
            signApply.put("source", "app");//申请来源是app的
            signApply.put("tag", "1");//无档案标识
            // photoId is sent as text; with no successful upload it is "0".
            signApply.put("photoId", photoId + "");
            user.put("signApply", signApply);
            if (!StringUtil.isEmpty(userInfoVo.province)) {
                user.put("province", userInfoVo.province);
            }
            if (!StringUtil.isEmpty(userInfoVo.city)) {
                user.put("city", userInfoVo.city);
            }
            if (!StringUtil.isEmpty(userInfoVo.district)) {
                user.put("district", userInfoVo.district);
            }
            if (!StringUtil.isEmpty(userInfoVo.street)) {
                user.put("street", userInfoVo.street);
            }
            user.put("address", userInfoVo.address);
            // Both renewal flows add signId to identify the signing being renewed.
            if (whereFrom == FROM_RENEW_STILL || whereFrom == FROM_RENEW_OTHER) {
                user.put("signId", signId);
                parms.add(user);
                return HttpApi2.parserData(SignResultBean.class, "*.jsonRequest",
                        "pcn.residentSignService", "confirmRenewSign", parms);
            } else {
                parms.add(user);
                return HttpApi2.parserData(SignResultBean.class, "*.jsonRequest",
                        "pcn.residentSignService", "confirmIsArchivesSign", parms);
            }
        }

        @Override
        protected void onPostExecute(ResultModel<SignResultBean> result) {
            closeLoadingDialog();
            super.onPostExecute(result);
            // Success needs statue 1 and non-null data. A same-team renewal ends on
            // ReSignSuccessActivity; otherwise nextStep chooses between the hospital chooser,
            // keyed by the new applyId from the response, and the result screen.
            if (result.statue == 1 && result.data != null) {
                if (whereFrom == FROM_RENEW_STILL) {
                    com.dalroro.healthy.utils.IntentHelper.openClass(NoArchivesSignDetailActivity.this, ReSignSuccessActivity.class);
                    finish();
                    return;
                }

                SignResultBean data = result.data;
                if (data.nextStep) {
                    // With nextStep set but no signApply in the response, nothing opens and the
                    // screen stays.
                    if (data.signApply != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("Key1", data.signApply.applyId);
                        if (organizationVo != null)
                            bundle.putString("Key2", StringUtil.isEmpty(organizationVo
                                    .getOrgName()) ? signApplyVo.getSignApply().getOrgName() : organizationVo.getOrgName());
                        else if (signApplyVo != null && signApplyVo.getSignApply() != null) {
                            bundle.putString("Key2", signApplyVo.getSignApply().getOrgName());
                        }
                        bundle.putString("Key3", signApplyVo.getSignApply().getOrgId());
                        bundle.putString("Key4", tv_doctor.getText().toString());
                        IntentHelper.openClass(mContext, OnePPPChooseHospitalActivity.class, bundle);
                    }
                } else {
                    Intent intent = new Intent(baseContext,
                            SignResultActivity.class);
                    intent.putExtra("doctorname", tv_doctor.getText()
                            .toString());
                    Intent intent2 = new Intent();
                    intent2.setAction("com.dallavan.mhealthp.sign.signcomplete");
                    sendBroadcast(intent2);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Failures show the server's message; the form keeps its values so the user can
                // submit again.
                result.showToast(baseContext);
            }
        }
    }
}
