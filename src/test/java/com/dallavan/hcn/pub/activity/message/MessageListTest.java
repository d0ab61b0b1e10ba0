/*
 * Robolectric tests drive the message screens from the home tab against a local PlatformServer,
 * which starts before each test and whose address is put into Constants.HTTP_SERVER before any
 * screen is built. Each test first logs in through LoginActivity. messages() then builds a new
 * home screen and follows its click to the list. open() checks the next started intent and builds
 * the target screen from it, and row() finds a list row by its message text. The session kept in
 * AppApplication is cleared after each test, before the server stops.
 */
package com.dallavan.hcn.pub.activity.message;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.webview.WebMessageJKJCActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.view.FlingLeftView;
import com.dallavan.hcn.pub.view.FlingWaterDropListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** 首页 → 消息：每类一行，点开看最近一条，左滑删除一类 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MessageListTest {
    /**
     * Both tests share this server; the second one adds a notification to its data() before
     * logging in, so the list it loads later includes that notification.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // AsyncTask background work runs at once on the calling thread, so only the results it
        // posts to the paused main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Clearing the login here keeps one test's session from reaching the next.
        AppApplication.clearSession();
        server.stop();
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 50 ms and runs every task due by then; posts
        // delayed longer stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent hands its extras to the new screen, as a
        // real start would.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /** 显示 text 的那一行 */
    private static FlingLeftView row(ViewGroup list, String text) {
        // Only direct children are searched, which are the rows the list has laid out; the tall
        // screen set in @Config gives the list room for them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof FlingLeftView
                    && text.contentEquals(((TextView) child.findViewById(R.id.text)).getText())) {
                return (FlingLeftView) child;
            }
        }
        // Null means no laid-out row shows the text, which the tests use to prove a row is gone.
        return null;
    }

    private static MassageListActivity messages() {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.ll_massage).performClick();
        return open(home, MassageListActivity.class);
    }

    @Test
    public void opensAKindAndDeletesAnotherWhichStaysDeleted() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        // Takes the intent the login started without checking it, since the test needs only the
        // session the login leaves.
        shadowOf(login).getNextStartedActivity();

        MassageListActivity messages = messages();
        FlingWaterDropListView list = (FlingWaterDropListView) messages.findViewById(R.id.lv_message);
        FlingLeftView activities = row(list, "社区义诊本周六举行。");
        assertEquals("健康活动", ((TextView) activities.findViewById(R.id.name)).getText().toString());

        // 健康活动的消息在它自己的详情页打开
        activities.performClick();
        MessageDetailJKHDActivity detail = open(messages, MessageDetailJKHDActivity.class);
        assertEquals("社区义诊本周六举行。", ((TextView) detail.findViewById(R.id.tv_msg_content)).getText().toString());

        // 左滑“预约挂号”这一行露出删除，删除后这一类不再列出
        FlingLeftView appointments = row(list, "您已成功预约武汉市中心医院内科。");
        assertFalse(appointments.isExpanded());
        // getPositionForView maps the row view to its list position, and the true argument swipes
        // the row open so the delete holder shows.
        list.flingRow(list.getPositionForView(appointments), true);
        assertTrue(appointments.isExpanded());
        // Clicking the holder deletes the whole kind, and idle() lets the result reach the list.
        appointments.findViewById(R.id.holder).performClick();
        idle();
        assertEquals(null, row(list, "您已成功预约武汉市中心医院内科。"));
        assertTrue(row(list, "社区义诊本周六举行。") != null);

        // A new home screen and list load the messages again, so the row's absence here shows the
        // deletion lasts beyond the old list's adapter.
        FlingWaterDropListView again = (FlingWaterDropListView) messages().findViewById(R.id.lv_message);
        assertEquals(null, row(again, "您已成功预约武汉市中心医院内科。"));
    }

    @Test
    public void aMonitoringMessageOpensItsPageOnThePlatformServer() {
        server.data().getJSONArray("notifications").add(JSONObject.parseObject("{\"id\": \"t4\", \"userId\": \"1001\", "
                + "\"businessType\": \"611\", \"title\": \"健康监测\", \"content\": \"血压偏高。\", \"read\": \"0\", \"sendTime\": \"2024-10-18 08:00:00\"}"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();

        MassageListActivity messages = messages();
        row((FlingWaterDropListView) messages.findViewById(R.id.lv_message), "血压偏高。").performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebMessageJKJCActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is checked, that is, the local server's address and the page path; the
        // query string after it is left open.
        assertTrue(page.getStringExtra("url").startsWith(server.address() + "/pcn-core/h5/views/resident/residenthmonitor.html?"));
    }
}
