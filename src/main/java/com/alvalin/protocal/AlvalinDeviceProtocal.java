/*
 * Speaks a MessagePack command protocol to a BLE wearable through an IBleDeviceManager. Command
 * names resolve to integer codes in mCmdMap. Short writes go out as a one-entry map {code:
 * params}. Reads first write a list [code, args...] and then read back a map whose single key must
 * name the same command. Payloads too large for one packet are split by writeRichPageInner into
 * binary chunks headed by code and sequence bytes. Paged history reads fetch page 0, then pull
 * each later page on an AsyncTask gated by a semaphore, and unsolicited packets enter through
 * onNotification, which routes them to IPaceNotificationListener callbacks.
 */
package com.alvalin.protocal;

import android.os.AsyncTask;

import com.alvalin.blecore.util.ByteUtils;
import com.alvalin.future.FailCallback;
import com.alvalin.future.FlatMapCallback;
import com.alvalin.future.Future;
import com.alvalin.future.FutureUtils;
import com.alvalin.future.MapCallback;
import com.alvalin.future.Promise;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.exception.NoDataException;
import com.alvalin.protocal.model.DeviceInfos;
import com.alvalin.protocal.model.alarm.AlarmSettings;
import com.alvalin.protocal.model.gps.GpsInfo;
import com.alvalin.protocal.model.gps.PaceGpsResult;
import com.alvalin.protocal.model.health.AutoUpdateData;
import com.alvalin.protocal.model.health.History;
import com.alvalin.protocal.model.health.StepsInfo;
import com.alvalin.protocal.model.music.PaceMusic;
import com.alvalin.protocal.model.pay.Payment;
import com.alvalin.protocal.model.sport.RunningAlgoParam;
import com.alvalin.protocal.model.sport.SportsHistory;
import com.alvalin.protocal.model.version.Versions;
import com.alvalin.protocal.model.watchid.WatchFaceIdList;
import com.alvalin.protocal.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.value.ArrayValue;
import org.msgpack.value.BinaryValue;
import org.msgpack.value.IntegerValue;
import org.msgpack.value.StringValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;
import org.msgpack.value.ValueFactory.MapBuilder;

import static org.msgpack.value.ValueFactory.newArray;
import static org.msgpack.value.ValueFactory.newBinary;
import static org.msgpack.value.ValueFactory.newFloat;
import static org.msgpack.value.ValueFactory.newInteger;
import static org.msgpack.value.ValueFactory.newNil;
import static org.msgpack.value.ValueFactory.newString;

/**
 * Every public operation returns a Future built on a Promise that the manager's ICallback resolves
 * or rejects. The class keeps no queue of its own, so the ordering of writes and reads on the link
 * is left to the IBleDeviceManager.
 */
public class AlvalinDeviceProtocal implements IPaceProtocal {
    private static final String TAG = "PaceDeviceProtocol";
    /**
     * Bytes reserved for the MessagePack bin header that wraps each rich-page chunk.
     * writeRichPageInner subtracts this from getMaxSendSize, so with the default size of 20 each
     * chunk is at most 18 bytes before encoding.
     */
    private static final int PACE_MAX_RICH_PAGE_MSGPACK_HEADER_BYTES = 2;
    private static final int PACE_MAX_RICH_PAGE_HEADER_BYTES = 2;
    private static final int PACE_MAX_RICH_PAGE_MSGPACK_BYTES = 18;
    public static final boolean PACE_STRING_UNICODE = false;

    /**
     * Code 247 (0xf7), under which factory_test is registered in mCmdMap, between
     * read_verification (246) and PACE_EXTENDS (248).
     */
    private static final int CMD_FACTORY_TEST_VALUE = 0xf7;

    private boolean mOtaMode = false;
    /**
     * When true, writeFactoryTest is allowed and onNotification hands every raw incoming packet to
     * onFactoryTestReturn before any parsing; it changes only through setFactoryTestMode.
     */
    private boolean mFactoryMode = false;

    /**
     * Carries the flattened doubles from readDoublesHistory to readGPSHistoryEx, together with
     * page 0's header fields: timeStamp, intervel and groupCount. groupCount is the number of
     * doubles per GPS point: 3 adds altitude, and any other value is read as latitude/longitude
     * pairs.
     */
    public class DoubleTag {
        List<Double> valueList;
        int groupCount = 0;
        int timeStamp = 0;
        int intervel = 0;
    }

    /**
     * Transport for every packet. Until setBleDeviceManager supplies one, writeCmd, writeInner,
     * writeMapInner, writeListInner, readInner and writeTestData return failed futures, and
     * getMaxSendSize falls back to 20.
     */
    private IBleDeviceManager mBleDeviceManager;
    /**
     * When set, this receives each outgoing MessagePack value just before packing and each decoded
     * read reply.
     */
    private IPaceTestListener mTestListener;
    /**
     * Target of the routing in onNotification. When null, parsed notifications are dropped and
     * factory-mode bytes are not forwarded.
     */
    private IPaceNotificationListener mNotificationListener;

    public AlvalinDeviceProtocal() {
        // Fills the two-way command table: translate looks codes up here to name incoming replies,
        // and getCmdByString scans the values to turn outgoing names into codes. getCmdByString
        // relies on each name appearing once, because it returns the first match it meets in
        // HashMap order.
        mCmdMap = new HashMap<>() ;

        // Setting
        mCmdMap.put(newInteger(1), newString("write_time"));
        mCmdMap.put(newInteger(3), newString("write_user_profile"));
        mCmdMap.put(newInteger(4), newString("write_sedentary_setting"));
        mCmdMap.put(newInteger(5), newString("write_os_type"));
        mCmdMap.put(newInteger(6), newString("write_alltime"));
        mCmdMap.put(newInteger(12), newString("write_home_plate"));
        mCmdMap.put(newInteger(14), newString("write_step_auto_report"));
        mCmdMap.put(newInteger(15), newString("write_gmt_time"));
        mCmdMap.put(newInteger(16), newString("write_step_aim"));
        mCmdMap.put(newInteger(17), newString("write_history_interval"));
        mCmdMap.put(newInteger(18), newString("write_hand"));
        mCmdMap.put(newInteger(20), newString("write_no_disturb"));
        mCmdMap.put(newInteger(21), newString("write_bond"));
        mCmdMap.put(newInteger(22), newString("write_weather"));
        mCmdMap.put(newInteger(23), newString("write_switch"));
        mCmdMap.put(newInteger(24), newString("write_pwd"));
        mCmdMap.put(newInteger(25), newString("write_we_auth"));
        mCmdMap.put(newInteger(26), newString("write_factory_reset"));
        mCmdMap.put(newInteger(27), newString("write_screen_timeout"));
        mCmdMap.put(newInteger(28), newString("write_elec_acc"));
        mCmdMap.put(newInteger(29), newString("write_we_relevency"));
        mCmdMap.put(newInteger(30), newString("write_we_state"));
        mCmdMap.put(newInteger(31), newString("write_delalarm"));
        mCmdMap.put(newInteger(32), newString("write_network"));
        mCmdMap.put(newInteger(33), newString("write_wifi_disconn"));
        mCmdMap.put(newInteger(34), newString("write_we_payment_err"));
        mCmdMap.put(newInteger(35), newString("write_musicrefresh"));
        mCmdMap.put(newInteger(37), newString("write_ANCS"));

        // Read Data
        mCmdMap.put(newInteger(48), newString("read_steps_history"));
        mCmdMap.put(newInteger(49), newString("read_sleep_history"));
        mCmdMap.put(newInteger(50), newString("read_hrm_history"));
        mCmdMap.put(newInteger(51), newString("read_sports_history"));
        mCmdMap.put(newInteger(52), newString("read_steps"));
        mCmdMap.put(newInteger(53), newString("read_heart_rate"));
        mCmdMap.put(newInteger(54), newString("read_gps_history"));
        mCmdMap.put(newInteger(55), newString("read_rthrm_history"));
        mCmdMap.put(newInteger(56), newString("read_steprate_history"));
        mCmdMap.put(newInteger(57), newString("read_speed_history"));
        mCmdMap.put(newInteger(58), newString("read_battery"));
        mCmdMap.put(newInteger(59), newString("read_sedentary_history"));
        mCmdMap.put(newInteger(60), newString("read_alarm_switch"));
        mCmdMap.put(newInteger(61), newString("read_homeplate"));
        mCmdMap.put(newInteger(62), newString("read_musiclist"));
        mCmdMap.put(newInteger(63), newString("read_discsurplus"));
        mCmdMap.put(newInteger(64), newString("read_allwatchid"));
        mCmdMap.put(newInteger(65), newString("read_devinfos"));
        mCmdMap.put(newInteger(66), newString("write_sto_sync"));
        mCmdMap.put(newInteger(67), newString("read_bondstate"));

        // OTA
        mCmdMap.put(newInteger(80), newString("read_version"));
        mCmdMap.put(newInteger(81), newString("write_dfu_req"));

        // Notification
        mCmdMap.put(newInteger(98), newString("noti_fatch_wechat_pay_codes"));
        mCmdMap.put(newInteger(99), newString("noti_wechat_auth"));
        mCmdMap.put(newInteger(100), newString("noti_wechat_relevant"));
        mCmdMap.put(newInteger(101), newString("noti_open_legal_notice"));
        mCmdMap.put(newInteger(102), newString("noti_password"));
        mCmdMap.put(newInteger(103), newString("noti_push_wechat_auth"));
        mCmdMap.put(newInteger(105), newString("noti_ota_resp"));
        mCmdMap.put(newInteger(106), newString("noti_sync_resp"));

        // Codes 243 to 255 are all sent through writeRichPageInner, either by writeRichPage,
        // writeRichPageEx or readWithRichParam, so their code rides in a single header byte of
        // each chunk.
        mCmdMap.put(newInteger(243), newString("write_batchsettings"));
        mCmdMap.put(newInteger(244), newString("write_bond_ex"));
        mCmdMap.put(newInteger(245), newString("write_musicdel"));
        mCmdMap.put(newInteger(246), newString("read_verification"));
        mCmdMap.put(newInteger(CMD_FACTORY_TEST_VALUE), newString("factory_test"));
        mCmdMap.put(newInteger(248), newString("PACE_EXTENDS"));
        mCmdMap.put(newInteger(249), newString("write_run_algo_param"));
        mCmdMap.put(newInteger(250), newString("write_user_account"));
        mCmdMap.put(newInteger(251), newString("write_wifi_con"));
        mCmdMap.put(newInteger(252), newString("write_we_auth_code"));
        mCmdMap.put(newInteger(253), newString("write_msgs"));
        mCmdMap.put(newInteger(254), newString("write_alarmbatch"));
        mCmdMap.put(newInteger(255), newString("write_payment"));

        mCmdMap.put(newInteger(153), newString("test123"));
        // Registered under 0x888 (2184), outside the one-byte range of the other codes.
        mCmdMap.put(newInteger(0x888), newString("ota"));
    }

