/*
 * Holds seven display strings: hospital, department, doctor, price, patient name, time and
 * address.
 */
package com.dallavan.hcn.pub.model.app.appoint;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 预约成功页显示的内容
 */
public class AppointSuccessVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String hospital;
    public String dept;
    public String doctor;
    public String price;
    public String name;
    public String time;
    public String address;
}
