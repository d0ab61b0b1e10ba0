/*
 * Carries the status string returned when a health card application is queried.
 */
package com.dallavan.hcn.pub.model.my.card;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 健康卡申领状态
 */
public class CardApplyReturnVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String status;
}
