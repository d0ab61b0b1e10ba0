/*
 * Carries one medication reminder as plain public string fields, with its reminder times nested as
 * a list of DrugRemindTimes entries.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

public class DrugNameVo extends BaseVo {
    public String drugName;//药品名称
    public String drugCycle;//提醒周期
    /**
     * Several settings come as a pair: a raw value field and a matching Text field that holds its
     * display wording.
     */
    public String drugCycleText;//提醒周期文字
    public String remindAdvance;//服药前提醒
    public String remindAdvanceText;
    public String canSeeFlag;//对家人可见
    
    public String remindFlag;//普通提醒
    public String remindStyle;
    public String remindStyleText;//提醒方式
    
    public String everyDayFrequency;//每天剂量次数单位
    public String quantityEveryTime;//每次剂量
    public String quantityUnitEveryTime;
    public String quantityUnitEveryTimeText;
    
    public String addTime;//创建时间
    public String mpiId;
    public String drugBeginDate;
    public String everyDayFrequencyText;
    public String drugRemindId;
    public List<DrugRemindTimes> drugremindTimesList;
    public String personName;
    public String status;//提醒状态
    public String addUser;
    public String productCode;


}
