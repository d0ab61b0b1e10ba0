/*
 * Base type for every entity: it is Serializable so instances can travel in Bundles, and it
 * provides an empty buideJson hook.
 */
package com.dallavan.hcn.pub.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 实体基类。HttpApi 按字段名把返回的 JSON 填入子类的公有字段；
 * 需要自己解析的子类可重写 buideJson。
 */
public class BaseVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Does nothing by default, so subclasses that don't override it add no parsing.
     */
    public void buideJson(JSONObject obj) throws JSONException {

    }
}
