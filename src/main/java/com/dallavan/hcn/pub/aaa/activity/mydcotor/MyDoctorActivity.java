/*
 * Shows the family-doctor service screen for the logged-in user's signed family members. onCreate
 * starts GetFamilyInfoTask, which keeps only members with status "2" or "7"; sortFamily then moves
 * the member named by the "mpiId" extra to the front, draws the header, and starts four queries
 * for that member: sign info, consultation counts, cancel/renew state and service packages.
 * Tapping another avatar changes index and reruns the same four queries. familymenberVos and index
 * pick the member that every task and click handler reads, while querySignInfoVo, unSignTimesBean
 * and serviceList hold the latest results for that member. The renewal and unsign actions build
 * request objects from these fields and open further screens.
 */
package com.dallavan.hcn.pub.aaa.activity.mydcotor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.dalroro.android.common.utils.StringUtils;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.BsoftActionBar.Action;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.AgreementDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.ChooseResidentActivity;
import com.dallavan.hcn.pub.aaa.activity.ChooseServiceActivity;
import com.dallavan.hcn.pub.aaa.activity.DoctorDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.SignDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.model.DoctorModel;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.QuerySignInfoVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignApplyVo;
import com.dallavan.hcn.pub.aaa.activity.model.SignInfo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.app.map.NearHospitalsMapActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.consultation.AddConsultationAct2;
import com.dallavan.hcn.pub.activity.familydoctor.QuerySignListVo;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDoctorActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServicePlanOneselfActivity;
import com.dallavan.hcn.pub.activity.unsign.UnsignReasonActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.ServicePackageBean;
import com.dallavan.hcn.pub.model.UnSignTimesBean;
import com.dallavan.hcn.pub.model.consultation.ConsultationTimesBean;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all state per selected family member: each network task writes its result into a field,
 * and the click handlers read those fields when tapped rather than copying them at setup time.
 */
public class MyDoctorActivity extends BaseActivity {


    /**
     * Member id passed in by the caller; sortFamily compares each member's id with it to choose
     * which member is selected first.
     */
    String mpiId;
    RelativeLayout rlService, rlServicePlan;
    TextView tvService;
    LinearLayout llConsulation, llReserve;
    private LinearLayout ll_hos_adds;
    LinearLayout llDemand;
    LinearLayout llHead, llAll;
    RelativeLayout rlDoctor, rlOrganization, rlSigncycle, rlAgreement;
    TextView tvDoctor, tvOrganization, tvSigncycle;
    /**
     * Position in familymenberVos of the selected member. It starts at 0, which after sortFamily
     * is the caller's member whenever a match was found.
     */
    int index = 0;

    RelativeLayout rlUnSign;
    TextView tvUnsign;
    TextView tvContinue;


    /**
     * Filtered family list. It stays null until GetFamilyInfoTask receives a non-empty list, and
     * it holds only status "2" or "7" entries.
     */
    ArrayList<FamilymenberVo> familymenberVos;

    GetFamilyInfoTask getFamilyInfoTask;
    QuerySignInfoTask querySignInfoTask;
    /**
     * Latest sign record of the selected member. It is set to null when the query fails, which is
     * why most click handlers test it before use.
     */
    QuerySignInfoVo querySignInfoVo;
    QueryCancelTask queryCancelTask;
    GetConsultationTimes getConsultationTimes;
    GetServicePackageTask getServicePackageTask;
    /**
     * Service packages of the selected member. Null means not loaded yet, and openReNewSign then
     * fetches them. After any fetch completes it is non-null, possibly empty.
     */
    List<ServicePackageBean> serviceList;

    TextView tvEmergencyContact, tvEmergencyContactPhone;
    RelativeLayout rlEmergencyContact, rlEmergencyContactPhone;


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels, through AsyncTaskUtil, the tasks held in these fields when the screen is torn
        // down.
        AsyncTaskUtil.cancelTask(getConsultationTimes);
        AsyncTaskUtil.cancelTask(getFamilyInfoTask);
        AsyncTaskUtil.cancelTask(queryCancelTask);
        AsyncTaskUtil.cancelTask(getServicePackageTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_mydoctor);
        mpiId = getIntent().getStringExtra("mpiId");
        // findView must run before setClick, because setClick attaches listeners to the views that
        // findView looks up.
        findView();
        setClick();

