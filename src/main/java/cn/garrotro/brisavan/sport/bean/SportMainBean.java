/*
 * Holds one day's sport summary. It records the date, total calories against a calorie target,
 * total distance, steps and time, and a basal metabolism figure. It also holds the list of
 * SportInfoItem entries for that day. It is Parcelable and nests its items as a typed list, so a
 * whole day moves between Android components as one object whose read order must match its write
 * order.
 */
package cn.garrotro.brisavan.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SportMainBean implements Parcelable {

    private String date_time;//运动记录日期
    private double total_calories;//当天消耗的卡路里总数
    private double calories_target;//卡路里目标
    private int total_distance;//当天健走的总路径米数
    private int total_steps;//当天健走的总步数
    private int total_time;//当天运动的总时间
    private double basal_metabolism;//基础代谢卡路里

    /**
     * Null until setSport_items or the Parcel constructor fills it. The setter keeps the caller's
     * list reference, so later changes to that list show up here.
     */
    private ArrayList<SportInfoItem> sport_items;

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public double getTotal_calories() {
        return total_calories;
    }

    public void setTotal_calories(double total_calories) {
        this.total_calories = total_calories;
    }

    public double getCalories_target() {
        return calories_target;
    }

    public void setCalories_target(double calories_target) {
        this.calories_target = calories_target;
    }

    public int getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(int total_distance) {
        this.total_distance = total_distance;
    }

    public int getTotal_steps() {
        return total_steps;
    }

    public void setTotal_steps(int total_steps) {
        this.total_steps = total_steps;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public double getBasal_metabolism() {
        return basal_metabolism;
    }

    public void setBasal_metabolism(double basal_metabolism) {
        this.basal_metabolism = basal_metabolism;
    }

    public ArrayList<SportInfoItem> getSport_items() {
        return sport_items;
    }

    public void setSport_items(ArrayList<SportInfoItem> sport_items) {
        this.sport_items = sport_items;
    }


    /**
     * Prints sport_items as "null" when it is null, since string concatenation handles null
     * directly.
     */
    @Override
    public String toString() {
        // Each SportInfoItem in the list prints in Object's default class-and-hash form, because
        // that class defines no toString.
        return "SportMainBean{" +
                "date_time='" + date_time + '\'' +
                ", total_calories=" + total_calories +
                ", calories_target=" + calories_target +
                ", total_distance=" + total_distance +
                ", total_steps=" + total_steps +
                ", total_time=" + total_time +
                ", basal_metabolism=" + basal_metabolism +
                ", sport_items=" + sport_items +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date_time);
        dest.writeDouble(this.total_calories);
        dest.writeDouble(this.calories_target);
        dest.writeInt(this.total_distance);
        dest.writeInt(this.total_steps);
        dest.writeInt(this.total_time);
        dest.writeDouble(this.basal_metabolism);
        // writeTypedList writes a count followed by each element through
        // SportInfoItem.writeToParcel; a null list is marked so it reads back as null. For
        // example, a two-item list writes 2, then the twelve fields of the first item, then those
        // of the second.
        dest.writeTypedList(this.sport_items);
    }

    public SportMainBean() {
    }

    /**
     * Reads in write order: String, double, double, int, int, int, double, then the typed list.
     * Inserting a scalar field requires the same position in both methods.
     */
    protected SportMainBean(Parcel in) {
        this.date_time = in.readString();
        this.total_calories = in.readDouble();
        this.calories_target = in.readDouble();
        this.total_distance = in.readInt();
        this.total_steps = in.readInt();
        this.total_time = in.readInt();
        this.basal_metabolism = in.readDouble();
        // SportInfoItem.CREATOR builds each element, so that class's write and read order must
        // also stay in step. The result is an ArrayList, which matches the field's declared type.
        this.sport_items = in.createTypedArrayList(SportInfoItem.CREATOR);
    }

    /**
     * Used by the Android Parcel machinery to rebuild a day's summary; it delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<SportMainBean> CREATOR = new Parcelable.Creator<SportMainBean>() {
        @Override
        public SportMainBean createFromParcel(Parcel source) {
            return new SportMainBean(source);
        }

        @Override
        public SportMainBean[] newArray(int size) {
            return new SportMainBean[size];
        }
    };
}
