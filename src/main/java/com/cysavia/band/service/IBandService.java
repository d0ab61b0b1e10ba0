package com.cysavia.band.service;

import android.content.Context;

import com.cysavia.band.model.BodyInfoBean;
import com.cysavia.band.model.ICTDeviceDetailsBean;
import com.cysavia.band.model.ICTDeviceScanBean;
import com.cysavia.band.model.MonitorBean;
import com.cysavia.band.model.SportBean;
import com.cysavia.band.model.ThresholdBean;
import com.cysavia.band.model.UserInfoBean;

import java.util.List;
import java.util.UUID;

/**
 * Band SDK facade. Most operations throw Exception and report their outcome asynchronously through
 * the listener passed in, not through a return value. Codes named state often compare against
 * State, where 0 means success and negatives mean FAIL (-1), DENIED (-2) or UNKNOWN (-3).
 * beginMeasuring takes ICTBandMeasureType values, with MULTI as 0 and SINGLE as 1. Only
 * stopScanning and retrieveConnectedBand neither throw nor take a callback, and
 * retrieveConnectedBand returns its list directly.
 */
public interface IBandService {

    /**
     * 错误状态
     */
    interface State {
        /**
         * 成功
         */
        int SUCCESS = 0;
        /**
         * 失败
         */
        int FAIL = -1;
        /**
         * 权限被拒
         */
        int DENIED = -2;
        /**
         * 未知
         */
        int UNKNOWN = -3;
    }

    /**
     * 发现手环回调监听接口
     */
    interface DiscoveryICTBandListener {
        /**
         * 发现设备的回调
         *
         * @param ictDeviceScanBean 返回的设备
         */
        void discoveryICTBand(ICTDeviceScanBean ictDeviceScanBean);
    }

    /**
     * 更改手环名回调
     */
    interface ICTBandChangeNameListener {
        /**
         * 更改手环名状态
         *
         * @param state 更改状态
         */
        void changeBandName(int state);
    }

    /**
     * 单次测量手环数据类型定义
     */
    interface ICTBandMeasureType {
        /**
         * 多项测量
         */
        int MULTI = 0;
        /**
         * 单一监测项目单测
         */
        int SINGLE = 1;
    }

    /**
     * 测量回调监听接口
     */
    interface ICTBandMeasureListener {
        /**
         * 测量数据反馈
         * <p>
         * {@link IBandService#beginMeasuring(short, int, ICTBandMeasureListener)} 发起测量后获得返回测量数据
         */
        void measureDatas(List<BodyInfoBean> arrayList);
    }

    /**
     * 电量信息获取回调监听接口
     */
    interface ICTBandElecStateListener {
        /**
         * 电量信息
         * <p>
         * {@link IBandService#getICTBandElec(ICTBandElecStateListener)} 获取手环电量
         */
        void receiveElectronic(int elec);
    }

    /**
     * 阈值发送回调监听
     */
    interface ICTBandsendThresholdStateListener {
        /**
         * 发送阈值状态
         * <p>
         * {@link IBandService#sendThresholdToICTBand(List, ICTBandsendThresholdStateListener)} 发送阈值状态
         *
         * @param state 发送阈值后的回调
         */
        void sendThresholdState(int state);
    }

    /**
     * 数据同步类型定义
     */
    interface SyncDataType {
        /**
         * 同步点数据
         */
        int SYNC_DATA_TYPE_MONITOR_POINT = 0;
        /**
         * 同步持续监测数据
         */
        int SYNC_DATA_TYPE_MONITOR_KEEP = 1;
    }

    /**
     * 数据同步回调监听接口
     */
    interface ICTBandSyncDataListener {
        /**
         * 数据同步反馈数据
         * <p>
         * {@link IBandService#beginSyncData(ICTBandSyncDataListener)}
         *
         * @param monitorDataType 数据同步类型
         * @param dataJson        数据集合
         * @param currentPackage  当前包
         * @param totalPackage    总包数
         */
        void syncData(int monitorDataType, List<BodyInfoBean> dataJson, int currentPackage, int totalPackage, String dataFilePath);

        /**
         * 数据同步完成状态
         * <p>
         * {@link IBandService#beginSyncData(ICTBandSyncDataListener)}
         */
        void syncDataFinish(int state);
    }