        // Starts the load chain. Every other query is started only from sortFamily or a header
        // tap, once the family list exists.
        getFamilyInfoTask = new GetFamilyInfoTask();
        getFamilyInfoTask.execute();
    }

    private void setClick() {
        actionBar.setTitle("家医服务");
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
        // The action bar's refresh slot is reused as an add button that opens
        // ChooseResidentActivity; its own getDrawable returns 0 because the icon is passed as the
        // first argument.
        actionBar.setRefreshImageView(R.drawable.add_n, new Action() {

            @Override
            public void performAction(View view) {
                Intent intent = new Intent(baseContext, ChooseResidentActivity.class);
                startActivity(intent);
            }

            @Override
            public int getDrawable() {
                return 0;
            }

        });
        rlAgreement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a loaded sign record. The sign id is added as "Key3" only when the
                // selected member's status is "2"; for status "7" members only the member and team
                // ids are passed.
                if (querySignInfoVo != null && querySignInfoVo.getDocInfo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Key1", familymenberVos.get(index).getMpiId());
                    bundle.putString("Key2", querySignInfoVo.getDocInfo().getTeamId());
                    if (familymenberVos.get(index).getStatus() != null && familymenberVos.get(index).getStatus().equals("2")) {
                        bundle.putString("Key3", querySignInfoVo.getDocInfo().getSignId() + "");
                    }

                    IntentHelper.openClass(mContext, AgreementDetailActivity.class, bundle);
                }
            }

        });

        llConsulation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //聊天次数统计信息获取 以及界面跳转
                getConsultationTimes = new GetConsultationTimes();
                // Passing true makes the task act on the counts once they arrive: it shows the
                // limit dialog or opens the consultation screen. The background refresh elsewhere
                // passes false.
                getConsultationTimes.execute(true);
            }
        });

        llDemand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTips();
            }
        });

        rlUnSign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A pending cancellation only produces a toast. Otherwise the reason screen opens
                // with request code 125, which onActivityResult matches in order to close this
                // screen after a successful unsign.
                if (unSignTimesBean != null && unSignTimesBean.isCancel == UnSignTimesBean.CANCLE_ING) {
                    showToast("解约申请中");
                } else {
                    if (querySignInfoVo != null) {
                        // 解约原因
                        Bundle bundle = new Bundle();
                        bundle.putString("Key1", querySignInfoVo.getDocInfo().getSignId() + "");
                        com.ralvomex.xlibs.core.bridge.IntentHelper.openClassResult(mContext, UnsignReasonActivity.class, 125, bundle);
                    }
                }
            }
        });

        //续约
        tvContinue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both dialog buttons lead to code that reads getDocInfo(), so the dialog is only
                // offered once a sign record with doctor info is loaded.
                if (querySignInfoVo == null || querySignInfoVo.getDocInfo() == null) {
                    return;
                }
                // The first button ("其他团队", other team) starts a fresh application via
                // signOtherTeam. The second ("还签他") renews with the same team via openReNewSign.
                // Each button dismisses the dialog after acting.
                showDialog("", "", "是否继续与该家医签约？", "#F99B2A", "其他团队", "#333333", "还签他", "#43B979", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        signOtherTeam();

                        dialog.dismiss();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openReNewSign();
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Builds an application that carries only the member's identity and phone, a one-cycle term
     * and an empty package list, so no team is preselected. It tags the request FROM_RENEW_OTHER
     * and passes the old sign id and emergency contact as Key2 to Key4. querySignInfoVo and its
     * doc info must be non-null here.
     */
    private void signOtherTeam() {
        Intent intent = new Intent(baseContext, SignDetailActivity.class);
        SignApplyVo signApplyVo = new SignApplyVo();
        signApplyVo.setSignApply(new SignInfo());
        signApplyVo.setPcnApplyPack(new ArrayList<ServicePackageBean>());
        signApplyVo.getSignApply().setSignCycle("1");
        signApplyVo.getSignApply().setTenantId("hcn.zhongshan");
        signApplyVo.setFamilymenberVo(familymenberVos.get(index));
        signApplyVo.getSignApply().setMpiId(familymenberVos.get(index).getMpiId());
        signApplyVo.getSignApply().setPhoneNo(familymenberVos.get(index).getPhoneNo());
        signApplyVo.getSignApply().setTel(familymenberVos.get(index).getPhoneNo());

        intent.putExtra("signApplyVo", signApplyVo);
        intent.putExtra("Key1", SignDetailActivity.FROM_RENEW_OTHER);
        intent.putExtra("Key2", querySignInfoVo.getDocInfo().getSignId());
        intent.putExtra("Key3", querySignInfoVo.getDocInfo().contactName);
        intent.putExtra("Key4", querySignInfoVo.getDocInfo().contactPhone);
        baseContext.startActivity(intent);
    }

    /**
     * Works in two passes. When serviceList is null it shows the loading dialog and fetches
     * packages with true; the task's onPostExecute calls this method again once a non-empty list
     * is stored. On that second pass the else branch runs, and the object built above is filled
     * from the current sign record. For example, a first tap that gets two packages from the
     * server ends in SignDetailActivity with both packages, tagged FROM_RENEW_STILL.
     */
    private void openReNewSign() {
        Intent intent = new Intent(baseContext, SignDetailActivity.class);
        SignApplyVo signApplyVo = new SignApplyVo();
        signApplyVo.setSignApply(new SignInfo());
        signApplyVo.setFamilymenberVo(familymenberVos.get(index));
        if (serviceList == null) {
            showLoadingDialog();
            getServicePackageTask = new GetServicePackageTask();
            getServicePackageTask.execute(true);// true 表示完成后，需要马上跳转
        } else {
            signApplyVo.setPcnApplyPack(serviceList);
            signApplyVo.getSignApply().setSignCycle("1");
            // Team, organisation, doctor, protocol and team name are copied from the existing sign
            // record, so the renewal targets the same team the member is signed with now.
            signApplyVo.getSignApply().setTeamId(querySignInfoVo.getDocInfo().getTeamId());
            signApplyVo.getSignApply().setOrgId(querySignInfoVo.getDocInfo().getOrgId());
            signApplyVo.getSignApply().setDoctorName(querySignInfoVo.getDocInfo().getName());
            signApplyVo.getSignApply().setMpiId(familymenberVos.get(index).getMpiId());
            signApplyVo.getSignApply().setOrgName(querySignInfoVo.getDocInfo().getOrgName());
            signApplyVo.getSignApply().setDoctorId(querySignInfoVo.getDocInfo().getDoctorId());
            signApplyVo.getSignApply().setProtocolId(querySignInfoVo.getDocInfo().getProtocolId());
            signApplyVo.getSignApply().setTeamname(querySignInfoVo.getDocInfo().getTeamName());
            intent.putExtra("signApplyVo", signApplyVo);
            intent.putExtra("Key1", SignDetailActivity.FROM_RENEW_STILL);
            intent.putExtra("Key2", querySignInfoVo.getDocInfo().getSignId());
            intent.putExtra("Key3", querySignInfoVo.getDocInfo().contactName);
            intent.putExtra("Key4", querySignInfoVo.getDocInfo().contactPhone);
            startActivity(intent);
        }
    }

    private void showTips() {
        // Used by the demand entry; it only shows a notice that the feature is not yet available.
        showDialog(baseContext, null, "该功能暂未开通,敬请期待", "确定", null, null, null, false, this.getResources().getColor(R.color.signcolor_statue1), this.getResources().getColor(R.color.signcolor_statue2));
    }

    /**
     * Reorders the list so the caller's member sits at index 0, which initHead and the queries
     * then treat as selected. For example, with [A, B, C] and mpiId equal to C's id, the list
     * becomes [C, A, B]. If no member matches, the order stays as received.
     */
    public void sortFamily() {
        FamilymenberVo familymenberVo = null;
        for (FamilymenberVo v : familymenberVos) {
            if (v.getMpiId().equals(mpiId)) {
                familymenberVo = v;
                break;
            }
        }
        if (familymenberVo != null) {
            familymenberVos.remove(familymenberVo);
            familymenberVos.add(0, familymenberVo);
        }
        initHead();

        querySignInfoTask = new QuerySignInfoTask();
        querySignInfoTask.execute();

        getConsultationTimes = new GetConsultationTimes();
        getConsultationTimes.execute(false);

        queryCancelTask = new QueryCancelTask();
        queryCancelTask.execute();

        // Cleared before the preload, so a renewal tap that arrives before this fetch finishes
        // starts its own fetch instead of using the previous member's packages.
        serviceList = null;
        this.getServicePackageTask = new GetServicePackageTask();
        this.getServicePackageTask.execute(false);
    }


    @Override
    public void findView() {
        findActionBar();
        llHead = (LinearLayout) findViewById(R.id.ll_head);
        llConsulation = (LinearLayout) findViewById(R.id.ll_consulation);
        llAll = (LinearLayout) findViewById(R.id.line_3);
        llReserve = (LinearLayout) findViewById(R.id.ll_reserve);
        llDemand = (LinearLayout) findViewById(R.id.ll_demand);
        ll_hos_adds = (LinearLayout)findViewById(R.id.ll_hos_adds);
        rlDoctor = (RelativeLayout) findViewById(R.id.rl_doctor);
        rlOrganization = (RelativeLayout) findViewById(R.id.rl_organization);
        rlSigncycle = (RelativeLayout) findViewById(R.id.rl_signCycle);
        rlAgreement = (RelativeLayout) findViewById(R.id.rl_agreement);


        rlService = (RelativeLayout) findViewById(R.id.rl_service);
        rlServicePlan = (RelativeLayout) findViewById(R.id.rl_service_plan);

        tvDoctor = (TextView) findViewById(R.id.tv_doctor);
        tvOrganization = (TextView) findViewById(R.id.tv_organization);
        tvSigncycle = (TextView) findViewById(R.id.tv_signcycle);
        tvService = (TextView) findViewById(R.id.tv_service);

        tvContinue = (TextView) findViewById(R.id.tv_continue);
        rlUnSign = (RelativeLayout) findViewById(R.id.rl_unsign);
        tvUnsign = (TextView) findViewById(R.id.tv_unsign);
        rlEmergencyContact = (RelativeLayout) findViewById(R.id.rl_emergency_contact);
        rlEmergencyContactPhone = (RelativeLayout) findViewById(R.id.rl_emergency_contact_phone);
        tvEmergencyContact = (TextView) findViewById(R.id.tv_emergency_contact);
        tvEmergencyContactPhone = (TextView) findViewById(R.id.tv_emergency_contact_phone);
        // tvOverDue is declared further down, but it is looked up here with the other views.
        // setData and QueryCancelTask both use it.
        tvOverDue = (TextView) findViewById(R.id.tv_overdue);
    }

    /**
     * Rebuilds the whole avatar row on every selection change. The selected member gets the larger
     * layout with green text; all others get the small layout with grey text.
     */
    private void initHead() {
        llHead.removeAllViews();
        for (int i = 0; i < familymenberVos.size(); i++) {
            View view = null;
            TextView tv = null;
            if (i == index) {
                view = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head, null);
                tv = (TextView) view.findViewById(R.id.tv_name);
                tv.setTextColor(getResources().getColor(R.color.green20));
            } else {
                view = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head_little, null);
                tv = (TextView) view.findViewById(R.id.tv_name);
                tv.setTextColor(getResources().getColor(R.color.gray_text));
            }
            RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.ll_main);
            RoundImageView riv = (RoundImageView) view.findViewById(R.id.riv_head);

            // A member whose id number equals the logged-in user's certificate number is labelled
            // "我" (me) instead of by name.
            if (AppApplication.userInfoVo.certificate.certificateNo.equals(familymenberVos.get(i).getIdOrNo())) {
                tv.setText("我");
            } else {
                tv.setText(familymenberVos.get(i).getPersonName());
            }
            // The avatar is loaded from the network, with avatar_none as the fallback image.
            BitmapUtil.showNetWorkImage(baseContext, riv, "http://app.clinic.example/hcn-web/upload/" + familymenberVos.get(i).getAvatar(), R.drawable.avatar_none);

            // The position stored as the tag is what the click handler reads back to learn which
            // member was tapped.
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int k = (Integer) v.getTag();
                    // Tapping the member already selected does nothing. Otherwise the header is
                    // redrawn and the same four queries that sortFamily starts run again for the
                    // new member.
                    if (index != k) {
                        index = k;
                        initHead();
                        querySignInfoTask = new QuerySignInfoTask();
                        querySignInfoTask.execute();

                        getConsultationTimes = new GetConsultationTimes();
                        getConsultationTimes.execute(false);

                        queryCancelTask = new QueryCancelTask();
                        queryCancelTask.execute();

                        // Reset so that renewal refetches packages for the newly selected member.
                        serviceList = null;
                        getServicePackageTask = new GetServicePackageTask();
                        getServicePackageTask.execute(false);
                    }
                }
            });
            llHead.addView(view);
        }
    }


    /**
     * Called only when the sign record has doctor info. The sign cycle shows as "begin———end".
     */
    private void setData() {
        setStatue();
        tvDoctor.setText(querySignInfoVo.getDocInfo().getName() + " " + querySignInfoVo.getDocInfo().getTeamName());
        tvOrganization.setText(querySignInfoVo.getDocInfo().getOrgName());
        tvSigncycle.setText(querySignInfoVo.getDocInfo().getBeginDate() + "———" + querySignInfoVo.getDocInfo().getEndDate());
        SimpleDateFormat sj = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // The end date is parsed as the start of that day and compared with the current time.
            // As a result, during the end date itself the contract already counts as overdue and
            // the marker shows. A date that fails to parse leaves the marker's visibility
            // unchanged.
            Date date = sj.parse(querySignInfoVo.getDocInfo().getEndDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (calendar.before(c)) {
                tvOverDue.setVisibility(View.VISIBLE);
            } else {
                tvOverDue.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The listeners are set again on every call, replacing the previous ones. They read
        // querySignInfoVo and index when clicked, not when set.
        rlService.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (querySignInfoVo != null && querySignInfoVo.getDocInfo() != null) {
                    Intent intent = new Intent(baseContext, ChooseServiceActivity.class);
                    intent.putExtra("doctorid", querySignInfoVo.getDocInfo().getSignId() + "");
                    intent.putExtra("showchoose", false);
                    intent.putExtra("Key1", familymenberVos.get(index).getMpiId());
                    intent.putExtra("whereyoufrom", 3);
                    startActivity(intent);
                }
            }
        });

        rlServicePlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (querySignInfoVo != null && querySignInfoVo.getDocInfo() != null) {
                    Intent intent = new Intent(baseContext, ServicePlanOneselfActivity.class);
                    QuerySignListVo querySignListVo = new QuerySignListVo();
                    querySignListVo.signId = querySignInfoVo.getDocInfo().getSignId() + "";
                    querySignListVo.personName = familymenberVos.get(index).getPersonName();
                    querySignListVo.teamName = querySignInfoVo.getDocInfo().getTeamName();
                    querySignListVo.mpiId = familymenberVos.get(index).getMpiId();
                    querySignListVo.teamId = querySignInfoVo.getDocInfo().getTeamId();
                    intent.putExtra("querySignListVo", querySignListVo);
                    startActivity(intent);
                }
            }
        });

        // The reserve entry is shown on every successful load and hidden again only in
        // QuerySignInfoTask's failure path.
        VISIBLE(llReserve);

        llReserve.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDoctorActivity.class);
                QuerySignListVo vo = new QuerySignListVo();
                vo.signId = querySignInfoVo.getDocInfo().getSignId() + "";
                vo.personName = familymenberVos.get(index).getPersonName();
                vo.teamName = querySignInfoVo.getDocInfo().getTeamName();
                // The mpiId comes from the sign record, while the service plan row above takes it
                // from the family member entry.
                vo.mpiId = querySignInfoVo.getDocInfo().getMpiId();
                vo.teamId = querySignInfoVo.getDocInfo().getTeamId();
                intent.putExtra("QuerySignListVo", vo);
                mContext.startActivity(intent);
            }
        });

        rlDoctor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (querySignInfoVo != null && querySignInfoVo.getDocInfo() != null) {
                    Intent intent = new Intent(baseContext, DoctorDetailActivity.class);
                    DoctorModel doctor = new DoctorModel();
                    doctor.setDocId(querySignInfoVo.getDocInfo().getDoctorId());
                    TeamModel teamModel = new TeamModel();
                    teamModel.setTeamId(querySignInfoVo.getDocInfo().getTeamId());
                    intent.putExtra("team", teamModel);
                    intent.putExtra("doctor", doctor);
                    intent.putExtra("isread", true);
                    intent.putExtra("Key2", 2);
                    startActivity(intent);
                }
            }
        });

        /**
         * 紧急联系方式：--开始
         */
        if (!StringUtils.isEmpty(querySignInfoVo.getDocInfo().contactName) && !StringUtils.isEmpty(querySignInfoVo.getDocInfo().contactPhone)) {
            // Both emergency rows are shown only when name and phone are both non-empty; if either
            // is missing, both are hidden together.
            rlEmergencyContact.setVisibility(View.VISIBLE);
            rlEmergencyContactPhone.setVisibility(View.VISIBLE);
            tvEmergencyContact.setText(querySignInfoVo.getDocInfo().contactName);
            tvEmergencyContactPhone.setText(querySignInfoVo.getDocInfo().contactPhone);
        } else {
            rlEmergencyContact.setVisibility(View.GONE);
            rlEmergencyContactPhone.setVisibility(View.GONE);
        }
        /**
         * 紧急联系方式--结束
         */

        /**
         * 附近医疗机构--开始
         */
        VISIBLE(ll_hos_adds);
        // Opens the nearby medical institutions map, without passing any member data.
        ll_hos_adds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, NearHospitalsMapActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setStatue() {
    }

    /**
     * Picks one of three states. For example, isCancel equal to CAN_CANCEL with status "2" shows
     * the row with the server's cancelSignTimes text. The same isCancel with status "7" falls
     * through to the else-if, does not match CANCLE_ING, and so the row is hidden.
     */
    private void setCancelData(UnSignTimesBean unSignTimesBean) {
        if (unSignTimesBean.isCancel == UnSignTimesBean.CAN_CANCEL && !familymenberVos.get(index).getStatus().equals("7")) {//可以解约
            rlUnSign.setVisibility(View.VISIBLE);
            tvUnsign.setText(unSignTimesBean.cancelSignTimes);
        } else if (unSignTimesBean.isCancel == UnSignTimesBean.CANCLE_ING) {//解约中
            rlUnSign.setVisibility(View.VISIBLE);
            tvUnsign.setText("解约申请中");
        } else {
            rlUnSign.setVisibility(View.GONE);
        }
    }

    /**
     * The renew link appears only when the server reports CAN_RENEW; any other value hides it.
     */
    private void setReNewData(UnSignTimesBean unSignTimesBean) {
        if (unSignTimesBean.renew == UnSignTimesBean.CAN_RENEW) {//可以续约
            tvContinue.setVisibility(View.VISIBLE);
            tvContinue.setText("服务马上到期，请点击续约");
        } else {//不可续约
            tvContinue.setVisibility(View.GONE);
        }
    }

    /**
     * Blanks only the doctor, organisation and sign-cycle text after a failed or empty sign query.
     */
    private void setNullData() {
        tvDoctor.setText("");
        tvOrganization.setText("");
        tvSigncycle.setText("");
    }

    /**
     * Overdue marker. setData toggles it from the end date, and QueryCancelTask hides it before
     * each check.
     */
    TextView tvOverDue;


    private ConsultationTimesBean consultationTimesBean;
    /**
     * Kept after each cancel check so the unsign click can tell whether a cancellation is already
     * pending.
     */
    private UnSignTimesBean unSignTimesBean;
    /**
     * Written by QuerySignInfoTask on its background thread and read by QueryCancelTask when that
     * task builds its request.
     */
    String currentMpiId;

    /**
     * Loads the logged-in user's family list and, when any signed member remains after filtering,
     * hands off to sortFamily.
     */
    private class GetFamilyInfoTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilymenberVo>>> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<FamilymenberVo>> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            param.add("hcn.zhongshan");
            param.add(loginUserVo.userId);
            // The request carries the tenant id and the logged-in user's id, and the result's list
            // holds the members.
            return HttpApi2.parserArray(FamilymenberVo.class, "*.jsonRequest", "pcn.residentSignService", "queryFamily", param);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilymenberVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // statue 1 with a list means success. An empty list shows a toast. A non-empty list
            // with no status "2" or "7" member starts nothing further, so the screen stays
            // unfilled.
            if (result.statue == 1 && result.list != null) {
                if (result.list.size() > 0) {
                    familymenberVos = new ArrayList<>();
                    for (FamilymenberVo v : result.list) {
                        if (v.getStatus() != null && (v.getStatus().equals("2") || v.getStatus().equals("7"))) {
                            familymenberVos.add(v);
                        }
                    }
                    if (familymenberVos.size() > 0) {
                        sortFamily();
                    }
                } else {
                    Toast.makeText(baseContext, "没有家人信息", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(baseContext, "查询家人信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the selected member's sign record and fills the detail rows through setData.
     */
    private class QuerySignInfoTask extends AsyncTask<Void, Void, ResultModel<QuerySignInfoVo>> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<QuerySignInfoVo> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            param.add("hcn.zhongshan");
            // Records which member this query is for; QueryCancelTask reads the same field for its
            // own request.
            currentMpiId = familymenberVos.get(index).getMpiId();
            param.add(currentMpiId);
            param.add("0");
            return HttpApi2.parserData(QuerySignInfoVo.class, "*.jsonRequest", "pcn.residentSignService", "querySignInfo", param);
        }

        @Override
        protected void onPostExecute(ResultModel<QuerySignInfoVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // There are three outcomes. With data and doc info, the rows are filled. With data but
            // no doc info, the record is kept and the text is cleared. On failure, the record is
            // dropped, the text is cleared and the reserve entry is hidden.
            if (result.statue == 1 && result.data != null) {
                querySignInfoVo = result.data;
                if (querySignInfoVo.getDocInfo() != null) {
                    setData();
                } else {
                    Toast.makeText(baseContext, "查询签约信息失败", Toast.LENGTH_SHORT).show();
                    setNullData();
                }
            } else {
                Toast.makeText(baseContext, "查询签约信息失败", Toast.LENGTH_SHORT).show();
                querySignInfoVo = null;
                setNullData();
                llReserve.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the selected member may cancel or renew and updates the unsign row and the
     * renew link.
     */
    private class QueryCancelTask extends AsyncTask<Void, Void, ResultModel<UnSignTimesBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the unsign row, overdue marker and renew link first, so the previous member's
            // state is not visible while the check runs.
            rlUnSign.setVisibility(View.GONE);
            tvOverDue.setVisibility(View.GONE);
            tvContinue.setVisibility(View.GONE);
        }

        @Override
        protected ResultModel<UnSignTimesBean> doInBackground(Void... params) {
            List<Object> names = new ArrayList<>();
            Map<String, Object> name = new HashMap<>();
            name.put("mpiId", currentMpiId);
            names.add(name);
            return HttpApi2.parserData(UnSignTimesBean.class, "*.jsonRequest", "pcn.pcnSignCancelService", "check", names);
        }

        @Override
        protected void onPostExecute(ResultModel<UnSignTimesBean> result) {
            super.onPostExecute(result);
            // On failure nothing is shown again: the rows stay hidden from onPreExecute, and
            // unSignTimesBean keeps its earlier value.
            if (result.statue == 1 && result.data != null) {
                unSignTimesBean = result.data;
                if (unSignTimesBean != null) {
                    setCancelData(unSignTimesBean);
                    setReNewData(unSignTimesBean);
                }
            }
        }
    }

    /**
     * Fetches consultation usage. The jump flag decides whether the result also triggers
     * navigation.
     */
    private class GetConsultationTimes extends AsyncTask<Boolean, Void, ResultModel<ConsultationTimesBean>> {
        boolean jump = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ConsultationTimesBean> doInBackground(Boolean... args) {
            List<Object> param = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("mpiId", familymenberVos.get(index).getMpiId());
            param.add(map);
            // jump is set here and read in onPostExecute, which AsyncTask runs after
            // doInBackground completes.
            jump = args[0];
            return HttpApi2.parserData(ConsultationTimesBean.class, "*.jsonRequest", "pcn.imChatService", "getServiceCountInfo", param);
        }

        @Override
        protected void onPostExecute(ResultModel<ConsultationTimesBean> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1 && result.data != null) {
                consultationTimesBean = result.data;

                // The entry is hidden only for a limited plan with zero allowance. For example,
                // countLimit 1 with limit 0 hides it, while countLimit 0 shows it whatever the
                // limit is.
                if (consultationTimesBean.countLimit == 1 && consultationTimesBean.limit == 0) {
                    llConsulation.setVisibility(View.GONE);
                } else {
                    llConsulation.setVisibility(View.VISIBLE);
                }

                if (jump) {
                    // Only a limited plan that has run out is blocked. For example, with
                    // countLimit 1, limit 5 and left 0, the dialog reports all 5 uses consumed.
                    // Otherwise the member, sign record and counts are passed on as strings.
                    if (consultationTimesBean != null && consultationTimesBean.left <= 0 && consultationTimesBean.countLimit == 1) {
                        showDialogConsultation(consultationTimesBean.limit);
                    } else {
                        FamilymenberVo familymenberVo = familymenberVos.get(index);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("family", familymenberVo);
                        bundle.putSerializable("querySignInfoVo", querySignInfoVo);
                        bundle.putString("used", consultationTimesBean.used + "");
                        bundle.putString("left", consultationTimesBean.left + "");
                        bundle.putString("countLimit", consultationTimesBean.countLimit + "");
                        IntentHelper.openClass(MyDoctorActivity.this, AddConsultationAct2.class, bundle);
                    }
                }
            } else {
                Toast.makeText(baseContext, "查询次数失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showDialogConsultation(int limit) {
        // Shows the plan's total allowance in the message text.
        showDialog(baseContext, null, "您已用完所有咨询次数（" + limit + "次），暂不能使用咨询服务", "确定", null, null, null, false, this.getResources().getColor(R.color.signcolor_statue1), this.getResources().getColor(R.color.signcolor_statue2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Matches the request code used when opening UnsignReasonActivity; a successful unsign
        // closes this screen.
        if (requestCode == 125 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Loads service packages either as a silent preload (false) or as the first pass of a renewal
     * tap (true).
     */
    private class GetServicePackageTask extends AsyncTask<Boolean, Void, ResultModel<List<ServicePackageBean>>> {
        private boolean ifStartIntent = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<ServicePackageBean>> doInBackground(Boolean... args) {
            ifStartIntent = args[0];
            List<Object> param = new ArrayList<>();
            param.add(familymenberVos.get(index).getMpiId());
            return HttpApi2.parserArray(ServicePackageBean.class, "*.jsonRequest", "pcn.pcnSignResidentPackService", "getSignResidentPack", param);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ServicePackageBean>> result) {
            super.onPostExecute(result);
            // Assigned before the result is checked, so after any completion openReNewSign finds a
            // non-null list and does not fetch again.
            serviceList = new ArrayList<>();
            // Only the renewal path opened a loading dialog (in openReNewSign), so only that path
            // closes one here.
            if (ifStartIntent) {
                closeLoadingDialog();
            }
            // A non-empty list is stored and, on the renewal path, openReNewSign runs again and
            // now takes its else branch. A failed or empty result on that path offers the
            // other-team dialog; the preload stays silent.
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                serviceList = result.list;
                if (serviceList.size() <= 0) {
                    showNoPackageDialog();
                    return;
                }
                if (ifStartIntent) {
                    openReNewSign();
                }
            } else if (ifStartIntent) {
                showNoPackageDialog();
            }
        }
    }

    /**
     * Joins the package names with commas and no trailing comma; for example, [A, B, C] gives
     * "A,B,C", and an empty list gives an empty string.
     */
    private void setServicePackageTxt(List<ServicePackageBean> serviceList2) {
        String packageNames = "";
        for (int i = 0; i < serviceList2.size(); i++) {
            if (i != serviceList2.size() - 1) {
                packageNames = packageNames + serviceList2.get(i).getSpPackName() + ",";
            } else {
                packageNames = packageNames + serviceList2.get(i).getSpPackName();
            }
        }
        tvService.setText(packageNames);
    }

    private void showNoPackageDialog() {
        // Offered when the current team has no packages. "其他团队" starts an application with another
        // team via signOtherTeam, and the second button only closes the dialog.
        showDialog("", "", "当前家医团队暂不提供公卫服务，请选择其他家医团队签约。", "#F99B2A", "其他团队", "#333333", "取消", "#333333", new OnClickListener() {

            @Override
            public void onClick(View v) {
                signOtherTeam();

                dialog.dismiss();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
