/*
 * A template for screens: onCreate runs initConfig, setContentView with the id from initLayout,
 * initView and then initData, so views can be found in initView. It also owns one reusable
 * progress dialog and a subject that emits on destroy, which ends any Observable composed with
 * bindToLifecycle.
 */
package com.brarivik.base_module.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.brarivik.base_module.SDKUtils;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * 页面基类：initConfig → 布局 initLayout → initView → initData；
 * 进度框、全屏设置，以及随页面销毁而结束的请求（bindToLifecycle）
 */
public abstract class BaseActivity extends FragmentActivity {

    private boolean isFullScreen;
    private ProgressDialog progressDialog;
    private final PublishSubject<Object> destroyed = PublishSubject.create();

    public abstract int initLayout();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConfig();
        setContentView(initLayout());
        initView();
        initData();
    }

    /**
     * 窗口设置，在设置布局之前执行
     */
    protected void initConfig() {
        // requestWindowFeature must come before setContentView, which is why initConfig runs
        // first; setIsFullScreen only takes effect if it is called before super.onCreate.
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * 页面设计宽度（AutoSize）
     */
    public float getSizeInDp() {
        return SDKUtils.SizeInDp;
    }

    public void showProgressDialog(String message) {
        // A finishing activity gets no new dialog.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // The one dialog is reused, so a second call while it shows only changes the message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 页面销毁时结束请求，不再回调
     */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        // takeUntil completes the chain and disposes upstream when destroyed emits, so no later
        // results reach the page.
        return upstream -> upstream.takeUntil(destroyed);
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        // Emitted before super.onDestroy, so bound requests stop before the activity is torn down.
        destroyed.onNext(this);
        super.onDestroy();
    }
}
