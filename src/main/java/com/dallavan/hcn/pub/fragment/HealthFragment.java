/*
 * Runs the health-services tab. It inflates the layout, sets up pull-to-refresh and sends every
 * tile tap to one onClick, which opens an activity or a web page; most tiles first require a login
 * and a complete profile. GetApplyInfoTask fetches the user's sign-apply record on resume, from
 * handleUserData and on sign broadcasts, and stores it in applyInfoVo and getSignState. The
 * my-doctor tile reads those two fields to choose its screen. The hotline tile shows a number list
 * and requests CALL_PHONE with code 5, and the permission proxy calls back permissiongranted or
 * permissiondenied. findView must run before initData, because initData uses refresh_layout.
 */
package com.dallavan.hcn.pub.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.ChooseResidentActivity;
import com.dallavan.hcn.pub.aaa.activity.model.ApplyInfoVo;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.FirstsignActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.my.card.FDCDApplyActivity;
import com.dallavan.hcn.pub.activity.service.BloodCenterActivity;
import com.dallavan.hcn.pub.activity.service.CycloHealthyActivity;
import com.dallavan.hcn.pub.activity.service.HealthWatchActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.AESCipher;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.LogUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.view.RealtimeImageView;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.brisavan.util.Standardization;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import zzj.library.PermissionRequest;

