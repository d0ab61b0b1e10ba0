/*
 * Shows a fixed account-appeal explanation page. It only inflates its layout and sets a title with
 * a back button; it loads no data and handles no input.
 */
package com.dallavan.hcn.pub.activity.my.appeal;

import android.os.Bundle;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 账号申诉说明
 */
public class AppealExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_explain);
        findView();
    }

    @Override
    public void findView() {
        setTitle("账号申诉", true);
    }
}
