/*
 * Paged list of ElderPositionBean, holding total, page count, page number and page size, mirroring
 * ElderAlertsListBean field for field.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface ElderPositionsListBean extends DataBean {

    int getTotal();

    int getTotal_page();

    ArrayList<ElderPositionBean> getElderPositionBeanArrayList();

    int getPage_no();

    int getPage_size();

    void setTotal(int total);

    void setTotal_page(int total_page);

    void setElderPositionBeanArrayList(ArrayList<ElderPositionBean> elderPositionBeanArrayList);

    void setPage_no(int page_no);

    void setPage_size(int page_size);
}
