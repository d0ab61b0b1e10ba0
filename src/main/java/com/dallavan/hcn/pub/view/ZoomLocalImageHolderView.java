/*
 * Banner page holder that shows the image named by each page's string in a zoomable view.
 * createView builds the one ZoomView that UpdateUI then fills. If a copy already exists on local
 * storage, it is decoded from disk. Otherwise Picasso fetches the image from the server's upload
 * folder twice: once into a Target that saves the bitmap for later pages, and once straight into
 * the view.
 */
package com.dallavan.hcn.pub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class ZoomLocalImageHolderView implements Holder<String> {

    private ZoomView imageView;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ZoomView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, final String data) {
        String imagepath = BitmapUtil.getBannerImagePath(data);
        if (new File(imagepath).exists()) {
            showImageView(context, null, imagepath);
        } else {
            Target target = new Target() {

                @Override
                public void onPrepareLoad(Drawable arg0) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    BitmapUtil.saveBannerBitmap(bitmap, data);
                }

                @Override
                public void onBitmapFailed(Drawable arg0) {
                }
            };
            // The square size is the screen width minus 10dp on each side. At 1080px wide and
            // density 3, 10dp rounds to 30px, so temp is 1080 - 60 = 1020.
            int temp = context.getResources().getDisplayMetrics().widthPixels - Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) * 2;
            Picasso.with(context).load("http://app.clinic-portal.example/hcn-web/upload/" + data).resize(temp, temp).into(target);
            Picasso.with(context).load("http://app.clinic-portal.example/hcn-web/upload/" + data).resize(temp, temp).into(imageView);
        }

    }

    /**
     * 显示本地缓存图片
     */
    public void showImageView(Context mContext, BannerVo data, String imagepath) {
        // The cached file is sampled down against bounds of 640 by 320 rather than the view's own
        // size.
        imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromFile(imagepath, 640, 320));
    }
}
