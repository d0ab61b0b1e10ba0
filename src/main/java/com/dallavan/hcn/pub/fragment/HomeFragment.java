/*
 * Builds the home screen: a banner carousel, a paged grid of module shortcuts, a health-card panel
 * that shows either an apply button or the card number with its barcode, and a reminder list.
 * onActivityCreated finds and wires the views, fills the carousel and grid from cached data, then,
 * when the network is up, starts the banner and reminder tasks and a background thread for the
 * loading-screen banner. A local broadcast receiver, registered in onAttach and removed in
 * onDetach, refreshes the card panel and reminder list when other screens report changes. Applying
 * for a card runs JudgeStateTask, which may start SaveCardNoTask; its broadcast comes back to this
 * receiver, which then starts GetAppInfoByDeviceTask. On first run, four guide overlays chain
 * family, record, pay and card, and the last one stores "1" under the "guide" preference.
 */
package com.dallavan.hcn.pub.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.appoint.AppointSearchActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.pub.activity.app.map.FindDoctorActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.pub.activity.app.queue.QueueOfHosActivity;
import com.dallavan.hcn.pub.activity.app.report.ReportActivity;
import com.dallavan.hcn.pub.activity.accout.AuthenticationActivity2;
import com.dallavan.hcn.pub.activity.my.card.CDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.CardCodeDialog;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.MyRecordsActivity;
import com.dallavan.hcn.pub.adapter.AffairAdapter;
import com.dallavan.hcn.pub.adapter.HomePagerAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.model.IndexVo;
import com.dallavan.hcn.pub.model.ModuleVo;
import com.dallavan.hcn.pub.model.message.MessageVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.model.my.card.CardApplyReturnVo;
import com.dallavan.hcn.pub.model.my.card.CardBaseRequestVo;
import com.dallavan.hcn.pub.model.my.card.SaveHcnReturnVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.GenerateBarcodes;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.LogUtil;
import com.dallavan.hcn.pub.view.LocalImageHolderView;
import com.dallavan.hcn.pub.view.MaxListView;
import com.dallavan.hcn.pub.view.NetworkImageHolderView;
import com.dallavan.hcn.pub.view.guide.Guide;
import com.dallavan.hcn.pub.view.guide.GuideBuilder;
import com.dallavan.hcn.pub.view.guide.component.CardComponent;
import com.dallavan.hcn.pub.view.guide.component.FamilyComponent;
import com.dallavan.hcn.pub.view.guide.component.PayComponent;
import com.dallavan.hcn.pub.view.guide.component.RecordComponent;
import com.dallavan.hcn.pub.view.scroll.ObservableScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on BaseFragment for mainView, baseContext, isLoaded and addClickEffect. It assumes its
 * host is a MainTabActivity, because most gates cast getActivity() to it to show the complete-info
 * dialog, the loading dialog or scan login.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    IndexVo indexVo;
    LayoutInflater mLayoutInflater;
    public AffairAdapter affairAdapter;
    /**
     * Built by the apply button from the user's certificate fields and read in the background by
     * both JudgeStateTask and SaveCardNoTask, so it must be assigned before either task executes.
     */
    private CardBaseRequestVo requestVo;
    ConvenientBanner convenientBanner;
    LinearLineWrapLayout appLayout;
    String storeHeader;
    Bitmap bitmap;
    /**
     * Drawable ids for the fallback carousel, used only when no cached "0102" banner list exists.
     */
    List<Integer> localBannerImages = new ArrayList<Integer>();
    Dialog builder;
    public Map<String, Integer> map = new HashMap<String, Integer>();
    private View view1, view2;
    private List<View> viewList;
    private ViewPager pager_grid;
    /**
     * One indicator dot per pager page, taken from the children of ll_points. The dot of the
     * selected page is disabled so that it draws in its selected state.
     */
    private ImageView[] imageViews;
    private Button btn_card_apply;
    private TextView tv_search;
    private LinearLayout ll_scan;
    private RelativeLayout rl_auth, rl_family, rl_card_result, rl_card_apply, rl_remind;
    private ImageView iv_auth;
    private TextView tv_cardnumber;
    private ImageView iv_card_qrcode;
    private MaxListView lv_affair;
    /**
     * Empty means no health card is known and the apply panel shows. It is set from the cached
     * cards in findView and from the card-info broadcast, and cleared when saving fails. The
     * barcode dialog and the card-result click read it at click time.
     */
    private String healthcardNo = "";
    /**
     * Task references are kept in fields so onDestroy can cancel the ones still running.
     */
    private SaveCardNoTask saveCardNoTask;
    private JudgeStateTask judgeStateTask;
    private GetDataTask getDataTask;
    private View payView;
    private GetBannerListTask getBannerListTask;
    private GetAppInfoByDeviceTask getAppInfoByDeviceTask;
    private ObservableScrollView scrollView;
    private LinearLayout ll_top;

    View msgHeaderView, msgMyInfoView, viewDialog, msgRecordView;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by SaveCardNoTask with the new card id in the "result" extra. The receiver
            // switches the panel from apply to result, draws the barcode and then reloads device
            // info so the cached user, properties and cards include the new card.
            if ("com.dallavan.mhealthp.my.card.applycard.cardInfo".equals(intent.getAction())) {
                String cardStr = intent.getStringExtra("result");
                healthcardNo = cardStr;
                tv_cardnumber.setText(CommonUtil.getIdcardStr(healthcardNo));
                rl_card_result.setVisibility(View.VISIBLE);
                rl_card_apply.setVisibility(View.GONE);
                // The same barcode generator the dialog uses, called here with 100 as the last
                // size argument instead of the dialog's 200.
                iv_card_qrcode.setImageBitmap(GenerateBarcodes.creatBarcode(getActivity(), cardStr, 1000, 100, false));
                getAppInfoByDeviceTask = new GetAppInfoByDeviceTask();
                getAppInfoByDeviceTask.execute();
            } else if (intent.getAction().equals("com.dallavan.mhealthp.app.report.read")) {
                getDataTask = new GetDataTask();
                getDataTask.execute();
            } else if (intent.getAction().equals("aijk_login_success")) {
                // The four login-result actions only toast the outcome: success, failure,
                // incomplete info or cancelled.
                Toast.makeText(baseContext, "登录成功", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("aijk_login_failed")) {
                Toast.makeText(baseContext, "登录失败", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("aijk_params_incomplete")) {
                Toast.makeText(baseContext, "信息不全", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("aijk_login_cancel")) {
                Toast.makeText(baseContext, "已取消登录", Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onDetach() {
        if (broadcastReceiver != null) {
            // Pairs with the registration in onAttach, so the receiver stops getting broadcasts
            // once the fragment leaves its activity.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every action the receiver can handle must be added here, because an action not in the
        // filter never reaches onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.mhealthp.home.activity_myinfo");
        intentFilter.addAction("com.dallavan.mhealthp.home.record");
        intentFilter.addAction("com.dallavan.mhealthp.home.update");
        intentFilter.addAction("com.dallavan.mhealthp.app.report.read");
        intentFilter.addAction("action_banner_home");
        intentFilter.addAction("com.dallavan.mhealthp.my.card.applycard.cardInfo");
        intentFilter.addAction("aijk_login_success");
        intentFilter.addAction("aijk_params_incomplete");
        intentFilter.addAction("aijk_login_failed");
        intentFilter.addAction("aijk_login_cancel");
        // Uses the local broadcast manager, so only broadcasts sent through it inside this app
        // process are delivered.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is the inherited root that findView, initPager and initModule search, so it
        // must be set before onActivityCreated runs.
        mainView = inflater.inflate(R.layout.home, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createAppView inflates every grid tile with this inflater, so it must exist before
        // initPager builds the modules.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The order matters: findView assigns convenientBanner, which initBanner uses, and the
        // views that initPager and the later tasks touch.
        findView();
        initBanner();
        initPager();
        // When offline, the screen keeps only the cached or built-in banners and the module grid;
        // no reminder list or banner refresh is requested.
        if (CommonUtil.isNetworkAvailableWithNoToast(baseContext)) {
            getBannerListTask = new GetBannerListTask();
            getBannerListTask.execute();
            getDataTask = new GetDataTask();
            getDataTask.execute();
            getLoadingBananer();
        }
    }

    private void initPager() {
        // initModule adds at most one page to viewList, so the pager holds one page or none.
        pager_grid = (ViewPager) mainView.findViewById(R.id.pager_grid);
        viewList = new ArrayList<>();
        initModule();
        pager_grid.setAdapter(new HomePagerAdapter(viewList));
        pager_grid.setOnPageChangeListener(new myOnPageChangeListener());
        LinearLayout myLinear = (LinearLayout) mainView.findViewById(R.id.ll_points);
        // Dot i is taken as child i of ll_points, so that layout needs at least as many ImageView
        // children as there are pages. The tag stores each dot's page index for its click handler.
        if (viewList != null && viewList.size() > 0) {
            imageViews = new ImageView[viewList.size()];
            for (int i = 0; i < viewList.size(); i++) {
                ImageView imageView = (ImageView) myLinear.getChildAt(i);
                imageView.setTag(i);
                imageViews[i] = imageView;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager_grid.setCurrentItem((Integer) imageView.getTag(), false); //点击圆点的时候设置该界面为选中
                    }
                });
            }
            // currentPosition starts at 0, so on first build the first dot is shown as selected.
            imageViews[currentPosition].setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_auth:
                if (AppApplication.hasCompleteInfo()) {
                    // Authenticated users open their records directly; others go to authentication
                    // with moduleId "myEHR" so that screen knows which module asked.
                    if (AppApplication.hasAuthed()) {
                        intent = new Intent(baseContext, MyRecordsActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(baseContext, AuthenticationActivity2.class);
                        intent.putExtra("moduleId", "myEHR");
                        startActivity(intent);
                    }
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.rl_family:
                if (hasCompleteInfo()) {
                    intent = new Intent(baseContext, MyFamilyActivity.class);
                    startActivity(intent);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
            case R.id.ll_scan:
                // Scan login itself is carried out by MainTabActivity.
                if (hasCompleteInfo()) {
                    ((MainTabActivity) getActivity()).scanLogin();
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
                break;
        }
    }

    private void initBanner() {
        // A banner list cached under "0102" by an earlier GetBannerListTask wins over the built-in
        // images. The task started in onActivityCreated may replace the pages again later.
        List<BannerVo> list = LocalDataUtil.getInstance().getBannerList("0102");
        if (list != null && list.size() > 0) {
            initNetworkBanner(list);
        } else {
            initLocalBanner();
        }
    }

    private void initLocalBanner() {
        localBannerImages = new ArrayList<Integer>();
        localBannerImages.add(R.drawable.banner1);
        localBannerImages.add(R.drawable.banner2);
        // Two built-in pages with the page indicator centred horizontally.
        convenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localBannerImages)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    private void initNetworkBanner(List<BannerVo> list) {
        // A single banner gets no page indicator; two or more get the same centred indicator as
        // the local banner.
        if (list.size() == 1) {
            convenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, list);
        } else {
            convenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, list)
                    .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                            //设置指示器的方向
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
    }


    @Override
    public void startHint() {
        // Only sets the inherited isLoaded flag on the first call; later calls return at once.
        if (isLoaded)
            return;

        isLoaded = true;
    }

    @Override
    public void endHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start here and page end in onPause bracket the time this screen is
        // visible.
        MobclickAgent.onPageStart("HomeFragment");
        // Pages turn every 5000 ms while the fragment is resumed; onPause stops turning, so the
        // carousel does not run while hidden.
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
        // stop turning
        convenientBanner.stopTurning();
    }

    /**
     * True only when user info is loaded and carries a non-empty mpiId. It gates the grid tiles,
     * family, scan, search and card apply.
     */
    public boolean hasCompleteInfo() {
        return AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
    }


    /**
     * Inflates one grid tile of the given width with the item's name and icon. The tv_auth badge
     * appears only on the reportQuery tile, and only while propertiesVo.authentication is not
     * true, so a null properties object or flag counts as not authenticated. A tile created with a
     * null intent only shows a "开发中..." toast when tapped.
     */
    private View createAppView(final IndexVo item, int resId, final Intent intent, int width) {
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.home_app, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) view.findViewById(R.id.indexText);
        textView.setText(item.name);
        TextView tv_auth = (TextView) view.findViewById(R.id.tv_auth);
        ImageView imageView = (ImageView) view.findViewById(R.id.index);
        imageView.setImageResource(resId);
        if (item.id.equals("reportQuery")) {
            if (AppApplication.propertiesVo == null || AppApplication.propertiesVo.authentication == null
                    || !AppApplication.propertiesVo.authentication) {
                tv_auth.setVisibility(View.VISIBLE);
            } else {
                tv_auth.setVisibility(View.GONE);
            }
        } else {
            tv_auth.setVisibility(View.GONE);
        }
        // The view returned by the inherited addClickEffect is the one that receives the click
        // listener.
        addClickEffect(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null) {
                    if (hasCompleteInfo()) {
                        MobclickAgent.onEvent(baseContext, item.id);
                        // The same Intent object serves every tap on this tile, and each tap
                        // writes the current isArea value under "type" before starting the
                        // activity.
                        intent.putExtra("type", AppApplication.isArea);
                        startActivity(intent);
                    } else {
                        ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                    }
                } else {
                    Toast.makeText(baseContext, "开发中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide runs unless the "guide" preference holds exactly "1", which is stored only
        // when the last guide step is dismissed or skipped.
        if (StringUtil.isEmpty(TPreferences.getInstance().getStringData("guide"))
                || !"1".equals(TPreferences.getInstance().getStringData("guide"))) {
            // Waits for the first global layout of the window so the target views have real
            // positions on screen before an overlay measures them.
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call so the guide starts once.
                    // JELLY_BEAN introduced removeOnGlobalLayoutListener, and older releases only
                    // have removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getActivity().getWindow().getDecorView()
                                .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getActivity().getWindow().getDecorView()
                                .getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    showFamilyGuideView();
                }
            });
        }
    }

    /**
     * First step of the guide chain. Dismissing each overlay starts the next step, and a missing
     * target view skips straight to it, so the chain always reaches showCardGuideView.
     */
    public void showFamilyGuideView() {
        if (rl_family != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_family)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    showRecordGuideView();
                }
            });
            builder.addComponent(new FamilyComponent());
            Guide guide = builder.createGuide();
            // Shows the overlay with alpha 150, graph style 0 and outside touches off, the same
            // settings the record and card steps use.
            guide.setShouldCheckLocInWindow(true);
            guide.show(getActivity());
        } else {
            showRecordGuideView();
        }
    }

    public void showRecordGuideView() {
        // Second step: it highlights rl_auth and hands off to the pay step.
        if (rl_auth != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(rl_auth)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    showPayGuideView();
                }
            });
            builder.addComponent(new RecordComponent());
            Guide guide = builder.createGuide();
            guide.setShouldCheckLocInWindow(true);
            guide.show(getActivity());
        } else {
            showPayGuideView();
        }
    }

    public void showPayGuideView() {
        // payView is the payment tile that getItemView stored. It stays null when the module list
        // has no "payment" item, and then this step is skipped.
        if (payView != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(payView)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(1)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    showCardGuideView();
                }
            });
            builder.addComponent(new PayComponent());
            Guide guide = builder.createGuide();
            guide.setShouldCheckLocInWindow(true);
            guide.show(getActivity());
        } else {
            showCardGuideView();
        }
    }

    public void showCardGuideView() {
        // Last step: it highlights whichever card panel is showing, the apply panel when no card
        // is known and the result panel otherwise.
        if (rl_card_apply != null) {
            GuideBuilder builder = new GuideBuilder();
            if (rl_card_apply.getVisibility() == View.VISIBLE) {
                builder.setTargetView(rl_card_apply)
                        .setAlpha(150)
                        .setHighTargetGraphStyle(0)
                        .setOverlayTarget(false)
                        .setOutsideTouchable(false);
            } else {
                builder.setTargetView(rl_card_result)
                        .setAlpha(150)
                        .setHighTargetGraphStyle(0)
                        .setOverlayTarget(false)
                        .setOutsideTouchable(false);
            }
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onDismiss() {
                    // The completion flag is stored only here and in the skip branch, so if the
                    // app closes before this step is dismissed, the whole guide shows again next
                    // time.
                    TPreferences.getInstance().setStringData("guide", "1");
                }
            });
            builder.addComponent(new CardComponent());
            Guide guide = builder.createGuide();
            guide.setShouldCheckLocInWindow(true);
            guide.show(getActivity());
        } else {
            TPreferences.getInstance().setStringData("guide", "1");
        }
    }

    public void findView() {
        rl_card_apply = (RelativeLayout) mainView.findViewById(R.id.rl_card_apply);
        rl_card_result = (RelativeLayout) mainView.findViewById(R.id.rl_card_result);
        rl_remind = (RelativeLayout) mainView.findViewById(R.id.rl_remind);
        btn_card_apply = (Button) mainView.findViewById(R.id.btn_card_apply);
        tv_cardnumber = (TextView) mainView.findViewById(R.id.tv_cardnumber);
        iv_card_qrcode = (ImageView) mainView.findViewById(R.id.iv_card_qrcode);
        iv_auth = (ImageView) mainView.findViewById(R.id.iv_auth);
        rl_auth = (RelativeLayout) mainView.findViewById(R.id.rl_auth);
        rl_family = (RelativeLayout) mainView.findViewById(R.id.rl_family);
        ll_scan = (LinearLayout) mainView.findViewById(R.id.ll_scan);


        // These three views are dispatched through this fragment's onClick switch; the other
        // clickable views get their own listeners below.
        rl_auth.setOnClickListener(this);
        rl_family.setOnClickListener(this);
        ll_scan.setOnClickListener(this);


        // Same rule as the reportQuery tile badge: shown unless the properties' authentication
        // flag is true.
        if (AppApplication.propertiesVo == null || AppApplication.propertiesVo.authentication == null
                || !AppApplication.propertiesVo.authentication) {
            iv_auth.setVisibility(View.VISIBLE);
        } else {
            iv_auth.setVisibility(View.GONE);
        }
        // Every cached card is scanned and each one with cardType "03" overwrites healthcardNo.
        // With cards [A:"03", B:"01", C:"03"] the number of C is kept.
        if (AppApplication.cardVoList != null && AppApplication.cardVoList.size() != 0) {
            for (int i = 0; i < AppApplication.cardVoList.size(); i++) {
                CardVo cardVo = AppApplication.cardVoList.get(i);
                if (cardVo != null && "03".equals(cardVo.cardType)) {
                    healthcardNo = cardVo.cardNo;
                }
            }
        }
        // An empty number shows the apply panel and leaves the barcode unset; a non-empty number
        // shows the formatted number and its barcode.
        if (StringUtil.isEmpty(healthcardNo)) {
            rl_card_apply.setVisibility(View.VISIBLE);
            rl_card_result.setVisibility(View.GONE);
        } else {
            rl_card_apply.setVisibility(View.GONE);
            rl_card_result.setVisibility(View.VISIBLE);
            tv_cardnumber.setText(CommonUtil.getIdcardStr(healthcardNo));
            iv_card_qrcode.setImageBitmap(GenerateBarcodes.creatBarcode(getActivity(), healthcardNo, 1000, 100, false));
        }
        iv_card_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(baseContext, "cardQrcode");
                // The dialog gets the number, a taller barcode with 200 instead of 100 as the
                // second size argument, and a 2D code. All are built from healthcardNo at click
                // time, so a number updated by the broadcast is used.
                new CardCodeDialog(getActivity(),
                        healthcardNo,
                        GenerateBarcodes.creatBarcode(getActivity(), healthcardNo, 1000, 200, false),
                        GenerateBarcodes.Create2DCode(healthcardNo), null)
                        .show();
            }
        });
        btn_card_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCompleteInfo()) {
                    requestVo = new CardBaseRequestVo();
                    // Each certificate field is copied only when the certificate exists and the
                    // value is non-empty; the others keep the defaults of a new CardBaseRequestVo.
                    if (AppApplication.userInfoVo.certificate != null && !StringUtil.isEmpty(AppApplication.userInfoVo.certificate.source)) {
                        requestVo.nationality = AppApplication.userInfoVo.certificate.source;
                    }
                    if (AppApplication.userInfoVo.certificate != null && !StringUtil.isEmpty(AppApplication.userInfoVo.certificate.certificateType)) {
                        requestVo.docuType = AppApplication.userInfoVo.certificate.certificateType;
                    }
                    if (AppApplication.userInfoVo.certificate != null && !StringUtil.isEmpty(AppApplication.userInfoVo.certificate.certificateNo)) {
                        requestVo.docuId = AppApplication.userInfoVo.certificate.certificateNo;
                    }
                    judgeStateTask = new JudgeStateTask();
                    judgeStateTask.execute();
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }

            }
        });
        rl_card_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCardsActivity.class);
                intent.putExtra("cardnum", healthcardNo);
                startActivity(intent);
            }
        });
        appLayout = (LinearLineWrapLayout) mainView.findViewById(R.id.appLayout);
        convenientBanner = (ConvenientBanner) mainView.findViewById(R.id.convenientBanner);
        lv_affair = (MaxListView) mainView.findViewById(R.id.lv_affair);
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        // The banner spans the screen width at a 2:1 ratio; a width of 1080 px gives a height of
        // 540 px.
        layoutParams.width = AppApplication.getWidthPixels();
        layoutParams.height = layoutParams.width / 2;
        convenientBanner.setLayoutParams(layoutParams);
        tv_search = (TextView) mainView.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCompleteInfo()) {
                    Intent intent = new Intent(baseContext, AppointSearchActivity.class);
                    startActivity(intent);
                } else {
                    ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                }
            }
        });
        ll_top = (LinearLayout) mainView.findViewById(R.id.ll_top);
        scrollView = (ObservableScrollView) mainView.findViewById(R.id.scrollView);
        // Every reminder row opens the report screen, whatever its position.
        lv_affair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseContext, ReportActivity.class);
                startActivity(intent);
            }
        });

    }

    // 初始化系统模块
    public void initModule() {
        // Falls back to the locally stored module list when the application has none yet, and
        // writes it back into AppApplication.moduleVoList.
        if (AppApplication.moduleVoList == null) {
            AppApplication.moduleVoList = LocalDataUtil.getInstance().getModuleVoList();
        }

        // Cleared first so a repeated call does not add the same tiles twice.
        moduleView.clear();
        if (AppApplication.moduleVoList != null) {
            List<ModuleVo> moduleVoList = AppApplication.moduleVoList;
            LocalDataUtil.getInstance().getModuleVoList();
            // Walks every module's items in order and keeps only those whose properties.parentId
            // is "patientMain". Items without properties are skipped.
            for (int i = 0; i < moduleVoList.size(); i++) {
                List<IndexVo> indexVoList = moduleVoList.get(i).items;
                if (indexVoList != null) {
                    for (int j = 0; j < indexVoList.size(); j++) {
                        if (indexVoList.get(j).properties != null && "patientMain".equals(indexVoList.get(j).properties.parentId)) {
                            moduleView.add(getItemView(indexVoList.get(j)));
                        }
                    }
                }
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout homeGrid = (LinearLayout) inflater.inflate(R.layout.layout_home_grid, null);

            LinearLineWrapLayout layout = (LinearLineWrapLayout) homeGrid.findViewById(R.id.appLayout);
            // All kept tiles go into one wrapping layout and that layout becomes the single pager
            // page. When the module list is null no page is added, and initPager then creates no
            // dots.
            for (int i = 0; i < moduleView.size(); i++) {
                layout.addView(moduleView.get(i));
            }

            viewList.add(layout);

        }
    }


    private List<View> moduleView = new ArrayList<View>();

    /**
     * Maps a module id to its icon and target activity at a third of the screen width each, so
     * 1080 px gives 360 px tiles. An unmatched id returns a bare empty View, which still takes a
     * slot in the grid.
     */
    public View getItemView(IndexVo item) {
        View view = new View(baseContext);
        int width = AppApplication.getWidthPixels() / 3;
        if (item.id.equals("doctorFindEasy")) {
            view = createAppView(item, R.drawable.icon_home1, new Intent(baseContext, FindDoctorActivity.class), width);
        } else if (item.id.equals("regPrepare")) {
            view = createAppView(item, R.drawable.icon_home2, new Intent(baseContext, AppointByHosActivity.class), width);
        } else if (item.id.equals("signIn")) {
            // signIn and queueCall open the same queue activity and differ only in icon.
            view = createAppView(item, R.drawable.icon_home3, new Intent(baseContext, QueueOfHosActivity.class), width);
        } else if (item.id.equals("queueCall")) {
            view = createAppView(item, R.drawable.icon_home4, new Intent(baseContext, QueueOfHosActivity.class), width);
        } else if (item.id.equals("payment")) {
            view = createAppView(item, R.drawable.icon_home5, new Intent(baseContext, PMPayTypeActivity.class), width);
            // Kept so the pay guide step can highlight this tile.
            payView = view;
        } else if (item.id.equals("reportQuery")) {
            // For users who are not authenticated, the report tile leads to authentication with
            // moduleId "reportQuery" instead of the report list. The choice is fixed when the tile
            // is built, not when it is tapped.
            if (AppApplication.hasAuthed()) {
                view = createAppView(item, R.drawable.icon_home6, new Intent(baseContext, ReportActivity.class), width);
            } else {
                Intent intent1 = new Intent(baseContext, AuthenticationActivity2.class);
                intent1.putExtra("moduleId", "reportQuery");
                view = createAppView(item, R.drawable.icon_home6, intent1, width);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmap's pixel memory and drops the reference, so it is not used after
        // recycling.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // Cancels the tasks whose references are stored, so their results are not delivered to a
        // fragment that is gone.
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(judgeStateTask);
        AsyncTaskUtil.cancelTask(getAppInfoByDeviceTask);
        AsyncTaskUtil.cancelTask(saveCardNoTask);
    }

    /**
     * Index of the selected pager page. initPager reads it to mark the first dot and the page
     * listener updates it.
     */
    private int currentPosition = 0;

    class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // Enables every dot except the selected page's, so exactly one dot shows as selected.
            for (int i = 0; i < imageViews.length; i++) {
                if (i == position) {
                    currentPosition = position;
                    imageViews[position].setEnabled(false);
                } else {
                    imageViews[i].setEnabled(true);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Runs on a plain background thread and asks the banner service for the "0101" list. The first
     * banner is downloaded only when its fileId differs from the cached first banner or the cached
     * image file is missing. With a cached fileId of 12 and a saved file, a server fileId of 12
     * skips the download and 13 triggers it.
     */
    public void getLoadingBananer() {
        new Thread() {
            public void run() {
                List<Object> objects = new ArrayList<>();
                objects.add("hcn.zhongshan.patient_android");
                objects.add("0101");
                ResultModel<List<BannerVo>> rm = HttpApi.parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", objects);
                // A statue of 1 is the success value every request in this fragment checks. An
                // empty or failed response leaves both the cache and the saved image unchanged.
                if (rm.statue == 1 && rm.list != null && rm.list.size() > 0) {
                    List<BannerVo> localBanners = LocalDataUtil.getInstance().getBannerList("0101");
                    if (localBanners != null && localBanners.size() > 0) {
                        BannerVo localVo = localBanners.get(0);
                        final BannerVo netVo = rm.list.get(0);
                        String fileName = BitmapUtil.getBannerImagePath(String.valueOf(localVo.fileId));
                        File bitmapFile = new File(fileName);
                        if (!(netVo.fileId == localVo.fileId && bitmapFile.exists())) {
                            final List<BannerVo> list = rm.list;
                            downLoadLoadingBanner(list);
                        }
                    } else {
                        final List<BannerVo> list = rm.list;
                        downLoadLoadingBanner(list);
                    }
                    // The new list is cached whether or not a download was started, so the next
                    // comparison is made against the latest server entry.
                    LocalDataUtil.getInstance().setBannerList("0101", rm.list);
                }
            }
        }.start();
    }

    /**
     * Loads the first banner's image and saves it under that banner's fileId; on failure nothing
     * is saved and nothing is reported.
     */
    public void downLoadLoadingBanner(final List<BannerVo> list) {
        Target target = new Target() {
            @Override
            public void onBitmapFailed(Drawable arg0) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                BitmapUtil.saveBannerBitmap(bitmap, Integer.toString(list.get(0).fileId));
            }

            @Override
            public void onPrepareLoad(Drawable arg0) {
            }
        };
        LogUtil.i("http://app.hcn.example/hcn-web/upload/" + list.get(0).fileId);
        final Activity activity = getActivity();
        // The thread may finish after the fragment has detached; with no activity there is no UI
        // thread to post to, so the download is dropped.
        if (activity == null) {
            return;
        }
        // Picasso's into(Target) must be called on the main thread, while this method is called
        // from the background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(AppApplication.getAppContext()).load(BitmapUtil.platformUrl("http://app.hcn.example/hcn-web/upload/" + list.get(0).fileId)).into(target);
            }
        });
    }

    /**
     * Asks the card service for the user's health-card status using requestVo, showing
     * MainTabActivity's loading dialog until the result arrives.
     */
    private class JudgeStateTask extends AsyncTask<Void, Void, ResultModel<CardApplyReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<CardApplyReturnVo> doInBackground(Void... params) {
            List<Object> objects = new ArrayList<Object>();
            objects.add(requestVo);
            return HttpApi.parserData(CardApplyReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService", "getHealthCardStatus", objects);
        }

        @Override
        protected void onPostExecute(ResultModel<CardApplyReturnVo> result) {
            super.onPostExecute(result);
            // A null result shows no message and only closes the dialog. A statue other than 1
            // toasts "加载失败".
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null && !result.data.equals("")) {
                        // Status "0" opens the application form. "4" and "5" only toast the
                        // blocked or closed-account message. Any other status saves the existing
                        // card number through SaveCardNoTask.
                        switch (result.data.status) {
                            case "0":
                                MobclickAgent.onEvent(baseContext, "healthCardApply");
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
                        // A success response without data is treated like status "0" and opens the
                        // application form.
                        MobclickAgent.onEvent(baseContext, "healthCardApply");
                        Intent intent = new Intent(getActivity(), CDApplyActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            ((MainTabActivity) getActivity()).closeLoadingDialog();
        }
    }


    /**
     * Loads the reminder groups with no request arguments. A non-empty list shows the reminder
     * section and replaces the adapter. An empty list leaves rl_remind as the layout defines it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MessageVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<MessageVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(MessageVo.class, "*.jsonRequest", "hcn.affair", "getAffairGroup", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MessageVo>> result) {
            super.onPostExecute(result);
            if (result.statue == 1) {
                if (result.list != null && result.list.size() > 0) {
                    rl_remind.setVisibility(View.VISIBLE);
                    affairAdapter = new AffairAdapter(baseContext, result.list);
                    lv_affair.setAdapter(affairAdapter);
                }
            }
        }
    }

    /**
     * Saves the card to the user's account using the same requestVo as the status check.
     */
    private class SaveCardNoTask extends AsyncTask<Void, Void, ResultModel<SaveHcnReturnVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainTabActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<SaveHcnReturnVo> doInBackground(Void... params) {
            List<Object> objects = new ArrayList<Object>();
            objects.add(requestVo);
            return HttpApi.parserData(SaveHcnReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService", "saveCardIdToHcn", objects);
        }

        @Override
        protected void onPostExecute(ResultModel<SaveHcnReturnVo> result) {
            super.onPostExecute(result);
            if (result != null && result.statue == 1) {
                // On status "1" the new card id is broadcast under the card-info action, which
                // this fragment's own receiver handles. Any other status clears healthcardNo.
                if ("1".equals(result.data.status)) {
                    Intent intent = new Intent("com.dallavan.mhealthp.my.card.applycard.cardInfo");
                    intent.putExtra("result", result.data.healthCardId);
                    // Restricting the intent to this app's package keeps it inside the app.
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
     * Fetches the "0102" carousel list. On success it caches the list for initBanner on the next
     * start and rebuilds the carousel pages. On failure the current pages stay.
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
        protected ResultModel<List<BannerVo>> doInBackground(Void... voids) {
            List<Object> objects = new ArrayList<>();
            objects.add("hcn.zhongshan.patient_android");
            objects.add("0102");
            return HttpApi.parserArray(BannerVo.class, "*.jsonRequest", "hcn.productBannerService", "queryProductBannerList", objects);
        }
    }

    /**
     * Refreshes the cached user info and properties from the device-info service after a card is
     * added.
     */
    class GetAppInfoByDeviceTask extends AsyncTask<String, Object, ResultModel<DeviceVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<DeviceVo> doInBackground(String... strings) {
            return HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null);
        }


        @Override
        protected void onPostExecute(ResultModel<DeviceVo> result) {
            if (result != null && result.statue == 1) {
                UserInfoVo userInfoVo = result.data.user;
                PropertiesVo propertiesVo = result.data.properties;
                LocalDataUtil.getInstance().setUserInfo(userInfoVo);
                LocalDataUtil.getInstance().setProperties(propertiesVo);
                // Cards are stored only when the response lists at least one, so an empty list
                // keeps the previously cached cards.
                if (result.data.cards != null && result.data.cards.size() > 0) {
                    LocalDataUtil.getInstance().setCardVoList(result.data.cards);
                }
            }
        }
    }
}
