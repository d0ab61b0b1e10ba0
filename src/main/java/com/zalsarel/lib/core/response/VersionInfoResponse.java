/*
 * Requests version and battery data with command 0x10 0x30 and an empty body.
 * parserFromRequestData() decodes the reply into a VersionPowerInfo: it checks the checksum, drops
 * a six-byte prefix, and reads the mainboard block, then the display block and MAC, then an
 * optional Wi-Fi version, each at a fixed offset.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

/**
 * 读取版本和电量的命令 <br />
 * call getResponseCommandId() get the real commandId<br />
 * call getRealDataBody() get the real parameters: 0<br />
 */
public class VersionInfoResponse extends BaseAppResponseV2 {

	public VersionInfoResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		byte[] responseCommandIdBytes = new byte[2];
		responseCommandIdBytes[0] = (byte) 0x10;
		responseCommandIdBytes[1] = (byte) 0x30;
		return responseCommandIdBytes;
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[0];
	}

	public static VersionPowerInfo parserFromRequestData(byte[] scaleBytes) {
		// The object is created before validation, so a checksum failure still returns it, with
		// null strings and zero power values.
		VersionPowerInfo versionPowerInfo = new VersionPowerInfo();
		if (BinaryUtil.checkSumForRequestData(scaleBytes)) {
			scaleBytes = Arrays.copyOfRange(scaleBytes, 6, scaleBytes.length);
			// 主板硬件版本号
			byte MainboradHardwareVersionHigh = scaleBytes[0];
			// Mainboard block: hardware version at offsets 0–1 and software version at offsets
			// 2–4.
			byte MainboradHardwareVersionLow = scaleBytes[1];
			byte MainboradSoftwareVersionHigh = scaleBytes[2];
			byte MainboradSoftwareVersionMid = scaleBytes[3];
			byte MainboradSoftwareVersionLow = scaleBytes[4];
			// The power value is two bytes at offsets 5–6, read as unsigned by ScanUtils.
			byte[] MainboradPower = Arrays.copyOfRange(scaleBytes, 5, 7);

			// The display block mirrors the mainboard layout, shifted by 7 bytes to offsets 7–13.
			byte DisplayHardwareVersionHigh = scaleBytes[7];
			byte DisplayHardwareVersionLow = scaleBytes[8];
			byte DisplaySoftwareVersionHigh = scaleBytes[9];
			byte DisplaySoftwareVersionMid = scaleBytes[10];
			byte DisplaySoftwareVersionLow = scaleBytes[11];
			byte[] DisplayPower = Arrays.copyOfRange(scaleBytes, 12, 14);
			// Offsets 14–19 are the six MAC bytes, given as a hex string.
			String DisplayMacAddress = BinaryUtil.byteArrayToHexString(Arrays
					.copyOfRange(scaleBytes, 14, 20));

			versionPowerInfo.scaleHWVersion = parserStringWithBytes(
					MainboradHardwareVersionHigh, MainboradHardwareVersionLow);
			versionPowerInfo.scaleSWVersion = parserStringWithBytes(
					MainboradSoftwareVersionHigh, MainboradSoftwareVersionMid,
					MainboradSoftwareVersionLow);
			versionPowerInfo.scalePower = ScanUtils
					.readUnSignedValueFromByteArray(MainboradPower);

			versionPowerInfo.displayHWVersion = parserStringWithBytes(
					DisplayHardwareVersionHigh, DisplayHardwareVersionLow);
			versionPowerInfo.displaySWVersion = parserStringWithBytes(
					DisplaySoftwareVersionHigh, DisplaySoftwareVersionMid,
					DisplaySoftwareVersionLow);

			versionPowerInfo.displayPower = ScanUtils
					.readUnSignedValueFromByteArray(DisplayPower);

			versionPowerInfo.displayMacAddress = DisplayMacAddress;
			/** 协议版本，兼容第一的版本的 */
			if (scaleBytes.length>21) {
			    // Offsets 20–21 are read only when the payload has at least 22 bytes. Shorter,
			    // first-version payloads get "Unsupported" instead.
			    versionPowerInfo.wifiVersion = parserStringWithBytes(scaleBytes[20], scaleBytes[21]);
            }else {
                versionPowerInfo.wifiVersion = "Unsupported";
            }
		} else {
			Trace.e("CheckSum not satisfied for given data:"
					+ BinaryUtil.byteArrayToHexString(scaleBytes));
		}
		return versionPowerInfo;
	}

	/** 将各字节的数值拼接为字符串 */
	private static String parserStringWithBytes(byte... versions) {
		// Each byte is appended as a signed decimal with no separator. For example, bytes 1, 0, 3
		// give "103", and 0x80 gives "-128".
		StringBuilder versionBulder = new StringBuilder();
		for (byte b : versions) {
			versionBulder.append(String.valueOf(b));
		}
		return versionBulder.toString();
	}
}
