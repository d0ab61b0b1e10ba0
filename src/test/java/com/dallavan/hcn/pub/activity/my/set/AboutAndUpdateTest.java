/*
 * Walks the settings pages for app information and update checks against a local PlatformServer,
 * reading what each page shows by searching its visible text. settings() logs in through the login
 * screen, then goes home, to the my tab and to settings; open() builds the next started screen and
 * idles. publishVersion11 adds a newer release, which the start-up check and the manual check then
 * offer, while the release-notes list still shows only installed and older versions. The class
 * runs on a tall screen, giving lists room to lay out more rows as child views for the text
 * search.
 */
package com.dallavan.hcn.pub.activity.my.set;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.my.SettingActivity;
import com.dallavan.hcn.pub.host.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 我的 → 设置：关于我们、功能介绍、更新说明与检查更新 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AboutAndUpdateTest {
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
        // Advances the main looper clock by 50 ms, also running delayed posts due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 登录后从“我的”打开设置 */
    static SettingActivity settings() {
        // Each step idles so the login response and the home screen's loads finish before the next
        // click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.rl_set).performClick();
        return open(home, SettingActivity.class);
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    static boolean shows(View v, String text) {
        // Matches by substring, only on views whose whole parent chain is visible, searching depth
        // first; hidden text never counts.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void aboutShowsTheCompanyAndVersionAndItsReleaseNotes() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = open(settings, AboutActivity.class);
        assertTrue(shows(screen(about), "V1.0"));
        assertTrue(shows(screen(about), "市卫生健康平台面向市民的健康服务应用"));

        // 更新说明：列出装着的版本及以前的版本，点开看说明
        about.findViewById(R.id.ll_explain).performClick();
        UpdateExplainActivity explain = open(about, UpdateExplainActivity.class);
        ListView list = (ListView) explain.findViewById(R.id.lv_listview);
        // Two entries, the installed version and one older; row 1 is the older release whose notes
        // are opened.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        ExplainActivity notes = open(explain, ExplainActivity.class);
        assertTrue(shows(screen(notes), "首个版本：预约挂号、诊间支付"));
    }

    @Test
    public void functionsShowTheIntroductionFromThePlatform() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = open(settings, AboutActivity.class);
        about.findViewById(R.id.ll_function).performClick();
        FunctionActivity functions = open(about, FunctionActivity.class);
        assertTrue(shows(screen(functions), "2. 诊间支付：查看并支付待缴费用"));
    }

    @Test
    public void updateCheckSaysThisIsTheLatestVersion() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_update).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no newer version on the server, the check answers with a dialog rather than staying
        // silent.
        assertTrue(shows(dialog.getWindow().getDecorView(), "当前已是最新版本"));
    }

    private void publishVersion11() {
        // Registers version 1.1 under the product code the app queries, with a download URL on the
        // same server.
        server.data().getJSONArray("appVersions").add(new JSONObject()
                .fluentPut("productCode", "hcn.zhongshan.patient_android").fluentPut("version", "1.1")
                .fluentPut("url", server.address() + "/download/jkwh-1.1.apk").fluentPut("content", "新增电子钱包")
                .fluentPut("updateType", "0").fluentPut("createDt", "2026-12-01"));
    }

    @Test
    public void atStartANewerVersionIsOfferedAndNotDownloadedWithoutStoragePermission() {
        publishVersion11();
        // No login here: the home screen runs the update check as it starts.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "版本号：1.1"));
        assertTrue(shows(dialog.getWindow().getDecorView(), "新增电子钱包"));
        // The test grants no storage permission, so confirming the download only shows a toast and
        // the offer stays up.
        dialog.findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals("无下载权限,请先打开权限", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void updateCheckOffersANewerVersionAndReleaseNotesLeaveItOut() {
        publishVersion11();
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_update).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "版本号：1.1"));
        assertTrue(shows(dialog.getWindow().getDecorView(), "更新内容：新增电子钱包"));
        // Cancel dismisses the offer without downloading.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());

        // 更新说明只列装着的版本及以前的
        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = open(settings, AboutActivity.class);
        about.findViewById(R.id.ll_explain).performClick();
        UpdateExplainActivity explain = open(about, UpdateExplainActivity.class);
        ListView list = (ListView) explain.findViewById(R.id.lv_listview);
        assertNotNull(list.getAdapter());
        // Still two entries, so 1.1, published but not installed, is left out.
        assertEquals(2, list.getAdapter().getCount());
    }
}
