/*
 * Getter and setter pairs for a DataBean sleep record: device serial and number, a string data
 * source, string date_time, start_at and end_at, int duration, effect duration, deep time and
 * light time, and a long measure time.
 */
package cn.jalvovio.lib.model;

public interface SleepBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    public String getDate_time();

    public void setDate_time(String date_time);

    public String getStart_at();

    public void setStart_at(String start_at);

    public int getDuration() ;

    public void setDuration(int duration);

    public int getEffect_duration();

    public void setEffect_duration(int effect_duration);

    public int getDeep_time() ;

    public void setDeep_time(int deep_time) ;

    public int getLight_time() ;

    public void setLight_time(int light_time);

    public String getEnd_at() ;

    public void setEnd_at(String end_at) ;

    /**
     * The only time field typed as long; start_at, end_at and date_time are strings.
     */
    public long getMeasure_time() ;

    public void setMeasure_time(long measure_time);
}
