/*
 * Runs the handshake that turns a raw BLE link into a usable wristband session and reports its
 * outcome. The commander calls this class as a packet interceptor, and handleEvent starts a worker
 * thread. That thread sends the user id, user info, wear side, a config request, optional blood
 * pressure and language settings and the time, and after each send it waits on lock for the
 * matching acknowledgement or reply. handlePacket and handleFlaggedPacket map incoming packets to
 * step numbers and wake the worker through notifyStep, while handleFlags resets to idle on
 * disconnect. Once state reaches STATE_CONNECTED the interceptors stop consuming packets and the
 * listener receives the config.
 */
package com.garmetor.wristband;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;

import com.garmetor.wristband.bean.IWristbandUser;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.config.BloodPressureConfig;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.connector.IDeviceConnector;
import com.garmetor.wristband.command.CmdPacket;
import com.garmetor.wristband.command.KeyPacket;
import com.garmetor.wristband.command.PacketInterceptor;
import com.garmetor.wristband.command.WristbandCommander;

import java.util.Date;

class WristbandConnector implements PacketInterceptor, IDeviceConnector {

    private static final boolean DEBUG = false;
    private static final String TAG = "ConnectHelper";

    private static final int STATE_IDLE = 0;
    private static final int STATE_STEP_1 = 1;
    private static final int STATE_STEP_2 = 2;
    private static final int STATE_STEP_3 = 3;
    private static final int STATE_STEP_4 = 4;
    private static final int STATE_STEP_5 = 5;
    private static final int STATE_STEP_6 = 6;
    private static final int STATE_STEP_7 = 7;
    private static final int STATE_STEP_8 = 8;
    private static final int STATE_STEP_9 = 9;
    private static final int STATE_CONNECTED = 10;

    private DeviceConfig userProfile;
    private WristbandCommander bleLink;
    private ConnectorListener connectorListener;
    private WristbandConfig wristbandConfig;

    /**
     * Handshake progress, guarded by lock. STATE_IDLE lets handleEvent start a new flow,
     * STATE_STEP_1 to STATE_STEP_9 name the reply the worker is waiting for, and STATE_CONNECTED
     * or higher marks the handshake finished.
     */
    private int state = STATE_IDLE;
    /**
     * Result slot written by notifyStep and read by the worker after each wait; it stays false
     * when a wait times out.
     */
    private boolean stepSucceeded = false;
    private final Object lock = new Object();
    /**
     * Chooses between the bind and login variants of the user id command and between failure codes
     * 4 and 5.
     */
    private boolean bindMode = false;

    public WristbandConnector(WristbandCommander bleLink) {
        this.bleLink = bleLink;
        this.bleLink.addInterceptor(this);
        userProfile = new DeviceConfig();
    }

    /**
     * Only a reply for the step currently awaited is recorded. A late reply for an earlier step
     * that already timed out therefore cannot overwrite the result of the current one.
     */
    private void notifyStep(int step, boolean success) {
        synchronized (lock) {
            if (state == step) {
                stepSucceeded = success;
                lock.notify();
            }
        }
    }

    private boolean needsReconnect(String address) {
        return !bleLink.isConnected()
                || !address.equals(bleLink.getAddress());
    }