    /**
     * 运动数据获取回调监听接口
     */
    interface ICTBandSportListener {
        /**
         * 运动数据反馈
         * <p>
         * {@link IBandService#getSportsData(ICTBandSportListener)}
         */
        void receiveSportData(SportBean sport);
    }

    /**
     * 连接状态回调监听接口
     */
    interface ConnectedICTBandStateListener {
        /**
         * {@link IBandService#connectICTBand(ICTDeviceScanBean, ConnectedICTBandStateListener)}
         */
        void connectedState(int connectState);
    }

    /**
     * 发送用户信息状态回调
     */
    interface ICTBandsendUserInfoStateListener {
        /**
         * {@link IBandService#sendUserInfoToICTBand(UserInfoBean, ICTBandsendUserInfoStateListener)}
         */
        void sendUserInfoState(int state);
    }

    /**
     * 发送监测状态回调
     */
    interface ICTBandsendMonitorStateListener {
        /**
         * {@link IBandService#sendMonitorToICTBand(MonitorBean, ICTBandsendMonitorStateListener)}
         */
        void sendMonitorState(int state);
    }

    /**
     * 设备显示信息回调
     */
    interface ICTBandDetailsInfoListener {
        /**
         * {@link IBandService#getICTBandDetailsInfo(ICTBandDetailsInfoListener)}
         */
        void receiveICTBandInfo(ICTDeviceDetailsBean ictDeviceDetailsBean);
    }

    /**
     * 发送身份验证密码状态
     */
    interface PasswordAuthenticationListener {
        /**
         * 密码验证状态
         *
         * @param state 密码状态
         */
        void passwordAuthenticationState(int state);
    }

    /**
     * 手环固件更新结果返回
     */
    interface ICTBandCouldUpdateFirmwareListener {

        /**
         * 手环固件更新进度返回
         *
         * @param packageCount 总包数
         * @param doWhat       返回当前执行的命令
         * @param currentCount 当前的包数
         */
        void updateProgress(int packageCount, int doWhat, int currentCount);

        /**
         * 手环固件更新结果返回
         */
        void updateResultState(int updateState);
    }

    /**
     * 固件更新检测
     */
    interface ICTBandCouldUpdateFirmwareCheckListener {

        /**
         * 固件更新检测状态
         *
         * @param updateCheckState 固件更新检测状态
         */
        void updateCheckState(int updateCheckState);
    }

    /**
     * 获取手环监测数据文件
     */
    interface ICTBandGetMonitorDataFileListener {
        /**
         * Delivers the file names found on the band. These names are the kind of list
         * delMonitorDataFiles takes as its fileParams argument.
         */
        void getMonitorDataFiles(List<String> monitorDataFileNames);
    }

    /**
     * 删除手环上的监测数据文件
     */
    interface ICTBandDelMonitorDataFileListener {
        /**
         * Reports the outcome of one delMonitorDataFiles call as a single int state for the whole
         * request, not one per file.
         */
        void delMonitorDataFiles(int state);
    }

    /**
     * Callback given to initWithVendorKey. It receives the validation result of that
     * initialization as an error code.
     */
    interface ICTBandListener {
        /**
         * 用户信息验证回调
         *
         * @param errorCode 错误码
         */
        public void validateResult(int errorCode);
    }

    /**
     * 初始化SDK
     *
     * @throws Exception
     */
    void initWithVendorKey(Context context, String ibandMasterStorePath, ICTBandListener ictBandListener) throws Exception;


    /**
     * 按手环类型扫描设备
     *
     * @param callback 发现设备回调
     * @throws Exception
     */
    void startScanWithICTBandType(int[] ictBandType, DiscoveryICTBandListener callback) throws Exception;


    /**
     * 根据设备uuid搜索指定设备，支持传入一个或一个以上的uuid
     *
     * @param uuids    根据UUID搜索
     * @param callback 发现设备回调
     * @throws Exception
     */
    void startScanningWithICTBandType(int[] ictBandType, UUID[] uuids, DiscoveryICTBandListener callback) throws Exception;


    /**
     * 停止扫描以节约手机资源
     */
    void stopScanning();

