/*
 * Downloads the check-in records of one GPS file from the watch and decodes them into
 * FileGpsCheckinHolder objects. fillRequest names the file from the summary. parseResponse stores
 * each numbered 18-byte package in a 1116-byte buffer and reports progress. finish re-requests
 * package numbers not yet received. notifyResult cuts the buffer into 50 records of 22 bytes and
 * keeps those with a valid position. reset must run before packages arrive, because it allocates
 * the buffer that parseResponse copies into.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsCheckinHolder;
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

public final class GpsCheckinAction extends BaseAction<List<FileGpsCheckinHolder>>{

	private FileGpsSummaryHolder summary;
	/**
	 * Package numbers already stored, kept as strings; used to drop repeats and to find gaps in
	 * finish.
	 */
	private List<String> receviePackList;
	private int revicePackSum;
	private byte[] mCheckinData;

	private GpsCheckinAction() {
		setCommand(8);
		receviePackList = new ArrayList<String>();
		revicePackSum = 0;
	}

	public static GpsCheckinAction create(FileGpsSummaryHolder summaryHolder) {
		GpsCheckinAction result = new GpsCheckinAction();
		result.summary = summaryHolder;
		return result;
	}

	@Override
	public final boolean isMultiPackage() {		
		return true;
	}

	@Override
	public final boolean isResponseValid(byte[] packageData) {
		// A package whose first 13 bytes read as FILENAMEERROR means the file name was rejected;
		// otherwise only packages with the expected one-byte prefix are accepted.
		if("FILENAMEERROR".equals(ByteUtils2.bytesToText(packageData, 13))){
			return false;
		}		
		return "".equals(ByteUtils2.bytesToText(packageData, 1));
	}
	
	/**
	 * GPS打卡
	 */
	private static boolean parseCheckin(byte[] datas, FileGpsCheckinHolder checkinHolder) {
		// Decodes the position in bytes 0–11 of a record and returns false for a bad one, so the
		// caller skips it. Each coordinate is degrees, whole minutes and two fractional-minute
		// bytes padded to two digits: bytes 22, 32, 5, 47 give "32.0547", so the latitude is 22 +
		// 32.0547/60 = 22.534245.
		GpsDataEntity gpsEntity = new GpsDataEntity();
		// 解析gps辅助信息    每次打卡记录一个位置数据  
		int latDu = 0xff&datas[0];
		int latFen = 0xff&datas[1];
		int la1 = 0xff&datas[2];
		int la2 = 0xff&datas[3];
		char latNs = (char) (datas[4] & 0x7f);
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

		int lonDu = 0xff&datas[5];
		int lonFen = 0xff&datas[6];
		int lo1 = 0xff&datas[7];
		int lo2 = 0xff&datas[8];
		char lonEw = (char) (datas[9] & 0x7f);
		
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
		int altitude = (int)NumberBytesUtils.getShortLE(datas, 10);
		
		// Both hemisphere letters, masked to seven bits, must be N/S and E/W; otherwise the record
		// is rejected.
		if (!(latNs=='N' || latNs=='S') || !(lonEw == 'E' || lonEw=='W')) {
			gpsEntity.setNorData(false);
			return false;
		}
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
		// Magnitudes are range-checked before the sign is applied, so the limits are 0–180 and
		// 0–90; south and west then make the values negative.
		if (longtd > 180 || longtd < 0 || latd > 90 || latd < 0) {
			gpsEntity.setNorData(false);
			return false;
		}
		
		gpsEntity.setNorData(true);
		gpsEntity.setAltitude((short) altitude);
		gpsEntity.setLongitude((lonEw == 'E') ? longtd : -longtd);
		gpsEntity.setLatitude((latNs == 'N') ? latd : -latd);		
		checkinHolder.setGpsEntity(gpsEntity);		
		return true;
	}
	

	@Override
	public final void fillRequest(byte[] packageData) {
		// The request header is 67, 5, followed by the seven-byte file name code at bytes 2–8.
		packageData[0] = 67;
		packageData[1] = 5;
		System.arraycopy(summary.getFileNameCode(), 0, packageData, 2, 7);
	}

	@Override
	public final void parseResponse(byte[] packageData) {
		String prefix = ByteUtils2.bytesToText(packageData, 1);	
		Logger2.info("prefix :" + prefix);
		if ("".equals(prefix)) {
			// Byte 1 is the package number, and bytes 2–19 go to offset packageNo × 18, so
			// packages may arrive in any order. Numbers 62 and above would run past the 1116-byte
			// buffer and are ignored, as are repeats.
			int packageNo = packageData[1] & 0xff;
			Logger2.info("packageNo :" + packageNo);
			try {
				if (!this.receviePackList.contains(String.valueOf(packageNo)) &&packageNo < 62) { 
					System.arraycopy(packageData, 2, mCheckinData, packageNo * 18, 18);
					// Progress uses the count before this package, so the first package gives 0
					// and the 62nd gives 61 × 100 / 61 = 100.
					int progress = revicePackSum * 100 / 61;
					revicePackSum++; 
					this.receviePackList.add(String.valueOf(packageNo));
					notifyProgress(progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void notifyResult() {
		
		final List<FileGpsCheckinHolder> checkinList = new ArrayList<FileGpsCheckinHolder>();

		// 50 records × 22 bytes = 1100 bytes, which fits inside the 62 × 18 = 1116 bytes received.
		for (int i = 0; i < 50; i++) {
			FileGpsCheckinHolder checkinHolder = new FileGpsCheckinHolder();
			checkinHolder.setFileGpsSummaryHolder(summary);
			byte[] datas = new byte[22];
			System.arraycopy(mCheckinData, i * 22, datas, 0, 22);
			if (parseCheckin(datas, checkinHolder)) {
				
				// Bytes 12–15 (year, month, day, hour) become one text stamp, each padded to two
				// digits, so a 9 is written as 09.
				StringBuffer dateBuffer = new StringBuffer();
				
				int year  = 0xff & datas[12];
				if(year < 10){
					dateBuffer.append("0");
				}
				
				dateBuffer.append(year);
				
				int month = 0xff & datas[13];
				if(month < 10){
					dateBuffer.append("0");
				}
				dateBuffer.append(month);
				
				int day   = 0xff & datas[14];
				if(day < 10){
					dateBuffer.append("0");
				}
				dateBuffer.append(day);
				
				int hour  = 0xff & datas[15];
				if(hour < 10){
					dateBuffer.append("0");
				}
				dateBuffer.append(hour);
				
				checkinHolder.setDateTime(dateBuffer.toString());				
				// Bytes 16–17 and 18–19 are little-endian shorts, stored as the instance value and
				// the calories.
				short gpsCycle = NumberBytesUtils.getShortLE(datas, 16);
				checkinHolder.setInstance(gpsCycle);				
				short calories = NumberBytesUtils.getShortLE(datas, 18);
				checkinHolder.setKal(calories);
				checkinList.add(checkinHolder);		
				
			}
		}
		setResult(checkinList);
		setCompleted(true);
	}

	@Override
	public final void finish() {
		int misCheckPkg = 0;
		int j = 0;
		byte[] checkinCmd = new byte[18];
		Logger2.info("revice mCheckinData :" + receviePackList.size());
		// Collects up to 18 missing package numbers, one byte each. If there are any, they are
		// sent with header 67, 6 and super.finish is skipped; super.finish runs only when all 62
		// have arrived.
		for (int i = 0; i < 62; i++) {
			if (!this.receviePackList.contains(String.valueOf(i))) {
				misCheckPkg = i;
				Logger2.error("misCheckPkg :" + misCheckPkg);
				byte tmp = (byte) misCheckPkg;
				checkinCmd[j++] = (byte) (tmp & 0xff); 
			}
			if (j >= 18) {
				break;
			}
		}
		if (j != 0) {
			GpsCheckinSummaryAction action = new GpsCheckinSummaryAction();
			byte[] buffer = new byte[20];
			buffer[0] = 67;
			buffer[1] = 6;
			System.arraycopy(checkinCmd, 0, buffer, 2, 18);
			send(buffer);
		} else {
			super.finish();
		}
	}
	
	@Override
	public final void reset() {
		revicePackSum = 0;
		this.receviePackList.clear();
		// 62 packages × 18 bytes.
		mCheckinData = new byte[1116];
		super.reset();
	}
}
