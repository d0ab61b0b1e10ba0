/*
 * Opens the older appointment screens directly from Intents carrying the extras they read, against
 * a local PlatformServer, after a real login through LoginActivity. `start()` builds and resumes
 * each screen and then drains the main looper, so loaded data is on screen before the asserts.
 * `withText()` finds views by their exact text, and `clickItem()` lays out a ListView before
 * clicking a row. The tests cover: choosing a visit card, showing a hospital's appointment rules,
 * browsing two levels of departments (by department and by expert), and the family-doctor service
 * records.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.OldDeptInHosActivity;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointFamilyDocActivity;
import com.dallavan.hcn.pub.fragment.appoint.FragmentServiceHistory;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.CertificateVo;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.my.CardVo;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;

/**
 * 预约挂号的旧版界面：选预约卡、预约规则、旧版院科两级的按科室、家医预约记录。
 * 它们在程序里都没有打开它们的界面（打开它们的旧版预约流程不在这份代码里），从 Intent 打开，带上它们读的 extras。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OlderAppointScreensTest {
    /**
     * Started again for each test in `logIn()` and stopped in `stopServer()`.
     */
    private PlatformServer server;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Logs in through the real login screen with a phone number and password, unlike the other
        // test, and checks the session by looking at `AppApplication.userInfoVo`.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        assertNotNull(AppApplication.userInfoVo);
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    private static void idle() {
        // Advances the main looper by 50 ms, which runs posted work and anything delayed by up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Changes the caller's Intent by setting its component to `screen`, then creates, starts
        // and resumes the activity.
        T activity = Robolectric.buildActivity(screen, intent.setClass(AppApplication.getAppContext(), screen)).setup().get();
        idle();
        return activity;
    }

    static View withText(View v, String text) {
        // `contentEquals` compares the whole text against the shown CharSequence, so a partial
        // match is not found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Walks the tree depth-first and returns the first match in pre-order. It returns null
        // when nothing matches, including for a leaf that is not a TextView.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickItem(ListView list, int position) {
        // Makes the ListView lay out its rows, so `getChildAt` can return a view.
        shadowOf(list).populateItems();
        // `getChildAt(position)` counts visible children, so it is the same row as the adapter
        // position only while the list is scrolled to the top. The position is also passed as the
        // row id.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void choosesTheVisitCardForAnAppointmentAmongTheIdentityCardAndMyCards() {
        CertificateVo identity = new CertificateVo();
        identity.certificateType = "01";
        identity.certificateNo = "420102198506010011";
        AppointChooseCardActivity choose = start(AppointChooseCardActivity.class, new Intent()
                .putExtra("mpiId", "m1001").putExtra("identity", identity).putExtra("orgId", "o1"));
        View screen = choose.getWindow().getDecorView();
        // The identity document passed as an extra appears as its own row, next to the member's
        // cards loaded from the server.
        assertNotNull(withText(screen, "420102198506010011"));
        View card = withText(screen, "4201000000000001");
        // Climbs from the matching TextView up to the row that is a direct child of the ListView,
        // so the type check and the click both apply to that whole row.
        while (!(card.getParent() instanceof ListView)) {
            card = (View) card.getParent();
        }
        assertNotNull(withText(card, "健康卡"));
        // Clicks the row view itself instead of going through `ListView.performItemClick`; the
        // row's own handler is expected to return the card and finish.
        card.performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen card comes back under the "Cardresult" key, with `cardType` "03" for the
        // health card.
        CardVo chosen = (CardVo) shadowOf(choose).getResultIntent().getSerializableExtra("Cardresult");
        assertEquals("4201000000000001", chosen.cardNo);
        assertEquals("03", chosen.cardType);
    }

    @Test
    public void aMemberWithoutCardsKeepsOneIdentityRowWhenTheCardsAreRefreshed() {
        CertificateVo identity = new CertificateVo();
        identity.certificateType = "01";
        identity.certificateNo = "420102201503080015";
        AppointChooseCardActivity choose = start(AppointChooseCardActivity.class, new Intent()
                .putExtra("mpiId", "m1011").putExtra("identity", identity).putExtra("orgId", "o1"));
        ListView cards = (ListView) choose.findViewById(R.id.waterDropListView);
        int rows = cards.getAdapter().getCount();
        // Calls the refresh callback directly. Refreshing must rebuild the rows rather than add a
        // second identity row to a list that has no cards.
        choose.onRefresh();
        idle();
        assertEquals(rows, cards.getAdapter().getCount());
    }

    @Test
    public void showsTheHospitalsAppointmentRulesAndRemembersTheyWereShown() {
        AppointRuleActivity rule = start(AppointRuleActivity.class, new Intent()
                .putExtra("orgId", "o1").putExtra("from", "appointruleactivity"));
        assertTrue(((TextView) rule.findViewById(R.id.tv_rule)).getText().toString().startsWith("1. 可预约7天内的号源"));
        // Opening the rules stores "yes" under "showrule" in TPreferences, which records that the
        // rules were shown.
        assertEquals("yes", TPreferences.getInstance().getStringData("showrule"));
    }

    @Test
    public void theOlderByDepartmentScreenListsFirstAndSecondLevelDepartmentsAndOpensTheDoctors() {
        HosVo hos = new HosVo();
        hos.orgId = "o1";
        hos.hosOrgCode = "420100001";
        hos.fullName = "武汉市中心医院";
        // Type 0 with a `hosVo` opens the by-department view. The first-level list shows groups,
        // and the second shows the selected group's clinics.
        OldDeptInHosActivity depts = start(OldDeptInHosActivity.class, new Intent().putExtra("type", 0).putExtra("hosVo", hos));
        ListView first = (ListView) depts.findViewById(R.id.list_dept);
        ListView second = (ListView) depts.findViewById(R.id.list_subdept);
        shadowOf(first).populateItems();
        shadowOf(second).populateItems();
        assertNotNull(withText(first, "内科"));
        assertNotNull(withText(second, "心血管内科门诊"));
        assertNotNull(withText(second, "消化内科门诊"));

        clickItem(second, 0);
        Intent toDoctors = shadowOf(depts).getNextStartedActivity();
        assertEquals(AppointChooseDoctorActivity.class.getName(), toDoctors.getComponent().getClassName());
        // The clicked clinic is passed on whole as "data", and "hospitalid" is taken from
        // `hosVo.orgId`.
        assertEquals("r11", ((DeptModelVo) toDoctors.getSerializableExtra("data")).regDeptId);
        assertEquals("o1", toDoctors.getStringExtra("hospitalid"));
    }

    @Test
    public void theOlderByExpertScreenListsOnlyTheDepartmentsWhereExpertsSee() {
        HosVo hos = new HosVo();
        hos.orgId = "o1";
        hos.hosOrgCode = "420100001";
        // Type 1 together with `expertFlag` 1 limits both lists to departments that have expert
        // sessions.
        OldDeptInHosActivity depts = start(OldDeptInHosActivity.class, new Intent().putExtra("type", 1)
                .putExtra("expertFlag", 1).putExtra("hosVo", hos));
        ListView first = (ListView) depts.findViewById(R.id.list_dept);
        ListView second = (ListView) depts.findViewById(R.id.list_subdept);
        shadowOf(first).populateItems();
        shadowOf(second).populateItems();
        // 外科只有普通门诊
        assertNotNull(withText(first, "内科"));
        assertNull(withText(first, "外科"));
        assertNotNull(withText(second, "心血管内科门诊"));
    }

    @Test
    public void familyDoctorAppointmentRecordsListTheFamilysServiceAppointments() {
        // An empty Intent is enough, because this screen reads no extras and loads the logged-in
        // family's service appointments itself.
        AppointFamilyDocActivity records = start(AppointFamilyDocActivity.class, new Intent());
        FragmentServiceHistory services = null;
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            services = f instanceof FragmentServiceHistory ? (FragmentServiceHistory) f : services;
        }
        // 家人（张小明）的预约，新的在前
        List<OrderRecoedVo> list = services.getAdapter().getList();
        assertEquals(2, list.size());
        assertEquals("儿童健康体检", list.get(0).serviceName);
        // Same two records as the family-service tab in the history test, ordered newest first.
        assertEquals("上门随访", list.get(1).serviceName);
    }
}
