/*
 * Robolectric tests that drive the app's start-up screens against a local PlatformServer. Each
 * test starts the server and points Constants.HTTP_SERVER at it. Paused AsyncTasks are made to run
 * inline, and a last known GPS fix is planted. A test then builds activities, clicks their views,
 * drains the main looper with settle and checks what the view tree shows. It moves from screen to
 * screen by building the activity named in the intent the previous one started. stopServer clears
 * the session and stops the server, so login state does not carry into the next test.
 */
package com.dallavan.hcn.pub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.guide.GuideActivity;
import com.dallavan.hcn.pub.activity.message.MassageListActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.ralvomex.xlibs.core.cache.SessionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Created anew for every test in startServer and stopped in stopServer.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // The address must be set before any activity is built, so that the screens' requests
        // reach this server.
        Constants.HTTP_SERVER = server.address();
        // With Runnable::run, AsyncTask work runs on the thread that executes it, so one idle of
        // the main looper is enough for server results to reach the views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5928);
        here.setLongitude(114.3055);
        // This fix, at latitude 30.5928, is what the splash later stores and the first test reads
        // back as "30.5928".
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopServer() {
        // Clears static login state, such as AppApplication.loginUserVo, before the server goes
        // away.
        AppApplication.clearSession();
        server.stop();
    }

    /** Shows what the screens' server calls (run at once, see startServer) brought. */
    static void settle() {
        // idle runs only messages that are already due. Delayed ones, like the splash's SHOW_TIME
        // wait, stay queued, which is why the first test uses idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity activity) {
        // Takes the intent off the queue, so a second call returns the next started activity, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search that matches only a TextView that is shown and whose whole text equals
     * text. For example, "医院" does not match "武汉市中心医院".
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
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

    /**
     * Like shows but ignores visibility, and returns the first match in depth-first order or null.
     * Callers click the result directly, so the text must be present.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * setup takes the activity through creation to resumed. settle then lets its server-backed
     * content land before the caller inspects it.
     */
    static MainTabActivity2 home() {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
        return home;
    }

    @Test
    public void startGoesFromTheSplashThroughTheGuideToTheHomeWithWhatTheServerHolds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 定位写入，供首页查附近的医院
        assertEquals("30.5928", SessionData.getObject(splash, "SP_LATITUDE", ""));
        // Nothing is started until the SHOW_TIME delay has passed.
        assertNull(started(splash));
        // Advances the paused clock by SHOW_TIME so the splash's delayed navigation fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SHOW_TIME));
        Intent toGuide = started(splash);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        // Built from the splash's own intent, so the guide receives whatever extras the splash put
        // on it.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(MainTabActivity2.class.getName(), started(guide).getComponent().getClassName());

        MainTabActivity2 home = home();
        View screen = home.getWindow().getDecorView();
        assertTrue(shows(screen, "预约挂号 一键就医"));      // 首页 banner (0102)
        assertTrue(shows(screen, "疾病预防"));               // 资讯标签
        assertTrue(shows(screen, "高血压患者的饮食要点"));   // 最新资讯
        // 开屏广告（0101）留给启动页：首页在自己的线程里取
        for (int i = 0; i < 600 && LocalDataUtil.getInstance().getBannerList("0101") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("健康武汉", LocalDataUtil.getInstance().getBannerList("0101").get(0).name);
        // Exact text match, so this is the tab labelled "医院" and not a hospital name.
        withText(screen, "医院").performClick();
        settle();
        assertTrue(shows(screen, "武汉市中心医院"));
        assertTrue(shows(screen, "三甲"));

        // 以后启动：不再进引导页，启动页显示首页留下的开屏广告
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The banner name is read from LocalDataUtil's cache, which the home visit above filled.
        assertEquals("健康武汉", ((TextView) again.findViewById(R.id.tv_banner_name)).getText().toString());
        again.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainTabActivity2.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void theHospitalsShowBeforeThePositionIsKnown() {
        // The splash never runs here, so SP_LATITUDE is never written before the home loads its
        // hospitals.
        View screen = home().getWindow().getDecorView();
        withText(screen, "医院").performClick();
        settle();
        assertTrue(shows(screen, "武汉市中心医院"));
    }

    @Test
    public void guideOpenedFromAboutGoesBack() {
        // With flag 2, skipping finishes the guide instead of starting the home screen.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent().putExtra("flag", 2)).setup().get();
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertTrue(guide.isFinishing());
        assertNull(started(guide));
    }

    @Test
    public void visitorTapsAGatedEntryLogsInAndGoesOn() throws Exception {
        MainTabActivity2 home = home();
        // Kept from before login, so the same badge view is checked after login and again after
        // logout.
        View badge = home.findViewById(R.id.cv_message);
        home.findViewById(R.id.ll_massage).performClick();
        // A visitor's tap on this entry starts LoginActivity for a result instead of opening the
        // messages.
        Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.et_user)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        settle();
        // The two activities are built separately, so the login's result code is handed back to
        // the home by hand.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // 登录后接着打开刚才点的消息
        assertEquals(MassageListActivity.class.getName(), started(home).getComponent().getClassName());
        settle();
        // The unread count "2" comes from the server once the follow-up requests have run in
        // settle.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());

        // 退出登录：回到游客
        home.sendBroadcast(new Intent(AppApplication.ACTION_LOGOUT));
        // Idling the main looper delivers the logout broadcast to the home's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppApplication.loginUserVo);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void userWithoutInfoIsAskedToCompleteIt() {
        // openSession gives a server token for user 1002. A LoginUserVo with only userId set makes
        // the home treat the user as logged in but without the details the scan entry needs.
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1002"));
        com.dallavan.hcn.pub.model.LoginUserVo user = new com.dallavan.hcn.pub.model.LoginUserVo();
        user.userId = "1002";
        LocalDataUtil.getInstance().setLoginUser(user);
        MainTabActivity2 home = home();
        home.findViewById(R.id.ll_scan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("请先完善证件信息", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aHomeWithOneNewsTagStillOffersTheHospitals() {
        // Removes the element at index 1 of the server's newsTags before the home loads, leaving
        // "疾病预防" as the one news tag.
        server.data().getJSONArray("newsTags").remove(1);
        View screen = home().getWindow().getDecorView();
        assertTrue(shows(screen, "疾病预防"));
        assertTrue(shows(screen, "社卫"));
    }
}
