/*
 * Parses fixed 10-byte header records (2-byte id, 4-byte start time, 4-byte end time) from a reply
 * payload into EcgHeader objects. Each time is kept both as a raw int and as a Date.
 */
package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.mcloud.background.util.IOUtils;

import java.util.Date;

public class EcgHeader {
	public short id; // rid
	public long startTime;
	public long endTime;
	public Date startDate;// 开始时间
	public Date endDate; // 结束时间

	/**
	 * PAYLOD: <u>2B</u>: id， <br>
	 * <u>4B</u>: 起始时间， <br>
	 * <u>4B</u>: 结束时间
	 * 
	 */
	public static EcgHeader parseHeader(byte[] detail, int off) {
		// Only rejects payloads with fewer than 2 bytes in total or fewer than 2 bytes left after
		// off; the length of the two time fields is not checked here.
		if (detail.length < 2 || (detail.length > 2 && detail.length - off < 2)) {
			return null;
		}
		int offset = off;
		EcgHeader header = new EcgHeader();
		header.id = IOUtils.byteArrayToShort(detail, offset + 0);
		int start = offset + 2;
		header.startTime = IOUtils.byteArrayToInt(detail, start);
		int end = offset + 6;
		header.endTime = IOUtils.byteArrayToInt(detail, end);
		header.startDate = IOUtils.bytesToDate(detail, start);
		header.endDate = IOUtils.bytesToDate(detail, end);
		return header;
	}

	public static EcgHeader[] parseHeaders(byte[] detail, int off, int len) {
		if (detail.length <= len) {
			len = detail.length;
		}
		int offset = off;
		// Partial records are dropped, e.g. 25 bytes give 2 headers and the last 5 bytes are
		// ignored; off does not reduce len.
		int num = len / 10;
		if (num < 0) {
			return null;
		}
		EcgHeader[] headers = new EcgHeader[num];
		for (int i = 0; i < num; offset += 10, i++) {
			headers[i] = EcgHeader.parseHeader(detail, offset);
		}
		return headers;
	}

	@Override
	public String toString() {
		// The raw times are shown as encoded bytes first, then as local date strings.
		byte[] startByte = IOUtils.intToByteArray((int)startTime);
		byte[] endByte = IOUtils.intToByteArray((int)endTime);
		StringBuffer buff = new StringBuffer();
		buff.append("ID " + id + ":");

		buff.append(IOUtils.cmdToString(startByte, 4)).append("~").append(IOUtils.cmdToString(endByte, 4)).append("\r\n");
		buff.append(startDate.toLocaleString()).append("~")
				.append(endDate.toLocaleString()).append("\r\n");

		return buff.toString();
	}
}
