/*
 * Shows the details of one sign application and lets the user cancel or change it. onCreate reads
 * a SignApplyVo and an archive flag from the intent, binds the views, wires the click handlers and
 * starts GetSignHistoryDetailTask, which loads the record by apply id. On success the record is
 * kept in detailVo and setData fills the screen by status code. setData also starts a background
 * street lookup whose Handler builds the address text. The click handlers read detailVo when
 * clicked, so they do nothing until the load succeeds; cancelling broadcasts an action and
 * finishes, and a RESULT_OK from the change screen also finishes.
 */
package com.dallavan.hcn.pub.aaa.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.alibaba.fastjson.JSON;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.AgreementDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.ChooseServiceActivity;
import com.dallavan.hcn.pub.aaa.activity.DoctorDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.SignDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.model.DoctorModel;
import com.dallavan.hcn.pub.aaa.activity.model.SignApplyVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignHistoryDetail;
import com.dallavan.hcn.pub.aaa.activity.model.SignHistoryDetailVo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.cache.RegionCache;
import com.dallavan.hcn.pub.model.ServicePackageBean;
import com.dallavan.hcn.pub.model.StreetVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.DictionariesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人申请签约中的详情
 */
public class SignHistoryDetailActivity extends BaseActivity {

    /**
     * Rows that open the agreement, the service package list and the doctor detail. findView hides
     * all three when isArchives is "0".
     */
    RelativeLayout rl_agreement, rl_service, rl_doctor;
    /**
     * Text views that setData fills from the fetched record; their rows are shown or hidden per
     * status.
     */
    TextView tv_state, tv_name, tv_age, tv_cardType, tv_cardNumber, tv_socailNumber, tv_address, tv_phoneNumber,
            tv_doctor, tv_agreement, tv_service, tv_signTime, tv_signCycle, tv_confirmTime, tv_remarks, tv_release_user, tv_release_time, tv_organization, tvConfirmStyle;
    TextView tvExpertDate;//到期时间
    RelativeLayout rlExpertDate;//到期时间布局
    TextView tvSigntime;

    /**
     * bt_cancel asks for confirmation and then runs CancelSignTask. btChange copies the fetched
     * detail into signApplyVo and opens the edit screen. setData makes both visible for statuses
     * "1" and "6".
     */
    Button bt_cancel, btChange;
    /**
     * Optional rows; each branch of setData shows or hides them, together with their divider
     * lines, to suit one status.
     */
    RelativeLayout rl_signCycle, rl_signTime, rl_address, rl_confirmTime, rl_confirmStyle, rl_remarks, rl_release, re_release_user, rl_cancelTime, rl_organization;
    TextView tvCancelTime;
    RoundImageView rivHead;
    ImageView ivSex;
    /**
     * Must be present in the intent, because onCreate reads its family member at once. The change
     * button later edits it and passes it on.
     */
    SignApplyVo signApplyVo;
    /**
     * When this is "0", findView hides the service, change, address, doctor and agreement views,
     * and setData hides the change button again for pending statuses.
     */
    private String isArchives;// 是否建档
    /**
     * Taken from the intent at creation. setData writes these into the fetched record, so the card
     * type and number shown come from the caller, not from the server.
     */
    String cardType, cardNumber;
    LinearLayout llSocialnumber;

    /**
     * Divider views that are shown and hidden together with the row they belong to.
     */
    View lineOrganization, lineSigncycle, lineSignTime, lineCancelTime, lineConfirmTime, lineConfirmStyle;

    /**
     * Three tiered organisation rows, used in place of the single organisation row when the record
     * has a non-empty cityOrgName.
     */
    TextView tvCommunityHos, tvDistinctHos, tvCityHos;

    RelativeLayout rlEmergencyContact; //紧急联系人
    RelativeLayout rlEmergencyContactPhone; //紧急联系人电话
    TextView tvEmergencyContact; //紧急联系人
    TextView tvEmergencyContactPhone; //紧急联系人电话

    /**
     * Stays null until GetSignHistoryDetailTask gets a record that has both sign info and package
     * info; each click handler returns early while it is null.
     */
    SignHistoryDetailVo detailVo;

