/*
 * Shows the result of a submitted signing request, naming the doctor from the "doctorname" extra.
 * The back action and the finish button both leave through back().
 */
package com.dallavan.hcn.pub.aaa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 签约：提交结果。extra "doctorname" 为签约的家庭医生（与团队）。
 */
public class SignResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_sign_result);
        // findView looks views up by id, so it must run after setContentView has set the layout.
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("签约结果");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        ((TextView) findViewById(R.id.tv_result)).setText("您已向 " + getIntent().getStringExtra("doctorname")
                + " 提交签约申请，请等待家庭医生审核");
        // The finish button does the same as the back action, so either one closes the screen.
        findViewById(R.id.bt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
