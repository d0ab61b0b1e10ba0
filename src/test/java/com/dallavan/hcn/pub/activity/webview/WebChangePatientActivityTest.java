/*
 * Drives the report-lookup and service-voucher web pages from the logged-in home tab under
 * Robolectric, against a local PlatformServer. logIn starts the server and points the static
 * Constants.HTTP_SERVER at it. It makes paused AsyncTasks run inline and stores a session token
 * for user 1001. It then fills the static login and user-info fields from a real getSelfInfo call,
 * builds the home activity and drains the main looper. Each test clicks a home entry, builds the
 * activity from the intent that click recorded, and checks the title and the URL in its WebView.
 * Teardown clears the static session before stopping the server.
 */
package com.dallavan.hcn.pub.activity.webview;

import static com.dallavan.hcn.pub.LoggedInTestSupport.pictureSize;
import static com.dallavan.hcn.pub.LoggedInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WebChangePatientActivityTest {
    private PlatformServer server;
    private MainTabActivity2 home;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // Running AsyncTask work on the calling thread makes each result a task posted to the
        // paused main looper, so settle() is enough to deliver it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        // This must run after setAccessToken, so that the request is made with user 1001's session
        // and the user info matches the server's data for that user.
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
        home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
    }

    @After
    public void stopServer() {
        // loginUserVo and userInfoVo are static and were set in logIn, so they are reset here
        // rather than carried into the next test.
        AppApplication.clearSession();
        server.stop();
    }

    /**
     * Runs every task queued on the paused main looper so far, such as click handlers and posted
     * AsyncTask results; delayed tasks are not advanced.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void looksUpMyReportsThenAFamilyMembers() throws Exception {
        // 张小明的头像是平台上的图 4201（80x60）
        server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family").getJSONObject(0).put("avatar", "4201");
        // The avatar is changed on the server before the page opens, so the member list built
        // later reads picture 4201.
        home.findViewById(R.id.rl_report_find).performClick();
        // Robolectric records started activities without launching them, so the activity is built
        // by hand from the recorded intent.
        WebChangePatientActivity report = Robolectric.buildActivity(WebChangePatientActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        TextView title = (TextView) report.findViewById(R.id.title);
        WebView page = (WebView) report.findViewById(R.id.webview);
        assertEquals("报告查询-张三", title.getText().toString());
        // The URL appends the logged-in user's ID card and health card numbers to the report page
        // on the local server.
        assertEquals(server.address() + "/h5/report/index.html?idCard=420102198506010011&healthcardNo=4201000000000001", shadowOf(page).getLastLoadedUrl());
        // 访问记入审计
        JSONArray visits = server.data().getJSONArray("visitLogs");
        // Opening the page is expected to have written the first visit record, with the page name
        // and the user's name.
        assertEquals("报告查询", visits.getJSONObject(0).getString("requestName"));
        assertEquals("张三", visits.getJSONObject(0).getString("username"));

        // 换成家庭成员
        report.findViewById(R.id.change_patient).performClick();
        settle();
        PopupWindow members = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) members.getContentView().findViewById(R.id.family_list);
        // A RecyclerView has no child rows until it is measured and laid out: width exactly 480,
        // height at most 800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        // 成员的头像剪成圆：60x60
        waitFor(() -> "60x60".equals(pictureSize(list.getChildAt(1).findViewById(R.id.smart_img))));
        // The second row is the family member whose avatar was set above; clicking it reloads the
        // same WebView with that member's numbers, and the title changes without starting another
        // activity.
        list.getChildAt(1).performClick();
        assertEquals("报告查询-张小明", title.getText().toString());
        assertEquals(server.address() + "/h5/report/index.html?idCard=420102201503080015&healthcardNo=4201000000000011", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void opensMyServiceVouchers() throws Exception {
        // The "my" tab's entry only exists once the tab switch has been processed, hence settle()
        // before clicking it.
        home.findViewById(R.id.rb_my).performClick();
        settle();
        home.findViewById(R.id.rl_service_ticket).performClick();
        Intent toVouchers = shadowOf(home).getNextStartedActivity();
        WebHealthTicActivity vouchers = Robolectric.buildActivity(WebHealthTicActivity.class, toVouchers).setup().get();
        // The name appears percent-encoded twice (%25 is an encoded '%'), followed by the ID
        // number.
        assertTrue(shadowOf(vouchers.webView).getLastLoadedUrl().endsWith("NAME=%25E5%25BC%25A0%25E4%25B8%2589&ID_NUMBER=420102198506010011"));
    }
}
