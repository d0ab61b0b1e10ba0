/*
 * Robolectric tests of the vital-sign pages reached from HealthWatchActivity, run against a local
 * PlatformServer. Each test seeds measurement rows into the server's vitalRecords array, clicks
 * through the screens and builds every next activity from the intent the previous one started. It
 * then checks the shown text, chart lines, axis labels, list rows, toasts and the server data.
 * AsyncTask work runs inline on the calling thread, and settle() advances the paused main looper
 * so that delayed chart and list work has finished before any assertion. Constants.HTTP_SERVER,
 * the access token and the AppApplication login fields are global state shared by every page;
 * logIn sets them and stopServer resets them.
 */
package com.selverio.healthy.view.index.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.service.HealthWatchActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.selverio.healthy.view.index.detect.fragment.GraphFragment;
import com.selverio.healthy.widget.chart.model.AxisValue;
import com.selverio.healthy.widget.chart.model.Line;
import com.selverio.healthy.widget.chart.model.LineChartData;
import com.selverio.healthy.widget.chart.model.PointValue;
import com.selverio.healthy.widget.chart.view.LineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** 健康监测：从主应用的“健康监测”打开各项体征的页面，看它们从服务器取到的记录和曲线 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {
    /**
     * A new server for every test: logIn starts it and stopServer stops it, so seeded or deleted
     * rows never carry over.
     */
    PlatformServer server;

    @Before
    public void logIn() throws Exception {
        // Order matters: the server must be running before its address goes into HTTP_SERVER, and
        // the address and token must be in place before the getSelfInfo request below.
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // With the executor replaced by Runnable::run, a page's background request runs to
        // completion during the click that starts it, so only main-looper posts are left for
        // settle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The session is opened for user "1001", the same id placed in loginUserVo, so server-side
        // lookups and the app's own user agree.
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        // A real request through HttpApi to the test server, so userInfoVo holds the server's
        // profile for this user rather than a hand-built object.
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
    }

    @After
    public void stopServer() {
        // clearSession runs before the server stops so the static login state from this test
        // cannot reach the next one.
        AppApplication.clearSession();
        server.stop();
    }

    /** Lets the posted work, the graph's 0.5 s delay and its 1 s animations run. */
    static void settle() {
        // Three seconds covers the 0.5 s delay plus the 1 s animations with room to spare; idleFor
        // runs every task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** 健康监测 → the item with this id → the vital-sign page it opens. */
    static BloodPressureActivity open(int item) {
        // setup() takes the activity through create, start and resume, so its item views exist and
        // can be clicked.
        HealthWatchActivity watch = Robolectric.buildActivity(HealthWatchActivity.class).setup().get();
        watch.findViewById(item).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the oldest
        // intent not yet taken; the assertion catches a click that opened some other screen.
        Intent next = shadowOf(watch).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class.getName(), next.getComponent().getClassName());
        BloodPressureActivity page = Robolectric.buildActivity(BloodPressureActivity.class, next).setup().get();
        settle();
        return page;
    }

    static String text(Activity a, int id) {
        // The cast assumes the id belongs to a TextView or a subclass such as EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A minute ago, or today's midnight in the first minute of a day (the day graph shows today). */
    static String aMinuteAgoToday() {
        // Only hour, minute and second are reset; the leftover milliseconds are dropped by the
        // seconds-only format below.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        // Traced: at 00:00:30 a minute ago is 23:59:30 of the day before, midnight is later, so
        // midnight is used; at 10:00:00 the result is 09:59:00.
        long time = Math.max(midnight.getTimeInMillis(), System.currentTimeMillis() - 60_000);
        // Calendar and SimpleDateFormat both use the default time zone, so the string is local
        // time, as the seeded rows are.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** A measurement row for the logged-in user, as saveHmRecord stores them. */
    void record(String id, String itemSn, String result, String date) {
        // Appends to the server's in-memory list. Two calls with the same id describe one
        // measurement with two readings, which is how the tests seed blood pressure.
        server.data().getJSONArray("vitalRecords").add(new JSONObject().fluentPut("id", id)
                .fluentPut("idcardNo", "420102198506010011").fluentPut("idcardType", "01").fluentPut("item_sn", itemSn)
                .fluentPut("result", result).fluentPut("measure_date", date).fluentPut("inputer", "张三"));
    }

    /** The chart of the shown graph page (day, week or month). */
    static LineChartData chart(BloodPressureActivity page, int tab) {
        // Clicking a tab swaps contentFragment; settle() lets the swap and the chart's delayed
        // load and animation finish before the chart is read.
        page.findViewById(tab).performClick();
        settle();
        Fragment shown = page.contentFragment;
        assertTrue(shown instanceof GraphFragment);
        return ((LineChartView) shown.getView().findViewById(com.ralvomex.jkjc.R.id.chart)).getLineChartData();
    }

    /** The heights of a line's points (one measurement may be drawn twice at one place). */
    static Set<Float> ys(Line line) {
        // A TreeSet drops equal heights and orders the rest, so a point drawn twice still compares
        // equal to a one-element Set.of(y).
        Set<Float> out = new TreeSet<>();
        for (PointValue p : line.getValues()) {
            out.add(p.getY());
        }
        return out;
    }

    static List<String> labels(List<AxisValue> values) {
        List<String> out = new ArrayList<>();
        for (AxisValue v : values) {
            // Labels are trimmed so that padded axis text still matches the plain numbers in the
            // assertions.
            out.add(v.getLabel().trim());
        }
        return out;
    }

    @Test
    public void bloodPressureShowsTheLatestMeasurementAndItsDayWeekAndMonthGraphs() {
        String now = aMinuteAgoToday();
        // Both rows share one id and one time. The page shows them joined as "145/95", so the
        // 001002 row supplies the first figure.
        record("hm-today", "001002", "145", now);
        record("hm-today", "001001", "95", now);

        BloodPressureActivity page = open(R.id.health_bloodpressure);
        assertEquals("血压", text(page, com.ralvomex.jkjc.R.id.chart_title));
        assertEquals("145/95", text(page, com.ralvomex.jkjc.R.id.chart_count));
        assertEquals("mmHg", text(page, com.ralvomex.jkjc.R.id.chart_unit));
        assertEquals("偏高", text(page, com.ralvomex.jkjc.R.id.chart_state));

        // 日：今天的一次测量，收缩压、舒张压两条线
        LineChartData day = chart(page, com.ralvomex.jkjc.R.id.graph_day);
        assertEquals(2, day.getLines().size());
        assertEquals(Set.of(145f), ys(day.getLines().get(0)));
        assertEquals(Set.of(95f), ys(day.getLines().get(1)));
        // Seven labels from 20 to 200 in steps of 30.
        assertEquals(List.of("20", "50", "80", "110", "140", "170", "200"), labels(day.getAxisYLeft().getValues()));
        // 周、月：同一次测量，种子里 2024 年的记录不在范围内
        assertEquals(Set.of(145f), ys(chart(page, com.ralvomex.jkjc.R.id.graph_week).getLines().get(0)));
        LineChartData month = chart(page, com.ralvomex.jkjc.R.id.graph_month);
        assertEquals(Set.of(95f), ys(month.getLines().get(1)));
        // The month graph's bottom axis carries five values.
        assertEquals(5, month.getAxisXBottom().getValues().size());
    }

    @Test
    public void aHighDiastolicWithANormalSystolicShowsAsHigh() {
        String now = aMinuteAgoToday();
        // Only the second figure is raised here, and the state still reads 偏高: the page does not
        // judge on the first figure alone.
        record("hm-today", "001002", "120", now);
        record("hm-today", "001001", "95", now);

        BloodPressureActivity page = open(R.id.health_bloodpressure);
        assertEquals("120/95", text(page, com.ralvomex.jkjc.R.id.chart_count));
        assertEquals("偏高", text(page, com.ralvomex.jkjc.R.id.chart_state));
    }

    @Test
    public void glucoseAndTheOtherSignsShowTheirOwnScalesAndWeightAsksForTheHeight() {
        String now = aMinuteAgoToday();
        record("hm-sugar", "002001", "7.2", now);

        BloodPressureActivity sugar = open(R.id.health_bloodsugar);
        assertEquals("血糖", text(sugar, com.ralvomex.jkjc.R.id.chart_title));
        assertEquals("7.2", text(sugar, com.ralvomex.jkjc.R.id.chart_count));
        assertEquals("偏高(餐前)", text(sugar, com.ralvomex.jkjc.R.id.chart_state));
        LineChartData day = chart(sugar, com.ralvomex.jkjc.R.id.graph_day);
        assertEquals(Set.of(7.2f), ys(day.getLines().get(0)));
        // The sugar scale runs from 0 to 30 in steps of 5, unlike the blood-pressure scale above.
        assertEquals(List.of("0", "5", "10", "15", "20", "25", "30"), labels(day.getAxisYLeft().getValues()));

        // open is called twice, and each call builds a separate HealthWatchActivity and page, so
        // the second page's chart is unaffected by the first.
        assertEquals("血氧", text(open(R.id.health_Oxygen), com.ralvomex.jkjc.R.id.chart_title));
        // The oxygen scale has six labels, 75 to 100 in steps of 5.
        assertEquals(List.of("75", "80", "85", "90", "95", "100"),
                labels(chart(open(R.id.health_Oxygen), com.ralvomex.jkjc.R.id.graph_week).getAxisYLeft().getValues()));
        BloodPressureActivity temperature = open(R.id.health_temperature);
        assertEquals("体温", text(temperature, com.ralvomex.jkjc.R.id.chart_title));
        // Only the count of labels on the temperature month scale is checked: eight.
        assertEquals(8, chart(temperature, com.ralvomex.jkjc.R.id.graph_month).getAxisYLeft().getValues().size());

        // 体重：没有身高时先请用户设置身高，确定后保存滑块上的身高
        BloodPressureActivity weight = open(R.id.health_weight);
        assertEquals("体重", text(weight, com.ralvomex.jkjc.R.id.chart_title));
        assertEquals(android.view.View.VISIBLE, weight.findViewById(com.ralvomex.jkjc.R.id.height).getVisibility());
        android.app.Dialog dialog = null;
        // Several dialogs may have been shown during the test; the loop keeps the last one whose
        // layout has the slider.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(com.ralvomex.jkjc.R.id.dialog_slider) != null) {
                dialog = shown;
            }
        }
        assertEquals("当前身高/165CM", ((TextView) dialog.findViewById(com.ralvomex.jkjc.R.id.dialog_title)).getText().toString());
        // Confirming without moving the slider stores the value the title shows, 165.
        dialog.findViewById(com.ralvomex.jkjc.R.id.dialog_confirm).performClick();
        settle();
        assertEquals(165f, com.selverio.healthy.utils.StandardValueUtils.getHeight(weight), 0f);
        // Once a height is set, the weight chart uses a 0 to 120 scale in steps of 20.
        assertEquals(List.of("0", "20", "40", "60", "80", "100", "120"),
                labels(chart(weight, com.ralvomex.jkjc.R.id.graph_day).getAxisYLeft().getValues()));
    }

    @Test
    public void temperatureShowsItsOwnLatestMeasurementAndGraph() {
        record("hm-temp", "004001", "37.8", aMinuteAgoToday());
        // 之后又量了一次血压：体温页不取它
        record("hm-later", "001002", "121", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        BloodPressureActivity page = open(R.id.health_temperature);
        assertEquals("37.8", text(page, com.ralvomex.jkjc.R.id.chart_count));
        assertEquals("℃", text(page, com.ralvomex.jkjc.R.id.chart_unit));
        assertEquals("偏高", text(page, com.ralvomex.jkjc.R.id.chart_state));
        assertEquals(Set.of(37.8f), ys(chart(page, com.ralvomex.jkjc.R.id.graph_day).getLines().get(0)));
    }

    @Test
    public void aSugarMeasurementWithBothReadingsIsListedOnce() {
        record("hm-sugar", "002001", "5.1", "2024-05-13 07:30:00");
        // Two readings under one id and one time should produce a single list row. The row shows
        // the 5.1 reading with 餐前, and the two older rows after it come from the server's seed
        // data, newest first.
        record("hm-sugar", "002002", "7.0", "2024-05-13 07:30:00");
        BloodPressureActivity page = open(R.id.health_bloodsugar);
        page.findViewById(com.ralvomex.jkjc.R.id.chart_menu).performClick();
        BloodListActivity list = Robolectric.buildActivity(BloodListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(List.of("2024-05-13 07:30:00 5.1 mmol/L (餐前)", "2024-05-11 13:00:00 8.4 mmol/L (餐后)", "2024-05-11 07:00:00 5.6 mmol/L (餐前)"),
                rows((ListView) list.findViewById(com.ralvomex.jkjc.R.id.blood_list)));
    }

    @Test
    public void theRecordListShowsTheMeasurementsAndASwipeDeletesOne() {
        SwipeMenuListView rows = openTheRecords();
        // Both rows come from the server's seed data, newest first; no record() call is made in
        // this test.
        assertEquals(List.of("2024-05-12 20:10:00 118/76 mmHg", "2024-05-10 08:30:00 132/86 mmHg"), rows(rows));

        // 点一条：它的详情，只读
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent detail = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        DataEnterActivity shown = Robolectric.buildActivity(DataEnterActivity.class, detail).setup().get();
        assertEquals("132", text(shown, com.ralvomex.jkjc.R.id.enter_heigh));
        assertEquals("86", text(shown, com.ralvomex.jkjc.R.id.enter_low));
        assertEquals("2024-05-10 08:30", text(shown, com.ralvomex.jkjc.R.id.bpenter_date) + " " + text(shown, com.ralvomex.jkjc.R.id.bpenter_time));
        assertEquals("90.0-139.0mmHg", text(shown, com.ralvomex.jkjc.R.id.shousuoya2));
        // The save button is hidden, so the detail screen cannot write the row back.
        assertEquals(android.view.View.GONE, shown.findViewById(com.ralvomex.jkjc.R.id.bloodpressuredatasave).getVisibility());

        swipeAndDeleteTheFirst(rows);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The first row is the seeded row with id hm-0002; after the swipe delete it must be gone
        // from the server and from the list.
        assertTrue(server.data().getJSONArray("vitalRecords").stream().noneMatch(r -> "hm-0002".equals(((JSONObject) r).getString("id"))));
        assertEquals(List.of("2024-05-10 08:30:00 132/86 mmHg"), rows(rows));
    }

    @Test
    public void aMeasurementEnteredByHandIsCheckedThenSavedAndShown() {
        BloodPressureActivity page = open(R.id.health_bloodpressure);
        page.findViewById(com.ralvomex.jkjc.R.id.chart_write).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DataEnterActivity.class.getName(), next.getComponent().getClassName());
        DataEnterActivity enter = Robolectric.buildActivity(DataEnterActivity.class, next).setup().get();
        assertEquals(android.view.View.VISIBLE, enter.findViewById(com.ralvomex.jkjc.R.id.bloodpressure_enter).getVisibility());
        EditText high = (EditText) enter.findViewById(com.ralvomex.jkjc.R.id.enter_heigh);
        EditText low = (EditText) enter.findViewById(com.ralvomex.jkjc.R.id.enter_low);
        android.view.View save = enter.findViewById(com.ralvomex.jkjc.R.id.bloodpressuredatasave);

        // Each click stops at the first failed check: empty fields, first figure outside 20–200,
        // second figure outside 20–200, second figure not below the first, then a future date.
        // Fixing one input exposes the next message.
        save.performClick();
        assertEquals("请填写完整哦～", ShadowToast.getTextOfLatestToast());
        high.setText("250");
        low.setText("80");
        save.performClick();
        assertEquals("收缩压要在20-200之间哦～", ShadowToast.getTextOfLatestToast());
        high.setText("120");
        low.setText("15");
        save.performClick();
        assertEquals("舒张压要在20-200之间哦～", ShadowToast.getTextOfLatestToast());
        low.setText("120");
        save.performClick();
        assertEquals("舒张压不能大于等于收缩压哦～", ShadowToast.getTextOfLatestToast());
        String today = text(enter, com.ralvomex.jkjc.R.id.bpenter_date);
        ((TextView) enter.findViewById(com.ralvomex.jkjc.R.id.bpenter_date)).setText((Integer.parseInt(today.substring(0, 4)) + 1) + today.substring(4));
        low.setText("82");
        high.setText("128");
        save.performClick();
        assertEquals("不能选择未来时间哦～", ShadowToast.getTextOfLatestToast());
        // Still six rows, the seed size, so the rejected click wrote nothing.
        assertEquals(6, server.data().getJSONArray("vitalRecords").size());

        ((TextView) enter.findViewById(com.ralvomex.jkjc.R.id.bpenter_date)).setText(today);
        save.performClick();
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(enter.isFinishing());
        List<String> saved = new ArrayList<>();
        // The saved reading adds two rows after the six seeded ones, and the 001002 row comes
        // first.
        for (Object r : server.data().getJSONArray("vitalRecords").subList(6, 8)) {
            saved.add(((JSONObject) r).getString("item_sn") + "=" + ((JSONObject) r).getString("result"));
        }
        assertEquals(List.of("001002=128", "001001=82"), saved);
        // 血压页收到广播：显示刚录入的一次测量，曲线重新取数
        assertEquals("128/82", text(page, com.ralvomex.jkjc.R.id.chart_count));
        assertEquals(Set.of(128f), ys(chart(page, com.ralvomex.jkjc.R.id.graph_day).getLines().get(0)));
    }

    @Test
    public void theDeviceButtonOpensTheMeasuringScreenForTheSignAndTheUsersPhone() {
        BloodPressureActivity page = open(R.id.health_bloodpressure);
        page.findViewById(com.ralvomex.jkjc.R.id.chart_device).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DetectingActivity.class.getName(), next.getComponent().getClassName());
        // key1 tells DetectingActivity which sign to measure: 0 on the blood-pressure page, 5 on
        // the sugar page below.
        assertEquals(0, next.getIntExtra("key1", -1));
        DetectingActivity detecting = Robolectric.buildActivity(DetectingActivity.class, next).setup().get();
        assertEquals("请使用血压计测量", text(detecting, com.ralvomex.jkjc.R.id.detecting_device));
        // The phone number comes from the userInfoVo loaded in logIn.
        assertEquals("测量结果记录到：13800000001", text(detecting, com.ralvomex.jkjc.R.id.detecting_mobile));

        // 血糖先问餐前还是餐后，记下选择再打开测量
        BloodPressureActivity sugar = open(R.id.health_bloodsugar);
        sugar.findViewById(com.ralvomex.jkjc.R.id.chart_device).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Picking the second item (index 1) stores false for getIsAddFasting, and only then is
        // DetectingActivity started.
        shadowOf(ask).clickOnItem(1);
        settle();
        assertEquals(false, com.selverio.healthy.utils.StandardValueUtils.getIsAddFasting(sugar));
        next = shadowOf(sugar).getNextStartedActivity();
        assertEquals(DetectingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("key1", -1));
        // 血氧页没有设备测量
        assertEquals(android.view.View.GONE, open(R.id.health_Oxygen).findViewById(com.ralvomex.jkjc.R.id.chart_device).getVisibility());
    }

    @Test
    public void failedDeletesAndSavesAreReported() {
        SwipeMenuListView rows = openTheRecords();
        // 记录已被别处删除：服务器拒绝
        server.data().getJSONArray("vitalRecords").removeIf(r -> "hm-0002".equals(((JSONObject) r).getString("id")));
        swipeAndDeleteTheFirst(rows);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());

        BloodPressureActivity page = open(R.id.health_bloodpressure);
        page.findViewById(com.ralvomex.jkjc.R.id.chart_write).performClick();
        DataEnterActivity enter = Robolectric.buildActivity(DataEnterActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) enter.findViewById(com.ralvomex.jkjc.R.id.enter_heigh)).setText("128");
        ((EditText) enter.findViewById(com.ralvomex.jkjc.R.id.enter_low)).setText("82");
        // 连不上服务器
        Constants.HTTP_SERVER = "http://127.0.0.1:" + freePort();
        swipeAndDeleteTheFirst(rows);
        assertEquals("网络异常~", ShadowToast.getTextOfLatestToast());
        enter.findViewById(com.ralvomex.jkjc.R.id.bloodpressuredatasave).performClick();
        settle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // A failed save leaves DataEnterActivity open with its input still there.
        assertTrue(!enter.isFinishing());
    }

    @Test
    public void aSaveThatFailedCanBeTriedAgain() {
        BloodPressureActivity page = open(R.id.health_bloodpressure);
        page.findViewById(com.ralvomex.jkjc.R.id.chart_write).performClick();
        DataEnterActivity enter = Robolectric.buildActivity(DataEnterActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) enter.findViewById(com.ralvomex.jkjc.R.id.enter_heigh)).setText("128");
        ((EditText) enter.findViewById(com.ralvomex.jkjc.R.id.enter_low)).setText("82");
        android.view.View save = enter.findViewById(com.ralvomex.jkjc.R.id.bloodpressuredatasave);
        Constants.HTTP_SERVER = "http://127.0.0.1:" + freePort();
        // checkedPerformClick throws unless the view can be clicked, so the second click below
        // also shows that the button is usable again after a failure.
        shadowOf(save).checkedPerformClick();
        settle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

        // 服务器又连得上了：再点保存
        Constants.HTTP_SERVER = server.address();
        shadowOf(save).checkedPerformClick();
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(enter.isFinishing());
    }

    static int freePort() {
        // Port 0 lets the system choose a free port. The socket is closed on leaving the try
        // block, so nothing listens there and connections to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            // Failing to find a port fails the test rather than going on with no port.
            throw new AssertionError(e);
        }
    }

    /** 健康监测 → 血压 → 记录 */
    SwipeMenuListView openTheRecords() {
        BloodPressureActivity page = open(R.id.health_bloodpressure);
        page.findViewById(com.ralvomex.jkjc.R.id.chart_menu).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BloodListActivity.class.getName(), next.getComponent().getClassName());
        BloodListActivity list = Robolectric.buildActivity(BloodListActivity.class, next).setup().get();
        settle();
        return (SwipeMenuListView) list.findViewById(com.ralvomex.jkjc.R.id.blood_list);
    }

    /** A left swipe on the first row, then its 删除. */
    static void swipeAndDeleteTheFirst(SwipeMenuListView rows) {
        // Both events share the down time t; the up event comes 100 ms later.
        long t = android.os.SystemClock.uptimeMillis();
        int y = rows.getChildAt(0).getTop() + rows.getChildAt(0).getHeight() / 2;
        // Down 10 px from the right edge and up 10 px from the left, at the row's vertical middle:
        // a left swipe across almost the whole width, which opens the row's menu.
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rows.getWidth() - 10, y, 0));
        rows.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        settle();
        // After the swipe, the row's second child is its menu; its text must be 删除 before it is
        // clicked.
        TextView delete = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        settle();
    }

    static List<String> rows(ListView list) {
        // settle() first, so that list changes from a finished delete or load have been drawn
        // before the children are read.
        settle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's first child holds the content; its first two TextViews, time then value,
            // are joined with a space.
            ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            out.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
        }
        return out;
    }
}
