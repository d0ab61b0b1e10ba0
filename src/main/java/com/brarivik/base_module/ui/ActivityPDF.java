/*
 * Shows a titled page that loads the given address in a WebView with JavaScript on. Callers start
 * it through newInstance, which puts the title and url into the intent extras that initView and
 * initData read.
 */
package com.brarivik.base_module.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarivik.base_module.R;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 * 查看 PDF 报告：标题与报告地址
 */
public class ActivityPDF extends BaseActivity {

    public static void newInstance(Context context, String title, String url) {
        Intent intent = new Intent(context, ActivityPDF.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int initLayout() {
        return R.layout.activity_pdf;
    }

    @Override
    public void initView() {
        TextView mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(getIntent().getStringExtra("title"));
        // throttleFirst passes only the first click in each second, so quick taps on back call
        // finish once.
        RxView.clicks(findViewById(R.id.rl_back)).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> finish());
    }

    @Override
    public void initData() {
        WebView mWv = findViewById(R.id.wv);
        mWv.getSettings().setJavaScriptEnabled(true);
        mWv.loadUrl(getIntent().getStringExtra("url"));
    }
}
