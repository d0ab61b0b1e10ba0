/*
 * Drives the real-name verification and account screens end to end against a local PlatformServer,
 * then checks both the UI and the server's JSON data store. Each test starts a fresh server and
 * points the app's static HTTP_SERVER at it. AsyncTask work runs inline, so a click's request
 * completes at once and only the main looper needs idling to show its result. Helpers log in
 * through the login screen, build the next screen from the intent a screen started, and click
 * views by their text. Static session fields are cleared after each test because they outlive the
 * activities.
 */
package com.dallavan.hcn.pub.activity.accout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.my.SettingAccountActivity;
import com.dallavan.hcn.pub.activity.my.SettingActivity;
import com.dallavan.hcn.pub.activity.my.SettingPwdActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.stub.LSeaServerStandIn;
import com.selsalor.excalibur.view.ui.activity.LSeaHealthActivity;
import com.selsalor.excalibur.view.ui.activity.certification.LseaAgreementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 实名认证（本人、家人，信息有误时的拒绝；“我的”里按银行卡四要素）与账号：设置里的账号设置（改密码）和注销账户。
 * AuthenticationActivity2 / AuthenticationFamilyActivity 在程序里没有打开它们的界面，从 Intent 打开。
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAndAccountTest {
    /**
     * Created per test in startServer and stopped in stopServer; tests read and edit its data()
     * store to prepare accounts and to inspect what the app sent.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // HTTP_SERVER is static, so it must be pointed at each new server's address before any
        // screen sends a request.
        Constants.HTTP_SERVER = server.address();
        // Runs each AsyncTask's background work inline on the calling thread; results still come
        // back through the main looper, which is why clicks are followed by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Session and phone are static application state; without clearing them the next test
        // would start logged in.
        AppApplication.clearSession();
        AppApplication.phone = null;
        server.stop();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs everything due by then, so
        // short delayed posts run as well as queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 认证成功后页面在计时器线程上结束：等到它结束（有上限） */
    private static void waitFinished(Activity activity) throws Exception {
        // At most 1200 rounds of a 25 ms sleep plus a looper idle, about 30 seconds of real time,
        // before the assertion reports the screen still open.
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("screen did not finish", activity.isFinishing());
    }

    /**
     * Goes through the real login screen, so the server checks the password and the app fills its
     * session as it would for a user; tests then read userInfoVo to see whether the login
     * succeeded.
     */
    private static void logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.tv_login).performClick();
        idle();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the recorded start off the shadow, so successive calls follow successive launches;
        // building the screen from that same intent carries its extras over.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; it clicks only the first
     * match and returns true, or returns false when nothing matches, which callers turn into a
     * failed assertion.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** 在最近的选择框里点一项 */
    private static void choose(String item) {
        // Dialog views are not in the activity's view tree, so the search starts from the latest
        // dialog's decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(clickText(dialog.getWindow().getDecorView(), item));
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the server's users by userId; returns null when absent, so a wrong id shows
     * up as a NullPointerException at the caller. Tests put into the returned object to prepare an
     * account before logging in.
     */
    private JSONObject user(String userId) {
        for (Object u : server.data().getJSONArray("users")) {
            if (userId.equals(((JSONObject) u).getString("userId"))) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    private JSONObject lastVerify() {
        // Newest verification record the app filed; on an empty array the index is -1 and the
        // lookup throws.
        JSONArray all = server.data().getJSONArray("realNameVerifies");
        return all.getJSONObject(all.size() - 1);
    }

    @Test
    public void verifiesMyRealNameByHealthCardAfterAWrongDocumentNumberIsRefused() throws Exception {
        // Marks user 1001 unverified first, so hasAuthed() starts false and the change after a
        // successful submit can be seen.
        user("1001").getJSONObject("properties").put("authentication", false);
        logIn("13800000001", "abc123");
        assertFalse(AppApplication.hasAuthed());

        // Opened by intent with ARCHIVES under Key1; after success this screen starts the archive
        // screen, which open(auth, ...) checks below.
        AuthenticationActivity2 auth = Robolectric.buildActivity(AuthenticationActivity2.class,
                new Intent(AppApplication.getAppContext(), AuthenticationActivity2.class)
                        .putExtra("Key1", AuthenticationActivity2.ARCHIVES)).setup().get();
        assertEquals("张三", text(auth, R.id.name));
        assertEquals("中国", text(auth, R.id.nation));
        assertEquals("居民身份证", text(auth, R.id.card_type2));
        // Each type row opens a choice dialog and choose() taps an item in the latest one: the
        // first card becomes the health card, the document stays the resident ID card.
        auth.findViewById(R.id.card_type).performClick();
        choose("健康卡");
        auth.findViewById(R.id.card_type2).performClick();
        choose("居民身份证");
        ((EditText) auth.findViewById(R.id.card_num)).setText("4201000000000001");
        ((EditText) auth.findViewById(R.id.card_num2)).setText("420102198506019999");
        auth.findViewById(R.id.commit).performClick();
        idle();

        // 证件号与登记的不符：平台答“信息有误”
        assertEquals("2", lastVerify().getString("verifyState"));
        // Choosing the health card is filed on the server as cardType "0".
        assertEquals("0", lastVerify().getString("cardType"));
        // Cancelling the refusal dialog keeps this screen open, so the corrected number is
        // submitted from the same form.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertFalse(AppApplication.hasAuthed());

        ((EditText) auth.findViewById(R.id.card_num2)).setText("420102198506010011");
        auth.findViewById(R.id.commit).performClick();
        idle();
        // verifyState "1" is the accepted record; the screen then finishes on its timer, so
        // waitFinished is needed rather than idle().
        assertEquals("1", lastVerify().getString("verifyState"));
        waitFinished(auth);
        assertTrue(user("1001").getJSONObject("properties").getBoolean("authentication"));
        assertTrue(AppApplication.hasAuthed());
        // 认证后去健康档案（LSea 档案 SDK 的入口）
        LSeaHealthActivity archive = open(auth, LSeaHealthActivity.class);
        assertEquals("张三", text(archive, R.id.tv_lsea_user));
        // 档案的用户协议由 LSea 的服务给出
        LSeaServerStandIn lsea = new LSeaServerStandIn();
        // The second server's address is handed over through the lsea.server system property; the
        // finally block clears it and stops that server even when the assertion fails, so later
        // tests do not see it.
        System.setProperty("lsea.server", lsea.address());
        try {
            archive.findViewById(R.id.tv_lsea_agreement).performClick();
            assertTrue(text(open(archive, LseaAgreementActivity.class), R.id.tv_agreement).startsWith("健康档案用户协议"));
        } finally {
            System.clearProperty("lsea.server");
            lsea.stop();
        }
    }

    @Test
    public void verifiesMyRealNameByBankCardFromMyTabAfterAWrongIdNumberFails() throws Exception {
        user("1001").getJSONObject("properties").put("authentication", false);
        logIn("13800000001", "abc123");
        // Built after logging in so the home screen loads with the session already set.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.tv_auth).performClick();
        BankAuthenticationActivity auth = open(home, BankAuthenticationActivity.class);
        assertEquals("张三", text(auth, R.id.et_name));
        assertEquals("13800000001", text(auth, R.id.et_phone));
        ((EditText) auth.findViewById(R.id.et_bank_card)).setText("6222021001000000011");
        // Requesting a code makes the server record it in smsCodes; the test types the newest
        // entry rather than a fixed value.
        auth.findViewById(R.id.tv_get_var).performClick();
        idle();
        JSONArray codes = server.data().getJSONArray("smsCodes");
        ((EditText) auth.findViewById(R.id.et_var)).setText(codes.getJSONObject(codes.size() - 1).getString("code"));

        // 证件号与银行、平台登记的不符
        ((EditText) auth.findViewById(R.id.et_cert_card)).setText("420102198506019999");
        auth.findViewById(R.id.bt_bank_var).performClick();
        idle();
        // The mismatched ID number is refused with a toast and leaves the verified state
        // unchanged.
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(AppApplication.hasAuthed());

        ((EditText) auth.findViewById(R.id.et_cert_card)).setText("420102198506010011");
        auth.findViewById(R.id.bt_bank_var).performClick();
        idle();
        assertTrue(AppApplication.hasAuthed());
        assertTrue(user("1001").getJSONObject("properties").getBoolean("authentication"));
        // On success a result dialog appears, and the screen finishes only when its confirm button
        // is pressed.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("认证成功", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
        done.findViewById(R.id.tv_confirm).performClick();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void verifiesAFamilyMembersRealNameAndTellsTheFamilyScreen() throws Exception {
        logIn("13800000001", "abc123");
        // Round-trips the server's first family entry through fastjson into a FamilyVo, so the
        // screen gets the fields the platform holds, passed as the "vo" extra.
        FamilyVo member = JSON.parseObject(user("1001").getJSONArray("family").getJSONObject(0).toJSONString(), FamilyVo.class);
        AuthenticationFamilyActivity auth = Robolectric.buildActivity(AuthenticationFamilyActivity.class,
                new Intent(AppApplication.getAppContext(), AuthenticationFamilyActivity.class).putExtra("vo", member)).setup().get();
        assertEquals("张小明", text(auth, R.id.name));
        auth.findViewById(R.id.card_type).performClick();
        choose("社保卡");
        // Choosing the social security card leaves the document type at the resident ID card.
        assertEquals("居民身份证", text(auth, R.id.card_type2));
        ((EditText) auth.findViewById(R.id.card_num)).setText("S1011");
        ((EditText) auth.findViewById(R.id.card_num2)).setText("420102201503080015");
        auth.findViewById(R.id.commit).performClick();
        idle();
        // The verification is filed under the family member's mpiId m1011, not the account
        // holder's.
        assertEquals("m1011", lastVerify().getString("mpiId"));
        waitFinished(auth);
        boolean told = false;
        // ORs over every broadcast sent, so any one intent with the family-edit action passes
        // whatever else was broadcast.
        for (Intent sent : shadowOf((android.app.Application) AppApplication.getAppContext()).getBroadcastIntents()) {
            told |= "com.dallavan.mhealthp.my.family.edit".equals(sent.getAction());
        }
        assertTrue(told);
        // The server marks the family entry certified "1" once the verification is accepted.
        assertEquals("1", user("1001").getJSONArray("family").getJSONObject(0).getString("certified"));
    }

    @Test
    public void changesThePasswordFromAccountSettingsAndLogsInWithTheNewOne() throws Exception {
        logIn("13800000001", "abc123");
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.rl_set).performClick();
        SettingActivity setting = open(home, SettingActivity.class);
        setting.findViewById(R.id.tv_setting_account).performClick();
        SettingAccountActivity account = open(setting, SettingAccountActivity.class);
        // The phone number is shown masked: it keeps the 138 prefix but not the full number.
        assertTrue(text(account, R.id.tv_phone_num).startsWith("138"));
        assertFalse(text(account, R.id.tv_phone_num).contains("13800000001"));

        account.findViewById(R.id.layout1).performClick();
        SettingPwdActivity pwd = open(account, SettingPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("wrong1");
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("new456");
        ((EditText) pwd.findViewById(R.id.et_new_pwd2)).setText("new456");
        pwd.findViewById(R.id.submit).performClick();
        idle();
        // The wrong old password is refused and the screen stays open, so only the old-password
        // field needs retyping.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("abc123");
        pwd.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(pwd.isFinishing());

        // Clearing the session makes the next login a fresh one; a non-null userInfoVo afterwards
        // shows the new password was accepted.
        AppApplication.clearSession();
        logIn("13800000001", "new456");
        assertNotNull(AppApplication.userInfoVo);
    }

    @Test
    public void cancelsTheAccountWithAReasonAndTheSmsCodeSoItCanNoLongerLogIn() throws Exception {
        logIn("13800000001", "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_cancel_account).performClick();
        ConcleAppAccountActivity cancel = open(setting, ConcleAppAccountActivity.class);
        Button next = (Button) cancel.findViewById(R.id.btn_next);
        // Moves from step 1 to step 2.
        next.performClick();
        // 第二步：不选原因不能往下
        next.performClick();
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.ll_step2).getVisibility());
        // Picks the fourth reason, whose text the server stores as cancelReason.
        cancel.findViewById(R.id.ll_check4).performClick();
        next.performClick();
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.ll_step3).getVisibility());
        assertEquals("13800000001", text(cancel, R.id.tv_phone_step3));

        cancel.findViewById(R.id.tv_checkcard).performClick();
        idle();
        JSONArray codes = server.data().getJSONArray("smsCodes");
        String code = codes.getJSONObject(codes.size() - 1).getString("code");
        ((EditText) cancel.findViewById(R.id.et_identifycode)).setText("000000".equals(code) ? "111111" : "000000");
        next.performClick();
        idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.et_identifycode)).setText(code);
        next.performClick();
        idle();
        assertEquals("使用频率较低", user("1001").getString("cancelReason"));
        assertEquals(LoginActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());

        AppApplication.clearSession();
        logIn("13800000001", "abc123");
        // The cancelled account can no longer log in, so the session stays empty.
        assertEquals(null, AppApplication.userInfoVo);
    }
}
