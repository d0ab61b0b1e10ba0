package cc.norvaria.sdk.ble.manger;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused clock makes SystemClock.sleep return at once and move the clock on, so the SDK's
 * polling threads (write queue, reconnect, DFU restart) would spin; here they sleep for real.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            // This waits in real time and does not move the paused clock on.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the sleeping thread still sees it after waking early.
            Thread.currentThread().interrupt();
        }
    }
}
