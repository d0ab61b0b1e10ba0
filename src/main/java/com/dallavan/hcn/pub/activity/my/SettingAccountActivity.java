/*
 * Shows account settings: the user's phone number, formatted by CommonUtil.getPhoneStr, and three
 * rows that open the password, phone-number and account-appeal screens. findView must run before
 * setClick, because setClick uses the views it looks up. Each row starts its target activity with
 * no extras and expects no result back.
 */
package com.dallavan.hcn.pub.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.appeal.AppealExplainActivity;
import com.dallavan.hcn.pub.util.CommonUtil;

public class SettingAccountActivity extends BaseActivity {

    private TextView tv_phone_num;
    /**
     * layout1 opens password settings and layout2 opens phone-number settings.
     */
    RelativeLayout layout1, layout2;
    private RelativeLayout rl_appeal;//账号申诉

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingaccount);
        findView();
        setClick();
    }

    void setClick() {
        // The number is read from the app-wide field only when the screen is created, so a change
        // made on the phone settings screen shows only after this screen is recreated.
        tv_phone_num.setText(CommonUtil.getPhoneStr(AppApplication.phone));
        layout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, SettingPwdActivity.class);
                startActivity(intent);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, SettingPhoneActivity.class);
                startActivity(intent);
            }
        });
        rl_appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(baseContext, AppealExplainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("账号设置");
        // The back arrow calls the base back() helper.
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
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        rl_appeal = (RelativeLayout)findViewById(R.id.rl_appeal);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
    }
}
