/*
 * Shows a hospital's queue-related pages in a swipeable pager, choosing the hospital first. The
 * hospital is the last one visited for service code "0102", or a stored default, or else it comes
 * from a location fix that starts two nearby-hospital lookups (codes "0107" and "0102") whose
 * results PMSelectHospitalTask merges. GetServiceTask then fetches the hospital's service list,
 * sets hasSign and hasQueue on it, and calls initFragment, which builds up to three pages and
 * links the tab indicators to page indexes. The shared pmSelectHospitalVo is read by the pager
 * listener, changeIndex, the click handler and every task, so it must be set before initFragment
 * or changeIndex runs.
 */
package com.dallavan.hcn.pub.activity.app.queue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.xlibs.utils.StringUtils;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.queue.FragmentQueueMy;
import com.dallavan.hcn.pub.fragment.queue.FragmentQueueOther;
import com.dallavan.hcn.pub.fragment.queue.FragmentSignNumber;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.map.HosServiceVo;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zzj.library.PermissionRequest;

/**
 * Implements BDLocationListener so that onReceiveLocation receives the fix started in initData
 * when no hospital is known yet.
 */
public class QueueOfHosActivity extends BaseActivity implements BDLocationListener {

    /**
     * Storage key passed to LocalDataUtil.getDefaultHospital as the fallback when no visited
     * hospital is stored for "0102".
     */
    public static String defaultHos = "defaultQueueHos";

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mAdapter;

    private List<Fragment> mFragments = new ArrayList<>();
    private TextView tv_indicator1;
    private TextView tv_indicator2;
    private TextView tv_indicator3;
    /**
     * Width in pixels of the sliding marker tv_flag, and also the distance it moves per page:
     * screen width divided by page count, e.g. 1080 / 3 = 360.
     */
    private int flagWith;//标志的宽度
    private TextView tv_hospital_name;
    private RelativeLayout rl_select_hospital;
    private ImageView iv_search;
    private ImageView iv_refresh;
    private ImageView iv_back;

    /**
     * The hospital on screen; its hasSign and hasQueue flags decide which pages exist and which
     * page index each indicator opens.
     */
    PMSelectHospitalVo pmSelectHospitalVo;
    PMSelectHospitalTask SignHosTask;
    PMSelectHospitalTask QueueHosTask;
    List<PMSelectHospitalVo> signHosData = new ArrayList<>();//预约取号
    List<PMSelectHospitalVo> queueHosData = new ArrayList<>();//候诊排队
    /**
     * Merge of signHosData followed by queueHosData, rebuilt by dealwithData; its first entry
     * becomes the selected hospital.
     */
    List<PMSelectHospitalVo> resultHosData = new ArrayList<>();
    /**
     * Each flag turns true once its lookup succeeds, and the merge runs only after both are true,
     * whichever task finishes last.
     */
    boolean hasGetQueueData = false;
    boolean hasGetSignData = false;
    SearchBox searchBox;
    LinearLayout actionsViews;
    GetServiceTask serviceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before initData, because initData can reach initFragment, which writes
        // to tv_hospital_name and tv_flag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_of_hos);

