/*
 * Drives a fitness band over a single BLE link through a BluetoothClient: it scans, connects with
 * notification setup, and sends the A1 to A5 commands described above. Each request method stores
 * its listener in a field and writes a short command to the write characteristic. Replies arrive
 * later on the notify characteristic, and handle() routes each one by its first byte to the
 * listener stored most recently. Every write and disconnect targets the MAC saved by
 * connectDevice(), so that method must be called first. One instance exists per process, built on
 * the application context.
 */
package com.evmero.protocol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmero.protocol.listener.base.IABleConnectStatusListener;
import com.evmero.protocol.listener.base.IABluetoothStateListener;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.base.IConnectResponse;
import com.evmero.protocol.listener.base.INotifyResponse;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.SportData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EOprateStauts;
import com.evmero.protocol.model.enums.ESex;
import com.evmero.protocol.model.settings.CustomSettingData;
import com.evmero.protocol.util.VPLogger;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

/**
 * 手环SDK的操作入口：搜索，连接，确认密码，同步个人信息，读计步、睡眠，断开。蓝牙通过 BluetoothKit 的 BluetoothClient。
 * <p>手环：服务 f0080001-0451-4000-b000-000000000000，APP 写 f0080002-...，手环通知 f0080003-...
 * 每条指令和应答第一个字节是指令号：
 * <ul>
 * <li>A1 确认密码：APP [A1][4位密码，每位一个字节 0-9][24小时制 0/1]；手环 [A1][通过 1/0][设备版本号][保存数据天数]
 * [新运动计算 0/1][消息提醒位：1来电 2短信 4微信 8QQ][公制 0/1][24小时制 0/1][自动测心率 0/1]。
 * 密码不对时只回 PwdData（不通过），其余不回。</li>
 * <li>A2 个人信息：APP [A2][性别 0女1男][身高cm][体重kg][年龄][目标步数 高][低]；手环 [A2][成功 1/0]</li>
 * <li>A3 当前计步：APP [A3]；手环 [A3][步数 4字节 高在前][距离米 高][低][卡路里x10 高][低]</li>
 * <li>A4 睡眠：APP [A4][第几天 0今天][保存天数]；手环每段睡眠一包 [A4][序号][总数][入睡 yy MM dd HH mm]
 * [醒来 yy MM dd HH mm][深睡分钟 高][低][浅睡分钟 高][低][总分钟 高][低]，最后一包 [A4][FF] 表示读完</li>
 * <li>A5 停止测心率：APP [A5][00]</li>
 * </ul>
 */
public class VPOperateManager {
    public static final UUID SERVICE = UUID.fromString("f0080001-0451-4000-b000-000000000000");
    public static final UUID WRITE = UUID.fromString("f0080002-0451-4000-b000-000000000000");
    public static final UUID NOTIFY = UUID.fromString("f0080003-0451-4000-b000-000000000000");

