/*
 * Drives the sport module end to end under Robolectric, starting each workout the way the H5
 * shell's sport page does and checking what reaches the screens, the local NoSQL buckets and the
 * shared OpenApiServer. Each test signs in a fresh user, opens the sport-type screen through the
 * shell's bridge, presses GO to get the LocationService intent and the recording-screen intent,
 * then feeds positions and main-looper time to move the workout on. Saving goes through SportSave,
 * whose uploads and saved workouts are read back from the server and filtered to the current user.
 * Almost every step is asynchronous, so progress is awaited with waitFor, which idles the main
 * looper until a condition holds or thirty seconds pass.
 */
package cn.garrotro.brisavan.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.brisavan.sport.bean.LineRecord;
import cn.garrotro.brisavan.sport.bean.MLocation;
import cn.garrotro.brisavan.sport.bean.SportCurrentBean;
import cn.garrotro.brisavan.sport.bean.SportData;
import cn.garrotro.brisavan.sport.bean.SportRecord;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.net.MiaoCurrentDataListener;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportSaveListener;
import cn.garrotro.brisavan.sport.service.location.LocationService;
import cn.garrotro.brisavan.sport.simplenosql.NoSQL;
import cn.garrotro.brisavan.sport.simplenosql.NoSQLEntity;
import cn.garrotro.brisavan.sport.ui.CustomCameraActivity;
import cn.garrotro.brisavan.sport.ui.SportChangeWayAct;
import cn.garrotro.brisavan.sport.ui.SportNoRecordAct;
import cn.garrotro.brisavan.sport.ui.SportRecordAct;
import cn.garrotro.brisavan.sport.ui.SportSave;
import cn.garrotro.brisavan.sport.ui.SportWay;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.model.DataBean;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClientStandIn;
import com.amap.api.maps.MapEngineStandIn;
import com.amap.api.maps.model.LatLng;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.host.OpenApiServer;
import com.dallavan.hcn.pub.stub.CameraStandIn;
import com.dallavan.hcn.pub.stub.GalleryStandIn;
import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.brisavan.util.BrisaVanStandardizationActivity;
import com.brisavan.util.Standardization;
import com.miaopuls1.util.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The sport module's jobs from its start, the H5 shell's bridge call PushToGPSSport on the shell's sport page, against the open API server replacement and
 * the AMap stand-ins: the location client feeds the positions each test gives, the map engine keeps what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class SportJobsTest {

    /**
     * One server for the whole class: the app credentials it issues are set once in issueApp, and
     * the saved workouts and uploaded images of every test stay on it, which is why savedWorkouts
     * filters by the current user.
     */
    private static OpenApiServer server;

    private Application app;
    private MiaoHealth health;

    @BeforeClass
    public static void issueApp() throws Exception {
        server = OpenApiServer.shared();
        // Index 0 is the app id and index 1 the secret; both are handed to AppApplication through
        // system properties, so they must be set before the application under test starts.
        String[] issued = server.issueApp();
        System.setProperty(AppApplication.MIAO_APP_ID_PROPERTY, issued[0]);
        System.setProperty(AppApplication.MIAO_APP_SECRET_PROPERTY, issued[1]);
    }

    @AfterClass
    public static void forgetApp() {
        // Cleared after the class so that other test classes do not start with this class's
        // credentials.
        System.clearProperty(AppApplication.MIAO_APP_ID_PROPERTY);
        System.clearProperty(AppApplication.MIAO_APP_SECRET_PROPERTY);
    }

    @Before
    public void signedInUser() {
        app = RuntimeEnvironment.getApplication();
        // AppApplication started the SDK's init; then the H5 shell registers its user
        waitFor(() -> !app.getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE).getString("open_key", "").isEmpty());
        // Only valid once the open_key wait above has passed; the manager is kept for
        // bindSportDevice as well.
        health = MiaoApplication.getMiaoHealthManager();
        List<String> done = new CopyOnWriteArrayList<>();
        // A random user id per test keeps each test's stored and saved workouts apart on the
        // shared server.
        health.registerUserIdentity("sport-" + UUID.randomUUID(), new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                done.add(code + " " + msg);
            }
        });
        // The listener records either "ok" or the error code and message, so a failed registration
        // shows its reason in the assertion below rather than as a timeout.
        waitFor(() -> !done.isEmpty());
        assertEquals("[ok]", done.toString());
        // Recording asks for the GPS provider, and the shadow LocationManager starts with it off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        networksNamed();
    }

    /** The phone's networks named as a device names them (Robolectric's default ones have no type name). */
    private void networksNamed() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // NetworkInfo has no public setter for its type name, so the private field is set by
            // reflection; any reflection failure fails the test during setup.
            java.lang.reflect.Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
            typeName.setAccessible(true);
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
                // Wi-Fi networks are named "WIFI" and every other type "MOBILE".
                typeName.set(info, info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Later steps talk to the server, so setup stops here if the shadow reports no connected
        // network.
        assertTrue(cm.getActiveNetworkInfo().isConnected());
    }

    @Test
    public void choosesASportTypeFromTheServersListAndStartsWithAndWithoutGps() {
        grantLocation();
        SportChangeWayAct screen = openSportScreen();
        // Before any choice the screen shows the first sport type the server lists.
        assertEquals("跑步", text(screen, R.id.tv_sport_way));

        // 跳绳 needs no GPS: the indoor screen opens, the service runs without locating
        choose(screen, 3);
        assertEquals("跳绳", text(screen, R.id.tv_sport_way));
        Intent[] started = go(screen);
        // The default given to getBooleanExtra is the opposite of the expected value, so a missing
        // extra fails the assertion as well.
        assertFalse(started[0].getBooleanExtra("needGps", true));
        assertEquals(SportNoRecordAct.class.getName(), started[1].getComponent().getClassName());
        assertEquals(4, ((SportWayDetail) started[1].getParcelableExtra("SportWayData")).getType_no());

        // 骑行 needs GPS: the recording screen on the map
        choose(screen, 2);
        started = go(screen);
        assertTrue(started[0].getBooleanExtra("needGps", false));
        assertEquals(SportRecordAct.class.getName(), started[1].getComponent().getClassName());
        SportWayDetail way = started[1].getParcelableExtra("SportWayData");
        assertEquals("骑行", way.getName());
        // The MET value carried with the type comes from the server's list and is compared within
        // a small tolerance.
        assertEquals(6.8, way.getMei_degreasing(), 1e-9);
    }

    @Test
    public void recordsAGpsWorkoutFromThePositionsTheLocationGives() {
        grantLocation();
        Intent[] started = go(openSportScreen());
        // started[0] is the service intent and started[1] the recording-screen intent, in the
        // order go returns them.
        LocationService service = Robolectric.buildService(LocationService.class, started[0]).create()
                .startCommand(0, 1).get();
        SportRecordAct screen = Robolectric.buildActivity(SportRecordAct.class, started[1]).setup().get();

        // Five positions, one every 15 seconds, heading roughly north-east; each becomes a point
        // of the drawn route.
        double[][] route = {{30.5800, 114.3000}, {30.5809, 114.3000}, {30.5818, 114.3004}, {30.5826, 114.3011}, {30.5831, 114.3020}};
        // Seconds 0 through 60 inclusive make 61 one-second steps, and the fix at each multiple of
        // 15 picks route[second / 15], so route indices 0 to 4 are all used.
        for (int second = 0; second <= 60; second++) {
            if (second % 15 == 0) {
                double[] p = route[second / 15];
                AMapLocationClientStandIn.moveTo(p[0], p[1], 2.5f, "武汉市武昌区中北路");
            }
            // Each one-second idle lets the service's timer tick once and delivers the fix just
            // given.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the service's timer ticked 61 times; kcal = MET 7 x 60 kg x 1 min / 60; this version sends distance and
        // speed as 1
        waitFor(() -> "01:01".equals(text(screen, R.id.tv_time)));
        assertEquals("7", text(screen, R.id.tv_kcal));
        assertEquals("1.0", text(screen, R.id.tv_distance));
        assertEquals("1.0", text(screen, R.id.tv_speed));
        // the route so far is drawn on the map
        List<List<LatLng>> lines = MapEngineStandIn.of(screen.findViewById(R.id.map)).polylines();
        // One unbroken polyline through all five fixes, ending at the last route point.
        assertEquals(1, lines.size());
        assertEquals(5, lines.get(0).size());
        assertEquals(new LatLng(30.5831, 114.3020), lines.get(0).get(4));

        // stop: the finish dialog offers to save; finishing ends the record and opens the save screen
        screen.findViewById(R.id.btn_start).performClick();
        // The stop button opens the finish dialog, read back as the most recent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("结束并保存", ((TextView) dialog.findViewById(R.id.btn_finish)).getText().toString());
        dialog.findViewById(R.id.btn_finish).performClick();
        Intent save = shadowOf(screen).getNextStartedActivity();
        assertEquals(SportSave.class.getName(), save.getComponent().getClassName());
        SportData data = save.getParcelableExtra(Common.DATA_RECORD);
        // 61 seconds and 7 kcal match the figures shown on the recording screen above.
        assertEquals(61, data.getSportTime());
        assertEquals(7f, data.getKcal(), 1e-6);
        assertTrue(data.isNeedGps());
        assertTrue(screen.isFinishing());

        // the next fix after END closes the stored record; the points of the run are stored with it
        shadowOf(Looper.getMainLooper()).idle();
        AMapLocationClientStandIn.moveTo(30.5832, 114.3021, 0f, "武汉市武昌区中北路");
        // The record is written first and closed later, so the test waits until its end time is
        // set rather than for the record to exist.
        waitFor(() -> stored(SportRecord.class, "bucket_sport_record").get(0).getData().getmEndTime() > 0);
        List<NoSQLEntity<SportRecord>> records = stored(SportRecord.class, "bucket_sport_record");
        assertEquals(1, records.size());
        assertTrue(records.get(0).getData().getmEndTime() >= records.get(0).getData().getmStartTime());
        // The entity id is the record's numeric id, which each stored location point refers back
        // to.
        long recordId = Long.parseLong(records.get(0).getId());
        List<NoSQLEntity<MLocation>> points = stored(MLocation.class, "bucket_m_location");
        // Five points, one per fix given during the run; the fix that closed the record is not
        // among them.
        assertEquals(5, points.size());
        for (NoSQLEntity<MLocation> point : points) {
            assertEquals(recordId, point.getData().getSportRecordId());
        }
        assertEquals(1, stored(LineRecord.class, "bucket_line_record").size());
        // The service was built with get(), not kept as a controller, so it is destroyed directly.
        service.onDestroy();
    }

    @Test
    public void theServiceStopsWatchingTheSatellitesWhenItEnds() {
        grantLocation();
        Intent[] started = go(openSportScreen());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // While the service runs, a stopped GNSS status must turn into an ACTION_GPS_STATUS
        // broadcast.
        gps.simulateGnssStatusStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Common.ACTION_GPS_STATUS.equals(i.getAction())));

        // After destroy the service should have stopped listening to GNSS status.
        service.destroy();
        // Broadcasts from the first half are cleared so that the check below sees only what the
        // second stop causes.
        shadowOf(app).clearBroadcastIntents();
        gps.simulateGnssStatusStopped();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Common.ACTION_GPS_STATUS.equals(i.getAction())));
    }

    @Test
    public void recordsAnIndoorWorkoutAndShowsItForSaving() {
        grantLocation();
        SportChangeWayAct choose = openSportScreen();
        choose(choose, 3);
        Intent[] started = go(choose);
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        SportNoRecordAct screen = Robolectric.buildActivity(SportNoRecordAct.class, started[1]).setup().get();

        // 61 seconds in one go; the service's timer drives the indoor screen just as it drives the
        // map screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> "01:01".equals(text(screen, R.id.tv_time)));
        // 跳绳: MET 10 x 60 kg x 1 min / 60
        assertEquals("10", text(screen, R.id.tv_kcal));

        screen.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        Intent save = shadowOf(screen).getNextStartedActivity();
        // An indoor workout hands isNeedGps false to the save screen, which picks its layout from
        // it.
        assertFalse(((SportData) save.getParcelableExtra(Common.DATA_RECORD)).isNeedGps());

        SportSave saveScreen = Robolectric.buildActivity(SportSave.class, save).setup().get();
        // Without GPS the save screen shows the no-GPS panel instead of the map.
        assertEquals(View.VISIBLE, saveScreen.findViewById(R.id.ll_no_gps).getVisibility());
        assertEquals(View.GONE, saveScreen.findViewById(R.id.rl_map).getVisibility());
        // 61 seconds shown as hours, minutes and seconds.
        assertEquals("00:01:01", text(saveScreen, R.id.tv_no_duration));
        assertEquals("10", text(saveScreen, R.id.tv_no_kcal));
        assertEquals("跳绳", text(saveScreen, R.id.tv_sport_way));
    }

    @Test
    public void anIndoorWorkoutUnderAMinuteIsToldTooShortAndEndsWithoutSaving() {
        grantLocation();
        SportChangeWayAct choose = openSportScreen();
        choose(choose, 3);
        Intent[] started = go(choose);
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        SportNoRecordAct screen = Robolectric.buildActivity(SportNoRecordAct.class, started[1]).setup().get();
        // 30 seconds is under the one minute the finish dialog requires for saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Drains every activity started so far, so the assertNull below sees only what the finish
        // button starts.
        while (shadowOf(screen).getNextStartedActivity() != null) { }

        screen.findViewById(R.id.btn_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView hint = dialog.findViewById(R.id.tv_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("本次运动时间太短，无法保存，确定要结束吗？", hint.getText().toString());
        assertEquals("结束", ((TextView) dialog.findViewById(R.id.btn_finish)).getText().toString());
        dialog.findViewById(R.id.btn_finish).performClick();
        // A workout this short opens no save screen; the recording screen just finishes.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void takesACoverPhotoAndUploadsIt() {
        grantLocation();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // One back-facing camera, id 0, mounted at 90 degrees, so CustomCameraActivity has a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Intent[] started = go(openSportScreen());
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        SportRecordAct screen = Robolectric.buildActivity(SportRecordAct.class, started[1]).setup().get();

        screen.findViewById(R.id.iv_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        CustomCameraActivity cameraScreen = Robolectric.buildActivity(CustomCameraActivity.class, camera.intent).setup().get();
        // The next picture the camera takes is a 64 by 48 solid blue JPEG built by jpeg.
        CameraStandIn.nextPicture(jpeg(64, 48, Color.BLUE));
        cameraScreen.findViewById(R.id.ib_custom_camera_take_a_photo).performClick();
        // The confirm panel appears only after the captured picture has been handled, which
        // happens asynchronously.
        waitFor(() -> cameraScreen.findViewById(R.id.rl_custom_camera_complete).getVisibility() == View.VISIBLE);
        cameraScreen.findViewById(R.id.btn_custom_camera_use_photo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cameraScreen).getResultCode());
        Intent photo = shadowOf(cameraScreen).getResultIntent();
        String path = photo.getStringExtra("pathSavePhoto");
        // The photo must exist on disk with content, since the recording screen compresses and
        // uploads it from this path.
        assertTrue(new java.io.File(path).length() > 0);

        // back on the recording screen the photo is compressed and uploaded; its URL goes with the workout
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        // The upload's URL appears in a private field, read by reflection once the server has
        // answered.
        waitFor(() -> field(screen, "uploadImageUrl") != null);
        // Another 61 seconds so the workout passes the one-minute rule and the finish dialog opens
        // the save screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        Intent save = shadowOf(screen).getNextStartedActivity();
        assertEquals(path, save.getStringExtra("photoFile"));
        // The URL given to the save screen must name an image that the server really holds.
        byte[] image = server.image(save.getStringExtra("photoUrl"));
        assertNotNull(image);
        assertTrue(image.length > 0);
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not look at
     * superclasses, and a missing field fails the test with an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void picksACoverFromTheGalleryOnTheSaveScreenAndSavesItWithTheWorkout() throws Exception {
        grantLocation();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A small solid green JPEG in the app's files directory stands as a photo in the gallery.
        java.io.File picture = new java.io.File(app.getFilesDir(), "beach.jpg");
        java.nio.file.Files.write(picture.toPath(), jpeg(80, 60, Color.GREEN));
        // GalleryStandIn.add returns the content Uri that a gallery pick hands back for this file.
        Uri inGallery = GalleryStandIn.add(picture);
        // The save screen is opened with the intent of a finished GPS workout from
        // recordedWorkout.
        SportSave screen = Robolectric.buildActivity(SportSave.class, recordedWorkout()).setup().get();

        screen.findViewById(R.id.ll_select_photo).performClick();
        // The photo picker is the same CustomCameraActivity that the recording screen uses,
        // started for a result.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        CustomCameraActivity cameraScreen = Robolectric.buildActivity(CustomCameraActivity.class, camera.intent).setup().get();
        cameraScreen.findViewById(R.id.btn_custom_camera_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cameraScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the ACTION_PICK request with the gallery Uri, as a gallery app would.
        shadowOf(cameraScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(inGallery));
        // The camera screen turns the Uri back into the file's absolute path before returning it.
        assertEquals(picture.getAbsolutePath(), shadowOf(cameraScreen).getResultIntent().getStringExtra("pathSavePhoto"));

        // the save screen shows it, uploads it, and saves its URL with the workout
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(cameraScreen).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_select_photo).getVisibility());
        // Both null and the empty string count as not uploaded yet.
        waitFor(() -> field(screen, "uploadImageUrl") != null && !"".equals(field(screen, "uploadImageUrl")));
        screen.findViewById(R.id.btn_upload).performClick();
        waitFor(screen::isFinishing);
        JSONObject workout = savedWorkouts().get(0);
        // The saved workout's image_url must be exactly the URL the screen got from the upload.
        assertEquals(field(screen, "uploadImageUrl"), workout.getString("image_url"));
        assertNotNull(server.image(workout.getString("image_url")));
    }

    @Test
    public void savesTheWorkoutWithoutAndWithTheUsersSportDevice() {
        grantLocation();
        // One recorded workout intent is reused for all three save screens below.
        Intent recorded = recordedWorkout();

        // no sport device: the track of the stored record is drawn, its screenshot uploaded, the workout saved
        SportSave screen = Robolectric.buildActivity(SportSave.class, recorded).setup().get();
        // Two seconds let the save screen load the stored record and start drawing its track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> !MapEngineStandIn.of(screen.findViewById(R.id.map)).polylines().isEmpty());
        // The stored track has the five points given in recordedWorkout.
        assertEquals(5, MapEngineStandIn.of(screen.findViewById(R.id.map)).polylines().get(0).size());
        // The screenshot of the drawn track is uploaded before the upload button is pressed.
        waitFor(() -> !"".equals(field(screen, "uploadGpsImageUrl")));
        screen.findViewById(R.id.btn_upload).performClick();
        waitFor(screen::isFinishing);
        List<JSONObject> saved = savedWorkouts();
        assertEquals(1, saved.size());
        JSONObject workout = saved.get(0);
        // Every value is compared as the string the server stored; type_no 1 is 跑步, the default
        // sport type, and the 61 seconds and 7.0 calories are those of recordedWorkout.
        assertEquals("1", workout.getString("type_no"));
        assertEquals("61", workout.getString("sport_times"));
        assertEquals("1000", workout.getString("distance"));
        assertEquals("1.0", workout.getString("speed"));
        assertEquals("7.0", workout.getString("calories"));
        assertEquals("2", workout.getString("type"));
        assertEquals(today(), workout.getString("date_time"));
        // No sport device is bound yet, so device_sn is saved empty.
        assertEquals("", workout.getString("device_sn"));
        assertNotNull(server.image(workout.getString("gps_image")));

        // the user's band is the data source of sport: asked whether it was carried; yes leaves the workout to the band
        bindSportDevice("JH-F1", "C0:23:00:00:00:01");
        SportSave carried = Robolectric.buildActivity(SportSave.class, recorded).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // mName is filled once the save screen has read the bound device; only then does the
        // upload button ask.
        waitFor(() -> "运动手环 JH-F1".equals(field(carried, "mName")));
        carried.findViewById(R.id.btn_upload).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("是否携带运动手环 JH-F1", ((TextView) asked.findViewById(R.id.tv_data_source)).getText().toString());
        // Yes closes the screen at once and saves nothing from the phone, so the count below is
        // one from the first screen plus one from the no answer.
        asked.findViewById(R.id.btn_yes).performClick();
        assertTrue(carried.isFinishing());
        // no: the phone's workout is saved
        SportSave notCarried = Robolectric.buildActivity(SportSave.class, recorded).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "运动手环 JH-F1".equals(field(notCarried, "mName")));
        notCarried.findViewById(R.id.btn_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        waitFor(notCarried::isFinishing);
        // Two saves: the first screen's and the one after the no answer; the yes answer added
        // none.
        assertEquals(2, savedWorkouts().size());
    }

    @Test
    public void currentSportSumsTodaysSavedWorkouts() {
        // Two workouts today and a third dated in an earlier year, which must not be counted.
        save("1", "3000", "1200", "140.0", today());
        save("4", "0", "600", "100.0", today());
        save("1", "5000", "1800", "210.0", "2020-01-01");
        List<DataBean> current = new CopyOnWriteArrayList<>();
        // what the H5 shell's Standardization.getCurrentData(DATA_SPORT) answers, from the sport module
        waitFor(() -> Standardization.getInstance().isInit());
        // Today's sums: calories 140 + 100 = 240, seconds 1200 + 600 = 1800, distance 3000 + 0 =
        // 3000.
        Standardization.getInstance().getCurrentData(DataTypeEnum.DATA_SPORT, new MiaoCurrentDataListener() {
            @Override
            public <T extends DataBean> void onDataResponse(T data) {
                current.add(data);
            }

            @Override
            public void onError(int code, String msg) {
                // An error fails the test at once instead of leaving waitFor to time out.
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> !current.isEmpty());
        SportCurrentBean sport = (SportCurrentBean) current.get(0);
        assertEquals(240.0, sport.getCalories(), 1e-9);
        assertEquals(1800, sport.getSport_times());
        assertEquals(3000.0, sport.getDistance(), 1e-9);
        assertTrue(sport.getTimestamp() > 0);
    }

    @Test
    public void withoutTheLocationPermissionNoWorkoutStarts() {
        // No grantLocation here: opening the screen must itself ask for fine location.
        SportChangeWayAct screen = openSportScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Answered as denied, as the system would when the user refuses.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // the system will not ask again: the app explains where to allow it
        Dialog explained = ShadowDialog.getLatestDialog();
        assertEquals("请在[应用信息-权限]选项中，允许妙健康访问你的位置信息",
                ((TextView) explained.findViewById(R.id.tv_msg_dialog_content1)).getText().toString());
        explained.findViewById(R.id.btn_msg_dialog_negativeButton).performClick();

        // Pressing GO again asks once more and is refused again.
        screen.findViewById(R.id.iv_go).performClick();
        asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Ten seconds is longer than the GO countdown, so a service that was going to start would
        // have started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(screen).getNextStartedService());
        // Every activity started must be a permission request; no sport screen opens.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    @Test
    public void aWorkoutTheServerRefusesStaysOnTheSaveScreen() {
        grantLocation();
        Intent recorded = recordedWorkout();
        // a sport type the app had cached and the server no longer offers
        SportWayDetail dropped = recorded.getParcelableExtra("SportWayData");
        // Sets the type to one the server does not offer; the changed object is put back into the
        // intent so that the save screen reads type_no 99.
        dropped.setType_no(99);
        recorded.putExtra("SportWayData", dropped);
        SportSave screen = Robolectric.buildActivity(SportSave.class, recorded).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.btn_upload).performClick();
        // The server's refusal reaches the user only as this toast.
        waitFor(() -> "运动类型不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Nothing is saved for this user, and the screen stays open for another try.
        assertTrue(savedWorkouts().isEmpty());
    }

    @Test
    public void theRecordingScreenAsksForLocationOnceAndExplainsOnlyARefusal() {
        grantLocation();
        Intent[] started = go(openSportScreen());
        // Permission is granted while GO runs and taken back before the recording screen opens, so
        // that screen is the one that must ask.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SportRecordAct> page = Robolectric.buildActivity(SportRecordAct.class, started[1]).setup();
        // the system's prompt pauses and resumes the page: no second prompt, no explanation before the answer
        page.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(page.get()).getLastRequestedPermission();
        // Both fine and coarse location are refused, in the order of the request.
        page.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Only after the refusal does the explanation dialog show, and the page stays open under
        // it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(page.get().isFinishing());
    }

    /**
     * Records a 61-second GPS workout with the default sport type and returns the intent that
     * opens its save screen.
     */
    private Intent recordedWorkout() {
        Intent[] started = go(openSportScreen());
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        SportRecordAct screen = Robolectric.buildActivity(SportRecordAct.class, started[1]).setup().get();
        // The same 61 one-second steps as the recording test, with one fix every 15 seconds.
        for (int second = 0; second <= 60; second++) {
            if (second % 15 == 0) {
                // Latitude grows by 0.00005 per second, so the five fixes run from 30.58 up to
                // 30.583 at second 60, longitude fixed.
                AMapLocationClientStandIn.moveTo(30.58 + second * 0.00005, 114.30, 2.5f, "武汉市武昌区中北路");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        screen.findViewById(R.id.btn_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fix after the finish closes the stored record, so the save screen finds a complete
        // record and track.
        AMapLocationClientStandIn.moveTo(30.5831, 114.30, 0f, "武汉市武昌区中北路");
        // The save screen intent started by the finish dialog.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Binds a device to the current user and makes it the data source for sport.
     */
    private void bindSportDevice(String deviceSn, String mac) {
        List<String> done = new CopyOnWriteArrayList<>();
        health.bindDevice(deviceSn, mac, new MiaoBindListener() {
            @Override
            public void onError(int errCode, String errMessage) {
                done.add(errCode + " " + errMessage);
            }

            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                // The data source is set only after the bind succeeds; an error in either step is
                // recorded with its code and message.
                health.setDeviceDataSource(deviceSn, mac, DataTypeEnum.DATA_SPORT, 1, new MiaoSetDataSourceListener() {
                    @Override
                    public void onError(int code, String errMsg) {
                        done.add(code + " " + errMsg);
                    }

                    @Override
                    public void onSetDataSourceResult(int code) {
                        done.add("source " + code);
                    }
                });
            }
        });
        waitFor(() -> !done.isEmpty());
        // Exactly one result, result code 1, with no error.
        assertEquals("[source 1]", done.toString());
    }

    /**
     * Saves one workout for the current user straight through the sport module, outside any
     * screen; every value is a string, as the save screen sends them.
     */
    private void save(String typeNo, String distance, String seconds, String calories, String date) {
        HashMap<String, Object> workout = new HashMap<>();
        workout.put("type_no", typeNo);
        workout.put("distance", distance);
        workout.put("sport_times", seconds);
        workout.put("speed", "1.0");
        workout.put("calories", calories);
        workout.put("type", "2");
        workout.put("date_time", date);
        List<String> done = new CopyOnWriteArrayList<>();
        // Asserts status "1" below; an error is recorded as its code and message so it shows in
        // the assertion.
        MiaoSportImpl.getInstance().sportDataSave("", "", workout, new MiaoSportSaveListener() {
            @Override
            public void onSportSavedResponse(String status) {
                done.add(status);
            }

            @Override
            public void onError(int code, String msg) {
                done.add(code + " " + msg);
            }
        });
        waitFor(() -> !done.isEmpty());
        assertEquals("[1]", done.toString());
    }

    /** The workouts the server holds for this test's user. */
    private static List<JSONObject> savedWorkouts() {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject workout : server.sports()) {
            // Keeps only workouts whose open_id matches the user signed in for this test.
            if (workout.getString("open_id").equals(cn.jalvovio.core.lib.commons.Constants.getOpenId())) {
                mine.add(workout);
            }
        }
        return mine;
    }

    /**
     * Formatted yyyy-MM-dd, the format compared with date_time.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * Builds a solid-colour JPEG of the given size at quality 90, for camera and gallery tests.
     */
    private static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private void grantLocation() {
        // Both location permissions, fine and coarse.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The H5 shell's sport page calls PushToGPSSport: the sport screen, with the server's sport types loaded. */
    private SportChangeWayAct openSportScreen() {
        // The sport screen is built from the intent the shell's bridge starts.
        SportChangeWayAct screen = Robolectric.buildActivity(SportChangeWayAct.class, pushToGpsSport()).setup().get();
        // The sport-type name stays empty until the server's list of types has loaded.
        waitFor(() -> !text(screen, R.id.tv_sport_way).isEmpty());
        return screen;
    }

    /** The shell's sport page, its bridge given the user's weight (GetWeight) and then PushToGPSSport: what it starts. */
    private Intent pushToGpsSport() {
        // The shell's Standardization must be initialised before it can jump to a page.
        waitFor(() -> Standardization.getInstance().isInit());
        // Jumping to SPORT_MAIN starts the shell activity, recorded on the application.
        Standardization.getInstance().jumpAction(app, Standardization.URL_LINK_TYPE.SPORT_MAIN);
        Intent shell = shadowOf(app).getNextStartedActivity();
        BrisaVanStandardizationActivity page = Robolectric.buildActivity(BrisaVanStandardizationActivity.class, shell).setup().get();
        MiaoCommonWebView view = page.findViewById(R.id.wvStore);
        // The bridge registered under the name "webview" is the shell activity itself.
        BrisaVanStandardizationActivity bridge = (BrisaVanStandardizationActivity) shadowOf(view.contentWebView).getJavascriptInterface("webview");
        // Weight 60 kg, the figure behind the kcal values the tests expect.
        bridge.GetWeight(60);
        bridge.PushToGPSSport();
        Intent sport = shadowOf(page).getNextStartedActivity();
        assertEquals(SportChangeWayAct.class.getName(), sport.getComponent().getClassName());
        return sport;
    }

    /** 更改 -> the list of sport types -> tap the row at this position. */
    private void choose(SportChangeWayAct screen, int position) {
        // The change-type row opens the SportWay list for a result.
        screen.findViewById(R.id.ll_change_sport_way).performClick();
        ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SportWay.class.getName(), list.intent.getComponent().getClassName());
        SportWay way = Robolectric.buildActivity(SportWay.class, list.intent).setup().get();
        RecyclerView rows = way.findViewById(R.id.rv_sport_way);
        // The rows load asynchronously from the server, and RecyclerView creates row views only
        // during layout, so each try measures and lays the list out at 480 by 800 before looking
        // for the row.
        waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // Taps 10 pixels inside the row's top-left corner.
        tap(rows, row.getLeft() + 10, row.getTop() + 10);
        assertTrue(way.isFinishing());
        // The list's result code and intent are handed back to the sport screen for the request
        // that opened the list.
        shadowOf(screen).receiveResult(list.intent, shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
    }

    /**
     * A DOWN then an UP at the same point, 50 ms apart, sent to the given view so that it passes
     * the touch to the child under the point.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** GO: the countdown 3, 2, 1, GO; then {the service started, the screen opened}. */
    private Intent[] go(SportChangeWayAct screen) {
        // GO starts a countdown; the service is started only at its end.
        screen.findViewById(R.id.iv_go).performClick();
        Intent service = null;
        // Up to ten one-second steps, stopping at the first started service; the countdown needs
        // about four.
        for (int i = 0; i < 10 && service == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            service = shadowOf(screen).getNextStartedService();
        }
        assertNotNull("the countdown ends by starting the location service", service);
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // Index 0 is the service intent and index 1 the screen opened with it.
        return new Intent[] {service, shadowOf(screen).getNextStartedActivity()};
    }

    /**
     * Fails with a ClassCastException if the view under this id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads one bucket of the NoSQL store; the retrieve callback may come later, so the first list
     * it delivers is awaited and returned.
     */
    private <T> List<NoSQLEntity<T>> stored(Class<T> type, String bucket) {
        List<List<NoSQLEntity<T>>> found = new CopyOnWriteArrayList<>();
        NoSQL.with(app).using(type).bucketId(bucket).retrieve(found::add);
        waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper delivers callbacks posted from worker threads, such as server
            // answers and store reads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives worker threads time to post before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
