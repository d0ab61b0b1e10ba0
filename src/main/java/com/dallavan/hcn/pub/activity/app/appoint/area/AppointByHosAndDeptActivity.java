/*
 * Hosts a two-page ViewPager with two tab labels above it and a search entry, and serves as a base
 * screen that subclasses customise. findView asks three overridable hooks, getTitleText,
 * getTabTexts and addFragments, for the title, the two tab labels and the pages, so a subclass can
 * change them without touching the layout code. A swipe reaches changeTab through the page
 * listener, and tapping a label moves the pager, which keeps the labels and the visible page in
 * step. The search entry opens AppointSearchActivity.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.AppointSearchActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号：按医院（FragmentAppointHos）或按科室（FragmentAppointDept）找号源，顶上是搜索
 */
public class AppointByHosAndDeptActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager mViewPager;
    /**
     * The tab labels; findView casts them to TextView to set their text, and changeTab enables or
     * disables them.
     */
    public View index_indicator1, index_indicator2;
    public View ll_find_doc;
    /**
     * Filled once by addFragments inside findView. The pager adapter reads it by index, so its
     * order is the page order and must match the order of the two tab labels.
     */
    protected List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_hos_dept);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(getTitleText());
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        ll_find_doc = findViewById(R.id.ll_find_doc);
        ll_find_doc.setOnClickListener(this);
        index_indicator1 = findViewById(R.id.index_indicator1);
        index_indicator2 = findViewById(R.id.index_indicator2);
        index_indicator1.setOnClickListener(this);
        index_indicator2.setOnClickListener(this);
        // getTabTexts must return at least two labels, because indexes 0 and 1 are read below.
        String[] tabs = getTabTexts();
        ((TextView) index_indicator1).setText(tabs[0]);
        ((TextView) index_indicator2).setText(tabs[1]);

        // The pages are added before the adapter is set, so the adapter sees both of them from the
        // start.
        addFragments(mFragments);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // Keeps one page alive on each side of the current one, so with two pages both stay alive
        // while the user switches.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
        // The initial tab state is set here by hand, because setting the adapter does not fire
        // onPageSelected for the first page.
        changeTab(0);
    }

    protected String getTitleText() {
        return "预约挂号";
    }

    protected String[] getTabTexts() {
        return new String[]{"医院", "科室"};
    }

    /**
     * 第 0 页按医院，第 1 页按科室
     */
    protected void addFragments(List<Fragment> fragments) {
        fragments.add(new FragmentAppointHos());
        fragments.add(new FragmentAppointDept());
    }

    /**
     * 当前页的标签不可点（显示为选中）
     */
    public void changeTab(int position) {
        // A label is disabled while its own page is showing; for example, position 1 leaves the
        // first label enabled and the second disabled.
        index_indicator1.setEnabled(position != 0);
        index_indicator2.setEnabled(position != 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_indicator1:
                // Passing false switches pages without the scroll animation; onPageSelected still
                // fires and updates the labels.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.index_indicator2:
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.ll_find_doc:
                startActivity(new Intent(baseContext, AppointSearchActivity.class));
                break;
            default:
                break;
        }
    }
}
