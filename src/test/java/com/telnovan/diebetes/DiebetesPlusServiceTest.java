/*
 * Runs the glucose meter driver against BleDeviceStandIn, which advertises the glucose service and
 * exposes a readable serial, a notifying data characteristic and a writable one. The driver's
 * calls block, so read runs them on a worker thread while the test thread keeps the meter
 * advertising and waits. The two threads share found, outcome and progress, hence the volatile and
 * copy-on-write fields. Each test first arranges what the meter sends back to the driver's
 * request, then reads and checks either the readings or the error left in outcome.
 */
package com.telnovan.diebetes;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The glucose meter: scan for it, connect, read its serial and its stored readings (as the driver does). */
@RunWith(RobolectricTestRunner.class)
public class DiebetesPlusServiceTest {

    /**
     * Writable characteristic the driver's request goes to; the meter's answers are keyed on
     * writes to it.
     */
    private static final UUID WRITE = UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79");
    private final List<String> progress = new CopyOnWriteArrayList<>();
    private BleDeviceStandIn meter;
    /**
     * Set once by the worker: the reading list on success or the exception on failure; a non-null
     * value ends the wait in read.
     */
    private volatile Object outcome;
    /**
     * The device the scan returned; while it is null, the test keeps advertising the meter.
     */
    private volatile DiebetesPlus found;

    @Before
    public void setUp() throws Exception {
        LorrovelFixture.initBluetooth();
        // complete list of 128-bit service UUIDs: the glucose service, least significant byte first
        byte[] record = new byte[18];
        // 17 counts the type byte plus the 16 UUID bytes, so the structure fills all 18 bytes.
        record[0] = 17;
        record[1] = 0x07;
        UUID service = DiebetesPlusService.SERVICE_UUID;
        // Byte i of each half is taken by shifting right 8*i bits, so the low half fills bytes 2
        // to 9, lowest byte first, and the high half fills bytes 10 to 17.
        for (int i = 0; i < 8; i++) {
            record[2 + i] = (byte) (service.getLeastSignificantBits() >> (8 * i));
            record[10 + i] = (byte) (service.getMostSignificantBits() >> (8 * i));
        }
        meter = new BleDeviceStandIn("TANGPLUS", LorrovelFixture.nextAddress(), record, -60)
                .characteristic(service, DiebetesPlus.DIEBETES_PLUS_SN_UUID, BluetoothGattCharacteristic.PROPERTY_READ)
                .characteristic(service, DiebetesPlusService.DATA_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        // Read by the driver as the serial; written as two hex digits per byte, these give the
        // 20190042 the test expects.
        meter.setValue(DiebetesPlus.DIEBETES_PLUS_SN_UUID, new byte[]{0x20, 0x19, 0x00, 0x42});
    }

    /** Runs the driver's steps on a thread of its own (they block) while the test runs the main looper. */
    private void read() throws Exception {
        new Thread(() -> {
            try {
                DiebetesPlusService service = new DiebetesPlusService();
                service.init(RuntimeEnvironment.getApplication());
                found = service.scan();
                // Registered before readData, so every step from READING 0/2 on is recorded.
                found.onProgress((pre, now) -> progress.add(now.toString()));
                service.close();
                outcome = found.readData();
            } catch (Exception e) {
                outcome = e;
            }
        }).start();
        // Advertises again on each pass until the scan has found the meter, and stops waiting once
        // outcome is set.
        LorrovelFixture.pumpUntil(() -> {
            if (found == null) {
                meter.advertise();
            }
            return outcome != null;
        });
    }

    @Test
    public void readsTheStoredReadings() throws Exception {
        // Arranges the meter's answer to the request {5}: a first packet on DATA_UUID, then two
        // reading packets holding the readings asserted below.
        meter.answer(WRITE, new byte[]{5}, DiebetesPlusService.DATA_UUID, new byte[]{5, 0, 2},
                new byte[]{6, 19, 3, 5, 8, 30, 0x02, (byte) 0xDF}, new byte[]{6, 19, 3, 5, 12, 5, 0x03, 0x20});
        read();

        // If the worker failed, outcome holds the exception and this cast throws instead of giving
        // a readable assert failure.
        List<DiebetesPlusData> datas = (List<DiebetesPlusData>) outcome;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(2, datas.size());
        assertEquals(735, (int) datas.get(0).getValue());
        assertEquals("2019-03-05 08:30", format.format(datas.get(0).getTime()));
        assertEquals(800, (int) datas.get(1).getValue());
        assertEquals(meter.device().getAddress(), found.getMac());
        assertEquals("TANGPLUS", found.getModel());
        assertEquals("20190042", found.getSn());
        assertEquals("[READING 0/2, READING 1/2, READING 2/2, READING_FINISHED 2/2, DONE 2/2]", progress.toString());
    }

    @Test
    public void failsOnDataItCannotRead() throws Exception {
        // The second reading packet is replaced by the single byte 0x7F, which the driver rejects;
        // its value, 127, appears in the error text.
        meter.answer(WRITE, new byte[]{5}, DiebetesPlusService.DATA_UUID, new byte[]{5, 0, 2},
                new byte[]{6, 19, 3, 5, 8, 30, 0x02, (byte) 0xDF}, new byte[]{0x7F});
        read();

        assertEquals("DATA_ERROR: 无法识别的数据:127", outcome.toString());
    }
}
