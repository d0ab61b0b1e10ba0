package com.dalroro.android.common.imageloaderv2;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads pictures from URLs into image views, scaled down to at most the given size.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // The application context is kept so the singleton holds on to no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later ones are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * defaultRes shows while loading, and stays when url is empty or the load fails.
     */
    public void loadImage(String url, ImageView imageView, int defaultRes, int maxWidth, int maxHeight) {
        if (url == null || url.length() == 0) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // centerInside keeps the aspect ratio within maxWidth by maxHeight. onlyScaleDown leaves
        // smaller pictures at their own size.
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes)
                .resize(maxWidth, maxHeight).centerInside().onlyScaleDown().into(imageView);
    }
}
