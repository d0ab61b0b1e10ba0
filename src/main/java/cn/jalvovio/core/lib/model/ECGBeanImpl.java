/*
 * Holds one ECG record: average heart rate, device identifiers, the subject's gender, age, height
 * and weight, a begin and end time, an image URL and a data source string. Values come either from
 * the setters or from the Parcel constructor, which the static CREATOR calls when unparcelling.
 * writeToParcel must write the eleven fields in the exact order that constructor reads them. The
 * two time fields are longs, and every other numeric field is an int.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.ECGBean;

public class ECGBeanImpl implements ECGBean {

    private int avg_hr;
    private String device_sn;
    private String device_no;
    private int gender;
    /**
     * end_time is declared, written and read before begin_time. Swapping the write or read order
     * in only one place would silently exchange the two values, since both are longs.
     */
    private long end_time;
    private long begin_time;
    private int weight;
    private int age;
    private int height;
    private String ecg_img_url;
    private String data_source;

    public int getAvg_hr() {
        return avg_hr;
    }

    public void setAvg_hr(int avg_hr) {
        this.avg_hr = avg_hr;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String getDevice_no() {
        return device_no;
    }

    @Override
    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    @Override
    public String getEcg_img_url() {
        return ecg_img_url;
    }

    @Override
    public void setEcg_img_url(String ecg_img_url) {
        this.ecg_img_url = ecg_img_url;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String getData_source() {
        return data_source;
    }

    @Override
    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.avg_hr);
        dest.writeString(this.device_sn);
        dest.writeString(this.device_no);
        dest.writeInt(this.gender);
        dest.writeLong(this.end_time);
        dest.writeLong(this.begin_time);
        dest.writeInt(this.weight);
        dest.writeInt(this.age);
        dest.writeInt(this.height);
        dest.writeString(this.ecg_img_url);
        dest.writeString(this.data_source);
    }

    /**
     * Leaves numbers at 0 and strings null, so an unset age, height or weight cannot be told apart
     * from an explicit 0.
     */
    public ECGBeanImpl() {
    }

    protected ECGBeanImpl(Parcel in) {
        this.avg_hr = in.readInt();
        this.device_sn = in.readString();
        this.device_no = in.readString();
        this.gender = in.readInt();
        this.end_time = in.readLong();
        this.begin_time = in.readLong();
        this.weight = in.readInt();
        this.age = in.readInt();
        this.height = in.readInt();
        this.ecg_img_url = in.readString();
        this.data_source = in.readString();
    }

    /**
     * The Parcelable mechanism uses this to rebuild ECGBeanImpl instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ECGBeanImpl> CREATOR = new Parcelable.Creator<ECGBeanImpl>() {
        @Override
        public ECGBeanImpl createFromParcel(Parcel source) {
            return new ECGBeanImpl(source);
        }

        @Override
        public ECGBeanImpl[] newArray(int size) {
            return new ECGBeanImpl[size];
        }
    };
}
