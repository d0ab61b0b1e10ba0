/*
 * Drives a blood pressure monitor over GATT by polling. On service discovery it keeps the device
 * callback, posts a start command to the main-thread handler and starts a Timer that, after 1 s
 * and then every 3 s, writes a read command and 200 ms later reads the result characteristic
 * through the handler. parse turns a result frame into JSON and stops the timer on the first
 * result or failure, and parseTag then blocks later frames until startTimer clears it. Polling
 * also stops when the connection drops or closeBluetoothGatt runs.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 血压计：发现服务后发送启动指令，再通过定时器每3秒发送读取指令并读取数据
 */

public class ShiXinBPInfo extends DeviceInfo {
    /**
     * Every write and read of this class goes to this service, with separate characteristics for
     * commands and results.
     */
    private static final String MI_SERVICE_ID = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_WIRTE_ID = "00002a50-0000-1000-8000-00805f9b34fb";
    private static final String MI_SERVICE_CHAR_READ_ID  = "00002a51-0000-1000-8000-00805f9b34fb";

    private String deviceName = "SX-BP";

    public ShiXinBPInfo(Context context, MMBluetooth mBluetooth) {
        super(context, mBluetooth);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public ShiXinBPInfo(Context context) {
        this(context, null);
    }

    /**
     * True means parse ignores further frames; set on result, failure and cancelTimer, cleared by
     * startTimer.
     */
    private boolean parseTag;

    /**
     * 发现服务后发送启动指令，并启动定时读取
     */
    @Override
    public void onServicesDiscovered(IDeviceCallback cadllback) {
        BleLog.e(TAG, "发现服务回调");
        try {
            // Only the first callback is kept; a later call with a different callback does not
            // replace it.
            if(mIDeviceCallback == null){
                mIDeviceCallback = cadllback;
            }
            // Message 1 sends the start command on the handler's thread before polling begins.
            mUIHandler.sendEmptyMessage(1);
            startTimer();

        }catch (Exception e){
            BleLog.e(TAG, "onServicesDiscovered catch >>>>> "+e.getMessage());
        }
    }

    private void sendStartByte(){
        writeDataToCharacteristic(mIDeviceCallback,cmdStart());
    }

    /**
     * 发送读取指令，200毫秒后读取特征值
     */
    private void sendReadByte(){
        writeDataToCharacteristic(mIDeviceCallback,cmdRead());
        // Message 2 reads the result characteristic 200 ms after the read command is written,
        // giving the device time to answer.
        mUIHandler.sendEmptyMessageDelayed(2,200);

    }

    @Override
    public void closeBluetoothGatt() {
        // The base close runs first; cancelTimer then stops polling and sets parseTag so late
        // frames are ignored.
        super.closeBluetoothGatt();
        cancelTimer();
    }

    private Timer mTimer;

    private void cancelTimer(){
        // parseTag is set even when no timer exists, so parse stays blocked after any cancel.
        parseTag = true;
        if(mTimer != null && mTimeTask != null){
            mTimeTask.cancel();
            mTimer.cancel();
            mTimeTask = null;
            mTimer = null;
        }
    }
    // 已断开则停止定时器，否则发送读取指令
    private TimerTask mTimeTask = new TimerTask() {
        @Override
        public void run() {
            if (!isConnected()) {
                cancelTimer();
                return;
            }
            if (mIDeviceCallback != null) {
                sendReadByte();
            }
        }
    };


     /**
     *   启动timer获取数据
     */
    private void startTimer() {
        // Clearing the flag lets the next result or failure frame be parsed.
        parseTag = false;
        if(mTimer == null){
            mTimer = new Timer();
        }
        // A cancelled TimerTask cannot be scheduled again, so the old task is cancelled and a new
        // one is built each time, keeping one polling task per Timer.
        if (mTimer != null && mTimeTask != null){
            mTimeTask.cancel();
            mTimeTask = null;
        }
        mTimeTask =  new TimerTask() {
            @Override
            public void run() {
                if (!isConnected()) {
                    cancelTimer();
                    return;
                }
                if (mIDeviceCallback != null) {
                    // 每3秒发送一次读取指令
                    sendReadByte();
                }
            }
        };
        // For example the first read command goes out at 1000 ms and is read at 1200 ms, the next
        // at 4000 and 4200 ms, and so on.
        mTimer.schedule(mTimeTask,1 * 1000, 3 * 1000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * timer-thread work is moved onto that thread.
     */
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sendStartByte();
            } else if (msg.what == 2) {
                readDataFromCharacteristic(mIDeviceCallback);
            }
        }
    };

    @Override
    public void writeDataToCharacteristic(IDeviceCallback cadllback,byte[] tt) {
        // Every write goes to the command characteristic of the fixed service.
        super.writeDataToCharacteristic(cadllback,MI_SERVICE_ID,MI_SERVICE_CHAR_WIRTE_ID,tt);
    }
    @Override
    public void readDataFromCharacteristic(IDeviceCallback cadllback) {
        super.readDataFromCharacteristic(cadllback,MI_SERVICE_ID,MI_SERVICE_CHAR_READ_ID);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback cadllback) {
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback cadllback) {
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback cadllback) {
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback cadllback, byte[] tt) {
    }

    private byte[] cmdStart(){
        return new byte[] {(byte)0xfa, 0x20, 0x00,(byte)0xe6,(byte)0xfa};
    }

    private byte[] cmdRead(){
        return new byte[] {(byte)0xfa,  0x21, (byte)0xe5, (byte)0xfa};
    }

    /**
     * 第3个字节为40时是测量结果：第7、9、11个字节分别为高压、低压、心率；为46时测量失败
     */
    @Override
    public String parse(int UUID_TYPE, String value) {
        // Only UUID_TYPE 1 is parsed; any other type returns null.
        if (UUID_TYPE != 1) {
            return null;
        }
        BleLog.e(TAG, " parse ------ UUID_TYPE : "+UUID_TYPE+" ,data : "+value);
        JSONObject mJsonObject = new JSONObject();
        try {
            if (value != null) {

                // The value is a space-separated list of hex byte tokens; for example tt[6] = "78"
                // gives a high pressure of 120.
                String [] tt = value.split(" ");
                // A frame with fewer than 11 tokens makes the index reads below throw, which the
                // catch turns into a null result.
                if(tt != null && tt.length > 0){

                    if ("40".equals(tt[2]) && !parseTag) {
                        // Polling stops on the first result, and parseTag blocks duplicates from
                        // reads already in flight.
                        mTimer.cancel();
                        mTimer = null;
                        parseTag = true;
                        int high = Integer.parseInt(tt[6],16);
                        int down = Integer.parseInt(tt[8],16);
                        int heartRate = Integer.parseInt(tt[10],16);
                        mJsonObject.put("deviceType", 3);
                        mJsonObject.put("gaoya", high);
                        mJsonObject.put("diya", down);
                        mJsonObject.put("xinlv", heartRate);
                        return mJsonObject.toString();
                    } else if ("46".equals(tt[2]) && !parseTag) {
                        mTimer.cancel();
                        mTimer = null;
                        // 测量失败
                        parseTag = true;
                        // deviceType -1 tells consumers the measurement failed and carries no
                        // values.
                        mJsonObject.put("deviceType", -1);
                        return mJsonObject.toString();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Null means the frame carried nothing to report.
        return null;
    }
}
