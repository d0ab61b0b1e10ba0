/*
 * Getter and setter pairs for a DataBean record with device serial and number, a string data
 * source, a profile id, int heart rate and breath times, and a long measure time.
 */
package cn.jalvovio.lib.model;

public interface HeartBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    public void setOpen_profile_id(int open_profile_id);

    public int getOpen_profile_id();

    public int getHeart_rate();

    public void setHeart_rate(int heart_rate);

    public void setBreath_times(int breath_times);

    public int getBreath_times();

    public void setMeasure_time(long measure_time);

    public long getMeasure_time();
}
