/*
 * Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media): an image to share, from a resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    /**
     * Both arguments are ignored here; Umeng's UMImage keeps the resource image.
     */
    public UMImage(Context context, int resId) {
    }
}
