/*
 * Turns command acknowledgements into timed outcomes for unbinding, the healthy real-time data
 * stream and the G-sensor. It registers itself as a packet interceptor on the device's commander.
 * When a send of an unbind, open-healthy or open-G-sensor command is reported through
 * handleFlaggedPacket, it posts a delayed message on a main-looper Handler, and when the matching
 * reply arrives through handlePacket it cancels that message and reports the result to the
 * listener. If the message fires first, it reports failure or, for open sessions, sends the close
 * command itself. Two flags record whether a type 4 healthy session and the G-sensor are believed
 * open.
 */
package com.garmetor.wristband;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmetor.wristband.command.CmdPacket;
import com.garmetor.wristband.command.FeatureCommands;
import com.garmetor.wristband.command.KeyPacket;
import com.garmetor.wristband.command.PacketInterceptor;

class TimeOutHelper implements PacketInterceptor {

    /**
     * Message codes double as keys for hasMessages and removeMessages, so each pending timeout is
     * identified only by its code; posting the same code twice leaves two pending messages.
     */
    private static final int MSG_USER_UNBIND = 1;
    private static final int MSG_CLOSE_HEALTHY_ZERO = 2;
    private static final int MSG_CLOSE_HEALTHY_ONE = 3;
    private static final int MSG_CLOSE_HEALTHY_TWO = 4;
    private static final int MSG_CLOSE_HEALTHY_THREE = 5;
    private static final int MSG_OPEN_HEALTHY_TIMEOUT = 6;
    private static final int MSG_CLOSE_HEALTHY_AFTER_OPEN = 7;
    private static final int MSG_GSENSOR_TIMEOUT = 8;

    /**
     * Types 0 to 3 auto-close after 120 s. A type 4 session auto-closes 30 s after it is confirmed
     * open. Replies to open type 4 and open G-sensor are awaited for 5 s, and RETRY_DELAY_MS is
     * the wait for the unbind reply.
     */
    private static final int LONG_TIMEOUT_MS = 120 * 1000;
    private static final int SHORT_TIMEOUT_MS = 5 * 1000;
    private static final int MEDIUM_TIMEOUT_MS = 30 * 1000;
    private static final int RETRY_DELAY_MS = 5 * 1000;
    private static final int GSENSOR_DELAY_MS = 5 * 1000;

