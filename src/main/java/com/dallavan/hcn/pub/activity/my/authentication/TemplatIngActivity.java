/*
 * Shows the under-review state of real-name verification. The state and tip texts are fixed. The
 * name and formatted ID number come from the "vo" extra only when one was passed. This screen
 * shares its layout with the failure and success screens, which set different texts, and only the
 * failure screen shows a retry button.
 */
package com.dallavan.hcn.pub.activity.my.authentication;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.my.AuthenticationQueryVo;
import com.dallavan.hcn.pub.util.CommonUtil;

/**
 * 实名认证审核中（"vo" 为认证的审核状态）
 */
public class TemplatIngActivity extends BaseActivity {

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
        ((TextView) findViewById(R.id.tv_state)).setText("审核中");
        ((TextView) findViewById(R.id.tv_tip)).setText("您的实名认证信息已提交，正在审核中，请耐心等待。");
        if (vo != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(vo.personName);
            ((TextView) findViewById(R.id.tv_idcard)).setText(CommonUtil.getCardStr(vo.certificateNo));
        }
    }
}
