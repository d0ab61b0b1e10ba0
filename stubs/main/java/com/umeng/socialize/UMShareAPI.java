/*
 * Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize, not served by a registry). Only
 * the members the app calls: it hands a share platform's activity result on; no platform is
 * installed here, so there is nothing to deliver.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Does nothing here; Umeng passes this result on to the share listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
