package cn.garrotro.brisavan.sport.net;

/**
 * 图片上传返回结果
 */
public interface MiaoSportUploadListener {

    void onUploadResponse(String urlObj);

    void onError(int statusCode, String message);
}
