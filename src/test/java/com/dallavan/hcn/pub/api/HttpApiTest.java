/*
 * Exercises the HttpApi and HttpApi2 request helpers end to end against a local PlatformServer.
 * Before each test, the server's address replaces Constants.HTTP_SERVER. parserData maps one
 * result object and parserArray a list; both return a ResultModel whose statue is 1 on success.
 * The tests cover a call tied to the session token and list queries with positional parameters.
 * They also check that a server refusal keeps its message without broadcasting
 * ACTION_TOKEN_INVALID, and that a stopped server still gives a non-null failed result with a
 * message.
 */
package com.dallavan.hcn.pub.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.model.DoctorTypeBean;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // Constants.HTTP_SERVER is static, so it is pointed at each test's freshly started server.
        Constants.HTTP_SERVER = server.address();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void parserDataFillsTheLoggedInUsersInfo() {
        // getAppInfoByDevice is sent with no parameters, so the user fields asserted below come
        // from this session for user 1001.
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));

        ResultModel<DeviceVo> result = HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device",
                "getAppInfoByDevice", null);

        assertEquals(1, result.statue);
        assertEquals("m1001", result.data.user.mpiId);
        assertEquals("420102198506010011", result.data.user.certificate.certificateNo);
        assertTrue(result.data.properties.authentication);
        assertEquals("03", result.data.cards.get(0).cardType);
    }

    @Test
    public void parserArrayListsWhatTheServerHolds() {
        // Parameters are sent positionally in list order: here an app id and a code for the banner
        // query.
        List<Object> params = Arrays.<Object>asList("hcn.zhongshan.patient_android", "0102");
        ResultModel<List<BannerVo>> banners = HttpApi.parserArray(BannerVo.class, "*.jsonRequest",
                "hcn.productBannerService", "queryProductBannerList", params);

        assertEquals(1, banners.statue);
        assertEquals(2, banners.list.size());
        assertEquals("预约挂号 一键就医", banners.list.get(0).name);
        assertEquals(4002, banners.list.get(0).fileId);

        // HttpApi2 (pcn-core), with a map as positional argument
        ResultModel<ArrayList<DoctorTypeBean>> types = HttpApi2.parserArray(DoctorTypeBean.class, "*.jsonRequest",
                "pcn.pcnDoctortypeService", "page", Collections.singletonList(Collections.singletonMap("isEnable", "1")));
        // HttpApi2 follows the same ResultModel convention: statue 1 and a list in server order.
        assertEquals(1, types.statue);
        assertEquals(Arrays.asList("全科医生", "护士"), Arrays.asList(types.list.get(0).typeName, types.list.get(1).typeName));
    }

    @Test
    public void serverRefusalCarriesItsMessageWithoutTokenInvalid() {
        // a wrong SMS code: the server's own refusal, not a token problem
        ResultModel<NullModel> result = HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.register",
                "registerPatientWithInviteCode", Arrays.asList("hcn.zhongshan", "13900000009", "x", "000000"));

        // Only 1 means success, so any other statue counts as the refusal.
        assertNotEquals(1, result.statue);
        assertEquals("验证码错误", result.message);
        // The refusal must reach the caller as a message, with no token-invalid broadcast
        // recorded.
        assertTrue(!sentTokenInvalid());
    }

    @Test
    public void unreachableServerGivesAFailedResultNotNull() throws Exception {
        // Stopping the server before the call makes the connection itself fail, so the failure
        // comes from the client side rather than from a server reply.
        server.stop();

        ResultModel<List<BannerVo>> result = HttpApi.parserArray(BannerVo.class, "*.jsonRequest",
                "hcn.productBannerService", "queryProductBannerList", null);

        assertNotEquals(1, result.statue);
        assertTrue(result.message.length() > 0);
    }

    /**
     * Scans every broadcast the shadow application has recorded during this test and returns true
     * at the first one with the token-invalid action; a broadcast from any earlier request in the
     * same test counts too.
     */
    private static boolean sentTokenInvalid() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (HttpApi.ACTION_TOKEN_INVALID.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
