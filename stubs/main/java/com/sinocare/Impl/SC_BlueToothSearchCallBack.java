package com.sinocare.Impl;

/**
 * Stand-in for the Sinocare glucose SDK's (no registry serves it) search listener: each device seen.
 */
public interface SC_BlueToothSearchCallBack<T> {
    void onBlueToothSeaching(T info);
}
