/*
 * Helpers for a session on the legacy android.hardware.Camera API. They turn screen rotation into
 * a preview rotation, pick preview and picture sizes from the supported lists, and turn and mirror
 * a captured bitmap upright. They also save a bitmap as JPEG and switch the flash mode. The
 * instance holds no state, so every method depends only on its arguments.
 */
package cn.garrotro.brisavan.sport.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机工具：预览方向、尺寸选择、闪光灯、照片保存
 */
public class CameraUtil {
    private static CameraUtil instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    /**
     * 按屏幕方向设置预览的旋转角度
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras mirror the preview, so the summed angle is inverted; for example,
            // sensor 270 at rotation 0 gives (360 − 270) % 360 = 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera example: sensor 90 with the screen at ROTATION_90 gives (90 − 90 + 360)
            // % 360 = 0; adding 360 keeps the dividend non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> sizes, int minWidth) {
        return getPropSize(sizes, minWidth);
    }

    public Camera.Size getPropPictureSize(List<Camera.Size> sizes, int minWidth) {
        return getPropSize(sizes, minWidth);
    }

    /**
     * 取宽度不小于minWidth的最小尺寸（相机尺寸以横向计，宽为长边），没有时取最大的
     */
    private Camera.Size getPropSize(List<Camera.Size> sizes, int minWidth) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width > largest.width) {
                largest = size;
            }
            // With widths 640, 1280 and 1920, minWidth 1000 picks 1280, while minWidth 2000
            // matches nothing and the widest, 1920, is returned. Equal widths keep the first one
            // seen, and an empty list returns null.
            if (size.width >= minWidth && (best == null || size.width < best.width)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    /**
     * 把拍到的照片转成竖屏方向，前置摄像头再左右镜像
     */
    public Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // Rotating by the sensor orientation turns the sensor-aligned picture upright for a
        // portrait screen; the mirror is applied after the rotation.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        // Filtering is on, so the rotated pixels are smoothed rather than picked by nearest
        // neighbour.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 照片以JPEG保存到应用的图片目录，返回文件路径
     */
    public String savePhoto(Context context, Bitmap bitmap) throws IOException {
        File dir = context.getExternalFilesDir("Pictures");
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The file name is built from the current time in milliseconds.
        File file = new File(dir, "sport_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public void turnLightOn(Camera camera) {
        setFlash(camera, Camera.Parameters.FLASH_MODE_ON);
    }

    public void turnLightOff(Camera camera) {
        setFlash(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    public void turnLightAuto(Camera camera) {
        setFlash(camera, Camera.Parameters.FLASH_MODE_AUTO);
    }

    /**
     * Does nothing for a null camera or for a mode the device does not list as supported, so the
     * three public switches can be called on any camera without checking first.
     */
    private void setFlash(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
