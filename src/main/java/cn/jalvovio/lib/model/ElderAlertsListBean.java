/*
 * Paged list of ElderAlertBean, holding total, page count, page number and page size. Unlike the
 * device lists it is a DataBean, so it fits the generic data callbacks.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

public interface ElderAlertsListBean extends DataBean {

    int getTotal();

    int getTotal_page();

    ArrayList<ElderAlertBean> getElderAlertBeanArrayList();

    int getPage_no();

    int getPage_size();

    void setTotal(int total);

    void setTotal_page(int total_page);

    void setElderAlertBeanArrayList(ArrayList<ElderAlertBean> elderAlertBeanArrayList);

    void setPage_no(int page_no);

    void setPage_size(int page_size);
}
