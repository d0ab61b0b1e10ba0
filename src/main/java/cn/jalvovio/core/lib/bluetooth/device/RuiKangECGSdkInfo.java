/*
 * Turns a stream of ECG notifications into one measurement per connection. onServicesDiscovered
 * resets all state and starts the clock. parse decodes each notification into lastList, which
 * holds samples waiting to be drawn, and allList, which holds the whole recording. setData flushes
 * lastList to the views in 100-sample pieces. Once allList covers the measuring time, saveData
 * runs the analysis, captures the chart as an image and hands a JSON result to the device
 * callback. isStop blocks further samples until the next service discovery.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;
import cn.jalvovio.core.lib.bluetooth.utils.BitmapUtil;
import cn.jalvovio.core.lib.bluetooth.view.ECGMainView;
import cn.jalvovio.core.lib.bluetooth.view.ECGView;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;
import com.torvolio.ecgcard.algorithm.utils.FilterAlgorithmHelper;
import com.torvolio.ecgcard.connector.data.uuid.DefaultDeviceUUID;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瑞康心电仪。蓝牙没有心电的标准服务，走心电卡的服务（com.torvolio.ecgcard 的 DefaultDeviceUUID：
 * 服务 fff6，心电数据 fff7 通知）。每条通知为若干个 16 位小端有符号采样（微伏，250 Hz）；
 * 每 100 个采样画一段到 ECGMainView（和 initRuikangDevice 传入的 ECGView），
 * 采满 time 秒后用 FilterAlgorithmHelper 求平均心率，把心电图存成图片，上报 deviceType 13。
 */
public class RuiKangECGSdkInfo extends DeviceInfo {
    /**
     * Supplies the service and data-characteristic UUIDs; every read, write and notify override
     * below targets that one characteristic.
     */
    private static final DefaultDeviceUUID ECG_UUID = new DefaultDeviceUUID();
    /**
     * Standard client characteristic configuration descriptor, used by the descriptor read, write
     * and notify calls.
     */
    private static final String MI_SERVICE_CHAR_DES_ID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * 采样率（Hz）与每毫伏的采样单位数（采样为微伏）
     */
    public static final int SAMPLE_RATE = 250;
    public static final int GAIN = 1000;
    /**
     * 未设置测量时长时采集 30 秒
     */
    private static final int DEFAULT_SECONDS = 30;

    private String deviceName = "RuiKang";
    private String deviceMac = "";
    private int avg_heart = 0;
    private long beganTime = 0;
    private long endTime = 0;
    private ECGMainView ecgMainView;
    private ECGView ecgView;
    /**
     * Set once enough samples have arrived; parse ignores data until onServicesDiscovered clears
     * it.
     */
    private boolean isStop;
    /**
     * Samples received but not yet drawn; setData always leaves fewer than 100 here.
     */
    private List<Float> lastList = new ArrayList<>();
    /**
     * Every sample of the current measurement, which is what the analysis receives.
     */
    private List<Float> allList = new ArrayList<>();

    public RuiKangECGSdkInfo(Context context, MMBluetooth mmBluetooth) {
        this(context, mmBluetooth, "RuiKang");
    }

    /**
     * 同样走心电卡服务的其他心电仪只换设备名称
     */
    protected RuiKangECGSdkInfo(Context context, MMBluetooth mmBluetooth, String deviceName) {
        super(context, mmBluetooth);
        this.deviceName = deviceName;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        // The main view is created here rather than taken from the caller, so saveData has a view
        // to capture even when initRuikangDevice gets no view.
        this.ecgMainView = new ECGMainView(context);
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        // 每次发现服务（每条新连接）都重新开启通知，并重新开始一次测量
        this.mIDeviceCallback = mIDeviceCallback;
        enableNotificationOfCharacteristic(mIDeviceCallback);
        isStop = false;
        avg_heart = 0;
        lastList.clear();
        allList.clear();
        ecgMainView.removeAllViews();
        beganTime = System.currentTimeMillis();
    }

