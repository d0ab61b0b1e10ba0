/*
 * Implements the image loader on Picasso. init installs a global Picasso instance with a memory
 * cache sized from the heap limit. load turns dp sizes into pixels before loading into the target.
 */
package cn.garrotro.brisavan.sport.imageload.picasso;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import cn.garrotro.brisavan.sport.imageload.ImageLoader;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 用Picasso加载图片
 */
public class PicassoLoader implements ImageLoader.Loader {

    @Override
    public void init(Application application, int memoryCacheSizePercent) {
        long max = Runtime.getRuntime().maxMemory();
        // Example: a 256 MiB heap gives 268435456 / 100 = 2684354, and 15 percent of that is
        // 2684354 * 15 = 40265310 bytes. The min keeps the int cast from overflowing.
        int cacheSize = (int) Math.min(Integer.MAX_VALUE, max / 100 * memoryCacheSizePercent);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(application).memoryCache(new LruCache(cacheSize)).build());
        } catch (IllegalStateException e) {
            // 已有全局实例时沿用
        }
    }

    @Override
    public void load(Context context, String url, ImageView target, int width, int height) {
        RequestCreator request = Picasso.with(context).load(url);
        if (width > 0 && height > 0) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels: 100 by 80 dp at density 2.75 gives 275 by 220 pixels.
            // centerInside keeps the whole image inside those bounds.
            request.resize((int) (width * density), (int) (height * density)).centerInside();
        }
        request.into(target);
    }
}
