/*
 * Stand-in for the UnionPay payment plug-in's UPPayAssistEx (com.unionpay, a vendor SDK no registry serves).
 * A billing host: the payment plug-in is not installed here, so no payment starts (unpaid).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
    /** startPay's answer when the plug-in is missing. */
    public static final int PLUGIN_NOT_INSTALLED = -1;

    /**
     * Always -1 here, while UnionPay starts the payment when its plug-in is installed.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }

    public static void installUPPayPlugin(Context context) {
    }
}
