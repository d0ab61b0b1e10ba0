/*
 * One saved evaluation item with its rating level and text; isAppendFlage is true only when
 * appendFlag equals 1.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class EvalutionItemVo extends BaseVo {

    public int appendFlag;
    public String content;
    public String id;
    public String itemId;
    public String level;
    public String orderNum;
    public String recordId;
    /**
     * 是否评论过了
     * @return
     */
    public boolean isAppendFlage()
    {
        return appendFlag==1;
    }

}
