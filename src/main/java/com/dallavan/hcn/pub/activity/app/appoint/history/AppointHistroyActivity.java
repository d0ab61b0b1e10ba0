/*
 * Shows appointment records on four status pages, each a FragmentHistoryAppointV2 whose "type"
 * argument is its page index 0 to 3. Tab labels and a sliding flag bar follow the pager. A
 * RELOAD_ACTION broadcast, or a successful cancel started by cancelAppoint, makes every page call
 * LoadData. The action-bar search button hands page 0's loaded list to
 * SearchAppointHistoryActivity, while openSearch wires the in-page SearchBox, whose SearchTask
 * filters that same list. The receiver is registered in onCreate and unregistered in onDestroy,
 * where both tasks are also cancelled.
 */
package com.dallavan.hcn.pub.activity.app.appoint.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.utils.StringUtils;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BadgeView;
import com.app.tanklib.view.BsoftActionBar;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointHistoryAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHistoryAppointV2;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 预约记录
 */
public class AppointHistroyActivity extends BaseActivity {
    public static final String REFRESH_EVALUATE_COUNT = "evaluate_count";
    /**
     * Action string the receiver listens for; any broadcast with it reloads all four pages.
     */
    public static final String RELOAD_ACTION = "reloadData";
    /**
     * Both tasks are kept in fields so that onDestroy can cancel whichever ones were started.
     */
    SearchTask searchTask;
    CancelTask cancelTask;
    BadgeView evaluate_count;
    // SearchBox
    SearchBox searchBox;
    AppointHistoryAdapter searchAdapter;
    // 预约状态筛选
    private TextView tv_indicator1, tv_indicator2,tv_indicator3,tv_indicator4,tv_indicator5;
    private List<TextView> tabViews;
    private View tv_flag;
    /**
     * A quarter of the screen width, used both as the flag bar's width and as the distance it
     * moves per page.
     */
    private int flagWidth;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<FragmentHistoryAppointV2> mFragments = new ArrayList<>();
    int type;
    /**
     * Backing list of searchAdapter. SearchTask refills it from page 0, and closeSearch empties
     * it.
     */
    private List<AppointHistoryVo> dataList = new ArrayList<>();
    /**
     * Created lazily by CancelTask and set back to null once the cancel request finishes.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_history);
        type = getIntent().getIntExtra("type", 0);
        findView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RELOAD_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver, filter);
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads every page, not only the visible one, so every status tab reflects the
            // change.
            if (intent.getAction().equals(RELOAD_ACTION)) {
                for (FragmentHistoryAppointV2 fragment : mFragments) {
                    fragment.LoadData();
                }
            }
        }
    };

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约记录");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.addAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                // Does nothing until page 0 has finished its first load, so the search screen
                // never receives a list that was never fetched.
                if(!StringUtils.isEmpty(mFragments)) {
                    if(!mFragments.get(0).hasFirstLoad){
                        return;
                    }
                    Intent intent = new Intent(baseContext, SearchAppointHistoryActivity.class);
                    intent.putExtra("list", (Serializable) mFragments.get(0).getAdapter().getList());
                    startActivity(intent);
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_top_search;
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // A limit of 5 is larger than the four pages, so every fragment stays attached and a
        // reload reaches all of them.
        mViewPager.setOffscreenPageLimit(5);
        // Replaces ViewPager's private mScroller field through reflection. If that fails, the
        // exception is only printed and the pager keeps its own scroller.
        try {
            Field mField;// 通过反射，修改mScroller变量的权限
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(mViewPager,
                    new ViewPagerScroller(baseContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_indicator1 = (TextView) findViewById(R.id.tv_indicator1);
        tv_indicator2 = (TextView) findViewById(R.id.tv_indicator2);
        tv_indicator3 = (TextView) findViewById(R.id.tv_indicator3);
        tv_indicator4 = (TextView) findViewById(R.id.tv_indicator4);
        tv_indicator5 = (TextView) findViewById(R.id.tv_indicator5);
        tabViews = new ArrayList<>();
        tabViews.add(tv_indicator1);
        tabViews.add(tv_indicator3);
        tabViews.add(tv_indicator4);
        tabViews.add(tv_indicator5);
        tv_indicator1.setOnClickListener(new MyOnClickListener(0));
        tv_indicator3.setOnClickListener(new MyOnClickListener(1));
        tv_indicator4.setOnClickListener(new MyOnClickListener(2));
        tv_indicator5.setOnClickListener(new MyOnClickListener(3));
        tv_flag = findViewById(R.id.tv_flag);
        ViewGroup.LayoutParams layoutParams = tv_flag.getLayoutParams();
        // For example, a 1080 px wide screen gives a 270 px flag, one per tab across four tabs.
        flagWidth=AppApplication.getWidthPixels() / 4;
        layoutParams.width = flagWidth;
        evaluate_count = (BadgeView) findViewById(R.id.evaluate_count);
        evaluate_count.setVisibility(View.GONE);

        // Page i gets type i, which ties each fragment's status filter to its position in
        // tabViews.
        FragmentHistoryAppointV2 fragmentPast;
        for (int i = 0; i < 4; i++) {
            fragmentPast = new FragmentHistoryAppointV2();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragmentPast.setArguments(bundle);
            mFragments.add(fragmentPast);
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        // The listener moves the flag while the pager scrolls and recolors the tab labels when a
        // page is selected.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);

        // The SearchBox shows searchAdapter, which is backed by dataList.
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        searchBox.enableVoiceRecognition(this);
        searchAdapter=new AppointHistoryAdapter(baseContext,dataList);
        searchBox.setSearchAdapter(searchAdapter);
    }

    /**
     * A positive count below 99 is shown as digits, 99 or more as "...", and 0 or less hides the
     * badge. For example, 5 shows "5" and 120 shows "...".
     */
    public void refreshEvaluateCount(int count) {
        int isShow = count > 0 ? View.VISIBLE : View.GONE;
        evaluate_count.setVisibility(isShow);
        if (count > 0) {
            if (count < 99) {
                evaluate_count.setText("" + count);
            } else {
                evaluate_count.setText("...");
            }
        }
    }

