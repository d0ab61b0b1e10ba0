/*
 * Two-page appointment record screen: page 0 holds a FragmentHosHistory and page 1 a
 * FragmentServiceHistory, both given the "type" extra. The tab labels and a sliding flag follow
 * the pager, and the search icon opens a search screen fed by the current page's loaded list. Page
 * 1's search starts with request code 100, and a RESULT_OK return refreshes that fragment. Back
 * navigation depends on type: 2 goes to MyDoctorActivity, 1 opens MainTabActivity2, and any other
 * value uses the default.
 */
package com.dallavan.hcn.pub.activity.app.appoint.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalroro.android.common.utils.StringUtils;
import com.app.tanklib.util.DensityUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHistoryAppointV2;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHosHistory;
import com.dallavan.hcn.pub.fragment.appoint.FragmentServiceHistory;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂号：预约记录
 */
public class AppointHistroyActivityV2 extends BaseActivity implements View.OnClickListener {
    public static final String RELOAD_ACTION = "reloadData";
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    FragmentHosHistory fragmentHosHistory;
    FragmentServiceHistory fragmentServiceHistory;
    TextView tv_indicator1, tv_indicator2;
    View flag;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_history2);
        type = getIntent().getIntExtra("type", 0);
        findView();
    }

    @Override
    public void findView() {
        mViewPager = ((ViewPager) $(R.id.id_viewpager));
        mViewPager.setOffscreenPageLimit(2);
        flag = $(R.id.flag);
        $(R.id.iv_back, this);
        $(R.id.iv_search, this);
        tv_indicator1 = ((TextView) $(R.id.tv_indicator1));
        tv_indicator2 = ((TextView) $(R.id.tv_indicator2));
        tv_indicator1.setOnClickListener(this);
        tv_indicator2.setOnClickListener(this);
        // Both fragments share this one Bundle, so a value put in it for one fragment is also seen
        // by the other.
        Bundle bundle = new Bundle();
        fragmentServiceHistory = new FragmentServiceHistory();
        bundle.putInt("type", type);
        fragmentServiceHistory.setArguments(bundle);
        fragmentHosHistory = new FragmentHosHistory();
        bundle.putInt("type", type);
        fragmentHosHistory.setArguments(bundle);

        // This order fixes the page indices that onClick, changeTab and onActivityResult rely on:
        // 0 for hospital history, 1 for service history.
        mFragments.add(fragmentHosHistory);
        mFragments.add(fragmentServiceHistory);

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
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }

    /**
     * The label of the selected page is disabled and the other is enabled, so a label is clickable
     * only when it leads to a different page.
     */
    public void changeTab(int position) {
        tv_indicator1.setEnabled(position != 0);
        tv_indicator2.setEnabled(position != 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_indicator1:
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.tv_indicator2:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.iv_search:
                // On page 0 the search reads from fragmentHosHistory's first child fragment; it
                // returns quietly when that child is missing or not loaded.
                if (mViewPager.getCurrentItem() == 0) {//知医
                    if (fragmentHosHistory != null) {
                        List<Fragment> fragmentList = fragmentHosHistory.getChildFragmentManager().getFragments();
                        if (!StringUtils.isEmpty(fragmentList)) {
                            Fragment fragment = fragmentList.get(0);
                            if (fragment instanceof FragmentHistoryAppointV2) {
                                FragmentHistoryAppointV2 fHistory = ((FragmentHistoryAppointV2) fragment);
                                if (!fHistory.hasFirstLoad) {
                                    return;
                                }
                                Intent intent = new Intent(baseContext, SearchAppointHistoryActivity.class);
                                intent.putExtra("list", (Serializable) fHistory.getAdapter().getList());
                                startActivity(intent);
                            }
                        }
                    }
                } else {//普通预约
                    // Returns without action until the service history has loaded once.
                    if (!fragmentServiceHistory.hasFirstLoad) {
                        return;
                    }
                    Intent intent = new Intent(baseContext, SearchServiceAppointHistoryActivity.class);
                    intent.putExtra("list", (Serializable) fragmentServiceHistory.getAdapter().getList());
                    // Request code 100 ties this launch to onActivityResult, which refreshes the
                    // service list on RESULT_OK.
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 99 dp converted to pixels, the distance the flag moves per page. For example, if this
         * yields 198 px, halfway from page 0 to page 1 places the flag at 99 px.
         */
        int dp100 = DensityUtil.dip2px(mContext, 99);

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ViewHelper.setTranslationX(flag, dp100 * (position + positionOffset));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            changeTab(position);
        }

    }

    @Override
    public void onBackPressed() {
        // Type 2 goes through popToActivity with MyDoctorActivity. Type 1 opens MainTabActivity2
        // and then calls back().
        if (type == 2) {
            popToActivity(mContext, MyDoctorActivity.class);
        } else if (type == 1) {
            startActivity(new Intent(baseContext, MainTabActivity2.class));
            back();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // Refreshes through the field, which points at the fragment instance created in
            // findView.
            fragmentServiceHistory.refresh();
        }
    }

}
