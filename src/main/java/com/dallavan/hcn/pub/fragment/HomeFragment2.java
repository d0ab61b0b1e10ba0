/*
 * Drives the app's home tab: a scrolling screen with an auto-advancing banner carousel, a
 * swipeable pager of family-application and appointment messages, service shortcuts, and a tagged
 * list that shows either news or nearby hospitals, with load-more. Data comes from inner AsyncTask
 * subclasses that call the HttpApi/HttpApi2 JSON services in the background and update views in
 * onPostExecute; many of them are restarted by broadcasts the fragment registers in onAttach.
 * Setup order matters: onCreateView inflates the layout, then onActivityCreated runs findView to
 * bind views and adapters, and only then initBanner and initData, which use them. Shared state
 * includes the per-tag caches mNewsCache and hosCache, the selected tag mTagCode, the page counter
 * mNewsPage, and the counts mesSize/applyMesSize that place the message pager's arrows.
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
import com.dallavan.hcn.pub.activity.HomeMoreButtonActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.appoint.AppointProtocolActivity;
import com.dallavan.hcn.pub.activity.app.appoint.AppointSearchActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosAndDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.app.map.HospitalActivity;
import com.dallavan.hcn.pub.activity.app.map.MapServiceActivity;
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
 * 主页
 */
