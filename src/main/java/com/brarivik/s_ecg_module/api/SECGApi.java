/*
 * Describes the ECG module's server calls as a Retrofit interface: each method is a POST to a
 * fixed path, and Retrofit turns it into an RxJava Observable that emits the parsed reply wrapped
 * in BaseDataModel or BaseResultModel. All methods except checkBtDevice are form-encoded, so their
 * parameters travel as named form fields; checkBtDevice sends a SECGDeviceList as the request body
 * instead. The bind id in the SECGBTDeviceBindInfo returned by connectBtDevice is the value
 * updateXzRecordComplete takes as device_bind_id.
 */
package com.brarivik.s_ecg_module.api;

import com.brarivik.base_module.http.BaseDataModel;
import com.brarivik.base_module.http.BaseResultModel;
import com.brarivik.s_ecg_module.bean.SECGBTDeviceBindInfo;
import com.brarivik.s_ecg_module.bean.SECGBTLongTimeInfo;
import com.brarivik.s_ecg_module.bean.SECGDeviceList;
import com.brarivik.s_ecg_module.bean.SECGFocusTeamInfo;
import com.brarivik.s_ecg_module.bean.SECGModelAIResult;
import com.brarivik.s_ecg_module.bean.SECGModelUserRecord;
import com.brarivik.s_ecg_module.bean.SECGModelUserRecordDetail;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every value except set_time is passed as a String, so callers must format numbers themselves;
 * for example, page 1 of 20 items is sent as pageNo "1" and pageSize "20". Two reply wrappers are
 * in use: the four xz/record endpoints reply in BaseResultModel and the other seven reply in
 * BaseDataModel. Moving a method from one group to the other therefore means changing its wrapper
 * type to match the reply. The record list, detail and file-update calls all take userId alongside
 * any record id.
 */
public interface SECGApi {

    /**
     * 查询关注团队
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("/cs_server/mobile/user/follow_teams")
    Observable<BaseDataModel<List<SECGFocusTeamInfo>>> queryFoucsInfo(@Field("userId") String userId);

    /**
     * 通过用户id分页查询监测记录列表
     * @param userId
     * @param measureWay
     * @param pageNo
     * @param pageSize
     * @return
     */
    @POST("/cs_server/mobile/user/xz/record/queryMobileUserXzRecordListByPage.do")
    @FormUrlEncoded
    Observable<BaseResultModel<List<SECGModelUserRecord>>> queryMobileUserXzRecordList(@Field("userId")String userId,
                                                                                       @Field("measureWay")String measureWay,
                                                                                       @Field("pageNo")String pageNo,
                                                                                       @Field("pageSize")String pageSize);

    /**
     * 通过用户id查询监测记录详情
     * @param userId
     * @param id
     * @return
     */
    @POST("/cs_server/mobile/user/xz/record/queryMobileUserXzRecordDetail.do")
    @FormUrlEncoded
    Observable<BaseResultModel<SECGModelUserRecordDetail>> queryMobileUserXzRecordDetail(@Field("userId")String userId,
                                                                                         @Field("id")String id);

    /**
     * 上传监测记录
     * @param userId
     * @param measureWay
     * @param measureDevice
     * @param measureFileMd5
     * @param measureStartTime
     * @param measureEndTime
     */
    @POST("/cs_server/mobile/user/xz/record/uploadMobileUserXzRecord.do")
    @FormUrlEncoded
    Observable<BaseResultModel<SECGModelUserRecord>> uploadXzRecord(@Field("userId") String userId,
                                                                    @Field("measureWay") String measureWay,
                                                                    @Field("measureDevice") String measureDevice,
                                                                    @Field("measureFileMd5") String measureFileMd5,
                                                                    @Field("measureStartTime") String measureStartTime,
                                                                    @Field("measureEndTime") String measureEndTime);

    /**
     * 通过监测记录id上传监测文件
     * @param userId
     * @param id
     * @param measureFile
     * @return
     */
    @POST("/cs_server/mobile/user/xz/record/updateMobileUserXzRecordMeasureFile.do")
    @FormUrlEncoded
    Observable<BaseResultModel<String>> updateXzRecordFile(@Field("userId") String userId,
                                                           @Field("id") String id,
                                                           @Field("measureFile") String measureFile);

    /**
     * 监测完成接口
     * @param deviceBindId
     * @return
     */
    @POST("/cs_server/mobile/user/collect_complete")
    @FormUrlEncoded
    Observable<BaseDataModel<String>> updateXzRecordComplete(@Field("device_bind_id") String deviceBindId);

    /**
     * 检查时间同步
     */
    @POST("/cs_server/srm/record/setTime_return")
    @FormUrlEncoded
    Observable<BaseDataModel<SECGBTLongTimeInfo>> getSetTimeReturn(@Field("device_name") String deviceName);

    /**
     * 同步时间
     */
    @POST("/cs_server/srm/record/set_time")
    @FormUrlEncoded
    Observable<BaseDataModel<String>> setTime(@Field("device_name") String deviceName,
                                              @Field("set_time") int setTime);

    /**
     * 检查蓝牙设备
     * @param deviceList
     * @return
     */
    @POST("/cs_server/mobile/user/check_device")
    Observable<BaseDataModel<List<String>>> checkBtDevice(@Body SECGDeviceList deviceList);

    /**
     * 连接蓝牙设备时调用去获取device_bind_id
     */
    @POST("/cs_server/mobile/user/connect_device")
    @FormUrlEncoded
    Observable<BaseDataModel<SECGBTDeviceBindInfo>> connectBtDevice(@Field("userId") String userId,
                                                                    @Field("device_name") String deviceName);

    /**
     * 查询心电诊断结果
     */
    @POST("/cs_server/srm/record/record_detail")
    @FormUrlEncoded
    Observable<BaseDataModel<SECGModelAIResult>> getSECGDiagnoseResult(@Field("record_remote_name") String name);
}
