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
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.LoggedInTestSupport;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.pub.activity.my.servicerecord.ServiceDetailActivity;
import com.dallavan.hcn.pub.activity.my.servicerecord.ServiceHistoryListActivity;
import com.dallavan.hcn.pub.activity.my.servicerecord.ServiceListActivity;
import com.dallavan.hcn.pub.activity.servicerecord.ServiceEvaluateActivity;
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
import java.util.Calendar;

/**
 * 签约服务包：服务记录（服务包、服务项、执行记录与评价）与预约服务项（家医预约）。
 * ServiceListActivity 与 ServiceAppointActivity 在程序里没有打开它们的界面，从 Intent 打开
 * （前者读 "Key1" 家人的 mpiId，后者读 "key1" 签约的团队）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ServicePackageTest extends LoggedInTestSupport {

    /** 列表（ListView / RecyclerView）里显示 text 的那一行 */
    static View row(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void serviceRecordsGoFromThePackageToItsItemsAndToTheVisitsOfAnItemWhichCanBeEvaluated() {
        ServiceListActivity packs = Robolectric.buildActivity(ServiceListActivity.class,
                new Intent(AppApplication.getAppContext(), ServiceListActivity.class).putExtra("Key1", "m1011")).setup().get();
        idle();
        assertNotNull(withText(packs.getWindow().getDecorView(), "儿童保健服务包"));
        row(packs, "基础服务包").performClick();
        ServiceHistoryListActivity items = open(packs, ServiceHistoryListActivity.class);
        assertEquals("服务周期：2024-11-01--2099-10-31", ((TextView) items.findViewById(R.id.time)).getText().toString());
        View followUp = row(items, "上门随访");
        assertEquals("4", ((TextView) followUp.findViewById(R.id.sum)).getText().toString());
        // 一次也没用过的服务项没有记录
        while (shadowOf(items).getNextStartedActivity() != null) {
            // 先前（登录时）打开的界面
        }
        followUp.performClick();
        assertEquals("暂无服务记录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(items).getNextStartedActivity());

        row(items, "儿童健康体检").performClick();
        ServiceDetailActivity detail = open(items, ServiceDetailActivity.class);
        View visit = row(detail, "身高、体重、视力正常");
        assertEquals("上门服务", ((TextView) visit.findViewById(R.id.tv_way)).getText().toString());
        assertEquals("2024-11-10", ((TextView) visit.findViewById(R.id.tv_time)).getText().toString());
        visit.findViewById(R.id.tv_evaluate).performClick();
        Intent toEvaluate = shadowOf(detail).getNextStartedActivityForResult().intent;
        ServiceEvaluateActivity evaluate = Robolectric.buildActivity(ServiceEvaluateActivity.class, toEvaluate).setup().get();
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("医生很耐心");
        evaluate.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(evaluate.isFinishing());
        JSONObject exe = server.data().getJSONArray("serviceExecs").getJSONObject(0);
        assertEquals("1", exe.getString("evaluateFalg"));
        assertEquals("医生很耐心", exe.getString("evaluateContent"));
        shadowOf(detail).receiveResult(toEvaluate, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.GONE, row(detail, "身高、体重、视力正常").findViewById(R.id.tv_evaluate).getVisibility());
    }

    @Test
    public void booksAServiceItemOfASignedPackageForAChosenDayAndRefusesBookingItTwice() {
        TeamModel team = new TeamModel();
        team.teamId = "t1";
        team.teamName = "汉兴街家医一团队";
        team.orgId = "o3";
        ServiceAppointActivity appoint = Robolectric.buildActivity(ServiceAppointActivity.class,
                new Intent(AppApplication.getAppContext(), ServiceAppointActivity.class).putExtra("key1", team)).setup().get();
        idle();
        // 已完成的服务包不在可预约之列
        assertNull(withText(appoint.getWindow().getDecorView(), "儿童保健服务包"));
        row(appoint, "基础服务包").performClick();
        ChooseServiceItemActivity choose = open(appoint, ChooseServiceItemActivity.class);
        assertNotNull(withText(choose.getWindow().getDecorView(), "可享受次数：1次"));
        View confirm = withText(choose.getWindow().getDecorView(), "确定");
        confirm.performClick();
        assertEquals("请选择服务项", ShadowToast.getTextOfLatestToast());
        row(choose, "儿童健康体检").performClick();
        confirm.performClick();
        idle();
        ServiceAppointConfirmActivity form = open(choose, ServiceAppointConfirmActivity.class);
        assertEquals("张小明", ((TextView) form.findViewById(R.id.regUser)).getText().toString());
        assertEquals("汉兴街家医一团队", ((TextView) form.findViewById(R.id.serviceTeam)).getText().toString());
        assertEquals("儿童健康体检", ((TextView) form.findViewById(R.id.serviceTerm)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        assertEquals("请选择服务时间~", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.serviceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String date = String.format("%tF", day);
        assertEquals(date, ((TextView) form.findViewById(R.id.serviceDate)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_remark)).setText("上午在家");
        form.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        Intent toHistory = shadowOf(form).getNextStartedActivity();
        assertEquals(AppointHistroyActivityV2.class.getName(), toHistory.getComponent().getClassName());
        JSONArray appts = server.data().getJSONArray("serviceAppointments");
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
        confirm.performClick();
        idle();
        assertNull(shadowOf(choose).getNextStartedActivity());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(withText(refused.getWindow().getDecorView(), "当前服务项暂不可预约，请确认是否已被该家人预约"));
    }
}
