/*
 * Holds one reminder time entry, linked back to its reminder through drugRemindId.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import com.dallavan.hcn.pub.model.BaseVo;

public class DrugRemindTimes extends BaseVo {
    public String drugRemindId;
    public String remindTime;//提醒时间
    public String remindTimeDateId;
    
}
