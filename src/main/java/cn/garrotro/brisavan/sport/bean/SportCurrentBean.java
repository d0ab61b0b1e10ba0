/*
 * Holds a current sport snapshot: calories, timestamp, steps, sport_times and distance. These are
 * public fields that are also reachable through getters and setters. The object can be written to
 * an Android Parcel and rebuilt from one through CREATOR.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.DataBean;

public class SportCurrentBean implements DataBean {

	/**
	 * calories : 220.0
	 * timestamp : 1493290619
	 * steps : 300
	 * sport_times : 40
	 * distance : 170.0
	 */

	public double calories;
	public long timestamp;
	public int steps;
	public int sport_times;
	public double distance;


	public SportCurrentBean(){}

	/**
	 * Reads must mirror writeToParcel exactly: double, long, int, int, double. Adding a field
	 * means inserting it at the same position in both methods, or every later value is read from
	 * the wrong bytes.
	 */
	protected SportCurrentBean(Parcel in) {
		calories = in.readDouble();
		timestamp = in.readLong();
		steps = in.readInt();
		sport_times = in.readInt();
		distance = in.readDouble();
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getSport_times() {
		return sport_times;
	}

	public void setSport_times(int sport_times) {
		this.sport_times = sport_times;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.calories);
		dest.writeLong(this.timestamp);
		dest.writeInt(this.steps);
		dest.writeInt(this.sport_times);
		dest.writeDouble(this.distance);
	}

	/**
	 * Android's Parcel machinery looks up this static CREATOR field to rebuild instances. It
	 * delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<SportCurrentBean> CREATOR = new Parcelable.Creator<SportCurrentBean>() {
		@Override
		public SportCurrentBean createFromParcel(Parcel source) {
			return new SportCurrentBean(source);
		}

		@Override
		public SportCurrentBean[] newArray(int size) {
			return new SportCurrentBean[size];
		}
	};
}
