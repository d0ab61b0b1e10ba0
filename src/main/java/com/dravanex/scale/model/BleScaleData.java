/*
 * Parcelable record of one measurement. BaseDecoder.buildScaleData fills the weight, time, both
 * resistance pairs, hasMeasured, mac and method. The body composition fields stay 0 until their
 * setters run. writeToParcel and the Parcel constructor must list all nineteen fields in the same
 * order and with the same types, because the parcel carries no field names.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 一次测量：秤测得的体重、阻抗（50kHz、500kHz，欧姆）、心率，和由它们算出的身体成分
 * （ScaleMeasuredBean.generate）。百分比字段单位为%，bone 以0.1kg为单位，muscleMass 为kg，bmr 为kcal。
 */
public class BleScaleData implements Parcelable {

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    /**
     * buildScaleData sets these to the same values as resistance50 and resistance500. They are
     * stored and parcelled separately, so a later change to one pair leaves the other untouched.
     */
    private int trueResistance50;
    private int trueResistance500;
    private boolean hasMeasured;
    /**
     * Taken from BleScale.getMac in buildScaleData.
     */
    private String mac;
    /**
     * Holds the BleScale algorithm value copied by buildScaleData.
     */
    private int method;
    /**
     * buildScaleData does not set this, so it stays 0 unless setLeftWeight runs.
     */
    private double leftWeight;
    private int heartRate;

    /**
     * Derived values, all 0 until they are set; nothing in this class computes them.
     */
    private double bmi;
    private double bodyfat;
    private double water;
    private double muscle;
    private double bone;
    private double protein;
    private double muscleMass;
    private int bmr;

    public BleScaleData() {
    }

    /**
     * Field-by-field mirror of writeToParcel. Swapping two readDouble lines would not fail; it
     * would silently swap, for example, the bmi and bodyfat values.
     */
    protected BleScaleData(Parcel in) {
        weight = in.readDouble();
        long time = in.readLong();
        // 0 stands for no time, so a null Date comes back as null, and so does a Date whose
        // getTime() is 0.
        measureTime = time == 0 ? null : new Date(time);
        resistance50 = in.readInt();
        resistance500 = in.readInt();
        trueResistance50 = in.readInt();
        trueResistance500 = in.readInt();
        // Any nonzero byte reads as true, though writeToParcel writes only 1 or 0.
        hasMeasured = in.readByte() != 0;
        mac = in.readString();
        method = in.readInt();
        leftWeight = in.readDouble();
        heartRate = in.readInt();
        bmi = in.readDouble();
        bodyfat = in.readDouble();
        water = in.readDouble();
        muscle = in.readDouble();
        bone = in.readDouble();
        protein = in.readDouble();
        muscleMass = in.readDouble();
        bmr = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(weight);
        // null is written as 0, matching the check in the Parcel constructor.
        dest.writeLong(measureTime == null ? 0 : measureTime.getTime());
        dest.writeInt(resistance50);
        dest.writeInt(resistance500);
        dest.writeInt(trueResistance50);
        dest.writeInt(trueResistance500);
        dest.writeByte((byte) (hasMeasured ? 1 : 0));
        dest.writeString(mac);
        dest.writeInt(method);
        dest.writeDouble(leftWeight);
        dest.writeInt(heartRate);
        dest.writeDouble(bmi);
        dest.writeDouble(bodyfat);
        dest.writeDouble(water);
        dest.writeDouble(muscle);
        dest.writeDouble(bone);
        dest.writeDouble(protein);
        dest.writeDouble(muscleMass);
        dest.writeInt(bmr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the Parcelable creator through this field by name, so it must stay public
     * static final and be named CREATOR.
     */
    public static final Creator<BleScaleData> CREATOR = new Creator<BleScaleData>() {
        @Override
        public BleScaleData createFromParcel(Parcel in) {
            return new BleScaleData(in);
        }

        @Override
        public BleScaleData[] newArray(int size) {
            return new BleScaleData[size];
        }
    };

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getTrueResistance50() {
        return trueResistance50;
    }

    public void setTrueResistance50(int trueResistance50) {
        this.trueResistance50 = trueResistance50;
    }

    public void setTrueResistance500(int trueResistance500) {
        this.trueResistance500 = trueResistance500;
    }

    public void setHasMeasured(boolean hasMeasured) {
        this.hasMeasured = hasMeasured;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setLeftWeight(double leftWeight) {
        this.leftWeight = leftWeight;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBodyfat() {
        return bodyfat;
    }

    public void setBodyfat(double bodyfat) {
        this.bodyfat = bodyfat;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public int getBmr() {
        return bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }
}