    /**
     * position indexes tabViews, so page 1 highlights tv_indicator3, not tv_indicator2. The
     * selected tab gets colorPrimary and every other tab black_text.
     */
    public void changeTab(int position) {
        for(int i=0;i<tabViews.size();i++){
            if(position==i){
                tabViews.get(i).setTextColor(getResources().getColor(R.color.colorPrimary));
            }else{
                tabViews.get(i).setTextColor(getResources().getColor(R.color.black_text));
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every branch computes flagWidth times (position + positionOffset), with position 0
            // reducing to flagWidth * positionOffset. For example, at 270 px, position 1 with
            // offset 0.5 gives 405 px. Positions above 3 leave the flag where it is.
            if (position == 0) {
                ViewHelper.setTranslationX(tv_flag, flagWidth * positionOffset);
            }
            if (position == 1) {
                ViewHelper.setTranslationX(tv_flag, flagWidth * (position + positionOffset));
            }
            if (position == 2) {
                ViewHelper.setTranslationX(tv_flag, flagWidth * (position + positionOffset));
            }
            if (position == 3) {
                ViewHelper.setTranslationX(tv_flag, flagWidth * (position + positionOffset));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            changeTab(position);
        }

    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // false switches pages without smooth scrolling.
            mViewPager.setCurrentItem(index, false);
        }
    }
    @Override
    public void onBackPressed() {
        // An open search box is closed first. Otherwise type 1 opens MainTabActivity2 and then
        // calls back(), and any other type uses the default back behavior.
        if (searchBox.searchOpen()) {
            searchBox.toggleSearch();
        } else {
            if (type == 1) {
                startActivity(new Intent(baseContext, MainTabActivity2.class));
                back();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Called for both tasks, including one that may never have been created.
        AsyncTaskUtil.cancelTask(searchTask);
        AsyncTaskUtil.cancelTask(cancelTask);
        super.onDestroy();
    }
    /**
     * Reveals the search box from the action bar and installs its listeners. Only onSearch and
     * onSearchClosed do real work.
     */
    public void openSearch(){
        searchBox.revealFromMenuItem(R.id.actionbar,this);
        searchBox.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {
                Toast.makeText(baseContext, "Menu click", Toast.LENGTH_LONG).show();

            }

        });

        searchBox.setSearchListener(new SearchBox.SearchListener() {

            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchClosed() {
                closeSearch();
            }

            @Override
            public void onSearchTermChanged() {
            }

            @Override
            public void onSearch(String searchText) {
                // Each search starts a new SearchTask with the box's current text, replacing the
                // reference held for onDestroy.
                searchTask=new SearchTask();
                searchTask.execute(searchBox.getSearchText());
            }

            @Override
            public void onSearchCleared() {

            }

        });
    }
    /**
     * Emptying dataList and pushing it to the adapter keeps old matches from showing when the box
     * is next opened.
     */
    protected void closeSearch(){
        dataList.clear();
        searchAdapter.addData(dataList);
        searchBox.hideCircularly(this);
    }
    private class SearchTask extends AsyncTask<String, Void, ArrayList<AppointHistoryVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchBox.showLoading(true);
        }

