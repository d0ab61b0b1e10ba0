/*
 * A service-hub fragment: a grid of health entries, two rolling title tickers, a device pager and
 * a hotline button. findView runs from onActivityCreated; it binds every view, routes taps to
 * onClick, and sets up pull-to-refresh, the pager indicator and the hotline button. The first load
 * and each pull-to-refresh call initData, which starts a background list request whose result
 * fills a ticker or shows its empty label, and then stops the refresh spinner. Most entries check
 * isLogin and then hasCompleteInfo, reading the global AppApplication.userInfoVo. The hotline
 * caches numbers in phoneNo and asks for CALL_PHONE with code 5; the answer comes back through the
 * permission library to permissiongranted, which dials the number at the tapped row's tag index.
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
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.utils.ViewHolder;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dalroro.healthy.utils.IntentHelper;
import com.dalroro.healthy.view.adapter.ViewPagerAdapter;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.map.FindDoctorActivity;
import com.dallavan.hcn.pub.activity.app.map.MuyiHouseMapActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.service.CycloHealthyActivity;
import com.dallavan.hcn.pub.activity.service.DiabetesActivity;
import com.dallavan.hcn.pub.activity.service.HealthToolActivity;
import com.dallavan.hcn.pub.activity.service.HealthWatchActivity;
import com.dallavan.hcn.pub.activity.service.SymptomActivity;
import com.dallavan.hcn.pub.activity.service.body.AssessmentMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.adapter.DataSetAdapter;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.ServiceCallVo;
import com.dallavan.hcn.pub.model.service.HealthyActivitiesVo;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.util.VerticalRollingTextView;
import com.dallavan.hcn.pub.view.RealtimeImageView;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.sq580.lib.illnesscheck.ui.activity.illnesscheck.IllnessCheckAgreementActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zzj.library.PermissionRequest;

/**
 * 服务
 */
public class ServiceFragment2 extends BaseFragment implements View.OnClickListener {


    private ImageView iv_sexy;
    private ImageView iv_point;
    private ImageView iv_pregment_check;
    private ImageView iv_bmi;
    private ImageView iv_get_baby;
    private ImageView iv_children_check;
    private ImageView iv_born_bed;
    private ImageView iv_med_remind;
    private ImageView iv_health_check;
    /**
     * Each ticker has a matching "none" label. Only one of the pair is made visible, depending on
     * whether the returned list has items.
     */
    VerticalRollingTextView tv_healthnew;
    VerticalRollingTextView tv_healthactivitie;
    TextView tv_healthnew_none;
    TextView tv_healthactivitie_none;
    private RelativeLayout iv_find_doctor;
    private RelativeLayout iv_health_all;
    private RelativeLayout iv_health_test;
    private RelativeLayout iv_service_znwz;
    private RelativeLayout rl_medical_insurance;
    private RelativeLayout rl_healthy_news, rl_healthy_activities;
    private RelativeLayout rl_friend_circle;
    private RelativeLayout iv_symptom;

    private RelativeLayout rl_service_muyi, muyi_house;

    private RealtimeImageView iv_contect_service;
    SwipeRefreshLayout refresh_layout;

    /**
     * Hotline numbers cached by call(). Once this list is non-empty, the hotline button reuses it
     * and skips the fetch. permissiongranted indexes into it with the tapped row's tag.
     */
    private List<String> phoneNo;
    /**
     * Hold the last list that came back non-empty; a failed or empty result leaves the previous
     * value in place.
     */
    ArrayList<HealthyActivitiesVo> healthyActivitieslist;
    ArrayList<HealthyNewsVo> healthyNewslist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container. mainView is the base-class field that findView and $() look up views in.
        mainView = inflater.inflate(R.layout.fragment_service3, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds every view that initView, the list tasks and onClick later touch; those paths
        // assume this has already run.
        findView();
    }

