/*
 * Holds the name of a city.
 */
package com.zalsarel.android.api.net.dto;

/**
 * 秤显示天气的城市。
 */
public class DTOCityItem extends BaseObject {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
