/*
 * Renders a View into a PNG on external storage and returns the file's absolute path, or an empty
 * string if the path was never set. viewSaveToImage first sizes the view through layoutView to the
 * screen width and its own height capped at 10000 pixels. loadBitmapFromView then draws it onto a
 * white ARGB_8888 bitmap of that size, and the bitmap is compressed into a timestamp-named file.
 * Exceptions in the file step are caught and printed, not rethrown.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.facebook.stetho.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * describe: Bitmap 工具
 *
 */
public class BitmapUtil {
    private final static String DEFAULT_CACHE_DIR = "cn.jalvovio.lib/cache/bitmap";

    /**
     * 布局文件转图片
     *
     * @param ctx
     * @param view
     * @return 图片路径，失败时为空字符串
     */
    public static String viewSaveToImage(Context ctx, View view) {
        // Only the screen width constrains the view; layoutView lets the height follow the
        // content.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        BleLog.i("BitmapUtil", "view=11==" + width + "  " + height);
        layoutView(view, width, height);
        view.setDrawingCacheEnabled(true);
        //设置缓存质量
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        BleLog.i("BitmapUtil", "view===" + view);
        BleLog.i("BitmapUtil", "getHeight===" + view.getHeight());
        BleLog.i("BitmapUtil", "getWidth===" + view.getWidth());
        Bitmap bmp = loadBitmapFromView(view);//bmp即为生成的图片
        String path = "";
        try {
            // If external storage is not mounted, the thrown exception is caught below and the
            // method returns the initial empty path.
            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                throw new Exception("创建文件失败!");
            }
            String dirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + DEFAULT_CACHE_DIR;
            // The timestamp is appended to dirPath with no separator, so the file lands in
            // cn.jalvovio.lib/cache as bitmap<millis>.png, and mkdirs creates that parent
            // directory.
            File filePic = new File(dirPath + Calendar.getInstance().getTimeInMillis()
                    + ".png");
            if (!filePic.getParentFile().exists()) {
                filePic.getParentFile().mkdirs();
            }
            if (!filePic.exists()) {
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Path is set before writing, so a failure in compress, flush or close still returns
            // this path to a possibly incomplete file.
            path = filePic.getAbsolutePath();
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("imagePath=" + path);
        view.destroyDrawingCache();
        return path;
    }

    /**
     * @param view  ( 要布局的控件 )
     * @param w     ( 控件宽度 )
     * @param h     ( 控件高度 h )
     */
    private static void layoutView(View view, int w, int h) {
        view.layout(0, 0, w, h);
        // Width is fixed at w, while AT_MOST 10000 lets the view pick its own height up to that
        // cap; the layout call after measuring applies the measured size.
        int width = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        BleLog.i("BitmapUtil", "view=22==" + width + "  " + height);
        view.measure(width, height);
        BleLog.i("BitmapUtil", "view=33==" + width + "  " + height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        BleLog.i("BitmapUtil", "view=44==" + view.getMeasuredWidth() + "  " + view.getMeasuredHeight());
    }

    private static Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        BleLog.i("BitmapUtil", "h===" + h);
        BleLog.i("BitmapUtil", "w===" + w);

        // Bitmap size follows the measured view: 1080 by 2400 pixels at 4 bytes each is 10,368,000
        // bytes; a zero width or height makes createBitmap throw IllegalArgumentException, which
        // escapes viewSaveToImage because this call sits outside its try block.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }
}
