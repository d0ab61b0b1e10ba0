/*
 * Asks for runtime permissions from code that has no Activity. check collects the permissions not
 * yet granted, stores the listener in a static field and starts RequestActivity in a new task with
 * that list. RequestActivity asks the system, then clears the stored listener, finishes itself and
 * reports the result. Only one request waits at a time: a second check before the first result
 * replaces the stored listener, so the first is never called. SDKUtils.mContext must hold a
 * context before any check.
 */
package com.brarivik.base_module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brarivik.base_module.SDKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：所需权限都已授予时 onPermissionOk；否则向用户申请，全部同意时 onPermissionOk，否则 onPermissionDenied
 */
public class UtilsWithPermission {

    public interface PermissionListener {
        void onPermissionOk();

        void onPermissionDenied();
    }

    private static PermissionListener pendingListener;

    /**
     * 存储读写
     */
    public static void getReadAndWritePermission(PermissionListener listener) {
        check(listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 蓝牙搜索（定位；Android 12 起另需蓝牙搜索与连接）
     */
    public static void getBlueToothPermission(PermissionListener listener) {
        // VERSION_CODES.S is API 31; the Bluetooth scan and connect permissions are asked for only
        // from there, so older versions ask for location alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            check(listener, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            check(listener, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private static void check(PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(SDKUtils.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing the listener is called at once on the calling thread and no
        // activity starts.
        if (missing.isEmpty()) {
            listener.onPermissionOk();
            return;
        }
        pendingListener = listener;
        Intent intent = new Intent(SDKUtils.mContext, RequestActivity.class);
        intent.putExtra("permissions", missing.toArray(new String[0]));
        // NEW_TASK is needed to start an activity from a context that is not an Activity, such as
        // the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SDKUtils.mContext.startActivity(intent);
    }

    /**
     * 无界面的申请页：申请权限，把结果交给等待的回调
     */
    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The array holds only the missing permissions, so the system asks the user for those
            // alone.
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Starts false for an empty result, which Android gives when the request is
            // interrupted, so that case counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PermissionListener listener = pendingListener;
            // Cleared before the call back, so a listener that starts a new check from its
            // callback keeps the listener it stores.
            pendingListener = null;
            finish();
            if (listener != null) {
                if (granted) {
                    listener.onPermissionOk();
                } else {
                    listener.onPermissionDenied();
                }
            }
        }
    }
}
