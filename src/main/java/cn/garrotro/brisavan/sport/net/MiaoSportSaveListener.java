package cn.garrotro.brisavan.sport.net;

/**
 * 运动数据保存
 */
public interface MiaoSportSaveListener {

    void onError(int statusCode, String message);

    /**
     * 运动保存异步返回
     *
     * @param status
     */
    void onSportSavedResponse(String status);

}
