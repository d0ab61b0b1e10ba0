/*
 * Runs a camera preview on a SurfaceView and decodes it one frame at a time. The camera is opened
 * when the surface is created. It is released when the surface is destroyed, when opening fails,
 * or in onDestroy; closeCamera tolerates a null camera, so these paths may overlap. Each frame
 * arrives through a one-shot preview callback that is re-armed only after a failed decode, so at
 * most one frame is decoded at a time.
 */
package com.dallavan.hcn.pub.activity.service.cyclopedia.drug;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫（"title" 标题，"type" 为打开方的用途）：相机预览逐帧以 zxing 识别二维码/条码，
 * 识别到的文字以 "result" 返回（RESULT_OK）；相机打不开或返回时不带结果。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    SurfaceView sv_preview;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findView();
    }

    @Override
    public void findView() {
        String title = getIntent().getStringExtra("title");
        setTitle(StringUtil.isEmpty(title) ? "扫一扫" : title, true);
        sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // The 90-degree turn affects only the on-screen preview; the frame bytes keep the
            // sensor's orientation, and the decoder receives them that way.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The first frame is requested only once the preview is running.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Any failure here, such as a refused camera permission, shows this toast, releases
            // whatever was opened and finishes without a result.
            Toast.makeText(baseContext, "相机打开失败，请检查相机权限", Toast.LENGTH_SHORT).show();
            closeCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /** 一帧预览（NV21）：识别到即返回，否则取下一帧 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The luminance source covers the whole frame from 0,0. In NV21 the first width*height
            // bytes are the luminance plane, so the colour bytes after them are not read.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // No code was found in this frame, so ask for the next one.
            camera.setOneShotPreviewCallback(this);
        } finally {
            // Reset runs after success and failure alike, so no state from one frame carries into
            // the next.
            reader.reset();
        }
    }

    void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no further frame is delivered to this
            // activity.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCamera();
    }
}
