/*
 * Public-field holder for cycle settings, including the last period's date as year, month and day;
 * on_off is an int.
 */
package com.solmeza.multi.entity;

/**
 * 经期设置
 */
public class Menstrual {
    public int on_off;
    public int menstrual_day;
    public int menstrual_cycle;
    public int last_menstrual_year;
    public int last_menstrual_month;
    public int last_menstrual_day;

    public Menstrual() {
    }
}
