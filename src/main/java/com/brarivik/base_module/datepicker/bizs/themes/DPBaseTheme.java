/*
 * Fills in every colour getter of DPTheme with a fixed colour int, so a date picker using this
 * theme gets one constant palette. Every colour except the background is parsed from a hex string
 * on each call.
 */
package com.brarivik.base_module.datepicker.bizs.themes;

import android.graphics.Color;

/**
 * 基本主题
 */
public class DPBaseTheme extends DPTheme{

    @Override
    public int colorBG() {
        return Color.WHITE;
    }
    @Override
    public int colorBGCircle() {
        // Color.parseColor reads eight-digit strings as #AARRGGBB. The leading pair is alpha, so
        // any value below FF, like this one, lets what is drawn underneath show through.
        return Color.parseColor("#50FF715C");
    }
    @Override
    public int colorToday() {
        return Color.parseColor("#EBF5FF");
    }
    @Override
    public int colorTitleBG() {
        return Color.parseColor("#F7F8FA");
    }
    @Override
    public int colorTitle() {
        return Color.parseColor("#FF000000");
    }
    @Override
    public int colorWeekend() {
        return Color.parseColor("#EEF78082");
    }
    @Override
    public int colorHoliday() {
        return Color.parseColor("#80FED6D6");
    }
    @Override
    public int colorF() {
        return Color.parseColor("#EEC08AA4");
    }
    @Override
    public int colorG() {
        return Color.parseColor("#EE333333");
    }

}
