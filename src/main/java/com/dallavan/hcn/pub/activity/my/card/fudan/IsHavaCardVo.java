/*
 * Carries a single string flag returned by the server.
 */
package com.dallavan.hcn.pub.activity.my.card.fudan;

import com.dallavan.hcn.pub.model.BaseVo;

public class IsHavaCardVo extends BaseVo {
    public String flag;
}
