/*
 * Singleton front end for the standard sport API. Each request method hands the work to
 * NetRequestManager, passing itself as the HTTP response handler and the caller's typed listener
 * as an opaque extra object. When a reply arrives, onHttpResponseSuccess unwraps the JSON envelope
 * and checks its status, then uses the request tag to pick the listener type to cast to and the
 * way to parse "data". A non-200 status, or any exception while parsing or dispatching, goes to
 * onHttpResponseFail, which casts the same listener by tag and calls its onError. The tag
 * constants live in NetRequestManager, so a new request type needs a matching case in both
 * handlers.
 */
package cn.garrotro.brisavan.sport.net;

import android.content.Context;
import android.util.Log;

import cn.garrotro.brisavan.sport.bean.SportCurrentBean;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.bean.SportWayItem;
import cn.garrotro.brisavan.sport.bean.UrlLinkBean;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiaoSportImpl implements MiaoSport, OnHttpResponseListener {
    /**
     * Created lazily in getInstance. It keeps no per-request state, because every listener travels
     * with its own request.
     */
    private static MiaoSportImpl instance;
    protected final String TAG = getClass().getName();

    private MiaoSportImpl() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static MiaoSportImpl getInstance() {
        if (instance == null) {
            synchronized (MiaoSportImpl.class) {
                if (instance == null) {
                    instance = new MiaoSportImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void uploadFile(MiaoSportUploadListener stringCallback, String extra, File file) {
        NetRequestManager.getInstance().uploadFile(this, stringCallback, extra, file);
    }

    @Override
    public void getSportWay(Context context, MiaoSportWayListener responseListener) {
        NetRequestManager.getInstance().getSportWay(context, this, responseListener);
    }

    /**
     * The device identifiers are put straight into the caller's map, and that same map is then
     * handed on as the POST parameters.
     */
    @Override
    public void sportDataSave(String deviceSn, String deviceNo, HashMap<String, Object> paramSportStats, MiaoSportSaveListener responseListener) {
        paramSportStats.put("device_sn", deviceSn);
        paramSportStats.put("device_no", deviceNo);
        NetPostParameter parameter = new NetPostParameter();
        parameter.setParams(paramSportStats);
        // 10003 equals NetRequestManager.API_SAVE_SPORT_DATA, so the reply is dispatched to the
        // save branch. Unlike the other requests, this one builds its NetPostParameter here rather
        // than in NetRequestManager.
        parameter.setTag(10003);
        parameter.setOnHttpResponseListener(this);
        parameter.setUrl(Urls.SAVE_SPORT_DATA);
        NetRequestManager.getInstance().saveSportData(parameter, responseListener);
    }

    @Override
    public void getUrlLinks(MiaoUrlLinksListener strCallback) {
        NetRequestManager.getInstance().getUrlLinks(this, strCallback);
    }

    @Override
    public void getDataSource(Context context, MiaoDataSourceListener strCallback) {
        NetRequestManager.getInstance().getDataSource(context, this, strCallback);
    }

    @Override
    public void getCurrentSport(MiaoCurrentDataListener stringCallback) {
        NetRequestManager.getInstance().getCurrentSport(stringCallback, this);
    }

    /**
     * result must be a JSONObject whose "response" entry is itself a JSON string, which is parsed
     * a second time to reach status, data and msg. onJsonResponseListener is the caller's
     * listener, carried through the request unchanged, and the tag decides what it is cast to.
     */
    @Override
    public void onHttpResponseSuccess(int tag, int requestCode, Object result, Object onJsonResponseListener) {
        try {
            Log.e(TAG, "onHttpResponseSuccess ===== " + result.toString());
            // A non-JSONObject result, a missing "response" key or an unparsable string all jump
            // to the catch below and are reported with code 2.
            String requestStr = ((JSONObject) result).getString("response");

            JSONObject jsonObject = new JSONObject(requestStr);
            int status = jsonObject.getInt("status");
            Gson gson = new Gson();
            // Only status 200 counts as success. For example, a body with status 401 and msg
            // "expired" reaches the listener's onError as (401, "expired").
            if (status == 200) {

                // On success, a tag with no case here produces no callback.
                switch (tag) {
                    case NetRequestManager.API_GET_SPORT_WAY:
                        JSONArray sportWayList = jsonObject.optJSONArray("data");
                        SportWayItem sportWayItem = new SportWayItem();
                        ArrayList<SportWayDetail> wayItems = new ArrayList();
                        JSONObject object;
                        SportWayDetail detail;
                        // Each array element becomes one SportWayDetail, in order. The opt getters
                        // give 0, NaN or "" for absent keys, so a sparse entry still yields a
                        // detail. If "data" is not an array, sportWayList is null, length()
                        // throws, and the request ends in the error path.
                        for (int i = 0; i < sportWayList.length(); i++) {
                            object = sportWayList.optJSONObject(i);
                            detail = new SportWayDetail();

                            // The server's key names differ from the setters: type_name fills
                            // name, gps fills is_gps and icon_url fills icon.
                            detail.setType_no(object.optInt("type_no"));
                            detail.setName(object.optString("type_name"));
                            detail.setIs_gps(object.optInt("gps"));
                            detail.setMei_degreasing(object.optDouble("mei_degreasing"));
                            detail.setIcon(object.optString("icon_url"));
                            wayItems.add(detail);
                        }
                        sportWayItem.setItems(wayItems);
                        // Casting null succeeds, so a request made without a listener just
                        // completes with no callback.
                        MiaoSportWayListener stringCallback = (MiaoSportWayListener) onJsonResponseListener;
                        if (stringCallback != null) {
                            stringCallback.onDataResponse(sportWayItem);
                        }
                        break;
                    case NetRequestManager.API_UPLOAD_FILE:

                        // getJSONObject throws when "data" is missing or is not an object, so a
                        // malformed upload reply becomes an error with code 2. An absent url
                        // arrives as "".
                        JSONObject uploadObj = jsonObject.getJSONObject("data");
                        String url = uploadObj.optString("url");
                        MiaoSportUploadListener uploadFileListener = (MiaoSportUploadListener) onJsonResponseListener;
                        if (uploadFileListener != null) {
                            uploadFileListener.onUploadResponse(url);
                        }
                        break;
                    case NetRequestManager.API_SAVE_SPORT_DATA:
                        JSONObject serviceData = jsonObject.getJSONObject("data");
                        Log.e(TAG, "onHttpResponseSuccess serviceData===== " + serviceData);
                        // The nested data.status is passed on as a string exactly as received, or
                        // as "" when it is absent.
                        String statusResponse = serviceData.optString("status");
                        MiaoSportSaveListener saveListener = (MiaoSportSaveListener) onJsonResponseListener;
                        if (saveListener != null) {
                            saveListener.onSportSavedResponse(statusResponse);
                        }
                        break;
                    case NetRequestManager.API_GET_URL_LINKS:
                        // When no listener was given, the Gson parse is skipped entirely.
                        if (onJsonResponseListener != null) {
                            MiaoUrlLinksListener listener = (MiaoUrlLinksListener) onJsonResponseListener;
                            // The TypeToken carries the generic List<UrlLinkBean> type to Gson,
                            // and Gson builds an ArrayList for a List target, which is what allows
                            // the assignment. A missing "data" array makes toString throw, and the
                            // request goes to the error path.
                            ArrayList<UrlLinkBean> urlLinks = gson.fromJson(
                                    jsonObject.optJSONArray("data").toString(), new TypeToken<List<UrlLinkBean>>() {
                                    }.getType());
                            if (listener != null) {
                                listener.onDataResponse(urlLinks);
                            }
                        }
                        break;
                    case NetRequestManager.API_GET_DATA_SOURCE:
                        // A missing "data" object leaves dataObject null, so the optString calls
                        // throw and the error path runs. Fields that are present but empty arrive
                        // as "".
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        MiaoDataSourceListener dataListener = (MiaoDataSourceListener) onJsonResponseListener;
                        if (dataListener != null) {
                            dataListener.onDataResponse(dataObject.optString("device_sn"),
                                    dataObject.optString("device_no"), dataObject.optString("device_name"));
                        }
                        break;
                    case NetRequestManager.API_GET_CURRENT_SPORT://获取当前多多运动
                        if (onJsonResponseListener != null) {
                            MiaoCurrentDataListener currentDataListener = (MiaoCurrentDataListener) onJsonResponseListener;
                            // The whole data object is mapped onto SportCurrentBean by Gson, which
                            // matches JSON keys to the bean's field names.
                            JSONObject currentData = jsonObject.getJSONObject("data");
                            SportCurrentBean sportCurrentBean = gson.fromJson(currentData.toString(), SportCurrentBean.class);
                            if (currentDataListener != null) {
                                currentDataListener.onDataResponse(sportCurrentBean);
                            }
                        }
                        break;
                }

            } else {
                // getString throws if msg is absent. The catch then reports code 2 instead of the
                // server's status.
                onHttpResponseFail(tag, requestCode, status, jsonObject.getString("msg"), onJsonResponseListener);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Code 2 marks a local parsing or dispatch failure. The message combines the source
            // line of the Throwable created on this statement with the exception text.
            onHttpResponseFail(tag, requestCode, 2, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), onJsonResponseListener);
        }
    }

    @Override
    public void onHttpResponseFail(int tag, int requestCode, int error_code, String msg, Object onJsonResponseListener) {
        // Each case casts the listener by tag and passes error_code and msg through unchanged. An
        // unknown tag or a null listener leads to no call.
        switch (tag) {
            case NetRequestManager.API_GET_SPORT_WAY:
                MiaoSportWayListener stringCallback = (MiaoSportWayListener) onJsonResponseListener;
                if (stringCallback != null) {
                    stringCallback.onError(error_code, msg);
                }
                break;
            case NetRequestManager.API_UPLOAD_FILE:
                MiaoSportUploadListener uploadFileListener = (MiaoSportUploadListener) onJsonResponseListener;
                if (uploadFileListener != null) {
                    uploadFileListener.onError(error_code, msg);
                }
                break;
            case NetRequestManager.API_SAVE_SPORT_DATA:
                MiaoSportSaveListener saveListener = (MiaoSportSaveListener) onJsonResponseListener;
                if (saveListener != null) {
                    saveListener.onError(error_code, msg);
                }
                break;
            case NetRequestManager.API_GET_URL_LINKS:
                MiaoUrlLinksListener listener = (MiaoUrlLinksListener) onJsonResponseListener;
                if (listener != null) {
                    listener.onError(error_code, msg);
                }
                break;
            case NetRequestManager.API_GET_DATA_SOURCE:
                MiaoDataSourceListener dataListener = (MiaoDataSourceListener) onJsonResponseListener;
                if (dataListener != null) {
                    dataListener.onError(error_code, msg);
                }
                break;
            case NetRequestManager.API_GET_CURRENT_SPORT:
                MiaoCurrentDataListener currentDataListener = (MiaoCurrentDataListener) onJsonResponseListener;
                if (currentDataListener != null) {
                    currentDataListener.onError(error_code, msg);
                }
                break;
        }
    }

    @Override
    public void onHttpResponseReTry(int tag, int requestCode, int currentRetryTime, int howManyTimeToReTry) {

    }


}
