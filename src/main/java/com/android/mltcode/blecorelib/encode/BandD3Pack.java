/*
 * Builds and parses Band D3 frames. Every pack method ends in pack, which wraps a command byte and
 * payload with head, flag, length and checksum; packParts first splits long payloads into numbered
 * frames. Incoming bytes go through isFrame, then unpack turns a report frame into a Callback
 * holding a bean: bind result, daily totals, a night's sleep or a heart rate. The class keeps no
 * state between calls.
 */
package com.android.mltcode.blecorelib.encode;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BindResult;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.HeartrateBean;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.SportsBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.Callback;
import com.android.mltcode.blecorelib.mode.CallbackMode;
import com.android.mltcode.blecorelib.mode.ResultMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Band D3 协议的帧：
 * <pre>
 * 0xAE | 标志 | 数据长度 n | 指令 | 数据 n 字节 | 校验（前面各字节之和的低 8 位）
 * </pre>
 * 标志 FLAG_REPLY：要求手环应答；FLAG_ACK：手环的应答帧，数据第一字节为结果（ResultMode 的序号）。
 * 多字节整数高位在前。数据超过 MAX_PART 的消息拆成多帧，每帧数据前加序号与总帧数。
 * 手环上报的数据帧（不带 FLAG_ACK）：
 * <ul>
 * <li>CMD_BIND：结果</li>
 * <li>CMD_SPORT_DATA：年-2000、月、日、步数(4)、距离米(4)、卡路里(4)</li>
 * <li>CMD_SLEEP_DATA：醒来那天的年-2000、月、日，入睡时、分，醒来时、分，深睡、浅睡、清醒分钟(各 2)，
 * 段数 k，k 段的起始时、分与结束时、分（晚于醒来时刻的为前一天）</li>
 * <li>CMD_HEART_RATE_DATA：年-2000、月、日、时、分、心率</li>
 * </ul>
 */
public class BandD3Pack {
    public static final byte HEAD = (byte) 0xAE;
    public static final int FLAG_REPLY = 0x01;
    public static final int FLAG_ACK = 0x02;
    /**
     * Data bytes per part in packParts, on top of the head, index and total bytes.
     */
    private static final int MAX_PART = 12;

    public static final int CMD_DATA_REQUEST = 0x01;
    public static final int CMD_BIND = 0x02;
    public static final int CMD_UNBIND = 0x03;
    public static final int CMD_SYS_TIME = 0x04;
    public static final int CMD_PERSON = 0x05;
    public static final int CMD_SPORT_TARGET = 0x06;
    public static final int CMD_ALARM = 0x07;
    public static final int CMD_ALARM_VIBRATION = 0x08;
    public static final int CMD_LONGSIT = 0x09;
    public static final int CMD_NOT_REMIND = 0x0A;
    public static final int CMD_BRIGHT_SCREEN = 0x0B;
    public static final int CMD_DISPLAY = 0x0C;
    public static final int CMD_FIND_DEVICE = 0x0D;
    public static final int CMD_HEART_RATE_ALARM = 0x0E;
    public static final int CMD_HEART_RATE_ALL_DAY = 0x0F;
    public static final int CMD_MSG_SWITCH = 0x10;
    public static final int CMD_NOTIFICATION = 0x11;
    public static final int CMD_RESET = 0x12;
    public static final int CMD_TIME_PAGE = 0x13;
    public static final int CMD_VIBRATE = 0x14;
    public static final int CMD_VIBRATE_LEVEL = 0x15;
    public static final int CMD_WRIST = 0x16;
    public static final int CMD_TAKE_PHOTO = 0x17;
    public static final int CMD_RESPONSE = 0x18;
    /** 同步指令（32..41）经 SyncCmdQueue 逐条发送 */
    public static final int CMD_SYNC = 0x20;
    public static final int CMD_SPORT_DATA = 0x21;
    public static final int CMD_SLEEP_DATA = 0x22;
    public static final int CMD_HEART_RATE_DATA = 0x23;

