package cn.galvilio.icdevicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Shared fixture of the cn.galvilio tests: a fresh SDK per test (its singletons outlive a test in
 * Robolectric's sandbox), a delegate that records what reaches the app, devices on the Bluetooth
 * stand-in, and the frames such devices send (header, device type, package type, length, payload,
 * checksum: the layout the SDK's codec reads).
 */
public class ICScaleBench implements ICDeviceManagerDelegate {

    /**
     * uuid16 puts the 16-bit value into the Bluetooth base UUID: 0xFFB0 gives
     * 0000ffb0-0000-1000-8000-00805f9b34fb.
     */
    static final UUID SCALE_SERVICE = uuid16(0xFFB0);
    public static final UUID SCALE_WRITE = uuid16(0xFFB1);
    public static final UUID SCALE_NOTIFY = uuid16(0xFFB2);

    /**
     * One entry per onInitFinish call; start only waits for it to be non-empty, not for true.
     */
    final List<Boolean> initResults = new ArrayList<>();
    final List<ICConstant.ICBleState> bleStates = new ArrayList<>();
    /**
     * Entries are the mac and the state joined by one space, the exact form connect waits for.
     */
    final List<String> connections = new ArrayList<>();
    final List<ICWeightData> weights = new ArrayList<>();
    final List<ICRulerData> rulerData = new ArrayList<>();
    final List<ICKitchenScaleData> kitchenData = new ArrayList<>();
    /**
     * Weight, ruler and kitchen units and the ruler measure mode all land here in arrival order,
     * so entries differ in type.
     */
    final List<Object> unitChanges = new ArrayList<>();
    /**
     * steps and stepData grow together, so index i of each comes from the same callback.
     */
    final List<ICConstant.ICMeasureStep> steps = new ArrayList<>();
    final List<Object> stepData = new ArrayList<>();

    /** Drops the SDK singletons of an earlier test and starts the SDK on an enabled adapter. */
    public static ICScaleBench start(boolean grantLocation) throws Exception {
        // Runs first so the SDK calls below find the singleton fields already cleared.
        reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (grantLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final ICScaleBench bench = new ICScaleBench();
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        config.context = app;
        // The delegate is set before init so the onInitFinish callback awaited below lands in this
        // bench's initResults.
        ICDeviceManager.shared().setDelegate(bench);
        ICDeviceManager.shared().initMgrWithConfig(config);
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bench.initResults.isEmpty();
            }
        });
        return bench;
    }

    private static void reset() throws Exception {
        // Read before the loop below nulls the same field; null when no earlier thread manager
        // exists.
        Object threads = get("cn.galvilio.icdevicemanager.common.ICThreadManager", "sharedInstance");
        // The old work thread is quit, since clearing the field alone would leave its
        // HandlerThread running.
        if (threads != null) {
            ((HandlerThread) field(ICThreadManager.class, "workThread").get(threads)).quit();
        }
        for (String[] singleton : new String[][]{
                {"cn.galvilio.icdevicemanager.ICDeviceManager", "sharedInstance"},
                {"cn.galvilio.icdevicemanager.manager.ble.ICBleHandler", "___gBleHandler"},
                {"cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager", "___gWorkerMgr"},
                {"cn.galvilio.icdevicemanager.manager.setting.ICSettingManagerImpl", "sharedInstance"},
                {"cn.galvilio.icdevicemanager.common.ICConfigManager", "sharedInstance"},
                {"cn.galvilio.icdevicemanager.common.ICCacheManager", "sharedInstance"},
                {"cn.galvilio.icdevicemanager.common.ICThreadManager", "sharedInstance"}}) {
            // Each static field is set to null; a renamed field makes getDeclaredField throw and
            // the test fail during setup.
            field(Class.forName(singleton[0]), singleton[1]).set(null, null);
        }
        // The notification map gets a new empty HashMap rather than null, dropping whatever an
        // earlier test put in it.
        field(Class.forName("cn.galvilio.icdevicemanager.notify.ICNotificationCenter"), "____notifyCenterMap").set(null, new HashMap());
    }

    private static Object get(String className, String name) throws Exception {
        return field(Class.forName(className), name).get(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper while the SDK's work thread goes on, until the condition holds (10 s at most). */
    public static void pump(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle and before the deadline, so one already
            // true returns after a single idle without sleeping.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            Thread.sleep(10);
        }
    }

    /** Lets the SDK's work thread and the main looper (the stand-in's answers) finish what is queued. */
    public static void settle() throws Exception {
        // Four rounds: each posts a marker task through runOnWorkThread and pumps until it has
        // run, giving work handed back and forth between the two threads several chances to drain.
        for (int round = 0; round < 4; round++) {
            // A one-element array because the anonymous task can only capture effectively final
            // locals; it is fresh each round so an earlier round's flag cannot satisfy this one.
            final boolean[] ran = {false};
            ICThreadManager.shared().runOnWorkThread(new ICThreadManager.ICThreadTask() {
                @Override
                public void onRun() {
                    ran[0] = true;
                }
            });
            pump(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ran[0];
                }
            });
        }
    }

    static ICUserInfo user(int age, int height, ICConstant.ICSexType sex) {
        // Only age, height and sex are set; other fields keep ICUserInfo's defaults.
        ICUserInfo info = new ICUserInfo();
        info.age = age;
        info.height = height;
        info.sex = sex;
        return info;
    }

    static ICDevice device(String mac) {
        ICDevice device = new ICDevice();
        device.setMacAddr(mac);
        return device;
    }

    /** A connect scale of the FFB0 service family, its manufacturer data starting 0xAC, {@code type}. */
    public static BleDeviceStandIn scale(String mac, int type, int writeProperty) {
        // The record is the flags, a 16-bit service list holding 0xFFB0, and manufacturer data;
        // for type 2 that last structure is {3, 0xFF, 0xAC, 2}.
        return new BleDeviceStandIn("galvilio", mac, advertWith(service16(0xFFB0), new byte[]{(byte) 0xAC, (byte) type}), -60)
                .characteristic(SCALE_SERVICE, SCALE_WRITE, writeProperty)
                .characteristic(SCALE_SERVICE, SCALE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /**
     * Adds the connect fat scale at {@code mac} (device type 2, write with response, so each command
     * waits for the scale's 0xCC acknowledgement) and waits until it is connected. The scale
     * acknowledges user info, time and unit, and answers the point-info request with 2 decimals.
     */
    BleDeviceStandIn connectScale(final String mac, final List<ICConstant.ICAddDeviceCallBackCode> addCodes) throws Exception {
        BleDeviceStandIn scale = scale(mac, 0x02, BluetoothGattCharacteristic.PROPERTY_WRITE);
        // Commands 2 to 4 each get an 0xCC frame whose payload is the command number and 1; for
        // command 2 it is AC 02 CC 02 02 01 7F.
        for (int cmd = 2; cmd <= 4; cmd++) {
            scale.answer(SCALE_WRITE, new byte[]{(byte) 0xAC, 2, (byte) cmd}, SCALE_NOTIFY, frame(0xAC, 2, 0xCC, cmd, 1));
        }
        // Command 5 gets two frames in order: the point-info reply with package type 0x05 and
        // payload 2, 1, 1, 1, then its 0xCC acknowledgement.
        scale.answer(SCALE_WRITE, new byte[]{(byte) 0xAC, 2, 5}, SCALE_NOTIFY, frame(0xAC, 2, 0x05, 2, 1, 1, 1), frame(0xAC, 2, 0xCC, 5, 1));
        connect(scale, addCodes);
        return scale;
    }

    /** Adds the stand-in's device, shows it to the SDK's search and waits until it is connected. */
    void connect(BleDeviceStandIn device, final List<ICConstant.ICAddDeviceCallBackCode> addCodes) throws Exception {
        final String mac = device.device().getAddress();
        // Add-device codes are only collected into the caller's list; connect does not wait for
        // any.
        ICDeviceManager.shared().addDevice(device(mac), new ICConstant.ICAddDeviceCallBack() {
            @Override
            public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
                addCodes.add(code);
            }
        });
        advertiseWhenScanning(device);
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This string and the one onDeviceConnectionChanged records use the same
                // concatenation, so they match whatever the enum's toString gives.
                return connections.contains(mac + " " + ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
            }
        });
    }

    /** Waits until the SDK scans, then shows the device to the scan. */
    public static void advertiseWhenScanning(BleDeviceStandIn device) throws Exception {
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty();
            }
        });
        device.advertise();
    }

    /** Scan record: flags, the given structures (already with their length byte). */
    static byte[] advert(byte[]... structures) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flags structure comes first: length 2, type 0x01, value 0x06 (LE general
        // discoverable, no BR/EDR).
        out.write(2);
        out.write(1);
        out.write(6);
        for (byte[] s : structures) {
            // Structures are copied as given, so each must already carry its length and type
            // bytes.
            out.write(s, 0, s.length);
        }
        return out.toByteArray();
    }

    static byte[] service16(int uuid) {
        // Length 3, type 0x03 (complete 16-bit service list), then the UUID low byte first: 0xFFB0
        // gives {3, 3, 0xB0, 0xFF}.
        return new byte[]{3, 0x03, (byte) uuid, (byte) (uuid >> 8)};
    }

    static byte[] manufacturer(byte[] data) {
        byte[] s = new byte[data.length + 2];
        s[0] = (byte) (data.length + 1);
        s[1] = (byte) 0xFF;
        System.arraycopy(data, 0, s, 2, data.length);
        return s;
    }

    static byte[] advertWith(byte[] services, byte[] manufacturerData) {
        return advert(services, manufacturer(manufacturerData));
    }

    /** A frame as scales send it; payload values are bytes. */
    public static byte[] frame(int header, int deviceType, int packageType, int... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) header;
        f[1] = (byte) deviceType;
        f[2] = (byte) packageType;
        f[3] = (byte) payload.length;
        // The checksum is the low byte of header, device type, package type, length and every
        // payload byte added up; the first three are not masked, so callers pass them as 0 to 255.
        int sum = header + deviceType + packageType + payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
            // Payload values are masked so a negative int adds its byte value.
            sum += payload[i] & 0xFF;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    static UUID uuid16(int uuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid));
    }

    @Override
    public void onInitFinish(boolean bSuccess) {
        initResults.add(bSuccess);
    }

    @Override
    public void onBleState(ICConstant.ICBleState state) {
        bleStates.add(state);
    }

    @Override
    public void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState state) {
        connections.add(device.getMacAddr() + " " + state);
    }

    @Override
    public void onReceiveWeightData(ICDevice device, ICWeightData data) {
        weights.add(data);
    }

    /**
     * History, weight-centre and coordinate callbacks record nothing.
     */
    @Override
    public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data) {
    }

    @Override
    public void onReceiveRulerData(ICDevice device, ICRulerData data) {
        rulerData.add(data);
    }

    @Override
    public void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData data) {
    }

    @Override
    public void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data) {
        kitchenData.add(data);
    }

    @Override
    public void onReceiveCoordData(ICDevice device, ICCoordData data) {
    }

    @Override
    public void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data) {
        steps.add(step);
        stepData.add(data);
    }

    @Override
    public void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit unit) {
        unitChanges.add(unit);
    }

    @Override
    public void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit) {
        unitChanges.add(unit);
    }

    @Override
    public void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit) {
        unitChanges.add(unit);
    }

    @Override
    public void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode) {
        unitChanges.add(mode);
    }
}
