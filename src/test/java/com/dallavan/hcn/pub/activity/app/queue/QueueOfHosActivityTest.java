/*
 * Exercises the queue and check-in screens under Robolectric against a local PlatformServer, with
 * a fixed last-known GPS location so the screen can look for a nearby hospital. logIn sets up the
 * server, inline AsyncTask execution, the session and that location, and settle drains the main
 * looper. rows flattens each populated row of a page's lv_queue into one line of visible texts,
 * and page finds a fragment's view by its class, so assertions compare whole rendered rows. The
 * tests cover checking in and reading queue numbers, an added appointment sorted above a
 * checked-in one, and the screen not staying on its loading text when no hospital offers the
 * services.
 */
package com.dallavan.hcn.pub.activity.app.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.queue.FragmentQueueMy;
import com.dallavan.hcn.pub.fragment.queue.FragmentQueueOther;
import com.dallavan.hcn.pub.fragment.queue.FragmentSignNumber;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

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
public class QueueOfHosActivityTest {
    private PlatformServer server;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // AsyncTask work runs inline, so only main-looper posts remain for settle to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
        // Gives the location shadow a last-known GPS fix so the hospital search has a position
        // without waiting for updates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5928);
        here.setLongitude(114.3055);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows of a page's list. */
    static String rows(View page) {
        ListView list = (ListView) page.findViewById(R.id.lv_queue);
        // Without populateItems Robolectric's ListView has no child views, so getChildCount would
        // be 0.
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), out);
            // Each row ends with a newline and each visible text with a space, which is why the
            // expected strings end in " \n".
            out.append('\n');
        }
        return out.toString();
    }

    static void texts(View v, StringBuilder out) {
        // Hidden TextViews are skipped, so labels a row hides do not show up in the flattened
        // text.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Returns the view of the first attached fragment of that class, and throws instead of
     * returning null so a missing page fails with its name.
     */
    static View page(QueueOfHosActivity queue, Class<? extends Fragment> type) {
        for (Fragment f : queue.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void checksInForTheAppointmentAndWatchesItsPlaceInTheQueue() throws Exception {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
        home.findViewById(R.id.iv_call_num).performClick();
        Intent toQueue = shadowOf(home).getNextStartedActivity();
        // Built from the intent the home screen's queue icon started.
        QueueOfHosActivity queue = Robolectric.buildActivity(QueueOfHosActivity.class, toQueue).setup().get();
        settle();
        // 定位后最近的、开通签到与排队的医院，有三页
        assertEquals("武汉市中心医院", ((TextView) queue.findViewById(R.id.tv_hospital_name)).getText().toString());
        // One attached fragment for each of the three pages.
        assertEquals(3, queue.getSupportFragmentManager().getFragments().size());

        View sign = page(queue, FragmentSignNumber.class);
        assertTrue(rows(sign), rows(sign).contains("内科(李医生)") && rows(sign).contains("未取号"));
        ListView appointments = (ListView) sign.findViewById(R.id.lv_queue);
        // The first appointment's button: the first click takes a number, after which the row
        // shows the taken state.
        appointments.getChildAt(0).findViewById(R.id.tv_take_or_register).performClick();
        settle();
        assertTrue(rows(sign), rows(sign).contains("已取号"));
        // A second click on the same button opens a slip dialog with the queue number instead of
        // taking another number.
        appointments.getChildAt(0).findViewById(R.id.tv_take_or_register).performClick();
        Dialog slip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) slip.findViewById(R.id.tv_content)).getText().toString().contains("排队号：3号"));
        slip.dismiss();

        queue.findViewById(R.id.iv_refresh).performClick();
        settle();
        // My queue shows number 3, calling number 1 and one person ahead.
        assertEquals("内科（李医生）　我的号：3号 当前叫号：1号　前面还有：1人 \n", rows(page(queue, FragmentQueueMy.class)));
        assertEquals("内科（李医生） 当前叫号：1号　候诊：2人 \n儿科（王医生） 当前叫号：0号　候诊：1人 \n",
                rows(page(queue, FragmentQueueOther.class)));

        // 搜科室，看它的队列
        queue.findViewById(R.id.iv_search).performClick();
        DeptSearchActivity search = Robolectric.buildActivity(DeptSearchActivity.class,
                shadowOf(queue).getNextStartedActivity()).setup().get();
        // The search box is a compound view, so its EditText and ListView are found by type.
        EditText keyword = findEditText(search.findViewById(R.id.searchbox));
        keyword.setText("儿");
        // Sends the IME search action the keyboard would send, which starts the department query.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        ListView depts = findListView(search.findViewById(R.id.searchbox));
        shadowOf(depts).populateItems();
        // Only one department matches the typed keyword.
        assertEquals(1, depts.getChildCount());
        depts.getChildAt(0).performClick();
        settle();
        // Choosing it shows that department's queue line on the search screen.
        assertEquals("儿科（王医生） 当前叫号：0号　候诊：1人 \n", rows(search.getWindow().getDecorView()));
    }

    @Test
    public void aNewAppointmentListedAboveACheckedInOneOffersCheckIn() {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
        home.findViewById(R.id.iv_call_num).performClick();
        QueueOfHosActivity queue = Robolectric.buildActivity(QueueOfHosActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        ListView appointments = (ListView) page(queue, FragmentSignNumber.class).findViewById(R.id.lv_queue);
        // Checks in the first appointment before the server list changes.
        appointments.getChildAt(0).findViewById(R.id.tv_take_or_register).performClick();
        settle();
        // 又约了一个号，排在已签到的那个前面
        server.data().getJSONArray("appointments").add(0, new JSONObject().fluentPut("id", "r9")
                .fluentPut("mpiId", "m1001").fluentPut("orgId", "o1").fluentPut("deptRegName", "儿科").fluentPut("doctorName", "王医生")
                .fluentPut("regName", "张三").fluentPut("startDt", "2024-10-20 09:00:00").fluentPut("endDt", "2024-10-20 09:30:00").fluentPut("status", "1"));
        // Refreshing reloads the list from the changed server data.
        queue.findViewById(R.id.iv_refresh).performClick();
        // 刷新按钮转完一圈再看，不留下还在转的动画
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = rows(page(queue, FragmentSignNumber.class));
        // The added status 1 appointment, placed at index 0 of the server list, is rendered first
        // and still offers check-in.
        assertTrue(shown, shown.startsWith("儿科(王医生) 未取号 张三 10-20 09:00-09:30 签到 \n"));
    }

    @Test
    public void noNearbyHospitalWithTheServicesLeavesTheScreenUnblocked() {
        // Emptying orgServices leaves no hospital that offers the services.
        server.data().getJSONArray("orgServices").clear();
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
        home.findViewById(R.id.iv_call_num).performClick();
        QueueOfHosActivity queue = Robolectric.buildActivity(QueueOfHosActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        StringBuilder shown = new StringBuilder();
        // Collects every visible text in the whole window; the loading text must not be among
        // them.
        texts(queue.getWindow().getDecorView(), shown);
        assertFalse(shown.toString(), shown.toString().contains("加载中..."));
    }

    /**
     * Depth-first search for the first EditText under v, or null.
     */
    static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first ListView under v, or null.
     */
    static ListView findListView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
