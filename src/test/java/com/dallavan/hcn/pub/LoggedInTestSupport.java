/*
 * Fixture for Robolectric screen tests that must begin logged in. Before each test it starts a
 * fresh platform server, points Constants.HTTP_SERVER at it, runs background tasks inline and logs
 * in through LoginActivity; after each test it clears the static session and stops the server.
 * Subclasses then use idle to advance the paused main looper, open to build the screen the
 * previous one started, withText to find a view by its shown text, and waitFor and pictureSize to
 * check results that another thread delivers.
 */
package com.dallavan.hcn.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.host.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The fixture of screen tests that start logged in: the platform server replacement, the user logged in through
 * LoginActivity, and the steps that follow the screens.
 */
public abstract class LoggedInTestSupport {
    /**
     * Protected so subclasses can reach the running server, for example to read or seed its data.
     */
    protected PlatformServer server;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        // Must be set before LoginActivity is built so its login request reaches this server.
        Constants.HTTP_SERVER = server.address();
        // Background tasks run at once on the calling thread, so the login request has finished by
        // the time the looper idles and delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        // A non-null userInfoVo shows the login finished and the user's details arrived; otherwise
        // the test fails here, before its own steps.
        assertNotNull(AppApplication.userInfoVo);
    }

    @After
    public void stopServer() {
        // Clears the static session first so the next test starts logged out.
        AppApplication.clearSession();
        server.stop();
    }

    protected static void idle() {
        // Advancing the paused clock by 50 ms also runs callbacks posted with a short delay, which
        // a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits (30 s at most) for what another thread brings about, such as a picture that Picasso loads */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because the condition depends on real threads, not on
        // the looper's paused clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs whatever the other thread has posted to the main looper, then sleeps
            // 10 ms so that thread can move on.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The size ("80x60") of the picture that view shows, "" while it shows none */
    public static String pictureSize(View view) {
        // A null drawable, or one that is not a bitmap, reports "". The view must be an ImageView
        // or the cast throws.
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // A 80-wide, 60-high bitmap gives "80x60".
        return shown.getWidth() + "x" + shown.getHeight();
    }

    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the oldest intent that from started and has not yet been consumed, and fails if it
        // targets a different class.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent hands its extras to the new screen.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search that returns the first view, parent before children, whose shown text
     * equals text; returns null when none matches.
     */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test in the condition makes plain views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
