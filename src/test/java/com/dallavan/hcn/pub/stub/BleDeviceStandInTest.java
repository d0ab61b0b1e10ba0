package com.dallavan.hcn.pub.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Wiring of the device stand-in, driven with the plain Android BLE calls that the device SDKs make. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceStandInTest {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    @Test
    public void appScansConnectsWritesAndReceivesTheAnswer() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BleDeviceStandIn standIn = new BleDeviceStandIn("Scale", "AA:BB:CC:DD:EE:01", new byte[] {2, 1, 6}, -50)
                .characteristic(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .answer(WRITE, new byte[] {0x10}, NOTIFY, new byte[] {0x20, 0x01}, new byte[] {0x20, 0x02});

        final List<BluetoothDevice> found = new ArrayList<>();
        adapter.getBluetoothLeScanner().startScan(new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                found.add(result.getDevice());
            }
        });
        standIn.advertise();
        assertEquals("Scale", found.get(0).getName());

        final List<String> events = new ArrayList<>();
        final BluetoothGatt gatt = found.get(0).connectGatt(RuntimeEnvironment.getApplication(), false,
                new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            g.discoverServices();
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt g, int status) {
                        BluetoothGattCharacteristic notify = g.getService(SERVICE).getCharacteristic(NOTIFY);
                        assertTrue(g.setCharacteristicNotification(notify, true));
                        BluetoothGattDescriptor ccc = notify.getDescriptor(BleDeviceStandIn.CLIENT_CHARACTERISTIC_CONFIG);
                        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(ccc);
                    }

                    @Override
                    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                        BluetoothGattCharacteristic write = g.getService(SERVICE).getCharacteristic(WRITE);
                        write.setValue(new byte[] {0x10, 0x33});
                        g.writeCharacteristic(write);
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                        events.add(c.getUuid() + ":" + c.getValue()[1]);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[] {0x10, 0x33}, standIn.writes(WRITE).get(0));
        assertEquals(2, events.size());
        assertEquals(NOTIFY + ":2", events.get(1));
        assertEquals(gatt, standIn.gatt());
    }
}
