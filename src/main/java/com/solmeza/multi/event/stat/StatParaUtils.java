/*
 * Provides a lazily created preferences singleton, stored under the name LOG_STAT_PARAS, that
 * keeps the last public IP. Uploads read that IP as their source before a fresh lookup has
 * answered. getInstance needs the protocol singleton to already hold a context.
 */
package com.solmeza.multi.event.stat;

import android.content.Context;

import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.CommonPreferences;

class StatParaUtils extends CommonPreferences {
    private static final String KEY_LAST_IP = "last_ip";

    private static final String SP_NAME = "LOG_STAT_PARAS";
    private static StatParaUtils instance = null;

    public void init(Context context) {
        super.init(context,SP_NAME);
    }

    public static final StatParaUtils getInstance() {
        if (instance == null) {
            instance = new StatParaUtils();
            instance.init(ProtocolUtils.getInstance().getContext());
        }
        return instance;
    }

    public String getLastIP() {
        // Returns empty text when no IP has been saved yet, which sends EventUpload to its
        // placeholder.
        return getValue(KEY_LAST_IP,"");
    }

    public void saveLastIP(String ip) {
        setValue(KEY_LAST_IP,ip);
    }
}
