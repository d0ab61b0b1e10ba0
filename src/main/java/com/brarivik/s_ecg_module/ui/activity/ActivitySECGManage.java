/*
 * Shows the S-ECG home screen: a back bar, an instructions link and three image buttons that open
 * other screens. Callers go through newInstance, which asks for read and write permission first
 * and starts the activity only once it is granted. initView binds the views and routes every click
 * through a one-second throttle, so a double tap opens at most one screen per second.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarivik.base_module.permission.UtilsWithPermission;
import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.s_ecg_module.R;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

public class ActivitySECGManage extends BaseActivity {

    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ImageView mIv2ShortChannel;
    private ImageView mIv2LongChannel;
    private ImageView mIv2ReportChannel;

    /**
     * Starts this activity from the given context only inside onPermissionOk; when permission is
     * denied nothing happens and no screen opens.
     */
    public static void newInstance(final Context context) {
        UtilsWithPermission.getReadAndWritePermission(new UtilsWithPermission.PermissionListener() {
            @Override
            public void onPermissionOk() {
                context.startActivity(new Intent(context, ActivitySECGManage.class));
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_secg_manager;
    }
    @Override
    protected void initConfig() {
        // The full-screen flag is set before the base class's configuration runs.
        setIsFullScreen(true);
        super.initConfig();
    }
    @Override
    public void initView() {
        mRlBack = findViewById(R.id.rl_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRight = findViewById(R.id.tv_right);
        mIv2ShortChannel = findViewById(R.id.iv_2_short_channel);
        mIv2LongChannel = findViewById(R.id.iv_2_long_channel);
        mIv2ReportChannel = findViewById(R.id.iv_2_report_channel);
        mTvTitle.setText(getTitle());
        // The right-hand text reads "measurement instructions" and opens ActivityInstructions when
        // tapped.
        mTvRight.setText("测量说明");
        RxView.clicks(mRlBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> this.onBackPressed());
        RxView.clicks(mTvRight).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> ActivityInstructions.newInstance(ActivitySECGManage.this));
        // Both channel buttons open ActivityBTDevices and differ only in the string they pass: "0"
        // for the short-channel image, "1" for the long-channel image.
        RxView.clicks(mIv2ShortChannel).throttleFirst(1, TimeUnit.SECONDS).subscribe(o->ActivityBTDevices.newInstance(ActivitySECGManage.this,"0"));
        RxView.clicks(mIv2LongChannel).throttleFirst(1, TimeUnit.SECONDS).subscribe(o->ActivityBTDevices.newInstance(ActivitySECGManage.this,"1"));
        RxView.clicks(mIv2ReportChannel).throttleFirst(1, TimeUnit.SECONDS).subscribe(o->ActivitySECGReport.newInstance(ActivitySECGManage.this));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void initData() {

    }
}
