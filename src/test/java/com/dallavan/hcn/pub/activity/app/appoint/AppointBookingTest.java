/*
 * Robolectric tests of appointment booking against a local PlatformServer. They drive the real
 * screens, opening each next activity from the intent its predecessor started, and assert both the
 * UI and the appointments that the server records. startServer seeds a location, marks the notice
 * and guide keys as seen in TPreferences, and runs AsyncTasks inline. stopServer clears the
 * session so every test starts as a visitor. The scenarios cover a visitor who logs in during
 * booking, a source taken in the meantime, browsing by standard department, the distance and grade
 * filters, the older by-department entry, and department search. The public static helpers (idle,
 * open, withText, logInAsZhangSan) are written to be reused.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.TPreferences;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosAndDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByStandardDeptActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointSuccessActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.app.appoint.search.SearchAppointDeptActivity;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity1;
import com.dallavan.hcn.pub.fragment.appoint.FragmentHistoryAppointV2;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.dallavan.hcn.pub.model.StandardDeptModelVo;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/**
 * 预约挂号：从首页找医院、科室、医生、号源，提交预约
 */
@RunWith(RobolectricTestRunner.class)
public class AppointBookingTest {
    /**
     * The server is replaced for each test, and tests change its data() to set up competing
     * bookings, levels or extra departments.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 启动页写下的位置；预约须知已同意过，各页的新手引导已看过
        Context context = RuntimeEnvironment.getApplication();
        // Both coordinates are stored as strings under the keys the start page writes; the
        // distances quoted in the tests are measured from this point.
        SessionData.setObject(context, "SP_LATITUDE", "30.5928");
        SessionData.setObject(context, "SP_LONGITUDE", "114.3055");
        for (String key : new String[] {"firstAppoint", "appoint_hos", "appoint_dept", "appoint_standardhos", "appoint_standarddoc"}) {
            TPreferences.getInstance().setStringData(key, "1");
        }
    }

    @After
    public void stopServer() {
        // The session is cleared before the server stops, so no logged-in user carries over to the
        // next test.
        AppApplication.clearSession();
        server.stop();
    }

    public static void idle() {
        // This runs only main-looper tasks that are already due and does not advance the clock;
        // pickDistance and the grade test advance it explicitly where animations need it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 打开 from 刚启动的页面 */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity pops the intent, so each call to open consumes one launch; the
        // intent is then passed to buildActivity so its extras reach the new screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    static void clickItem(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The row view comes from the adapter rather than from the list's laid-out children, and
        // the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    public static View withText(View v, String text) {
        // Matching uses contains, so a partial text is enough; buttons and edit fields count
        // because they are TextViews.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        // The search is depth-first in child order and returns the first match, or null when the
        // subtree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 医生主页（号源）：王医生在市中心医院消化内科，每天一个号 */
    private DoctorActivity1 doctorPage() {
        // DoctorActivity1 reads this DeptModelVo from the "data" extra; the org, hospital code,
        // department and local doctor id together pick out the doctor whose sources are shown.
        DeptModelVo dept = new DeptModelVo();
        dept.orgId = "o1";
        dept.hosOrgCode = "420100001";
        dept.localDeptId = "d12";
        dept.regDeptName = "消化内科门诊";
        dept.localDoctorId = "ld2";
        DoctorActivity1 page = Robolectric.buildActivity(DoctorActivity1.class, new Intent().putExtra("data", dept)).setup().get();
        idle();
        return page;
    }

    private LoginActivity logIn(Activity from) {
        // The doctor page starts login for a result, so the intent is taken from the for-result
        // queue rather than the plain started queue.
        Intent toLogin = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        // The login screen's result code is fed back to the doctor page so that its result handler
        // can continue the interrupted booking.
        shadowOf(from).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        idle();
        return login;
    }

