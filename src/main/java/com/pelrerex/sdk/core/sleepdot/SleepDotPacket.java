/*
 * Extends the generic BLE frame codec with this device's message bodies. Request classes serialize
 * fixed-layout payloads in getBytes, using freshly allocated ByteBuffers, which are big-endian by
 * default. PacketBody.decode picks a response class by message type and parses the buffer in that
 * class's constructor. Each response constructor passes the buffer to BaseRspPack, which sets
 * rspCode, and reads its own fields only when rspCode is 0, so failed responses keep Java
 * defaults. Reads advance the shared buffer, so the order of get calls must match the wire layout.
 */
package com.pelrerex.sdk.core.sleepdot;

import com.pelrerex.sdk.manager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 深睡仪数据包（帧格式见 DataPacket）。消息类型与内容（多字节为大端序，响应内容在结果码之后）：
 * 0x10 时间同步 SetTimeSyncReq；0x11 设备信息 → DeviceInfoRsp；0x12 版本 → DevVerInfoRsp；
 * 0x20 用户设置 SetUserCfgReq；0x21 自动采集设置 SetSleepCfgReq；0x30 停止采集；0x40 电量 → DevicePowerRsp；
 * 0x41 睡眠状态 → SleepStatusRsp（设备也会主动上报）；0x42 采集状态 → CollectStatusRsp；
 * 0x50 历史概要 HistoryQueryReq → HistoryQueryRsp；0x51 历史详情 HistoryDetailQueryReq → HistoryDetailQueryRsp；
 * 0x52 升级概要 UpdateSummary；0x53 升级数据 DataPacket.UpdateDetail。
 */
public class SleepDotPacket extends DataPacket {

	/**
	 * Each body created here is a PacketBody with null content, which ties this packet type to the
	 * decode switch below.
	 */
	@Override
	protected BasePacketBody createBody(byte msgType) {
		return new PacketBody(msgType, null);
	}

	public static class PacketHead extends BasePacketHead {
	}

	public static class PacketBody extends BasePacketBody {

		public PacketBody(byte type, BasePacket content) {
			super(type, content);
		}

		@Override
		protected BasePacket decode(byte frameType, ByteBuffer body) {
			// The switch uses the body's own type field. frameType is only passed on to the
			// fallback.
			switch (type) {
				case 0x41:
					return new SleepStatusRsp(body);
				case 0x11:
					return new DeviceInfoRsp(body);
				case 0x12:
					return new DevVerInfoRsp(body);
				case 0x40:
					return new DevicePowerRsp(body);
				case 0x42:
					return new CollectStatusRsp(body);
				case 0x50:
					return new HistoryQueryRsp(body);
				case 0x51:
					return new HistoryDetailQueryRsp(body);
				default:
					// Message types without a case here, including those that only send a request,
					// go to the base decoder.
					return super.decode(frameType, body);
			}
		}
	}

	private static String readString(ByteBuffer body) {
		// The length prefix is read as an unsigned byte, so strings can run up to 255 characters;
		// a prefix of 0x0A reads the next ten bytes. If fewer bytes remain, ByteBuffer throws
		// BufferUnderflowException.
		byte[] text = new byte[body.get() & 0xFF];
		body.get(text);
		return new String(text, StandardCharsets.US_ASCII);
	}

	/**
	 * 用户设置：用户编号
	 */
	public static class SetUserCfgReq extends BasePacket {
		public final int userId;

		public SetUserCfgReq(int userId) {
			this.userId = userId;
		}

		@Override
		public byte[] getBytes() {
			// The payload is exactly the 4-byte big-endian user id; for example, 1 becomes 00 00
			// 00 01.
			return ByteBuffer.allocate(4).putInt(userId).array();
		}
	}

	/**
	 * 时间同步：UTC 秒、时区秒、夏令时标志与夏令时偏移秒
	 */
	public static class SetTimeSyncReq extends BasePacket {
		public final int time;
		public final int timeZone;
		public final byte dst;
		public final int dstOffset;

		public SetTimeSyncReq(int time, int timeZone, byte dst, int dstOffset) {
			this.time = time;
			this.timeZone = timeZone;
			this.dst = dst;
			this.dstOffset = dstOffset;
		}

		@Override
		public byte[] getBytes() {
			// Four fields make 4 + 4 + 1 + 4 = 13 bytes, and the put order is the wire order.
			return ByteBuffer.allocate(13).putInt(time).putInt(timeZone).put(dst).putInt(dstOffset).array();
		}
	}

