package com.dallavan.hcn.pub.activity.bankaccout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.host.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 电子钱包：没有界面打开它（首页“我的钱包”只提示还未开通），从 Intent 打开余额页。
 * 平台替身不是银行：账户没有资金，充值未支付。
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void balanceLeadsToOpeningTheAccountWithAnSmsCodeAndRechargeIsRefusedAsUnpaid() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        shadowOf(login).getNextStartedActivity();

        // 查余额：钱包还没开户，转到填写开户信息
        BankOverageActivity overage = Robolectric.buildActivity(BankOverageActivity.class).setup().get();
        idle();
        Intent toOpen = shadowOf(overage).getNextStartedActivity();
        assertEquals(BankOpenInfoActivity.class.getName(), toOpen.getComponent().getClassName());
        assertNotNull(toOpen.getStringExtra("sid"));
        // 开户信息页：给预留手机发验证码
        BankOpenInfoActivity open = Robolectric.buildActivity(BankOpenInfoActivity.class, toOpen).setup().get();
        ((EditText) open.findViewById(R.id.bank_phone_no)).setText("13800000001");
        open.findViewById(R.id.tv_get_var).performClick();
        idle();
        assertEquals("已成功发送短信", ShadowToast.getTextOfLatestToast());

        // 充值
        overage.findViewById(R.id.bank_to_wallet).performClick();
        Intent toRecharge = shadowOf(overage).getNextStartedActivity();
        assertEquals(1, toRecharge.getIntExtra("TransferFlag", -1));
        BanktooWalletActivity recharge = Robolectric.buildActivity(BanktooWalletActivity.class, toRecharge).setup().get();
        ((EditText) recharge.findViewById(R.id.bank_money_input)).setText("100");
        recharge.findViewById(R.id.bank_wallet_bt).performClick();
        idle();
        assertEquals("充值未支付，钱包余额未变", ShadowToast.getTextOfLatestToast());
    }
}
