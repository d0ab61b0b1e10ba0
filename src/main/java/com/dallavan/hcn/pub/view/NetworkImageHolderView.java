/*
 * Banner page holder for server images: createView builds one stretched ImageView, and UpdateUI
 * has Picasso load the BannerVo's file into it, showing the default drawable until the image
 * arrives.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.squareup.picasso.Picasso;

/**
 * 轮播图的一页：服务器上的广告图（BannerVo.fileId），加载前显示默认图
 */
public class NetworkImageHolderView implements Holder<BannerVo> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerVo data) {
        // The file id is appended to an upload base address and passed through
        // BitmapUtil.platformUrl before loading; a null data throws here.
        Picasso.with(context)
                .load(BitmapUtil.platformUrl("http://app.portal.example/hcn-web/upload/" + data.fileId))
                .placeholder(R.drawable.ic_default_img)
                .into(imageView);
    }
}
