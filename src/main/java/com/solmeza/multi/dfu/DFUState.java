package com.solmeza.multi.dfu;

/**
 * Public result types for callers of the upgrade flow.
 */
public class DFUState {
    /**
     * 失败原因
     */
    public enum FailReason {
        /**
         * 进入DFU模式失败
         */
        ENTER_DFU_MODE_FAILED,

        /**
         * 无法找到目标升级设备
         */
        NOT_FIND_TARGET_DEVICE,

        /**
         * 参数错误
         */
        CONFIG_PARAS_ERROR,

        /**
         * 升级文件错误
         */
        FILE_ERROR,

        /**
         * 手机蓝牙状态异常
         */
        PHONE_BLUETOOTH_ERROR,

        /**
         * 设备未成功重启
         */
        DEVICE_NOT_REBOOT,

        /**
         * 其他问题
         */
        OTHER
    }

    /**
     * 供调用者使用的回调接口
     */
    public interface IListener {
        /**
         * 流程开始
         */
        void onPrepare();

        /**
         * 流程取消
         */
        void onCanceled();

        /**
         * 重试回调，进入DFU模式至结束任务的部分
         *
         * @param retryTimes 重试的次数
         */
        void onRetry(int retryTimes);

        /**
         * 由于某种原因导致升级失败
         *
         * @param failReason 失败原因
         */
        void onFailed(FailReason failReason);

        /**
         * 升级过程中发生的进度
         *
         * @param progress 文件传输的百分比
         */
        void onProgress(int progress);

        /**
         * 升级成功 - 不建议使用
         */
        void onSuccess();

        /**
         * 假定写入成功，但是无法确定升级文件已经成功写入并执行。
         * 此时建议非专业用户重新刷入
         */
        void onSuccessAndNeedToPromptUser();
    }
}
