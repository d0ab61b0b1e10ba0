/*
 * Getter and setter pairs for one measurement. It holds four float values, three of them with an
 * int symbol field, plus a long measure time and device, profile and source identifiers.
 */
package cn.jalvovio.lib.model;

public interface BTBean extends DataBean {

    float getTc();

    int getTc_symbol();

    float getHdl_c();

    int getHdlc_symbol();

    float getLdl_c();

    float getTg();

    int getTg_symbol();

    long getMeasure_time();

    String getDevice_no();

    int getOpen_profile_id();

    String getData_source();

    String getDevice_sn();

    void setTc(float tc);

    void setTc_symbol(int tc_symbol);

    void setHdl_c(float hdl_c);

    void setHdlc_symbol(int hdlc_symbol);

    void setLdl_c(float ldl_c);

    void setTg(float tg);

    void setTg_symbol(int tg_symbol);

    void setMeasure_time(long measure_time);

    void setDevice_no(String device_no);

    void setOpen_profile_id(int open_profile_id);

    void setData_source(String data_source);

    void setDevice_sn(String device_sn);
}
