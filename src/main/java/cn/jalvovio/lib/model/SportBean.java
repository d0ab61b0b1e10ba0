/*
 * Getter and setter pairs for a DataBean record: device serial and number, a string data source, a
 * profile id, int steps, a string date_time, double distance and calories, and a long measure
 * time.
 */
package cn.jalvovio.lib.model;

public interface SportBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    public void setOpen_profile_id(int open_profile_id);

    public int getOpen_profile_id();

    public int getSteps();

    public void setSteps(int steps);

    /**
     * Both a string date_time and a long measure_time are declared; nothing here ties one to the
     * other.
     */
    public void setDate_time(String date_time);

    public String getDate_time();

    public double getDistance();

    public void setDistance(double distance);

    public double getCalories();

    public void setCalories(double calories);

    public long getMeasure_time() ;

    public void setMeasure_time(long measure_time) ;
}
