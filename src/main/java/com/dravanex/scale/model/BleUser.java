/*
 * Holds one person's profile for body-composition measurement and passes it between Android
 * components as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means changing both together. A null
 * birthday is written as Long.MIN_VALUE and read back as null, and calcAge turns the birthday into
 * whole years.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

/**
 * 测量的用户。gender：1 男，0 女；身高单位厘米；fat、bmi 为秤上存的该用户最近的体脂率和BMI。
 */
public class BleUser implements Parcelable {

    private String userId;
    private String scaleUserId;
    /**
     * Height in centimetres; ScaleMeasuredBean.generate returns null when it is zero or below.
     */
    private int height;
    /**
     * Only 1 selects the male water coefficients in generate; any other value gets the female
     * ones.
     */
    private int gender;
    /**
     * May be null; calcAge then returns 0, and the parcel carries the Long.MIN_VALUE sentinel
     * instead.
     */
    private Date birthday;
    private int athleteType;
    /**
     * generate subtracts this from the scale weight, unless that would leave zero or less.
     */
    private double clothesWeight;
    private double fat;
    private double bmi;

    public BleUser() {
    }

    /**
     * Each read must match the type and position of its write in writeToParcel, or every later
     * field is read from the wrong bytes.
     */
    protected BleUser(Parcel in) {
        userId = in.readString();
        scaleUserId = in.readString();
        height = in.readInt();
        gender = in.readInt();
        long time = in.readLong();
        // Long.MIN_VALUE marks an absent birthday, so a real Date at that exact instant would also
        // come back as null.
        birthday = time == Long.MIN_VALUE ? null : new Date(time);
        athleteType = in.readInt();
        clothesWeight = in.readDouble();
        fat = in.readDouble();
        bmi = in.readDouble();
    }

    /** 周岁 */
    public int calcAge() {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Starts from the difference in calendar years, then subtracts one if this year's birthday
        // has not come yet; checked in March for a June birthday, the year difference is one too
        // high.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // && binds tighter than ||, so the test reads as an earlier month, or the same month with
        // an earlier day; an equal day counts as the birthday reached.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /** 年龄为 age 的生日（今天往前 age 年） */
    public Date getDataByAge(int age) {
        Calendar calendar = Calendar.getInstance();
        // Moves the current moment back by age years and keeps today's month, day and time of day;
        // a negative age gives a date in the future.
        calendar.add(Calendar.YEAR, -age);
        return calendar.getTime();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setScaleUserId(String scaleUserId) {
        this.scaleUserId = scaleUserId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(scaleUserId);
        dest.writeInt(height);
        dest.writeInt(gender);
        // Must stay in step with the read order in the parcel constructor.
        dest.writeLong(birthday == null ? Long.MIN_VALUE : birthday.getTime());
        dest.writeInt(athleteType);
        dest.writeDouble(clothesWeight);
        dest.writeDouble(fat);
        dest.writeDouble(bmi);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Parcelable requires this; it hands each parcel to the protected parcel constructor.
     */
    public static final Creator<BleUser> CREATOR = new Creator<BleUser>() {
        @Override
        public BleUser createFromParcel(Parcel in) {
            return new BleUser(in);
        }

        @Override
        public BleUser[] newArray(int size) {
            return new BleUser[size];
        }
    };
}
