package com.zalsarel.android.api.net.dto;

import com.zalsarel.android.api.utils.TextUtil;

public class DTOGuestInfo extends BaseObject {
	private static final long serialVersionUID = 1L;

	public static final double DEFAULT_MALE_HEIGHT = 1.75;

	public static final double DEFAULT_FEMALE_HEIGHT = 1.6;

	public static final int DEFAULT_AGE = 25;

	private long birthday;

	private Gender gender = Gender.FEMALE;

	/** Height measured by meters. */
	private double height = 1.6;

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long date) {
		this.birthday = date;
	}

	private int age = DEFAULT_AGE;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/** 
	 * Represents the expected date of delivery. If it is less than or equal to
	 * {@code 0}, then <code>this.isPregnantState() == false</code>. Otherwise,
	 * <code>this.isPregnantState() == true</code>.
	 */
	private long edc = 0;

	public long getEdc() {
		return edc;
	}

	public Gender getGender() {
		return gender;
	}

	/**
	 * Sets edc, which also drives isPregnantState().
	 */
	public void setPreDate(long preDate) {
		this.edc = preDate;
	}

	public Double getHeight() {
		return height;
	}

	/**
	 * The boxed argument is unboxed into a double field, so passing null throws
	 * NullPointerException.
	 */
	public void setHeight(Double height) {
		this.height = height;
	}

	/**
	 * Height is stored in meters and shown in centimeters, so 1.75 is formatted from 175.0.
	 */
	public String getDisplayedHeight() {
		return TextUtil.getDoubleFormat(height * 100);
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public enum Gender {
		MALE, FEMALE
	}

	/**
	 * Pregnancy is derived only from edc, and any positive value counts.
	 */
	public boolean isPregnantState() {
		if (edc > 0)
			return true;

		return false;
	}

	/**
	 * Reset some values to default while the gender has been changed. For
	 * example,the height, age, pregnant state.
	 * 
	 * @param sex
	 *            the new gender
	 */
	public void resetValuesByGender(Gender sex) {
		// Age and pregnancy are reset before the height so that all defaults apply together.
		age = DEFAULT_AGE;
		edc = 0;
		// Switching on a null gender throws NullPointerException.
		switch (sex) {
		case MALE: {
			setHeight(1.75);
		}
			break;
		case FEMALE: {
			setHeight(1.6);
		}
			break;
		}
	}
}
