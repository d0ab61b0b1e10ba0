/*
 * Walks the payment screens from the home tab against a local PlatformServer, logged in as user
 * 1001. One test covers the outpatient list of today's bills: the bill detail, the enlarged
 * barcode and an item's encyclopaedia page. The others cover the inpatient area: a deposit top-up
 * up to the cashier handoff, the deposit list and history, and the daily itemised bill. Screens
 * are reached by building each started intent with open(), and picker results are handed back by
 * hand through receiveResult. The tall-screen qualifier gives laid-out lists room for the rows the
 * tests read by child index.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import static com.dallavan.hcn.pub.LoggedInTestSupport.pictureSize;
import static com.dallavan.hcn.pub.LoggedInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.app.recharge.DailyListActivity;
import com.dallavan.hcn.pub.activity.app.recharge.HospitalRechargeActivity;
import com.dallavan.hcn.pub.activity.app.recharge.InHosActivity;
import com.dallavan.hcn.pub.activity.app.recharge.RechargeBillActivity;
import com.dallavan.hcn.pub.activity.app.recharge.RechargeHistoryActivity;
import com.dallavan.hcn.pub.activity.app.recharge.RechargePayActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.testorcheck.TestOrCheckItemActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 诊间缴费的“今日缴费清单”：已缴的单据，点开为支付明细，条形码放大出示；
 * 住院业务（首页“住院预交费”）：预缴金充值（交易未支付）、预缴清单与历史缴费，住院日清单
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DailyBillTest {
    private PlatformServer server;

    @Before
    public void logIn() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDataUtil.getInstance().setAccessToken(server.openSession("1001"));
        AppApplication.loginUserVo = new LoginUserVo();
        AppApplication.loginUserVo.userId = "1001";
        AppApplication.userInfoVo = HttpApi.<UserInfoVo>parserData(UserInfoVo.class, "*.jsonRequest", "hcn.person", "getSelfInfo", null).data;
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    /**
     * Unlike a plain idle, idleFor moves the main looper's clock ahead by 50 ms, so delayed
     * messages due in that window also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Checks that the intent targets the expected screen before building it, so a wrong navigation
     * fails with a clear class-name mismatch rather than a cast error.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void todaysPaidBillsOpenTheirPaymentDetailAndShowTheBarcode() {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.iv_payment).performClick();
        PMPayTypeActivity pay = open(shadowOf(home).getNextStartedActivity(), PMPayTypeActivity.class);
        // The payment screen asks for a hospital with startActivityForResult as soon as it opens.
        Intent toPicker = shadowOf(pay).getNextStartedActivityForResult().intent;
        PMSelectHospitalActivity picker = open(toPicker, PMSelectHospitalActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
        // The picker's result intent is delivered as RESULT_OK, as the system would do when the
        // picker finishes.
        shadowOf(pay).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        pay.findViewById(R.id.tv_tab_today_pay).performClick();
        idle();
        // The today tab is page 1 of the pager.
        assertEquals(1, ((ViewPager) pay.findViewById(R.id.vp_viewpager)).getCurrentItem());
        ListView bills = (ListView) pay.findViewById(R.id.lv_listview);
        // populateItems lays out the list so that getChildAt returns real row views.
        shadowOf(bills).populateItems();
        assertEquals(1, bills.getAdapter().getCount());
        View bill = bills.getChildAt(0);
        assertEquals("F0901", ((TextView) bill.findViewById(R.id.tv_doc_num)).getText().toString());
        assertEquals("25.00", ((TextView) bill.findViewById(R.id.tv_money_num)).getText().toString());
        assertEquals("门诊楼1楼西药房", ((TextView) bill.findViewById(R.id.tv_2)).getText().toString());

        // 条形码放大出示
        bill.findViewById(R.id.iv_barcodes).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertEquals("张三", ((TextView) code.findViewById(R.id.tv_name)).getText().toString());
        code.dismiss();

        // 支付明细：医生，费用，展开为各项
        bill.findViewById(R.id.pm_all).performClick();
        Intent toDetail = shadowOf(pay).getNextStartedActivity();
        // The detail screen gets the bill's identifiers under three keys, all taken from the
        // fixture bill.
        assertEquals("m1001", toDetail.getStringExtra("Key1"));
        assertEquals("o1", toDetail.getStringExtra("Key2"));
        assertEquals("F0901", toDetail.getStringExtra("Key3"));
        PMTodayListDetailActivity detail = open(toDetail, PMTodayListDetailActivity.class);
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.floatinggroup);
        shadowOf(list).populateItems();
        // The flattened list puts the doctor header at child 0 and the first fee group at child 1.
        assertEquals("李医生", ((TextView) list.getChildAt(0).findViewById(R.id.tv_doctorName)).getText().toString());
        assertEquals("西药费", ((TextView) list.getChildAt(1).findViewById(R.id.tv_feeName)).getText().toString());
        // Clicking the fee group at position 1 expands it, and after the list is laid out again
        // its first item sits at child 2.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        shadowOf(list).populateItems();
        View item = list.getChildAt(2);
        assertEquals("阿莫西林胶囊", ((TextView) item.findViewById(R.id.tv_itemName)).getText().toString());
        assertEquals("0.25g*24粒", ((TextView) item.findViewById(R.id.tv_specification)).getText().toString());

        // 明细的一项：它的检验检查百科
        list.performItemClick(item, 2, list.getItemIdAtPosition(2));
        TestOrCheckItemActivity about = open(shadowOf(detail).getNextStartedActivity(), TestOrCheckItemActivity.class);
        assertNotNull(about);
        assertEquals("阿莫西林胶囊", ((TextView) about.findViewById(R.id.tv_item_name)).getText().toString());
    }

    @Test
    public void theMembersToPayForShowTheirAvatarsFromThePlatform() {
        // 张小明的头像是平台上的图 4201（80x60）
        server.data().getJSONArray("users").getJSONObject(0).getJSONArray("family").getJSONObject(0).put("avatar", "4201");
        Activity inHos = inHospital(R.id.ll_pay);
        HospitalRechargeActivity recharge = open(shadowOf(inHos).getNextStartedActivity(), HospitalRechargeActivity.class);
        // Child 0 of the family row is the logged-in user and child 1 the first family member.
        View member = ((LinearLayout) recharge.findViewById(R.id.ll_family)).getChildAt(1);
        assertEquals("张小明", ((TextView) member.findViewById(R.id.name)).getText().toString());
        // The avatar loads asynchronously, so waitFor polls until the header reports the served
        // picture's size.
        waitFor(() -> "80x60".equals(pictureSize(member.findViewById(R.id.header))));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 首页“住院预交费”进住院业务，点其中一项 */
    private static Activity inHospital(int entry) {
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.iv_inhos).performClick();
        InHosActivity inHos = open(shadowOf(home).getNextStartedActivity(), InHosActivity.class);
        inHos.findViewById(entry).performClick();
        return inHos;
    }

    /** 在选医院页选第一家（开通了 type 服务的）并回到 screen */
    private static void pickHospital(Activity screen, String type) {
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(type, toPicker.getStringExtra("type"));
        PMSelectHospitalActivity picker = open(toPicker, PMSelectHospitalActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void topsUpAnInpatientDepositAtTheCashierWhereTheTradeStaysUnpaidAndListsPastDeposits() {
        Activity inHos = inHospital(R.id.ll_pay);
        HospitalRechargeActivity recharge = open(shadowOf(inHos).getNextStartedActivity(), HospitalRechargeActivity.class);
        // 本人在家庭成员的第一个，已选中
        assertEquals("张三", text(recharge, R.id.et_name));
        assertEquals("420102198506010011", text(recharge, R.id.et_idcard));
        recharge.findViewById(R.id.ll_org).performClick();
        // The deposit screen asks the picker for this service type.
        pickHospital(recharge, "0103");
        assertEquals("武汉市中心医院", text(recharge, R.id.tv_org));

        // 住院号不对：验证不通过
        ((EditText) recharge.findViewById(R.id.et_hosptial)).setText("ZY9999");
        recharge.findViewById(R.id.btn_submit).performClick();
        idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(PMPayTypeActivityTest.withText(refused.getWindow().getDecorView(), "您填写的信息有误,验证不通过\n请核对修改后重新提交") != null);
        refused.dismiss();
        ((EditText) recharge.findViewById(R.id.et_hosptial)).setText("ZY1001");
        recharge.findViewById(R.id.btn_submit).performClick();
        idle();
        RechargePayActivity pay = open(shadowOf(recharge).getNextStartedActivity(), RechargePayActivity.class);
        assertEquals("张三", text(pay, R.id.tv_name));
        // The remaining balance is the deposit paid less the cost so far: 1500.00 - 115.50 =
        // 1384.50.
        assertEquals("1500.00", text(pay, R.id.tv_pay_money));
        assertEquals("115.50", text(pay, R.id.tv_cast_money));
        assertEquals("1384.50", text(pay, R.id.tv_last_money));

        // 这次住院的预缴清单
        pay.findViewById(R.id.tv_more).performClick();
        RechargeBillActivity bill = open(shadowOf(pay).getNextStartedActivity(), RechargeBillActivity.class);
        assertEquals("1500.00", text(bill, R.id.tv_money));
        assertEquals(2, ((ListView) bill.findViewById(R.id.listView)).getAdapter().getCount());

        // 充值：收银台的交易，未支付
        ((EditText) pay.findViewById(R.id.et_recharge_money)).setText("300");
        pay.findViewById(R.id.btn_submit).performClick();
        idle();
        Intent toCashier = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymentTomolianWebActivity.class.getName(), toCashier.getComponent().getClassName());
        assertEquals(server.address() + "/cashier/pay", toCashier.getStringExtra("url"));
        JSONObject trade = server.data().getJSONArray("payTrades").getJSONObject(0);
        assertEquals("ZY1001", trade.getString("persNo"));
        assertEquals("300", trade.getString("orderAmount"));
        // The stored trade keeps status "0", the unpaid state, because the test never completes
        // payment at the cashier.
        assertEquals("0", trade.getString("status"));
        assertTrue(toCashier.getStringExtra("data").contains("tradeNo=" + trade.getString("tradeNo")));

        // 历史缴费：已缴的预缴金，最近的在前（未支付的充值不在其中）
        PMPayTypeActivityTest.withText(recharge.getWindow().getDecorView(), "历史").performClick();
        RechargeHistoryActivity history = open(shadowOf(recharge).getNextStartedActivity(), RechargeHistoryActivity.class);
        ListView past = (ListView) history.findViewById(R.id.waterDropListView);
        shadowOf(past).populateItems();
        // The list's header and footer views are left out of the count, leaving only the two paid
        // deposits; the unpaid 300 top-up is not among them.
        assertEquals(2, past.getAdapter().getCount() - past.getHeaderViewsCount() - past.getFooterViewsCount());
        assertTrue(PMPayTypeActivityTest.withText(past, "张三  2024-10-19 09:00:00") != null);
    }

    @Test
    public void pastDepositsWaitUntilAnInstitutionIsChosen() {
        Activity inHos = inHospital(R.id.ll_pay);
        HospitalRechargeActivity recharge = open(shadowOf(inHos).getNextStartedActivity(), HospitalRechargeActivity.class);
        PMPayTypeActivityTest.withText(recharge.getWindow().getDecorView(), "历史").performClick();
        assertEquals("请选择机构和就诊人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void showsAnInpatientsDailyBillOfAChosenDayGroupedByCharge() {
        Activity inHos = inHospital(R.id.ll_list);
        DailyListActivity daily = open(shadowOf(inHos).getNextStartedActivity(), DailyListActivity.class);
        daily.findViewById(R.id.tv_hospital_name).performClick();
        // The daily bill screen asks the picker for its own service type.
        pickHospital(daily, "0111");
        assertEquals("武汉市中心医院", text(daily, R.id.tv_hospital_name));

        // 选日期 2024-10-19
        daily.findViewById(R.id.tv_cost_date).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2024, 9, 19);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the daily bill request for the chosen day finish.
        idle();
        assertEquals("2024-10-19", text(daily, R.id.tv_cost_date));
        assertEquals("张三", text(daily, R.id.tv_patient));
        assertEquals("ZY1001", text(daily, R.id.tv_in_num));
        // The daily bill screen shows the same total cost and remaining deposit as the pay screen,
        // plus the cost for the chosen day.
        assertEquals("¥115.50", text(daily, R.id.tv_total_cost));
        assertEquals("¥1384.50", text(daily, R.id.tv_prepay));
        assertEquals("¥45.50", text(daily, R.id.tv_daily_cost));
        ExpandableListView costs = (ExpandableListView) daily.findViewById(R.id.expandableListView);
        shadowOf(costs).populateItems();
        assertEquals("床位费", ((TextView) costs.getChildAt(0).findViewById(R.id.tv_item)).getText().toString());
        View drugs = costs.getChildAt(2);
        assertEquals("西药费", ((TextView) drugs.findViewById(R.id.tv_item)).getText().toString());
        assertEquals("¥5.50", ((TextView) drugs.findViewById(R.id.tv_amount)).getText().toString());
        // No group is clicked in this test, yet an item row follows the drug group at child 3, so
        // the charge groups are laid out already expanded.
        View tablet = costs.getChildAt(3);
        assertEquals("硝苯地平缓释片", ((TextView) tablet.findViewById(R.id.tv_item)).getText().toString());
        assertEquals("x2", ((TextView) tablet.findViewById(R.id.tv_quantity)).getText().toString());
        assertEquals("¥5.00", ((TextView) tablet.findViewById(R.id.tv_total_cost)).getText().toString());
    }
}