    /**
     * Sets the visibility of the mother-and-baby entry. With complete info, a user who fails the
     * sex/age test gets INVISIBLE, which still keeps the entry's layout space; for example, sex
     * "2" at age 15 hides it. Without complete info the entry stays visible, so a tap on it
     * reaches onClick, which shows the complete-info dialog. This runs from onResume, so changes
     * to user info take effect when the user returns to the screen.
     */
    private void initView() {
        if (hasCompleteInfo()) {
            // 信息完整时，仅女性且年满16岁显示"母婴服务"
            if (AppApplication.userInfoVo.sex.equals("2") && DateUtil.getAge(AppApplication.userInfoVo.dob) >= 16) {
                rl_service_muyi.setVisibility(View.VISIBLE);
            } else {
                rl_service_muyi.setVisibility(View.INVISIBLE);
            }
        } else {
            rl_service_muyi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void startFirstLoad() {
        super.startFirstLoad();
        // The first load starts the same fetch that pull-to-refresh does.
        initData();
    }

    /**
     * A new task object is assigned on each load, because an AsyncTask instance can be executed
     * only once.
     */
    GetActivitiesListTask activitiesTask;
    GetNewsListTask newsTask;

    /**
     * 获取健康资讯列表
     */
    private class GetNewsListTask extends
            AsyncTask<Void, Void, ResultModel<ArrayList<HealthyNewsVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<HealthyNewsVo>> doInBackground(
                Void... params) {
            // The service method gets its arguments as a list that holds one map: page 1, page
            // size 3, and category 0 as a filter.
            List<Object> objects = new ArrayList<Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNo", 1);
            map.put("pageSize", 3);
            map.put("category", 0);

            objects.add(map);
            return HttpApi2.parserArray(HealthyNewsVo.class, "*.jsonRequest",
                    "pcn.pcnHealthNewsService", "getPcnHealthNewsListForApp", objects);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyNewsVo>> result) {
            super.onPostExecute(result);
            // Success means statue equals 1 and the list is non-null. Anything else shows a
            // failure toast, but the spinner is still stopped below.
            if (result.statue == 1 && result.list != null) {
                // A successful but empty list hides the ticker and shows the "none" label instead
                // of an empty ticker.
                if (!StringUtils.isEmpty(result.list)) {
                    healthyNewslist = result.list;
                    List<String> strings = new ArrayList<String>();
                    tv_healthnew.setVisibility(View.VISIBLE);
                    tv_healthnew_none.setVisibility(View.GONE);
                    // Only the titles go to the ticker; the adapter's text() returns each string
                    // unchanged.
                    for (int i = 0; i < healthyNewslist.size(); i++) {
                        strings.add(healthyNewslist.get(i).title);
                    }
                    tv_healthnew.setDataSetAdapter(new DataSetAdapter<String>(strings) {
                        @Override
                        protected String text(String s) {
                            return s;
                        }
                    });
                    tv_healthnew.run();
                } else {
                    tv_healthnew.setVisibility(View.GONE);
                    tv_healthnew_none.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(baseContext, "获取健康资讯失败！", Toast.LENGTH_SHORT)
                        .show();
            }
            // Runs on every outcome, so the pull-to-refresh indicator does not keep spinning after
            // a failure.
            refresh_layout.setRefreshing(false);
        }

    }

    /**
     * Same flow as the news task, but it asks the activities service with atype 0 and fills the
     * activities ticker. This is the task that initData starts.
     */
    private class GetActivitiesListTask extends
            AsyncTask<Void, Void, ResultModel<ArrayList<HealthyActivitiesVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<HealthyActivitiesVo>> doInBackground(
                Void... params) {
            List<Object> objects = new ArrayList<Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("pageNo", 1);
            map.put("pageSize", 3);
            map.put("atype", 0);

            objects.add(map);
            return HttpApi2.parserArray(HealthyActivitiesVo.class, "*.jsonRequest",
                    "pcn.pcnHealthActivitiesService", "getPcnHealthActivitiesList", objects);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyActivitiesVo>> result) {
            super.onPostExecute(result);
            // statue 1 with a non-null list counts as success; any other result shows the
            // activities failure toast.
            if (result.statue == 1 && result.list != null) {
                // An empty list swaps the ticker for tv_healthactivitie_none, and the previous
                // healthyActivitieslist is kept.
                if (!StringUtils.isEmpty(result.list)) {
                    healthyActivitieslist = result.list;
                    List<String> strings = new ArrayList<String>();
                    tv_healthactivitie.setVisibility(View.VISIBLE);
                    tv_healthactivitie_none.setVisibility(View.GONE);
                    for (int i = 0; i < healthyActivitieslist.size(); i++) {
                        strings.add(healthyActivitieslist.get(i).title);
                    }
                    tv_healthactivitie.setDataSetAdapter(new DataSetAdapter<String>(strings) {
                        @Override
                        protected String text(String s) {
                            return s;
                        }
                    });
                    // Rolling starts only after the adapter is set, so the ticker has its titles
                    // before it begins.
                    tv_healthactivitie.run();
                } else {
                    tv_healthactivitie.setVisibility(View.GONE);
                    tv_healthactivitie_none.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(baseContext, "获取健康活动失败！", Toast.LENGTH_SHORT)
                        .show();
            }
            // Clears the refresh spinner whether the request succeeded, failed or came back empty.
            refresh_layout.setRefreshing(false);
        }

    }

    public void findView() {
        // On KitKat and later, the title is pushed down by the status-bar height. The support_bar
        // view is shown only when isMeizuFlymeOS, isXiaomiMIUIOS and isMarshmallow all return
        // false.
        if (ApiUtils.isKitKat()) {
            ((RelativeLayout.LayoutParams) $(R.id.tv_service).getLayoutParams()).setMargins(0, ViewUtil.getStateBarHeight(mContext), 0, 0);
            if ((!ApiUtils.isMeizuFlymeOS()) && (!ApiUtils.isXiaomiMIUIOS()) && (!ApiUtils.isMarshmallow())) {
                VISIBLE($(R.id.support_bar));
            }
        }
        if (AppApplication.propertiesVo != null && AppApplication.propertiesVo.telephone != null) {
            String telephone = AppApplication.propertiesVo.telephone;
            String[] phones = telephone.split(",");

            if (phones[0] != null && !phones[0].equals("")) {

            }

        }
        // Each entry is stored and given this fragment as its listener; onClick then picks the
        // action by view id.
        iv_find_doctor = (RelativeLayout) mainView.findViewById(R.id.iv_find_doctor);
        iv_find_doctor.setOnClickListener(this);
        iv_born_bed = (ImageView) mainView.findViewById(R.id.iv_born_bed);
        iv_born_bed.setOnClickListener(this);
        muyi_house = (RelativeLayout) mainView.findViewById(R.id.muyi_house);
        muyi_house.setOnClickListener(this);
        iv_point = (ImageView) mainView.findViewById(R.id.iv_point);
        iv_point.setOnClickListener(this);
        iv_symptom = (RelativeLayout) mainView.findViewById(R.id.iv_symptom);
        iv_symptom.setOnClickListener(this);
        iv_service_znwz = (RelativeLayout) mainView.findViewById(R.id.iv_service_znwz);
        iv_service_znwz.setOnClickListener(this);
        rl_service_muyi = (RelativeLayout) mainView.findViewById(R.id.rl_service_muyi);
        rl_service_muyi.setOnClickListener(this);
        iv_health_all = (RelativeLayout) mainView.findViewById(R.id.iv_health_all);
        iv_health_all.setOnClickListener(this);
        iv_children_check = (ImageView) mainView.findViewById(R.id.iv_children_check);
        iv_children_check.setOnClickListener(this);
        iv_get_baby = (ImageView) mainView.findViewById(R.id.iv_get_baby);
        iv_get_baby.setOnClickListener(this);
        iv_health_test = (RelativeLayout) mainView.findViewById(R.id.iv_health_test);
        iv_health_test.setOnClickListener(this);
        iv_med_remind = (ImageView) mainView.findViewById(R.id.iv_med_remind);
        iv_med_remind.setOnClickListener(this);
        iv_pregment_check = (ImageView) mainView.findViewById(R.id.iv_pregment_check);
        iv_pregment_check.setOnClickListener(this);
        iv_bmi = (ImageView) mainView.findViewById(R.id.iv_bmi);
        iv_bmi.setOnClickListener(this);
        iv_sexy = (ImageView) mainView.findViewById(R.id.iv_sexy);
        iv_sexy.setOnClickListener(this);
        // These three are only wired and not kept in fields, because onClick needs nothing but
        // their ids.
        mainView.findViewById(R.id.my_constitution).setOnClickListener(this);
        mainView.findViewById(R.id.health_watch_rl).setOnClickListener(this);
        mainView.findViewById(R.id.health_tool_rl).setOnClickListener(this);

        // The hotline button uses the view's own click hook. If numbers are cached, they go
        // straight to call(). If not, the cloud phone number is fetched first, with a progress
        // dialog shown while it loads.
        iv_contect_service = (RealtimeImageView) mainView.findViewById(R.id.iv_contect_service);
        iv_contect_service.setOnClick(new RealtimeImageView.Onclick() {
            @Override
            public void onclick() {
                MobclickAgent.onEvent(baseContext, "serviceHealthCall");
                if (!StringUtils.isEmpty(phoneNo)) {
                    call(phoneNo);
                } else {
                    // executeParallel runs on the thread-pool executor. That way the fetch does
                    // not wait behind tasks started with execute(), which share the serial default
                    // executor.
                    AsyncTaskCompat.executeParallel(new AsyncTask<String, Object, Object>() {
                        @Override
                        protected void onPreExecute() {
                            showProgressDialog("");
                        }

                        @Override
                        protected Object doInBackground(String... params) {
                            List<Object> pa = new ArrayList<Object>();
                            pa.add("hcn.zhongshan");
                            // Sends one string argument to getCloudPhone and parses the reply into
                            // a ServiceCallVo.
                            return HttpApi2.parserData(ServiceCallVo.class, "*.jsonRequest", "pcn.pcnGetCloudPhoneNumService", "getCloudPhone", pa);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            dismissProgressDialog();
                            // The result comes back as Object and is cast. A non-null
                            // ServiceCallVo becomes a one-number list for call(), which also
                            // caches it in phoneNo, so the next tap skips this request. Otherwise
                            // the server's message is shown as a toast.
                            ResultModel<ServiceCallVo> resultModel = (ResultModel<ServiceCallVo>) o;
                            ServiceCallVo serviceCallVo;
                            List<String> phones;
                            if (resultModel.data != null && resultModel.data instanceof ServiceCallVo) {
                                serviceCallVo = resultModel.data;
                                String phoneStr = serviceCallVo.telephone;
                                phones = new ArrayList<String>();
                                phones.add(phoneStr);
                                call(phones);
                            } else {
                                showToast(resultModel.message);
                            }
                        }
                    });
                }
            }
        });
        rl_friend_circle = (RelativeLayout) mainView.findViewById(R.id.rl_friend_circle);
        rl_healthy_activities = (RelativeLayout) mainView.findViewById(R.id.rl_healthy_activities);
        rl_friend_circle.setOnClickListener(this);
        rl_healthy_activities.setOnClickListener(this);
        tv_healthactivitie = (VerticalRollingTextView) mainView.findViewById(R.id.tv_healthactivitie);
        tv_healthactivitie_none = (TextView) mainView.findViewById(R.id.tv_healthactivitie_none);
        refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.actionbar_bg);
        // dis is 50 dp in pixels. The spinner, with scaling turned on, is placed from dis down to
        // twice dis below the top.
        int dis = DensityUtil.dip2px(mContext, 50);
        refresh_layout.setProgressViewOffset(true, dis, dis * 2);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a fresh activities task; that task's onPostExecute turns the
                // spinner off.
                initData();
            }
        });

        // The device pager has two inflated pages. The first holds five measurement entries and
        // the second holds one, and all six route to onClick.
        final ViewPager pager = (ViewPager) $(R.id.service_device_vp);
        View servicePageOne = LayoutInflater.from(mContext).inflate(R.layout.fragment_service_device_page_one, null);
        View servicePageTwo = LayoutInflater.from(mContext).inflate(R.layout.fragment_service_device_page_two, null);


        ViewHolder.get(servicePageOne, R.id.health_bloodpressure).setOnClickListener(this);
        ViewHolder.get(servicePageOne, R.id.health_bloodsugar).setOnClickListener(this);
        ViewHolder.get(servicePageOne, R.id.health_temperature).setOnClickListener(this);
        ViewHolder.get(servicePageOne, R.id.health_weight).setOnClickListener(this);
        ViewHolder.get(servicePageOne, R.id.health_Oxygen).setOnClickListener(this);

        ViewHolder.get(servicePageTwo, R.id.health_electrocardiogram).setOnClickListener(this);
        List<View> views = new ArrayList<>();
        views.add(servicePageOne);
        views.add(servicePageTwo);

        pager.setAdapter(new ViewPagerAdapter(views));
        // The two flag views work as a page indicator: position 0 selects the left flag, 1 selects
        // the right, and the other flag is deselected.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                $(R.id.service_device_vp_flag_left).setSelected(position == 0);
                $(R.id.service_device_vp_flag_right).setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the indicator for the starting page 0 directly, before any page change has been
        // reported.
        $(R.id.service_device_vp_flag_left).setSelected(true);
        $(R.id.service_device_vp_flag_right).setSelected(false);
    }


    /**
     * Creates a new activities task on each call, because a finished AsyncTask cannot be run
     * again. It runs on the default executor.
     */
    private void initData() {
        activitiesTask = new GetActivitiesListTask();
        activitiesTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.health_tool_rl:
                // Uses return instead of break, so nothing else in the handler runs for a user who
                // is not logged in.
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                } else {
                    IntentHelper.openClass(baseContext, HealthToolActivity.class);
                }
                break;
            case R.id.health_watch_rl:
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                } else {
                    IntentHelper.openClass(baseContext, HealthWatchActivity.class);
                }
                break;
            case R.id.rl_service_muyi://母婴服务
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                } else {
                    // The query string holds phone, name and certificate number, plus a birthday
                    // that IDCard.getBirthDay derives from that certificate number. The remaining
                    // fields are sent as the literal text null.
                    Intent maternity = new Intent(baseContext, WebActivity.class);
                    maternity.putExtra("title", "母婴专区");
                    maternity.putExtra("url", Constants.BABY_UN_URL + "?phone="+AppApplication.userInfoVo.phoneNo+"&curdate=null&name1=" +
                            AppApplication.userInfoVo.personName + "&fszh=" + AppApplication.userInfoVo.certificate.certificateNo
                            + "&csrq=" + IDCard.getBirthDay(AppApplication.userInfoVo.certificate.certificateNo) + "&csdq=null"+"&height=null"+"&weight=null");
                    startActivity(maternity);
                }
                break;
            case R.id.iv_health_all://健康百科
                if (!isLogin(v)) {
                    return;
                }
                MobclickAgent.onEvent(baseContext, "encyclopedia");
                Intent intentCylo = new Intent(baseContext,
                        CycloHealthyActivity.class);
                baseContext.startActivity(intentCylo);
                break;
            case R.id.iv_children_check:// 儿童发育
                Intent intent_children = new Intent(baseContext,
                        CalculateActivity.class);
                intent_children.putExtra("type", 5);
                startActivity(intent_children);
                break;

            case R.id.iv_get_baby://我要孕宝
                if (!isLogin(v)) {
                    return;
                }
                // This entry also needs a certificate, because the URL built below uses its
                // number. Without one the dialog is shown, and the break skips the launch.
                if (!hasCompleteInfo() || AppApplication.userInfoVo.certificate == null) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                    break;
                }
                Intent baby_Activity = new Intent(baseContext, WebChangePatientActivity.class);
                baby_Activity.putExtra("title", "孕产服务");
                // The login and info checks above ensure userInfoVo and its certificate are
                // non-null here.
                baby_Activity.putExtra("url", Constants.URL_BABY + "?id=" + AppApplication.userInfoVo.certificate.certificateNo);
                startActivity(baby_Activity);
                break;
            case R.id.iv_find_doctor:
                if (!isLogin(v)) {
                    return;
                }
                // Delegates the info check, the analytics event and the launch to
                // hasCompleteInfoM, which also adds AppApplication.isArea as the type extra.
                hasCompleteInfoM("doctorFindEasy", FindDoctorActivity.class, null);
                break;
            case R.id.iv_born_bed:
                IntentHelper.openClass(baseContext, BornBedFindActivity.class);
                break;
            case R.id.muyi_house:
                IntentHelper.openClass(baseContext, MuyiHouseMapActivity.class);
                break;
            case R.id.iv_med_remind:
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                } else {
                    startActivity(new Intent(baseContext, MedicationReminderActivity.class));
                }
                break;
            case R.id.iv_symptom://症状自查
                // The symptom self-check opens without any login or info check; only the analytics
                // event is logged first.
                MobclickAgent.onEvent(baseContext, "selfExamination");

                Intent intent_report = new Intent(baseContext, SymptomActivity.class);
                startActivity(intent_report);
                break;
            case R.id.iv_point:
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                Intent intent = new Intent(baseContext, VaccineAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_bmi:
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.iv_pregment_check:
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;

            case R.id.iv_health_test:
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                } else {
                    startActivity(new Intent(baseContext, AssessmentMainActivity.class));
                }
                break;
            case R.id.iv_service_znwz:// 智能问诊
                if (!isLogin(v)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(v);
                } else {
                    IllnessCheckAgreementActivity.newInstance(getActivity(), true);
                }
                break;

            case R.id.rl_healthy_news:
            MobclickAgent.onEvent(mContext, "kHealthInfoJMKey");
            Intent nIntent = new Intent(baseContext, HealthyNewsActivity.class);
            // Both the news and activities entries open HealthyNewsActivity; the only difference
            // is key1, 701 here and 702 below.
            nIntent.putExtra("key1", 701);
            startActivity(nIntent);
            break;
            case R.id.rl_healthy_activities:
            MobclickAgent.onEvent(mContext, "kHealthActivitiesJMKey");
            Intent aIntent = new Intent(baseContext, HealthyNewsActivity.class);
            aIntent.putExtra("key1", 702);
            startActivity(aIntent);
            break;
            case R.id.my_constitution:
            // Opens a fixed external page in WebActivity, with no login or info check.
            Intent constitutionIntent = new Intent(baseContext, WebActivity.class);
            constitutionIntent.putExtra("title", "中医体质辨识");
            constitutionIntent.putExtra("url", "http://tizhi.eky3h.com:9090/?root=weixin");
            startActivity(constitutionIntent);
            break;
            case R.id.rl_friend_circle:
                // Requires login only; complete info is not checked before DiabetesActivity opens.
                if (!isLogin(v)) {
                    return;
                }
                startActivity(new Intent(baseContext, DiabetesActivity.class));
                break;
            case R.id.iv_sexy:
                intent = new Intent(baseContext, CalculateActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shared launch path. Without complete info it calls the no-argument showPerfectInfoDialog,
     * while onClick's own checks pass the view. Otherwise it logs statId if it is non-empty, uses
     * params if given or builds an Intent for cls, and adds isArea as "type". For example,
     * ("doctorFindEasy", FindDoctorActivity.class, null) logs the event and starts
     * FindDoctorActivity with type set to isArea. A params Intent that is passed in gets the extra
     * added to it directly.
     */
    private void hasCompleteInfoM(String statId, final Class cls, final Intent params) {
        if (!hasCompleteInfo()) {
            ((MainTabActivity) getActivity()).showPerfectInfoDialog();
        } else {
            if (!TextUtils.isEmpty(statId)) {
                MobclickAgent.onEvent(baseContext, statId);
            }
            Intent intent = params;
            if (intent == null) {
                intent = new Intent(getActivity(), cls);
            }
            intent.putExtra("type", AppApplication.isArea);
            startActivity(intent);
        }
    }

    @Override
    protected void setImmerse() {
    }

    /**
     * Returns false when the global user is null or its mpiId is empty; only a user with a
     * non-empty mpiId counts as complete.
     */
    public boolean hasCompleteInfo() {
        return AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
    }

    /**
     * A null or empty list shows a "no hotline" toast and leaves the cached phoneNo as it was.
     * Otherwise the list is cached and shown in the activity's list dialog. Tapping a row asks for
     * CALL_PHONE with request code 5, the code the generated proxy maps to permissiongranted and
     * permissiondenied.
     */
    public void call(List<String> phoneNo) {

        if (phoneNo == null || phoneNo.size() == 0) {
            Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
            return;
        }
        this.phoneNo = phoneNo;
        ((MainTabActivity) getActivity())
                .showListDialog("服务热线", phoneNo, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row view is stored because its tag holds the chosen index, which
                        // permissiongranted reads after the permission answer arrives.
                        callPhone = v;
                        PermissionRequest.requestPermissions(ServiceFragment2.this, 5, Manifest.permission.CALL_PHONE);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ServiceFragment");
        // Recomputes the mother-and-baby entry's visibility on each resume, since user info may
        // have changed on another screen.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started, using the same page name.
        MobclickAgent.onPageEnd("ServiceFragment");
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    /**
     * The last row tapped in the hotline dialog; it stays null until a row is tapped.
     */
    private View callPhone;


    /**
     * Called through the proxy when request 5 is granted. The row's tag is unboxed as an Integer
     * index into phoneNo; for example, tag 1 with two cached numbers dials the second. ACTION_CALL
     * needs CALL_PHONE, so the permission is checked again, and the method returns without dialing
     * if it is not held.
     */
    @PermissionGranted(5)
    public void permissiongranted() {
        if(callPhone != null && phoneNo!=null && phoneNo.size() > 0) {
            int pos = (Integer) callPhone.getTag();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri
                    .parse("tel:" + phoneNo.get(pos)));
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * On denial, asks the host activity to show its permission prompt for the phone-call feature.
     */
    @PermissionDenied(5)
    public void permissiondenied() {
        ((MainTabActivity)getActivity()).showPermissionRequest("拨打电话");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the PermissionRequest library first, which leads to the proxy's
        // granted or denied methods for code 5, and then to the superclass.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
