/*
 * Tests the body-fat scale code in two ways: OperationImp and ScalesUtils are checked on fixed
 * numbers, and BleService's IBle is run against BleDeviceStandIn scales pumped by LorrovelFixture.
 * A receiver registered with BleService.getIntentFilter collects every broadcast, and last()
 * returns the newest one, which LorrovelFixture.pumpUntil waits on. The service tests connect and
 * wait for service_discovered. Only then do they look up characteristics through getServices,
 * subscribe to results or write the user.
 */
package com.landatia.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.lorrovel.bluetoothle.connector.LorrovelFixture;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The VScale body-fat scale: body composition, and a measurement through BleService as the driver runs it. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    /**
     * The scale's service, which holds a write characteristic for the user data and a
     * notify-and-read characteristic for results.
     */
    private static final UUID SERVICE = UUID.fromString("f433bd80-75b8-11e2-97d9-0002a5d5c51b");
    private static final UUID SET_USER = UUID.fromString("29f11080-75b9-11e2-8bf6-0002a5d5c51b");
    private static final UUID RESULT = UUID.fromString("1a2ea400-75b9-11e2-be05-0002a5d5c51b");

    /**
     * Thread-safe, as broadcasts may arrive while the test thread reads the list.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    private static User user(int sex, int age, int height) {
        User user = new User();
        user.setSex(sex);
        user.setAge(age);
        user.setHeight(height);
        return user;
    }

    /** [0xCF][sex][age][height][weight, 0.1 kg][water, 0.1 %][xor] */
    private static byte[] result(int sex, int age, int height, int weight, int water) {
        // Weight and water are 16-bit big-endian values in tenths: 700 gives 0x02, 0xBC, that is
        // 70.0 kg, and 550 gives 55.0 %; age and height are cut to one byte, so 175 keeps its bits
        // as 0xAF.
        byte[] data = {(byte) 0xCF, (byte) sex, (byte) age, (byte) height, (byte) (weight >> 8), (byte) weight,
                (byte) (water >> 8), (byte) water, 0};
        // The last byte is the XOR of the first eight, which decodeUpdata checks.
        for (int i = 0; i < 8; i++) {
            data[8] ^= data[i];
        }
        return data;
    }

    @Test
    public void computesBodyComposition() {
        // A BMI of 22.86 = 70 / 1.75² shows that 175 is the height in cm and 70 the weight in kg,
        // and the later water weight of 38.5 kg = 70 × 0.55 shows that 0.55 is the water share.
        OperationImp male = new OperationImp(175, 70, 25, 0.55, OperationImp.MALE);
        assertEquals(0.2534, male.getPbf(), 1e-4);
        // Fat weight is the weight times the fat share: 70 × 0.2534 = 17.74.
        assertEquals(17.74, male.getFatWeight(), 0.01);
        assertEquals(48.96, male.getMuscleWeight(), 0.01);
        assertEquals(3.30, male.getBoneWeight(), 0.01);
        assertEquals(1673.75, male.getBMR(), 1e-9);
        assertEquals(22.86, male.getBMI(), 0.01);
        OperationImp female = new OperationImp(175, 70, 25, 0.55, OperationImp.FEMALE);
        // With all else equal, a woman's fat share is 2 points higher and her BMR 166 lower.
        assertEquals(male.getPbf() + 0.02, female.getPbf(), 1e-9);
        assertEquals(male.getBMR() - 166, female.getBMR(), 1e-9);
    }

    @Test
    public void fatJustBelowTheIdealScoresBelowTheFullFatGrade() {
        OperationImp male = new OperationImp(175, 70, 40, 0.627, OperationImp.MALE);
        // The higher water share of 0.627 at age 40 puts the fat just under 15 %.
        assertEquals(14.91, male.getPbf() * 100, 0.01);
        // fat grade 73 + 17 * 4.91 / 5 = 89.69, under the 90 of exactly 15 %
        assertEquals(86.74, male.calcGrades(), 0.01);
        assertEquals(37, male.calcBodyAge());
    }

    @Test
    public void measuresThroughTheService() throws Exception {
        final User user = user(1, 25, 175);
        // nextAddress gives the scale an address of its own, and the answer set here supplies the
        // result frame once the user has been written.
        final BleDeviceStandIn scale = new BleDeviceStandIn("VScale", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -55)
                .characteristic(SERVICE, SET_USER, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, RESULT, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ)
                .answer(SET_USER, new byte[]{(byte) 0xFE}, RESULT, result(1, 25, 175, 700, 550));
        final String mac = scale.device().getAddress();
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the service is built, so none of its broadcasts are missed.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, BleService.getIntentFilter());
        BleService service = Robolectric.buildService(BleService.class).create().get();
        final IBle ble = service.getBle();
        ble.adapterEnabled();

        ble.startScan();
        scale.advertise();
        // The first broadcast is the scan result carrying the device.
        LorrovelFixture.pumpUntil(() -> broadcasts.size() == 1);
        assertEquals("VScale", ((BluetoothDevice) broadcasts.get(0).getParcelableExtra("DEVICE")).getName());
        ble.stopScan();

        ble.requestConnect(mac);
        // Services must be discovered before getServices can list the characteristics.
        LorrovelFixture.pumpUntil(() -> last().getAction().endsWith("service_discovered"));
        BleGattCharacteristic setUser = null;
        for (BleGattService s : ble.getServices(mac)) {
            for (BleGattCharacteristic c : s.getCharacteristics()) {
                if (c.getUuid().equals(RESULT)) {
                    ble.requestCharacteristicNotification(mac, c);
                } else if (c.getUuid().equals(SET_USER)) {
                    setUser = c;
                }
            }
        }
        // the scale's weight is steady (frame head 0x2_, bytes 2 and 3 zero): the app sends the user
        scale.sendNotification(RESULT, new byte[]{0x20, 0, 0, 0, 0x02, (byte) 0xBC});
        LorrovelFixture.pumpUntil(() -> last().getAction().endsWith("characteristic_changed"));
        byte[] weighing = last().getByteArrayExtra("VALUE");
        // Bytes 4 and 5 of the frame, 0x02BC = 700 tenths, give 70.0 kg.
        assertEquals(70.0f, ScalesUtils.parseWeight(weighing), 0);
        setUser.setValue(ScalesUtils.packageDownData(user));
        ble.requestWriteCharacteristic(mac, setUser, "old");
        // The user frame is 0xFE, sex, age, height and the XOR of those three: 1 ^ 25 ^ 175 = 183.
        assertArrayEquals(new byte[]{(byte) 0xFE, 1, 25, (byte) 175, (byte) (1 ^ 25 ^ 175)}, scale.writes(SET_USER).get(0));

        // Waits for the result frame, which starts with 0xCF.
        LorrovelFixture.pumpUntil(() -> last().getByteArrayExtra("VALUE")[0] == (byte) 0xCF);
        assertEquals(mac, last().getStringExtra("ADDRESS"));
        // decodeUpdata checks the frame against the user and then gives the same figures as the
        // male case in computesBodyComposition; the water weight is 70 × 55.0 % = 38.5 kg.
        EvaluationResultBean bean = ScalesUtils.decodeUpdata(last().getByteArrayExtra("VALUE"), user);
        assertEquals(70.0f, bean.getWeight(), 0);
        assertEquals(25.34f, bean.getFatPercentage(), 0.01f);
        assertEquals(17.74f, bean.getFatWeight(), 0.01f);
        assertEquals(38.5f, bean.getWaterWeight(), 0.01f);
        assertEquals(48.96f, bean.getMuscleWeight(), 0.01f);
        assertEquals(3.30f, bean.getBoneWeight(), 0.01f);
        assertEquals(1673.75f, bean.getBmr(), 0.01f);
        assertEquals(22.86f, bean.getBmi(), 0.01f);
    }

    @Test
    public void aScaleLostDuringARequestHoldsUpNoLaterRequest() throws Exception {
        // No answer is set, so this scale never sends a result.
        final BleDeviceStandIn scale = new BleDeviceStandIn("VScale", LorrovelFixture.nextAddress(), new byte[]{2, 1, 6}, -55)
                .characteristic(SERVICE, SET_USER, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(SERVICE, RESULT, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        final String mac = scale.device().getAddress();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, BleService.getIntentFilter());
        final IBle ble = Robolectric.buildService(BleService.class).create().get().getBle();

        ble.requestConnect(mac);
        // The empty check comes first because last() fails on an empty list.
        LorrovelFixture.pumpUntil(() -> !broadcasts.isEmpty() && last().getAction().endsWith("service_discovered"));
        // the scale has no result yet and goes away before it answers the read
        ble.requestReadCharacteristic(mac, characteristic(ble, mac, RESULT));
        // The disconnection is simulated while the read is still pending.
        shadowOf(scale.gatt()).notifyDisconnection(mac);
        LorrovelFixture.pumpUntil(() -> last().getAction().endsWith("gatt_disconnected"));

        // it is back: the user is sent to it
        ble.requestConnect(mac);
        LorrovelFixture.pumpUntil(() -> last().getAction().endsWith("service_discovered"));
        BleGattCharacteristic setUser = characteristic(ble, mac, SET_USER);
        setUser.setValue(ScalesUtils.packageDownData(user(1, 25, 175)));
        ble.requestWriteCharacteristic(mac, setUser, "old");
        // Exactly one write reached the scale, so the read lost with the first link did not hold
        // up the later request.
        assertEquals(1, scale.writes(SET_USER).size());
    }

    private static BleGattCharacteristic characteristic(IBle ble, String mac, UUID uuid) {
        for (BleGattService s : ble.getServices(mac)) {
            for (BleGattCharacteristic c : s.getCharacteristics()) {
                if (c.getUuid().equals(uuid)) {
                    return c;
                }
            }
        }
        // Null when no service of the device has the UUID.
        return null;
    }

    private Intent last() {
        // Throws if no broadcast has arrived yet.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void rejectsResultsOfAnotherUserOrWithABadChecksum() {
        User user = user(1, 25, 175);
        // Rejected because the frame's age of 40 differs from the user's 25.
        assertNull(ScalesUtils.decodeUpdata(result(1, 40, 175, 700, 550), user));
        byte[] broken = result(1, 25, 175, 700, 550);
        // Byte 5 is the low weight byte; changing it after the XOR was computed breaks the
        // checksum.
        broken[5]++;
        assertNull(ScalesUtils.decodeUpdata(broken, user));
        // A valid frame with zero weight is rejected too.
        assertNull(ScalesUtils.decodeUpdata(result(1, 25, 175, 0, 550), user));
    }
}
