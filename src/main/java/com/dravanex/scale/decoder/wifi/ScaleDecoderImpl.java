/*
 * Decodes notifications from a connected scale and writes replies through WifiDecoderCallback.
 * onCharacteristicChanged sends a one-byte battery read straight to the callback and passes
 * everything else to handleReceivedData, which switches on the first byte. The 0x12 info packet
 * has to come first: it sets deviceType, the weight ratio and the mode bits that later weight,
 * history and unit commands depend on. Live weights (0x10) move the state to 6, a delayed check
 * moves it to 7, and a final result moves it to 9. History records (0x23) are buffered in
 * storedMeasurements until the last one arrives, and delayed writes go through the inherited
 * handler.
 */
package com.dravanex.scale.decoder.wifi;

import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.RequiresApi;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ProductionConfig;
import com.dravanex.scale.config.ProductionManager;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.decoder.BaseDecoder;
import com.dravanex.scale.decoder.CommandBuilder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class ScaleDecoderImpl extends BaseDecoder {


    /**
     * 有些wifi秤的重量为/10,有些是/100,所以需要有个属性来控制下
     */
    private double weightRatio = 100;

    /**
     * Time of the previous 0x12 packet. It stays 0 until the first one arrives, so the first
     * time-sync command is built with 0.
     */
    private long lastSyncTime = 0L;
    /**
     * Makes the move from state 1 to state 5 happen only once for this decoder, even when 0x12
     * packets repeat.
     */
    private boolean initSent;

    private ScaleInfo scaleInfo;
    private long lastWeightTime;

    /**
     * Latest live weight and its time. A final packet counts as a full impedance measurement only
     * if its weight equals this one and at least 4500 ms have passed, and stableCheckTask acts
     * only while this is nonzero.
     */
    private double lastWeight;

    /**
     * Bits 1 and 2 of byte 10 of the 0x12 packet. They decide whether sendUnitAndLight sends unit
     * codes 4 and 8 as they are or falls back to 1 and 2.
     */
    private boolean modeBit1;
    private boolean modeBit2;
    /**
     * Read only when deviceType is 0xff, and otherwise left at its last value. Bit 4 of byte 10
     * sends the scale down the battery-read path, like deviceType 0x20 does, and modeBit6 (bit 6
     * of byte 12) goes into the model config command.
     */
    private boolean modeBit4;
    private boolean modeBit6;

    /**
     * Byte 2 of the last 0x12 packet, or 0 before one arrives. It is passed to every command
     * builder.
     */
    private int deviceType;

    /**
     * Bit 5 of byte 10, read only when deviceType is 0xff. Together with deviceType 0x21, it makes
     * isHeartRateDevice true.
     */
    private boolean heartRateMode;

    protected WifiDecoderCallback callback;

    public ScaleDecoderImpl(BleScale bleScale, BleUser bleUser, WifiDecoderCallback callback) {
        super(bleScale, bleUser, callback);
        this.callback = callback;
        scaleInfo = new ScaleInfo();
        scaleInfo.setScaleCategory(bleScale.getScaleCategory());
        scaleInfo.setScaleUnit(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
    }


    /**
     * Posted 1500 ms after each nonzero live weight and cancelled by the next one, so it runs only
     * after a reading has stayed unchanged that long. It moves state 6 to 7 only if nothing has
     * moved the state away from 6 in the meantime.
     */
    private Runnable stableCheckTask = new Runnable() {
        @Override
        public void run() {
            if (lastWeight != 0 && callback != null && state == 6) {
                setState(7);
            }
        }
    };

    /**
     * Stored measurements build up across 0x23 packets and are cleared once a batch has been
     * passed back as a copy.
     */
    private List<ScaleMeasuredBean> storedMeasurements = new ArrayList<>();


    @RequiresApi(api = 18)
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        final byte[] values = characteristic.getValue();
        if (values == null) return;
        // 电量
        if (characteristic.getUuid().equals(BleConst.UUID_BATTERY_INFO_READER) && values.length == 1) {
            // Masked to 0..255, so a byte of 0xC8 reports 200 rather than -56.
            callback.onGetBatteryInfo(values[0] & 0xFF);
            return;
        }
        handleReceivedData(values);
    }

    @Override
    public void handleReceivedData(byte[] values) {
        // The first byte is the command. Commands not listed below fall through the switch with no
        // effect.
        byte command = values[0];
        switch (command) {
            case 0x12:
                // 秤的信息
                deviceType = ConvertUtils.byte2Int(values[2]);
                if (values.length < 15) {
                    return;
                }
                // The first full info packet that arrives in state 1 advances the state to 5.
                if (!initSent && state == 1) {
                    initSent = true;
                    setState(5);
                }
                scaleVersion = values[9];// 秤的版本
                bleVersion = values[11];// 蓝牙版本

                scaleInfo.setBleVersion(bleVersion);
                scaleInfo.setScaleVersion(scaleVersion);

                RealScaleInfoListener realScaleInfoListener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
                if (realScaleInfoListener != null) {
                    realScaleInfoListener.onScaleInfo(scaleInfo);
                }

                // For example, byte 10 = 0x03 gives ratio 100 and modeBit1 true, while 0x02 gives
                // ratio 10 and modeBit1 true.
                weightRatio = (values[10] & 1) == 1 ? 100 : 10;

                BleScaleConfig bleConfig = ScaleConfigManager.getInstance().getScaleConfig();
                // Without a stored config, the unit falls back to 1 and the light interval to 16.
                int unit = bleConfig != null ? bleConfig.getScaleUnit() : 1;
                int lightInterval = bleConfig != null ? bleConfig.getLightInterval() : 16;
                modeBit1 = ((values[10] >> 1) & 1) == 1;
                modeBit2 = ((values[10] >> 2) & 1) == 1;

                if (deviceType == 0xff) {
                    modeBit4 = ((values[10] >> 4) & 1) == 1;
                    heartRateMode = ((values[10] >> 5) & 1) == 1;
                    modeBit6 = ((values[12] >> 6) & 1) == 1;
                }
                callback.getWriteScaleModel(bleScale.getMac(), bleScale.getModelId());
                callback.isHeartRateScale(isHeartRateDevice());
                // Sent only after the mode bits are parsed, because sendUnitAndLight reads
                // modeBit1 and modeBit2.
                sendUnitAndLight(unit, lightInterval);
                // Scales with deviceType 0x20 or modeBit4 get a battery read 100 ms later. All
                // others report -1 at once.
                if (deviceType == 0x20 || modeBit4) {
                    QNLogUtils.log("QNDecoderImpl", "充电款秤");
                    // 间隔100ms再发送读取电量的命令
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QNLogUtils.log("QNDecoderImpl", "发送读取命令");
                            callback.readBattery();
                        }
                    }, 100);

                } else {
                    callback.onGetBatteryInfo(-1);
                }

                // Holtek方案不需要发这个命令
                if (!callback.isHoltek()) {
                    final long syncTime = lastSyncTime;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            byte[] data = CommandBuilder.buildTimeSyncCommand(deviceType, syncTime);
                            callback.onWriteBleData(data);
                        }
                    }, 300);
                }
                // Updated after the delayed sync is scheduled; that runnable sends the value
                // captured before this update.
                lastSyncTime = System.currentTimeMillis() ;
                break;
            case 0x14:
                // 同步历史数据
                if (callback.isHoltek()) {
                    // Holtek scales get their time sync here, in reply to 0x14, rather than after
                    // 0x12, and it uses the current lastSyncTime.
                    byte[] data = CommandBuilder.buildTimeSyncCommand(deviceType, lastSyncTime);
                    callback.onWriteBleData(data);
                }
                break;
            case 0x21:
                // 请求秤信息
                final ProductionConfig productionConfig = ProductionManager.getInstance().getProductionConfig();
                // With a pending production config, the scale is put into model-writing mode and
                // sent the model data. Otherwise it gets a plain 0x22 reply.
                if (productionConfig != null) {
                    byte[] data = CommandBuilder.buildModelStartCommand(deviceType);
                    callback.onWriteModelData(data);
                    sendModelInfo();
                } else {
                    byte[] data = CommandBuilder.buildCommand(0x22, deviceType);
                    callback.onWriteBleData(data);
                }
                break;
            case 0x41:
                // 写入型号的回复
                QNLogUtils.log("获取型号:" + String.format("%02X%02X", values[4], values[3]));
                // Clearing the config means the next 0x21 request gets the plain 0x22 reply.
                ProductionManager.getInstance().setProductionConfig(null);
                callback.writeScaleModelSuccess();
                break;
            case 0x23:
                // 存储的历史数据
                double storeWeight = calcWeight(ConvertUtils.bytes2Int(values[9], values[10]), weightRatio);
                if (storeWeight == 0) {
                    return;
                }
                long storeSeconds = 0L;
                // Bytes 5 to 8 form a little-endian seconds count. For example,
                // 0x10,0x00,0x00,0x00 gives 16, and 0x00,0x01,0x00,0x00 gives 256.
                for (int i = 0; i < 4; i++) {
                    storeSeconds |= (values[i + 5] & 0xFFL) << i * 8;
                }
                long now = System.currentTimeMillis();
                // 秤上的时间是从2000年开始计算的秒数
                long measureTime = 1000L * (storeSeconds + 946656000L);
                // 只保留一年以内的数据
                if (now >= measureTime && now - measureTime <= 31536000000L) {
                    BleScaleData storeData = buildScaleData(storeWeight, measureTime,
                            ConvertUtils.bytes2Int(values[11], values[12]),
                            ConvertUtils.bytes2Int(values[13], values[14]), false);
                    if (isHeartRateDevice()) {
                        storeData.setHeartRate(values[15] & 0xFF);
                    }
                    // When byte 1 is 0x0E, the packet carries a second weight in bytes 16 and 17,
                    // which is stored as the left weight.
                    if (values[1] == 0x0E) {
                        storeData.setLeftWeight(calcWeight(ConvertUtils.bytes2Int(values[16], values[17]), weightRatio));
                    }
                    ScaleMeasuredBean storeBean = buildMeasuredBean(storeData, bleUser);
                    storedMeasurements.add(storeBean);
                    QNLogUtils.log("QNDecoderImpl", "storeList:" + storedMeasurements.size());
                    // 最后一条数据收到后再回调
                    if (values[3] == values[4] && storedMeasurements.size() > 0) {
                        // Equal bytes 3 and 4 mark the last record. A copy is handed over so that
                        // clearing the buffer next does not empty the list the callback received.
                        callback.onGetStoreData(new ArrayList<>(storedMeasurements));
                        storedMeasurements.clear();
                    }
                }
                break;
            case 0x10:
                // 实时称重数据，保存当前的重量
                double currentWeight = calcWeight(ConvertUtils.bytes2Int(values[3], values[4]), weightRatio);
                // Byte 5 is the measurement phase: 0 is live, 1 is a result that may need a level
                // step, and 2 is a completed result. Any other value is ignored.
                if (values[5] == 0) {
                    setState(6);
                    lastWeight = currentWeight;
                    lastWeightTime = System.currentTimeMillis();
                    double leftWeight = 0;
                    if (values[1] == 0x0E) {
                        leftWeight = calcWeight(ConvertUtils.bytes2Int(values[11], values[12]), weightRatio);
                    }
                    callback.onGetRealTimeWeight(currentWeight, leftWeight);
                    // Removing first leaves at most one pending stability check, tied to the
                    // newest reading. A zero weight cancels the check without scheduling a new
                    // one.
                    handler.removeCallbacks(stableCheckTask);
                    if (currentWeight > 0) {
                        handler.postDelayed(stableCheckTask, 1500);
                    }
                } else {
                    BleScaleData bleScaleData;
                    ScaleMeasuredBean scaleMeasuredBean;
                    if (values[5] == 1) {
                        // At phase 1, only non-heart-rate scales get the 0x10 reply. At phase 2,
                        // every scale gets it.
                        if (!isHeartRateDevice()) {
                            byte[] data = CommandBuilder.buildReplyCommand(deviceType, 0x10);
                            callback.onWriteScaleData(data);
                        }

                        int z0 = ConvertUtils.bytes2Int(values[6], values[7]);
                        int z1 = ConvertUtils.bytes2Int(values[8], values[9]);
                        // 根据这个条件，来判断本次测量时候有完整的阻抗测量
                        boolean havaZ0 = false;
                        // For example, a live 70.2 at time t followed by a final 70.2 at t+5000
                        // gives true. A final 70.3, or one at t+3000, gives false.
                        if ( lastWeight == currentWeight && System.currentTimeMillis()- lastWeightTime >= 4500) {
                            havaZ0 = true;
                        }
                        QNLogUtils.logAndWrite("QNDecoderImpl", "本次测量时是否有完整的阻抗测量：" + havaZ0  );

                        bleScaleData = buildScaleData(currentWeight, System.currentTimeMillis(), z0, z1, havaZ0);
                        if (values[1] == 0x0E) {
                            double leftWeight = calcWeight(ConvertUtils.bytes2Int(values[11], values[12]), weightRatio);
                            bleScaleData.setLeftWeight(leftWeight);
                        }
                        // The user comes from parseUser, so values in the packet override the
                        // bound user's profile.
                        scaleMeasuredBean = buildMeasuredBean(bleScaleData, parseUser(values));
                        if (isHeartRateDevice()) {
                            // 心率秤需要先设置体脂和BMI等级
                            setState(8);
                            // This returns before state 9 and onGetData, so the result reaches the
                            // caller only through onNeedSetFatAndBmiLevel.
                            callback.onNeedSetFatAndBmiLevel(scaleMeasuredBean);
                            return;
                        } else {
                            // A repeated result after state 9 is dropped, so onGetData fires once
                            // per measurement.
                            if (state == 9) {
                                return;
                            }
                        }
                    } else if (values[5] == 2) {
                        // 测量完成
                        byte[] data = CommandBuilder.buildReplyCommand(deviceType, 0x10);
                        callback.onWriteScaleData(data);

                        int z0 = ConvertUtils.bytes2Int(values[6], values[7]);
                        int z1 = ConvertUtils.bytes2Int(values[8], values[9]);
                        boolean havaZ0 = false;
                        // 根据这个条件，来判断本次测量时候有完整的阻抗测量
                        if ( lastWeight == currentWeight && System.currentTimeMillis()- lastWeightTime >= 4500) {
                            havaZ0 = true;
                        }
                        QNLogUtils.logAndWrite("QNDecoderImpl", "本次测量时是否有完整的阻抗测量：" + havaZ0  );
                        bleScaleData = buildScaleData(currentWeight, System.currentTimeMillis(), z0, z1, havaZ0);
                        if (values[1] == 0x0E) {
                            double leftWeight = calcWeight(ConvertUtils.bytes2Int(values[11], values[12]), weightRatio);
                            bleScaleData.setLeftWeight(leftWeight);
                        }
                        // At phase 2, heart rate is read from byte 10 for every scale.
                        int heartRate = values[10] & 0xFF;
                        bleScaleData.setHeartRate(heartRate);
                        scaleMeasuredBean = buildMeasuredBean(bleScaleData, parseUser(values));
                        if (state == 9) {
                            return;
                        }
                    } else {
                        return;
                    }
                    // Both result phases end here. State 9 is set before the callback, so a
                    // duplicate packet is caught by the checks above.
                    setState(9);
                    callback.onGetData(scaleMeasuredBean);
                }
                break;
        }
    }


    /**
     * Starts from a copy of the bound user's profile. For packets longer than 14 bytes, it
     * replaces that with what the scale reports: byte 11 as a signed decimal user-id string, byte
     * 12 as gender (1 maps to 0 and anything else to 1), byte 13 as height, and byte 14 as an age
     * turned into a birthday.
     */
    private BleUser parseUser(byte[] values) {
        BleUser user = new BleUser();
        user.setAthleteType(bleUser.getAthleteType());
        user.setBirthday(bleUser.getBirthday());
        user.setHeight(bleUser.getHeight());
        user.setGender(bleUser.getGender());
        user.setUserId(bleUser.getUserId());
        user.setClothesWeight(bleUser.getClothesWeight());

        if (values.length > 14) {// 第11位是用户编号
            user.setScaleUserId(values[11] + "");
            user.setGender( ((values[12] & 0xFF) == 1 ? 0 : 1));
            user.setHeight(values[13] & 0xFF);
            int userAge = values[14] & 0xFF;
            user.setBirthday(bleUser.getDataByAge(userAge));

            // Packets longer than 18 bytes also carry fat and BMI in tenths, so a raw 235 becomes
            // 23.5.
            if (values.length > 18) {
                int bodyfat = ConvertUtils.bytes2Int(values[15], values[16]);//脂肪
                user.setFat(bodyfat * 0.1);
                int bmi = ConvertUtils.bytes2Int(values[17], values[18]);//BMI
                user.setBmi(bmi * 0.1);
            }
        }
        return user;
    }

    /**
     * 发送单位和灯灭的时间
     *
     * @param unit
     * @param lightInterval
     */
    private void sendUnitAndLight(int unit, int lightInterval) {
        int cmdUnit;
        // Unit codes 1 and 2 are sent as they are. Code 4 is sent only when modeBit1 is set and
        // otherwise becomes 1, code 8 only when modeBit2 is set and otherwise becomes 2, and any
        // other code becomes 1.
        switch (unit) {
            case 1:
                cmdUnit = 0x01;
                break;
            case 2:
                cmdUnit = 0x02;
                break;
            case 4:
                // 斤和斤斤的切换
                if (modeBit1) {
                    cmdUnit = 0x04;
                } else {
                    cmdUnit = 0x01;
                }
                break;
            case 8:
                if (modeBit2) {
                    // modeBit2 是1时就是st
                    cmdUnit = 0x08;
                } else {
                    // st 和lb 的切换
                    cmdUnit = 0x02;
                }
                break;
            default:
                cmdUnit = 0x01;
                break;
        }
        // 设置单位
        byte[] commandBytes = CommandBuilder.buildCommand(0x13, deviceType, cmdUnit
                , lightInterval, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender() == 1 ? 0 : 1);
        // The 0x13 packet also carries the bound user's height, age and gender, with gender 1 sent
        // as 0 and anything else as 1. This is the same inversion that parseUser applies to
        // incoming packets.
        callback.onWriteScaleData(commandBytes);
    }

    /**
     * 判断是否是心率秤
     */
    private boolean isHeartRateDevice() {
        // heartRateMode stays false unless a 0x12 packet arrived with deviceType 0xff.
        return deviceType == 0x21 || heartRateMode;
    }

    @Override
    public boolean setupUnit(int unit) {
        // Only codes 1, 2, 4 and 8 are accepted. Each is saved to the shared config before it is
        // sent with the config's current light interval.
        if (unit == 1 || unit == 4 || unit == 2 || unit == 8) {
            BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
            config.setScaleUnit(unit);
            ScaleConfigManager.getInstance().setScaleConfig(config);
            sendUnitAndLight(unit, config.getLightInterval());
            return true;
        }
        return false;
    }

    @Override
    public boolean setupLightTime(int second) {
        // Accepts 10 to 20 inclusive, matching the IntRange on the interface. The stored unit is
        // sent along with it.
        if (second <10 || second>20)
        {
            return false ;
        }
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        config.setLightInterval(second);
        ScaleConfigManager.getInstance().setScaleConfig(config);
        sendUnitAndLight(config.getScaleUnit(), second);
        return true;
    }

    /**
     * 发送型号的信息
     */
    private void sendModelInfo() {
        // The config is captured when the tasks are scheduled, so clearing it after a 0x41 reply
        // does not stop these writes.
        final ProductionConfig productionConfig = ProductionManager.getInstance().getProductionConfig();
        if (productionConfig != null) {
            // The model command goes out at 300 ms and the model config at 500 ms, so their order
            // is fixed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // lastSyncTime is read when the task runs, not when it is posted.
                    byte[] data = CommandBuilder.buildModelCommand(deviceType, bleScale.getMac(), lastSyncTime);
                    callback.onWriteModelData(data);
                }
            }, 300);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, scaleVersion 26 with bleVersion 24 gives true, while 25 or 23
                    // on either side gives false.
                    boolean modeFlag = scaleVersion > 25 && bleVersion > 23;
                    byte[] data = CommandBuilder.buildModelConfigCommand(modeBit6, deviceType, bleScale.getMac(), modeFlag
                            , lastSyncTime, productionConfig.getInternalModel(), productionConfig.getMaxWeight(), productionConfig.getMinWeight()
                            , productionConfig.getOverWeight(), productionConfig.getBatteryType(), productionConfig.getHeartRateFlag());
                    callback.onWriteModelData(data);
                }
            }, 500);

        }
    }

    /**
     * 发送体重数据给秤
     *
     * @param weight    体重
     * @param leftRight 左右脚
     * @param state     第二个重量值
     * @param type      类型
     */
    public void sendWeightData(double weight, int leftRight, double state, int type) {
        // The weight is scaled by 10 and truncated, then split into a high and a low byte: 65.43
        // becomes 654, which is sent as 0x02 and 0x8E. The second value is handled the same way.
        int weightInt = (int) (weight * 10);
        int stateInt = (int) (state * 10);
        byte[] data = CommandBuilder.buildCommand(0x1f, deviceType, 0x10, weightInt >> 8, weightInt & 255, leftRight, stateInt >> 8, stateInt & 255, type);
        callback.onWriteScaleData(data);
    }
}