    /**
     * Created on the first getMangerInstance() call; the context passed in later calls is ignored.
     */
    private static VPOperateManager instance;
    private final Context context;
    private final BluetoothClient client;
    private String mac;
    private IABluetoothStateListener bluetoothStateListener;
    private IPwdDataListener pwdListener;
    private IDeviceFuctionDataListener functionListener;
    private ISocialMsgDataListener socialListener;
    private ICustomSettingDataListener settingListener;
    private IPersonInfoDataListener personListener;
    private ISportDataListener sportListener;
    private ISleepDataListener sleepListener;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // Forwards only the settled ON and OFF states; the turning-on and turning-off states
            // are ignored, and a missing extra counts as OFF.
            if (bluetoothStateListener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                bluetoothStateListener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
            }
        }
    };

    private VPOperateManager(Context context) {
        this.context = context.getApplicationContext();
        client = new BluetoothClient(this.context);
    }

    public static synchronized VPOperateManager getMangerInstance(Context context) {
        if (instance == null) {
            instance = new VPOperateManager(context);
        }
        return instance;
    }

    public void registerBluetoothStateListener(IABluetoothStateListener listener) {
        // Registers the receiver only while no listener is set, so later calls just replace the
        // listener.
        if (bluetoothStateListener == null) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        bluetoothStateListener = listener;
    }

    public void startScanDevice(SearchResponse response) {
        client.search(10000, response);
    }

    public void registerConnectStatusListener(String mac, final IABleConnectStatusListener listener) {
        client.registerConnectStatusListener(mac, new BluetoothClient.ConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String address, int status) {
                listener.onConnectStatusChanged(address, status);
            }
        });
    }

    public void connectDevice(final String address, final IConnectResponse connectResponse, final INotifyResponse notifyResponse) {
        // Stored before the connection result arrives, so later writes target this address even if
        // connecting fails.
        mac = address;
        VPLogger.i("connectDevice " + address);
        client.connect(address, new BluetoothClient.ConnectResponse() {
            @Override
            public void onResponse(int code, final BleGattProfile profile) {
                if (code != BluetoothClient.REQUEST_SUCCESS) {
                    connectResponse.connectState(code, null, false);
                    return;
                }
                // Notifications are enabled before success is reported, so the caller learns of
                // the connection only once replies can be received; both callbacks get the same
                // code.
                client.notify(address, SERVICE, NOTIFY, new BluetoothClient.NotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        handle(value);
                    }

                    @Override
                    public void onResponse(int code) {
                        connectResponse.connectState(code, profile, false);
                        notifyResponse.notifyState(code);
                    }
                });
            }
        });
    }

    public void disconnectWatch(IBleWriteResponse response) {
        if (mac != null) {
            client.disconnect(mac);
        }
        // Reports success at once, without waiting for the link to drop and even when no device
        // was ever connected.
        response.onResponse(BluetoothClient.REQUEST_SUCCESS);
    }

    public void confirmDevicePwd(IBleWriteResponse response, IPwdDataListener pwdDataListener,
                                 IDeviceFuctionDataListener functionDataListener, ISocialMsgDataListener socialMsgDataListener,
                                 ICustomSettingDataListener customSettingDataListener, String pwd, boolean is24Hourmodel) {
        pwdListener = pwdDataListener;
        functionListener = functionDataListener;
        socialListener = socialMsgDataListener;
        settingListener = customSettingDataListener;
        byte[] cmd = new byte[6];
        cmd[0] = (byte) 0xA1;
        for (int i = 0; i < 4; i++) {
            // Each password character becomes its digit value: "1234" gives [A1 01 02 03 04 flag].
            // A shorter password is padded with 0, and a null pwd throws here.
            cmd[1 + i] = (byte) (i < pwd.length() ? pwd.charAt(i) - '0' : 0);
        }
        cmd[5] = (byte) (is24Hourmodel ? 1 : 0);
        write(cmd, response);
    }

    public void syncPersonInfo(IBleWriteResponse response, IPersonInfoDataListener listener, PersonInfoData info) {
        personListener = listener;
        // A null info is reported to the listener as a failure, and nothing is sent.
        if (info == null) {
            listener.OnPersoninfoDataChange(EOprateStauts.OPRATE_FAIL);
            return;
        }
        // Height, weight and age are cut to one byte each. The step goal is split high byte first,
        // so 10000 goes out as 0x27 0x10.
        write(new byte[] {(byte) 0xA2, (byte) (info.getESex() == ESex.MAN ? 1 : 0), (byte) info.getHeight(),
                (byte) info.getWeight(), (byte) info.getAge(), (byte) (info.getStepAim() >> 8), (byte) info.getStepAim()}, response);
    }

    public void readSportStep(IBleWriteResponse response, ISportDataListener listener) {
        sportListener = listener;
        write(new byte[] {(byte) 0xA3}, response);
    }

    public void readSleepDataSingleDay(IBleWriteResponse response, ISleepDataListener listener, int day, int watchDataDay) {
        sleepListener = listener;
        write(new byte[] {(byte) 0xA4, (byte) day, (byte) watchDataDay}, response);
    }

    public void stopDetectHeart(IBleWriteResponse response) {
        write(new byte[] {(byte) 0xA5, 0}, response);
    }

    private void write(byte[] cmd, final IBleWriteResponse response) {
        // A null MAC means connectDevice() was never called, so the write fails at once without
        // sending anything.
        if (mac == null) {
            response.onResponse(BluetoothClient.REQUEST_FAILED);
            return;
        }
        client.write(mac, SERVICE, WRITE, cmd, new BluetoothClient.Response() {
            @Override
            public void onResponse(int code) {
                response.onResponse(code);
            }
        });
    }

    private static int u8(byte[] v, int i) {
        // Java bytes are signed, so the mask is needed: 0xA1 reads as -95 without it and as 161
        // with it.
        return v[i] & 0xff;
    }

    private static int u16(byte[] v, int i) {
        // High byte first, so the bytes 0x27 0x10 give 10000.
        return (u8(v, i) << 8) | u8(v, i + 1);
    }

    private static EFunctionStatus status(int bit) {
        return bit != 0 ? EFunctionStatus.SUPPORT : EFunctionStatus.UNSUPPORT;
    }

    private static TimeData time(byte[] v, int i) {
        // Reads five bytes in the order yy MM dd HH mm. The year is offset from 2000, and seconds
        // are always 0.
        return new TimeData(2000 + u8(v, i), u8(v, i + 1), u8(v, i + 2), u8(v, i + 3), u8(v, i + 4), 0);
    }

    private void handle(byte[] v) {
        VPLogger.d("notify " + v.length);
        // Every reply needs at least the command byte and one data byte; shorter packets are
        // dropped.
        if (v.length < 2) {
            return;
        }
        switch (u8(v, 0)) {
            case 0xA1:
                // All A1 data, including the function, reminder and setting reports, is delivered
                // only when a password listener is set.
                if (pwdListener != null) {
                    // A pass also needs bytes 3 to 8 to be present, so a short packet counts as a
                    // failed check even when byte 1 is 1.
                    boolean pass = v[1] == 1 && v.length >= 9;
                    pwdListener.onPwdDataChange(new PwdData(pass, v.length > 2 ? u8(v, 2) : 0));
                    if (pass) {
                        if (functionListener != null) {
                            // Byte 4 is the new-sport-calculation flag and byte 3 the number of
                            // days of saved data.
                            functionListener.onFunctionSupportDataChange(new FunctionDeviceSupportData(status(v[4]), u8(v, 3)));
                        }
                        int social = u8(v, 5);
                        if (socialListener != null) {
                            // Each mask picks one reminder bit in the order call, SMS, WeChat, QQ;
                            // for example, 0x05 reports call and WeChat as supported and the other
                            // two as not.
                            socialListener.onSocialMsgSupportDataChange(new FunctionSocailMsgData(status(social & 1),
                                    status(social & 2), status(social & 4), status(social & 8)));
                        }
                        if (settingListener != null) {
                            // Bytes 6 and 7 are the metric and 24-hour flags, and byte 8 is the
                            // automatic heart-rate flag.
                            settingListener.OnSettingDataChange(new CustomSettingData(v[6] == 1, v[7] == 1, status(v[8])));
                        }
                    }
                }
                break;
            case 0xA2:
                if (personListener != null) {
                    personListener.OnPersoninfoDataChange(v[1] == 1 ? EOprateStauts.OPRATE_SUCCESS : EOprateStauts.OPRATE_FAIL);
                }
                break;
            case 0xA3:
                if (sportListener != null && v.length >= 9) {
                    // The step count is four bytes, high first, so 00 01 00 00 gives 65536.
                    // Distance in metres is divided by 1000 and calories by 10, so 1500 and 253
                    // become 1.5 and 25.3.
                    int step = (u16(v, 1) << 16) | u16(v, 3);
                    sportListener.onSportDataChange(new SportData(step, u16(v, 5) / 1000d, u16(v, 7) / 10d));
                }
                break;
            case 0xA4:
                if (sleepListener == null) {
                    break;
                }
                // The end marker is checked before the length, so the two-byte [A4 FF] packet
                // completes the read.
                if (u8(v, 1) == 0xFF) {
                    sleepListener.onSleepProgress(1f);
                    sleepListener.onReadSleepComplete();
                } else if (v.length >= 19) {
                    int index = u8(v, 1);
                    int count = u8(v, 2);
                    TimeData down = time(v, 3);
                    sleepListener.onSleepProgressDetail(down.getDateAndClockForDb(), count);
                    // Bytes 3 to 7 hold the time of falling asleep and bytes 8 to 12 the time of
                    // waking. Deep, light and total minutes follow as high-first pairs at bytes
                    // 13, 15 and 17.
                    sleepListener.onSleepDataChange(new SleepData(down, time(v, 8), u16(v, 13), u16(v, 15), u16(v, 17)));
                    // Progress counts the segments received: index 0 of 4 gives 0.25 and the last
                    // segment gives 1. A count of 0 reports 1, which avoids dividing by zero.
                    sleepListener.onSleepProgress(count == 0 ? 1f : (index + 1f) / count);
                }
                break;
            default:
                break;
        }
    }
}
