/*
 * Holds the hospital's id, name, nature, level and address; latitude and longitude are strings and
 * must be parsed before use as numbers.
 */
package com.dallavan.hcn.pub.model.app.map;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 导航的目标医院
 */
public class HospitalDetailVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String fullName;
    public String nature;
    public String level;
    public String address;
    public String latitude;
    public String longitude;
}
