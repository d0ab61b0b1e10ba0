package cn.garrotro.brisavan.sport.net;

import cn.garrotro.brisavan.sport.bean.UrlLinkBean;

import java.util.ArrayList;

/**
 * 首页拼接返回数据
 */
public interface MiaoUrlLinksListener {
    /**
     * 错误
     *
     * @param statusCode
     * @param message
     */
    void onError(int statusCode, String message);

    /**
     * 返回数据
     *
     * @param urlLinks
     */
    void onDataResponse(ArrayList<UrlLinkBean> urlLinks);
}
