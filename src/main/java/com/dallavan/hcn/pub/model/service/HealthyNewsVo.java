/*
 * One health news item with read and praise counts, category, summary, title and list picture.
 * getPraiseCount returns the same value as the public praiseCount field.
 */
package com.dallavan.hcn.pub.model.service;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条健康资讯
 */
public class HealthyNewsVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String id;
    public int praiseCount;
    public String category;
    public String newsdesc;
    public String title;
    public String listpic;
    public int readCount;

    public int getPraiseCount() {
        return praiseCount;
    }
}
