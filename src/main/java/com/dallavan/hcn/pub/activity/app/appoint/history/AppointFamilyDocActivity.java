/*
 * Shows the family-doctor appointment records on a single pager page. onCreate reads the int
 * "type" extra (default 0), and findView then builds the action bar and one FragmentServiceHistory
 * that receives that type in its arguments. When a screen started with request code 100 returns
 * RESULT_OK, onActivityResult looks up the page-0 fragment through the adapter and calls refresh
 * on it.
 */
package com.dallavan.hcn.pub.activity.app.appoint.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHosHistory;
import com.dallavan.hcn.pub.fragment.appoint.FragmentServiceHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录
 */
public class AppointFamilyDocActivity extends BaseActivity {
    public static final String RELOAD_ACTION = "reloadData";
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    FragmentHosHistory fragmentHosHistory;
    FragmentServiceHistory fragmentServiceHistory;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_familydoc);
        // type has to be read before findView runs, because findView copies it into the fragment's
        // arguments.
        type = getIntent().getIntExtra("type", 0);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("家医预约记录");
        // The back action only finishes this activity; unlike the other record screens, it has no
        // type-based navigation.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                AppointFamilyDocActivity.this.finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        mViewPager = ((ViewPager) $(R.id.id_viewpager));
        mViewPager.setOffscreenPageLimit(1);
        Bundle bundle = new Bundle();
        fragmentServiceHistory = new FragmentServiceHistory();
        bundle.putInt("type", type);
        fragmentServiceHistory.setArguments(bundle);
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
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the only request handled; any other result is left to the base class.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // instantiateItem returns the fragment the FragmentManager already holds for position
            // 0 (found by its pager tag), which can differ from the field after the activity is
            // recreated. startUpdate and finishUpdate bracket the call so any transaction it opens
            // is committed.
            mAdapter.startUpdate(mViewPager);
            fragmentServiceHistory = (FragmentServiceHistory) mAdapter.instantiateItem(mViewPager, 0);
            mAdapter.finishUpdate(mViewPager);
            fragmentServiceHistory.refresh();
        }
    }
}
