/*
 * Robolectric tests that drive the H5 shell against the shared OpenApiServer. Before the class
 * runs, the server issues an app id and secret, which go into system properties under
 * AppApplication's keys, and every test first waits for the Standardization singleton to report
 * init. Most tests then register a user through the SDK, take the intent that jumpAction starts
 * and build BrisaVanStandardizationActivity from it. Tests fetch the bridge object registered on
 * the screen's WebView as "webview", call its methods directly, idle the main looper and read each
 * answer back as the WebView's last loaded javascript: URL.
 */
package com.brisavan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.garrotro.brisavan.sport.net.MiaoCurrentDataListener;
import cn.garrotro.brisavan.sport.net.Urls;
import cn.garrotro.brisavan.sport.ui.SportChangeWayAct;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.util.AESCipher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The H5 shell from the app's start: AppApplication initialises it (SDK and page links); the 健康 tab's AI entry
 * registers the user and jumps to the home page (HealthFragment1's calls, made here while that tab is outside
 * the build); the home page's bridge calls are played on the object the screen registers as "webview".
 */
@RunWith(RobolectricTestRunner.class)
public class StandardizationTest {

    /**
     * Static because it is fetched once in issueApp; tests build every expected page URL from its
     * url().
     */
    private static OpenApiServer server;

    @BeforeClass
    public static void issueApp() throws Exception {
        // Runs once before any test, so the id and secret are in place before the first test waits
        // on init; issueApp returns the id at index 0 and the secret at index 1.
        server = OpenApiServer.shared();
        String[] app = server.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
    }

    @AfterClass
    public static void forgetApp() {
        // Both properties are cleared so later test classes in the same JVM do not start with this
        // class's app id and secret.
        System.clearProperty(AppApplication.MIAO_APP_ID_PROPERTY);
        System.clearProperty(AppApplication.MIAO_APP_SECRET_PROPERTY);
    }

    private static void started() {
        // Polls until isInit() is true; each test calls this first, so link lookups, jumps and SDK
        // calls run only after the shell has initialised.
        MiaoCriterionActivityTest.waitFor(() -> Standardization.getInstance().isInit());
    }

