/*
 * Loads a picture from a URL into this ImageView through Picasso, showing one resource while
 * loading and on failure, and always cuts the result to a circle. The URL passes through
 * BitmapUtil.platformUrl before loading. The size set by resize stays in the fields and applies to
 * every later load, with a centre crop before the circle is cut. Without it the picture is not
 * resized before the cut.
 */
package com.ralvomex.xlibs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallavan.hcn.pub.util.BitmapUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * An ImageView that loads its picture from a URL, optionally resized first and cut to a circle.
 */
public class NetImageView extends ImageView {

    /**
     * Zero until resize is called; loadWithCircle resizes only when both values are positive.
     */
    private int mTargetWidth;
    private int mTargetHeight;

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the next loaded picture to width x height pixels.
     */
    public NetImageView resize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
        return this;
    }

    /**
     * Loads url as a round picture; defaultRes shows while loading and when loading fails.
     */
    public void loadWithCircle(String url, int defaultRes) {
        RequestCreator request = Picasso.with(getContext()).load(BitmapUtil.platformUrl(url)).placeholder(defaultRes).error(defaultRes);
        if (mTargetWidth > 0 && mTargetHeight > 0) {
            request.resize(mTargetWidth, mTargetHeight).centerCrop();
        }
        request.transform(CIRCLE).into(this);
    }

    private static final Transformation CIRCLE = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // The square's side is the shorter edge; a 300x200 bitmap gives 200, cut from x 50, y
            // 0, so the centre is kept.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            // createBitmap can return source itself when the cut covers the whole bitmap, so the
            // square is recycled only when it is a separate copy.
            if (square != source) {
                square.recycle();
            }
            // Picasso expects a transformation that returns a new bitmap to recycle the source it
            // was given.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so round results are cached apart from plain
            // loads of the same URL.
            return "circle";
        }
    };
}
