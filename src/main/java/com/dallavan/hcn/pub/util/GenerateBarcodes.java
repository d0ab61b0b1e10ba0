/*
 * Draws QR codes and CODE_128 barcodes as bitmaps with zxing. Each public method goes through
 * encode, which turns the BitMatrix into black and white pixels. encode returns null for null or
 * empty content and for any error zxing raises, so callers must check for null. createQRImage can
 * also draw a logo over the centre of the code.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码与条形码（zxing）
 */
public class GenerateBarcodes {
    private static final int QR_SIZE = 400;

    /**
     * 二维码，中间放 logo（可为 null）
     */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
        // The size is raised to at least 1, so a zero or negative size still reaches the encoder.
        Bitmap qr = encode(content, BarcodeFormat.QR_CODE, Math.max(width, 1), Math.max(height, 1));
        if (qr == null || logo == null) {
            return qr;
        }
        Canvas canvas = new Canvas(qr);
        // The logo takes a fifth of the shorter side. Example: a 400×400 code gets an 80×80 logo
        // drawn at (160, 160).
        int size = Math.min(qr.getWidth(), qr.getHeight()) / 5;
        // Drawing over qr is possible because encode builds it with createBitmap(width, height,
        // config), which gives a mutable bitmap.
        Bitmap small = Bitmap.createScaledBitmap(logo, size, size, true);
        canvas.drawBitmap(small, (qr.getWidth() - size) / 2f, (qr.getHeight() - size) / 2f, null);
        return qr;
    }

    /**
     * 二维码
     */
    public static Bitmap Create2DCode(String content) {
        return encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
    }

    /**
     * 条形码（CODE_128）；displayCode 为 true 时下方不另画号码，号码由调用处显示
     */
    public static Bitmap creatBarcode(Context context, String content, int width, int height, boolean displayCode) {
        // Only content, width and height reach the encoder; the number under the barcode is left
        // to the caller.
        return encode(content, BarcodeFormat.CODE_128, width, height);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII content, such as Chinese text, be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Keeps the quiet zone around the code to one module.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // The bitmap takes the matrix's own size, which can differ from the size that was
            // asked for.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
