/*
 * Builds the service home screen: a grid of tiles that open tool, news and insurance screens, a
 * contact icon that dials a hotline, and two rolling headline strips filled from the server.
 * findView wires the views once the activity exists. initData runs on first load and on each
 * pull-to-refresh; it starts the activities and news tasks, whose onPostExecute fill the strips
 * and stop the spinner. Dialing runs call, then a list dialog, then a permission request with code
 * 5, then permissiongranted. The phoneNo and callPhone fields carry the number list and the tapped
 * item between those steps. Some tiles first require login or a completed profile.
 */
package com.dallavan.hcn.pub.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.gasstation.api.AijkApi;
import com.ralvomex.gasstation.api.UserBean;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.map.FindDoctorActivity;
import com.dallavan.hcn.pub.activity.service.CloudMedicineInsuranceActivity;
import com.dallavan.hcn.pub.activity.service.CycloHealthyActivity;
import com.dallavan.hcn.pub.activity.service.DiabetesActivity;
import com.dallavan.hcn.pub.activity.service.SymptomActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsActivity;
import com.dallavan.hcn.pub.adapter.DataSetAdapter;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.ServiceCallVo;
import com.dallavan.hcn.pub.model.service.HealthyActivitiesVo;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.util.VerticalRollingTextView;
import com.dallavan.hcn.pub.view.RealtimeImageView;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zzj.library.PermissionRequest;

/**
 * 服务首页
 *
 */
