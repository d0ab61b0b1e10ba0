/*
 * Drives the app's home screen: it inflates one layout, wires its tiles and header to other
 * screens, and fills it from AsyncTasks that call remote services and write the results into
 * views, adapters and shared application state. Setup runs in order: onAttach registers one
 * receiver for both system and local broadcasts, then onActivityCreated runs findView before
 * initBanner and initData. The news tags loaded by initData pick the first list through
 * chooseNetInterface. The current tag code, the per-tag news and hospital caches and the page
 * counter are shared by the tag click handlers, the scroll-to-bottom pager and the list tasks.
 * Banner autoplay follows onResume and onPause, and a chain of guide overlays ends by saving a
 * preference so it is not shown again.
 */
package com.dallavan.hcn.pub.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.core.cache.SessionData;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.core.recycler.RecyclerDivider;
import com.ralvomex.xlibs.utils.LogCat;
import com.ralvomex.xlibs.utils.StringUtils;
import com.ralvomex.xlibs.widget.NetImageView;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BadgeView;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.ChooseResidentActivity;
import com.dallavan.hcn.pub.aaa.activity.model.ApplyInfoVo;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.FirstsignActivity;
import com.dallavan.hcn.pub.activity.HomeMoreButtonActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.appoint.AppointProtocolActivity;
import com.dallavan.hcn.pub.activity.app.appoint.AppointSearchActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosAndDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.app.map.FindDoctorActivity;
import com.dallavan.hcn.pub.activity.app.map.HospitalActivity;
import com.dallavan.hcn.pub.activity.app.medicalappointment.MedicalAppointmentAct;
import com.dallavan.hcn.pub.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.pub.activity.app.queue.QueueOfHosActivity;
import com.dallavan.hcn.pub.activity.app.recharge.InHosActivity;
import com.dallavan.hcn.pub.activity.app.smart.HalfDoctorH5Ac5;
import com.dallavan.hcn.pub.activity.app.smart.HalfDoctorIndex;
import com.dallavan.hcn.pub.activity.message.MassageListActivity;
import com.dallavan.hcn.pub.activity.my.card.CDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.FDCDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.fudan.IsHavaCardVo;
import com.dallavan.hcn.pub.activity.my.card.real.CardHealthAccessActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.HealthPicActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsDetailActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.adapter.HealthyNewsAdapterV2;
import com.dallavan.hcn.pub.adapter.HomeBannerAdapter;
import com.dallavan.hcn.pub.adapter.HomePagerAdapter;
import com.dallavan.hcn.pub.adapter.appoint.HomeHosAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.model.DoctorTypeBean;
import com.dallavan.hcn.pub.model.HomeHosVo;
import com.dallavan.hcn.pub.model.IndexVo;
import com.dallavan.hcn.pub.model.TagVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointTodyListVo;
import com.dallavan.hcn.pub.model.app.map.HotHospitalVo;
import com.dallavan.hcn.pub.model.message.MessageVo;
import com.dallavan.hcn.pub.model.my.AppointAndApplyMesVo;
import com.dallavan.hcn.pub.model.my.AppointMesVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.FamilyApplyVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.model.my.card.CardApplyReturnVo;
import com.dallavan.hcn.pub.model.my.card.CardBaseRequestVo;
import com.dallavan.hcn.pub.model.my.card.SaveHcnReturnVo;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.LogUtil;
import com.dallavan.hcn.pub.view.MallNestedScrollView;
import com.dallavan.hcn.pub.view.guide.Guide;
import com.dallavan.hcn.pub.view.guide.GuideBuilder;
import com.dallavan.hcn.pub.view.guide.component.CardComponent;
import com.dallavan.hcn.pub.view.guide.component.HomeKnowComponent;
import com.dallavan.hcn.pub.view.guide.component.MyDoctorComponent;
import com.dallavan.hcn.pub.view.guide.component.PayComponent;
import com.dallavan.hcn.pub.view.guide.component.RecordComponent;
import com.example.annotation.PermissionDenied;
import com.example.annotation.PermissionGranted;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zzj.library.PermissionRequest;

/**
 * Handles every tile click in one switch in onClick. The inner task classes are non-static, so
 * each one reads and writes this fragment's fields directly from onPostExecute on the main thread.
 */
public class HomeFragment1 extends BaseFragment implements View.OnClickListener {

    private RelativeLayout ll_top;
    private RecyclerView listView;

    View msgHeaderView, msgRecordView, msgMyInfoView;
    NetImageView rivDoctorhead;
    TextView tvDoctorname, tvDoctorTeam, tvApplystate;
    String storeHeader;
    View viewDialog;

    /**
     * Pages of the message pager. Family-member applications come first and appointments after
     * them. GetFamilyApplyTask clears the list and rebuilds it on each successful reply, and
     * initAppointAndApplyMes only appends.
     */
    private ArrayList<View> mesViews = new ArrayList<>();
    private HomePagerAdapter mesAdapter;
    private ViewPager pager_appoint_mes;
    private ViewPager pager_grid;
    private RelativeLayout iv_more;
    private RelativeLayout rl_file;
    private RelativeLayout iv_find_doctor;
    private RelativeLayout iv_call_num;
    private RelativeLayout iv_sign_takenum;
    private RelativeLayout iv_born_bed;
    private RelativeLayout iv_payment;
    private RelativeLayout iv_point;
    private RelativeLayout rl_appointment_register;
    private RelativeLayout rl_access;
    private RelativeLayout rl_report_find;
    private HomeBannerAdapter homeBannerAdapter;
    private ImageView[] imageViews;
    private LinearLayout ll_appoint_tody;
    private LinearLayout ll_scan;

    private List<View> viewList;
    private List<View> moduleView = new ArrayList<>();
    private int currentPosition = 0;

    private Dialog dialog;
    Dialog builder;
    BadgeView numText;

    private LinearLayout ll_item;

    /**
     * Gap between banner pages in pixels. findView computes it from 10dp, for example 30 px at
     * density 3, and initBanner runs after findView, so the value is set before it is used.
     */
    private int pagerMargin;
    private ViewPager vp_viewpager;
    List<Integer> localBannerImages = new ArrayList<Integer>();
    private TextView moreNews;

    /**
     * Gate for banner autoplay. startTurnning sets it and enTurnning clears it, and AdSwitchTask
     * reposts itself only while it is true, so clearing it ends the loop even if a post is already
     * queued.
     */
    private boolean turnning;
    private AdSwitchTask adSwitchTask;

    public Map<String, Integer> map = new HashMap<>();
    private HealthyNewsAdapterV2 newsAdapter;
    private HomeHosAdapter otheradapter;
    LayoutInflater mLayoutInflater;
    /**
     * Number of application pages at the front of mesViews. Appointment pages add it to their own
     * index, so their arrows refer to the right pager positions.
     */
    private int applyMesSize;
    private GetFamilyApplyTask getFamilyApplyTask;
    private GetAppInfoByDeviceTask getAppInfoByDeviceTask;
    private SaveCardNoTask saveCardNoTask;
    /**
     * Health card number. findView takes it from the last type "03" card in the cached card list,
     * the card-info broadcast overwrites it, and SaveCardNoTask clears it when saving fails.
     */
    private String healthcardNo = "";
    private JudgeStateTask judgeStateTask;
    private View isHave_fudan_dot;
    private IsHavaCardTask isHavaCardTask;
    private MallNestedScrollView scrollView;
    private View payView;
    private CardBaseRequestVo requestVo;
    SwipeRefreshLayout refresh_layout;

    ApplyInfoVo applyInfoVo;
    GetApplyInfoTask getApplyInfoTask;
    GetDataTask getDataTask;
    IndexVo indexVo;

    Bitmap bitmap;
    private GetBannerListTask getBannerListTask;
    private SumbitFamilyApplyTask sumbitFamilyApplyTask;
    private UpLoadBannerIDTask upLoadBannerIDTask;
    /**
     * Total number of message pages, applications plus appointments. leftRightButton uses it to
     * hide the right arrow on the last page.
     */
    private int mesSize;
    /**
     * Coordinates read as strings from session storage, with an empty default. They are sent with
     * the hospital and community-clinic queries and used to build the smart-doctor page address.
     */
    private String mLatitude, mLongitude;
    private ImageView rl_my_doctor;
    /**
     * Code of the selected news tag. Tag clicks compare against it, the list tasks drop replies
     * whose tag no longer matches it, and the tasks use it as the cache key when they finish.
     */
    private String mTagCode;
    /**
     * News page counter shared by every GetHeathyNewsTask. A first-page load resets it to 1 and
     * each load-more adds one before the request is built.
     */
    private int mNewsPage;
    /**
     * First page of news per tag code. initData creates a new map, so a pull-to-refresh or a fresh
     * start reloads each tag from the network the first time it is selected.
     */
    private HashMap<String, ArrayList<HealthyNewsVo>> mNewsCache;
    /**
     * Hospital lists for the "hos" and "shewei" tags, keyed like the news cache and recreated
     * together with it in initData.
     */
    private HashMap<String, ArrayList<HomeHosVo>> hosCache;
    private View view1;
    private View view2;
    /**
     * Becomes true once GetApplyInfoTask has finished, whatever the outcome, and logout sets it
     * back to false. The my-doctor tile treats false as "not signed" and sends the user through
     * the sign-up path.
     */
    boolean getSignState;

    GetHeathyNewsTask heathyNewsTask;

    GetDoctorTypeTask getDoctorTypeTask;

    /**
     * Highlight overlays of the onboarding chain. Each is kept so that the transparent "know"
     * overlay shown above it can dismiss it before the next step starts.
     */
    public Guide cardGuide;
    public Guide doctorGuide;
    public Guide payGuide;
    public Guide recordGuide;

