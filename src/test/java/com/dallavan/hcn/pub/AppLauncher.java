package com.dallavan.hcn.pub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dallavan.hcn.pub.host.PlatformServer;

/**
 * "Starts" the app the way a launcher would (MAIN/LAUNCHER intent from the manifest), under Robolectric,
 * and prints the resulting view tree. Excluded from the normal test run (see surefire excludes).
 * First it starts the platform server replacement (stubs/host) on loopback and points the app's server
 * setting (Constants.HTTP_SERVER) at it.
 *
 *   mvn -q test -Dtest=AppLauncher                                      # launcher activity
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=com.dallavan.hcn.pub.activity.MainTabActivity2
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PlatformServer server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        System.out.println("platform server: " + server.address());
        Context ctx = RuntimeEnvironment.getApplication();
        String requested = System.getProperty("launch.activity", "");
        Intent intent = requested.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent().setClassName(ctx, requested);
        if (intent == null) {
            throw new IllegalStateException("No MAIN/LAUNCHER activity in the manifest");
        }
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder();
        out.append("=== ").append(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
                .append(" | application=").append(ctx.getClass().getName())
                .append(" | activity=").append(cls.getName()).append(" ===\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        System.out.print(out);
        System.out.flush();
    }

    private static void dump(View v, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                Resources r = v.getResources();
                out.append(" id=").append(r.getResourcePackageName(v.getId())).append(":id/")
                        .append(r.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            out.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (v instanceof TextView) {
            out.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Lets the launcher also be run outside surefire (exec:exec / exec:java / java -cp ...). */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads behind (surefire's forked JVM calls System.exit too)
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
