package com.zalvelio.sportwatch.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;
import com.zalvelio.sportwatch.ble.action.gps.FileGpsPackageAction;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMDataHolder;
import com.zalvelio.sportwatch.ble.action.bpm.entity.FileBPMNameHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepCountDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepDataHolder;
import com.zalvelio.sportwatch.ble.action.step.entity.FileStepSummaryHolder;
import com.zalvelio.sportwatch.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.sportwatch.ble.callback.OnBleRequestCallback;
import com.zalvelio.sportwatch.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.sportwatch.ble.callback.OnDeviceConnectListener;
import com.zalvelio.sportwatch.ble.callback.OnSyncTimeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sports watch: search, connect, time sync, step and heart-rate files, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {

    private final List<Object> results = new ArrayList<>();
    private BleDeviceStandIn watch;

    /** A watch of a searchable model; file code: 19-03-05, time zone +480 min. */
    @Before
    public void watchNearby() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEManager.initApplication(RuntimeEnvironment.getApplication());
        watch = new BleDeviceStandIn("E1_0001", "C0:11:22:33:44:55", null, -60)
                .characteristic(BLEManager.SERVICE_UUID, BLEManager.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(BLEManager.SERVICE_UUID, BLEManager.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    private <T> OnBleRequestCallback<T> collect() {
        return new OnBleRequestCallback<T>() {
            @Override
            public void onCallback(int status, T data) {
                // Status first, then data, so the n-th request callback fills indexes 2n and 2n +
                // 1 unless connection strings come in between.
                results.add(status);
                results.add(data);
            }
        };
    }

    private void searchAndConnect() {
        BLEManager.getInstance().startSearch(new OnBluetoothDeviceSearchListener() {
            @Override
            public void onSearch(int status, BluetoothDeviceSearchResult result) {
                if (status == SEARCH_FOUND) {
                    BLEManager.getInstance().stopSearch();
                    // Called from inside onSearch after stopSearch. Each call of the connect
                    // listener appends one string, including a later disconnection with status -1.
                    BLEManager.getInstance().connect(result, new OnDeviceConnectListener() {
                        @Override
                        public void onConnect(int status, BluetoothDeviceSearchResult device) {
                            results.add("connect " + status + " " + device.getName());
                        }
                    }, false);
                }
            }
        });
        watch.advertise();
        // A single idle runs the advert, the search callback, the connection and its listener.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] listPackage(char kind, int total, int index) {
        // The bytes are kind, 1, total, index, three file-date bytes, then 0xE0, 0x01, which read
        // low byte first give 480, the time zone in the summary, and two zeros.
        return new byte[] {(byte) kind, 1, (byte) total, (byte) index, 19, 3, 5, (byte) 0xE0, 0x01, 0, 0};
    }

    /** 'b'/'s' package n of a file: 18 values, value i = n + i. */
    private static byte[][] filePackages(char kind, int count) {
        // Each 20-byte package holds the kind, its index n and 18 values. The values are 0 in
        // package 0 and 1 in every other package.
        byte[][] packages = new byte[count][20];
        for (int n = 0; n < count; n++) {
            packages[n][0] = (byte) kind;
            packages[n][1] = (byte) n;
            for (int i = 0; i < 18; i++) {
                packages[n][2 + i] = (byte) (n == 0 ? 0 : 1);
            }
        }
        return packages;
    }

    @Test
    public void connectsAndSyncsTime() {
        // Writing a packet that starts with 'T', 1 makes the watch notify 'T', 1, 0, which
        // syncTime reports as success.
        watch.answer(BLEManager.WRITE_UUID, new byte[] {'T', 1}, BLEManager.NOTIFY_UUID, new byte[] {'T', 1, 0});
        searchAndConnect();
        assertEquals("connect 0 E1_0001", results.get(0));

        BluetoothLERequestExt.syncTime(true, new OnSyncTimeListener() {
            @Override
            public void onSyncTime(boolean isSuccess) {
                results.add(isSuccess);
            }
        });
        idle();
        assertEquals(true, results.get(1));
        byte[] request = watch.writes(BLEManager.WRITE_UUID).get(0);
        assertEquals(20, request.length);
        // The request is built from the current time, so byte 3 is only checked to lie in 1..12.
        assertTrue(request[3] >= 1 && request[3] <= 12);
    }

    @Test
    public void readsTheStepFileAndItsTotals() {
        // There are three scripted answers. The list request gives one file, 'S', 2 returns 80 's'
        // packages, and 'S', 3 returns 0xE8, 0x03 and 0x10, 0x27, which read low byte first give
        // 1000 and 10000.
        watch.answer(BLEManager.WRITE_UUID, new byte[] {'S', 1}, BLEManager.NOTIFY_UUID, listPackage('S', 1, 0))
                .answer(BLEManager.WRITE_UUID, new byte[] {'S', 2}, BLEManager.NOTIFY_UUID, filePackages('s', 80))
                .answer(BLEManager.WRITE_UUID, new byte[] {'S', 3}, BLEManager.NOTIFY_UUID,
                        new byte[] {'S', 3, (byte) 0xE8, 0x03, 0, 0, 0x10, 0x27, 0, 0});
        searchAndConnect();
        results.clear();

        BluetoothLERequest.getStepSummaryList(true, this.<List<FileStepSummaryHolder>>collect());
        idle();
        assertEquals(OnBleRequestCallback.STATUS_SUCEESS, results.get(0));
        FileStepSummaryHolder summary = ((List<FileStepSummaryHolder>) results.get(1)).get(0);
        assertEquals("190305", summary.getFileDate());
        assertEquals(480, summary.getTimezone());

        BluetoothLERequest.getStepData(summary, true, this.<FileStepDataHolder>collect(), null);
        // Both requests are queued before a single idle; their callbacks land at indexes 2–3 and
        // 4–5.
        BluetoothLERequest.getStepCountData(summary, this.<FileStepCountDataHolder>collect());
        idle();
        FileStepDataHolder data = (FileStepDataHolder) results.get(3);
        // There is one map entry per package, keyed by the package index as a string, so 80
        // packages give the keys "0" to "79".
        assertEquals(80, data.getReviceMap().size());
        assertEquals(Arrays.asList(0, 0, 0), data.getReviceMap().get("0").subList(0, 3));
        assertEquals(Integer.valueOf(1), data.getReviceMap().get("79").get(17));
        assertEquals(summary, data.getFileStepSummaryHolder());
        FileStepCountDataHolder count = (FileStepCountDataHolder) results.get(5);
        assertTrue(count.isSuccess());
        assertEquals(1000, count.getKcal());
        assertEquals(10000, count.getDistance());
        // Byte 2 of the first request, the step list request, is 1.
        assertEquals(2, watch.writes(BLEManager.WRITE_UUID).get(0)[2] + 1);
    }

    @Test
    public void readsTheHeartRateFile() {
        watch.answer(BLEManager.WRITE_UUID, new byte[] {'B', 1}, BLEManager.NOTIFY_UUID, listPackage('B', 1, 0))
                .answer(BLEManager.WRITE_UUID, new byte[] {'B', 2}, BLEManager.NOTIFY_UUID, filePackages('b', 240));
        searchAndConnect();
        results.clear();

        BluetoothLERequest.getBPMSummaryList(this.<List<FileBPMNameHolder>>collect());
        idle();
        FileBPMNameHolder name = ((List<FileBPMNameHolder>) results.get(1)).get(0);
        BluetoothLERequest.getBPMFileData(name, this.<FileBPMDataHolder>collect(), null);
        idle();
        assertEquals(OnBleRequestCallback.STATUS_SUCEESS, results.get(2));
        assertEquals(240, ((FileBPMDataHolder) results.get(3)).getReviceMap().size());
        byte[] request = watch.writes(BLEManager.WRITE_UUID).get(1);
        // The file request carries 19 in byte 2, the first file-date byte from the list package.
        assertEquals(19, request[2]);
    }

    @Test
    public void asksForTheChosenRangeOfGpsPackages() {
        searchAndConnect();

        BLEManager.getInstance().execute(FileGpsPackageAction.create(3, 5));
        idle();
        byte[] request = watch.writes(BLEManager.WRITE_UUID).get(0);
        // create(3, 5) gives 'C' (67), then 3, then the indexes 3, 4 and 5 as 16-bit values with
        // the low byte first, one for each package in the range.
        assertEquals(Arrays.toString(new byte[] {67, 3, 3, 0, 4, 0, 5, 0}),
                Arrays.toString(Arrays.copyOf(request, 8)));
    }

    @Test
    public void requestsFailWhenTheWatchIsSilentOrGone() {
        searchAndConnect();
        results.clear();

        BluetoothLERequest.getStepSummaryList(false, this.<List<FileStepSummaryHolder>>collect());
        idle();
        // No answer is scripted for this request, so plain idling brings no callback.
        assertTrue(results.isEmpty());
        // Advancing the looper by 6 s lets the request time out, giving STATUS_FAIL with null
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(OnBleRequestCallback.STATUS_FAIL, results.get(0));
        assertNull(results.get(1));

        BLEManager.getInstance().disconnect();
        BluetoothLERequest.getBPMSummaryList(this.<List<FileBPMNameHolder>>collect());
        idle();
        // The disconnect notifies the connect listener with -1; the request made on the
        // disconnected watch then fails.
        assertEquals("connect -1 E1_0001", results.get(2));
        assertEquals(OnBleRequestCallback.STATUS_FAIL, results.get(3));
    }

    @Test
    public void aRequestMadeJustBeforeTheWatchIsDisconnectedFails() {
        searchAndConnect();
        results.clear();

        BluetoothLERequest.getStepSummaryList(false, this.<List<FileStepSummaryHolder>>collect());
        BLEManager.getInstance().disconnect();
        // The disconnect happens before the queued request runs, so the -1 connect notice comes
        // first and the request then fails with null data.
        idle();
        assertEquals(Arrays.asList("connect -1 E1_0001", OnBleRequestCallback.STATUS_FAIL, null), results);
    }
}
