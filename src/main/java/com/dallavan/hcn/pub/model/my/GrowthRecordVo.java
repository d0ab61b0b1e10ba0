/*
 * One growth measurement. Height and weight are strings, while the age in months is an int.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 儿童的一次生长测量：日期、月龄、身高(cm)、体重(kg)
 */
public class GrowthRecordVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String measureDate;
    public int ageMonths;
    public String height;
    public String weight;
}
