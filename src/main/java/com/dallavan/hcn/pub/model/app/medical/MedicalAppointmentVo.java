/*
 * Every field, including status, is a string, so status must be compared with "1", "2" or "3"
 * rather than with ints.
 */
package com.dallavan.hcn.pub.model.app.medical;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条体检预约：套餐、机构、体检日期、体检人，状态 1 已预约、2 已体检、3 已取消
 */
public class MedicalAppointmentVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String packageName;
    public String orgName;
    public String examDate;
    public String name;
    public String status;
}
