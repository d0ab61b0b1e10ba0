/*
 * Banner page holder for local drawables: createView builds one stretched ImageView, and UpdateUI
 * sets the given resource id on it.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * 轮播图的一页：本地图片（资源 id）
 */
public class LocalImageHolderView implements Holder<Integer> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Each holder owns one view, and UpdateUI relies on createView having run first.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // data is unboxed here, so a null id throws.
        imageView.setImageResource(data);
    }
}
