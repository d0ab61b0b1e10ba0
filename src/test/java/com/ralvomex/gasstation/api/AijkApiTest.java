/*
 * Drives the health-station SDK entry points against a local PlatformServer. The tests cover
 * opening the station index through AijkApi, refusals for missing app credentials or user data,
 * the app's health-watch page without a certificate number, and logging in at a station by
 * scanning its code from the home tab. Each test gets a fresh server, and the session is cleared
 * before the server stops. Started activities are read from the shadow queue and built by hand
 * from their intents.
 */
package com.ralvomex.gasstation.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity;
import com.dallavan.hcn.pub.activity.service.HealthWatchActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.ralvomex.loginlib.LoginActivity;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;
import com.selverio.healthy.view.index.detect.DetectingGridActivity;
import com.selverio.healthy.view.index.detect.XDTListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * 健康检测机的入口。打开检测机首页的是主应用的旧“服务”页（ServiceFragment，首页不用它），
 * 这里照它的调用直接调用 AijkApi；主应用的“健康监测”页用的是带 UpdateBean 的入口；扫码登录检测机从首页的扫一扫。
 */
@RunWith(RobolectricTestRunner.class)
public class AijkApiTest {
    private PlatformServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // HttpApi requests go to this server's address. Running AsyncTasks inline on the calling
        // thread lets their results land before the next assertion without idling a background
        // executor.
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The session is cleared before the server stops, so no login carries into the next test.
        AppApplication.clearSession();
        server.stop();
    }

    /** 张三（信息已完善）已登录 */
    private void logIn() {
        // The access token comes from a session the server opens for user 1001. userInfoVo is then
        // fetched through getSelfInfo, and the certificate test edits it.
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
    }

    static UserBean user() {
        UserBean user = new UserBean();
        user.setIdcard("420102198506010011");
        user.setMobile("13800000001");
        user.setName("张三");
        user.setSex("男");
        return user;
    }

    @Test
    public void theStationsIndexOpensForTheUserAndItsItemsOpenTheirPages() throws Exception {
        // registApi comes first; its key reappears in the index intent as secret_key.
        AijkApi.registApi("hs-app-1", "hs-key-1");
        AijkApi.openGasstationIndex(app, user());
        Intent index = shadowOf(app).getNextStartedActivity();
        assertEquals(DetectingGridActivity.class.getName(), index.getComponent().getClassName());
        // The sex string set in user() arrives as the int extra 1.
        assertEquals(1, index.getIntExtra("sex", 0));
        assertEquals("hs-key-1", index.getStringExtra("secret_key"));
        assertEquals("420102198506010011", AijkApi.getUserBean().getIdcard());

        // The grid is built from the captured intent, so it sees the same extras a real launch
        // would.
        DetectingGridActivity grid = Robolectric.buildActivity(DetectingGridActivity.class, index).setup().get();
        assertEquals("张三  13800000001", ((TextView) grid.findViewById(com.ralvomex.jkjc.R.id.detect_user)).getText().toString());
        // The weight tile opens BloodPressureActivity with key4 = 4 and an UpdateBean in key3
        // carrying the user's card number.
        grid.findViewById(com.ralvomex.jkjc.R.id.detect_weight).performClick();
        Intent weight = shadowOf(grid).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class.getName(), weight.getComponent().getClassName());
        assertEquals(4, weight.getIntExtra("key4", -1));
        assertEquals("420102198506010011", ((UpdateBean) weight.getSerializableExtra("key3")).cardNo);
        grid.findViewById(com.ralvomex.jkjc.R.id.detect_ecg).performClick();
        assertEquals(XDTListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStationRefusesAnEmptyAppIdOrKeyAndIncompleteUserData() throws Exception {
        // Missing app credentials are refused with code -1, whether the value is empty or null.
        // Missing user data or QR content below use code 500.
        assertRefused("-1", "应用id不能为空", () -> AijkApi.registApi("", "hs-key-1"));
        assertRefused("-1", "应用key不能为空", () -> AijkApi.registApi("hs-app-1", null));
        AijkApi.registApi("hs-app-1", "hs-key-1");
        assertRefused("500", "用户信息不能为空", () -> AijkApi.openGasstationIndex(app, null));
        UserBean noMobile = user();
        noMobile.setMobile("");
        assertRefused("500", "用户手机号不能为空", () -> AijkApi.openGasstationIndex(app, noMobile, 0));
        UserBean noSex = user();
        noSex.setSex(null);
        assertRefused("500", "用户性别不能为空", () -> AijkApi.barcodeLogin(app, noSex, "HS-0001"));
        assertRefused("500", "二维码内容不能为空", () -> AijkApi.barcodeLogin(app, user(), ""));
        // None of the refused calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 主应用的健康监测：没有证件号的用户打不开
        logIn();
        // With a blank certificate number, the blood pressure tile only shows a failure toast and
        // starts nothing.
        AppApplication.userInfoVo.certificate.certificateNo = "";
        HealthWatchActivity watch = Robolectric.buildActivity(HealthWatchActivity.class).setup().get();
        watch.findViewById(R.id.health_bloodpressure).performClick();
        assertEquals("打开健康监测首页失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(watch).getNextStartedActivity());
    }

    @Test
    public void theHomesScanLogsTheUserInAtTheScannedStationOrSaysWhyNot() throws Exception {
        logIn();
        // The scan button needs the camera permission; idling the main looper runs what setup
        // posted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 检测机的回答先在登录页提示，首页再报登录成败
        LoginActivity login = scan(home, "HS-9999");
        assertTrue(ShadowToast.showedToast("检测机不存在"));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        login = scan(home, "HS-0001");
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The server records the login with the user's ID number as the first healthStationLogins
        // entry.
        assertEquals("420102198506010011", server.data().getJSONArray("healthStationLogins").getJSONObject(0).getString("idcard"));
    }

    /** 首页 扫一扫 扫到检测机的二维码，在检测机的登录页确认 */
    private static LoginActivity scan(MainTabActivity2 home, String station) {
        // Expects a startActivityForResult to CaptureActivity and answers it with the station code
        // in the result extra. It then opens the LoginActivity the home starts and confirms.
        home.findViewById(R.id.ll_scan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", station));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        login.findViewById(com.ralvomex.jkjc.R.id.login_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Lets the lambdas throw the checked AijkApiException, which Runnable does not allow.
     */
    interface Call {
        void run() throws AijkApiException;
    }

    static void assertRefused(String code, String message, Call call) {
        try {
            call.run();
            // fail throws an AssertionError, which is not an AijkApiException, so the catch below
            // does not swallow it.
            fail("not refused: " + message);
        } catch (AijkApiException e) {
            // Code and message are compared as one string, e.g. "-1 " followed by the message, so
            // a mismatch shows both.
            assertEquals(code + " " + message, e.getCode() + " " + e.getMessage());
        }
    }
}
