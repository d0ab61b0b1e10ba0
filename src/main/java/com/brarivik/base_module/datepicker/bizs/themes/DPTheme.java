/*
 * Declares the nine colour getters a date-picker theme must supply, each returning a colour int;
 * DPBaseTheme implements all of them.
 */
package com.brarivik.base_module.datepicker.bizs.themes;

/**
 * 主题
 */
public abstract class DPTheme {
    public abstract int colorBGCircle();
    public abstract int colorToday();
    public abstract int colorBG();
    public abstract int colorTitleBG();
    public abstract int colorTitle();
    public abstract int colorWeekend();
    public abstract int colorHoliday();
    public abstract int colorF();
    public abstract int colorG();
}
