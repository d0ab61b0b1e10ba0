/*
 * Static helpers with no shared state. One reports whether a bracelet name is saved in
 * BandPreferences. The other two check whether this app holds notification-listener access and
 * open the system screen where the user grants it.
 */
package com.melrenia.zhbraceletsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.melrenia.zhbraceletsdk.service.BandPreferences;

public class ZhBraceletUtils {

    /**
     * 判断是否已保存手环的名字
     * @param mContext
     */
    public static boolean DeviceIsBand(Context mContext){
        BandPreferences bandPreferences = new BandPreferences(mContext);//获取已保存的设备信息
        String mBandName = bandPreferences.getBandName();
        // Null and empty both mean no bracelet is saved, while any other string, even spaces,
        // returns true.
        if(mBandName != null && !mBandName.equals("")){//如果已保存名字返回true
            return true;
        }
        return false;
    }
    private static final String ENABLED_NOTIFICATION_LISTENERS =
            "enabled_notification_listeners";
    public static boolean isEnabled(Context mContext) {
        String pkgName = mContext.getPackageName();
        // The secure setting holds flattened component names joined by colons, e.g.
        // a.b/.Svc:c.d/.Other, and is null or empty when no listener is enabled.
        final String flat = Settings.Secure.getString(mContext.getContentResolver(),ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that cannot be parsed give null and are skipped rather than ending the
                // loop.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Only the package is compared, so any listener component of this app counts
                    // as enabled.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public static void openNotificationAccess(Context mContext) {
        mContext.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

}