    /**
     * Must be called while holding lock, since Object.wait requires it; the wait releases lock so
     * the interceptor threads can call notifyStep. Returns after a notify or after 2500 ms,
     * whichever comes first.
     */
    private void waitForStep(final int nextState) {
        state = nextState;
        stepSucceeded = false;
        //完成当前步骤，等待回调
        try {
            lock.wait(2500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startConnectFlow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole flow holds lock except while waiting, so the interceptors can record a
                // result only during the wait window of the step it matches.
                synchronized (lock) {
                    if (bindMode) {
                        stepSucceeded = bleLink.sendUserIdKey1(userProfile.wristbandUserId());
                    } else {
                        stepSucceeded = bleLink.sendUserIdKey3(userProfile.wristbandUserId());
                    }

                    // Steps 1 and 2 are the send acknowledgement and the reply for the user id
                    // command. Both must succeed, or the flow fails with 4 in bind mode and 5 in
                    // login mode.
                    if (stepSucceeded) {
                        waitForStep(STATE_STEP_1);
                        if (stepSucceeded) {
                            waitForStep(STATE_STEP_2);
                        }
                    }

                    if (!stepSucceeded) {
                        connectorListener.onConnectFailed(bindMode ? 4 : 5);
                        close();
                        return;
                    }

                    // The results of the user info, wear side, blood pressure and language steps
                    // are not checked before moving on; the next send overwrites each one.
                    stepSucceeded = bleLink.setUserInfo(userProfile);
                    if (stepSucceeded) {
                        waitForStep(STATE_STEP_3);
                    }

                    stepSucceeded = bleLink.sendSettingKey34(userProfile.wristbandWearLeft());
                    if (stepSucceeded) {
                        waitForStep(STATE_STEP_4);
                    }

                    // Cleared first so that a config kept from an earlier connection cannot
                    // satisfy the check below when the request fails or times out.
                    wristbandConfig = null;
                    stepSucceeded = bleLink.requestConfig();
                    if (stepSucceeded) {
                        waitForStep(STATE_STEP_5);
                        if (stepSucceeded) {
                            waitForStep(STATE_STEP_6);
                        }
                    }

                    if (stepSucceeded && wristbandConfig != null) {
                        //如果支持血压，设置血压
                        if (wristbandConfig.getWristbandVersion().isBloodPressureEnable()) {
                            BloodPressureConfig config = new BloodPressureConfig();
                            config.setDiastolicPressure(userProfile.wristbandDiastolicPressure());
                            config.setSystolicPressure(userProfile.wristbandSystolicPressure());
                            stepSucceeded = bleLink.setBloodPressureConfig(config);
                            if (stepSucceeded) {
                                waitForStep(STATE_STEP_7);
                            }
                        }

                        //如果支持，设置语言
                        if (wristbandConfig.getWristbandVersion().isLanguageSettingEnable()) {
                            stepSucceeded = bleLink.syncLanguage();
                            if (stepSucceeded) {
                                waitForStep(STATE_STEP_8);
                            }
                        }

                        //连接流程的最后一步
                        stepSucceeded = bleLink.syncTime();
                        if (stepSucceeded) {
                            waitForStep(STATE_STEP_9);
                        }

                        // If the link is lost during the last steps, the flow ends quietly in
                        // idle; handleFlags reports the disconnect itself.
                        if (!bleLink.isConnected()) {
                            state = STATE_IDLE;
                            return;
                        }

                        state = STATE_CONNECTED;
                        // The listener gets an instance rebuilt by newInstance from the stored
                        // config's bytes, not the stored object.
                        connectorListener.onConnect(WristbandConfig.newInstance(wristbandConfig.getBytes()));
                    } else {
                        connectorListener.onConnectFailed(6);
                        close();
                    }
                }

            }
        }).start();
    }

    /**
     * Copies every user field into the profile used by the next handshake; a null user throws
     * before anything changes.
     */
    public void setUser(IWristbandUser user) {
        if (user == null) {
            throw new NullPointerException("IWristbandUser is null");
        }

        userProfile.userId = user.wristbandUserId();
        userProfile.height = user.wristbandHeight();
        userProfile.weight = user.wristbandWeight();
        userProfile.birthday = user.wristbandBirthday();
        userProfile.sex = user.wristbandSex();
        userProfile.wearLeft = user.wristbandWearLeft();
        userProfile.diastolicPressure = user.wristbandDiastolicPressure();
        userProfile.systolicPressure = user.wristbandSystolicPressure();
    }

    /**
     * Updates only the values sent at step 7, which take effect on the next handshake with a band
     * whose version enables blood pressure.
     */
    public void setBloodPressure(BloodPressureConfig bloodPressureConfig) {
        userProfile.diastolicPressure = bloodPressureConfig.getDiastolicPressure();
        userProfile.systolicPressure = bloodPressureConfig.getSystolicPressure();
    }

    public void setConnectorListener(ConnectorListener listener) {
        this.connectorListener = listener;
    }

    public void setWearLeft(boolean wearLeft) {
        userProfile.wearLeft = wearLeft;
    }

    public void setPersonalInfo(boolean male, Date birthDate, int heightCm, int weightKg) {
        userProfile.sex = male;
        userProfile.birthday = birthDate;
        userProfile.height = heightCm;
        userProfile.weight = weightKg;
    }

    boolean isConnectFinished() {
        synchronized (lock) {
            return state >= STATE_CONNECTED;
        }
    }

    @Override
    public boolean handleCode(int code) {
        // Every code reported by the commander is forwarded as a connect failure, whatever the
        // handshake state.
        connectorListener.onConnectFailed(code);
        return false;
    }

    @Override
    public boolean handlePacket(CmdPacket packet, KeyPacket keyPacket) {
        // After the handshake this returns false. During it, every packet returns true, whether or
        // not it matched a step.
        if (isConnectFinished()) {
            return false;
        }

        int nextState;
        boolean success = false;

        byte cmdId = packet.getCmdId();
        byte key = keyPacket.getKey();
        byte[] payload = keyPacket.getPayload();

        switch (cmdId) {
            case 3:
                // Either reply to the user id command completes step 2, and only a first payload
                // byte of 0 counts as success; a null or empty payload fails the step.
                if (key == 2 || key == 4) {
                    nextState = STATE_STEP_2;
                    if (payload != null && payload.length >= 1 && payload[0] == 0) {
                        success = true;
                    }
                } else {
                    return true;
                }
                break;
            case 2:
                if (key == 31) {
                    nextState = STATE_STEP_6;
                    // If newInstance returns null, success stays false and the worker fails the
                    // handshake with code 6.
                    WristbandConfig config = WristbandConfig.newInstance(payload);
                    synchronized (lock) {
                        wristbandConfig = config;
                    }
                    if (wristbandConfig != null) {
                        success = true;
                    }
                } else {
                    return true;
                }
                break;
            default:
                return true;
        }

        notifyStep(nextState, success);
        return true;
    }

    @Override
    public boolean handleFlaggedPacket(boolean success, CmdPacket packet, KeyPacket keyPacket) {
        if (isConnectFinished()) {
            return false;
        }

        int nextState;

        byte cmdId = packet.getCmdId();
        byte key = keyPacket.getKey();

        switch (cmdId) {
            case 3:
                // Send acknowledgements map to steps by command and key. For example, an
                // acknowledgement for command 2 key 16 that arrives while state is STATE_STEP_3
                // records its success flag for the user info step.
                if (key == 1 || key == 3) {
                    nextState = STATE_STEP_1;
                } else {
                    return true;
                }
                break;
            case 2:
                switch (key) {
                    case 30:
                        nextState = STATE_STEP_5;
                        break;
                    case 16:
                        nextState = STATE_STEP_3;
                        break;
                    case 34:
                        nextState = STATE_STEP_4;
                        break;
                    case 38:
                        nextState = STATE_STEP_7;
                        break;
                    case 50:
                        nextState = STATE_STEP_8;
                        break;
                    case 1:
                        nextState = STATE_STEP_9;
                        break;
                    default:
                        return true;
                }
                break;
            default:
                return true;
        }

        notifyStep(nextState, success);
        return true;
    }

    /**
     * A disconnect resets to idle so the next event can start a new handshake. A worker still
     * waiting is woken, so it ends before the link can come back.
     */
    @Override
    public boolean handleFlags(boolean userActive, boolean userInitiative) {
        synchronized (lock) {
            state = STATE_IDLE;
            lock.notify();
        }
        connectorListener.onDisconnect(userActive, userInitiative);
        return false;
    }

    @Override
    public boolean handleEvent() {
        // Setting STATE_STEP_1 under lock before the thread starts makes a second event during a
        // running handshake a no-op.
        synchronized (lock) {
            if (state != STATE_IDLE) {
                return false;
            }
            state = STATE_STEP_1;
        }

        startConnectFlow();
        return false;
    }

    @Nullable
    WristbandConfig getWristbandConfig() {
        synchronized (lock) {
            return wristbandConfig;
        }
    }

    @Override
    public void close() {
        bleLink.disconnect();
    }

    @Override
    public void connectWithBind(BluetoothDevice bluetoothDevice, IWristbandUser wristbandUser) {
        setUser(wristbandUser);

        bindMode = true;

        // If a link to the same address is already open, it is kept and state is left as it is, so
        // no new handshake runs. Otherwise the link is reopened and state is reset, so the next
        // event starts a handshake.
        if (needsReconnect(bluetoothDevice.getAddress())) {
            bleLink.connect(bluetoothDevice);
            synchronized (lock) {
                state = STATE_IDLE;
            }
        }
    }

    @Override
    public void connectWithBind(String address, IWristbandUser wristbandUser) {
        setUser(wristbandUser);

        bindMode = true;

        if (needsReconnect(address)) {
            bleLink.connectByAddress(address);
            synchronized (lock) {
                state = STATE_IDLE;
            }
        }
    }

    @Override
    public void connectWithLogin(BluetoothDevice bluetoothDevice, IWristbandUser wristbandUser) {
        setUser(wristbandUser);

        bindMode = false;

        if (needsReconnect(bluetoothDevice.getAddress())) {
            bleLink.connect(bluetoothDevice);
            synchronized (lock) {
                state = STATE_IDLE;
            }
        }
    }

    @Override
    public void connectWithLogin(String address, IWristbandUser wristbandUser) {
        setUser(wristbandUser);

        bindMode = false;

        if (needsReconnect(address)) {
            bleLink.connectByAddress(address);
            synchronized (lock) {
                state = STATE_IDLE;
            }
        }
    }

    @Override
    public void addConnectorListener(ConnectorListener listener) {

    }

    @Override
    public void removeConnectorListener(ConnectorListener listener) {

    }

    @Override
    public void setTryTimeStrategy(TryTimeStrategy tryTimeStrategy) {

    }

    DeviceConfig getUserProfile() {
        return userProfile;
    }

    @Override
    public boolean isConnect() {
        // True only when the link is up and the handshake has finished; a connected link that is
        // still handshaking reports false.
        return bleLink.isConnected() && isConnectFinished();
    }
}
