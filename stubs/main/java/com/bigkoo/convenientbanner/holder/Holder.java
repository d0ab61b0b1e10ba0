/*
 * Stand-in for ConvenientBanner's com.bigkoo.convenientbanner.holder.Holder (the banner library is not
 * served by Maven Central): how a banner page is made (createView) and filled with its data (UpdateUI).
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
