/*
 * Holds one blood-pressure reading as three strings, each filled by its own setter.
 */
package com.midefen.model;

/**
 * 血压：收缩压、舒张压 (mmHg)、脉搏
 */
public class BP {
	private String sbp;
	private String dbp;
	private String pulse;

	public void setSbp(String sbp) {
		this.sbp = sbp;
	}

	public void setDbp(String dbp) {
		this.dbp = dbp;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}
}
