/*
 * Plain container tying one GPS activity's calories, distance, date-time text and route entity to
 * the summary of the file it came from. display logs every field in one line.
 */
package com.zalvelio.sportwatch.ble.action.gps.entity;

import com.zalvelio.sportwatch.ble.util.Logger2;

/**
 * GPS的check数据
 * 
 */
public class FileGpsCheckinHolder {
	private float kal = 0f;// 消耗的卡洛里
	private int instance;// 距离
	private String dateTime;// 日期时间
	private GpsDataEntity gpsEntity;// gps线路
	private FileGpsSummaryHolder gpsListNameHolder;// GPS文件名

	/**
	 * Calls methods on gpsEntity and gpsListNameHolder, so both must be set first or this throws
	 * NullPointerException.
	 */
	public void display() {
		Logger2.info(kal + "" + ",instance :" + instance + ",dateTime :" + dateTime 
						+ ",gpsEntity :" + gpsEntity.displayStr() + ",fileDate :" + gpsListNameHolder.getFileDate());

	}

	public String getDateTime() {
		return dateTime;
	}

	public FileGpsSummaryHolder getFileGpsSummaryHolder() {
		return gpsListNameHolder;
	}

	public GpsDataEntity getGpsEntity() {
		return gpsEntity;
	}

	public int getInstance() {
		return instance;
	}

	public float getKal() {
		return kal;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setFileGpsSummaryHolder(FileGpsSummaryHolder gpsListNameHolder) {
		this.gpsListNameHolder = gpsListNameHolder;
	}

	public void setGpsEntity(GpsDataEntity gpsEntity) {
		this.gpsEntity = gpsEntity;
	}

	public void setInstance(int instance) {
		this.instance = instance;
	}

	public void setKal(float kal) {
		this.kal = kal;
	}

}
