/*
 * Stand-in for the Permissions4M run-time permission library (com.joker.api, repackaged into the sport
 * module; no registry serves it). It does the work its callers need on Android's own permission API:
 * a permission already held is reported granted; one whose rationale is due goes to the custom
 * rationale listener when there is one (the caller then asks again with requestOnRationale), else it is
 * reported as a rationale and asked for; any other is asked for with ActivityCompat.requestPermissions.
 * The host hands the answer to onRequestPermissionsResult: granted or denied, and on a denial that the
 * system will not ask again (no rationale due) the page listener gets the app's settings page.
 */
package cn.garrotro.brisavan.sport.joker.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.garrotro.brisavan.sport.joker.api.wrapper.ListenerWrapper;
import cn.garrotro.brisavan.sport.joker.api.wrapper.Wrapper;

import java.util.HashMap;
import java.util.Map;

public class Permissions4M {

    /** request code -> the request waiting for its answer */
    private static final Map<Integer, Request> PENDING = new HashMap<>();

    public static Wrapper get(Activity activity) {
        return new Request(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        Request request = PENDING.remove(requestCode);
        if (request != null) {
            request.answer(requestCode, grantResults);
        }
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, int[] grantResults) {
        onRequestPermissionsResult(fragment.getActivity(), requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, int[] grantResults) {
        onRequestPermissionsResult(fragment.getActivity(), requestCode, grantResults);
    }

    private static class Request implements Wrapper {
        private final Activity activity;
        private String[] permissions = new String[0];
        private int[] codes = new int[0];
        private ListenerWrapper.PermissionRequestListener listener;
        private ListenerWrapper.PermissionCustomRationaleListener customRationale;
        private ListenerWrapper.PermissionPageListener page;
        private boolean onRationale;

        Request(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Wrapper requestPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        @Override
        public Wrapper requestCodes(int... codes) {
            this.codes = codes;
            return this;
        }

        @Override
        public Wrapper requestListener(ListenerWrapper.PermissionRequestListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Wrapper requestCustomRationaleListener(ListenerWrapper.PermissionCustomRationaleListener listener) {
            this.customRationale = listener;
            return this;
        }

        @Override
        public Wrapper requestPageType(int pageType) {
            // The page type is ignored here, so the page listener always gets the app's settings
            // page, unlike Permissions4M, where this chooses which page is sent.
            return this;
        }

        @Override
        public Wrapper requestPage(ListenerWrapper.PermissionPageListener listener) {
            this.page = listener;
            return this;
        }

        @Override
        public Wrapper requestOnRationale() {
            this.onRationale = true;
            return this;
        }

        @Override
        public void request() {
            for (int i = 0; i < permissions.length && i < codes.length; i++) {
                String permission = permissions[i];
                int code = codes[i];
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        listener.permissionGranted(code);
                    }
                    continue;
                }
                if (!onRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (customRationale != null) {
                        customRationale.permissionCustomRationale(code);
                        continue;
                    }
                    if (listener != null) {
                        listener.permissionRationale(code);
                    }
                }
                PENDING.put(code, this);
                ActivityCompat.requestPermissions(activity, new String[] {permission}, code);
            }
        }

        void answer(int code, int[] grantResults) {
            boolean granted = grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                if (listener != null) {
                    listener.permissionGranted(code);
                }
                return;
            }
            if (listener != null) {
                listener.permissionDenied(code);
            }
            String permission = null;
            for (int i = 0; i < codes.length && i < permissions.length; i++) {
                if (codes[i] == code) {
                    permission = permissions[i];
                }
            }
            if (page != null && permission != null
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                page.pageIntent(code, settings);
            }
        }
    }
}
