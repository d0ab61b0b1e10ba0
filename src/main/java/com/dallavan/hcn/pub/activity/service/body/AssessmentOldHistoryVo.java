/*
 * Plain data holder for one assessment history entry; the history list reads its fields by name to
 * show result, assessor, date and sex.
 */
package com.dallavan.hcn.pub.activity.service.body;

import com.dallavan.hcn.pub.model.BaseVo;

public class AssessmentOldHistoryVo extends BaseVo {
    public String bauId;

    public String personName;
    public String recordDate;
    public String recordId;
    public String recordDoctorName;

    public String title;

    public String createDt;
    public String createUser;
    public String result;
    public String sex;

    public String exchangeCore;
}