    @Override
    public void initRuikangDevice(Activity activity, View view) {
        super.initRuikangDevice(activity, view);
        if (view != null) {
            // The optional second chart mirrors the main one and stays null when no view is
            // passed.
            ecgView = (ECGView) view;
        }
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] value) {
        super.writeDataToCharacteristic(mIDeviceCallback, ECG_UUID.getEcgServiceUUID(), ECG_UUID.getCharactorDataEcgUUID(), value);
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] value) {
        super.writeDataToDescriptor(mIDeviceCallback, ECG_UUID.getEcgServiceUUID(), ECG_UUID.getCharactorDataEcgUUID(), MI_SERVICE_CHAR_DES_ID, value);
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        super.readDataFromCharacteristic(mIDeviceCallback, ECG_UUID.getEcgServiceUUID(), ECG_UUID.getCharactorDataEcgUUID());
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        super.readDataFromDescriptor(mIDeviceCallback, ECG_UUID.getEcgServiceUUID(), ECG_UUID.getCharactorDataEcgUUID(), MI_SERVICE_CHAR_DES_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        BleLog.e(TAG, "enableNotificationOfCharacteristic ------------- ");
        super.enableNotificationOfCharacteristic(mIDeviceCallback, ECG_UUID.getEcgServiceUUID(), ECG_UUID.getCharactorDataEcgUUID());
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        super.enableNotificationOfDescriptor(mIDeviceCallback, ECG_UUID.getEcgServiceUUID(), ECG_UUID.getCharactorDataEcgUUID(), MI_SERVICE_CHAR_DES_ID);
    }

    /**
     * 只收通知（类型 4）的采样；结果在采满后由 saveData 直接交给回调，这里总是返回 null
     */
    @Override
    public String parse(int uuidType, String data) {
        // uuidType 4 is a notification; reads and other callbacks are ignored, as is anything
        // arriving after the limit is reached.
        if (uuidType != 4 || isStop || TextUtils.isEmpty(data)) {
            return null;
        }
        // data is a space-separated list of hex bytes.
        String[] strings = data.trim().split(" ");
        // Bytes are taken in pairs, and a trailing odd byte is dropped.
        for (int i = 0; i + 1 < strings.length; i += 2) {
            // The low byte comes first: "34 12" gives 0x1234 = 4660, and "FF FF" becomes -1
            // through the short cast.
            short sample = (short) (Integer.parseInt(strings[i], 16) | Integer.parseInt(strings[i + 1], 16) << 8);
            lastList.add((float) sample);
            allList.add((float) sample);
        }
        setData();
        // time comes from the superclass; zero or a negative value means 30 seconds, which is 30 ×
        // 250 = 7500 samples.
        int seconds = time > 0 ? time : DEFAULT_SECONDS;
        // One notification can push the count past the limit; the extra samples stay in allList
        // and go into the analysis.
        if (allList.size() >= seconds * SAMPLE_RATE) {
            // Set before saveData, so later notifications are dropped while the report is built.
            isStop = true;
            saveData(seconds);
        }
        return null;
    }

    /**
     * 每满 100 个采样画一段，剩下的留到下一段
     */
    private void setData() {
        // For example, 250 pending samples draw two pieces and leave 50.
        while (lastList.size() >= 100) {
            List<Float> part = new ArrayList<>(lastList.subList(0, 100));
            // The scale is 2 × GAIN = 2000 µV, which is 2 mV, with 100 points per piece (0.4 s at
            // 250 Hz).
            ecgMainView.setData(part, 2 * GAIN, 100f);
            if (ecgView != null) {
                ecgView.setData(part);
                ecgView.setEcgDataMax(2 * GAIN);
                ecgView.setEcgDataSize(100f);
            }
            // The copied tail replaces the list, so lastList never keeps a view into the old one.
            lastList = new ArrayList<>(lastList.subList(100, lastList.size()));
        }
    }

    private void saveData(int seconds) {
        double[] ecg = new double[allList.size()];
        for (int i = 0; i < ecg.length; i++) {
            ecg[i] = allList.get(i);
        }
        // Only the samples, the 250 Hz rate, the 1000-units-per-mV gain and the duration vary in
        // this call.
        AlgorithmResult result = FilterAlgorithmHelper.fullanalyse(ecg, 0, SAMPLE_RATE, GAIN, 0, 0, 0, seconds, 0, 0, 0);
        avg_heart = result.getHeartRate();
        // end_time is the nominal end, start plus measuring time, not the moment the last sample
        // arrived.
        endTime = beganTime + seconds * 1000L;
        BleLog.e(TAG, "心电采集结束，平均心率 " + avg_heart);
        // parse calls setData before saveData, so the capture includes every full piece; up to 99
        // leftover samples in lastList never reach the image.
        String image = BitmapUtil.viewSaveToImage(mContext, ecgMainView);
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", 13);
            // With no person or no birthday, the reported age is 0.
            object.put("age", getAge(personBean == null ? null : personBean.getBirthday()));
            // personBean 的性别 1 为男，上报时男为 0、女为 1
            object.put("gender", personBean != null && personBean.getSex() == 1 ? 0 : 1);
            // Height and weight are reported as 0 without a person.
            object.put("height", personBean == null ? 0 : personBean.getHeight());
            object.put("weight", personBean == null ? 0 : personBean.getWeight());
            object.put("begin_time", beganTime);
            object.put("end_time", endTime);
            object.put("avg_hr", avg_heart);
            object.put("ecg_img", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a callback the finished measurement is computed but delivered nowhere.
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, object.toString(), true);
        }
    }

    /**
     * 按生日（yyyy-MM-dd）算周岁，生日为空或无法解析时为 0
     */
    private int getAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // A birthday later in the year than today subtracts one, so a year gap of 24 with the
        // birthday still ahead gives 23.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }
}
