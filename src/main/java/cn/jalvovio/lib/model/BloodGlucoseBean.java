/*
 * DataBean for one glucose reading. It holds part of day, a float value and a level, plus a long
 * measure time and device, profile and source identifiers, each with a getter and setter.
 */
package cn.jalvovio.lib.model;

public interface BloodGlucoseBean extends DataBean {

    int getPart_of_day();

    float getGlucose_value();

    int getLevel();

    long getMeasure_time();

    String getDevice_no();

    int getOpen_profile_id();

    String getData_source();

    String getDevice_sn();

    void setPart_of_day(int part_of_day);

    void setGlucose_value(float glucose_value);

    void setLevel(int level);

    void setMeasure_time(long measure_time);

    void setDevice_no(String device_no);

    void setOpen_profile_id(int open_profile_id);

    void setData_source(String data_source);

    void setDevice_sn(String device_sn);

}
