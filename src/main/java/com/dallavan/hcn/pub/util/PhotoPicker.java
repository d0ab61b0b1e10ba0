/*
 * Lets an activity obtain one image, from the camera or from a content picker, and turns the
 * result into a local file path. chooseAlertDialog shows a three-button dialog. The camera button
 * goes through takePhoto, which remembers the target file in a static field; the album button
 * starts a chooser. The caller's onActivityResult must then pass its request code and data to
 * getPickerImagePath. That method reads the remembered file for the camera and resolves the
 * returned Uri for the album. Only one camera capture can be pending at a time, since each
 * takePhoto replaces the remembered file.
 */
package com.dallavan.hcn.pub.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图片：拍照（请求码 4098，结果 RESULT_OK 时图片在拍照文件里）或从相册选（请求码 4099，图片在返回的 Uri），
 * 结果回到打开它的 Activity 的 onActivityResult，由 getPickerImagePath 取得本地路径。
 */
public class PhotoPicker {
    public static final int REQUEST_CAMERA = 4098;
    public static final int REQUEST_ALBUM = 4099;

    private static File cameraFile;

    public static void chooseAlertDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.alertDialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_photo, null);
        // The content view gets its width from AppApplication.getWidthPixels() and a wrap-content
        // height.
        dialog.setContentView(view, new LinearLayout.LayoutParams(AppApplication.getWidthPixels(),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before acting, so the dialog is not left open
                // over the launched screen.
                dialog.dismiss();
                takePhoto(activity);
            }
        });
        view.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chooser lets the user pick which app supplies the image; the result comes
                // back under REQUEST_ALBUM.
                activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_ALBUM);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 还可以选 count 张图片时的选择（拍照或从相册一次选一张）
     */
    public static void chooseAlertMutilDialog(Activity activity, int count) {
        // Opens the same dialog as chooseAlertDialog, so each call yields at most one image.
        chooseAlertDialog(activity);
    }

    private static void takePhoto(Activity activity) {
        // Uses the external cache when available, otherwise the internal cache, with a "photo"
        // subfolder inside it.
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "photo");
        dir.mkdirs();
        // The timestamp name gives each capture a new file; the path stays in cameraFile for
        // getPickerImagePath.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full image to this Uri rather than into
        // the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderCompat.getUriForFile(activity, cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 拍照或选中的图片的本地路径，没有时为 null
     */
    public static String getPickerImagePath(Context context, int requestCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            // The result code is not checked here, so the caller has to check RESULT_OK. takePhoto
            // never creates the file itself, so a capture that wrote nothing gives null. In a
            // process that never called takePhoto, cameraFile is null and the result is null.
            return cameraFile != null && cameraFile.exists() ? cameraFile.getPath() : null;
        }
        // Any other request code, or album data without a Uri, gives null.
        if (requestCode != REQUEST_ALBUM || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            // A file Uri already holds the path.
            return uri.getPath();
        }
        // For other Uris, asks the provider for the DATA column, which some providers return as a
        // real file path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                // A missing row or a null column falls through to the copy below.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // 没有文件路径的内容：复制到缓存
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        // As a last resort, copies the stream into a time-named file in the internal cache, so
        // each pick gets its own copy.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null; then no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