    /**
     * 根据设备信息连接设备
     *
     * @param ictDeviceScanBean 设备信息（必选参数）
     * @param callback          连接状态回调
     */
    void connectICTBand(ICTDeviceScanBean ictDeviceScanBean, ConnectedICTBandStateListener callback) throws Exception;


    /**
     * 身份验证，将密码发送给手环
     *
     * @param passWord 手环连接密码
     * @param callback 发送状态回调
     */
    void sendWithPwdToBand(String passWord, PasswordAuthenticationListener callback) throws Exception;


    /**
     * 密码身份认证
     *
     * @throws Exception
     */
    void requestAuthenticationPwd() throws Exception;


    /**
     * 同步用户信息到手环
     *
     * @throws Exception
     */
    void sendUserInfoToICTBand(UserInfoBean userBean, ICTBandsendUserInfoStateListener callback) throws Exception;


    /**
     * 同步测量信息（持续、点测）到手环
     *
     * @param monitorBean 测量bean
     * @param callback    回调状态
     * @throws Exception
     */
    void sendMonitorToICTBand(MonitorBean monitorBean, ICTBandsendMonitorStateListener callback) throws Exception;

    /**
     * 断开手环连接
     */
    void disconnectICTBand() throws Exception;

    /**
     * 销毁SDK
     *
     * @throws Exception
     */
    void destroyBandSDK() throws Exception;


    /**
     * 开始测量单项数据
     *
     * @param dataType       测量数据项目： 体温，心率，血压，血氧，血糖
     * @param ictMeasureType 单项测量：0x01 ；多项测量：0x00 ({@link ICTBandMeasureType})
     * @param callback       测量数据回调
     * @throws Exception
     */
    void beginMeasuring(short dataType, int ictMeasureType, ICTBandMeasureListener callback) throws Exception;

    /**
     * 停止测量
     */
    void stopMeasuring() throws Exception;


    /**
     * 同步阈值到手环
     */
    void sendThresholdToICTBand(List<ThresholdBean> thresholdBeanArray, ICTBandsendThresholdStateListener callback) throws Exception;


    /**
     * 获取手环电量
     */
    void getICTBandElec(ICTBandElecStateListener callback) throws Exception;


    /**
     * 同步手环时间
     */
    void syncTimeWithICTBand() throws Exception;


    /**
     * 开始同步数据
     *
     * @throws Exception
     */
    void beginSyncData(ICTBandSyncDataListener callback) throws Exception;


    /**
     * 获取运动数据
     *
     * @throws Exception
     */
    void getSportsData(ICTBandSportListener callback) throws Exception;

    /**
     * 删除手环上的监测数据文件
     *
     * @param fileParams 文件名列表
     */
    void delMonitorDataFiles(List<String> fileParams, ICTBandDelMonitorDataFileListener callback) throws Exception;

    /**
     * 改手环名称
     *
     * @param ictBandName 更改的手环名称
     * @param callback    更改后结果回调
     */
    void changeICTBandName(String ictBandName, ICTBandChangeNameListener callback) throws Exception;

    /**
     * 连接查询手环信息
     *
     * @param callback 返回手环相关信息
     * @throws Exception
     */
    void getICTBandDetailsInfo(ICTBandDetailsInfoListener callback) throws Exception;


    /**
     * 通过升级包升级固件，进度在Listener中有反馈
     *
     * @param updateFirmwareListener upgrade 进度反馈监听
     * @param upgradePath            升级包文件的全路径
     * @throws Exception
     */
    void updateFiremare(ICTBandCouldUpdateFirmwareListener updateFirmwareListener, String upgradePath) throws Exception;


    /**
     * 检查固件版本
     *
     * @param ictBandCouldUpdateFirmwareCheckListener 检查结果回调监听
     * @throws Exception
     */
    void updateFiremareCheck(ICTBandCouldUpdateFirmwareCheckListener ictBandCouldUpdateFirmwareCheckListener) throws Exception;


    /**
     * 显示本地已连接的手环设备列表
     *
     * @return 已连接的设备列表信息
     */
    List<ICTDeviceDetailsBean> retrieveConnectedBand();


    /**
     * 列出手环上所有监测数据文件
     */
    void getMonitorDataFiles(ICTBandGetMonitorDataFileListener callback) throws Exception;

}
