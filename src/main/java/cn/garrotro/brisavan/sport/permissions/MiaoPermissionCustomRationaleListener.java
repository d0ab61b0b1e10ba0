/*
 * Receives the request code passed to the wrapper's custom-rationale callback.
 */
package cn.garrotro.brisavan.sport.permissions;

public interface MiaoPermissionCustomRationaleListener {

    void permissionCustomRationale(int permissionCode);
}
