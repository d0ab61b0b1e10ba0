package cn.garrotro.brisavan.sport.net;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * 标准数据运动统计接口
 */

public interface MiaoSport {

    /**
     * 图片上传
     *
     * @param stringCallback
     * @param img
     * @param file
     */
    void uploadFile(MiaoSportUploadListener stringCallback, String img, File file);

    /**
     * 获取获取运动方式列表
     *
     * @param context
     * @param responseListener
     */
    void getSportWay(Context context, MiaoSportWayListener responseListener);

    /**
     * 实时保存运动数据
     *
     * @param deviceSn         运动设备的SN产品码
     * @param deviceNo         设备出厂
     * @param paramSportStats  运动运动数据表的参数
     * @param responseListener
     */
    void sportDataSave(String deviceSn, String deviceNo, HashMap<String, Object> paramSportStats, MiaoSportSaveListener responseListener);

    /**
     * 首页地址组装
     *
     * @param strCallback
     */
    void getUrlLinks(MiaoUrlLinksListener strCallback);

    /**
     * 获取数据来源
     *
     * @param context
     * @param strCallback
     */
    void getDataSource(Context context, MiaoDataSourceListener strCallback);

    /**
     * 获取当前运动
     *
     * @param stringCallback
     */
    void getCurrentSport(MiaoCurrentDataListener stringCallback);

}
