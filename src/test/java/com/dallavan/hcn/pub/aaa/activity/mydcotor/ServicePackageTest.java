/*
 * Drives the signed service package screens end to end in Robolectric against the platform server
 * that the logged-in test base provides. Each test builds an activity, lets the main looper run so
 * its requests return, and walks to the next screen through the intent the previous screen
 * started. It then checks both the drawn views and the records the server now holds. Screens that
 * return a result are built by hand from the started intent, and their result is fed back with
 * receiveResult, so the order is always build, act, then deliver. The row helper lets every test
 * click list entries by their visible text.
 */
package com.dallavan.hcn.pub.aaa.activity.mydcotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.LoggedInTestSupport;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDoctorActivity;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDoctorSubmitActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.IssueEvaluateActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServiceDetailMineActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServiceExeDetailsActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServicePlanOneselfActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServicePlanRecordActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServiceRecordActivity;
import com.dallavan.hcn.pub.activity.familydoctor.service.WaitServiceActivity;
import com.dallavan.hcn.pub.activity.my.servicerecord.ServiceDetailActivity;
import com.dallavan.hcn.pub.activity.my.servicerecord.ServiceHistoryListActivity;
import com.dallavan.hcn.pub.activity.my.servicerecord.ServiceListActivity;
import com.dallavan.hcn.pub.activity.servicerecord.ServiceEvaluateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * 签约服务包：服务记录（服务包、服务项、执行记录与评价）与预约服务项（家医预约）；
 * 我的家医的服务计划与预约家医，“我的”的服务记录及其评价。
 * ServiceListActivity 与 ServiceAppointActivity 在程序里没有打开它们的界面，从 Intent 打开
 * （前者读 "Key1" 家人的 mpiId，后者读 "key1" 签约的团队）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ServicePackageTest extends LoggedInTestSupport {

    /** 列表（ListView / RecyclerView）里显示 text 的那一行 */
    static View row(Activity activity, String text) {
        // Finds the view that shows the text, then climbs its parents until it reaches the direct
        // child of a RecyclerView or AdapterView. That child is the whole row, so clicks land on
        // the row's own handler and not on the inner text view.
        View v = withText(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void serviceRecordsGoFromThePackageToItsItemsAndToTheVisitsOfAnItemWhichCanBeEvaluated() {
        // idle right after setup lets the package request for this member return before the list
        // is read.
        ServiceListActivity packs = Robolectric.buildActivity(ServiceListActivity.class,
                new Intent(AppApplication.getAppContext(), ServiceListActivity.class).putExtra("Key1", "m1011")).setup().get();
        idle();
        assertNotNull(withText(packs.getWindow().getDecorView(), "儿童保健服务包"));
        // Only the basic package row is opened; the finished child care package is just checked to
        // be listed.
        row(packs, "基础服务包").performClick();
        ServiceHistoryListActivity items = open(packs, ServiceHistoryListActivity.class);
        // The period text joins its start and end with a double hyphen after the label.
        assertEquals("服务周期：2024-11-01--2099-10-31", ((TextView) items.findViewById(R.id.time)).getText().toString());
        View followUp = row(items, "上门随访");
        // The sum column of the home follow-up item shows the item's total count of 4.
        assertEquals("4", ((TextView) followUp.findViewById(R.id.sum)).getText().toString());
        // 一次也没用过的服务项没有记录
        while (shadowOf(items).getNextStartedActivity() != null) {
            // 先前（登录时）打开的界面
        }
        // The loop above only discards intents queued earlier. That lets the null check after this
        // click prove the unused item started no screen and only showed a toast.
        followUp.performClick();
        assertEquals("暂无服务记录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(items).getNextStartedActivity());

        row(items, "儿童健康体检").performClick();
        ServiceDetailActivity detail = open(items, ServiceDetailActivity.class);
        View visit = row(detail, "身高、体重、视力正常");
        assertEquals("上门服务", ((TextView) visit.findViewById(R.id.tv_way)).getText().toString());
        assertEquals("2024-11-10", ((TextView) visit.findViewById(R.id.tv_time)).getText().toString());
        // 这次服务的附件图片（平台上的 4201，80x60）来自平台，点开看的也是它
        waitFor(() -> "80x60".equals(pictureSize(visit.findViewById(R.id.image1))));
        // Clicking the loaded picture passes its full upload URL, built on the test server's
        // address, under "key1" to the viewer it starts.
        visit.findViewById(R.id.image1).performClick();
        assertEquals(server.address() + "/hcn-web/upload/4201", shadowOf(detail).getNextStartedActivity().getStringExtra("key1"));
        // The evaluate link starts its screen for a result, so the intent is taken from
        // getNextStartedActivityForResult and the evaluation screen is built from it directly.
        visit.findViewById(R.id.tv_evaluate).performClick();
        Intent toEvaluate = shadowOf(detail).getNextStartedActivityForResult().intent;
        ServiceEvaluateActivity evaluate = Robolectric.buildActivity(ServiceEvaluateActivity.class, toEvaluate).setup().get();
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("医生很耐心");
        evaluate.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(evaluate.isFinishing());
        // The submitted evaluation is written onto the first service execution: the flag becomes
        // "1" and the text is kept as typed.
        JSONObject exe = server.data().getJSONArray("serviceExecs").getJSONObject(0);
        assertEquals("1", exe.getString("evaluateFalg"));
        assertEquals("医生很耐心", exe.getString("evaluateContent"));
        // The evaluation screen was built on its own, so its RESULT_OK is handed to the detail
        // page by hand. That makes the detail page reload, after which this visit no longer offers
        // the evaluate link.
        shadowOf(detail).receiveResult(toEvaluate, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, row(detail, "身高、体重、视力正常").findViewById(R.id.tv_evaluate).getVisibility());
    }

    @Test
    public void aMemberWithoutPackagesIsNotShownThoseOfTheMemberBefore() {
        // 张三本人也已签约，但还没有服务包
        JSONArray signs = server.data().getJSONArray("signs");
        // Copies the first sign record and changes its ids and member, so the user is signed but
        // owns no package. fluentPut returns the same object, so the changes chain onto the clone
        // before it is added.
        signs.add(signs.getJSONObject(0).clone().fluentPut("applyId", "7002").fluentPut("signId", 9002).fluentPut("mpiId", "m1001"));
        ServiceListActivity packs = Robolectric.buildActivity(ServiceListActivity.class,
                new Intent(AppApplication.getAppContext(), ServiceListActivity.class).putExtra("Key1", "m1011")).setup().get();
        idle();
        android.widget.ListView list = (android.widget.ListView) packs.findViewById(R.id.list);
        // The child's list holds its two packages before the member is switched.
        assertEquals(2, list.getAdapter().getCount());
        ((ViewGroup) packs.findViewById(R.id.ll_head)).getChildAt(1).performClick();
        // The second header entry switches to the other member. The list must become empty with a
        // toast, and must not keep showing the child's two packages.
        idle();
        assertEquals("没有服务包", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void booksAServiceItemOfASignedPackageForAChosenDayAndRefusesBookingItTwice() {
        // The team is passed as an extra, so only the fields the booking uses are set. Its teamId
        // "t1" reappears later on the stored booking.
        TeamModel team = new TeamModel();
        team.teamId = "t1";
        team.teamName = "汉兴街家医一团队";
        team.orgId = "o3";
        ServiceAppointActivity appoint = Robolectric.buildActivity(ServiceAppointActivity.class,
                new Intent(AppApplication.getAppContext(), ServiceAppointActivity.class).putExtra("key1", team)).setup().get();
        idle();
        // 已完成的服务包不在可预约之列
        assertNull(withText(appoint.getWindow().getDecorView(), "儿童保健服务包"));
        // Only packages still in force are listed, and the basic package opens its bookable items.
        row(appoint, "基础服务包").performClick();
        ChooseServiceItemActivity choose = open(appoint, ChooseServiceItemActivity.class);
        // The item shows the single use still left.
        assertNotNull(withText(choose.getWindow().getDecorView(), "可享受次数：1次"));
        View confirm = withText(choose.getWindow().getDecorView(), "确定");
        // Confirming before an item is chosen only shows a toast and opens nothing.
        confirm.performClick();
        assertEquals("请选择服务项", ShadowToast.getTextOfLatestToast());
        row(choose, "儿童健康体检").performClick();
        confirm.performClick();
        idle();
        ServiceAppointConfirmActivity form = open(choose, ServiceAppointConfirmActivity.class);
        assertEquals("张小明", ((TextView) form.findViewById(R.id.regUser)).getText().toString());
        assertEquals("汉兴街家医一团队", ((TextView) form.findViewById(R.id.serviceTeam)).getText().toString());
        assertEquals("儿童健康体检", ((TextView) form.findViewById(R.id.serviceTerm)).getText().toString());
        // Submitting without a service date is refused with a toast before any request is sent.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请选择服务时间~", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.serviceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moving three days ahead keeps the chosen day in the future on whatever day the test
        // runs. Calendar months are zero-based, which is the form updateDate expects.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // %tF formats the calendar as year-month-day with hyphens, the same form the date field
        // shows and the booking stores in apptExeDate.
        String date = String.format("%tF", day);
        assertEquals(date, ((TextView) form.findViewById(R.id.serviceDate)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_remark)).setText("上午在家");
        form.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // After a successful booking the form moves on to the appointment history screen.
        Intent toHistory = shadowOf(form).getNextStartedActivity();
        assertEquals(AppointHistroyActivityV2.class.getName(), toHistory.getComponent().getClassName());
        JSONArray appts = server.data().getJSONArray("serviceAppointments");
        // The new booking is the last entry. Its signServiceId 5011 and signId 9001 come from the
        // chosen item and the sign, its member from the "Key1" child, and its status starts at
        // "0".
        JSONObject booked = appts.getJSONObject(appts.size() - 1);
        assertEquals(date, booked.getString("apptExeDate"));
        assertEquals("m1011", booked.getString("mpiId"));
        assertEquals("5011", booked.getString("signServiceId"));
        assertEquals("9001", booked.getString("signId"));
        assertEquals("t1", booked.getString("teamId"));
        assertEquals("上午在家", booked.getString("remark"));
        assertEquals("0", booked.getString("apptStatus"));

        // 同一服务项已有待确认的预约：不能再约
        while (shadowOf(choose).getNextStartedActivity() != null) {
            // 先打开过的确认页
        }
        // The loop above dropped the confirmation screen's intent. The same selected item is
        // confirmed again, and this time no screen opens; only the refusing dialog appears.
        confirm.performClick();
        idle();
        assertNull(shadowOf(choose).getNextStartedActivity());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(withText(refused.getWindow().getDecorView(), "当前服务项暂不可预约，请确认是否已被该家人预约"));
    }

    private static String text(View screen, int id) {
        // Reads the text of a TextView found by id inside any view, whether a row or a whole
        // window.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myServiceRecordsOpenAVisitWhichIsRatedAndEvaluatedOnce() {
        // Reaches the user's service records as a user would: home screen, then the "my" tab, then
        // the service history entry.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.rl_service_history).performClick();
        ServiceRecordActivity records = open(home, ServiceRecordActivity.class);
        // PtrFrameLayout shows this message in place of its content when it cannot find the
        // content view. Its absence means the record list really rendered.
        assertNull(withText(records.getWindow().getDecorView(),
                "The content view in PtrFrameLayout is empty. Do you forget to specify its id in xml layout file?"));
        // 本人连同家人的服务记录
        View visit = row(records, "儿童健康体检");
        // The record belongs to a family member, so the row shows that member's name and waits for
        // an evaluation.
        assertEquals("张小明", text(visit, R.id.tv_service_name));
        assertEquals("待评价", text(visit, R.id.tv_service_state));
        visit.performClick();
        ServiceDetailMineActivity detail = open(records, ServiceDetailMineActivity.class);
        assertEquals("基础服务包", text(detail.getWindow().getDecorView(), R.id.tv_package));
        assertEquals("上门服务", text(detail.getWindow().getDecorView(), R.id.tv_mode));
        assertEquals("2024-11-10", text(detail.getWindow().getDecorView(), R.id.tv_time));

        detail.findViewById(R.id.tv_evaluate).performClick();
        Intent toEvaluate = shadowOf(detail).getNextStartedActivityForResult().intent;
        IssueEvaluateActivity evaluate = Robolectric.buildActivity(IssueEvaluateActivity.class, toEvaluate).setup().get();
        idle();
        ViewGroup items = (ViewGroup) evaluate.findViewById(R.id.layApp);
        // The evaluation template has two rated items, each drawn as a child of layApp.
        assertEquals(2, items.getChildCount());
        // One star is taken as 16dp turned into pixels by the screen density. An ACTION_UP at 3.5
        // star widths and half a star high falls inside the fourth star. So the first item reads
        // "较好" and is stored with level "4.0".
        float star = 16 * evaluate.getResources().getDisplayMetrics().density;
        items.getChildAt(0).findViewById(R.id.crb_star).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, star * 3.5f, star / 2, 0));
        assertEquals("较好", text(items.getChildAt(0), R.id.tv_evaluate_state));
        ((EditText) evaluate.findViewById(R.id.et_feedback)).setText("医生很耐心");
        evaluate.findViewById(R.id.tv_submit).performClick();
        idle();
        assertTrue(evaluate.isFinishing());
        // The whole evaluation is stored under the first execution, with the feedback text and one
        // entry per rated item.
        JSONObject saved = server.data().getJSONArray("serviceExecs").getJSONObject(0).getJSONObject("evaluation");
        assertEquals("医生很耐心", saved.getString("content"));
        assertEquals("服务态度", saved.getJSONArray("list").getJSONObject(0).getString("content"));
        assertEquals("4.0", saved.getJSONArray("list").getJSONObject(0).getString("level"));

        // Delivering the result makes the detail page reload. It hides the evaluate link and shows
        // the stored feedback in its item area.
        shadowOf(detail).receiveResult(toEvaluate, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, detail.findViewById(R.id.tv_evaluate).getVisibility());
        assertNotNull(withText(detail.findViewById(R.id.layApp), "医生很耐心"));
        // 服务记录收到评价后重取
        assertEquals("已评价", text(row(records, "儿童健康体检"), R.id.tv_service_state));
    }

    @Test
    public void aFirstEvaluationRatesTheFirstItemsOfATemplateThatAlsoAllowsARepeat() {
        // 模板也允许再次评价, 再评的是另一项
        server.data().getJSONArray("evaluationDefines").getJSONObject(0).fluentPut("addEvaluationFlag", 1).fluentPut("appendInputFlag", 1)
                .put("addevaluationItems", new JSONArray().fluentAdd(new JSONObject().fluentPut("itemId", "3").fluentPut("defineId", "1").fluentPut("content", "服务效果")));
        // The template now also allows a second evaluation with its own item "3". The first
        // evaluation must still show and submit only the two first-round items. Nothing is rated
        // before submitting, and the second stored entry is item "2".
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.rl_service_history).performClick();
        ServiceRecordActivity records = open(home, ServiceRecordActivity.class);
        row(records, "儿童健康体检").performClick();
        ServiceDetailMineActivity detail = open(records, ServiceDetailMineActivity.class);
        detail.findViewById(R.id.tv_evaluate).performClick();
        IssueEvaluateActivity evaluate = Robolectric.buildActivity(IssueEvaluateActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ViewGroup items = (ViewGroup) evaluate.findViewById(R.id.layApp);
        assertEquals(2, items.getChildCount());
        assertEquals("服务态度", text(items.getChildAt(0), R.id.tv_evaluate_name));
        evaluate.findViewById(R.id.tv_submit).performClick();
        idle();
        assertTrue(evaluate.isFinishing());
        JSONArray rated = server.data().getJSONArray("serviceExecs").getJSONObject(0).getJSONObject("evaluation").getJSONArray("list");
        assertEquals(2, rated.size());
        assertEquals("2", rated.getJSONObject(1).getString("itemId"));
        assertEquals("专业水平", rated.getJSONObject(1).getString("content"));
    }

    @Test
    public void theServicePlanOfMyFamilyDoctorShowsThePlannedAndTheServedVisits() {
        // The member whose family doctor is shown comes from the "mpiId" extra.
        MyDoctorActivity myDoctor = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("mpiId", "m1011")).setup().get();
        idle();
        myDoctor.findViewById(R.id.rl_service_plan).performClick();
        ServicePlanOneselfActivity plan = open(myDoctor, ServicePlanOneselfActivity.class);
        // 每行占满列表：已执行的在前, 再往下是待执行的
        View served = row(plan, "计划时间：2024-11-10");
        // The visit already served is listed first and marked as served.
        assertEquals("已服务", text(served, R.id.tv_state));
        served.performClick();
        ServiceExeDetailsActivity done = open(plan, ServiceExeDetailsActivity.class);
        // The served visit shows who performed it, the exact service time and the doctor's
        // reminder, and it can still be evaluated.
        assertEquals("王医生", text(done.getWindow().getDecorView(), R.id.tv_exeName));
        assertEquals("2024-11-10 09:30:00", text(done.getWindow().getDecorView(), R.id.tv_service_time));
        assertEquals("请带上儿童保健手册", text(done.getWindow().getDecorView(), R.id.tv_docRemind));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_evaluate).getVisibility());

        ((RecyclerView) plan.findViewById(R.id.recyclerview)).scrollToPosition(1);
        // Each row fills the list, so the list is scrolled to the second row and laid out before
        // the planned visit can be found.
        idle();
        View planned = row(plan, "计划时间：2027-05-10");
        assertEquals("待服务", text(planned, R.id.tv_state));
        // The planned row joins the package name and the item name with three spaces.
        assertEquals("基础服务包   儿童健康体检", text(planned, R.id.tv_service_time));
        planned.performClick();
        WaitServiceActivity waiting = open(plan, WaitServiceActivity.class);
        assertEquals("张小明", text(waiting.getWindow().getDecorView(), R.id.tv_object));
        assertEquals("2027-05-10", text(waiting.getWindow().getDecorView(), R.id.tv_plan_time));
        assertEquals("请空腹前来", text(waiting.getWindow().getDecorView(), R.id.tv_docRemind));
    }

    @Test
    public void reservesTheFamilyDoctorForAPlannedVisitOfAServiceItemOnlyOnce() {
        MyDoctorActivity myDoctor = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("mpiId", "m1011")).setup().get();
        idle();
        myDoctor.findViewById(R.id.ll_reserve).performClick();
        OrderDoctorActivity order = open(myDoctor, OrderDoctorActivity.class);
        assertNotNull(withText(order.getWindow().getDecorView(), "剩余：1次"));
        ((View) withText(order.getWindow().getDecorView(), "上门随访").getParent()).performClick();
        // The intent is kept because a second submit page is built from it at the end of the test.
        Intent toSubmit = shadowOf(order).getNextStartedActivity();
        OrderDoctorSubmitActivity submit = Robolectric.buildActivity(OrderDoctorSubmitActivity.class, toSubmit).setup().get();
        assertEquals("张小明", text(submit.getWindow().getDecorView(), R.id.tv_name));

        submit.findViewById(R.id.rl_plan).performClick();
        Intent toPlans = shadowOf(submit).getNextStartedActivityForResult().intent;
        // The plan chooser returns its pick as a result. After the row click finishes it, its
        // result code and intent are passed to the submit page by hand, and the page then shows
        // the chosen plan.
        ServicePlanRecordActivity plans = Robolectric.buildActivity(ServicePlanRecordActivity.class, toPlans).setup().get();
        idle();
        row(plans, "2027-03-01").performClick();
        assertTrue(plans.isFinishing());
        shadowOf(submit).receiveResult(toPlans, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        assertEquals("2027-03-01计划", text(submit.getWindow().getDecorView(), R.id.tv_plan));
        submit.findViewById(R.id.rl_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) submit.findViewById(R.id.et_feedback)).setText("上午在家");
        submit.findViewById(R.id.tv_submit).performClick();
        idle();
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isFinishing());
        JSONArray appts = server.data().getJSONArray("serviceAppointments");
        JSONObject booked = appts.getJSONObject(appts.size() - 1);
        // The booking stores its date under the field name "servceDate" as the server data spells
        // it. It also stores the chosen plan 603 and the item 5012.
        assertEquals(String.format("%tF", day), booked.getString("servceDate"));
        assertEquals("5012", booked.getString("signServiceId"));
        assertEquals("603", booked.getString("execPlanId"));
        assertEquals("9001", booked.getString("signId"));
        assertEquals("0", booked.getString("apptStatus"));
        // The third execution plan now carries the new appointment's id, 1, which links the plan
        // to the booking.
        assertEquals(1, server.data().getJSONArray("execPlans").getJSONObject(2).getIntValue("apptId"));

        // 已有待确认的预约: 不能再约
        OrderDoctorSubmitActivity again = Robolectric.buildActivity(OrderDoctorSubmitActivity.class, toSubmit).setup().get();
        again.findViewById(R.id.tv_submit).performClick();
        idle();
        assertEquals("您已经预约过该服务！", ShadowToast.getTextOfLatestToast());
        assertEquals(appts.size(), server.data().getJSONArray("serviceAppointments").size());
    }
}
