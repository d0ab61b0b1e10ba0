/*
 * Loads a network image into a Fresco view with a placeholder drawable.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 家医页面的网络图片：先显示默认图，有地址时再加载
 */
public class ImageUtilFamilyDoctor {

    public static void showNetWorkImage(SimpleDraweeView view, String url, int defaultRes) {
        // Sets the placeholder first, so it shows while loading and also when url is null.
        view.getHierarchy().setPlaceholderImage(defaultRes);
        if (url != null) {
            view.setImageURI(Uri.parse(url));
        } else {
            view.setImageURI((Uri) null);
        }
    }
}
