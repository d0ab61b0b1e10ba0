/*
 * DataBean for one blood-pressure reading. It holds high and low pressure and heart rate as ints,
 * plus a long measure time and device, profile and source identifiers, each with a getter and
 * setter.
 */
package cn.jalvovio.lib.model;

public interface BloodPressureBean extends DataBean {

    int getHigh_press();

    int getLow_press();

    int getHeart_rate();

    long getMeasure_time();

    String getDevice_no();

    int getOpen_profile_id();

    String getData_source();

    String getDevice_sn();

    void setHigh_press(int high_press);

    void setLow_press(int low_press);

    void setHeart_rate(int heart_rate);

    void setMeasure_time(long measure_time);

    void setDevice_no(String device_no);

    void setOpen_profile_id(int open_profile_id);

    void setData_source(String data_source);

    void setDevice_sn(String device_sn);

}
