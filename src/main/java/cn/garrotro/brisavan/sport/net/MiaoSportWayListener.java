package cn.garrotro.brisavan.sport.net;

import cn.garrotro.brisavan.sport.bean.SportWayItem;

/**
 * 获取运动列表返回结果
 */
public interface MiaoSportWayListener {

    void onDataResponse(SportWayItem data);

    void onError(int statusCode, String message);
}
