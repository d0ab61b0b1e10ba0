/*
 * Runs SDKUtils.login against an EcgCloudServerStandIn HTTP server whose URL reaches SDKUtils
 * through the ecg.api.host system property. The property is set once in @BeforeClass, before any
 * test touches SDKUtils. The login helper copies what the entry does with the outcome: it starts
 * ActivitySECGManage on success and records the message on failure. Tests then check SDKUtils'
 * static user_id and token and the started activity.
 */
package com.brarivik.base_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brarivik.base_module.http.LoginServerListener;
import com.brarivik.s_ecg_module.ui.activity.ActivitySECGManage;
import com.dallavan.hcn.pub.stub.EcgCloudServerStandIn;
import com.dallavan.hcn.pub.util.AESCipher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * E1: the 健康 tab's heart entry logs the user into the ECG cloud with the card number
 * (SDKUtils.login) and opens the module on success; the cloud's address is the start's setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKUtilsLoginTest {

    private static EcgCloudServerStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new EcgCloudServerStandIn();
        // Points SDKUtils at the local server; the first test checks that API_HOST took the value.
        System.setProperty("ecg.api.host", cloud.url());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        // Cleared so the host does not leak into later test classes in the same JVM.
        System.clearProperty("ecg.api.host");
    }

    /** What the entry does with the login's outcome: opens the module, or keeps the message. */
    private static String[] login(String virtualCardNum) throws InterruptedException {
        final String[] outcome = new String[1];
        Application app = RuntimeEnvironment.getApplication();
        // The card number goes out encrypted by AESCipher, as the entry sends it.
        SDKUtils.login(AESCipher.encryptMiaoHealthCardNo(virtualCardNum), new LoginServerListener() {
            @Override
            public void success() {
                ActivitySECGManage.newInstance(app);
                outcome[0] = "success";
            }

            @Override
            public void fail(String failData) {
                outcome[0] = "fail:" + failData;
            }
        });
        // Polls for up to 20 s, both idling the main looper and sleeping so background threads can
        // run. On timeout the outcome stays null and the caller's assertion fails.
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void cardNumberLogsInKeepsTheTokenAndOpensTheModule() throws Exception {
        // Storage permissions are granted only for this success path; the refusal test runs
        // without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(cloud.url(), SDKUtils.API_HOST);

        assertEquals("success", login("420100199001010011")[0]);
        // The user id the server returns for this card is kept in SDKUtils' static field.
        assertEquals("10001", SDKUtils.user_id);
        assertTrue(SDKUtils.token.length() > 0);
        // Reads the intent that ActivitySECGManage.newInstance started in the success callback.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySECGManage.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void unknownCardIsRefusedWithTheCloudsMessage() throws Exception {
        // The token is static and may still hold a value from the other test, so it is cleared
        // first. Null afterwards then shows that the refusal stored none.
        SDKUtils.setToken(null);
        assertEquals("fail:用户不存在", login("420100000000000000")[0]);
        assertNull(SDKUtils.token);
        // A refused login must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
