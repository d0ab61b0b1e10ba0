package cc.norvaria.sdk.ble.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;

import cc.norvaria.sdk.ble.ota.OTAService;
import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.MyBleDevice;
import cc.norvaria.sdk.ble.utils.TLUtil;
import cc.norvaria.sdk.ble.utils.UUIDUtils;
import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class BleConnectionMangerTest {

    private static final String SN = "2018000123";
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<MyBleDevice> found = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final BleConnectionManger manager = BleConnectionManger.getInstance();
    private ServiceController<BleService> service;
    private BleDeviceStandIn garment;

    private final BleConnectionInterface listener = new BleConnectionInterface() {
        public void bleCoreModule(byte status) {
            events.add("core " + status);
        }

        public void bleDataCallBack(int dataType, int status) {
            events.add("data " + dataType + " " + status);
        }

        public void bleDeviceDisconnect() {
            events.add("disconnect");
        }

        public void bleDispatchMessage(Message msg) {
            if (msg.what == 110) {
                found.addAll((ArrayList<MyBleDevice>) msg.obj);
            } else if (msg.what == 111) {
                DeviceInfo info = (DeviceInfo) msg.obj;
                events.add("bond " + info.sn + " hw" + info.hwVn + " sw" + info.swVn);
            } else {
                events.add("message " + msg.what);
            }
        }

        public void bleHeartDataError() {
            events.add("heart error");
        }

        public void blePowerLevel(byte status) {
            events.add("power " + status);
        }

        public void bleReConnectDevice(DeviceInfo deviceInfo) {
            events.add("reconnect " + deviceInfo.sn);
        }
    };

    @Before
    public void setUp() throws Exception {
        LorrovelFixture.initBluetooth();
        service = Robolectric.buildService(BleService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.get().onBind(new Intent()));
        manager.init(app);
        manager.addConnectionListener(listener, true);
        LorrovelFixture.pumpUntil(() -> service.get().clientMessenger != null);

        byte[] sn = SN.getBytes();
        byte[] record = Arrays.copyOf(new byte[]{3, 0x03, 0x10, (byte) 0xFF, (byte) (sn.length + 3), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF},
                8 + sn.length);
        System.arraycopy(sn, 0, record, 8, sn.length);
        garment = new BleDeviceStandIn("BodyP", LorrovelFixture.nextAddress(), record, -58);
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        for (UUID c : new UUID[]{UUIDUtils.CMD_READ_CHARACTERISTIC, UUIDUtils.CMD_BT_READ_CHARACTERISTIC, UUIDUtils.CMD_LOG_READ_CHARACTERISTIC}) {
            garment.characteristic(UUIDUtils.CMD_SERVICE, c, notify);
        }
        garment.characteristic(UUIDUtils.CMD_SERVICE, UUIDUtils.CMD_WRITE_CHARACTERISTIC, write)
                .characteristic(UUIDUtils.CMD_SERVICE, UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC, write)
                .characteristic(UUIDUtils.DATA_SERVICE, UUIDUtils.DATA_READ_CHARACTERISTIC, notify)
                .characteristic(UUIDUtils.DATA_SERVICE, UUIDUtils.DATA_WRITE_CHARACTERISTIC, write)
                .characteristic(UUIDUtils.DATA_SERVICE, UUIDUtils.DATA_WAVE_CHARACTERISTIC, notify)
                .characteristic(UUIDUtils.BATTERY_SERVICE, UUIDUtils.BATTERY_LEVEL_CHARACTERISTIC, notify);
        // the core module's answers: [A0|B0][command][0][status 0][value...][CRC8]
        answer(0xA0, 48, 1);
        answer(0xB0, 64, 3, 0);
        answer(0xB0, 66, 7, 0);
        answer(0xA0, 4, 1);
        answer(0xB0, 57, 85);
        answer(0xB0, 60, 2);
        answer(0xA0, 12, 1);
        garment.answer(UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC, "NAM".getBytes(), UUIDUtils.CMD_BT_READ_CHARACTERISTIC, new byte[]{'O', 'K'});
    }

    private void answer(int mark, int command, int... value) {
        garment.answer(UUIDUtils.CMD_WRITE_CHARACTERISTIC, new byte[]{(byte) mark, (byte) command}, UUIDUtils.CMD_READ_CHARACTERISTIC,
                frame(concat(new int[]{mark, command, 0, 0}, value)));
    }

    private static int[] concat(int[] head, int[] tail) {
        int[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    private static byte[] frame(int... bytes) {
        byte[] frame = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        frame[bytes.length] = TLUtil.calcDataCrcInBytes(frame);
        return frame;
    }

    @After
    public void tearDown() {
        manager.removeConnectionListener(listener);
        service.destroy();
    }

    private void bond() throws Exception {
        manager.searchDevice();
        LorrovelFixture.pumpUntil(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size() > 0);
        garment.advertise();
        LorrovelFixture.pumpUntil(() -> !found.isEmpty());
        manager.connectDevice(found.get(0));
        LorrovelFixture.pumpUntil(() -> events.contains("core 2"));
    }

    @Test
    public void searchReportsTheGarmentBySerialNumber() throws Exception {
        new BleDeviceStandIn("Phone", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -40);
        manager.searchDevice();
        LorrovelFixture.pumpUntil(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size() > 0);
        garment.advertise();
        LorrovelFixture.pumpUntil(() -> !found.isEmpty());
        assertEquals(SN, found.get(0).getDeviceSn());
        assertEquals(garment.device().getAddress(), found.get(0).getMacAddress());
    }

    @Test
    public void connectBondsWithTheSerialPasswordAndReadsVersionsBatteryAndMode() throws Exception {
        bond();
        assertTrue(events.toString(), events.containsAll(Arrays.asList("bond " + SN + " hw3 sw7", "power 85", "core 2")));
        byte[] password = garment.writes(UUIDUtils.CMD_WRITE_CHARACTERISTIC).get(0);
        assertEquals("000123", new String(password, 4, 6));
        events.clear();
        manager.fetchPowerLevel();
        manager.fetchCoreMode();
        LorrovelFixture.pumpUntil(() -> events.size() == 2);
        assertEquals("[power 85, core 2]", events.toString());
    }

    @Test
    public void ecgChannelStreamsHeartRateAndBreathing() throws Exception {
        bond();
        events.clear();
        manager.switchEcgChannel(true);
        LorrovelFixture.pumpUntil(() -> lastWrite(UUIDUtils.CMD_WRITE_CHARACTERISTIC)[1] == 12);
        assertEquals(1, lastWrite(UUIDUtils.CMD_WRITE_CHARACTERISTIC)[4]);
        byte[] body = frame(0x02, 0, 0, 72, 0x05, 0, 0, 16);
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, frame(0xD0, 0xDF, body.length, 0, 0, 0));
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, body);
        LorrovelFixture.pumpUntil(() -> events.size() == 2);
        assertTrue(events.toString(), events.containsAll(Arrays.asList("data 3 72", "data 4 16")));
    }

    @Test
    public void aBodyOfMoreThan127BytesIsReassembledFromItsPackets() throws Exception {
        bond();
        events.clear();
        int[] items = new int[130];
        items[0] = 0x02;
        items[3] = 72;
        items[4] = 0x11;
        items[67] = 0x11;
        byte[] body = frame(items);
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, frame(0xD0, 0xDF, body.length, 0, 0, 0));
        for (int i = 0; i < body.length; i += 20) {
            garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, Arrays.copyOfRange(body, i, Math.min(i + 20, body.length)));
        }
        LorrovelFixture.pumpUntil(() -> events.contains("data 3 72"));
    }

    @Test
    public void theHeartRateAfterAHardwareStateItemIsReported() throws Exception {
        bond();
        events.clear();
        byte[] body = frame(0xEE, 0, 0, 1, 0x02, 0, 0, 72);
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, frame(0xD0, 0xDF, body.length, 0, 0, 0));
        garment.sendNotification(UUIDUtils.DATA_READ_CHARACTERISTIC, body);
        LorrovelFixture.pumpUntil(() -> events.contains("data 3 72"));
    }

    @Test
    public void renameWritesTheNameCommand() throws Exception {
        bond();
        events.clear();
        manager.changeBleName("Vest01");
        LorrovelFixture.pumpUntil(() -> events.contains("message 118"));
        assertEquals("NAM\u0006Vest01", new String(lastWrite(UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC)));
    }

    @Test
    public void dfuAsksForUpdateModeAndStartsTheOtaServiceOnTheDfuDevice() throws Exception {
        bond();
        File zip = new File(app.getCacheDir(), "body.zip");
        new FileOutputStream(zip).close();
        assertEquals(cc.norvaria.sdk.ble.dfu.DfuHelperS02.RESULT_STARTED, manager.startDfu(app, zip.getPath(), garment.device().getAddress(), new DfuProgressListenerAdapter()));
        final int scans = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size();
        LorrovelFixture.pumpUntil(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size() > scans);
        assertEquals("DFU", new String(lastWrite(UUIDUtils.CMD_BT_WRITE_CHARACTERISTIC)));
        BleDeviceStandIn dfu = new BleDeviceStandIn("BodyDfu2", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -50);
        dfu.advertise();
        LorrovelFixture.pumpUntil(() -> otaStart() != null);
        Intent started = otaStart();
        assertEquals(dfu.device().getAddress(), started.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
    }

    private Intent otaStart() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (OTAService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private byte[] lastWrite(UUID characteristic) {
        List<byte[]> writes = garment.writes(characteristic);
        return writes.isEmpty() ? new byte[3] : writes.get(writes.size() - 1);
    }
}
