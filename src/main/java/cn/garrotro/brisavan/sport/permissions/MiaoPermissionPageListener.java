/*
 * Receives a request code and settings-page intent, replacing the built-in prompt dialog.
 */
package cn.garrotro.brisavan.sport.permissions;

import android.content.Intent;

public interface MiaoPermissionPageListener {

    void pageIntent(int permissionCode, Intent pageIntent);
}
