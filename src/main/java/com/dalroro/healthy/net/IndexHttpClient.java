/*
 * Builds JSON request bodies for a health-monitoring backend and hands each to requestWithParams2,
 * together with an HttpRequestPath whose tag names the operation: scan login, record list, record
 * save, paged record list and record delete. The same tag constants are the switch labels in
 * dataLoadDone, which takes the response, checks its status, decodes record lists into
 * MonitorDataBean objects and reports to the listener given to the constructor. Record requests
 * read secret_id and secret_key from AijkApi, and all except delete add the idcard from AijkApi's
 * user bean when one exists. Non-"200" states and unknown tags go to the base class.
 */
package com.dalroro.healthy.net;

import android.content.Context;

import com.ralvomex.gasstation.api.AijkApi;
import com.ralvomex.gasstation.api.UserBean;
import com.dalroro.android.common.netv2.ALDBaseHttpClient;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.netv2.HttpRequestPath;
import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.StringUtils;
import com.selverio.healthy.bean.MonitorDataBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexHttpClient extends BaseHealthyRequest {

    /**
     * Request tags read back through getRequestTag() in dataLoadDone, so each one must stay
     * distinct or two operations would share one decoding branch.
     */
    public static final int HttpLogin = 2234;

    public static final int HttpGetHealthyMonitorData = 2345;
    public static final int HttpPostHealthyMonitorData = 2346;
    public static final int HttpGetMonitorDataDeatails = 2347;
    public static final int HttpDeleteHealthyMonitordata = 2348;



    /**
     * No request method here builds this tag, but dataLoadDone accepts it and reports success
     * without decoding a payload.
     */
    public static final int HttpRequestPathForUploadFile = 5027;

    public IndexHttpClient(Context context,
                           ALDBaseHttpClient.DataLoadStateListener listener) {
        super(context, listener);
    }


    /**
     * 用户登录
     */
    public void HttpLogin(String avatar, String birthday, String idcard,
                          String identify, String mobile, int sex,
                          String title, String secretId, String secretKey) {
        // Unlike the record calls, login takes the secret pair and idcard from its arguments
        // rather than from AijkApi, and sends sex as a number.
        HttpRequestPath hrp = new HttpRequestPath(HttpLogin, mServerUrl
                + "user/scann/login");
        JSONObject object = new JSONObject();
        JSONOpUtils.addObjToJSONObject(object, "avatar", avatar);
        JSONOpUtils.addObjToJSONObject(object, "birthday", birthday);
        JSONOpUtils.addObjToJSONObject(object, "idcard", idcard);
        JSONOpUtils.addObjToJSONObject(object, "identify", identify);
        JSONOpUtils.addObjToJSONObject(object, "mobile", mobile);
        JSONOpUtils.addObjToJSONObject(object, "secret_id", secretId);
        JSONOpUtils.addObjToJSONObject(object, "secret_key", secretKey);
        JSONOpUtils.addObjToJSONObject(object, "sex", sex);
        JSONOpUtils.addObjToJSONObject(object, "title", title);

        requestWithParams2(object, "user/scann/login", hrp, true);
    }


    /**
     * 获取监测记录数据数据
     */
    public void HttpGetHealthyMonitor(int type, String startTime, String endTime) {
        HttpRequestPath hrp = new HttpRequestPath(HttpGetHealthyMonitorData, mServerUrl
                + "health/data/list");
        JSONObject object = new JSONObject();
        JSONOpUtils.addObjToJSONObject(object, "start_time", startTime);
        JSONOpUtils.addObjToJSONObject(object, "end_time", endTime);
        // The caller's type index is remapped before sending, so type 2 is sent as category 4.
        JSONOpUtils.addObjToJSONObject(object, "category", getCategory(type));
        // When no user bean is present the request is still sent, just without idcard.
        UserBean userBean = AijkApi.getUserBean();
        if (userBean != null) {
            JSONOpUtils.addObjToJSONObject(object, "idcard", userBean.getIdcard());
        }
        JSONOpUtils.addObjToJSONObject(object, "secret_id", AijkApi.getmSecretId());
        JSONOpUtils.addObjToJSONObject(object, "secret_key", AijkApi.getmSecretKey());
        requestWithParams2(object, "health/data/list", hrp, true);
    }

    /**
     * 添加监测记录数据
     */
    public void HttpAddHealthyMonitor(int category, String date, String desc, String diastolic,
                                      int source, String systolic, String value) {
        HttpRequestPath hrp = new HttpRequestPath(HttpPostHealthyMonitorData, mServerUrl
                + "health/data/save");
        JSONObject object = new JSONObject();
        JSONOpUtils.addObjToJSONObject(object, "category", getCategory(category));
        JSONOpUtils.addObjToJSONObject(object, "date", date);
        JSONOpUtils.addObjToJSONObject(object, "desc", desc);
        JSONOpUtils.addObjToJSONObject(object, "diastolic", diastolic);
        JSONOpUtils.addObjToJSONObject(object, "source", source);
        JSONOpUtils.addObjToJSONObject(object, "systolic", systolic);
        JSONOpUtils.addObjToJSONObject(object, "value", value);
        // The user's name fills both operator and title.
        UserBean userBean = AijkApi.getUserBean();
        if (userBean != null) {
            JSONOpUtils.addObjToJSONObject(object, "idcard", userBean.getIdcard());
            JSONOpUtils.addObjToJSONObject(object, "operator", userBean.getName());
            JSONOpUtils.addObjToJSONObject(object, "title", userBean.getName());
        }

        JSONOpUtils.addObjToJSONObject(object, "secret_id", AijkApi.getmSecretId());
        JSONOpUtils.addObjToJSONObject(object, "secret_key", AijkApi.getmSecretKey());

        requestWithParams2(object, "health/data/save", hrp, true);
    }

    /**
     * 获取监测详情
     */
    public void getHealthyMontiorDetails(int category, int pageNum, int pageSize) {
        HttpRequestPath hrp = new HttpRequestPath(HttpGetMonitorDataDeatails, mServerUrl
                + "health/data/list_page");
        JSONObject object = new JSONObject();
        JSONOpUtils.addObjToJSONObject(object, "category", getCategory(category));
        // Paging values are sent as given, with no range check.
        JSONOpUtils.addObjToJSONObject(object, "pageNum", pageNum);
        JSONOpUtils.addObjToJSONObject(object, "pageSize", pageSize);

        UserBean userBean = AijkApi.getUserBean();
        if (userBean != null) {
            JSONOpUtils.addObjToJSONObject(object, "idcard", userBean.getIdcard());
        }

        JSONOpUtils.addObjToJSONObject(object, "secret_id", AijkApi.getmSecretId());
        JSONOpUtils.addObjToJSONObject(object, "secret_key", AijkApi.getmSecretKey());

        requestWithParams2(object, "health/data/list_page", hrp, true);
    }

    /**
     * 删除监测数据
     */
    public void deltetHealthyMonitorData(int category, String id) {
        HttpRequestPath hrp = new HttpRequestPath(HttpDeleteHealthyMonitordata, mServerUrl
                + "health/data/delete");
        JSONObject object = new JSONObject();
        // If StringUtils.isEmpty reports the id empty, the method returns before sending, so the
        // listener gets no callback at all for this call.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        JSONOpUtils.addObjToJSONObject(object, "category", getCategory(category));
        JSONOpUtils.addObjToJSONObject(object, "id", id);

        JSONOpUtils.addObjToJSONObject(object, "secret_id", AijkApi.getmSecretId());
        JSONOpUtils.addObjToJSONObject(object, "secret_key", AijkApi.getmSecretKey());

        requestWithParams2(object, "health/data/delete", hrp, true);
    }


    @Override
    public void dataLoadDone(HttpRequestPath result, String state,
                             JSONObject object) {
        // Only the string state "200" is handled here, and every other state goes to the base
        // class.
        if (state.equals("200")) {
            int index = result.getRequestTag();
            // Without a listener there is nobody to notify, so the response is dropped.
            if (listener == null) {
                return;
            }
            if (object != null && mIsDebug) {
                LogCat.i("Method：" + result.getUrl() + "--Response："
                        + object.toString());
            }

            ALDResult alResult = new ALDResult();
            // A "200" state with no body is reported as code "-500" rather than passed on as null.
            if (object == null) {
                alResult.setCode("-500");
                alResult.setErrorMsg("请求失败，返回数据有误！");
                listener.dataLoadDone(this, result, alResult.getCode(), alResult);
                return;
            }

            // checkResponseState fills alResult with the server's code and message, and a true
            // result means the body reports success.
            if (checkResponseState(object, alResult)) {
                // Only the paged-details branch uses this value, because that response nests its
                // list under data.list, while the plain list response holds its array directly at
                // the top-level "data".
                Object tempObject = JSONOpUtils.getObject(object, "data");
                boolean isOk = true;
                switch (index) {
                    // Delete, save and login need no payload, so success is reported with whatever
                    // checkResponseState stored.
                    case HttpDeleteHealthyMonitordata:
                    case HttpPostHealthyMonitorData:
                        break;
                    case HttpLogin:
                        break;
                    case HttpGetHealthyMonitorData:
                        decodeJSONArrays(object, MonitorDataBean.class, alResult, "data");
                        break;
                    case HttpGetMonitorDataDeatails:
                        decodeJSONArrays(tempObject, MonitorDataBean.class, alResult, "list");
                        break;
                    case HttpRequestPathForUploadFile:
                        break;
                    default:
                        // An unknown tag may belong to the base class, so it falls through to
                        // super.dataLoadDone.
                        isOk = false;
                        break;
                }

                if (isOk) {
                    listener.dataLoadDone(this, result, alResult.getCode(), alResult);
                } else {
                    super.dataLoadDone(result, state, object);
                }
            } else {
                // A failed body that flags a login requirement is routed to requestNeedLogin, and
                // any other failure reaches dataLoadDone with the server's code.
                if (alResult.isNeedLogin()) {
                    listener.requestNeedLogin(this, result, alResult.getCode());
                } else {
                    listener.dataLoadDone(this, result, alResult.getCode(), alResult);
                }
            }
        } else {
            super.dataLoadDone(result, state, object);
        }
    }

    /**
     * Puts the named array from the given JSON object into alResult as a list of className. A
     * missing or empty array gives code "0" with a no-data message. A non-empty array also reads
     * hasNextPage and total_results from the same object, so for
     * {"list":[a,b],"hasNextPage":true,"total_results":25} the result holds two beans, hasNext
     * true and total 25. If conversion throws, the error is logged and the code becomes "-500"
     * with no list set.
     */
    private void decodeJSONArrays(Object object, Class<?> className,
                                  ALDResult alResult, String arrayName) {
        JSONArray newsArray = JSONOpUtils.getJSONArray((JSONObject) object, arrayName);
        if (newsArray == null) {
            alResult.setErrorMsg("暂无数据");
            alResult.setCode("0");
        } else {
            if (newsArray.length() > 0) {
                alResult.setHasNext(JSONOpUtils.getBoleanData((JSONObject) object, "hasNextPage"));
                alResult.setTotalCount(JSONOpUtils.getIntData((JSONObject) object, "total_results"));
                try {
                    alResult.setObj(JSONOpUtils.jsonToList(newsArray, className));
                } catch (Exception e) {
                    LogCat.e("BasicsHttpClient", "decodeJSONArray", e);
                    alResult.setCode("-500");
                }
            } else {
                alResult.setCode("0");
                alResult.setErrorMsg("暂无数据");
            }
        }
    }


    /**
     * Maps the local monitor type index to the server category code.
     */
    private int getCategory(int category) {
        // Index to code: 0→1, 1→2, 2→4, 3→5, 4→3, 5→6. Any other index, negative ones included,
        // also yields 1, so an out-of-range index cannot be told apart from index 0 on the server.
        if (category == 0) {
            return 1;
        } else if (category == 1) {
            return 2;
        } else if (category == 2) {
            return 4;
        } else if (category == 3) {
            return 5;
        } else if (category == 4) {
            return 3;
        } else if (category == 5) {
            return 6;
        } else {
            return 1;
        }
    }
}
