/*
 * Robolectric tests that log a user in against a local PlatformServer and host an older home or
 * service fragment on MainTabActivity2. They check the entries that only those fragments offer:
 * the screens they open, the start-page banner image they store, the affair list, the
 * unread-message badge and the health-card number broadcast. startServer gives each test a fresh
 * server and points Constants.HTTP_SERVER at it. stopServer clears the session and stops the
 * server. AsyncTasks run inline, so network results arrive during idle(). host logs in first and
 * drains whatever MainTabActivity2 starts before it attaches the fragment.
 */
package com.dallavan.hcn.pub.activity;

import static com.dallavan.hcn.pub.LoggedInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.view.BadgeView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.service.CloudMedicineInsuranceActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.MyRecordsActivity;
import com.dallavan.hcn.pub.fragment.HomeFragment;
import com.dallavan.hcn.pub.fragment.HomeFragment1;
import com.dallavan.hcn.pub.fragment.HomeFragment2;
import com.dallavan.hcn.pub.fragment.ServiceFragment1;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** 旧一代首页分页（主页不再挂它们）里只有它们才有的入口，挂在 MainTabActivity 上 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OlderHomeFragmentsTest {
    /**
     * A new instance is created for every test, and its data can be edited by a test to change
     * what later requests return.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // Running AsyncTask work on the calling thread makes background requests finish
        // synchronously, so one idle() is enough to deliver their callbacks on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    private static void idle() {
        // This advances the paused main looper's clock by 50 ms, so posts delayed within that
        // window also run, not only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 张三（已实名）登录后，主页上挂一个旧分页 */
    private static MainTabActivity2 host(Fragment fragment) {
        // Logging in goes through the real LoginActivity form with the test account, and the
        // assertion checks that the session user was filled before the home screen is built.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        assertNotNull(AppApplication.userInfoVo);
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        // Setting up MainTabActivity2 may start other activities; each one is popped here so that
        // a test's later getNextStartedActivity sees only what the hosted fragment launches.
        while (shadowOf(home).getNextStartedActivity() != null) {
            idle();
        }
        // commitNow attaches the fragment synchronously, so getView() is non-null when host
        // returns; the visible hint is then set as a pager would set it before the final idle.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        idle();
        return home;
    }

    @Test
    public void theOlderServiceTabOpensTheCloudMedicalInsurance() {
        ServiceFragment1 service = new ServiceFragment1();
        MainTabActivity2 home = host(service);
        service.getView().findViewById(R.id.rl_medical_insurance).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CloudMedicineInsuranceActivity.class.getName(), started.getComponent().getClassName());
        // Building the started activity with the captured intent checks that the insurance screen
        // can set up from the extras the service tab passed.
        Robolectric.buildActivity(CloudMedicineInsuranceActivity.class, started).setup();
    }

    @Test
    public void theOlderHomeOpensTheHealthRecordsOfAnAuthenticatedUser() {
        HomeFragment first = new HomeFragment();
        MainTabActivity2 home = host(first);
        first.getView().findViewById(R.id.rl_auth).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MyRecordsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theOlderHomeKeepsTheStartPagesBannerFromThePlatform() {
        // The helper waitFor from LoggedInTestSupport is given the file's exists check; the banner
        // file is named after fileId 4001.
        host(new HomeFragment());
        // 开屏广告（0101）的图下载后存在本地
        waitFor(new File(BitmapUtil.getBannerImagePath("4001"))::exists);
    }

    @Test
    public void theOtherOlderHomesKeepTheStartPagesBannerFromThePlatform() {
        // 它们只在本地已记着开屏广告时才去平台取；主页（HomeFragment3）也取同一张：等它存好，平台换一张图，再由它们取
        LocalDataUtil.getInstance().setBannerList("0101", Collections.singletonList(new BannerVo()));
        // The test edits this first banner object in place and expects the platform to serve the
        // new fileId on the next request.
        JSONObject startPage = server.data().getJSONArray("banners").getJSONObject(0);
        HomeFragment1 first = new HomeFragment1();
        host(first);
        waitFor(new File(BitmapUtil.getBannerImagePath("4001"))::exists);
        // Changing fileId to 4002 and reloading on HomeFragment1 must produce a second image file,
        // which shows that the fragment fetches again and does not reuse the old one.
        startPage.put("fileId", 4002);
        first.getLoadingBananer();
        waitFor(new File(BitmapUtil.getBannerImagePath("4002"))::exists);
        // Deleting the 4002 file first means the following wait can only pass if HomeFragment2
        // downloads the image itself.
        new File(BitmapUtil.getBannerImagePath("4002")).delete();
        HomeFragment2 second = new HomeFragment2();
        host(second);
        waitFor(new File(BitmapUtil.getBannerImagePath("4002"))::exists);
        startPage.put("fileId", 4003);
        second.getLoadingBananer();
        waitFor(new File(BitmapUtil.getBannerImagePath("4003"))::exists);
    }

    @Test
    public void theOlderHomeListsTheAffairsAndFindsTheHealthCardAlreadyOpened() {
        HomeFragment first = new HomeFragment();
        host(first);
        View root = first.getView();
        // The reminder block must be visible and the affair list must hold at least one row once
        // the logged-in user's data has loaded.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_remind).getVisibility());
        assertTrue(((ListView) root.findViewById(R.id.lv_affair)).getAdapter().getCount() > 0);
        root.findViewById(R.id.btn_card_apply).performClick();
        idle();
        // The expected toast is the app's message for a health card the user already has.
        assertEquals("武汉健康通保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderHomePagesShowTheUnreadMessageCountOnTheirBadge() {
        // Each page is hosted by a fresh login and a fresh MainTabActivity2, and both pages are
        // expected to show an unread count of 2.
        for (Fragment page : new Fragment[]{new HomeFragment1(), new HomeFragment2()}) {
            host(page);
            BadgeView badge = (BadgeView) page.getView().findViewById(R.id.cv_message);
            assertTrue(badge.isShown());
            assertEquals("2", badge.getText().toString());
        }
    }

    @Test
    public void theOlderHomeTakesTheHealthCardNumberOnlyFromTheAppItself() {
        HomeFragment first = new HomeFragment();
        MainTabActivity2 home = host(first);
        TextView number = (TextView) first.getView().findViewById(R.id.tv_cardnumber);
        String shown = number.getText().toString();
        Intent saved = new Intent("com.dallavan.mhealthp.my.card.applycard.cardInfo").putExtra("result", "4201029999");
        // A global broadcast with the card-info action must leave the number unchanged.
        home.sendBroadcast(saved);
        idle();
        assertEquals(shown, number.getText().toString());
        // Only the same intent sent through LocalBroadcastManager updates the field, and the shown
        // value is the raw number passed through CommonUtil.getIdcardStr.
        LocalBroadcastManager.getInstance(home).sendBroadcast(saved);
        idle();
        assertEquals(CommonUtil.getIdcardStr("4201029999"), number.getText().toString());
    }
}
