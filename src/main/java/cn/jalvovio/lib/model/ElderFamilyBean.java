/*
 * DataBean for one family entry. It holds an int id, int repeat and remind types, start_time and
 * start_at as strings rather than longs, and a content string.
 */
package cn.jalvovio.lib.model;

public interface ElderFamilyBean extends DataBean {
    int getId();

    int getRepeat_type();

    String getStart_time();

    int getRemind_type();

    String getStart_at();

    String getContent();


    void setId(int id);

    void setRepeat_type(int repeat_type);

    void setStart_time(String start_time);

    void setRemind_type(int remind_type);

    void setStart_at(String start_at);

    void setContent(String content);
}