    @Test
    public void visitorBooksFromHomeThroughHospitalDeptAndDoctorAndLogsInOnTheWay() {
        // No login happens before this point, so the home screen is used as a visitor.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rl_appointment_register).performClick();
        AppointByHosAndDeptActivity byHos = open(home, AppointByHosAndDeptActivity.class);
        // 最近的开通预约的医院在前
        ListView hospitals = (ListView) byHos.findViewById(R.id.lv_hospitals);
        // The check looks at the first TextView in row 0 that contains "医院", and expects the
        // nearest hospital open for booking.
        assertEquals("武汉市中心医院", ((TextView) withText(hospitals.getAdapter().getView(0, null, hospitals), "医院")).getText().toString());
        clickItem(byHos, R.id.lv_hospitals, 0);

        DeptInHosActivity depts = open(byHos, DeptInHosActivity.class);
        ListView subDepts = (ListView) depts.findViewById(R.id.list_subdept);
        assertEquals(2, subDepts.getAdapter().getCount());
        clickItem(depts, R.id.list_subdept, 0);

        AppointChooseDoctorActivity doctors = open(depts, AppointChooseDoctorActivity.class);
        ListView doctorList = (ListView) doctors.findViewById(R.id.lv_doctors);
        assertTrue(withText(doctorList.getAdapter().getView(0, null, doctorList), "李医生") != null);
        clickItem(doctors, R.id.lv_doctors, 0);

        DoctorActivity1 doctor = open(doctors, DoctorActivity1.class);
        ListView sources = (ListView) doctor.findViewById(R.id.lv_sources);
        // Seven source rows are expected for this doctor.
        assertEquals(7, sources.getAdapter().getCount());
        // 游客点号源：先登录，登录后接着预约
        sources.getAdapter().getView(0, null, sources).performClick();
        logIn(doctor);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // After login, the confirmation dialog names the logged-in patient, which shows that the
        // booking resumed with the new session.
        assertTrue(((TextView) confirm.findViewById(R.id.tv_content)).getText().toString().startsWith("就诊人：张三"));
        confirm.findViewById(R.id.tv_confirm).performClick();
        idle();

        AppointSuccessActivity success = open(doctor, AppointSuccessActivity.class);
        assertEquals("李医生", ((TextView) success.findViewById(R.id.tv_doctor)).getText().toString());
        assertEquals("到院支付", ((TextView) success.findViewById(R.id.tv_pay_type)).getText().toString());
        JSONArray appointments = server.data().getJSONArray("appointments");
        JSONObject booked = appointments.getJSONObject(appointments.size() - 1);
        // The booked source id is "p1_" followed by tomorrow's date in LocalDate's ISO form. The
        // mpiId matches the account used in logIn, and status "2" is the value the server stores
        // for this booking.
        assertEquals("p1_" + LocalDate.now().plusDays(1), booked.getString("sourceId"));
        assertEquals("m1001", booked.getString("mpiId"));
        assertEquals("2", booked.getString("status"));

        // 成功页的“历史预约”：新约的在记录里
        withText(success.findViewById(R.id.actionbar), "历史预约").performClick();
        // The history screen is opened from the action-bar entry found by its text.
        AppointHistroyActivity history = open(success, AppointHistroyActivity.class);
        // The first fragment of the history screen is treated as the full list, and the loop ORs
        // together whether any entry has the new appointment's id.
        FragmentHistoryAppointV2 all = (FragmentHistoryAppointV2) history.getSupportFragmentManager().getFragments().get(0);
        boolean listed = false;
        for (Object vo : all.getAdapter().getList()) {
            listed |= booked.getString("id").equals(((AppointHistoryVo) vo).id);
        }
        assertTrue(listed);
    }