    /** The 健康 tab's AI entry: the user's card number registered with the SDK, then the home page. */
    private static Intent aiEntry(Standardization.URL_LINK_TYPE page) {
        // A CopyOnWriteArrayList because the listener may be called on another thread while
        // waitFor reads the list from the test thread.
        List<String> done = new CopyOnWriteArrayList<>();
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(AESCipher.encryptMiaoHealthCardNo("4201000000000001"),
                new MiaoRegisterListener() {
                    @Override
                    public void onSuccess() {
                        // The jump is made only from onSuccess, so a failed registration starts no
                        // activity; "ok" is added after the jump, so by the time waitFor sees it
                        // the intent is already recorded.
                        Standardization.getInstance().jumpAction(RuntimeEnvironment.getApplication(), page);
                        done.add("ok");
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The code and message go into the list so the exact comparison below
                        // prints them when registration fails.
                        done.add("error " + code + " " + message);
                    }
                });
        MiaoCriterionActivityTest.waitFor(() -> !done.isEmpty());
        assertEquals("[ok]", done.toString());
        // The jump uses the application context, so the intent is read from the application's
        // shadow; getNextStartedActivity also removes it, so the next jump is read in turn.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(BrisaVanStandardizationActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each page type maps to a hash route under the server's /h5/standard/ path, for example
     * HOME_MAIN to #/index and BP_HISTORY to #/bp_history.
     */
    @Test
    public void appStartInitialisesTheShellWithThePageLinks() {
        started();
        String home = Standardization.getInstance().getUrlLink(Standardization.URL_LINK_TYPE.HOME_MAIN);
        assertEquals(server.url() + "/h5/standard/#/index", home);
        assertEquals(server.url() + "/h5/standard/#/bp_history",
                Standardization.getInstance().getUrlLink(Standardization.URL_LINK_TYPE.BP_HISTORY));
        assertEquals(server.url() + "/h5/standard/#/my_device",
                Standardization.getInstance().getUrlLink(Standardization.URL_LINK_TYPE.MY_DEVICE));
    }

    @Test
    public void aiEntryOpensTheHomePageAndAModulePage() {
        started();
        Intent homeIntent = aiEntry(Standardization.URL_LINK_TYPE.HOME_MAIN);
        // The intent carries the link under "url" and the open secret under "opensecret"; the
        // secret must equal the value the SDK keeps under miao_open_secret in its MIAO_HEAL_SP
        // preferences.
        assertEquals(server.url() + "/h5/standard/#/index", homeIntent.getStringExtra("url"));
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE)
                .getString("miao_open_secret", ""), homeIntent.getStringExtra("opensecret"));
        // setup() runs the screen through resume, so by the time the view is read the WebView has
        // already loaded the url extra.
        BrisaVanStandardizationActivity home = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, homeIntent).setup().get();
        MiaoCommonWebView view = home.findViewById(R.id.wvStore);
        assertEquals(homeIntent.getStringExtra("url"), shadowOf(view.contentWebView).getLastLoadedUrl());
        // the home page has no title bar
        assertEquals(View.GONE, view.title_layout.getVisibility());

        // A second entry with SLEEP_MAIN checks a module page: it loads #/sleep_index and, unlike
        // home, keeps its title bar visible.
        Intent sleepIntent = aiEntry(Standardization.URL_LINK_TYPE.SLEEP_MAIN);
        BrisaVanStandardizationActivity sleep = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, sleepIntent).setup().get();
        MiaoCommonWebView sleepView = sleep.findViewById(R.id.wvStore);
        assertEquals(server.url() + "/h5/standard/#/sleep_index", shadowOf(sleepView.contentWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, sleepView.title_layout.getVisibility());
    }

    @Test
    public void homePageBridge() throws Exception {
        started();
        Intent homeIntent = aiEntry(Standardization.URL_LINK_TYPE.HOME_MAIN);
        BrisaVanStandardizationActivity home = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, homeIntent).setup().get();
        MiaoCommonWebView view = home.findViewById(R.id.wvStore);
        WebView web = view.contentWebView;
        // The object registered under "webview" is of the activity's class, so the page's bridge
        // methods are called on it directly from the test thread.
        BrisaVanStandardizationActivity page = (BrisaVanStandardizationActivity) shadowOf(web).getJavascriptInterface("webview");
        String secret = homeIntent.getStringExtra("opensecret");

        assertEquals("1000", page.getSDKVersion());
        assertEquals("1", page.getGPSFlag());
        // The fields come out as open_id=u1&t=9 although the JSON lists t first, and the open
        // secret follows the last value with no separator before the MD5.
        assertEquals(MiaoCriterionActivityTest.md5("open_id=u1&t=9" + secret), page.getSignJson("{\"t\":9,\"open_id\":\"u1\"}", 0));

        // local steps as the SDK counts them; no position cached yet: the default one
        page.getLocalSportData("1");
        // The answer is posted to the main looper; only after idling does the page's
        // getLocalSportData callback, carrying the step JSON and the default coordinates, show as
        // the last loaded URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getLocalSportData('" + BrisaVanRecordFragmentTest.stepsJson(BrisaVanRecordFragmentTest.sdkSteps(),
                "116.479735", "39.909437") + "')", shadowOf(web).getLastLoadedUrl());

        // the page leaves home: the title bar with "my device" shows; the button opens the device page
        page.currentPage("devicelist");
        // currentPage applies its title bar change through the main looper too, hence the idle
        // before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.title_layout.getVisibility());
        assertEquals(View.VISIBLE, view.my_device.getVisibility());
        view.my_device.performClick();
        // The device button loads Urls.URL_H5_MY_DEVICE into the same WebView instead of starting
        // another screen.
        assertEquals(Urls.URL_H5_MY_DEVICE, shadowOf(web).getLastLoadedUrl());

        // the page gives the user's weight to the sport module
        page.GetWeight(65.5);
        assertEquals(65.5, cn.garrotro.brisavan.sport.account.UserManager.getInstance(home).getWeight(), 0.001);

        // the GPS sport entry opens the sport module
        page.PushToGPSSport();
        // PushToGPSSport starts SportChangeWayAct from the screen, so the intent is read from the
        // activity's shadow, not the application's.
        assertEquals(SportChangeWayAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a tel: link dials once the permission is given
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12320");
        // Granting the permission on the shadow and replaying the result with request code 201 and
        // PERMISSION_GRANTED makes the screen start the dial intent for the intercepted link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(201, new String[]{android.Manifest.permission.CALL_PHONE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12320", dial.getDataString());

        // back with no history closes the screen
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void onlyTheShellsOwnPagesAreSigned() throws Exception {
        started();
        Intent homeIntent = aiEntry(Standardization.URL_LINK_TYPE.HOME_MAIN);
        BrisaVanStandardizationActivity home = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, homeIntent).setup().get();
        WebView web = ((MiaoCommonWebView) home.findViewById(R.id.wvStore)).contentWebView;
        BrisaVanStandardizationActivity page = (BrisaVanStandardizationActivity) shadowOf(web).getJavascriptInterface("webview");
        // The expected signature for {"t":9} is the MD5 of "t=9" followed by the open secret.
        String signed = MiaoCriterionActivityTest.md5("t=9" + homeIntent.getStringExtra("opensecret"));
        // After onPageStarted with a page outside the shell, getSignJson returns an empty string
        // instead of a signature.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/article/1", null);
        assertEquals("", page.getSignJson("{\"t\":9}", 0));
        // the "my device" page the title bar opens is signed
        shadowOf(web).getWebViewClient().onPageStarted(web, Urls.URL_H5_MY_DEVICE, null);
        // The same request is signed once a shell page has started, so the check follows the URL
        // of the page last started, not the URL the screen opened with.
        assertEquals(signed, page.getSignJson("{\"t\":9}", 0));
    }

    @Test
    public void aPhoneOnNoWifiGivesThePageTheFailureCode() {
        started();
        Intent homeIntent = aiEntry(Standardization.URL_LINK_TYPE.HOME_MAIN);
        BrisaVanStandardizationActivity home = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, homeIntent).setup().get();
        WebView web = ((MiaoCommonWebView) home.findViewById(R.id.wvStore)).contentWebView;
        BrisaVanStandardizationActivity page = (BrisaVanStandardizationActivity) shadowOf(web).getJavascriptInterface("webview");
        // joined to no network: no access point
        Context app = RuntimeEnvironment.getApplication();
        // The fresh ShadowWifiInfo becomes the WifiManager's connection info; the answer comes
        // back through the main looper as a javascript:getWifiName(...) call.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        page.GetWifiName();
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        // Only the prefix up to code "-1" is checked; the URL is the assertion message, so a
        // different answer is shown in full.
        assertTrue(answer, answer.startsWith("javascript:getWifiName('{\"code\":\"-1\""));
    }

    @Test
    public void closingTheScreenStopsItsDeviceSyncTimer() {
        started();
        Intent homeIntent = aiEntry(Standardization.URL_LINK_TYPE.HOME_MAIN);
        ActivityController<BrisaVanStandardizationActivity> home = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, homeIntent).setup();
        WebView web = ((MiaoCommonWebView) home.get().findViewById(R.id.wvStore)).contentWebView;
        BrisaVanStandardizationActivity page = (BrisaVanStandardizationActivity) shadowOf(web).getJavascriptInterface("webview");
        // syncAllUserDeviceData is handed to the helper, which returns a Thread; the test passes
        // only if that thread stops once the screen is destroyed.
        Thread timer = MiaoCriterionActivityTest.timerStartedBy(page::syncAllUserDeviceData);
        // pause, stop and destroy follow the order Android uses when a screen closes; waitFor then
        // polls until the thread is no longer alive.
        home.pause().stop().destroy();
        MiaoCriterionActivityTest.waitFor(() -> !timer.isAlive());
    }

    @Test
    public void theLatestDataOfAnotherTypeIsAnsweredToo() {
        started();
        aiEntry(Standardization.URL_LINK_TYPE.HOME_MAIN);
        List<String> answers = new CopyOnWriteArrayList<>();
        Standardization.getInstance().getCurrentData(DataTypeEnum.DATA_TEMPERATURE, new MiaoCurrentDataListener() {
            @Override
            public <T extends DataBean> void onDataResponse(T bean) {
                answers.add(String.valueOf(bean));
            }

            @Override
            public void onError(int code, String msg) {
                answers.add("error " + code);
            }
        });
        // With nothing measured the listener gets a null bean, which String.valueOf turns into
        // "null", so the list reads [null] and holds no error entry.
        MiaoCriterionActivityTest.waitFor(() -> !answers.isEmpty());
        // nothing measured yet
        assertEquals("[null]", answers.toString());
    }

    @Test
    public void aFailedInitIsReportedOpensNothingAndMayBeTriedAgain() {
        started();
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences sdk = app.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        // The stored app id and secret are read from the SDK's preferences so the retry below can
        // use the pair that init accepted.
        String appId = sdk.getString("miao_open_app_id", "");
        String secret = sdk.getString("miao_open_secret", "");
        // a new process whose init is refused (wrong secret)
        org.robolectric.util.ReflectionHelpers.setStaticField(Standardization.class, "instance", null);
        List<String> events = new CopyOnWriteArrayList<>();
        MiaoStandardizationInitListener listener = new MiaoStandardizationInitListener() {
            @Override
            public void onSuccess() {
                events.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code);
            }
        };
        // With a wrong secret the listener gets error 40002 and isInit stays false.
        Standardization.getInstance().init(app, appId, "not-the-secret", listener);
        MiaoCriterionActivityTest.waitFor(() -> !events.isEmpty());
        assertEquals("[error 40002]", events.toString());
        assertTrue(!Standardization.getInstance().isInit());
        // jumpAction before a successful init starts no activity, so the application's next
        // started activity is null.
        Standardization.getInstance().jumpAction(app, Standardization.URL_LINK_TYPE.HOME_MAIN);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The same listener is used again with the stored secret, so its list holds both outcomes
        // in order and isInit turns true.
        Standardization.getInstance().init(app, appId, secret, listener);
        MiaoCriterionActivityTest.waitFor(() -> events.size() == 2);
        assertEquals("[error 40002, ok]", events.toString());
        assertTrue(Standardization.getInstance().isInit());
    }
}
