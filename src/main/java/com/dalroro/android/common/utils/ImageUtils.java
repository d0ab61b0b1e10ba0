package com.dalroro.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size and picture compression for uploads.
 */
public class ImageUtils {

    /** Longest side, in pixels, of a picture that is scaled down (keepSize 0). */
    private static final int MAX_SIDE = 1280;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Writes a JPEG copy of the picture at path into dir (the temporary directory when dir is
     * empty) and returns its path, or "" when the picture cannot be read or written. keepSize 1
     * keeps the picture's size; 0 halves it until its longest side is at most 1280 pixels.
     */
    public static String getThumbnails(String path, String dir, int keepSize) {
        if (path == null) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A size of zero or less means the file is missing or cannot be decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        int sample = 1;
        // Any keepSize other than 0 keeps the full size.
        if (keepSize == 0) {
            // Integer division. 4000x3000 gives 4000, then 2000, then 1000, which is at most 1280:
            // sample 4, about 1000x750. Powers of two match what the decoder applies.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
        }
        // Must be cleared, or the second decode returns no bitmap again.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        File outDir = new File(dir == null || dir.length() == 0 ? System.getProperty("java.io.tmpdir") : dir);
        // Names are unique only per millisecond within one directory.
        File out = new File(outDir, "thumb_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            // The mkdirs result is ignored. A directory that cannot be made fails in
            // FileOutputStream as an IOException.
            outDir.mkdirs();
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The pixels are freed on every path once decoded, including after a successful write.
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
