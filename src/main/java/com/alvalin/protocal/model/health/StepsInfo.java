/*
 * Holds one step reading: a GMT time plus step totals counted in the current timezone and in the
 * Beijing timezone, with a toString for logs.
 */
package com.alvalin.protocal.model.health;

public class StepsInfo {

	/**
	 * A plain int with no unit enforced here; toString prints it raw, whereas AutoUpdateData
	 * formats its time through TimeTools.
	 */
	int gmtTime;
	int stepCurrentTimezone;// 当前时区的步数
	int stepBeijinTimezone;// 北京时区的步数

	public int getGmtTime() {
		return gmtTime;
	}

	public void setGmtTime(int gmtTime) {
		this.gmtTime = gmtTime;
	}

	public int getStepCurrentTimezone() {
		return stepCurrentTimezone;
	}

	public void setStepCurrentTimezone(int stepCurrentTimezone) {
		this.stepCurrentTimezone = stepCurrentTimezone;
	}

	public int getStepBeijinTimezone() {
		return stepBeijinTimezone;
	}

	public void setStepBeijinTimezone(int stepBeijinTimezone) {
		this.stepBeijinTimezone = stepBeijinTimezone;
	}
	
	/**
	 * Lists the Beijing-timezone total first, then the current-timezone total, then the raw time.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("stepBeijinTimezone " + stepBeijinTimezone +", ");
		builder.append("stepCurrentTimezone " + stepCurrentTimezone +", ");
		builder.append("time " + gmtTime);
		return builder.toString();
	}
	
}