public class HomeFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Bitmap held by the fragment and released in onDestroy, where it is recycled and cleared if
     * non-null.
     */
    Bitmap bitmap;

    private RelativeLayout rl_appointment_register, rl_report_find, rl_access, hos_orgin_map, iv_payment,
            iv_call_num;
    private RecyclerView listView;
    public Map<String, Integer> map = new HashMap<>();
    /**
     * Carousel run flag: startTurnning sets it and posts AdSwitchTask, enTurnning clears it, and
     * AdSwitchTask reposts itself only while it is true, so clearing it also stops a run already
     * in progress from continuing the loop.
     */
    private boolean turnning;
    /**
     * Parallel lists filled by initLocalBanner: the drawable at index i is the image for the
     * BannerVo at the same index, so both lists must keep the same length and order.
     */
    List<Integer> localBannerImages = new ArrayList<>();
    List<BannerVo> localBannerlist = new ArrayList<>();
    /**
     * Gap between carousel pages in pixels, computed once in findView from 10dp and applied by
     * both banner initialisers.
     */
    private int pagerMargin;
    private TextView moreNews;
    private RelativeLayout ll_top;

    public Guide knowGuide1;
    public Guide knowGuide2;
    public Guide knowGuide3;
    public Guide knowGuide4;
    public Guide doctorGuide;
    public Guide payGuide;
    public Guide cardGuide;
    public Guide recordGuide;
    private LinearLayout ll_scan;
    private LinearLayout ll_item;
    private LinearLayout ll_appoint_tody;
    ApplyInfoVo applyInfoVo;
    IndexVo indexVo;
    /**
     * Code of the tag currently selected in the tag bar. Tag clicks compare against it to ignore
     * repeat taps, the load-more trigger passes it to GetHeathyNewsTask, and result callbacks use
     * it as the cache key and to drop replies for a tag that is no longer selected.
     */
    private String mTagCode;
    private View view1;
    private View view2;
    Dialog builder;
    private List<View> viewList;
    private HomePagerAdapter mesAdapter;
    /**
     * Number of family-application pages at the front of the message pager; appointment pages
     * follow them, so their arrow logic adds this offset to their own index.
     */
    private int applyMesSize;
    /**
     * Total pages in the message pager, applications plus appointments, used to hide the right
     * arrow on the last page.
     */
    private int mesSize;
    private int currentPosition = 0;
    private Dialog dialog;
    private View isHave_fudan_dot;
    View viewDialog;
    View msgHeaderView;
    View msgMyInfoView;
    View msgRecordView;
    private View payView;
    /**
     * Health card number kept by the fragment: seeded in findView from the cached card list,
     * replaced by the card-info broadcast, and reset to "" when SaveCardNoTask reports failure.
     */
    private String healthcardNo = "";
    /**
     * Location strings read from session storage in onActivityCreated; sent with the hospital and
     * community queries and used to build the smart-doctor URL.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Request body passed as the single parameter of both JudgeStateTask and SaveCardNoTask.
     */
    private CardBaseRequestVo requestVo;
    private HomeBannerAdapter homeBannerAdapter;
    private MallNestedScrollView scrollView;
    /**
     * 刷新控件
     */
    SwipeRefreshLayout refresh_layout;
    LayoutInflater mLayoutInflater;

    /**
     * The most recently started instance of each task is kept in these fields so it can be
     * cancelled through AsyncTaskUtil.cancelTask, as onDestroy and the refresh handler do;
     * starting a new one overwrites the reference.
     */
    private SumbitFamilyApplyTask sumbitFamilyApplyTask;
    private GetAppInfoByDeviceTask getAppInfoByDeviceTask;
    private GetNotGoHosTask getNotGoHosTask;
    private SaveCardNoTask saveCardNoTask;//保存卡
    private UpLoadBannerIDTask upLoadBannerIDTask;
    private GetFamilyApplyTask getFamilyApplyTask;
    private GetBannerListTask getBannerListTask;
    GetApplyInfoTask getApplyInfoTask;
    GetDataTask getDataTask;
    GetHeathyNewsTask heathyNewsTask;
    /**
     * Set to true by GetApplyInfoTask once it finishes, whether or not the request succeeded, and
     * back to false on logout.
     */
    boolean getSignState;
    private JudgeStateTask judgeStateTask;
    private IsHavaCardTask isHavaCardTask;
    private HealthyNewsAdapterV2 newsAdapter;
    private HomeHosAdapter otheradapter;
    GetDoctorTypeTask getDoctorTypeTask;//获取医生类型

    // 轮播
    private AdSwitchTask adSwitchTask;
    private ViewPager vp_viewpager;
    private ViewPager pager_grid;
    private ViewPager pager_appoint_mes;

    /**
     * Pages shown by mesAdapter in the message pager. GetFamilyApplyTask clears it,
     * initAppointAndApplyMes appends one page per message and then notifies the adapter.
     */
    private ArrayList<View> mesViews = new ArrayList<>();
    private ImageView[] imageViews;
    private List<View> moduleView = new ArrayList<>();
    String storeHeader;

    /**
     * Number of the last requested news page: GetHeathyNewsTask resets it to 1 for a fresh load
     * and increments it for load-more, so a first load asks for page 1 and two later bottom
     * scrolls ask for pages 2 and 3.
     */
    private int mNewsPage;
    /**
     * Unregisters the receiver from both the Context registry and LocalBroadcastManager, matching
     * the two registrations made in onAttach, so broadcasts stop reaching the fragment once it is
     * detached.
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
        // Two filters share one receiver: filter is registered on the Context, so it receives
        // broadcasts sent through sendBroadcast; localFilter goes to LocalBroadcastManager, so the
        // card-info and login-result actions arrive only from senders inside this process, such as
        // SaveCardNoTask.
        IntentFilter filter = new IntentFilter();
        IntentFilter localFilter = new IntentFilter();//本应用发出的，只收应用内广播
        filter.addAction("com.dallavan.mhealthp.home.activity_myinfo");
        filter.addAction("com.dallavan.mhealthp.home.record");
        filter.addAction("com.dallavan.mhealthp.home.update");
        filter.addAction("com.dallavan.mhealthp.app.report.read");
        filter.addAction("action_banner_home");
        localFilter.addAction("com.dallavan.mhealthp.my.card.applycard.cardInfo");//保存成功，获得健康通码
        localFilter.addAction("aijk_login_success");
        localFilter.addAction("aijk_params_incomplete");
        localFilter.addAction("aijk_login_failed");
        localFilter.addAction("aijk_login_cancel");
        //我的消息数量刷新
        filter.addAction("com.dallavan.mhealthp.message.homecount");
        //有约诊及申请
        filter.addAction("com.dallavan.hcn.pub.fragment.gettodayappointtask.success");
        //没有约诊及申请
        filter.addAction("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel");
        //签约完成
        filter.addAction("com.dallavan.mhealthp.sign.signcomplete");
        //新闻已被点赞
        filter.addAction("com.dallavan.mhealthp.news.praised");
        //签约取消
        filter.addAction("com.dallavan.mhealthp.sign.cancel");
        //推送过来的有消息
        filter.addAction("com.dallavan.mhealthp.push.message");
        //亲友提交申请
        filter.addAction("com.dallavan.mhealthp.my.family.apply.fudancard");

        getActivity().registerReceiver(broadcastReceiver, filter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, localFilter);

    }

    /**
     * Badge rule: 5 shows "5", 120 shows "...", and 0 or a negative number hides the badge.
     */
    private void setMessageNum(int num) {
        if (num > 0) {
            numText.setVisibility(View.VISIBLE);
            if (num > 99)
                numText.setText("...");
            else
                numText.setText(String.valueOf(num));
        } else {
            numText.setVisibility(View.GONE);
        }
    }

    BadgeView numText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in mainView so findView and the $ lookups can reach child views later;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        mainView = inflater.inflate(R.layout.home3, container, false);
        return mainView;
    }

    /**
     * Runs after onCreateView, so the layout exists. findView must come first because initBanner
     * and initData use the pager, list, adapters and refresh layout it binds; the coordinates are
     * read before initData so the hospital queries started later from the tag bar have them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        // A missing value comes back as the "" default, so the coordinates end up as empty strings
        // rather than null.
        mLatitude = SessionData.getObject(mContext, "SP_LATITUDE", "").toString();
        mLongitude = SessionData.getObject(mContext, "SP_LONGITUDE", "").toString();
        initBanner();
        // Doctor types are requested only when a login user exists; GetDoctorTypeTask stores them
        // through AppApplication.setDoctorTypes.
        if (AppApplication.loginUserVo != null) {
            getDoctorTypeTask = new GetDoctorTypeTask();
            getDoctorTypeTask.execute();
        }
        // Without a network initData is skipped here; the pull-to-refresh listener set in findView
        // calls it again, so the banners, messages and news can still load later.
        if (CommonUtil.isNetworkAvailableWithNoToast(baseContext)) {
            initData();
        }
    }

    /**
     * When the user has an mpiId, copies the logged-in user's identity fields into a new FamilyVo
     * and sets it as AppApplication.selectFamilyVo, so the account holder is the selected patient
     * before the report query or smart-doctor page opens; without an mpiId the current selection
     * is left unchanged.
     */
    private void initSelectFamilyVo() {
        if (hasCompleteInfo()) {
            UserInfoVo userInfoVo = AppApplication.userInfoVo;
            FamilyVo familyVo = new FamilyVo();
            familyVo.sex = userInfoVo.sex;
            familyVo.dob = userInfoVo.dob;
            familyVo.personName = userInfoVo.personName;
            familyVo.mpiId = userInfoVo.mpiId;
            familyVo.certificate = userInfoVo.certificate;
            familyVo.virtualCardNum = userInfoVo.virtualCardNum;
            AppApplication.selectFamilyVo = familyVo;
        }
    }

    /**
     * Binds the layout's views, routes their clicks to this fragment's onClick, creates the news
     * and hospital adapters, and wires refresh and scroll behaviour. Called once from
     * onActivityCreated, before any task updates these views.
     */
    public void findView() {
        numText = (BadgeView) $(R.id.cv_message);
        isHave_fudan_dot = $(R.id.isHave_fudan_dot);
        numText.setVisibility(View.GONE);
        $(R.id.iv_inhos, this);
        addClickEffect($(R.id.ll_scan, this));
        addClickEffect($(R.id.ll_massage, this));
        // On KitKat and later the top bar is made 50dp plus the status bar height tall, so its
        // content sits below the status bar while its background extends behind it.
        if (ApiUtils.isKitKat()) {
            $(R.id.ll_top).getLayoutParams().height =
                    DensityUtil.dip2px(mContext, 50) + ViewUtil.getStateBarHeight(mContext);
            // 魅族、小米、6.0系统支持沉浸式，其余显示状态栏背景
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                // On the other systems a separate background view is shown behind the status bar
                // area.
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
        rl_access = (RelativeLayout) mainView.findViewById(R.id.rl_access);
        rl_access.setOnClickListener(this);
        iv_call_num = (RelativeLayout) mainView.findViewById(R.id.iv_call_num);
        iv_call_num.setOnClickListener(this);
        //院内地图
        hos_orgin_map = (RelativeLayout) mainView.findViewById(R.id.hos_orgin_map);
        hos_orgin_map.setOnClickListener(this);
        iv_payment = (RelativeLayout) mainView.findViewById(R.id.iv_payment);
        iv_payment.setOnClickListener(this);
        pager_appoint_mes = (ViewPager) mainView.findViewById(R.id.pager_appoint_mes);

        // The message pager shows mesViews through HomePagerAdapter; the list starts empty and is
        // filled later by GetFamilyApplyTask.
        mesAdapter = new HomePagerAdapter(mesViews);
        pager_appoint_mes.setAdapter(mesAdapter);
        pager_appoint_mes.removeOnPageChangeListener(new MyOnPageChangeListener());

        $(R.id.iv_intelligent, this);

        vp_viewpager = (ViewPager) mainView.findViewById(R.id.vp_viewpager);

        // Scans the cached cards for type "03"; when several match the last one wins, and with no
        // match healthcardNo stays "".
        if (AppApplication.cardVoList != null && AppApplication.cardVoList.size() != 0) {
            for (int i = 0; i < AppApplication.cardVoList.size(); i++) {
                CardVo cardVo = AppApplication.cardVoList.get(i);
                if (cardVo != null && "03".equals(cardVo.cardType)) {
                    healthcardNo = cardVo.cardNo;
                }
            }
        }
        $(R.id.ll_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(baseContext, AppointSearchActivity.class);
                startActivity(intent);
            }
        });
        // Pull-to-refresh reruns initData; the news, hospital and family-application callbacks
        // each call setRefreshing(false), so the spinner stops when the first of them finishes.
        refresh_layout = (SwipeRefreshLayout) mainView.findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.actionbar_bg);
        // The spinner travels from 50dp to 100dp below the top so it appears under the top bar; at
        // density 3 that is 150px to 300px.
        final int offset = DensityUtil.dip2px(mContext, 50);
        refresh_layout.setProgressViewOffset(true, offset, 2 * offset);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // 10dp converted to pixels and rounded: 20px at density 2, 30px at density 3.
        pagerMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics()));
        moreNews = (TextView) mainView.findViewById(R.id.index_more_news);
        addClickEffect(moreNews);
        moreNews.setOnClickListener(this);

        // One RecyclerView serves both lists; chooseNetInterface swaps between newsAdapter and
        // otheradapter. Nested scrolling is off so the outer scroll view does the scrolling, which
        // is what lets its listener detect the bottom for load-more.
        listView = (RecyclerView) $(R.id.healthy_news);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        listView.setHasFixedSize(true);
        listView.addItemDecoration(new RecyclerDivider());
        listView.setNestedScrollingEnabled(false);

        newsAdapter = new HealthyNewsAdapterV2(getActivity());
        otheradapter = new HomeHosAdapter(getActivity());
        // Opens the news detail for result with request code 100, passing the item and its
        // position. After 500 ms the local readCount is increased and just that row is rebound, so
        // the list shows the new count without a refetch.
        newsAdapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View view, Object data, final int position) {
                MobclickAgent.onEvent(mContext, "kHealthInfoJMKey");
                final HealthyNewsVo item = (HealthyNewsVo) data;
                Intent intent = new Intent(baseContext, HealthyNewsDetailActivity.class);
                intent.putExtra("key1", 701);
                intent.putExtra("key2", item);
                intent.putExtra("key3", true);
                intent.putExtra("position", position);
                startActivityForResult(intent, 100);
                listView.postDelayed(new Runnable() {
                    public void run() {
                        item.readCount++;
                        newsAdapter.notifyItemChanged(position);
                    }
                }, 500);
            }
        });
        // Hospital and community rows open HospitalActivity; the row's localOrgId is carried over
        // as hosOrgCode together with orgId and fullName.
        otheradapter.setItemClick(new OnListItemPartClickListener() {
            @Override
            public void onListItemPartClick(View view, Object data, int position) {
                HomeHosVo vo = (HomeHosVo) data;
                HotHospitalVo hotHospitalVo = new HotHospitalVo();
                hotHospitalVo.orgId = vo.orgId;
                hotHospitalVo.hosOrgCode = vo.localOrgId;
                hotHospitalVo.fullName = vo.fullName;

                Intent intent = new Intent(baseContext, HospitalActivity.class);
                intent.putExtra("vo", hotHospitalVo);
                startActivity(intent);
            }
        });
        scrollView = (MallNestedScrollView) $(R.id.scrollView);
        // The title background starts white but fully transparent; the scroll listener raises its
        // alpha as the page scrolls down.
        final View titleBg = $(R.id.title_backgroud);
        titleBg.setBackgroundColor(Color.WHITE);
        ViewHelper.setAlpha(titleBg, 0);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // loadFull is true when the view cannot scroll further down. Load-more starts only
                // if both the "done" and loading footers are hidden; showing the loading footer
                // before starting the task stops later scroll events from launching a second
                // request until a callback hides it again.
                boolean loadFull = !ViewCompat.canScrollVertically(scrollView, 1);
                boolean loadOver = $(R.id.healthy_news_done).getVisibility() == View.VISIBLE;
                boolean loading = $(R.id.healthy_news_loading).getVisibility() == View.VISIBLE;
                if (loadFull && !loadOver && !loading) {
                    VISIBLE($(R.id.healthy_news_loading));
                    AsyncTaskCompat.executeParallel(new GetHeathyNewsTask(), true, mTagCode);
                }
                // The fade distance v is half the screen width, which is the banner height, minus
                // the top bar height. Example: width 1080 and a 222px bar give v = 318; scrollY
                // 159 gives alpha 0.5, and scrollY 318 or more gives 1.
                int v = AppApplication.getWidthPixels() / 2 - $(R.id.ll_top).getHeight();
                float p = Float.parseFloat("" + scrollY) / v;
                float alpha = (p > 1) ? 1 : p;
                ViewHelper.setAlpha(titleBg, alpha);
                // Past 60% opacity the search box and icons switch to dark variants so they stay
                // visible on the white bar; below it the light variants are restored.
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

        int widthPixels = AppApplication.getWidthPixels();
        View pageLayout = $(R.id.pageLayout);
        // The banner area is half the screen width tall, a 2:1 frame; the fade distance in the
        // scroll listener relies on this height.
        pageLayout.getLayoutParams().height = widthPixels / 2;

        // 未实名隐藏部分
        if (AppApplication.hasAuthed()) {
            GONE($(R.id.unauthorized_report));
        } else {
            GONE($(R.id.unauthorized_report));
        }
    }

    /**
     * Appends one page per entry and notifies the adapter once at the end. It does not clear
     * mesViews: GetFamilyApplyTask clears it first and calls this for applications before
     * appointments, so page indices line up with applyMesSize.
     */
    private void initAppointAndApplyMes(List list, int mesSign) {
        for (int i = 0; i < list.size(); i++) {
            mesViews.add(initAppiontAndApplyView(list.get(i), mesSign, list.size(), i));
        }
        mesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one message page. mesSign 1 treats the object as a FamilyApplyVo with accept and
     * reject buttons, 2 as an AppointMesVo linking to appointment history; callers pass only these
     * two values. The item goes into the appLayout child of a wrapper layout, and the wrapper is
     * then emptied so the returned appLayout has no parent and can be added to the pager.
     */
    private View initAppiontAndApplyView(Object object, int mesSign, int size, int index) {
        LayoutInflater from = LayoutInflater.from(baseContext);
        LinearLayout appoint_mes_item = null;
        LinearLayout view = (LinearLayout) from.inflate(R.layout.layout_home_grid, null);
        LinearLineWrapLayout wrap = (LinearLineWrapLayout) view.findViewById(R.id.appLayout);

        if (mesSign == 1) {
            final FamilyApplyVo familyApplyVo = (FamilyApplyVo) object;
            appoint_mes_item = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.item_home_family_apply, null);

            TextView name = (TextView) appoint_mes_item.findViewById(R.id.name);
            // Accepting asks for confirmation through MainTabActivity's dialog; on confirm the
            // result field is set to "1" and SumbitFamilyApplyTask sends it, and its success
            // reloads the message pages.
            appoint_mes_item.findViewById(R.id.famliy_apply_confrim).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainTabActivity) getActivity()).showDialog("提示", "同意" + familyApplyVo.content, "确定", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //同意亲友申请
                                    familyApplyVo.result = "1";
                                    sumbitFamilyApplyTask = new SumbitFamilyApplyTask();
                                    sumbitFamilyApplyTask.execute(familyApplyVo);
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            });
                }
            });
            // Rejecting follows the same path with result "0".
            appoint_mes_item.findViewById(R.id.famliy_apply_unconfrim).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainTabActivity) getActivity()).showDialog("提示", "拒绝" + familyApplyVo.content, "确定", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //拒绝亲友申请
                                    familyApplyVo.result = "0";
                                    sumbitFamilyApplyTask = new SumbitFamilyApplyTask();
                                    sumbitFamilyApplyTask.execute(familyApplyVo);
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MainTabActivity) getActivity()).dialog.dismiss();
                                }
                            });
                }
            });
            name.setText(familyApplyVo.content);
        } else if (mesSign == 2) {
            AppointMesVo appointMesVo = (AppointMesVo) object;
            appoint_mes_item = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.item_home_appoint_tody, null);
            appoint_mes_item.findViewById(R.id.ll_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                    startActivity(intent);
                }
            });

            TextView name = (TextView) appoint_mes_item.findViewById(R.id.name);
            TextView hospital = (TextView) appoint_mes_item.findViewById(R.id.hospital);
            TextView time = (TextView) appoint_mes_item.findViewById(R.id.tv_appoint_time);

            name.setText(appointMesVo.regName);
            hospital.setText(appointMesVo.organizationName);
            time.setText(appointMesVo.startDt);
        }
        View right = appoint_mes_item.findViewById(R.id.home_icon_right);
        View left = appoint_mes_item.findViewById(R.id.home_icon_left);
        // Appointment pages come after application pages, so their pager index is offset by
        // applyMesSize. Example: 2 applications and 3 appointments give mesSize 5; the third
        // appointment (index 2) is page 4, the last, so its right arrow is hidden.
        if (mesSign == 2) {
            leftRightButton(index + applyMesSize, mesSize, left, right);
        } else {
            leftRightButton(index, mesSize, left, right);
        }


        wrap.addView(appoint_mes_item);
        // Detaches appLayout from its wrapper, since a view that still has a parent cannot be
        // added to the pager.
        view.removeAllViews();
        return wrap;
    }

    /**
     * Hides the left arrow on the first page, the right arrow on the last, and both when there is
     * a single page, then makes each arrow move the pager one page. This method only hides arrows,
     * relying on freshly inflated arrows starting visible.
     */
    private void leftRightButton(final int index, final int mesSize, View left, View right) {
        // 第一项隐藏左按键，最后一项隐藏右按键
        if (index == 0) {
            left.setVisibility(View.INVISIBLE);
        }
        if (mesSize == index + 1) {
            right.setVisibility(View.INVISIBLE);
        }

        if (mesSize == 1) {
            right.setVisibility(View.INVISIBLE);
            left.setVisibility(View.INVISIBLE);
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bounds are checked again at click time, so tapping an arrow at an edge
                // leaves the pager where it is.
                if (index + 1 == mesSize) {
                    return;
                }
                pager_appoint_mes.setCurrentItem(index + 1);
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index - 1 < 0) {
                    return;
                }
                pager_appoint_mes.setCurrentItem(index - 1);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getBannerListTask = new GetBannerListTask();
        getBannerListTask.execute();
        // 亲友申请
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            getFamilyApplyTask = new GetFamilyApplyTask();
            getFamilyApplyTask.execute();
        }
        //获取启动页banner
        getLoadingBananer();
        mNewsCache = new HashMap<>();
        hosCache = new HashMap<>();
        AsyncTaskCompat.executeParallel(new GetNewsDataTask());
    }

    /**
     * Hospital and community lists keyed by tag code, "hos" or "shewei"; replaced by initData.
     */
    private HashMap<String, ArrayList<HomeHosVo>> hosCache;

    /**
     * 初始化标签列表：防止标签获取失败，在获取失败后依然初始化标签列表
     *
     * @param list
     */
    private void initTags(ArrayList<TagVo> list) {
        final TagVo hosTagVo = new TagVo();
        hosTagVo.tagCode = "hos";
        hosTagVo.tagName = "医院";
        final TagVo sheweiTagVo = new TagVo();
        sheweiTagVo.tagCode = "shewei";
        sheweiTagVo.tagName = "社卫";
        final TagVo tagVo4 = new TagVo();
        tagVo4.tagCode = "";
        tagVo4.tagName = "推荐";
        final TagVo tagVo = new TagVo("0", 0, "最新", "hcn.zhongshan", "healthNewsType", -1);
        if (StringUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        list.add(0, tagVo);
        list.add(1, tagVo4);
        if (list.size() == 2) {
            list.add(2, hosTagVo);
            list.add(3, sheweiTagVo);
        } else {
            list.add(Math.min(4, list.size()), hosTagVo);
            list.add(Math.min(5, list.size()), sheweiTagVo);
        }
        final LinearLayout home_news_tag = (LinearLayout) $(R.id.home_news_tag);
        home_news_tag.removeAllViews();
        // Set before the first chip is clicked to a code that differs from all four fixed tags, so
        // that click passes the equality check in the handler and actually loads data.
        mTagCode = "010101000100011001";
        for (int i = 0; i < list.size(); i++) {
            // Chips are created for indices 0 to 5 only, at most six.
            if (i > 5) break;
            final TagVo tagVo1 = list.get(i);
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.fragment_home_new_tag, home_news_tag, false);
            textView.setText(tagVo1.tagName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tag does nothing; otherwise every chip is greyed, the
                    // tapped one is coloured, its code stored and its list loaded as a fresh first
                    // page.
                    if (TextUtils.equals(mTagCode, tagVo1.tagCode)) {
                        return;
                    }
                    for (int i = 0; i < home_news_tag.getChildCount(); i++) {
                        TextView mTextView = (TextView) home_news_tag.getChildAt(i);
                        mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.grayTxt));
                    }
                    ((TextView) v).setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
                    mTagCode = tagVo1.tagCode;
                    // 加载数据
                    chooseNetInterface(false, mTagCode);
                }
            });
            home_news_tag.addView(textView, i);
        }
        // 选中第一项
        home_news_tag.getChildAt(0).performClick();
    }

    /**
     * "hos" and "shewei" use otheradapter and hosCache; any other code uses newsAdapter and
     * mNewsCache. The adapter is set before the cache check so the list switches type at once. A
     * cached list is shown with no request; otherwise a task is started on the parallel executor
     * so it does not queue behind other AsyncTasks.
     */
    private void chooseNetInterface(boolean isLoading, String mCode) {
        if ("hos".equals(mCode)) {
            listView.setAdapter(otheradapter);
            if (hosCache.get(mCode) != null) {
                otheradapter.clear();
                otheradapter.addItems(hosCache.get(mCode));
                return;
            }
            AsyncTaskCompat.executeParallel(new PMSelectHospitalTask(), new Void[]{});
        } else if ("shewei".equals(mCode)) {
            listView.setAdapter(otheradapter);
            if (hosCache.get(mCode) != null) {
                otheradapter.clear();
                otheradapter.addItems(hosCache.get(mCode));
                return;
            }
            AsyncTaskCompat.executeParallel(new PMSelectSheWeiTask(), new Void[]{});
        } else {
            listView.setAdapter(newsAdapter);
            if (mNewsCache.get(mCode) != null) {
                newsAdapter.clear();
                newsAdapter.addItems(mNewsCache.get(mCode));
                return;
            }
            AsyncTaskCompat.executeParallel(new GetHeathyNewsTask(), isLoading, mCode);
        }
    }

    /**
     * Sends the coordinates in one map to queryOrganizationBySequence. A non-empty result is
     * cached under the tag code current when it arrives and replaces the list; an empty or failed
     * response clears it. In both cases the loading footer and refresh spinner are turned off.
     */
    class PMSelectHospitalTask extends AsyncTask<Void, Void, ResultModel<List<HomeHosVo>>> {
        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("longitude", mLongitude);
            map.put("latitude", mLatitude);
            list.add(map);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "queryOrganizationBySequence", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> result) {
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                hosCache.put(mTagCode, (ArrayList) result.list);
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
     * Same flow as PMSelectHospitalTask, but calls querySocialHealthMapList.
     */
    class PMSelectSheWeiTask extends AsyncTask<Void, Void, ResultModel<List<HomeHosVo>>> {
        @Override
        protected ResultModel<List<HomeHosVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("longitude", mLongitude);
            map.put("latitude", mLatitude);
            list.add(map);
            return HttpApi.parserArray(HomeHosVo.class, "*.jsonRequest", "hcn.organization", "querySocialHealthMapList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<HomeHosVo>> result) {
            if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                hosCache.put(mTagCode, (ArrayList) result.list);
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
     * 健康资讯列表，参数：是否加载更多、标签编码
     */
    class GetHeathyNewsTask extends AsyncTask<Object, Void, ResultModel<ArrayList<HealthyNewsVo>>> {
        boolean loadMore;
        String tagCode;

        @Override
        protected ResultModel<ArrayList<HealthyNewsVo>> doInBackground(Object... params) {
            List<Object> list = new ArrayList<>();
            if (params.length > 0) {
                loadMore = (Boolean) params[0];
            }
            if (params.length > 1) {
                tagCode = params[1].toString();
            }
            if (loadMore) {
                // mNewsPage is changed here on the background thread, before the request map is
                // built.
                mNewsPage++;
            } else {
                mNewsPage = 1;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("pageNo", mNewsPage);
            map.put("pageSize", 10);
            String method;
            if (!TextUtils.isEmpty(tagCode)) {
                map.put("category", tagCode);
                method = "getPcnHealthNewsListForApp";
            } else {
                method = "getUpListForApp";
            }
            list.add(map);
            return HttpApi2.parserArray(HealthyNewsVo.class, "*.jsonRequest", "pcn.pcnHealthNewsService", method, list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<HealthyNewsVo>> result) {
            // A reply is applied only if its tag is still the selected one, so a slow response for
            // an earlier tag cannot overwrite the current list; footers and spinner are reset
            // either way.
            if (result != null && TextUtils.equals(tagCode, mTagCode)) {
                if (result.list != null && result.list.size() > 0) {
                    // A first page replaces the adapter contents and becomes the tag's cache
                    // entry; a load-more page is appended and not cached, so returning to the tag
                    // shows just the first page. An empty load-more shows the "done" footer, which
                    // blocks further triggers until a non-empty page hides it; an empty first page
                    // clears the list.
                    if (!loadMore) {
                        mNewsCache.put(mTagCode, result.list);
                        newsAdapter.clear();
                    }
                    newsAdapter.addItems(result.list);
                    GONE($(R.id.healthy_news_done));
                } else if (loadMore) {
                    VISIBLE($(R.id.healthy_news_done));
                } else {
                    newsAdapter.clear();
                }
            }
            GONE($(R.id.healthy_news_loading));
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Reloads the user-dependent parts: family applications and the pending-visit count when an
     * mpiId exists, the unauthorized-archive notice from AppApplication.hasAuthed(), the sign
     * application state, and the unread message count.
     */
    @Override
    public void handleUserData() {
        // 亲友申请
        if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            getFamilyApplyTask = new GetFamilyApplyTask();
            getFamilyApplyTask.execute();
            getNotGoHosTask = new GetNotGoHosTask();
            getNotGoHosTask.execute();
        }

        // 未实名隐藏部分
        if (AppApplication.hasAuthed()) {
            GONE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        } else {
            VISIBLE($(R.id.unauthorized_archive));
            GONE($(R.id.unauthorized_report));
        }

        getApplyInfoTask = new GetApplyInfoTask();
        getApplyInfoTask.execute();
        // 发送 未读消息 网络请求
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    /**
     * Resets the sign flag and hides the message badge and the message pager.
     */
    @Override
    public void logout() {
        getSignState = false;
        numText.setVisibility(View.GONE);
        pager_appoint_mes.setVisibility(View.GONE);
    }

    /**
     * Handles clicks by view id. Entries that need an account call isLogin(view) first and stop
     * when it returns false; some also require an mpiId through hasCompleteInfo and otherwise show
     * the host activity's complete-info dialog.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_inhos:
                openIntent(null, InHosActivity.class, null);
                break;
            case R.id.hos_orgin_map://院内导航
                IntentHelper.openClass(baseContext, MapServiceActivity.class);
                break;
            case R.id.ll_scan://扫码登录
                if (!isLogin(view)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog(view);
                    return;
                }
                // 申请相机权限
                PermissionRequest.requestPermissions(HomeFragment2.this, 12, "android.permission.CAMERA");
                break;
            case R.id.ll_massage://消息
                if (!isLogin(view)) {
                    return;
                }
                startActivity(new Intent(baseContext, MassageListActivity.class));
                break;
            case R.id.rl_file://电子健康档案
                MobclickAgent.onEvent(mContext, "myEHR");
                if (!isLogin(view)) {
                    return;
                }
                openIntent(null, HealthPicActivity.class, null);
                break;
            case R.id.rl_report_find://检验报告
                if (!isLogin(view)) {
                    return;
                }
                // The account holder is selected first. Without an mpiId the base report URL is
                // used; with one, the certificate number and virtual card number are appended as
                // query values.
                initSelectFamilyVo();
                Intent rpintent = new Intent(baseContext, WebChangePatientActivity.class);
                rpintent.putExtra("title", "报告查询");
                String endString = !hasCompleteInfo() ? Constants.REPORD_SEE_URL :
                        Constants.REPORD_SEE_URL + AppApplication.userInfoVo.certificate.certificateNo +
                                "&healthcardNo=" + AppApplication.userInfoVo.virtualCardNum;
                rpintent.putExtra("url", endString);
                startActivity(rpintent);
                break;

            case R.id.iv_point://疫苗接种点信息
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                startActivity(new Intent(baseContext, VaccineAddressActivity.class));
                break;
            case R.id.rl_access://居民健康卡申请
                if (!isLogin(view)) {
                    return;
                }
                // Without an mpiId the user goes straight to FDCDApplyActivity; with one,
                // IsHavaCardTask asks the server and chooses the screen.
                if (!hasCompleteInfo()) {
                    Intent intent = new Intent(getActivity(), FDCDApplyActivity.class);
                    intent.putExtra("vo", AppApplication.userInfoVo);
                    getActivity().startActivity(intent);
                } else {
                    isHavaCardTask = new IsHavaCardTask();
                    isHavaCardTask.execute();
                }
                break;
            case R.id.iv_more://更多
                Intent moreIntent = new Intent(baseContext, HomeMoreButtonActivity.class);
                startActivity(moreIntent);
                break;
            case R.id.rl_appointment_register:
                // A "firstAppoint" preference of "1" opens booking directly; any other value,
                // including unset, opens the protocol page first.
                if ("1".equals(TPreferences.getInstance().getStringData("firstAppoint"))) {
                    Intent in = new Intent(mContext, AppointByHosAndDeptActivity.class);
                    in.putExtra("type", AppApplication.isArea);
                    startActivity(in);
                } else {
                    startActivity(new Intent(mContext, AppointProtocolActivity.class));
                }
                break;
            case R.id.index_more_news:
                MobclickAgent.onEvent(mContext, "kHealthyNewsMoreAction");
                startActivity(new Intent(baseContext, HealthyNewsActivity.class));
                break;
            case R.id.iv_born_bed://床位查询
                if (!isLogin(view)) {
                    return;
                }
                if (!hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    return;
                }
                openIntent(null, BornBedFindActivity.class, null);
                break;
            case R.id.iv_intelligent:
                // Without an mpiId the index page opens; otherwise the account holder is selected
                // and the H5 page opens with a URL built from the stored coordinates, recorded as
                // the "doctorFindEasy" event.
                if (!hasCompleteInfo()) {
                    IntentHelper.openClass(baseContext, HalfDoctorIndex.class);
                    return;
                }
                initSelectFamilyVo();
                Intent intent1 = new Intent(mContext, HalfDoctorH5Ac5.class);
                intent1.putExtra("title", "");
                String url = HalfDoctorH5Ac5.buildUrl(mLatitude, mLongitude);
                LogCat.w(url);
                intent1.putExtra("url", url);
                openIntent("doctorFindEasy", HalfDoctorH5Ac5.class, intent1);
                break;
            case R.id.iv_call_num://取号排队
                if (!isLogin(view)) {
                    return;
                }
                openIntent("takeLineUp", QueueOfHosActivity.class, null);
                break;
            case R.id.iv_payment://缴费
                if (!isLogin(view)) {
                    return;
                }
                openIntent("payment", PMPayTypeActivity.class, null);
                break;
        }
    }


    /**
     * Returns early while an earlier dialog is still showing, so repeated calls do not stack
     * dialogs. The dialog spans the screen width, ignores outside touches, and its button closes
     * it before opening ChooseResidentActivity.
     */
    public void showFirstSignDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(baseContext, R.style.alertDialogTheme);
        View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_first_sign, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view, layoutParams);
        TextView textview = (TextView) dialog.findViewById(R.id.textview);//签约内容
        Button button = (Button) dialog.findViewById(R.id.button);//签约按钮
        ImageView cancel = (ImageView) dialog.findViewById(R.id.imageview);//取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        textview.setText(Html.fromHtml("<font color='#323232'>在线家庭医生签约功能目前仅开放 <font color='#ffc347'>部分试点社区<font color='#323232'> " +
                ",后续将在全市开展、家庭医生您健康的守门人,敬请期待!"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(baseContext, ChooseResidentActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 跳转意图
     *
     * @param umengEvent 友盟事件
     * @param clazz      页面
     */
    private void openIntent(String umengEvent, Class clazz, Intent intent) {
        if (!TextUtils.isEmpty(umengEvent)) {
            MobclickAgent.onEvent(baseContext, umengEvent);
        }
        if (intent == null) {
            intent = new Intent(getActivity(), clazz);
        }
        intent.putExtra("type", AppApplication.isArea);
        startActivity(intent);
    }

    /**
     * handler刷新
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

    // 轮播
    private void initBanner() {
        List<BannerVo> bannerVolist = LocalDataUtil.getInstance().getBannerList("0102");
        if (bannerVolist != null && bannerVolist.size() > 0) {
            //有网络图片,取网络图片
            initNetworkBanner(bannerVolist);
        } else {
            //无网络图片,取本地图片
            initLocalBanner();
        }
        adSwitchTask = new AdSwitchTask(vp_viewpager);
    }

    /**
     * Builds four BannerVo entries and four drawables in matching order, then configures the pager
     * as initNetworkBanner does. An offscreen limit of 4 keeps up to four neighbouring pages on
     * each side created.
     */
    private void initLocalBanner() {
        localBannerImages = new ArrayList<>();
        localBannerlist = new ArrayList<>();
        BannerVo bannerVo = new BannerVo();
        bannerVo.id = 3;
        bannerVo.linkAddress = "three";
        localBannerlist.add(bannerVo);
        bannerVo = new BannerVo();
        bannerVo.id = 1;
        bannerVo.linkType = "04";
        bannerVo.name = "电子健康卡";
        bannerVo.linkAddress = "http://app.health-portal.example/hcn-web/appointprotocol.html#/healthcardvideo";
        localBannerlist.add(bannerVo);
        bannerVo = new BannerVo();
        bannerVo.id = 2;
        bannerVo.linkType = "04";
        bannerVo.name = "健康武汉宣传片";
        bannerVo.linkAddress = "http://app.health-portal.example/hcn-web/appointprotocol.html#/appadvertisvideo";
        localBannerlist.add(bannerVo);
        bannerVo = new BannerVo();
        bannerVo.id = 4;
        bannerVo.linkType = "04";
        bannerVo.name = "健康商城";
        bannerVo.linkAddress = "four";
        localBannerlist.add(bannerVo);
        localBannerImages.add(R.drawable.banner31);
        localBannerImages.add(R.drawable.banner22);
        localBannerImages.add(R.drawable.banner12);
        localBannerImages.add(R.drawable.banner41);
        homeBannerAdapter = new HomeBannerAdapter(getActivity(), localBannerImages, localBannerlist);
        vp_viewpager.setPageMargin(pagerMargin);
        vp_viewpager.setOffscreenPageLimit(4);
        vp_viewpager.setAdapter(homeBannerAdapter);
        // The carousel opens at position 1000 and AdSwitchTask advances one position at a time
        // from there.
        vp_viewpager.setCurrentItem(1000);
    }

    /**
     * Skipped when the fragment is detached, so no adapter is built against a null Activity;
     * GetBannerListTask can finish after that. A null image list makes the adapter work from the
     * BannerVo list, and the listener reports each clicked banner id through UpLoadBannerIDTask,
     * which the local carousel does not do.
     */
    private void initNetworkBanner(List<BannerVo> bannerVolist) {
        if (getActivity() == null) return;
        List<Integer> gallery = null;
        homeBannerAdapter = new HomeBannerAdapter(getActivity(), gallery, bannerVolist);
        vp_viewpager.setPageMargin(pagerMargin);
        vp_viewpager.setOffscreenPageLimit(4);
        vp_viewpager.setAdapter(homeBannerAdapter);
        vp_viewpager.setCurrentItem(1000);
        homeBannerAdapter.setUpLoadBannerIDListenter(new HomeBannerAdapter.UpLoadBannerIDListener() {
            @Override
            public void upLoadBannerID(int id) {
                upLoadBannerIDTask = new UpLoadBannerIDTask();
                upLoadBannerIDTask.execute(String.valueOf(id));
            }
        });
    }

    /**
     * 新闻缓存，按标签编码存放
     */
    private HashMap<String, ArrayList<HealthyNewsVo>> mNewsCache;

    /**
     * Sets isLoaded on the first call; later calls return at once.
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

    @Override
    protected void setImmerse() {

    }

    /**
     * Restarts the carousel, reloads the sign application info when an mpiId exists, and
     * re-selects the account holder each time the tab resumes.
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
        // The card dot is hidden when user info exists and its virtualCardNum is anything other
        // than "" (a null number counts as present), and shown otherwise.
        if (AppApplication.userInfoVo != null && !"".equals(AppApplication.userInfoVo.virtualCardNum)) {
            isHave_fudan_dot.setVisibility(View.INVISIBLE);
        } else {
            isHave_fudan_dot.setVisibility(View.VISIBLE);
        }
        initSelectFamilyVo();
    }

    /**
     * Stops the carousel so no page switches are posted while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
        enTurnning();
    }

    /**
     * A pending run is removed first, so two calls in a row leave one queued runnable instead of
     * two that would double the switching speed. The first switch happens 5 seconds later.
     */
    private void startTurnning() {
        if (turnning) {
            enTurnning();
        }
        turnning = true;
        vp_viewpager.postDelayed(adSwitchTask, 5000);
    }

    /**
     * Removing callbacks drops a queued run; clearing the flag also stops a run already executing
     * from reposting itself.
     */
    private void enTurnning() {
        turnning = false;
        vp_viewpager.removeCallbacks(adSwitchTask);
    }

    /**
     * True when user info is loaded and has a non-empty mpiId; the fragment uses it as the check
     * before actions that need a resident identity.
     */
    public boolean hasCompleteInfo() {
        return AppApplication.userInfoVo != null && AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication
                .userInfoVo.mpiId);
    }

    /**
     * When the "guide_home" preference is not "1", a global-layout listener is added to the
     * window's decor view and removes itself on the first layout pass; API 16 and later provide
     * removeOnGlobalLayoutListener, older versions the deprecated removeGlobalOnLayoutListener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtil.isEmpty(TPreferences.getInstance().getStringData("guide_home")) || !"1".equals
                (TPreferences.getInstance().getStringData("guide_home"))) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 只在首次布局时执行一次，随即移除监听
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getActivity().getWindow().getDecorView().getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    } else {
                        getActivity().getWindow().getDecorView().getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }


    /**
     * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the cancelled tasks here
     * do not touch the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {// 回收并且置为null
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
     * 获取启动页loadingbanner
     */
    public void getLoadingBananer() {
        new Thread() {
            public void run() {
                List<Object> list = new ArrayList<>();
                list.add("hcn.zhongshan.patient_android");
                list.add("0101");
                ResultModel<List<BannerVo>> result = HttpApi
                        .parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", list);
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        //如果本地有loadingbanner
                        List<BannerVo> bannerList = LocalDataUtil.getInstance().getBannerList("0101");
                        if (bannerList != null && bannerList.size() > 0) {
                            BannerVo localBanner = bannerList.get(0);//本地loadingbanner
                            BannerVo netBanner = result.list.get(0);//网络loadingBanner
                            String localLoadingBannerPath = BitmapUtil.getBannerImagePath(String.valueOf(localBanner.fileId));
                            File file = new File(localLoadingBannerPath);

                            if (netBanner.fileId == localBanner.fileId && file.exists()) {
                                //网络banner的id和本地一样，并且文件存在
                                downLoadLoadingBanner(result.list);
                            } else {
                                //网络banner的id和本地不一样，或者文件不存在，需要重新下载
                                downLoadLoadingBanner(result.list);
                            }
                        }
                        // Saved after the download is started, so the next run reads this list as
                        // the local one.
                        LocalDataUtil.getInstance().setBannerList("0101", result.list);
                    }
                }
            }
        }.start();
    }

    /**
     * Picasso loads the first banner's image into a Target that saves it under that banner's
     * fileId; a failed load is ignored. The load is posted through handler because Picasso's
     * into() must be called on the main thread, while getLoadingBananer calls this from a
     * background thread.
     */
    public void downLoadLoadingBanner(final List<BannerVo> list) {
        //这里的target是用于下载图片的带回调的接口
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // 照片下载成功返回时保存照片
                BitmapUtil.saveBannerBitmap(bitmap, Integer.toString(list.get(0).fileId));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        LogUtil.i("http://app.health-portal.example/hcn-web/upload/" + list.get(0).fileId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(AppApplication.getAppContext()).load(BitmapUtil.platformUrl("http://app.health-portal.example/hcn-web/upload/" + list.get(0).fileId)).into
                        (target);
            }
        });
    }

    /**
     * Adds one row per appointment to ll_appoint_tody and hides the divider on the last row. It
     * appends, so the caller empties the container first.
     */
    private void initAppointTody(List<AppointTodyListVo> result) {
        for (int i = 0; i < result.size(); i++) {
            AppointTodyListVo appointTodyListVo = result.get(i);
            View appointTodyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_appoint_tody, null);

            TextView hosName = (TextView) appointTodyView.findViewById(R.id.hospital);
            TextView doctorName = (TextView) appointTodyView.findViewById(R.id.name);
            TextView time = (TextView) appointTodyView.findViewById(R.id.tv_appoint_time);

            // 时间格式为 "日期 时:分:秒"
            String[] split = appointTodyListVo.startDt.split(" ");
            String[] timeSplit1 = split[1].split(":");
            String[] splitEndTime = appointTodyListVo.endDt.split(" ");
            String[] timeSplit2 = splitEndTime[1].split(":");
            time.setText(timeSplit1[0] + ":" + timeSplit1[1] + "-" + timeSplit2[0] + ":" + timeSplit2[1] + "  " + split[0]);

            doctorName.setText(appointTodyListVo.doctorName);
            hosName.setText(appointTodyListVo.organizationName);
            appointTodyView.findViewById(R.id.tv_all_appoint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(baseContext, "regEvaluation");
                    Intent in = new Intent(baseContext, AppointHistroyActivity.class);
                    startActivity(in);
                }
            });
            if (i == result.size() - 1) {
                appointTodyView.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            ll_appoint_tody.addView(appointTodyView);

        }
    }

    /**
     * PermissionRequest matches the request code to the annotated methods below; the framework's
     * own handling runs afterwards through super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Camera granted: the host activity starts scan login.
     */
    @PermissionGranted(12)
    public void permissiongranted() {
        ((MainTabActivity) getActivity()).scanLogin();
    }

    /**
     * Camera denied: the host activity shows its permission prompt for the camera.
     */
    @PermissionDenied(12)
    public void permissiondenied() {
        ((MainTabActivity) getActivity()).showPermissionRequest("相机");
    }

    /**
     * Sends the fixed value "hcn.zhongshan" and the login user id, or "" when there is no login
     * user, to querySignApplyInfo. A reply whose status is missing or one of "3", "4", "5", "8",
     * "9" clears applyInfoVo; any other status keeps the reply. A failed request also clears it
     * and shows the result's toast.
     */
    class GetApplyInfoTask extends AsyncTask<Void, Void, ResultModel<ApplyInfoVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ApplyInfoVo> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add("hcn.zhongshan");
            if (loginUserVo != null) list.add(loginUserVo.userId);
            else list.add("");
            return HttpApi2.parserData(ApplyInfoVo.class, "*.jsonRequest", "pcn.residentSignService", "querySignApplyInfo", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ApplyInfoVo> result) {
            super.onPostExecute(result);
            if (result.statue == 1 && result.data != null) {
                {
                    if (result.data == null || result.data.getStatus() == null || result.data.getStatus().equals("3") || result.data.getStatus().equals("4") ||
                            result.data.getStatus().equals("5") || result.data.getStatus().equals("8") || result.data.getStatus().equals("9")) {
                        if (applyInfoVo != null) {
                            applyInfoVo = null;
                        }
                    } else {
                        applyInfoVo = result.data;
                    }
                }

            } else {
                if (applyInfoVo != null) {
                    applyInfoVo = null;
                }
                result.showToast(baseContext);
            }
            // 获取完毕总会显示，无论是否出错
            getSignState = true;
        }
    }

    /**
     * Calls getLatestRegInfoCount with no parameters; a positive count is broadcast as
     * "com.dallavan.mhealthp.not.gohos" through the Context, and only while the fragment is
     * attached.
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
            if (result.statue == 1 && result.data > 0) {
                Intent intent = new Intent();
                intent.setAction("com.dallavan.mhealthp.not.gohos");
                if (getActivity() != null)
                    getActivity().sendBroadcast(intent);
            }
        }
    }

    //签约首页消息列表
    class GetFamilyApplyTask extends AsyncTask<String, Void, ResultModel<AppointAndApplyMesVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<AppointAndApplyMesVo> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("mpiId", AppApplication.userInfoVo.mpiId);
            list.add(map);
            return HttpApi.parserData(AppointAndApplyMesVo.class, "*.jsonRequest", "hcn.registration", "queryMessage", list);
        }

        @Override
        protected void onPostExecute(ResultModel<AppointAndApplyMesVo> result) {
            if (result.statue == 1) {
                mesViews.clear();
                //无消息数量
                if (result.data.applyVos == null && result.data.regprepareVos == null) {
                    pager_appoint_mes.setVisibility(View.GONE);
                } else if (getActivity() != null && !getActivity().isFinishing()) {
                    //有消息数量
                    List applyVos = result.data.applyVos;
                    if (applyVos == null) applyVos = new ArrayList<>();
                    List regprepareVos = result.data.regprepareVos;
                    if (regprepareVos == null) regprepareVos = new ArrayList<>();
                    // The counts are set before the pages are built because
                    // initAppiontAndApplyView reads mesSize and applyMesSize to place the arrows.
                    // Example: 1 application and 2 appointments give mesSize 3 and applyMesSize 1,
                    // pages 0 to 2.
                    mesSize = applyVos.size() + regprepareVos.size();
                    if (mesSize > 0) {
                        pager_appoint_mes.setVisibility(View.VISIBLE);
                    } else {
                        pager_appoint_mes.setVisibility(View.GONE);
                    }
                    applyMesSize = applyVos.size();
                    initAppointAndApplyMes(applyVos, 1);
                    initAppointAndApplyMes(regprepareVos, 2);
                }
            }
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Replaces the rows in ll_appoint_tody with the latest appointments and shows the container
     * when there is at least one. The container is emptied on success even when the new list is
     * empty, and nothing is added once the Activity is gone or finishing.
     */
    class GetTodayAppointTask extends AsyncTask<String, Void, ResultModel<List<AppointTodyListVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<List<AppointTodyListVo>> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            return HttpApi
                    .parserArray(AppointTodyListVo.class, "*.jsonRequest", "hcn.registration", "getLatestRegInfoNew", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<AppointTodyListVo>> result) {
            if (result.statue == 1) {
                ll_appoint_tody.removeAllViews();
                if (result.list != null && result.list.size() > 0) {
                    if (getActivity() == null) {
                        return;
                    } else if (getActivity().isFinishing()) {
                        return;
                    }

                    initAppointTody(result.list);
                    VISIBLE(ll_appoint_tody);
                }
            }
        }
    }

    /**
     * Stores the user info and properties from the device query through LocalDataUtil, and
     * replaces the stored card list only when the reply carries at least one card. The receiver
     * starts it after a card is saved or a family card application is submitted.
     */
    class GetAppInfoByDeviceTask extends AsyncTask<String, Object, ResultModel<DeviceVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<DeviceVo> doInBackground(String... str) {
            return HttpApi
                    .parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null);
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

    //初始化标签
    private class GetNewsDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<TagVo>>> {
        @Override
        protected ResultModel<ArrayList<TagVo>> doInBackground(Object... params) {
            List<Object> list = new ArrayList<>();
            list.add("healthNewsType");
            return HttpApi2.parserArray(TagVo.class, "*.jsonRequest", "pcn.pcnTagsService", "findList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<TagVo>> result) {
            ArrayList<TagVo> list = null;
            if (result != null && result.statue == 1) {
                list = result.list;
            }
            initTags(list);
        }
    }

    // 获取医生类型
    private class GetDoctorTypeTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DoctorTypeBean>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<DoctorTypeBean>> doInBackground(Void... arg0) {
            List<Object> list = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("isEnable", "1");
            list.add(params);
            return HttpApi2.parserArray(DoctorTypeBean.class, "*.jsonRequest", "pcn.pcnDoctortypeService", "page", list);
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
     * Sums the per-type notification counts into the badge. An empty list leaves the badge as it
     * was; a failed request shows a toast.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MessageVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<MessageVo>> doInBackground(Void... arg0) {
            return HttpApi.parserArray(MessageVo.class, "*.jsonRequest", "hcn.notification", "getAllNotificationCount", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MessageVo>> result) {
            super.onPostExecute(result);

            if (result.statue == 1 && result != null) {
                if (result.list != null && result.list.size() > 0) {
                    setMessageNum(caculateMsgCount(result.list));
                }
            } else {
                Toast.makeText(baseContext, "获取消息数量失败！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Example: counts 2, 0 and 5 give 7, shown as "7"; an empty list gives 0, which hides the
     * badge.
     */
    private int caculateMsgCount(List<MessageVo> list) {
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i).count;
        }
        return sum;
    }

    /**
     * Page-change callbacks for the message pager; all three methods are empty.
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
     * 轮播图切换任务
     */
    class AdSwitchTask implements Runnable {

        private final WeakReference<ViewPager> reference;

        AdSwitchTask(ViewPager viewPager) {
            this.reference = new WeakReference<>(viewPager);
        }

        @Override
        public void run() {
            ViewPager viewPager = reference.get();
            if (viewPager != null && turnning) {
                int currentItem = viewPager.getCurrentItem();
                currentItem++;
                viewPager.setCurrentItem(currentItem);
                viewPager.postDelayed(adSwitchTask, 5000);
            }
        }
    }

    /**
     * Sends the application id, the current user's mpiId, the master and member ids and the
     * "1"/"0" decision to updateFamilyMemberApply. On success, while an mpiId is still present,
     * GetFamilyApplyTask reloads the messages so the pager is rebuilt from the server's list.
     */
    class SumbitFamilyApplyTask extends AsyncTask<FamilyApplyVo, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(FamilyApplyVo... params) {
            List<Object> list = new ArrayList<>();
            FamilyApplyVo applyVo = params[0];
            Map<String, String> map = new HashMap<>();
            map.put("applyId", applyVo.applyId);
            map.put("mpiId", AppApplication.userInfoVo.mpiId);
            map.put("masterMpiId", applyVo.masterId);
            map.put("memberMpiId", applyVo.memberId);
            map.put("result", applyVo.result);
            list.add(map);

            return HttpApi
                    .parserData(String.class, "*.jsonRequest", "hcn.familyMemberApplyService", "updateFamilyMemberApply", list);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            //刷新页面
            if (result.statue == 1 && AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                getFamilyApplyTask = new GetFamilyApplyTask();
                getFamilyApplyTask.execute();
            }
        }
    }

    /**
     * Shows the host's loading dialog and closes it at the end, even for a null result. A missing
     * status or "0" opens CDApplyActivity; "4" and "5" show toasts; any other status starts
     * SaveCardNoTask. The default label sits between cases, but Java still matches "4" and "5" to
     * their own cases.
     */
    private class JudgeStateTask extends AsyncTask<Void, Void, ResultModel<CardApplyReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<CardApplyReturnVo> doInBackground(Void... voids) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(requestVo);
            return HttpApi
                    .parserData(CardApplyReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService", "getHealthCardStatus", list);
        }

        @Override
        protected void onPostExecute(ResultModel<CardApplyReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data == null || result.data.equals("")) {
                        //用户未开通居民健康卡，去申请
                        MobclickAgent.onEvent(baseContext, "healthCardApply");

                        Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        String status = result.data.status;
                        if (StringUtils.isEmpty(result.data.status)) {
                            //用户未开通居民健康卡，去申请
                            MobclickAgent.onEvent(baseContext, "healthCardApply");

                            Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            switch (status) {
                                case "0":
                                    //用户未开通居民健康卡，去申请
                                    MobclickAgent.onEvent(baseContext, "healthCardApply");

                                    Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                                    getActivity().startActivity(intent);
                                    break;
                                default:
                                    //用户已开通居民健康卡
                                    saveCardNoTask = new SaveCardNoTask();
                                    saveCardNoTask.execute();
                                    Toast.makeText(baseContext, "您已开通武汉健康通", Toast.LENGTH_SHORT).show();
                                    break;
                                case "4":
                                    //已被拉黑
                                    Toast.makeText(baseContext, "您已被拉黑", Toast.LENGTH_SHORT).show();
                                    break;
                                case "5":
                                    //已被销户
                                    Toast.makeText(baseContext, "您已被销户", Toast.LENGTH_SHORT).show();
                                    break;
                            }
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
     * Calls checkHealthCard with "1" and the user's mpiId, inside the host's loading dialog. No
     * data opens FDCDApplyActivity; flag "1" opens CardHealthAccessActivity with the user info;
     * any other flag shows a toast and opens FDCDApplyActivity with the user info.
     */
    private class IsHavaCardTask extends AsyncTask<Void, Void, ResultModel<IsHavaCardVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<IsHavaCardVo> doInBackground(Void... params) {
            ArrayList<Object> list = new ArrayList<>();
            list.add("1");
            list.add(AppApplication.userInfoVo.mpiId);
            return HttpApi.parserData(IsHavaCardVo.class, "*.jsonRequest", "hcn.healthpaycardService", "checkHealthCard", list);
        }

        @Override
        protected void onPostExecute(ResultModel<IsHavaCardVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data == null || result.data.equals("")) {
                        MobclickAgent.onEvent(baseContext, "healthCardApply");
                        Intent intent = new Intent(getActivity(), FDCDApplyActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        String flag = result.data.flag;
                        switch (flag) {
                            case "1":
                                Intent intent = new Intent(getActivity(), CardHealthAccessActivity.class);
                                intent.putExtra("vo", AppApplication.userInfoVo);
                                startActivity(intent);
                                break;
                            default:
                                MobclickAgent.onEvent(baseContext, "healthCardApply");
                                Toast.makeText(baseContext, "您还未开通居民健康卡", Toast.LENGTH_SHORT).show();
                                Intent in = new Intent(getActivity(), FDCDApplyActivity.class);
                                in.putExtra("vo", AppApplication.userInfoVo);
                                getActivity().startActivity(in);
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
     * 保存健康通码
     */
    private class SaveCardNoTask extends AsyncTask<Void, Void, ResultModel<SaveHcnReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<SaveHcnReturnVo> doInBackground(Void... voids) {
            List list = new ArrayList<>();
            list.add(requestVo);
            return HttpApi
                    .parserData(SaveHcnReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService", "saveCardIdToHcn", list);
        }

        @Override
        protected void onPostExecute(ResultModel<SaveHcnReturnVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    if ("1".equals(result.data.status)) {//成功
                        Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardInfo");
                        intent.putExtra("result", result.data.healthCardId);
                        intent.setPackage(getActivity().getPackageName());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        Toast.makeText(baseContext, "武汉健康通保存成功", Toast.LENGTH_SHORT).show();
                    } else {//失败
                        healthcardNo = "";
                        Toast.makeText(baseContext, "武汉健康通保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ((MainTabActivity) getActivity()).closeLoadingDialog();
        }
    }

    /**
     * One receiver serves both registrations and dispatches on the action. The card-info action
     * stores the card number and reloads device info; the family card action copies virtualCardNum
     * when the sent user's mpiId matches the current user, then reloads device info.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.mhealthp.my.card.applycard.cardInfo".equals(intent.getAction())) {
                String result = intent.getStringExtra("result");
                healthcardNo = result;
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.my.family.apply.fudancard")) {
                UserInfoVo getVo = (UserInfoVo) intent.getSerializableExtra("vo");
                if (getVo != null && getVo.mpiId.equals(AppApplication.userInfoVo.mpiId)) {
                    AppApplication.userInfoVo.virtualCardNum = getVo.virtualCardNum;
                }
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else {
                // 读取报告：不做处理
                if (intent.getAction().equals("com.dallavan.mhealthp.app.report.read")) {

                } else if (intent.getAction().equals("aijk_login_success")) {
                    Toast.makeText(baseContext, "登录成功", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("aijk_login_failed")) {
                    Toast.makeText(baseContext, "登录失败", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("aijk_params_incomplete")) {
                    Toast.makeText(baseContext, "信息不全", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("aijk_login_cancel")) {
                    Toast.makeText(baseContext, "已取消登录", Toast.LENGTH_SHORT).show();
                } else if (intent.getAction().equals("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel")) {
                    //没有约诊及申请，立即重新请求
                    AsyncTaskUtil.cancelTask(getFamilyApplyTask);
                    AsyncTaskUtil.cancelTask(getNotGoHosTask);
                    if (AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
                        getFamilyApplyTask = new GetFamilyApplyTask();
                        getFamilyApplyTask.execute();
                        getNotGoHosTask = new GetNotGoHosTask();
                        getNotGoHosTask.execute();
                    }
                } else if (intent.getAction().equals("com.dallavan.hcn.pub.fragment.gettodayappointtask.success")) {
                    //有约诊及申请，5秒后再重新请求
                    handler.sendMessageDelayed(handler.obtainMessage(), 5000);
                } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.signcomplete")) {//发起签约收到反馈
                    //重新签约请求刷新
                    getApplyInfoTask = new GetApplyInfoTask();
                    getApplyInfoTask.execute();
                } else if (intent.getAction().equals("com.dallavan.mhealthp.news.praised")) {
                    // Increments praiseCount on the adapter's item at the broadcast position; a
                    // position outside the current list is ignored.
                    int position = intent.getIntExtra("position", 0);
                    List newsList = newsAdapter.getList();
                    if (newsList != null && position >= 0 && position < newsList.size()) {
                        HealthyNewsVo vo = (HealthyNewsVo) newsList.get(position);
                        vo.praiseCount++;
                    }
                } else if (intent.getAction().equals("com.dallavan.mhealthp.message.homecount")) {
                    // The badge count comes straight from the broadcast; a missing extra gives 0,
                    // which hides the badge.
                    int messageSum = intent.getIntExtra("message_count", 0);
                    setMessageNum(messageSum);
                } else if (intent.getAction().equals("com.dallavan.mhealthp.sign.cancel")) {//签约取消收到反馈
                    //重新签约请求刷新
                    getApplyInfoTask = new GetApplyInfoTask();
                    getApplyInfoTask.execute();
                } else if (intent.getAction().equals("com.dallavan.mhealthp.push.message")) {
                    // A push message reloads the unread count from the server.
                    getDataTask = new GetDataTask();
                    getDataTask.execute();
                }
            }
        }

    };

    /**
     * 上传bannerID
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
            List<Object> list = new ArrayList<>();
            list.add(Integer.parseInt(params[0]));
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.productBannerService", "countClicks", list);
        }
    }

    /**
     * 获取banner列表
     */
    class GetBannerListTask extends AsyncTask<Void, Object, ResultModel<List<BannerVo>>> {

        @Override
        protected void onPostExecute(ResultModel<List<BannerVo>> result) {
            super.onPostExecute(result);
            if (result.statue == 1) {
                if (result.list != null && result.list.size() > 0) {
                    LocalDataUtil.getInstance().setBannerList("0102", result.list);
                    initNetworkBanner(result.list);
                }
            }
        }

        @Override
        protected ResultModel<List<BannerVo>> doInBackground(Void... voids) {
            List<Object> list = new ArrayList<>();
            list.add("hcn.zhongshan.patient_android");
            list.add("0102");
            return HttpApi
                    .parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", list);
        }
    }

}
