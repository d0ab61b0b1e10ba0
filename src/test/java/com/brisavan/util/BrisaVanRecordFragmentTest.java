/*
 * Runs BrisaVanRecordFragment inside a bare host activity under Robolectric and plays the page's
 * bridge calls, reading each answer from the WebView's last loaded javascript: URL. An app id and
 * secret from the shared OpenApiServer go into system properties for the whole class. Each test
 * builds a Host, gives it a FrameLayout with a generated id, adds the fragment with commitNow, and
 * takes the WebView as the first child of layoutWebView. Main-looper work runs only when a test
 * idles that looper, so a bridge call is followed by idle() before its answer is read.
 */
package com.brisavan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoLocalDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.SportBean;

import com.brisavan.util.cache.UserCache;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.host.OpenApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The embeddable H5 fragment. Nothing in the tree hosts it: here a host activity implementing its
 * OnLevelChangeListener adds it with the arguments it reads ("url", "opensecret"); the page's calls are
 * played on the object it registers as "webview".
 */
@RunWith(RobolectricTestRunner.class)
public class BrisaVanRecordFragmentTest {

    /**
     * The host the fragment needs: it records each level it is told, in order, so a test can
     * compare the whole sequence as one list string.
     */
    public static class Host extends FragmentActivity implements BrisaVanRecordFragment.OnLevelChangeListener {
        /**
         * A CopyOnWriteArrayList, so adds made from any thread can be read by the assertion
         * without extra locking.
         */
        final List<Boolean> levels = new CopyOnWriteArrayList<>();

        @Override
        public void onLevelChange(boolean level) {
            levels.add(level);
        }
    }

    @BeforeClass
    public static void issueApp() throws Exception {
        // issueApp returns the app id at index 0 and the secret at index 1; both are set under
        // AppApplication's property names before the class's tests run.
        String[] app = OpenApiServer.shared().issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
    }

    @AfterClass
    public static void forgetApp() {
        // Cleared after the class, so a later test class has none of this app's credentials unless
        // it issues its own.
        System.clearProperty(AppApplication.MIAO_APP_ID_PROPERTY);
        System.clearProperty(AppApplication.MIAO_APP_SECRET_PROPERTY);
    }

