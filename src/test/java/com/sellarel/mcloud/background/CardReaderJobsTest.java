package com.sellarel.mcloud.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.dallavan.hcn.pub.stub.SerialDeviceStandIn;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The welfare card reader on classic Bluetooth: found by discovery, linked over RFCOMM, the card read. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderJobsTest {

    private final SerialDeviceStandIn reader = new SerialDeviceStandIn();

    @After
    public void tearDown() {
        reader.stop();
    }

    /** A reply of the reader: 0x55 0x00 0x00, length, then 00 00 01 00, data length and data (none: 00 00 00). */
    private static byte[] reply(byte... data) {
        if (data.length == 0) {
            return new byte[] {0x55, 0, 0, 3, 0, 0, 0};
        }
        byte[] frame = Arrays.copyOf(new byte[] {0x55, 0, 0, (byte) (5 + data.length), 0, 0, 1, 0, (byte) data.length}, 9 + data.length);
        System.arraycopy(data, 0, frame, 9, data.length);
        return frame;
    }

    @Test
    public void welfareCardReaderReadsPasswordNameAndId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        MeasureServiceClient client = new MeasureServiceClient();
        BleDeviceStandIn card = new BleDeviceStandIn("Sellarel", "C0:11:22:33:44:65", null, -50);
        reader.answer(reply(), reply(), reply(), reply("123456".getBytes()), reply("张三".getBytes("GB2312")),
                reply(), reply("A01234".getBytes()));
        reader.listen(card.device(), BluetoothUtils.PRIVATE_UUID);

        client.open(101);
        for (int i = 0; i < 1000 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        card.advertise();
        client.await(100, 1012, 20000);

        client.command(101, 2);
        assertEquals("123456", new String((byte[]) MeasureServiceClient.result(client.await(200, 104, 30000)).get("detail")));
        Map<String, Object> card2 = MeasureServiceClient.result(client.await(200, 2, 30000));
        assertEquals(0, card2.get("status"));
        assertEquals("A01234;123456;张三", new String((byte[]) card2.get("detail")));
        client.command(101, 3);
        client.send(3, 101, 0, null);
        client.idle();
    }
}
