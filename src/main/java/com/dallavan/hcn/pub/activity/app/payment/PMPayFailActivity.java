/*
 * Static payment-failure page. Its only action, the back-to-pay button, finishes the page and
 * returns to the screen that started it.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.os.Bundle;
import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 支付失败
 */
public class PMPayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);
        findView();
    }

    @Override
    public void findView() {
        setTitle("支付结果", true);
        findViewById(R.id.btn_back_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this page; no result is set for the caller.
                finish();
            }
        });
    }
}
