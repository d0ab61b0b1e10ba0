/*
 * Mutable result record for one step file: it pairs the file's summary holder with calorie and
 * distance totals and a success flag, and its setters store values as given, with no checks.
 */
package com.zalvelio.sportwatch.ble.action.step.entity;

public class FileStepCountDataHolder {
	/**
	 * Read and written through getFileStepSummaryHolder and setFileStepSummaryHolder, despite the
	 * field's name.
	 */
	private FileStepSummaryHolder fileStepNameHolder;
	private int kcal;
	private int distance;
	private boolean isSuccess;

	public int getDistance() {
		return distance;
	}

	public FileStepSummaryHolder getFileStepSummaryHolder() {
		return fileStepNameHolder;
	}

	public int getKcal() {
		return kcal;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setFileStepSummaryHolder(FileStepSummaryHolder fileStepNameHolder) {
		this.fileStepNameHolder = fileStepNameHolder;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@Override
	public String toString() {
		// Dereferences the summary holder, so the holder must be set to a non-null value before
		// toString is called, or a NullPointerException is thrown.
		return "FileStepCountDataHolder [date=" + fileStepNameHolder.getFileDate() + ", kcal=" + kcal + ", distance="
				+ distance + ", isSuccess=" + isSuccess + "]";
	}

}