        @Override
        protected ArrayList<AppointHistoryVo> doInBackground(String... params) {
            ArrayList<AppointHistoryVo> list=new ArrayList<>();
            dataList.clear();
            dataList.addAll(mFragments.get(0).getAdapter().getList());
            if(dataList!=null&&dataList.size()>0){
                for(AppointHistoryVo costVo:dataList){
                    if(-1!=costVo.organizationName.indexOf(params[0])||-1!=costVo.deptRegName.indexOf(params[0])||-1!=costVo.regName.indexOf(params[0])||-1!=costVo.doctorName.indexOf(params[0])){
                        list.add(costVo);
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<AppointHistoryVo> list) {
            super.onPostExecute(list);
            // Both branches hand the list to the adapter so earlier results are replaced. An empty
            // or null result also shows the "no results" toast.
            if(list!=null&&list.size()>0){
                searchAdapter.addData(list);
            }else{
                searchAdapter.addData(list);
                Toast.makeText(baseContext, "搜索结果为空", Toast.LENGTH_SHORT).show();

            }
            searchBox.showLoading(false);
        }
    }
    /**
     * Asks for confirmation first. On confirm, it records the "regCancel" analytics event, starts
     * a CancelTask with the appointment id and dismisses the dialog.
     */
    public void cancelAppoint(final String appoint_id){
        showDialog("取消提醒","取消预约后无法就诊，是否继续？","确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(baseContext, "regCancel");//统计取消预约次数
                cancelTask = new CancelTask();
                cancelTask.execute(appoint_id);
                dialog.dismiss();
            }
        }, null);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause so the analytics library can track page
        // sessions.
        MobclickAgent.onResume(baseContext);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(baseContext);
    }
    private class CancelTask extends AsyncTask<String, Void, ResultModel<NullModel>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog that is still present and creates one only when none exists.
            if(null==progressDialog){
                progressDialog = new ProgressDialog(baseContext).message("正在取消预约...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            ArrayList<Object> parm = new ArrayList<>();
            parm.add(params[0]);
            // Sends the appointment id as the only parameter of the cancelRegistration method on
            // the hcn.registration service.
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.registration", "cancelRegistration", parm);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                // statue 1 means the cancel succeeded. A broadcast then tells other listeners
                // about it, and every page reloads; any other status shows the server's message.
                if (result.statue == 1) {
                    sendBroadcast(new Intent("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel"));
                      for (FragmentHistoryAppointV2 history : mFragments) {
                          history.LoadData();
                      }

                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed and cleared on every outcome, so the next cancel creates a
            // new one.
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
