/*
 * Shows the checkup-center menu with four image tiles, after setting the action bar title and back
 * button. Only the elderly-checkup tile opens another screen. The other three show a "not yet
 * open" toast.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.util.ToastUtils;

/**
 * 体检中心
 */
public class CenterOfCheckActivity extends BaseActivity {
    ImageView iv_oldpeople_check;//老年人体检
    ImageView iv_hospital_check;//医院门诊预约体检
    ImageView iv_workdiseasea_check;//职业病体检预约
    ImageView iv_health_card_check;//查询健康证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centerofcheck);
        // findView must run first because setClick uses the action bar and image views that it
        // looks up.
        findView();
        setClick();
    }

    @Override
    public void findView() {
        findActionBar();
        iv_oldpeople_check = (ImageView) findViewById(R.id.iv_oldpeople_check);
        iv_hospital_check = (ImageView) findViewById(R.id.iv_hospital_check);
        iv_workdiseasea_check = (ImageView) findViewById(R.id.iv_workdiseasea_check);
        iv_health_card_check = (ImageView) findViewById(R.id.iv_health_card_check);
    }

    private void setClick() {

        actionBar.setTitle("体检中心");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });
        //老年人体检
        iv_oldpeople_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so the record list screen starts without any selected
                // record.
                Intent intent = new Intent(CenterOfCheckActivity.this, OldPeopleCheckRecodeListActivity.class);
                startActivity(intent);
            }
        });

        //门诊预约体检
        iv_hospital_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile, the occupational-disease tile and the health-card tile all share this
                // same placeholder message and lead nowhere.
                ToastUtils.showMessage(mContext, "暂未开放");
            }
        });

        //职业病体检
        iv_workdiseasea_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showMessage(mContext, "暂未开放");
            }
        });

        //查询健康证体检
        iv_health_card_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showMessage(mContext, "暂未开放");
            }
        });


    }
}
