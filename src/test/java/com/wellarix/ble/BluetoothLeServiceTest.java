package com.wellarix.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.wellarix.entity.SmartDevice;
import com.wellarix.utils.Constants;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The pregnancy thermometer: find the bound device, connect, real-time temperature, history download and export. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    private static final UUID SERVICE = UUID.fromString("000034e0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString(Constants.WRITE_CHARA);
    private static final UUID READ = UUID.fromString(Constants.READ_CHARA);
    private static final long START = 1551744000L;

    /**
     * Written by the broadcast receiver and read by the pumpUntil conditions, so a copy-on-write
     * list is used; setUp clears it so each test counts its events from zero.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private BleDeviceStandIn thermometer;
    private BluetoothLeService service;

    /** [fun][length = payload + 1][payload][crc8 of the bytes before] */
    private static byte[] frame(int fun, int... payload) {
        // As a worked example, frame(0x09, 0x42, 0x0E) gives five bytes: 0x09, length 3, 0x42,
        // 0x0E, then the CRC over the first four.
        byte[] data = new byte[payload.length + 3];
        data[0] = (byte) fun;
        data[1] = (byte) (payload.length + 1);
        for (int i = 0; i < payload.length; i++) {
            data[i + 2] = (byte) payload[i];
        }
        data[data.length - 1] = CRC.calcCrc8(data, 0, data.length - 1);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        LorrovelFixture.initBluetooth();
        thermometer = new BleDeviceStandIn("Isarah", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -50)
                .characteristic(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(WRITE, BleBaseInfoUtil.rRtTemperature1Cmd(), READ, frame(0x09, 0x42, 0x0E));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{Constants.ACTION_DEVICE_FOUD, Constants.ACTION_GATT_SERVICES_DISCOVERED,
                Constants.ACTION_DIS_RTD_PARSE, Constants.ACTION_DIS_HISTORY_PARSE}) {
            filter.addAction(action);
        }
        // Registered before the service is built, so no broadcast from scanning or discovery is
        // missed.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String data = intent.getStringExtra(Constants.EXTRA_DATA);
                // Cutting the first 27 characters leaves the bare action name, such as
                // ACTION_DIS_RTD_PARSE, with any extra data after a space.
                events.add(intent.getAction().substring(27) + (data == null ? "" : " " + data));
            }
        }, filter);
        service = Robolectric.buildService(BluetoothLeService.class).create().get();

        SmartDevice bound = new SmartDevice();
        bound.setDeviceAddress(thermometer.device().getAddress());
        service.autoScanSmartDevice(context, bound);
        thermometer.advertise();
        LorrovelFixture.pumpUntil(() -> events.contains("ACTION_DEVICE_FOUD"));
        assertTrue(service.connectBtble());
        LorrovelFixture.pumpUntil(() -> events.contains("ACTION_GATT_SERVICES_DISCOVERED"));
        service.setCharacteristicNotification(service.getmReadChara(), true);
        events.clear();
    }

    @Test
    public void readsTheRealTimeTemperature() throws Exception {
        service.readRtdData(BleBaseInfoUtil.rRtTemperature1Cmd());
        LorrovelFixture.pumpUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("ACTION_DIS_RTD_PARSE 36.50℃"), events);

        byte[] broken = frame(0x09, 0x42, 0x0E);
        // Index 4 is the CRC byte of the five-byte frame. Bumping it keeps the payload but breaks
        // the check, which the service reports as a crc error event.
        broken[4]++;
        thermometer.sendNotification(READ, broken);
        LorrovelFixture.pumpUntil(() -> events.size() == 2);
        assertEquals("ACTION_DIS_RTD_PARSE Rtd crc error.", events.get(1));
    }

    @Test
    public void downloadsTheT1HistoryAndExportsIt() throws Exception {
        // start frame: start time (s), interval 300 s, 3 records, all little-endian
        thermometer.answer(WRITE, BleBigDataUtil.rStartReadT1Cmd(), READ, frame(0x30,
                (int) START, (int) (START >> 8), (int) (START >> 16), (int) (START >> 24), 0x2C, 0x01, 3, 0, 0, 0));
        // Two header bytes, 0xFF and 1, then three readings with the low byte first, then two more
        // bytes. The CRC slot at index 10 is filled on the next line, computed from index 2
        // onwards.
        byte[] part = {(byte) 0xFF, 1, 0x42, 0x0E, 0x4C, 0x0E, 0x56, 0x0E, 0x5A, (byte) 0xA5, 0};
        part[10] = CRC.calcCrc8(part, 2, 8);
        thermometer.answer(WRITE, BleBigDataUtil.rReadT1Cmd(), READ, part);

        // Each command waits for its own event: the start frame gives the first event, the data
        // part the second.
        service.readRtdData(BleBigDataUtil.rStartReadT1Cmd());
        LorrovelFixture.pumpUntil(() -> events.size() == 1);
        service.readRtdData(BleBigDataUtil.rReadT1Cmd());
        LorrovelFixture.pumpUntil(() -> events.size() == 2);
        assertEquals(Arrays.asList("ACTION_DIS_HISTORY_PARSE start_t1_frame", "ACTION_DIS_HISTORY_PARSE end_t1_frame"), events);

        // Parsing and export use what the download collected. The file name is made of T1, the
        // number passed in, and the start time.
        BleBigDataUtil.parseT1();
        BleBigDataUtil.write2File("13800000000");
        File file = new File(Environment.getExternalStorageDirectory(), "azs/T1380000000020190305000000.xls");
        try (FileInputStream in = new FileInputStream(file)) {
            HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            // The sheet is named after the first record, which is stamped one 300 s interval after
            // START; row 0 holds the headers. Row 3 is the third record, stamped 3 × 300 = 900 s
            // after START, and holds the third reading, 36.70.
            assertEquals("20190305000500", sheet.getSheetName());
            assertEquals("T1", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("20190305001500", sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals("36.70", sheet.getRow(3).getCell(1).getStringCellValue());
        }
    }
}
