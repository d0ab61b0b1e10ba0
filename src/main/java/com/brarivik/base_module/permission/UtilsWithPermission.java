package com.brarivik.base_module.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.brarivik.base_module.SDKUtils;

/**
 * 权限检查：所需权限都已授予时 onPermissionOk，否则 onPermissionDenied
 */
public class UtilsWithPermission {

    public interface PermissionListener {
        void onPermissionOk();

        void onPermissionDenied();
    }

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            check(listener, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            check(listener, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private static void check(PermissionListener listener, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(SDKUtils.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionOk();
    }
}
