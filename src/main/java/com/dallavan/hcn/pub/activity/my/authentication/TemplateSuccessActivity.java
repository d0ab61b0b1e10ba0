/*
 * Shows the passed state of real-name verification with fixed state and tip texts. The name and
 * formatted ID number are filled only when a "vo" extra was passed; otherwise they keep the layout
 * defaults. Unlike the failure screen, it makes no button visible.
 */
package com.dallavan.hcn.pub.activity.my.authentication;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.my.AuthenticationQueryVo;
import com.dallavan.hcn.pub.util.CommonUtil;

/**
 * 实名认证已通过（"vo" 为认证的审核状态）
 */
public class TemplateSuccessActivity extends BaseActivity {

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
        ((TextView) findViewById(R.id.tv_state)).setText("已认证");
        ((TextView) findViewById(R.id.tv_tip)).setText("您已通过实名认证，可以使用健康档案、报告查询和添加家人等功能。");
        if (vo != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(vo.personName);
            ((TextView) findViewById(R.id.tv_idcard)).setText(CommonUtil.getCardStr(vo.certificateNo));
        }
    }
}
