/*
 * Shows the logged-in user's avatar, name, sex and age above a three-page pager. Each page is a
 * FragmentHealthRecord whose "type" argument is its index. Tapping a tab label jumps the pager
 * without animation. While the pager scrolls, an underline one third of the screen wide slides
 * under the labels, and selecting a page recolours them. findView builds everything from onCreate,
 * and the analytics agent is told of page start and end in onResume and onPause.
 */
package com.dallavan.hcn.pub.activity.my.healthRecords;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.fragment.healthRecords.FragmentHealthRecord;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 MyRecordsActivity
 */
public class MyRecordsActivity extends BaseActivity {
    /**
     * Filled once in findView with three fragments; the adapter and getCurrentFragemnt both index
     * it by pager position.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;

    public static final int TYPE_CLINIC = 0;
    public static final int TYPE_HOSPITAL = 1;
    /**
     * These values equal the "type" argument each fragment receives from its loop index in
     * findView.
     */
    public static final int TYPE_EXAMINATION = 2;

    private TextView tv_indicator1, tv_indicator2, tv_indicator3;
    private ViewPager mViewPager;
    private List<TextView> tabViews;
    private View tv_flag;
    /**
     * Screen width divided by three, used both as the underline's width and as its travel per
     * page.
     */
    private int flagWidth;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_myrecords);
        findView();
    }

    /**
     * The cast holds because findView adds only FragmentHealthRecord instances, and it needs
     * findView to have run so that mViewPager is set.
     */
    public FragmentHealthRecord getCurrentFragemnt(){
        return (FragmentHealthRecord)mFragments.get(mViewPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyRecordsActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyRecordsActivity");
        MobclickAgent.onPause(baseContext);
    }

    @Override
    public void findView() {
        // Returns early when no user is logged in, leaving the header fields as the layout defines
        // them.
        setPersonInfo();
        findActionBar();
        actionBar.setTitle("我的档案");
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
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // A limit of 3 exceeds the two other pages, so all three fragments stay alive when tabs
        // are switched.
        mViewPager.setOffscreenPageLimit(3);

        tv_indicator1 = (TextView) findViewById(R.id.tv_indicator1);
        tv_indicator2 = (TextView) findViewById(R.id.tv_indicator2);
        tv_indicator3 = (TextView) findViewById(R.id.tv_indicator3);

        tabViews=new ArrayList<>();
        tabViews.add(tv_indicator1);
        tabViews.add(tv_indicator2);
        tabViews.add(tv_indicator3);

        tv_indicator1.setOnClickListener(new MyOnClickListener(0));
        tv_indicator2.setOnClickListener(new MyOnClickListener(1));
        tv_indicator3.setOnClickListener(new MyOnClickListener(2));

        tv_flag = findViewById(R.id.tv_flag);
        ViewGroup.LayoutParams layoutParams = tv_flag.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives a 360-pixel underline, and integer division
        // drops any remainder.
        flagWidth = AppApplication.getWidthPixels() / 3;
        layoutParams.width = flagWidth;

        // The count of 3 must stay in step with tabViews and the three indicator listeners, or
        // changeTab and the tab taps would address pages that don't exist.
        for (int i = 0; i < 3; i++) {
            FragmentHealthRecord fragment = new FragmentHealthRecord();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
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
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);

    }

    private void setPersonInfo() {
        ImageView iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        UserInfoVo infoVo = AppApplication.userInfoVo;
        if (infoVo == null) {
            return;
        }
        String img_url = "http://app.records.example/hcn-web/upload/" + infoVo.avatar;
        BitmapUtil.showNetWorkImage(baseContext, iv_avatar, img_url, R.drawable.avatar_none);
        ((TextView) findViewById(R.id.tv_name)).setText(infoVo.personName);
        ((TextView) findViewById(R.id.tv_sex)).setText(infoVo.getSexValue());
        int age = DateUtil.getAge(infoVo.dob);
        // A negative result from getAge leaves the age field untouched rather than showing a
        // negative number.
        if (age >= 0) {
            ((TextView) findViewById(R.id.tv_age)).setText(age + "岁");
        }
    }

    /**
     * The tab at byTabId gets actionbar_bg and every other tab gets black_text; an out-of-range id
     * leaves all of them black.
     */
    public void changeTab(int byTabId) {
        for(int i=0;i<tabViews.size();i++){
            if(byTabId==i){
                tabViews.get(i).setTextColor(getResources().getColor(R.color.actionbar_bg));
            }else {
                tabViews.get(i).setTextColor(getResources().getColor(R.color.black_text));
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Translation works out to flagWidth × (position + positionOffset). With 360-pixel
            // tabs, halfway from page 0 to 1 gives 180 pixels, and halfway from 1 to 2 gives 540.
            if (position == 0) {
                ViewHelper.setTranslationX(tv_flag, flagWidth * positionOffset);
            }
            if (position == 1) {
                ViewHelper.setTranslationX(tv_flag, flagWidth * (position + positionOffset));
            }
            if (position == 2) {
                // The last page has no page to its right, so the offset is ignored and the
                // underline stays at 2 × flagWidth.
                ViewHelper.setTranslationX(tv_flag, flagWidth * position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            changeTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Passing false skips the smooth scroll, while onPageSelected still recolours the tab
            // labels.
            mViewPager.setCurrentItem(index,false);
        }
    }
}
