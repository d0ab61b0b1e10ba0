package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * DOC
 */
public class DefaultSingDocVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public List<TeamModel> teams;
}
