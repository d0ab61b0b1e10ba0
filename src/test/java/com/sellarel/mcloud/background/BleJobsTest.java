/*
 * Covers the Bluetooth LE meters through MeasureServiceClient, with BleDeviceStandIn devices that
 * answer a written command by notifying scripted frames. `connect` builds a device with a notify
 * and a write characteristic in the same service and opens the type. It then advertises, checks
 * the 1003 message that names the found device, and waits for 1012. Each test then sends the
 * measure command and reads the details the device's frames turn into. The type field records what
 * was opened, so tearDown can close it. Tests that skip `connect` must set that field themselves.
 */
package com.sellarel.mcloud.background;

import static com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.bodyfat.BFData;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * The Bluetooth LE meters through the measuring service: open a type (the device is found by its
 * name and linked), send the measure command, get the result the device's frames carry.
 */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {

    /**
     * The service holding both characteristics. NOTIFY carries the device's frames and WRITE takes
     * commands.
     */
    private static final UUID SERIAL = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private MeasureServiceClient client;
    private int type;

    @Before
    public void setUp() {
        client = new MeasureServiceClient();
    }

    @After
    public void tearDown() {
        client.send(3, type, 0, null);
        client.idle();
    }

    /** Opens the type and links to the device of that name, which answers the command frame. */
    private BleDeviceStandIn connect(int type, String name, int[] command, byte[]... answer) {
        this.type = type;
        // The address ends in the type in hex, so type 13 gives ":0D" and each test's device has
        // its own address. The -60 is the advertised signal strength.
        BleDeviceStandIn device = new BleDeviceStandIn(name, "C0:11:22:33:44:" + String.format("%02X", type), null, -60)
                .characteristic(SERIAL, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(SERIAL, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .answer(WRITE, BluetoothUtils.intArrayToByte(command), NOTIFY, answer);
        client.open(type);
        // The open must be processed, so scanning has started, before the device advertises.
        client.idle();
        device.advertise();
        // The 1003 detail is the name and address joined by "|".
        assertEquals(name + "|" + device.device().getAddress(), MeasureServiceClient.result(client.await(100, 1003, 5000)).get("detail"));
        client.await(100, 1012, 20000);
        return device;
    }

    private Map<String, Object> result(int command) {
        return MeasureServiceClient.result(client.await(200, command, 20000));
    }

    @Test
    public void bloodPressureMonitorGivesCuffPressureThenTheResult() {
        connect(13, "mCloud-P4", BluetoothUtils.MEASURE_CMD_START,
                frame(0x32, 0x0A),                                  // started
                frame(0x32, 0x08, 0, 95),                           // cuff pressure
                frame(0x32, 0x09, 0, 120, 0, 80, 0, 72));           // systolic, diastolic, pulse
        client.command(13, 2);
        // The cuff pressure comes as a 200/5 message, with bytes 0 and 95 giving 95.
        assertEquals("95", result(5).get("detail"));
        // This takes the first 200/2 message, for the started frame, so the next result(2) gets
        // the final reading.
        Message started = client.await(200, 2, 20000);
        assertEquals(13, started.arg1);
        assertEquals("120;80;72", result(2).get("detail"));
    }

    @Test
    public void basalThermometerGivesTheTemperatures() {
        connect(8, "mCloud-T", BluetoothUtils.MEASURE_CMD_TEMPERATURE_START,
                frame(0xB2, 0x08, 36, 5, 36, 16, 32, 0, 0, 1));
        client.command(8, 2);
        // Each temperature is an integer byte followed by a hundredths byte: 36, 5 gives 36.05,
        // and 32, 0 gives 32.00.
        assertEquals("36.05℃;36.16℃;32.00℃;1", result(2).get("detail"));
    }

    @Test
    public void aThermometerWhoseOneCharacteristicNotifiesAndTakesWritesOpensAndMeasures() {
        // Set by hand because this test does not use connect and tearDown closes by this field.
        type = 8;
        BleDeviceStandIn thermometer = new BleDeviceStandIn("mCloud-T", "C0:11:22:33:44:18", null, -60)
                .characteristic(SERIAL, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE)
                .answer(NOTIFY, BluetoothUtils.intArrayToByte(BluetoothUtils.MEASURE_CMD_TEMPERATURE_START), NOTIFY,
                        frame(0xB2, 0x08, 36, 5, 36, 16, 32, 0, 0, 1));
        client.open(8);
        client.idle();
        thermometer.advertise();
        client.await(100, 1003, 5000);
        client.await(100, 1012, 20000);
        client.command(8, 2);
        assertEquals("36.05℃;36.16℃;32.00℃;1", result(2).get("detail"));
    }

    @Test
    public void theLinkedMetersInputStreamResetsToAnEmptyQueue() throws IOException {
        // No answer frames are scripted, so only the link is checked.
        connect(8, "mCloud-T", BluetoothUtils.MEASURE_CMD_TEMPERATURE_START);
        InputStream in = ((DeviceConnection) BFactory.getDiscovery(DeviceType.BASE_TEMPERATURE)).getInputStream();
        // After reset the stream must report nothing available, whatever was queued before.
        in.reset();
        assertEquals(0, in.available());
    }

    @Test
    public void bodyFatScaleWeighsThenGivesTheBodyComposition() {
        BFData.getInstance().setSex(0);
        BFData.getInstance().setAge(35);
        BFData.getInstance().setHeight(172);
        // The fields are two-byte values. For example, 0x00CD = 205 gives 20.5, 0x01C5 = 453 gives
        // 45.3 and 0x05AA gives 1450.
        byte[] composition = frame(0x32, 0x00, 0x02, 0x58, 0x00, 0xCD, 0x01, 0xC5, 0x02, 0x27, 0x00, 0xDC, 0x05, 0xAA, 25, 8);
        // The command the scale expects is the personal data itself, built from the profile set
        // above.
        BleDeviceStandIn scale = connect(9, "mCloud-W", BFData.getInstance().getPersonalData(),
                frame(0x33, 0x00, 0x02, 0x58),                                      // 60.0 kg
                Arrays.copyOf(composition, 20), Arrays.copyOfRange(composition, 20, composition.length));
        client.command(9, 2);
        // 0x0258 = 600, shown as 60.0 kg in a 200/3 message.
        assertEquals("60.0", result(3).get("detail"));
        assertEquals("60.0:20.5:45.3:55.1:22.0:1450:2.5:8", result(2).get("detail"));
        // the profile went out: group 2, age 35, height 172
        byte[] sent = scale.writes(WRITE).get(0);
        assertEquals(0x20, sent[10]);
        assertEquals(35, sent[11]);
        // The cast is needed because 172 does not fit a signed byte.
        assertEquals((byte) 172, sent[12]);
    }

    @Test
    public void electronicScaleGivesWeightAndBodyComposition() {
        BFData.getInstance().setSex(0);
        BFData.getInstance().setAge(35);
        BFData.getInstance().setHeight(172);
        // impedance 5000/10 ohm and weight 6000/100 kg, little-endian
        connect(9, "mCloud-W1", BluetoothUtils.MEASURE_CMD_BF_MEASURE,
                new byte[] {0x01, (byte) 0x88, 0x13, 0x70, 0x17, 0, 0, 0, 0, 0, 0});
        client.command(9, 2);
        assertEquals("60.0:32.7:38.4:49.2:20.3:1243:2.0:7", result(2).get("detail"));
    }

    @Test
    public void oximeterGivesSaturationPulseAndWave() {
        connect(21, "mCloud-O4", BluetoothUtils.MEASURE_CMD_START,
                frame(0x32, 1, 0x41, 98, 72, 5, 10, 0x94, 30));
        client.command(21, 2);
        assertEquals("98;72", result(2).get("detail"));
        assertEquals("10 20 30 ", result(6).get("detail"));
    }

    @Test
    public void urineAnalyserGivesItsTestItems() {
        connect(7, "EMP-Ui", BluetoothUtils.MEASURE_CMD_START,
                frame(0x32, 0x00, 1, 0, 2, 0, 0, 3, 1, 0, 0, 0, 4));
        client.command(7, 2);
        assertArrayEquals(new byte[] {1, 0, 2, 0, 0, 3, 1, 0, 0, 0, 4}, (byte[]) result(2).get("detail"));
    }

    @Test
    public void ecgHolterOpensWhenPickedAndGivesTheLatestHeartRate() {
        type = 6;
        // Here the answer is tied to the two-byte 0xC6 0x34 command, not to a shared measure
        // command.
        BleDeviceStandIn holter = new BleDeviceStandIn("mCloud-E-0001", "C0:11:22:33:44:06", null, -60)
                .characteristic(SERIAL, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(SERIAL, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                // 0x34 latest heart rate: 6C 34, sequence, length 2, two rates, complement of the byte sum
                .answer(WRITE, new byte[] {(byte) 0xC6, 0x34}, NOTIFY, new byte[] {0x6C, 0x34, 0, 2, 72, 73, (byte) 0xCD});
        client.open(6);
        client.idle();
        holter.advertise();
        assertEquals("mCloud-E-0001|C0:11:22:33:44:06", MeasureServiceClient.result(client.await(100, 1003, 5000)).get("detail"));
        client.idle();
        // After advertising and going idle, the holter is still not linked.
        assertNull("the holter doesn't open by itself", holter.gatt());

        // the client picks it: its address, with the child type in arg1 from bit 16 up
        client.send(1, 6 << 16 | 6, 0, holter.device().getAddress());
        client.await(100, 1012, 20000);
        client.command(6, 0x34);
        Map<String, Object> rate = result(0x34);
        assertEquals(0, rate.get("status"));
        // The status is 0 and the detail holds just the two rate bytes taken from the frame.
        assertArrayEquals(new byte[] {72, 73}, (byte[]) rate.get("detail"));
    }
}
