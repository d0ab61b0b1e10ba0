/*
 * Receives the device's reply to a shortcut setting.
 */
package com.solmeza.multi.inter;

import com.solmeza.multi.entity.ShortcutReply;

/**
 * 快捷方式设置结果的回调
 */
public interface IShortCutCallBack {

    void shortCutCallBack(ShortcutReply reply);
}
