/*
 * DataBean for one location fix. It holds a long create time, longitude and latitude doubles, city
 * and position strings, and device and source identifiers. These are the same fields as
 * ElderAlertBean, plus a city.
 */
package cn.jalvovio.lib.model;

public interface ElderPositionBean extends DataBean {
    long getCreate_time();

    String getData_source();

    double getLongitude();

    double getLatitude();

    String getCity();

    String getPosition() ;

    String getDevice_no();

    String getDevice_sn();

    void setCreate_time(long create_time);

    void setData_source(String data_source);

    void setLongitude(double longitude);

    void setLatitude(double latitude);

    void setCity(String city);

    void setPosition(String position) ;

    void setDevice_no(String device_no);

    void setDevice_sn(String device_sn);

}
