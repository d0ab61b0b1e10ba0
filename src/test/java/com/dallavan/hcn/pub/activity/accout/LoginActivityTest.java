/*
 * Drives LoginActivity, RegisterActivity and SettingActivity against a fresh platform server per
 * test. The tests cover a login that stores the session and a token the platform accepts, and the
 * refusal of an empty password, a wrong password and a malformed phone number. They also cover
 * registration with an SMS code read back from the server's data followed by a login, and a logout
 * that clears the local session and makes the old token fail on the platform. The static session
 * and AppApplication.phone are reset after each test so tests do not see each other's users.
 */
package com.dallavan.hcn.pub.activity.accout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.my.SettingActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // Must be set before any activity is built so every request goes to this test's server.
        Constants.HTTP_SERVER = server.address();
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        // phone is static like the session, so it is reset here too.
        AppApplication.phone = null;
        server.stop();
    }

    /** Runs the main looper until the condition holds (the screens' tasks run on background threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1200 rounds of 25 ms (about 30 s); each round first gives the background thread
        // time, then idles the looper to deliver its results.
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last check so a timeout fails with a message instead of returning silently.
        assertTrue("condition not reached", condition.call());
    }

    static LoginActivity logIn(String phone, String pwd) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null phone leaves the field as the screen filled it, for example with a number it
        // pre-fills.
        if (phone != null) {
            ((EditText) activity.findViewById(R.id.et_user)).setText(phone);
        }
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        // The click only starts the login; callers wait for its outcome.
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    private static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once any toast has been shown since the last ShadowToast.reset.
                return ShadowToast.getLatestToast() != null;
            }
        };
    }

    @Test
    public void userTheServerHoldsLogsInAndTheSessionIsKept() throws Exception {
        final LoginActivity activity = logIn("13800000001", "abc123");
        // LoginActivity finishes once the login has succeeded.
        waitFor(finished(activity));

        // RESULT_LOGIN is the result code the screen sets on success.
        assertEquals(LoginActivity.RESULT_LOGIN, shadowOf(activity).getResultCode());
        assertEquals("1001", AppApplication.loginUserVo.userId);
        assertEquals("m1001", AppApplication.userInfoVo.mpiId);
        assertTrue(AppApplication.hasAuthed());
        // The user id, mpiId and card type "03" are the values the platform server returns for
        // user 13800000001.
        assertEquals("03", AppApplication.cardVoList.get(0).cardType);
        // 令牌被平台接受
        assertEquals(1, HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null).statue);
        // 不是为结果打开的登录页回到首页
        assertEquals("com.dallavan.hcn.pub.activity.MainTabActivity2",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() throws Exception {
        // An empty password is refused during the click itself, so the toast can be checked
        // without waiting and the screen stays open.
        LoginActivity activity = logIn("13800000001", "");
        assertEquals("密码不能为空，请输入", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Reset so the wait below only ends on a new toast, not on the previous one.
        ShadowToast.reset();
        activity = logIn("13800000001", "wrong1");
        // A wrong password does reach the server, so its toast arrives later, from the result of a
        // background request.
        waitFor(toastShown());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(AppApplication.loginUserVo);
        // After a refused login the stored access token is the empty string.
        assertEquals("", LocalDataUtil.getInstance().getAccessToken());

        ShadowToast.reset();
        // A seven-digit number fails the format check during the click, so its toast shows at
        // once.
        logIn("1380000", "abc123");
        assertEquals("手机号不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newlyRegisteredUserLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        ((EditText) register.findViewById(R.id.et_user)).setText("13900000009");
        // Asks the server to send a code; the server records every code it sends under "smsCodes",
        // so the last entry is this request's code.
        register.findViewById(R.id.tv_checkcard).performClick();
        waitFor(toastShown());
        assertEquals("已成功发送短信", ShadowToast.getTextOfLatestToast());
        JSONArray codes = server.data().getJSONArray("smsCodes");
        String code = codes.getJSONObject(codes.size() - 1).getString("code");
        ((EditText) register.findViewById(R.id.et_checkcard)).setText(code);
        ((EditText) register.findViewById(R.id.et_pwd)).setText("Health2024");
        register.findViewById(R.id.tv_reg).performClick();
        // RegisterActivity finishes once registration has succeeded.
        waitFor(finished(register));

        // 回到登录页：手机号已带出
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13900000009", ((EditText) again.findViewById(R.id.et_user)).getText().toString());
        ((EditText) again.findViewById(R.id.et_pwd)).setText("Health2024");
        again.findViewById(R.id.tv_login).performClick();
        waitFor(finished(again));
        assertEquals("13900000009", AppApplication.loginUserVo.userName);
        // A newly registered user has not yet filled in a complete profile.
        assertFalse(AppApplication.hasCompleteInfo());
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        waitFor(finished(logIn("13800000001", "abc123")));
        // Kept so that after logout the test can check the platform no longer accepts it.
        String token = LocalDataUtil.getInstance().getAccessToken();

        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_logout).performClick();
        // The latest dialog is the logout confirmation opened by the tap above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor(finished(setting));
        // One more idle runs anything posted while the settings screen finished.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AppApplication.loginUserVo);
        assertNull(AppApplication.userInfoVo);
        assertNull(LocalDataUtil.getInstance().getLoginUser());
        assertEquals("", LocalDataUtil.getInstance().getAccessToken());
        // 平台上的会话也已结束
        LocalDataUtil.getInstance().setAccessToken(token);
        assertEquals(403, HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null).statue);
        LocalDataUtil.getInstance().setAccessToken("");
    }

    /**
     * A Callable, to fit waitFor; true once the activity has called finish.
     */
    static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