public class HealthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in findView; initData dereferences it, so a refresh before findView would throw.
     */
    SwipeRefreshLayout refresh_layout;

    /**
     * The latest sign-apply record that the server reports as still in effect. It is set to null
     * when the reported status is missing or is one of 3, 4, 5, 8 or 9, and it is read only by the
     * my-doctor tile.
     */
    ApplyInfoVo applyInfoVo;

    /**
     * A new task is created for every query because an AsyncTask instance can be executed only
     * once. This field keeps only the most recent one.
     */
    GetApplyInfoTask getApplyInfoTask;

    /**
     * Starts false, becomes true when any query finishes (even a failed one) and goes back to
     * false on logout. While it is false, the my-doctor tile ignores applyInfoVo and falls back to
     * the hasSign preference.
     */
    boolean getSignState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view's layout_* attributes from fragment_health are not
        // applied. findView reads the stored mainView.
        mainView = inflater.inflate(R.layout.fragment_health, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists and the activity is attached, so mContext and mainView are
        // available to findView.
        findView();
    }

    @Override
    protected void startFirstLoad() {
        super.startFirstLoad();
        // initData only hides the refresh spinner; no content is loaded on first display.
        initData();
    }

    @Override
    protected void setImmerse() {

    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }


    public void findView() {
        // On KitKat and later, the tv_service title is pushed down by the status-bar height.
        // support_bar is made visible only when the Flyme, MIUI and isMarshmallow checks are all
        // false.
        if (ApiUtils.isKitKat()) {
            // The cast requires tv_service to sit inside a RelativeLayout, otherwise it throws
            // ClassCastException.
            RelativeLayout.LayoutParams info_title_lp = (RelativeLayout.LayoutParams) $(R.id.tv_service).getLayoutParams();
            int barHeight = ViewUtil.getStateBarHeight(mContext);
            info_title_lp.setMargins(0, barHeight, 0, 0);
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                VISIBLE($(R.id.support_bar));
            }
        }
        refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.actionbar_bg);//设置下拉刷新圈圈颜色
        // The spinner travels from topFlag to twice topFlag, that is from 50dp to 100dp below the
        // top.
        int topFlag = DensityUtil.dip2px(mContext, 50);//设置下拉刷新圈圈下拉时的位置
        refresh_layout.setProgressViewOffset(true, topFlag, topFlag * 2);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only clears the spinner through initData; it does not run
                // GetApplyInfoTask.
                initData();
            }
        });
        // Each id passed with this here has a matching case in onClick.
        $(R.id.ll_my_doctor, this);
        $(R.id.iv_health_all, this);

        $(R.id.tv_file, this);
        $(R.id.tv_sevice_ticket, this);
        $(R.id.tv_ai_eqi, this);
        $(R.id.tv_med_remind, this);


        $(R.id.tv_lin_physique, this);
        $(R.id.tv_health_watch, this);
        $(R.id.tv_bmi, this);
        $(R.id.tv_sexy, this);


        $(R.id.tv_have_baby, this);//妇幼服务
        $(R.id.tv_get_baby, this);//备孕中
        $(R.id.tv_children_check, this);//儿童检测
        $(R.id.tv_lin_oldman, this);//老年人


        $(R.id.tv_health_world, this);//健康宣教
        $(R.id.tv_blood_center, this);//献血
        $(R.id.tv_later_service, this);//延续护理

        ((RealtimeImageView) $(R.id.iv_contect_service)).setOnClick(new RealtimeImageView.Onclick() {
            @Override
            public void onclick() {
                // Each tap builds a new one-entry list, so phoneNo is replaced before the dialog
                // opens. permissiongranted later indexes into this list.
                phoneNo = new ArrayList<>();
                phoneNo.add("12320");
                if (StringUtils.isEmpty(phoneNo)) {
                    return;
                } else {
                    call(phoneNo);
                }
            }
        });
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either sign action starts a new query, so the my-doctor tile reflects a sign-up or a
            // cancellation without waiting for the next onResume.
            if (intent.getAction().equals("com.dallavan.mhealthp.sign.signcomplete")) {
                getApplyInfoTask = new GetApplyInfoTask();
                getApplyInfoTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.cancel")) {
                getApplyInfoTask = new GetApplyInfoTask();
                getApplyInfoTask.execute();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.mhealthp.sign.signcomplete");
        // The receiver is registered on every attach and unregistered in onDetach.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach. Calling unregister twice, or without a
        // registration, throws IllegalArgumentException.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDetach();
    }

    private void initData() {
        // Leaves existing data untouched; it only ends the pull-to-refresh animation.
        refresh_layout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Gated cases check isLogin first, then hasCompleteInfo; a failing check shows the host's
        // profile dialog and returns. The cast requires the host activity to be MainTabActivity.
        switch (v.getId()) {

            case R.id.iv_health_all:
                if (!isLogin(v)) {
                    return;
                }
                intent = new Intent(baseContext, CycloHealthyActivity.class);
                baseContext.startActivity(intent);
                break;

            /**
             *    我的医生
             * */
            case R.id.ll_my_doctor:
                // A missing login user always goes to FirstsignActivity, before any sign state is
                // considered.
                if (AppApplication.loginUserVo == null) {
                    startActivity(new Intent(baseContext, FirstsignActivity.class));
                    return;
                }

                // This branch is used only when a query has finished and found a record in effect.
                // Status "2" or "7" opens MyDoctorActivity with the record's mpiId, and any other
                // status opens ChooseResidentActivity.
                if (getSignState) {
                    if (applyInfoVo != null) {

                        if (!hasCompleteInfo()) {
                            ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                            return;
                        }

                        if ("2".equals(applyInfoVo.getStatus()) || "7".equals(applyInfoVo.getStatus())) {
                            intent = new Intent(baseContext, MyDoctorActivity.class);
                            intent.putExtra("mpiId", applyInfoVo.getMpiId());
                            startActivity(intent);
                        } else {
                            intent = new Intent(baseContext, ChooseResidentActivity.class);
                            startActivity(intent);
                        }

                        return;
                    }
                }

                // Fallback used when no query has finished or no record is in effect. A stored
                // hasSign of "1" leads to ChooseResidentActivity; anything else, including null,
                // leads to FirstsignActivity.
                String sign = TPreferences.getInstance().getStringData("hasSign");

                if (sign != null && sign.equals("1")) {

                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                        return;
                    }
                    intent = new Intent(baseContext, ChooseResidentActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(baseContext, FirstsignActivity.class);
                    startActivity(intent);
                }
                // Set after either path, but not after the profile-dialog return. Example: a first
                // tap with the preference unset opens FirstsignActivity and stores "1", so the
                // next tap with a complete profile opens ChooseResidentActivity.
                TPreferences.getInstance().setStringData("hasSign", "1");
                break;
            case R.id.tv_ai_eqi:
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }
                // A user with no virtual card number is sent to FDCDApplyActivity with their
                // userInfoVo; otherwise the encrypted card number is registered with the
                // MiaoHealth manager.
                if (TextUtils.isEmpty(AppApplication.userInfoVo.virtualCardNum)) {
                    intent = new Intent(getActivity(), FDCDApplyActivity.class);
                    intent.putExtra("vo", AppApplication.userInfoVo);
                    getActivity().startActivity(intent);
                } else {

                    LogUtil.i("hcn", "virtualCardNum加密" + AESCipher.encryptMiaoHealthCardNo(AppApplication.userInfoVo.virtualCardNum));
                    // Any exception from the decryption in the log line is caught and printed, so
                    // it cannot stop the registration below.
                    try {
                        LogUtil.i("hcn", "virtualCardNum解密" + AESCipher.aesDecryptString(AESCipher.encryptMiaoHealthCardNo(AppApplication.userInfoVo.virtualCardNum), "YOUR_AES_KEY"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Navigation to HOME_MAIN happens only in onSuccess; onError only logs the
                    // code and message.
                    MiaoApplication.getMiaoHealthManager().registerUserIdentity(AESCipher.encryptMiaoHealthCardNo(AppApplication.userInfoVo.virtualCardNum), new MiaoRegisterListener() {
                        @Override
                        public void onSuccess() {
                            Standardization.getInstance().jumpAction(baseContext, Standardization.URL_LINK_TYPE.HOME_MAIN);
                            LogUtil.i("hcn", "MiaoApplication成功");
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtil.i("hcn", "MiaoApplication" + i + "失败" + s);
                        }
                    });
                }
                break;


            /**    用药提醒
             * */
            case R.id.tv_med_remind:
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }

                intent = new Intent(baseContext, MedicationReminderActivity.class);
                startActivity(intent);
                break;
            /***
             *      服务券
             */
            case R.id.tv_sevice_ticket:
                String url;
                // This case uses the static AppApplication.hasCompleteInfo rather than this
                // fragment's method. When that check fails, NAME and ID_NUMBER are sent empty
                // instead of showing a dialog.
                if (!AppApplication.hasCompleteInfo()) {
                    url = Constants.SERVICE_TICKET_URL + "NAME=" + "&ID_NUMBER=";
                } else {
                    String name = AppApplication.userInfoVo.personName;
                    String name1 = URLEncoder.encode(name);
                    // The name is URL-encoded twice. For example, a space becomes "+" and then
                    // "%2B", and "%" in the first result becomes "%25".
                    String name2 = URLEncoder.encode(name1);

                    url = Constants.SERVICE_TICKET_URL + "NAME=" + name2 + "&ID_NUMBER=" + AppApplication.userInfoVo.certificate.certificateNo;
                }

                Intent intentservice = new Intent(baseContext, WebChangePatientActivity.class);
                intentservice.putExtra("url", url);
                intentservice.putExtra("title", "服务券");
                startActivity(intentservice);
                break;
            /**
             *        体征检测
             */
            case R.id.tv_lin_physique:
                // Opens without any login or profile check.
                IntentHelper.openClass(baseContext, BodyTestMainActivity.class);
                break;
            /**
             *        健康信息
             */
            case R.id.tv_file:
                if (!isLogin(v)) {
                    return;
                }
                if (!AppApplication.hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }

                // Publishes the current user as AppApplication.selectFamilyVo before the page
                // opens. The URL carries the certificate number encrypted by encryptWandaShuju.
                initSelectFamilyVo(AppApplication.userInfoVo);
                intent = new Intent(baseContext, WebChangePatientActivity.class);
                intent.putExtra("title", "健康信息");
                intent.putExtra("url", Constants.HEALTH_REPORD_URL + AESCipher.encryptWandaShuju(AppApplication.userInfoVo.certificate.certificateNo));
                startActivity(intent);
                break;
            /**
             *    运动手表
             */
            case R.id.tv_health_watch:
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }

                IntentHelper.openClass(baseContext, HealthWatchActivity.class);

                break;

            case R.id.tv_bmi:
                intent = new Intent(baseContext, CalculateActivity.class);
                // CalculateActivity picks its tool from the int "type" extra: 3 for BMI, 4 for the
                // fertility tile, 2 for pre-pregnancy and 5 for the child check.
                intent.putExtra("type", 3);
                startActivity(intent);
                break;

            case R.id.tv_sexy://生育
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;

            case R.id.tv_have_baby://妇幼保健
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }

                intent = new Intent(baseContext, WebActivity.class);

                intent.putExtra("title", "妇幼服务");
                // Phone and certificate numbers are appended as raw strings without URL encoding.
                intent.putExtra("url", Constants.WUHAN_FUYOU_RUL + "?phone=" + AppApplication.userInfoVo.phoneNo + "&card=" + AppApplication.userInfoVo.certificate.certificateNo);
                startActivity(intent);
                break;

            case R.id.tv_get_baby://备孕
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            case R.id.tv_children_check://儿童检测
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                break;

            case R.id.tv_health_world://健康宣教
                intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("url", Constants.HEALTH_WORLD_URL);
                intent.putExtra("title", "健康宣教");
                // WebActivity also receives an "old_man" extra whose value differs by tile:
                // tv_health_world, old_man or later_service.
                intent.putExtra("old_man", "tv_health_world");

                startActivity(intent);
                break;

            case R.id.tv_lin_oldman://老年人测试
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }

                intent = new Intent(baseContext, WebActivity.class);
                // The URL carries the access token from LocalDataUtil, the profile's mpiId and the
                // login user's id. The isLogin and profile checks above run before these are read.
                intent.putExtra("url", "https://portal.example/pcn-core/h5/views/quzz/livingabilityquzz.html?token=" + LocalDataUtil.getInstance().getAccessToken() + "&mpiid=" + AppApplication.userInfoVo.mpiId + "&userid=" + AppApplication.loginUserVo.userId);
                intent.putExtra("title", "老年人生活能力");
                intent.putExtra("old_man", "old_man");
                startActivity(intent);
                break;

            case R.id.tv_later_service://延续护理
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }

                intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "延续护理");

                // This url is the variable declared in the service-ticket case, because all switch
                // cases share one scope. It is assigned here before use, and unlike the ticket
                // URL, the name goes in without encoding.
                url = Constants.LATER_SERVICE_URL + "user_phone=" + AppApplication.userInfoVo.phoneNo + "&user_name=" + AppApplication.userInfoVo.personName + "&patient_name=" + AppApplication.userInfoVo.personName + "&patient_IDcard=" + AppApplication.userInfoVo.certificate.certificateNo + "&patient_phone=" + AppApplication.userInfoVo.phoneNo;
                intent.putExtra("old_man", "later_service");
                intent.putExtra("url", url);

                startActivity(intent);
                break;

            case R.id.tv_blood_center://无偿献血
                // Opens without any login or profile check.
                intent = new Intent(baseContext, BloodCenterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /***
     *     登录状态是否完善个人信息
     */
    public boolean hasCompleteInfo() {
        // The profile counts as complete only when userInfoVo exists and its mpiId is non-empty.
        // The gated tiles and onResume rely on this test.
        if (AppApplication.userInfoVo == null) {
            return false;
        }
        if (StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            return false;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The query runs only for a complete profile, so without one getSignState keeps its
        // previous value.
        if (hasCompleteInfo()) {
            getApplyInfoTask = new GetApplyInfoTask();
            getApplyInfoTask.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleUserData() {
        // Unlike onResume, this path always starts a query, even without a complete profile.
        getApplyInfoTask = new GetApplyInfoTask();
        getApplyInfoTask.execute();
    }

    /**
     * Fetches the user's sign-apply record off the main thread, then updates applyInfoVo and
     * getSignState on the main thread.
     */
    private class GetApplyInfoTask extends AsyncTask<Void, Void, ResultModel<ApplyInfoVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ApplyInfoVo> doInBackground(Void... params) {
            List<Object> objs = new ArrayList<>();
            // The argument order is fixed: a constant first value, then the user id, or "" when
            // there is no login user.
            objs.add("hcn.zhongshan"); //*.jsonRequest固定参数 医院
            // This loginUserVo is an inherited field, not the AppApplication static that onClick
            // checks.
            if (loginUserVo != null)
                objs.add(loginUserVo.userId); //用户ID
            else
                objs.add("");
            return HttpApi2.parserData(ApplyInfoVo.class, "*.jsonRequest", "pcn.residentSignService", "querySignApplyInfo", objs);

        }

        @Override
        protected void onPostExecute(ResultModel<ApplyInfoVo> result) {
            super.onPostExecute(result);

            // result is dereferenced directly, so parserData must return a non-null model. A
            // statue other than 1, or null data, leaves applyInfoVo as it was.
            if (result.statue == 1 && result.data != null) {

                if (result.data == null
                        || result.data.getStatus() == null
                        || result.data.getStatus().equals("3")
                        || result.data.getStatus().equals("4")
                        || result.data.getStatus().equals("5")
                        || result.data.getStatus().equals("8")
                        || result.data.getStatus().equals("9")) {
                    if (applyInfoVo != null) applyInfoVo = null;
                } else {
                    applyInfoVo = result.data;
                }
            }
            // Set even after a failed query, so the my-doctor tile then trusts whatever
            // applyInfoVo holds.
            getSignState = true;
        }
    }

    @Override
    public void logout() {
        // Only the flag is cleared; applyInfoVo keeps its value but is ignored until a new query
        // finishes.
        getSignState = false;
    }


    /***
     *   select familyVo
     */

    private void initSelectFamilyVo(UserInfoVo userInfoVo) {
        // Copies six profile fields into a new FamilyVo. The certificate object is shared by
        // reference, not duplicated.
        FamilyVo vo = new FamilyVo();
        vo.sex = userInfoVo.sex;
        vo.dob = userInfoVo.dob;
        vo.personName = userInfoVo.personName;
        vo.mpiId = userInfoVo.mpiId;
        vo.certificate = userInfoVo.certificate;
        vo.virtualCardNum = userInfoVo.virtualCardNum;
        AppApplication.selectFamilyVo = vo;
    }


    /****
     *    6.0 权限处理
     */

    private View callPhone;

    private List<String> phoneNo;

    public void call(List<String> phoneNo) {

        // A null or empty list only shows a toast; no dialog and no permission request follow.
        if (phoneNo == null || phoneNo.size() == 0) {
            Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
            return;
        }

        this.phoneNo = phoneNo;

        ((MainTabActivity) getActivity()).showListDialog("服务热线", phoneNo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone = v;
                // Code 5 must match the annotations below and the case in
                // HealthFragment$$PermissionProxy, or the result never reaches this fragment.
                PermissionRequest.requestPermissions(HealthFragment.this, 5, Manifest.permission.CALL_PHONE);
            }
        });
    }

    @PermissionGranted(value = 5)
    public void permissiongranted() {

        if (callPhone != null && phoneNo != null && phoneNo.size() > 0) {
            // The cast requires the row's tag to be an Integer index. Example: tag 0 dials "tel:"
            // followed by phoneNo.get(0).
            int position = (int) callPhone.getTag();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo.get(position)));
            // ACTION_CALL needs CALL_PHONE to be held at the moment of the call, so the permission
            // is checked again and the method returns silently if it is missing.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            getActivity().startActivity(intent);
        }
    }

    @PermissionDenied(value = 5)
    public void permissiondenied() {

        ((MainTabActivity) getActivity()).showPermissionRequest("拨打电话");

    }
}
