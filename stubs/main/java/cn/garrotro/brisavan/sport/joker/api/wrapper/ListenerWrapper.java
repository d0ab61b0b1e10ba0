/*
 * Stand-in for the Permissions4M run-time permission library (com.joker.api, repackaged into the sport
 * module; no registry serves it): the listener types its Wrapper takes.
 */
package cn.garrotro.brisavan.sport.joker.api.wrapper;

import android.content.Intent;

public interface ListenerWrapper {

    interface PermissionRequestListener {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionRationale(int requestCode);
    }

    interface PermissionCustomRationaleListener {
        void permissionCustomRationale(int requestCode);
    }

    interface PermissionPageListener {
        void pageIntent(int requestCode, Intent intent);
    }
}
