/*
 * Builds image requests with a fluent Request and passes them to one static Loader. init stores
 * the loader and lets it set up its cache; into then passes the context, url, target and dp size
 * to that loader. If init was never called, the first into creates a PicassoLoader and uses it
 * without running its init.
 */
package cn.garrotro.brisavan.sport.imageload;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.garrotro.brisavan.sport.imageload.picasso.PicassoLoader;

/**
 * 图片加载入口：ImageLoader.with(context).url(地址).into(ImageView)，具体加载交给初始化时给的加载器
 */
public class ImageLoader {

    /**
     * 具体的图片加载实现
     */
    public interface Loader {
        void init(Application application, int memoryCacheSizePercent);

        /**
         * @param width  显示宽度（dp），0表示按控件大小
         * @param height 显示高度（dp）
         */
        void load(Context context, String url, ImageView target, int width, int height);
    }

    /**
     * Shared by all requests and replaced on each call to init.
     */
    private static Loader loader;

    /**
     * @param memoryCacheSizePercent 内存缓存占可用内存的百分比
     */
    public static void init(Application application, int memoryCacheSizePercent, Loader imageLoader) {
        loader = imageLoader;
        loader.init(application, memoryCacheSizePercent);
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    public static class Request {
        private final Context context;
        private String url;
        /**
         * Width and height start at 0, which the loader treats as no size given.
         */
        private int width;
        private int height;

        Request(Context context) {
            this.context = context;
        }

        /** 显示尺寸（dp），加载器按此缩小图片 */
        public Request widthHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Request url(String url) {
            this.url = url;
            return this;
        }

        public void into(ImageView target) {
            // A null target, or a null or empty url, ends the request quietly without calling the
            // loader.
            if (target == null || TextUtils.isEmpty(url)) {
                return;
            }
            if (loader == null) {
                loader = new PicassoLoader();
            }
            loader.load(context, url, target, width, height);
        }
    }
}
