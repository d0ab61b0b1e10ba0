/*
 * Identifies one step file by a formatted date string, a timezone and raw name bytes. setDate is
 * the only way to fill the date: it stores the Date and derives fileDate with the caller's
 * formatter. equals compares only fileDate and timezone.
 */
package com.zalvelio.sportwatch.ble.action.step.entity;

import com.zalvelio.sportwatch.ble.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileStepSummaryHolder {
	private byte[] fileNameCode;
	private String fileDate;
	private Date date;
	private int timezone;

	private void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public void diyplay() {
		Logger2.info("fileDate :" + fileDate + ",fileNameCode:"
				+ fileNameCode);
	}

	@Override
	public boolean equals(Object o) {
		boolean isSame = false;
		if (o == null || !(o instanceof FileStepSummaryHolder)) {
			return isSame;
		}
		FileStepSummaryHolder holder = (FileStepSummaryHolder) o;
		// The Date and the name bytes are ignored here. With a yyMMdd formatter, 08:00 and 20:00
		// on the same day and in the same timezone compare equal. The other holder's fileDate must
		// be non-null.
		if (holder.fileDate.equals(fileDate) && holder.timezone == timezone) {
			isSame = true;
		}
		return isSame;
	}

	public Date getDate() {
		return date;
	}

	public String getFileDate() {
		return fileDate;
	}

	public byte[] getFileNameCode() {
		return fileNameCode;
	}

	public int getTimezone() {
		return timezone;
	}

	public void setDate(SimpleDateFormat sdf, Date date) {
		this.date = date;
		// The formatter's pattern sets how fine-grained fileDate, and so equality, will be.
		setFileDate(sdf.format(date));
	}

	public void setFileNameCode(byte[] fileNameCode) {
		this.fileNameCode = fileNameCode;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

}
