/*
 * DataBean wrapping an unpaged list of ElderFamilyBean.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface ElderFamilyList extends DataBean {

    ArrayList<ElderFamilyBean> getData();

    void setData(ArrayList<ElderFamilyBean> data);
}
