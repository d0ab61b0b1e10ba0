/*
 * A key and text pair; the no-argument constructor leaves both null, and the two-argument one sets
 * them directly.
 */
package com.dallavan.hcn.pub.model;

/**
 * 地区字典（hcn.base.dictionary.region.dic）的一项：key 为地区代码，text 为名称
 */
public class StreetVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String key;
    public String text;

    public StreetVo() {
    }

    public StreetVo(String key, String text) {
        this.key = key;
        this.text = text;
    }
}
