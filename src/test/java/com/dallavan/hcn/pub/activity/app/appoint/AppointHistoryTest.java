/*
 * Drives the "my appointments" screens against a local PlatformServer: it seeds or reads
 * `server.data()`, opens the history activity, its search screens and the detail screens, then
 * checks both the UI and the server's stored JSON. Each test starts a fresh server and logs in.
 * Results from one screen are passed to the next by hand with Robolectric shadows. The private
 * helpers reach rows of the hospital-registration list, whose RecyclerView rows are created and
 * bound on demand instead of through layout.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.idle;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.logInAsZhangSan;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.open;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.pub.activity.app.appoint.history.SearchAppointHistoryActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.SearchServiceAppointHistoryActivity;
import com.dallavan.hcn.pub.activity.app.evaluate.EvaluateInfoActivity;
import com.dallavan.hcn.pub.activity.app.evaluate.EvaluateInfoDetailActivity;
import com.dallavan.hcn.pub.activity.app.payment.PaymentTomolianWebActivity;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDetailsActivity;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHistoryAppointV2;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHosHistory;
import com.dallavan.hcn.pub.fragment.appoint.FragmentServiceHistory;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.dallavan.hcn.pub.view.CustomRatingBar;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.core.recycler.BaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 我的预约（医院挂号与家医服务）与就诊评价
 */
