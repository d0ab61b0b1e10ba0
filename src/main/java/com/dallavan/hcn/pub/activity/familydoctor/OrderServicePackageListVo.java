/*
 * Holds one signed service package with its list of service items, and returns the item at a given
 * index.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

import java.util.List;

public class OrderServicePackageListVo extends BaseVo{
    /**
     * 特约签约ID
     */
    public String signId;
    /**
     * 签约包ID
     */
    public String signPackId;
    /**
     * 包名称
     */
    public String spPackName;
    /**
     * 特约服务包ID
     */
    public String spPackId;

    /**
     * 签约服务项目列表
     */
    public List<ServiceItemsVo> signServiceslist;

    /**
     * The index must be from 0 to size minus one; List.get throws IndexOutOfBoundsException for
     * any other index.
     */
    public ServiceItemsVo giveServiceItemsVo(int i) {
        return this.signServiceslist.get(i);
    }
}
