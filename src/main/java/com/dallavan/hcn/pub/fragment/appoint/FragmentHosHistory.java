/*
 * Hosts the four appointment-history pages in a ViewPager with a row of tab labels. Page i is a
 * FragmentHistoryAppointV2 with type i, and the tab at the same index switches to it. The
 * fragments are kept in mFragments across view rebuilds, while the tab views are found again on
 * each rebuild. A receiver for RELOAD_ACTION, registered with the view and unregistered in
 * onDestroyView, makes every page that has an adapter load again. The pending-review count is
 * stored in a field, so it survives until the badge view exists.
 */
package com.dallavan.hcn.pub.fragment.appoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录：医院挂号。全部、待就诊、待评价、已完结四页（FragmentHistoryAppointV2 的 type 0-3），
 * 待评价的记录数显示在它的标签上；预约有变（reloadData）时各页重取
 */
public class FragmentHosHistory extends BaseFragment {
    /**
     * Broadcast action that makes every page reload.
     */
    public static final String RELOAD_ACTION = "reloadData";
    // 待评价的记录数
    private int evaluateCount;
    private TextView evaluate_count;
    private ViewPager mViewPager;
    private final List<TextView> tabViews = new ArrayList<>();
    private final List<FragmentHistoryAppointV2> mFragments = new ArrayList<>();

    /**
     * Reloads only the pages whose getAdapter() is not null; the others are skipped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (FragmentHistoryAppointV2 fragment : mFragments) {
                if (fragment.getAdapter() != null) {
                    fragment.LoadData();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_hos_history, container, false);
        // Array order sets the tab order: tab i moves to page i.
        int[] tabIds = {R.id.tv_indicator1, R.id.tv_indicator3, R.id.tv_indicator4, R.id.tv_indicator5};
        // Tab views belong to the current view, so they are collected again on each rebuild.
        tabViews.clear();
        for (int i = 0; i < tabIds.length; i++) {
            final int index = i;
            TextView tab = $(tabIds[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index, false);
                }
            });
            tabViews.add(tab);
            // The page fragments are created only on the first build; later rebuilds reuse them.
            if (mFragments.size() > i) {
                continue;
            }
            // 第 i 页的 type 为 i
            FragmentHistoryAppointV2 fragment = new FragmentHistoryAppointV2();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
        evaluate_count = $(R.id.evaluate_count);
        // Shows a count that arrived before this view existed.
        refreshEvaluateCount(evaluateCount);
        mViewPager = $(R.id.vp_hos_history);
        // A limit of 4 keeps all four pages alive, so the reload broadcast reaches pages that are
        // not visible.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
        // Starts on page 0 with its tab marked.
        changeTab(0);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as this view.
        mContext.registerReceiver(receiver, new IntentFilter(RELOAD_ACTION));
        return mainView;
    }

    private void changeTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            // The current tab is disabled and all the others enabled, so the selected tab shows in
            // its disabled style.
            tabViews.get(i).setEnabled(i != position);
        }
    }

    /**
     * 待评价记录数变了（由“全部”“待评价”标签页告知）
     */
    public void refreshEvaluateCount(int count) {
        this.evaluateCount = count;
        // Before the view exists only the number is stored; onCreateView applies it later.
        if (evaluate_count == null) {
            return;
        }
        evaluate_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Counts up to 98 show as digits; 99 or more shows "...". A count of 0 or less hides the
        // badge.
        evaluate_count.setText(count < 99 ? String.valueOf(count) : "...");
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }
}
