/*
 * Checks two start-up paths. The first is that the application's onCreate restores a stored login
 * only once an access token is stored too. The second is that AppLauncher.startReplacements leaves
 * every host setting the code names pointing at a loopback address. The restored session lives in
 * the static AppApplication.loginUserVo, so it is reset after each test, and the second test puts
 * back every setting it changed.
 */
package com.dallavan.hcn.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarivik.s_ecg_module.utils.KS3Tools;
import com.briririo.blesdk.common.ApiConfig;
import com.cysavia.band.util.http.AbHttpUtil;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.galtenex.sdk.udp.UdpClient;
import com.garmetor.wristband.DfuUpdateChecker;
import com.yc.pedometer.weather.GetWeather;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @After
    public void clearSession() {
        // The session is a static field, so without this reset a user restored in one test would
        // still be logged in at the start of the next.
        AppApplication.loginUserVo = null;
    }

    @Test
    public void storedSessionIsRestoredAtStartOnlyWithAToken() {
        LoginUserVo user = new LoginUserVo();
        user.userId = "1001";
        // Only the user is stored here, with no access token yet.
        LocalDataUtil.getInstance().setLoginUser(user);
        AppApplication application = (AppApplication) RuntimeEnvironment.getApplication();

        // Cleared first so the assertion below sees what onCreate restored rather than a leftover
        // value.
        AppApplication.loginUserVo = null;
        application.onCreate();
        assertNull(AppApplication.loginUserVo);

        // With a token stored as well, the same stored user (id "1001") is restored by the next
        // onCreate.
        LocalDataUtil.getInstance().setAccessToken("token");
        application.onCreate();
        assertEquals("1001", AppApplication.loginUserVo.userId);
    }

    @Test
    public void theLaunchersStartLeavesNoHostSettingOnAHostTheCodeNames() throws Exception {
        // startReplacements overwrites system properties, so a copy of all of them is taken here
        // and put back in the finally block; ApiConfig.serverUrl is a plain static field and is
        // saved on its own.
        Properties settings = (Properties) System.getProperties().clone();
        String scaleServer = ApiConfig.serverUrl;
        AppLauncher.startReplacements();
        String thisMachine = "(https?://)?127\\.0\\.0\\.1:\\d+(/\\w+)?";
        try {
            for (String setting : new String[] {"hcn.server", "ecg.api.host", KS3Tools.ENDPOINT_PROPERTY, "hcn.nucleic.server",
                    "mo.api.host", GetWeather.SERVER_PROPERTY, DfuUpdateChecker.SERVER_PROPERTY, "solmeza.firmware.server",
                    AbHttpUtil.SERVER_PROPERTY, UdpClient.ADDRESS_PROPERTY}) {
                // The "" default makes an unset property fail the match instead of throwing, and
                // the property name becomes the failure message.
                assertTrue(setting, System.getProperty(setting, "").matches(thisMachine));
            }
            assertTrue(ApiConfig.serverUrl.matches(thisMachine));
        } finally {
            // Done in finally so the server stops and the settings come back even when an
            // assertion above fails.
            AppLauncher.server.stop();
            System.setProperties(settings);
            ApiConfig.serverUrl = scaleServer;
        }
    }
}