    /** 张三用手机号和密码登录 */
    public static void logInAsZhangSan() {
        // The login screen is built without an intent, so after login it navigates on its own; the
        // asserted mpiId confirms which account the server returned.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        assertEquals("m1001", AppApplication.userInfoVo.mpiId);
        // 登录页回到首页
        shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void theLastSourceTakenMeanwhileIsRefusedAndShownAsFull() {
        logInAsZhangSan();
        DoctorActivity1 doctor = doctorPage();
        ListView sources = (ListView) doctor.findViewById(R.id.lv_sources);
        // Before the competing booking, tomorrow's first row shows one source left.
        assertEquals("余1", ((TextView) sources.getAdapter().getView(0, null, sources).findViewById(R.id.tv_left)).getText().toString());
        // 这时别人约走了明天的最后一个号
        String sourceId = "p3_" + LocalDate.now().plusDays(1);
        // The server already holds an appointment for tomorrow's p3 source made by another patient
        // (m9), so the booking that follows is expected to be refused.
        server.data().getJSONArray("appointments").add(new JSONObject().fluentPut("id", "x1").fluentPut("mpiId", "m9")
                .fluentPut("sourceId", sourceId).fluentPut("status", "2"));
        // The size is recorded so the test can show afterwards that the refused attempt added no
        // record.
        int before = server.data().getJSONArray("appointments").size();

        sources.getAdapter().getView(0, null, sources).performClick();
        // The confirmation dialog appears before any request is made; only its confirm button
        // sends the booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();

        assertEquals("该时段已约满，请选择其他时段", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.data().getJSONArray("appointments").size());
        // No success screen may be started after the refusal.
        assertEquals(null, shadowOf(doctor).getNextStartedActivity());
        // 号源重取后显示约满，再点只提示
        View row = sources.getAdapter().getView(0, null, sources);
        assertEquals("约满", ((TextView) row.findViewById(R.id.tv_left)).getText().toString());
        row.performClick();
        assertEquals("该时段已约满", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void byDepartmentTheStandardDeptLeadsToItsHospitalsAndDoctors() {
        AppointByHosAndDeptActivity home = Robolectric.buildActivity(AppointByHosAndDeptActivity.class).setup().get();
        idle();
        // The second indicator switches the screen to its department tab.
        home.findViewById(R.id.index_indicator2).performClick();
        idle();
        // 一级“内科”下的二级科室
        ListView children = (ListView) home.findViewById(R.id.list_subdept);
        // The first first-level department is expected to have three child departments.
        assertEquals(3, children.getAdapter().getCount());
        clickItem(home, R.id.list_subdept, 0);

        AppointByStandardDeptActivity standard = open(home, AppointByStandardDeptActivity.class);
        assertTrue(withText(standard.findViewById(R.id.actionbar), "心血管内科") != null);
        ListView hospitals = null, doctors = null;
        // Both fragments use the lv_hospitals id. Any fragment that is not
        // FragmentAppointStandardHos is taken as the doctor list, so if there were several, the
        // last one seen would win.
        for (android.support.v4.app.Fragment f : standard.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) f.getView().findViewById(R.id.lv_hospitals);
            if (f instanceof com.dallavan.hcn.pub.activity.app.appoint.area.FragmentAppointStandardHos) {
                hospitals = list;
            } else {
                doctors = list;
            }
        }
        assertEquals(1, hospitals.getAdapter().getCount());
        assertTrue(withText(hospitals.getAdapter().getView(0, null, hospitals), "武汉市中心医院") != null);
        assertEquals(1, doctors.getAdapter().getCount());
        doctors.performItemClick(doctors.getAdapter().getView(0, null, doctors), 0, 0);
        Intent toDoctor = shadowOf(standard).getNextStartedActivity();
        assertEquals(DoctorActivity1.class.getName(), toDoctor.getComponent().getClassName());
        // The doctor screen receives a DeptModelVo under "data" carrying the chosen doctor's local
        // id and name.
        DeptModelVo doctor = (DeptModelVo) toDoctor.getSerializableExtra("data");
        assertEquals("ld1", doctor.localDoctorId);
        assertEquals("李医生", doctor.doctor.name);
    }

    /** 页面上 type 这一页（Fragment）的视图 */
    private static View page(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        // Returns the view of the first fragment that is an instance of type, or null when there
        // is none.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** 在弹出的距离筛选里选第 position 项（全城、500m以内、1km内、2km以内、5km以内） */
    private static void pickDistance(View page, int position) {
        page.findViewById(R.id.rl_distance).performClick();
        idle();
        // The choices come from the latest popup window's list, and the item is clicked with a
        // null view; only the position is needed.
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        choices.performItemClick(null, position, position);
        // 箭头转回的动画走完，不留给下一个测试
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDistanceChosenForTheDeptOrAmongTheDoctorsKeepsTheNearDoctors() {
        AppointByHosAndDeptActivity home = Robolectric.buildActivity(AppointByHosAndDeptActivity.class).setup().get();
        idle();
        home.findViewById(R.id.index_indicator2).performClick();
        idle();
        // 李医生的市中心医院离这里约 1.1 公里
        pickDistance(page(home, com.dallavan.hcn.pub.activity.app.appoint.area.FragmentAppointDept.class), 3);
        clickItem(home, R.id.list_subdept, 0);
        AppointByStandardDeptActivity standard = open(home, AppointByStandardDeptActivity.class);
        View doctors = page(standard, com.dallavan.hcn.pub.activity.app.appoint.area.FragmentAppointStandardDoc.class);
        ListView list = (ListView) doctors.findViewById(R.id.lv_hospitals);
        assertEquals("2km以内", ((TextView) doctors.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // Widening to 5 km (index 4) still leaves the single doctor.
        pickDistance(doctors, 4);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theHospitalsGradeAndDistanceFiltersCombine() {
        // 第一医院（约 3.3 公里）是二级甲等；市中心医院（约 1.1 公里）三级甲等
        server.data().getJSONArray("organizations").stream().map(o -> (JSONObject) o)
                .filter(o -> "o2".equals(o.getString("orgId"))).findFirst().get().put("level", "21");
        // With o2 set to level "21" above, the two hospitals have different grades while both lie
        // within 5 km.
        AppointByHosAndDeptActivity home = Robolectric.buildActivity(AppointByHosAndDeptActivity.class).setup().get();
        idle();
        View hospitals = page(home, com.dallavan.hcn.pub.activity.app.appoint.area.FragmentAppointHos.class);
        ListView list = (ListView) hospitals.findViewById(R.id.lv_hospitals);
        assertEquals(2, list.getAdapter().getCount());
        // 等级菜单：全部、二级甲等、三级甲等；再选 5km 以内，等级仍在
        hospitals.findViewById(R.id.rl_grade).performClick();
        idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list))
                .performItemClick(null, 2, 2);
        // Item 2 of the grade menu is third-level grade A, which leaves only the city central
        // hospital. The later 5 km choice would admit both hospitals, so the final count of one
        // shows that the grade filter is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        pickDistance(hospitals, 4);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("武汉市中心医院", ((HosVo) list.getAdapter().getItem(0)).fullName);
    }

    @Test
    public void oldEntryByDepartmentSwitchesParentAndOpensTheChosenStandardDept() {
        // The older entry lists parent departments in list_dept and their children in
        // list_subdept.
        AppointByDeptActivity byDept = Robolectric.buildActivity(AppointByDeptActivity.class).setup().get();
        idle();
        ListView children = (ListView) byDept.findViewById(R.id.list_subdept);
        assertEquals(3, children.getAdapter().getCount());
        clickItem(byDept, R.id.list_dept, 1);
        // Clicking parent index 1 replaces the children with that parent's single child.
        assertEquals(1, children.getAdapter().getCount());
        children.getAdapter().getView(0, null, children).performClick();
        Intent started = shadowOf(byDept).getNextStartedActivity();
        assertEquals(AppointByStandardDeptActivity.class.getName(), started.getComponent().getClassName());
        // The standard department is passed as a StandardDeptModelVo under "standardDeptModelVo",
        // and the expected id is s21.
        assertEquals("s21", ((StandardDeptModelVo) started.getSerializableExtra("standardDeptModelVo")).stardardDeptId);
    }

    @Test
    public void searchingADepartmentOfTheHospitalLeadsToItsDoctors() {
        // 别家医院的同名科室排在前面，占满搜索的第一页（50 条）
        JSONArray all = server.data().getJSONArray("depts");
        // Fifty same-named departments of the other hospital are inserted at the front, which
        // fills the first 50-result page. A search that did not filter by hospital would therefore
        // return them instead of the expected two.
        for (int i = 0; i < 50; i++) {
            all.add(0, new JSONObject().fluentPut("orgId", "o2").fluentPut("hosOrgCode", "420100002").fluentPut("localDeptId", "x" + i)
                    .fluentPut("localDeptPid", "d3").fluentPut("name", "内科" + i).fluentPut("regDeptId", "rx" + i).fluentPut("regDeptName", "内科" + i + "门诊"));
        }
        HosVo hos = new HosVo();
        hos.orgId = "o1";
        hos.hosOrgCode = "420100001";
        hos.fullName = "武汉市中心医院";
        DeptInHosActivity depts = Robolectric.buildActivity(DeptInHosActivity.class, new Intent().putExtra("hosVo", hos)).setup().get();
        idle();
        // 标题栏上的搜索
        ViewGroup actionBar = (ViewGroup) depts.findViewById(R.id.actionbar);
        // The search control is the action bar's third child, and the first clickable view inside
        // it is clicked.
        clickFirstClickable(actionBar.getChildAt(2));
        SearchAppointDeptActivity search = open(depts, SearchAppointDeptActivity.class);
        EditText key = (EditText) search.findViewById(R.id.edt_appoint_search);
        key.setText("内科");
        // Calling onEditorAction with IME_ACTION_SEARCH stands in for pressing search on the
        // keyboard.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // 只有这家医院的科室：市一医院的呼吸内科不在其中
        assertEquals(2, ((ListView) search.findViewById(R.id.lv_result)).getAdapter().getCount());
        // The second result leads to the department where 王医生 is listed first.
        clickItem(search, R.id.lv_result, 1);
        AppointChooseDoctorActivity doctors = open(search, AppointChooseDoctorActivity.class);
        ListView doctorList = (ListView) doctors.findViewById(R.id.lv_doctors);
        assertTrue(withText(doctorList.getAdapter().getView(0, null, doctorList), "王医生") != null);
    }

    private static void clickFirstClickable(View v) {
        // If v has click listeners, only v is clicked. Otherwise the method descends into every
        // child in order, clicking the top-most listener-bearing view on each branch.
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            clickFirstClickable(((ViewGroup) v).getChildAt(i));
        }
    }
}
