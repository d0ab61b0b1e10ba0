/*
 * Holds a bind confirmation code as an int array, kept exactly as passed in.
 */
package com.solmeza.multi.entity;

/**
 * 绑定确认码
 */
public class BindAuth {
    public int[] auth_code;

    public BindAuth(int[] auth_code) {
        this.auth_code = auth_code;
    }

    public int[] getAuth_code() {
        return auth_code;
    }
}
