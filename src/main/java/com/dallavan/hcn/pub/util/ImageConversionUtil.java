/*
 * Encodes a bitmap, or an image file read from a path, as a Base64 string for upload.
 */
package com.dallavan.hcn.pub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转 base64 字符串（上传证件照、人脸照用）
 */
public class ImageConversionUtil {

    /**
     * bitmap 为空时读 imgPath 的图片；imgFormat 为 "png" 时按 PNG 编码，其他按 JPEG
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
        if (bitmap == null && imgPath != null) {
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
        // Returns an empty string, not null, when no bitmap is given and the file is missing or
        // cannot be decoded.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The format check ignores case, so "PNG" and "png" both pick PNG; null and any other
        // value pick JPEG.
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(imgFormat) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
        bitmap.compress(format, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
