/*
 * Defines the message bodies of the heart-rate and breathing monitor on top of DataPacket's
 * framing. createBody makes an empty PacketBody for a received message type, and PacketBody.decode
 * turns that body into the matching response class. Request classes build their bodies in getBytes
 * with ByteBuffer's default big-endian order. Response classes that extend BaseRspPack read their
 * fields only when rspCode is 0, and otherwise keep their defaults.
 */
package com.pelrerex.sdk.core.heartbreath;

import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 心率呼吸监测设备的数据包（帧格式见 DataPacket）。消息类型与内容（多字节为大端序，响应内容在结果码之后）：
 * 0x01 登录 LoginReq；0x02 版本 → 长度 1 + ASCII；0x21 自动采集 AutoStartReq；0x30 停止采集；0x31 开始采集；
 * 0x40 电量 → 百分比 1、电压 2（毫伏）；0x42 采集状态 → 1；0x50 记录概要 → 个数 1，每条开始时间 4、记录数 2；
 * 0x51 记录详情 DetailReq → 点数 1，每点心率、呼吸率、状态、状态值各 1；0x60/0x62 开始/停止实时数据，
 * 设备上报 0x61（帧类型 2）状态、心率、呼吸率、状态值各 1；0x70/0x72 开始/停止原始数据，设备上报 0x71（帧类型 2）
 * 采样数 1，之后心跳采样与呼吸采样各若干个 2 字节；0x80 环境 → 温度 2（0.1 ℃）、湿度 1；0x52/0x53 升级概要/数据。
 */
public class HeartBreathDevicePacket extends DataPacket {

    @Override
    protected BasePacketBody createBody(byte msgType) {
        // Only the message type is known at this point; the content starts as null.
        return new PacketBody(msgType, null);
    }

    public static class PacketBody extends BasePacketBody {

        public PacketBody(byte type, BasePacket content) {
            super(type, content);
        }

        @Override
        protected BasePacket decode(byte frameType, ByteBuffer body) {
            // Picks the decoder by message type; frameType is not consulted in these cases, and
            // unlisted types fall back to the base decoder.
            switch (type) {
                case 0x61:
                    return new RealTimeRsp(body);
                case 0x71:
                    return new OriginalRsp(body);
                case 0x02:
                    return new VersionRsp(body);
                case 0x40:
                    return new PowerRsp(body);
                case 0x42:
                    return new CollectStatusRsp(body);
                case 0x50:
                    return new SummaryRsp(body);
                case 0x51:
                    return new DetailRsp(body);
                case 0x80:
                    return new EnvironmentRsp(body);
                default:
                    return super.decode(frameType, body);
            }
        }
    }

    /**
     * 登录：用户编号、UTC 秒、时区秒
     */
    public static class LoginReq extends BasePacket {
        private final int userId;
        private final int time;
        private final int timeZone;

        public LoginReq(int userId, int time, int timeZone) {
            this.userId = userId;
            this.time = time;
            this.timeZone = timeZone;
        }

        @Override
        public byte[] getBytes() {
            // Three big-endian ints in 12 bytes, so userId 1 and time 0x5F000000 give 00 00 00 01
            // 5F 00 00 00, followed by the four zone bytes.
            return ByteBuffer.allocate(12).putInt(userId).putInt(time).putInt(timeZone).array();
        }
    }

    /**
     * 自动采集：开关、开始时分、结束时分
     */
    public static class AutoStartReq extends BasePacket {
        private final byte[] body;

        public AutoStartReq(boolean enable, int startHour, int startMinute, int stopHour, int stopMinute) {
            // Each value keeps only its low byte, so 300 would be sent as 44.
            body = new byte[]{(byte) (enable ? 1 : 0), (byte) startHour, (byte) startMinute, (byte) stopHour, (byte) stopMinute};
        }

        @Override
        public byte[] getBytes() {
            // Returns the same array on every call, so a caller that changes it also changes the
            // request.
            return body;
        }
    }

    /**
     * 查询开始时间为 startTime 的记录从 index 起的 count 个点
     */
    public static class DetailReq extends BasePacket {
        private final int startTime;
        private final short index;
        private final byte count;

        public DetailReq(int startTime, short index, byte count) {
            this.startTime = startTime;
            this.index = index;
            this.count = count;
        }

        @Override
        public byte[] getBytes() {
            // Seven bytes: a 4-byte start time, a 2-byte index and a 1-byte count; index 200 with
            // count 50 ends in 00 C8 32.
            return ByteBuffer.allocate(7).putInt(startTime).putShort(index).put(count).array();
        }
    }

    public static class VersionRsp extends BaseRspPack {
        public String version;

        public VersionRsp(ByteBuffer body) {
            super(body);
            if (rspCode == 0) {
                // The length prefix is read as unsigned, so up to 255 bytes of text can follow;
                // with a non-zero response code, version stays null.
                byte[] text = new byte[body.get() & 0xFF];
                body.get(text);
                version = new String(text, StandardCharsets.US_ASCII);
            }
        }
    }