        findView();
        initData();
    }

    @Override
    public void findView() {

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // Keeps up to three pages on each side alive, so all pages (at most three) stay in memory
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        //通过反射修改viewPager动画速度
        try {
            Field mScroller;
            // Replaces the pager's private mScroller field with ViewPagerScroller to change the
            // page animation speed; if the lookup or set fails, the error is printed and the
            // default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(baseContext);
            mScroller.set(mViewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_indicator1 = (TextView) findViewById(R.id.tv_indicator1);
        tv_indicator2 = (TextView) findViewById(R.id.tv_indicator2);
        tv_indicator3 = (TextView) findViewById(R.id.tv_indicator3);
        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        rl_select_hospital = (RelativeLayout) findViewById(R.id.rl_select_hospital);
        rl_select_hospital.setOnClickListener(new MyOnClickListener());
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new MyOnClickListener());
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new MyOnClickListener());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueueOfHosActivity.this.finish();
            }
        });
        tv_flag = findViewById(R.id.tv_flag);
        ViewGroup.LayoutParams layoutParams = tv_flag.getLayoutParams();
        int widthPixels = AppApplication.getWidthPixels();
        // Starts from an assumed three pages; initFragment recomputes this from the real page
        // count.
        flagWith = widthPixels / 3;
        layoutParams.width = flagWith;

        searchBox = (SearchBox) findViewById(R.id.searchbox);
        searchBox.enableVoiceRecognition(this);

    }

    private View tv_flag;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initData() {
        // Prefers the most recently visited hospital stored for service code "0102", and otherwise
        // falls back to the default stored under defaultHos, which may be null.
        List<PMSelectHospitalVo> hasVisitHospital = LocalDataUtil.getInstance().getHasVisitHospital("0102");
        if (!StringUtils.isEmpty(hasVisitHospital))
            pmSelectHospitalVo = hasVisitHospital.get(0);
        else
            pmSelectHospitalVo = LocalDataUtil.getInstance().getDefaultHospital(defaultHos);

        // checkSelfPermission needs API 23, hence the RequiresApi annotation; the location steps
        // below run whether or not the permission is granted at this point.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequest
                    .requestPermissions(this, 100, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // A known hospital only needs its service list, while an unknown one needs a location fix
        // to find nearby hospitals. With no network and no hospital, initFragment returns at once
        // and no pages are built.
        if (pmSelectHospitalVo != null) {
            serviceTask = new GetServiceTask();
            serviceTask.execute();
        } else {
            if (CommonUtil.isNetworkAvailable(baseContext)) {
                showLoadView();
                //开启定位服务，查找附近的医院
                initLocation();
                // Once a fix arrives, onReceiveLocation continues the flow.
                mLocClient.registerLocationListener(this);
                mLocClient.start();
            } else {
                initFragment();
            }
        }
    }

    /**
     * Set after the first page build; GetServiceTask checks it and clears the old pages before
     * building again.
     */
    boolean hasInit = false;

    /**
     * Builds the pages for pmSelectHospitalVo in fixed order (sign page, queue page, other page),
     * each given the hospital as the "hosVo" argument. Pages are appended, so a caller that
     * rebuilds must clear mFragments first, as GetServiceTask does when hasInit is set. The
     * adapter and page listener are created only on the first call; later calls just notify the
     * adapter.
     */
    public void initFragment() {
        if (pmSelectHospitalVo == null)
            return;

        tv_hospital_name.setText(pmSelectHospitalVo.fullName);

        Bundle bundle = new Bundle();
        bundle.putSerializable("hosVo", pmSelectHospitalVo);

        if (pmSelectHospitalVo.hasSign) {
            FragmentSignNumber fragmentSignNumber = new FragmentSignNumber();
            fragmentSignNumber.setArguments(bundle);
            mFragments.add(fragmentSignNumber);
            VISIBLE(tv_indicator3);
        } else {
            GONE(tv_indicator3);
        }

        if (pmSelectHospitalVo.hasQueue) {
            FragmentQueueMy fragmentQueueMy = new FragmentQueueMy();
            fragmentQueueMy.setArguments(bundle);
            mFragments.add(fragmentQueueMy);
            VISIBLE(tv_indicator1);
        } else {
            GONE(tv_indicator1);
        }


        // Links each visible indicator to the page index it opens. Example: hasSign false and
        // hasQueue true give pages [queue, other], so tv_indicator1 opens 0 and tv_indicator2
        // opens 1, while tv_indicator3 is hidden.
        if (pmSelectHospitalVo.hasSign && pmSelectHospitalVo.hasQueue) {
            tv_indicator3.setOnClickListener(new MyOnClickListener(0));
            tv_indicator1.setOnClickListener(new MyOnClickListener(1));
            tv_indicator2.setOnClickListener(new MyOnClickListener(2));
        } else if (pmSelectHospitalVo.hasSign) {
            tv_indicator3.setOnClickListener(new MyOnClickListener(0));
            tv_indicator2.setOnClickListener(new MyOnClickListener(1));
        } else if (pmSelectHospitalVo.hasQueue) {
            tv_indicator1.setOnClickListener(new MyOnClickListener(0));
            tv_indicator2.setOnClickListener(new MyOnClickListener(1));
        }

        // The other page is always added last, so it always sits at the final index that
        // togleAction checks.
        FragmentQueueOther fragmentQueueOther = new FragmentQueueOther();
        fragmentQueueOther.setArguments(bundle);
        mFragments.add(fragmentQueueOther);

        if (mAdapter == null) {
            mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

                @Override
                public int getCount() {
                    return mFragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return mFragments.get(position);
                }

                @Override
                public int getItemPosition(Object object) {
                    //notifyDataSetChanged()强制fragment刷新
                    return POSITION_NONE;
                }
            };
            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Resets to the first page and marks its indicator, since a rebuild can change what index
        // 0 holds.
        mViewPager.setCurrentItem(0);
        changeIndex(0);
        hasInit = true;

        ViewGroup.LayoutParams layoutParams = tv_flag.getLayoutParams();
        int widthPixels = AppApplication.getWidthPixels();
        // The marker width follows the real page count, e.g. 1080 / 2 = 540 with two pages;
        // mFragments cannot be empty here because the other page was just added.
        flagWith = widthPixels / mFragments.size();
        layoutParams.width = flagWith;

        hideLoadView();
    }

    ObjectAnimator anim;
    /**
     * Spins the view from 0 to 360 degrees over 500 ms and keeps the animator in anim so that
     * stopRefresh can end it.
     */
    private void roateAnim(View view) {
        anim = ObjectAnimator.ofFloat(view, "rotation", 0.0F, 360.0F);
        anim.setRepeatMode(ObjectAnimator.INFINITE);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Ends the spin 500 ms after the call, and only if the animator is still running; anim is then
     * cleared, so a later call does nothing.
     */
    public void stopRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anim != null) {
                    if (anim.isStarted() && anim.isRunning()) {
                        anim.end();
                        anim = null;
                    }
                }
            }
        }, 500);
    }

    /**
     * The last page shows the search button and every other page shows the refresh button, which
     * matches the other page always being last.
     */
    private void togleAction(int position) {
        if (position == mFragments.size() - 1) {
            iv_refresh.setVisibility(View.GONE);
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_refresh.setVisibility(View.VISIBLE);
            iv_search.setVisibility(View.GONE);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the marker by flagWith per page plus the partial offset. Example with flagWith
            // 360: halfway from page 1 to page 2 gives 360 * (1 + 0.5) = 540 pixels. Position 0
            // follows the same formula with a zero page term; positions above 2 are ignored.
            if (position == 0) {
                ViewHelper.setTranslationX(tv_flag, flagWith * positionOffset);
            }
            if (position == 1) {
                ViewHelper.setTranslationX(tv_flag, flagWith * (position + positionOffset));
            }
            if (position == 2) {
                ViewHelper.setTranslationX(tv_flag, flagWith * (position + positionOffset));
            }
        }

        @Override
        public void onPageSelected(int position) {
            changeIndex(position);
            togleAction(position);
        }


    }

    /**
     * Disables the indicator of the selected page and enables the others, using the same index
     * mapping as initFragment. It reads pmSelectHospitalVo without a null check, so it must run
     * only after a hospital is set; index 2 exists only when both services are on.
     */
    private void changeIndex(int position) {
        switch (position) {
            case 0:
                if (pmSelectHospitalVo.hasSign && pmSelectHospitalVo.hasQueue) {
                    tv_indicator3.setEnabled(false);
                    tv_indicator2.setEnabled(true);
                    tv_indicator1.setEnabled(true);
                } else if (pmSelectHospitalVo.hasSign) {
                    tv_indicator3.setEnabled(false);
                    tv_indicator2.setEnabled(true);
                } else if (pmSelectHospitalVo.hasQueue) {
                    tv_indicator1.setEnabled(false);
                    tv_indicator2.setEnabled(true);
                }

                break;
            case 1:
                if (pmSelectHospitalVo.hasSign && pmSelectHospitalVo.hasQueue) {
                    tv_indicator1.setEnabled(false);
                    tv_indicator2.setEnabled(true);
                    tv_indicator3.setEnabled(true);
                } else if (pmSelectHospitalVo.hasSign) {
                    tv_indicator2.setEnabled(false);
                    tv_indicator3.setEnabled(true);
                } else if (pmSelectHospitalVo.hasQueue) {
                    tv_indicator2.setEnabled(false);
                    tv_indicator1.setEnabled(true);
                }
                break;
            case 2:
                if (pmSelectHospitalVo.hasSign && pmSelectHospitalVo.hasQueue) {
                    tv_indicator2.setEnabled(false);
                    tv_indicator1.setEnabled(true);
                    tv_indicator3.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open search box first instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.searchOpen()) {
            searchBox.toggleSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause calls in matching pairs.
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(baseContext);
    }

    /**
     * One class handles every clickable view; index matters only for the indicators and stays 0
     * for the other views.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener() {
        }

        public MyOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Every action here, tab switches included, is blocked until the user's ID details are
            // complete. The dialog's second button opens MyInfoActivity with request code 100, and
            // an OK result from it refreshes the pages in onActivityResult.
            if (!AppApplication.hasCompleteInfo()) {
                showDialog("提示", "请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(baseContext, MyInfoActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
                return;
            }
            switch (v.getId()) {
                case R.id.rl_select_hospital:
                    MobclickAgent.onEvent(baseContext, "qmExchangeOrg");
                    // Request code 101 returns the chosen hospital in the "vo" extra, which
                    // onActivityResult handles.
                    Intent intent = new Intent(QueueOfHosActivity.this, PMSelectHospitalActivity.class);
                    intent.putExtra("type", "0102");
                    startActivityForResult(intent, 101);
                    break;
                case R.id.iv_search:
                    intent = new Intent(QueueOfHosActivity.this, DeptSearchActivity.class);
                    // With no hospital selected, an empty HosVo is sent.
                    HosVo hosVo = new HosVo();
                    if (pmSelectHospitalVo != null) {
                        hosVo.orgId = pmSelectHospitalVo.orgId;
                        hosVo.fullName = pmSelectHospitalVo.fullName;
                    }
                    intent.putExtra("vo", hosVo);
                    startActivity(intent);
                    break;
                case R.id.iv_refresh:
                    MobclickAgent.onEvent(baseContext, "qmMineRefresh");
                    // Each page reloads with the current hospital while the refresh icon spins.
                    refreshFragment();
                    roateAnim(iv_refresh);
                    break;
                case R.id.tv_indicator1:
                case R.id.tv_indicator2:
                case R.id.tv_indicator3://预约取号
                    // Jumps without animation; togleAction is called here as well so the action
                    // button matches the target page.
                    mViewPager.setCurrentItem(index, false);
                    togleAction(index);

                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            PMSelectHospitalVo select = (PMSelectHospitalVo) data.getSerializableExtra("vo");
            if (select != null) {
                // Picking the hospital already shown returns without reloading; otherwise the new
                // hospital's services are fetched, and GetServiceTask rebuilds the pages.
                if (pmSelectHospitalVo != null && pmSelectHospitalVo.orgId.equals(select.orgId)) {
                    return;
                }
                pmSelectHospitalVo = select;
                if (pmSelectHospitalVo != null) {
                    tv_hospital_name.setText(pmSelectHospitalVo.fullName);
                }

                serviceTask = new GetServiceTask();
                serviceTask.execute();

            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Return from MyInfoActivity after the details were completed.
            refreshFragment();
        }
    }


    /**
     * Passes the current hospital to each page according to its type; pages of any other type are
     * skipped.
     */
    public void refreshFragment() {
        for (Fragment fragment : mFragments) {
            if (fragment instanceof FragmentQueueMy) {
                ((FragmentQueueMy) fragment).refresh(pmSelectHospitalVo);
            } else if (fragment instanceof FragmentQueueOther) {
                ((FragmentQueueOther) fragment).refresh(pmSelectHospitalVo);
            } else if (fragment instanceof FragmentSignNumber) {
                ((FragmentSignNumber) fragment).refresh(pmSelectHospitalVo);
            }
        }
    }

    /**
     * Loads the selected hospital's service list, turns it into hasQueue and hasSign, then
     * rebuilds the pages. The loading view shown in onPreExecute is hidden by initFragment on
     * success or by the failure branch.
     */
    class GetServiceTask extends AsyncTask<Void, Void, ResultModel<List<HosServiceVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadView();
        }

        @Override
        protected void onPostExecute(ResultModel<List<HosServiceVo>> result) {
            super.onPostExecute(result);
            if (result.statue == 1) {
                if (result.list != null && result.list.size() > 0) {
                    List<HosServiceVo> serList = result.list;
                    // Service "0102" enables the queue page and "0107" the sign page, and the scan
                    // stops once both are found. Example: [0107, 0102, x] sets hasSign, then
                    // hasQueue, then breaks before x. This loop only ever sets the flags to true,
                    // never back to false.
                    for (
                            HosServiceVo vo : result.list) {
                        if (vo.serviceCode.equals("0102")) {
                            pmSelectHospitalVo.hasQueue = true;
                            if (pmSelectHospitalVo.hasSign)
                                break;
                        } else if (vo.serviceCode.equals("0107")) {
                            pmSelectHospitalVo.hasSign = true;
                            if (pmSelectHospitalVo.hasQueue) {
                                break;
                            }
                        }
                    }

                    // On a rebuild, the old page views and fragments are dropped and the adapter
                    // is notified, so initFragment starts from an empty list.
                    if (hasInit) {
                        mViewPager.removeAllViews();
                        mFragments.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    initFragment();
                }
            } else {
                result.showToast(baseContext);
                hideLoadView();
            }
        }

        @Override
        protected ResultModel<List<HosServiceVo>> doInBackground(Void... voids) {
            List<Object> param = new ArrayList<>();
            // With no hospital selected, the request goes out with an empty parameter list.
            if (pmSelectHospitalVo != null)
                param.add(pmSelectHospitalVo.orgId);
            return HttpApi.parserArray(HosServiceVo.class, "*.jsonRequest", "hcn.serviceOpen", "getOrgServiceList", param);
        }
    }

    /**
     * Fetches hospitals near the location fix that offer one service code. Two instances run, one
     * per code, and the second to succeed triggers dealwithData.
     */
    class PMSelectHospitalTask extends AsyncTask<String, Void, ResultModel<List<PMSelectHospitalVo>>> {

        /**
         * Service code this instance asked for; onPostExecute uses it to choose which list to
         * fill.
         */
        String key;

        @Override
        protected ResultModel<List<PMSelectHospitalVo>> doInBackground(String... serviceCodes) {
            List<Object> param = new ArrayList<>();
            param.add("hcn.zhongshan");
            key = serviceCodes[0];
            param.add(key);
            // mBdLocation is set in onReceiveLocation before either task starts, so the
            // coordinates come from that fix.
            param.add(CommonUtil.parseDouble2String(mBdLocation.getLongitude()));
            param.add(CommonUtil.parseDouble2String(mBdLocation.getLatitude()));
            return HttpApi.parserArray(PMSelectHospitalVo.class, "*.jsonRequest", service_id, service_method, param);
        }

        /**
         * Merges the two nearby-hospital lists with sign results first, then queue results not
         * already present by equals. The first entry becomes the selected hospital and is saved as
         * visited under "0102". The service lookup runs only when the merged list is non-empty;
         * otherwise loading hides.
         */
        private void dealwithData() {
            resultHosData.clear();
            resultHosData.addAll(signHosData);
            //排除重复的院区
            for (PMSelectHospitalVo h : queueHosData) {
                if (!resultHosData.contains(h))
                    resultHosData.add(h);
            }

            if (resultHosData.size() > 0) {
                pmSelectHospitalVo = resultHosData.get(0);
                LocalDataUtil.getInstance().saveVisitHos(pmSelectHospitalVo, "0102");
            } else {
                hideLoadView();
                return;
            }

            serviceTask = new GetServiceTask();
            serviceTask.execute();
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMSelectHospitalVo>> result) {
            if (result.statue == 1) {
                // Any code other than "0102" is treated as the sign lookup.
                if (key.equals("0102")) {
                    queueHosData.clear();
                    if (result.list != null)
                        queueHosData.addAll(result.list);
                    hasGetQueueData = true;
                } else {
                    signHosData.clear();
                    if (result.list != null)
                        signHosData.addAll(result.list);
                    hasGetSignData = true;
                }

                // The merge waits until both lookups have succeeded, in either order.
                if (hasGetQueueData && hasGetSignData)
                    dealwithData();
            } else {
                result.showToast(baseContext);
                hideLoadView();
            }
        }
    }

    /**
     * Remote service and method names used in PMSelectHospitalTask's request.
     */
    private String service_id = "hcn.serviceOpen";
    private String service_method = "getOrgByServiceCode";

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The client stops after the first fix, so one location yields one pair of lookups.
        mBdLocation = bdLocation;
        mLocClient.stop();
        //获取附近医院
        SignHosTask = new PMSelectHospitalTask();//获取预约医院
        // Code "0107" fills signHosData, and code "0102" below fills queueHosData.
        SignHosTask.execute("0107");

        QueueHosTask = new PMSelectHospitalTask();//获取候诊医院
        QueueHosTask.execute("0102");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tasks' onPostExecute code updates this screen's views, so any pending ones are
        // passed to cancelTask when the screen closes; a task field stays null if its path never
        // ran.
        AsyncTaskUtil.cancelTask(serviceTask);
        AsyncTaskUtil.cancelTask(SignHosTask);
        AsyncTaskUtil.cancelTask(QueueHosTask);
    }
}
