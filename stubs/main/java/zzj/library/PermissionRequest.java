/*
 * Stand-in for the run-time permission library zzj.library (not served by a registry). Asks Android for the
 * permissions; when all are already granted it answers at once. The answer goes to the target's generated
 * <Target>$$PermissionProxy (granted or denied for the request code). Only the members the app calls.
 */
package zzj.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionRequest {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (allGranted(activity, permissions)) {
            proxy(activity).granted(activity, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        if (allGranted(fragment.getActivity(), permissions)) {
            proxy(fragment).granted(fragment, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        answer(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        answer(fragment, requestCode, grantResults);
    }

    private static void answer(Object target, int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            proxy(target).granted(target, requestCode);
        } else {
            proxy(target).denied(target, requestCode);
        }
    }

    private static boolean allGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxy(Object target) {
        try {
            Class<?> proxy = Class.forName(target.getClass().getName() + "$$PermissionProxy", true,
                    target.getClass().getClassLoader());
            return (PermissionProxy<Object>) proxy.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no permission proxy for " + target.getClass().getName(), e);
        }
    }
}
