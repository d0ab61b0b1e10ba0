/*
 * Holds the package id, name, organization, price and items, each as a single string.
 */
package com.dallavan.hcn.pub.model.app.medical;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 体检套餐：做体检的机构、价格、包含的项目
 */
public class MedicalPackageVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String orgName;
    public String price;
    public String items;
}
