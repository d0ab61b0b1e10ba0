/*
 * Downloads the track points of one GPS file and decodes them into a FileGpsLocusHolder. reset
 * sizes everything from the point count in the count holder. parseResponse places each numbered
 * 17-byte package into locusData. finish re-requests missing packages up to nine at a time and
 * fails when the same request keeps repeating. notifyResult splits the buffer into 12-byte points.
 * reset must run before packages arrive, because it creates locusData and sets pkNum.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsCountDataHolder;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsLocusHolder;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsSummaryHolder;
import com.zalvelio.sportwatch.ble.action.gps.entity.GpsDataEntity;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GpsLocusAction extends BaseAction<FileGpsLocusHolder> {
	private FileGpsSummaryHolder summary;
	private FileGpsCountDataHolder countHolder;
	private List<String> receviePackList;
	private byte[] locusData;
	private FileGpsLocusHolder locusHolder;

	private int revicePackSum;
	private byte[] lastCmd;
	/**
	 * Requests sent since the missing list last changed; reset does not clear it.
	 */
	private int retryCount;
	private int pkNum;

	private GpsLocusAction() {
		setCommand(4);
		locusHolder = new FileGpsLocusHolder();
		receviePackList = new ArrayList<String>();
		revicePackSum = 0;
		pkNum = 0;
		retryCount = 0;
	}

	public static GpsLocusAction create(FileGpsSummaryHolder summaryHolder,
			FileGpsCountDataHolder countHolder) {
		GpsLocusAction result = new GpsLocusAction();
		result.summary = summaryHolder;
		result.countHolder = countHolder;
		return result;
	}

	@Override
	public final boolean isMultiPackage() {
		return true;
	}

	@Override
	public final boolean isResponseValid(byte[] packageData) {
		if("FILENAMEERROR".equals(ByteUtils2.bytesToText(packageData, 13))){
			return false;
		}		
		return "".equals(ByteUtils2.bytesToText(packageData, 1));
	}

	@Override
	public final void fillRequest(byte[] packageData) {
		packageData[0] = 67;
		packageData[1] = 2;
		System.arraycopy(summary.getFileNameCode(), 0, packageData, 2, 7);
	}

	@Override
	public final void parseResponse(byte[] packageData) {
		String prefix = ByteUtils2.bytesToText(packageData, 1);
		Logger2.info("prefix :" + prefix);
		if ("".equals(prefix)) {
			// The package number is a little-endian short at bytes 1–2, and the 17 data bytes from
			// index 3 go to offset packageNo × 17. Numbers outside 0 to pkNum − 1 and repeats are
			// dropped.
			short packageNo = NumberBytesUtils.getShortLE(packageData, 1);
			Logger2.info("packageSum :" + revicePackSum + " ,packageNo :"
					+ packageNo);
			if (packageNo < pkNum && packageNo >= 0
					&& !this.receviePackList.contains(String.valueOf(packageNo))) {
				System.arraycopy(packageData, 3, locusData, packageNo * 17, 17);
				this.receviePackList.add(String.valueOf(packageNo));
				revicePackSum++;
				// Progress counts this package: with pkNum 8, the third package gives 300 / 8 =
				// 37. A single-package file reports 100 directly.
				if (pkNum > 1) {
					int progress = revicePackSum * 100 / pkNum;
					notifyProgress(progress);
				} else {
					notifyProgress(100);
				}
			}
		}
	}

	@Override
	protected final void notifyResult() {
		// One 12-byte point per data entry, decoded like a check-in position: degrees, minutes,
		// two padded fractional-minute bytes, a hemisphere letter, then the altitude as a
		// little-endian short.
		for (int i = 0; i < countHolder.getDataLen(); i++) {
			byte[] info = new byte[12];
			System.arraycopy(locusData, i * 12, info, 0, 12);
			GpsDataEntity gpsEntity = new GpsDataEntity();
			// 解析gps辅助信息
			int latDu = 0xff & info[0];
			int latFen = 0xff & info[1];
			int la1 = 0xff & info[2];
			int la2 = 0xff & info[3];
			
			char latNs = (char) (info[4] & 0x7f);
			StringBuffer latBuffer = new StringBuffer();
			latBuffer.append(latFen);
			latBuffer.append(".");
			if(la1 < 10){
				latBuffer.append("0");
			}
			latBuffer.append(la1);
			if(la2 < 10){
				latBuffer.append("0");
			}
			latBuffer.append(la2);
			
			double latD = 0.0;
			String latStr = latBuffer.toString();
			latD = Double.parseDouble(latStr);
			double lat = latDu + latD / 60;

			int lonDu = 0xff & info[5];
			int lonFen = 0xff & info[6];
			int lo1 = 0xff & info[7];
			int lo2 = 0xff & info[8];
			char lonEw = (char) (info[9] & 0x7f);
			
			StringBuffer lonBuffer = new StringBuffer();
			lonBuffer.append(lonFen);
			lonBuffer.append(".");
			if(lo1 < 10){
				lonBuffer.append("0");
			}
			lonBuffer.append(lo1);
			if(lo2 < 10){
				lonBuffer.append("0");
			}
			lonBuffer.append(lo2);
			
			double longD = 0.0;
			String longStr = lonBuffer.toString();
			longD = Double.parseDouble(longStr);

			// 得到高度和横向状态
			double longt = (lonDu + longD / 60.0);
			int altitude = (int)NumberBytesUtils.getShortLE(info, 10);
			Logger2.info("lat :" + lat + ",latNs:" + latNs + ",lonEw :"
					+ lonEw + ",long :" + longt + ",height :" + altitude);
			// Every point is added under its index string, valid or not. A bad hemisphere or an
			// out-of-range magnitude gives norData false instead of dropping the point, so the
			// indexes stay continuous.
			if (!(latNs=='N' || latNs=='S') || !(lonEw == 'E' || lonEw=='W')) {
				gpsEntity.setNorData(false);
			}else{			
				DecimalFormat decimalFormat = new DecimalFormat("", new DecimalFormatSymbols(Locale.US));
				double longtd = -1;
				try {
					longtd = Double.parseDouble(decimalFormat.format(longt));
				} catch (Exception e) {
					e.printStackTrace();
				}
				double latd = -1;
				try {
					latd = Double.parseDouble(decimalFormat.format(lat));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (longtd > 180 || longtd < 0 || latd > 90 || latd < 0) {
					gpsEntity.setNorData(false);
					locusHolder.addSinglePackage(String.valueOf(i), gpsEntity);
					continue;
				}
				gpsEntity.setNorData(true);
				gpsEntity.setAltitude((short) altitude);
				gpsEntity.setLongitude((lonEw == 'E') ? longtd : -longtd);
				gpsEntity.setLatitude((latNs == 'N') ? latd : -latd);
			}
			locusHolder.addSinglePackage(String.valueOf(i), gpsEntity);
		}
		locusHolder.setFileGpsSummaryHolder(summary);
		setResult(locusHolder);
	}

	@Override
	public final void finish() {
		int misPkNo = 0;
		int j = 0;
		byte[] misPkArray = new byte[18];
		Logger2.info("revicePackList :" + receviePackList.size());
		// Each missing number takes two little-endian bytes, so at most 9 fit in the 18-byte list
		// sent with header 67, 3.
		for (int i = 0; i < pkNum; i++) {
			if (!this.receviePackList.contains(String.valueOf(i))) {
				misPkNo = i;
				Logger2.error("mispkg :" + misPkNo);
				NumberBytesUtils.putShortLE(misPkArray, (short) misPkNo, j * 2);
				j++;
			}
			if (j >= 9) {
				break;
			}
		}

		if (j != 0) {
			FileGpsPackageAction action = new FileGpsPackageAction();
			byte[] buffer = new byte[20];
			buffer[0] = 67;
			buffer[1] = 3;
			System.arraycopy(misPkArray, 0, buffer, 2, 18);
			// Counting from zero, the same request is sent four times; on the fifth finish with an
			// unchanged missing list the action fails. A changed list resets the count to 0, and
			// this send makes it 1.
			if (lastCmd != null && retryCount > 3) {
				int diff = 0;
				for (int i = 0; i < lastCmd.length; i++) {
					if (buffer[i] != lastCmd[i]) {
						diff++;
					}
				}
				if (diff == 0) {
					Logger2.error("misGpsPkg retry :" + retryCount + ", fail");
					this.fail();
					return;
				} else {
					retryCount = 0;
				}
			}

			lastCmd = new byte[20];
			System.arraycopy(buffer, 0, lastCmd, 0, 20);
			retryCount++;
			send(buffer);
		} else {
			super.finish();
		}
	}

	@Override
	public final void reset() {
		// Points are 12 bytes but packages carry 17. With 10 points, 120 bytes gives 120 % 17 = 1,
		// so pkNum = 8 and locusData is rounded up to 136 bytes, which lets the last partial
		// package fit.
		int len = countHolder.getDataLen() * 12;
		int _17f = len % 17;
		pkNum = _17f == 0 ? len / 17 : (len / 17 + 1);
		locusData = new byte[_17f == 0 ? len : ((len / 17 + 1) * 17)];
		revicePackSum = 0;
		locusHolder.clear();
		super.reset();
	}
}
