/*
 * Getter and setter pairs for a DataBean record holding device serial and number, a string data
 * source, an int heart rate and a long measure time.
 */
package cn.jalvovio.lib.model;

public interface FetalHeartBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    public void setHeart_rate(int heart_rate) ;

    public int getHeart_rate();

    public void setMeasure_time(long measure_time);

    public long getMeasure_time();
}
