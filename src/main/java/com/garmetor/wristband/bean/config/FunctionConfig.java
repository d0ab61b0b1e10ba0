/*
 * Function switches kept as a BytesConfig whose limitLength is 4.
 */
package com.garmetor.wristband.bean.config;

/**
 * 功能开关，每位一项
 */
public class FunctionConfig extends BytesConfig {

    public FunctionConfig() {
    }

    @Override
    int limitLength() {
        return 4;
    }
}
