/*
 * Sends health-monitoring requests through the shared HTTP client and handles only the item-type
 * response itself. A successful reply has its "data" array turned into ItemTypeBean objects before
 * the listener sees it, while every other response, delete results included, gets the base class's
 * handling. Each request tags its HttpRequestPath with one of the two numeric constants, and
 * dataLoadDone uses that tag to tell the responses apart.
 */
package com.dalroro.healthy.net;

import android.content.Context;

import com.dallavan.hcn.pub.Constants;
import com.dalroro.android.common.netv2.ALDBaseHttpClient;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.netv2.HttpRequestPath;
import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.LogCat;
import com.selverio.healthy.bean.ItemTypeBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康监测的请求：服务器地址（平台服务器下的 healthy/，随 Constants.HTTP_SERVER 设置），
 * 检测项目类型和删除一条监测记录。
 */
public class BaseHealthyRequest extends ALDBaseHttpClient {

    public static final int HttpGetItemType = 1544;
    public static final int HttpDeleteData = 1545;

    public BaseHealthyRequest(Context context, DataLoadStateListener listener) {
        super(context, listener);
        // This is set after super, so this base URL replaces any that the parent constructor
        // chose; each request path is appended to it.
        mServerUrl = Constants.HTTP_SERVER + "/healthy/";
    }

    /**
     * 获取检测项目类型（编号 sn、名称 title）
     */
    public void getItemType() {
        HttpRequestPath hrp = new HttpRequestPath(HttpGetItemType, mServerUrl + "health/item/type");
        requestWithParams2(new JSONObject(), "health/item/type", hrp, true);
    }

    /**
     * 删除一条监测记录（同一次测量的各项一起删除）
     */
    public void deleteData(String id) {
        HttpRequestPath hrp = new HttpRequestPath(HttpDeleteData, mServerUrl + "health/data/delete");
        JSONObject object = new JSONObject();
        JSONOpUtils.addObjToJSONObject(object, "id", id);
        requestWithParams2(object, "health/data/delete", hrp, true);
    }

    @Override
    public void dataLoadDone(HttpRequestPath result, String state, JSONObject object) {
        if (listener != null && "200".equals(state) && object != null && result.getRequestTag() == HttpGetItemType) {
            ALDResult alResult = new ALDResult();
            if (checkResponseState(object, alResult)) {
                JSONArray array = JSONOpUtils.getJSONArray(object, "data");
                try {
                    // A reply without a "data" array gives an empty list rather than a failure.
                    alResult.setObj(JSONOpUtils.jsonToList(array == null ? new JSONArray() : array, ItemTypeBean.class));
                } catch (Exception e) {
                    LogCat.e("BaseHealthyRequest", "getItemType", e);
                    // When the conversion fails, the listener receives code "-500" and no list.
                    alResult.setCode("-500");
                }
            }
            listener.dataLoadDone(this, result, alResult.getCode(), alResult);
            return;
        }
        // Reached when the state is not "200", the body is null, there is no listener or the tag
        // is the delete tag; for example state "404" on the item-type request ends up here.
        super.dataLoadDone(result, state, object);
    }
}
