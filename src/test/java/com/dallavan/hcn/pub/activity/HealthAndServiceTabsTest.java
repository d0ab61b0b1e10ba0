/*
 * Robolectric tests that walk the screens reached from the home screen's health and service tabs,
 * run against a local PlatformServer whose JSON data the tests edit before a screen loads and read
 * back after a save. Each test logs in through the real login screen where it needs a user, then
 * moves on from screen to screen. start builds a screen directly, while open builds the screen
 * that the previous one asked to start, using that screen's own intent so its extras reach the new
 * screen. idle advances the paused main looper so posted work and server replies are handled
 * before the next assertion. The static session fields in AppApplication and the server data are
 * the state the steps share.
 */
package com.dallavan.hcn.pub.activity;

import static com.dallavan.hcn.pub.activity.StartTest.shows;
import static com.dallavan.hcn.pub.activity.StartTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.CenterOfCheckActivity;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.CheckProjectActivity;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.CheckProjectConclusionActivity;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.CheckProjectItemBasicActivity;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.CheckProjectItemPyysicsActivity;
import com.dallavan.hcn.pub.activity.OldPeopleCheck.OldPeopleCheckRecodeListActivity;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.AddMedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedicationReminderActivity;
import com.dallavan.hcn.pub.activity.disease.AddBabyActivity;
import com.dallavan.hcn.pub.activity.app.map.DragStoreMapActivity;
import com.dallavan.hcn.pub.activity.app.map.MuyiHouseMapActivity;
import com.dallavan.hcn.pub.activity.service.CycloHealthyActivity;
import com.dallavan.hcn.pub.activity.service.DiabetesActivity;
import com.dallavan.hcn.pub.activity.service.HealthWatchActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsActivity;
import com.sq580.lib.illnesscheck.ui.activity.illnesscheck.IllnessCheckAgreementActivity;
import com.dallavan.hcn.pub.activity.service.HealthToolActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.CycloSearchMainActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CycloDrugActivity;
import com.dallavan.hcn.pub.activity.service.SymptomActivity;
import com.dallavan.hcn.pub.activity.assessment.oldman.OldManResultActivity;
import com.dallavan.hcn.pub.activity.service.body.AssessmentMainActivity;
import com.dallavan.hcn.pub.activity.service.body.AssessmentOldHistoryVo;
import com.dallavan.hcn.pub.activity.service.body.AssessmentOldManHisActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestMainActivity;
import com.dallavan.hcn.pub.activity.service.body.BodyTestResultActivity;
import com.dallavan.hcn.pub.activity.service.body.MedicineGuideActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.disease.AddBabyNumberActivity;
import com.dallavan.hcn.pub.activity.disease.BabyListActivity;
import com.dallavan.hcn.pub.activity.disease.BabyListRecordActivity;
import com.dallavan.hcn.pub.activity.disease.CenterOfDiseaseActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChangePatientActivity;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.accout.BankAuthenticationActivity;
import com.dallavan.hcn.pub.activity.app.map.NearHospitalsMapActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.disease.DiseasePerventActivity;
import com.dallavan.hcn.pub.activity.disease.PhoneOfServiceActivity;
import com.dallavan.hcn.pub.activity.my.card.FDCDApplyActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.fragment.FragmentMedicationRecord;
import com.dallavan.hcn.pub.activity.my.card.real.CardHealthAccessActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoBloodTypeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.ralvomex.xlibs.core.cache.SessionData;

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

