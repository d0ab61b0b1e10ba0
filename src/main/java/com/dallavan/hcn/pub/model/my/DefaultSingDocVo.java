/*
 * Wraps the list of TeamModel entries returned as the default signing teams.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import java.util.List;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 默认的签约团队
 */
public class DefaultSingDocVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public List<TeamModel> teams;
}
