/*
 * DataBean for one alert. It holds a long create time, longitude and latitude doubles, a position
 * string, and device and source identifiers, each with a getter and setter.
 */
package cn.jalvovio.lib.model;

public interface ElderAlertBean extends DataBean {
    long getCreate_time();

    double getLongitude();

    double getLatitude();

    String getDevice_no();

    String getData_source();

    String getDevice_sn();

    String getPosition();

    void setCreate_time(long create_time);

    void setLongitude(double longitude);

    void setLatitude(double latitude);

    void setDevice_no(String device_no);

    void setData_source(String data_source);

    void setDevice_sn(String device_sn);

    void setPosition(String position);

}
