/*
 * Stand-in for the phone's camera: a Robolectric shadow of android.hardware.Camera (Robolectric's own
 * ShadowCamera opens, previews and releases a camera but never takes a picture). A test puts the JPEG
 * the camera "sees" with nextPicture(bytes); takePicture then calls the shutter callback and hands the
 * picture to the JPEG callback on the main looper, as the device does. Test classes that take photos
 * register it with @Config(shadows = CameraStandIn.class).
 */
package com.dallavan.hcn.pub.stub;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static byte[] picture;

    @RealObject
    private Camera camera;

    /** What the camera sees: the JPEG bytes of the next picture. */
    public static void nextPicture(byte[] jpeg) {
        picture = jpeg;
    }

    /**
     * The raw callback is ignored here, unlike android.hardware.Camera, which calls it, data
     * possibly null.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final byte[] taken = picture;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null && taken != null) {
                    jpeg.onPictureTaken(taken, camera);
                }
            }
        });
    }
}