    private WristbandDevice performer;
    /**
     * Must be set before any timeout fires or any handled reply arrives, since both paths call it
     * without a null check.
     */
    private TimeOutHelperListener listener;
    /**
     * Runs on the main thread; a wait timeout reports failure to the listener, while a close
     * timeout asks the performer to close the stream of that type.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_UNBIND:
                    listener.onUserUnBind(false);
                    break;
                case MSG_CLOSE_HEALTHY_ZERO:
                    performer.closeHealthyRealTimeData(0);
                    break;
                case MSG_CLOSE_HEALTHY_ONE:
                    performer.closeHealthyRealTimeData(1);
                    break;
                case MSG_CLOSE_HEALTHY_TWO:
                    performer.closeHealthyRealTimeData(2);
                    break;
                case MSG_CLOSE_HEALTHY_THREE:
                    performer.closeHealthyRealTimeData(3);
                    break;
                case MSG_OPEN_HEALTHY_TIMEOUT:
                    listener.onOpenHealthyRealTimeData(4, false);
                    break;
                // Auto-close of a type 4 session that opened. It sends close with index 4.
                case MSG_CLOSE_HEALTHY_AFTER_OPEN:
                    performer.closeHealthyRealTimeData(4);
                    break;
                case MSG_GSENSOR_TIMEOUT:
                    listener.onOpenGSensor(false);
                    break;
            }

        }
    };

    private boolean healthyRealTimeOpen = false;
    private boolean gSensorOpen = false;

    public TimeOutHelper(WristbandDevice performer) {
        this.performer = performer;
        // Registering in the constructor lets the helper see the commander's packets from the
        // moment it exists; the performer's commander must already be set.
        this.performer.commander.addInterceptor(this);
    }

    public void setListener(TimeOutHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleCode(int code) {
        return false;
    }

    @Override
    public boolean handlePacket(CmdPacket packet, KeyPacket keyPacket) {
        byte cmdId = packet.getCmdId();
        byte key = keyPacket.getKey();
        byte[] payload = keyPacket.getPayload();

        switch (cmdId) {
            case 3:
                if (key == 8) {
                    // A reply is reported only while the unbind wait is pending, and it counts as
                    // success when its first payload byte is 0. A reply that arrives after the 5 s
                    // timeout is ignored, because the timeout already reported failure.
                    if (hasMessage(MSG_USER_UNBIND)) {
                        cancelMessage(MSG_USER_UNBIND);
                        listener.onUserUnBind(payload != null && payload.length >= 1 && payload[0] == 0);
                    }
                }
                break;
            case 5: {
                if (key == 65) {
                    boolean open = payload[0] == 1;
                    if (hasMessage(MSG_OPEN_HEALTHY_TIMEOUT)) {
                        listener.onOpenHealthyRealTimeData(4, open);
                        cancelMessage(MSG_OPEN_HEALTHY_TIMEOUT);
                        if (open) {
                            setHealthyRealTimeOpen(true);
                            //开始计时关闭
                            scheduleMessage(MSG_CLOSE_HEALTHY_AFTER_OPEN, MEDIUM_TIMEOUT_MS);
                        }
                    } else {
                        //不是在等待开启结果：手环上报为开启，或本地状态为开启时，执行关闭
                        if (!open && (!isHealthyRealTimeOpen())) {
                            break;
                        }
                        // Example: no open is pending, the flag is true and a report of 0 arrives,
                        // so the flag is cleared and close(4) is sent; a second report of 0 then
                        // hits the break above.
                        setHealthyRealTimeOpen(false);
                        performer.closeHealthyRealTimeData(4);
                    }
                } else if (key == 51) {
                    boolean open = payload[0] == 1;
                    // Same scheme as type 4 but without an auto-close timer: a confirmed G-sensor
                    // stays open until it is closed or an unsolicited report arrives.
                    if (hasMessage(MSG_GSENSOR_TIMEOUT)) {
                        listener.onOpenGSensor(open);
                        cancelMessage(MSG_GSENSOR_TIMEOUT);
                        if (open) {
                            setGSensorOpen(true);
                        }
                    } else {
                        if (!open && (!isGSensorOpen())) {
                            break;
                        }
                        setGSensorOpen(false);
                        performer.closeGSensor();
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public boolean handleFlaggedPacket(boolean success, CmdPacket packet, KeyPacket keyPacket) {
        byte cmdId = packet.getCmdId();
        byte key = keyPacket.getKey();
        switch (cmdId) {
            case 3:
                // A successful send only starts the 5 s wait for the reply handled under key 8; a
                // failed send reports failure at once.
                if (key == 5) {
                    if (success) {
                        scheduleMessage(MSG_USER_UNBIND, RETRY_DELAY_MS);
                    } else {
                        listener.onUserUnBind(false);
                    }
                }
                break;
            case 5: {
                //开启健康实时数据
                if (key == 6) {
                    // The payload is tested against the FeatureCommands checks in this order, and
                    // the first that passes picks type 0, 1, 2, 3 or 4; a payload passing none
                    // reports nothing and schedules nothing.
                    if (FeatureCommands.supportsFlag1(keyPacket.getPayload())) {
                        // For types 0 to 3 the send result itself is reported as the open result,
                        // and a successful open schedules its own 120 s close.
                        if (success) {
                            scheduleMessage(MSG_CLOSE_HEALTHY_ZERO, LONG_TIMEOUT_MS);
                        }
                        listener.onOpenHealthyRealTimeData(0, success);
                    } else if (FeatureCommands.supportsFlag2(keyPacket.getPayload())) {
                        if (success) {
                            scheduleMessage(MSG_CLOSE_HEALTHY_ONE, LONG_TIMEOUT_MS);
                        }
                        listener.onOpenHealthyRealTimeData(1, success);
                    } else if (FeatureCommands.supportsFlag4(keyPacket.getPayload())) {
                        if (success) {
                            scheduleMessage(MSG_CLOSE_HEALTHY_TWO, LONG_TIMEOUT_MS);
                        }
                        listener.onOpenHealthyRealTimeData(2, success);
                    } else if (FeatureCommands.supportsFlag8(keyPacket.getPayload())) {
                        if (success) {
                            scheduleMessage(MSG_CLOSE_HEALTHY_THREE, LONG_TIMEOUT_MS);
                        }
                        listener.onOpenHealthyRealTimeData(3, success);
                    } else if (FeatureCommands.supportsFlag32(keyPacket.getPayload())) {
                        // Type 4 reports success only after the band confirms through the key 65
                        // packet; here a successful send just starts the 5 s wait.
                        if (success) {
                            scheduleMessage(MSG_OPEN_HEALTHY_TIMEOUT, SHORT_TIMEOUT_MS);
                        } else {
                            listener.onOpenHealthyRealTimeData(4, false);
                        }
                    }
                    //开启GSensor
                } else if (key == 49) {
                    if (success) {
                        // As with type 4, the G-sensor result waits for the key 51 report, and a
                        // failed send is reported at once.
                        scheduleMessage(MSG_GSENSOR_TIMEOUT, SHORT_TIMEOUT_MS);
                    } else {
                        listener.onOpenGSensor(false);
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public boolean handleFlags(boolean localOnly, boolean remoteOnly) {
        return false;
    }

    @Override
    public boolean handleEvent() {
        return false;
    }

    private void scheduleMessage(int msgType, int delayMs) {
        Message message = handler.obtainMessage(msgType);
        handler.sendMessageDelayed(message, delayMs);
    }

    /**
     * Called when a healthy stream of the given type is being closed: it cancels that type's
     * pending auto-close so the timer does not send a second close. Indices outside 0 to 4 are
     * ignored.
     */
    void scheduleHealthyClose(int index) {
        switch (index) {
            case 0:
                cancelMessage(MSG_CLOSE_HEALTHY_ZERO);
                break;
            case 1:
                cancelMessage(MSG_CLOSE_HEALTHY_ONE);
                break;
            case 2:
                cancelMessage(MSG_CLOSE_HEALTHY_TWO);
                break;
            case 3:
                cancelMessage(MSG_CLOSE_HEALTHY_THREE);
                break;
            case 4:
                // Clearing the flag also stops a later unsolicited report of 0 from sending
                // another close.
                setHealthyRealTimeOpen(false);
                //如果在开启的时机内按了关闭
                cancelMessage(MSG_OPEN_HEALTHY_TIMEOUT);
                cancelMessage(MSG_CLOSE_HEALTHY_AFTER_OPEN);
                break;
        }

    }

    private boolean hasMessage(int msgType) {
        return handler.hasMessages(msgType);
    }

    private void cancelMessage(int msgType) {
        handler.removeMessages(msgType);
    }

    private boolean isHealthyRealTimeOpen() {
        boolean health;
        synchronized (this) {
            health = healthyRealTimeOpen;
        }
        return health;
    }

    private boolean isGSensorOpen() {
        boolean open;
        synchronized (this) {
            open = gSensorOpen;
        }
        return open;
    }

    private void setGSensorOpen(boolean open) {
        synchronized (this) {
            gSensorOpen = open;
        }
    }

    private void setHealthyRealTimeOpen(boolean open) {
        synchronized (this) {
            healthyRealTimeOpen = open;
        }
    }

    /**
     * Cancels the open wait and marks the G-sensor closed, so a later key 51 report is treated as
     * unsolicited rather than as the open result.
     */
    void cancelGSensorTimeout() {
        setGSensorOpen(false);
        cancelMessage(MSG_GSENSOR_TIMEOUT);
    }

    public interface TimeOutHelperListener {
        void onOpenGSensor(boolean open);

        void onOpenHealthyRealTimeData(int type, boolean open);

        void onUserUnBind(boolean success);
    }
}
