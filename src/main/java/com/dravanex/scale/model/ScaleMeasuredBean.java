/*
 * Pairs one scale reading with the person measured and fills body-composition values into that
 * reading. Callers set data and user, then call generate. It reads weight and resistance from data
 * and height, gender and clothes weight from user, and writes its results back into the same data
 * object. Both parts travel together as a Parcelable, data before user.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次测量的数据和测量的用户。generate 由体重、阻抗和用户资料算出身体成分。
 */
public class ScaleMeasuredBean implements Parcelable {

    private BleScaleData data;
    private BleUser user;

    public ScaleMeasuredBean() {
    }

    /**
     * Reads data and then user, matching writeToParcel; each uses its own class loader to find its
     * CREATOR.
     */
    protected ScaleMeasuredBean(Parcel in) {
        data = in.readParcelable(BleScaleData.class.getClassLoader());
        user = in.readParcelable(BleUser.class.getClassLoader());
    }

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    /**
     * 计算身体成分，写入 data 并返回本对象；没有体重或用户身高时返回null。
     * BMI = 体重/身高²。有阻抗时，总体水（Kushner-Schoeller 公式，按性别）
     * TBW = a·身高²/阻抗 + b·体重 + c，去脂体重 FFM = TBW/0.732，骨量取 FFM 的5%，
     * 肌肉量 = FFM - 骨量，蛋白质 = FFM - TBW - 骨量，基础代谢 = 370 + 21.6·FFM（Katch-McArdle）。
     * 没有阻抗时只有BMI，其余为0。衣物重量从体重中扣除后再算。
     */
    public ScaleMeasuredBean generate() {
        // A missing part or a non-positive weight or height gives null, so callers must check the
        // result before using it.
        if (data == null || user == null || data.getWeight() <= 0 || user.getHeight() <= 0) {
            return null;
        }
        // If the clothes weight is as large as the reading, the raw reading is used instead, so
        // the divisions below never see zero or a negative weight.
        double weight = data.getWeight() - user.getClothesWeight();
        if (weight <= 0) {
            weight = data.getWeight();
        }
        double height = user.getHeight();
        // Height is in centimetres, so height²/10000 is in m²; 70 kg at 175 cm gives 70 / 3.0625 =
        // 22.857, stored as 22.9.
        data.setBmi(round(weight / (height * height / 10000)));
        // A positive true resistance takes precedence; otherwise the plain resistance value is
        // used.
        int resistance = data.getTrueResistance50() > 0 ? data.getTrueResistance50() : data.getResistance50();
        // Without resistance only BMI can be computed, so every other output is reset to 0 and no
        // value from an earlier run is left behind.
        if (resistance <= 0) {
            data.setBodyfat(0);
            data.setWater(0);
            data.setMuscle(0);
            data.setBone(0);
            data.setProtein(0);
            data.setMuscleMass(0);
            data.setBmr(0);
            return this;
        }
        // Example: a man of 175 cm and 70 kg with resistance 500 gives index = 30625/500 = 61.25
        // and water = 24.26 + 10.01 + 8.40 = 42.66 kg.
        double index = height * height / resistance;
        double water = user.getGender() == 1
                ? 0.396 * index + 0.143 * weight + 8.399
                : 0.382 * index + 0.105 * weight + 8.315;
        // Fat-free mass is clamped to 25%–95% of weight; in the example, 42.66/0.732 = 58.28 kg
        // lies within 17.5–66.5 and is kept.
        double fatFree = Math.max(0.25 * weight, Math.min(0.95 * weight, water / 0.732));
        // Capping water at 80% of fat-free mass keeps protein (fat-free minus water minus bone) at
        // least 15% of fat-free mass.
        water = Math.min(water, fatFree * 0.8);
        double bone = fatFree * 0.05;
        double muscleMass = fatFree - bone;
        // Percentages are taken of the net weight; in the example, body fat = 11.72 × 100 / 70 =
        // 16.7.
        data.setBodyfat(round((weight - fatFree) * 100 / weight));
        data.setWater(round(water * 100 / weight));
        data.setMuscle(round(muscleMass * 100 / weight));
        data.setMuscleMass(round(muscleMass));
        data.setBone(Math.round(bone * 10));
        data.setProtein(round((fatFree - water - bone) * 100 / weight));
        // In the example, 370 + 21.6 × 58.28 = 1628.9, rounded to 1629.
        data.setBmr((int) Math.round(370 + 21.6 * fatFree));
        return this;
    }

    private static double round(double value) {
        // Rounds half up to one decimal: 22.857 → 228.57 → 229 → 22.9.
        return Math.round(value * 10) / 10.0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScaleMeasuredBean> CREATOR = new Creator<ScaleMeasuredBean>() {
        @Override
        public ScaleMeasuredBean createFromParcel(Parcel in) {
            return new ScaleMeasuredBean(in);
        }

        @Override
        public ScaleMeasuredBean[] newArray(int size) {
            return new ScaleMeasuredBean[size];
        }
    };
}