    /**
     * Replaces the single notification target. Passing null stops the routing, but onNotification
     * still logs and parses each packet.
     */
    @Override
    public void setNofiticationListener(IPaceNotificationListener listener) {
        this.mNotificationListener = listener;
    }

    private Future returnFuture(final Promise promise) {
        return promise.getFuture();
    }

    /**
     * Unpacks an auto-report array into AutoUpdateData: element 0 is steps in the Beijing time
     * zone, 1 steps in the current zone, 2 a time value and 3 to 7 five history counts. Input that
     * is null, not an array or shorter than 8 elements yields a default AutoUpdateData instead of
     * an error, and elements past index 7 are ignored.
     */
    private AutoUpdateData getAutoUpdateData(Value v) {
        AutoUpdateData mData = new AutoUpdateData();
        if (v == null) {
            return mData;
        }

        if (!v.isArrayValue()) {
            return mData;
        }

        ArrayValue array = v.asArrayValue();
        if (array == null) {
            return mData;
        }

        if (array.size() < 8) {
            return mData;
        }

        // This layout puts the Beijing-zone count first, the reverse of readStepsTarget, where
        // element 0 is the current-zone count.
        mData.setStepsAtBeijinTimezone(array.get(0).asIntegerValue().asInt());
        mData.setStepsAtCurrentTimezone(array.get(1).asIntegerValue().asInt());
        mData.setTime(array.get(2).asIntegerValue().asInt());
        // asShort throws the library's integer overflow exception when a history value lies
        // outside -32768..32767, so an out-of-range count escapes this method rather than being
        // clipped.
        short[] historys = new short[5];
        historys[0] = array.get(3).asIntegerValue().asShort();
        historys[1] = array.get(4).asIntegerValue().asShort();
        historys[2] = array.get(5).asIntegerValue().asShort();
        historys[3] = array.get(6).asIntegerValue().asShort();
        historys[4] = array.get(7).asIntegerValue().asShort();

        mData.setHistorySteps(historys);

        return mData;
    }

