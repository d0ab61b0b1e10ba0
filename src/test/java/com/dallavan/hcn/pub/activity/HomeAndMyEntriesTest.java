/*
 * Drives the home screen and the "my" tab through Robolectric, following each entry from the
 * screen that opens it. Each test checks both what the screen shows from the platform server and
 * what it writes back to that server's JSON data. Most tests log in through the real login screen,
 * click a view, then build the next screen from the intent that click started, so extras travel as
 * in the app. Results a screen would return are handed back explicitly with receiveResult. Cases
 * are seeded by editing server.data() directly before the screens load it.
 */
package com.dallavan.hcn.pub.activity;

import static com.dallavan.hcn.pub.activity.StartTest.shows;
import static com.dallavan.hcn.pub.activity.StartTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.app.evaluate.EvaluateInfoDetailActivity;
import com.dallavan.hcn.pub.activity.app.recharge.HospitalRechargeActivity;
import com.dallavan.hcn.pub.activity.app.recharge.InHosActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.common.DicActivity;
import com.dallavan.hcn.pub.activity.disease.SarasofCheckActivity;
import com.dallavan.hcn.pub.activity.home.BabyAndMotherActivity;
import com.dallavan.hcn.pub.activity.home.HomeHealthMesActivity;
import com.dallavan.hcn.pub.activity.message.MassageListActivity;
import com.dallavan.hcn.pub.activity.my.FeedbackActivity;
import com.dallavan.hcn.pub.activity.my.HelpfeedbackActivity;
import com.dallavan.hcn.pub.activity.my.HelpfeedbackInfoActivity;
import com.dallavan.hcn.pub.activity.my.MyTwoBarActivity;
import com.dallavan.hcn.pub.activity.my.QuestionTypeActivity;
import com.dallavan.hcn.pub.activity.my.TransactionRecordActivity;
import com.dallavan.hcn.pub.activity.my.card.CDApplyActivity;
import com.dallavan.hcn.pub.activity.my.card.CDRegionActivity;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.activity.my.collectionmanage.CollectionManageActivityV2;
import com.dallavan.hcn.pub.activity.my.evaluate.EvaluateActivity;
import com.dallavan.hcn.pub.activity.my.family.GrowthCurveActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyAddActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyDetailActivity1;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyEditActivity;
import com.dallavan.hcn.pub.activity.my.family.MyFamilyScanAddActivity;
import com.dallavan.hcn.pub.activity.my.family.VaccineActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoSettingActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsDetailActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.stub.GalleryStandIn;
import com.dallavan.hcn.pub.stub.NucleicServerStandIn;
import com.dallavan.hcn.pub.model.app.evaluate.EvaluateListVo;
import com.ralvomex.xlibs.core.cache.SessionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** 首页与“我的”的各个入口：从打开它们的界面出发，看它们从服务器取到什么、交给服务器什么 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeAndMyEntriesTest {
    /**
     * A fresh server per test, so data seeded or changed by one test never leaks into the next;
     * every helper reaches it only through Constants.HTTP_SERVER.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Must run before any activity is built, because screens read Constants.HTTP_SERVER when
        // they send requests.
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // AsyncTask work now runs inline on the calling thread. Only the results posted back to
        // the paused main looper remain, and idle() drains those.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // The session is cleared while the server is still up, before it stops.
        AppApplication.clearSession();
        server.stop();
    }

    /** 跑完主线程上的任务，并让界面排版（列表的行要排版后才有） */
    private static void idle() {
        // The main looper is paused, so nothing posted to it runs until the clock moves. Advancing
        // 50 ms runs every task due within that window, but not one scheduled further ahead; the
        // tests that wait on slower steps advance one second instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 张三（信息已完善）在登录页登录 */
    private static void logIn() {
        // Logging in with no argument always uses this default account; tests that need the other
        // account call logIn(String) directly.
        logIn("13800000001");
    }

    private static void logIn(String phone) {
        // setup() takes the activity through create, start and resume, so the fields and the login
        // button exist before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        // The password is the same for every account the tests use.
        login.findViewById(R.id.tv_login).performClick();
        // The login request's reply is handled only once the looper is drained; without this the
        // assertion below would still see no user.
        idle();
        // A wrong phone number fails here, at the login, rather than later on a screen that needs
        // the user.
        assertNotNull(AppApplication.userInfoVo);
    }

    private static MainTabActivity2 home() {
        // Every call builds a new instance, so each test and helper gets a home screen that has
        // just loaded its data for whoever is logged in now.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        return home;
    }

    /** “我的”标签 */
    private static MainTabActivity2 my() {
        MainTabActivity2 home = home();
        // The rb_my radio button switches the same activity to the "my" tab; the returned activity
        // is still MainTabActivity2.
        home.findViewById(R.id.rb_my).performClick();
        idle();
        return home;
    }

    /** 建立 from 刚打开的界面 */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so a second open for the same
        // click finds nothing. Callers that later need the intent for receiveResult must peek it
        // before calling open.
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started some other screen, rather than building the wrong
        // activity.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras, such as ids and urls, to the new
        // screen exactly as the app would.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    private static View screen(Activity activity) {
        // The decor view covers the whole window, including the action bar, so text searches see
        // everything on screen.
        return activity.getWindow().getDecorView();
    }

    /** 显示 text 的那一行（列表的直接子 View） */
    private static View row(Activity activity, String text) {
        // The text must sit inside a list. The loop climbs until the parent is a RecyclerView or
        // an AdapterView, so it returns that list's direct child, the row.
        View v = withText(screen(activity), text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void clickRow(Activity activity, String text) {
        View row = row(activity, text);
        // A ListView reports a tap on a row to its OnItemClickListener only through
        // performItemClick. A click on the row view itself would not reach that listener.
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            // getPositionForView counts header rows too, so for the third visible row with no
            // header the position is 2. The same number is passed as the id.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, position);
        } else {
            // RecyclerView rows, and any AdapterView that is not a ListView, get a plain click on
            // the row view.
            row.performClick();
        }
        // Drains whatever the click posted, such as a new screen's request or a list refresh.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Only the latest toast is read, so each check must follow the action that shows the toast
        // it expects.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void readsAllTheNewsPraisesAndCollectsOneAndFindsItInMyCollections() {
        logIn();
        MainTabActivity2 home = home();
        // The "more news" entry on home opens the news list.
        home.findViewById(R.id.index_more_news).performClick();
        HealthyNewsActivity news = open(home, HealthyNewsActivity.class);
        assertTrue(shows(screen(news), "儿童近视早发现早干预"));
        assertTrue(shows(screen(news), "秋冬季流感预防指南"));

        // Tapping a list row starts the detail screen.
        clickRow(news, "高血压患者的饮食要点");
        // Peeked rather than taken: open below consumes the intent, and receiveResult needs this
        // same intent to route the detail's result back to the list.
        Intent toDetail = shadowOf(news).peekNextStartedActivity();
        HealthyNewsDetailActivity detail = open(news, HealthyNewsDetailActivity.class);
        // Praise and collect each send a request. The single idle after both lets both replies
        // arrive.
        detail.findViewById(R.id.btn_praise).performClick();
        detail.findViewById(R.id.btn_collect).performClick();
        idle();
        detail.onBackPressed();
        // 点过赞：列表重取，显示新的赞数
        shadowOf(news).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertTrue(shows(screen(news), "赞 9"));

        // 我的 → 我的收藏：收藏的资讯在，取消收藏后返回就不在了
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_myCollect).performClick();
        CollectionManageActivityV2 collections = open(my, CollectionManageActivityV2.class);
        clickRow(collections, "高血压患者的饮食要点");
        HealthyNewsDetailActivity again = open(collections, HealthyNewsDetailActivity.class);
        // The button now toggles the collection off for the same article.
        again.findViewById(R.id.btn_collect).performClick();
        idle();
        again.onBackPressed();
        idle();
        assertTrue(shows(screen(collections), "暂无数据"));
        // Praising and collecting added two entries to cmsActions; removing the collection leaves
        // only the praise, so the size is 1.
        assertEquals(1, server.data().getJSONArray("cmsActions").size());  // 只剩那个赞
    }

    @Test
    public void healthPageListsTheActivitiesAndAsksAVisitorToLogInForTheIndicators() {
        // No logIn here: the page is used as a visitor.
        MainTabActivity2 home = home();
        home.findViewById(R.id.homefrag_health_page).performClick();
        HomeHealthMesActivity page = open(home, HomeHealthMesActivity.class);
        page.findViewById(R.id.rl_health_activities).performClick();
        HealthyNewsActivity activities = open(page, HealthyNewsActivity.class);
        assertTrue(shows(screen(activities), "高血压防治健康讲座"));
        assertTrue(shows(screen(activities), "社区义诊进万家"));

        // The indicators need a logged-in user, so the click sends a visitor to the login screen
        // instead of opening them.
        page.findViewById(R.id.rl_health_indicators).performClick();
        // Only the started intent is checked; the login screen is not built.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesShowEachKindWithItsLatestMessageAndTheUnreadCount() {
        logIn();
        MainTabActivity2 home = home();
        home.findViewById(R.id.ll_massage).performClick();
        MassageListActivity messages = open(home, MassageListActivity.class);
        // Finds the row of one message kind by its newest message text. The count view inside that
        // row holds that kind's unread count.
        View activities = row(messages, "社区义诊本周六举行。");
        assertEquals("1", ((TextView) activities.findViewById(R.id.count)).getText().toString());
        assertTrue(shows(screen(messages), "您已成功预约武汉市中心医院内科。"));
        // 同一类里更早、已读的那条不单独列出
        assertFalse(shows(screen(messages), "高血压讲座。"));
    }

    @Test
    public void maternalAndChildServicesOpenThePlatformPagesWithMyPhoneAndCertificate() {
        logIn();
        MainTabActivity2 home = home();
        home.findViewById(R.id.homefrag_baby_service).performClick();
        BabyAndMotherActivity services = open(home, BabyAndMotherActivity.class);
        // Starts a web page instead of a native screen, so only the intent is inspected.
        services.findViewById(R.id.rl_fuyou_service).performClick();
        Intent page = shadowOf(services).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The url carries the logged-in user's phone and certificate number, on the server address
        // the test started.
        assertEquals(server.address() + "/h5/maternal/index.html?phone=13800000001&card=420102198506010011", page.getStringExtra("url"));
        services.findViewById(R.id.rl_pregnancy_service).performClick();
        page = shadowOf(services).getNextStartedActivity();
        assertEquals(WebChangePatientActivity.class.getName(), page.getComponent().getClassName());
        // The second entry opens a different web screen, with only the certificate number as the
        // id.
        assertEquals(server.address() + "/report/home?id=420102198506010011", page.getStringExtra("url"));
    }

    @Test
    public void anAvatarPickedOnMyTabIsUploadedAndSavedWithMyInfoAndStaysAfterARestart() throws Exception {
        logIn();
        // Granted before the click, so the flow that opens the picker need not stop to ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity2 home = my();
        home.findViewById(R.id.iv_avatar).performClick();
        // The avatar click shows a chooser dialog; its photo button starts a picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        // getNextStartedActivityForResult also returns the request, so the answer below reaches
        // the pending request of the same screen.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        File picture = new File(home.getCacheDir(), "me.jpg");
        // A few bytes are enough: the checks below compare the stored bytes, not the image
        // content.
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // GalleryStandIn.add turns the file into the Uri the picker hands back, as if the user had
        // chosen it.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryStandIn.add(picture)));
        idle();
        // The avatar name the app saved with the first user's info is also the name of the
        // uploaded file on the server.
        String avatar = server.data().getJSONArray("users").getJSONObject(0).getJSONObject("user").getString("avatar");
        try (InputStream uploaded = new URL(server.address() + "/hcn-web/upload/" + avatar).openStream()) {
            // Comparing whole byte arrays shows that the upload reached the server unchanged.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded.readAllBytes());
        }
        // With the in-memory user cleared, running the application's onCreate again acts like a
        // restart. The assertion needs onCreate to restore the user with the new avatar.
        AppApplication.userInfoVo = null;
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(avatar, AppApplication.userInfoVo.avatar);
    }

    @Test
    public void transactionRecordsAndMyEvaluations() {
        // 平台上已有的一笔已支付交易、一条就诊评价，和一笔未支付的交易
        server.data().getJSONArray("payTrades").add(new JSONObject().fluentPut("tradeNo", "T1").fluentPut("mpiId", "m1001")
                .fluentPut("tradeTypeText", "门诊缴费").fluentPut("totalFee", "35.50").fluentPut("payType", "02")
                .fluentPut("status", "1").fluentPut("finishedTime", "2024-09-20 09:40:00"));
        // Status "0" and no finish time: this trade must not appear in the records.
        server.data().getJSONArray("payTrades").add(new JSONObject().fluentPut("tradeNo", "T2").fluentPut("mpiId", "m1001")
                .fluentPut("tradeTypeText", "住院预缴").fluentPut("totalFee", "500.00").fluentPut("status", "0"));
        // An evaluation for the same mpiId, so it shows in this user's evaluation history.
        server.data().getJSONArray("evaluations").add(new JSONObject().fluentPut("id", "e1").fluentPut("mpiId", "m1001")
                .fluentPut("orgName", "武汉市中心医院").fluentPut("deptName", "内科").fluentPut("doctName", "李医生")
                .fluentPut("regDt", "2024-09-20 08:00:00").fluentPut("level", 5));
        // Seeding happens before login, so the screens opened later load these entries.
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_tradeRecord).performClick();
        TransactionRecordActivity records = open(my, TransactionRecordActivity.class);
        assertTrue(shows(screen(records), "门诊缴费"));
        assertTrue(shows(screen(records), "35.50"));
        // Only the trade with status "1" is listed.
        assertFalse(shows(screen(records), "住院预缴"));

        // The same "my" tab instance opens a second screen. open takes the new intent, because the
        // previous one was already consumed.
        my.findViewById(R.id.rl_evaluationHistory).performClick();
        EvaluateActivity evaluations = open(my, EvaluateActivity.class);
        clickRow(evaluations, "武汉市中心医院");
        Intent detail = shadowOf(evaluations).getNextStartedActivity();
        assertEquals(EvaluateInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole list item as a serializable "vo" extra. Its id ties it
        // back to the seeded evaluation.
        assertEquals("e1", ((EvaluateListVo) detail.getSerializableExtra("vo")).id);
    }

    @Test
    public void helpAndFeedbackSendsAFeedbackOfAChosenTypeAndShowsTheReplies() {
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_feedback).performClick();
        HelpfeedbackActivity help = open(my, HelpfeedbackActivity.class);
        clickRow(help, "如何添加家庭成员？");
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpfeedbackInfoActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ row starts its detail with the question's id as an int extra; a missing extra
        // would read as 0.
        assertEquals(2, faq.getIntExtra("id", 0));

        help.findViewById(R.id.lin_feedback).performClick();
        FeedbackActivity feedback = open(help, FeedbackActivity.class);
        // The feedback list already holds an entry with a reply, which is shown on opening.
        assertTrue(shows(screen(feedback), "感谢您的建议，已转交相关医院。"));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("报告查询打不开");
        feedback.findViewById(R.id.tv_submit).performClick();
        // Submitting without a question type is refused with a toast, and nothing is sent.
        assertEquals("请选择问题类型", toast());

        feedback.findViewById(R.id.rl_question_type).performClick();
        // Peeked before open consumes it, so the chosen type can be returned to the feedback
        // screen below.
        Intent toTypes = shadowOf(feedback).peekNextStartedActivity();
        QuestionTypeActivity types = open(feedback, QuestionTypeActivity.class);
        clickRow(types, "程序错误");
        // The picker's result code and intent are delivered by hand, since back-navigation between
        // separately built activities does not do it.
        shadowOf(feedback).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("程序错误", text(feedback, R.id.tv_question_type));
        feedback.findViewById(R.id.tv_submit).performClick();
        idle();
        // Index 1, because index 0 is the feedback that was there before.
        JSONObject sent = server.data().getJSONArray("feedbacks").getJSONObject(1);
        // The server stores the code of the chosen type, and the id of the logged-in user.
        assertEquals("2", sent.getString("classify"));
        assertEquals("1001", sent.getString("userId"));
        // After sending, the list shows the new feedback text.
        assertTrue(shows(screen(feedback), "报告查询打不开"));
    }

    @Test
    public void familyMembersEditedAndAddedByScanningAMembersCode() {
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_myFamily).performClick();
        MyFamilyActivity family = open(my, MyFamilyActivity.class);
        assertTrue(shows(screen(family), "张小明"));

        // 详情 → 编辑：改手机号和关系
        row(family, "张小明").findViewById(R.id.ll_all).performClick();
        MyFamilyDetailActivity1 detail = open(family, MyFamilyDetailActivity1.class);
        detail.findViewById(R.id.iv_header).performClick();
        MyFamilyEditActivity edit = open(detail, MyFamilyEditActivity.class);
        edit.findViewById(R.id.rl_phone_no).performClick();
        MyInfoSettingActivity phone = open(edit, MyInfoSettingActivity.class);
        ((EditText) phone.findViewById(R.id.et_value)).setText("13900000011");
        // The save control lives in the action bar, so it is found by its text rather than by an
        // id.
        clickText(phone.findViewById(R.id.actionbar), "保存");
        edit.findViewById(R.id.rl_relation_choose).performClick();
        // open consumes the dictionary screen's intent, and clickRow picks the relation on it.
        clickRow(open(edit, DicActivity.class), "其他");
        assertEquals("其他", text(edit, R.id.tv_relationship));
        edit.findViewById(R.id.tv_submit).performClick();
        idle();
        // The first user's first family member is the one just edited.
        JSONObject member = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family").getJSONObject(0);
        assertEquals("13900000011", member.getString("phoneNo"));
        // The relation is stored as the dictionary code of the chosen item, not as its text.
        assertEquals("8", member.getString("relation"));
        // Submitting closes the edit screen.
        assertTrue(edit.isFinishing());

        // 扫一扫：扫到李四的二维码（带 mpiId），选关系提交，等李四同意
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        family.findViewById(R.id.iv_scan).performClick();
        Intent toScanner = shadowOf(family).getNextStartedActivity();
        // Answers the scanner request with a scanned url, as the scanner would. The url carries an
        // invitation code, a type and the member's mpiId.
        shadowOf(family).receiveResult(toScanner, Activity.RESULT_OK, new Intent().putExtra("result",
                "http://app.portal.example/hcn-web/appDownload.html?invitationcode=I1004&type=jmQRCode&mpiId=m1004"));
        // Handling the scan result starts the scan-add screen, which open builds from that intent.
        MyFamilyScanAddActivity scanAdd = open(family, MyFamilyScanAddActivity.class);
        scanAdd.findViewById(R.id.tv_submit).performClick();
        // A relation is required before the request is sent.
        assertEquals("请选择关系类型", toast());
        scanAdd.findViewById(R.id.rl_relation_choose).performClick();
        clickRow(open(scanAdd, DicActivity.class), "父母");
        scanAdd.findViewById(R.id.tv_submit).performClick();
        idle();
        JSONArray applies = server.data().getJSONArray("familyApplies");
        // The application records the scanned mpiId as the member and the logged-in user's mpiId
        // as the master.
        assertEquals("m1004", applies.getJSONObject(0).getString("memberId"));
        assertEquals("m1001", applies.getJSONObject(0).getString("masterId"));
        assertTrue(shows(screen(family), "李四"));
        // The new member is listed at once, with a visible status marking the application as
        // pending.
        assertEquals(View.VISIBLE, row(family, "李四").findViewById(R.id.apply_status).getVisibility());
        assertEquals("审核中", ((TextView) row(family, "李四").findViewById(R.id.apply_status)).getText().toString());
    }

    @Test
    public void theMemberAskedAgreesToAFamilyApplicationOnTheHome() {
        // 张三申请添加李四为家庭成员，等李四同意
        JSONObject zhang = server.data().getJSONArray("users").getJSONObject(0);
        // clone keeps the family entry apart from the member's own user record. Relation "6" and
        // status "1" are the values this case expects before the answer.
        zhang.getJSONArray("family").add(server.data().getJSONArray("users").getJSONObject(2).getJSONObject("user").clone()
                .fluentPut("relation", "6").fluentPut("status", "1"));
        // The pending application, with result "0", whose content text is what the member's home
        // shows.
        server.data().getJSONArray("familyApplies").add(new JSONObject().fluentPut("applyId", "fa1").fluentPut("masterId", "m1001")
                .fluentPut("memberId", "m1004").fluentPut("result", "0").fluentPut("content", "张三申请添加您为家庭成员"));
        // 李四答复前，张三的住院缴费不列出李四
        assertFalse(rechargeOffers("李四"));
        // Switching to the member's own account, whose home shows the application.
        logIn("13800000004");
        MainTabActivity2 home = home();
        assertTrue(shows(screen(home), "张三申请添加您为家庭成员"));
        home.findViewById(R.id.famliy_apply_confrim).performClick();
        // The confirm button opens a dialog; its confirm button sends the agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        // Index 1 is the entry added above; index 0 is the member the first user already had. The
        // server changes its status from "1" to "2".
        assertEquals("2", zhang.getJSONArray("family").getJSONObject(1).getString("status"));
        assertFalse(shows(screen(home), "张三申请添加您为家庭成员"));
        // Logging in again as the default user shows that the member is now offered for payment.
        assertTrue(rechargeOffers("李四"));
    }

    /** 张三登录，打开住院缴费，看成员中有没有 name */
    private static boolean rechargeOffers(String name) {
        // Always logs in as the default user, so this replaces whichever account was logged in
        // before.
        logIn();
        MainTabActivity2 home = home();
        home.findViewById(R.id.iv_inhos).performClick();
        InHosActivity inHos = open(home, InHosActivity.class);
        inHos.findViewById(R.id.ll_pay).performClick();
        // Builds the recharge screen from the started intent and searches its whole window for the
        // name.
        return shows(screen(open(inHos, HospitalRechargeActivity.class)), name);
    }

    @Test
    public void aFamilyMemberIsDeleted() {
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_myFamily).performClick();
        MyFamilyActivity family = open(my, MyFamilyActivity.class);
        // Each member row has its own delete icon, so the row of the member to delete is found
        // first.
        row(family, "张小明").findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals("删除成功", toast());
        assertFalse(shows(screen(family), "张小明"));
        // The default user starts with exactly one family member, so the list is empty after this
        // delete.
        assertTrue(server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family").isEmpty());
    }

    @Test
    public void myQrCodeShowsHowManyUsersMyInviteCodeBrought() {
        // Another user's properties record the logged-in user's invite code, so the count should
        // read 1.
        server.data().getJSONArray("users").getJSONObject(2).getJSONObject("properties").put("invitedBy", "I1001");
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.iv_qr_code).performClick();
        MyTwoBarActivity code = open(my, MyTwoBarActivity.class);
        // The number shown is the logged-in user's own invite code.
        assertEquals("I1001", text(code, R.id.tv_twobar_num));
        assertEquals("我成功邀请了1人", text(code, R.id.tv_twobar_man));
        // A drawable means the QR image was produced and set.
        assertNotNull(((ImageView) code.findViewById(R.id.iv_twobar_pic)).getDrawable());
    }

    @Test
    public void aScannedCertificateThatThePlatformDoesNotKnowIsRefused() {
        logIn();
        // Built directly with the extras a scan would give: a type of "502" and a certificate
        // number the platform does not hold.
        MyFamilyScanAddActivity scanAdd = Robolectric.buildActivity(MyFamilyScanAddActivity.class,
                new Intent().putExtra("type", "502").putExtra("card", "110101199003070011")).setup().get();
        scanAdd.findViewById(R.id.rl_relation_choose).performClick();
        clickRow(open(scanAdd, DicActivity.class), "兄弟姐妹");
        scanAdd.findViewById(R.id.tv_submit).performClick();
        idle();
        // The lookup finds no one, so a toast asks for manual entry and nothing is added.
        assertEquals("未找到该成员的信息，请手动添加", toast());
        // Still the single member the default user starts with.
        assertEquals(1, server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family").size());
    }

    @Test
    public void aYoungChildsGrowthRecordsVaccinationPlanAndNearbyVaccinationPoints() {
        // This account's family includes a young child.
        logIn("13800000004");
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_myFamily).performClick();
        MyFamilyActivity family = open(my, MyFamilyActivity.class);
        // The child's row holds both the growth curve and the vaccine buttons, so both clicks use
        // this one row.
        View child = row(family, "李小米");
        child.findViewById(R.id.tv_curve).performClick();
        GrowthCurveActivity growth = open(family, GrowthCurveActivity.class);
        assertEquals("女童", text(growth, R.id.tv_growth_sex));
        assertTrue(shows(screen(growth), "12个月"));
        assertTrue(shows(screen(growth), "74.5cm"));

        child.findViewById(R.id.tv_vaccine).performClick();
        VaccineActivity vaccines = open(family, VaccineActivity.class);
        View atBirth = row(vaccines, "卡介苗");
        // Each vaccine row shows its planned date and a state. A plan date already passed reads as
        // due; a later one reads as not yet due.
        assertEquals("2023-03-01", ((TextView) atBirth.findViewById(R.id.tv_vaccine_date)).getText().toString());
        assertEquals("已到接种时间", ((TextView) atBirth.findViewById(R.id.tv_vaccine_state)).getText().toString());
        View atSix = row(vaccines, "白破疫苗");
        assertEquals("2029-03-01", ((TextView) atSix.findViewById(R.id.tv_vaccine_date)).getText().toString());
        assertEquals("未到接种时间", ((TextView) atSix.findViewById(R.id.tv_vaccine_state)).getText().toString());

        // 接种点：定位附近的社区卫生服务中心与距离
        SessionData.setObject(family, "SP_LATITUDE", "30.6050");
        SessionData.setObject(family, "SP_LONGITUDE", "114.2700");
        // Built directly rather than through a click; the idle below lets its list load.
        VaccineAddressActivity points = Robolectric.buildActivity(VaccineAddressActivity.class).setup().get();
        idle();
        assertTrue(shows(screen(points), "汉兴街社区卫生服务中心"));
        // The expected distance text has two decimals.
        assertTrue(shows(screen(points), "0.00km"));
    }

    @Test
    public void aUserWithoutASignApplicationIsSentFromTheHomeToTheSignIntroductionWithoutAnError() {
        logIn("13800000004");
        MainTabActivity2 home = home();
        // Checked right after home loads: a user with no sign application must not get the generic
        // failure toast.
        assertFalse(ShadowToast.showedToast("请求失败，请稍后重试"));
        home.findViewById(R.id.homefrag_mydoctor).performClick();
        // open asserts that the introduction screen is what was started.
        open(home, FirstsignActivity.class);
    }

    @Test
    public void cardManagementShowsMyCardsAndDeletesOne() {
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_card_manage).performClick();
        MyCardsActivity cards = open(my, MyCardsActivity.class);
        // The card number finds the row, and its delete button sits inside that row.
        row(cards, "4201000000000001").findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals("删除成功", toast());
        assertFalse(shows(screen(cards), "4201000000000001"));
        // The default user starts with one card.
        assertTrue(server.data().getJSONArray("users").getJSONObject(0).getJSONArray("cards").isEmpty());
    }

    /** 在 MyInfoSettingActivity 里填写 row 那一项 */
    private static void fill(Activity form, int row, String value) {
        // row is the id of the form's clickable row; the click opens the shared single-value
        // editor.
        form.findViewById(row).performClick();
        MyInfoSettingActivity setting = open(form, MyInfoSettingActivity.class);
        ((EditText) setting.findViewById(R.id.et_value)).setText(value);
        // Saving from the action bar returns the value to the form, and the idle lets that settle
        // before the next field.
        clickText(setting.findViewById(R.id.actionbar), "保存");
        idle();
    }

    @Test
    public void aFamilyMemberIsAddedByTheFormAfterTheIdCardIsChecked() {
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_myFamily).performClick();
        MyFamilyActivity family = open(my, MyFamilyActivity.class);
        family.findViewById(R.id.btn_add).performClick();
        MyFamilyAddActivity add = open(family, MyFamilyAddActivity.class);
        // 张小明已是家庭成员 (证件号带上正确的校验位)
        server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family").getJSONObject(0)
                .getJSONObject("certificate").put("certificateNo", "420102201503080012");
        fill(add, R.id.rl_idcard_no, "420102201503080012");
        fill(add, R.id.rl_personname, "王五");
        fill(add, R.id.rl_phone_no, "13900000005");
        // The check happens on next, before the relation step, and stops with a toast.
        add.findViewById(R.id.tv_next).performClick();
        idle();
        assertEquals("该成员已添加", toast());

        fill(add, R.id.rl_idcard_no, "420102199503070025");
        add.findViewById(R.id.tv_next).performClick();
        // Advances a full second instead of 50 ms, so tasks scheduled later than idle() reaches
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The number's 17th digit, 2, is even, which in the 18-digit resident ID format marks a
        // female; this matches the expected "女".
        assertEquals("女", text(add, R.id.tv_sex));
        add.findViewById(R.id.rl_relation_choose).performClick();
        clickRow(open(add, DicActivity.class), "兄弟姐妹");
        add.findViewById(R.id.tv_submit).performClick();
        idle();
        // The newly added member is the last in the list.
        JSONArray members = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family");
        JSONObject added = members.getJSONObject(members.size() - 1);
        assertEquals("王五", added.getString("personName"));
        assertEquals("420102199503070025", added.getJSONObject("certificate").getString("certificateNo"));
        // A member added by this form is saved directly with status "2", without the pending step
        // that scanning goes through.
        assertEquals("2", added.getString("status"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void submittingAPlatformUsersCertificateBringsInHisDetails() {
        logIn();
        MainTabActivity2 my = my();
        my.findViewById(R.id.rl_myFamily).performClick();
        MyFamilyActivity family = open(my, MyFamilyActivity.class);
        family.findViewById(R.id.btn_add).performClick();
        MyFamilyAddActivity add = open(family, MyFamilyAddActivity.class);
        // 李四的证件号带上正确的校验位
        server.data().getJSONArray("users").getJSONObject(2).getJSONObject("user").getJSONObject("certificate")
                .put("certificateNo", "420102199002110017");
        fill(add, R.id.rl_idcard_no, "420102199002110017");
        add.findViewById(R.id.tv_submit).performClick();
        // A one-second advance again, for the same slower steps as in the add-by-form case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("李四", text(add, R.id.tv_personname));
        // The birthday shown matches digits 7 to 14 of the certificate number.
        assertEquals("1990-02-11", text(add, R.id.tv_birthday));
    }

    @Test
    public void nucleicAcidResultsOpenWithTheTokenTheResultServiceIssuedOnceTheNameMatchesTheIdCard() throws Exception {
        NucleicServerStandIn nucleic = new NucleicServerStandIn(5, 3);
        // Checks go to this second server, so the url below starts with its address.
        Constants.NUCLEIC_SERVER = nucleic.address();
        // 张三的证件号带上正确的校验位
        server.data().getJSONArray("users").getJSONObject(0).getJSONObject("user").getJSONObject("certificate")
                .put("certificateNo", "420102198506010015");
        // The finally block stops the second server even when an assertion fails.
        try {
            logIn();
            MainTabActivity2 home = home();
            home.findViewById(R.id.home_trade_compensate).performClick();
            SarasofCheckActivity check = open(home, SarasofCheckActivity.class);
            ((EditText) check.findViewById(R.id.card_name)).setText("李四");
            ((EditText) check.findViewById(R.id.bank_cert_no)).setText("420102198506010015");
            check.findViewById(R.id.sumbit_info).performClick();
            idle();
            // The name is checked against the certificate number, and a mismatch is refused with a
            // toast.
            assertEquals("姓名与身份证号不一致", toast());

            ((EditText) check.findViewById(R.id.card_name)).setText("张三");
            check.findViewById(R.id.sumbit_info).performClick();
            idle();
            // A match starts a web page whose url carries the name, the certificate number, the
            // user id and a token.
            String url = shadowOf(check).getNextStartedActivity().getStringExtra("url");
            // The token is asked for using the user id followed directly by the certificate
            // number. The trailing "&" means more parameters follow, which startsWith leaves
            // unchecked.
            assertTrue(url, url.startsWith(nucleic.address() + "/web/nucleic/index.html#/?name=张三&sfzh=420102198506010015&userId=1001"
                    + "&nuclToken=" + nucleic.token("1001420102198506010015") + "&"));
        } finally {
            nucleic.stop();
        }
    }

    @Test
    public void healthCardApplicationTakesTheResidenceStreetAndAddress() {
        logIn();
        CDApplyActivity apply = Robolectric.buildActivity(CDApplyActivity.class).setup().get();
        apply.findViewById(R.id.tv_submit).performClick();
        // Submitting is refused until a residence address is chosen.
        assertEquals("请选择居住地址", toast());

        apply.findViewById(R.id.rl_address).performClick();
        CDRegionActivity region = open(apply, CDRegionActivity.class);
        // The rl_2 row shows the street list, which the idle loads.
        region.findViewById(R.id.rl_2).performClick();
        idle();
        clickRow(region, "石岐街道");
        ((EditText) region.findViewById(R.id.et_detail)).setText("中山路1号");
        // "确定" is clicked by its text in the region screen's action bar.
        clickText(region.findViewById(R.id.actionbar), "确定");
        idle();
        // The street and the detail are joined with no separator.
        assertEquals("石岐街道中山路1号", text(apply, R.id.tv_address));

        apply.findViewById(R.id.tv_submit).performClick();
        idle();
        JSONObject sent = server.data().getJSONArray("healthCardApplies").getJSONObject(0);
        assertEquals("石岐街道中山路1号", sent.getString("addr"));
        // The application carries the logged-in user's own certificate number.
        assertEquals("420102198506010011", sent.getString("idNumber"));
        assertTrue(apply.isFinishing());
    }

    /**
     * Walks the tree depth first and clicks every TextView whose text equals the given text
     * exactly. It keeps searching after a match, so duplicates are all clicked; no match clicks
     * nothing.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        // Only ViewGroups have children; for any other view the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
