/*
 * Describes one GPS file on the watch: its parsed date, the date re-formatted as text, a timezone
 * value and the raw 7-byte name code used to request the file. The text date can only be set
 * through setDate, so both date fields always change together.
 */
package com.zalvelio.sportwatch.ble.action.gps.entity;

import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * GPS文件
 * 
 */
public class FileGpsSummaryHolder {
	private Date date; //gps文件对应的日期
	private String fileDate; //gps文件对应的日期
	private int timezone; //时区
	private byte[] fileNameCode; //文件名编码
	
	private void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}
	
	public void diyplay(){
		Logger2.info("fileDate :"+fileDate +",timezone :"+timezone
				+",fileNameCode:"+ByteUtils2.toHex(fileNameCode));
	}
	
	@Override
	public boolean equals(Object object) {
		if(object !=null && object instanceof FileGpsSummaryHolder){
			FileGpsSummaryHolder compare = ((FileGpsSummaryHolder)object);
			if(compare.fileDate.equals(fileDate) && compare.timezone ==  timezone ){
				return true;
			}
		}
		return false;
	}
	
	public Date getDate() {
		return date;
	}
	public String getFileDate() {
		return fileDate;
	}
	/**
	 * Returns the stored array itself, and FileGpsCountAction copies 7 bytes from it into its
	 * request.
	 */
	public byte[] getFileNameCode() {
		return fileNameCode;
	}
	public int getTimezone() {
		return timezone;
	}
	/**
	 * The formatter decides the text form, which FileGpsSummaryAction sets to yyMMddHHmm, so
	 * equals compares at minute precision.
	 */
	public void setDate(SimpleDateFormat fmt,Date date) {
		this.date = date;
		setFileDate(fmt.format(date));
	}
	public void setFileNameCode(byte[] fileNameCode) {
		this.fileNameCode = fileNameCode;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

}
