/*
 * Shows the ECG record screen with only an empty-list message; no records are loaded.
 */
package com.selverio.healthy.view.index.detect;

import android.os.Bundle;

import com.ralvomex.jkjc.R;
import com.selverio.healthy.view.base.BaseActivity;

/**
 * 心电图（XDT）记录列表。这一版的检测项目里没有心电的记录，页面给出空列表的提示。
 */
public class XDTListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_xdt_list);
        addActionBar("心电");
        showEmptyView("暂无心电记录");
    }
}