/** 健康、服务页打开的页面：老年人体检、预防接种 …… 看它们从服务器取到什么、交给服务器什么 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HealthAndServiceTabsTest {
    /**
     * A new server is started for each test, so edits that one test makes to server.data() do not
     * reach the next test.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // The server must run and Constants.HTTP_SERVER must point at it before any activity is
        // built, because the screens send their requests to that address.
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // Running AsyncTask work inline on the calling thread makes background requests finish
        // within the click or idle that starts them, instead of on a pool the test never waits
        // for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // The session is cleared here because logIn sets static AppApplication fields, which would
        // otherwise carry into the next test and make a guest test start out logged in.
        AppApplication.clearSession();
        server.stop();
    }

    private static void idle() {
        // Advances the paused main looper by 50 ms, running every task posted or due in that
        // window. Callbacks delayed longer than that stay queued, so a step waiting on one would
        // need another idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 张三（信息已完善、已实名）在登录页登录 */
    private static void logIn() {
        // Uses the real login screen rather than setting session fields by hand, so the login
        // request and its reply handling also run against the test server.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        // A failed login stops the test here, before later steps fail for a less clear reason.
        assertNotNull(AppApplication.userInfoVo);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the screen through create, start, resume and visible. The idle then lets
        // its first server requests finish and their results reach the views.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /** 建立 from 刚打开的界面 */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes and returns the oldest intent the screen has not yet
        // handed out, so each call to open takes a different intent. Opening twice from one screen
        // needs two clicks in between.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras and action to the new screen exactly
        // as the app set them. A fresh intent would leave out what the previous screen chose.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void clickRow(Activity activity, String text) {
        // withText finds the view carrying the text, which is often a TextView deep inside the
        // row's layout rather than the row itself.
        View v = withText(screen(activity), text);
        assertNotNull("no row " + text, v);
        // Climbs from the text's view to the child whose parent is the list, which is the row as
        // the list sees it. A click on the inner text view would miss listeners set on the row.
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // A ListView sends row clicks through its OnItemClickListener, so the row's position is
        // found and passed to performItemClick. RecyclerView rows, and those of other
        // AdapterViews, get a plain performClick on the row view.
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, position);
        } else {
            v.performClick();
        }
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void elderlyCheckListShowsARecordsItemsAndConclusion() {
        logIn();
        CenterOfCheckActivity center = start(CenterOfCheckActivity.class);
        center.findViewById(R.id.iv_oldpeople_check).performClick();
        OldPeopleCheckRecodeListActivity list = open(center, OldPeopleCheckRecodeListActivity.class);
        // Both records from the server's elderly-check data should appear in the list, one row per
        // check.
        assertTrue(shows(screen(list), "体检日期:2024-03-01"));
        assertTrue(shows(screen(list), "体检日期:2023-03-05"));

        clickRow(list, "体检日期:2024-03-01");
        CheckProjectActivity record = open(list, CheckProjectActivity.class);
        record.findViewById(R.id.rl_basic_check).performClick();
        CheckProjectItemBasicActivity basic = open(record, CheckProjectItemBasicActivity.class);
        // The basic-items screen shows the blood pressure and height values of the record that was
        // clicked, taken from the record passed on in the intent or loaded for it.
        assertTrue(shows(screen(basic), "126/80"));
        assertTrue(shows(screen(basic), "172"));

        // The same record screen stays open, so a second click on it starts the conclusion screen,
        // which open then takes as the next intent.
        record.findViewById(R.id.rl_conclusion_check).performClick();
        CheckProjectConclusionActivity conclusion = open(record, CheckProjectConclusionActivity.class);
        assertTrue(shows(screen(conclusion), "血压正常高值"));
        assertTrue(shows(screen(conclusion), "低盐饮食, 每年复查血压"));
    }

    @Test
    public void theElderlyChecksPhysicalItemsShowTheAbdominalUltrasoundResult() {
        logIn();
        // 体检中心的体检 ID 是数字
        JSONObject check = server.data().getJSONArray("elderlyChecks").getJSONObject(0).fluentPut("centerTjid", "20240301001");
        // The abdominal ultrasound text is put into the first check's physics object before any
        // screen loads, so it shows up only if the physics screen reads that field from the
        // server.
        check.getJSONObject("physics").fluentPut("fbResultDesc", "肝胆脾未见异常");
        CenterOfCheckActivity center = start(CenterOfCheckActivity.class);
        center.findViewById(R.id.iv_oldpeople_check).performClick();
        OldPeopleCheckRecodeListActivity list = open(center, OldPeopleCheckRecodeListActivity.class);
        clickRow(list, "体检日期:2024-03-01");
        CheckProjectActivity record = open(list, CheckProjectActivity.class);
        record.findViewById(R.id.rl_pyysics_check).performClick();
        CheckProjectItemPyysicsActivity physics = open(record, CheckProjectItemPyysicsActivity.class);
        ((ViewPager) physics.findViewById(R.id.viewpager)).setCurrentItem(2);
        // After the pager is moved to page index 2, the idle lets the page be built and its views
        // filled before the text is looked for.
        idle();
        assertTrue(shows(screen(physics), "肝胆脾未见异常"));
    }

    @Test
    public void aBabysVaccinationRecords() {
        logIn();
        CenterOfDiseaseActivity center = start(CenterOfDiseaseActivity.class);
        // The idle after the click lets any request the vaccination entry makes finish before its
        // next screen is opened.
        center.findViewById(R.id.iv_inoculation).performClick();
        idle();
        BabyListActivity babies = open(center, BabyListActivity.class);
        // 周岁由生日算出
        assertTrue(shows(screen(babies), java.time.Period.between(java.time.LocalDate.of(2015, 3, 8), java.time.LocalDate.now()).getYears() + "岁"));
        clickRow(babies, "张小明");
        BabyListRecordActivity records = open(babies, BabyListRecordActivity.class);
        // The records screen lists each dose as vaccine name plus dose number, and shows the
        // injection date in the format set by its label.
        assertTrue(shows(screen(records), "乙肝疫苗-第2剂"));
        assertTrue(shows(screen(records), "注射时间:2015-03-09"));
    }

    @Test
    public void addingABabyByItsCardNumberBringsItsRecordsAndAnEmptyNumberIsRefused() {
        logIn();
        AddBabyActivity add = start(AddBabyActivity.class);
        // Each click on next with a missing field is expected to show a toast and stay on this
        // screen, and the checks come in a fixed order: relationship, then baby name.
        add.findViewById(R.id.tv_next).performClick();
        idle();
        assertEquals("请选择您和宝宝的关系", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.iv_father).performClick();
        add.findViewById(R.id.tv_next).performClick();
        idle();
        assertEquals("请输入宝宝的名字", ShadowToast.getTextOfLatestToast());

        type(add, R.id.et_baby_name, "张小花");
        add.findViewById(R.id.iv_gril).performClick();
        ((android.widget.TextView) add.findViewById(R.id.tv_baby_born)).setText("2023-03-01");
        ((android.widget.CheckBox) add.findViewById(R.id.ck_forget_password)).setChecked(true);
        add.findViewById(R.id.tv_next).performClick();
        idle();
        // Only after every required field is filled does next start the card-number screen, so
        // open fails if any validation above still blocks it.
        AddBabyNumberActivity number = open(add, AddBabyNumberActivity.class);
        number.findViewById(R.id.tv_next).performClick();
        idle();
        assertEquals("请输入儿童预防接种证编号或免疫卡卡号", ShadowToast.getTextOfLatestToast());

        // The card number the server knows for the new baby. After it is submitted, the server
        // returns the baby together with its vaccination records, and the baby list is shown.
        type(number, R.id.et_baby_num, "4201230301");
        number.findViewById(R.id.tv_next).performClick();
        idle();
        BabyListActivity babies = open(number, BabyListActivity.class);
        clickRow(babies, "张小花");
        BabyListRecordActivity records = open(babies, BabyListRecordActivity.class);
        assertTrue(shows(screen(records), "卡介苗-第1剂"));
    }

    /** 标题栏上最后一个图片按钮（添加等） */
    private static void clickActionBarAction(Activity activity) {
        // The action bar is searched as a whole tree because the add button may be nested inside
        // inner layouts of the bar.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar);
        ImageButton last = lastImageButton(bar);
        // Fails when the bar has no visible image button, rather than throwing a null pointer on
        // the click.
        assertNotNull(last);
        last.performClick();
        idle();
    }

    private static ImageButton lastImageButton(View v) {
        // Only the node's own visibility is checked, so a visible button inside a hidden parent
        // would still be chosen.
        ImageButton found = v instanceof ImageButton && v.getVisibility() == View.VISIBLE ? (ImageButton) v : null;
        if (v instanceof ViewGroup) {
            // The children are walked in order, and any later match replaces an earlier one, so
            // the result is the last visible ImageButton in depth-first order. With none, the
            // result is null.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageButton inChild = lastImageButton(((ViewGroup) v).getChildAt(i));
                if (inChild != null) {
                    found = inChild;
                }
            }
        }
        return found;
    }

    /** 底部滚轮对话框上点“确定” */
    private static void sureInWheel() {
        // Uses whichever dialog was shown last, so this must come right after the click that opens
        // a wheel dialog, before any other dialog appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idle();
    }

    @Test
    public void medicationRemindersListTodaysAndAReminderIsAddedOnlyWithItsRequiredFields() {
        logIn();
        MedicationReminderActivity reminders = start(MedicationReminderActivity.class);
        // The list is filled from the server's drugReminds data, and the seeded reminder is listed
        // for today.
        assertTrue(shows(screen(reminders), "硝苯地平缓释片"));

        clickActionBarAction(reminders);
        AddMedicationReminderActivity add = open(reminders, AddMedicationReminderActivity.class);
        // These failed saves assert the toast with no idle in between, so each check must show its
        // toast at once during the click. The checks run in this order: name, daily frequency,
        // dose times, dosage, unit.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入药品名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etMedicineName, "二甲双胍片");
        add.findViewById(R.id.rlSecond).performClick();
        // Confirming the wheel without turning it keeps its first value, which the screen shows as
        // once a day.
        sureInWheel();
        assertTrue(shows(screen(add), "每日1次"));
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("您还有用药时间没有选择", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rlEatMedicineTime).performClick();
        sureInWheel();
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入用量", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etEatMedicineTotal, "1");
        add.findViewById(R.id.rlUnit).performClick();
        sureInWheel();
        add.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("添加用药提醒成功", ShadowToast.getTextOfLatestToast());
        // A successful save finishes the add screen. The list is then built again with start,
        // because the first list instance is not refreshed by these steps.
        assertTrue(add.isFinishing());

        MedicationReminderActivity again = start(MedicationReminderActivity.class);
        assertTrue(shows(screen(again), "二甲双胍片"));
        // The new reminder's time comes from the default wheel value confirmed above, not from
        // anything typed.
        assertTrue(shows(screen(again), "12:30"));
    }

    @Test
    public void aReminderThreeTimesADayTakesItsTimesInAnyRowOrder() {
        logIn();
        MedicationReminderActivity reminders = start(MedicationReminderActivity.class);
        clickActionBarAction(reminders);
        AddMedicationReminderActivity add = open(reminders, AddMedicationReminderActivity.class);
        type(add, R.id.etMedicineName, "二甲双胍片");
        add.findViewById(R.id.rlSecond).performClick();
        NumberPicker wheel = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.lvLoopview);
        // NumberPicker.setValue does not call the value-change listener, so the listener is called
        // directly to act like a user scrolling the wheel. A move from value 0 to value 2 gives
        // three times a day, so two extra time rows are expected.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 2);
        sureInWheel();
        // 第一次的时间在固定的一行，其后两次各一行；先选第三次的
        ViewGroup rows = (ViewGroup) add.findViewById(R.id.llEatMedicineTime);
        // With three doses, the first time stays in the fixed rlEatMedicineTime row and the other
        // two get rows here. Filling the last row first checks that a time can be set in a row
        // before the ones above it.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        sureInWheel();
        rows.getChildAt(0).performClick();
        sureInWheel();
        add.findViewById(R.id.rlEatMedicineTime).performClick();
        sureInWheel();
        type(add, R.id.etEatMedicineTotal, "1");
        add.findViewById(R.id.rlUnit).performClick();
        sureInWheel();
        add.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("添加用药提醒成功", ShadowToast.getTextOfLatestToast());
        // The added reminder is taken as the last entry of drugReminds, which assumes the server
        // appends new reminders to the end of that array.
        JSONObject saved = server.data().getJSONArray("drugReminds").getJSONObject(server.data().getJSONArray("drugReminds").size() - 1);
        assertEquals("3", saved.getString("everyDayFrequency"));
        // Three times must reach the server, one for the fixed row and one for each extra row,
        // whatever order they were filled in.
        assertEquals(3, saved.getJSONArray("drugremindTimesList").size());
    }

    @Test
    public void aReminderIsDeletedFromTheRecords() {
        logIn();
        MedicationReminderActivity reminders = start(MedicationReminderActivity.class);
        // Switches the screen to its records view. The idle lets the fragment be attached and its
        // list filled.
        reminders.findViewById(R.id.tvMedicationRecord).performClick();
        idle();
        View records = null;
        // Goes through every attached fragment and keeps the view of the last
        // FragmentMedicationRecord found. If there is none, records stays null and the lookup
        // below fails.
        for (android.support.v4.app.Fragment f : reminders.getSupportFragmentManager().getFragments()) {
            records = f instanceof FragmentMedicationRecord ? f.getView() : records;
        }
        View row = withText(records, "硝苯地平缓释片");
        // Climbs to the RecyclerView row so that right_view is found inside the row for this
        // medicine and not in another row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.right_view).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(withText(records, "硝苯地平缓释片"));
        // The seeded data has one reminder, so after the delete the server's array must be empty.
        // The row must also be gone from the list.
        assertTrue(server.data().getJSONArray("drugReminds").isEmpty());
    }

    @Test
    public void aHealthCardAppliedForFromTheEcgEntryShowsItsCodeAndItsHolderEditsTheProfile() throws Exception {
        // Blanking the user's card number on the server before login means the logged-in user has
        // no health card, so the ECG entry sends them to apply for one.
        server.data().getJSONArray("users").getJSONObject(0).getJSONObject("user").put("virtualCardNum", "");
        logIn();
        MainTabActivity2 home = healthTab();
        home.findViewById(R.id.healthfrg_heart_break).performClick();
        idle();
        FDCDApplyActivity apply = open(home, FDCDApplyActivity.class);
        apply.findViewById(R.id.bt_confirm_reg_fudanc).performClick();
        idle();
        CardHealthAccessActivity card = open(apply, CardHealthAccessActivity.class);
        // 卡码是新卡号的二维码
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into a row-major int array, with the stride set to
        // the width, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing turns the pixels into luminance, binarizes them with HybridBinarizer, and decodes
        // the QR code. decode throws if no code is found, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The same JSON object is read again after the save below, so the blood-type assertion
        // holds only if the server changes this object in place and does not replace it.
        JSONObject me = server.data().getJSONArray("users").getJSONObject(0).getJSONObject("user");
        // The decoded text must equal the card number the server recorded for the user when the
        // application was sent.
        assertEquals(me.getString("virtualCardNum"), read);

        // 资料修改：在健康卡页改本人的血型
        card.findViewById(R.id.card_info_change_ll).performClick();
        MyInfoActivity info = open(card, MyInfoActivity.class);
        // The blood-type picker is opened from this info screen, and clicking one of its rows
        // sends the choice back to the info screen.
        info.findViewById(R.id.rl_bloodtype).performClick();
        ((ListView) open(info, MyInfoBloodTypeActivity.class).findViewById(R.id.listView)).performItemClick(null, 3, 3);
        // Picking list position 3 is expected to store blood type "4" on the server, one more than
        // the zero-based position.
        idle();
        // The save action is found by its label because it is a TextView in the action bar and has
        // no id used here.
        clickText(info.findViewById(R.id.actionbar), "保存");
        idle();
        assertEquals("保存信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", me.getString("bloodType"));
    }

    private static void clickText(View view, String text) {
        // Clicks every TextView in the tree whose text matches exactly, so a label that appears
        // twice would be clicked twice.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            view.performClick();
        }
        // The loop only runs when the view is a ViewGroup, so leaf views end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void theBmiCalculatorFromTheHealthToolsRefusesAnEmptyFieldAndGivesTheIndex() {
        // No logIn is needed: the health tools and the BMI calculator run for a guest.
        HealthToolActivity tools = start(HealthToolActivity.class);
        tools.findViewById(R.id.iv_bmi).performClick();
        CalculateActivity bmi = open(tools, CalculateActivity.class);
        type(bmi, R.id.et_value1, "170");
        bmi.findViewById(R.id.btn_calculate).performClick();
        // With only the height entered, calculate refuses and shows a toast instead of a result.
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        type(bmi, R.id.et_value2, "72.25");
        bmi.findViewById(R.id.btn_calculate).performClick();
        // The height 170 is read in centimetres: 72.25 / (1.70 × 1.70) = 72.25 / 2.89 = 25.0,
        // shown with one decimal and the overweight label.
        assertTrue(shows(screen(bmi), "BMI：25.0，超重"));

        tools.findViewById(R.id.iv_pregment_check).performClick();
        // The due-date entry starts the same activity class as BMI, so which calculator appears
        // has to come from the intent that open passes on.
        CalculateActivity due = open(tools, CalculateActivity.class);
        type(due, R.id.et_value1, "2024-01-01");
        due.findViewById(R.id.btn_calculate).performClick();
        assertTrue(shows(screen(due), "预产期：2024-10-07"));
    }

    @Test
    public void theBirthServiceOfTheHealthToolsOpensTheUsersOwnReport() {
        logIn();
        HealthToolActivity tools = start(HealthToolActivity.class);
        tools.findViewById(R.id.iv_get_baby).performClick();
        Intent report = shadowOf(tools).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        // The report URL must end with the logged-in user's document number taken from the
        // session, which ties the report to that user.
        assertTrue(report.getStringExtra("url").endsWith("/report/home?id=420102198506010011"));
    }

    /** 点一个选项：按下（记下选中）再点击 */
    private static void choose(BodyTestActivity test, String option) {
        // The option's text view sits inside the item that takes touches, so the touch and the
        // click go to its parent.
        View row = withText(test.findViewById(R.id.ll_question), option);
        View item = (View) row.getParent();
        long now = SystemClock.uptimeMillis();
        // A down event at (1,1) is sent before the click, because, as the comment above says, the
        // item records the selection on the press and not on the click.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.performClick();
        idle();
    }

    @Test
    public void aConstitutionAssessmentIsAnsweredToItsResultAndGuide() {
        AssessmentMainActivity assessments = start(AssessmentMainActivity.class);
        assessments.findViewById(R.id.lin_physique).performClick();
        BodyTestMainActivity entry = open(assessments, BodyTestMainActivity.class);
        entry.findViewById(R.id.tv_male).performClick();
        BodyTestActivity test = open(entry, BodyTestActivity.class);
        // 男性的题：9 道通用的加 1 道男性的
        assertTrue(shows(screen(test), "共10题"));
        test.findViewById(R.id.btn_next).performClick();
        // next is refused until the current question has an answer.
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
        // 阳虚质一题答“总是”，其余都答“没有”
        choose(test, "总是（非常）");
        // Nine more answers, one for each remaining question. Each choose answers the question on
        // screen and moves the test on.
        for (int i = 1; i < 10; i++) {
            choose(test, "没有（根本不）");
        }
        test.findViewById(R.id.btn_submit).performClick();
        idle();
        BodyTestResultActivity result = open(test, BodyTestResultActivity.class);
        ListView list = (ListView) result.findViewById(R.id.lv_result);
        // getView with a null convertView builds a new row for position 0, so the check does not
        // depend on which rows the ListView has laid out.
        View yang = list.getAdapter().getView(0, null, list);
        assertNotNull(withText(yang, "阳虚质"));
        assertNotNull(withText(yang, "100分"));
        // A score of 100 marks this constitution as present.
        assertNotNull(withText(yang, "是"));
        // The last row holds the balanced constitution, which scores 0 here because every other
        // answer was "never".
        View peaceful = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertNotNull(withText(peaceful, "平和质"));
        assertNotNull(withText(peaceful, "0分"));

        // The detached row from getView is clicked directly, so this opens the guide only because
        // a click listener is set on the row view itself, not through the ListView's item click.
        yang.performClick();
        MedicineGuideActivity guide = open(result, MedicineGuideActivity.class);
        assertTrue(shows(screen(guide), "阳虚质"));
    }

    @Test
    public void theBabyAndDrugStoreMapsListPlacesNearestFirst() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The stored location is read by the map screens as the user's position, and places are
        // sorted by distance from it.
        SessionData.setObject(app, "SP_LATITUDE", "30.5900");
        SessionData.setObject(app, "SP_LONGITUDE", "114.2950");
        MuyiHouseMapActivity rooms = start(MuyiHouseMapActivity.class);
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.rv_hospitals);
        // Exactly two mother-and-baby rooms are in the server data. getChildAt(0) is the first
        // laid-out row, and so the nearest one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(withText(list.getChildAt(0), "武汉市中心医院门诊母婴室"));
        DragStoreMapActivity stores = start(DragStoreMapActivity.class);
        assertTrue(shows(screen(stores), "新华路大药房"));
    }

    @Test
    public void theSymptomCheckOpensItsSelfCheckPage() {
        SymptomActivity symptom = start(SymptomActivity.class);
        WebView page = (WebView) symptom.findViewById(R.id.web_symptom);
        // The symptom screen has no native content of its own: it only loads a server page into
        // its WebView, and that page's path is what is checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/intelligenceserver/view/index"));
    }

    @Test
    public void theEncyclopediaListsDrugsAndFindsByKeyword() {
        CycloHealthyActivity cyclopedia = start(CycloHealthyActivity.class);
        clickRow(cyclopedia, "药品百科");
        CycloDrugActivity drugs = open(cyclopedia, CycloDrugActivity.class);
        assertTrue(shows(screen(drugs), "阿莫西林胶囊"));
        assertNotNull(withText(screen(drugs), "硝苯地平缓释片"));
        // The drug list shows drug names only, so a disease name must not appear on it.
        assertTrue(withText(screen(drugs), "高血压") == null);
        clickRow(drugs, "阿莫西林胶囊");
        // Clicking a drug row shows its details in a dialog rather than starting a new screen.
        assertNotNull(ShadowDialog.getLatestDialog());

        // The search field belongs to the encyclopedia's main screen and not to the drug list, so
        // the typing and the search click go to that screen.
        type(cyclopedia, R.id.edt_search, "血压");
        cyclopedia.findViewById(R.id.iv_search).performClick();
        CycloSearchMainActivity found = open(cyclopedia, CycloSearchMainActivity.class);
        assertTrue(shows(screen(found), "高血压"));
        assertTrue(shows(screen(found), "硝苯地平缓释片"));
        // The results hold only entries matching the keyword: the disease and the blood-pressure
        // drug match, and the unrelated antibiotic does not.
        assertTrue(withText(screen(found), "阿莫西林胶囊") == null);
    }

    /** 首页的“服务”标签 */
    private static MainTabActivity2 serviceTab() {
        return tab(R.id.rb_service);
    }

    /** 首页的“健康”标签 */
    private static MainTabActivity2 healthTab() {
        return tab(R.id.rb_health);
    }

    private static MainTabActivity2 tab(int button) {
        // A new home screen is built for each call. The tab button is clicked, then the idle lets
        // the tab's fragment load.
        MainTabActivity2 home = start(MainTabActivity2.class);
        home.findViewById(button).performClick();
        idle();
        // 之前（登录页等）启动过的界面不算
        while (shadowOf(home).getNextStartedActivity() != null) {
            idle();
        }
        return home;
    }

    /** 点 id，看打开的是哪个界面 */
    private static void opens(Activity home, int id, Class<?> screen) {
        // home is reused for several entries in one test, so each click's intent is taken here at
        // once, leaving the queue empty for the next call.
        home.findViewById(id).performClick();
        idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The resource entry name of the clicked id makes a failure message point to the entry
        // that started nothing.
        assertNotNull("nothing started by " + home.getResources().getResourceEntryName(id), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theServiceTabShowsActivitiesAndOpensItsEntries() {
        logIn();
        MainTabActivity2 home = serviceTab();
        // Either activity title is accepted, since which health activity the tab shows depends on
        // what it picks from the server's list.
        assertTrue(shows(screen(home), "社区义诊进万家") || shows(screen(home), "高血压防治健康讲座"));
        opens(home, R.id.rl_healthy_activities, HealthyNewsActivity.class);
        opens(home, R.id.iv_service_znwz, IllnessCheckAgreementActivity.class);
        opens(home, R.id.iv_symptom, SymptomActivity.class);
        opens(home, R.id.rl_friend_circle, DiabetesActivity.class);
        opens(home, R.id.iv_point, VaccineAddressActivity.class);
        opens(home, R.id.iv_health_all, CycloHealthyActivity.class);
        opens(home, R.id.iv_health_test, AssessmentMainActivity.class);
        opens(home, R.id.iv_med_remind, MedicationReminderActivity.class);
        opens(home, R.id.iv_bmi, CalculateActivity.class);
        opens(home, R.id.health_watch_rl, HealthWatchActivity.class);
        opens(home, R.id.health_tool_rl, HealthToolActivity.class);
        opens(home, R.id.muyi_house, MuyiHouseMapActivity.class);
    }

    @Test
    public void theServiceTabSendsAGuestToLogInAndAsksForTheMissingDocument() {
        MainTabActivity2 home = serviceTab();
        opens(home, R.id.iv_service_znwz, LoginActivity.class);
        opens(home, R.id.rl_friend_circle, LoginActivity.class);
        opens(home, R.id.iv_get_baby, LoginActivity.class);
        // 不需登录的入口照常打开
        opens(home, R.id.iv_symptom, SymptomActivity.class);

        // 登录了、资料里还没有证件（没有 mpiId）的用户
        logIn();
        // Blanking mpiId after login makes the session user count as having no document, without
        // any change on the server.
        AppApplication.userInfoVo.mpiId = "";
        MainTabActivity2 incomplete = serviceTab();
        incomplete.findViewById(R.id.iv_med_remind).performClick();
        idle();
        // The entry is blocked: no screen is started, and a dialog asks for the document first.
        assertNull(shadowOf(incomplete).getNextStartedActivity());
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请先完善证件信息"));
    }

    @Test
    public void anElderlyAssessmentsHistoryAndResult() {
        logIn();
        // 两个界面都没有入口：从它们读的 extra 打开
        AssessmentOldManHisActivity history = Robolectric.buildActivity(AssessmentOldManHisActivity.class,
                new Intent().putExtra("Key1", 2)).setup().get();
        // Extra Key1 holds an int for the history screen. Which record that int selects is decided
        // by the screen and the server data.
        idle();
        assertTrue(shows(screen(history), "生活能力完全自理"));
        assertTrue(shows(screen(history), "评估人：王医生"));

        AssessmentOldHistoryVo vo = new AssessmentOldHistoryVo();
        vo.bauId = "ba-0001";
        OldManResultActivity result = Robolectric.buildActivity(OldManResultActivity.class,
                new Intent().putExtra("Key1", vo)).setup().get();
        idle();
        assertTrue(shows(screen(result), "生活能力完全自理"));

        // An id the server has no result for: the result screen shows a toast and no result.
        vo.bauId = "ba-none";
        // The activity is only set up, not kept, since only the toast it shows is checked.
        Robolectric.buildActivity(OldManResultActivity.class, new Intent().putExtra("Key1", vo)).setup();
        idle();
        assertEquals("没有评价结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingTheElderlyCheckToAPatientWithoutADocumentFallsBackToMine() {
        logIn();
        OldPeopleCheckRecodeListActivity list = start(OldPeopleCheckRecodeListActivity.class);
        // The switch-patient action in the action bar is found by its text and clicked.
        withText(list.findViewById(R.id.actionbar), "切换就诊人").performClick();
        Intent toPicker = shadowOf(list).getNextStartedActivity();
        assertEquals(AppointChangePatientActivity.class.getName(), toPicker.getComponent().getClassName());
        FamilyVo noDocument = new FamilyVo();
        noDocument.personName = "张小明";
        // Passes back a family member with only a name and no document, as if the picker returned
        // RESULT_OK, which calls the list's onActivityResult.
        shadowOf(list).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("data", noDocument));
        idle();
        assertEquals("切换就诊人的证件信息不完善", ShadowToast.getTextOfLatestToast());
        // After the toast, the list still shows the logged-in user's own record instead of
        // changing to the chosen member.
        assertTrue(shows(screen(list), "体检日期:2024-03-01"));
    }

    @Test
    public void theHealthTabOpensItsEntries() {
        logIn();
        MainTabActivity2 home = healthTab();
        opens(home, R.id.healthfrg_health_info, WebChangePatientActivity.class);
        opens(home, R.id.healthfrg_health_test, CenterOfCheckActivity.class);
        opens(home, R.id.healthfrg_disease_prevent, CenterOfDiseaseActivity.class);
        opens(home, R.id.healthfrg_disease_control, DiseasePerventActivity.class);
        opens(home, R.id.healthfrg_health_all, CycloHealthyActivity.class);
        opens(home, R.id.healthfrg_medical_map, NearHospitalsMapActivity.class);
        opens(home, R.id.healthfrg_baby_map, MuyiHouseMapActivity.class);
        opens(home, R.id.healthfrg_drag_map, DragStoreMapActivity.class);
        opens(home, R.id.healthfrg_med_remind, MedicationReminderActivity.class);
        opens(home, R.id.healthfrg_bmi, CalculateActivity.class);
        // A second entry that also starts CalculateActivity, so only the class is checked here and
        // not which calculator it shows.
        opens(home, R.id.tv_children_check, CalculateActivity.class);
        opens(home, R.id.healthfrg_phone_service, PhoneOfServiceActivity.class);
        opens(home, R.id.healthfrg_lin_physique, BodyTestMainActivity.class);
        opens(home, R.id.healthfrg_lin_oldman, WebActivity.class);
        opens(home, R.id.tv_health_world, WebActivity.class);
        opens(home, R.id.tv_health_watch, HealthWatchActivity.class);
        // 已签约（签约状态 2）：我的家医
        opens(home, R.id.ll_my_doctor, MyDoctorActivity.class);
        home.findViewById(R.id.healthfrg_pres_extent).performClick();
        // This entry shows a toast at once and starts nothing, so no idle is needed before the
        // check.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHealthTabRefusesAGuestAnUnverifiedUserAndOneWithoutAHealthCard() {
        // No logIn, and the session was cleared after the previous test, so this home screen
        // belongs to a guest.
        MainTabActivity2 guest = healthTab();
        opens(guest, R.id.healthfrg_health_test, LoginActivity.class);
        opens(guest, R.id.healthfrg_med_remind, LoginActivity.class);
        // 未登录点“我的家医”：先了解签约
        opens(guest, R.id.ll_my_doctor, FirstsignActivity.class);

        logIn();
        // 没有实名认证：健康筛查、疾病预防先去实名
        AppApplication.propertiesVo.authentication = false;
        MainTabActivity2 unverified = healthTab();
        opens(unverified, R.id.healthfrg_health_test, BankAuthenticationActivity.class);
        opens(unverified, R.id.healthfrg_disease_prevent, BankAuthenticationActivity.class);
        // 没有电子健康卡：心电和爱问医先去申领
        AppApplication.userInfoVo.virtualCardNum = "";
        opens(unverified, R.id.healthfrg_heart_break, FDCDApplyActivity.class);
        opens(unverified, R.id.healthfrg_ai_eqi, FDCDApplyActivity.class);
    }
}
