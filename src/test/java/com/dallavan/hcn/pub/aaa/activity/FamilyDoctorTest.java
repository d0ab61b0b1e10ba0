/*
 * Robolectric tests that walk the family doctor screens end to end against a PlatformServer
 * started for each test. Constants.HTTP_SERVER is pointed at it, its data() JSON sets up what the
 * screens show, and tests read back from it what the screens submitted. Most tests log in through
 * the real LoginActivity and then move between screens with open(), which takes the intent the
 * previous screen started and builds that activity from it, so the app's own intents and extras
 * carry each step. AsyncTasks run inline and main looper work is drained with idle(), so clicks
 * are followed by an idle before anything is read.
 */
package com.dallavan.hcn.pub.aaa.activity;

import static com.dallavan.hcn.pub.LoggedInTestSupport.pictureSize;
import static com.dallavan.hcn.pub.LoggedInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.history.SignHistoryDetailActivity;
import com.dallavan.hcn.pub.aaa.activity.history.SignHistoryListActivity;
import com.dallavan.hcn.pub.aaa.activity.model.OrganizationVo;
import com.dallavan.hcn.pub.aaa.activity.mydcotor.MyDoctorActivity;
import com.dallavan.hcn.pub.activity.FirstsignActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.consultation.AddConsultationAct2;
import com.dallavan.hcn.pub.activity.consultation.ConsultationHistoryAct;
import com.dallavan.hcn.pub.activity.consultation.ConsultationInfoAct;
import com.dallavan.hcn.pub.activity.consultation.ConsultationTabAct;
import com.dallavan.hcn.pub.activity.my.info.MyInfoAddarssActivity;
import com.dallavan.hcn.pub.activity.resign.ReSignSuccessActivity;
import com.dallavan.hcn.pub.activity.unsign.UnsignReasonActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.StreetVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.hyphenate.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 家庭医生：签约、我的家医与解约、家医咨询，以及签约的入口、搜索医生与“1+1+1” */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorTest {
    /**
     * Tests edit its data() before logging in to set up a case, and read it afterwards to check
     * what the screens sent.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // AsyncTask work then runs on the thread that starts it, so background loads finish inside
        // the click; anything they post to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Clearing the session before stopping the server keeps the logged-in user from carrying
        // into the next test, which logs in against its own server.
        AppApplication.clearSession();
        server.stop();
    }

    /** 签约页从地区缓存取省市区、在后台取街道后显示的居住地址 */
    private static String awaitAddress(Activity sign) throws InterruptedException {
        // Polls up to 3000 times with a 10 ms sleep and an idle each round, about 30 s of sleeping
        // in all, and stops as soon as the address text is non-empty; on timeout the text is
        // returned as it is.
        for (int i = 0; i < 3000 && text(sign, R.id.tv_address).isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A final idle lets anything queued after the text first appeared land before it is read.
        idle();
        return text(sign, R.id.tv_address);
    }

    /** 签约页上选居住地址：湖北省武汉市江岸区汉兴街道新华路8号 */
    private static void fillAddress(Activity sign) {
        sign.findViewById(R.id.rl_address).performClick();
        MyInfoAddarssActivity address = open(sign, MyInfoAddarssActivity.class);
        // 重新选择地区
        address.findViewById(R.id.tv_region).performClick();
        idle();
        // Province, city, district and street are picked in turn from the same list, idling after
        // each click: the first entry at each of the first three levels, then the second street.
        for (int pick : new int[] {0, 0, 0, 1}) {
            ((ListView) address.findViewById(R.id.lv_region)).performItemClick(null, pick, pick);
            idle();
        }
        ((EditText) address.findViewById(R.id.et_address)).setText("新华路8号");
        clickText(address.findViewById(R.id.actionbar), "保存");
        idle();
    }

    /** 张三 (1001) 登录 */
    private static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        // The login reply is handled on the main looper; a non-null userInfoVo shows the session
        // is set for the screens built next.
        idle();
        assertNotNull(AppApplication.userInfoVo);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 建立 from 刚打开的页面 */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // The idle first lets a screen that starts the next one from a posted callback do so
        // before its intent is read.
        idle();
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent itself, so its extras arrive as the app set
        // them, and setup() runs it through resume before the final idle.
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return opened;
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given
     * string; it does not stop at the first match, so several matching views are all clicked.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the item at that position in the screen's list with id listview, passing the position
     * as the item id, then idles so the click's result lands.
     */
    private static void pick(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, position, position);
        idle();
    }

    @Test
    public void signsUpWithAFamilyDoctorTeamAndServicePackage() throws Exception {
        logIn();
        ChooseResidentActivity resident = Robolectric.buildActivity(ChooseResidentActivity.class).setup().get();
        idle();
        GridView unsigned = (GridView) resident.findViewById(R.id.gv_unsign);
        // getView builds the first unsigned resident's cell, and clicking it opens the sign
        // screen.
        unsigned.getAdapter().getView(0, null, unsigned).performClick();
        SignDetailActivity sign = open(resident, SignDetailActivity.class);

        // 居住地址: 个人信息里的, 再改选
        assertEquals("湖北省武汉市江岸区中山大道街道中山大道100号", awaitAddress(sign));
        fillAddress(sign);
        // After saving, the sign screen shows the full region path followed by the street address
        // typed in.
        assertEquals("湖北省武汉市江岸区汉兴街道新华路8号", text(sign, R.id.tv_address));

        // 家庭医生: 街道的社区卫生服务中心 → 团队
        sign.findViewById(R.id.rl_doctor).performClick();
        // The organization list follows the street chosen above; picking the first opens its
        // teams, two of which are listed, and picking the first team finishes that list.
        ChooseSignHosActivity hos = open(sign, ChooseSignHosActivity.class);
        pick(hos, 0);
        ChooseSignDocActivity doc = open(hos, ChooseSignDocActivity.class);
        assertEquals(2, ((ListView) doc.findViewById(R.id.listview)).getAdapter().getCount());
        pick(doc, 0);
        assertTrue(doc.isFinishing());
        // The chosen team reaches the sign screen without going back through the organization
        // list: both doctor and organization text are set.
        assertEquals("王医生 汉兴街家医一团队", text(sign, R.id.tv_doctor));
        assertEquals("汉兴街社区卫生服务中心", text(sign, R.id.tv_organization));

        // 服务包: 不选不能确定
        sign.findViewById(R.id.rl_service).performClick();
        ChooseServiceActivity service = open(sign, ChooseServiceActivity.class);
        // Confirming with no package selected only shows a toast; the screen stays open for the
        // pick at position 1.
        clickText(service.findViewById(R.id.actionbar), "确定");
        assertEquals("请选择服务包", ShadowToast.getTextOfLatestToast());
        pick(service, 1);
        clickText(service.findViewById(R.id.actionbar), "确定");
        idle();
        assertEquals("高血压服务包", text(sign, R.id.tv_service));

        // 协议: 甲方为签约页上的居民, 乙方为选中的团队
        sign.findViewById(R.id.tv_agreement).performClick();
        AgreementDetailActivity agreement = open(sign, AgreementDetailActivity.class);
        assertEquals("张三", text(agreement, R.id.tv_name));
        assertEquals("汉兴街家医一团队", text(agreement, R.id.tv_team));

        sign.findViewById(R.id.ll_agreement).performClick();
        sign.findViewById(R.id.bt_commit).performClick();
        SignResultActivity result = open(sign, SignResultActivity.class);
        assertEquals("您已向 王医生 汉兴街家医一团队 提交签约申请，请等待家庭医生审核", text(result, R.id.tv_result));
        // Submissions are appended to data().signs, so the newest is last; it carries the member,
        // team, doctor, package 12 and only the street address, not the region names.
        JSONArray signs = server.data().getJSONArray("signs");
        JSONObject applied = signs.getJSONObject(signs.size() - 1);
        assertEquals("m1001", applied.getString("mpiId"));
        assertEquals("t1", applied.getString("teamId"));
        assertEquals("d1", applied.getString("doctorId"));
        assertEquals("[12]", applied.getJSONArray("packIds").toJSONString());
        assertEquals("1", applied.getString("status"));
        assertEquals("新华路8号", applied.getString("address"));

        // 首页的“我的签约医生”: 申请待审核, 去选择签约居民
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.homefrag_mydoctor).performClick();
        open(home, ChooseResidentActivity.class);
    }

    @Test
    public void myFamilyDoctorShowsTheTeamAndAgreementAndTakesAnUnsignRequestOnce() {
        logIn();
        // Member m1011 already has a team in the server data, so the screen shows it together with
        // the number of unsigns left.
        Intent intent = new Intent().putExtra("mpiId", "m1011");
        MyDoctorActivity myDoctor = Robolectric.buildActivity(MyDoctorActivity.class, intent).setup().get();
        idle();
        assertEquals("王医生 汉兴街家医一团队", text(myDoctor, R.id.tv_doctor));
        assertEquals("本年度还可解约2次", text(myDoctor, R.id.tv_unsign));

        myDoctor.findViewById(R.id.rl_doctor).performClick();
        DoctorDetailActivity doctor = open(myDoctor, DoctorDetailActivity.class);
        // The first child of ll_doctor is the doctor's card; its tv_name holds the name, and the
        // team title counts one member.
        assertEquals("王医生", ((TextView) ((ViewGroup) ((LinearLayout) doctor.findViewById(R.id.ll_doctor)).getChildAt(0))
                .findViewById(R.id.tv_name)).getText().toString());
        assertEquals("团队成员(1)", text(doctor, R.id.tv_team));

        myDoctor.findViewById(R.id.rl_agreement).performClick();
        AgreementDetailActivity agreement = open(myDoctor, AgreementDetailActivity.class);
        assertEquals("张小明", text(agreement, R.id.tv_name));
        assertEquals("湖北省武汉市江岸区汉兴街道新华路8号", text(agreement, R.id.tv_address));

        // The reason screen checks in order: a reason must be chosen, and choosing 其他 also needs
        // text; each refusal is a toast.
        myDoctor.findViewById(R.id.rl_unsign).performClick();
        UnsignReasonActivity reason = open(myDoctor, UnsignReasonActivity.class);
        reason.findViewById(R.id.bt_commit).performClick();
        assertEquals("请选择解约原因", ShadowToast.getTextOfLatestToast());
        reason.findViewById(R.id.rb_other).performClick();
        reason.findViewById(R.id.bt_commit).performClick();
        assertEquals("请填写解约原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.et_reason)).setText("工作调动");
        // A valid request finishes with RESULT_OK and stores the reason as 其他： followed by the
        // text, against sign 9001.
        reason.findViewById(R.id.bt_commit).performClick();
        idle();
        assertTrue(reason.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());
        JSONObject cancel = server.data().getJSONArray("signCancels").getJSONObject(0);
        assertEquals("9001", cancel.getString("signId"));
        assertEquals("其他：工作调动", cancel.getString("cancelReason"));
        // 解约原因页返回后我的家医关闭; 再打开时解约申请中, 不能再申请
        shadowOf(myDoctor).receiveResult(shadowOf(myDoctor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Replaying RESULT_OK into MyDoctorActivity with the intent it started for a result makes
        // it finish.
        assertTrue(myDoctor.isFinishing());
        // A second screen for the same member shows the pending cancellation and answers another
        // unsign click with only a toast.
        MyDoctorActivity again = Robolectric.buildActivity(MyDoctorActivity.class, intent).setup().get();
        idle();
        assertEquals("解约申请中", text(again, R.id.tv_unsign));
        again.findViewById(R.id.rl_unsign).performClick();
        assertEquals("解约申请中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renewsWithTheSameTeamShortlyBeforeTheSignEnds() throws Exception {
        // The first sign is set to end ten days from today, so the renewal is expected to begin
        // the day after, today plus eleven.
        JSONObject signed = server.data().getJSONArray("signs").getJSONObject(0);
        signed.put("endDate", java.time.LocalDate.now().plusDays(10).toString());
        logIn();
        MyDoctorActivity myDoctor = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("mpiId", "m1011")).setup().get();
        idle();
        myDoctor.findViewById(R.id.tv_continue).performClick();
        // The renew dialog's button is found by its text within the latest dialog's decor view.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "还签他");
        SignDetailActivity sign = open(myDoctor, SignDetailActivity.class);
        // The renewal starts with the packages of the current sign.
        assertEquals("基础服务包,高血压服务包", text(sign, R.id.tv_service));
        // 家人没有地址时用登录者的
        assertEquals("湖北省武汉市江岸区中山大道街道中山大道100号", awaitAddress(sign));
        fillAddress(sign);
        // 续约还是原来的家医
        assertEquals("王医生 汉兴街家医一团队", text(sign, R.id.tv_doctor));
        sign.findViewById(R.id.ll_agreement).performClick();
        sign.findViewById(R.id.bt_commit).performClick();
        open(sign, ReSignSuccessActivity.class);
        JSONArray signs = server.data().getJSONArray("signs");
        JSONObject renewed = signs.getJSONObject(signs.size() - 1);
        // A renewal is stored as a new record with status "7", the same team and a begin date one
        // day after the old end date.
        assertEquals("7", renewed.getString("status"));
        assertEquals("t1", renewed.getString("teamId"));
        assertEquals(java.time.LocalDate.now().plusDays(11).toString(), renewed.getString("beginDate"));
    }

    @Test
    public void consultsTheFamilyDoctorAndFollowsTheConsultation() {
        logIn();
        MyDoctorActivity myDoctor = Robolectric.buildActivity(MyDoctorActivity.class,
                new Intent().putExtra("mpiId", "m1011")).setup().get();
        idle();
        myDoctor.findViewById(R.id.ll_consulation).performClick();
        AddConsultationAct2 add = open(myDoctor, AddConsultationAct2.class);
        // With one earlier consultation in the data, the tip reports one used and four left.
        assertEquals("您已咨询过1次，还剩下4次机会", text(add, R.id.tips));
        ((EditText) add.findViewById(R.id.msg)).setText("发烧38度怎么办？");
        add.findViewById(R.id.submit).performClick();
        // Submitting opens the conversation, whose single record is the question just asked.
        ConsultationInfoAct thread = open(add, ConsultationInfoAct.class);
        ListView records = thread.getListView().getRefreshableView();
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("发烧38度怎么办？", ((TextView) records.getAdapter().getView(0, null, records)
                .findViewById(R.id.tv_chatcontent)).getText().toString());

        ((EditText) thread.findViewById(R.id.et_content)).setText("谢谢医生");
        // Sending appends a record to the list and posts it to the server with serviceRecordId c2.
        thread.findViewById(R.id.tv_send).performClick();
        idle();
        assertEquals(2, records.getAdapter().getCount());
        JSONArray chat = server.data().getJSONArray("chatRecords");
        assertEquals("谢谢医生", chat.getJSONObject(chat.size() - 1).getString("content"));
        assertEquals("c2", chat.getJSONObject(chat.size() - 1).getString("serviceRecordId"));

        // 我的咨询: 咨询中的是新咨询, 已结束的只能查看
        ConsultationTabAct mine = Robolectric.buildActivity(ConsultationTabAct.class).setup().get();
        idle();
        ListView list = (ListView) mine.findViewById(R.id.listview);
        // Only the open consultation is listed; the finished tab reuses the same list view, so
        // list is read again after the tab click.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("发烧38度怎么办？", text(list, 0));
        mine.findViewById(R.id.tv_finished).performClick();
        assertEquals("孩子最近咳嗽，需要去医院吗？", text(list, 0));
        list.performItemClick(null, 0, 0);
        ConsultationInfoAct ended = open(mine, ConsultationInfoAct.class);
        ListView replies = ended.getListView().getRefreshableView();
        // The ended consultation shows its four records and hides the send bar.
        assertEquals(4, replies.getAdapter().getCount());
        assertEquals(View.GONE, ended.findViewById(R.id.ll_send).getVisibility());
        // 医生回复的图片 (平台上传的 4401, 80x80); Picasso 隔 200ms 成批交回, 时钟随之走
        ImageView picture = (ImageView) replies.getAdapter().getView(2, null, replies).findViewById(R.id.iv_image);
        waitFor(() -> "80x80".equals(pictureSize(picture)));
        // 点医生的语音: 下载到语音文件夹并播放
        String voiceUrl = Constants.getPcnUrl() + "service/chat/voice/4402.amr?accessToken=" + LocalDataUtil.getInstance().getAccessToken();
        // The shadow player needs media info for the URL before it can play; a 600000 ms clip
        // matches the ten minutes used below, and the create listener collects every player made.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        replies.getAdapter().getView(3, null, replies).findViewById(R.id.iv_voice).performClick();
        waitFor(() -> !players.isEmpty());
        // The voice file lands as 4402.amr in the voice folder with the 326 bytes the test
        // expects, and the first player has the URL as its source and is playing.
        assertEquals(326, new File(PathUtil.getInstance().getVoicePath(), "4402.amr").length());
        assertEquals(DataSource.toDataSource(voiceUrl), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // 放完后再点: 放已有的文件, 不再下载, 放完为止只有这一遍 (语音长10分钟)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        replies.getAdapter().getView(3, null, replies).findViewById(R.id.iv_voice).performClick();
        // The second click after ten minutes creates a second player, which starts at once.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Another ten minutes ends the second clip and no third player is created, so it played
        // only once.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(2, players.size());

        // 发起咨询页的历史咨询: 这位成员向这位医生的全部咨询
        clickText(add.findViewById(R.id.actionbar), "历史咨询");
        // History is opened from the add screen of earlier in the test, still alive, and lists
        // both consultations of this member with this doctor.
        ConsultationHistoryAct history = open(add, ConsultationHistoryAct.class);
        assertEquals(2, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
        // Opened for one member and doctor, the history hides its tab bar.
        assertFalse(history.findViewById(R.id.ll_tab).isShown());
    }

    @Test
    public void firstSignIntroAsksAVisitorToLogInAndThenChoosesTheResident() {
        // No logIn() here: the intro sends the visitor to LoginActivity first.
        FirstsignActivity intro = Robolectric.buildActivity(FirstsignActivity.class).setup().get();
        intro.findViewById(R.id.bt_sign).performClick();
        LoginActivity login = open(intro, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        idle();
        // 登录页以 99 返回后再次触发“立即签约”
        shadowOf(intro).receiveResult(new Intent(intro, LoginActivity.class), shadowOf(login).getResultCode(), null);
        // Given the login screen's result, the intro starts ChooseResidentActivity and finishes
        // itself.
        assertEquals(ChooseResidentActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void searchedDoctorIsHandedToTheSignScreenWithTheTeamAndOrganization() {
        logIn();
        // The organization screen gets an empty street list, the street name as Key2 and its code
        // as Key3.
        Intent byStreet = new Intent().putExtra("Key1", new ArrayList<StreetVo>()).putExtra("Key2", "汉兴街道")
                .putExtra("Key3", "420102002000");
        ChooseSignHosActivity hos = Robolectric.buildActivity(ChooseSignHosActivity.class, byStreet).setup().get();
        // clickImage clicks the action bar's image button, which opens the search screen.
        clickImage(hos.findViewById(R.id.actionbar));
        SearchDoctorActivity search = open(hos, SearchDoctorActivity.class);
        clickImage(search.findViewById(R.id.actionbar));
        // Searching with an empty name only shows a toast.
        assertEquals("请输入医生姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("陈");
        clickImage(search.findViewById(R.id.actionbar));
        idle();
        // 选中的团队与机构以应用内广播交给签约页
        List<Intent> sent = new ArrayList<>();
        // The receiver is registered before the pick, since the search screen hands its choice
        // over through LocalBroadcastManager.
        IntentFilter chosenActions = new IntentFilter("com.dallavan.mhealthp.sign.chooseorg");
        chosenActions.addAction("com.dallavan.mhealthp.sign.choosedoctor");
        LocalBroadcastManager.getInstance(search).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, chosenActions);
        pick(search, 0);

        // The doctor broadcast is the last one sent and the organization broadcast the one before
        // it, so both are read from the end of the list.
        Intent chosen = sent.get(sent.size() - 1);
        assertEquals("com.dallavan.mhealthp.sign.choosedoctor", chosen.getAction());
        assertEquals("t2", chosen.getStringExtra("teamid"));
        assertEquals("d3", chosen.getStringExtra("doctorid"));
        assertEquals("陈医生", chosen.getStringExtra("doctorname"));
        // The organization travels as a serializable OrganizationVo under "org"; after sending
        // both, the search screen finishes.
        assertEquals("o3", ((OrganizationVo) sent.get(sent.size() - 2).getSerializableExtra("org")).getOrgId());
        assertTrue(search.isFinishing());
    }

    @Test
    public void onePPPHospitalIsKeptWithTheApplication() {
        logIn();
        // A pending application 7101 for the member is added so the hospital choice has a record
        // to update.
        JSONObject applied = new JSONObject().fluentPut("applyId", "7101").fluentPut("mpiId", "m1001").fluentPut("status", "1");
        server.data().getJSONArray("signs").add(applied);
        // Key1 carries the application id as a long; the organization and team text come along for
        // the result message.
        Intent fromSign = new Intent().putExtra("Key1", 7101L).putExtra("Key2", "汉兴街社区卫生服务中心")
                .putExtra("Key3", "o3").putExtra("Key4", "王医生 汉兴街家医一团队");
        OnePPPChooseHospitalActivity hospital = Robolectric.buildActivity(OnePPPChooseHospitalActivity.class, fromSign).setup().get();
        idle();
        // Committing with no hospital only shows a toast.
        hospital.findViewById(R.id.bt_commit).performClick();
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast());
        pick(hospital, 1);
        hospital.findViewById(R.id.bt_commit).performClick();
        SignResultActivity result = open(hospital, SignResultActivity.class);
        // Position 1 is organization o2, stored as nextStepOrgId on the same JSON object added
        // above; the result screen repeats the team text.
        assertEquals("o2", applied.getString("nextStepOrgId"));
        assertTrue(text(result, R.id.tv_result).contains("王医生 汉兴街家医一团队"));
    }

    @Test
    public void signsUpWithoutAnArchiveAtTheStreetsCommunityCentre() throws Exception {
        // Removing the first archive leaves the resident without one, so the same click as in the
        // archived case opens NoArchivesSignDetailActivity instead of SignDetailActivity.
        server.data().getJSONArray("archives").remove(0);
        // 张三住在汉兴街道: 签约机构为街道的社区卫生服务中心
        server.data().getJSONArray("users").getJSONObject(0).getJSONObject("user").put("street", "420102002000");
        logIn();
        ChooseResidentActivity resident = Robolectric.buildActivity(ChooseResidentActivity.class).setup().get();
        idle();
        GridView unsigned = (GridView) resident.findViewById(R.id.gv_unsign);
        unsigned.getAdapter().getView(0, null, unsigned).performClick();
        NoArchivesSignDetailActivity sign = open(resident, NoArchivesSignDetailActivity.class);
        // The address uses the profile's street set above, and the organization follows that
        // street.
        assertEquals("湖北省武汉市江岸区汉兴街道中山大道100号", awaitAddress(sign));
        assertEquals("汉兴街社区卫生服务中心", text(sign, R.id.tv_organization));

        sign.findViewById(R.id.ll_agreement).performClick();
        sign.findViewById(R.id.bt_commit).performClick();
        open(sign, SignResultActivity.class);
        JSONArray signs = server.data().getJSONArray("signs");
        JSONObject applied = signs.getJSONObject(signs.size() - 1);
        assertEquals("m1001", applied.getString("mpiId"));
        assertEquals("o3", applied.getString("orgId"));
        // The application records the community centre as orgId, isArchives "0" and the profile's
        // street code.
        assertEquals("0", applied.getString("isArchives"));
        assertEquals("1", applied.getString("status"));
        assertEquals("420102002000", applied.getString("street"));
    }

    @Test
    public void theSignScreenWithoutAnArchiveTakesTheDoctorOnlyFromTheAppItself() throws Exception {
        server.data().getJSONArray("archives").remove(0);
        logIn();
        ChooseResidentActivity resident = Robolectric.buildActivity(ChooseResidentActivity.class).setup().get();
        idle();
        GridView unsigned = (GridView) resident.findViewById(R.id.gv_unsign);
        unsigned.getAdapter().getView(0, null, unsigned).performClick();
        NoArchivesSignDetailActivity sign = open(resident, NoArchivesSignDetailActivity.class);
        // The doctor text is saved first so the ignored broadcast can be shown to change nothing.
        String doctor = text(sign, R.id.tv_doctor);
        Intent chosen = new Intent("com.dallavan.mhealthp.sign.choosedoctor.noarchives").putExtra("doctorname", "赵医生").putExtra("doctorId", "d9");
        // A global broadcast with the doctor action leaves the text as it was; the same intent
        // sent through LocalBroadcastManager sets it.
        sign.sendBroadcast(chosen);
        idle();
        assertEquals(doctor, text(sign, R.id.tv_doctor));
        LocalBroadcastManager.getInstance(sign).sendBroadcast(chosen);
        idle();
        assertEquals("赵医生", text(sign, R.id.tv_doctor));
    }

    @Test
    public void aPendingApplicationIsChangedAndThenWithdrawnFromTheSignHistory() throws Exception {
        // A pending application, status "1" with package 11, for the logged-in member, added to
        // the server's signs next to the existing one.
        JSONObject pending = JSONObject.parseObject("{\"applyId\":\"7101\",\"signId\":9101,\"mpiId\":\"m1001\",\"applyUser\":\"m1001\","
                + "\"teamId\":\"t1\",\"doctorId\":\"d1\",\"orgId\":\"o3\",\"status\":\"1\",\"packIds\":[11],\"signCycle\":1,"
                + "\"applyDt\":\"2024-12-01 09:00:00\",\"tel\":\"13800000001\",\"province\":\"420000000000\",\"city\":\"420100000000\","
                + "\"district\":\"420102000000\",\"street\":\"420102002000\",\"address\":\"新华路8号\"}");
        server.data().getJSONArray("signs").add(pending);
        logIn();
        SignHistoryListActivity history = Robolectric.buildActivity(SignHistoryListActivity.class).setup().get();
        idle();
        ListView records = (ListView) history.findViewById(R.id.listview);
        assertEquals(2, records.getAdapter().getCount());
        // 新的在前
        records.performItemClick(null, 0, 0);
        SignHistoryDetailActivity detail = open(history, SignHistoryDetailActivity.class);
        // The detail shows the pending state, the package name and, once the street lookup
        // returns, the full address.
        assertEquals("签约状态:待确认", text(detail, R.id.tv_state));
        assertEquals("基础服务包", text(detail, R.id.tv_service));
        assertEquals("湖北省武汉市江岸区汉兴街道新华路8号", awaitAddress(detail));

        // 修改: 换成高血压服务包
        detail.findViewById(R.id.bt_change).performClick();
        // Change reopens SignDetailActivity filled from the application, with the same team and
        // address.
        SignDetailActivity change = open(detail, SignDetailActivity.class);
        assertEquals("王医生 汉兴街家医一团队", text(change, R.id.tv_doctor));
        assertEquals("湖北省武汉市江岸区汉兴街道新华路8号", awaitAddress(change));
        change.findViewById(R.id.rl_service).performClick();
        ChooseServiceActivity service = open(change, ChooseServiceActivity.class);
        pick(service, 1);
        clickText(service.findViewById(R.id.actionbar), "确定");
        idle();
        change.findViewById(R.id.ll_agreement).performClick();
        change.findViewById(R.id.bt_commit).performClick();
        open(change, SignResultActivity.class);
        // Commit updates the same record in place: package 12 replaces 11 and the status stays
        // "1".
        assertEquals("[12]", pending.getJSONArray("packIds").toJSONString());
        assertEquals("1", pending.getString("status"));

        // 撤回
        detail.findViewById(R.id.bt_cancel).performClick();
        // Confirming the dialog cancels the application: a toast appears, the record's status
        // becomes "4" and the detail screen finishes.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        idle();
        assertEquals("取消签约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", pending.getString("status"));
        assertTrue(detail.isFinishing());
        // 签约记录收到取消的广播后重取
        assertEquals("已取消", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.tv_statue)).getText().toString());
    }

    /**
     * Walks the tree depth first like clickText but clicks every ImageButton found, whatever its
     * text.
     */
    private static void clickImage(View view) {
        if (view instanceof ImageButton) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickImage(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Builds a fresh row for the position and reads its tv_desc, so it shows the adapter's data at
     * the moment of the call.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_desc)).getText().toString();
    }
}
