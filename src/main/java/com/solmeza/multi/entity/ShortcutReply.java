/*
 * Public-field holder for the result code of a shortcut setting.
 */
package com.solmeza.multi.entity;

/**
 * 快捷方式设置结果
 */
public class ShortcutReply {
    public int ret_code;

    public ShortcutReply() {
    }
}
