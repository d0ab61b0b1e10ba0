package com.selverio.healthy.view.index.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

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
    PlatformServer server;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    /** Lets the posted work, the graph's 0.5 s delay and its 1 s animations run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** 健康监测 → the item with this id → the vital-sign page it opens. */
    static BloodPressureActivity open(int item) {
        HealthWatchActivity watch = Robolectric.buildActivity(HealthWatchActivity.class).setup().get();
        watch.findViewById(item).performClick();
        Intent next = shadowOf(watch).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class.getName(), next.getComponent().getClassName());
        BloodPressureActivity page = Robolectric.buildActivity(BloodPressureActivity.class, next).setup().get();
        settle();
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A measurement row for the logged-in user, as saveHmRecord stores them. */
    void record(String id, String itemSn, String result, String date) {
        server.data().getJSONArray("vitalRecords").add(new JSONObject().fluentPut("id", id)
                .fluentPut("idcardNo", "420102198506010011").fluentPut("idcardType", "01").fluentPut("item_sn", itemSn)
                .fluentPut("result", result).fluentPut("measure_date", date).fluentPut("inputer", "张三"));
    }

    /** The chart of the shown graph page (day, week or month). */
    static LineChartData chart(BloodPressureActivity page, int tab) {
        page.findViewById(tab).performClick();
        settle();
        Fragment shown = page.contentFragment;
        assertTrue(shown instanceof GraphFragment);
        return ((LineChartView) shown.getView().findViewById(com.ralvomex.jkjc.R.id.chart)).getLineChartData();
    }

    /** The heights of a line's points (one measurement may be drawn twice at one place). */
    static Set<Float> ys(Line line) {
        Set<Float> out = new TreeSet<>();
        for (PointValue p : line.getValues()) {
            out.add(p.getY());
        }
        return out;
    }

    static List<String> labels(List<AxisValue> values) {
        List<String> out = new ArrayList<>();
        for (AxisValue v : values) {
            out.add(v.getLabel().trim());
        }
        return out;
    }

    @Test
    public void bloodPressureShowsTheLatestMeasurementAndItsDayWeekAndMonthGraphs() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60_000));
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
        assertEquals(List.of("20", "50", "80", "110", "140", "170", "200"), labels(day.getAxisYLeft().getValues()));
        // 周、月：同一次测量，种子里 2024 年的记录不在范围内
        assertEquals(Set.of(145f), ys(chart(page, com.ralvomex.jkjc.R.id.graph_week).getLines().get(0)));
        LineChartData month = chart(page, com.ralvomex.jkjc.R.id.graph_month);
        assertEquals(Set.of(95f), ys(month.getLines().get(1)));
        assertEquals(5, month.getAxisXBottom().getValues().size());
    }

    @Test
    public void glucoseAndTheOtherSignsShowTheirOwnScalesAndWeightAsksForTheHeight() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60_000));
        record("hm-sugar", "002001", "7.2", now);

        BloodPressureActivity sugar = open(R.id.health_bloodsugar);
        assertEquals("血糖", text(sugar, com.ralvomex.jkjc.R.id.chart_title));
        assertEquals("7.2", text(sugar, com.ralvomex.jkjc.R.id.chart_count));
        assertEquals("偏高(餐前)", text(sugar, com.ralvomex.jkjc.R.id.chart_state));
        LineChartData day = chart(sugar, com.ralvomex.jkjc.R.id.graph_day);
        assertEquals(Set.of(7.2f), ys(day.getLines().get(0)));
        assertEquals(List.of("0", "5", "10", "15", "20", "25", "30"), labels(day.getAxisYLeft().getValues()));

        assertEquals("血氧", text(open(R.id.health_Oxygen), com.ralvomex.jkjc.R.id.chart_title));
        assertEquals(List.of("75", "80", "85", "90", "95", "100"),
                labels(chart(open(R.id.health_Oxygen), com.ralvomex.jkjc.R.id.graph_week).getAxisYLeft().getValues()));
        BloodPressureActivity temperature = open(R.id.health_temperature);
        assertEquals("体温", text(temperature, com.ralvomex.jkjc.R.id.chart_title));
        assertEquals(8, chart(temperature, com.ralvomex.jkjc.R.id.graph_month).getAxisYLeft().getValues().size());

        // 体重：没有身高时先请用户设置身高，确定后保存滑块上的身高
        BloodPressureActivity weight = open(R.id.health_weight);
        assertEquals("体重", text(weight, com.ralvomex.jkjc.R.id.chart_title));
        assertEquals(android.view.View.VISIBLE, weight.findViewById(com.ralvomex.jkjc.R.id.height).getVisibility());
        android.app.Dialog dialog = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(com.ralvomex.jkjc.R.id.dialog_slider) != null) {
                dialog = shown;
            }
        }
        assertEquals("当前身高/165CM", ((TextView) dialog.findViewById(com.ralvomex.jkjc.R.id.dialog_title)).getText().toString());
        dialog.findViewById(com.ralvomex.jkjc.R.id.dialog_confirm).performClick();
        settle();
        assertEquals(165f, com.selverio.healthy.utils.StandardValueUtils.getHeight(weight), 0f);
        assertEquals(List.of("0", "20", "40", "60", "80", "100", "120"),
                labels(chart(weight, com.ralvomex.jkjc.R.id.graph_day).getAxisYLeft().getValues()));
    }
}
