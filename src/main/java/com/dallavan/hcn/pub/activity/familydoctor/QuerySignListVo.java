/*
 * Holds one entry of a signing list query result, and formats its service period from beginDate
 * and endDate for display.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 查询签约列表response_body
 */
public class QuerySignListVo extends BaseVo {
    /**
     * 辖区机构id
     */
    public String orgId;
    /**
     * 签约团队编码
     */
    public String teamId;
    /**
     * 签约ID
     */
    public String signId;
    /**
     * 一户多人标志
     */
    public String openOneFlag;
    /**
     * 签约团队名称
     */
    public String teamName;
    /**
     * 客户姓名
     */
    public String personName;
    /**
     * 客户头像
     */
    public String personHeader;
    /**
     * 客户地址
     */
    public String address;
    /**
     * 签约服务起始时间
     */
    public String beginDate;
    /**
     * 签约服务结束时间
     */
    public String endDate;
    /**
     * 居民ID
     */
    public String mpiId;
    /**
     * 租户ID
     */
    public String tenantId;

    public QuerySignListVo(){

    }

    /**
     * Creates an entry that carries only the signing id; every other field stays null.
     */
    public  QuerySignListVo(String signId){
        this.signId = signId;
    }

    /**
     * 签约服务周期
     *
     * @return
     */
    public String giveCycleTime() {
        // If either bound is null or empty, the result is an empty string rather than a
        // half-filled range.
        if (StringUtil.isEmpty(this.beginDate)) {
            return "";
        }
        if (StringUtil.isEmpty(this.endDate)) {
            return "";
        }
        // Only the text before the first space of each timestamp is kept, so "A B" and "C D" give
        // "A — C"; a value without a space is used whole.
        String[] start = this.beginDate.split(" ");
        String[] end = this.endDate.split(" ");
        return start[0] + " — " + end[0];
    }
}
