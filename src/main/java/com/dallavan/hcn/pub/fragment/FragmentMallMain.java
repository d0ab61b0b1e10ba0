/*
 * Shows the mall home tab: a banner carousel above a two-column grid of goods, with a
 * pull-to-refresh that reloads both. The first load comes through startFirstLoad, which shows the
 * loading view and calls initData. initData requests the goods list and then calls initBanner,
 * which builds the banner once and fetches its images on every call. Grid items and banner entries
 * open goods detail, web pages, articles or the mall main screen. A separate button opens medical
 * appointment only when the stored user has an mpiId.
 */
package com.dallavan.hcn.pub.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvomex.AIJKMallMainAct;
import com.ralvomex.mall.model.BakImgModel;
import com.ralvomex.mall.model.ShopModel;
import com.ralvomex.mall.net.HttpMall;
import com.ralvomex.mall.view.adapter.MallAdapter;
import com.ralvomex.xlibs.core.bridge.IntentHelper;
import com.ralvomex.xlibs.core.bridge.intents.MallIntent;
import com.ralvomex.xlibs.core.net.OnRequestCallback;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.core.recycler.RecyclerSpaceDivider;
import com.ralvomex.xlibs.model.NetResult;
import com.ralvomex.xlibs.utils.Utils;
import com.ralvomex.xlibs.utils.ViewUtil;
import com.ralvomex.xlibs.widget.AdvertLayout;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.ImageTextActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity;
import com.dallavan.hcn.pub.activity.app.medicalappointment.MedicalAppointmentAct;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import okhttp3.Call;

public class FragmentMallMain extends BaseFragment implements View.OnClickListener, OnListItemPartClickListener {

    private RecyclerView mRecyclerView;
    private BaseAdapter<ShopModel> mAdapter;
    AdvertLayout mAd;
    private HttpMall mHttpMall;
    SwipeRefreshLayout refresh_layout;
    public String noData = "抱歉，暂无商品可售卖";
    ViewPager vp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_mall_main, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onListItemPartClick(View view, Object item, int position) {
        // The item is cast to ShopModel, so the adapter must hold only ShopModel items; its goods
        // common id is the only value passed on.
        final long id = ((ShopModel) item).getGoodsCommonid();
        MallIntent intent = new MallIntent() {

            @Override
            public String createUri(Context context) {
                // The target screen is resolved from the action_mall_detail string resource rather
                // than a class, and the id travels under the extra key Key1.
                return context.getResources().getString(R.string.action_mall_detail);
            }

            @Override
            public Intent createIntent() {
                return new Intent().putExtra("Key1", id);
            }
        };
        IntentHelper.openClass(mContext, intent);
    }

    protected void initUI() {
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);

        // Two columns, with RecyclerSpaceDivider given a 5 dp gap converted to pixels and the same
        // span count of 2.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyclerView.addItemDecoration(new RecyclerSpaceDivider(ViewUtil.dip2px(mContext, 5), 2, true));
        mRecyclerView.setNestedScrollingEnabled(false);
        // initAdapter is protected, so a subclass can supply another ShopModel adapter; item
        // clicks come back to onListItemPartClick.
        mAdapter = initAdapter();
        mAdapter.setItemClick(this);
        mRecyclerView.setAdapter(mAdapter);

        // addClickEffect returns the same view, so the press fade and the click listener are
        // attached in one chain.
        addClickEffect($(R.id.mall_more)).setOnClickListener(this);
        addClickEffect($(R.id.medical_appointment_now)).setOnClickListener(this);