@RunWith(RobolectricTestRunner.class)
public class AppointHistoryTest {
    /**
     * Recreated for each test in `startServer()`; the tests read and change its `data()` JSON
     * directly to seed records and to check what the app wrote.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // Points the app's HTTP calls at this test's server; it has to be set before
        // `logInAsZhangSan()` and before any activity loads data.
        Constants.HTTP_SERVER = server.address();
        // Makes AsyncTask background work run on the calling thread, so a request has finished by
        // the time `idle()` drains the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        logInAsZhangSan();
    }

    @After
    public void stopServer() {
        // Clears the static session before stopping the server, so the next test does not start
        // already logged in.
        AppApplication.clearSession();
        server.stop();
    }

    /** 预约记录页“医院挂号”里 type 页的记录列表 */
    private static FragmentHistoryAppointV2 page(AppointHistroyActivityV2 history, int type) {
        // Searches two levels deep: first the activity's top-level fragments for
        // `FragmentHosHistory`, then that fragment's children for the page whose `getType()`
        // matches.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHosHistory) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    // Every child of `FragmentHosHistory` is cast without a check. A child of
                    // another class would throw ClassCastException rather than be skipped.
                    if (((FragmentHistoryAppointV2) child).getType() == type) {
                        return (FragmentHistoryAppointV2) child;
                    }
                }
            }
        }
        // Reached when the tab pages have not been attached yet, for example if this is called
        // before `setup()`.
        throw new AssertionError("no page " + type);
    }

    /** 列表中 id 为 id 的记录那一行：绑好数据，点它的 viewId */
    @SuppressWarnings("unchecked")
    private static void clickRecord(FragmentHistoryAppointV2 page, String id, int viewId) {
        // Goes through the adapter instead of the RecyclerView's children, so the wanted record
        // can be clicked even if no row for it has been laid out.
        BaseAdapter<AppointHistoryVo> adapter = page.getAdapter();
        List<AppointHistoryVo> list = adapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).id)) {
                // Builds a fresh holder with view type 0 and binds it to the matching position.
                // The row's click listeners then act on that record exactly as a laid-out row
                // would.
                BaseHolder holder = adapter.onCreateViewHolder(page.getRecyclerView().getRefreshableView(), 0);
                adapter.onBindViewHolder(holder, i);
                holder.itemView.findViewById(viewId).performClick();
                // Stops at the first record whose id matches, so duplicate ids would only ever
                // reach the first one.
                return;
            }
        }
        throw new AssertionError("no record " + id);
    }

    /**
     * Only id, hospital, department and doctor are filled; every other field keeps its default, so
     * for example `evaluationFlag` is false.
     */
    private static AppointHistoryVo visit(String id) {
        AppointHistoryVo vo = new AppointHistoryVo();
        vo.id = id;
        vo.organizationName = "武汉市中心医院";
        vo.deptRegName = "心血管内科门诊";
        vo.doctorName = "李医生";
        return vo;
    }

    @Test
    public void myAppointmentsShowTheRecordsOneIsFoundByDeptAndAnUpcomingOneIsCancelled() {
        // 一条未来的预约
        server.data().getJSONArray("appointments").add(JSONObject.parseObject("{\"id\":\"r9\",\"mpiId\":\"m1001\",\"orgId\":\"o1\","
                + "\"organizationName\":\"武汉市中心医院\",\"localDeptId\":\"d21\",\"regDeptName\":\"普外科门诊\",\"deptRegName\":\"普外科门诊\","
                + "\"doctorName\":\"\",\"regName\":\"张三\",\"regDt\":\"2024-10-01 10:00:00\",\"startDt\":\"2099-01-05 08:00:00\","
                + "\"endDt\":\"2099-01-05 17:00:00\",\"status\":\"2\",\"seqId\":\"420100001|d21|r21||p4_2099-01-05|1\"}"));
        // The server's own data contributes two hospital records; with the seeded "r9" appended,
        // page type 0 is expected to hold three.
        AppointHistroyActivityV2 history = Robolectric.buildActivity(AppointHistroyActivityV2.class).setup().get();
        idle();
        FragmentHistoryAppointV2 all = page(history, 0);
        assertEquals(3, all.getAdapter().getList().size());
        // 已就诊未评价的一条记在“待评价”上
        TextView badge = (TextView) history.findViewById(R.id.evaluate_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Exactly one stored visit is counted as awaiting evaluation; "r9" is not counted.
        assertEquals("1", badge.getText().toString());

        // 搜索（在第一个标签“医院挂号”上读医院挂号的记录）
        history.findViewById(R.id.tv_indicator1).performClick();
        history.findViewById(R.id.iv_search).performClick();
        SearchAppointHistoryActivity search = open(history, SearchAppointHistoryActivity.class);
        ((EditText) search.findViewById(R.id.edt_appoint_search)).setText("心血管");
        // The count is read straight after `setText`, so filtering is expected to happen
        // synchronously as the text changes.
        assertEquals(1, ((ListView) search.findViewById(R.id.lv_result)).getAdapter().getCount());

        clickRecord(all, "r9", R.id.content);
        AppointDetailActivity detail = open(history, AppointDetailActivity.class);
        // The seeded status "2" is expected to read as a successful appointment, which is why
        // cancelling is offered.
        assertEquals("预约状态:预约成功", ((TextView) detail.findViewById(R.id.tv_expalin)).getText().toString());
        TextView action = (TextView) detail.findViewById(R.id.tv_top);
        assertEquals("取消预约", action.getText().toString());
        action.performClick();
        // Cancelling needs confirmation in the dialog; the request is sent only after `tv_confirm`
        // is clicked, and `idle()` lets it finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();

        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Index 2 is "r9", because it was appended after the two stored records; the server is
        // expected to have rewritten its status to "5".
        assertEquals("5", server.data().getJSONArray("appointments").getJSONObject(2).getString("status"));
    }

    @Test
    public void payingAnAppointmentOnlineOpensTheCashierWithAnUnpaidTrade() {
        server.data().getJSONArray("appointments").add(JSONObject.parseObject("{\"id\":\"r9\",\"mpiId\":\"m1001\",\"orgId\":\"o1\","
                + "\"organizationName\":\"武汉市中心医院\",\"regDeptName\":\"普外科门诊\",\"deptRegName\":\"普外科门诊\",\"doctorName\":\"\","
                + "\"regName\":\"张三\",\"startDt\":\"2099-01-05 08:00:00\",\"endDt\":\"2099-01-05 17:00:00\",\"status\":\"1\","
                + "\"payStatus\":\"01\",\"payWay\":\"02\",\"charge\":\"4.50\"}"));
        AppointHistroyActivityV2 history = Robolectric.buildActivity(AppointHistroyActivityV2.class).setup().get();
        idle();
        // The click goes to the row's pay button, not to the row itself, so no detail screen is
        // opened.
        clickRecord(page(history, 0), "r9", R.id.apppoint_pay);
        idle();
        Intent cashier = shadowOf(history).getNextStartedActivity();
        assertEquals(PaymentTomolianWebActivity.class.getName(), cashier.getComponent().getClassName());
        JSONObject trade = server.data().getJSONArray("payTrades").getJSONObject(0);
        // The cashier gets a query string built from the trade the server just created and from
        // the record's charge: "4.50" is seeded and comes back unchanged as `totalFee`.
        assertEquals("tradeNo=" + trade.getString("tradeNo") + "&totalFee=4.50", cashier.getStringExtra("data"));
        assertEquals("0", trade.getString("status"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void familyServiceAppointmentsAreListedFoundAndAPendingOneCancelled() {
        AppointHistroyActivityV2 history = Robolectric.buildActivity(AppointHistroyActivityV2.class).setup().get();
        // Switches to the family-service tab before `idle()`, so that tab's fragment is the one
        // that loads.
        history.findViewById(R.id.tv_indicator2).performClick();
        idle();
        FragmentServiceHistory services = null;
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            // Keeps the last `FragmentServiceHistory` found. If there is none, `services` stays
            // null and the next line fails with a NullPointerException.
            services = f instanceof FragmentServiceHistory ? (FragmentServiceHistory) f : services;
        }
        // 家人 (张小明) 的预约, 新的在前
        List<OrderRecoedVo> records = services.getAdapter().getList();
        assertEquals(2, records.size());
        assertEquals("儿童健康体检", records.get(0).serviceName);
        // The older record is cancelled already; only the newer one can still be cancelled.
        assertEquals("已取消", records.get(1).giveState().second);

        // 搜索（在第二个标签“家医服务”上读家医服务的记录）
        history.findViewById(R.id.tv_indicator2).performClick();
        history.findViewById(R.id.iv_search).performClick();
        SearchServiceAppointHistoryActivity search = open(history, SearchServiceAppointHistoryActivity.class);
        ListView found = (ListView) search.findViewById(R.id.lv_result);
        ((EditText) search.findViewById(R.id.edt_appoint_search)).setText("随访");
        // "随访" matches one record. Changing the text to "体检" then makes position 0 the
        // health-check record that is opened next.
        assertEquals(1, found.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.edt_appoint_search)).setText("体检");
        // Passes a null view and id 0; the item click is expected to rely only on the position.
        found.performItemClick(null, 0, 0);
        OrderDetailsActivity detail = open(search, OrderDetailsActivity.class);
        detail.findViewById(R.id.tv_del).performClick();
        idle();
        // Index 0 of the server's array is expected to be the record just cancelled, with
        // `apptStatus` now "3"; the cancel button hides once that is done.
        assertEquals("3", server.data().getJSONArray("serviceAppointments").getJSONObject(0).getString("apptStatus"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_del).getVisibility());

        // 从详情回到搜索、再回到记录页: 重取
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), null);
        idle();
        // The first record, which was pending before, now reads as cancelled, which proves the
        // list was reloaded and not just kept.
        assertEquals("已取消", ((List<OrderRecoedVo>) services.getAdapter().getList()).get(0).giveState().second);
    }

    @Test
    public void aVisitIsEvaluatedThenAppendedToAndTheEvaluationShown() {
        // The detail screen is built straight from an Intent carrying the "vo" extra, without
        // going through the list. Record "r2" is expected to be an attended visit on the server.
        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class,
                new Intent().putExtra("vo", visit("r2"))).setup().get();
        idle();
        assertEquals("预约状态:已就诊", ((TextView) detail.findViewById(R.id.tv_expalin)).getText().toString());
        detail.findViewById(R.id.tv_top).performClick();
        EvaluateInfoActivity evaluate = open(detail, EvaluateInfoActivity.class);
        evaluate.findViewById(R.id.tv_submit).performClick();
        // Submitting with no rating is refused with this toast and nothing is saved, so
        // `evaluations` stays empty until the next submit.
        assertEquals("请为本次就诊打分", ShadowToast.getTextOfLatestToast());
        ((CustomRatingBar) evaluate.findViewById(R.id.crb_star)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_feedback)).setText("医生很耐心");
        evaluate.findViewById(R.id.tv_submit).performClick();
        idle();
        assertTrue(evaluate.isFinishing());
        JSONObject saved = server.data().getJSONArray("evaluations").getJSONObject(0);
        // The saved evaluation is the first entry; the rating of 4 is stored as the integer
        // `level`.
        assertEquals(4, saved.getIntValue("level"));
        assertEquals("医生很耐心", saved.getString("content"));

        // 评价过的：可追加一次
        AppointHistoryVo evaluated = visit("r2");
        // With `evaluationFlag` set, the bottom button offers one appended evaluation instead of a
        // first one.
        evaluated.evaluationFlag = true;
        detail = Robolectric.buildActivity(AppointDetailActivity.class, new Intent().putExtra("vo", evaluated)).setup().get();
        idle();
        TextView more = (TextView) detail.findViewById(R.id.tv_bottom);
        assertEquals("追加评价", more.getText().toString());
        more.performClick();
        Intent toAppend = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The append screen is built from the exact Intent the detail started for result, so it
        // gets the same extras.
        EvaluateInfoActivity append = Robolectric.buildActivity(EvaluateInfoActivity.class, toAppend).setup().get();
        ((EditText) append.findViewById(R.id.et_feedback)).setText("复诊时血压已正常");
        append.findViewById(R.id.tv_submit).performClick();
        idle();
        // Feeding the append screen's result code back to the detail is what makes the detail
        // relabel its button.
        shadowOf(detail).receiveResult(toAppend, shadowOf(append).getResultCode(), null);
        idle();

        more = (TextView) detail.findViewById(R.id.tv_bottom);
        assertEquals("查看评价", more.getText().toString());
        more.performClick();
        EvaluateInfoDetailActivity shown = open(detail, EvaluateInfoDetailActivity.class);
        assertEquals("医生很耐心", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        // The appended text has no fixed view id here, so the whole window is searched for it.
        assertTrue(withText(shown.getWindow().getDecorView(), "复诊时血压已正常") != null);
        assertEquals(4f, ((CustomRatingBar) shown.findViewById(R.id.crb_star)).getRating(), 0f);
    }
}
