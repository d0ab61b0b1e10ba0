/*
 * DataBean for one wear period. It holds long start and end times plus wear_state, behavior_state,
 * position and remark strings, each with a getter and setter.
 */
package cn.jalvovio.lib.model;

public interface ElderWearInfo extends DataBean {
    long getEnd_time();

    String getWear_state();

    String getPosition();

    String getBehavior_state();

    long getStart_time();

    String getRemark();

    void setEnd_time(long end_time);

    void setWear_state(String wear_state);

    void setPosition(String position);

    void setBehavior_state(String behavior_state);

    void setStart_time(long start_time);

    void setRemark(String remark);
}
