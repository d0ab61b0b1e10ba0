package com.brarivik.base_module.datepicker.entities;

/**
 * Plain per-day holder; every flag starts false and both strings null until a caller fills them.
 */
public class DPInfo {
    /**农历*/
    public String strG;
    public String strF;
    /**背景*/
    public boolean isDecorBG;
    /**左边色带*/
    public boolean isDecorL;
    /**右边侧带*/
    public boolean isDecorR;
    /**上边色带*/
    public boolean isDecorT;
    /**左上色块*/
    public boolean isDecorTL;
    /**右上色块*/
    public boolean isDecorTR;
    /**休*/
    public boolean isHoliday;
    /**假期*/
    public boolean isDeferred;
    /**今天*/
    public boolean isToday;
    /**节假日*/
    public boolean isFestival;
    /**节气*/
    public boolean isSolarTerms;
    /**周末*/
    public boolean isWeekend;

}
