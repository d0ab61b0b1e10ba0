/*
 * DataBean for one ECG record. It holds an image URL string, an average heart rate, begin and end
 * times as longs, device and source identifiers, and gender, age, height and weight as ints.
 * Unlike the other readings, it has no open profile id.
 */
package cn.jalvovio.lib.model;

public interface ECGBean extends DataBean {

    String getEcg_img_url();

    int getAvg_hr();

    long getBegin_time();

    long getEnd_time();

    String getDevice_no();

    String getData_source();

    String getDevice_sn();

    int getGender();

    int getAge();

    int getHeight();

    int getWeight();

    void setEcg_img_url(String ecg_img_url);

    void setAvg_hr(int avg_hr);

    void setBegin_time(long begin_time);

    void setEnd_time(long end_time);

    void setDevice_no(String device_no);

    void setData_source(String data_source);

    void setDevice_sn(String device_sn);

    void setGender(int gender);

    void setAge(int age);

    void setHeight(int height);

    void setWeight(int weight);

}
