/*
 * Turns one Bluetooth advertisement from a broadcast scale into a device snapshot and, once the
 * scale reports a finished measurement, into computed scale data for a user. buildData stores the
 * Context and dispatches on the scale type to one of two frame parsers, which fill weight, unit,
 * completion flag, measure code and resistance. Each parse also replaces the shared ConfigManager
 * config with the frame's unit. generateScaleData needs a completed frame and the stored
 * ScanResult, and syncUnit needs the stored Context, so buildData must run first on the same
 * object. Instances travel by Parcel, carrying only part of their state.
 */
package com.yolanda.health.qnblesdk.out;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.yolanda.health.qnblesdk.constant.CheckStatus;
import com.yolanda.health.qnblesdk.convert.ConfigManager;
import com.yolanda.health.qnblesdk.convert.ConvertUtil;
import com.yolanda.health.qnblesdk.listener.QNResultCallback;
import com.yolanda.health.qnblesdk.util.AppLogger;
import com.yolanda.health.qnblesdk.util.ScaleConfigStore;

import java.util.Date;

public class QNBleBroadcastDevice implements Parcelable {
    private final String TAG = QNBleBroadcastDevice.class.getSimpleName();

    private String mac;

    private String name;

    private String modeId;

    private String bluetoothName;

    private int rssi;

    /**
     * Boxed so it stays null until a frame is parsed, and syncUnit treats null like false. Only
     * scale type 121 sets it to true.
     */
    private Boolean supportUnitChange;

    /**
     * Unit code taken from bits 1-2 of the frame's flag byte, with 0 raised to 1, so it is 1 to 3
     * after a parse.
     */
    private int unit;

    private double weight;

    /**
     * True only when bit 0 of the flag byte was set in the last parsed frame. generateScaleData
     * refuses to run without it.
     */
    private boolean complete;

    private int measureCode;

    /**
     * Not written to the Parcel, so a copy rebuilt by CREATOR has this null and its syncUnit
     * reports ERROR_ILLEGAL_ARGUMENT.
     */
    private Context context;

    /**
     * Not written to the Parcel either, so a rebuilt copy cannot pass the scanResult check in
     * generateScaleData.
     */
    private ScanResult scanResult;

    /**
     * Not parcelled, so a rebuilt copy holds 0 here.
     */
    private int resistanceValue;

    public static final String ACTION_UPDATE_UNIT = "ACTION_UPDATE_UNIT";

