/*
 * Drives the logged-in app through Robolectric and checks three My-tab features against the data
 * held by the inherited server: adding a card and showing its barcode dialog, the three visit tabs
 * of MyRecordsActivity, and the indicator ranges shown for each signed family member. Each test
 * builds a fresh activity, calls idle() after every click that loads data, and follows a started
 * activity with open(). Assertions find views by their text through withText and read saved values
 * straight from server.data(), so both the saved request data and the rendered screen are checked.
 */
package com.dallavan.hcn.pub.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.LoggedInTestSupport;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.HealthIndicatorsActivity;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.my.card.MyCardAddActivity;
import com.dallavan.hcn.pub.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.pub.activity.my.healthRecords.MyRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * 卡管理里添加一张卡并出示它的条形码；我的档案的三个标签；签约家人的健康指标。
 * MyRecordsActivity 在程序里没有打开它的界面（健康档案页的“就诊记录”写明暂未开通），从 Intent 打开。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CardsAndRecordsTest extends LoggedInTestSupport {

    @Test
    public void addsASocialSecurityCardInCardManagementAndShowsItsBarcode() {
        // The test starts from the tab host and reaches the screen by clicking, so the navigation
        // wiring is exercised as well as the screen itself.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.rl_card_manage).performClick();
        MyCardsActivity cards = open(home, MyCardsActivity.class);
        // The add button is found by its label rather than an id, so changing that text breaks the
        // lookup.
        withText(cards.getWindow().getDecorView(), "添加").performClick();
        MyCardAddActivity add = open(cards, MyCardAddActivity.class);

        View submit = withText(add.getWindow().getDecorView(), "提交");
        ((EditText) add.findViewById(R.id.card)).setText("S12");
        // "S12" has three characters, one below the lower bound the toast names, so this submit is
        // refused with the range message.
        submit.performClick();
        assertEquals("卡号数范围必须在4到50位之间", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.card)).setText("S0001234");
        // "S0001234" has eight characters, inside the 4 to 50 range; idle() lets the save finish
        // before the toast is read.
        submit.performClick();
        idle();
        assertEquals("保存卡成功", ShadowToast.getTextOfLatestToast());
        // The new card is taken as the last entry of the first user's card list, which relies on
        // the save appending to it.
        JSONArray saved = server.data().getJSONArray("users").getJSONObject(0).getJSONArray("cards");
        JSONObject card = saved.getJSONObject(saved.size() - 1);
        assertEquals("S0001234", card.getString("cardNo"));
        // Only the number was typed, so cardType, source and mpiId show what the screen fills in
        // for the logged-in user.
        assertEquals("01", card.getString("cardType"));
        assertEquals("420100000000", card.getString("source"));
        assertEquals("m1001", card.getString("mpiId"));

        // 卡管理收到新增的卡；点它出示条形码
        ListView list = (ListView) cards.findViewById(R.id.waterDropListView);
        // A ListView builds no rows until it is laid out; populateItems creates them so the row
        // text can be found.
        shadowOf(list).populateItems();
        View row = withText(list, "S0001234");
        // withText returns the TextView inside the row, so climb to the list's direct child, which
        // is the view getPositionForView and performItemClick expect.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // The row position also serves as the item id here.
        list.performItemClick(row, position, position);
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertEquals("张三", ((TextView) code.findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(code.findViewById(R.id.iv_sweepcode));
        // The card number is shown with two spaces between characters, so the digits 1234 of
        // S0001234 appear as "1  2  3  4".
        assertTrue(((TextView) code.findViewById(R.id.tv_cardnumber)).getText().toString().contains("1  2  3  4"));
    }

    @Test
    public void myRecordsShowTheClinicHospitalAndExaminationVisitsInTheirTabs() {
        // The Intent carries no extras, so the screen has to load the logged-in user's records
        // without being told whose.
        MyRecordsActivity records = Robolectric.buildActivity(MyRecordsActivity.class,
                new Intent(AppApplication.getAppContext(), MyRecordsActivity.class)).setup().get();
        idle();
        assertEquals("张三", ((TextView) records.findViewById(R.id.tv_name)).getText().toString());
        ViewPager pager = (ViewPager) records.findViewById(R.id.id_viewpager);
        // Each row reads date, two spaces, hospital and department, a line break, then the
        // diagnosis; the first tab lists two clinic visits.
        View page = records.getCurrentFragemnt().getView();
        assertNotNull(withText(page, "2024-10-20  武汉市中心医院 内科\n上呼吸道感染"));
        assertNotNull(withText(page, "2024-06-02  武汉市第一医院 皮肤科\n湿疹"));

        // Clicking the second indicator moves the pager to page 1, and the page is fetched again
        // because the current fragment changes with it.
        records.findViewById(R.id.tv_indicator2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        page = records.getCurrentFragemnt().getView();
        assertNotNull(withText(page, "2023-03-11  武汉市中心医院 普外科\n急性阑尾炎"));
        // withText returns null when nothing matches, so this shows the second tab does not also
        // list the first tab's visits.
        assertNull(withText(page, "2024-10-20  武汉市中心医院 内科\n上呼吸道感染"));

        records.findViewById(R.id.tv_indicator3).performClick();
        idle();
        // The third indicator switches to the examination visit.
        assertNotNull(withText(records.getCurrentFragemnt().getView(), "2024-05-15  汉兴街社区卫生服务中心 体检中心\n年度健康体检：未见异常"));
    }

    @Test
    public void healthIndicatorsOfMyTabShowTheRangesTheFamilyDoctorSetForTheSignedMemberByType() {
        // Only members with a signed contract get a head in ll_head, and each indicator type gets
        // one child in detail holding its name, range and unit.
        MainTabActivity2 home = Robolectric.buildActivity(MainTabActivity2.class).setup().get();
        idle();
        home.findViewById(R.id.rb_my).performClick();
        idle();
        home.findViewById(R.id.rl_healthy_indicators).performClick();
        HealthIndicatorsActivity indicators = open(home, HealthIndicatorsActivity.class);
        // 只有已签约的张小明
        assertEquals(1, ((ViewGroup) indicators.findViewById(R.id.ll_head)).getChildCount());
        ViewGroup types = (ViewGroup) indicators.findViewById(R.id.detail);
        assertEquals(2, types.getChildCount());
        assertEquals("生长发育", ((TextView) types.getChildAt(0).findViewById(R.id.type)).getText().toString());
        // Ranges are shown as low-high text, with the unit inside the same type's view.
        assertNotNull(withText(types.getChildAt(0), "125-145"));
        assertNotNull(withText(types.getChildAt(0), "kg"));
        assertEquals("血压", ((TextView) types.getChildAt(1).findViewById(R.id.type)).getText().toString());
        assertNotNull(withText(types.getChildAt(1), "90-115"));
    }

    @Test
    public void aSignedMemberWithoutIndicatorsIsNotShownThoseOfTheMemberBefore() {
        // 张三本人也已签约，但家医没有给他设健康指标
        JSONArray signs = server.data().getJSONArray("signs");
        // The copy keeps every other field of the existing sign and changes only its ids and
        // member, so the sign list now holds two signed members.
        signs.add(signs.getJSONObject(0).clone().fluentPut("applyId", "7002").fluentPut("signId", 9002).fluentPut("mpiId", "m1001"));
        // Key1 names the member shown first; the test expects the second head to be the member
        // added above, whose indicators are empty.
        HealthIndicatorsActivity indicators = Robolectric.buildActivity(HealthIndicatorsActivity.class,
                new Intent().putExtra("Key1", "m1011")).setup().get();
        idle();
        ViewGroup heads = (ViewGroup) indicators.findViewById(R.id.ll_head);
        ViewGroup types = (ViewGroup) indicators.findViewById(R.id.detail);
        // The first member's two types are on screen before switching.
        assertEquals(2, types.getChildCount());
        heads.getChildAt(1).performClick();
        idle();
        assertEquals("暂无健康数据", ShadowToast.getTextOfLatestToast());
        // Switching to a member without indicators clears detail to zero children instead of
        // leaving the previous member's two types in place.
        assertEquals(0, types.getChildCount());
    }
}
