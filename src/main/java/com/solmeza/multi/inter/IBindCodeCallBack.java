/*
 * Reports the outcome of a bind through exactly one of three methods.
 */
package com.solmeza.multi.inter;

/**
 * 绑定结果的回调
 */
public interface IBindCodeCallBack {

    void bindSuccess();

    void bindAuth();

    void bindFail();
}
