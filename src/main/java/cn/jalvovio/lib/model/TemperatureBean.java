/*
 * Getter and setter pairs for a DataBean record with device serial and number, a string data
 * source, a profile id, a float temperature and a long measure time.
 */
package cn.jalvovio.lib.model;

public interface TemperatureBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    public void setOpen_profile_id(int open_profile_id);

    public int getOpen_profile_id() ;

    public float getTemperature() ;

    public void setTemperature(float temperature);

    public void setMeasure_time(long measure_time);

    public long getMeasure_time() ;
}