public class ServiceFragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * These rows and tiles are looked up in findView, and all of them except the contact icon send
     * taps to onClick, which switches on the view id.
     */
    private RelativeLayout rl_friend_circle, iv_find_doctor, rl_healthy_news, rl_healthy_activities,rl_medical_insurance;
    private ImageView iv_born_bed, iv_symptom, iv_point, iv_health_check, iv_china_medicine, iv_bmi, iv_sexy,iv_pregment_check,iv_children_check,iv_health_all;
    private RealtimeImageView iv_contect_service;
    /**
     * Rolling strips that cycle the titles fetched by the two tasks; their _none partners are
     * shown instead when a fetch returns an empty list.
     */
    VerticalRollingTextView tv_healthnew, tv_healthactivitie;
    TextView tv_healthnew_none, tv_healthactivitie_none;
    ArrayList<HealthyNewsVo> healthyNewslist;
    ArrayList<HealthyActivitiesVo> healthyActivitieslist;
    SwipeRefreshLayout refresh_layout;
    /**
     * Hold the most recently started tasks; initData overwrites both on every call.
     */
    GetActivitiesListTask activitiesTask;
    GetNewsListTask newsTask;
    /**
     * Hotline numbers cached by call; while non-empty, a contact tap reuses them instead of
     * fetching again.
     */
    private List<String> phoneNo;
    /**
     * Item view tapped in the hotline dialog; permissiongranted reads its tag as the index into
     * phoneNo.
     */
    private View callPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent and kept in mainView, which every findViewById in findView
        // reads from.
        mainView = inflater.inflate(R.layout.fragment_service2, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here, after onCreateView has set mainView, since each lookup below
        // depends on it.
        findView();
    }

    @Override
    protected void startFirstLoad() {
        super.startFirstLoad();
        // The two list fetches start when the base class signals the first load; pull-to-refresh
        // calls initData again later.
        initData();
    }

    public void findView() {
        // When ApiUtils.isKitKat holds, the top view gets top padding equal to the status-bar
        // height, keeping its content below the bar.
        if (ApiUtils.isKitKat()) {
            $(R.id.topView).setPadding(0, ViewUtil.getStateBarHeight(mContext), 0, 0);
        }
        if (AppApplication.propertiesVo != null && AppApplication.propertiesVo.telephone != null) {
            String[] split = AppApplication.propertiesVo.telephone.split(",");
            if (split[0] != null && !split[0].equals("")) {
            }
        }

        iv_find_doctor = (RelativeLayout) mainView.findViewById(R.id.iv_find_doctor);
        iv_find_doctor.setOnClickListener(this);
        iv_born_bed = (ImageView) mainView.findViewById(R.id.iv_born_bed);
        iv_born_bed.setOnClickListener(this);
        iv_point = (ImageView) mainView.findViewById(R.id.iv_point);
        iv_point.setOnClickListener(this);
        iv_symptom = (ImageView) mainView.findViewById(R.id.iv_symptom);
        iv_symptom.setOnClickListener(this);
        iv_china_medicine = (ImageView) mainView.findViewById(R.id.iv_china_medicine);
        iv_china_medicine.setOnClickListener(this);
        iv_health_all = (ImageView) mainView.findViewById(R.id.iv_health_all);
        iv_health_all.setOnClickListener(this);
        iv_health_check = (ImageView) mainView.findViewById(R.id.iv_health_check);
        iv_health_check.setOnClickListener(this);
        iv_children_check = (ImageView) mainView.findViewById(R.id.iv_children_check);
        iv_children_check.setOnClickListener(this);
        iv_pregment_check = (ImageView) mainView.findViewById(R.id.iv_pregment_check);
        iv_pregment_check.setOnClickListener(this);
        iv_bmi = (ImageView) mainView.findViewById(R.id.iv_bmi);
        iv_bmi.setOnClickListener(this);
        iv_sexy = (ImageView) mainView.findViewById(R.id.iv_sexy);
        iv_sexy.setOnClickListener(this);
        iv_contect_service = (RealtimeImageView) mainView.findViewById(R.id.iv_contect_service);
        // The contact icon uses its own callback rather than onClick; it dials from the cached
        // numbers, or fetches one number from the server first if none are cached.
        iv_contect_service.setOnClick(new RealtimeImageView.Onclick() {

            @Override
            public void onclick() {
                MobclickAgent.onEvent(baseContext, "serviceHealthCall");
                if (!StringUtils.isEmpty(phoneNo)) {
                    call(phoneNo);
                } else {
                    // executeParallel puts this fetch on the thread pool rather than the default
                    // executor used by the list tasks.
                    AsyncTaskCompat.executeParallel(new AsyncTask<String, Object, Object>() {

                        @Override
                        protected void onPreExecute() {
                            showProgressDialog("");
                        }

                        @Override
                        protected Object doInBackground(String... params) {
                            List<Object> param = new ArrayList<>();
                            param.add("hcn.zhongshan");
                            return HttpApi2.parserData(ServiceCallVo.class, "*.jsonRequest",
                                    "pcn.pcnGetCloudPhoneNumService", "getCloudPhone", param);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            dismissProgressDialog();
                            // The result is cast unchecked; if data is missing or of another type,
                            // the server message is shown as a toast instead of dialing.
                            ResultModel<ServiceCallVo> model = (ResultModel<ServiceCallVo>) o;
                            if (model.data != null && model.data instanceof ServiceCallVo) {
                                String phoneNo = model.data.telephone;
                                List<String> serviceCallVoList = new ArrayList<String>();
                                // The single returned number is wrapped in a list so call can show
                                // it in the same dialog and cache it; the local phoneNo here
                                // shadows the field.
                                serviceCallVoList.add(phoneNo);
                                call(serviceCallVoList);
                            } else {
                                showToast(model.message);
                            }
                        }
                    });
                }
            }
        });
        rl_friend_circle = (RelativeLayout) mainView.findViewById(R.id.rl_friend_circle);
        rl_healthy_news = (RelativeLayout) mainView.findViewById(R.id.rl_healthy_news);
        rl_healthy_activities = (RelativeLayout) mainView.findViewById(R.id.rl_healthy_activities);
        rl_medical_insurance = (RelativeLayout) mainView.findViewById(R.id.rl_medical_insurance);
        rl_friend_circle.setOnClickListener(this);
        rl_healthy_news.setOnClickListener(this);
        rl_healthy_activities.setOnClickListener(this);
        rl_medical_insurance.setOnClickListener(this);
        tv_healthactivitie = (VerticalRollingTextView) mainView.findViewById(R.id.tv_healthactivitie);
        tv_healthnew = (VerticalRollingTextView) mainView.findViewById(R.id.tv_healthnew);
        tv_healthactivitie_none = (TextView) mainView.findViewById(R.id.tv_healthactivitie_none);
        tv_healthnew_none = (TextView) mainView.findViewById(R.id.tv_healthnew_none);
        refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.actionbar_bg);
        int conentHeight = DensityUtil.dip2px(mContext, 50);
        // The spinner moves between a 50dp offset and twice that, measured from the top of the
        // layout.
        refresh_layout.setProgressViewOffset(true, conentHeight, 2 * conentHeight);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh refetches both lists; each task clears the refreshing state when it
                // finishes, whether or not it succeeded.
                initData();
            }
        });
    }

    private void initData() {
        // New task objects are made on each call because an AsyncTask instance can be executed
        // only once.
        activitiesTask = new GetActivitiesListTask();
        activitiesTask.execute();
        newsTask = new GetNewsListTask();
        newsTask.execute();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Only four cases check isLogin: this one, find doctor, body constitution and the
            // encyclopedia. A false result returns before any analytics event or navigation.
            case R.id.rl_friend_circle://慢友社区
                if (!isLogin(v))
                    return;
                intent = new Intent(baseContext, DiabetesActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_find_doctor://找医生
                if (!isLogin(v))
                    return;
                // The profile check and the event logging for find doctor happen inside
                // hasCompleteInfoM, which also passes AppApplication.isArea as the "type" extra.
                hasCompleteInfoM("doctorFindEasy", FindDoctorActivity.class, null);
                break;
            case R.id.iv_point://疫苗地址
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                intent = new Intent(baseContext, VaccineAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_born_bed:
                IntentHelper.openClass(baseContext, BornBedFindActivity.class);
                break;
            case R.id.iv_symptom://健康自诊
                MobclickAgent.onEvent(baseContext, "selfExamination");
                intent = new Intent(baseContext, SymptomActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_china_medicine://中医体质测试
                if (!isLogin(v))
                    return;
                // Needs both login and a profile with an mpiId, and passes the tapped view to
                // showPerfectInfoDialog, unlike hasCompleteInfoM.
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }
                MobclickAgent.onEvent(baseContext, "servicePhysique");
                startActivity(new Intent(baseContext, BodyTestMainActivity.class));
                break;
            case R.id.iv_health_check://健康监测
                // Checks AppApplication.hasCompleteInfo rather than this fragment's method, and
                // does no login check.
                if (!AppApplication.hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }
                // Any exception is caught and shown as a toast instead of propagating. That covers
                // building the user from userInfoVo, for example a null certificate, and opening
                // the external index.
                try {
                    UserBean user = new UserBean();
                    user.setIdcard(AppApplication.userInfoVo.certificate.certificateNo);
                    user.setMobile(AppApplication.userInfoVo.phoneNo);
                    user.setSex(AppApplication.userInfoVo.getSexValue());
                    user.setName(AppApplication.userInfoVo.personName);
                    // Registration runs on every tap, immediately before the index page is opened.
                    AijkApi.registApi("YOUR_AIJK_APP_KEY", "YOUR_AIJK_APP_SECRET");
                    AijkApi.openGasstationIndex(baseContext, user);
                } catch (Exception e) {
                    Toast.makeText(baseContext, "打开健康监测首页失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case R.id.iv_children_check://儿童生长评估
                // CalculateActivity is shared by four tiles, which differ only in the integer
                // "type" extra they pass: 5, 2, 3 and 4.
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.iv_pregment_check://孕期检测
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.iv_bmi://BMI计算
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.iv_sexy:
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.rl_healthy_news://健康资讯
                MobclickAgent.onEvent(mContext, "kHealthInfoJMKey");
                intent = new Intent(baseContext, HealthyNewsActivity.class);
                // News and activities both open HealthyNewsActivity and are told apart only by the
                // "key1" extra, 701 here and 702 below.
                intent.putExtra("key1", 701);
                startActivity(intent);
                break;
            case R.id.rl_medical_insurance://云医保
                // Cloud insurance needs a completed profile but has no login check.
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    return;
                }
                startActivity(new Intent(baseContext, CloudMedicineInsuranceActivity.class));
                break;
            case R.id.rl_healthy_activities://健康活动
                MobclickAgent.onEvent(mContext, "kHealthActivitiesJMKey");
                intent = new Intent(baseContext, HealthyNewsActivity.class);
                intent.putExtra("key1", 702);
                startActivity(intent);
                break;
            case R.id.iv_health_all://百科
                if (!isLogin(v))
                    return;
                MobclickAgent.onEvent(baseContext, "encyclopedia");
                intent = new Intent(baseContext, CycloHealthyActivity.class);
                // Started through baseContext rather than the fragment, unlike the other cases.
                baseContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 实名认证，带有统计数据
     */
    private void hasCompleteInfoM(String event, Class<?> cls, Intent intent) {
        // With an incomplete profile the dialog is shown without a view, and neither the event nor
        // the navigation happens.
        if (!hasCompleteInfo()) {
            ((MainTabActivity) getActivity()).showPerfectInfoDialog();
            return;
        }
        // A null or empty event name skips analytics but still navigates.
        if (!TextUtils.isEmpty(event)) {
            MobclickAgent.onEvent(baseContext, event);
        }
        // A caller-supplied intent is reused as it is, with only the "type" extra added; otherwise
        // one targeting cls is built.
        if (intent == null) {
            intent = new Intent(getActivity(), cls);
        }
        intent.putExtra("type", AppApplication.isArea);
        startActivity(intent);
    }

    public boolean hasCompleteInfo() {
        // A profile counts as complete only when the user is loaded and its mpiId is non-empty; a
        // null userInfoVo counts as incomplete.
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            return true;
        } else {
            return false;
        }
    }

    public void call(final List<String> phoneNo) {
        // Null or empty input shows a no-hotline toast and leaves the cached list unchanged.
        if (phoneNo == null || phoneNo.size() == 0) {
            Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
            return;
        }
        // Caching here lets the next contact tap skip the server fetch. It also lets
        // permissiongranted look up the chosen number after the permission round trip.
        this.phoneNo = phoneNo;
        ((MainTabActivity) getActivity()).showListDialog("服务热线", phoneNo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is kept because the permission result arrives later through a
                // separate callback. Request code 5 must match the proxy and the annotations on
                // permissiongranted and permissiondenied.
                callPhone = v;
                PermissionRequest.requestPermissions(ServiceFragment1.this, 5, Manifest.permission.CALL_PHONE);

            }
        });
    }

    @Override
    protected void setImmerse() {

    }

    /**
     * Requests page 1 of health activities with page size 3 and atype 0, then shows their titles
     * in the activities strip.
     */
    private class GetActivitiesListTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HealthyActivitiesVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<HealthyActivitiesVo>> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("pageNo", 1);
            hashMap.put("pageSize", 3);
            hashMap.put("atype", 0);
            param.add(hashMap);
            return HttpApi2.parserArray(HealthyActivitiesVo.class, "*.jsonRequest", "pcn.pcnHealthActivitiesService",
                    "getPcnHealthActivitiesList", param);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyActivitiesVo>> result) {
            super.onPostExecute(result);
            // A statue of 1 with a non-null list counts as success; anything else gives a failure
            // toast. An empty list on success swaps the strip for its placeholder text.
            if (result.statue == 1 && result.list != null) {
                if (!StringUtils.isEmpty(result.list)) {
                    healthyActivitieslist = result.list;
                    List<String> healthyList = new ArrayList<>();
                    tv_healthactivitie.setVisibility(View.VISIBLE);
                    tv_healthactivitie_none.setVisibility(View.GONE);
                    for (int i = 0; i < healthyActivitieslist.size(); i++) {
                        healthyList.add(healthyActivitieslist.get(i).title);
                    }
                    // The adapter's text returns each title unchanged, and run starts the strip
                    // cycling through them.
                    tv_healthactivitie.setDataSetAdapter(new DataSetAdapter<String>(healthyList) {
                        @Override
                        protected String text(String data) {
                            return data;
                        }
                    });
                    tv_healthactivitie.run();
                } else {
                    tv_healthactivitie.setVisibility(View.GONE);
                    tv_healthactivitie_none.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(baseContext, "获取健康活动失败！", Toast.LENGTH_SHORT).show();
            }
            // Reached on every branch, so this task always stops the refresh spinner when it ends;
            // the news task does the same.
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Same flow as the activities task, but it requests news with category 0 and feeds the news
     * strip and its placeholder.
     */
    private class GetNewsListTask extends AsyncTask<Void, Void, ResultModel<ArrayList<HealthyNewsVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<HealthyNewsVo>> doInBackground(Void... params) {
            List<Object> param = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("pageNo", 1);
            hashMap.put("pageSize", 3);
            hashMap.put("category", 0);
            param.add(hashMap);
            return HttpApi2.parserArray(HealthyNewsVo.class, "*.jsonRequest", "pcn.pcnHealthNewsService", "getPcnHealthNewsListForApp", param);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyNewsVo>> result) {
            super.onPostExecute(result);
            if (result.statue == 1 && result.list != null) {
                if (!StringUtils.isEmpty(result.list)) {
                    healthyNewslist = result.list;
                    List<String> healthyList = new ArrayList<>();
                    tv_healthnew.setVisibility(View.VISIBLE);
                    tv_healthnew_none.setVisibility(View.GONE);
                    for (int i = 0; i < healthyNewslist.size(); i++) {
                        healthyList.add(healthyNewslist.get(i).title);
                    }
                    tv_healthnew.setDataSetAdapter(new DataSetAdapter<String>(healthyList) {
                        @Override
                        protected String text(String data) {
                            return data;
                        }
                    });
                    tv_healthnew.run();
                } else {
                    tv_healthnew.setVisibility(View.GONE);
                    tv_healthnew_none.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(baseContext, "获取健康资讯失败！", Toast.LENGTH_SHORT).show();
            }
            refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same name, so each visit
        // is reported as one page session.
        MobclickAgent.onPageStart("ServiceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ServiceFragment");
    }

    @PermissionGranted(5)
    public void permissiongranted() {
        // These checks cover a grant that arrives with no tapped item or with an empty number
        // list; in that case nothing is dialed.
        if (callPhone != null && phoneNo != null && phoneNo.size() > 0) {
            // The tag must unbox to an int index into phoneNo. For example, with ["a", "b"],
            // tapping the second item gives tag 1 and dials tel:b.
            int which = (int) callPhone.getTag();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo.get(which)));
            // ACTION_CALL needs CALL_PHONE; if it is not granted, the method returns silently
            // instead of starting the call.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * On denial the activity's permission prompt is shown, naming the phone-call feature.
     */
    @PermissionDenied(5)
    public void permissiondenied() {
        ((MainTabActivity) getActivity()).showPermissionRequest("拨打电话");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The library hands the result to the generated proxy, which calls permissiongranted or
        // permissiondenied for request code 5.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