    @Test
    public void pageGetsLocalStepsAndTellsItsLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The wait polls, idling the main looper, until the SDK's preferences hold a non-empty
        // open_key; only then is a user registered.
        MiaoCriterionActivityTest.waitFor(() -> !context.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE)
                .getString("open_key", "").isEmpty());
        List<String> done = new CopyOnWriteArrayList<>();
        // Either callback adds exactly one entry, so the wait below ends on success or error
        // alike; this test does not check which.
        MiaoApplication.getMiaoHealthManager().registerUserIdentity("card-h5-02", new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done.add("registered");
            }

            @Override
            public void onError(int code, String msg) {
                done.add("error " + code);
            }
        });
        MiaoCriterionActivityTest.waitFor(() -> done.size() == 1);
        // the phone's step counter, started as a host app starts it
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The counter is added to the shadow manager before initStepManager, so it is present when
        // the SDK sets up; events are sent only after that.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowSensors.addSensor(counter);
        MiaoApplication.getMiaoHealthManager().initStepManager(context);
        // Two cumulative readings, 500 then 1500; no count is asserted from them, since the
        // expected value comes from whatever the SDK reports through sdkSteps().
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{500}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1500}).build());
        UserCache.getInstance(context).setLongitude("114.305");
        // The cached latitude is the smallest positive double; the assertion below expects the
        // page to receive 39.909437 instead, while the longitude passes through unchanged.
        UserCache.getInstance(context).setLatitude("4.9E-324");

        // the phone's networks, named as a device names them (Robolectric's have no type name)
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            // TYPE_WIFI gets the name "WIFI" and every other type "MOBILE", set by reflection on
            // each NetworkInfo.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }

        // setup() takes the activity through create, start and resume; the container needs a
        // generated id because the transaction adds the fragment to a view by id.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        BrisaVanRecordFragment fragment = new BrisaVanRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://h5.health.example/record/#/home");
        arguments.putString("opensecret", "s3cret");
        fragment.setArguments(arguments);
        // commitNow runs the transaction synchronously, so the fragment's view exists on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();

        // The shadow of this WebView records the last URL loaded, and every answer sent to the
        // page is read from it.
        WebView web = (WebView) ((FrameLayout) fragment.getView().findViewById(R.id.layoutWebView)).getChildAt(0);
        assertEquals("https://h5.health.example/record/#/home", shadowOf(web).getLastLoadedUrl());
        // The object registered as "webview" is the fragment itself, so bridge methods are called
        // on it directly.
        BrisaVanRecordFragment page = (BrisaVanRecordFragment) shadowOf(web).getJavascriptInterface("webview");
        assertEquals("1000", page.getSDKVersion());
        // Signing {"a":1} with the secret s3cret must give the uppercase MD5 of "a=1s3cret", the
        // key=value pair followed by the secret.
        assertEquals(MiaoCriterionActivityTest.md5("a=1s3cret"), page.getSignJson("{\"a\":1}", 0));

        // today's steps as the SDK counts them (the SDK keeps one counter per process: an earlier test's may
        // still count), calories estimated from them, the cached position
        page.getLocalSportData("1");
        // The answer arrives as a javascript:getLocalSportData URL; idling the main looper first
        // makes sure it is loaded before it is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected JSON uses the count the SDK reports now, so steps left by an earlier test
        // in this process do not break the comparison.
        assertEquals("javascript:getLocalSportData('" + stepsJson(sdkSteps(), "114.305", "39.909437") + "')",
                shadowOf(web).getLastLoadedUrl());

        // the page says where it is: home, then a second level
        page.currentPage("home");
        // Idling between the two reports keeps the home level change ahead of the detail one.
        shadowOf(Looper.getMainLooper()).idle();
        page.currentPage("detail");
        // the web view went from the home page to the detail page
        shadowOf(web).pushEntryToHistory("https://h5.health.example/record/#/home");
        shadowOf(web).pushEntryToHistory("https://h5.health.example/record/#/detail");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://h5.health.example/record/#/detail");
        // By this point the listener must have been told exactly twice: true, then false.
        assertEquals("[true, false]", host.levels.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the back button and the title bar must both be visible for the
        // second-level page.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.title_layout).getVisibility());
    }

    @Test
    public void thePageCallsANumberAndTheDialerShowsIt() {
        // A number from an earlier call is stored under "phoneNumber" first; the dialer must still
        // get the number this page passes, not the stored one.
        Context context = RuntimeEnvironment.getApplication();
        // the number of an earlier page's call
        context.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("phoneNumber", "027-85726114").commit();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        BrisaVanRecordFragment fragment = new BrisaVanRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://h5.health.example/record/#/home");
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        WebView web = (WebView) ((FrameLayout) fragment.getView().findViewById(R.id.layoutWebView)).getChildAt(0);

        ((BrisaVanRecordFragment) shadowOf(web).getJavascriptInterface("webview")).callPhone("12320");
        // Permission is granted only after callPhone, and the result is delivered with the request
        // code and permissions of the last request, as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The next started activity must carry the page's number as a tel: URI.
        assertEquals("tel:12320", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPageOfAnotherSiteGetsNoSignature() throws Exception {
        // Signing follows the page last started: a page on another host gets an empty string, and
        // a later page back on h5.health.example is signed again.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        BrisaVanRecordFragment fragment = new BrisaVanRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://h5.health.example/record/#/home");
        arguments.putString("opensecret", "s3cret");
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        WebView web = (WebView) ((FrameLayout) fragment.getView().findViewById(R.id.layoutWebView)).getChildAt(0);
        BrisaVanRecordFragment page = (BrisaVanRecordFragment) shadowOf(web).getJavascriptInterface("webview");
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/article/1", null);
        assertEquals("", page.getSignJson("{\"a\":1}", 0));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://h5.health.example/record/#/detail", null);
        assertEquals(MiaoCriterionActivityTest.md5("a=1s3cret"), page.getSignJson("{\"a\":1}", 0));
    }

    @Test
    public void aPhoneOnNoWifiGivesThePageTheFailureCode() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        BrisaVanRecordFragment fragment = new BrisaVanRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://h5.health.example/record/#/home");
        arguments.putString("opensecret", "s3cret");
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        WebView web = (WebView) ((FrameLayout) fragment.getView().findViewById(R.id.layoutWebView)).getChildAt(0);
        BrisaVanRecordFragment page = (BrisaVanRecordFragment) shadowOf(web).getJavascriptInterface("webview");
        // joined to no network: no access point
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        page.GetWifiName();
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        // Only the "-1" code at the start of the answer is checked; the rest of the JSON is not
        // compared.
        assertTrue(answer, answer.startsWith("javascript:getWifiName('{\"code\":\"-1\""));
    }

    @Test
    public void closingTheHostStopsThePagesDeviceSyncTimer() {
        // The ActivityController is kept, not only the activity, so the test can drive pause, stop
        // and destroy.
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        container.setId(View.generateViewId());
        host.get().setContentView(container);
        BrisaVanRecordFragment fragment = new BrisaVanRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://h5.health.example/record/#/home");
        arguments.putString("opensecret", "s3cret");
        fragment.setArguments(arguments);
        host.get().getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        WebView web = (WebView) ((FrameLayout) fragment.getView().findViewById(R.id.layoutWebView)).getChildAt(0);
        BrisaVanRecordFragment page = (BrisaVanRecordFragment) shadowOf(web).getJavascriptInterface("webview");
        // Starting a device sync must create a new Timer- thread, which is captured here before
        // the host closes.
        Thread timer = MiaoCriterionActivityTest.timerStartedBy(page::syncAllUserDeviceData);
        host.pause().stop().destroy();
        // The test passes once that thread has ended, and fails with "timed out" if it is still
        // alive after 30 s of real time.
        MiaoCriterionActivityTest.waitFor(() -> !timer.isAlive());
    }

    /** Today's steps as the SDK counts them. */
    static int sdkSteps() {
        // A one-element array lets the anonymous listener hand back the count; it stays 0 if
        // onError is called or if the listener is not called before return.
        int[] steps = new int[1];
        MiaoApplication.getMiaoHealthManager().getCurrentSteps(new MiaoLocalDataListener() {
            @Override
            public <T extends DataBean> void onLocalDataResponse(T bean) {
                // The bean is cast to SportBean, so any other DataBean here would throw
                // ClassCastException.
                steps[0] = ((SportBean) bean).getSteps();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        return steps[0];
    }

    /** What the pages get: the steps, calories estimated from them (60 kg, 0.8 m a step), the position. */
    static String stepsJson(int steps, String longitude, String latitude) {
        // Example: 1000 steps gives 1000 × 60 = 60000, × 0.8 × 0.8 = 38400.0, / 10 = 3840.0,
        // rounded to 3840, / 100.0 = 38.4, so the result keeps at most two decimals.
        double cal = Math.round(steps * 60 * 0.8 * 0.8 / 10) / 100.0;
        // Zero calories are written as "0" rather than "0.0"; step and cal go in as JSON numbers,
        // longitude and latitude as quoted strings.
        return "{\"step\":" + steps + ",\"cal\":" + (cal == 0 ? "0" : String.valueOf(cal))
                + ",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\"}";
    }
}
