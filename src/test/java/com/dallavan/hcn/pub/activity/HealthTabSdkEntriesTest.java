/*
 * Checks two health-tab entries that go through SDKs, for a logged-in card holder. The "爱问医" entry
 * must start BrisaVanStandardizationActivity with the SDK's home-page URL, and the "心电" entry must
 * start ActivitySECGManage. Once per class, the shared open API server issues an app id and secret
 * and an ECG cloud server starts; both are published as system properties and cleared after the
 * class. Before each test a fresh platform server starts and background tasks are made to run
 * inline, and after each test the static session is cleared.
 */
package com.dallavan.hcn.pub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brisavan.util.BrisaVanStandardizationActivity;
import com.brisavan.util.Standardization;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.brarivik.s_ecg_module.ui.activity.ActivitySECGManage;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.stub.EcgCloudServerStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** 健康标签上要用 SDK 的入口：有电子健康卡的用户，“爱问医”在 SDK 登记后打开 H5 健康首页，“心电”登录心电云后打开心电 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HealthTabSdkEntriesTest {
    /**
     * Static because they are set up once for the whole class in issueApp and released in
     * forgetApp.
     */
    private static OpenApiServer openApi;
    private static EcgCloudServerStandIn ecgCloud;
    private PlatformServer server;

    @BeforeClass
    public static void issueApp() throws Exception {
        // The issued id and secret go into system properties before any test builds the
        // application, which reads them from there.
        openApi = OpenApiServer.shared();
        String[] app = openApi.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, app[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, app[1]);
        ecgCloud = new EcgCloudServerStandIn();
        System.setProperty("ecg.api.host", ecgCloud.url());
        System.setProperty("ecg.ks3.endpoint", ecgCloud.storeUrl());
    }

    @AfterClass
    public static void forgetApp() {
        // Cleared so test classes that run later in the same JVM do not see this class's app or
        // ECG hosts.
        System.clearProperty(AppApplication.MIAO_APP_ID_PROPERTY);
        System.clearProperty(AppApplication.MIAO_APP_SECRET_PROPERTY);
        ecgCloud.stop();
        System.clearProperty("ecg.api.host");
        System.clearProperty("ecg.ks3.endpoint");
    }

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // Background tasks run at once on the caller, so their results only wait for the main
        // looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // The session is static and would otherwise carry the login into the next test.
        AppApplication.clearSession();
        server.stop();
    }

    /** 跑主线程，直到条件成立（最多 30 秒） */
    private static void waitFor(BooleanSupplier condition) {
        // Unlike the shared fixture's waitFor, this one does not sleep: each round only advances
        // the main looper by 20 ms, until the 30 s wall-clock limit fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** 张三登录，打开健康标签 */
    private static MainTabActivity2 healthTab() {
        // Logs in as user 13800000001 with password abc123 and waits until the user's details have
        // been loaded.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> AppApplication.userInfoVo != null);
        // Built only after login so the tab sees a logged-in user.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        home.findViewById(R.id.rb_health).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent queued while the tab opened, so nextStarted later returns only what
        // the tapped entry starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    private static Intent nextStarted(MainTabActivity2 home) {
        // One-element array because the lambda may only capture effectively final locals; the
        // assignment inside the condition keeps the intent it found.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aCardHolderIsRegisteredAndOpensTheHealthHomePage() {
        // The expected URL is read from the SDK, so the test waits until the SDK reports it has
        // initialised.
        waitFor(() -> Standardization.getInstance().isInit());
        MainTabActivity2 home = healthTab();
        home.findViewById(R.id.healthfrg_ai_eqi).performClick();
        Intent started = nextStarted(home);
        assertEquals(BrisaVanStandardizationActivity.class.getName(), started.getComponent().getClassName());
        // The "url" extra must equal the SDK's HOME_MAIN link.
        assertEquals(Standardization.getInstance().getUrlLink(Standardization.URL_LINK_TYPE.HOME_MAIN), started.getStringExtra("url"));
    }

    @Test
    public void aCardHolderLogsInToTheEcgCloudAndOpensTheEcg() {
        // The storage read and write permissions are granted before the tab opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabActivity2 home = healthTab();
        home.findViewById(R.id.healthfrg_heart_break).performClick();
        Intent started = nextStarted(home);
        assertEquals(ActivitySECGManage.class.getName(), started.getComponent().getClassName());
    }
}