	/**
	 * 每周哪几天生效，编码为一个字节：周一为 bit0 … 周日为 bit6
	 */
	public static class WeekBase {
		public boolean bMON;
		public boolean bTUE;
		public boolean bWED;
		public boolean bTHU;
		public boolean bFRI;
		public boolean bSTA;
		public boolean bSUN;

		public byte toByte() {
			boolean[] days = {bMON, bTUE, bWED, bTHU, bFRI, bSTA, bSUN};
			int bits = 0;
			for (int i = 0; i < days.length; i++) {
				// For example, Monday and Sunday set give 1 + 64 = 65, which is 0x41. Bit 7 is
				// never set.
				bits |= days[i] ? 1 << i : 0;
			}
			return (byte) bits;
		}
	}

	/**
	 * 自动采集：开始的时、分，持续分钟数，每周生效的日子
	 */
	public static class SleepCfg {
		public final byte hour;
		public final byte minute;
		public final short duration;
		public final WeekBase week;

		public SleepCfg(byte hour, byte minute, short duration, WeekBase week) {
			this.hour = hour;
			this.minute = minute;
			this.duration = duration;
			this.week = week;
		}
	}

	public static class SetSleepCfgReq extends BasePacket {
		public final SleepCfg sleepCfg;

		public SetSleepCfgReq(SleepCfg sleepCfg) {
			this.sleepCfg = sleepCfg;
		}

		@Override
		public byte[] getBytes() {
			// Four fields make 1 + 1 + 2 + 1 = 5 bytes. week must be non-null, or toByte throws
			// NullPointerException.
			return ByteBuffer.allocate(5).put(sleepCfg.hour).put(sleepCfg.minute).putShort(sleepCfg.duration)
					.put(sleepCfg.week.toByte()).array();
		}
	}

	/**
	 * 设备信息：设备编号（长度 1 + ASCII）、硬件版本号 2
	 */
	public static class DeviceInfo {
		public String deviceId;
		public short usVerCode;
	}

	public static class DeviceInfoRsp extends BaseRspPack {
		public final DeviceInfo xDeviceInfo = new DeviceInfo();

		public DeviceInfoRsp(ByteBuffer body) {
			super(body);
			// On a failure code, deviceId stays null and usVerCode stays 0.
			if (rspCode == 0) {
				xDeviceInfo.deviceId = readString(body);
				xDeviceInfo.usVerCode = body.getShort();
			}
		}
	}

	/**
	 * 固件版本（长度 1 + ASCII）
	 */
	public static class DevVerInfoRsp extends BaseRspPack {
		public String version;

		public DevVerInfoRsp(ByteBuffer body) {
			super(body);
			if (rspCode == 0) {
				// On a failure code, version stays null.
				version = readString(body);
			}
		}
	}

	/**
	 * 电量百分比
	 */
	public static class DevicePowerRsp extends BaseRspPack {
		public byte batteryPer;

		public DevicePowerRsp(ByteBuffer body) {
			super(body);
			if (rspCode == 0) {
				// The value is a signed byte, so read it with & 0xFF if it may exceed 127.
				batteryPer = body.get();
			}
		}
	}

	/**
	 * 睡眠状态、醒来状态
	 */
	public static class SleepStatusRsp extends BaseRspPack {
		public byte sleepStatus;
		public byte wakeupStatus;

		public SleepStatusRsp(ByteBuffer body) {
			super(body);
			if (rspCode == 0) {
				// The two status bytes are read in this order, and both stay 0 on a failure code.
				sleepStatus = body.get();
				wakeupStatus = body.get();
			}
		}
	}

	/**
	 * 采集状态：0 未采集，1 采集中
	 */
	public static class CollectStatusRsp extends BaseRspPack {
		public byte status;

		public CollectStatusRsp(ByteBuffer body) {
			super(body);
			if (rspCode == 0) {
				// On a failure code, status stays 0, which reads the same as not collecting.
				status = body.get();
			}
		}
	}

	/**
	 * 查询某段时间（UTC 秒）内的记录概要
	 */
	public static class HistoryQueryReq extends BasePacket {
		public final int startTime;
		public final int endTime;

		public HistoryQueryReq(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public byte[] getBytes() {
			// The two fields make 8 bytes: start time, then end time.
			return ByteBuffer.allocate(8).putInt(startTime).putInt(endTime).array();
		}
	}

