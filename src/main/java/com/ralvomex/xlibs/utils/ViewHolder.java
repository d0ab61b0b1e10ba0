package com.ralvomex.xlibs.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child views once and keeps them with the row for the next bind.
 */
public class ViewHolder {

    /** Key of the row's view cache among its tags (an application-range id). */
    private static final int TAG_VIEWS = 0x7f0fffff;

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The cache is kept in the row view's own tag, so it stays with the row when the row is
        // reused.
        SparseArray<View> views = (SparseArray<View>) view.getTag(TAG_VIEWS);
        if (views == null) {
            views = new SparseArray<View>();
            view.setTag(TAG_VIEWS, views);
        }
        View child = views.get(id);
        // A null result is put back as null and reads as absent, so a missing id is searched again
        // on every call.
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
