/*
 * Lazily created singleton map from package name to AppEntry, filled with two fixed entries.
 * getPriority returns the entry's priority, or 0 for any package not listed; for example, the
 * second entry yields 5.
 */
package com.zalvelio.sportwatch.ble.encslib.util;

import com.zalvelio.sportwatch.ble.encslib.entity.AppEntry;

import java.util.HashMap;

public final class AppWhitelist
{

    private AppWhitelist()
    {
        apps = new HashMap<String, AppEntry>();
        apps.put("com.tencent.mobileqq", new AppEntry("com.tencent.mobileqq", 3));
        apps.put("com.tencent.mm", new AppEntry("com.tencent.mm", 5));
    }

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static AppWhitelist getInstance()
    {
        if (instance == null)
            instance = new AppWhitelist();
        return instance;
    }

    public final boolean isWhitelisted(String packageName)
    {
        return apps.containsKey(packageName);
    }

    public final int getPriority(String packageName)
    {
        if (isWhitelisted(packageName))
            return ((AppEntry)apps.get(packageName)).getPriority();
        else
            return 0;
    }

    private static AppWhitelist instance = null;
    private HashMap apps;

}
