/*
 * Common serializable base for the SDK's data beans. It declares no state of its own.
 */
package com.pelrerex.sdk.domain;

import java.io.Serializable;

/**
 * 数据对象基类
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
