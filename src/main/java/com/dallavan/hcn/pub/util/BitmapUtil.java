/*
 * Handles images for the app: saving and loading the launch banner and avatar under the app's
 * private files directory, showing remote images with Picasso, fetching remote bitmaps over HTTP,
 * and shrinking bitmaps. platformUrl is applied before every network load, so any http URL
 * containing /hcn-web/ is redirected to the configured platform server.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片：启动页 banner 的保存与读取，网络图片的显示与下载。
 * 页面里写死的平台上传地址（…/hcn-web/upload/…）指向设置的平台服务器。
 */
public class BitmapUtil {

    /**
     * 启动页 banner 图片保存的位置
     */
    public static String getBannerImagePath(String fileId) {
        // Only builds the path; the banner directory is created by saveBannerBitmap.
        File dir = new File(AppApplication.getAppContext().getFilesDir(), "banner");
        return new File(dir, fileId + ".png").getPath();
    }

    /**
     * 本地保存的头像，没有时为 null
     */
    public static Bitmap getSDHeader() {
        File file = new File(AppApplication.getAppContext().getFilesDir(), "header.png");
        // Decodes the whole file at full size; decodeFile returns null if the file cannot be
        // decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * 保存启动页 banner 的图片（PNG）
     */
    public static void saveBannerBitmap(Bitmap bitmap, String fileId) {
        if (bitmap == null) {
            return;
        }
        File file = new File(getBannerImagePath(fileId));
        // Creates the banner directory on first save. A file with the same fileId is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("BitmapUtil", "banner 保存失败: " + e);
        }
    }

    /**
     * 显示网络图片，地址为空或加载失败时显示默认图
     */
    public static void showNetWorkImage(Context context, ImageView imageView, String url, int defaultResId) {
        // Treats empty values, the string "null" and URLs ending in an empty or null upload file
        // name as having no image. This skips a request that could only fail.
        if (TextUtils.isEmpty(url) || "null".equals(url) || url.endsWith("/upload/") || url.endsWith("/upload/null")) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // The placeholder shows while loading, and the same default image replaces it on error.
        Picasso.with(context).load(platformUrl(url)).placeholder(defaultResId).error(defaultResId).into(imageView);
    }

    /**
     * 下载网络图片（后台线程调用），失败时为 null
     */
    public static Bitmap getRemoteBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Connect and read each time out after 15 seconds; any IOException along the way
            // returns null.
            connection = (HttpURLConnection) new URL(platformUrl(url)).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            // Only HTTP 200 is decoded; any other status returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream itself returns null when the data is not a decodable image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Disconnects on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 平台的上传地址（…/hcn-web/…）换成设置的平台服务器，其他地址不变
     */
    public static String platformUrl(String url) {
        int web = url.indexOf("/hcn-web/");
        if (url.startsWith("http") && web >= 0) {
            return Constants.getHcnUrl() + url.substring(web + "/hcn-web/".length());
        }
        return url;
    }

    /**
     * 按 quality（0-100）重新压成 JPEG，返回压缩后的图；bitmap 为空时返回空
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        // If decoding the JPEG bytes fails, the original bitmap is returned, so the result is
        // never null for non-null input.
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressed == null ? bitmap : compressed;
    }

    /**
     * 读本地图片，按 reqWidth x reqHeight 取样，免得大图占满内存
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while halving again would still meet the requested size in
        // either dimension. For example, 4000x3000 with a 1000x1000 request stops at 4 and decodes
        // about 1000x750. Non-positive requests keep a sample size of 1.
        while (reqWidth > 0 && reqHeight > 0
                && (options.outWidth / (inSampleSize * 2) >= reqWidth || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen power-of-two sample size.
        return BitmapFactory.decodeFile(path, options);
    }
}
