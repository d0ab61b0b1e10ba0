/*
 * Drives the outstanding-bill payment screens under Robolectric against a local PlatformServer
 * whose stored data the tests read back. Each test starts a server and logs user 1001 in through
 * it in logIn, then clicks through real activities. open checks that an intent targets the
 * expected screen before building it, settle drains the main looper so server responses reach the
 * views, and withText searches a view tree for a label. The tests follow a bill from choosing a
 * hospital, through trimming fee items, to a recorded cashier trade. They also check that a
 * payment screen without channels refuses to submit, and which kind of broadcast moves the bill
 * pager.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.payment.PMStayPayFragment;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.app.payment.PMFeeVo;
import com.dallavan.hcn.pub.model.app.payment.PMPreSettlementResultVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PMPayTypeActivityTest {
    /**
     * A new server for each test; logIn points the app's HTTP base at it and stopServer shuts it
     * down.
     */
    private PlatformServer server;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // Runs AsyncTask work on the calling thread, so a request finishes inside the click that
        // starts it and settle only has to deliver the posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The token the server issues for user 1001 becomes the app's access token, which the
        // profile request below depends on.
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        // Fetches the profile through the app's own request path, so it has to come after the
        // server address and token are set.
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
    }

    @After
    public void stopServer() {
        // Clears the static login state set in logIn so it cannot leak into the next test.
        AppApplication.clearSession();
        server.stop();
    }

    /** Shows what the screens' server calls (run at once, see logIn) brought. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Fails at once if the app started a different screen than the test expects, instead of
        // building the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null;
     * children are scanned only when v is a ViewGroup.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void paysChosenItemsOfTheOutstandingBillAtTheCashierWhereTheTradeStaysUnpaid() throws Exception {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
        home.findViewById(R.id.iv_payment).performClick();
        // The home screen's payment icon starts the bill screen, which is taken from the shadow
        // and built with that same intent.
        PMPayTypeActivity pay = open(shadowOf(home).getNextStartedActivity(), PMPayTypeActivity.class);

        // 还没在哪家医院缴过费：先选开通诊间缴费 (0108) 的医院
        Intent toPicker = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("0108", toPicker.getStringExtra("type"));
        // The picker was started for a result, so its answer has to be handed back with
        // receiveResult below; Robolectric does not route it by itself.
        PMSelectHospitalActivity picker = open(toPicker, PMSelectHospitalActivity.class);
        ListView hospitals = (ListView) picker.findViewById(R.id.listView);
        assertEquals(2, hospitals.getAdapter().getCount());
        assertEquals("武汉市中心医院", hospitals.getAdapter().getItem(0));
        shadowOf(hospitals).performItemClick(0);
        shadowOf(pay).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        // The chosen first row is stored locally under the same type key the picker was opened
        // with, with org id o1.
        assertEquals("o1", LocalDataUtil.getInstance().getHasVisitHospital("0108").get(0).orgId);

        // 服务器上的待缴费用
        View page = pay.getWindow().getDecorView();
        assertTrue(withText(page, "内科(李医生)") != null);
        TextView total = (TextView) pay.findViewById(R.id.tv_total);
        // Total of all outstanding fees before anything is selected or trimmed.
        assertEquals("116.5", total.getText().toString());
        pay.findViewById(R.id.v_selectall).performClick();

        // 西药费的明细：去掉布洛芬
        LinearLayout bill = (LinearLayout) ((LinearLayout) pay.findViewById(R.id.ll_main)).getChildAt(0);
        ((LinearLayout) bill.findViewById(R.id.ll_item)).getChildAt(0).findViewById(R.id.v_middle).performClick();
        // Tapping the middle of the first item row of the first bill opens its detail screen.
        Intent toDetail = shadowOf(pay).getNextStartedActivity();
        // The fee number lists the selected item indices in brackets: items 1 and 2 of fee F1001.
        assertEquals("F1001[1,2]", toDetail.getStringExtra("feeNo"));
        PMPayDetailActivity detail = open(toDetail, PMPayDetailActivity.class);
        ListView items = (ListView) detail.findViewById(R.id.lv_detail);
        // Without populateItems Robolectric's ListView has no child rows, so getChildAt would
        // return null.
        shadowOf(items).populateItems();
        assertEquals("36.50", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        items.getChildAt(1).findViewById(R.id.cb_checkbox).performClick();
        // Unchecking the second item drops the detail total from 36.50 to 25.00, so that item cost
        // 11.50.
        assertEquals("25.00", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        detail.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the bill total becomes 116.5 − 11.50 = 105.00.
        assertEquals("105.00", total.getText().toString());

        // 提交：收银台交易，未支付
        pay.findViewById(R.id.btn_submit).performClick();
        settle();
        Intent toCashier = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymentTomolianWebActivity.class.getName(), toCashier.getComponent().getClassName());
        assertEquals(server.address() + "/cashier/pay", toCashier.getStringExtra("url"));
        // The submit created a trade on the server; it is read back to compare with what the
        // cashier page receives.
        JSONObject trade = server.data().getJSONArray("payTrades").getJSONObject(0);
        // F1001 now carries only item 1, and F1002 its item 1, joined by a bar.
        assertEquals("F1001[1]|F1002[1]", trade.getString("persNo"));
        assertEquals("105.00", trade.getString("totalFee"));
        assertEquals("0", trade.getString("status"));
        // The cashier page receives the server's trade number inside its post data.
        assertTrue(toCashier.getStringExtra("data").contains("tradeNo=" + trade.getString("tradeNo")));
        PaymentTomolianWebActivity cashier = open(toCashier, PaymentTomolianWebActivity.class);
        assertTrue(withText(cashier.getWindow().getDecorView(), "在线支付") != null);
    }

    @Test
    public void nativePaymentFindsNoOpenChannelSoNothingIsPaid() throws Exception {
        // Builds the pre-settlement result and a single 80.00 fee by hand, so PMPayActivity is
        // opened directly with the extras it reads rather than through the bill flow.
        PMPreSettlementResultVo pre = new PMPreSettlementResultVo();
        pre.precalId = "PC1";
        PMFeeVo fee = new PMFeeVo();
        fee.feeNo = "F1002[1]";
        fee.feeType = "检查费";
        fee.fee = "80.00";
        // An ArrayList is passed so putExtra takes the Serializable overload.
        ArrayList<PMFeeVo> fees = new ArrayList<>(Collections.singletonList(fee));
        PMPayActivity pay = open(new Intent(AppApplication.getAppContext(), PMPayActivity.class).putExtra("pmPreVo", pre)
                .putExtra("hospitalId", "o1").putExtra("patientId", "P1001").putExtra("feeList", fees), PMPayActivity.class);
        assertEquals("80.00", ((TextView) pay.findViewById(R.id.tv_total)).getText().toString());
        // 支付平台 (stand-in) 没有开通的支付渠道
        assertEquals("获取支付方式失败", ShadowToast.getTextOfLatestToast());
        // With no channel loaded, the channel row stays hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.tv_alipay).getVisibility());
        pay.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Submitting without a channel only shows a toast: no screen is started and no trade is
        // stored.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(server.data().getJSONArray("payTrades").isEmpty());
    }

    @Test
    public void theOutstandingBillTakesPaymentNewsOnlyFromTheAppItself() {
        // Same route to the bill screen as the first test, with the first hospital picked.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        settle();
        home.findViewById(R.id.iv_payment).performClick();
        PMPayTypeActivity pay = open(shadowOf(home).getNextStartedActivity(), PMPayTypeActivity.class);
        Intent toPicker = shadowOf(pay).getNextStartedActivityForResult().intent;
        PMSelectHospitalActivity picker = open(toPicker, PMSelectHospitalActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
        shadowOf(pay).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        assertEquals(0, pay.vp_viewpager.getCurrentItem());
        // 只有本应用的缴费结果才刷新待缴列表、翻到今日缴费
        pay.sendBroadcast(new Intent(PMStayPayFragment.ACTION_PAY));
        settle();
        assertEquals(0, pay.vp_viewpager.getCurrentItem());
        // The same action sent through LocalBroadcastManager turns the pager to page 1.
        LocalBroadcastManager.getInstance(pay).sendBroadcast(new Intent(PMStayPayFragment.ACTION_PAY));
        settle();
        assertEquals(1, pay.vp_viewpager.getCurrentItem());
    }
}
