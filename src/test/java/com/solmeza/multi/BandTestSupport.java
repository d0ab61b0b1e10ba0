package com.solmeza.multi;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solmeza.multi.nativedatabase.DBHelper;
import com.solmeza.multi.nativedatabase.DaoMaster;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

/**
 * Shared fixture of the band SDK tests: a fresh SDK (its singletons outlive Robolectric's reset),
 * Bluetooth on, and a band that supports steps, sleep, heart rate and blood pressure: it answers the
 * config sync, binds without a code and has no records to sync.
 */
public final class BandTestSupport {

    /**
     * Classes whose self-typed static field holds the instance; restart nulls those fields so
     * getInstance builds new objects.
     */
    private static final String[] SINGLETONS = {
            "com.solmeza.multi.nativeprotocol.ProtocolUtils", "com.solmeza.multi.nativeprotocol.Protocol",
            "com.solmeza.multi.ble.BleManager", "com.solmeza.multi.util.BleScanTool",
            "com.solmeza.multi.nativedatabase.DBHelper", "com.solmeza.multi.share.BleSharedPreferences",
            "com.solmeza.multi.presenter.CommonPresenter", "com.solmeza.multi.presenter.BindPresenter",
            "com.solmeza.multi.presenter.HealthDataPresenter", "com.solmeza.multi.presenter.ActivityDataPresenter",
            "com.solmeza.multi.presenter.GpsPresenter", "com.velraria.stat.DeviceInfoStatPresenter",
            "com.velraria.log.CollectDeviceRebootLogPresenter"};

    private BandTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new SDK, initialised, with Bluetooth on; returns the band (not yet advertising). */
    public static BandFixture start() {
        // Both set before restart, since init runs inside it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        restart();
        final BandFixture band = new BandFixture("SolmeZa B1", "C4:7C:8D:6A:01:02");
        // Device id 580 is the id FirmwareUpgradeTest releases firmware for.
        band.deviceInfo.putAll(BandFixture.map("deivceId", 580, "firmwareVersion", 12, "battStatus", 0, "mode", 0,
                "pairFlag", 0, "reboot", 0, "energe", 86));
        band.functionTable.putAll(BandFixture.map("stepCalculation", true, "sleepMonitor", true, "heartRate", true,
                "BloodPressure", true, "timeLine", false, "fastSync", true, "noticeQQ", true, "sport_show_num", 3));
        band.answerJson(ProtocolEvt.GET_DEVICE_INFO, band.deviceInfo);
        band.answerJson(ProtocolEvt.GET_FUNC_TABLE_USER, band.functionTable);
        band.answerJson(ProtocolEvt.GET_MAC_ADDR, BandFixture.map("mac", band.address));
        // auth_length 0: the bind needs no code; BandInitTest answers with 3 instead.
        band.answerJson(ProtocolEvt.BIND_CMD_REQUEST, BandFixture.map("bind_ret_code", 0, "auth_length", 0));
        band.on(ProtocolEvt.SYNC_CONFIG_COMPLETE, request -> band.notice(ProtocolEvt.SYNC_CONFIG_COMPLETE, 0));
        // Health sync completes at once, with nothing to send.
        band.on(ProtocolEvt.SYNC_EVT_HEALTH_PROCESSING, request -> band.notice(ProtocolEvt.SYNC_HEALTH_COMPLETE, 0));
        band.answerJson(ProtocolEvt.JSON_GET_ACTIVITY_COUNT, BandFixture.map("count", 0, "gps_count", 0));
        return band;
    }

    /** The app starting again: a new SDK over the stored preferences and database, initialised. */
    public static void restart() {
        // Runs before the fields are nulled: afterwards the old DBHelper and its open database can
        // no longer be reached.
        closeDatabase();
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field f : cls.getDeclaredFields()) {
                    // Only non-final static fields of the class's own type: those hold the
                    // instance, and final ones could not be set.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == cls) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (Exception e) {
                // A missing class or field fails the test rather than leaving an old singleton in
                // place.
                throw new IllegalStateException(name, e);
            }
        }
        // Init over the preferences and database the previous SDK left, as on a real app restart.
        ProtocolUtils.getInstance().init(context());
    }

    /** The old SDK's database connection is closed before a new SDK opens the file again. */
    private static void closeDatabase() {
        try {
            Field instance = DBHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Field master = DBHelper.class.getDeclaredField("daoMaster");
            master.setAccessible(true);
            Object helper = instance.get(null);
            // No DBHelper yet, or one without a DaoMaster, means no database is open.
            DaoMaster daoMaster = helper == null ? null : (DaoMaster) master.get(helper);
            if (daoMaster != null) {
                daoMaster.getDatabase().close();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Connects to the band and waits until both channels are open. */
    public static void connect(BandFixture band) {
        ProtocolUtils.getInstance().connect(band.address);
        band.idle();
    }

    /** Connects, binds without a code and syncs the config, as the SDK's callers do after a bind. */
    public static void connectBindAndSyncConfig(BandFixture band) {
        connect(band);
        ProtocolUtils.getInstance().setBind();
        waitForBand(band);
        ProtocolUtils.getInstance().setBindMode(1);
        ProtocolUtils.getInstance().StartSyncConfigInfo();
        band.idle();
    }

    /** The bind request goes out on the retry timer's own thread: wait for it, then let the band answer. */
    public static void waitForBand(BandFixture band) {
        // At most 500 × 20 ms = 10 s; the loop ends as soon as the band records a command.
        for (int i = 0; i < 500 && band.commands.isEmpty(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            band.idle();
        }
        // One more run so the band answers the command just seen.
        band.idle();
    }

    /** Today as year, month (1-12), day. */
    public static int[] today() {
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, so add 1 for 1-12.
        return new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
    }
}
