/*
 * One evaluation template item; its itemId and content are sent back with each submitted rating.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import com.dallavan.hcn.pub.model.BaseVo;

public class EvaluateFormworkItemVo extends BaseVo {
    public String appendFlag;
    public String content;
    public String defineId;
    public String itemId;
    public String orderNum;
    public String status;
}
