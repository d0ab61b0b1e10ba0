/*
 * Checks the patient picker against the logged-in account's family list served by a local
 * PlatformServer. The patient passed in as "vo" is marked in the list, and tapping another row
 * returns that member and its row as the activity result. Login happens in setup through the
 * shared helper of the booking tests.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.idle;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.logInAsZhangSan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.my.FamilyVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * 选择就诊人（住院日清单、住院预交金等页的“切换就诊人”）
 */
@RunWith(RobolectricTestRunner.class)
public class AppointChangePatientActivityTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        logInAsZhangSan();
    }

    @After
    public void stopServer() {
        AppApplication.clearSession();
        server.stop();
    }

    @Test
    public void theChosenFamilyMemberAndItsPlaceGoBack() {
        FamilyVo self = new FamilyVo();
        self.mpiId = "m1001";
        AppointChangePatientActivity picker = Robolectric.buildActivity(AppointChangePatientActivity.class,
                new Intent().putExtra("vo", self)).setup().get();
        idle();
        ListView list = (ListView) picker.findViewById(R.id.lv_family);
        // Two rows; row 0 has the passed mpiId m1001, so its name ends with the check mark.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_search_name)).getText().toString().endsWith("✓"));

        // Position and id are both 1; the result carries the member as a Serializable "data" extra
        // and its row under "position", where -1 would mean the extra is absent.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("m1011", ((FamilyVo) result.getSerializableExtra("data")).mpiId);
        assertEquals(1, result.getIntExtra("position", -1));
    }
}
