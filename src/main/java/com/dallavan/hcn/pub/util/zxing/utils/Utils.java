/*
 * Resolves an image Uri to a file path. Document Uris with an id of the form "image:<id>" are
 * looked up by id in the external images table. File Uris give their path directly. Any other Uri
 * is queried for its data column. The result is null when nothing matches.
 */
package com.dallavan.hcn.pub.util.zxing.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片 Uri 对应的文件路径
 */
public class Utils {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 媒体文档 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Only ids with exactly one colon and type "image" are handled; every other document
            // id returns null.
            if (split.length == 2 && "image".equals(split[0])) {
                return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Covers content Uris, which are queried directly with no selection.
        return dataColumn(context, uri, null, null);
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor and also accepts a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; getColumnIndexOrThrow throws if the provider has no
                // data column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
