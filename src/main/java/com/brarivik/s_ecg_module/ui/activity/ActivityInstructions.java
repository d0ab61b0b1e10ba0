/*
 * Shows a static instructions page. The title label takes the activity's title, and the back bar
 * is throttled to one tap per second. A WebView is set up with scripting, DOM storage and no
 * cache, then renders one inline HTML image scaled to full width.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.s_ecg_module.R;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

public class ActivityInstructions extends BaseActivity {

    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    private WebView mWv;

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, ActivityInstructions.class));
    }

    @Override
    public int initLayout() {
        return R.layout.activity_instructions;
    }

    @Override
    public void initView() {
        mRlBack = findViewById(R.id.rl_back);
        mTvTitle = findViewById(R.id.tv_title);
        mWv = findViewById(R.id.wv);

        // The label follows whatever title this activity is given, so no title string is set here.
        mTvTitle.setText(getTitle());
        RxView.clicks(mRlBack)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(yzBloodPressureEntity -> onBackPressed());

        mWv.getSettings().setJavaScriptEnabled(true);
        mWv.getSettings().setDomStorageEnabled(true);
        mWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // loadData renders the given markup directly as UTF-8 text/html instead of navigating to a
        // page.
        mWv.loadData("<img style=\"width:100%\" src=\"http://ww1.sinaimg.cn/large/9ebe5a49gy1g9nw06nwhxj20hsbfk1l0.jpg\"/>", "text/html" , "UTF-8");

    }

    @Override
    public void initData() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
