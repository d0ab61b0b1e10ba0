/*
 * A full-screen camera screen that shows a live preview on a SurfaceView and lets the user toggle
 * flash, switch cameras, tap to focus and take a still. After a shot the user can retake or keep
 * it; the user can also pick an image from the gallery instead. Camera opening goes through
 * initCamere, either directly (onResume, surfaceChanged) or through initCamere2's
 * camera-permission request, whose grant arrives in permissionGranted. releaseCamera undoes it,
 * and mCamera is the shared handle every path checks for null. The captured, rotated bitmap waits
 * in saveBitmap until it is kept or recycled, and the chosen path goes back to the caller as the
 * "pathSavePhoto" extra.
 */
package cn.garrotro.brisavan.sport.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrotro.brisavan.sport.permissions.MiaoPermissionBean;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionRequestListener;
import cn.garrotro.brisavan.sport.permissions.MiaoPermissionsManager;
import cn.garrotro.brisavan.sport.utils.CameraUtil;
import cn.garrotro.brisavan.sport.utils.MToast;

import com.miaopuls1.util.R;

import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback so the preview surface's create, change and destroy events
 * drive opening and releasing the camera.
 */
public class CustomCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    protected SurfaceView svCustomCameraPreview;
    private SurfaceHolder mHolder;
    protected ImageButton ivCustomCameraFlashlight;
    protected ImageButton ivCustomCameraSwitch;
    protected Button btnCustomCameraUsePhoto;
    protected RelativeLayout rlCustomCameraComplete;
    protected View ibCustomCameraTakeSmile;
    protected ImageButton ibCustomCameraTakeAPhoto;
    protected Button btnCustomCameraCancel;
    protected Button btnCustomCameraGallery;
    protected ImageView ivCustomCameraPreview;
    protected Button btnCustomCameraCompletePrepPhoto;
    protected RelativeLayout rlCustomCameraTake;

    private Camera mCamera;
    /**
     * Index handed to Camera.open; switchCamera advances it modulo the number of cameras.
     */
    protected int mCameraId = 0;
    /**
     * 0 means flash off and 1 means on; the flash button only toggles between these two, and the
     * value is applied to the camera just before each capture.
     */
    private int light_num = 0;//闪光灯模式
    /**
     * Holds the rotated capture shown for review; it is recycled and cleared on retake, and handed
     * to CameraUtil.savePhoto when kept.
     */
    protected Bitmap saveBitmap;
    /**
     * Path returned to the caller, filled either by savePhoto or by the gallery query; an empty
     * value after saving is treated as failure.
     */
    protected String pathSavePhoto;

    /**
     * Filled in initData and used by setupCamera both to pick preview and picture sizes and to
     * size the preview view.
     */
    private int screenWidth, screenHeight;
    protected View vCustomCameraCoverTopView;
    protected View vCustomCameraCoverBottomView;

    @Override
    public int getContentViewName() {
        return R.layout.mps_activity_custom_camera;
    }

    @Override
    public void initView() {
        vCustomCameraCoverTopView = findViewById(R.id.v_custom_camera_cover_top_view);
        vCustomCameraCoverBottomView = findViewById(R.id.v_custom_camera_cover_bottom_view);
        vCustomCameraCoverTopView.setAlpha(1.0f);
        vCustomCameraCoverBottomView.setAlpha(1.0f);

        svCustomCameraPreview = (SurfaceView) findViewById(R.id.sv_custom_camera_preview);
        mHolder = svCustomCameraPreview.getHolder();
        //点击预览区域时自动对焦
        svCustomCameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCamera != null) {
                    mCamera.autoFocus(mAutoFocusCallback);
                }
                return false;
            }
        });


        ivCustomCameraFlashlight = (ImageButton) findViewById(R.id.iv_custom_camera_flashlight);
        ivCustomCameraFlashlight.setOnClickListener(this);
        // Sets the starting icon from light_num, which is 0 at creation, so the no-flash icon
        // shows first.
        if (light_num == 1) {
            ivCustomCameraFlashlight.setImageResource(R.drawable.mps_camera_flashlight);
        } else {
            ivCustomCameraFlashlight.setImageResource(R.drawable.mps_camera_no_flashlight);
        }
        ivCustomCameraSwitch = (ImageButton) findViewById(R.id.iv_custom_camera_switch);
        ivCustomCameraSwitch.setOnClickListener(this);
        btnCustomCameraUsePhoto = (Button) findViewById(R.id.btn_custom_camera_use_photo);
        btnCustomCameraUsePhoto.setOnClickListener(this);
        rlCustomCameraComplete = (RelativeLayout) findViewById(R.id.rl_custom_camera_complete);
        ibCustomCameraTakeSmile = findViewById(R.id.custom_camera_record_smile);
        ibCustomCameraTakeSmile.setVisibility(View.GONE);
        ibCustomCameraTakeAPhoto = (ImageButton) findViewById(R.id.ib_custom_camera_take_a_photo);
        ibCustomCameraTakeAPhoto.setOnClickListener(this);
        btnCustomCameraCancel = (Button) findViewById(R.id.btn_custom_camera_cancel);
        btnCustomCameraCancel.setOnClickListener(this);
        btnCustomCameraGallery = (Button) findViewById(R.id.btn_custom_camera_gallery);
        btnCustomCameraGallery.setOnClickListener(this);
        rlCustomCameraTake = (RelativeLayout) findViewById(R.id.rl_custom_camera_take);
        ivCustomCameraPreview = (ImageView) findViewById(R.id.iv_custom_camera_preview);
        btnCustomCameraCompletePrepPhoto = (Button) findViewById(R.id.btn_custom_camera_complete_prep_photo);
        btnCustomCameraCompletePrepPhoto.setOnClickListener(this);
    }


    @Override
    public void initData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;// 屏幕宽度
        screenHeight = dm.heightPixels; // 屏幕高度
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera only when none is held, for example after surfaceDestroyed or finish
        // released it.
        if (mCamera == null) {
            initCamere();
        }
    }

    /**
     * Opens the camera indirectly: it only asks for camera permission, and the open happens in
     * permissionGranted once it is granted.
     */
    private void initCamere2() {
        ArrayList<MiaoPermissionBean> permissionBeen = new ArrayList<>();
        permissionBeen.add(MiaoPermissionBean.CAMERA());
        requesetPermissions(permissionBeen, false, false);
    }

    //初始化相机
    private void initCamere() {
        // Guard that makes repeated calls harmless while a camera is already open.
        if (mCamera != null) {
            return;
        }
        // The callback is registered here and removed in releaseCamera, so each open pairs with
        // one registration.
        mHolder.addCallback(this);
        // getCamera yields null when the camera is busy or absent; in that case no preview is
        // started.
        mCamera = getCamera();
        if (mCamera != null && mHolder != null) {
            startPreview();
        }
    }

    @Override
    public void permissionGranted(int permissionCode) {
        super.permissionGranted(permissionCode);
        // Only the camera permission code reopens the camera; other grants fall through to the
        // base class.
        if (permissionCode == MiaoPermissionBean.CAMERA().getPermissionCode()) {
            initCamere();
        }
    }

    @Override
    public void permissionDenied(int permissionCode) {
        super.permissionDenied(permissionCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //释放相机
    private void releaseCamera() {
        // Null guard lets finish, surfaceDestroyed, surfaceChanged and switchCamera all call this
        // without checking first.
        if (mCamera == null) {
            return;
        }
        mHolder.removeCallback(this);
        // 移除camera的预览callback
        mCamera.setPreviewCallback(null);
        // 停止相机预览
        mCamera.stopPreview();
        // 锁定相机设备
        mCamera.lock();
        // 释放相机设备
        mCamera.release();
        // Clearing the handle is what lets initCamere and onResume open a fresh camera later.
        mCamera = null;
    }

    //获取Camera
    private Camera getCamera() {
        Camera camera = null;
        try {
            // Any failure to open is swallowed and reported to callers as a null return.
            camera = Camera.open(mCameraId);
        } catch (Exception e) {
            // 相机正在使用或不存在，
        }
        return camera;
    }

    //开启预览
    private void startPreview() {
        // Parameters are applied before the display is attached and preview starts; any failure
        // here is swallowed and leaves the preview blank.
        try {
            setupCamera(mCamera);
            mCamera.setPreviewDisplay(mHolder);
            //自动旋转
            CameraUtil.getInstance().setCameraDisplayOrientation(this, mCameraId, mCamera);
            mCamera.startPreview();
        } catch (Throwable e) {
            // 预览启动失败时忽略
        }
    }

    //切换摄像头
    protected void switchCamera() {
        releaseCamera();
        // Cycles through the cameras: with two cameras the id goes 0 to 1 and back to 0; with none
        // reported the id stays unchanged.
        if (Camera.getNumberOfCameras() > 0) {
            mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        }
        initCamere2();
    }

    private void setupCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Auto focus is requested only when the device lists it, otherwise the camera's default
        // focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters
                .FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // 设置预览照片的大小
        Camera.Size previewSize = CameraUtil.getInstance().getPropPreviewSize(parameters.getSupportedPreviewSizes(),
                screenWidth);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // 设置拍照图片的大小
        Camera.Size pictureSize = CameraUtil.getInstance().getPropPictureSize(parameters
                .getSupportedPictureSizes(), screenWidth);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
        Log.d(TAG, "setupCamera: " + pictureSize.width + " " + pictureSize.height);
        // View height is screenWidth times previewWidth over previewHeight; e.g. a 1080-pixel-wide
        // screen with a 1920x1080 preview gives 1080*1920/1080 = 1920 pixels, centered in the
        // parent.
        FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(screenWidth,
                screenWidth * previewSize.width / previewSize.height);
        parmas.gravity = Gravity.CENTER;
        svCustomCameraPreview.setLayoutParams(parmas);
    }

    //拍摄
    private void captrue() throws Exception {
        // A null camera throws so the caller's catch block re-requests the camera instead of
        // calling takePicture.
        if (mCamera == null) {
            throw new NullPointerException();
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The JPEG bytes are decoded, rotated for the current camera id, and the unrotated
                // bitmap is then recycled.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data
                        .length);
                saveBitmap = CameraUtil.getInstance().setTakePicktrueOrientation(mCameraId, bitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Switches to review mode: shows the still, hides the live preview and camera
                // controls, reveals the completion bar and slides the capture bar down.
                ivCustomCameraPreview.setImageBitmap(saveBitmap);
                ivCustomCameraPreview.setVisibility(View.VISIBLE);

                svCustomCameraPreview.setVisibility(View.INVISIBLE);
                rlCustomCameraComplete.setVisibility(View.VISIBLE);
                ivCustomCameraFlashlight.setVisibility(View.GONE);
                ivCustomCameraSwitch.setVisibility(View.GONE);
                translateDown(rlCustomCameraTake);

            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A new surface asks for permission rather than opening directly; the open happens once
        // permission is granted.
        initCamere2();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Any size or format change closes and reopens the camera so setupCamera and the preview
        // run against the current surface.
        releaseCamera();
        initCamere();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_custom_camera_flashlight) {
            // Only records the choice and swaps the icon; the flash itself is set on the camera
            // when a photo is taken.
            switch (light_num) {
                case 0:
                    light_num = 1;
                    ivCustomCameraFlashlight.setImageResource(R.drawable.mps_camera_flashlight);
                    break;
                case 1:
                    light_num = 0;
                    ivCustomCameraFlashlight.setImageResource(R.drawable.mps_camera_no_flashlight);
                    break;
            }
        } else if (v.getId() == R.id.iv_custom_camera_switch) {
            switchCamera();
        } else if (v.getId() == R.id.btn_custom_camera_complete_prep_photo) {
            // Retake: restores the live preview and controls, recycles the held still, slides the
            // capture bar back up and reopens the camera through the permission request.
            svCustomCameraPreview.setVisibility(View.VISIBLE);
            ivCustomCameraFlashlight.setVisibility(View.VISIBLE);
            ivCustomCameraSwitch.setVisibility(View.VISIBLE);

            ivCustomCameraPreview.setVisibility(View.INVISIBLE);

            if (saveBitmap != null && !saveBitmap.isRecycled()) {
                saveBitmap.recycle();
                saveBitmap = null;
            }
            translateUp(rlCustomCameraTake);
            releaseCamera();
            initCamere2();
        } else if (v.getId() == R.id.btn_custom_camera_use_photo) {
            try {
                // Errors while saving are swallowed; an empty path then shows a retry toast and
                // the screen stays open.
                pathSavePhoto = CameraUtil.getInstance().savePhoto(this, saveBitmap);
                Log.e(TAG, "pathSavePhoto==============" + pathSavePhoto);
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(pathSavePhoto)) {
                MToast.showToast(getApplicationContext(), "保存失败,请重试！");
            } else {
                Intent result = new Intent();
                result.putExtra("pathSavePhoto", pathSavePhoto);
                setResult(RESULT_OK, result);
                finish();
            }
        } else if (v.getId() == R.id.btn_custom_camera_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.btn_custom_camera_gallery) {
            ArrayList<MiaoPermissionBean> permissionBeen = new ArrayList<>();
            permissionBeen.add(MiaoPermissionBean.READ_EXTERNAL_STORAGE());
            // The gallery needs read-storage permission; on grant the picker is launched with
            // request code 1, which handleActivityResult matches.
            MiaoPermissionsManager.requestPermissions(this, permissionBeen, new MiaoPermissionRequestListener() {
                public void permissionGranted(int permissionCode) {
                    if (permissionCode == MiaoPermissionBean.READ_EXTERNAL_STORAGE().getPermissionCode()) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }
                }

                public void permissionDenied(int permissionCode) {
                }

                public void permissionRationale(int permissionCode) {
                }
            }, null, null);

        } else if (v.getId() == R.id.ib_custom_camera_take_a_photo) {
            // Applies the chosen flash mode to the open camera right before the shot.
            switch (light_num) {
                case 0:
                    CameraUtil.getInstance().turnLightOff(mCamera);
                    break;
                case 1:
                    CameraUtil.getInstance().turnLightOn(mCamera);
                    break;
                case 2:
                    CameraUtil.getInstance().turnLightAuto(mCamera);
                    break;
            }
            try {
                captrue();
            } catch (Throwable e) {
                initCamere2();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions from reading the picked image are swallowed, so on failure the screen simply
        // stays open.
        try {
            handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the gallery picker (request code 1) is handled.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri pickPath = data.getData();
                // Queries the picked image's DATA column and takes its first row as the file path
                // returned to the caller.
                String[] pojo = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(pickPath, pojo, null, null, null);
                cursor.moveToFirst();
                pathSavePhoto = cursor.getString(cursor.getColumnIndex(pojo[0]));
                Intent result = new Intent();
                result.putExtra("pathSavePhoto", pathSavePhoto);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * On a successful focus the one-shot preview callback is cleared; a failed focus leaves
     * everything unchanged.
     */
    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                camera.setOneShotPreviewCallback(null);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen with a cancelled result; the key is still passed on to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Slides the view down by its own height over 800 ms; translateUp plays the same move in
     * reverse.
     */
    public void translateDown(View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight()).setDuration(800);
        oa.start();
    }

    public void translateUp(View view) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0).setDuration(800);
        oa.start();
    }

    @Override
    public void finish() {
        // The camera is released after the base finish, so each exit path through finish also
        // frees the device.
        super.finish();
        releaseCamera();
    }
}