    /**
     * Frame size is payload plus five. Example: pack(CMD_FIND_DEVICE, true) gives AE 01 00 0D BC,
     * since 0xAE + 0x01 + 0x0D = 0xBC.
     */
    public byte[] pack(int cmd, boolean result, byte... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = HEAD;
        // Only FLAG_REPLY or 0 is written; no pack path sets FLAG_ACK.
        frame[1] = (byte) (result ? FLAG_REPLY : 0);
        // Only the low 8 bits of the length are kept, so a 300-byte payload is labelled 44; long
        // data goes through packParts instead.
        frame[2] = (byte) data.length;
        frame[3] = (byte) cmd;
        System.arraycopy(data, 0, frame, 4, data.length);
        // The checksum covers every earlier byte, head included.
        frame[frame.length - 1] = sum(frame, frame.length - 1);
        return frame;
    }

    /**
     * 拆成多帧，每帧数据为：序号、总帧数、至多 MAX_PART 字节
     */
    private ArrayList<byte[]> packParts(int cmd, byte[] data, boolean result, byte... head) {
        ArrayList<byte[]> frames = new ArrayList<>();
        // Ceiling division with a floor of one part, so empty data still yields one frame.
        // Example: 25 bytes give (25 + 11) / 12 = 3 parts of 12, 12 and 1 bytes.
        int total = Math.max(1, (data.length + MAX_PART - 1) / MAX_PART);
        for (int i = 0; i < total; i++) {
            byte[] part = Arrays.copyOfRange(data, i * MAX_PART, Math.min(data.length, (i + 1) * MAX_PART));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Any head bytes come first in every part, then index, total and the slice.
            out.write(head, 0, head.length);
            // write keeps only the low 8 bits, so index and total wrap past 255; the index counts
            // from 0.
            out.write(i);
            out.write(total);
            out.write(part, 0, part.length);
            frames.add(pack(cmd, result, out.toByteArray()));
        }
        return frames;
    }

