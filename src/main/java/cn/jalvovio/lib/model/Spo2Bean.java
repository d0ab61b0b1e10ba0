/*
 * Getter and setter pairs for a DataBean record with device serial and number, a string data
 * source, a profile id, int heart rate and blood oxygen values, and a long measure time.
 */
package cn.jalvovio.lib.model;

public interface Spo2Bean extends DataBean {
    public String getDevice_sn();

    public void setDevice_sn(String device_sn);

    public String getDevice_no();

    public void setDevice_no(String device_no);

    public String getData_source();

    public void setData_source(String data_source);

    public int getOpen_profile_id();

    public void setOpen_profile_id(int open_profile_id);

    public int getHeart_rate();

    public void setHeart_rate(int heart_rate);

    public int getBlood_oxygen();

    public void setBlood_oxygen(int blood_oxygen);

    public long getMeasure_time();

    public void setMeasure_time(long measure_time);
}
