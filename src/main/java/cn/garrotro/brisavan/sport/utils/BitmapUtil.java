/*
 * Reads an image file scaled down by a power of two so its longest side stays within MAX_SIDE, and
 * throws when the file cannot be decoded.
 */
package cn.garrotro.brisavan.sport.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取
 */
public class BitmapUtil {
    /** 读入图片的最长边上限（像素），超过时按2的倍数缩小 */
    private static final int MAX_SIDE = 1280;

    /**
     * 按路径读取图片，过大的图片缩小读入；文件无法解码时抛出异常
     */
    public static Bitmap getBitmapByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000×3000 image gives 4000, then 2000, then 1000 at sample 4, which ends the
        // loop and yields about 1000×750 pixels.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("无法读取图片: " + path);
        }
        return bitmap;
    }
}
