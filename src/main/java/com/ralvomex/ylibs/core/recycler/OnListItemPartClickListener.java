package com.ralvomex.ylibs.core.recycler;

import android.view.View;

/**
 * Told when a row, or a part of a row, of a list is tapped: the view, the row's item and its
 * position.
 */
public interface OnListItemPartClickListener {
    /**
     * data comes as Object, so each listener casts it to the list's item type itself.
     */
    void onListItemPartClick(View view, Object data, int position);
}
