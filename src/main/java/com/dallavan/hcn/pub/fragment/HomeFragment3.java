/*
 * Runs the app's home screen: it inflates the home layout, sends each shortcut tap to the matching
 * screen, and fills the page from a set of AsyncTasks that call backend services through HttpApi
 * and HttpApi2. Results are written into this fragment's views and also into app-wide state held
 * in AppApplication and LocalDataUtil, which other screens read. A receiver registered in onAttach
 * and removed in onDetach turns app broadcasts into re-runs of those tasks. The top banner pager
 * advances itself every 5 seconds between onResume and onPause. The health news list below it is
 * filtered by tag, caches its first page per tag, and loads further pages when the outer scroll
 * view reaches the bottom.
 */
package com.dallavan.hcn.pub.fragment;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import android.view.View.OnClickListener;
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
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.app.appoint.AppointProtocolActivity;
import com.dallavan.hcn.pub.activity.app.appoint.AppointSearchActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosAndDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.app.map.HospitalActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.pub.activity.app.queue.QueueOfHosActivity;
import com.dallavan.hcn.pub.activity.app.recharge.InHosActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.app.smart.HalfDoctorH5Ac5;
import com.dallavan.hcn.pub.activity.app.smart.HalfDoctorIndex;
import com.dallavan.hcn.pub.activity.disease.SarasofCheckActivity;
import com.dallavan.hcn.pub.activity.home.BabyAndMotherActivity;
import com.dallavan.hcn.pub.activity.home.HomeHealthMesActivity;
import com.dallavan.hcn.pub.activity.message.MassageListActivity;
import com.dallavan.hcn.pub.activity.my.card.CDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.FDCDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.fudan.IsHavaCardVo;
import com.dallavan.hcn.pub.activity.my.card.real.CardHealthAccessActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.HealthPicActivity;
import com.dallavan.hcn.pub.activity.service.BloodCenterActivity;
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
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.view.MallNestedScrollView;
import com.dallavan.hcn.pub.view.RealtimeImageView;
import com.dallavan.hcn.pub.view.guide.Guide;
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
 * 首页
 */
public class HomeFragment3 extends BaseFragment implements View.OnClickListener {

    /**
     * Sign-up record of the current user, set by GetApplyInfoTask only when its status is present
     * and outside the excluded set, and cleared otherwise; the doctor shortcut in onClick reads it
     * together with getSignState.
     */
    ApplyInfoVo applyInfoVo;
    GetDataTask getDataTask;// 获取消息数量异步任务
    GetApplyInfoTask getApplyInfoTask;// 获取签约信息异步任务
    GetDoctorTypeTask getDoctorTypeTask;
    GetHeathyNewsTask heathyNewsTask;
    /**
     * Task fields hold the latest running instance, so the cancel broadcast, the handler and
     * onDestroy can cancel it before a new instance replaces it.
     */
    private GetFamilyApplyTask getFamilyApplyTask;
    private GetNotGoHosTask getNotGoHosTask;
    private GetBannerListTask getBannerListTask;
    private JudgeStateTask judgeStateTask;
    private SaveCardNoTask saveCardNoTask;
    /**
     * Becomes true once any GetApplyInfoTask finishes, whether it succeeded or failed, and is
     * reset by logout; until it is true, the doctor shortcut ignores applyInfoVo and falls back to
     * the "hasSign" preference.
     */
    boolean getSignState;

    /**
     * Unread message badge; findView hides it and setMessageNum shows or hides it.
     */
    BadgeView numText;
    View msgHeaderView;// 消息头View
    View msgMyInfoView;
    View msgRecordView;
    IndexVo indexVo;

    // 滚动消息
    private HomePagerAdapter mesAdapter;
    private ViewPager pager_appoint_mes;
    private LinearLayout ll_appoint_tody;
    private LinearLayout ll_item;
    private LinearLayout ll_scan;
    private RelativeLayout rl_appointment_register;
    private RelativeLayout rl_report_find;
    private RelativeLayout iv_call_num;
    private RelativeLayout iv_payment;
    /**
     * One pager page per pending family application and per pending appointment, in that order;
     * GetFamilyApplyTask clears and rebuilds it, and mesAdapter displays it.
     */
    private ArrayList<View> mesViews = new ArrayList<>();
    /**
     * mesSize is the total page count and applyMesSize is the number of application pages;
     * appointment pages add applyMesSize to their own index. For example, 2 applications and 3
     * appointments give mesSize 5, and the first appointment becomes page 2.
     */
    private int mesSize;
    private int applyMesSize;
    private int currentPosition = 0;

    private List<View> moduleView = new ArrayList<>();
    private ViewPager pager_grid;
    private ImageView[] imageViews;

    // 轮播
    private ViewPager vp_viewpager;
    /**
     * Fallback banner images paired by position with localBannerlist, used only when no "0102"
     * banner list has been cached.
     */
    List<Integer> localBannerImages=new ArrayList<>();
    List<BannerVo> localBannerlist=new ArrayList<>();
    public Map<String, Integer> map = new HashMap<>();
    private HomeBannerAdapter homeBannerAdapter;
    /**
     * Gap between banner pages, 10dp converted to pixels in findView (30px at density 3).
     */
    private int pagerMargin;

    private AdSwitchTask adSwitchTask;
    /**
     * Read by AdSwitchTask on every tick; once it is false, the running tick neither advances the
     * pager nor re-posts itself.
     */
    private boolean turnning;

    //健康资讯
    private RecyclerView listView;
    private HealthyNewsAdapterV2 newsAdapter;
    private HomeHosAdapter otheradapter;
    private TextView moreNews;
    /**
     * 缓存健康资讯数据；
     */
    private HashMap<String, ArrayList<HealthyNewsVo>> mNewsCache;
    /**
     * Hospital lists keyed by the tag codes "hos" and "shewei"; like mNewsCache, it is replaced by
     * a fresh map in initData, so pull-to-refresh fetches again.
     */
    private HashMap<String, ArrayList<HomeHosVo>> hosCache;
    /**
     * Page number of the last news request, shared by all tags: reset to 1 for a fresh load and
     * incremented for each load-more.
     */
    private int mNewsPage;

    private MallNestedScrollView scrollView;
    private Dialog dialog;
    /**
     * Request body that JudgeStateTask and SaveCardNoTask each send as their only parameter.
     */
    private CardBaseRequestVo requestVo;

    String storeHeader;
    SwipeRefreshLayout refresh_layout;//下拉刷新
    public Guide cardGuide, doctorGuide, payGuide, recordGuide, knowGuide1, knowGuide2, knowGuide3, knowGuide4;//新手引导

    private SumbitFamilyApplyTask sumbitFamilyApplyTask;
    private UpLoadBannerIDTask upLoadBannerIDTask;
    private IsHavaCardTask isHavaCardTask;

    /**
     * Removes the receiver from both the global and the local broadcast managers, matching the two
     * registrations made in onAttach.
     */
    @Override
    public void onDetach() {
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // intentFilter receives system-wide broadcasts; localFilter is used only with
        // LocalBroadcastManager, so its actions (card info and the login results) arrive only from
        // inside this process.
        IntentFilter intentFilter = new IntentFilter();
        IntentFilter localFilter = new IntentFilter();//本应用发出的，只收应用内广播
        intentFilter.addAction("com.dallavan.mhealthp.home.activity_myinfo");
        intentFilter.addAction("com.dallavan.mhealthp.home.record");
        intentFilter.addAction("com.dallavan.mhealthp.home.update");
        intentFilter.addAction("com.dallavan.mhealthp.app.report.read");
        intentFilter.addAction("action_banner_home");
        localFilter.addAction("com.dallavan.mhealthp.my.card.applycard.cardInfo");
        localFilter.addAction("aijk_login_success");
        localFilter.addAction("aijk_params_incomplete");
        localFilter.addAction("aijk_login_failed");
        localFilter.addAction("aijk_login_cancel");
        intentFilter.addAction("com.dallavan.mhealthp.message.homecount");
        intentFilter.addAction("com.dallavan.hcn.pub.fragment.gettodayappointtask.success");//挂号成功
        intentFilter.addAction("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel");//取消挂号
        intentFilter.addAction("com.dallavan.mhealthp.sign.signcomplete");//签约成功
        intentFilter.addAction("com.dallavan.mhealthp.news.praised");//点赞
        intentFilter.addAction("com.dallavan.mhealthp.sign.cancel");//取消签约
        intentFilter.addAction("com.dallavan.mhealthp.push.message");//推送消息
        intentFilter.addAction("com.dallavan.mhealthp.my.family.apply.fudancard");//复旦申请成功

        // The same receiver instance goes into both registrations, which is why onDetach can
        // remove it from both with one reference.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, localFilter);
    }

