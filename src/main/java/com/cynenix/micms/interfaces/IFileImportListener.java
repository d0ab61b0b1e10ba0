/*
 * Reports import progress against a total, then success or failure with a message.
 */
package com.cynenix.micms.interfaces;

/**
 * 串口导入记录文件的进度与结果
 */
public interface IFileImportListener {

    void progress(int progress, int total);

    void result(boolean isSuccess, String msg);
}