    /**
     * Entry point for every unsolicited packet. It unpacks the bytes, renames the integer keys
     * through translate, passes the whole value to the listener's generic onNotification, then
     * routes on the first key. Names starting with write_, and PACE_EXTENDS, are acknowledgements
     * carrying a result code; names starting with noti_ are device requests. Any Exception from
     * parsing or from a listener callback is logged here rather than thrown.
     */
    @Override
    public void onNotification(byte[] data) {
        Logger.e(TAG, "onNotification " + ByteUtils.bytesToHex(data));
        // Factory forwarding comes first and does not depend on parsing, so the raw bytes reach
        // onFactoryTestReturn even when the packet is not valid MessagePack.
        if (mFactoryMode && mNotificationListener != null) {
            mNotificationListener.onFactoryTestReturn(data);
        }
        try {
            // An empty packet unpacks to nil, and translate then throws on asMapValue, which lands
            // in the catch. Only map-shaped packets get past this point.
            final Value respons = unpackReceivedValue(data);
            Map<String, Value> map = translate(respons);
            Logger.d(TAG, "notification: value " + respons);
            if (null == mNotificationListener) {
                return;
            }
            if (null == map || 0 == map.size()) {
                return;
            }
            if (null == map.keySet()) {
                return;
            }
            // Only one entry is routed. If the device sends several keys in one map, which one
            // counts as first depends on HashMap iteration order, and the rest are seen only by
            // the generic onNotification.
            Object[] keyArray = map.keySet().toArray();
            if (null == keyArray || 0 == keyArray.length
                    || null == keyArray[0]) {
                return;
            }
            // Codes missing from mCmdMap arrive here as the text null (String.valueOf of a missing
            // entry). Such packets pass the empty check and reach the generic callback, but match
            // no branch below.
            String cmd = keyArray[0].toString();
            if (cmd == null || cmd.equals("")) {
                return;
            }
            Value infoValue = map.get(cmd);
            Logger.d(TAG, "notification: cmd " + cmd + ", data:" + infoValue);
            // The generic callback fires before the typed ones, for every named or unknown
            // command. It receives the untranslated value, whose keys are still integers.
            mNotificationListener.onNotification(respons);
            if (cmd.startsWith("write_") || cmd.equals("PACE_EXTENDS")) {
                // Wifi results use their own shape: [code, ipBytes, timeout]. Code 0 with all
                // three elements and at least four IP bytes reports a connection. Code 0 with only
                // two elements goes to onWifiConnectionError(0), and a short IP array yields -1.
                if (cmd.equals("write_wifi_con")) {
                    if (infoValue.isArrayValue()
                            && infoValue.asArrayValue().size() > 1) {
                        List<Value> array = infoValue.asArrayValue()
                                .list();
                        int code = array.get(0).asIntegerValue().asInt();
                        if (code == 0
                                && infoValue.asArrayValue().size() >= 3) {
                            byte[] byteip = array.get(1)
                                    .asBinaryValue().asByteArray();
                            if (null != byteip && byteip.length >= 4) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < 4; i++) {
                                    sb.append("" + (byteip[i] & 0xff));
                                    if (i != 3) {
                                        sb.append(".");
                                    }
                                }

                                String ip = sb.toString();
                                int timeout = array.get(2)
                                        .asIntegerValue().asInt();
                                mNotificationListener
                                        .onWifiConnection(ip,
                                                timeout);
                            } else {
                                mNotificationListener
                                        .onWifiConnectionError(-1);
                            }
                        } else {
                            mNotificationListener
                                    .onWifiConnectionError(code);
                        }
                        return;
                    } else if (infoValue.isIntegerValue()) {
                        mNotificationListener
                                .onWifiConnectionError(infoValue
                                        .asIntegerValue().asInt());
                        return;
                    }
                    // Every other shape, such as an array with one element or a non-integer
                    // scalar, is reported as -1.
                    mNotificationListener.onWifiConnectionError(-1);
                    return;
                }
                // Other acknowledgements reduce to one result code: the first element of a
                // non-empty array, or a bare integer. Nil, maps, strings or an empty array end the
                // routing silently after the generic callback.
                int result = 0;
                if (infoValue.isArrayValue()
                        && infoValue.asArrayValue().size() > 0) {
                    result = infoValue.asArrayValue().get(0)
                            .asIntegerValue().asInt();
                } else if (infoValue.isIntegerValue()) {
                    result = infoValue.asIntegerValue().asInt();
                } else {
                    return;
                }

                if (cmd.equals("write_bond")) {
                    mNotificationListener.onUserBondReturn(result);
                } else if (cmd.equals("write_musicrefresh")) {
                    mNotificationListener
                            .onMusicRefreshResult(result);
                } else if (cmd.equals("write_musicdel")) {
                    mNotificationListener
                            .onMusicDeleteReturn(result);
                } else {
                    // The remaining acknowledgements, PACE_EXTENDS included, treat result 0 as
                    // success and any other code as failure. The three commands handled above
                    // receive the raw code instead.
                    mNotificationListener.onSettingsReturn(cmd,
                            result == 0 ? true : false);
                }
            } else if (cmd.startsWith("noti_")) {
                // Device requests turn their arguments into a list: a non-empty array is used as
                // it is, a bare integer is wrapped in a one-element list, and anything else is
                // dropped. This guarantees params has at least one entry, so the get(0) calls
                // below stay in range.
                List<Value> params;
                if (infoValue.isArrayValue() && infoValue.asArrayValue().size() > 0) {
                    params = infoValue.asArrayValue().list();
                } else if (infoValue.isIntegerValue()) {
                    params = new ArrayList<>();
                    params.add(infoValue);
                } else {
                    return;
                }

                if (cmd.equals("noti_password")) {
                    mNotificationListener.onRequestPassword();
                } else if (cmd.equals("noti_wechat_auth")) {
                    if (params.size() < 1) {
                        return;
                    }
                    mNotificationListener.onRequestWechatAuth(params
                            .get(0).asIntegerValue().asInt());
                } else if (cmd.equals("noti_push_wechat_auth")) {
                    mNotificationListener.onRequestPushWechatAuthState();
                } else if (cmd.equals("noti_wechat_relevant")) {
                    if (params.size() < 1) {
                        return;
                    }
                    mNotificationListener
                            .onRequestWechatRelevancy(params.get(0)
                                    .asIntegerValue().asInt());
                } else if (cmd.equals("noti_ota_resp")) {
                    mNotificationListener.onDFURespnse(params.get(0)
                            .asIntegerValue().asInt());
                } else if (cmd.equals("noti_fatch_wechat_pay_codes")) {
                    mNotificationListener
                            .onRequestFetchWechatPaymentCodes();
                } else if (cmd.equals("noti_sync_resp")) {
                    // Sync responses need two arguments, [state, type]. Only the GPS storage type
                    // is reported; other types and shorter lists are dropped without a callback.
                    if (params.size() > 1) {
                        int type = params.get(1).asIntegerValue()
                                .asInt();
                        int state = params.get(0).asIntegerValue()
                                .asInt();
                        if (type == StoragySyncType.STORAGY_SYNC_GPS
                                .getData()) {
                            mNotificationListener
                                    .onStorageSyncResponse(
                                            StoragySyncType.STORAGY_SYNC_GPS,
                                            state);
                        }
                    }
                } else if (cmd.equals("noti_open_legal_notice")) {
                    mNotificationListener.onRequestOpenLegalNotice();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Writes the id as 8 little-endian bytes, lowest byte first; for 0x0102 the buffer is {0x02,
     * 0x01, 0, 0, 0, 0, 0, 0}, and decodeUserId reverses it. Negative ids keep their
     * two's-complement bits, because >> copies the sign bit and & 0xff takes only the low byte.
     */
    public static byte[] encodeUserId(long userId) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) ((userId >> (i * 8)) & 0xff);
        }
        return buffer;
    }

    /**
     * Sends raw bytes under a caller-chosen code with no MessagePack framing or chunking, unlike
     * the writers below. The future settles from the manager's callback.
     */
    public Future<Void> writeCmd(String id, int cmd, byte[] data) {
        if (mBleDeviceManager == null) {
            return FutureUtils.error(new RuntimeException("invalid ble device"));
        }
        final Promise promise = new Promise();
        mBleDeviceManager.writeCmd(id, cmd, data, new ICallback<Void>() {
            @Override
            public boolean onSucceed(Void value) {
                promise.resolve(value);
                return false;
            }

            @Override
            public void onFailed(Throwable error) {
                promise.reject(error);
            }
        });
        return returnFuture(promise);
    }

    /**
     * Rebuilds a long from 8 little-endian bytes, walking from index 7 down to 0 and shifting each
     * byte into the low end; {0x02, 0x01, 0, ...} gives 0x0102. The buffer must hold at least 8
     * bytes or the array access throws, and bytes after index 7 are ignored.
     */
    public static long decodeUserId(byte[] buffer) {
        long id = 0;
        for (int i = 0; i < 8; i++) {
            int index = 7 - i;
            id = (id << 8) + (buffer[index] & 0xff);
        }
        return id;
    }

    @Override
    public void setTestListener(IPaceTestListener listener) {
        this.mTestListener = listener;
    }

    /**
     * The manager is read each time a request starts, so replacing it affects only requests made
     * afterwards.
     */
    @Override
    public void setBleDeviceManager(IBleDeviceManager bleDeviceManager) {
        this.mBleDeviceManager = bleDeviceManager;
    }

    /**
     * Keys are IntegerValue codes and values are StringValue names. translate looks a received
     * code up with get, while the name-to-code direction needs the linear scan in getCmdByString.
     */
    private Map<Value, Value> mCmdMap;

    /**
     * Returns the code whose name equals command, or -1 when command is null or unknown. Every
     * caller turns a negative result into a failed future with the message No such command found.
     */
    private int getCmdByString(String command) {
        for (Value key : mCmdMap.keySet()) {
            if (command != null && command.equals(mCmdMap.get(key).asStringValue().asString()))
                return key.asIntegerValue().asInt();
        }
        return -1;
    }

    /**
     * Wraps the params as a one-entry map; for example, write_step_aim with aim 8000 becomes {16:
     * [8000]}. A null param sends the bare code instead of a map.
     */
    private static Value encodeWriteCommandToMap(int command, Value param) throws IOException {
        if (param == null) {
            return newInteger(command);
        }
        MapBuilder mb = ValueFactory.newMapBuilder();
        mb.put(newInteger(command), param);
        return mb.build();
    }

    /**
     * Builds the flat request list used by reads: the code followed by the params. read_battery
     * becomes [58], and the page-0 request of read_steps_history with start s and length n becomes
     * [48, 0, s, n].
     */
    private Value encodeWriteCommandToList(int command, List<Value> params) {
        List<Value> array = new ArrayList<>();
        array.add(newInteger(command));
        if (params != null && params.size() > 0) {
            array.addAll(params);
        }
        return newArray(array);
    }

    /**
     * Serialises one value to a fresh byte array with the default packer configuration.
     */
    public static byte[] encodeMsgPackValue(Value value) throws IOException {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packValue(value);
        return packer.toByteArray();
    }

    /**
     * An empty buffer decodes to nil rather than failing, and decodeReturnMap passes that nil
     * through unchanged. Otherwise only the first MessagePack value in the buffer is decoded, and
     * any bytes after it are left unread.
     */
    public Value unpackReceivedValue(byte[] data) throws IOException {
        if (data != null && data.length == 0) {
            return newNil();
        } else {
            return MessagePack.newDefaultUnpacker(data).unpackValue();
        }
    }

    /**
     * Packs param exactly as given, with no command wrapper, and writes it under cmd.
     * writeRichPageInner uses this for each binary chunk, whose bytes already carry the code. The
     * test listener sees the value before encoding, and an encoding failure returns a failed
     * future without touching the manager.
     */
    private Future<Void> writeInner(final String id, final int cmd, Value param) {
        if (mBleDeviceManager == null) {
            return FutureUtils.error(new RuntimeException("invalid ble device"));
        }

        byte[] data = null;
        try {
            if (mTestListener != null) {
                mTestListener.onWriteData(param);
            }

            data = encodeMsgPackValue(param);

            // The byte dump goes through byteArrayToHexString, which prints unsigned decimal
            // values separated by spaces.
            Logger.e(TAG,"write cmd "+ byteArrayToHexString(data) + ", len "+ (data == null ? 0 : data.length) + " bytes");
        } catch (IOException e) {
            e.printStackTrace();
            return FutureUtils.error(e);
        }

        final Promise promise = new Promise();
        mBleDeviceManager.writeCmd(id, cmd, data, new ICallback<Void>() {
            @Override
            public boolean onSucceed(Void value) {
                promise.resolve(value);
                return false;
            }

            @Override
            public void onFailed(Throwable throwable) {
                promise.reject(throwable);
            }
        });

        return returnFuture(promise);
    }

    /**
     * Single-packet write used by writeSinglePage: it resolves the name, wraps param as {code:
     * param} and writes it. The manager receives both the name and the code, and no size check is
     * made here.
     */
    private Future<Void> writeMapInner(final String id, Value param) {
        if (mBleDeviceManager == null) {
            return FutureUtils.error(new RuntimeException("invalid ble device"));
        }

        int cmd = getCmdByString(id);
        if (cmd < 0) {
            return FutureUtils.error(new IOException("No such command found: " + id));
        }
        byte[] data = null;
        try {
            Value value = encodeWriteCommandToMap(cmd, param);
            Logger.d(TAG, "write cmd " + value);

            if (mTestListener != null) {
                mTestListener.onWriteData(value);
            }

            data = encodeMsgPackValue(value);
        } catch (IOException e) {
            e.printStackTrace();
            return FutureUtils.error(e);
        }

        final Promise promise = new Promise();
        mBleDeviceManager.writeCmd(id, cmd, data, new ICallback<Void>() {
            @Override
            public boolean onSucceed(Void value) {
                promise.resolve(value);
                return false;
            }

            @Override
            public void onFailed(Throwable throwable) {
                promise.reject(throwable);
            }
        });
        return returnFuture(promise);
    }

    /**
     * List-form counterpart of writeMapInner, producing [code, params...]. The read helpers send
     * their requests through it before reading the reply.
     */
    public Future<Void> writeListInner(final String id, List<Value> params) {
        if (mBleDeviceManager == null) {
            return FutureUtils.error(new RuntimeException("invalid ble device"));
        }

        int cmd = getCmdByString(id);
        if (cmd < 0) {
            return FutureUtils.error(new IOException("No such command found: " + id));
        }

        byte[] data = null;
        try {
            Value value = encodeWriteCommandToList(cmd, params);
            Logger.e(TAG, "write cmd " + value);
            if (mTestListener != null) {
                mTestListener.onWriteData(value);
            }

            data = encodeMsgPackValue(value);
        } catch (IOException e) {
            e.printStackTrace();
            return FutureUtils.error(e);
        }

        final Promise promise = new Promise();
        mBleDeviceManager.writeCmd(id, cmd, data, new ICallback<Void>() {
            @Override
            public boolean onSucceed(Void value) {
                promise.resolve(value);
                return false;
            }

            @Override
            public void onFailed(Throwable throwable) {
                promise.reject(throwable);
            }
        });

        return returnFuture(promise);
    }

    /**
     * Issues a read for the named command, passing code 0, and unpacks the returned bytes. A
     * decoding error rejects the promise, and an empty reply resolves to nil. The test listener is
     * told about each decoded value before the promise resolves.
     */
    public Future<Value> readInner(final String id) {
        if (mBleDeviceManager == null) {
            return FutureUtils.error(new RuntimeException("invalid ble device"));
        }

        final Promise promise = new Promise();
        mBleDeviceManager.readCmd(id, 0, new ICallback<byte[]>() {
            @Override
            public boolean onSucceed(byte[] value) {
                Value returnVal = null;
                try {
                    returnVal = unpackReceivedValue(value);
                    if (mTestListener != null) {
                        mTestListener.onReadData(returnVal);
                    }
                    Logger.e(TAG, "read cmd " + returnVal);
                } catch (Exception e) {
                    Logger.d(TAG, "", e);
                    promise.reject(e);
                    return false;
                }
                if (returnVal == null) {
                    promise.reject(new RuntimeException("read null value"));
                } else {
                    promise.resolve(returnVal);
                }
                return false;
            }

            @Override
            public void onFailed(Throwable throwable) {
                promise.reject(throwable);
            }
        });

        return returnFuture(promise);
    }

    /**
     * Renames a reply's integer keys to command names. The value must be a map with integer keys,
     * or asMapValue or asIntegerValue throws. A code not in mCmdMap becomes the key null as text,
     * so several unknown codes collapse onto that one key and the last one wins.
     */
    public Map<String, Value> translate(Value value) {
        Map<String, Value> result = new HashMap<>();
        for (Entry<Value, Value> e : value.asMapValue().entrySet()) {
            IntegerValue key = e.getKey().asIntegerValue();
            result.put(String.valueOf(mCmdMap.get(key)), e.getValue());
        }
        return result;
    }

    /**
     * Accepts only one-entry maps; zero or several entries throw InvalidParameterException out of
     * the map callback in decodeReturnMap.
     */
    private static <T> T getOnlyKey(Map<T, Value> map) {
        if (map.size() != 1) {
            throw new InvalidParameterException("Not exactly one key!");
        }
        return map.keySet().iterator().next();
    }

    /**
     * Turns a raw reply into its payload. Nil passes through untouched. Any other reply must be a
     * one-entry map whose key names the requested command, and the value under that key is
     * returned. For read_battery, a reply {58: x} yields x, while a reply naming another command
     * throws.
     */
    private Future<Value> decodeReturnMap(final String command, Future<Value> future) {
        return future.map(new MapCallback<Value, Value>() {
            @Override
            public Value onResult(Value value) throws IOException {
                if (value.isNilValue()) {
                    return value;
                }
                Map<String, Value> map = translate(value);
                String key = getOnlyKey(map);
                if (!command.equals(key)) {
                    Logger.e(TAG,"Got unexpected reply " + key + " when reading " + command);
                    throw new RuntimeException("Got unexpected reply " + key + " when reading " + command);
                }
                return map.get(key);
            }
        });
    }
    /**
     * synchronized on this instance covers only building and handing off the packet. It does not
     * wait for the future, so calls from several threads may still interleave on the link.
     */
    public synchronized Future<Void> writeSinglePage(String id, Value param) {
        return writeMapInner(id, param);
    }

    /**
     * -1 is the sentinel for no leading argument, so the request is just [code].
     */
    private Future<Value> readWithNoParam(String id) {
        return readWithSmallParam(id, -1, null);
    }

    /**
     * Sends [code, arg, args...] and returns the reply's payload. An arg of -1 is left out, so -1
     * itself can never be sent as the leading argument. readInner starts right after
     * writeListInner returns, not after the write completes. The flatMap only makes the result
     * wait for the write, so the actual order on the link depends on how the manager queues the
     * two calls.
     */
    private synchronized Future<Value> readWithSmallParam(String id, int arg, List<Value> args) {
        int cmd = getCmdByString(id);
        if (cmd < 0) {
            return FutureUtils.error(new IOException("No such command found: " + id));
        }
        ArrayList<Value> params = new ArrayList<>();
        if (arg != -1) {
            params.add(newInteger(arg));
        }
        if (args != null) {
            params.addAll(args);
        }
        Future<Void> writeFuture = writeListInner(id, params);
        final Future<Value> readFuture = readInner(id);
        return decodeReturnMap(id, writeFuture.flatMap(new FlatMapCallback<Void, Value>() {
            @Override
            public Future<Value> onResult(Void value) throws Exception {
                return readFuture;
            }
        }));
    }

    /**
     * Same request and reply shape as readWithSmallParam, but the request goes out as rich-page
     * chunks of at most 512 packed bytes. The packed array holds only [arg, args...]; the code
     * travels in each chunk's first byte rather than inside the MessagePack value.
     */
    private synchronized Future<Value> readWithRichParam(String id, int arg, List<Value> args) {
        int cmd = getCmdByString(id);
        if (cmd < 0) {
            return FutureUtils.error(new IOException("No such command found: " + id));
        }
        ArrayList<Value> params = new ArrayList<>();
        if (arg != -1) {
            params.add(newInteger(arg));
        }
        if (args != null) {
            params.addAll(args);
        }
        Future<Void> writeFuture = writeRichPageInner(id, newArray(params), 0, null, 512);
        final Future<Value> readFuture = readInner(id);
        return decodeReturnMap(id, writeFuture.flatMap(new FlatMapCallback<Void, Value>() {
            @Override
            public Future<Value> onResult(Void value) throws Exception {
                return readFuture;
            }
        }));
    }

    /**
     * Entry point for multi-packet writes of a MessagePack value. maxSize caps the packed size,
     * and a larger payload fails with IOException before anything is sent.
     */
    private synchronized Future<Void> writeRichPage(String id, Value param, long flag,
                                                    IProgress progress, int maxSize) {
        return writeRichPageInner(id, param, flag, progress, maxSize);
    }

    /**
     * Variant for payloads that are already bytes, such as extend and factory messages; the bytes
     * are chunked as they are, without a further MessagePack encoding of the whole.
     */
    private synchronized Future<Void> writeRichPageEx(String id, byte[] param, IProgress progress
    , int maxSize) {
        return writeRichPageInner(id, param, 0, progress, maxSize);
    }

    /**
     * Packs param once and hands the bytes to the chunking overload; an encoding failure returns a
     * failed future.
     */
    private Future<Void> writeRichPageInner(final String id, Value param, long flag,
                                            IProgress progress, int maxSize) {
        byte[] data = null;
        try {
            data = encodeMsgPackValue(param);
            Logger.e(TAG,"writeRichPage " + param + ", bytes : " + (data == null ? 0 : data.length));
        } catch (IOException e) {
            e.printStackTrace();
            return FutureUtils.error(e);
        }

        return writeRichPageInner(id, data, flag, progress, maxSize);
    }
    /**
     * Splits data into packets of at most maxChunkSize bytes. The first packet is [cmd, 0, count,
     * payload...] and each later one is [cmd, seq, payload...]; every packet is wrapped as a
     * MessagePack binary and sent through writeInner. With the default send size of 20, a 40-byte
     * payload becomes three packets carrying 15, 16 and 9 payload bytes, and the first carries
     * count 3. The packets are issued back to back and their futures are combined through
     * FutureUtils.merge.
     */
    public Future<Void> writeRichPageInner(final String id, byte[] data,
                                            long flag,
                                           IProgress progress , int maxSize) {
        // Null or oversize data fails here, before the command name is even checked.
        if (data == null || data.length > maxSize) {
            return FutureUtils.error(new IOException("payload is larger than " + maxSize + " bytes"));
        }

        // Leaves room for the MessagePack bin header, which is 2 bytes for chunks of up to 255
        // bytes, so an encoded packet is at most getMaxSendSize bytes.
        final int maxChunkSize = ((getMaxSendSize()) - PACE_MAX_RICH_PAGE_MSGPACK_HEADER_BYTES);
        final int cmd = getCmdByString(id);
        if (cmd < 0) {
            return FutureUtils.error(new IOException("No such command found: " + id));
        }
        int dataLength = data.length;
        // An empty array passes the size check but is rejected here with a bare Exception, because
        // a zero-length payload would leave the loop without building any packet.
        if (dataLength <= 0) {
            return FutureUtils.error(new Exception());
        }

        int bytesPos = 0;

        // byteArray2 holds the first packet, which is built first but needs the total packet count
        // that is known only at the end. byteArray is refilled for each later packet.
        byte[] byteArray = new byte[maxChunkSize];
        byte[] byteArray2 = new byte[maxChunkSize];
        int copySize = 0;
        ArrayList<Future<Void>> writeFutures = new ArrayList<>();
        ArrayList<Value> chunkList = new ArrayList<>();
        int headerLength = 0;
        int seq = 0;
        int idLength = 3;
        while (dataLength > 0) {
            // The first packet reserves three leading bytes (code, sequence 0, count) and later
            // packets two (code, sequence); headerLength holds the number of payload bytes this
            // packet takes.
            if (seq == 0) {
                idLength = 3;
                headerLength = maxChunkSize - 3;
                // The code and the sequence are both cast to a byte, so only their low 8 bits are
                // sent.
                byteArray2[0] = (byte) cmd;
                byteArray2[1] = (byte) seq;
            } else {
                idLength = 2;
                headerLength = maxChunkSize - 2;
                byteArray[0] = (byte) cmd;
                byteArray[1] = (byte) seq;
            }

            // The last packet takes only what remains, which is 9 bytes in the 40-byte example.
            if (headerLength > dataLength) {
                headerLength = dataLength;
            }

            // The first packet's payload length is kept in copySize, because its leading bytes are
            // complete only once the loop knows the total count.
            if (seq == 0) {
                System.arraycopy(data, bytesPos, byteArray2, idLength,
                        headerLength);
                copySize = headerLength;
            } else {
                System.arraycopy(data, bytesPos, byteArray, idLength,
                        headerLength);
                chunkList.add(newBinary(byteArray, 0, idLength + headerLength));
            }

            dataLength -= headerLength;
            bytesPos += headerLength;
            ++seq;
            // After the final slice, seq equals the number of packets. That count becomes byte 2
            // of the first packet before the packet is put at the front of chunkList, so the
            // packets are sent in sequence order.
            if (dataLength == 0) {
                byteArray2[2] = (byte) seq;
                // the first chunk always carries the 3-byte header (cmd, seq, chunk count)
                chunkList.add(0, newBinary(byteArray2, 0, copySize + 3));
            }
        }

        // Each packet's write starts without waiting for the previous one to finish; they reach
        // the manager in list order.
        for (Value value : chunkList) {
            writeFutures.add(writeInner(id, cmd, value));
        }
        // The per-packet results are mapped away to null, so callers get a plain Future<Void>.
        return FutureUtils.merge(writeFutures).map(new MapCallback<List<Void>, Void>() {
            @Override
            public Void onResult(List<Void> value) throws IOException {
                return null;
            }
        });
    }

    /**
     * Despite the name, the output is each byte as an unsigned decimal number followed by a space;
     * for example, {0x0A, 0xFF} gives 10 255 with a trailing space. It is called only for logging.
     */
    private String byteArrayToHexString(byte[] b) {
        int length = b.length;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            result.append(b[i] & 0xff).append(' ');
        }
        return result.toString();
    }

    /**
     * Waits up to timeout milliseconds for one permit and reports whether it was taken. An
     * interrupt counts as not taken and is only printed, which leaves the thread's interrupt flag
     * cleared.
     */
    private boolean waitTimeout(Semaphore sem, long timeout) {
        boolean bIrq = true;
        try {
            bIrq = sem.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            bIrq = false;
        }
        return bIrq;
    }

    private class ReadPageTag {
        int pageCount;
        boolean suspend;
        int readIndex;

        Throwable error;
    }

    /**
     * Reads a multi-page reply. Page 0 is requested with [code, 0, params...] and must answer [0,
     * pageCount, items...]; pages 1 to pageCount-1 are then fetched one at a time. The result is
     * an array whose element 0 holds the items after the count, and whose element k holds page k's
     * items after their index. For pageCount 3 and replies [0, 3, a, b], [1, c], [2, d], the
     * result is [[a, b], [c], [d]] and progress reports (3,1), (3,2), (3,3).
     */
    private Future<Value> readAlvalinPages(final String id, List<Value> params, long timeout,
                                            final IProgress progress) {
        final List<Value> pageArray = new ArrayList<Value>();

        // Starts with one permit; the background task drains it first, so that each later wait
        // blocks until a page callback releases it.
        final Semaphore semaphone = new Semaphore(1);
        final Promise promise = new Promise();
        Future<Value> future = readWithSmallParam(id, 0, params).success(new SuccessCallback<Value>() {
            @Override
            public void onSuccess(Value value) {
                int pageCount = 0;
                List<Value> firstPage = new ArrayList<>();
                Exception error = null;
                try {
                    ArrayValue pageCountArray = value.asArrayValue();
                    for (int i = 0; i < pageCountArray.size(); i++) {
                        if (i == 0) {
                            int pageIndex = pageCountArray.get(i).asIntegerValue().asInt();
                            // A first reply not labelled as page 0 fails with read page index
                            // error.
                            if (pageIndex != 0) {
                                error = new RuntimeException("read page index error");
                                break;
                            }
                        } else if (i == 1) {
                            pageCount = pageCountArray.get(i).asIntegerValue().asInt();
                            // A pageCount of 0 or 1 rejects with NoDataException, so this method
                            // only succeeds when there are two or more pages.
                            if (pageCount <= 1) {
                                error = new NoDataException("read page no data");
                                break;
                            }
                        } else {
                            firstPage.add(pageCountArray.get(i));
                        }
                    }
                } catch (Exception e) {
                    promise.reject(e);
                    return;
                }
                if (error != null) {
                    promise.reject(error);
                } else {
                    pageArray.add(newArray(firstPage));
                    if (progress != null) {
                        progress.onProgress(pageCount, 1);
                    }

                    final int pageCountFinal = pageCount;
                    // The paging loop runs on an AsyncTask: doInBackground blocks on the
                    // semaphore, and publishProgress moves each page request to onProgressUpdate
                    // on the main thread. That request's callbacks store the reply in mResult or
                    // mError and release a permit.
                    new AsyncTask<Void, Integer, Throwable>() {
                        Value mResult = null;
                        Throwable mError = null;

                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            super.onProgressUpdate(values);
                            int i = values[0];

                            if (progress != null) {
                                progress.onProgress(pageCountFinal, i+1);
                            }

                            // Page i is requested as [code, i]; the search parameters are sent
                            // only with page 0.
                            readWithSmallParam(id, i, null).success(new SuccessCallback<Value>() {
                                @Override
                                public void onSuccess(Value value) {
                                    mResult = value;
                                    mError = null;
                                    semaphone.release();
                                }
                            }).fail(new FailCallback() {
                                @Override
                                public void onFail(Throwable error) {
                                    mResult = null;
                                    mError = error;
                                    semaphone.release();
                                }
                            });
                        }

                        @Override
                        protected Throwable doInBackground(Void... voids) {
                            // Drains the initial permit with a 1 ms wait, so that the first
                            // waitTimeout in the loop really waits for a page callback.
                            waitTimeout(semaphone, 1);

                            try {
                                for (int i = 0; i < pageCountFinal - 1; i++) {
                                    mResult = null;
                                    mError = null;
                                    publishProgress(i + 1);
                                    // Each page gets 20 seconds. The return value is not checked,
                                    // so a timeout shows up as a null mResult and ends the read
                                    // with the return null result error.
                                    waitTimeout(semaphone, 20000);

                                    if (mError != null) {
                                        return mError;
                                    } else if (mResult == null) {
                                        return new RuntimeException("read page index " + i + " return null result");
                                    } else {
                                        int index = mResult.asArrayValue().get(0).asIntegerValue().asInt();
                                        // The index check also keeps pageArray.add(index, ...)
                                        // valid: index i+1 always equals the current list size, so
                                        // pages land in order.
                                        if (index != i+1) {
                                            return new RuntimeException("read page index error");
                                        }

                                        List<Value> valueList = new ArrayList<>();
                                        for (int j=1; j<mResult.asArrayValue().size(); j++) {
                                            valueList.add(mResult.asArrayValue().get(j));
                                        }
                                        pageArray.add(index, newArray(valueList));
                                    }
                                }
                            } catch (Exception e) {
                                return e;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Throwable throwable) {
                            super.onPostExecute(throwable);
                            if (throwable != null) {
                                promise.reject(throwable);
                            } else {
                                promise.resolve(newArray(pageArray));
                            }
                        }
                    }.execute();
                }
            }
        });

        // Failures of the page-0 request itself, such as an unknown command or a write error, are
        // passed straight to the returned promise.
        future.fail(new FailCallback() {
            @Override
            public void onFail(Throwable error) {
                promise.reject(error);
            }
        });

        return promise.getFuture();
    }

    //
    // ---------------------------------------- Setting
    // ----------------------------------------------
    //

    @Override
    public Future<Void> writeTime(int year, int month) {
        // The setting writers below each send {code: [args...]} in one packet through
        // writeSinglePage, with the list order as the wire order. Here write_time carries [year,
        // month].
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(year));
        array.add(newInteger(month));

        return writeSinglePage("write_time",
                newArray(array));
    }

    @Override
    public Future<Void> writeGmtTime(int timeStamp, int timeZone) {
        List<Value> array = new ArrayList<Value>();
        // The zone goes first and the timestamp second, the reverse of the parameter order.
        array.add(newInteger(timeZone));
        array.add(newInteger(timeStamp));

        return writeSinglePage("write_gmt_time",
                newArray(array));
    }

    @Override
    public Future<Void> writeAllTime(int year, int month, int gmtInMinutes) {
        // Three integers in argument order: [year, month, gmtInMinutes].
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(year));
        array.add(newInteger(month));
        array.add(newInteger(gmtInMinutes));

        return writeSinglePage("write_alltime",
                newArray(array));
    }

    @Override
    public Future<Void> writeOSType(OsType type, String version) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(type.getData()));
        // The version string is cut to at most 14 bytes of its platform-default encoding, so a
        // 20-byte string keeps its first 14 bytes.
        array.add(getStringValue(version, 14));

        return writeSinglePage("write_os_type",
                newArray(array));
    }

 	@Override
 	public Future<Void> writePhoneNetwork(boolean avilable, int type) {
 		// Availability is sent as 1 or 0, followed by the raw type.
 		List<Value> array = new ArrayList<Value>();
 		array.add(newInteger(avilable ? 1 : 0));
 		array.add(newInteger(type));

 		return writeSinglePage("write_network", 
 				newArray(array));
 	}
 	
    /**
     * Package-visible static helper that appends height, weight, age and the sex code, in that
     * order.
     */
    static void addProfileParams(List<Value> array, int height, int weight, int age,
                                 Sex sex) {
        array.add(newInteger(height));
        array.add(newInteger(weight));
        array.add(newInteger(age));
        array.add(newInteger(sex.getData()));
    }

    @Override
    public Future<Void> writeUserProfile(int hight, int weight, int age, Sex sex) {
        List<Value> array = new ArrayList<Value>();
        addProfileParams(array, hight, weight, age, sex);

        return writeSinglePage("write_user_profile",
                newArray(array));
    }

    /**
     * Appends seven integers in parameter order, with the two booleans sent as 1 or 0.
     */
    static void addSedentaryParams(List<Value> array, int stepLimit, int onceHourForNotice,
                                   int endHourForNotice, int gmtOffset, int gmtSegment, boolean startNotice, boolean endNotice) {
        array.add(newInteger(stepLimit));
        array.add(newInteger(onceHourForNotice));
        array.add(newInteger(endHourForNotice));
        array.add(newInteger(gmtOffset));
        array.add(newInteger(gmtSegment));
        array.add(newInteger(startNotice ? 1 : 0));
        array.add(newInteger(endNotice ? 1 : 0));
    }

    @Override
    public Future<Void> writeSedentary(int stepLimit, int onceHourForNotice, int endHourForNotice, int gmtOffset, int gmtSegment, boolean startNotice, boolean endNotice) {
        List<Value> array = new ArrayList<Value>();
        addSedentaryParams(array, stepLimit, onceHourForNotice, endHourForNotice, gmtOffset, gmtSegment,
                startNotice, endNotice);

        return writeSinglePage(
                "write_sedentary_setting",
                newArray(array));
    }

    /**
     * Sends whatever ss.fromParams() builds as a rich page of at most 512 packed bytes. Unlike
     * single-page writes, the value is not wrapped in {code: ...}, because the code rides in each
     * chunk header.
     */
    @Override
    public Future<Void> writeBatchSettings(BatchSettings ss) {
        return writeRichPage("write_batchsettings", ss.fromParams(), 0, null, 512);
    }

    @Override
    public Future<Void> writeSwitch(SwtichType type, boolean valuse) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(type.getData()));
        array.add(newInteger(valuse ? 1 : 0));

        return writeSinglePage("write_switch",
                newArray(array));
    }

    /**
     * Sends [user, smoke, play] under test123, which is code 153.
     */
    @Override
    public Future<Void> writeTest(int user, int smoke, int play) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(user));
        array.add(newInteger(smoke));
        array.add(newInteger(play));
        return writeSinglePage("test123", newArray(array));
    }

    @Override
    public Future<Void> writeWechatAuth(boolean user) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(user ? 1 : 0));
        // The second element is always 0.
        array.add(newInteger(0));
        return writeSinglePage("write_we_auth", newArray(array));
    }

    @Override
    public Future<Void> writeWechatAuthCode(int type, String code, long flag, IProgress progress) {
        List<Value> array = new ArrayList<Value>();
        // The code string is cut to 100 bytes before sending, and the packed [type, code] must fit
        // in 256 bytes or the write fails with IOException.
        Value codeValue = getStringValue(code, 100);

        array.add(newInteger(type));
        array.add(codeValue);
        return writeRichPage(
                "write_we_auth_code",
                newArray(array), flag, progress, 256);
    }

    @Override
    public Future<Void> writeWechatRelevancy(boolean enable) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(enable ? 1 : 0));
        array.add(newInteger(0));
        return writeSinglePage(
                "write_we_relevency",
                newArray(array));

    }

    @Override
    public Future<Void> writeWechatStatus(boolean checked, boolean enbaled) {
        // checked comes first and enbaled second, each sent as 1 or 0.
        List<Value> array = new ArrayList<>();
        array.add(newInteger(checked ? 1 : 0));
        array.add(newInteger(enbaled ? 1 : 0));
        return writeSinglePage(
                "write_we_state",
                newArray(array));
    }

    @Override
    public Future<Void> writeFactoryReset(int type) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(type));
        return writeSinglePage("write_factory_reset",
                newArray(array));
    }

    @Override
    public Future<Void> writeElectricAccuracy(int value) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(value));
        return writeSinglePage("write_elec_acc",
                newArray(array));
    }

    @Override
    public Future<Void> writeScreenTimeout(int value) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(value));
        return writeSinglePage("write_screen_timeout",
                newArray(array));
    }

    @Override
    public Future<Void> writeNoDisturbModeParams(byte startHours,
                                                 byte startMinutes, byte endHours, boolean enable) {
        // Sends [startHours, startMinutes, endHours, enable]; newInteger widens each byte with its
        // sign.
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(startHours));
        array.add(newInteger(startMinutes));
        array.add(newInteger(endHours));
        array.add(newInteger(enable ? 1 : 0));
        return writeSinglePage(
                "write_no_disturb",
                newArray(array));
    }

    @Override
    public Future<Void> writeHand(Hand value) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(value.getData()));

        return writeSinglePage("write_hand",
                newArray(array));
    }

    @Override
    public Future<Integer> readBatteryLevel() {
        // The single-value reads share this pattern: request [code], check that the reply names
        // the same command, then convert the payload. A payload that is not an integer, including
        // nil from an empty reply, makes asIntegerValue throw inside the callback.
        return readWithNoParam("read_battery").map(new MapCallback<Value, Integer>() {
			@Override
			public Integer onResult(Value value) {
				return value.asIntegerValue().asInt();
			}
		});
        
        
    }

    @Override
    public Future<Integer> readHomePlate() {
        return readWithNoParam("read_homeplate").map(new MapCallback<Value, Integer>() {
			@Override
			public Integer onResult(Value value) {
				return value.asIntegerValue().asInt();
			}		
        });
    }

    @Override
    public Future<Integer> readDiscSurplus() {
        return readWithNoParam("read_discsurplus").map(new MapCallback<Value, Integer>() {
			@Override
			public Integer onResult(Value value) {
				return value.asIntegerValue().asInt();
			}
		});
    }

    @Override
    public Future<Void> writeWifiConnection(String ssid, String password,
                                            WifiEncryption encryption, WifiAuth auth, long flag) {
        // Delegates with the enums' numeric codes. The Ex method takes encryption before auth.
        return writeWifiConnectionEx(ssid, password, encryption.getData(), auth.getData(), flag);
    }

    @Override
    public Future<Void> writeWifiConnectionEx(String ssid, String password,
                                              int encryption, int auth, long flag) {
        // Wire order is [ssid, password, auth, encryption], with auth before encryption, unlike
        // the parameter list. The strings are not truncated, so long values can push the packed
        // array past 256 bytes and fail with IOException.
        List<Value> array = new ArrayList<Value>();
        array.add(newString(ssid));
        array.add(newString(password));
        array.add(newInteger(auth));
        array.add(newInteger(encryption));
        return writeRichPage("write_wifi_con", newArray(array), flag, null,
                256);

    }

    @Override
    public Future<Void> writeWifiDisconnect() {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(0));
        return writeSinglePage(
                "write_wifi_disconn",
                newArray(array));
    }

    @Override
    public Future<Void> writeUserAccount(String userid) {
        // The user id string is sent untruncated, as a rich page capped at 256 packed bytes.
        List<Value> array = new ArrayList<Value>();
        array.add(newString(userid));
        return writeRichPage(
                "write_user_account",
                newArray(array), 0, null, 256);
    }

    @Override
    public Future<Void> writeRunningAlgoParams(RunningAlgoParam h5,
                                               RunningAlgoParam phone, long flag) {
        // Builds [[h5 params], [phone params]], each holding seven values in the fixed order
        // sigma1, sigma2, mu1, mu2, c, b, a.
        List<Value> array = new ArrayList<Value>();
        List<Value> h5Array = new ArrayList<Value>();
        h5Array.add(newFloat(h5.getSigma1()));
        h5Array.add(newFloat(h5.getSigma2()));
        h5Array.add(newFloat(h5.getMu1()));
        h5Array.add(newFloat(h5.getMu2()));
        h5Array.add(newFloat(h5.getC()));
        h5Array.add(newFloat(h5.getB()));
        h5Array.add(newFloat(h5.getA()));
        array.add(newArray(h5Array));
        List<Value> phoneArray = new ArrayList<Value>();
        phoneArray.add(newFloat(phone.getSigma1()));
        phoneArray.add(newFloat(phone.getSigma2()));
        phoneArray.add(newFloat(phone.getMu1()));
        phoneArray.add(newFloat(phone.getMu2()));
        phoneArray.add(newFloat(phone.getC()));
        phoneArray.add(newFloat(phone.getB()));
        phoneArray.add(newFloat(phone.getA()));
        array.add(newArray(phoneArray));
        return writeRichPage(
                "write_run_algo_param",
                newArray(array), 0, null, 256);
    }

    @Override
    public Future<Void> writeWeather(WeatherType type, int value) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(type.getData()));
        array.add(newInteger(value));
        return writeSinglePage("write_weather",
                newArray(array));
    }

    /**
     * Sends [type, item0, item1, ...], where each item list is filled by AlarmSettings.fillList
     * with the alarm's position in alarms. Type 1 comes from replaceAllAlarms and type 2 from
     * addOrUpdateAlarms.
     */
    Future<Void> doWriteAlarms(int type, ArrayList<AlarmSettings> alarms, long flag,
                               IProgress progress) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(type));

        for (int i=0; i<alarms.size(); i++) {
            ArrayList<Value> itemArray = new ArrayList<>();
            AlarmSettings alarm = alarms.get(i);
            alarm.fillList(itemArray, i);
            array.add(newArray(itemArray));
        }

        return writeRichPage("write_alarmbatch", newArray(array),
                flag, progress, 512);
    }

    @Override
    public Future<Void> replaceAllAlarms(ArrayList<AlarmSettings> alarms, long flag,
                                         IProgress progress) {
        return doWriteAlarms(1, alarms, flag, progress);
    }

    @Override
    public Future<Void> addOrUpdateAlarms(ArrayList<AlarmSettings> alarms, long flag,
                                          IProgress progress) {
        return doWriteAlarms(2, alarms, flag, progress);
    }

    @Override
    public Future<Void> removeAlarms(ArrayList<Byte> ids) {
        // Accepts ids 0 to 9 and sends at most ten. Each id is validated before the count check,
        // so an invalid id in the first eleven positions fails the call before anything is sent.
        // Valid ids after the tenth are dropped.
        List<Value> array = new ArrayList<Value>();

        int i=0;
        for (Byte id : ids) {
            if (id < 0 || id > 9) {
                return FutureUtils.error(new RuntimeException("invalid id"));
            }
            if (i > 9) {
                break;
            }
            array.add(newInteger((int)id));
            i++;
        }

        return writeSinglePage("write_delalarm",
                newArray(array));
    }

    @Override
    public Future<Void> writeHomePlate(int value) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(value));
        return writeSinglePage("write_home_plate",
                newArray(array));
    }

    @Override
    public Future<Void> writeStepAutoReport(boolean enable, int start,
                                            int interval) {
        // Sends [enable as 1 or 0, start, interval].
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(enable ? 1 : 0));
        array.add(newInteger(start));
        array.add(newInteger(interval));
        return writeSinglePage(
                "write_step_auto_report",
                newArray(array));
    }

    @Override
    public Future<Void> writeStepAim(int aim) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(aim));
        return writeSinglePage("write_step_aim",
                newArray(array));
    }
    
    @Override
	public Future<Void> writeAncsReq(int value) {
		List<Value> array = new ArrayList<Value>();
        array.add(newInteger(value));
        return writeSinglePage("write_ANCS",
                newArray(array));
	}

    @Override
    public Future<Void> writeDfuRequest() {
        // The DFU request carries a constant [0].
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(0));

        return writeSinglePage("write_dfu_req",
                newArray(array));
    }

    @Override
    public Future<Void> writeHistoryIntervel(int intervel, int timestamp,
                                             int options) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(intervel));
        array.add(newInteger(timestamp));
        array.add(newInteger(options));

        return writeSinglePage("write_history_interval",
                newArray(array));
    }

    // -------------------------------------
    // History functions---------------------------
    // -------------------------------------

    protected Future<History> readShortsHistory(String action, final int startTime, final int timelength,
                                     int timeout, IProgress progress) {
        // Requests pages with [startTime, timelength]. The items of page 0 are read as [timestamp,
        // interval], and the first element of every later page as a binary of little-endian
        // unsigned 16-bit samples. Bytes {0x10, 0x27} give 10000 and {0xFF, 0xFF} give 65535; an
        // odd trailing byte is ignored.
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(startTime));
        array.add(newInteger(timelength));

        Future<Value> future = readAlvalinPages(action, array, timeout, progress);
        return future.map(new MapCallback<Value, History>() {
            @Override
            public History onResult(Value value) throws IOException {
                History result = new History();

                ArrayValue arrayvalue = value.asArrayValue();
                ArrayList<Integer> list = new ArrayList<>();

                for (int i = 0; i < arrayvalue.size(); i++) {
                    if (i == 0) {
                        ArrayValue param = arrayvalue.get(i).asArrayValue();
                        result.timeStamp = param.get(0).asIntegerValue()
                                .asLong();
                        result.intervel = param.get(1).asIntegerValue()
                                .asInt();
                    } else {
                        ArrayValue packageArray = arrayvalue.get(i).asArrayValue();
                        if (packageArray != null && packageArray.size() > 0) {
                            BinaryValue binaryValue = packageArray.get(0).asBinaryValue();
                            int length = binaryValue.asByteArray().length;
                            int len = length / 2;
                            if (len > 0) {
                                ByteBuffer byteBuffer = binaryValue.asByteBuffer();
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                for (int j = 0; j < len; j++) {
                                    short sv = byteBuffer.getShort();
                                    // & 0xffff undoes the sign extension, so values above 32767
                                    // stay positive.
                                    int v = sv & 0xffff;
                                    list.add(v);
                                }
                            }
                        }
                    }
                }
                // dataArray is assigned only when item_count is above 0.
                result.item_count = list.size();
                if (result.item_count > 0) {
                    result.dataArray = new int[result.item_count];
                    for (int i = 0; i < result.item_count; i++) {
                        result.dataArray[i] = list.get(i);
                    }
                }
                return result;
            }
        });
    }

    @Override
    public Future<PaceGpsResult> readGPSHistoryEx(final int startTime, int timelength,
                                                  int timeout, IProgress progress) {
        // Regroups the flat list of doubles: groupCount 3 gives latitude, longitude, altitude
        // triples, and any other value gives latitude/longitude pairs with altitude 0. For five
        // values a to e read as pairs, points (a,b) and (c,d) are built and e is dropped.
        Future<DoubleTag> future = readDoublesHistory(
                "read_gps_history", startTime, timelength, timeout,
                progress);
        return future.map(new MapCallback<AlvalinDeviceProtocal.DoubleTag, PaceGpsResult>() {
            @Override
            public PaceGpsResult onResult(DoubleTag param) throws IOException {
                PaceGpsResult result = new PaceGpsResult();

                if (param.valueList == null) {
                    return result;
                }

                List<GpsInfo> gpsList = new ArrayList<>();
                // Any groupCount other than 3, such as 4 or 0, falls back to pairs.
                int gpsCount = param.groupCount == 3 ? 3 : 2;
                for (int j = 0; j < param.valueList.size(); j++) {
                    if (j > 0 && (j + 1) % gpsCount == 0) {
                        GpsInfo gps = new GpsInfo();
                        if (gpsCount == 2) {
                            gps.setLatitude(param.valueList.get(j - 1));
                            gps.setLongitude(param.valueList.get(j));
                            gps.setAltitude(0);
                        } else {
                            gps.setLatitude(param.valueList.get(j - 2));
                            gps.setLongitude(param.valueList.get(j - 1));
                            gps.setAltitude(param.valueList.get(j));
                        }
                        gpsList.add(gps);
                    }
                }

                result.setGpsList(gpsList);
                result.setIntervel(param.intervel);
                result.setTimeStamp(param.timeStamp);

                return result;
            }
        });
    }

    protected Future<DoubleTag> readDoublesHistory(String action, final int startTime,
                                                   int timelength, int timeout, IProgress progress) {
        // Works like readShortsHistory, but the samples are little-endian 8-byte doubles, and page
        // 0's items are [timestamp, interval, a third integer, an optional groupCount].
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(startTime));
        array.add(newInteger(timelength));
        // One DoubleTag is created per call and filled inside the map callback.
        final DoubleTag param = new DoubleTag();
        param.valueList = new ArrayList<>();

        Future<Value> future = readAlvalinPages(action, array, timeout, progress);
        return future.map(new MapCallback<Value, DoubleTag>() {
            @Override
            public DoubleTag onResult(Value value) throws IOException {
                ArrayValue arrayvalue = value.asArrayValue();
                // groupCount ends up as header element 3 when it is present, and 2 otherwise;
                // element 2 only has to be an integer.
                param.groupCount = 2;
                for (int i = 0; i < arrayvalue.size(); i++) {
                    if (i == 0) {
                        ArrayValue array = arrayvalue.get(i).asArrayValue();
                        // timeStamp is narrowed from long to int.
                        param.timeStamp = (int) array.get(0)
                                .asIntegerValue().asLong();
                        param.intervel = array.get(1).asIntegerValue()
                                .asInt();
                        param.groupCount = array.get(2).asIntegerValue()
                                .asInt();
                        if (array.size() > 3) {
                            param.groupCount = array.get(3).asIntegerValue()
                                    .asInt();
                        } else {
                            param.groupCount = 2;
                        }
                    } else {
                        ArrayValue packageArray = arrayvalue.get(i).asArrayValue();
                        if (packageArray != null && packageArray.size() > 0) {
                            BinaryValue binaryValue = packageArray.get(0).asBinaryValue();
                            int length = binaryValue.asByteArray().length;
                            // length / 8 whole doubles are read; for a 20-byte binary that is 2,
                            // and the last 4 bytes are ignored.
                            int len = length / 8;
                            if (len > 0) {
                                ByteBuffer byteBuffer = binaryValue.asByteBuffer();
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                for (int j = 0; j < len; j++) {
                                    double sv = byteBuffer.getDouble();
                                    param.valueList.add(sv);
                                }
                            }
                        }
                    }
                }
                return param;
            }
        });
    }

    /**
     * Byte-sample variant: every byte of each later page's binary becomes one unsigned value from
     * 0 to 255, so 0xFF reads as 255, not -1. Sleep, heart-rate, real-time heart-rate and
     * sedentary history use it.
     */
    public Future<History> readBytesHistory(String action, final int startTime, final int timelength,
                                            final int timeout, final IProgress progress) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(startTime));
        array.add(newInteger(timelength));

        Future<Value> future = readAlvalinPages(action, array, timeout, progress);

        return future.map(new MapCallback<Value, History>() {
            @Override
            public History onResult(Value value) throws IOException {
                History result = new History();

                ArrayValue arrayvalue = value.asArrayValue();
                ArrayList<Integer> list = new ArrayList<>();

                for (int i = 0; i < arrayvalue.size(); i++) {
                    if (i == 0) {
                        ArrayValue param = arrayvalue.get(i).asArrayValue();
                        result.timeStamp = param.get(0).asIntegerValue()
                                .asLong();
                        result.intervel = param.get(1).asIntegerValue()
                                .asInt();
                    } else {
                        ArrayValue packageArray = arrayvalue.get(i).asArrayValue();
                        if (packageArray != null && packageArray.size() > 0) {
                            BinaryValue binaryValue = packageArray.get(0).asBinaryValue();
                            int length = binaryValue.asByteArray().length;
                            if (length > 0) {
                                for (int j = 0; j < length; j++) {
                                    int intValue = binaryValue
                                            .asByteArray()[j] & 0xff;
                                    list.add(intValue);
                                }
                            }
                        }
                    }
                }
                result.item_count = list.size();
                if (result.item_count > 0) {
                    result.dataArray = new int[result.item_count];
                    for (int i = 0; i < result.item_count; i++) {
                        result.dataArray[i] = list.get(i);
                    }
                }
                return result;
            }
        });
    }

    @Override
    public Future<History> readSleepHistory(int startTime, int timelength,
                                            int timeout, IProgress progress) {
        // Sleep history uses one byte per sample.
        return readBytesHistory("read_sleep_history", startTime, timelength, timeout, progress);
    }

    @Override
    public Future<History> readStepHistory(int startTime, int timelength,
                                           int timeout, IProgress progress) {
        // Step history uses 16-bit samples, so counts up to 65535 fit; speed and step-rate history
        // do the same.
        return readShortsHistory(
                "read_steps_history", startTime,
                timelength, timeout, progress);
    }

    @Override
    public Future<History> readHrmHistory(int startTime, int timelength,
                                          int timeout, IProgress progress) {
        return readBytesHistory("read_hrm_history",
                startTime, timelength, timeout, progress);
    }

    @Override
    public Future<History> readRTHrmHistory(int startTime,
                                            int timelength, int timeout, IProgress progress) {
        return readBytesHistory("read_rthrm_history",
                startTime, timelength, timeout, progress);
    }

    @Override
    public Future<History> readRTSpeedHistory(int startTime,
                                              int timelength, int timeout, IProgress progress) {
        return readShortsHistory(
                "read_speed_history", startTime,
                timelength, timeout, progress);
    }

    @Override
    public Future<History> readSteprateHistory(int startTime,
                                               int timelength, int timeout, IProgress progress) {
        return readShortsHistory(
                "read_steprate_history", startTime,
                timelength, timeout, progress);
    }

    @Override
    public Future<History> readSedentaryHistory(int startTime,
                                                int timelength, int timeout, IProgress progress) {
        return readBytesHistory(
                "read_sedentary_history", startTime,
                timelength, timeout, progress);
    }

    @Override
    public Future<List<SportsHistory>> readSportsHistory(int startTime,
                                                         int timeLength, int timeout, IProgress progress) {
        // Keeps every page after page 0 that contains at least one nested array and passes each
        // whole page to SportsHistory.addToResult. Pages with no nested array are skipped.
        List<Value> array = new ArrayList<>();
        array.add(newInteger(startTime));
        array.add(newInteger(timeLength));

        Future<Value> future = readAlvalinPages("read_sports_history",
                array, timeout, progress);
        return future.map(new MapCallback<Value, List<Value>>() {
            @Override
            public List<Value> onResult(Value value) throws IOException {
                ArrayValue arrayvalue = value.asArrayValue();
                List<Value> packages = new ArrayList<>();
                for (int i = 0; i < arrayvalue.size(); i++) {
                    if (i != 0) {
                        ArrayValue packageArray = arrayvalue.get(i).asArrayValue();
                        if (packageArray != null && packageArray.size() > 0) {
                            for (int j = 0; j < packageArray.size(); j++) {
                                if (packageArray.get(j).isArrayValue()) {
                                    // SportsHistory.addToResult reads every record of the page.
                                    packages.add(packageArray);
                                    break;
                                }
                            }
                        }
                    }
                }
                return packages;
            }
        }).map(new MapCallback<List<Value>, List<SportsHistory>>() {
            @Override
            public List<SportsHistory> onResult(List<Value> value) throws IOException {
                ArrayList<SportsHistory> result = new ArrayList<>();
                for (Value array : value) {
                    SportsHistory.addToResult(array, result);
                }
                // Records from all pages are merged before sorting, so the order of the pages does
                // not affect the output; Collections.sort needs SportsHistory to be Comparable.
                Collections.sort(result);
                return result;
            }
        });
    }

    @Override
    public Future<List<GpsInfo>> readGPSHistory(int startTime, int timelength, int timeout, IProgress progress) {
        // Always returns a failed future; GPS history is read through readGPSHistoryEx.
        return FutureUtils.error(new RuntimeException("this funcion is out-date"));
    }

    @Override
    public Future<List<Boolean>> readAlarmSwitch() {
        // Each element must be a boolean; a non-array payload gives an empty list rather than an
        // error.
        return readWithNoParam("read_alarm_switch").map(new MapCallback<Value, List<Boolean>>() {
			@Override
			public List<Boolean> onResult(Value value) {
				List<Boolean> list = new ArrayList<>();
				if (value.isArrayValue()) {
					for (Value v : value.asArrayValue().list())
						list.add(v.asBooleanValue().getBoolean());
				}
				return list;
			}
		});
    }

    @Override
    public Future<Void> deleteMusics(int[] musicIdArray, int musicSize) {
        // Sends up to 100 ids as a rich page. A larger musicSize is clamped to 100, and
        // musicIdArray must hold at least musicSize entries. A null array or a size of 0 fails
        // immediately.
        if (musicIdArray == null || musicSize == 0) {
            return FutureUtils.error(new RuntimeException("Error params"));
        }

        if (musicSize > 100) {
            musicSize = 100;
        }

        List<Value> array = new ArrayList<Value>();
        for (int i = 0; i < musicSize; i++) {
            array.add(newInteger(musicIdArray[i]));
        }

        return writeRichPage("write_musicdel",
                newArray(array), 0, null, 512);
    }

    @Override
    public Future<Void> deleteMusics(int[] userIdArray, int[] musicIdArray,
                                     int musicSize) {
        // Sends interleaved pairs [user0, music0, user1, music1, ...], clamped to 50 pairs, so at
        // most 100 integers, as in the single-list version.
        if (musicIdArray == null || musicSize == 0 || userIdArray == null) {
            return FutureUtils.error(new RuntimeException("Error params"));
        }

        if (musicSize > 50) {
            musicSize = 50;
        }

        List<Value> array = new ArrayList<Value>();
        for (int i = 0; i < musicSize; i++) {
            array.add(newInteger(userIdArray[i]));
            array.add(newInteger(musicIdArray[i]));
        }

        return writeRichPage("write_musicdel",
                newArray(array), 0, null, 512);
    }

    @Override
    public Future<StepsInfo> readStepsTarget() {
        // The payload is [currentZoneSteps, beijingZoneSteps, optional gmt]; when the third
        // element is present, it is narrowed from long to int.
        return readWithNoParam("read_steps").map(new MapCallback<Value, StepsInfo>() {
			@Override
			public StepsInfo onResult(Value value) {
				ArrayValue array = value.asArrayValue();
                StepsInfo info = new StepsInfo();
                info.setStepCurrentTimezone(array.get(0).asIntegerValue().asInt());
                info.setStepBeijinTimezone(array.get(1).asIntegerValue().asInt());
				if (array.size() > 2) {
					info.setGmtTime((int) array.get(2).asIntegerValue().asLong());
				}
                return info;
			}
		});
    }

    @Override
    public Future<Integer> readHeartRate() {        
        return readWithNoParam("read_heart_rate").map(new MapCallback<Value, Integer>() {
			@Override
			public Integer onResult(Value value) {
				return value.asIntegerValue().asInt();
			}      	
        });
    }

    /**
     * Truncates to maxBytes bytes of the platform-default encoding, cutting at a byte offset
     * rather than at a character.
     */
    private Value getStringValue(String str, int maxBytes) {
        int size = str.getBytes().length;
        return ValueFactory.newString(str.getBytes(), 0, size < maxBytes ? size
                : maxBytes);

    }

    @Override
    public Future<Void> writeBond(byte[] id, int type) {
        // The id must hold at least 8 bytes, and all of its bytes are sent, not just the first
        // eight.
        if (id == null || id.length < 8) {
            return FutureUtils.error(new Exception("Invalid param"));
        }

        List<Value> array = new ArrayList<Value>();
        array.add(ValueFactory.newBinary(id));
        array.add(newInteger(type));

        return writeSinglePage("write_bond",
                newArray(array));
    }

    @Override
    public Future<Void> writeBondEx(byte[] id, int type, String name) {
        // Sends [name, id, type] as a rich page. The name is cut to 30 bytes by substring, with
        // ... appended when it is cut. Unlike writeBond, this method makes no length check on id.
        List<Value> array = new ArrayList<Value>();

        try {
            Value nameValue = getStringValueEx(name, 30);
            array.add(nameValue);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return FutureUtils.error(e);
        }

        array.add(ValueFactory.newBinary(id));
        array.add(newInteger(type));

        return writeRichPage("write_bond_ex",
                newArray(array), 0, null, 256);
    }

    @Override
    public Future<List<String>> readVersion() {
        // Keeps only the string elements of the reply, in order, and skips numbers or other types.
        // A non-array payload throws in asArrayValue.
        return readWithNoParam("read_version").map(new MapCallback<Value, List<String>>() {
			@Override
			public List<String> onResult(Value value) throws IOException {
				ArrayValue array = value.asArrayValue();

                List<String> versionArray = new ArrayList<String>();
                for (Value temp : array) {
                    if (temp instanceof StringValue) {
                        versionArray.add(temp.asStringValue().asString());
                    }
                }
                return versionArray;			
			}
		});
    }

    @Override
    public Future<Versions> readVersionEx() {
        // Chains on readVersion and leaves the interpretation of the list to Versions.from.
        return readVersion().map(new MapCallback<List<String>, Versions>() {
        	@Override
        	public Versions onResult(List<String> versions) throws IOException {
        		Versions vs = new Versions();
        		vs.from(versions);
        		return vs;
        	}
		});
    }

    /**
     * Null input and a null result from substring both become an empty string; otherwise the text
     * is shortened by substring.
     */
    static Value getStringValueEx(String str, int maxBytes) throws UnsupportedEncodingException {
        if (str == null) {
            return ValueFactory.newString("");
        }

        String realstr = substring(str, maxBytes);
        if (realstr == null) {
            return ValueFactory.newString("");
        }

        return ValueFactory.newString(realstr);
    }

    /**
     * Adds up the byte length of each char in the platform-default encoding, and at the first char
     * that would pass maxByte it appends ... and stops. The result can therefore exceed maxByte by
     * up to 3 bytes: with maxByte 4, abcdef becomes abcd..., which is 7 bytes.
     */
    public static String substring(String str, int maxByte) throws UnsupportedEncodingException {
        if (str == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        int len=0;
        for (char chr : chars) {
            len +=String.valueOf(chr).getBytes().length;

            if(len > maxByte){
                result.append("...");
                break;
            }
            result.append(chr);
        }
        return result.toString();
    }

    @Override
    public Future<Void> writeMessage(String number, String message,
                                     MessageType type, long flag, IProgress progress) {
        // Sends [type, number, message, current time in seconds]. number is cut near 40 bytes and
        // message near 160, each with ... appended when cut, and the whole array must pack into
        // 256 bytes.
        List<Value> array = new ArrayList<Value>();
        Value numberStr = null;
        Value messageStr = null;
        try {
            numberStr = getStringValueEx(number, 40);
            messageStr = getStringValueEx(message, 160);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return FutureUtils.error(e);
        }

        array.add(newInteger(type.getData()));
        array.add(numberStr);
        array.add(messageStr);

        // Seconds since the epoch, taken from the phone clock and packed as an integer.
        array.add(newInteger(System.currentTimeMillis() / 1000));

        return writeRichPage("write_msgs",
                newArray(array), flag, progress, 256);
    }

    @Override
    public Future<Void> writePassword(byte[] pwd, int status) {
        // The password must be exactly 4 bytes; it is sent as binary, followed by a constant 0.
        if (pwd == null || pwd.length != 4) {
            return FutureUtils.error(new Exception("Invalid param"));
        }

        List<Value> array = new ArrayList<Value>();
        array.add(newBinary(pwd));
        array.add(newInteger(0));

        return writeSinglePage("write_pwd",
                newArray(array));
    }

    @Override
    public Future<Void> writePayment(int total, Payment[] paymentList,
                                     int timestamp, long flag, IProgress progress) {
        Logger.e(TAG,"writePayment time " + timestamp);
        // Sends [total, timestamp], followed by each non-null payment's fields appended flat by
        // Payment.addToMsgpack. Null entries are skipped, and the packed value must fit in 340
        // bytes.
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(total));
        array.add(newInteger(timestamp));
        for (Payment p : paymentList) {
            if (p != null) {
                p.addToMsgpack(array);
            }
        }

        return writeRichPage("write_payment",
                newArray(array), flag, progress, 340);
    }

    @Override
    public Future<Void> writeWechatPaymentError(int value) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(value));
        return writeSinglePage(
                "write_we_payment_err",
                newArray(array));
    }

    /**
     * Throughput probe: writes sendSize zero bytes raw, with code 0 and an empty name. It then
     * resolves with bytes per second, computed as sendSize * 1000 divided by the elapsed
     * milliseconds, so 2000 bytes in 500 ms gives 4000.
     */
    @Override
    public Future<Integer> writeTestData(final int sendSize) {
        if (mBleDeviceManager == null) {
            return FutureUtils.error(new RuntimeException("invalid ble device"));
        }

        final Promise promise = new Promise();
        byte[] data = new byte[sendSize];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }

        final long startTimeMills = System.currentTimeMillis();
        mBleDeviceManager.writeCmd("", 0, data, new ICallback<Void>() {
            @Override
            public boolean onSucceed(Void value) {
                long endTimeMills = System.currentTimeMillis();
                int endSpeed = (int) (sendSize*1000 / (endTimeMills - startTimeMills));
                promise.resolve(endSpeed);
                return false;
            }

            @Override
            public void onFailed(Throwable throwable) {
                promise.reject(throwable);
            }
        });

        return returnFuture(promise);
    }

    @Override
    public Future<Void> writeExtendMessage(byte[] data, IProgress progress) {
        // Raw extend bytes are chunked under PACE_EXTENDS (code 248), up to 512 bytes. The
        // device's acknowledgement arrives in onNotification and ends in onSettingsReturn.
        return writeRichPageEx("PACE_EXTENDS", data, progress, 512);
    }

    @Override
    public Future<Void> writeFactoryTest(byte[] data, IProgress progress) {
        // Refused unless setFactoryTestMode(true) was called first. The same flag makes
        // onNotification forward raw bytes to onFactoryTestReturn.
        if (!mFactoryMode) {
            return FutureUtils.error(new RuntimeException("Not Factory Test Mode"));
        }
        return writeRichPageEx("factory_test", data, progress, 256);
    }

    @Override
    public Future<String> readWechatVerification(String brandid) {
        // Requests with [brandid] and no leading integer, through the rich-page path. Any
        // non-string payload, nil included, resolves to an empty string.
        ArrayList<Value> array = new ArrayList<Value>();
        array.add(newString(brandid));
        return readWithRichParam(
                "read_verification", -1, array).map(new MapCallback<Value, String>() {
			@Override
			public String onResult(Value value) throws IOException {
				if (value.isStringValue()) {
					return value.asStringValue().asString();
				}
				return "";
			}
		});
    }

    @Override
    public Future<WatchFaceIdList> readAllWatchfaceId() {
        // The payload is [currentId, id, id, ...]: element 0 becomes the current face and the rest
        // form the full list. A non-array payload returns an empty WatchFaceIdList with nothing
        // set.
        return readWithNoParam("read_allwatchid").map(new MapCallback<Value, WatchFaceIdList>() {
			@Override
			public WatchFaceIdList onResult(Value value) throws IOException {
				WatchFaceIdList result = new WatchFaceIdList();
				if (value.isArrayValue()) {
					List<Value> array = value.asArrayValue().list();
					if (array.size() > 0) {
						result.setCurrentWatchfaceId(array.get(0).asIntegerValue().asInt());
					}

					List<Integer> idlist = new ArrayList<Integer>();
					for (int i = 1; i < array.size(); i++) {
						idlist.add(array.get(i).asIntegerValue().asInt());
					}
					result.setAllWatchfaceId(idlist);
				}

				return result;
			}
		});
    }

    @Override
    public Future<Void> writeMusicRefresh() {
        // Starts a refresh with PERIOD_START; the results arrive as write_musicrefresh
        // acknowledgements, which are routed to onMusicRefreshResult.
        return writeMusicRefresh(MusicRefreshPeriod.PERIOD_START);
    }

    @Override
    public Future<Void> writeMusicRefresh(MusicRefreshPeriod period) {
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(period.getData()));
        return writeSinglePage("write_musicrefresh",
                newArray(array));
    }

    @Override
    public Future<Void> writeStorageSync(int total, int length,
                                         StoragySyncType type) {
        // Sends [total, length, type code]. The device answers with noti_sync_resp, and
        // onNotification forwards only the GPS type.
        List<Value> array = new ArrayList<Value>();

        array.add(newInteger(total));
        array.add(newInteger(length));
        array.add(newInteger(type.getData()));

        return writeSinglePage("write_sto_sync",
                newArray(array));
    }

    /**
     * Track and artist names are decoded from raw bytes as GB2312; if the platform lacks that
     * charset, the text becomes empty.
     */
    private String getMusicStr(StringValue strValue) {
        byte[] bytes = strValue.asByteArray();
        String rtnStr = "";

        try {
            rtnStr = new String(bytes, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            rtnStr = "";
        }

        return rtnStr;
    }

    @Override
    public Future<List<PaceMusic>> readMusicList(IProgress progress) {
        // Page 0 is requested as [62, 0, 0, 0].
        List<Value> array = new ArrayList<Value>();
        array.add(newInteger(0));
        array.add(newInteger(0));
        Future<Value> future = readAlvalinPages("read_musiclist",
                array, 0, progress);

        return future.map(new MapCallback<Value, List<Value>>() {
			@Override
			public List<Value> onResult(Value value) throws IOException {
				ArrayValue arrayvalue = value.asArrayValue();
                List<Value> packages = new ArrayList<>();

                // Element 0 holds the first reply's header items and is skipped. In every later
                // page, each nested array is one track.
                for (int i = 0; i < arrayvalue.size(); i++) {
                    if (i != 0) {
                        ArrayValue packageArray = arrayvalue.get(i).asArrayValue();
                        if (packageArray == null || packageArray.size() <= 0) {
                            continue;
                        }

                        for (int index = 0; index < packageArray.size(); index++) {
                            if (packageArray.get(index).isArrayValue()) {
                                packages.add(packageArray.get(index));
                            }
                        }
                    }
                }

                return packages;
			}
		}).map(new MapCallback<List<Value>, List<PaceMusic>>() {
			@Override
			public List<PaceMusic> onResult(List<Value> arrayList) throws IOException {
                List<PaceMusic> musicList = new ArrayList<>();
                for (Value value : arrayList) {
                    if (value.isArrayValue()) {
                        List<Value> array = value.asArrayValue().list();
                        // A track needs [name, artist, fileSize, id], and shorter entries are
                        // skipped; fileSize is narrowed from long to int.
                        if (array.size() < 4) {
                            continue;
                        }

                        PaceMusic music = new PaceMusic();
                        StringValue str = array.get(0).asStringValue();
                        music.setMusicName(getMusicStr(str));
                        str = array.get(1).asStringValue();
                        music.setArtistName(getMusicStr(str));

                        music.setFileSize((int) (array.get(2).asIntegerValue()
                                .asLong()));
                        music.setId(array.get(3).asIntegerValue().asInt());
                        musicList.add(music);
                    }
                }
                return musicList;
			}
		});
    }

    @Override
    public Future<DeviceInfos> readDeviceInfos() {
        // Machine type, serial and brand are each optional by position. A missing element leaves
        // its field unset, but a present element that is not a string throws.
        return readWithNoParam("read_devinfos").map(new MapCallback<Value, DeviceInfos>() {
			@Override
			public DeviceInfos onResult(Value value) throws IOException {
				DeviceInfos result = new DeviceInfos();
                if (value.isArrayValue()) {
                    List<Value> array = value.asArrayValue().list();
                    if (array.size() > 0) {
                        result.setMachineType(array.get(0).asStringValue().asString());
                    }
                    if (array.size() > 1) {
                        result.setSn(array.get(1).asStringValue().asString());
                    }
                    if (array.size() > 2) {
                        result.setBrandName(array.get(2).asStringValue().asString());
                    }
                }

                return result;			
			}
		});
    }
 	@Override
 	public Future<Boolean> readBondState() {
 		// Only the integer 1 counts as bonded. Every other integer gives false, and a non-integer
 		// payload throws.
 		return readWithNoParam("read_bondstate").map(new MapCallback<Value, Boolean>() {
			@Override
			public Boolean onResult(Value value) {
 				return value.asIntegerValue().asInt() == 1;
			}
		});
 	}

    @Override
    public int getMaxSendSize() {
        // Without a manager the size falls back to 20, which gives 18-byte chunks in
        // writeRichPageInner.
        if (mBleDeviceManager == null) {
            return 20;
        }
        return mBleDeviceManager.getMaxSendSize();
    }

    @Override
    public boolean isFactoryTestMode() {
        return mFactoryMode;
    }

    @Override
    public void setFactoryTestMode(boolean factoryTestMode) {
        // This only sets the local flag; nothing is sent to the device.
        mFactoryMode = factoryTestMode;
    }
}
