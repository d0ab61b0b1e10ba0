/*
 * Drives the scale SDK end to end through ICDeviceManager on Robolectric, with each scale or ruler
 * played by a BleDeviceStandIn that advertises, records the bytes written to its characteristics
 * and sends notifications back. Every test starts from ICScaleBench.start, which initialises the
 * shared manager and gathers what the SDK reports (init results, Bluetooth states, weights, steps,
 * ruler and kitchen readings, unit changes) into lists on the bench. Delivery is asynchronous, so
 * each test either settles after a notification or pumps until a condition on those lists holds,
 * and only then asserts. Frames are built with frame(...), and expected writes are compared byte
 * for byte in the order the worker sends them.
 */
package cn.galvilio.icdevicemanager;

import static cn.galvilio.icdevicemanager.ICScaleBench.pump;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static cn.galvilio.icdevicemanager.ICScaleBench.advert;
import static cn.galvilio.icdevicemanager.ICScaleBench.advertWith;
import static cn.galvilio.icdevicemanager.ICScaleBench.frame;
import static cn.galvilio.icdevicemanager.ICScaleBench.service16;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dallavan.hcn.pub.stub.BleDeviceStandIn;

import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The SDK's jobs from ICDeviceManager, with scales and rulers on the Bluetooth device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ICDeviceManagerTest {

    @Test
    public void initFinishesWithTheAdapterOnAndFailsWithoutLocationPermission() throws Exception {
        // The true argument grants the location permission; the second bench below is started with
        // false, and its only init result must be false.
        final ICScaleBench bench = ICScaleBench.start(true);
        // the state is posted to the main thread after the init result
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least one Bluetooth state, so both lists are filled before the
                // assertions read them.
                return !bench.bleStates.isEmpty();
            }
        });
        assertEquals(Arrays.asList(true), bench.initResults);
        assertEquals(Arrays.asList(ICConstant.ICBleState.ICBleStatePoweredOn), bench.bleStates);

        // A fresh bench without the permission; no Bluetooth state is asserted for it, only the
        // failed init.
        ICScaleBench denied = ICScaleBench.start(false);
        assertEquals(Arrays.asList(false), denied.initResults);
    }

    @Test
    public void scanReportsScalesByTheirAdvertisedTypeAndDropsOtherDevices() throws Exception {
        ICScaleBench.start(true);
        final List<ICScanDeviceInfo> found = new ArrayList<>();
        // The delegate only appends, and the two scales may arrive in either order, so they are
        // told apart by MAC further down.
        ICDeviceManager.shared().scanDevice(new ICScanDeviceDelegate() {
            @Override
            public void onScanResult(ICScanDeviceInfo deviceInfo) {
                found.add(deviceInfo);
            }
        });
        // a connect fat scale (0xAC 0x02), a broadcast BM15 scale with temperature (0xBC, no service), a foreign device
        ICScaleBench.advertiseWhenScanning(new BleDeviceStandIn("SWAN", "C0:00:00:00:00:01", advertWith(service16(0xFFB0), new byte[]{(byte) 0xAC, 0x02}), -50));
        // No name and no service: this device can only be typed from its manufacturer frame, which
        // begins with 0xBC.
        new BleDeviceStandIn(null, "C0:00:00:00:00:02", advert(ICScaleBench.manufacturer(
                frame(0xBC, 0x00, 0x01, 0, 0x18, 0x6A, 2, 1, 3, 36, 0, 0))), -55).advertise();
        // Service 0xFFF0 with the bytes 0x12 0x34 matches no scale, so this device must never
        // reach onScanResult.
        new BleDeviceStandIn("band", "C0:00:00:00:00:03", advertWith(service16(0xFFF0), new byte[]{0x12, 0x34}), -40).advertise();
        // Waits for two results and then asserts exactly two, so a third result from the foreign
        // device would fail the test.
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.size() >= 2;
            }
        });

        assertEquals(2, found.size());
        // Scan order is not fixed: the entry whose MAC ends in 01 is the connect scale, and the
        // other one is the BM15.
        ICScanDeviceInfo scale = found.get(0).getMacAddr().endsWith("01") ? found.get(0) : found.get(1);
        ICScanDeviceInfo bm15 = scale == found.get(0) ? found.get(1) : found.get(0);
        assertEquals("SWAN", scale.getName());
        assertEquals(ICConstant.ICDeviceType.ICDeviceTypeFatScale, scale.getType());
        assertEquals(ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect, scale.getCommunicationType());
        assertEquals("C0:00:00:00:00:02", bm15.getMacAddr());
        // The BM15 advertised a null name, yet its result carries galvilio, so the name is filled
        // in on the SDK side.
        assertEquals("galvilio", bm15.getName());
        assertEquals(ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature, bm15.getType());
        assertEquals(ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast, bm15.getCommunicationType());
    }

    @Test
    public void addedScaleIsFoundConnectedAndGetsTheUserInfo() throws Exception {
        ICScaleBench bench = ICScaleBench.start(true);
        // User info is set before connecting, so it is the first frame the scale is sent.
        ICDeviceManager.shared().updateUserInfo(ICScaleBench.user(35, 180, ICConstant.ICSexType.ICSexTypeFemal));
        List<ICConstant.ICAddDeviceCallBackCode> codes = new ArrayList<>();
        // connectScale returns after the add has reported; codes gathers every add result, and
        // there must be exactly one success.
        BleDeviceStandIn scale = bench.connectScale("C0:00:00:00:00:11", codes);

        assertEquals(Arrays.asList(ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess), codes);
        // user info (sex ordinal, age, height, user index), then time and unit, each after the last one's ack
        List<byte[]> writes = scale.writes(ICScaleBench.SCALE_WRITE);
        // Worked bytes: female gives 2, then age 35, height 180 and user index 1. The male user in
        // the settings test gets 1 in the same place.
        assertArrayEquals(frame(0xAC, 2, 0x02, 2, 35, 180, 1), writes.get(0));
        // Only the command byte 0x03 of the time frame is checked, because its payload follows the
        // clock.
        assertEquals(0x03, writes.get(1)[2]);
        // The unit frame with 0, the unit before any setting; the lb setting later sends 1 in this
        // place.
        assertArrayEquals(frame(0xAC, 2, 0x04, 0), writes.get(2));
    }

    @Test
    public void connectingSwitchesOnTheScalesNotificationsOnTheDevice() throws Exception {
        ICScaleBench bench = ICScaleBench.start(true);
        BleDeviceStandIn scale = bench.connectScale("C0:00:00:00:00:71", new ArrayList<ICConstant.ICAddDeviceCallBackCode>());
        // After connecting, the client configuration descriptor of the notify characteristic must
        // hold ENABLE_NOTIFICATION_VALUE, which is what lets the scale's notifications be
        // delivered.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, scale.gatt().getService(ICScaleBench.SCALE_SERVICE)
                .getCharacteristic(ICScaleBench.SCALE_NOTIFY).getDescriptor(BleDeviceStandIn.CLIENT_CHARACTERISTIC_CONFIG).getValue());
    }

    @Test
    public void weightGoesLiveThenFinalWithBodyCompositionFromTheImpedance() throws Exception {
        final ICScaleBench bench = ICScaleBench.start(true);
        ICDeviceManager.shared().updateUserInfo(ICScaleBench.user(35, 180, ICConstant.ICSexType.ICSexTypeFemal));
        BleDeviceStandIn scale = bench.connectScale("C0:00:00:00:00:21", new ArrayList<ICConstant.ICAddDeviceCallBackCode>());

        // the first raw weight (0x07) makes the worker ask for the decimal points (0x05), the next counts
        byte[] live = frame(0xAC, 2, 0x07, 1, 0x18, 0x56, 0, 0, 0);
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, live);
        ICScaleBench.settle();
        // Index 3 is the write that follows user info, time and unit: the worker's request for the
        // decimal points.
        assertEquals(0x05, scale.writes(ICScaleBench.SCALE_WRITE).get(3)[2]);
        // The same frame, sent again now that the decimals are known, becomes weights[0]: 0x18
        // 0x56 is 6230, read with two decimals as 62.3 kg, not yet stable.
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, live);
        // 0x18 0x6A is 6250, the 62.5 kg of the final weight.
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 2, 0x07, 2, 0x18, 0x6A, 0, 0, 0));
        // The 0xCB frame carries the impedance; its last two bytes, 0x01 0xF4, are 500, the value
        // asserted for last.imp.
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 2, 0xCB, 0x00, 0xFD, 1, 0, 0x01, 0xF4));
        // Waits until the newest weight is stabilized, which is the one that must carry the
        // impedance.
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bench.weights.isEmpty() && bench.weights.get(bench.weights.size() - 1).isStabilized;
            }
        });

        ICWeightData first = bench.weights.get(0);
        assertEquals(62.3, first.weight_kg, 0.001);
        assertFalse(first.isStabilized);
        ICWeightData last = bench.weights.get(bench.weights.size() - 1);
        ICBodyFatAlgorithmsManager algorithms = ICDeviceManager.shared().getBodyFatAlgorithmsManager();
        assertEquals(62.5, last.weight_kg, 0.001);
        assertEquals(500, last.imp, 0.001);
        // The expected values come from the same algorithms manager, fed 62.5 kg, 180 cm, age 35,
        // impedance 500 and female. This checks that the worker passes the right inputs; the range
        // checks after it keep the results plausible.
        assertEquals(algorithms.getBMI(62.5, 180), last.bmi, 0.001);
        assertEquals(algorithms.getBodyFatPercent(62.5, 180, 35, 500, ICConstant.ICSexType.ICSexTypeFemal), last.bodyFatPercent, 0.001);
        assertTrue(last.bodyFatPercent > 5 && last.bodyFatPercent < 50);
        assertTrue(last.musclePercent > 0 && last.boneMass > 0 && last.moisturePercent > 0 && last.bmr > 0);
    }

    @Test
    public void eightElectrodeScaleGivesItsStepsWithSegmentValues() throws Exception {
        final ICScaleBench bench = ICScaleBench.start(true);
        ICUserInfo user = ICScaleBench.user(40, 175, ICConstant.ICSexType.ICSexTypeMale);
        ICDeviceManager.shared().updateUserInfo(user);
        // group 2 (fat scale), sub type 3: the eight-electrode (A4) worker
        BleDeviceStandIn scale = ICScaleBench.scale("C0:00:00:00:00:61", 0x23, BluetoothGattCharacteristic.PROPERTY_WRITE);
        // connect returns once the add has reported, so the notifications below reach a connected
        // eight-electrode worker.
        bench.connect(scale, new ArrayList<ICConstant.ICAddDeviceCallBackCode>());

        // steady 70.00 kg from an eight-electrode scale, then five impedances (whole body, arms, legs)
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 0x23, 0xA5, 1, 0x01, 0, 0x1B, 0x58, 2, 1, 1, 1));
        // Settling after the weight frame lets it be handled before the impedances arrive; its
        // 0x1B 0x58 is 7000, read as the 70.00 kg asserted below.
        ICScaleBench.settle();
        // The five impedances in order are 0x01F4 = 500, 0x00E6 = 230, 0x00F0 = 240, 0x00D7 = 215
        // and 0x00E1 = 225; the second of them is the 230 asserted for imp2.
        scale.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 0x23, 0xA6, 0x26, 0, 0,
                0x01, 0xF4, 0x00, 0xE6, 0x00, 0xF0, 0x00, 0xD7, 0x00, 0xE1));
        // HrStart is the last of the three expected steps, so waiting for it means the weight and
        // ADC result steps have both been reported.
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bench.steps.contains(ICConstant.ICMeasureStep.ICMeasureStepHrStart);
            }
        });

        assertEquals(Arrays.asList(ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, ICConstant.ICMeasureStep.ICMeasureStepAdcResult,
                ICConstant.ICMeasureStep.ICMeasureStepHrStart), bench.steps);
        // stepData holds the object sent with each step; index 1 belongs to the ADC result step,
        // which has the full eight-electrode result.
        ICWeightData result = (ICWeightData) bench.stepData.get(1);
        assertEquals(8, result.electrode);
        assertEquals(70.0, result.weight_kg, 0.001);
        assertEquals(230, result.imp2, 0.001);
        // the left arm conducts better than the right: more lean mass, less fat
        assertTrue(result.extData.left_arm_muscle > result.extData.right_arm_muscle);
        assertTrue(result.extData.left_arm < result.extData.right_arm);
        // the offline recalculation gives the same eight-electrode values
        ICWeightData again = ICDeviceManager.shared().getBodyFatAlgorithmsManager().reCalcBodyFatWithWeightData(result.clone(), user);
        assertEquals(result.bodyFatPercent, again.bodyFatPercent, 0.001);
        assertEquals(result.extData.left_arm_muscle, again.extData.left_arm_muscle, 0.001);
    }

    @Test
    public void settingsAndUserInfoAreSentToTheScaleAndUnknownDevicesAreRefused() throws Exception {
        ICScaleBench bench = ICScaleBench.start(true);
        BleDeviceStandIn scale = bench.connectScale("C0:00:00:00:00:31", new ArrayList<ICConstant.ICAddDeviceCallBackCode>());
        final List<ICConstant.ICSettingCallBackCode> codes = new ArrayList<>();
        ICDeviceManagerSettingManager settings = ICDeviceManager.shared().getSettingManager();
        // Null callback: the result for the known scale is not gathered, and only its written
        // frame is checked below.
        settings.setScaleUnit(ICScaleBench.device("C0:00:00:00:00:31"), ICConstant.ICWeightUnit.ICWeightUnitLb, null);
        // MAC ending 99 was never connected, so this call answers DeviceNotFound through the
        // callback.
        settings.setScaleUnit(ICScaleBench.device("C0:00:00:00:00:99"), ICConstant.ICWeightUnit.ICWeightUnitLb,
                new ICDeviceManagerSettingManager.ICSettingCallback() {
                    @Override
                    public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                        codes.add(code);
                    }
                });
        final List<byte[]> writes = scale.writes(ICScaleBench.SCALE_WRITE);
        final byte[] unitLb = frame(0xAC, 2, 0x04, 1);
        // Waits for both the refusal and the lb unit frame (0xAC 2 0x04 1) as the newest write on
        // the connected scale.
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !codes.isEmpty() && Arrays.equals(unitLb, writes.get(writes.size() - 1));
            }
        });
        assertEquals(Arrays.asList(ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeDeviceNotFound), codes);

        // Changing the user while connected sends a new user frame to the scale: male gives 1,
        // then age 52 and height 165.
        ICDeviceManager.shared().updateUserInfo(ICScaleBench.user(52, 165, ICConstant.ICSexType.ICSexTypeMale));
        final byte[] user = frame(0xAC, 2, 0x02, 1, 52, 165, 1);
        // The place of this frame in the write list is not fixed, so every write is searched.
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (byte[] w : writes) {
                    if (Arrays.equals(user, w)) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void rulerReadingsGoLiveThenFinalAndItsUnitSettingIsAnswered() throws Exception {
        ICScaleBench bench = ICScaleBench.start(true);
        // The ruler has its own service 0xFEB0 with write 0xFEB1 and notify 0xFEB2, separate from
        // the scales' SCALE_ characteristics.
        UUID write = ICScaleBench.uuid16(0xFEB1);
        UUID notify = ICScaleBench.uuid16(0xFEB2);
        BleDeviceStandIn ruler = new BleDeviceStandIn("ruler", "C0:00:00:00:00:41", advertWith(service16(0xFEB0), new byte[]{(byte) 0xAC, 0x52}), -60)
                .characteristic(ICScaleBench.uuid16(0xFEB0), write, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(ICScaleBench.uuid16(0xFEB0), notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        bench.connect(ruler, new ArrayList<ICConstant.ICAddDeviceCallBackCode>());
        // on connecting the ruler gets the user's unit (cm) and the length mode
        assertArrayEquals(frame(0xAC, 0, 0x03, 1), ruler.writes(write).get(0));
        assertArrayEquals(frame(0xAC, 0, 0x02, 1), ruler.writes(write).get(1));

        // 123.4 cm live, then 124.0 cm final (length, 1 decimal in cm and in inches, length mode, cm)
        ruler.sendNotification(notify, frame(0xAC, 0, 0xA0, 0x04, 0xD2, 1, 1, 0, 1));
        // In the frame just sent, 0x04 0xD2 is 1234, read with one decimal as 123.4 cm; 0xA0 marks
        // a live reading.
        ICScaleBench.settle();
        // 0xA1 marks the final reading: 0x04 0xD8 is 1240, or 124.0 cm, and 124.0 / 2.54 = 48.82
        // gives the 48.8 in asserted, to one decimal.
        ruler.sendNotification(notify, frame(0xAC, 0, 0xA1, 0x04, 0xD8, 1, 1, 0, 1));
        final List<ICConstant.ICSettingCallBackCode> codes = new ArrayList<>();
        ICDeviceManager.shared().getSettingManager().setRulerUnit(ICScaleBench.device("C0:00:00:00:00:41"), ICConstant.ICRulerUnit.ICRulerUnitInch,
                new ICDeviceManagerSettingManager.ICSettingCallback() {
                    @Override
                    public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                        codes.add(code);
                    }
                });
        pump(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !codes.isEmpty();
            }
        });

        assertEquals(2, bench.rulerData.size());
        assertFalse(bench.rulerData.get(0).isStabilized);
        assertEquals(123.4, bench.rulerData.get(0).distance_cm, 0.001);
        assertTrue(bench.rulerData.get(1).isStabilized);
        assertEquals(124.0, bench.rulerData.get(1).distance_cm, 0.001);
        assertEquals(48.8, bench.rulerData.get(1).distance_in, 0.001);
        assertEquals(Arrays.asList(ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess), codes);
        // The inch setting writes the unit frame again, with 2 where cm sent 1.
        assertArrayEquals(frame(0xAC, 0, 0x03, 2), ruler.writes(write).get(2));
    }

    @Test
    public void kitchenScaleReadingsAndItsUnitChangeReachTheDelegate() throws Exception {
        ICScaleBench bench = ICScaleBench.start(true);
        // Type 0x04 makes a kitchen scale; connecting sends it the unit frame with 0.
        BleDeviceStandIn kitchen = ICScaleBench.scale("C0:00:00:00:00:51", 0x04, BluetoothGattCharacteristic.PROPERTY_WRITE);
        bench.connect(kitchen, new ArrayList<ICConstant.ICAddDeviceCallBackCode>());
        assertArrayEquals(frame(0xAC, 0, 0x04, 0), kitchen.writes(ICScaleBench.SCALE_WRITE).get(0));

        // 123.4 g changing, 125.0 g steady, then the same steady weight shown in ml
        kitchen.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 4, 0xB0, 0, 0, 0x04, 0xD2, 1));
        // The frame just sent reads 0x04 0xD2 = 1234, or 123.4 g, with the stable byte after 0xB0
        // at 0.
        ICScaleBench.settle();
        // Stable byte 1 and 0x04 0xE2 = 1250, so 125.0 g; in ounces 125 / 28.35 = 4.41, asserted
        // as 4.4.
        kitchen.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 4, 0xB0, 1, 0, 0x04, 0xE2, 1));
        ICScaleBench.settle();
        // Only the unit byte changes, to 1; this frame is reported as a change to ml and adds no
        // reading, so kitchenData stays at two.
        kitchen.sendNotification(ICScaleBench.SCALE_NOTIFY, frame(0xAC, 4, 0xB0, 1, 1, 0x04, 0xE2, 1));
        ICScaleBench.settle();

        assertEquals(2, bench.kitchenData.size());
        assertFalse(bench.kitchenData.get(0).isStabilized);
        assertEquals(123.4, bench.kitchenData.get(0).value_g, 0.001);
        assertTrue(bench.kitchenData.get(1).isStabilized);
        assertEquals(125.0, bench.kitchenData.get(1).value_g, 0.001);
        assertEquals(4.4, bench.kitchenData.get(1).value_lb_oz, 0.001);
        assertEquals(Arrays.asList((Object) ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitMl), bench.unitChanges);
    }
}
