package com.dallavan.hcn.pub.activity.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** 诊间缴费的“今日缴费清单”：已缴的单据，点开为支付明细，条形码放大出示 */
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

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
        Intent toPicker = shadowOf(pay).getNextStartedActivityForResult().intent;
        PMSelectHospitalActivity picker = open(toPicker, PMSelectHospitalActivity.class);
        shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
        shadowOf(pay).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();

        pay.findViewById(R.id.tv_tab_today_pay).performClick();
        idle();
        assertEquals(1, ((ViewPager) pay.findViewById(R.id.vp_viewpager)).getCurrentItem());
        ListView bills = (ListView) pay.findViewById(R.id.lv_listview);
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
        assertEquals("m1001", toDetail.getStringExtra("Key1"));
        assertEquals("o1", toDetail.getStringExtra("Key2"));
        assertEquals("F0901", toDetail.getStringExtra("Key3"));
        PMTodayListDetailActivity detail = open(toDetail, PMTodayListDetailActivity.class);
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.floatinggroup);
        shadowOf(list).populateItems();
        assertEquals("李医生", ((TextView) list.getChildAt(0).findViewById(R.id.tv_doctorName)).getText().toString());
        assertEquals("西药费", ((TextView) list.getChildAt(1).findViewById(R.id.tv_feeName)).getText().toString());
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
}
