/*
 * Checks the app-wide reaction to a token the platform refuses. An HTTP call made with an expired
 * access token, while a screen is open, leads to a relogin dialog. Confirming it opens the login
 * screen, finishes the current screen and broadcasts a logout. A WebActivity built with a title
 * serves as the open screen.
 */
package com.dallavan.hcn.pub.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void clearSession() {
        // These static fields hold the session across tests; clearing them stops a later test from
        // starting logged in.
        AppApplication.loginUserVo = null;
        AppApplication.userInfoVo = null;
    }

    private static WebActivity screen() {
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("title", "报告查询")).setup().get();
    }

    @Test
    public void refusedTokenAsksTheUserToLogInAgain() throws Exception {
        PlatformServer server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        AppApplication.userInfoVo = new UserInfoVo();
        // The server does not know this token, so the request below is refused.
        LocalDataUtil.getInstance().setAccessToken("expired-token");
        WebActivity activity = screen();

        // HttpApi: 平台拒绝令牌, 结果不是成功, 并发出 token_invalid 广播
        assertNotEquals(1, HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null).statue);
        // The refusal reaches the screen through the main looper; idling lets the broadcast arrive
        // and the dialog appear.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效,请重新登录", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        boolean logoutSent = false;
        // ORs over all broadcasts, so the logout intent is found whatever else was sent and in any
        // order.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            logoutSent |= "com.dallavan.hcn.pub.logout.action".equals(sent.getAction());
        }
        assertTrue(logoutSent);
        server.stop();
    }
}
