package com.dallavan.hcn.pub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.brarivik.s_ecg_module.utils.KS3Tools;
import com.briririo.blesdk.common.ApiConfig;
import com.cysavia.band.util.http.AbHttpUtil;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.stub.BandLicenceServerStandIn;
import com.dallavan.hcn.pub.stub.BriririoAuthorizationServerStandIn;
import com.dallavan.hcn.pub.stub.EcgCloudServerStandIn;
import com.dallavan.hcn.pub.stub.FirmwareUpdateServerStandIn;
import com.dallavan.hcn.pub.stub.LSeaServerStandIn;
import com.dallavan.hcn.pub.stub.NucleicServerStandIn;
import com.dallavan.hcn.pub.stub.WeatherServerStandIn;
import com.dallavan.hcn.pub.stub.WifiDeviceStandIn;
import com.galtenex.sdk.udp.UdpClient;
import com.garmetor.wristband.DfuUpdateChecker;
import com.solmeza.multi.stub.FirmwareServer;
import com.yc.pedometer.weather.GetWeather;
import com.zalsarel.host.MoAnalyticsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "Starts" the app the way a launcher would (MAIN/LAUNCHER intent from the manifest), under Robolectric,
 * and prints the resulting view tree; then it follows the screens that the app goes on to (the splash
 * moves on by itself; where a screen waits for the user, it taps what -Dlaunch.press names: view ids,
 * or text:<shown text>, by default the guide's skip and the home's 医院 tag), printing each. Excluded from the normal test run (see surefire excludes).
 * First it starts the hosts' replacements (stubs/host) on loopback and points the app's settings at them.
 *
 *   mvn -q test -Dtest=AppLauncher                                      # launcher activity
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=com.dallavan.hcn.pub.activity.MainTabActivity2
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** How many screens the launcher follows at most. */
    private static final int MAX_SCREENS = 8;

    /** The platform server replacement the app is pointed at. */
    static PlatformServer server;

    /**
     * The hosts' replacements (stubs/host), each started and its setting set before the application starts (and
     * before Constants loads): the platform server; the health-device SDK's open platform, which issues this app an
     * id and secret that AppApplication reads from its settings when it starts and initialises the SDK with; the
     * ECG cloud and its file store, the nucleic-acid result service and the device makers' servers.
     */
    @BeforeClass
    public static void startReplacements() throws Exception {
        server = PlatformServer.start();
        System.setProperty("hcn.server", server.address());
        System.out.println("platform server: " + server.address());
        OpenApiServer openApi = OpenApiServer.shared();
        String[] app = openApi.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
        System.out.println("device open platform: " + openApi.url());
        EcgCloudServerStandIn ecg = new EcgCloudServerStandIn();
        System.setProperty("ecg.api.host", ecg.url());
        System.setProperty(KS3Tools.ENDPOINT_PROPERTY, ecg.storeUrl());
        System.setProperty("hcn.nucleic.server", new NucleicServerStandIn(5, 3).address());
        System.setProperty("lsea.server", new LSeaServerStandIn().address());
        new MoAnalyticsServer().start();
        // This is a static field rather than a property, so AppApplicationTest saves and restores
        // it separately.
        ApiConfig.serverUrl = new BriririoAuthorizationServerStandIn().address();
        WeatherServerStandIn weather = new WeatherServerStandIn();
        System.setProperty(GetWeather.SERVER_PROPERTY, weather.address());
        System.setProperty("javax.net.ssl.trustStore", weather.trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(DfuUpdateChecker.SERVER_PROPERTY, new FirmwareUpdateServerStandIn().address());
        System.setProperty("solmeza.firmware.server", new FirmwareServer().url());
        System.setProperty(AbHttpUtil.SERVER_PROPERTY, new BandLicenceServerStandIn().address());
        // a Wi-Fi device on the network answering the provisioning datagram with its number
        System.setProperty(UdpClient.ADDRESS_PROPERTY,
                new WifiDeviceStandIn(new byte[]{(byte) 0xAA, 1, 6, 0x5C, (byte) 0xCF, 0x7F, 0x01, 0x02, 0x0B}).address());
    }

    @Test
    public void launch() throws Exception {
        // the screens' server calls (background tasks) run at once, their results show when the looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context ctx = RuntimeEnvironment.getApplication();
        // the device's position (Wuhan): the splash writes it for the screens that ask for nearby places
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5928);
        here.setLongitude(114.3055);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // An empty value means the manifest's launcher activity; otherwise the named class is
        // started directly.
        String requested = System.getProperty("launch.activity", "");
        Intent intent = requested.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent().setClassName(ctx, requested);
        // Only the package manager lookup can give null here, when no MAIN/LAUNCHER activity is
        // declared.
        if (intent == null) {
            throw new IllegalStateException("No MAIN/LAUNCHER activity in the manifest");
        }
        // what a user would tap on a screen that waits for one (view id names, or text:<shown text>)
        List<String> presses = new ArrayList<>(Arrays.asList(
                System.getProperty("launch.press", "tv_guide_skip,text:医院").split(",")));
        // The walk stops after MAX_SCREENS screens, or when a screen starts nothing that can be
        // followed.
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the activity visible, so the view tree
            // exists for printing.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            print(ctx, activity);
            intent = next(activity);
            // a screen that moves on by itself (the splash) does so after a while
            for (int wait = 0; intent == null && wait < 5 && !activity.isFinishing(); wait++) {
                // Each pass advances the simulated clock 1 s, at most 5 s in all, so delayed posts
                // such as a splash timer fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                settle();
                intent = next(activity);
            }
            // else the user taps what the screen offers
            while (intent == null && press(activity, presses)) {
                // Each successful tap removes its entry, so this loop ends once no listed press is
                // shown.
                settle();
                intent = next(activity);
                if (intent == null) {
                    // A tap that started nothing may have changed the screen, so it is printed
                    // again.
                    print(ctx, activity);
                }
            }
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // This consumes the started intent. One without a component, such as an implicit intent
        // for another app, cannot be built here and ends the walk.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null && started.getComponent() != null ? started : null;
    }

    /** Taps the first of the presses that the screen shows, and forgets it. */
    private static boolean press(Activity activity, List<String> presses) {
        for (String press : presses) {
            View target = find(activity.getWindow().getDecorView(), press);
            // A match inside a hidden or GONE branch is not tapped.
            if (target != null && target.isShown()) {
                // presses is an ArrayList copy because a bare Arrays.asList is fixed-size and
                // remove would throw. Removing inside the loop is fine because the method returns
                // right after.
                presses.remove(press);
                System.out.println("--- tap " + press);
                target.performClick();
                return true;
            }
        }
        return false;
    }

    private static View find(View v, String press) {
        if (press.startsWith("text:")) {
            // substring(5) drops "text:". contentEquals also compares styled text, since getText
            // may return a Spannable.
            if (v instanceof TextView && press.substring(5).contentEquals(((TextView) v).getText())) {
                return v;
            }
        } else if (v.getId() != View.NO_ID && v.getId() == v.getResources().getIdentifier(press, "id",
                v.getContext().getPackageName())) {
            return v;
        }
        // The search is pre-order and depth first, so the first match in layout order wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), press);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Context ctx, Activity activity) {
        StringBuilder out = new StringBuilder();
        // The header reads like "=== <label> | application=<class> | activity=<class> ===".
        out.append("=== ").append(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
                .append(" | application=").append(ctx.getClass().getName())
                .append(" | activity=").append(activity.getClass().getName()).append(" ===\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        System.out.print(out);
        System.out.flush();
    }

    /**
     * Each view is printed as one line, indented two spaces per depth, e.g. "
     * android.widget.TextView id=<pkg>:id/title [0,48 1080x120] text="..."".
     */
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