    /**
     * Unsigned sum of the bytes, cast to byte, so the result is the sum modulo 256.
     */
    private static byte sum(byte[] frame, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += frame[i] & 0xff;
        }
        return (byte) sum;
    }

    /**
     * Big-endian: 1000 becomes 00 00 03 E8.
     */
    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Flag i goes to bit i, using only each entry's lowest bit. Example: {1,0,1,0,0,0,0} gives
     * 0b101 = 5.
     */
    private static byte repeatBits(byte[] repeat) {
        int bits = 0;
        for (int i = 0; i < repeat.length; i++) {
            bits |= (repeat[i] & 1) << i;
        }
        return (byte) bits;
    }

    public byte[] packDataRequest(byte type, boolean result) {
        return pack(CMD_DATA_REQUEST, result, type);
    }

    /**
     * Payload: mark length, mark bytes, then name bytes with no length of their own, so the name
     * runs to the end; both are UTF-8.
     */
    public byte[] packBindDevice(String mark, String name, boolean result) {
        byte[] markBytes = mark.getBytes(StandardCharsets.UTF_8);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(markBytes.length);
        out.write(markBytes, 0, markBytes.length);
        out.write(nameBytes, 0, nameBytes.length);
        return pack(CMD_BIND, result, out.toByteArray());
    }

    public byte[] packUnbindDevice(boolean code, boolean result) {
        return pack(CMD_UNBIND, result, (byte) (code ? 1 : 0));
    }

    /**
     * Sends the phone's current local time, one byte each: year minus 2000, month counted from 1
     * since Calendar months start at 0, day, hour, minute, second.
     */
    public byte[] packSysTime(boolean result) {
        Calendar c = Calendar.getInstance();
        return pack(CMD_SYS_TIME, result, (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND));
    }

    /**
     * Each value is cut to its low byte, so a height of 300 goes out as 44.
     */
    public byte[] packPersonInfo(int sex, int age, int walkUnit, int height, int weight, boolean result) {
        return pack(CMD_PERSON, result, (byte) sex, (byte) age, (byte) walkUnit, (byte) height, (byte) weight);
    }

    /**
     * The target goes out as four big-endian bytes.
     */
    public byte[] packSportTarget(int value, boolean result) {
        return pack(CMD_SPORT_TARGET, result, int32(value));
    }

    /**
     * The same command with an empty payload asks the band for the value; every packRead method
     * follows this pattern.
     */
    public byte[] packReadSportTarget(boolean result) {
        return pack(CMD_SPORT_TARGET, result);
    }

    public byte[] packReadPersonInfo(boolean result) {
        return pack(CMD_PERSON, result);
    }

    /**
     * Three bytes per alarm, hour, minute and repeat mask, all in one frame; the vibration time is
     * left out.
     */
    public byte[] packAlarmInfo(List<Alarm> list, boolean result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Alarm alarm : list) {
            out.write(alarm.getHour());
            out.write(alarm.getMunite());
            out.write(repeatBits(alarm.getRepeat()));
        }
        return pack(CMD_ALARM, result, out.toByteArray());
    }

    public byte[] packReadAlarmInfo(boolean result) {
        return pack(CMD_ALARM, result);
    }

    /**
     * Four bytes per alarm split over 12-byte parts, so three alarms fit each frame. Example: five
     * alarms give 20 bytes and two frames.
     */
    public ArrayList<byte[]> packAlarmInfoSetVibration(List<Alarm> list, boolean result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Alarm alarm : list) {
            out.write(alarm.getHour());
            out.write(alarm.getMunite());
            out.write(repeatBits(alarm.getRepeat()));
            out.write(alarm.getVibrationTime());
        }
        return packParts(CMD_ALARM_VIBRATION, out.toByteArray(), result);
    }

    public byte[] packReadAlarmInfoSetVibration(boolean result) {
        return pack(CMD_ALARM_VIBRATION, result);
    }

    /**
     * Seven bytes; the duration is two bytes high first, so 90 goes out as 00 5A.
     */
    public byte[] packLongsit(Longsit longsit, boolean result) {
        return pack(CMD_LONGSIT, result, (byte) longsit.getStartHour(), (byte) longsit.getStartMin(),
                (byte) longsit.getEndHour(), (byte) longsit.getEndMin(), (byte) (longsit.getDuration() >> 8),
                (byte) longsit.getDuration(), repeatBits(longsit.getRepeat()));
    }

    public byte[] packReadLongsit(boolean result) {
        return pack(CMD_LONGSIT, result);
    }

    public byte[] packNotRemind(NotRemind notRemind, boolean result) {
        return pack(CMD_NOT_REMIND, result, (byte) notRemind.getStartHour(), (byte) notRemind.getStartMin(),
                (byte) notRemind.getEndHour(), (byte) notRemind.getEndMin());
    }

    public byte[] packReadNotRemind(boolean result) {
        return pack(CMD_NOT_REMIND, result);
    }

    public byte[] packBrightScreenSwitch(int mode, boolean result) {
        return pack(CMD_BRIGHT_SCREEN, result, (byte) mode);
    }

    public byte[] packReadBrightScreenSwitch(boolean result) {
        return pack(CMD_BRIGHT_SCREEN, result);
    }

    /**
     * Two status bytes high first, then the DisplayMode ordinal of each item; enabled, display and
     * index are not sent.
     */
    public byte[] packDisplay(short status, List<DisplayItem> list, boolean result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(status >> 8);
        out.write(status);
        for (DisplayItem item : list) {
            out.write(item.getDisplayMode().ordinal());
        }
        return pack(CMD_DISPLAY, result, out.toByteArray());
    }

    public byte[] packReadDisplay(boolean result) {
        return pack(CMD_DISPLAY, result);
    }

    public byte[] packFindDevice(boolean result) {
        return pack(CMD_FIND_DEVICE, result);
    }

    public byte[] packHeartRateAlarm(int mode, int at, boolean result) {
        return pack(CMD_HEART_RATE_ALARM, result, (byte) mode, (byte) at);
    }

    public byte[] packReadHeartRateAlarm(boolean result) {
        return pack(CMD_HEART_RATE_ALARM, result);
    }

    public byte[] packHeartRateAllDay(int mode, int at, boolean result) {
        return pack(CMD_HEART_RATE_ALL_DAY, result, (byte) mode, (byte) at);
    }

    public byte[] packReadHeartRateAllDay(boolean result) {
        return pack(CMD_HEART_RATE_ALL_DAY, result);
    }

    /**
     * Two bytes per switch, MessageMode ordinal then SwithMode ordinal, all in one frame.
     */
    public byte[] packMessagePushSwitch(List<MsgSwith> list, boolean result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (MsgSwith swith : list) {
            out.write(swith.getMode().ordinal());
            out.write(swith.getSwith().ordinal());
        }
        return pack(CMD_MSG_SWITCH, result, out.toByteArray());
    }

    public byte[] packReadMsgSwitchState(boolean result) {
        return pack(CMD_MSG_SWITCH, result);
    }

    /**
     * The UTF-8 message is split into 12-byte slices, each after the mode byte; a slice boundary
     * can fall inside a multi-byte character. Example: 30 bytes make 3 frames whose data start
     * with mode, i, 3.
     */
    public ArrayList<byte[]> packNotification(int mode, String msg, boolean result) {
        return packParts(CMD_NOTIFICATION, msg.getBytes(StandardCharsets.UTF_8), result, (byte) mode);
    }

    public byte[] packResetFactory(int mode, boolean result) {
        return pack(CMD_RESET, result, (byte) mode);
    }

    /**
     * One style byte per item, in list order.
     */
    public byte[] packTimePage(List<TimeStyleItem> list, boolean result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TimeStyleItem item : list) {
            out.write(item.getStyle());
        }
        return pack(CMD_TIME_PAGE, result, out.toByteArray());
    }

    public byte[] packReadTimePage(boolean result) {
        return pack(CMD_TIME_PAGE, result);
    }

    public byte[] packVibrate(int mode, int modeDev, boolean result) {
        return pack(CMD_VIBRATE, result, (byte) mode, (byte) modeDev);
    }

    public byte[] packReadVibrate(boolean result) {
        return pack(CMD_VIBRATE, result);
    }

    public byte[] packVibrateLevel(int level, boolean result) {
        return pack(CMD_VIBRATE_LEVEL, result, (byte) level);
    }

    public byte[] packWrist(int mode, int modeDev, boolean result) {
        return pack(CMD_WRIST, result, (byte) mode, (byte) modeDev);
    }

    public byte[] packReadWrist(boolean result) {
        return pack(CMD_WRIST, result);
    }

    public byte[] packTakePhotoState(byte state, boolean result) {
        return pack(CMD_TAKE_PHOTO, result, state);
    }

    public byte[] packResponse(byte code, byte mode, boolean result) {
        return pack(CMD_RESPONSE, result, code, mode);
    }

    public byte[] packSyncRealData(int start, int type, boolean result) {
        return pack(CMD_SYNC, result, (byte) start, (byte) type);
    }

    /**
     * Same request with start 0.
     */
    public byte[] packSyncRealDataType(int type, boolean result) {
        return packSyncRealData(0, type, result);
    }

    /**
     * Sends any command byte with the given arguments in one frame; null arguments give an empty
     * payload.
     */
    public byte[] packTestCommand(byte code, byte[] args, boolean result) {
        return pack(code, result, args == null ? new byte[0] : args);
    }

    /**
     * Like packTestCommand but split by packParts with no head byte, so null arguments still give
     * one frame with data 00 01.
     */
    public ArrayList<byte[]> packList(byte code, byte[] args, boolean result) {
        return packParts(code, args == null ? new byte[0] : args, result);
    }

    /**
     * 校验帧头、长度与校验和
     */
    public static boolean isFrame(byte[] frame) {
        // The length test runs first, so frame[2] and the last byte are read only when five or
        // more bytes exist; the length byte must match the size exactly, so extra trailing bytes
        // fail.
        return frame != null && frame.length >= 5 && frame[0] == HEAD && frame.length == (frame[2] & 0xff) + 5
                && frame[frame.length - 1] == sum(frame, frame.length - 1);
    }

    /**
     * 手环上报的数据帧解成 Callback；不认识的帧返回 null
     */
    public Callback unpack(byte[] frame) {
        // d is the payload between command and checksum; frame must hold at least five bytes,
        // which isFrame checks.
        byte[] d = Arrays.copyOfRange(frame, 4, frame.length - 1);
        // Only the command byte picks the case; the flag byte is not read.
        switch (frame[3]) {
            case CMD_BIND:
                // The result byte indexes ResultMode.values(); a byte outside that range throws
                // ArrayIndexOutOfBoundsException.
                return new Callback(CallbackMode.BIND_RESULT, new BindResult(ResultMode.values()[d[0]]));
            case CMD_SPORT_DATA:
                // Date in bytes 0 to 2, then steps, distance and calories as big-endian ints at 3,
                // 7 and 11, so 15 payload bytes are needed.
                return new Callback(CallbackMode.SPORTS_DATA,
                        new SportsBean(date(d), int32(d, 3), int32(d, 7), int32(d, 11)));
            case CMD_SLEEP_DATA:
                return new Callback(CallbackMode.SLEEP_DATA, sleep(d));
            case CMD_HEART_RATE_DATA:
                // The rate is payload byte 5, unsigned, so 0xB4 reads as 180; the date and time
                // before it are dropped.
                return new Callback(CallbackMode.HEART_RATE, new HeartrateBean(d[5] & 0xff));
            default:
                return null;
        }
    }

    private static SleepBean sleep(byte[] d) {
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, so after set the calendar is midnight of the wake-up date in
        // the default time zone.
        day.clear();
        day.set(2000 + (d[0] & 0xff), (d[1] & 0xff) - 1, d[2] & 0xff);
        // The wake time is taken as is, with no bound; it then serves as the bound for every other
        // clock time.
        long end = clock(day, d[5], d[6], Long.MAX_VALUE);
        List<Sleep> list = new ArrayList<>();
        // d[13] counts the segments; each takes four bytes starting at index 14.
        for (int i = 0, at = 14; i < (d[13] & 0xff); i++, at += 4) {
            list.add(new Sleep(clock(day, d[at], d[at + 1], end), clock(day, d[at + 2], d[at + 3], end)));
        }
        // Durations sit at bytes 7, 9 and 11 for deep, light and awake.
        return new SleepBean(date(d), clock(day, d[3], d[4], end), end, duration(d, 7), duration(d, 9),
                duration(d, 11), list);
    }

    /**
     * 当天的时刻（毫秒）；晚于 latest 的算前一天
     */
    private static long clock(Calendar day, byte hour, byte minute, long latest) {
        // Example: with a wake time of 07:00, a start of 23:30 lands after it, so 24 hours are
        // taken off and it falls on the evening before.
        long time = day.getTimeInMillis() + ((hour & 0xff) * 60L + (minute & 0xff)) * 60000L;
        return time > latest ? time - 24 * 3600000L : time;
    }

    private static String duration(byte[] d, int at) {
        // Two bytes high first, in minutes; 0x01 0x2C is 300 minutes and gives "5:0".
        int minutes = ((d[at] & 0xff) << 8) | (d[at + 1] & 0xff);
        return minutes / 60 + ":" + minutes % 60;
    }

    /**
     * The year byte is read unsigned plus 2000; the month is padded to two digits, the day is not.
     */
    private static String date(byte[] d) {
        return (2000 + (d[0] & 0xff)) + "-" + String.format("%02d", d[1] & 0xff) + "-" + (d[2] & 0xff);
    }

    /**
     * Big-endian read of four bytes from at, the reverse of int32(int).
     */
    private static int int32(byte[] d, int at) {
        return ((d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
    }
}
