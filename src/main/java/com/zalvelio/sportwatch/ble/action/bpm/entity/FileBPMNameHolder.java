/*
 * Carries the seven-byte name code that identifies a heart-rate file; the array is stored and
 * returned as given, without copying.
 */
package com.zalvelio.sportwatch.ble.action.bpm.entity;

/**
 * 一个心率文件，由文件名编码标识
 */
public class FileBPMNameHolder {
	private byte[] fileNameCode;

	public byte[] getFileNameCode() {
		return fileNameCode;
	}

	public void setFileNameCode(byte[] fileNameCode) {
		this.fileNameCode = fileNameCode;
	}
}
