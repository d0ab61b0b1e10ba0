/*
 * Getter and setter pairs for a DataBean record with device serial and number, a string data
 * source, a profile id, a long measure time and seven test values under their short names.
 */
package cn.jalvovio.lib.model;

public interface UrinalysisBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    public void setOpen_profile_id(int open_profile_id);

    public int getOpen_profile_id();

    public double getSg();

    public void setSg(double sg);

    public int getPh();

    public void setPh(int ph);

    /**
     * pro and bld are strings while the other five values are numeric: sg, cr and acr double, ph
     * and ma int.
     */
    public String getPro();

    public void setPro(String pro);

    public int getMa();

    public void setMa(int ma);

    public double getCr();

    public void setCr(double cr);

    public double getAcr();

    public void setAcr(double acr);

    public String getBld();

    public void setBld(String bld);

    public long getMeasure_time();

    public void setMeasure_time(long measure_time);
}
