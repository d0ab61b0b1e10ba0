package com.dalroro.android.common.utils;

import android.view.View;

/**
 * Finds a row's child views once and keeps them with the row for the next bind.
 */
public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        // Forwards to the xlibs helper; the caching is that helper's.
        return com.ralvomex.xlibs.utils.ViewHolder.get(view, id);
    }
}
