/*
 * Holds one reading from each of six health measurements: blood glucose, blood pressure, sport,
 * sleep, temperature and weight. Each reading is its own Parcelable bean and may be left unset.
 * writeToParcel writes the six beans in a fixed order, and the Parcel constructor reads them back
 * in that same order, so the two lists must change together. CREATOR is what the Android framework
 * calls to rebuild the object from a Parcel.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;

import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.DataBean;

/**
 * 设备数据模型
 *  * "blood_press":{},//血压
 * "sport":{},//运动
 * "blood_glcose":{},//血糖
 * "sleep":{//睡眠。
 * "temperature":{},//体温
 * "weight":{}//体重
 */

public class BleDeviceDataBean implements DataBean {

    /**
     * blood_glcose : {}
     * blood_press : {}
     * sport : {}
     * sleep : {"special_sleep":[{"type":1,"length":38},{"type":7,"length":10},{"type":9,"length":16},{"type":6,"length":239},{"type":8,"length":44},{"type":1,"length":150}],"total":497,"light":464,"deep":0,"anxiety":0,"measure_time":1475736000}
     * temperature : {}
     * weight : {}
     */

    private BloodGlucoseBean blood_glcose;
    /**
     * Unlike blood_glcose, which takes any BloodGlucoseBean, this field and the four below are
     * typed to concrete classes, so their setters accept only those classes.
     */
    private BloodPressureBeanImpl blood_press;
    private SportBeanImpl sport;
    private SleepBeanImpl sleep;
    private TemperatureBeanImpl temperature;
    private SlimmingBeanImpl weight;

    public BloodGlucoseBean getBlood_glcose() {
        return blood_glcose;
    }

    public void setBlood_glcose(BloodGlucoseBean blood_glcose) {
        this.blood_glcose = blood_glcose;
    }

    public BloodPressureBeanImpl getBlood_press() {
        return blood_press;
    }

    public void setBlood_press(BloodPressureBeanImpl blood_press) {
        this.blood_press = blood_press;
    }

    public SportBeanImpl getSport() {
        return sport;
    }

    public void setSport(SportBeanImpl sport) {
        this.sport = sport;
    }

    public SleepBeanImpl getSleep() {
        return sleep;
    }

    public void setSleep(SleepBeanImpl sleep) {
        this.sleep = sleep;
    }

    public TemperatureBeanImpl getTemperature() {
        return temperature;
    }

    public void setTemperature(TemperatureBeanImpl temperature) {
        this.temperature = temperature;
    }

    public SlimmingBeanImpl getWeight() {
        return weight;
    }

    public void setWeight(SlimmingBeanImpl weight) {
        this.weight = weight;
    }


    // 以下是对类的序列化操作
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each child's class name ahead of its data, so the child's own
        // writeToParcel decides the layout that follows. Reordering these six calls without
        // reordering the reads in the Parcel constructor would hand a parcel meant for one field
        // to another.
        dest.writeParcelable(this.blood_glcose, flags);
        dest.writeParcelable(this.blood_press, flags);
        dest.writeParcelable(this.sport, flags);
        dest.writeParcelable(this.sleep, flags);
        dest.writeParcelable(this.temperature, flags);
        dest.writeParcelable(this.weight, flags);
    }

    public BleDeviceDataBean() {
    }

    protected BleDeviceDataBean(Parcel in) {
        // Reads in the exact order writeToParcel wrote; the class loader given is used to resolve
        // the class name stored in the parcel for each child.
        this.blood_glcose = in.readParcelable(BloodGlucoseBean.class.getClassLoader());
        this.blood_press = in.readParcelable(BloodPressureBeanImpl.class.getClassLoader());
        this.sport = in.readParcelable(SportBeanImpl.class.getClassLoader());
        this.sleep = in.readParcelable(SleepBeanImpl.class.getClassLoader());
        this.temperature = in.readParcelable(TemperatureBeanImpl.class.getClassLoader());
        this.weight = in.readParcelable(SlimmingBeanImpl.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; the framework finds it by reflection, so it must stay
     * public static final and named CREATOR.
     */
    public static final Creator<BleDeviceDataBean> CREATOR = new Creator<BleDeviceDataBean>() {
        @Override
        public BleDeviceDataBean createFromParcel(Parcel source) {
            return new BleDeviceDataBean(source);
        }

        @Override
        public BleDeviceDataBean[] newArray(int size) {
            return new BleDeviceDataBean[size];
        }
    };
}
