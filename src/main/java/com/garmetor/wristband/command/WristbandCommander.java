/*
 * Translates app-level wristband operations to and from the byte protocol carried over a
 * BleConnector. Outgoing calls go through sendCommand, which wraps a key and payload with
 * KeyPacket.encode and CmdPacket.buildPacket, then returns whatever the connector's send reports.
 * Incoming bytes reach eventListener and are parsed into a CmdPacket, and each key packet is
 * offered to the registered interceptors in order. Only packets that no interceptor claims become
 * CommandCallback calls. Switch, timeout and error events follow the same interceptor-first rule,
 * while raw data goes straight to the callback.
 */
package com.garmetor.wristband.command;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.lorrovel.bluetoothle.connector.TryTimeStrategy;

import com.garmetor.wristband.core.ble.BleConnector;
import com.garmetor.wristband.core.ble.BleEventListener;
import com.garmetor.wristband.util.DateBytes;
import com.garmetor.wristband.bean.IWristbandUser;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandNotification;
import com.garmetor.wristband.bean.WristbandVersion;
import com.garmetor.wristband.bean.config.BloodPressureConfig;
import com.garmetor.wristband.bean.config.FunctionConfig;
import com.garmetor.wristband.bean.config.HealthyConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;
import com.garmetor.wristband.bean.config.PageConfig;
import com.garmetor.wristband.bean.config.SedentaryConfig;
import com.garmetor.wristband.bean.config.TurnWristLightingConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WristbandCommander {

    /**
     * Command ids, written as the first byte of every packet and switched on when packets arrive.
     */
    public static final byte CMD_ID_1 = 1;
    public static final byte CMD_SETTINGS = 2;
    public static final byte CMD_USER = 3;
    public static final byte CMD_NOTIFICATION = 4;
    public static final byte CMD_DATA = 5;
    public static final byte CMD_ID_6 = 6;
    public static final byte CMD_ID_7 = 7;
    public static final byte CMD_ID_8 = 8;
    public static final byte CMD_ID_9 = 9;
    public static final byte CMD_ID_10 = 10;

    /**
     * Keys under CMD_ID_1; CMD1_KEY_RESULT drives onResultReceived, and CMD1_KEY_1 maps to mode 1
     * in flagged packets.
     */
    public static final byte CMD1_KEY_1 = 1;
    public static final byte CMD1_KEY_RESULT = 2;

    /**
     * Keys under CMD_SETTINGS; they are not in numeric order, and several are matched in both the
     * plain and the flagged dispatch below.
     */
    public static final byte SETTINGS_KEY_TIME = 1;
    public static final byte SETTINGS_KEY_ALARMS = 2;
    public static final byte SETTINGS_KEY_REQUEST_ALARMS = 3;
    public static final byte SETTINGS_KEY_ALARMS_RESPONSE = 4;
    public static final byte SETTINGS_KEY_REQUEST_NOTIFICATION_CONFIG = 8;
    public static final byte SETTINGS_KEY_NOTIFICATION_CONFIG_RESPONSE = 9;
    public static final byte SETTINGS_KEY_USER_INFO = 16;
    public static final byte SETTINGS_KEY_REQUEST_VERSION = 17;
    public static final byte SETTINGS_KEY_VERSION_RESPONSE = 18;
    public static final byte SETTINGS_KEY_NOTIFICATION_CONFIG = 48;
    public static final byte SETTINGS_KEY_34 = 34;
    public static final byte SETTINGS_KEY_REQUEST_CONFIG = 30;
    public static final byte SETTINGS_KEY_CONFIG_RESPONSE = 31;
    public static final byte SETTINGS_KEY_REQUEST_STATUS = 20;
    public static final byte SETTINGS_KEY_STATUS_RESPONSE = 21;
    public static final byte SETTINGS_KEY_PAGE_CONFIG = 24;
    public static final byte SETTINGS_KEY_FUNCTION_CONFIG = 27;
    public static final byte SETTINGS_KEY_HEALTHY_CONFIG = 28;
    public static final byte SETTINGS_KEY_29 = 29;
    public static final byte SETTINGS_KEY_SEDENTARY_CONFIG = 33;
    public static final byte SETTINGS_KEY_BLOOD_PRESSURE_CONFIG = 38;
    public static final byte SETTINGS_KEY_35 = 35;
    public static final byte SETTINGS_KEY_39 = 39;
    public static final byte SETTINGS_KEY_41 = 41;
    public static final byte SETTINGS_KEY_42 = 42;
    public static final byte SETTINGS_KEY_43 = 43;
    public static final byte SETTINGS_KEY_49 = 49;
    public static final byte SETTINGS_KEY_LANGUAGE = 50;
    public static final byte SETTINGS_KEY_51 = 51;
    public static final byte SETTINGS_KEY_52 = 52;
    public static final byte SETTINGS_KEY_53 = 53;
    public static final byte SETTINGS_KEY_TURN_WRIST_LIGHTING_CONFIG = 54;

    /**
     * Keys under CMD_USER; sendUserIdKey1, sendUserIdKey3 and sendUserKey5 use them when sending.
     */
    public static final byte USER_KEY_1 = 1;
    public static final byte USER_KEY_2 = 2;
    public static final byte USER_KEY_3 = 3;
    public static final byte USER_KEY_4 = 4;
    public static final byte USER_KEY_5 = 5;
    public static final byte USER_KEY_8 = 8;

    /**
     * Keys under CMD_DATA; incoming, only DATA_KEY_21 and DATA_KEY_1 raise callbacks.
     */
    public static final byte DATA_KEY_1 = 1;
    public static final byte DATA_KEY_7 = 7;
    public static final byte DATA_KEY_48 = 48;
    public static final byte DATA_KEY_8 = 8;
    public static final byte DATA_KEY_32 = 32;
    public static final byte DATA_KEY_33 = 33;
    public static final byte DATA_KEY_34 = 34;
    public static final byte DATA_KEY_SWITCH = 6;
    public static final byte DATA_KEY_21 = 21;
    public static final byte DATA_KEY_35 = 35;
    public static final byte DATA_KEY_36 = 36;
    public static final byte DATA_KEY_65 = 65;
    public static final byte DATA_KEY_49 = 49;
    public static final byte DATA_KEY_50 = 50;
    public static final byte DATA_KEY_51 = 51;

    /**
     * Keys under CMD_ID_7; key 1 raises onReady, and key 17 maps to mode 19 in flagged packets.
     */
    public static final byte CMD7_KEY_1 = 1;
    public static final byte CMD7_KEY_17 = 17;

    public static final byte NOTIFICATION_KEY_32 = 32;

    private static final String LOG_TAG = "ApplicationLayer";
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Passed to the connector and read by syncLanguage for the current locale.
     */
    private Context context;

    /**
     * Every event path calls this without a null check, so the constructor needs a non-null
     * callback.
     */
    private CommandCallback callback;
    private BleConnector connector;
    /**
     * Checked in insertion order; the first interceptor that returns true stops all later ones and
     * the callback.
     */
    private List<PacketInterceptor> interceptors;

    /**
     * eventListener is a field initializer, which Java runs before this body, so the connector
     * gets a non-null listener.
     */
    public WristbandCommander(Context context, CommandCallback callback) {
        this.context = context;
        this.callback = callback;
        this.connector = new BleConnector(context,eventListener);
        this.interceptors = new ArrayList<>();
    }

    /**
     * The single entry point for all connector events; each handler gives interceptors the first
     * chance, except raw data and device name.
     */
    private BleEventListener eventListener = new BleEventListener() {

        // Raw bytes go to the callback untouched, with no parsing and no interceptors.
        @Override
        public void onRawData(byte[] value) {
            callback.onRawReceived(value);
        }

        @Override
        public void onPacketReceived(byte[] value) {
            // parsePacket returns null for fewer than two bytes, and such data is dropped
            // silently.
            CmdPacket packet = CmdPacket.parsePacket(value);
            if (packet == null) {
                return;
            }

            // Each key packet is handled on its own, so one packet can raise several callbacks,
            // and an interceptor can claim some items and not others.
            for (KeyPacket keyPacket : packet.getItems()) {
                if (dispatchPacket(packet, keyPacket)) continue;
                byte key = keyPacket.getKey();
                byte[] payload = keyPacket.getPayload();
                // Command ids without a case here, such as CMD_USER, raise no callback.
                switch (packet.getCmdId()) {
                    case CMD_ID_1:
                        if (key == CMD1_KEY_RESULT) {
                            boolean success = false;
                            int code = 0;
                            // Example: payload {0, 7} gives success true and code 0; {1, 5} gives
                            // false and 5; a one-byte payload gives false and 0.
                            if (payload != null && payload.length >= 2) {
                                success = payload[0] == 0;
                                if (!success) {
                                    code = payload[1];
                                }
                            }
                            callback.onResultReceived(success, code);
                        }
                        break;
                    case CMD_SETTINGS:
                        switch (key) {
                            case SETTINGS_KEY_VERSION_RESPONSE:
                                callback.onVersionReceived(WristbandVersion.newInstance(payload));
                                break;
                            // parseAlarms returns null for lengths that are not a positive
                            // multiple of five, and that null is passed on as is.
                            case SETTINGS_KEY_ALARMS_RESPONSE:
                                callback.onAlarmsReceived(AlarmCodec.parseAlarms(payload));
                                break;
                            case SETTINGS_KEY_STATUS_RESPONSE:
                                // Masking with 0xff keeps both values in 0 to 255 instead of
                                // negative for bytes at or above 0x80.
                                int batt = 0;
                                int pow = 0;
                                if (payload != null && payload.length >= 2) {
                                    batt = payload[0] & 0xff;
                                    pow = payload[1] & 0xff;
                                }
                                callback.onStatusReported(batt, pow);
                                break;
                            case SETTINGS_KEY_NOTIFICATION_CONFIG_RESPONSE:
                                callback.onNotificationConfigReceived(new NotificationConfig(payload));
                                break;
                            case SETTINGS_KEY_CONFIG_RESPONSE:
                                callback.onConfigReceived(WristbandConfig.newInstance(payload));
                                break;
                            // The only settings key here that maps to a connection event rather
                            // than to data.
                            case SETTINGS_KEY_42:
                                callback.onConnected();
                                break;
                            default:
                                break;
                        }
                        break;
                    case CMD_NOTIFICATION:
                        if (key == NOTIFICATION_KEY_32) {
                            callback.onSyncStarted();
                        }
                        break;
                    case CMD_DATA:
                        // A time is reported only when parseParameters yields exactly five values;
                        // anything else is dropped.
                        if (key == DATA_KEY_21) {
                            int[] parameters = FeatureCommands.parseParameters(payload);
                            if (parameters != null && parameters.length == 5) {
                                callback.onTimeReported(parameters[0], parameters[1], parameters[2], parameters[3], parameters[4]);
                            }
                        } else if (key == DATA_KEY_1) {
                            callback.onReady();
                        }
                        break;
                    case CMD_ID_7:
                        if (key == CMD7_KEY_1) {
                            callback.onReady();
                        }
                        break;
                }
            }
        }

        // Maps each unclaimed key packet to a mode number and reports it together with the flag.
        // Example: CMD_SETTINGS with SETTINGS_KEY_ALARMS reports mode 2.
        @Override
        public void onFlaggedPacket(boolean flag, byte[] value) {
            CmdPacket packet = CmdPacket.parsePacket(value);
            if (packet == null) {
                return;
            }

            for (KeyPacket keyPacket : packet.getItems()) {
                if (dispatchFlaggedPacket(flag, packet, keyPacket)) continue;
                // Mode 0 means no match, and nothing is reported; CMD_DATA, CMD_USER and unlisted
                // settings keys such as SETTINGS_KEY_TIME end up here.
                int mode = 0;
                byte key = keyPacket.getKey();
                switch (packet.getCmdId()) {
                    case CMD_ID_1:
                        if (key == CMD1_KEY_1) {
                            mode = 1;
                        }
                        break;
                    case CMD_SETTINGS:
                        switch (key) {
                            case SETTINGS_KEY_ALARMS:
                                mode = 2;
                                break;
                            case SETTINGS_KEY_REQUEST_ALARMS:
                                mode = 3;
                                break;
                            case SETTINGS_KEY_REQUEST_NOTIFICATION_CONFIG:
                                mode = 4;
                                break;
                            case SETTINGS_KEY_USER_INFO:
                                mode = 6;
                                break;
                            case SETTINGS_KEY_REQUEST_VERSION:
                                mode = 7;
                                break;
                            case SETTINGS_KEY_REQUEST_STATUS:
                                mode = 10;
                                break;
                            case SETTINGS_KEY_PAGE_CONFIG:
                                mode = 11;
                                break;
                            case SETTINGS_KEY_FUNCTION_CONFIG:
                                mode = 12;
                                break;
                            case SETTINGS_KEY_HEALTHY_CONFIG:
                                mode = 13;
                                break;
                            // Keys 29 and 53 share mode 14, so the callback cannot tell them
                            // apart.
                            case SETTINGS_KEY_29:
                            case SETTINGS_KEY_53:
                                mode = 14;
                                break;
                            case SETTINGS_KEY_REQUEST_CONFIG:
                                mode = 9;
                                break;
                            case SETTINGS_KEY_SEDENTARY_CONFIG:
                                mode = 15;
                                break;
                            case SETTINGS_KEY_34:
                                mode = 8;
                                break;
                            case SETTINGS_KEY_BLOOD_PRESSURE_CONFIG:
                                mode = 16;
                                break;
                            case SETTINGS_KEY_39:
                                mode = 17;
                                break;
                            case SETTINGS_KEY_41:
                                mode = 18;
                                break;
                            case SETTINGS_KEY_NOTIFICATION_CONFIG:
                                mode = 5;
                                break;
                            case SETTINGS_KEY_49:
                                mode = 20;
                                break;
                            case SETTINGS_KEY_LANGUAGE:
                                mode = 21;
                                break;
                            case SETTINGS_KEY_TURN_WRIST_LIGHTING_CONFIG:
                                mode = 22;
                                break;
                            default:
                                break;
                        }
                        break;
                    case CMD_ID_7:
                        if (key == CMD7_KEY_17) {
                            mode = 19;
                        }
                        break;
                    // Any key under CMD_NOTIFICATION gives mode 23.
                    case CMD_NOTIFICATION:
                        mode = 23;
                        break;
                }
                if (mode > 0) {
                    callback.onModeReceived(flag, mode);
                }
            }
        }

        // If an interceptor's handleFlags returns true, the callback never sees the switch state.
        @Override
        public void onSwitchReceived(boolean value, boolean off) {
            for (PacketInterceptor interceptor : interceptors) {
                if (interceptor.handleFlags(value, off)) return;
            }
            callback.onSwitchReceived(value, off);
        }

        // Unclaimed timeouts reach onTimeout; interceptors see only handleEvent, with no detail.
        @Override
        public void onTimeout() {
            for (PacketInterceptor interceptor : interceptors) {
                if (interceptor.handleEvent()) return;
            }
            callback.onTimeout();
        }

        // The error code goes to interceptors only; the callback's onFailed receives no code.
        @Override
        public void onErrorCode(int code) {
            for (PacketInterceptor interceptor : interceptors) {
                if (interceptor.handleCode(code)) return;
            }
            callback.onFailed();
        }

        // Device names are ignored.
        @Override
        public void onDeviceName(String name) {
        }

    };

    /**
     * Request commands pass a null payload through to KeyPacket.encode, and the result is the
     * connector's send result, not any reply from the wristband.
     */
    private boolean sendCommand(byte cmdId, byte key, byte[] payload) {
        byte[] packet = KeyPacket.encode(key, payload);
        final byte[] command = CmdPacket.buildPacket(cmdId, packet);
        return connector.send(command);
    }

    /**
     * Returns true as soon as one interceptor claims the item, which skips the built-in handling
     * for that key packet only.
     */
    private boolean dispatchPacket(CmdPacket packet, KeyPacket keyPacket) {
        for (PacketInterceptor interceptor : interceptors) {
            if (interceptor.handlePacket(packet, keyPacket)) return true;
        }
        return false;
    }

    private boolean dispatchFlaggedPacket(boolean flag, CmdPacket packet, KeyPacket keyPacket) {
        for (PacketInterceptor interceptor : interceptors) {
            if (interceptor.handleFlaggedPacket(flag, packet, keyPacket)) return true;
        }
        return false;
    }

    /**
     * Builds a fixed 32-byte user id field, with the three DateBytes values in the last three
     * bytes.
     */
    private byte[] encodeUserId(final String wristbandUserId) {

        byte[] value = new byte[32];
        value[31] = DateBytes.thirdByte();
        value[30] = DateBytes.secondByte();
        value[29] = DateBytes.firstByte();

        // getBytes uses the platform default charset, so the byte length and the limit check
        // depend on it.
        byte[] userIdBytes = wristbandUserId.getBytes();
        // Up to 28 bytes are accepted; a longer id throws IllegalArgumentException out of the send
        // methods.
        if (userIdBytes.length > value.length - 4) {
            throw new IllegalArgumentException("wristbandUserId. When converted to bytes, the bytes length must be less than " + (value.length - 4));
        }

        // The id is right-aligned against the date bytes, with zeros in front. Example: a 5-byte
        // id fills indices 24 to 28, and a 28-byte id fills 1 to 28, which leaves byte 0 zero.
        System.arraycopy(userIdBytes, 0, value, value.length - 3 - userIdBytes.length, userIdBytes.length);

        return value;
    }

    public boolean isConnected() {
        return connector.isConnected();
    }

    public boolean isReady() {
        return connector.isReady();
    }

    public void connect(BluetoothDevice device) {
        connector.connect(device);
    }

    public void connectByAddress(String mac) {
        connector.connect(mac);
    }

    public void disconnect() {
        connector.disconnect();
    }

    public BluetoothDevice getDevice() {
        return connector.getDevice();
    }

    public String getAddress() {
        return connector.getAddress();
    }

    /**
     * indexOf compares with equals, so an equal interceptor is not added twice; the order of
     * adding sets its priority.
     */
    public void addInterceptor(PacketInterceptor interceptor) {
        if (interceptors.indexOf(interceptor) == -1) {
            interceptors.add(interceptor);
        }
    }

    public void removeInterceptor(PacketInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    public void setAutoReconnect(boolean reconnect){
        connector.setAutoReconnect(reconnect);
    }


    /**
     * Skips the command framing and sends the bytes to the connector's write as they are.
     */
    public boolean write(byte[] bytes) {
        return connector.write(bytes);
    }

    public void setTryTimeStrategy(TryTimeStrategy strategy) {
        connector.setTryTimeStrategy(strategy);
    }

    public boolean isConnected(String address) {
        return connector.isConnected(address);
    }

    /**
     * A packet that comes in with SETTINGS_KEY_VERSION_RESPONSE is delivered through
     * onVersionReceived.
     */
    public boolean requestVersion() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_REQUEST_VERSION, null);
    }

    public boolean sendSettingKey35() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_35, new byte[]{2});
    }

    /**
     * Calendar.MONTH is 0-based, hence the +1, so March is sent as 3; all fields use the device's
     * default time zone.
     */
    public boolean syncTime() {
        Calendar calendar = Calendar.getInstance();
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_TIME,
                new TimePacket(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)).toBytes());
    }

    public boolean requestAlarms() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_REQUEST_ALARMS, null);
    }

    public boolean requestSettingKey49() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_49, null);
    }

    /**
     * Maps the system locale to the wristband's language code; -1 when the language is not supported.
     */
    public boolean syncLanguage() {
        // The language checks use contains and run in order, so the first match wins; any
        // exception is printed and leaves the code at -1.
        int languageCode = -1;
        try {
            Locale locale;
            // getLocales exists only from API 24 (N); older versions read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            if (locale != null) {
                String language = locale.getLanguage().toLowerCase();
                // Chinese locales give 1 when the country contains CN and 2 otherwise, for example
                // zh_TW.
                if (language.contains(Locale.CHINA.getLanguage().toLowerCase())) {
                    languageCode = locale.getCountry().toUpperCase().contains("CN") ? 1 : 2;
                } else if (language.contains(Locale.ENGLISH.getLanguage().toLowerCase())) {
                    languageCode = 3;
                } else if (language.contains(Locale.GERMAN.getLanguage().toLowerCase())) {
                    languageCode = 4;
                } else if (language.contains("ru")) {
                    languageCode = 5;
                } else if (language.contains("es")) {
                    languageCode = 6;
                } else if (language.contains("pt")) {
                    languageCode = 7;
                } else if (language.contains(Locale.FRENCH.getLanguage().toLowerCase())) {
                    languageCode = 8;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setLanguage is called even when no language matched, so -1 is sent.
        return setLanguage((byte) languageCode);
    }

    public boolean sendCmd1Key1() {
        return sendCommand(CMD_ID_1, CMD1_KEY_1, null);
    }

    /**
     * The payload is always four bytes; any value outside 1 to 8 is replaced by -1 (0xFF),
     * followed by three zero bytes.
     */
    public boolean setLanguage(byte language) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_LANGUAGE,
                new byte[]{language < 1 || language > 8 ? (byte) -1 : language, 0, 0, 0});
    }

    /**
     * The value fills the first three bytes; the text is cut to at most 30 bytes.
     */
    public boolean sendSettingKey41(int value, int type, String text) {
        // Layout: bytes 0 to 2 hold value, byte 3 the type, byte 4 the text length, and bytes 5 to
        // 34 the text; unused bytes stay zero. Example: "hi" sets byte 4 to 2 and fills bytes 5
        // and 6.
        byte[] data = new byte[35];
        data[0] = (byte) value;
        data[1] = data[0];
        data[2] = data[0];
        data[3] = (byte) type;
        int textLength;
        if (TextUtils.isEmpty(text)) {
            textLength = 0;
        } else {
            textLength = text.getBytes().length;
        }
        if (textLength > 30) {
            textLength = 30;
        }
        data[4] = (byte) textLength;
        if (textLength > 0) {
            System.arraycopy(text.getBytes(), 0, data, 5, textLength);
        }
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_41, data);
    }

    public boolean setUserInfo(IWristbandUser user) {
        // Date.getYear subtracts 1900 from both dates, so the difference is whole calendar years,
        // with month and day ignored; a birthday in the current year or later gives age 20.
        int years = new Date().getYear() - user.wristbandBirthday().getYear();
        int age = years <= 0 ? 20 : years;
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_USER_INFO,
                new UserInfoPacket(user.wristbandSex(), age, user.wristbandHeight(), user.wristbandWeight()).toBytes());
    }

    public boolean sendNotification(WristbandNotification notification) {
        // The notification's type is used as the key byte, so each notification type becomes a
        // different key under CMD_NOTIFICATION.
        return sendCommand(CMD_NOTIFICATION, notification.getType(), NotificationPacket.encode(notification));
    }

    public boolean setBloodPressureConfig(BloodPressureConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_BLOOD_PRESSURE_CONFIG, config.getBytes());
    }

    public boolean setFunctionConfig(FunctionConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_FUNCTION_CONFIG, config.getBytes());
    }

    public boolean setHealthyConfig(HealthyConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_HEALTHY_CONFIG, config.getBytes());
    }

    public boolean setNotificationConfig(NotificationConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_NOTIFICATION_CONFIG, config.getBytes());
    }

    public boolean setPageConfig(PageConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_PAGE_CONFIG, config.getBytes());
    }

    public boolean setSedentaryConfig(SedentaryConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_SEDENTARY_CONFIG, config.getBytes());
    }

    public boolean setTurnWristLightingConfig(TurnWristLightingConfig config) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_TURN_WRIST_LIGHTING_CONFIG, config.getBytes());
    }

    public boolean setAlarms(List<WristbandAlarm> alarms) {
        // A null or empty list gives a null payload, and every alarm in the list is changed by
        // encodeAlarm during encoding.
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_ALARMS, AlarmCodec.encodeAlarms(alarms));
    }

    public boolean sendDataKey32(boolean enable) {
        // true is sent as 0 and false as 1; sendCmd7Key17 uses the same mapping, while
        // sendSettingKey34 sends 1 and 2.
        return sendCommand(CMD_DATA, DATA_KEY_32, enable ? new byte[]{0} : new byte[]{1});
    }

    public boolean setUserInfo(boolean sex, Date birthday, int height, int weight) {
        int years = new Date().getYear() - birthday.getYear();
        int age = years <= 0 ? 20 : years;
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_USER_INFO, new UserInfoPacket(sex, age, height, weight).toBytes());
    }

    public boolean sendSettingKey29Or53(boolean useKey53, byte[] data) {
        return sendCommand(CMD_SETTINGS, useKey53 ? SETTINGS_KEY_53 : SETTINGS_KEY_29, data);
    }

    public boolean sendDataKey1(byte[] data) {
        return sendCommand(CMD_DATA, DATA_KEY_1, data);
    }

    public boolean sendSettingKey34(boolean enable) {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_34, enable ? new byte[]{1} : new byte[]{2});
    }

    /**
     * Both user id commands carry the same 32-byte field and differ only in the key.
     */
    public boolean sendUserIdKey1(String userId) {
        return sendCommand(CMD_USER, USER_KEY_1, encodeUserId(userId));
    }

    public boolean sendCmd7Key17(boolean enable) {
        return sendCommand(CMD_ID_7, CMD7_KEY_17, enable ? new byte[]{0} : new byte[]{1});
    }

    public boolean sendUserIdKey3(String userId) {
        return sendCommand(CMD_USER, USER_KEY_3, encodeUserId(userId));
    }

    public boolean requestNotificationConfig() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_REQUEST_NOTIFICATION_CONFIG, null);
    }

    public boolean requestConfig() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_REQUEST_CONFIG, null);
    }

    public boolean requestStatus() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_REQUEST_STATUS, null);
    }

    public boolean requestSettingKey43() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_43, null);
    }

    public boolean requestSettingKey39() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_39, null);
    }

    /**
     * All switch commands share DATA_KEY_SWITCH and differ only in which FeatureCommands builder
     * makes the payload.
     */
    public boolean turnOffFirstSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.firstSwitch(false));
    }

    public boolean turnOnFirstSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.firstSwitch(true));
    }

    public boolean turnOffSecondSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.secondSwitch(false));
    }

    public boolean turnOnSecondSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.secondSwitch(true));
    }

    public boolean turnOffThirdSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.thirdSwitch(false));
    }

    public boolean turnOnThirdSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.thirdSwitch(true));
    }

    public boolean turnOffFourthSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.fourthSwitch(false));
    }

    public boolean turnOnFourthSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.fourthSwitch(true));
    }

    public boolean turnOffSixthSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.sixthSwitch(false));
    }

    public boolean turnOnSixthSwitch() {
        return sendCommand(CMD_DATA, DATA_KEY_SWITCH, FeatureCommands.sixthSwitch(true));
    }

    public boolean requestDataKey49() {
        return sendCommand(CMD_DATA, DATA_KEY_49, null);
    }

    public boolean requestDataKey50() {
        return sendCommand(CMD_DATA, DATA_KEY_50, null);
    }

    public boolean requestDataKey33() {
        return sendCommand(CMD_DATA, DATA_KEY_33, null);
    }

    public boolean requestDataKey35() {
        return sendCommand(CMD_DATA, DATA_KEY_35, null);
    }

    public boolean requestSettingKey51() {
        return sendCommand(CMD_SETTINGS, SETTINGS_KEY_51, null);
    }

    public boolean sendUserKey5() {
        // Sends a single zero byte as the payload.
        return sendCommand(CMD_USER, USER_KEY_5, new byte[1]);
    }

}
