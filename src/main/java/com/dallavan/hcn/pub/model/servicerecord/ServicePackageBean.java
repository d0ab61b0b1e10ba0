/*
 * Public-field holder for one service package record: its id, name, start, end and current dates
 * as plain strings, and a finished flag.
 */
package com.dallavan.hcn.pub.model.servicerecord;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServicePackageBean extends BaseVo {
    /**
     * signPackId : 1
     * spPackName : 脾胃调养健康计划
     * startDate : 2017-05-31
     * endDate : 2017-09-13
     * currentDate : 2017-09-13
     * finished : 0
     */

    public String signPackId;
    public String spPackName;
    public String startDate;
    public String endDate;
    public String currentDate;
    public String finished;
}
