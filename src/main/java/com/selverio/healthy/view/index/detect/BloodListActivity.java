/*
 * Record list for one measurement type: reads the type from "key1", titles the bar with that
 * type's name, and on first creation adds a BloodPressureListFragment carrying the same type.
 */
package com.selverio.healthy.view.index.detect;

import android.os.Bundle;

import com.ralvomex.jkjc.R;
import com.selverio.healthy.view.base.BaseFragmentActivity;
import com.selverio.healthy.view.index.detect.fragment.BloodPressureListFragment;

/**
 * 监测记录列表，"key1" 为类型；列表、左滑删除由 BloodPressureListFragment（BloodPressureListWork）完成。
 */
public class BloodListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_blood_list);
        int type = getIntent().getIntExtra("key1", 0);
        // An out-of-range type falls back to index 0 for the title only; the fragment still
        // receives the type unchanged.
        addActionBar(DetectingActivity.NAMES[type >= 0 && type < DetectingActivity.NAMES.length ? type : 0] + "记录");
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            BloodPressureListFragment fragment = new BloodPressureListFragment();
            Bundle args = new Bundle();
            args.putInt("key1", type);
            fragment.setArguments(args);
            addFragmentContainer(null, fragment, R.id.container);
        }
    }
}