    /**
     * One receiver serves both the system-wide and the local registrations made in onAttach and
     * branches on the action string. Actions without a branch here are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The card number arrives locally, for example from SaveCardNoTask, and the device
            // info is then fetched again so the stored user, properties and cards are refreshed.
            if ("com.dallavan.mhealthp.my.card.applycard.cardInfo".equals(intent.getAction())) {
                healthcardNo = intent.getStringExtra("result");
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.my.family.apply.fudancard")) {
                UserInfoVo vo = (UserInfoVo) intent.getSerializableExtra("vo");
                // The virtual card number is copied only when the broadcast user is the logged-in
                // user, compared by mpiId. The device info is refreshed in either case.
                if (vo != null && vo.mpiId.equals(AppApplication.userInfoVo.mpiId)) {
                    AppApplication.userInfoVo.virtualCardNum = vo.virtualCardNum;
                }
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.app.report.read")) {
                // 报告已读的广播在首页不做处理
            } else if (intent.getAction().equals("aijk_login_success")) {
                Toast.makeText(baseContext, "登录成功", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("aijk_login_failed")) {
                Toast.makeText(baseContext, "登录失败", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("aijk_params_incomplete")) {
                Toast.makeText(baseContext, "信息不全", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("aijk_login_cancel")) {
                Toast.makeText(baseContext, "已取消登录", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel")) {
                // Any running application or not-visited tasks are cancelled before new ones
                // start, so two replies cannot rebuild the message pager at the same time. Both
                // tasks are restarted only when the user has an mpiId.
                AsyncTaskUtil.cancelTask(getFamilyApplyTask);
                AsyncTaskUtil.cancelTask(getNotGoHosTask);
                if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                    getFamilyApplyTask = new GetFamilyApplyTask();
                    getFamilyApplyTask.execute();
                    getNotGoHosTask = new GetNotGoHosTask();
                    getNotGoHosTask.execute();
                }
            } else if (intent.getAction().equals("com.dallavan.hcn.pub.fragment.gettodayappointtask.success")) {
                // The reload waits 5000 ms. The handler then does the same cancel-and-restart as
                // the cancel branch above.
                handler.sendMessageDelayed(handler.obtainMessage(), 5000);
            } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.signcomplete")) {
                getApplyInfoTask = new GetApplyInfoTask();
                getApplyInfoTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.news.praised")) {
                int position = intent.getIntExtra("position", 0);
                // The position extra matches the one put on the detail intent when a news row is
                // clicked, so it indexes the adapter's current list. A missing extra falls back to
                // 0.
                newsAdapter.getList().get(position).praiseCount += 1;
            } else if (intent.getAction().equals("com.dallavan.mhealthp.message.homecount")) {
                int count = intent.getIntExtra("message_count", 0);
                // A count from the broadcast goes straight to the badge, without a request to the
                // server.
                setMessageNum(count);
            } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.cancel")) {
                getApplyInfoTask = new GetApplyInfoTask();
                getApplyInfoTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.push.message")) {
                getDataTask = new GetDataTask();
                getDataTask.execute();
            }
        }
    };

    // 延时重新查询家庭成员申请和未就诊预约
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any empty message triggers a reload, so the delayed message posted on the
            // appointment-success broadcast needs no payload.
            super.handleMessage(msg);
            AsyncTaskUtil.cancelTask(getFamilyApplyTask);
            AsyncTaskUtil.cancelTask(getNotGoHosTask);
            if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                getFamilyApplyTask = new GetFamilyApplyTask();
                getFamilyApplyTask.execute();
                getNotGoHosTask = new GetNotGoHosTask();
                getNotGoHosTask.execute();
            }
        }
    };

    @Override
    public void onDetach() {
        // Both registrations made in onAttach are undone with the same receiver object. If one
        // were skipped, the receiver would keep firing after the fragment leaves its activity.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Two filters feed one receiver. Actions in filter arrive through the activity's
        // system-wide registration, while those in localFilter, such as card info and the login
        // results, arrive only through LocalBroadcastManager.
        IntentFilter filter =
                new IntentFilter();
        IntentFilter localFilter = new IntentFilter();//本应用发出的，只收应用内广播
        filter.addAction("com.dallavan.mhealthp.home.activity_myinfo");
        filter.addAction("com.dallavan.mhealthp.home.record");
        filter.addAction("com.dallavan.mhealthp.home.update");
        filter.addAction("com.dallavan.mhealthp.app.report.read");
        filter.addAction("action_banner_home");
        localFilter.addAction("com.dallavan.mhealthp.my.card.applycard.cardInfo");
        localFilter.addAction("aijk_login_success");
        localFilter.addAction("aijk_params_incomplete");
        localFilter.addAction("aijk_login_failed");
        localFilter.addAction("aijk_login_cancel");
        filter.addAction("com.dallavan.mhealthp.message.homecount");//刷新消息数量
        filter.addAction("com.dallavan.hcn.pub.fragment.gettodayappointtask.success");
        filter.addAction("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel");
        filter.addAction("com.dallavan.mhealthp.sign.signcomplete");
        filter.addAction("com.dallavan.mhealthp.news.praised");
        filter.addAction("com.dallavan.mhealthp.sign.cancel");
        filter.addAction("com.dallavan.mhealthp.push.message");
        filter.addAction("com.dallavan.mhealthp.my.family.apply.fudancard");

        getActivity().registerReceiver(broadcastReceiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, localFilter);
    }

    /**
     * Anything over 99 shows as "...", so 120 reads "...", 5 reads "5", and zero or a negative
     * count hides the badge.
     */
    private void setMessageNum(int count) {
        if (count > 0) {
            numText.setVisibility(View.VISIBLE);
            if (count > 99) {
                numText.setText("...");
            } else {
                numText.setText(String.valueOf(count));
            }
        } else {
            numText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in mainView, which findView and the later lookups search for
        // their child views.
        mainView = inflater.inflate(R.layout.home2,
                container, false);
        return mainView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: findView must run before initBanner, because the banner needs
        // vp_viewpager and pagerMargin, and before initData, whose tasks fill the adapters and
        // views that findView creates. The location is read before any hospital task can start.
        super.onActivityCreated(savedInstanceState);

        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        findView();
        mLatitude = SessionData.getObject(mContext, "SP_LATITUDE",
                "").toString();
        mLongitude = SessionData.getObject(mContext, "SP_LONGITUDE",
                "").toString();


        initBanner();//初始化banner
        // Doctor categories are requested only when a login user exists. The result goes to the
        // application object and is not shown here.
        if (AppApplication.loginUserVo != null) {
            //请求医生类别
            getDoctorTypeTask = new GetDoctorTypeTask();
            getDoctorTypeTask.execute();
        }
        // Without a network nothing is requested and the caches stay unset until a pull-to-refresh
        // calls initData.
        if (CommonUtil.isNetworkAvailableWithNoToast(baseContext)) {
            initData();
        }
    }

    /**
     * 初始化和患者相关的信息
     */
    private void initSelectFamilyVo() {
        // Runs on every resume and, when the user has an mpiId, replaces the selected family
        // member with a fresh copy of the logged-in user's sex, birth date, name, mpiId and
        // certificate.
        if (hasCompleteInfo()) {
            UserInfoVo userInfoVo = AppApplication.userInfoVo;
            FamilyVo vo = new FamilyVo();
            vo.sex = userInfoVo.sex;
            vo.dob = userInfoVo.dob;
            vo.personName = userInfoVo.personName;
            vo.mpiId = userInfoVo.mpiId;
            vo.certificate = userInfoVo.certificate;
            AppApplication.selectFamilyVo = vo;
        }
    }

    public void findView() {

        // The badge starts hidden. setMessageNum shows it once a positive count arrives.
        numText = (BadgeView) $(R.id.cv_message);
        isHave_fudan_dot = $(R.id.isHave_fudan_dot);
        numText.setVisibility(View.GONE);
        // The ids passed with this fragment as the second argument each have a case in onClick.
        $(R.id.tv_btn_sign_others, this);//其他家庭医生(选择居民)
        $(R.id.tv_btn_sign, this);
        $(R.id.rl_my_doctor, this);
        $(R.id.ic_home_bjxy, this);
        $(R.id.iv_inhos, this);
        $(R.id.medical_appointment_view, this);
        $(R.id.medical_appointment_now, this);

        addClickEffect($(R.id.ll_scan, this));
        addClickEffect($(R.id.ll_massage, this));

        // On KitKat and later the top bar grows by the status bar height plus 50dp, for example 24
        // + 150 = 174 px at density 3. The supportbg view is shown unless one of these OS checks
        // or the Marshmallow check is true.
        if (ApiUtils.isKitKat()) {
            int statueBarHeight = ViewUtil.getStateBarHeight(mContext);
            $(R.id.ll_top).getLayoutParams().height = statueBarHeight + DensityUtil.dip2px(mContext, 50);
            if (ApiUtils.isMeizuFlymeOS() || ApiUtils.isXiaomiMIUIOS() || ApiUtils.isMarshmallow()) {
            } else {
                VISIBLE($(R.id.supportbg));
            }
        }


        rivDoctorhead = (NetImageView) mainView.findViewById(R.id.riv_doctorhead);
        tvDoctorname = (TextView) mainView.findViewById(R.id.topname);
        tvDoctorTeam = (TextView) mainView.findViewById(R.id.middledesc);
        tvApplystate = (TextView) mainView.findViewById(R.id.tv_applystate);

        ll_scan = (LinearLayout) mainView.findViewById(R.id.ll_scan);
        ll_scan.setOnClickListener(this);

        ll_item = (LinearLayout) mainView.findViewById(R.id.ll_item);
        ll_appoint_tody = (LinearLayout) mainView.findViewById(R.id.ll_appoint_tody);
        rl_appointment_register = (RelativeLayout) mainView.findViewById(R.id.rl_appointment_register);
        rl_appointment_register.setOnClickListener(this);

        rl_report_find = (RelativeLayout) mainView.findViewById(R.id.rl_report_find);
        rl_report_find.setOnClickListener(this);
        rl_file = (RelativeLayout) mainView.findViewById(R.id.rl_file);
        rl_my_doctor = (ImageView) mainView.findViewById(R.id.rl_my_doctor);

        rl_file.setOnClickListener(this);
        rl_access = (RelativeLayout) mainView.findViewById(R.id.rl_access);
        rl_access.setOnClickListener(this);
        iv_more = (RelativeLayout) mainView.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_find_doctor = (RelativeLayout) mainView.findViewById(R.id.iv_find_doctor);
        iv_find_doctor.setOnClickListener(this);
        iv_call_num = (RelativeLayout) mainView.findViewById(R.id.iv_call_num);
        iv_call_num.setOnClickListener(this);
        iv_sign_takenum = (RelativeLayout) mainView.findViewById(R.id.iv_sign_takenum);
        iv_sign_takenum.setOnClickListener(this);
        iv_born_bed = (RelativeLayout) mainView.findViewById(R.id.iv_born_bed);
        iv_born_bed.setOnClickListener(this);
        iv_payment = (RelativeLayout) mainView.findViewById(R.id.iv_payment);
        iv_payment.setOnClickListener(this);
        iv_point = (RelativeLayout) mainView.findViewById(R.id.iv_point);
        iv_point.setOnClickListener(this);

        pager_appoint_mes = (ViewPager) mainView.findViewById(R.id.pager_appoint_mes);
        mesAdapter = new HomePagerAdapter(mesViews);
        pager_appoint_mes.setAdapter(mesAdapter);
        pager_appoint_mes.setOnPageChangeListener(new MyOnPageChangeListener());
        $(R.id.iv_intelligent, this);
        $(R.id.iv_medical_appointment, this);

        vp_viewpager = (ViewPager) mainView.findViewById(R.id.vp_viewpager);


        // The loop does not stop at the first match, so when several type "03" cards are cached
        // the last one sets the health card number.
        if (AppApplication.cardVoList != null && AppApplication.cardVoList.size() != 0) {
            for (int i = 0; i < AppApplication.cardVoList.size(); i++) {
                CardVo vo = AppApplication.cardVoList.get(i);
                if (vo != null && "03".equals(vo.cardType)) {
                    healthcardNo = vo.cardNo;
                }
            }
        }

        //搜索跳转
        $(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, AppointSearchActivity.class);
                startActivity(intent);
            }
        });
        refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.actionbar_bg);
        // The refresh spinner travels from 50dp to 100dp, which is 150 to 300 px at density 3, and
        // a pull reruns initData.
        int start = DensityUtil.dip2px(mContext, 50);
        refresh_layout.setProgressViewOffset(true, start, start * 2);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // 10dp converted to pixels and rounded, for example 10 × 2.75 = 27.5, which rounds to 28
        // on a 2.75 density screen.
        pagerMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        moreNews = (TextView) mainView.findViewById(R.id.index_more_news);
        addClickEffect(moreNews);
        moreNews.setOnClickListener(this);
        listView = (RecyclerView) $(R.id.healthy_news);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        listView.setHasFixedSize(true);
        listView.addItemDecoration(new RecyclerDivider());
        // With nested scrolling off, the list scrolls as part of the outer scroll view, whose
        // listener below does the news paging.
        listView.setNestedScrollingEnabled(false);
        newsAdapter = new HealthyNewsAdapterV2(getActivity());
        otheradapter = new HomeHosAdapter(getActivity());
        // Opens the detail screen with request code 100 and the row position, which the praise
        // broadcast echoes back. After 500 ms the local read count rises by one and only that row
        // is redrawn, so the change shows without a reload.
        newsAdapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View itemView, Object o, final int position) {
                MobclickAgent.onEvent(mContext, "kHealthInfoJMKey");
                final HealthyNewsVo item = (HealthyNewsVo) o;
                Intent intent = new Intent(baseContext, HealthyNewsDetailActivity.class);
                intent.putExtra("key1", 701);
                intent.putExtra("key2", item);
                intent.putExtra("key3", true);
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.readCount++;
                        newsAdapter.notifyItemChanged(position);
                    }
                }, 500);

            }
        });
        otheradapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View itemView, Object o, int position) {
                // Maps the home hospital row to the type the hospital screen expects: orgId stays,
                // localOrgId becomes hosOrgCode, and the full name is copied.
                HomeHosVo item = (HomeHosVo) o;
                HotHospitalVo vo = new HotHospitalVo();
                vo.orgId = item.orgId;
                vo.hosOrgCode = item.localOrgId;
                vo.fullName = item.fullName;
                Intent intent = new Intent(baseContext, HospitalActivity.class);
                intent.putExtra("vo", vo);
                startActivity(intent);
            }
        });

        scrollView = (MallNestedScrollView) $(R.id.scrollView);
        final View titleBg = $(R.id.title_backgroud);
        titleBg.setBackgroundColor(Color.WHITE);
        // The white title background starts fully transparent and fades in as the page scrolls.
        ViewHelper.setAlpha(titleBg, 0);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A new page loads only when the view cannot scroll further down, the end-of-list
                // marker is hidden and no load is running. The loading view is shown before the
                // task starts, which blocks repeat requests while it runs.
                boolean scrollBottom = !ViewCompat.canScrollVertically(v, 1);
                boolean done = $(R.id.healthy_news_done).getVisibility() == View.VISIBLE;
                boolean loading = $(R.id.healthy_news_loading).getVisibility() == View.VISIBLE;
                if (scrollBottom && !done && !loading) {
                    VISIBLE($(R.id.healthy_news_loading));
                    AsyncTaskCompat.executeParallel(new GetHeathyNewsTask(), true, mTagCode);
                }
                // The fade distance is half the screen width minus the top bar height. With a 1080
                // px width and a 174 px bar it is 366, so scrollY 183 gives alpha 0.5 and scrollY
                // 400 is capped at 1.
                int headerHegithX2 = AppApplication.getWidthPixels() / 2 -
                        $(R.id.ll_top).getHeight();
                float alpha = Float.parseFloat("" + scrollY) / headerHegithX2;
                if (alpha > 1) {
                    alpha = 1.0f;
                }
                ViewHelper.setAlpha(titleBg, alpha);
                // Above 0.6 alpha the background is mostly white, so the search box and icons
                // switch to their dark versions. Below it they switch back to the light ones.
                if (alpha > 0.6f) {
                    $(R.id.ll_search).setBackgroundResource(R.drawable.search_gray_coners_shape);

                    ((ImageView) $(R.id.iv_scan)).setImageResource(R.drawable.ic_navbar_scan_black);
                    ((ImageView) $(R.id.iv_message)).setImageResource(R.drawable.ic_navbar_maeeage_black);

                } else {
                    $(R.id.ll_search).setBackgroundResource(R.drawable.search_white_coners_shape);
                    ((ImageView) $(R.id.iv_scan)).setImageResource(R.drawable.ic_navbar_scan);
                    ((ImageView) $(R.id.iv_message)).setImageResource(R.drawable.ic_navbar_message);
                }
            }
        });
        LinearLayout appLayout = (LinearLayout) mainView.findViewById(R.id.gridAppLayout);
        int width = AppApplication.getWidthPixels();
        ViewGroup.LayoutParams layoutParams = appLayout.getLayoutParams();
        // Both grid containers take half the screen width as their height. If that is under 180dp,
        // the round icons shrink to width / 5.5 with a 15dp inset: a 640 px wide screen at density
        // 2 gives 320 < 360, so the icons are 116 px and their images 116 − 30 = 86 px.
        layoutParams.height = width / 2;
        layoutParams = $(R.id.pageLayout).getLayoutParams();
        layoutParams.height = width / 2;
        if (layoutParams.height < DensityUtil.dip2px(mContext, 180)) {
            int iconWidth = (int) (width / 5.5f);
            int iconInnerWidth = iconWidth - DensityUtil.dip2px(mContext, 15);
            $(R.id.doctorhead_bg).getLayoutParams().width = iconWidth;
            $(R.id.doctorhead_bg).getLayoutParams().height = iconWidth;

            $(R.id.riv_doctorhead).getLayoutParams().width = iconInnerWidth;
            $(R.id.riv_doctorhead).getLayoutParams().height = iconInnerWidth;

            $(R.id.rightImg).getLayoutParams().width = iconInnerWidth;
            $(R.id.rightImg).getLayoutParams().height = iconInnerWidth;
            $(R.id.rightImg1).getLayoutParams().width = iconInnerWidth;
            $(R.id.rightImg1).getLayoutParams().height = iconInnerWidth;
        }
        // The grid is hidden after it has been sized.
        appLayout.setVisibility(View.GONE);

        // The archive hint shows only for users who are not authed, and the report hint is hidden
        // in both cases.
        if (AppApplication.hasAuthed()) {
            GONE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        } else {
            VISIBLE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        }
        if (loginUserVo == null) {
            VISIBLE($(R.id.tv_btn_sign));
        }


    }

    /**
     * Appends one page per item and then notifies the adapter once. Callers clear mesViews first,
     * so repeated replies do not stack pages.
     */
    private void initAppointAndApplyMes(List list, int type) {
        for (int i = 0; i < list.size(); i++) {
            mesViews.add(initAppiontAndApplyView(list.get(i), type, list.size(), i));
        }
        mesAdapter.notifyDataSetChanged();
    }


    /**
     * Type 1 builds a family-application page with agree and reject buttons, and type 2 builds an
     * upcoming-appointment page that opens the appointment history. The page is added to the inner
     * wrap layout and then detached from its inflated wrapper, because the pager can only take a
     * view without a parent.
     */
    private View initAppiontAndApplyView(Object o, final int type, int count, final int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(baseContext);
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_home_grid, null);
        LinearLineWrapLayout layout = (LinearLineWrapLayout) linearLayout.findViewById(R.id.appLayout);
        View view = null;
        LinearLayout ll = null;
        if (type == 1) {
            final FamilyApplyVo familyApplyVo = (FamilyApplyVo) o;
            ll = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.item_home_family_apply, null);

            TextView txname = (TextView) ll.findViewById(R.id.name);
            ll.findViewById(R.id.famliy_apply_confrim).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((MainTabActivity) getActivity()).showDialog("提示", "同意" + familyApplyVo.content, "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // "1" means the application is accepted, and the reject button
                                    // below sends "0". A successful submit reloads the
                                    // applications so the answered one drops out of the pager.
                                    familyApplyVo.result = "1";
                                    sumbitFamilyApplyTask =
                                            new SumbitFamilyApplyTask();
                                    sumbitFamilyApplyTask.execute(familyApplyVo);
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            });
                        }
                    }
            );
            ll.findViewById(R.id.famliy_apply_unconfrim).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainTabActivity) getActivity()).showDialog("提示", "拒绝" + familyApplyVo.content, "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    familyApplyVo.result = "0";
                                    sumbitFamilyApplyTask =
                                            new SumbitFamilyApplyTask();
                                    sumbitFamilyApplyTask.execute(familyApplyVo);
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            });
                        }
                    });
            txname.setText(familyApplyVo.content);
        } else if (type == 2) {
            AppointMesVo appointMesVo;
            appointMesVo = (AppointMesVo) o;
            ll = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.item_home_appoint_tody, null);
            ll.findViewById(R.id.ll_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    startActivity(intent);
                }
            });

            TextView txname = (TextView) ll.findViewById(R.id.name);
            txname.setText(appointMesVo.regName);
            TextView txhos = (TextView) ll.findViewById(R.id.hospital);
            txhos.setText(appointMesVo.organizationName);

            TextView time = (TextView) ll.findViewById(R.id.tv_appoint_time);
            time.setText(appointMesVo.startDt);
        }
        View iconRight = ll.findViewById(R.id.home_icon_right);
        View iconLeft = ll.findViewById(R.id.home_icon_left);
        if (type == 2) {
            // Appointment pages come after all application pages. With 2 applications and 3
            // appointments, mesSize is 5, appointment 0 sits at pager position 2, and appointment
            // 2 sits at position 4, which is the last page, so its right arrow is hidden.
            leftRightButton(position + applyMesSize, mesSize, iconLeft, iconRight);
        } else {
            leftRightButton(position, mesSize, iconLeft, iconRight);
        }

        layout.addView(ll);
        // 从外层布局中移出，使其可以作为 ViewPager 的页面
        linearLayout.removeAllViews();
        view = layout;

        return view;
    }

    /**
     * The position here is the page's index in the whole pager. The left arrow hides on the first
     * page, the right arrow on the last, and both hide on a single page. The click guards repeat
     * the same bounds, so a tap on an edge arrow does nothing.
     */
    private void leftRightButton(final int position, final int count, View iconLeft, View iconRight) {
        if (position == 0) {
            iconLeft.setVisibility(View.INVISIBLE);
        }
        if (count == position + 1) {
            iconRight.setVisibility(View.INVISIBLE);
        }
        if (count == 1) {
            iconRight.setVisibility(View.INVISIBLE);
            iconLeft.setVisibility(View.INVISIBLE);
        }

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position + 1 == count) {
                    return;
                }
                pager_appoint_mes.setCurrentItem(position + 1);
            }
        });
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position - 1 < 0) {
                    return;
                }
                pager_appoint_mes.setCurrentItem(position - 1);
            }
        });
    }

    /**
     * Refreshes the network banner, the family applications when the user has an mpiId, and the
     * splash banner, then starts the tag request. The caches are recreated before GetNewsDataTask
     * runs, so the tag it selects in initTags is fetched fresh rather than served from the old
     * cache.
     */
    private void initData() {
        getBannerListTask = new GetBannerListTask();
        getBannerListTask.execute();
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            getFamilyApplyTask = new GetFamilyApplyTask();
            getFamilyApplyTask.execute();
        }


        getLoadingBananer();//获取启动页banner信息

        mNewsCache = new HashMap<>();
        hosCache = new HashMap<>();
        AsyncTaskCompat.executeParallel(new GetNewsDataTask());

    }

    /**
     * Builds the tab row from the server tags. "Latest" always goes first and "recommended", with
     * an empty code, second. With no server tags the order is latest, recommended, hospital,
     * clinic. With server tags s1, s2 and so on it becomes latest, recommended, s1, hospital,
     * clinic, s2, and only the first five are drawn.
     */
    private void initTags(ArrayList<TagVo> tagList) {
        TagVo localHosTag = new TagVo();
        localHosTag.tagCode = "hos";
        localHosTag.tagName = "医院";
        TagVo localSheweiTag = new TagVo();
        localSheweiTag.tagCode = "shewei";
        localSheweiTag.tagName = "社卫";
        TagVo homeVo = new TagVo();
        homeVo.tagCode = "";
        homeVo.tagName = "推荐";
        TagVo defaultTag = new TagVo("0", 0, "最新", "hcn.zhongshan", "healthNewsType", -1);
        // A null or empty server list, for example after GetNewsDataTask fails, still yields the
        // four local tabs.
        if (StringUtils.isEmpty(tagList)) {
            tagList = new ArrayList<>();
        }

        tagList.add(0, defaultTag);


        tagList.add(1, homeVo);
        if (tagList.size() == 2) {
            tagList.add(2, localHosTag);
            tagList.add(3, localSheweiTag);

        } else {
            tagList.add(3, localHosTag);
            tagList.add(4, localSheweiTag);
        }


        final LinearLayout tagLayout = (LinearLayout) $(R.id.home_news_tag);
        tagLayout.removeAllViews();
        // The click handlers return early when the tapped tag's code equals mTagCode. This
        // starting value is what the automatic first click at the end is compared against.
        mTagCode = "010101000100011001";
        for (int i = 0; i < tagList.size(); i++) {
            if (i > 4) {
                break;
            }
            final TagVo tagVo = tagList.get(i);
            TextView text = (TextView) LayoutInflater.from(mContext).inflate(R.layout.fragment_home_new_tag, tagLayout, false);
            text.setText(tagVo.tagName);

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(mTagCode, tagVo.tagCode)) {
                        return;
                    }
                    // Every tab is reset to gray before the tapped one takes the theme color, so
                    // exactly one tab looks selected. The tag is then recorded and its first page
                    // is loaded, since load is false.
                    for (int j = 0; j < tagLayout.getChildCount(); j++) {
                        TextView childView = (TextView) tagLayout.getChildAt(j);
                        childView.setTextColor(ContextCompat.getColor(mContext, R.color.grayTxt));
                    }
                    ((TextView) v).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                    mTagCode = tagVo.tagCode;
                    chooseNetInterface(false, mTagCode);
                }
            });

            tagLayout.addView(text, i);
        }
        // Simulates a tap on the first tab, which loads its list through the handler above.
        tagLayout.getChildAt(0).performClick();
    }

    /**
     * "hos" and "shewei" use the hospital adapter and hosCache, and every other code uses the news
     * adapter and mNewsCache. On a cache hit the adapter's rows are replaced with no request; on a
     * miss the matching task fetches the list and fills the cache when it finishes.
     */
    private void chooseNetInterface(boolean load, String tagCode) {
        if ("hos".equals(tagCode)) {
            listView.setAdapter(otheradapter);
            if (hosCache.get(tagCode) != null) {
                otheradapter.clear();
                otheradapter.addItems(hosCache.get(tagCode));
            } else {
                AsyncTaskCompat.executeParallel(new PMSelectHospitalTask(), new Void[]{});
            }
        } else if ("shewei".equals(tagCode)) {
            listView.setAdapter(otheradapter);
            if (hosCache.get(tagCode) != null) {
                otheradapter.clear();
                otheradapter.addItems(hosCache.get(tagCode));
            } else {
                AsyncTaskCompat.executeParallel(new PMSelectSheWeiTask(), new Void[]{});
            }
        } else {
            listView.setAdapter(newsAdapter);
            if (mNewsCache.get(tagCode) != null) {
                newsAdapter.clear();
                newsAdapter.addItems(mNewsCache.get(tagCode));
            } else {
                // The load flag is passed on as the task's loadMore, so false restarts paging at
                // page 1.
                AsyncTaskCompat.executeParallel(new GetHeathyNewsTask(), load, tagCode);
            }
        }
    }

    /**
     * Reloads everything that depends on the user: applications and the not-visited check when an
     * mpiId exists, the auth hints, the family-doctor sign state and the message count.
     */
    @Override
    public void handleUserData() {
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            getFamilyApplyTask = new GetFamilyApplyTask();
            getFamilyApplyTask.execute();
            getNotGoHosTask = new GetNotGoHosTask();
            getNotGoHosTask.execute();
        }
        if (AppApplication.hasAuthed()) {
            GONE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        } else {
            VISIBLE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        }
        getApplyInfoTask = new GetApplyInfoTask();
        getApplyInfoTask.execute();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void logout() {
        getSignState = false;
        VISIBLE($(R.id.tv_btn_sign));
        GONE($(R.id.tv_btn_sign_others));
        GONE(tvApplystate);
        tvDoctorname.setText("我的家医");
        rivDoctorhead.setImageResource(R.drawable.avatar_none_doctor);
        tvDoctorTeam.setText("签约享受健康医疗服务");
        numText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_scan:
                if (!isLogin(view)) {
                    return;
                }

                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(view);
                    return;
                }
                // Request code 12 ties this request to the methods annotated with
                // PermissionGranted(12) and PermissionDenied(12) below.
                PermissionRequest.requestPermissions(this,
                        12, "android.permission.CAMERA");

                break;
            case R.id.ll_massage:
                if (!isLogin(view)) {
                    return;
                }
                startActivity(new Intent(baseContext, MassageListActivity.class));
                break;
            case R.id.medical_appointment_now:
            case R.id.medical_appointment_view:
            case R.id.iv_medical_appointment:
                MobclickAgent.onEvent(baseContext, "kMedicalAppointmentAction");
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(view);
                    return;
                }
                UserInfoVo userInfoVo = AppApplication.userInfoVo;
                // The user's certificate number fills both the first and the fourth argument. The
                // call reads certificate fields, so it runs only after the hasCompleteInfo check.
                MedicalAppointmentAct.openMedicalAppointment(mContext, userInfoVo.certificate.certificateNo,
                        userInfoVo.certificate.certificateType, userInfoVo.personName, userInfoVo.certificate.certificateNo, userInfoVo.phoneNo, userInfoVo.sex);
                break;

            case R.id.index_more_news:
                MobclickAgent.onEvent(mContext, "kHealthyNewsMoreAction");
                startActivity(new Intent(baseContext, HealthyNewsActivity.class));
                break;
            case R.id.tv_btn_sign_others://其他家医=选择居民
                Intent intent = new Intent(baseContext, ChooseResidentActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_btn_sign:
                MobclickAgent.onEvent(mContext, "kMyDoctorAction");
                if (AppApplication.loginUserVo == null) {
                    startActivity(new Intent(this.baseContext, FirstsignActivity.class));
                    return;
                }
                // The first tap, with no "hasSign" preference, opens the first-sign screen, and
                // the preference is then set to "1". Later taps go to the resident chooser once
                // the info check passes. An early return for incomplete info skips setting the
                // preference.
                String hasSign = TPreferences.getInstance().getStringData("hasSign");
                if (hasSign != null && hasSign.equals("1")) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog(view);
                        return;
                    }
                    Intent intent1 = new Intent(baseContext, ChooseResidentActivity.class);
                    startActivity(intent1);
                } else {
                    startActivity(new Intent(this.baseContext, FirstsignActivity.class));
                }
                TPreferences.getInstance().setStringData("hasSign", "1");

                break;
            case R.id.rl_report_find:
                if (!isLogin(view)) {
                    return;
                }
                Intent intent1 = new Intent(baseContext, WebChangePatientActivity.class);
                intent1.putExtra("title", "报告查询");
                String url = "";
                // Without complete info the base report address is used alone. Otherwise the
                // certificate number and a healthcardNo parameter carrying the virtual card number
                // are appended to it.
                if (!hasCompleteInfo()) {
                    url = Constants.REPORD_SEE_URL;
                } else {
                    url =  Constants.REPORD_SEE_URL + AppApplication.userInfoVo.certificate.certificateNo + "&healthcardNo=" + AppApplication.userInfoVo.virtualCardNum;
                }
                intent1.putExtra("url", url);

                startActivity(intent1);

                break;
            case R.id.rl_appointment_register:
                MobclickAgent.onEvent(baseContext, "regPrepare");//挂号预约
                String firstAppoint = TPreferences.getInstance().getStringData("firstAppoint");
                // Only a stored "1" skips the booking protocol. This fragment never writes that
                // preference.
                if ("1".equals(firstAppoint)) {
                    Intent intent2 = new Intent(mContext, AppointByHosAndDeptActivity.class);
                    intent2.putExtra("type", AppApplication.isArea);
                    startActivity(intent2);
                } else {
                    startActivity(new Intent(mContext, AppointProtocolActivity.class));
                }
                break;
            case R.id.rl_file:
                MobclickAgent.onEvent(mContext, "myEHR");//健康档案
                if (!isLogin(view)) {
                    return;
                }
                openIntent(null, HealthPicActivity.class, null);
                break;
            case R.id.rl_my_doctor:
                if (AppApplication.loginUserVo == null) {
                    this.startActivity(new Intent(this.baseContext, FirstsignActivity.class));
                    return;
                }
                // An unfinished or unsigned sign state takes the same preference-driven path as
                // the sign button. A known application with status "2" or "7" opens the doctor
                // screen for that application's mpiId, and any other status opens the resident
                // chooser.
                if (!getSignState || applyInfoVo == null) {
                    String hasSign1 = TPreferences.getInstance().getStringData("hasSign");
                    if (hasSign1 != null && hasSign1.equals("1")) {
                        if (!hasCompleteInfo()) {
                            ((MainTabActivity) getActivity()).showPerfectInfoDialog(view);
                            return;
                        }
                        Intent intent11 = new Intent(baseContext, ChooseResidentActivity.class);
                        startActivity(intent11);
                    } else {
                        startActivity(new Intent(this.baseContext, FirstsignActivity.class));
                    }
                    TPreferences.getInstance().setStringData("hasSign", "1");

                } else {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog(view);
                        return;
                    }
                    if ("2".equals(applyInfoVo.getStatus()) || "7".equals(applyInfoVo.getStatus())) {
                        Intent intent11 = new Intent(baseContext, MyDoctorActivity.class);
                        intent11.putExtra("mpiId", applyInfoVo.getMpiId());
                        startActivity(intent11);
                    } else {
                        Intent intent11 = new Intent(baseContext, ChooseResidentActivity.class);
                        startActivity(intent11);
                    }
                }

                break;
            case R.id.rl_access:
                MobclickAgent.onEvent(mContext, "kJktAction");//健康通
                if (!isLogin(view)) {
                    return;
                }
                // Users without complete info go straight to the card application screen. Others
                // are checked on the server first by IsHavaCardTask, which picks the screen.
                if (!hasCompleteInfo()) {
                    Intent intent3 = new Intent(getActivity(), FDCDApplyActivity.class);
                    intent3.putExtra("vo", AppApplication.userInfoVo);
                    getActivity().startActivity(intent3);
                } else {
                    isHavaCardTask = new IsHavaCardTask();
                    isHavaCardTask.execute();
                }
                break;
            case R.id.iv_more:
                startActivity(new Intent(this.baseContext, HomeMoreButtonActivity.class));
                break;
            case R.id.iv_find_doctor:
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    return;
                }
                openIntent("doctorFindEasy", FindDoctorActivity.class, null);
                break;
            case R.id.iv_call_num:
                if (!isLogin(view)) {
                    return;
                }
                openIntent("takeLineUp", QueueOfHosActivity.class, null);
                break;
            case R.id.iv_born_bed:
                if (!isLogin(view)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    return;
                }
                openIntent(null, BornBedFindActivity.class, null);
                break;
            case R.id.iv_payment:
                if (!isLogin(view)) {
                    return;
                }
                openIntent("payment", PMPayTypeActivity.class, null);
                break;
            case R.id.iv_point:
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");//接种疫苗点
                startActivity(new Intent(this.baseContext, VaccineAddressActivity.class));
                break;
            case R.id.iv_intelligent:
                // Without complete info the smart-doctor index opens plainly. Otherwise a page
                // address built from the stored coordinates is passed in an explicit intent, which
                // openIntent reuses instead of building one from the class.
                if (!hasCompleteInfo()) {
                    IntentHelper.openClass(baseContext, HalfDoctorIndex.class);
                    return;
                }
                Intent intent3 = new Intent(mContext, HalfDoctorH5Ac5.class);
                intent3.putExtra("title", "");
                String url1 = HalfDoctorH5Ac5.buildUrl(mLatitude, mLongitude);
                LogCat.w(url1);
                intent3.putExtra("url", url1);
                openIntent("doctorFindEasy", HalfDoctorH5Ac5.class, intent3);
                break;
            case R.id.ic_home_bjxy:
                Toast.makeText(getActivity(), "还未开通", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_inhos:
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    return;
                }
                openIntent(null, InHosActivity.class, null);
                break;

        }

    }

    /**
     * A second call while the dialog is showing does nothing. The dialog spans the full screen
     * width, ignores taps outside it, and its button closes it and opens the resident chooser.
     */
    public void showFirstSignDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(baseContext, R.style.alertDialogTheme);
        View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_first_sign, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view, params);
        TextView textview = (TextView) dialog.findViewById(R.id.textview);
        Button button = (Button) dialog.findViewById(R.id.button);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.imageview);
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        textview.setText(Html.fromHtml("<font color='#323232'>在线家庭医生签约功能目前仅开放 " +
                "<font color='#ffc347'>部分试点社区<font color='#323232'> ,后续将在全市开展、" +
                "家庭医生您健康的守门人,敬请期待!"));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(baseContext, ChooseResidentActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * The analytics event is sent only for a non-empty name. When an intent is passed in, clazz is
     * ignored. Every intent gets the area flag as the "type" extra before it starts.
     */
    private void openIntent(String event, Class clazz, Intent intent1) {
        if (!TextUtils.isEmpty(event)) {
            MobclickAgent.onEvent(baseContext, event);
        }

        if (intent1 == null) {
            intent1 = new Intent(getActivity(), clazz);
        }
        intent1.putExtra("type", AppApplication.isArea);
        startActivity(intent1);
    }

    /**
     * Uses the banner list cached under "0102" when it has items, and two bundled images
     * otherwise. The autoplay runnable is created here, bound to the pager, and first posted by
     * startTurnning in onResume.
     */
    private void initBanner() {
        List<BannerVo> bannerList = LocalDataUtil.getInstance().getBannerList("0102");
        if (bannerList != null && bannerList.size() > 0) {
            initNetworkBanner(bannerList);
        } else {
            initLocalBanner();
        }
        adSwitchTask = new AdSwitchTask(vp_viewpager);
    }

    private void initLocalBanner() {
        localBannerImages = new ArrayList<>();
        localBannerImages.add(R.drawable.banner4);
        localBannerImages.add(R.drawable.banner31);

        homeBannerAdapter = new HomeBannerAdapter(getActivity(), localBannerImages, null);
        vp_viewpager.setPageMargin(pagerMargin);
        vp_viewpager.setOffscreenPageLimit(3);
        vp_viewpager.setAdapter(homeBannerAdapter);
        // Starting at page 1000 leaves room to swipe backwards. Which image each page shows is up
        // to HomeBannerAdapter.
        vp_viewpager.setCurrentItem(1000);
    }

    /**
     * 初始化网络banner
     */
    private void initNetworkBanner(List<BannerVo> bannerList) {
        // Also called from GetBannerListTask's onPostExecute, which can run after the fragment has
        // left its activity, so a missing activity ends the call.
        if (getActivity() == null) {
            return;
        }
        homeBannerAdapter = new HomeBannerAdapter(getActivity(), null, bannerList);
        vp_viewpager.setPageMargin(pagerMargin);
        vp_viewpager.setOffscreenPageLimit(3);
        vp_viewpager.setAdapter(homeBannerAdapter);
        vp_viewpager.setCurrentItem(1000);
        homeBannerAdapter.setUpLoadBannerIDListenter(new HomeBannerAdapter.UpLoadBannerIDListener() {
            // Each banner tap reports that banner's id so its click count can be recorded.
            @Override
            public void upLoadBannerID(int ID) {
                upLoadBannerIDTask = new UpLoadBannerIDTask();
                upLoadBannerIDTask.execute(String.valueOf(ID));
            }
        });
    }

    @Override
    public void startHint() {
        // Only the first call sets the flag. Later calls return at once.
        if (isLoaded)
            return;
        isLoaded = true;
    }

    @Override
    protected void setImmerse() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        startTurnning();

        if (hasCompleteInfo()) {
            getApplyInfoTask = new GetApplyInfoTask();
            getApplyInfoTask.execute();
        }

        if (AppApplication.userInfoVo == null || "".equals(AppApplication.userInfoVo.virtualCardNum)) {
            isHave_fudan_dot.setVisibility(View.VISIBLE);
        } else {
            isHave_fudan_dot.setVisibility(View.INVISIBLE);
        }

        initSelectFamilyVo();
    }

    @Override
    public void endHint() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
        enTurnning();
    }

    /**
     * Any pending post is removed before a new one is queued, so repeated resumes keep a single
     * five-second chain.
     */
    private void startTurnning() {
        if (turnning) {
            enTurnning();
        }
        turnning = true;
        vp_viewpager.postDelayed(adSwitchTask, 5000);
    }

    private void enTurnning() {
        turnning = false;
        vp_viewpager.removeCallbacks(adSwitchTask);
    }

    /**
     * 是否已有带 mpiId 的用户信息
     */
    
    public boolean hasCompleteInfo() {
        // True only when user info is loaded and its mpiId is non-empty. Callers use it before
        // reading certificate and mpiId fields.
        if (AppApplication.userInfoVo == null) {
            return false;
        }
        if (AppApplication.userInfoVo == null) {
            return false;
        }
        if (StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((StringUtil.isEmpty(TPreferences.getInstance().getStringData("guide_home")) ||
                !"1".equals(TPreferences.getInstance().getStringData("guide_home")))) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getActivity().getWindow().getDecorView().getViewTreeObserver().
                                        removeGlobalOnLayoutListener(this);
                            }

                        }
                    });
        }
    }

    /**
     * Record step of the onboarding chain: rl_file is highlighted with a dimmed backdrop, and
     * showKnow2 stacks a transparent overlay whose dismissal leads to the doctor step. If rl_file
     * is missing, the chain skips to the doctor step.
     */
    public void showRecordGuideView() {
        if (rl_file != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_file)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.addComponent(new RecordComponent());
            recordGuide = builder.createGuide();
            recordGuide.setShouldCheckLocInWindow(true);
            recordGuide.show(getActivity());
            showKnow2();
        } else {
            showDoctorGuideView();
        }

    }

    /**
     * Doctor step: the doctor tile is highlighted, and showKnow4 adds the overlay whose dismissal
     * opens the pay step. Otherwise the chain goes straight to the pay step.
     */
    public void showDoctorGuideView() {
        if (iv_payment != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_my_doctor)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.addComponent(new MyDoctorComponent());
            doctorGuide = builder.createGuide();
            doctorGuide.setShouldCheckLocInWindow(true);
            doctorGuide.show(getActivity());
            showKnow4();
        } else {
            showPayGuideView();
        }

    }

    /**
     * Last step: the payment tile is highlighted, and showKnow3's dismissal stores "guide_home" as
     * "1". If the tile is missing, the preference is stored at once, so the chain is marked done
     * either way.
     */
    public void showPayGuideView() {
        if (iv_payment != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(iv_payment)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.addComponent(new PayComponent());
            payGuide = builder.createGuide();
            payGuide.setShouldCheckLocInWindow(true);
            payGuide.show(getActivity());
            showKnow3();
        } else {
            TPreferences.getInstance().setStringData("guide_home", "1");
        }

    }

    /**
     * First step of the chain: the card tile is highlighted, and showKnow1's overlay moves on to
     * the record step when it is dismissed. If rl_access is missing, the record step starts
     * directly.
     */
    public void showCardGuideView() {
        if (rl_access != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_access)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.addComponent(new CardComponent());
            cardGuide = builder.createGuide();
            cardGuide.setShouldCheckLocInWindow(true);
            cardGuide.show(getActivity());
            showKnow1();
        } else {
            showRecordGuideView();
        }

    }

    public Guide knowGuide1;

    /**
     * The know overlays use alpha 0, so they add no extra dimming over the highlight already
     * shown. Dismissing this one closes the card highlight and starts the record step, which keeps
     * only one highlight on screen at a time.
     */
    public void showKnow1() {
        if (rl_file != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_file)
                    .setAlpha(0)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    if (cardGuide != null) {
                        cardGuide.dismiss();
                    }
                    showRecordGuideView();
                }
            });

            builder.addComponent(new HomeKnowComponent());
            knowGuide1 = builder.createGuide();
            knowGuide1.setShouldCheckLocInWindow(true);
            knowGuide1.show(getActivity());
        }

    }

    public Guide knowGuide2;

    /**
     * Dismissal closes the record highlight and moves on to the doctor step.
     */
    public void showKnow2() {
        if (ll_item != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(ll_item)
                    .setAlpha(0)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    if (recordGuide != null) {
                        recordGuide.dismiss();
                    }
                    showDoctorGuideView();
                }
            });

            builder.addComponent(new HomeKnowComponent());
            knowGuide2 = builder.createGuide();
            knowGuide2.setShouldCheckLocInWindow(true);
            knowGuide2.show(getActivity());
        }

    }

    public Guide knowGuide3;

    /**
     * Ends the chain: dismissal closes the pay highlight and saves "guide_home" as "1", so
     * onViewCreated skips the guide setup next time.
     */
    public void showKnow3() {
        if (ll_item != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(ll_item)
                    .setAlpha(0)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    if (payGuide != null) {
                        payGuide.dismiss();
                    }
                    TPreferences.getInstance().setStringData("guide_home", "1");
                }
            });

            builder.addComponent(new HomeKnowComponent());
            knowGuide3 = builder.createGuide();
            knowGuide3.setShouldCheckLocInWindow(true);
            knowGuide3.show(getActivity());
        }

    }

    public Guide knowGuide4;

    /**
     * Dismissal closes the doctor highlight and opens the pay step.
     */
    public void showKnow4() {
        if (rl_file != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_file)
                    .setAlpha(0)
                    .setHighTargetGraphStyle(0).setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    if (doctorGuide != null) {
                        doctorGuide.dismiss();
                    }
                    showPayGuideView();
                }
            });

            builder.addComponent(new HomeKnowComponent());
            knowGuide4 = builder.createGuide();
            knowGuide4.setShouldCheckLocInWindow(true);
            knowGuide4.show(getActivity());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        AsyncTaskUtil.cancelTask(judgeStateTask);
        AsyncTaskUtil.cancelTask(getAppInfoByDeviceTask);
        AsyncTaskUtil.cancelTask(saveCardNoTask);
        AsyncTaskUtil.cancelTask(getFamilyApplyTask);
        AsyncTaskUtil.cancelTask(getBannerListTask);
        AsyncTaskUtil.cancelTask(getNotGoHosTask);
    }


    /**
     * The splash banner ("0101") request runs on a plain background thread. With a non-empty reply
     * and a previously cached list, the first new image is downloaded whichever way the file id
     * comparison goes; on a first run nothing is cached, so only the list is stored.
     */
    public void getLoadingBananer() {

        new Thread() {
            public void run() {
                List param = new ArrayList<>();
                param.add("hcn.zhongshan.patient_android");
                param.add("0101");
                final ResultModel<List<BannerVo>> resultModel = HttpApi.parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", param);
                if (resultModel.statue == 1 && resultModel.list != null && resultModel.list.size() > 0) {
                    //获取本地的启动页信息
                    List<BannerVo> loadBannerList = LocalDataUtil.getInstance().getBannerList("0101");
                    if (loadBannerList != null && loadBannerList.size() > 0) {
                        BannerVo bannerVo = loadBannerList.get(0);
                        BannerVo bannerVoNew = resultModel.list.get(0);
                        final String path = BitmapUtil.getBannerImagePath(String.valueOf(bannerVo.fileId));
                        File file = new File(path);
                        if (bannerVoNew.fileId == bannerVo.fileId && file.exists()) {
                            downLoadLoadingBanner(resultModel.list);
                        } else {
                            downLoadLoadingBanner(resultModel.list);
                        }
                    }
                    // Storing the new list after the comparison lets the next run compare against
                    // this reply.
                    LocalDataUtil.getInstance().setBannerList("0101", resultModel.list);
                }
            }
        }.start();
    }

    /**
     * The downloaded bitmap is saved under the first banner's file id. Picasso's into must be
     * called from the main thread, so the load is posted through the activity, and a detached
     * fragment skips the download.
     */
    public void downLoadLoadingBanner(final List<BannerVo> list) {
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapUtil.saveBannerBitmap(bitmap, Integer.toString(list.get(0).fileId));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        LogUtil.i("http://app.example/upload/" + list.get(0).fileId);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(AppApplication.getAppContext()).load(Constants.getHcnUrl() + "upload/" + list.get(0).fileId).into(target);
            }
        });

    }

    /**
     * Fetches per-category notification counts and shows their sum on the badge. An empty list
     * leaves the badge as it was, and a failed reply shows a "failed to get message count" toast.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MessageVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<MessageVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(MessageVo.class, "*.jsonRequest",
                    "hcn.notification", "getAllNotificationCount", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MessageVo>> model) {
            super.onPostExecute(model);
            if (model.statue == 1 && model != null) {
                if (model.list != null && model.list.size() > 0) {
                    setMessageNum(caculateMsgCount(model.list));
                }
                //查询消息数量成功
            } else {
                //查询消息数量失败
                Toast.makeText(baseContext, "获取消息数量失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds up the count field of each entry, for example 3, 0 and 12 give 15, which the badge
     * shows as "15".
     */
    private int caculateMsgCount(List<MessageVo> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += list.get(i).count;
        }
        return count;
    }

    /**
     * Loads the user's family-doctor application. The user id is sent, or an empty string when
     * nobody is logged in.
     */
    private class GetApplyInfoTask extends AsyncTask<Void, Void, ResultModel<ApplyInfoVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ApplyInfoVo> doInBackground(Void... params) {
            List sList = new ArrayList();
            sList.add("hcn.zhongshan");
            if (loginUserVo != null) {
                sList.add(loginUserVo.userId);
            } else {
                sList.add("");
            }
            return HttpApi2.parserData(ApplyInfoVo.class, "*.jsonRequest",
                    "pcn.residentSignService", "querySignApplyInfo", sList);
        }

        @Override
        protected void onPostExecute(ResultModel<ApplyInfoVo> model) {
            super.onPostExecute(model);
            if (model.statue == 1 && model.data != null) {
                // A null status or status "3", "4", "5", "8" or "9" is treated as no active
                // application, and the else branch resets the card. Any other status is kept and
                // shown.
                if (model.data != null && model.data.getStatus() != null && !model.data.getStatus().equals("3")
                        && !model.data.getStatus().equals("4") && !model.data.getStatus().equals("5")
                        && !model.data.getStatus().equals("8") && !model.data.getStatus().equals("9")) {
                    applyInfoVo = model.data;
                    tvDoctorname.setText(model.data.getName());
                    // The avatar is requested at 215 × 215 px as a circle from the upload path
                    // plus the file id, with the empty-doctor image as placeholder.
                    rivDoctorhead.resize(215, 215)
                            .loadWithCircle(Constants.getHcnUrl() + "upload/" + model.data.getAvatarFileId(),
                                    R.drawable.avatar_none_doctor);
                    tvDoctorTeam.setText(model.data.getTeamName());
                    // Statuses "1", "2", "6" and "7" hide the sign button but keep its space and
                    // show the other-residents button. Any other accepted status, for example "0",
                    // shows the sign button instead.
                    if (!model.data.getStatus().equals("1") && !model.data.getStatus().equals("2") && !model.data.getStatus().equals("6") && !model.data.getStatus().equals("7")) {
                        GONE($(R.id.tv_btn_sign_others));
                        VISIBLE($(R.id.tv_btn_sign));
                    } else {
                        $(R.id.tv_btn_sign).setVisibility(View.INVISIBLE);
                        VISIBLE($(R.id.tv_btn_sign_others));
                    }
                    //签约申请中的状态
                    if (model.data.getStatus().equals("1") || model.data.getStatus().equals("6")) {
                        VISIBLE(tvApplystate);
                        tvApplystate.setText("签约中");
                        tvApplystate.setBackgroundResource(R.drawable.orange_corners_gradient_signing);
                    } else {
                        GONE(tvApplystate);
                    }

                } else {
                    if (applyInfoVo != null) {
                        applyInfoVo = null;
                    }
                    VISIBLE($(R.id.tv_btn_sign));
                    GONE($(R.id.tv_btn_sign_others));
                    GONE(tvApplystate);
                    tvDoctorname.setText("我的家医");
                    rivDoctorhead.setImageResource(R.drawable.avatar_none_doctor);
                    tvDoctorTeam.setText("签约享受健康医疗服务");
                }
            } else {
                if (applyInfoVo != null) {
                    applyInfoVo = null;
                }
                model.showToast(baseContext);
                VISIBLE($(R.id.tv_btn_sign));
                GONE($(R.id.tv_btn_sign_others));
                GONE(tvApplystate);
                tvDoctorname.setText("我的家医");
                rivDoctorhead.setImageResource(R.drawable.avatar_none_doctor);
                tvDoctorTeam.setText("签约享受健康医疗服务");
            }
            // Set in every branch, so a failed request still counts as a finished check for the
            // my-doctor tile.
            getSignState = true;
        }
    }

    /**
     * Loads one page of ten news items. params[0] is the loadMore flag and params[1] the tag code,
     * and the page counter is reset or advanced before the request is built.
     */
    class GetHeathyNewsTask extends AsyncTask<Object, Void, ResultModel<ArrayList<HealthyNewsVo>>> {

        boolean loadMore;
        String tagCode;

        @Override
        protected ResultModel<ArrayList<HealthyNewsVo>> doInBackground(Object... params) {
            List sList = new ArrayList();
            if (params.length > 0) {
                loadMore = (boolean) params[0];
            }
            if (params.length > 1) {
                tagCode = params[1].toString();
            }
            if (loadMore) {
                mNewsPage += 1;
            } else {
                mNewsPage = 1;
            }
            Map params1 = new HashMap();
            params1.put("pageNo", mNewsPage);
            params1.put("pageSize", 10);
            String interfaceName = "getUpListForApp";
            // An empty tag code, which is the recommended tab, calls getUpListForApp with no
            // category. Any other code is sent as the category to getPcnHealthNewsListForApp.
            if (!TextUtils.isEmpty(tagCode)) {
                params1.put("category", tagCode);
                interfaceName = "getPcnHealthNewsListForApp";
            }

            sList.add(params1);
            return HttpApi2.parserArray(HealthyNewsVo.class, "*.jsonRequest",
                    "pcn.pcnHealthNewsService", interfaceName, sList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyNewsVo>> model) {
            // A reply for a tag that is no longer selected is dropped, so a slow response cannot
            // overwrite the list of the tab the user switched to.
            if (model == null || !TextUtils.equals(tagCode, mTagCode)) {
            } else if (model.list != null && model.list.size() > 0) {
                // A first page replaces the list and becomes the cached copy for the tag. Later
                // pages are only appended and are not cached.
                if (!loadMore) {
                    mNewsCache.put(mTagCode, model.list);
                    newsAdapter.clear();
                }
                newsAdapter.addItems(model.list);
                GONE($(R.id.healthy_news_done));
            } else {
                // An empty load-more reply shows the end marker, which the scroll listener checks
                // before starting another page. An empty first page just clears the list.
                if (loadMore) {
                    VISIBLE($(R.id.healthy_news_done));
                } else {
                    newsAdapter.clear();
                }
            }
            // Runs for every reply, dropped ones included, so the loading view and the refresh
            // spinner never stay stuck.
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);
        }
    }

    class SumbitFamilyApplyTask extends AsyncTask<FamilyApplyVo, Void, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(FamilyApplyVo... params) {
            // Sends the user's mpiId with the application's master and member ids and the "1" or
            // "0" answer. A successful update reloads the applications so the pager drops the
            // answered page.
            List param = new ArrayList();
            FamilyApplyVo vo = params[0];
            Map p = new HashMap();
            p.put("applyId", vo.applyId);

            p.put("mpiId", AppApplication.userInfoVo.mpiId);
            p.put("masterMpiId", vo.masterId);
            p.put("memberMpiId", vo.memberId);
            p.put("result", vo.result);

            param.add(p);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.familyMemberApplyService", "updateFamilyMemberApply", param);

        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            if (result.statue == 1) {
                getFamilyApplyTask = new GetFamilyApplyTask();
                getFamilyApplyTask.execute();
            }
        }
    }

    /**
     * Queries the family applications and upcoming appointments for the user's mpiId and rebuilds
     * the message pager from them.
     */
    class GetFamilyApplyTask extends AsyncTask<String, Void, ResultModel<AppointAndApplyMesVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<AppointAndApplyMesVo> doInBackground(String... params) {
            List param = new ArrayList();
            Map map = new HashMap();
            map.put("mpiId", AppApplication.userInfoVo.mpiId);

            param.add(map);
            return HttpApi.parserData(AppointAndApplyMesVo.class, "*.jsonRequest", "hcn.registration",
                    "queryMessage", param);

        }

        @Override
        protected void onPostExecute(ResultModel<AppointAndApplyMesVo> result) {
            // The refresh spinner is stopped after any reply, but the pages change only on a
            // successful one.
            if (result.statue == 1) {
                mesViews.clear();
                if (result.data.applyVos == null && result.data.regprepareVos == null) {
                    pager_appoint_mes.setVisibility(View.GONE);
                } else if (getActivity() != null && !getActivity().isFinishing()) {
                    // Empty lists still count toward the sizes, so one application and an empty
                    // appointment list give mesSize 1: the pager shows a single page with both
                    // arrows hidden.
                    mesSize = (result.data.applyVos == null ? 0 : result.data.applyVos.size())
                            + (result.data.regprepareVos == null ? 0 : result.data.regprepareVos.size());
                    if (mesSize > 0) {
                        pager_appoint_mes.setVisibility(View.VISIBLE);
                    } else {
                        pager_appoint_mes.setVisibility(View.GONE);
                    }
                    applyMesSize = result.data.applyVos == null ? 0 : result.data.applyVos.size();
                    // Application pages must be added before appointment pages, because
                    // appointment arrows offset their index by applyMesSize.
                    if (result.data.applyVos != null) {
                        initAppointAndApplyMes(result.data.applyVos, 1);
                    }
                    if (result.data.regprepareVos != null) {
                        initAppointAndApplyMes(result.data.regprepareVos, 2);
                    }
                }
            }
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Fetches the latest registrations and rebuilds the ll_appoint_tody rows. An empty list leaves
     * the container empty, and a detached fragment skips the rebuild.
     */
    class GetTodayAppointTask extends AsyncTask<String, Void, ResultModel<List<AppointTodyListVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<AppointTodyListVo>> doInBackground(String... params) {
            List param = new ArrayList();
            return HttpApi.parserArray(AppointTodyListVo.class, "*.jsonRequest", "hcn.registration",
                    "getLatestRegInfoNew", param);

        }

        @Override
        protected void onPostExecute(ResultModel<List<AppointTodyListVo>> result) {
            if (result.statue == 1) {
                ll_appoint_tody.removeAllViews();
                if (result.list == null || result.list.size() <= 0) {
                } else {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    initAppointTody(result.list);
                    VISIBLE(ll_appoint_tody);
                }
            }
        }
    }

    private GetNotGoHosTask getNotGoHosTask;

    /**
     * When the server reports at least one registration not yet visited, a system-wide not.gohos
     * broadcast is sent from the host activity.
     */
    class GetNotGoHosTask extends AsyncTask<String, Void, ResultModel<Integer>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<Integer> doInBackground(String... params) {
            return HttpApi.parserData(Integer.class, "*.jsonRequest", "hcn.registration",
                    "getLatestRegInfoCount", null);

        }

        @Override
        protected void onPostExecute(ResultModel<Integer> result) {
            if (result.statue == 1 && result.data > 0) {
                Intent intent = new Intent();
                intent.setAction("com.dallavan.mhealthp.not.gohos");
                if (getActivity() != null) {
                    getActivity().sendBroadcast(intent);
                }
            }
        }
    }


    /**
     * Each time field is expected as a date, a space, then hours:minutes:seconds. A start of
     * 09:30:00 and an end of 10:00:00 read "09:30-10:00" followed by two spaces and the date. The
     * last row hides its divider.
     */
    private void initAppointTody(List<AppointTodyListVo> list) {
        for (int i = 0; i < list.size(); i++) {
            AppointTodyListVo vo = list.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_appoint_tody, null);
            String[] split = vo.startDt.split(" ");
            String[] startTime = split[1].split(":");
            String[] endDt = vo.endDt.split(" ");
            String[] endTime = endDt[1].split(":");
            ((TextView) view.findViewById(R.id.tv_appoint_time)).setText
                    (startTime[0] + ":" + startTime[1] + "-" + endTime[0] + ":" + endTime[1] + "  " + split[0]);
            ((TextView) view.findViewById(R.id.name)).setText(vo.doctorName);
            ((TextView) view.findViewById(R.id.hospital)).setText(vo.organizationName);

            view.findViewById(R.id.tv_all_appoint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(baseContext, "regEvaluation");//评价
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    startActivity(intent);
                }
            });
            if (i == list.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            ll_appoint_tody.addView(view);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * With camera access granted, the host activity starts the scan flow.
     */
    @PermissionGranted(12)
    public void permissiongranted() {
        ((MainTabActivity) getActivity()).scanLogin();
    }

    /**
     * When the camera permission is denied, the activity shows its permission prompt for the
     * camera.
     */
    @PermissionDenied(12)
    public void permissiondenied() {
        ((MainTabActivity) getActivity()).showPermissionRequest("相机");
    }


    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }


    /**
     * Fetches this device's app info and stores the user, properties and, when there are any,
     * cards in local storage. A null result or a failed status leaves the stored data unchanged.
     */
    class GetAppInfoByDeviceTask extends AsyncTask<String, Object, ResultModel<DeviceVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<DeviceVo> doInBackground(String... params) {
            return HttpApi.parserData(DeviceVo.class, "*.jsonRequest",
                    "hcn.device", "getAppInfoByDevice", null);
        }

        @Override
        protected void onPostExecute(ResultModel<DeviceVo> result) {
            if (result != null) {
                if (result.statue == 1) {
                    UserInfoVo userInfoVo = result.data.user;
                    PropertiesVo propertiesVo = result.data.properties;
                    LocalDataUtil.getInstance().setUserInfo(userInfoVo);
                    LocalDataUtil.getInstance().setProperties(propertiesVo);
                    if (result.data.cards != null && result.data.cards.size() > 0) {
                        LocalDataUtil.getInstance().setCardVoList(result.data.cards);
                    }
                }
            }
        }
    }


    /**
     * Sends requestVo to save the card id. On status "1" the new id goes out as a local card-info
     * broadcast, which this fragment's own receiver turns into a device-info refresh. The loading
     * dialog opened in onPreExecute is closed after every reply.
     */
    private class SaveCardNoTask extends AsyncTask<Void, Void, ResultModel<SaveHcnReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<SaveHcnReturnVo> doInBackground(Void... params) {
            List sList = new ArrayList();
            sList.add(requestVo);
            return HttpApi.parserData(SaveHcnReturnVo.class, "*.jsonRequest",
                    "hcn.healthpaycardService", "saveCardIdToHcn", sList);
        }

        @Override
        protected void onPostExecute(ResultModel<SaveHcnReturnVo> result) {
            super.onPostExecute(result);
            if (result != null && result.statue == 1) {
                if ("1".equals(result.data.status)) {//成功
                    Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardInfo");
                    intent.putExtra("result", result.data.healthCardId);
                    intent.setPackage(getActivity().getPackageName());
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    Toast.makeText(baseContext, "武汉健康通保存成功", Toast.LENGTH_SHORT).show();

                } else {
                    healthcardNo = "";
                    Toast.makeText(baseContext, "武汉健康通保存失败", Toast.LENGTH_SHORT).show();
                }
            }
            ((MainTabActivity) getActivity()).closeLoadingDialog();
        }
    }


    /**
     * Asks whether the user has a health card. No data, or a flag other than "1", leads to the
     * card application screen; flag "1" opens the card screen with the user info.
     */
    private class IsHavaCardTask extends AsyncTask<Void, Void, ResultModel<IsHavaCardVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<IsHavaCardVo> doInBackground(Void... params) {
            List sList = new ArrayList();
            sList.add("1");
            sList.add(AppApplication.userInfoVo.mpiId);

            return HttpApi.parserData(IsHavaCardVo.class, "*.jsonRequest",
                    "hcn.healthpaycardService", "checkHealthCard", sList);
        }

        @Override
        protected void onPostExecute(ResultModel<IsHavaCardVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // A successful reply with no data means no card, so the user goes straight to
                    // the application screen.
                    if (result.data == null || result.data.equals("")) {
                        MobclickAgent.onEvent(baseContext, "healthCardApply");//开通
                        Intent intent = new Intent(getActivity(), FDCDApplyActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        switch (result.data.flag) {
                            case "1":
                                Intent intent = new Intent(getActivity(), CardHealthAccessActivity.class);
                                intent.putExtra("vo", AppApplication.userInfoVo);
                                startActivity(intent);
                                break;
                            default:
                                MobclickAgent.onEvent(baseContext, "healthCardApply");//开通
                                Toast.makeText(baseContext, "您还未开通居民健康卡", Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent(getActivity(), FDCDApplyActivity.class);
                                intent1.putExtra("vo", AppApplication.userInfoVo);
                                getActivity().startActivity(intent1);
                                break;
                        }
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();

                }
            }
            ((MainTabActivity) getActivity()).closeLoadingDialog();
        }
    }


    /**
     * Reads the card status for requestVo. "0" or an empty status opens the application screen,
     * "4" and "5" only show blacklisted and account-closed toasts, and any other status saves the
     * card id through SaveCardNoTask.
     */
    private class JudgeStateTask extends AsyncTask<Void, Void, ResultModel<CardApplyReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<CardApplyReturnVo> doInBackground(Void... params) {
            List sList = new ArrayList();
            sList.add(requestVo);
            return HttpApi.parserData(CardApplyReturnVo.class, "*.jsonRequest",
                    "hcn.healthpaycardService", "getHealthCardStatus", sList);
        }

        @Override
        protected void onPostExecute(ResultModel<CardApplyReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data == null || result.data.equals("")) {
                        MobclickAgent.onEvent(baseContext, "healthCardApply");//开通
                        Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        if (!StringUtils.isEmpty(result.data.status)) {
                            switch (result.data.status) {
                                case "0":
                                    MobclickAgent.onEvent(baseContext, "healthCardApply");//开通
                                    Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                                    getActivity().startActivity(intent);
                                    break;
                                case "4":
                                    Toast.makeText(baseContext, "您已被拉黑", Toast.LENGTH_SHORT).show();
                                    break;
                                case "5":
                                    Toast.makeText(baseContext, "您已被销户", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    saveCardNoTask = new SaveCardNoTask();
                                    saveCardNoTask.execute();
                                    Toast.makeText(baseContext, "您已开通武汉健康通", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            MobclickAgent.onEvent(baseContext, "healthCardApply");//开通
                            Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }

                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();

                }
            }
            ((MainTabActivity) getActivity()).closeLoadingDialog();
        }
    }


    /**
     * 自动轮播：轮播开启时每5秒切换到下一页，并再次延时投递自身
     */
    class AdSwitchTask implements Runnable {

        /**
         * Holding the pager weakly keeps a queued post from keeping it alive. Once the pager is
         * gone, run stops reposting and the loop ends.
         */
        private final WeakReference<ViewPager> reference;

        AdSwitchTask(ViewPager viewPager) {
            this.reference = new WeakReference<>(viewPager);
        }

        @Override
        public void run() {
            ViewPager viewPager = reference.get();
            // Each run moves one page forward and queues the same task again after 5000 ms.
            // Clearing turnning ends the loop on the next run.
            if (viewPager != null && HomeFragment1.this.turnning) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                viewPager.postDelayed(HomeFragment1.this.adSwitchTask, 5000);
            }
        }
    }


    /**
     * Fetches the home banner list ("0102"). A non-empty reply is cached for the next start and
     * rebuilds the pager at page 1000; an empty or failed reply leaves the current banner in
     * place.
     */
    class GetBannerListTask extends AsyncTask<Void, Object, ResultModel<List<BannerVo>>> {

        @Override
        protected void onPostExecute(ResultModel<List<BannerVo>> result) {
            super.onPostExecute(result);
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                LocalDataUtil.getInstance().setBannerList("0102", result.list);
                initNetworkBanner(result.list);
            }
        }

        @Override
        protected ResultModel<List<BannerVo>> doInBackground(Void... params) {
            List sList = new ArrayList();
            sList.add("hcn.zhongshan.patient_android");
            sList.add("0102");
            return HttpApi.parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", sList);
        }
    }


    /**
     * The id arrives as a string and is parsed back to an int before the click is counted.
     */
    class UpLoadBannerIDTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            if (result.statue == 1) {
                LogUtil.d("ASD", "上传成功");
            }
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List upLoadBannerList = new ArrayList();
            upLoadBannerList.add(Integer.parseInt(params[0]));
            return HttpApi.parserData(NullModel.class, "*.jsonRequest",
                    "hcn.productBannerService", "countClicks", upLoadBannerList);
        }
    }

    /**
     * Loads the news tag list. On failure or a null reply, initTags still builds the four local
     * tabs.
     */
    private class GetNewsDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<TagVo>>> {

        @Override
        protected ResultModel<ArrayList<TagVo>> doInBackground(Object... params) {
            List sList = new ArrayList();
            sList.add("healthNewsType");
            return HttpApi2.parserArray(TagVo.class, "*.jsonRequest", "pcn.pcnTagsService", "findList", sList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<TagVo>> model) {
            ArrayList<TagVo> arrayList = null;
            if (model != null && model.statue == 1) {
                arrayList = model.list;
            }
            initTags(arrayList);
        }
    }


    /**
     * Requests only enabled doctor types and hands the list to the application object. A failed
     * reply shows the result's own toast.
     */
    private class GetDoctorTypeTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DoctorTypeBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<DoctorTypeBean>> doInBackground(Void... params) {
            List sList = new ArrayList();
            Map map = new HashMap();
            map.put("isEnable", "1");
            sList.add(map);
            return HttpApi2.parserArray(DoctorTypeBean.class, "*.jsonRequest", "pcn.pcnDoctortypeService", "page", sList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<DoctorTypeBean>> model) {
            super.onPostExecute(model);
            if (model.statue == 1 && model.list != null) {
                AppApplication.appApplication.setDoctorTypes(model.list);
            } else {
                model.showToast(baseContext);
            }
        }
    }


    /**
     * Loads community clinics near the stored coordinates. A non-empty reply is cached under the
     * tag selected when it finishes and fills the list; anything else empties the list.
     */
    class PMSelectSheWeiTask extends AsyncTask<Void, Void, ResultModel<List<HomeHosVo>>> {
        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(Void... params) {
            List dataList = new ArrayList();
            Map param = new HashMap();
            param.put("longitude", mLongitude);
            param.put("latitude", mLatitude);
            dataList.add(param);
            String method = "querySocialHealthMapList";
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", method,
                    dataList);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> result) {
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                hosCache.put(mTagCode, (ArrayList<HomeHosVo>) result.list);
                otheradapter.clear();
                otheradapter.addItems(result.list);
            } else {
                otheradapter.clear();
            }
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);
        }
    }


    /**
     * Loads hospitals in the server's order for the stored coordinates. A non-empty reply is
     * cached and shown like the clinic list, and an empty or failed reply empties the list.
     */
    class PMSelectHospitalTask extends AsyncTask<Void, Void, ResultModel<List<HomeHosVo>>> {
        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(Void... params) {
            List dataList = new ArrayList();
            Map param = new HashMap();
            param.put("longitude", mLongitude);
            param.put("latitude", mLatitude);
            dataList.add(param);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization",
                    "queryOrganizationBySequence", dataList);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> result) {
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                hosCache.put(mTagCode, (ArrayList<HomeHosVo>) result.list);
                otheradapter.clear();
                otheradapter.addItems(result.list);
            } else {
                otheradapter.clear();
            }
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);
        }
    }
}
