/*
 * DataBean wrapping an unpaged list of ElderContactBean, with one getter and one setter.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface ElderContactsListBean extends DataBean {

    ArrayList<ElderContactBean> getElderContactsBeen();

    void setElderContactsBeen(ArrayList<ElderContactBean> elderContactsBeen);
}
