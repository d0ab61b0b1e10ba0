/*
 * Receives grant, denial and rationale outcomes per request code, forwarded by
 * MiaoPermissionsManager.
 */
package cn.garrotro.brisavan.sport.permissions;

public interface MiaoPermissionRequestListener {

    void permissionGranted(int permissionCode);


    void permissionDenied(int permissionCode);


    void permissionRationale(int permissionCode);
}
