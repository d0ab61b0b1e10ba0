package com.dallavan.hcn.pub.view;

/**
 * 选择结果：sure 给出选中的值，cancel 什么也不给
 */
public interface SureOrCancel2<T> {
    /**
     * Receives the chosen value.
     */
    void sure(T t);

    void cancel();
}
