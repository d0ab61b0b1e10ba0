/*
 * Picks the URI scheme for sharing a file with other apps by platform level. getUriForFile returns
 * a FileProvider content URI on Android 7.0 (API 24) and above, and a file URI below that.
 * setIntentDataAndType puts that URI on an intent and, on those newer levels, also grants the
 * receiver permission to read it, and to write it when asked.
 */
package com.dallavan.hcn.pub.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 7.0 以上用 FileProvider 给出文件的 content:// 地址，以下用 file:// 地址
 */
public class FileProviderCompat {

    /** 清单里 FileProvider 的 authority */
    public static final String AUTHORITY = "com.dallavan.mhealthp.wuhan.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // AUTHORITY must match the provider declared in the manifest, or FileProvider throws.
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grant flags only matter for content URIs, so older levels skip them.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        intent.setDataAndType(getUriForFile(context, file), type);
    }
}
