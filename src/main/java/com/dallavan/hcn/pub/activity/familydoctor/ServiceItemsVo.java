/*
 * Holds one service item's total and remaining counts as strings, and formats them as labels and
 * as a remaining-to-total ratio.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import com.dallavan.hcn.pub.model.BaseVo;

public class ServiceItemsVo extends BaseVo {
    /**
     * 签约服务项目ID
     */
    public String signServiceId;
    /**
     * 服务名称
     */
    public String serviceName;
    /**
     * 服务说明
     */
    public String serviceDesc;
    /**
     * 总次数
     */
    public String times;
    /**
     * 剩余次数
     */
    public String remainTimes;
    /**
     * 帮助文档
     */
    public String helpDoc;
    /**
     * 标准服务ID
     */
    public String spServiceId;

    /**
     * 剩余次数中文
     * @return
     */
    public String giveRemainTimes() {
        // A null remainTimes is joined in as the text "null".
        return "剩" + remainTimes + "次";
    }

    /**
     * 总次数中文
     * @return
     */
    public String giveTimes() {
        return "共" + this.times + "次";
    }

    /**
     * 进度
     * @return
     */
    public float giveProgress() {
        // Both counts are parsed on each call, so null or non-numeric text throws. Remaining "3"
        // of total "10" gives 0.3, and a total of "0" gives Infinity, or NaN when remaining is
        // also "0".
        return Float.parseFloat(this.remainTimes) / Float.parseFloat(this.times);
    }
}
