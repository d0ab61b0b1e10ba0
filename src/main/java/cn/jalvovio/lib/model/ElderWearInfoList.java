/*
 * DataBean wrapping an unpaged list of ElderWearInfo.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface ElderWearInfoList extends DataBean {
    ArrayList<ElderWearInfo> getData();

    void setData(ArrayList<ElderWearInfo> data);


}
