/*
 * Exercises the personal-information screen against a local PlatformServer. Picker screens
 * launched from it return values that fill its rows, and saving posts the profile, whose stored
 * form the tests read back from the server's data. Login skips the login screen and hands the app
 * a session token for a chosen user, with an optional phone. The last test edits the stored
 * verification record between status queries and checks which result screen each state opens.
 */
package com.dallavan.hcn.pub.activity.my.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.activity.my.authentication.AuthenticationActivity;
import com.dallavan.hcn.pub.activity.my.authentication.TemplatIngActivity;
import com.dallavan.hcn.pub.activity.my.authentication.TemplateFailActivity;
import com.dallavan.hcn.pub.activity.my.authentication.TemplateSuccessActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void logIn(String userId, String phone) {
        // openSession yields a token for userId directly, with no password or login screen; phone
        // may be null, which the nationality test relies on.
        LocalDataUtil.getInstance().setAccessToken(server.openSession(userId));
        AppApplication.phone = phone;
    }

    @After
    public void stopServer() {
        server.stop();
        AppApplication.phone = null;
        AppApplication.userInfoVo = null;
    }

    /** 打开 from 刚启动的页面并建立它 */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Does not idle the looper, unlike the matching helpers in other classes, so callers idle
        // themselves when the new screen's work must finish.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Clicks every TextView whose whole text equals text, not only the first, and reports nothing,
     * so a missing label shows up only through later assertions.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void completesTheProfileWithThePickersAndSavesItOnTheServer() {
        // 刚注册的用户 1002: 个人信息尚未完善
        logIn("1002", "13800000002");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("中国", ((TextView) info.findViewById(R.id.tv_nationality)).getText().toString());

        // 证件号码: 填写页返回后, 性别与生日由身份证号得出
        info.findViewById(R.id.rl_idcard_no).performClick();
        MyInfoSettingActivity setting = open(info, MyInfoSettingActivity.class);
        ((EditText) setting.findViewById(R.id.et_value)).setText("420102199003050028");
        clickText(setting.findViewById(R.id.actionbar), "保存");
        shadowOf(Looper.getMainLooper()).idle();
        // The display keeps the first four and last four of the 18 characters with ten asterisks
        // between. Digits 7 to 14 give 19900305, the birthday, and the 17th digit 2 is even, so
        // the sex is female.
        assertEquals("4201**********0028", ((TextView) info.findViewById(R.id.tv_idcard_no)).getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("1990-03-05", ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());

        // 血型: 从列表中点选
        info.findViewById(R.id.rl_bloodtype).performClick();
        ListView blood = (ListView) open(info, MyInfoBloodTypeActivity.class).findViewById(R.id.listView);
        // Row 3 is type AB, which the server stores below as bloodType "4".
        blood.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AB型", ((TextView) info.findViewById(R.id.tv_bloodtype)).getText().toString());

        ((EditText) info.findViewById(R.id.et_personname)).setText("李四");
        clickText(info.findViewById(R.id.actionbar), "保存");
        // 第一次保存先确认证件信息
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 is user 1002, second in the server's users array; female is stored as sex "2".
        JSONObject saved = server.data().getJSONArray("users").getJSONObject(1).getJSONObject("user");
        assertEquals("m1002", saved.getString("mpiId"));
        assertEquals("李四", saved.getString("personName"));
        assertEquals("2", saved.getString("sex"));
        assertEquals("1990-03-05", saved.getString("dob"));
        assertEquals("420102199003050028", saved.getJSONObject("certificate").getString("certificateNo"));
        assertEquals("4", saved.getString("bloodType"));
        // 平台开通的居民健康卡与 mpiId 留在本地
        assertEquals("m1002", AppApplication.userInfoVo.mpiId);
        // The first local card is the number the server assigned in virtualCardNum.
        assertEquals(saved.getString("virtualCardNum"), LocalDataUtil.getInstance().getCardVoList().get(0).cardNo);
        // After saving, a real-name verification prompt dialog is left showing.
        assertEquals("用户实名认证", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void editsTheAddressOfACompletedProfileByRegionLevels() {
        logIn("1001", "13800000001");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("湖北省武汉市江岸区中山大道街道", text(info, R.id.tv_address));

        info.findViewById(R.id.rl_address).performClick();
        MyInfoAddarssActivity address = open(info, MyInfoAddarssActivity.class);
        address.findViewById(R.id.tv_region).performClick();
        ListView levels = (ListView) address.findViewById(R.id.lv_region);
        // One pick per region level, four in all; idling before each lets the list finish any
        // reload the previous pick started, and once more after the last.
        for (int pick : new int[] {0, 0, 0, 1}) {
            shadowOf(Looper.getMainLooper()).idle();
            levels.performItemClick(null, pick, pick);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) address.findViewById(R.id.et_address)).setText("新华路8号");
        clickText(address.findViewById(R.id.actionbar), "保存");
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 at the last level replaced the old street, and the typed street address is
        // appended.
        assertEquals("湖北省武汉市江岸区汉兴街道新华路8号", text(info, R.id.tv_address));

        clickText(info.findViewById(R.id.actionbar), "保存");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject saved = server.data().getJSONArray("users").getJSONObject(0).getJSONObject("user");
        // The saved record keeps the picked street's code and the typed address in separate
        // fields.
        assertEquals("420102002000", saved.getString("street"));
        assertEquals("新华路8号", saved.getString("address"));
        assertEquals("m1001", saved.getString("mpiId"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void nationalityPickedInTheDictionaryFixesTheCardType() {
        // 没有登录手机号时国籍可选; 港澳的证件类型随国籍而定
        logIn("1002", null);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_nationalitychoose).performClick();
        ((ListView) open(info, DicActivity.class).findViewById(R.id.listView)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中国香港澳门", text(info, R.id.tv_nationality));
        assertEquals("港澳居住证", text(info, R.id.tv_idcard_type));
        // The card type row is disabled because the nationality now fixes it.
        assertFalse(info.findViewById(R.id.rl_idcard_type).isEnabled());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** 认证状态变化后 (如提交认证后) 重查状态 */
    private static void authChanged(Activity info) {
        // Sends the broadcast from the screen itself, then idles so it is delivered and handled
        // before the next assertion.
        info.sendBroadcast(new Intent("com.dallavan.mhealthp.my.auth"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachVerifyStateOpensItsScreen() {
        logIn("1001", "13800000001");
        // Emptying the records gives the unverified start whatever the server was seeded with.
        server.data().getJSONArray("realNameVerifies").clear();
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();

        // 没有提交过: 未认证, 打开实名认证并提交
        authChanged(info);
        assertEquals("未认证", text(info, R.id.tv_auth_status));
        info.findViewById(R.id.rl_authentication).performClick();
        AuthenticationActivity auth = open(info, AuthenticationActivity.class);
        // Submitting without edits sends the ID number already on file, which becomes record 0.
        auth.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject record = server.data().getJSONArray("realNameVerifies").getJSONObject(0);
        assertEquals("420102198506010011", record.getString("certificateNo"));
        assertEquals("审核中", text(open(auth, TemplatIngActivity.class), R.id.tv_state));
        assertEquals("审核中", text(info, R.id.tv_auth_status));

        // 平台审核未通过, 再通过
        record.put("verifyState", "2");
        authChanged(info);
        info.findViewById(R.id.rl_authentication).performClick();
        assertEquals("认证失败", text(open(info, TemplateFailActivity.class), R.id.tv_state));
        record.put("verifyState", "1");
        authChanged(info);
        assertEquals("已认证", text(info, R.id.tv_auth_status));
        info.findViewById(R.id.rl_authentication).performClick();
        assertEquals("张三", text(open(info, TemplateSuccessActivity.class), R.id.tv_name));
    }
}