    /**
     * Routes each broadcast by its action. Most branches re-run one or two tasks: card changes
     * refresh device info, appointment changes refresh the message pages, sign changes refresh the
     * sign record, and a push refreshes the unread count. Login results only show a toast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new card number from SaveCardNoTask, or from elsewhere in the app, is kept in
            // healthcardNo, and then the device info is fetched again so that LocalDataUtil gets
            // fresh user, properties and card data.
            if ("com.dallavan.mhealthp.my.card.applycard.cardInfo".equals(intent.getAction())) {
                String cardNum = intent.getStringExtra("result");
                healthcardNo = cardNum;
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.my.family.apply.fudancard")) {
                UserInfoVo userInfoVo = (UserInfoVo) intent.getSerializableExtra("vo");
                // The virtual card number is copied only when the broadcast user has the same
                // mpiId as the logged-in user; a family member's card leaves the current user
                // untouched. The device refresh runs in either case.
                if (userInfoVo != null && userInfoVo.mpiId.equals(AppApplication.userInfoVo.mpiId)) {
                    AppApplication.userInfoVo.virtualCardNum = userInfoVo.virtualCardNum;
                }
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.app.report.read")) {
            } else {
                if (intent.getAction().equals("aijk_login_success")) {
                    Toast.makeText(baseContext, "登录成功", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("aijk_login_failed")) {
                    Toast.makeText(baseContext, "登录失败", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("aijk_params_incomplete")) {
                    Toast.makeText(baseContext, "信息不全", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("aijk_login_cancel")) {
                    Toast.makeText(baseContext, "已取消登录", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel")) {
                    // The running instances are cancelled first, so that an older response cannot
                    // rebuild mesViews after the newer one; new tasks start only when a logged-in
                    // user with an mpiId exists.
                    AsyncTaskUtil.cancelTask(getFamilyApplyTask);
                    AsyncTaskUtil.cancelTask(getNotGoHosTask);
                    if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                        getFamilyApplyTask = new GetFamilyApplyTask();
                        getFamilyApplyTask.execute();

                        getNotGoHosTask = new GetNotGoHosTask();
                        getNotGoHosTask.execute();
                    }
                } else if (intent.getAction().equals("com.dallavan.hcn.pub.fragment.gettodayappointtask.success")) {
                    // After a successful booking, the refresh is delayed by 5000 ms and done by
                    // the handler; the message is empty because the handler ignores its content.
                    handler.sendMessageDelayed(handler.obtainMessage(), 5000);
                } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.signcomplete")) {
                    getApplyInfoTask = new GetApplyInfoTask();
                    getApplyInfoTask.execute();
                } else if (intent.getAction().equals("com.dallavan.mhealthp.news.praised")) {
                    // Index of the liked item, as sent back by the detail screen (defaults to 0).
                    // Only the model's count is raised and the adapter is not notified, so the new
                    // number shows when the row is next bound.
                    int position = intent.getIntExtra("position", 0);
                    newsAdapter.getList().get(position).praiseCount += 1;
                } else if (intent.getAction().equals("com.dallavan.mhealthp.message.homecount")) {
                    int count = intent.getIntExtra("message_count", 0);
                    setMessageNum(count);
                } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.cancel")) {
                    getApplyInfoTask = new GetApplyInfoTask();
                    getApplyInfoTask.execute();
                } else if (intent.getAction().equals("com.dallavan.mhealthp.push.message")) {
                    getDataTask = new GetDataTask();
                    getDataTask.execute();
                }
            }
        }
    };

    /**
     * Every message runs the same refresh as the appointment-cancel branch: it cancels, then
     * restarts the family-application and not-visited tasks. Its only sender here is the 5-second
     * delayed message for a successful booking.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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


    /**
     * Count 0 or negative hides the badge; 1 to 99 show the number, for example 42 shows "42"; 100
     * or more show "..." to keep the badge small.
     */
    private void setMessageNum(int msgCount) {
        if (msgCount > 0) {
            numText.setVisibility(View.VISIBLE);
            if (msgCount > 99) {
                numText.setText("...");
            } else {
                numText.setText(String.valueOf(msgCount));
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView holds the inflated root; findView and the later lookups search inside it.
        mainView = inflater.inflate(R.layout.home4, container, false);
        return mainView;
    }

    LayoutInflater mLayoutInflater;

    /**
     * The order matters: findView must come before initBanner, because initBanner uses
     * vp_viewpager, and initBanner creates adSwitchTask before onResume posts it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        // The last stored coordinates, "" when none are stored; the hospital tasks and the
        // smart-doctor URL read these fields later.
        mLatitude = SessionData.getObject(mContext, "SP_LATITUDE", "").toString();
        mLongitude = SessionData.getObject(mContext, "SP_LONGITUDE", "").toString();
        initBanner();
        // Doctor types are requested only for a logged-in user; the result is stored app-wide
        // rather than shown here.
        if (AppApplication.loginUserVo != null) {
            getDoctorTypeTask = new GetDoctorTypeTask();
            getDoctorTypeTask.execute();
        }
        // With no network, nothing is requested at startup; pull-to-refresh calls initData again
        // later.
        if (CommonUtil.isNetworkAvailableWithNoToast(baseContext)) {
            initData();
        }
    }

    /**
     * Copies the identity fields of the logged-in user into a new FamilyVo and makes it the
     * app-wide selected person. When the info is incomplete, nothing changes, so any earlier
     * selection stays.
     */
    private void initSelectFamilyVo() {
        if (hasCompleteInfo()) {
            UserInfoVo userInfoVo = AppApplication.userInfoVo;
            FamilyVo vo = new FamilyVo();
            vo.sex = userInfoVo.sex;
            vo.dob = userInfoVo.dob;
            vo.personName = userInfoVo.personName;
            vo.mpiId = userInfoVo.mpiId;
            vo.certificate = userInfoVo.certificate;
            vo.virtualCardNum = userInfoVo.virtualCardNum;
            AppApplication.selectFamilyVo = vo;
        }
    }

    /**
     * Looks up every view used later, attaches click handling, and configures the banner pager,
     * the pull-to-refresh, the news list and both adapters, and the scroll-driven title bar. Ids
     * passed together with this fragment are expected to have a case in onClick.
     */
    public void findView() {
        numText = (BadgeView) $(R.id.cv_message);
        numText.setVisibility(View.GONE);
        $(R.id.iv_inhos, this);
        $(R.id.homefrag_mydoctor, this);
        $(R.id.homefrag_wollet, this);
        $(R.id.homefrag_health_page, this);
        $(R.id.home_blood_center, this);
        $(R.id.home_trade_compensate, this);
        $(R.id.homefrag_house_service, this);
        $(R.id.homefrag_baby_service, this);
        addClickEffect($(R.id.ll_scan, this));
        addClickEffect($(R.id.ll_massage, this));
        // On KitKat and later, the top bar also covers the status bar. For example, a 72px status
        // bar plus 50dp (150px at density 3) gives a 222px bar.
        if (ApiUtils.isKitKat()) {
            int stateBarHeight = ViewUtil.getStateBarHeight(mContext);
            $(R.id.ll_top).getLayoutParams().height = stateBarHeight + DensityUtil.dip2px(mContext, 50.0F);
            // The extra background behind the status bar is shown on KitKat and later except on
            // Marshmallow and the two named system variants.
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                VISIBLE($(R.id.supportbg));
            }
        }
        ll_scan = (LinearLayout) mainView.findViewById(R.id.ll_scan);
        ll_scan.setOnClickListener(this);
        ll_item = (LinearLayout) mainView.findViewById(R.id.ll_item);
        ll_appoint_tody = (LinearLayout) mainView.findViewById(R.id.ll_appoint_tody);
        rl_appointment_register = (RelativeLayout) mainView.findViewById(R.id.rl_appointment_register);
        rl_appointment_register.setOnClickListener(this);
        rl_report_find = (RelativeLayout) mainView.findViewById(R.id.rl_report_find);
        rl_report_find.setOnClickListener(this);
        iv_call_num = (RelativeLayout) mainView.findViewById(R.id.iv_call_num);
        iv_call_num.setOnClickListener(this);
        iv_payment = (RelativeLayout) mainView.findViewById(R.id.iv_payment);
        iv_payment.setOnClickListener(this);
        pager_appoint_mes = (ViewPager) mainView.findViewById(R.id.pager_appoint_mes);
        mesAdapter = new HomePagerAdapter(mesViews);
        pager_appoint_mes.setAdapter(mesAdapter);
        pager_appoint_mes.removeOnPageChangeListener(new MyOnPageChangeListener());
        $(R.id.iv_intelligent, this);
        vp_viewpager = (ViewPager) mainView.findViewById(R.id.vp_viewpager);
        // 取卡类型为03的卡号
        if (AppApplication.cardVoList != null && AppApplication.cardVoList.size() != 0) {
            // Scans every stored card and keeps the number of the last card of type "03", since
            // later matches overwrite earlier ones; with no such card, healthcardNo keeps its
            // earlier value.
            for (int i = 0; i < AppApplication.cardVoList.size(); i++) {
                CardVo cardVo = AppApplication.cardVoList.get(i);
                if (cardVo != null && "03".equals(cardVo.cardType)) {
                    healthcardNo = cardVo.cardNo;
                }
            }
        }
        $(R.id.ll_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, AppointSearchActivity.class);
                startActivity(intent);
            }
        });
        // The spinner is started by the swipe and stopped in onPostExecute of GetFamilyApplyTask,
        // GetHeathyNewsTask or the two hospital tasks, whichever finishes.
        refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.actionbar_bg);
        int offset = DensityUtil.dip2px(mContext, 50.0F);
        // The spinner starts 50dp down and settles at 100dp, below the top bar instead of under
        // it.
        refresh_layout.setProgressViewOffset(true, offset, offset * 2);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // For example, 10dp at density 2.75 is 27.5px, which Math.round makes 28px.
        pagerMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F,
                getResources().getDisplayMetrics()));
        moreNews = (TextView) mainView.findViewById(R.id.index_more_news);
        addClickEffect(moreNews);
        moreNews.setOnClickListener(this);
        listView = (RecyclerView) $(R.id.healthy_news);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        listView.setHasFixedSize(true);
        listView.addItemDecoration(new RecyclerDivider());
        // Nested scrolling is off, so the outer MallNestedScrollView does all the scrolling;
        // paging is therefore driven by the outer scroll listener and not by the RecyclerView.
        listView.setNestedScrollingEnabled(false);
        newsAdapter = new HealthyNewsAdapterV2(getActivity());
        otheradapter = new HomeHosAdapter(getActivity());
        // A news tap logs an event and opens the detail screen with request code 100, passing the
        // item and its position; the position is what later comes back in the "praised" broadcast.
        newsAdapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View v, Object o, final int position) {
                MobclickAgent.onEvent(mContext, "kHealthInfoJMKey");
                final HealthyNewsVo newsVo = (HealthyNewsVo) o;
                Intent intent = new Intent(baseContext, HealthyNewsDetailActivity.class);
                intent.putExtra("key1", 701);
                intent.putExtra("key2", newsVo);
                intent.putExtra("key3", true);
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
                // 延迟刷新阅读数
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised on the local model after 500 ms, so the row shows the higher read
                        // count when the user comes back without reloading the list.
                        newsVo.readCount++;
                        newsAdapter.notifyItemChanged(position);
                    }
                }, 500L);
            }
        });
        // Maps a list row to the hospital screen's model; localOrgId goes into hosOrgCode.
        otheradapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View v, Object o, int position) {
                HomeHosVo homeHosVo = (HomeHosVo) o;
                HotHospitalVo hotHospitalVo = new HotHospitalVo();
                hotHospitalVo.orgId = homeHosVo.orgId;
                hotHospitalVo.hosOrgCode = homeHosVo.localOrgId;
                hotHospitalVo.fullName = homeHosVo.fullName;
                Intent intent = new Intent(baseContext, HospitalActivity.class);
                intent.putExtra("vo", hotHospitalVo);
                startActivity(intent);
            }
        });
        scrollView = (MallNestedScrollView) $(R.id.scrollView);
        final View titleBg = $(R.id.title_backgroud);
        titleBg.setBackgroundColor(Color.WHITE);
        // The title background starts fully transparent over the banner; the scroll listener below
        // fades it in.
        ViewHelper.setAlpha(titleBg, 0.0F);
        // Each scroll event does two things: it may start loading the next news page, and it sets
        // the title bar's opacity from scrollY.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滑到底部时加载下一页资讯
                boolean atBottom = !ViewCompat.canScrollVertically(v, 1);
                boolean doneShown = $(R.id.healthy_news_done).getVisibility() == View.VISIBLE;
                boolean loadingShown = $(R.id.healthy_news_loading).getVisibility() == View.VISIBLE;
                // At the bottom (no further downward scroll), a page is requested only if neither
                // the "loading" nor the "done" footer is visible. Showing "loading" before
                // starting the task keeps repeated scroll events from starting more than one
                // request, and the "done" footer stops paging once a page comes back empty.
                if (atBottom && !doneShown && !loadingShown) {
                    VISIBLE($(R.id.healthy_news_loading));
                    // Passes true as the load-more flag together with the current tag; the task
                    // runs on the parallel executor.
                    AsyncTaskCompat.executeParallel(new GetHeathyNewsTask(), true, mTagCode);
                }
                // 标题栏随滑动渐显
                int distance = AppApplication.getWidthPixels() / 2 - $(R.id.ll_top).getHeight();
                // distance is half the screen width, which is the banner height, minus the top bar
                // height, so opacity reaches 1 when the banner has scrolled under the bar. For
                // example, width 1080 and a 222px bar give 318: scrollY 159 gives 0.5, and scrollY
                // 400 gives 1.26, which is clamped to 1.
                float ratio = Float.parseFloat("" + scrollY) / distance;
                float alpha = ratio > 1.0F ? 1.0F : ratio;
                ViewHelper.setAlpha(titleBg, alpha);
                // Above 0.6 opacity the bar is mostly white, so the search box and icons switch to
                // dark versions to stay visible.
                if (alpha > 0.6F) {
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
        int widthPixels = AppApplication.getWidthPixels();
        // Banner height is half the screen width, for example 540px on a 1080px screen; the title
        // fade above relies on the same value.
        $(R.id.pageLayout).getLayoutParams().height = widthPixels / 2;
        if (AppApplication.hasAuthed()) {
            GONE($(R.id.unauthorized_report));
        } else {
            GONE($(R.id.unauthorized_report));
        }
        ((RealtimeImageView) $(R.id.iv_contect_service)).setOnClick(new RealtimeImageView.Onclick() {
            @Override
            public void onclick() {
                // Builds a one-number list and hands it to call(), which shows the list dialog and
                // requests the call permission.
                phoneNo = new ArrayList<>();
                phoneNo.add("12320");
                if (!StringUtils.isEmpty(phoneNo)) {
                    call(phoneNo);
                }
            }
        });
    }

    /**
     * Marks the fragment as loaded on the first call only; later calls return at once.
     */
    @Override
    public void startHint() {
        if (isLoaded) {
            return;
        }
        isLoaded = true;
    }

    @Override
    public void endHint() {
    }

    /**
     * Restarts the banner rotation, then refreshes the sign record when the user info is complete,
     * then re-selects the current user as the family member.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        startTurnning();
        if (hasCompleteInfo()) {
            getApplyInfoTask = new GetApplyInfoTask();
            getApplyInfoTask.execute();
        }
        initSelectFamilyVo();
    }

    /**
     * Stops the banner rotation so no ticks are posted while the fragment is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
        enTurnning();
    }

    /**
     * If a rotation is already on, its pending tick is removed first, so only one chain of ticks
     * ever runs; the first advance happens 5000 ms after resuming.
     */
    private void startTurnning() {
        if (turnning) {
            enTurnning();
        }
        turnning = true;
        vp_viewpager.postDelayed(adSwitchTask, 5000);
    }

    /**
     * Removing the callback cancels a pending tick; clearing the flag also stops a tick that has
     * already started from re-posting itself.
     */
    private void enTurnning() {
        turnning = false;
        vp_viewpager.removeCallbacks(adSwitchTask);
    }

    /**
     * Refreshes everything that depends on the user: the message pages and not-visited count (only
     * with an mpiId), the archive hint by auth state, then the sign record and the unread count.
     */
    @Override
    public void handleUserData() {
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            getFamilyApplyTask = new GetFamilyApplyTask();
            getFamilyApplyTask.execute();
            getNotGoHosTask = new GetNotGoHosTask();
            getNotGoHosTask.execute();
        }
        // The archive hint is shown only to users who are not authenticated; the report hint is
        // hidden in both cases.
        if (AppApplication.hasAuthed()) {
            GONE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        } else {
            VISIBLE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        }

        // Unlike the tasks above, these two run without the mpiId check; GetApplyInfoTask sends ""
        // as the user id when no one is logged in.
        getApplyInfoTask = new GetApplyInfoTask();
        getApplyInfoTask.execute();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    /**
     * Resets only the state this screen shows: with getSignState false, the doctor shortcut
     * ignores any stored applyInfoVo, and the badge and message pager disappear.
     */
    @Override
    public void logout() {
        getSignState = false;
        numText.setVisibility(View.GONE);
        pager_appoint_mes.setVisibility(View.GONE);
    }

    /**
     * Logs event when it is non-empty, and builds an intent for cls only when none is given. The
     * "type" extra is always set to AppApplication.isArea, which overwrites any "type" already on
     * a passed intent.
     */
    private void openIntent(String event, Class cls, Intent intent) {
        if (!TextUtils.isEmpty(event)) {
            MobclickAgent.onEvent(baseContext, event);
        }
        if (intent == null) {
            intent = new Intent(getActivity(), cls);
        }
        intent.putExtra("type", AppApplication.isArea);
        startActivity(intent);
    }

    /**
     * True only when a user info object exists and its mpiId is non-empty; many shortcuts show the
     * complete-info dialog when this is false.
     */
    public boolean hasCompleteInfo() {
        return AppApplication.userInfoVo != null && AppApplication.userInfoVo != null &&
                !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
    }

    /**
     * 获取签约信息异步任务
     */
    private class GetApplyInfoTask extends AsyncTask<Void, Void, ResultModel<ApplyInfoVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The request carries a fixed service key followed by the user id, or "" when no user is
         * logged in.
         */
        @Override
        protected ResultModel<ApplyInfoVo> doInBackground(Void... params) {
            List<Object> pp = new ArrayList<>();
            pp.add("hcn.zhongshan");
            if (loginUserVo != null) {
                pp.add(loginUserVo.userId);
            } else {
                pp.add("");
            }

            return HttpApi2.parserData(ApplyInfoVo.class, "*.jsonRequest", "pcn.residentSignService", "querySignApplyInfo", pp);
        }

        @Override
        protected void onPostExecute(ResultModel<ApplyInfoVo> result) {
            super.onPostExecute(result);

            // The record is kept only when its status is present and not "3", "4", "5", "8" or
            // "9"; any other outcome clears it. For example, status "2" is kept, so the doctor
            // shortcut opens MyDoctorActivity, while status "3" clears it and the shortcut goes to
            // the preference path.
            if (result.statue == 1 && result.data != null) {
                if (result.data != null && result.data.getStatus() != null &&
                        !result.data.getStatus().equals("3") &&
                        !result.data.getStatus().equals("4") && !result.data.getStatus().equals("5") && !result.data.getStatus().equals("8") &&
                        !result.data.getStatus().equals("9")) {
                    applyInfoVo = result.data;
                    if (!result.data.getStatus().equals("1")) {
                        result.data.getStatus().equals("6");
                    }
                } else {
                    if (applyInfoVo != null) {
                        applyInfoVo = null;
                    }
                }
            } else {
                if (applyInfoVo != null) {
                    applyInfoVo = null;
                }
                // On failure, the record is cleared and the server's message is shown as a toast.
                result.showToast(baseContext);
            }
            // Set on every outcome, so after the first response the doctor shortcut relies on
            // applyInfoVo, even when that is null.
            getSignState = true;
        }
    }


    /**
     * Asks the server whether the logged-in user has a health card and opens the matching screen.
     * It needs AppApplication.userInfoVo to be set, because doInBackground reads its mpiId. The
     * loading dialog opened in onPreExecute is closed at the end of onPostExecute on every path.
     */
    private class IsHavaCardTask extends AsyncTask<Void, Void, ResultModel<IsHavaCardVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity2) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<IsHavaCardVo> doInBackground(Void... params) {
            ArrayList<Object> pp = new ArrayList<>();
            pp.add("1");
            pp.add(AppApplication.userInfoVo.mpiId);
            return HttpApi.parserData(IsHavaCardVo.class, "*.jsonRequest", "hcn.healthpaycardService", "checkHealthCard", pp);
        }

        @Override
        protected void onPostExecute(ResultModel<IsHavaCardVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null && !result.data.equals("")) {
                        // Flag "1" opens the card screen for the current user; any other flag
                        // shows a toast and opens the application screen with the user passed in.
                        switch (result.data.flag) {
                            case "1":
                                Intent intent =new Intent(getActivity(),CardHealthAccessActivity.class);
                                intent.putExtra("vo",AppApplication.userInfoVo);
                                startActivity(intent);
                                break;
                            default:
                                //居民健康卡
                                MobclickAgent.onEvent(baseContext, "healthCardApply");
                                Toast.makeText(baseContext, "您还未开通居民健康卡", Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent(getActivity(), FDCDApplyActivity.class);
                                intent1.putExtra("vo", AppApplication.userInfoVo);
                                getActivity().startActivity(intent1);
                                break;
                        }
                    } else {
                        //居民健康卡
                        MobclickAgent.onEvent(baseContext, "healthCardApply");
                        // Without data, the application screen opens without the user object.
                        Intent intent = new Intent(getActivity(), FDCDApplyActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            ((MainTabActivity2) getActivity()).closeLoadingDialog();
        }
    }

    /**
     * Fetches the enabled doctor types and stores them app-wide through setDoctorTypes for other
     * screens; failures show the server message.
     */
    private class GetDoctorTypeTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DoctorTypeBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<DoctorTypeBean>> doInBackground(Void... params) {
            List<Object> pp = new ArrayList<>();

            // The only filter sent is isEnable = "1".
            Map<String, String> map = new HashMap<>();
            map.put("isEnable", "1");
            pp.add(map);
            return HttpApi2.parserArray(DoctorTypeBean.class, "*.jsonRequest", "pcn.pcnDoctortypeService", "page", pp);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<DoctorTypeBean>> result) {
            super.onPostExecute(result);

            if (result.statue == 1 && result.list != null) {
                AppApplication.appApplication.setDoctorTypes(result.list);
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * 获取消息数量异步任务
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MessageVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Takes no parameters; the server returns one count entry per message category.
         */
        @Override
        protected ResultModel<ArrayList<MessageVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(MessageVo.class, "*.jsonRequest", "hcn.notification",
                    "getAllNotificationCount", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MessageVo>> result) {
            super.onPostExecute(result);
            if (result.statue == 1 && result != null) {
                // The badge changes only for a non-empty list, so an empty list leaves the
                // previous badge as it was.
                if (result.list != null && result.list.size() > 0) {
                    int count = caculateMsgCount(result.list);
                    setMessageNum(count);
                }
            } else {
                Toast.makeText(baseContext, "获取消息数量失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds up the count field of every entry; for example 3, 0 and 7 give 10, and an empty list
     * gives 0.
     */
    private int caculateMsgCount(List<MessageVo> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += list.get(i).count;
        }
        return count;
    }

    /**
     * Returns with a toast when there is no number. Otherwise it keeps the list for
     * permissiongranted and shows it as a dialog. Tapping an entry saves the tapped view and
     * requests CALL_PHONE with code 5, which the permission library routes to the method annotated
     * with that code.
     */
    public void call(List<String> phoneNo) {
        if (phoneNo == null || phoneNo.size() == 0) {
            Toast.makeText(baseContext, "暂无服务热线", Toast.LENGTH_LONG).show();
            return;
        }
        this.phoneNo = phoneNo;
        ((MainTabActivity2) getActivity()).showListDialog("服务热线", phoneNo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone = v;
                PermissionRequest.requestPermissions(HomeFragment3.this, 5, permission.CALL_PHONE);
            }
        });
    }

    private View callPhone;
    private List<String> phoneNo;

    /**
     * Runs after the library reports request 5 granted. It reads the chosen index from the tapped
     * view's tag, which the list dialog is expected to set, and dials that entry.
     */
    @PermissionGranted(5)
    public void permissiongranted() {
        if (callPhone == null || phoneNo == null || phoneNo.size() <= 0) {
            return;
        }
        int position = (int) callPhone.getTag();
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo.get(position)));
        // ACTION_CALL needs this permission at run time, so the check is repeated right before
        // starting the call.
        if (ActivityCompat.checkSelfPermission(getActivity(), permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getActivity().startActivity(intent);
    }

    /**
     * 新手指导
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //新手引导
        if (StringUtil.isEmpty(TPreferences.getInstance().getStringData("guide_home")) ||
                !"1".equals(TPreferences.getInstance().getStringData("guide_home"))) {
            // While the "guide_home" preference is not "1", a global layout listener is attached
            // to the window's decor view; on the first layout pass it removes itself.
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The removal method was renamed in Jelly Bean, so older releases call
                            // the deprecated name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }
    }

    /**
     * Every callback is empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Appends one row per appointment to ll_appoint_tody without clearing it, so the caller must
     * clear the container first.
     */
    private void initAppointTody(List<AppointTodyListVo> list) {
        for (int i = 0; i < list.size(); i++) {
            final AppointTodyListVo vo = list.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_appoint_tody, null);
            // Expects startDt and endDt as a date, one space, then a time of at least hours and
            // minutes. For example, "D 08:30:00" and "D 09:00:00" give "08:30-09:00  D".
            String[] sta = vo.startDt.split(" ");
            String[] st = sta[1].split(":");
            String[] en = vo.endDt.split(" ")[1].split(":");
            String time = st[0] + ":" + st[1] + "-" + en[0] + ":" + en[1] + "  " + sta[0];

            TextView tv_appoint_time = (TextView) view.findViewById(R.id.tv_appoint_time);
            tv_appoint_time.setText(time);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(vo.doctorName);
            TextView hospital = (TextView) view.findViewById(R.id.hospital);
            hospital.setText(vo.organizationName);

            view.findViewById(R.id.tv_all_appoint).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(baseContext, "regEvaluation");// 预约
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    startActivity(intent);
                }
            });
            // The last row hides its divider, so the list does not end with a line.
            if (i == list.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            ll_appoint_tody.addView(view);
        }
    }

    /**
     * Starts every home request. The banner list comes first, then the message pages (only with an
     * mpiId), then the splash banner. Finally it empties both caches and loads the tags, whose
     * handler selects the first tag and so refetches its list.
     */
    private void initData() {
        // 先请求轮播图；
        getBannerListTask = new GetBannerListTask();
        getBannerListTask.execute();

        // 获取家庭成员申请及预约消息
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            // The spinner of a pull-to-refresh is stopped in this task's onPostExecute, or by the
            // news or hospital task.
            getFamilyApplyTask = new GetFamilyApplyTask();
            getFamilyApplyTask.execute();
        }

        // 获取开屏广告；
        getLoadingBananer();

        // Caches are replaced before the tag task starts, so the simulated first-tag click misses
        // the cache and goes to the network.
        mNewsCache = new HashMap<>();
        hosCache=new HashMap<>();
        // Runs on the parallel executor, so the tag request does not wait for the serial tasks
        // started above.
        AsyncTaskCompat.executeParallel(new GetNewsDataTask());

    }

    /**
     * Builds the tag strip: server tags, with built-in tags inserted around them, of which the
     * first six are shown. It then selects the first one, which loads its list.
     */
    private void initTags(@Nullable ArrayList<TagVo> list) {

        TagVo hos = new TagVo();
        hos.tagCode = "hos";
        hos.tagName = "医院";

        TagVo shewie = new TagVo();
        shewie.tagCode = "shewei";
        shewie.tagName = "社卫";

        TagVo tui = new TagVo();
        tui.tagCode = "";
        tui.tagName = "推荐";

        // The "latest" tag uses code "0"; the "recommended" tag above has code "", which makes
        // GetHeathyNewsTask call the untagged method.
        TagVo news = new TagVo("0", 0, "最新", "hcn.zhongshan", "healthNewsType", -1);

        // A null or empty server list becomes a new list, so only built-in tags are shown.
        if (com.ralvomex.xlibs.utils.StringUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        // "Latest" is always first and "recommended" always second.
        list.add(0, news);

        list.add(1, tui);
        // With no server tags, the list is [latest, recommended, hos, shewei].
        if (list.size() == 2) {
            list.add(2, hos);
            list.add(3, shewie);
        } else {
            // Otherwise hospital and community tags go to index 4 and 5, or to the end when the
            // list is shorter. With server tags A, B, C the list becomes [latest, recommended, A,
            // B, hos, shewei, C], and C is not shown. With only A, hos lands at min(4, 3) = 3 and
            // shewei at min(5, 4) = 4.
            list.add(Math.min(4, list.size()), hos);
            list.add(Math.min(5, list.size()), shewie);
        }

        final LinearLayout home_news_tag = (LinearLayout) $(R.id.home_news_tag);
        // Old tag views are removed, so a repeat call (for example after a refresh) does not add a
        // second strip.
        home_news_tag.removeAllViews();
        // Set to a fixed value that differs from the first tag's code "0", so the simulated click
        // on the first tag gets past the equality check in its listener and loads the list.
        mTagCode = "010101000100011001";
        // At most six tags (index 0 to 5) are shown. Each listener resets all tags to gray, colors
        // the tapped one with the theme color, records its code and loads its list. After the
        // loop, the first tag is clicked in code so that it starts selected.
        for (int i = 0; i < list.size() && i <= 5; i++) {
            final TagVo tagVo = list.get(i);
            final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.fragment_home_new_tag,
                    home_news_tag, false);
            textView.setText(tagVo.tagName);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tag again does nothing.
                    if (TextUtils.equals(mTagCode, tagVo.tagCode)) {
                        return;
                    }
                    // 选中变色。
                    for (int index = 0; index < home_news_tag.getChildCount(); index++) {
                        ((TextView) home_news_tag.getChildAt(index)).setTextColor(ContextCompat.getColor(mContext, R.color.grayTxt));
                    }
                    ((TextView) v).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                    mTagCode = tagVo.tagCode;

                    // false means a first-page load, so the news task resets mNewsPage to 1.
                    chooseNetInterface(false, mTagCode);
                }
            });
            home_news_tag.addView(textView, i);
        }

        // 模拟点击，默认选中第一个标签；
        home_news_tag.getChildAt(0).performClick();
    }

    /**
     * Picks the adapter and data source for a tag. "hos" and "shewei" use the hospital adapter and
     * their own tasks; any other code uses the news adapter. A cache hit fills the adapter and
     * returns without a request; "more" affects only the news request.
     */
    private void chooseNetInterface(boolean more, String tagCode) {
        // 1、切换adapter；
        if ("hos".equals(tagCode)) {
            // The adapter is swapped before any data arrives, so the list briefly shows whatever
            // the shared hospital adapter last held.
            listView.setAdapter(otheradapter);
            if (hosCache.get(tagCode) != null) {
                otheradapter.clear();
                otheradapter.addItems(hosCache.get(tagCode));
                return;
            }
            // No cache entry means this tag has not loaded yet in this refresh, or its last result
            // was empty; the task caches non-empty results.
            AsyncTaskCompat.executeParallel(new PMSelectHospitalTask(), new Void[0]);

        } else if ("shewei".equals(tagCode)) {

            listView.setAdapter(otheradapter);
            if (hosCache.get(tagCode) != null) {
                otheradapter.clear();
                otheradapter.addItems(hosCache.get(tagCode));
                return;
            }
            AsyncTaskCompat.executeParallel(new PMSelectSheWeiTask(), new Void[0]);
        } else {
            listView.setAdapter(newsAdapter);
            // 2、请求接口并填充；
            if (mNewsCache.get(tagCode) != null) {
                // The cache holds only the first page, so after switching back, later pages load
                // again through scrolling.
                newsAdapter.clear();
                newsAdapter.addItems(mNewsCache.get(tagCode));
                return;
            }
            // Runs on the parallel executor with the flag first and the tag second, the order that
            // doInBackground reads them.
            AsyncTaskCompat.executeParallel(new GetHeathyNewsTask(), more, tagCode);
        }
    }

    /**
     * Set from a type "03" card in findView and from the card-info broadcast, and reset to "" when
     * saving the card fails.
     */
    private String healthcardNo = "";// 健康卡号

    private GetAppInfoByDeviceTask getAppInfoByDeviceTask;

    /**
     * Dispatches shortcut taps by view id. Many cases share the same guards: isLogin(view) ends
     * the tap when it returns false, and incomplete user info opens the complete-info dialog. Only
     * then does the case open its target screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.index_more_news://
                MobclickAgent.onEvent(mContext, "kHealthyNewsMoreAction");
                startActivity(new Intent(baseContext, HealthyNewsActivity.class));
                break;
            case R.id.ll_scan:
                if (!isLogin(view)) {
                    return;
                }
                // Scanning needs both a login and complete info before the camera is checked.
                if (!hasCompleteInfo()) {
                    ((MainTabActivity2) getActivity()).showPerfectInfoDialog(view);
                    return;
                }
                // With the camera allowed, scanning starts at once; otherwise permission is
                // requested with code 7, which onRequestPermissionsResult checks.
                if (ContextCompat.checkSelfPermission(mContext, permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    ((MainTabActivity2) getActivity()).scanLogin();
                } else {
                    String[] strings = new String[]{permission.CAMERA};
                    ActivityCompat.requestPermissions(getActivity(), strings, 7);
                }
                break;
            case R.id.rl_report_find:// 报告查询
                if (!isLogin(view)) {
                    return;
                }
                // The selected family member is set to the current user before the report screen
                // opens.
                initSelectFamilyVo();
                Intent intent2 = new Intent(baseContext, WebChangePatientActivity.class);
                intent2.putExtra("title", "报告查询");
                intent2.putExtra("type", "rl_report_find"); // 报告查询
                // 初始化URL
                String SeachUrl;
                // Without complete info, the base URL is used as is. Otherwise the certificate
                // number and then "&healthcardNo=" with the virtual card number are appended, and
                // name and ID are passed as extras; this path needs certificate to be non-null.
                if (!hasCompleteInfo()) {
                    SeachUrl = Constants.REPORD_SEE_URL;
                } else {
                    SeachUrl = Constants.REPORD_SEE_URL + AppApplication.userInfoVo.certificate.certificateNo
                            + "&healthcardNo=" + AppApplication.userInfoVo.virtualCardNum;
                    intent2.putExtra("username", AppApplication.userInfoVo.personName);
                    intent2.putExtra("idcard", AppApplication.userInfoVo.certificate.certificateNo);
                }
                intent2.putExtra("url", SeachUrl);
                startActivity(intent2);
                break;
            case R.id.rl_file:
                MobclickAgent.onEvent(mContext, "myEHR");
                if (!isLogin(view)) {
                    return;
                }
                openIntent(null, HealthPicActivity.class, null);
                break;
            case R.id.rl_appointment_register:// 预约挂号
                // 判断是否第一次预约;
                String firstAppoint = TPreferences.getInstance().getStringData("firstAppoint");
                // A stored "1" skips the booking protocol and goes straight to hospital and
                // department choice; any other value, including none, shows the protocol first.
                if ("1".equals(firstAppoint)) {
                    Intent home = new Intent(mContext, AppointByHosAndDeptActivity.class);
                    home.putExtra("type", AppApplication.isArea);
                    startActivity(home);
                } else {
                    startActivity(new Intent(mContext, AppointProtocolActivity.class));
                }
                break;
            case R.id.iv_point:// 接种点
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                startActivity(new Intent(baseContext, VaccineAddressActivity.class));
                break;

            case R.id.iv_inhos://住院预交费
                openIntent(null, InHosActivity.class, null);
                break;
            case R.id.iv_call_num:// 叫号
                if (!isLogin(view)) {
                    return;
                }
                // The first argument is the analytics event logged before the queue screen opens.
                openIntent("takeLineUp", QueueOfHosActivity.class, null);
                break;
            case R.id.iv_born_bed:
                if (!isLogin(view)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity2) getActivity()).showPerfectInfoDialog();
                    return;
                }
                openIntent(null, BornBedFindActivity.class, null);
                break;
            case R.id.iv_payment:// 缴费
                if (!isLogin(view)) {
                    return;
                }
                openIntent("payment", PMPayTypeActivity.class, null);
                break;

            case R.id.homefrag_mydoctor: // 我的签约医生
                // Without a login, the first-sign screen opens. With the sign state known and a
                // kept record, statuses "2" and "7" open the doctor screen for that record's
                // mpiId, and other statuses open resident choice. Otherwise the "hasSign"
                // preference decides.
                if (AppApplication.loginUserVo == null) {
                    startActivity(new Intent(baseContext, FirstsignActivity.class));
                } else if (getSignState && applyInfoVo != null) {
                    if (!hasCompleteInfo()) {
                        ((MainTabActivity2) getActivity()).showPerfectInfoDialog(view);
                        return;
                    } else {
                        if ("2".equals(applyInfoVo.getStatus()) || "7".equals(applyInfoVo.getStatus())) {
                            intent = new Intent(baseContext, MyDoctorActivity.class);
                            intent.putExtra("mpiId", applyInfoVo.getMpiId());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(baseContext, ChooseResidentActivity.class));
                        }
                    }
                } else {
                    // The first tap without a record opens the first-sign screen, and the
                    // preference is then set to "1", so later taps go to resident choice. The
                    // early return for incomplete info skips setting it.
                    String signall = TPreferences.getInstance().getStringData("hasSign");
                    if (signall != null && signall.equals("1")) {
                        if (!hasCompleteInfo()) {
                            ((MainTabActivity2) getActivity()).showPerfectInfoDialog(view);
                            return;
                        } else {
                            startActivity(new Intent(baseContext, ChooseResidentActivity.class));
                        }
                    } else {
                        startActivity(new Intent(baseContext, FirstsignActivity.class));
                    }
                    TPreferences.getInstance().setStringData("hasSign", "1");
                }
                break;

            case R.id.homefrag_wollet: // 我的钱包
                showToast("还未开通");
                break;

            case R.id.homefrag_health_page: // 健康主页
                startActivity(new Intent(baseContext, HomeHealthMesActivity.class));
                break;

            case R.id.home_blood_center: // 血液中心
                startActivity(new Intent(baseContext, BloodCenterActivity.class));
                break;

            case R.id.iv_more:
                startActivity(new Intent(baseContext, HomeMoreButtonActivity.class));
                break;

            case R.id.iv_intelligent:
                // Without complete info, the smart-doctor index opens; otherwise its web page is
                // built from the coordinates stored in onActivityCreated.
                if (!hasCompleteInfo()) {
                    IntentHelper.openClass(baseContext, HalfDoctorIndex.class);
                    return;
                }
                initSelectFamilyVo();
                Intent intent1 = new Intent(mContext, HalfDoctorH5Ac5.class);
                intent1.putExtra("title", "");
                String intelligentUrl = HalfDoctorH5Ac5.buildUrl(mLatitude, mLongitude);
                LogCat.w(intelligentUrl);
                intent1.putExtra("url", intelligentUrl);
                openIntent("doctorFindEasy", HalfDoctorH5Ac5.class, intent1);
                break;

            case R.id.home_trade_compensate:
                if (!isLogin(view)) {
                    return;
                }
                startActivity(new Intent(baseContext, SarasofCheckActivity.class));
                break;

            case R.id.ll_massage:
                if (!isLogin(view)) {
                    return;
                }
                startActivity(new Intent(baseContext, MassageListActivity.class));
                break;

            case R.id.homefrag_house_service:
                if (!isLogin(view)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity2) getActivity()).showPerfectInfoDialog(view);
                    return;
                }
                Intent intent5 = new Intent(baseContext, WebActivity.class);
                intent5.putExtra("title", "延续护理");
                intent5.putExtra("show_close", true);
                // The query string is built by plain string joining: the user's name is used as
                // both user_name and patient_name, and the phone number as both user_phone and
                // patient_phone. It needs phoneNo and certificate to be set.
                String serviceUrl = Constants.LATER_SERVICE_URL

                        + "user_phone=" + AppApplication.userInfoVo.phoneNo
                        + "&user_name=" + AppApplication.userInfoVo.personName
                        + "&patient_name=" + AppApplication.userInfoVo.personName
                        + "&patient_IDcard=" + AppApplication.userInfoVo.certificate.certificateNo
                        + "&patient_phone=" + AppApplication.userInfoVo.phoneNo;
                intent5.putExtra("old_man", "later_service");
                intent5.putExtra("url", serviceUrl);
                startActivity(intent5);
                break;
            case R.id.homefrag_baby_service:
                if (!isLogin(view)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity2) getActivity()).showPerfectInfoDialog(view);
                    return;
                }
                startActivity(new Intent(baseContext, BabyAndMotherActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first-sign notice at most once at a time. Close only dismisses it, and the button
     * dismisses it and opens resident choice.
     */
    public void showFirstSignDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(baseContext, R.style.alertDialogTheme);
        View firstSign = LayoutInflater.from(baseContext).inflate(R.layout.dialog_first_sign, null);
        // Full screen width, with the height set by the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Taps outside do not close it, so the user must use one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(firstSign, params);
        TextView tv_sing_content = (TextView) dialog.findViewById(R.id.textview);
        Button bt_sign_ok = (Button) dialog.findViewById(R.id.button);
        ImageView img_close = (ImageView) dialog.findViewById(R.id.imageview);
        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Three font spans: the middle phrase is highlighted in a second color and the rest uses
        // the base color.
        tv_sing_content.setText(Html.fromHtml("<font color='#323232'>" + "在线家庭医生签约功能目前仅开放 " +
                "<font color='#ffc347'>部分试点社区" + "<font color='#323232'>" +
                " ,后续将在全市开展、家庭医生您健康的守门人,敬请期待!"));
        bt_sign_ok.setOnClickListener(new OnClickListener() {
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
     * Shows the cached "0102" banner list when one exists, otherwise the built-in images;
     * GetBannerListTask may replace either later. AdSwitchTask is created here because
     * startTurnning posts it in onResume.
     */
    private void initBanner() {
        List<BannerVo> bannerList = LocalDataUtil.getInstance().getBannerList("0102");
        if (bannerList != null && bannerList.size() > 0) {
            initNetworkBanner(bannerList);
        } else {
            initLocalBanner();
        }
        // One instance is kept for the whole life of the fragment; AdSwitchTask re-posts this same
        // field, and enTurnning removes it by reference.
        adSwitchTask = new AdSwitchTask(vp_viewpager);
    }

    private void initLocalBanner() {
        localBannerImages = new ArrayList<>();
        localBannerlist=new ArrayList<>();

        // Three models pair by index with the three drawables added below. The first has only an
        // id and a link address; the other two have link type "04", a name and a video page
        // address.
        BannerVo vo2 = new BannerVo();
        vo2.id=3;
        vo2.linkAddress="three";
        localBannerlist.add(vo2);
        BannerVo vo1 = new BannerVo();
        vo1.id=1;
        vo1.linkType="04";
        vo1.name="电子健康卡";
        vo1.linkAddress="http://app.portal.example/hcn-web/appointprotocol.html#/healthcardvideo";
        localBannerlist.add(vo1);
        BannerVo vo0 = new BannerVo();
        vo0.id=2;
        vo0.linkType="04";
        vo0.name="健康武汉宣传片";
        vo0.linkAddress="http://app.portal.example/hcn-web/appointprotocol.html#/appadvertisvideo";
        localBannerlist.add(vo0);

        localBannerImages.add(R.drawable.banner33);
        localBannerImages.add(R.drawable.banner23);
        localBannerImages.add(R.drawable.banner13);
        homeBannerAdapter = new HomeBannerAdapter(getActivity(),localBannerImages,localBannerlist);
        // Up to three pages on each side stay alive, so neighbor images do not reload during
        // swipes.
        vp_viewpager.setPageMargin(pagerMargin);
        vp_viewpager.setOffscreenPageLimit(3);
        vp_viewpager.setAdapter(homeBannerAdapter);
        // Starts at position 1000; each tick of AdSwitchTask moves one position past the current
        // one.
        vp_viewpager.setCurrentItem(1000);
    }

    /**
     * Builds the banner from server models only, with no local images. It is also called from
     * GetBannerListTask's onPostExecute, so it returns when the fragment has no activity.
     */
    private void initNetworkBanner(List<BannerVo> banners) {
        if(getActivity()==null){
            return;
        }
        homeBannerAdapter = new HomeBannerAdapter(getActivity(), null, banners);
        vp_viewpager.setPageMargin(pagerMargin);
        vp_viewpager.setOffscreenPageLimit(3);
        vp_viewpager.setAdapter(homeBannerAdapter);
        vp_viewpager.setCurrentItem(1000);
        // Each click the adapter reports is sent to the server as a banner id through
        // UpLoadBannerIDTask.
        homeBannerAdapter.setUpLoadBannerIDListenter(new HomeBannerAdapter.UpLoadBannerIDListener() {
            @Override
            public void upLoadBannerID(int bannerId) {
                upLoadBannerIDTask = new UpLoadBannerIDTask();
                upLoadBannerIDTask.execute(String.valueOf(bannerId));
            }
        });
    }

    class GetBannerListTask extends AsyncTask<Void, Object, ResultModel<List<BannerVo>>> {
        @Override
        protected void onPostExecute(ResultModel<List<BannerVo>> result) {
            super.onPostExecute(result);
            // Only a successful non-empty list replaces the banner; it is also cached under
            // "0102", so initBanner shows it on the next start. Failures keep the current banner.
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                LocalDataUtil.getInstance().setBannerList("0102", result.list);
                initNetworkBanner(result.list);
            }
        }

        @Override
        protected ResultModel<List<BannerVo>> doInBackground(Void... params) {
            // The request sends a fixed client key and the banner position code "0102".
            List<Object> pp = new ArrayList<>();
            pp.add("hcn.zhongshan.patient_android");
            pp.add("0102");
            return HttpApi.parserArray(BannerVo.class,
                    "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", pp);
        }
    }

    /**
     * Advances the banner by one page and re-posts itself every 5000 ms while turnning is true.
     */
    class AdSwitchTask implements Runnable {
        /**
         * A weak reference, so a queued tick does not keep the pager alive after its views are
         * gone; when it has been cleared, the chain stops.
         */
        private final WeakReference<ViewPager> reference;

        AdSwitchTask(ViewPager viewPager) {
            this.reference = new WeakReference<ViewPager>(viewPager);
        }

        @Override
        public void run() {
            ViewPager viewPager = reference.get();
            if (viewPager != null && turnning) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                // Re-posts the adSwitchTask field and not this object by name; initBanner sets
                // that field to this same instance.
                viewPager.postDelayed(adSwitchTask, 5000L);
            }
        }
    }

    /**
     * Fetches the device's user, properties and card list and stores them in LocalDataUtil. It
     * sends no parameters, so the server identifies the device itself.
     */
    class GetAppInfoByDeviceTask extends AsyncTask<String, Object, ResultModel<DeviceVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<DeviceVo> doInBackground(String... params) {
            return HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null);
        }

        @Override
        protected void onPostExecute(ResultModel<DeviceVo> result) {
            // Missing or failed results are ignored silently; a success needs result.data to be
            // present.
            if (result == null) {
                return;
            }
            if (result.statue != 1) {
                return;
            }
            UserInfoVo userInfo = result.data.user;
            PropertiesVo properties = result.data.properties;
            LocalDataUtil.getInstance().setUserInfo(userInfo);
            LocalDataUtil.getInstance().setProperties(properties);
            // The card list is replaced only when the response has cards, so an empty list keeps
            // the stored cards.
            if (result.data.cards != null && result.data.cards.size() > 0) {
                LocalDataUtil.getInstance().setCardVoList(result.data.cards);
            }
        }
    }

    /**
     * Saves the card to the server from requestVo. On success it announces the new card number
     * with a local broadcast; on failure it clears healthcardNo. The loading dialog is shown in
     * onPreExecute and closed on every path.
     */
    private class SaveCardNoTask extends AsyncTask<Void, Void, ResultModel<SaveHcnReturnVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity2) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<SaveHcnReturnVo> doInBackground(Void... params) {
            List pp = new ArrayList<>();
            pp.add(requestVo);
            return HttpApi.parserData(SaveHcnReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService", "saveCardIdToHcn", pp);
        }

        @Override
        protected void onPostExecute(ResultModel<SaveHcnReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Status "1" sends the card number in a local "cardInfo" broadcast. This
                    // fragment's receiver takes that action from localFilter, stores the number
                    // and refreshes device info.
                    if ("1".equals(result.data.status)) {
                        Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardInfo");
                        intent.putExtra("result", result.data.healthCardId);
                        intent.setPackage(getActivity().getPackageName());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        Toast.makeText(baseContext, "武汉健康通保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure healthcardNo is cleared, so no old number is used afterwards.
                        healthcardNo = "";
                        Toast.makeText(baseContext, "武汉健康通保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ((MainTabActivity2) getActivity()).closeLoadingDialog();
        }
    }

    /**
     * The permission library gets the result first, so request 5 reaches permissiongranted.
     * Request code 7 (camera for scanning) is handled directly below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result, because the camera request asks for a single permission.
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((MainTabActivity2) getActivity()).scanLogin();
            } else {
                Toast.makeText(getActivity(), "关闭相机权限会影响扫一扫正常使用，可在设置中打开该权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs when the permission library reports request 12 denied, and asks the activity to show
     * its prompt for the camera permission.
     */
    @PermissionDenied(12)
    public void permissiondenied() {
        ((MainTabActivity2) getActivity()).showPermissionRequest("相机");
    }

    /**
     * Asks the server for the card status from requestVo and opens the matching screen. Missing
     * data, empty status or "0" open the card application; "4" and "5" only show a toast; any
     * other status saves the card through SaveCardNoTask.
     */
    private class JudgeStateTask extends AsyncTask<Void, Void, ResultModel<CardApplyReturnVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity2) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<CardApplyReturnVo> doInBackground(Void... params) {
            // requestVo is sent as the only parameter, the same body SaveCardNoTask sends.
            ArrayList list = new ArrayList();
            list.add(requestVo);
            return HttpApi.parserData(CardApplyReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService", "getHealthCardStatus", list);
        }

        @Override
        protected void onPostExecute(ResultModel<CardApplyReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Missing data is treated as not applied, so it opens the application screen.
                    if (result.data == null || result.data.equals("")) {
                        //点击健康卡
                        MobclickAgent.onEvent(baseContext, "healthCardApply");
                        Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        if (com.ralvomex.xlibs.utils.StringUtils.isEmpty(result.data.status)) {
                            MobclickAgent.onEvent(baseContext, "healthCardApply");
                            Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            switch (result.data.status) {
                                case "0"://未申请
                                    //点击健康卡
                                    MobclickAgent.onEvent(baseContext, "healthCardApply");
                                    Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                                    getActivity().startActivity(intent);
                                    break;

                                case "4"://已拉黑
                                    Toast.makeText(baseContext, "您已被拉黑", Toast.LENGTH_SHORT).show();
                                    break;

                                case "5"://已销户

                                    Toast.makeText(baseContext, "您已被销户", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    // 保存卡号
                                    saveCardNoTask = new SaveCardNoTask();
                                    // Any status other than 0, 4 or 5 means the card exists, so
                                    // its number is saved and the user is told the card is already
                                    // open.
                                    saveCardNoTask.execute();
                                    Toast.makeText(baseContext, "您已开通武汉健康通", Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        }
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            ((MainTabActivity2) getActivity()).closeLoadingDialog();
        }
    }

    /**
     * Appends one page per element; type 1 builds application pages and type 2 builds appointment
     * pages. The adapter is notified once, after all pages of the batch are added.
     */
    private void initAppointAndApplyMes(List list, int type) {
        for (int i = 0; i < list.size(); i++) {
            // The page index is the position inside this list; initAppiontAndApplyView adds
            // applyMesSize for type 2 to get the position in the whole pager.
            mesViews.add(initAppiontAndApplyView(list.get(i), type, list.size(), i));
        }
        mesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one pager page. For an application (type 1) it adds accept and reject buttons, each
     * behind a confirm dialog that sets result "1" or "0" and submits. For an appointment (type 2)
     * the row opens the booking history. Both types get left and right arrows that step through
     * the pager.
     */
    private View initAppiontAndApplyView(final Object obj, final int type, final int size, final int currentIndex) {
        LayoutInflater mInflater = LayoutInflater.from(baseContext);
        LinearLayout layoutHome = null;
        // The wrap layout is taken from an inflated container, which is only needed to reach it.
        LinearLayout viewpage = (LinearLayout) mInflater.inflate(R.layout.layout_home_grid, null);
        LinearLineWrapLayout wrapLayout = (LinearLineWrapLayout) viewpage.findViewById(R.id.appLayout);
        if (type == 1) {
            final FamilyApplyVo familyApplyVo = (FamilyApplyVo) obj;
            layoutHome = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.item_home_family_apply, null);
            TextView name = (TextView) layoutHome.findViewById(R.id.name);
            View confim = layoutHome.findViewById(R.id.famliy_apply_confrim);
            View unconfim = layoutHome.findViewById(R.id.famliy_apply_unconfrim);
            confim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainTabActivity2) getActivity()).showDialog("提示", "同意" + familyApplyVo.content,
                            "确定", "取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The choice is written into the shared model before it is
                                    // submitted; SumbitFamilyApplyTask reads it there.
                                    familyApplyVo.result = "1";
                                    sumbitFamilyApplyTask = new SumbitFamilyApplyTask();
                                    sumbitFamilyApplyTask.execute(familyApplyVo);
                                    ((MainTabActivity2) getActivity()).dialog.dismiss();
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainTabActivity2) getActivity()).dialog.dismiss();
                                }
                            });
                }
            });
            unconfim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainTabActivity2) getActivity()).showDialog("提示", "拒绝" + familyApplyVo.content,
                            "确定", "取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // "0" means rejected and "1" accepted; both go to the same
                                    // update request.
                                    familyApplyVo.result = "0";
                                    sumbitFamilyApplyTask = new SumbitFamilyApplyTask();
                                    sumbitFamilyApplyTask.execute(familyApplyVo);
                                    ((MainTabActivity2) getActivity()).dialog.dismiss();
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainTabActivity2) getActivity()).dialog.dismiss();
                                }
                            });
                }
            });
            name.setText(familyApplyVo.content);
        } else if (type == 2) {
            final AppointMesVo appointMesVo = (AppointMesVo) obj;
            layoutHome = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.item_home_appoint_tody, null);
            layoutHome.findViewById(R.id.ll_all).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    startActivity(intent);
                }
            });
            TextView name = (TextView) layoutHome.findViewById(R.id.name);
            name.setText(appointMesVo.regName);
            TextView hospital = (TextView) layoutHome.findViewById(R.id.hospital);
            hospital.setText(appointMesVo.organizationName);
            TextView tv_appoint_time = (TextView) layoutHome.findViewById(R.id.tv_appoint_time);
            tv_appoint_time.setText(appointMesVo.startDt);
        }

        View iv_right = layoutHome.findViewById(R.id.home_icon_right);
        View iv_left = layoutHome.findViewById(R.id.home_icon_left);
        // Appointment pages come after all application pages, so their global index adds
        // applyMesSize. For example, with 2 applications the first appointment is page 2.
        if (type == 2) {
            leftRightButton(currentIndex + applyMesSize, mesSize, iv_left, iv_right);
        } else {
            leftRightButton(currentIndex, mesSize, iv_left, iv_right);
        }
        wrapLayout.addView(layoutHome);
        // Removing the wrap layout from its inflated container clears its parent; a view that
        // still has a parent cannot be added to the pager.
        viewpage.removeAllViews();
        return wrapLayout;
    }

    /**
     * Hides an arrow at an end: no left arrow on page 0, no right arrow on the last page, neither
     * when there is only one page. For example, page 2 of 3 hides the right arrow, and its left
     * arrow moves to page 1.
     */
    private void leftRightButton(final int currentIndex, final int size, View iv_left, View iv_right) {
        if (currentIndex == 0) {
            iv_left.setVisibility(View.INVISIBLE);
        }
        if (size == currentIndex + 1) {
            iv_right.setVisibility(View.INVISIBLE);
        }
        if (size == 1) {
            iv_right.setVisibility(View.INVISIBLE);
            iv_left.setVisibility(View.INVISIBLE);
        }
        // The click checks repeat the bounds, so an arrow that is hidden but still clickable
        // cannot move past either end.
        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex + 1 == size) {
                    return;
                }
                pager_appoint_mes.setCurrentItem(currentIndex + 1);
            }
        });
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex - 1 < 0) {
                    return;
                }
                pager_appoint_mes.setCurrentItem(currentIndex - 1);
            }
        });
    }

    /**
     * Sends the user's accept or reject answer to a family application, and on success reloads the
     * message pages.
     */
    class SumbitFamilyApplyTask extends AsyncTask<FamilyApplyVo, Void, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(FamilyApplyVo... params) {
            List<Object> list = new ArrayList<>();
            FamilyApplyVo familyApplyVo = params[0];
            // Sends the application id, the current user's mpiId, the ids of both sides and the
            // "1"/"0" result as one map.
            Map<String, Object> param = new HashMap<>();
            param.put("applyId", familyApplyVo.applyId);
            param.put("mpiId", AppApplication.userInfoVo.mpiId);
            param.put("masterMpiId", familyApplyVo.masterId);
            param.put("memberMpiId", familyApplyVo.memberId);
            param.put("result", familyApplyVo.result);
            list.add(param);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.familyMemberApplyService",
                    "updateFamilyMemberApply", list);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            // The reload also needs a logged-in user with an mpiId, the same check used before
            // every GetFamilyApplyTask.
            if (result.statue == 1 && AppApplication.userInfoVo != null
                    && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                getFamilyApplyTask = new GetFamilyApplyTask();
                getFamilyApplyTask.execute();
            }
        }
    }

    /**
     * Loads pending family applications and appointments for the current mpiId and rebuilds the
     * message pager from them. It needs AppApplication.userInfoVo to be set, which every caller
     * shown checks first.
     */
    class GetFamilyApplyTask extends AsyncTask<String, Void, ResultModel<AppointAndApplyMesVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<AppointAndApplyMesVo> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            HashMap<String, String> param = new HashMap<>();
            param.put("mpiId", AppApplication.userInfoVo.mpiId);
            list.add(param);
            return HttpApi.parserData(AppointAndApplyMesVo.class, "*.jsonRequest", "hcn.registration",
                    "queryMessage", list);
        }

        @Override
        protected void onPostExecute(ResultModel<AppointAndApplyMesVo> result) {
            // Only a successful response clears and rebuilds the pages; a failure keeps the old
            // pages.
            if (result.statue == 1) {
                mesViews.clear();
                // When both lists are null the pager is hidden; the views list is empty, but the
                // adapter is not notified in this branch.
                if (result.data.applyVos == null && result.data.regprepareVos == null) {
                    pager_appoint_mes.setVisibility(View.GONE);
                } else if (getActivity() != null && !getActivity().isFinishing()) {
                    // A null list becomes empty, so the size sums and the page builders below do
                    // not need null checks.
                    if (result.data.applyVos == null) {
                        result.data.applyVos = new ArrayList<>();
                    }
                    if (result.data.regprepareVos == null) {
                        result.data.regprepareVos = new ArrayList<>();
                    }
                    // mesSize and applyMesSize must be set before any page is built, because the
                    // arrow logic reads both. For example, 1 application and 2 appointments give
                    // pages 0, 1 and 2, with the right arrow hidden on page 2.
                    mesSize = result.data.applyVos.size() + result.data.regprepareVos.size();
                    if (mesSize > 0) {
                        pager_appoint_mes.setVisibility(View.VISIBLE);
                    } else {
                        pager_appoint_mes.setVisibility(View.GONE);
                    }
                    applyMesSize = result.data.applyVos.size();
                    // Applications are added before appointments; the index offset in
                    // initAppiontAndApplyView depends on this order.
                    initAppointAndApplyMes(result.data.applyVos, 1);
                    initAppointAndApplyMes(result.data.regprepareVos, 2);
                }
            }
            // Stops the pull-to-refresh spinner on every outcome.
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Loads the latest bookings and lists them in ll_appoint_tody through initAppointTody.
     */
    class GetTodayAppointTask extends AsyncTask<String, Void, ResultModel<List<AppointTodyListVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<AppointTodyListVo>> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            return HttpApi.parserArray(AppointTodyListVo.class, "*.jsonRequest", "hcn.registration",
                    "getLatestRegInfoNew", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<AppointTodyListVo>> result) {
            if (result.statue == 1) {
                // The container is cleared on success even when the list is empty, so an empty
                // result removes old rows but leaves the container's visibility as it was.
                ll_appoint_tody.removeAllViews();
                if (result.list != null && result.list.size() > 0) {
                    // The rows are not built when the activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    initAppointTody(result.list);
                    VISIBLE(ll_appoint_tody);
                }
            }
        }
    }


    /**
     * Asks how many recent bookings are still unvisited, and sends an app-wide "not.gohos"
     * broadcast when there is at least one.
     */
    class GetNotGoHosTask extends AsyncTask<String, Void, ResultModel<Integer>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<Integer> doInBackground(String... params) {
            return HttpApi.parserData(Integer.class, "*.jsonRequest", "hcn.registration", "getLatestRegInfoCount", null);
        }

        @Override
        protected void onPostExecute(ResultModel<Integer> result) {
            // result.data is unboxed here, so a success is expected to carry a number.
            if (result.statue == 1 && result.data > 0) {
                Intent intent = new Intent();
                intent.setAction("com.dallavan.mhealthp.not.gohos");
                if (getActivity() != null)
                    getActivity().sendBroadcast(intent);
            }
        }
    }

    /**
     * Reports one banner click to the server and logs on success only; failures are ignored.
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
            List<Object> pl = new ArrayList<>();
            // The id travels as a String through execute and is parsed back to an int for the
            // request.
            pl.add(Integer.parseInt(params[0]));
            return HttpApi.parserData(NullModel.class, "*.jsonRequest",
                    "hcn.productBannerService", "countClicks", pl);
        }
    }

    private RelativeLayout ll_top;

    @Override
    protected void setImmerse() {

    }

    /**
     * Frees the held bitmap and cancels the tasks stored in these six fields through
     * AsyncTaskUtil.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled and the field nulled, so no later code can draw it.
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

    private View view1;
    private View view2;
    View viewDialog;
    Bitmap bitmap;
    Dialog builder;

    /**
     * Fetches the splash-screen banners (position "0101") on a plain background thread, because
     * the request blocks. On success it downloads the first image and stores the new list for the
     * next launch.
     */
    public void getLoadingBananer() {
        new Thread() {
            public void run() {
                List<Object> pp = new ArrayList<>();
                pp.add("hcn.zhongshan.patient_android");
                pp.add("0101");    //开屏广告是0101
                ResultModel<List<BannerVo>> bannerlist = HttpApi.parserArray(BannerVo.class,
                        "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", pp);
                // Nothing is stored or downloaded unless the request succeeds with at least one
                // banner.
                if (bannerlist.statue == 1 && bannerlist.list != null && bannerlist.list.size() > 0) {
                    List<BannerVo> localLoadingList = LocalDataUtil.getInstance().getBannerList("0101");
                    // The image is downloaded only when an earlier list is already stored; on the
                    // first run, only the new list is saved.
                    if (localLoadingList != null && localLoadingList.size() > 0) {
                        BannerVo bannerVo = localLoadingList.get(0);//获取本地存储的轮播图
                        BannerVo bannerVo2 = bannerlist.list.get(0);//请求接口返回的轮播图
                        String url = BitmapUtil.getBannerImagePath(String.valueOf(bannerVo.fileId));
                        File file = new File(url);
                        if (bannerVo2.fileId == bannerVo.fileId && file.exists()) {
                            downLoadLoadingBanner(bannerlist.list);
                        } else {
                            // 请求轮播图并且保存图片
                            downLoadLoadingBanner(bannerlist.list);
                        }
                    }
                    // Stored after any download is started, so the next comparison uses this
                    // response's first fileId.
                    LocalDataUtil.getInstance().setBannerList("0101", bannerlist.list);
                }
            }
        }.start();
    }

    /**
     * Loads the first banner's image with Picasso and saves it to disk under that banner's fileId.
     * The list must contain at least one item.
     */
    public void downLoadLoadingBanner(final List<BannerVo> list) {
        // The save happens in the callback, when the image has loaded; failure and prepare
        // callbacks do nothing.
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                //保存图片
                BitmapUtil.saveBannerBitmap(bitmap, Integer.toString(list.get(0).fileId));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        LogUtil.i("http://app.portal.example/hcn-web/upload/" + list.get(0).fileId);
        Activity activity = getActivity();
        // Called from a background thread; without an attached activity there is nothing to post
        // to, so it returns.
        if (activity == null) {
            return;
        }
        // Picasso's into() must be called on the main thread, so the load is posted there from the
        // background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //加载图片
                Picasso.with(AppApplication.getAppContext())
                        .load(BitmapUtil.platformUrl("http://app.portal.example/hcn-web/upload/"
                                + list.get(0).fileId))
                        .into(target);
            }
        });
    }

    /**
     * Code of the selected news tag. A news result is used only while this still equals the code
     * of its request, and the hospital tasks store their lists under this key.
     */
    private String mTagCode;
    private String mLatitude;
    private String mLongitude;

    /**
     * 健康资讯
     */
    class GetHeathyNewsTask extends AsyncTask<Object, Void, ResultModel<ArrayList<HealthyNewsVo>>> {
        /**
         * Read from the parameters in doInBackground and read again in onPostExecute, so both
         * phases see the same values.
         */
        boolean loadMore;
        String tagCode;

        @Override
        protected ResultModel<ArrayList<HealthyNewsVo>> doInBackground(Object... params) {
            List<Object> list = new ArrayList<>();
            // The first parameter is the load-more flag and the second is the tag code; missing
            // parameters keep the defaults of false and null.
            if (params.length > 0) {
                loadMore = (boolean) params[0];
            }
            if (params.length > 1) {
                tagCode = params[1].toString();
            }
            // The shared page counter changes on the worker thread: a fresh load goes back to page
            // 1, and two later load-mores request pages 2 and 3.
            if (loadMore) {

                mNewsPage++;
            } else {

                mNewsPage = 1;
            }

            // Ten items per page.
            HashMap<String, Object> item = new HashMap();
            item.put("pageNo", mNewsPage);
            item.put("pageSize", 10);
            String method;
            // A non-empty tag filters by category through the tagged method. The "recommended"
            // tag, whose code is "", uses the untagged method with no category.
            if (!TextUtils.isEmpty(tagCode)) {
                item.put("category", tagCode);
                method = "getPcnHealthNewsListForApp";
            } else {
                // 调用 不区分标签 接口；
                method = "getUpListForApp";
            }
            list.add(item);
            return HttpApi2.parserArray(HealthyNewsVo.class, "*.jsonRequest", "pcn.pcnHealthNewsService", method, list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyNewsVo>> result) {
            // A response whose tag is no longer the selected one is ignored, so a slow request
            // cannot overwrite the list of a tag chosen later.
            if (result != null && TextUtils.equals(tagCode, mTagCode)) {
                // An empty page during load-more shows the "done" footer, which stops further
                // paging; an empty first page empties the list.
                if (result.list == null || result.list.size() <= 0) { // 数据为空；
                    // 设置底部文字为完毕；
                    if (loadMore) {
                        VISIBLE($(R.id.healthy_news_done));
                    } else {
                        newsAdapter.clear();
                    }
                } else {
                    // Only a first page is cached and replaces the list; load-more pages are
                    // appended and are not cached.
                    if (!loadMore) {
                        mNewsCache.put(mTagCode, result.list);
                        newsAdapter.clear();
                    }
                    newsAdapter.addItems(result.list);
                    GONE($(R.id.healthy_news_done));
                }

            }

            // Always runs, so the "loading" footer goes away and the spinner stops even when the
            // response is ignored.
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Requests hospitals for the stored coordinates and shows them in the shared hospital adapter.
     */
    class PMSelectHospitalTask extends AsyncTask<Void, Void, ResultModel<List<HomeHosVo>>> {

        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(Void... voids) {

            List<Object> list = new ArrayList<>();
            HashMap<String, Object> item = new HashMap();
            // The coordinates are sent as the strings read from the session, "" when none were
            // stored.
            item.put("longitude", mLongitude);
            item.put("latitude", mLatitude);
            list.add(item);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "queryOrganizationBySequence", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> listResultModel) {

            // A non-empty result is cached under the tag selected when it arrives. Empty or failed
            // results clear the list without caching, so selecting the tag again retries the
            // request.
            if (listResultModel.statue == 1 && listResultModel.list != null && listResultModel.list.size() > 0) {
                hosCache.put(mTagCode, (ArrayList<HomeHosVo>) listResultModel.list);
                otheradapter.clear();
                otheradapter.addItems(listResultModel.list);
            } else {
                otheradapter.clear();
            }
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);

        }
    }

    /**
     * Same flow as PMSelectHospitalTask, with a different organization query.
     */
    class PMSelectSheWeiTask extends AsyncTask<Void, Void, ResultModel<List<HomeHosVo>>> {

        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(Void... voids) {

            List<Object> list = new ArrayList<>();
            HashMap<String, Object> item = new HashMap();
            item.put("longitude", mLongitude);
            item.put("latitude", mLatitude);
            list.add(item);
            // Only this method name differs from the hospital task.
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "querySocialHealthMapList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> listResultModel) {

            // Caching and clearing follow the same rules as in PMSelectHospitalTask.
            if (listResultModel.statue == 1 && listResultModel.list != null && listResultModel.list.size() > 0) {
                hosCache.put(mTagCode, (ArrayList<HomeHosVo>) listResultModel.list);
                otheradapter.clear();
                otheradapter.addItems(listResultModel.list);
            } else {
                otheradapter.clear();
            }
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * 请求标签tags
     */
    private class GetNewsDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<TagVo>>> {
        /**
         * Requests the server's tags of type "healthNewsType".
         */
        @Override
        protected ResultModel<ArrayList<TagVo>> doInBackground(Object... values) {
            List<Object> list = new ArrayList<>();
            list.add("healthNewsType");
            return HttpApi2.parserArray(TagVo.class, "*.jsonRequest", "pcn.pcnTagsService", "findList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<TagVo>> result) {
            // A failure leaves the list null, so initTags falls back to the built-in tags alone.
            ArrayList<TagVo> list=null;
            if (result != null && result.statue == 1) {
                list = result.list;
            }

            // Runs on every outcome, so the tag strip and its first list are always built.
            initTags(list);

        }
    }
}
