/*
 * Groups a list of GPS points with a timestamp and an interval, both 0 until set; toString shows
 * only how many points there are.
 */
package com.alvalin.protocal.model.gps;

import java.util.List;

public class PaceGpsResult {

	List<GpsInfo> mGpsList;
	int timeStamp = 0;
	int intervel = 0;

	public List<GpsInfo> getGpsList() {
		return mGpsList;
	}

	public void setGpsList(List<GpsInfo> gpsList) {
		this.mGpsList = gpsList;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getIntervel() {
		return intervel;
	}

	public void setIntervel(int intervel) {
		this.intervel = intervel;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A list that was never set counts as 0 instead of throwing.
		builder.append("count " + (mGpsList == null ? 0:mGpsList.size()));
		return builder.toString();
	}
}
