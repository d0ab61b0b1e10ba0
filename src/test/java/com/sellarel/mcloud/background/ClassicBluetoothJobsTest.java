package com.sellarel.mcloud.background;

import static com.dallavan.hcn.pub.stub.AudioJackDeviceStandIn.frame;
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

/**
 * The devices on classic Bluetooth, found by discovery (a child of an LE type first by its parent's LE
 * search) and linked over RFCOMM: the welfare and ID card readers read a card, the blood pressure
 * monitor measures.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicBluetoothJobsTest {

    /**
     * Each test gets its own reader; the frames queued with answer() are consumed in order as the
     * link asks.
     */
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
        // The length byte counts the five bytes after it plus the data. For example, "123456"
        // gives byte 3 = 11 and byte 8 = 6, 15 bytes in all. With no data the frame is always the
        // 7 bytes above.
        byte[] frame = Arrays.copyOf(new byte[] {0x55, 0, 0, (byte) (5 + data.length), 0, 0, 1, 0, (byte) data.length}, 9 + data.length);
        System.arraycopy(data, 0, frame, 9, data.length);
        return frame;
    }

    /**
     * Opens the type: the device of that name is found by an LE search or by discovery (a classic
     * search starts after a delay) and linked over RFCOMM.
     */
    private MeasureServiceClient open(int type, String name, String address) throws Exception {
        // Connect and scan are runtime permissions, so they are granted before the service starts
        // any search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        MeasureServiceClient client = new MeasureServiceClient();
        BleDeviceStandIn device = new BleDeviceStandIn(name, address, null, -50);
        // The reader listens before the type is opened, so the RFCOMM connect has something to
        // reach.
        reader.listen(device.device(), BluetoothUtils.PRIVATE_UUID);

        client.open(type);
        client.idle();
        // The first advertisement serves the LE search.
        device.advertise();
        // This gives up to 1000 steps of 100 ms, which is 100 s of looper time, to cover the delay
        // before the classic search starts.
        for (int i = 0; i < 1000 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The device is advertised again once discovery runs, so the classic search also sees it.
        device.advertise();
        // 1012 is the link report; await also holds until the worker's send and receive threads
        // run.
        client.await(100, 1012, 20000);
        return client;
    }

    @Test
    public void welfareCardReaderReadsPasswordNameAndId() throws Exception {
        // The seven replies are in the order the reader is asked. The name is encoded in GB2312,
        // so it is compared after decoding the same way.
        reader.answer(reply(), reply(), reply(), reply("123456".getBytes()), reply("张三".getBytes("GB2312")),
                reply(), reply("A01234".getBytes()));
        MeasureServiceClient client = open(101, "Sellarel", "C0:11:22:33:44:65");

        client.command(101, 2);
        // Reply 104 carries the password alone, before result 2 arrives.
        assertEquals("123456", new String((byte[]) MeasureServiceClient.result(client.await(200, 104, 30000)).get("detail")));
        Map<String, Object> card2 = MeasureServiceClient.result(client.await(200, 2, 30000));
        assertEquals(0, card2.get("status"));
        // Result 2 joins ID, password and name with ';', which is not the order in which the
        // replies came.
        assertEquals("A01234;123456;张三", new String((byte[]) card2.get("detail")));
        client.command(101, 3);
        // Closing (what 3) ends the link before the next test resets the factory.
        client.send(3, 101, 0, null);
        client.idle();
    }

    /** A reply of the ID card reader: AA AA AA 96 69, length, 00 00 SW3, data, XOR of length to data. */
    private static byte[] idReply(int sw3, byte[] data) {
        byte[] frame = new byte[11 + data.length];
        // The length field counts the three status bytes, the data and the checksum, high byte
        // first. For example, the 260-byte info gives 264, sent as 01 08.
        byte[] head = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, (byte) ((4 + data.length) >> 8), (byte) (4 + data.length), 0, 0, (byte) sw3};
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(data, 0, frame, 10, data.length);
        // The XOR runs from the first length byte through the data. The last byte is still zero
        // from the new array, so it only holds the sum.
        for (int i = 5; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    private static String pad(String text, int width) {
        // This left-aligns the text in spaces to the width. Text longer than the width is not cut.
        return String.format("%-" + width + "s", text);
    }

    @Test
    public void idCardReaderFindsSelectsAndReadsTheCard() throws Exception {
        // the text of the card: 256 bytes of fixed-width UCS-2 fields, no photo
        byte[] text = (pad("张三", 15) + "1" + "01" + "19800101" + pad("湖北省武汉市江岸区", 35) + "420102198001011234"
                + pad("武汉市公安局", 15) + "20100101" + "20300101" + pad("", 18)).getBytes("UTF-16LE");
        // The text is 128 characters, so 256 bytes; with the 4 leading bytes, info is 260.
        byte[] info = new byte[4 + text.length];
        info[0] = 1;
        System.arraycopy(text, 0, info, 4, text.length);
        // There is one reply each for find, select and read, in that order.
        reader.answer(idReply(0x9F, new byte[0]), idReply(0x90, new byte[0]), idReply(0x90, info));
        MeasureServiceClient client = open(100, "CVR-100B", "C0:11:22:33:44:64");

        client.command(100, 1);
        Map<String, Object> card = MeasureServiceClient.result(client.await(200, 3, 30000));
        assertEquals(0, card.get("status"));
        // The padding spaces are gone, and the name is used for both username and nickname.
        assertEquals("\"user\":{\"username\":\"张三\",\n\"nickname\":\"张三\",\n\"location\":\"湖北省武汉市江岸区\",\n"
                + "\"birthday\":\"19800101\",\n\"gender\":\"1\",\n\"id\":\"420102198001011234\"}", new String((byte[]) card.get("detail")));
        client.send(3, 100, 0, null);
        client.idle();
    }

    @Test
    public void classicBloodPressureMonitorIsFoundByTheLeSearchSearchedAgainOnItsChannelAndMeasures() throws Exception {
        byte[] started = frame(0x32, 0x0A);
        byte[] cuff = frame(0x32, 0x08, 0, 95);
        byte[] result = frame(0x32, 0x09, 0, 120, 0, 80, 0, 72);
        // All three frames go into one buffer, so a single read carries them all.
        byte[] answer = Arrays.copyOf(started, started.length + cuff.length + result.length);
        System.arraycopy(cuff, 0, answer, started.length, cuff.length);
        System.arraycopy(result, 0, answer, started.length + cuff.length, result.length);
        reader.answer(answer);
        // a child of the blood pressure type 13, which searches over LE
        MeasureServiceClient client = open(13, "mCloud-P", "C0:11:22:33:44:01");

        client.command(13, 2);
        assertEquals("", MeasureServiceClient.result(client.await(200, 2, 20000)).get("detail"));
        // The cuff bytes 0, 95 come back as "95"; every value is two bytes, high first.
        assertEquals("95", MeasureServiceClient.result(client.await(200, 5, 20000)).get("detail"));
        // 0,120 0,80 0,72 come back as 120, 80 and 72, joined with ';'.
        assertEquals("120;80;72", MeasureServiceClient.result(client.await(200, 2, 20000)).get("detail"));
        client.send(3, 13, 0, null);
        client.idle();
    }
}
