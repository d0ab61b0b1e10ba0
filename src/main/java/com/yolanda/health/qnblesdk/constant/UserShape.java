/*
 * Lists body shapes with codes 0 to 4, each equal to its position.
 */
package com.yolanda.health.qnblesdk.constant;

/**
 * 用户的体型。
 */
public enum UserShape {
    SHAPE_NONE(0), SHAPE_SLIM(1), SHAPE_NORMAL(2), SHAPE_STRONG(3), SHAPE_PLIM(4);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
