/*
 * DataBean holding seven int fields, sleep_time, sit_long, step_sum, step_freq, liveness,
 * valid_wear and point_today, each with a getter and setter. This interface does not set their
 * units.
 */
package cn.jalvovio.lib.model;

public interface ElderDailyPaperBean extends DataBean {
    int getSleep_time();

    int getSit_long();

    int getStep_sum();

    int getStep_freq();

    int getLiveness();

    int getValid_wear();

    int getPoint_today();

    void setSleep_time(int sleep_time);

    void setSit_long(int sit_long);

    void setStep_sum(int step_sum);

    void setStep_freq(int step_freq);

    void setLiveness(int liveness);

    void setValid_wear(int valid_wear);

    void setPoint_today(int point_today);
}
