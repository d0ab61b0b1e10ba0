/*
 * Getter and setter pairs for a DataBean sleep record with more detail than SleepBean: besides
 * device serial and number, a string data source and string date_time, start_at and end_at, it
 * carries int durations, counts, averages and per-stage duration and percent pairs. Unlike
 * SleepBean it declares no measure_time accessor.
 */
package cn.jalvovio.lib.model;

public interface SleepProBean extends DataBean {
    public void setDevice_sn(String device_sn);

    public String getDevice_sn();

    public void setDevice_no(String deviceNo);

    public String getDevice_no();

    public String getData_source();

    public void setData_source(String data_source);

    /**
     * All times here are strings; no long timestamp is declared.
     */
    public String getDate_time();

    public void setDate_time(String date_time);

    public String getStart_at();

    public void setStart_at(String start_at);

    public int getDuration();

    public void setDuration(int duration);

    public int getEffect_duration();

    public void setEffect_duration(int effect_duration);

    public String getEnd_at();

    public void setEnd_at(String end_at);

    public int getMovement_times();

    public void setMovement_times(int movement_times);

    public int getAvg_heart_rate();

    public void setAvg_heart_rate(int avg_heart_rate);

    public int getAvg_breath();

    public void setAvg_breath(int avg_breath);

    public int getBreath_times();

    public void setBreath_times(int breath_times);

    /**
     * Each stage has a duration and a percent accessor, both int, so any percent is a whole
     * number.
     */
    public int getDeep_duration();

    public void setDeep_duration(int deep_duration);

    public int getDeep_percent();

    public void setDeep_percent(int deep_percent);

    public int getLight_duration();

    public void setLight_duration(int light_duration);

    public int getLight_percent();

    public void setLight_percent(int light_percent);

    public int getModerate_duration();

    public void setModerate_duration(int moderate_duration);

    public int getModerate_percent();

    public void setModerate_percent(int moderate_percent);

    public int getAwake_duration();

    public void setAwake_duration(int awake_duration);

    public int getAwake_percent();

    public void setAwake_percent(int awake_percent);

    /**
     * Apnea comes as a count and a duration, with no percent accessor unlike the stages above.
     */
    public int getApnea_times();

    public void setApnea_times(int apnea_times);

    public int getApnea_duration();

    public void setApnea_duration(int apnea_duration);
}
