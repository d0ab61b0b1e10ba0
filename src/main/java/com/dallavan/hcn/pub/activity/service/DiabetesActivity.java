/*
 * Opens the community page by reusing WebActivity with a fixed title and URL.
 */
package com.dallavan.hcn.pub.activity.service;

import android.os.Bundle;

import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;

/**
 * 慢友社区（糖友圈）：平台上的慢病社区页面
 */
public class DiabetesActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras go into this activity's own intent before super.onCreate, so they are already
        // present when the parent's onCreate runs.
        getIntent().putExtra("title", "慢友社区");
        getIntent().putExtra("url", Constants.HTTP_SERVER + "/h5/diabetes/index.html");
        super.onCreate(savedInstanceState);
    }
}
