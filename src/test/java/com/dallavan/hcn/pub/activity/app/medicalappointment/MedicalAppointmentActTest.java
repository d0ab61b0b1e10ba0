/*
 * Books a health-check package through MedicalAppointmentAct against a local PlatformServer and
 * checks the booking in the screen and in the server's stored data. The screen is always opened
 * through its static starters: a bare caller activity is built, the intent it started is read, and
 * the screen is built from that intent. Booking takes a package row and then the first day in the
 * date dialog. The same list then shows records instead of packages, and the record entry point
 * opens the same screen class.
 */
package com.dallavan.hcn.pub.activity.app.medicalappointment;

import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.idle;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.logInAsZhangSan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.host.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * 体检预约
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalAppointmentActTest {
    /**
     * This one number is passed in two argument positions of the starter and again when the
     * records are opened.
     */
    private static final String CERT_NO = "420102198506010011";
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The login runs after the address is set, because it talks to the server.
        logInAsZhangSan();
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    /** 为张三打开体检预约（如首页的入口那样） */
    private static MedicalAppointmentAct openBooking() {
        // A plain Activity is enough as the caller, because only the intent it starts is used.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MedicalAppointmentAct.openMedicalAppointment(caller, CERT_NO, "01", "张三", CERT_NO, "13800000001", "1");
        Intent started = shadowOf(caller).getNextStartedActivity();
        MedicalAppointmentAct act = Robolectric.buildActivity(MedicalAppointmentAct.class, started).setup().get();
        idle();
        return act;
    }

    /** 选第 0 个套餐，日期选列表里的第一天（明天） */
    private static void bookFirstPackageTomorrow(MedicalAppointmentAct act) {
        ListView list = (ListView) act.findViewById(R.id.lv_list);
        list.performItemClick(null, 0, 0);
        // The date picker is whichever dialog was shown last; child 0 of its layout is the first
        // day offered.
        Dialog dates = ShadowDialog.getLatestDialog();
        ((ViewGroup) dates.findViewById(R.id.dialogLayout)).getChildAt(0).performClick();
        // Lets the booking request and the list reload finish before the checks.
        idle();
    }

    @Test
    public void bookingAPackageForADayShowsItInTheRecords() {
        MedicalAppointmentAct act = openBooking();
        ListView list = (ListView) act.findViewById(R.id.lv_list);
        // Two packages are offered before booking. After booking, this same ListView holds one
        // record, so the count drops to 1.
        assertEquals(2, list.getAdapter().getCount());
        bookFirstPackageTomorrow(act);

        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        TextView record = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("入职体检套餐  已预约", record.getText().toString());
        // LocalDate.toString gives the ISO year-month-day form that the stored examDate is
        // compared in.
        assertEquals(LocalDate.now().plusDays(1).toString(),
                server.data().getJSONArray("medicalAppointments").getJSONObject(0).getString("examDate"));

        // 我的 → 体检记录
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Because server data lives for the whole test, the records screen sees the booking made
        // above.
        MedicalAppointmentAct.openMedicalAppointmentRecord(caller, CERT_NO);
        MedicalAppointmentAct records = Robolectric.buildActivity(MedicalAppointmentAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(1, ((ListView) records.findViewById(R.id.lv_list)).getAdapter().getCount());
    }
}