	/**
	 * 一条记录的概要：开始时间 4、记录数（分钟）2、停止方式 1
	 */
	public static class HistorySummary {
		public int startTime;
		public int recordCount;
		public int stopMode;
	}

	/**
	 * 概要个数 1，之后为各条概要
	 */
	public static class HistoryQueryRsp extends BaseRspPack {
		public Object responseMsg;

		public HistoryQueryRsp(ByteBuffer body) {
			super(body);
			if (rspCode == 0) {
				// The count is an unsigned byte, so there can be up to 255 summaries, each taking
				// 4 + 2 + 1 = 7 bytes.
				HistorySummary[] summaries = new HistorySummary[body.get() & 0xFF];
				for (int i = 0; i < summaries.length; i++) {
					summaries[i] = new HistorySummary();
					summaries[i].startTime = body.getInt();
					// Masking makes the count unsigned, so 0xFFFF reads as 65535 instead of -1.
					summaries[i].recordCount = body.getShort() & 0xFFFF;
					summaries[i].stopMode = body.get() & 0xFF;
				}
				// responseMsg is typed Object, so callers must cast it to HistorySummary[]. It
				// stays null on a failure code.
				responseMsg = summaries;
			}
		}
	}

	/**
	 * 查询一条记录（按开始时间）从 index 起的 count 个点
	 */
	public static class HistoryDetailQueryReq extends BasePacket {
		public final int startTime;
		public final short index;
		public final byte count;

		public HistoryDetailQueryReq(int startTime, short index, byte count) {
			this.startTime = startTime;
			this.index = index;
			this.count = count;
		}

		@Override
		public byte[] getBytes() {
			// The three fields make 4 + 2 + 1 = 7 bytes. count is a signed byte, so values above
			// 127 must be passed cast to byte.
			return ByteBuffer.allocate(7).putInt(startTime).putShort(index).put(count).array();
		}
	}

	/**
	 * 每分钟一个点：特征值 1、特征值 2、状态标志，各 1 字节
	 */
	public static class HistoryDetail {
		public int feature1;
		public int feature2;
		public int statusFlag;
	}

	/**
	 * 502T 的点另有湿度 1 字节与温度 2 字节
	 */
	public static class Dot502THistoryDetail extends HistoryDetail {
		public int eHumidity;
		public int eTem;
	}

	/**
	 * 点数 1，之后为各点（每点 3 字节，502T 为 6 字节）
	 */
	public static class HistoryDetailQueryRsp extends BaseRspPack {
		public Object responseMsg;

		public HistoryDetailQueryRsp(ByteBuffer body) {
			super(body);
			if (rspCode == 0) {
				int count = body.get() & 0xFF;
				// The 6-byte 502T layout is chosen only when the remaining bytes can hold six per
				// point. For example, 10 points with 60 bytes left are read as 502T points, while
				// 10 points with 30 bytes left are read as plain 3-byte points. A count of 0
				// yields an empty plain array.
				boolean dot502T = count > 0 && body.remaining() >= count * 6;
				HistoryDetail[] details = new HistoryDetail[count];
				for (int i = 0; i < count; i++) {
					HistoryDetail detail = dot502T ? new Dot502THistoryDetail() : new HistoryDetail();
					detail.feature1 = body.get() & 0xFF;
					detail.feature2 = body.get() & 0xFF;
					detail.statusFlag = body.get() & 0xFF;
					if (dot502T) {
						((Dot502THistoryDetail) detail).eHumidity = body.get() & 0xFF;
						((Dot502THistoryDetail) detail).eTem = body.getShort();
					}
					details[i] = detail;
				}
				// Elements may be Dot502THistoryDetail instances, so callers check with instanceof
				// before reading eHumidity or eTem.
				responseMsg = details;
			}
		}
	}

	/**
	 * 升级概要：升级类型、固件长度、版本、校验值
	 */
	public static class UpdateSummary extends BaseUpdateSummary {
		public final short type;
		public final int length;
		public final int version;
		public final int checkSum;

		public UpdateSummary(short type, int length, int version, int checkSum) {
			this.type = type;
			this.length = length;
			this.version = version;
			this.checkSum = checkSum;
		}

		@Override
		public byte[] getBytes() {
			// The four fields make 2 + 4 + 4 + 4 = 14 bytes, in declaration order.
			return ByteBuffer.allocate(14).putShort(type).putInt(length).putInt(version).putInt(checkSum).array();
		}
	}
}
