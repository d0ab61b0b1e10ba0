/*
 * Base screen that, on creation, inflates the subclass's layout, runs its view and data setup in
 * that order, then calls MiaoUtil's transparent and light-mode setters. Messages built by
 * sendHandlerMessage go through a handler that holds the activity only weakly and ends in
 * handleMessages. Permission requests and the system's results are passed to
 * MiaoPermissionsManager with this activity as the listeners, whose default callbacks here only
 * log.
 */
package cn.garrotro.brisavan.sport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import cn.garrotro.brisavan.sport.permissions.MiaoPermissionBean;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionCustomRationaleListener;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionPageListener;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionRequestListener;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionsManager;

import com.brisavan.basewebview.utils.MiaoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity implements MiaoPermissionRequestListener,MiaoPermissionCustomRationaleListener,MiaoPermissionPageListener{
    /**
     * Uses the runtime class, so log lines name the concrete subclass.
     */
    protected final String  TAG = this.getClass().getName();
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the activity.
     */
    protected Handler handler = new BaseActivity.InternalHandler(this);


    /**
     * 内部hander
     */
    private static class InternalHandler extends Handler {
        /**
         * A weak reference lets a finished activity be collected even while messages for it are
         * still queued.
         */
        private WeakReference<BaseActivity> weakRefActivity;

        public InternalHandler(BaseActivity activity) {
            weakRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = weakRefActivity.get();
            // If the activity has already been collected, the message is dropped without effect.
            if (activity != null) {
                switch (msg.what) {

                }
                activity.handleMessages(msg);
            }
        }
    }
    /**
     * 消息处理函数
     *
     * @param msg
     */
    public void handleMessages(Message msg) {
    }

    /**
     * 加载内容布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the fragment host is attached and saved state restored
        // before the layout is inflated and initView/initData run.
        super.onCreate(savedInstanceState);
        // Returning 0 skips setContentView, but initView and initData still run.
        int layout = getContentViewName();
        if (layout != 0) {
            setContentView(layout);
        }
        // Runs after setContentView, so views from the layout can be looked up here; initData
        // follows, once the views exist.
        initView();
        initData();
        MiaoUtil.setTransparent(this);
        MiaoUtil.setLightMode(this);
    }

    /**
     * 获取内容布局资源
     *
     * @return 布局资源ID
     */
    public abstract int getContentViewName();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 加载应用数据
     */
    public abstract void initData();


    public void requesetPermissions(ArrayList<MiaoPermissionBean> requestStr, boolean isShowSetPage) {
        // A null list requests nothing and triggers no callback.
        if (requestStr!=null){
            MiaoPermissionsManager.requestPermissions(this,requestStr,this,isShowSetPage?this:null);
        }
    }

    public void requesetPermissions(ArrayList<MiaoPermissionBean> requestStr, boolean requestAllPermission, boolean isShowSetPage) {
        if (requestStr!=null){
            // Each flag decides whether this activity is passed for the matching listener argument
            // or null is passed instead.
            MiaoPermissionsManager.requestPermissions(this,requestStr,this,requestAllPermission?this:null,isShowSetPage?this:null);

        }
    }

    /**
     * 系统的权限请求结果交给权限管理器，由它回调下面的方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are forwarded; the permission names are not.
        MiaoPermissionsManager.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Default listener callbacks just log; subclasses override them to react.
        Log.e(TAG, "permissionDenied: " + requestCode);

    }

    @Override
    public void permissionGranted(int requestCode) {
        Log.e(TAG, "permissionGranted: "+requestCode );

    }
    @Override
    public void permissionRationale(int requestCode) {
        Log.e(TAG, "permissionRationale: "+requestCode );

    }
    @Override
    public void permissionCustomRationale(int requestCode) {
        Log.e(TAG, "permissionCustomRationale: "+requestCode );

    }

    @Override
    public void pageIntent(int requestCode,Intent intent) {
        Log.e(TAG, "pageIntent: "+requestCode );
    }


    /**
     * 发送消息
     */
    protected void sendHandlerMessage(int what, int arg1, int arg2, Object object) {
        // The field is protected and not final, so if a subclass clears it the message is silently
        // not sent.
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            // A null object becomes an empty string, so handleMessages never sees a null obj from
            // this method.
            msg.obj = object == null ? "" : object;
            handler.sendMessage(msg);
        }
    }


    // 使用数据为空时显示的界面
    protected void noDataErrViewOnClick() {
    }

    // 网络不可用时显示的界面
    protected void noNetErrViewOnClick() {
    }

    /**
     * Does nothing by default; subclasses override it and switch on the view id.
     */
    public void onNoDoubleClick(View v) {
        // Do nothing by default
        switch (v.getId()) {
            default:
                break;
        }
    }

}
