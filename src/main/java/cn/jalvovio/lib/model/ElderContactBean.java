/*
 * DataBean for one contact: an int id with mobile and name strings.
 */
package cn.jalvovio.lib.model;

public interface ElderContactBean extends DataBean {

    int getId();
    String getMobile();
    String getName();
    void setId(int id);
    void setMobile(String mobile);
    void setName(String name);
}
