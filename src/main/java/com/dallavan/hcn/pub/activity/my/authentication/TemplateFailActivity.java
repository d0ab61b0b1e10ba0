/*
 * Shows the rejected state of real-name verification, using the same layout as the review and
 * success screens with different texts. The name and ID come from the optional "vo" extra; without
 * it those fields keep their layout defaults.
 */
package com.dallavan.hcn.pub.activity.my.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.my.AuthenticationQueryVo;
import com.dallavan.hcn.pub.util.CommonUtil;

/**
 * 实名认证未通过（"vo" 为认证的审核状态），可重新认证
 */
public class TemplateFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_template);
        findView();
    }

    @Override
    public void findView() {
        setTitle("实名认证", true);
        AuthenticationQueryVo vo = (AuthenticationQueryVo) getIntent().getSerializableExtra("vo");
        ((TextView) findViewById(R.id.tv_state)).setText("认证失败");
        ((TextView) findViewById(R.id.tv_tip)).setText("您提交的实名认证信息未通过审核，请核对个人信息后重新认证。");
        if (vo != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(vo.personName);
            ((TextView) findViewById(R.id.tv_idcard)).setText(CommonUtil.getCardStr(vo.certificateNo));
        }
        // The retry button is made visible only on this screen. Its click opens a fresh
        // AuthenticationActivity and finishes this one, so back does not return to the failure
        // page.
        View retry = findViewById(R.id.btn_retry);
        retry.setVisibility(View.VISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(baseContext, AuthenticationActivity.class));
                finish();
            }
        });
    }
}