        refresh_layout = (SwipeRefreshLayout) $(R.id.refresh_layout);
        refresh_layout.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.mall_theme_color));
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns initData, which reloads both the goods list and the banner.
                initData();
            }
        });

        if (ApiUtils.isKitKat()) {
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                /******************************************模拟状态栏**********************************/
                VISIBLE($(R.id.support_bar));
                /******************************************模拟状态栏**********************************/
            }
        }
    }

    private void initData() {
        // A new HttpMall is built on each load, and its callback acts only on responses tagged 1.
        mHttpMall = new HttpMall(mContext, new OnRequestCallback() {
            @Override
            public void onFailure(Call call, int tag, String errorMsg) {
                if (tag == 1) {
                    // The refresh spinner is not stopped on this path; only the banner request's
                    // callbacks and a list success stop it.
                    showEmptyView(errorMsg);
                }
            }

            @Override
            public void onSucsess(Call call, int tag, int page, String url, NetResult result) {
                if (tag == 1) {
                    ArrayList data = result.getResultList();
                    if (!Utils.isEmpty(data)) {
                        // The adapter is cleared before refilling, so a refresh replaces the grid
                        // instead of appending to it.
                        mAdapter.clear();
                        mAdapter.addItems(data);
                        hideLoadView();
                    } else {
                        // An empty result also clears the grid, so goods from an earlier load do
                        // not stay behind the empty view.
                        mAdapter.clear();
                        showEmptyView("抱歉，暂无推荐商品");
                    }
                    refresh_layout.setRefreshing(false);
                }
            }
        });
        mHttpMall.HttpMall(1, 0, 0, 0, "", "", 0, 1, 4);
        initBanner();
    }


    private void initBanner() {
        // The banner view, its click handling, height and touch forwarding are set up only on the
        // first call; later calls run only the image request below.
        if (mAd == null) {
            mAd = (AdvertLayout) $(R.id.advertLayout);
            mAd.setLoop(true);
            mAd.setOnAdvertClick(new AdvertLayout.OnAdvertClick() {
                @Override
                public void onClick(View v, Object data, int pos) {
                    final BakImgModel model = (BakImgModel) data;
                    switch (model.category) {
                        case 1://跳转至资讯
                            Intent intent1 = new Intent(mContext, ImageTextActivity.class);
                            intent1.putExtra("id", model.id);
                            startActivity(intent1);
                            break;
                        case 2://跳转到网址
                            if (!TextUtils.isEmpty(model.url)) {
                                if (!model.url.startsWith("http://") && !model.url.startsWith("https://")) {
                                    model.url = "http://" + model.url;
                                }
                            }
                            // A missing URL ends the case without opening anything.
                            if (TextUtils.isEmpty(model.url)) {
                                break;
                            }
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse(model.url));
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // startActivity throws when no app can handle the URI; the exception
                            // is caught and reported with a toast.
                            try {
                                startActivity(intent2);
                            } catch (Exception ex) {
                                showToast("未找到合适的应用程序来打开此协议");
                                ex.printStackTrace();
                            }
                            break;
                        case 3://跳转至某商品
                            MallIntent intent3 = new MallIntent() {

                                @Override
                                public String createUri(Context context) {
                                    return context.getResources().getString(R.string.action_mall_detail);
                                }

                                @Override
                                public Intent createIntent() {
                                    // model is final so the anonymous intent can read its mall id
                                    // later, when createIntent runs.
                                    return new Intent().putExtra("Key1", model.getMallId());
                                }
                            };
                            IntentHelper.openClass(mContext, intent3);
                            break;
                        default:
                            // Any other category, including unknown values, opens the mall main
                            // screen.
                            IntentHelper.openClass(mContext, AIJKMallMainAct.class);
                            break;
                    }
                }
            });
            vp = mAd.getViewPager();
            // Height is half the screen width; a 1080 px wide screen gives a 540 px banner, a 2:1
            // shape.
            mAd.getLayoutParams().height = (int) (0.5 * ViewUtil.getScreenWidth(mContext));
            mAd.setDefImgResId(R.drawable.aaa_belong_team);
            mAd.hideFlags();
            mAd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the banner container are passed straight to its ViewPager, so a
                    // swipe anywhere on the layout pages the carousel.
                    return vp.dispatchTouchEvent(event);
                }
            });
        }

        new HttpMall(mContext, new OnRequestCallback() {
            @Override
            public void onFailure(Call call, int tag, String errorMsg) {
                // Both banner callbacks end the refresh spinner, whether or not the list request
                // has finished.
                refresh_layout.setRefreshing(false);
            }

            @Override
            public void onSucsess(Call call, int tag, int page, String url, NetResult result) {
                ArrayList data = result.getResultList();
                if (!Utils.isEmpty(data)) {
                    mAd.setAdvertData(data, "imgUrl");
                    vp.setCurrentItem(1, true);
                    // With an empty result setAdvertData and start are skipped, so the banner
                    // keeps whatever it showed before.
                    mAd.start();
                }
                refresh_layout.setRefreshing(false);
            }
        }).HttpGetBakImg();
    }

    protected BaseAdapter<ShopModel> initAdapter() {
        return new MallAdapter(mContext);
    }

    @Override
    public View showEmptyView(String msg, int iconRes) {
        // Every empty view in this fragment uses the mall_error icon; the iconRes argument is
        // replaced.
        return super.showEmptyView(msg, R.drawable.mall_error);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mall_more) {
            IntentHelper.openClass(mContext, AIJKMallMainAct.class);
        } else if (id == R.id.medical_appointment_now) {
            // Needs stored user info with a non-empty mpiId; otherwise the host, which must be a
            // MainTabActivity, shows its complete-info dialog.
            if (!hasCompleteInfo()) {
                ((MainTabActivity) getActivity()).showPerfectInfoDialog();
                return;
            }
            UserInfoVo userInfo = AppApplication.userInfoVo;
            // The certificate number is passed as both the first and fourth arguments, next to the
            // type, name, phone and sex from the same UserInfoVo.
            MedicalAppointmentAct.openMedicalAppointment(mContext, userInfo.certificate.certificateNo, userInfo.certificate.certificateType
                    , userInfo.personName, userInfo.certificate.certificateNo, userInfo.phoneNo, userInfo.sex);
        }
    }

    public boolean hasCompleteInfo() {
        if (AppApplication.userInfoVo == null || StringUtil.isEmpty(AppApplication.userInfoVo.mpiId)) {
            return false;
        }
        return true;
    }

    @Override
    protected void startFirstLoad() {
        super.startFirstLoad();
        // Shows the loading view before the first request; later refreshes show only the swipe
        // spinner.
        showLoadView();
        initData();
    }

    @Override
    public void onDestroy() {
        // mAd is assigned only in initBanner, so it is still null if the first load never ran.
        if (mAd != null) {
            mAd.stop();
        }
        super.onDestroy();
    }

    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.66f;
        private static final float MAX_SCALE = 1.2f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                ViewHelper.setScaleX(view, MIN_SCALE);
            } else if (position <= 1) { // [-1,1]
                // Scale shrinks linearly with distance from the centre but never below MIN_SCALE:
                // position 0.2 gives 0.8, and position 0.5 gives max(0.5, 0.66) = 0.66.
                float scaleFactor = Math.max(1 - Math.abs(position), MIN_SCALE);
                ViewHelper.setScaleX(view, scaleFactor);
                ViewHelper.setScaleY(view, scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                ViewHelper.setScaleX(view, MIN_SCALE);

            }
        }
    }

    @Override
    protected void setImmerse() {
    }

    /**
     * No work on visibility changes; loading is driven by startFirstLoad and the swipe refresh
     * instead.
     */
    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {

    }
}
