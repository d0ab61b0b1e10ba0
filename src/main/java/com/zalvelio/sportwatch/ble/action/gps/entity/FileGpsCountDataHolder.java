/*
 * Result object that FileGpsCountAction fills from a file-statistics reply and returns through its
 * callback. It carries totals, heart rates, the file summary it describes and whether the
 * new-watch layout was used.
 */
package com.zalvelio.sportwatch.ble.action.gps.entity;

/**
 * 
 * 统计包的时候总长度以及热量
 *
 */
public class FileGpsCountDataHolder {

	private int kcal; // 总热量
	/**
	 * Filled as the raw value times 10 for new watches or times 100 for old ones, and 0 when the
	 * raw value is flagged invalid.
	 */
	private int distance; // 总距离
	private int dataLen; //数据包总长度,已获取20为一包为 单位
	/**
	 * At most 28800 on the new-watch path; otherwise derived from the clock fields or from
	 * dataLen*10.
	 */
	private int totalSec; //总时长(秒)
	private int maxBpm; //最大心率
	private int avgBpm; //平均心率
	private FileGpsSummaryHolder fileNameHolder; // 文件头
	private boolean isNewWatch;
	
	public int getAvgBpm() {
		return avgBpm;
	}

	public int getDataLen() {
		return dataLen;
	}

	public int getDistance() {
		return distance;
	}

	public FileGpsSummaryHolder getFileNameHolder() {
		return fileNameHolder;
	}

	public int getKcal() {
		return kcal;
	}

	public int getMaxBpm() {
		return maxBpm;
	}

	public int getTotalSec() {
		return totalSec;
	}

	public boolean isNewWatch() {
		return isNewWatch;
	}
	public void setAvgBpm(int avgBpm) {
		this.avgBpm = avgBpm;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setFileNameHolder(FileGpsSummaryHolder fileNameHolder) {
		this.fileNameHolder = fileNameHolder;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}
	public void setMaxBpm(int maxBpm) {
		this.maxBpm = maxBpm;
	}
	public void setNewWatch(boolean isNewWatch) {
		this.isNewWatch = isNewWatch;
	}

	public void setTotalSec(int totalSec) {
		this.totalSec = totalSec;
	}

	/**
	 * Leaves out the heart rates and the file summary.
	 */
	@Override
	public String toString() {
		return "FileGpsCountDataHolder [kcal=" + kcal + ", distance="
				+ distance + ", dataLen=" + dataLen + ", isNewWatch="
				+ isNewWatch + ", totalSec=" + totalSec + "]";
	}
	
}
