/*
 * Groups the callbacks for checking the server for new firmware and for downloading a firmware
 * package.
 */
package com.solmeza.multi.dfu.firmware;

public class FirmwareListener {

    /**
     * 检查新版本的接口
     */
    public interface ICheckNewVersionListener {

        /**
         * 有新版本
         */
        void onHasNewVersion(CheckNewVersionResponse.NewVersionInfo newVersionInfo);

        /**
         * 没有新版本
         */
        void onNoNewVersion();

        /**
         * 检查失败
         */
        void onCheckFailed();
    }

    /**
     * 下载新版本固件包回调
     */
    public interface IDownloadListener {

        /**
         * Called before the HTTP request runs, so it fires even when the download later fails.
         */
        void onStart();

        /**
         * FirmwarePackageManager sends the percentage of bytes received, computed once per chunk
         * read.
         */
        void onProgress(int progress);

        void onSuccess();

        void onFailed();
    }
}