    public static class PowerRsp extends BaseRspPack {
        public int quantity;
        public int voltage;

        public PowerRsp(ByteBuffer body) {
            super(body);
            if (rspCode == 0) {
                quantity = body.get() & 0xFF;
                // The percentage is one unsigned byte and the voltage an unsigned short, so 0x9C
                // 0x40 reads as 40000, not -25536.
                voltage = body.getShort() & 0xFFFF;
            }
        }
    }

    public static class CollectStatusRsp extends BaseRspPack {
        public byte status;

        public CollectStatusRsp(ByteBuffer body) {
            super(body);
            if (rspCode == 0) {
                // Kept as a signed byte without masking; it stays 0 when the response code is
                // non-zero.
                status = body.get();
            }
        }
    }

    public static class SummaryRsp extends BaseRspPack {
        /**
         * Empty by default, so code that loops over the arrays sees zero records when the response
         * code is non-zero.
         */
        public int[] startTimes = new int[0];
        public int[] recordCounts = new int[0];

        public SummaryRsp(ByteBuffer body) {
            super(body);
            if (rspCode == 0) {
                // The count is an unsigned byte (0-255), and each entry takes six bytes: a 4-byte
                // start time and a 2-byte unsigned record count, where 0xFF 0xFF reads as 65535.
                int count = body.get() & 0xFF;
                startTimes = new int[count];
                recordCounts = new int[count];
                for (int i = 0; i < count; i++) {
                    startTimes[i] = body.getInt();
                    recordCounts[i] = body.getShort() & 0xFFFF;
                }
            }
        }
    }

    /**
     * 每点：心率、呼吸率、状态、状态值
     */
    public static class DetailRsp extends BaseRspPack {
        public int[][] points = new int[0][];

        public DetailRsp(ByteBuffer body) {
            super(body);
            if (rspCode == 0) {
                // The point count is one unsigned byte and each point is four unsigned bytes, so
                // three points need 13 bytes after the result code.
                points = new int[body.get() & 0xFF][];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new int[]{body.get() & 0xFF, body.get() & 0xFF, body.get() & 0xFF, body.get() & 0xFF};
                }
            }
        }
    }

    /**
     * 设备主动上报的实时数据（无结果码）
     */
    public static class RealTimeRsp extends BasePacket {
        public final int status;
        public final int heartRate;
        public final int breathRate;
        public final int statusValue;

        public RealTimeRsp(ByteBuffer body) {
            // Reads four bytes directly, with no result code before them, each as a value from 0
            // to 255.
            status = body.get() & 0xFF;
            heartRate = body.get() & 0xFF;
            breathRate = body.get() & 0xFF;
            statusValue = body.get() & 0xFF;
        }
    }

    /**
     * 设备主动上报的原始采样（无结果码）
     */
    public static class OriginalRsp extends BasePacket {
        public final int[] heart;
        public final int[] breath;

        public OriginalRsp(ByteBuffer body) {
            // Heart samples come as one block and breath samples as a second block, not
            // interleaved. Samples are signed, so 0xFF 0xFE is -2, and a count of 2 takes 1 + 4 +
            // 4 bytes.
            int count = body.get() & 0xFF;
            heart = new int[count];
            breath = new int[count];
            for (int i = 0; i < count; i++) {
                heart[i] = body.getShort();
            }
            for (int i = 0; i < count; i++) {
                breath[i] = body.getShort();
            }
        }
    }

    public static class EnvironmentRsp extends BaseRspPack {
        public float temperature;
        public int humidity;

        public EnvironmentRsp(ByteBuffer body) {
            super(body);
            if (rspCode == 0) {
                // Signed tenths of a degree: 0x00 0xFA is 25.0 and 0xFF 0xCE is -5.0; humidity is
                // one unsigned byte.
                temperature = body.getShort() / 10f;
                humidity = body.get() & 0xFF;
            }
        }
    }

    /**
     * 固件版本：主版本、次版本
     */
    public static class Version {
        public final byte major;
        public final byte minor;

        public Version(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }
    }

    /**
     * 升级概要：原版本、目标版本、固件长度、超级码、分发码
     */
    public static class UpdateSummary extends BaseUpdateSummary {
        public final Version source;
        public final Version target;
        public final int length;
        public final int superCode;
        public final int distributionCode;

        public UpdateSummary(Version source, Version target, int length, int superCode, int distributionCode) {
            this.source = source;
            this.target = target;
            this.length = length;
            this.superCode = superCode;
            this.distributionCode = distributionCode;
        }

        @Override
        public byte[] getBytes() {
            // Sixteen bytes in all: four version bytes (source major and minor, then target major
            // and minor) followed by three big-endian ints.
            return ByteBuffer.allocate(16).put(source.major).put(source.minor).put(target.major).put(target.minor)
                    .putInt(length).putInt(superCode).putInt(distributionCode).array();
        }
    }
}
