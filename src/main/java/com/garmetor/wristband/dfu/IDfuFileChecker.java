/*
 * prepare takes an upgrade file reference; Listener gets back a usable local file path or an int
 * error code.
 */
package com.garmetor.wristband.dfu;

/**
 * 准备升级文件：下载地址或本地路径
 */
interface IDfuFileChecker {

    void prepare(String dfuFile);

    void release();

    void setListener(Listener listener);

    interface Listener {
        /**
         * @param file 可用的本地文件
         */
        void onPrepared(String file);

        void onError(int errorCode);
    }
}