    public static final String EXTRA_UPDATE_UNIT_DATA = "EXTRA_UPDATE_UNIT_DATA";

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a change to one must be
     * mirrored in the other. context, scanResult and resistanceValue are not part of the stream.
     */
    protected QNBleBroadcastDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        modeId = in.readString();
        bluetoothName = in.readString();
        rssi = in.readInt();
        supportUnitChange = (Boolean) in.readValue(Boolean.class.getClassLoader());
        unit = in.readInt();
        weight = in.readDouble();
        complete = in.readByte() != 0;
        measureCode = in.readInt();
    }

    /**
     * Divides the raw reading by the factor, then keeps dividing by 10 while the value is above
     * 250, so the result never exceeds 250. Example: raw 6543 / 100 gives 65.43, which is returned
     * as is. Raw 30000 / 100 gives 300.0, which becomes 30.0.
     */
    private double scaleWeight(int rawWeight, double scale) {
        double weight = rawWeight / scale;
        while (weight > 250) {
            weight /= 10;
        }
        return weight;
    }

    /**
     * Packs a reading into the BleScaleData that the calculation works on. Raw and true
     * resistances get the same values, and the method comes from the model record found by modeId,
     * so fillScanInfo must have set modeId first.
     */
    private BleScaleData buildBleScaleData(double weight, long measureTime, int resistance50,
                                           int resistance500, boolean hasEIS) {
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setHasMeasured(hasEIS);
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(new Date(measureTime));
        bleScaleData.setResistance50(resistance50);
        bleScaleData.setResistance500(resistance500);
        bleScaleData.setTrueResistance50(resistance50);
        bleScaleData.setTrueResistance500(resistance500);
        bleScaleData.setMac(mac);
        bleScaleData.setMethod(ScaleConfigStore.findModel(modeId).getMethod());
        return bleScaleData;
    }

    private ScaleMeasuredBean buildMeasuredBean(BleScaleData bleScaleData, BleUser bleUser) {
        ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
        scaleMeasuredBean.setData(bleScaleData);
        scaleMeasuredBean.setUser(bleUser);
        return scaleMeasuredBean;
    }

    /**
     * Stores the Context that syncUnit later needs for its broadcast, then parses the
     * advertisement.
     */
    public void buildData(Context context, ScanResult scanResult) {
        this.context = context;
        parseScanResult(scanResult);
    }

    /**
     * A scale type other than 120, 121 or 122 leaves every field as it was. Types 120 and 121
     * share the full layout and differ only in whether unit change is offered, while 122 uses the
     * short layout.
     */
    private void parseScanResult(ScanResult scanResult) {
        byte[] scanRecord = scanResult.getScanRecord().getBytes();
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        // scale types as reported by ScaleBleUtils.checkScaleType
        switch (scaleType) {
            case 120:
                fillScanInfo(scanResult, false);
                parseFullFrame(scanRecord);
                break;
            case 121:
                fillScanInfo(scanResult, true);
                parseFullFrame(scanRecord);
                break;
            case 122:
                fillScanInfo(scanResult, false);
                parseShortFrame(scanRecord);
                break;
        }
    }

    /**
     * Identity fields are filled before any frame length check, so a too-short frame still leaves
     * them set. The Bluetooth name falls back to getTruthLocalName when the device reports none.
     */
    private void fillScanInfo(ScanResult scanResult, boolean maySupportSetting) {
        this.scanResult = scanResult;
        this.mac = scanResult.getMac();
        modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        this.name = ScaleConfigStore.findModel(modeId).getModel();
        String scanResultName = scanResult.getDevice().getName();
        this.bluetoothName = scanResultName == null ? scanResult.getTruthLocalName() : scanResultName;
        this.rssi = scanResult.getRssi();
        supportUnitChange = maySupportSetting;
    }

    private void parseFullFrame(byte[] data) {
        // The full layout reads up to index 30, so shorter data is ignored and the earlier
        // measurement values are kept.
        if (data.length < 31) {
            return;
        }
        byte measureFlag = data[20];
        // Flag byte: bit 0 marks a finished measurement and bits 1-2 give the unit. Example: 0x05
        // gives hasMeasured true and unit (5 >> 1) & 3 = 2. 0x00 gives unit 0, which becomes 1.
        boolean hasMeasured = (measureFlag & 0x01) == 0x01;
        unit = (measureFlag >> 1) & 3;
        if (unit == 0) {
            unit = 1;
        }
        // Every parse replaces the process-wide config with a new QNConfig that holds this frame's
        // unit, converted by toLevelIndex.
        QNConfig qnConfig = new QNConfig();
        qnConfig.setUnit(ConvertUtil.toLevelIndex(unit));
        ConfigManager.getInstance().setConfig(qnConfig);

        // Weight and resistance pass the higher-index byte first to bytes2Int, while the measure
        // code passes its bytes in index order.
        int rawWeight = ConvertUtils.bytes2Int(data[22], data[21]);
        weight = scaleWeight(rawWeight, 100);
        // On an unfinished reading, measureCode and resistanceValue keep whatever an earlier
        // complete frame left.
        if (hasMeasured) {
            measureCode = ConvertUtils.bytes2Int(data[29], data[30]);
            resistanceValue = ConvertUtils.bytes2Int(data[24], data[23]);

            complete = true;
        } else {
            complete = false;
        }
    }

    private void parseShortFrame(byte[] data) {
        // The short layout needs 17 bytes. Weight sits at indices 5-6 in index order, the one-byte
        // measure code at index 4 and resistance at index 7. Flags are at index 10, with the same
        // bit meaning as in the full layout.
        if (data.length < 17) {
            return;
        }
        // A single byte is read here and taken as unsigned, so values run from 0 to 255. The same
        // applies to measureCode below.
        resistanceValue = data[7] & 0xFF;
        byte measureFlag = data[10];
        unit = (data[10] >> 1) & 3;
        if (unit == 0) {
            unit = 1;
        }
        QNConfig qnConfig = new QNConfig();
        qnConfig.setUnit(ConvertUtil.toLevelIndex(unit));
        ConfigManager.getInstance().setConfig(qnConfig);
        boolean hasMeasured = (measureFlag & 0x01) == 0x01;
        int rawWeight = ConvertUtils.bytes2Int(data[5], data[6]);
        weight = scaleWeight(rawWeight, 100);

        if (hasMeasured) {
            measureCode = data[4] & 0xFF;
            complete = true;
        } else {
            complete = false;
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor. Copies lack context and scanResult, so
     * generateScaleData on them ends with ERROR_ILLEGAL_ARGUMENT.
     */
    public static final Creator<QNBleBroadcastDevice> CREATOR = new Creator<QNBleBroadcastDevice>() {
        @Override
        public QNBleBroadcastDevice createFromParcel(Parcel in) {
            return new QNBleBroadcastDevice(in);
        }

        @Override
        public QNBleBroadcastDevice[] newArray(int size) {
            return new QNBleBroadcastDevice[size];
        }

    };

    public QNBleBroadcastDevice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks, in order, a non-null user, a completed frame and a stored scan. The first failing
     * check reports its status through resultCallback and returns null. resultCallback is called
     * on every path, so it must not be null.
     */
    public QNScaleData generateScaleData(QNUser user, QNResultCallback resultCallback) {
        if (user == null) {
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                    CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            AppLogger.error(TAG, "generateScaleData()," + "QNUser为null");
            return null;
        }
        if (!complete) {
            resultCallback.onResult(CheckStatus.ERROR_NOCOMPLETE_MEASURE.getCode(), CheckStatus.ERROR_NOCOMPLETE_MEASURE.getMsg());
            AppLogger.error(TAG, "generateScaleData()," + "未完成测量");
            return null;
        }
        if (scanResult == null) {
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                    CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            AppLogger.error(TAG, "generateScaleData()," + "scanResult未获取数据");
            return null;
        }
        // The measure time is the moment of this call, not of the advertisement. The second
        // resistance is 0 and hasMeasured is false.
        BleScaleData bleScaleData = buildBleScaleData(weight, System.currentTimeMillis(), resistanceValue, 0, false);
        BleUser bleUser = user.toBleUser(user);
        ScaleMeasuredBean scaleMeasuredBean = buildMeasuredBean(bleScaleData, bleUser);

        // generate() runs the calculation for the user. Its data, together with the device built
        // from the scan, is converted into the returned QNScaleData.
        BleScaleData scaleData = scaleMeasuredBean.generate().getData();

        QNBleDevice qnBleDevice = new QNBleDevice();

        QNScaleData qnScaleData = new QNScaleData().convertData(qnBleDevice.getBleDevice(scanResult), scaleData, user);
        resultCallback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        AppLogger.debug(TAG, "generateScaleData()," + "数据生成成功");
        AppLogger.debug(TAG, toString());

        return qnScaleData;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getMac() {
        return mac;
    }

    public int getMeasureCode() {
        return measureCode;
    }

    public String getModeId() {
        return modeId;
    }

    public String getName() {
        return name;
    }

    public int getRSSI() {
        return rssi;
    }

    public Boolean getSupportUnitChange() {
        return supportUnitChange;
    }

    public int getUnit() {
        return unit;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * 同步秤上单位
     */
    public void syncUnit(int unit, QNResultCallback resultCallback) {
        // Accepts only codes 0 to 3. These go through toBitFlag, unlike parsed frame units, which
        // go through toLevelIndex.
        if (unit != 0 && unit != 1
                && unit != 2 && unit != 3) {
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                    CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            AppLogger.error(TAG, "syncUnit()," + "unit=" + unit);
            return;
        }

        // Null means nothing has been parsed yet and counts as unsupported.
        if (supportUnitChange == null || !supportUnitChange) {
            resultCallback.onResult(CheckStatus.ERROR_NOSUPPORT_MODIFY.getCode(),
                    CheckStatus.ERROR_NOSUPPORT_MODIFY.getMsg());
            AppLogger.error(TAG, "不支持修改广播秤单位");
            return;
        }

        // The Context comes from buildData, and without it no broadcast can be sent.
        if (context == null) {
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                    CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            AppLogger.error(TAG, "syncUnit()," + "context为null");
            return;
        }

        // Success is reported once the shared config holds the new unit, before the broadcast is
        // sent.
        QNConfig qnConfig = new QNConfig();
        qnConfig.setUnit(ConvertUtil.toBitFlag(unit));
        ConfigManager.getInstance().setConfig(qnConfig);
        resultCallback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());

        // Receivers registered with LocalBroadcastManager for ACTION_UPDATE_UNIT find this device
        // under EXTRA_UPDATE_UNIT_DATA.
        Intent intent = new Intent(ACTION_UPDATE_UNIT);
        intent.putExtra(EXTRA_UPDATE_UNIT_DATA, this);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        AppLogger.debug(TAG, "syncUnit()," + "设置成功");
    }

    @Override
    public String toString() {
        return "QNBleBroadcastDevice{" +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", modeId='" + modeId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", RSSI=" + rssi +
                ", supportUnitChange=" + supportUnitChange +
                ", unit=" + unit +
                ", weight=" + weight +
                ", isComplete=" + complete +
                ", measureCode=" + measureCode +
                ", resistanceValue=" + resistanceValue +
                '}';
    }

    /**
     * The order must match the Parcel constructor field for field. writeValue keeps a null
     * supportUnitChange, and complete travels as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(modeId);
        dest.writeString(bluetoothName);
        dest.writeInt(rssi);
        dest.writeValue(supportUnitChange);
        dest.writeInt(unit);
        dest.writeDouble(weight);
        dest.writeByte((byte) (complete ? 1 : 0));
        dest.writeInt(measureCode);
    }
}
