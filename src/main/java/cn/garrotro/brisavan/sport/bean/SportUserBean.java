/*
 * Carries a user's profile id, sex, reduce_weight_type, birth text, weight and height. The object
 * can be sent through an Android Parcel, with the six fields written and read in one fixed order.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 运动时，个人的信息
 */

public class SportUserBean implements Parcelable {

	private long profile_id;
	private int sex;
	//瘦身类型（0=普通瘦身；1=特色瘦身）
	private int reduce_weight_type;
	private String birth;
	private double weight;
	private int height;

	/**
	 * The only accessors for reduce_weight_type are getIs_reduce_type and setIs_reduce_type,
	 * despite the different name; code searching for a reduce_weight_type getter will not find
	 * one.
	 */
	public int getIs_reduce_type() {
		return reduce_weight_type;
	}

	public void setIs_reduce_type(int is_reduce_type) {
		this.reduce_weight_type = is_reduce_type;
	}

	public long getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(long profile_id) {
		this.profile_id = profile_id;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel layout is long, int, int, String, double, int. The constructor below must
		// read the same sequence, or later fields pick up the wrong bytes.
		dest.writeLong(this.profile_id);
		dest.writeInt(this.sex);
		dest.writeInt(this.reduce_weight_type);
		dest.writeString(this.birth);
		dest.writeDouble(this.weight);
		dest.writeInt(this.height);
	}

	public SportUserBean() {
	}

	/**
	 * Mirrors writeToParcel. A birth value written as null reads back as null.
	 */
	protected SportUserBean(Parcel in) {
		this.profile_id = in.readLong();
		this.sex = in.readInt();
		this.reduce_weight_type = in.readInt();
		this.birth = in.readString();
		this.weight = in.readDouble();
		this.height = in.readInt();
	}

	/**
	 * Used by the Android Parcel machinery to rebuild the user data; it delegates to the protected
	 * constructor.
	 */
	public static final Creator<SportUserBean> CREATOR = new Creator<SportUserBean>() {
		@Override
		public SportUserBean createFromParcel(Parcel source) {
			return new SportUserBean(source);
		}

		@Override
		public SportUserBean[] newArray(int size) {
			return new SportUserBean[size];
		}
	};
}
