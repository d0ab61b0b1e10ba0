/*
 * Static page that shows the activity_cloud_medicine_insurance layout under the title 云医保 and has
 * no logic of its own.
 */
package com.dallavan.hcn.pub.activity.service;

import android.os.Bundle;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 云医保：服务页（ServiceFragment1）的入口，实名用户才能进入
 */
public class CloudMedicineInsuranceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_medicine_insurance);
        findView();
    }

    @Override
    public void findView() {
        setTitle("云医保", true);
    }
}
