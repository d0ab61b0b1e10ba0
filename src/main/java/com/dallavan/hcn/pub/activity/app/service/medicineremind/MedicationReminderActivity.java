/*
 * Shows the medication reminder screen as two swipeable pages, today's reminders and the
 * medication record, under two text tabs and a sliding underline. onCreate inflates the layout,
 * then findView binds the action bar and views, then initData wires the tabs, installs a custom
 * scroller by reflection, sizes the underline and attaches the pager adapter. initData uses the
 * views found in findView, so that order is required. Tab clicks move the pager, and pager
 * callbacks move the underline and recolor the tabs, so tabViews and fragmentList must keep the
 * same index order.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.fragment.FragmentMedicationRecord;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.fragment.FragmentTodyRemind;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒
 *
 */

public class MedicationReminderActivity extends BaseActivity {
    ViewPager viewpager;
    TextView tvMedicationRecord;
    TextView tvTodyRemind;
    View vFlag;
    private List<Fragment> fragmentList;
    private List<TextView> tabViews;
    private FragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Half the screen width in pixels; it serves both as the underline width and as the
     * underline's full travel between the two tabs.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceStater) {
        super.onCreate(savedInstanceStater);
        setContentView(R.layout.activity_medication_reminder);
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("用药提醒");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.addAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                Intent intent=new Intent(baseContext, AddMedicationReminderActivity.class);
                startActivity(intent);
            }

            @Override
            public int getDrawable() {
                return R.drawable.add_n;
            }
        });
        vFlag = findViewById(R.id.vFlag);
        viewpager= (ViewPager) findViewById(R.id.viewpager);
        tvTodyRemind= (TextView) findViewById(R.id.tvTodyRemind);
        tvMedicationRecord= (TextView) findViewById(R.id.tvMedicationRecord);
    }

    private void initData() {
        // Click indices must match the pager order set below: 0 is today's reminders, 1 is the
        // record.
        tvMedicationRecord.setOnClickListener(new MyOnClickListener(1));
        tvTodyRemind.setOnClickListener(new MyOnClickListener(0));

        tabViews = new ArrayList<>();
        tabViews.add(tvTodyRemind);
        tabViews.add(tvMedicationRecord);

        fragmentList = new ArrayList<Fragment>();
        try {
            Field mField;
            // Reflection reaches ViewPager's private scroller field to swap in a
            // ViewPagerScroller. If the field is absent or inaccessible, the exception is printed
            // and the pager keeps its default scrolling.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            //替换ViewPager默认的滑动器
            mField.set(viewpager, new ViewPagerScroller(baseContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup.LayoutParams layoutParams = vFlag.getLayoutParams();
        // Two tabs share the width, so the underline covers one tab, for example 540 pixels on a
        // 1080-pixel screen.
        screenWidth = AppApplication.getWidthPixels()/2;
        layoutParams.width=screenWidth;

        FragmentMedicationRecord fragmentMedicationRecord=new FragmentMedicationRecord();
        FragmentTodyRemind fragmentTodyRemind=new FragmentTodyRemind();
        // The order here defines the page indices and must stay aligned with tabViews.
        fragmentList.add(fragmentTodyRemind);
        fragmentList.add(fragmentMedicationRecord );

        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        viewpager.setAdapter(fragmentPagerAdapter);
        viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewpager.setCurrentItem(0);


    }

    /**
     * Gives the tab at the given index the action bar color and every other tab black; an index
     * outside 0 to 1 leaves all tabs black.
     */
    public void changeTab(int checkDiagnose){
        for (int i=0;i<tabViews.size();i++){
            if (checkDiagnose==i){
                tabViews.get(i).setTextColor(getResources().getColor(R.color.actionbar_bg));
            }else{
                tabViews.get(i).setTextColor(getResources().getColor(R.color.black_text));
            }
        }
    }


    private class MyOnClickListener implements View.OnClickListener{
        private int index=0;
        public MyOnClickListener(int i) {
            index=i;
        }
        @Override
        public void onClick(View v) {
            // Passing false jumps straight to the page without the swipe animation; when the page
            // changes, onPageSelected still recolors the tabs.
            viewpager.setCurrentItem(index,false);
        }
    }


    public  class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging between pages 0 and 1 the offset runs from 0 to 1, so the underline
            // slides in proportion: with screenWidth 540 and offset 0.5 it moves 270 pixels.
            if (position==0){
                ViewHelper.setTranslationX(vFlag,screenWidth*positionOffset);
            }

            if (position==1){
                // On page 1 the underline is pinned at the left edge of the second tab.
                ViewHelper.setTranslationX(vFlag,screenWidth);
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
}
