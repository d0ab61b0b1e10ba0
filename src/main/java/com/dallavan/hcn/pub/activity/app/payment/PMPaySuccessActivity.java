/*
 * Static payment result page. It picks its message from the "resultCode" extra: only "2" selects
 * the still-processing text, and any other value, including a missing extra, shows plain success.
 * The back-to-pay button just finishes the page.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 支付成功（服务器确认的交易结果 "resultCode"：1 成功，2 处理中）
 */
public class PMPaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        findView();
    }

    @Override
    public void findView() {
        setTitle("支付结果", true);
        ((TextView) findViewById(R.id.tv_result)).setText(
                "2".equals(getIntent().getStringExtra("resultCode")) ? "交易成功，等待处理中" : "支付成功");
        findViewById(R.id.btn_back_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
