/*
 * Collects device readings into eight typed lists, one per measurement kind, and carries them
 * across a Parcel. A caller creates the object, calls init() to allocate the lists, appends with
 * the add methods and reads back through the getters, which hand out the live lists rather than
 * copies. writeToParcel and the Parcel constructor walk the eight lists in the same fixed order,
 * so CREATOR can rebuild the bean on the receiving side.
 */
package cn.jalvovio.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvovio.lib.model.AllDeviceDataBean;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import java.util.ArrayList;

public class AllDeviceDataBeanImpl implements AllDeviceDataBean {
    /**
     * Every list stays null until init() runs, because the no-argument constructor does not
     * allocate them.
     */
    private ArrayList<BloodGlucoseBean> bloodGlcoseList;
    private ArrayList<BloodPressureBean> bloodPressureList;
    private ArrayList<SportBean> sportList;
    private ArrayList<SleepBean> sleepList;
    private ArrayList<HeartBean> heartList;
    private ArrayList<Spo2Bean> spo2List;
    private ArrayList<SlimmingBean> slimmingtList;
    private ArrayList<TemperatureBean> temperaureList;

    /**
     * Must be called before any add method, or that add throws NullPointerException on the null
     * list. Calling it again discards everything collected so far, because each list is replaced
     * with a new empty one.
     */
    public void init() {
        bloodGlcoseList = new ArrayList<BloodGlucoseBean>();// 血糖
        bloodPressureList = new ArrayList<BloodPressureBean>();// 血压
        sportList = new ArrayList<SportBean>();// 运动
        sleepList = new ArrayList<SleepBean>();// 睡眠
        heartList = new ArrayList<HeartBean>();// 心率
        spo2List = new ArrayList<Spo2Bean>();// Spo2
        slimmingtList = new ArrayList<SlimmingBean>();// 减肥
        temperaureList = new ArrayList<TemperatureBean>();// 测温保存

    }

    @Override
    public ArrayList<BloodGlucoseBean> getBlood_glcoseList() {
        // Returns the field itself, so changes the caller makes to the list show up in this bean
        // and in what is parcelled later.
        return bloodGlcoseList;
    }

    @Override
    public void addBlood_glcose(BloodGlucoseBean bean) {
        bloodGlcoseList.add(bean);
    }

    @Override
    public ArrayList<BloodPressureBean> getBlood_pressList() {
        return bloodPressureList;
    }

    @Override
    public void addBlood_press(BloodPressureBean bean) {
        bloodPressureList.add(bean);
    }

    @Override
    public ArrayList<SportBean> getSportList() {
        return sportList;
    }

    @Override
    public void addSport(SportBean bean) {
        sportList.add(bean);
    }

    @Override
    public ArrayList<SleepBean> getSleepList() {
        return sleepList;
    }

    @Override
    public void addSleep(SleepBean bean) {
        sleepList.add(bean);
    }

    @Override
    public ArrayList<HeartBean> getHeartList() {
        return heartList;
    }

    @Override
    public void addHeart(HeartBean bean) {
        heartList.add(bean);
    }

    @Override
    public ArrayList<Spo2Bean> getSpo2List() {
        return spo2List;
    }

    @Override
    public void addSpo2(Spo2Bean bean) {
        spo2List.add(bean);
    }

    @Override
    public ArrayList<SlimmingBean> getSlimmingList() {
        return slimmingtList;
    }

    @Override
    public void addSlimming(SlimmingBean bean) {
        slimmingtList.add(bean);
    }

    @Override
    public ArrayList<TemperatureBean> getTemperatureList() {
        return temperaureList;
    }

    @Override
    public void addTtemperatureBean(TemperatureBean bean) {
        // The add methods do not check for null or duplicates; every call appends one element,
        // null included.
        temperaureList.add(bean);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element through Parcel's generic value writer, so elements must be
        // types it supports, such as Parcelable. A list left null because init() was skipped is
        // written as null and comes back as null.
        dest.writeList(bloodGlcoseList);
        dest.writeList(bloodPressureList);
        dest.writeList(sportList);
        dest.writeList(sleepList);
        dest.writeList(heartList);
        dest.writeList(spo2List);
        dest.writeList(slimmingtList);
        dest.writeList(temperaureList);
    }

    public AllDeviceDataBeanImpl() {
    }

    /**
     * Each list is read with this class's own ClassLoader, which the element classes must be
     * resolvable through when the list is unparcelled.
     */
    protected AllDeviceDataBeanImpl(Parcel in) {
        // Reads must follow the exact order of writeToParcel; swapping two lines would, for
        // example, put pressure readings into the glucose list.
        this.bloodGlcoseList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.bloodPressureList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.sportList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.sleepList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.heartList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.spo2List = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.slimmingtList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
        this.temperaureList = in.readArrayList(AllDeviceDataBeanImpl.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the class from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<AllDeviceDataBeanImpl> CREATOR = new Parcelable.Creator<AllDeviceDataBeanImpl>() {
        @Override
        public AllDeviceDataBeanImpl createFromParcel(Parcel source) {
            return new AllDeviceDataBeanImpl(source);
        }

        @Override
        public AllDeviceDataBeanImpl[] newArray(int size) {
            return new AllDeviceDataBeanImpl[size];
        }
    };
}
