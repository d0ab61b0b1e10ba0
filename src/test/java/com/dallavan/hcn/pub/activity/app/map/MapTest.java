/*
 * Drives the health-map screens against a local PlatformServer: a list of nearby hospitals leads
 * to a hospital page, a birth-bed finder lists beds, and a doctor page lists where the doctor sees
 * patients. Each test builds an activity with Robolectric and drains pending work with idle(). It
 * then reads the views, or checks the intent the screen started instead of opening it. Setup
 * points the app at the server, makes AsyncTasks run inline and stores a fixed location in
 * SessionData, which gives the nearest-first orderings a fixed origin.
 */
package com.dallavan.hcn.pub.activity.app.map;

import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.idle;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.open;
import static com.dallavan.hcn.pub.activity.app.appoint.AppointBookingTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.pub.host.PlatformServer;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.map.HotDoctorVo;
import com.ralvomex.xlibs.core.cache.SessionData;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * 就医地图：附近的医院、医院主页、院内导航、产床、医生主页
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * A fresh server for each test, started in startServer and stopped in stopServer, so a test
     * that changes fixture data cannot affect the next one.
     */
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // The base address has to be set before any activity is built, because screens read
        // Constants.HTTP_SERVER when they send their requests.
        server = PlatformServer.start();
        Constants.HTTP_SERVER = server.address();
        // Running AsyncTask work on the calling thread means the requests have finished by the
        // time idle() drains the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        // The coordinates are stored as strings under the session keys the map screens read, so
        // the distance ordering does not depend on a device location.
        SessionData.setObject(context, "SP_LATITUDE", "30.5928");
        SessionData.setObject(context, "SP_LONGITUDE", "114.3055");
    }

    @After
    public void stopServer() {
        // Clears the static login state on AppApplication before the server goes away, so no
        // session carries into the next test.
        AppApplication.clearSession();
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nearbyHospitalLeadsToItsPageBookingAndNavigation() {
        // setup() takes the activity through create, start and resume; the following idle() lets
        // the server's responses reach the adapter.
        NearHospitalsMapActivity near = Robolectric.buildActivity(NearHospitalsMapActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) near.findViewById(R.id.rv_hospitals);
        // The adapter is read as BaseAdapter<Object> because only its count and bound rows are
        // used here.
        BaseAdapter<Object> adapter = (BaseAdapter<Object>) list.getAdapter();
        // 医院与社区卫生服务中心，由近到远
        assertEquals(3, adapter.getItemCount());
        // Row 0 is created and bound by hand rather than by laying out the RecyclerView, using
        // view type 0 for the first row.
        BaseAdapter.Holder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("武汉市中心医院", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        row.itemView.performClick();

        // open, from AppointBookingTest, builds the screen that the row click started.
        HospitalActivity hospital = open(near, HospitalActivity.class);
        assertEquals("三级甲等  综合医院", ((TextView) hospital.findViewById(R.id.tv_level)).getText().toString());
        hospital.findViewById(R.id.tv_appoint).performClick();
        // The booking button is not followed to its screen; the test only checks that the started
        // intent targets the department list and carries the hospital as a serializable HosVo.
        Intent toDepts = shadowOf(hospital).getNextStartedActivity();
        assertEquals(DeptInHosActivity.class.getName(), toDepts.getComponent().getClassName());
        assertEquals("420100001", ((HosVo) toDepts.getSerializableExtra("hosVo")).hosOrgCode);

        hospital.findViewById(R.id.tv_navigation).performClick();
        MapServiceActivity navigation = open(hospital, MapServiceActivity.class);
        assertEquals("武汉市中心医院", ((TextView) navigation.findViewById(R.id.tv_hospital)).getText().toString());
        // The hospital has two navigation entries in the server fixture.
        assertEquals(2, ((ListView) navigation.findViewById(R.id.lv_navigation)).getAdapter().getCount());
    }

    @Test
    public void bornBedsShowFreeBedsNearestFirst() {
        BornBedFindActivity beds = Robolectric.buildActivity(BornBedFindActivity.class).setup().get();
        idle();
        ListView list = (ListView) beds.findViewById(R.id.lv_beds);
        // Two wards come back, and the nearest one is first; a ward with no free bed reads as
        // full, and its label is disabled so it cannot be tapped.
        assertEquals(2, list.getAdapter().getCount());
        TextView free = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_free);
        assertEquals("空床 6/40", free.getText().toString());
        TextView full = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_free);
        assertEquals("已满", full.getText().toString());
        assertFalse(full.isEnabled());
    }

    @Test
    public void doctorPageListsWhereTheDoctorSeesPatients() {
        // Only the id and name are filled in; the level and the department list come from the
        // server's lookup of doc1.
        HotDoctorVo vo = new HotDoctorVo();
        vo.doctorId = "doc1";
        vo.doctorName = "李医生";
        DoctorActivity doctor = Robolectric.buildActivity(DoctorActivity.class, new Intent().putExtra("vo", vo)).setup().get();
        idle();
        assertEquals("主任医师", ((TextView) doctor.findViewById(R.id.tv_level)).getText().toString());
        ListView depts = (ListView) doctor.findViewById(R.id.lv_depts);
        assertEquals(1, depts.getAdapter().getCount());
        // A non-null result from withText is taken to mean the row shows that text.
        assertTrue(withText(depts.getAdapter().getView(0, null, depts), "心血管内科门诊  有号") != null);
        // With a null view and id 0, performItemClick still calls the list's item-click listener
        // for position 0.
        depts.performItemClick(null, 0, 0);
        Intent toSources = shadowOf(doctor).getNextStartedActivity();
        assertEquals(DoctorActivity1.class.getName(), toSources.getComponent().getClassName());
        assertEquals("ld1", ((DeptModelVo) toSources.getSerializableExtra("data")).localDoctorId);
    }
}
