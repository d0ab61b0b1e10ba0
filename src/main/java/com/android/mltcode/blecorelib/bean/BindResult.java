/*
 * Wraps the ResultMode the band returns for a bind request in a public field.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.ResultMode;

/**
 * 绑定结果
 */
public class BindResult {
    public ResultMode result;

    public BindResult(ResultMode result) {
        this.result = result;
    }
}