    /**
     * The extras are read before findView because findView checks isArchives. The task starts last
     * so that every view exists by the time onPostExecute calls setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_signhistorydetail);

        signApplyVo = (SignApplyVo) getIntent().getSerializableExtra("signApplyVo");
        isArchives = getIntent().getStringExtra("isArchives");
        cardNumber = signApplyVo.getFamilymenberVo().getIdOrNo();
        cardType = signApplyVo.getFamilymenberVo().getIdType();

        findView();
        setClick();
        getSignHistoryDetailTask = new GetSignHistoryDetailTask();
        getSignHistoryDetailTask.execute();
    }

    /**
     * Sets the title and back action and registers all click handlers. Each handler reads detailVo
     * at click time, not at registration.
     */
    private void setClick() {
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

        // Opens the agreement screen with the record's mpiId and teamId. The extra flags come from
        // the status of signApplyVo's family member, not from the fetched record.
        rl_agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailVo == null || detailVo.getApplySignInfo() == null)
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("Key1", detailVo.getApplySignInfo().getMpiId());
                bundle.putString("Key2", detailVo.getApplySignInfo().getTeamId());
                // signId goes in as Key3 only when the caller's status is "2" or "5"; for "1" it
                // is left out.
                if (signApplyVo.getFamilymenberVo().getStatus() != null && (signApplyVo.getFamilymenberVo().getStatus().equals("2") || signApplyVo.getFamilymenberVo().getStatus().equals("5")))
                    bundle.putString("Key3", detailVo.getApplySignInfo().signId);
                // The null check above does not guard this line. A null status gives false here.
                bundle.putBoolean("Key5", "5".equals(signApplyVo.getFamilymenberVo().getStatus()));
                IntentHelper.openClass(mContext, AgreementDetailActivity.class, bundle);
            }
        });

        // A new CancelSignTask is made on each confirmation, because an AsyncTask instance can run
        // only once.
        bt_cancel.setOnClickListener(v -> {
            //取消签约
            showDialog(null, "确定取消签约吗", "确定", "取消", v1 -> {
                cancekSignTask = new CancelSignTask();
                cancekSignTask.execute();
            }, null);
        });

        // Copies the fetched record back into signApplyVo and forces the status to "4" before
        // handing it to SignDetailActivity. This means signApplyVo in this activity is changed
        // even if the user comes back without saving.
        btChange.setOnClickListener(v -> {
            if (detailVo == null || detailVo.getApplySignInfo() == null)
                return;
            Intent intent = new Intent(baseContext, SignDetailActivity.class);
            signApplyVo.setPcnApplyPack(detailVo.getApplyPackageInfo());
            signApplyVo.getFamilymenberVo().setSex(detailVo.getApplySignInfo().getSex());
            signApplyVo.getFamilymenberVo().setStreet(detailVo.getApplySignInfo().getStreet());
            signApplyVo.getFamilymenberVo().setPhoneNo(detailVo.getApplySignInfo().getTel());
            signApplyVo.getSignApply().setSignCycle(detailVo.getApplySignInfo().getSignCycle());
            signApplyVo.getSignApply().setTeamId(detailVo.getApplySignInfo().getTeamId());
            signApplyVo.getFamilymenberVo().setPersonName(detailVo.getApplySignInfo().getPersonName());
            signApplyVo.getFamilymenberVo().setCity(detailVo.getApplySignInfo().getCity());
            signApplyVo.getSignApply().setOrgId(detailVo.getApplySignInfo().getOrgId());
            signApplyVo.getFamilymenberVo().setNowDate(detailVo.getApplySignInfo().getNowDate());
            signApplyVo.getFamilymenberVo().setProvince(detailVo.getApplySignInfo().getProvince());
            signApplyVo.getFamilymenberVo().setDistrict(detailVo.getApplySignInfo().getDistrict());
            signApplyVo.getSignApply().setDoctorName(detailVo.getApplySignInfo().getDoctorName());
            signApplyVo.getSignApply().setPersonGroup(detailVo.getApplySignInfo().getPersonGroup());
            signApplyVo.getFamilymenberVo().setIdOrNo(detailVo.getApplySignInfo().getIdCard());
            signApplyVo.getSignApply().setMpiId(detailVo.getApplySignInfo().getMpiId());
            signApplyVo.getSignApply().setOrgName(detailVo.getApplySignInfo().getOrgName());
            signApplyVo.getSignApply().setDoctorId(detailVo.getApplySignInfo().getDoctorId());
            signApplyVo.getFamilymenberVo().setDob(detailVo.getApplySignInfo().getDob());
            signApplyVo.getSignApply().setProtocolId(detailVo.getApplySignInfo().getProtocolId());
            // The apply id is turned into a string by concatenation; for example, 37 becomes "37".
            signApplyVo.getSignApply().setApplyId(signApplyVo.getFamilymenberVo().getApplyId() + "");
            signApplyVo.getSignApply().setTeamname(detailVo.getApplySignInfo().getTeamName());
            signApplyVo.getFamilymenberVo().setStatus("4");
            intent.putExtra("signApplyVo", signApplyVo);
            if (detailVo != null && detailVo.getApplySignInfo() != null) {
                // The emergency contact name and phone travel as separate extras, Key3 and Key4,
                // because they are not copied into signApplyVo.
                intent.putExtra("Key3", detailVo.getApplySignInfo().contactName);
                intent.putExtra("Key4", detailVo.getApplySignInfo().contactPhone);
            }
            // Request code 1 is the only one this activity sends. onActivityResult finishes on
            // RESULT_OK whatever the code is.
            startActivityForResult(intent, 1);
        });

        // A record whose status is null does nothing. Status "2" opens the service list by mpiId
        // with whereyoufrom 3; any other status opens it by apply id with whereyoufrom 2.
        rl_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailVo == null || detailVo.getApplySignInfo() == null || detailVo.getApplySignInfo().getStatus() == null)
                    return;
                if (detailVo.getApplySignInfo().getStatus().equals("2")) {
                    Intent intent = new Intent(baseContext, ChooseServiceActivity.class);
                    intent.putExtra("showchoose", false);
                    intent.putExtra("Key1", detailVo.getApplySignInfo().getMpiId());
                    intent.putExtra("whereyoufrom", 3);
                    startActivity(intent);
                } else {
                    if (signApplyVo == null || signApplyVo.getSignApply() == null)
                        return;
                    Intent intent = new Intent(baseContext, ChooseServiceActivity.class);
                    intent.putExtra("showchoose", false);
                    intent.putExtra("applyId", signApplyVo.getFamilymenberVo().getApplyId() + "");
                    intent.putExtra("whereyoufrom", 2);
                    startActivity(intent);
                }
            }
        });

        // Opens the doctor detail in read-only mode ("isread" true) with a DoctorModel and
        // TeamModel that carry only their ids.
        rl_doctor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailVo == null || detailVo.getApplySignInfo() == null)
                    return;
                String status = detailVo.getApplySignInfo().getStatus();
                // These are the same statuses for which setData removes the doctor row's
                // drawables, so the row is only clickable when it looks clickable. For example,
                // "1", "2", "6" and "7" open the detail, while an empty status does nothing.
                if (StringUtil.isEmpty(status) || status.equals("3") || status.equals("4") || status.equals("5") || status.equals("8") || status.equals("9") || status.equals("10"))
                    return;
                Intent intent = new Intent(baseContext, DoctorDetailActivity.class);
                DoctorModel doctor = new DoctorModel();
                doctor.setDocId(detailVo.getApplySignInfo().getDoctorId());
                TeamModel team = new TeamModel();
                team.setTeamId(detailVo.getApplySignInfo().getTeamId());

                intent.putExtra("doctor", doctor);
                intent.putExtra("team", team);
                intent.putExtra("isread", true);

                intent.putExtra("Key2", 1);
                startActivity(intent);

            }
        });
    }

    /**
     * Binds every view, then applies the no-archive hiding before any data arrives.
     */
    @Override
    public void findView() {
        findActionBar();
        llSocialnumber = findViewById(R.id.ll_socialnumber);
        tv_state = findViewById(R.id.tv_state);
        tv_name = findViewById(R.id.tv_name);
        tv_age = findViewById(R.id.tv_age);
        tv_cardType = findViewById(R.id.tv_cardtype);
        tv_cardNumber = findViewById(R.id.tv_cardnumber);
        tv_socailNumber = findViewById(R.id.tv_socialnumber);
        tv_phoneNumber = findViewById(R.id.tv_phonenumber);
        tv_address = findViewById(R.id.tv_address);
        tv_doctor = findViewById(R.id.tv_doctor);
        tv_agreement = findViewById(R.id.tv_agreement);
        tv_service = findViewById(R.id.tv_service);
        tv_signCycle = findViewById(R.id.tv_signcycle);
        tv_signTime = findViewById(R.id.tv_signtime);
        tv_confirmTime = findViewById(R.id.tv_confirmtime);
        tv_remarks = findViewById(R.id.tv_remarks);
        tv_release_time = findViewById(R.id.tv_release_time);
        tv_release_user = findViewById(R.id.tv_release_username);
        bt_cancel = findViewById(R.id.bt_cancel);
        rl_service = findViewById(R.id.rl_service);
        rl_doctor = findViewById(R.id.rl_doctor);
        rl_agreement = findViewById(R.id.rl_aggrement);
        rl_signCycle = findViewById(R.id.rl_signCycle);
        rl_signTime = findViewById(R.id.rl_signtime);
        rl_address = findViewById(R.id.rl_address);
        rl_confirmTime = findViewById(R.id.rl_confirmtime);
        rl_confirmStyle = findViewById(R.id.rl_confirmstyle);
        rl_remarks = findViewById(R.id.rl_remarks);
        rl_release = findViewById(R.id.rl_release_time);
        re_release_user = findViewById(R.id.rl_release_username);
        rivHead = findViewById(R.id.riv_head);
        ivSex = findViewById(R.id.iv_sex);
        btChange = findViewById(R.id.bt_change);
        rl_cancelTime = findViewById(R.id.rl_canceltime);
        tvCancelTime = findViewById(R.id.tv_canceltime);

        lineOrganization = findViewById(R.id.line_organization);
        lineSigncycle = findViewById(R.id.line_signcycle);
        lineSignTime = findViewById(R.id.line_signtime);
        lineCancelTime = findViewById(R.id.line_canceltime);
        lineConfirmTime = findViewById(R.id.line_confirmtime);
        lineConfirmStyle = findViewById(R.id.line_confirmstyle);
        rl_organization = findViewById(R.id.rl_organization);
        tv_organization = findViewById(R.id.tv_organization);
        tvConfirmStyle = findViewById(R.id.tv_confirmstyle);
        tvSigntime = findViewById(R.id.signtime);
        tvCommunityHos = findViewById(R.id.tv_community_hos);
        tvDistinctHos = findViewById(R.id.tv_distinct_hos);
        tvCityHos = findViewById(R.id.tv_city_hos);
        rlEmergencyContact = findViewById(R.id.rl_emergency_contact);
        rlEmergencyContactPhone = findViewById(R.id.rl_emergency_contact_phone);
        tvEmergencyContact = findViewById(R.id.tv_emergency_contact);
        tvEmergencyContactPhone = findViewById(R.id.tv_emergency_contact_phone);
        rlExpertDate = findViewById(R.id.rl_expert_date);
        tvExpertDate = findViewById(R.id.tv_expert_date);

        // 未建档
        if ("0".equals(isArchives)) {
            rl_service.setVisibility(View.GONE);
            btChange.setVisibility(View.GONE);
            rl_address.setVisibility(View.GONE);
            rl_doctor.setVisibility(View.GONE);
            rl_agreement.setVisibility(View.GONE);
        }
    }

    /**
     * Splits statuses into groups: "1"/"6" pending, "2"/"7" signed, "8" expired, "3"/"9" not
     * passed, "4"/"10" cancelled, "5" released. Any other value skips every status-specific row.
     * After the switch come the fields shared by all statuses: emergency contact, identity, phone,
     * address, doctor and packages.
     */
    private void setData(SignHistoryDetailVo vo) {
        SignHistoryDetail item = vo.getApplySignInfo();
        // The identity values from the intent are written before the record is used, so later
        // reads of getIdCard and getIdType return the caller's values.
        item.setIdCard(cardNumber);
        item.setIdType(cardType);
        if (item == null)
            return;
        String status = item.getStatus();
        switch (status) {
            case "1":
            case "6":
                tv_state.setText("签约状态:待确认");
                rl_organization.setVisibility(View.VISIBLE);
                lineOrganization.setVisibility(View.VISIBLE);
                // With no city organisation, only the single organisation row is filled. Otherwise
                // the community, district and city rows are shown and the single row and its line
                // are hidden. The same block repeats in the "2"/"7", "8" and "5" branches.
                if (StringUtil.isEmpty(item.cityOrgName)) {
                    tv_organization.setText(item.getOrgName());
                } else {
                    $(R.id.rl_community_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_distinct_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_city_hos).setVisibility(View.VISIBLE);
                    tvCommunityHos.setText(item.getOrgName());
                    tvDistinctHos.setText(item.districtOrgName);
                    tvCityHos.setText(item.cityOrgName);
                    $(R.id.rl_organization).setVisibility(View.GONE);
                    lineOrganization.setVisibility(View.GONE);
                }

                rl_signCycle.setVisibility(View.VISIBLE);
                lineSigncycle.setVisibility(View.VISIBLE);
                // The cycle is a count of years followed by "年", so a cycle of 1 prints "1年".
                tv_signCycle.setText(vo.getApplySignInfo().getSignCycle() + "年");
                rl_signTime.setVisibility(View.VISIBLE);
                lineSignTime.setVisibility(View.VISIBLE);
                tv_signTime.setText(item.getApplyDt());
                // Only this branch relabels the time row as the application time; the other
                // branches keep the layout's label.
                tvSigntime.setText("申请时间");
                btChange.setVisibility(View.VISIBLE);
                bt_cancel.setVisibility(View.VISIBLE);

                // 未建档
                if ("0".equals(isArchives)) {
                    btChange.setVisibility(View.GONE);
                }

                break;
            case "2":
            case "7":
                tv_state.setText("签约状态:已签约");
                rl_organization.setVisibility(View.VISIBLE);
                lineOrganization.setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(item.cityOrgName)) {
                    tv_organization.setText(item.getOrgName());
                } else {
                    $(R.id.rl_community_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_distinct_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_city_hos).setVisibility(View.VISIBLE);
                    tvCommunityHos.setText(item.getOrgName());
                    tvDistinctHos.setText(item.districtOrgName);
                    tvCityHos.setText(item.cityOrgName);
                    $(R.id.rl_organization).setVisibility(View.GONE);
                    lineOrganization.setVisibility(View.GONE);
                }

                rl_signCycle.setVisibility(View.VISIBLE);
                lineSigncycle.setVisibility(View.VISIBLE);
                tv_signCycle.setText(vo.getApplySignInfo().getSignCycle() + "年");
                rl_signTime.setVisibility(View.VISIBLE);
                lineSignTime.setVisibility(View.VISIBLE);
                tv_signTime.setText(item.getApplyDt());

                rl_confirmTime.setVisibility(View.VISIBLE);
                lineConfirmTime.setVisibility(View.VISIBLE);
                // Signed records also show the check time and, below it, the check way.
                tv_confirmTime.setText(item.getCheckDt());

                rl_confirmStyle.setVisibility(View.VISIBLE);
                lineConfirmStyle.setVisibility(View.VISIBLE);
                // When the check way is empty, the confirm style text keeps whatever the layout
                // already set.
                if (!StringUtil.isEmpty(item.getCheckWay())) {
                    tvConfirmStyle.setText(DictionariesUtil.getConfirmStyle2text(item.getCheckWay()));
                }
                rl_remarks.setVisibility(View.VISIBLE);
                // An empty result description shows as "无".
                tv_remarks.setText(StringUtil.isEmpty(item.getResultDesc()) ? "无" : item.getResultDesc());
                break;
            case "8":
                tv_state.setText("签约状态:已过期");
                tv_doctor.setCompoundDrawables(null, null, null, null);
                rl_organization.setVisibility(View.VISIBLE);
                lineOrganization.setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(item.cityOrgName)) {
                    tv_organization.setText(item.getOrgName());
                } else {
                    $(R.id.rl_community_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_distinct_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_city_hos).setVisibility(View.VISIBLE);
                    tvCommunityHos.setText(item.getOrgName());
                    tvDistinctHos.setText(item.districtOrgName);
                    tvCityHos.setText(item.cityOrgName);
                    $(R.id.rl_organization).setVisibility(View.GONE);
                    lineOrganization.setVisibility(View.GONE);
                }
                rl_signCycle.setVisibility(View.VISIBLE);
                lineSigncycle.setVisibility(View.VISIBLE);
                // An expired record shows getSignDate from the outer vo in the cycle row, instead
                // of a year count.
                tv_signCycle.setText(vo.getSignDate());
                rl_signTime.setVisibility(View.GONE);
                lineSignTime.setVisibility(View.GONE);
                // The texts are still set even though their rows are hidden in this branch.
                tv_signTime.setText(item.getApplyDt());

                rl_confirmTime.setVisibility(View.GONE);
                lineConfirmTime.setVisibility(View.GONE);
                tv_confirmTime.setText(item.getCheckDt());

                rl_confirmStyle.setVisibility(View.GONE);
                lineConfirmStyle.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(item.getCheckWay())) {
                    tvConfirmStyle.setText(DictionariesUtil.getConfirmStyle2text(item.getCheckWay()));
                }
                rl_remarks.setVisibility(View.GONE);
                tv_remarks.setText(StringUtil.isEmpty(item.getResultDesc()) ? "无" : item.getResultDesc());

                // 到期时间为开始日期后一年
                rlExpertDate.setVisibility(View.VISIBLE);
                // The begin date is parsed as yyyy-MM-dd and one year is added. Months print
                // 1-based and unpadded, so a month index of 2 prints as 3. With the default
                // lenient calendar, a begin date of 29 February rolls over to 1 March in a year
                // that is not a leap year. If parsing fails, calendarBS keeps the current time
                // with no year added.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                Calendar calendarBS = Calendar.getInstance();
                try {
                    calendarBS.setTime(simpleDateFormat.parse(vo.getApplySignInfo().beginDate));
                    calendarBS.set(Calendar.YEAR, calendarBS.get(Calendar.YEAR) + 1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvExpertDate.setText(calendarBS.get(Calendar.YEAR) + "-" + (calendarBS.get(Calendar.MONTH) + 1) + "-" + calendarBS.get(Calendar.DAY_OF_MONTH));
                break;
            case "3":
            case "9":
                tv_state.setText("签约状态:未通过");
                tv_doctor.setCompoundDrawables(null, null, null, null);
                rl_signCycle.setVisibility(View.VISIBLE);
                lineSigncycle.setVisibility(View.VISIBLE);
                tv_signCycle.setText(vo.getApplySignInfo().getSignCycle() + "年");
                rl_signTime.setVisibility(View.VISIBLE);

                lineSignTime.setVisibility(View.VISIBLE);
                tv_signTime.setText(item.getApplyDt());

                rl_confirmTime.setVisibility(View.VISIBLE);
                lineConfirmTime.setVisibility(View.VISIBLE);
                tv_confirmTime.setText(item.getCheckDt());

                rl_remarks.setVisibility(View.VISIBLE);

                // Unlike the signed branch, an empty description here is shown as it is, with no
                // "无" fallback.
                tv_remarks.setText(item.getResultDesc());
                break;
            case "4":
            case "10":
                tv_state.setText("签约状态:已取消");
                tv_doctor.setCompoundDrawables(null, null, null, null);
                rl_signCycle.setVisibility(View.VISIBLE);
                lineSigncycle.setVisibility(View.VISIBLE);
                tv_signCycle.setText(vo.getApplySignInfo().getSignCycle() + "年");
                rl_signTime.setVisibility(View.VISIBLE);
                lineSignTime.setVisibility(View.VISIBLE);
                tv_signTime.setText(item.getApplyDt());

                rl_cancelTime.setVisibility(View.VISIBLE);
                lineCancelTime.setVisibility(View.VISIBLE);
                // Cancelled records show the cancel time and have no organisation rows.
                tvCancelTime.setText(item.getCancelDt());
                break;
            case "5":
                tv_state.setText("签约状态:已解签");
                tv_doctor.setCompoundDrawables(null, null, null, null);
                rl_organization.setVisibility(View.VISIBLE);
                lineOrganization.setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(item.cityOrgName)) {
                    tv_organization.setText(item.getOrgName());
                } else {
                    $(R.id.rl_community_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_distinct_hos).setVisibility(View.VISIBLE);
                    $(R.id.rl_city_hos).setVisibility(View.VISIBLE);
                    tvCommunityHos.setText(item.getOrgName());
                    tvDistinctHos.setText(item.districtOrgName);
                    tvCityHos.setText(item.cityOrgName);
                    $(R.id.rl_organization).setVisibility(View.GONE);
                    lineOrganization.setVisibility(View.GONE);
                }
                rl_signCycle.setVisibility(View.VISIBLE);
                lineSigncycle.setVisibility(View.VISIBLE);
                tv_signCycle.setText(vo.getSignDate());
                rl_signTime.setVisibility(View.GONE);
                lineSignTime.setVisibility(View.GONE);

                rl_confirmTime.setVisibility(View.GONE);
                lineConfirmTime.setVisibility(View.GONE);

                rl_confirmStyle.setVisibility(View.GONE);
                lineConfirmStyle.setVisibility(View.GONE);

                rl_remarks.setVisibility(View.GONE);

                // Released records reuse the cancel fields: cancelDt becomes the release time and
                // cancelUser the releasing user.
                rl_release.setVisibility(View.VISIBLE);
                re_release_user.setVisibility(View.VISIBLE);
                tv_release_time.setText(item.getCancelDt());
                tv_release_user.setText(item.cancelUser);

                break;
            default:
                break;

        }
        // The emergency contact rows appear only when both the name and the phone are non-empty;
        // otherwise both rows are hidden.
        if (vo != null && vo.getApplySignInfo() != null) {
            if (!StringUtil.isEmpty(vo.getApplySignInfo().contactName) && !StringUtil.isEmpty(vo.getApplySignInfo().contactPhone)) {
                rlEmergencyContact.setVisibility(View.VISIBLE);
                rlEmergencyContactPhone.setVisibility(View.VISIBLE);
                tvEmergencyContact.setText(vo.getApplySignInfo().contactName);
                tvEmergencyContactPhone.setText(vo.getApplySignInfo().contactPhone);
            } else {
                rlEmergencyContact.setVisibility(View.GONE);
                rlEmergencyContactPhone.setVisibility(View.GONE);
            }
        } else {
            rlEmergencyContact.setVisibility(View.GONE);
            rlEmergencyContactPhone.setVisibility(View.GONE);
        }
        // An empty social security number hides its whole row; a non-empty one is written here and
        // written again below.
        if (StringUtil.isEmpty(item.getSocialSecurityNo())) {
            llSocialnumber.setVisibility(View.GONE);
        } else {
            tv_socailNumber.setText(item.getSocialSecurityNo());
        }
        // The avatar is loaded from the network by appending the stored avatar path to the upload
        // base. When there is no avatar path, the layout's image stays.
        if (signApplyVo.getFamilymenberVo().getAvatar() != null) {
            BitmapUtil.showNetWorkImage(baseContext, rivHead,
                    "http://app.portal.example/hcn-web/upload/" + signApplyVo.getFamilymenberVo().getAvatar(),
                    R.drawable.avatar_none);
        }
        // Sex "1" picks the male icon; any other value picks the female icon.
        ivSex.setImageResource(item.getSex().equals("1") ? R.drawable.sign_male : R.drawable.sign_female);
        tv_name.setText(item.getPersonName());
        tv_age.setText(item.getAge() + "岁");
        tv_cardType.setText(DictionariesUtil.getIdtype(item.getIdType()));
        tv_cardNumber.setText(item.getIdCard());
        tv_socailNumber.setText(item.getSocialSecurityNo());
        tv_phoneNumber.setText(item.getTel());
        // The address is filled later, on the main thread, once the street lookup posts back.
        getStreet();
        // The doctor row joins the doctor name and the team name with one space.
        tv_doctor.setText(item.getDoctorName()+" "+item.getTeamName());
        // Package names are joined with "，" and no trailing separator: A, B, C becomes "A，B，C",
        // one package has no separator, and an empty list gives "".
        if (vo.getApplyPackageInfo() != null) {
            String packageNames = "";
            for (int i = 0; i < vo.getApplyPackageInfo().size(); i++) {
                ServicePackageBean bean = vo.getApplyPackageInfo().get(i);
                if (i != vo.getApplyPackageInfo().size() - 1) {
                    packageNames += bean.getSpPackName();
                    packageNames += "，";
                } else {
                    packageNames += bean.getSpPackName();
                }
            }
            tv_service.setText(packageNames);
        }
    }

    /**
     * Region entries resolved by getStreet from RegionCache and read by getAddress on the main
     * thread.
     */
    BaseRegionVo province;
    BaseRegionVo city;
    BaseRegionVo district;

    /**
     * Shows the loading dialog and resolves province, city and district from RegionCache by the
     * family member's codes. It then fetches that district's street dictionary on a background
     * thread. Every outcome posts to hander, which closes the dialog and builds the address.
     */
    private void getStreet() {
        showLoadingDialog();
        if (signApplyVo.getFamilymenberVo().getProvince() != null) {
            province = RegionCache.getInstance().allMap.get(signApplyVo.getFamilymenberVo().getProvince());
        }
        if (signApplyVo.getFamilymenberVo().getCity() != null) {
            city = RegionCache.getInstance().allMap.get(signApplyVo.getFamilymenberVo().getCity());
        }
        if (signApplyVo.getFamilymenberVo().getDistrict() != null) {
            district = RegionCache.getInstance().allMap.get(signApplyVo.getFamilymenberVo().getDistrict());
            if (district != null) {
                // The district's own regionCode is the parent key for the street query; its parent
                // is used only when regionCode is null or empty.
                if (district.regionCode != null && !district.regionCode.equals("")) {
                    parentKey = district.regionCode;
                } else {
                    parentKey = district.parent;
                }
            }
        }


        // The HTTP call runs off the main thread, and the results reach the UI only through
        // hander.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // sliceType=4 together with the district parentKey requests the streets under
                    // that district.
                    String method = "hcn.base.dictionary.region.dic?parentKey=" + parentKey + "&sliceType=4";
                    String result = HttpApi.get(method, "", "").responseJson;
                    if (result != null && !result.equals("")) {

                        JSONObject objResult = new JSONObject(result);
                        // The "items" array of the response is parsed into StreetVo objects with
                        // fastjson.
                        streetVoList = JSON.parseArray(objResult.getString("items"), StreetVo.class);
                        if (streetVoList != null && streetVoList.size() > 0) {
                            // Message 1 means streets were found and 2 means none or an error.
                            // hander ignores which one it gets, so the address is built either
                            // way.
                            hander.sendEmptyMessage(1);
                        } else {
                            hander.sendEmptyMessage(2);
                        }
                    } else {
                        hander.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // Parse and network errors still post, so the loading dialog is always closed.
                    hander.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Written by getStreet before the thread starts, and read by the thread when it builds the
     * query.
     */
    String parentKey;
    /**
     * Starts empty and is replaced by the parsed list. getAddress checks it for null and for being
     * empty before searching it.
     */
    List<StreetVo> streetVoList = new ArrayList<>();

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoadingDialog();
            getAddress();
        }
    };

    /**
     * Joins the province, city and district names, the first street whose key matches the member's
     * street code, and the free-text address, with no separators. Any missing part is skipped; for
     * example, with no district and no matching street, the result is province + city + address.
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
            for (StreetVo vo : streetVoList) {
                if (vo.key.equals(signApplyVo.getFamilymenberVo().getStreet())) {
                    address += vo.text;
                    break;
                }
            }
        }

        if (!StringUtil.isEmpty(signApplyVo.getFamilymenberVo().getAddress())) {
            address += signApplyVo.getFamilymenberVo().getAddress();
        }

        tv_address.setText(address);
    }

    /**
     * Any RESULT_OK closes this screen, so a successful change returns straight to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * 获取申请签约的详情      pcn.residentSignService.getSignRecordDetail
     */
    GetSignHistoryDetailTask getSignHistoryDetailTask;

    /**
     * Loads the record for the caller's apply id. The result is handled on the main thread, where
     * detailVo is set only on a full success.
     */
    private class GetSignHistoryDetailTask extends AsyncTask<Void, Void, ResultModel<SignHistoryDetailVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<SignHistoryDetailVo> doInBackground(Void... params) {
            // The service takes one positional argument, the apply id.
            List<Object> AList = new ArrayList<Object>();
            AList.add(signApplyVo.getFamilymenberVo().getApplyId());
            return HttpApi2.parserData(SignHistoryDetailVo.class, "*.jsonRequest", "pcn.residentSignService", "getSignRecordDetail", AList);
        }

        @Override
        protected void onPostExecute(ResultModel<SignHistoryDetailVo> api) {
            super.onPostExecute(api);
            // Success needs statue 1 and non-null data. A record without sign info or package info
            // shows "签约信息为空" and leaves detailVo null, so the click handlers stay inert.
            if (api.statue == 1 && api.data != null) {
                if (api.data == null || api.data.getApplySignInfo() == null || api.data.getApplyPackageInfo() == null) {
                    Toast.makeText(baseContext, "签约信息为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                detailVo = api.data;
                setData(detailVo);
            } else {
                Toast.makeText(baseContext, "查询签约信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 取消签约      pcn.residentSignService.cancelSign
     */
    CancelSignTask cancekSignTask;

    /**
     * Cancels the application by apply id while the loading dialog is shown. On success it
     * broadcasts the cancel action and finishes; on failure it shows a toast and stays open.
     */
    private class CancelSignTask extends AsyncTask<Void, Void, ResultModel<SignHistoryDetailVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<SignHistoryDetailVo> doInBackground(Void... params) {
            List<Object> AList = new ArrayList<Object>();
            AList.add(signApplyVo.getFamilymenberVo().getApplyId());
            // The response is typed as SignHistoryDetailVo, but only its statue field is checked.
            return HttpApi2.parserData(SignHistoryDetailVo.class, "*.jsonRequest", "pcn.residentSignService", "cancelSign", AList);
        }

        @Override
        protected void onPostExecute(ResultModel<SignHistoryDetailVo> api) {
            closeLoadingDialog();
            super.onPostExecute(api);
            if (api.statue == 1) {
                Toast.makeText(baseContext, "取消签约成功", Toast.LENGTH_SHORT).show();
                //发送取消签约的广播
                Intent intent = new Intent();
                // Receivers match on this exact action string, so it must stay unchanged for them
                // to learn about the cancellation.
                intent.setAction("com.dallavan.mhealthp.sign.choosedoctor.cancel");
                sendBroadcast(intent);
                finish();
            } else {
                Toast.makeText(baseContext, "取消签约失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
