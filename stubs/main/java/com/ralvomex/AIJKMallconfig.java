/*
 * Stand-in for the AIJK health mall SDK's entry (com.ralvomex.AIJKMallconfig; the mall part of the
 * vendor library is not in the tree and not served by a registry). A shop host: the mall is not open
 * here, so opening it says so.
 */
package com.ralvomex;

import android.content.Context;
import android.widget.Toast;

public class AIJKMallconfig {

    /** Opens the user's mall orders. */
    public static void openMallOrder(Context context) {
        Toast.makeText(context, "健康商城暂未开通", Toast.LENGTH_SHORT).show();
    }
}
