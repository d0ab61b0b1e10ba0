/*
 * Implements the elder-device API: each request method builds a NetPostParameter with a numeric
 * tag, URL, params map, this object as HTTP callback and the caller's listener, then passes it to
 * NetRequestManager. The network layer answers through onHttpResponseSuccess or onHttpResponseFail
 * with the same tag and listener. The success path unwraps a JSON envelope, checks for status 200,
 * and uses the tag to choose the listener interface to cast to, the Gson model to build and the
 * result code to report. Non-200 replies and any exception raised while parsing are passed to
 * onHttpResponseFail, which reports an error to the same listener. One shared instance serves
 * every call.
 */
package cn.jalvovio.core.lib;

import android.content.Context;

import cn.jalvovio.core.lib.model.ElderAlertBeanImpl;
import cn.jalvovio.core.lib.model.ElderAlertsListBeanImpl;
import cn.jalvovio.core.lib.model.ElderContactBeanImpl;
import cn.jalvovio.core.lib.model.ElderContactsListBeanImpl;
import cn.jalvovio.core.lib.model.ElderDailyPaperImpl;
import cn.jalvovio.core.lib.model.ElderFamilyImpl;
import cn.jalvovio.core.lib.model.ElderFamilyListImpl;
import cn.jalvovio.core.lib.model.ElderPositionBeanImpl;
import cn.jalvovio.core.lib.model.ElderPositionsListBeanImpl;
import cn.jalvovio.core.lib.model.ElderWearInfoImpl;
import cn.jalvovio.core.lib.model.ElderWearInfoListImpl;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.NetRequestManager;
import cn.jalvovio.core.lib.net.Urls;
import cn.jalvovio.core.lib.net.core.OnHttpResponseListener;
import cn.jalvovio.lib.MiaoHealthElder;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoElderDataLinstener;
import cn.jalvovio.lib.listeners.MiaoElderLinstener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener stored with a request must implement the interface its tag's case casts to, for
 * example MiaoElderLinstener for tag 10031 and MiaoElderDataLinstener for tags 10035 to 10037.
 */
public class MiaoHealthElderImpl implements  MiaoHealthElder,OnHttpResponseListener{
    /**
     * Set only by the first getInstance call; later calls keep this context.
     */
    private  Context context;
    /**
     * Null until the first getInstance call, then the holder's instance.
     */
    private static MiaoHealthElderImpl miaoHealthElderManager;

    /**
     * On the first call it takes the holder's instance and stores the given context; every later
     * call returns that same object and ignores its context argument.
     */
    protected static MiaoHealthElderImpl getInstance(Context context){
        if (miaoHealthElderManager == null){
            miaoHealthElderManager = MiaoHealthElderHolder.instance;
            miaoHealthElderManager.context = context;
        }

        return miaoHealthElderManager;
    }

    /**
     * 静态内部类实现单例
     */

    private static class MiaoHealthElderHolder{
        private static MiaoHealthElderImpl instance = new MiaoHealthElderImpl();
    }
    /**
     * Protected constructor; the instance handed out by getInstance is the one the holder creates.
     */
    protected MiaoHealthElderImpl() {
    }


    /**
     * Name and phone travel in the params map, while the device identifiers are set on the
     * parameter itself. The reply comes back under tag 10031 and reaches miaoElderLinstener as
     * onStatus(10006, data.status), or as onError(10006, status, message).
     */
    @Override
    public void addEdlerContact(String device_sn, String device_no, String name, String phone, MiaoElderLinstener miaoElderLinstener) {
        NetPostParameter parameter = new NetPostParameter();
        parameter.setDevice_no(device_no);
        parameter.setDevice_sn(device_sn);
        parameter.setTag(10031);
        parameter.setUrl(Urls.ADD_ELDER_CONTACT);
        parameter.setOnHttpResponseListener(this);
        parameter.setDataListener(miaoElderLinstener);
        HashMap map = new HashMap<>();
        map.put("name",name);
        map.put("phone",phone);
        parameter.setParams(map);
        // Writes go through uploadElderDate, whereas the three read requests below use
        // requestElderDate.
        NetRequestManager.getInstance().uploadElderDate(parameter);

    }

    /**
     * The params map is empty because the device identifiers are carried on the parameter object.
     * The reply for tag 10035 must have a JSON object in data, which becomes an
     * ElderPositionBeanImpl reported with code 10009.
     */
    @Override
    public void getElderPosition(String device_sn, String device_no, MiaoElderDataLinstener miaoElderDataLinstener) {
        NetPostParameter parameter = new NetPostParameter();
        parameter.setDevice_no(device_no);
        parameter.setDevice_sn(device_sn);
        parameter.setDevice_sn(device_sn);
        parameter.setTag(10035);
        parameter.setUrl(Urls.GET_ELDER_POSITION);
        parameter.setOnHttpResponseListener(this);
        parameter.setDataListener(miaoElderDataLinstener);
        HashMap map = new HashMap<>();
        parameter.setParams(map);
        NetRequestManager.getInstance().requestElderDate(parameter);
    }

    /**
     * Built the same way as getElderPosition but with tag 10036; the reply is a paged list
     * delivered as ElderPositionsListBeanImpl with code 100010, and errors use that same code.
     */
    @Override
    public void getElderPositionList(String device_sn, String device_no, MiaoElderDataLinstener miaoElderDataLinstener) {
        NetPostParameter parameter = new NetPostParameter();
        parameter.setDevice_no(device_no);
        parameter.setDevice_sn(device_sn);
        parameter.setDevice_sn(device_sn);
        parameter.setTag(10036);
        parameter.setUrl(Urls.GET_ELDER_POSITION_LIST);
        parameter.setOnHttpResponseListener(this);
        parameter.setDataListener(miaoElderDataLinstener);
        HashMap map = new HashMap<>();
        parameter.setParams(map);
        NetRequestManager.getInstance().requestElderDate(parameter);
    }

    /**
     * Tag 10037 asks for a paged alert list, delivered as ElderAlertsListBeanImpl with code 10011;
     * errors use the same code.
     */
    @Override
    public void getElderAlert(String device_sn, String device_no, MiaoElderDataLinstener miaoElderDataLinstener) {
        NetPostParameter parameter = new NetPostParameter();
        parameter.setDevice_no(device_no);
        parameter.setDevice_sn(device_sn);
        parameter.setTag(10037);
        parameter.setUrl(Urls.GET_ELDER_ALERT);
        parameter.setOnHttpResponseListener(this);
        parameter.setDataListener(miaoElderDataLinstener);
        HashMap map = new HashMap<>();
        parameter.setParams(map);
        NetRequestManager.getInstance().requestElderDate(parameter);
    }


    /**
     * httpResponseObj must be a JSONObject whose "response" field holds the server reply as text,
     * and that text is parsed a second time. For example
     * {"response":"{\"status\":200,\"data\":{...}}"} with tag 10035 builds an
     * ElderPositionBeanImpl. A status of 500 with msg "m" instead calls onHttpResponseFail(tag,
     * connectionTag, 500, "m", listener).
     */
    @Override
    public void onHttpResponseSuccess(int eventTag, int connectionTag, Object httpResponseObj, Object netListener) {
        // The casts, JSON reads and Gson parsing all sit inside this try, so a malformed reply or
        // a listener of the wrong type becomes an error callback rather than an exception thrown
        // to the network layer.
        try {
            JSONObject response = (JSONObject) httpResponseObj;
            String netResponse = response.getString("response");
            JSONObject jsonObj = new JSONObject(netResponse);
            int status = jsonObj.getInt("status");
            if (status==200){
                // One Gson instance per successful reply, used by whichever case runs.
                Gson gson = new Gson();
                // 按请求tag分发结果给对应的监听
                switch (eventTag){
                    // Status-only reply: data.status is read with optInt, so a missing field is
                    // reported as 0 rather than raising an error.
                    case 10023:
                        MiaoElderLinstener miaoElderLinstener = (MiaoElderLinstener) netListener;
                        if (miaoElderLinstener!=null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            int isComplete = jsonObject.optInt("status");
                            miaoElderLinstener.onStatus(10001,isComplete);
                        }
                        break;

                    case 10024:
                        MiaoElderDataLinstener getElderInforRegisterLinstener = (MiaoElderDataLinstener) netListener;
                        if (getElderInforRegisterLinstener != null){
                            // data must be an array here; each element becomes an ElderFamilyImpl,
                            // and the wrapped list is reported with code 10004. An object in data
                            // throws, and the catch reports it as status 2.
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            ArrayList elderFamilyArrayList= gson.fromJson(jsonArray.toString(), new TypeToken<List<ElderFamilyImpl>>(){}.getType());
                            ElderFamilyListImpl elderFamilyList = new ElderFamilyListImpl();
                            elderFamilyList.setData(elderFamilyArrayList);
                            getElderInforRegisterLinstener.onElderDataResponse(10004,elderFamilyList);
                        }
                        break;
                    case 10025:
                        // Same handling as tag 10023, reported with code 10002; the failure path
                        // reports this tag with 10004.
                        MiaoElderLinstener addElderLinstener = (MiaoElderLinstener) netListener;
                        if (addElderLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            int isComplete = jsonObject.optInt("status");
                            addElderLinstener.onStatus(10002,isComplete);
                        }
                        break;
                    case 10026:
                        MiaoElderLinstener deviceElderLinstener = (MiaoElderLinstener) netListener;
                        if (deviceElderLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // getInt rather than optInt: a missing status throws, so the caller
                            // gets onError(10003, 2, "http:...") instead of onStatus.
                            int isComplete = jsonObject.getInt("status");
                            deviceElderLinstener.onStatus(10003,isComplete);
                        }
                        break;
                    case 10027:
                        MiaoElderDataLinstener getDailyPaperLinstener = (MiaoElderDataLinstener) netListener;
                        if (getDailyPaperLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // Gson maps the data object onto ElderDailyPaperImpl, reported with
                            // code 10005; the failure path uses 10004 for this tag.
                            ElderDailyPaperImpl elderDailyPaper = gson.fromJson(jsonObject.toString(), ElderDailyPaperImpl.class);
                            getDailyPaperLinstener.onElderDataResponse(10005,elderDailyPaper);
                        }
                        break;
                    case 10028:
                        MiaoElderDataLinstener getWearFamilyLinstener = (MiaoElderDataLinstener) netListener;
                        if (getWearFamilyLinstener != null){
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            // Array in data, one ElderWearInfoImpl per element, reported with code
                            // 10006.
                            ArrayList wearDataArrayList= gson.fromJson(jsonArray.toString(), new TypeToken<List<ElderWearInfoImpl>>(){}.getType());
                            ElderWearInfoListImpl elderWearInfoList = new ElderWearInfoListImpl();
                            elderWearInfoList.setData(wearDataArrayList);
                            getWearFamilyLinstener.onElderDataResponse(10006,elderWearInfoList);
                        }
                        break;
                    case 10029:
                        MiaoBindListener bindDeviceLinstener = (MiaoBindListener) netListener;
                        if (bindDeviceLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // The bind status is read as a string and passed on as is. If data has
                            // no status, onError receives the envelope status, which is always 200
                            // in this branch, together with the fixed failure message.
                            if (jsonObject.has("status")) {
                                String bindStatus = jsonObject.getString("status");
                                if (bindDeviceLinstener != null){
                                    bindDeviceLinstener.onBindDeviceSuccess(bindStatus);
                                }
                            } else {
                                if (bindDeviceLinstener != null){
                                    bindDeviceLinstener.onError(status, "绑定失败");
                                }
                            }

                        }
                        break;
                    case 10030:
                        MiaoUnBindListener unBindLinstener = (MiaoUnBindListener) netListener;
                        if (unBindLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // getInt: a missing status goes to the catch, and the unbind listener
                            // then receives onError(2, message).
                            int isComplete = jsonObject.getInt("status");
                            if (unBindLinstener != null){
                                unBindLinstener.onUnBindResponse(isComplete);
                            }

                        }
                        break;
                    case 10031:
                        MiaoElderLinstener addElderContactLinstener = (MiaoElderLinstener) netListener;
                        if (addElderContactLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            int isComplete = jsonObject.optInt("status");
                            // Reported with code 10006, the same value the tag 10028 case uses.
                            addElderContactLinstener.onStatus(10006,isComplete);
                        }
                        break;
                    case 10032:
                        MiaoElderDataLinstener getElderContactLinstener = (MiaoElderDataLinstener) netListener;
                        if (getElderContactLinstener != null){
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            ElderContactsListBeanImpl elderContactsListBeanImpls = new ElderContactsListBeanImpl();
                            // Array in data, one ElderContactBeanImpl per element, wrapped and
                            // reported with code 10007.
                            ArrayList elderContactArrayList= gson.fromJson(jsonArray.toString(), new TypeToken<List<ElderContactBeanImpl>>(){}.getType());
                            elderContactsListBeanImpls.setElderContactsBeen(elderContactArrayList);
                            getElderContactLinstener.onElderDataResponse(10007,elderContactsListBeanImpls);
                        }
                        break;

                    case 10033:
                        MiaoElderLinstener sendCommandLinstener = (MiaoElderLinstener) netListener;
                        if (sendCommandLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // Same status-only handling, reported with code 10008; tag 10034 below
                            // uses 10013 and tag 10038 uses 10012.
                            int isComplete = jsonObject.optInt("status");
                            sendCommandLinstener.onStatus(10008,isComplete);
                        }
                        break;
                    case 10034:
                        MiaoElderLinstener elderStatusLinstener = (MiaoElderLinstener) netListener;
                        if (elderStatusLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            int isComplete = jsonObject.optInt("status");
                            elderStatusLinstener.onStatus(10013,isComplete);
                        }
                        break;
                    case 10035:
                        MiaoElderDataLinstener getElderPositionLinstener = (MiaoElderDataLinstener) netListener;
                        if (getElderPositionLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // data must be a JSON object; an array here throws, and the catch
                            // reports it as status 2.
                            ElderPositionBeanImpl elderPositionBean = gson.fromJson(jsonObject.toString(), ElderPositionBeanImpl.class);
                            getElderPositionLinstener.onElderDataResponse(10009,elderPositionBean);
                        }
                        break;
                    case 10036:
                        MiaoElderDataLinstener getElderPositionListLinstener = (MiaoElderDataLinstener) netListener;
                        if (getElderPositionListLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // Paged lists are nested as data.data. The paging counters sit beside
                            // the list in data and are read with optInt, so any that are missing
                            // become 0.
                            JSONArray jsonArray =jsonObject.getJSONArray("data");
                            ElderPositionsListBeanImpl elderPositionsListBean = new ElderPositionsListBeanImpl();
                            elderPositionsListBean.setTotal(jsonObject.optInt("total"));
                            elderPositionsListBean.setPage_no(jsonObject.optInt("page_no"));
                            elderPositionsListBean.setPage_size(jsonObject.optInt("page_size"));
                            elderPositionsListBean.setTotal_page(jsonObject.optInt("total_page"));
                            ArrayList elderPositionArrayList= gson.fromJson(jsonArray.toString(), new TypeToken<List<ElderPositionBeanImpl>>(){}.getType());
                            elderPositionsListBean.setElderPositionBeanArrayList(elderPositionArrayList);
                            // Result code 100010, the same value the failure path passes for this
                            // tag.
                            getElderPositionListLinstener.onElderDataResponse(100010,elderPositionsListBean);
                        }
                        break;

                    case 10037:
                        MiaoElderDataLinstener getElderAlertLinstener = (MiaoElderDataLinstener) netListener;
                        if (getElderAlertLinstener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            // Same data.data layout and optInt paging counters as tag 10036.
                            JSONArray jsonArray =jsonObject.getJSONArray("data");
                            ElderAlertsListBeanImpl elderAlertsListBean = new ElderAlertsListBeanImpl();
                            elderAlertsListBean.setTotal(jsonObject.optInt("total"));
                            elderAlertsListBean.setPage_no(jsonObject.optInt("page_no"));
                            elderAlertsListBean.setPage_size(jsonObject.optInt("page_size"));
                            elderAlertsListBean.setTotal_page(jsonObject.optInt("total_page"));
                            ArrayList elderAlertArrayList= gson.fromJson(jsonArray.toString(), new TypeToken<List<ElderAlertBeanImpl>>(){}.getType());
                            elderAlertsListBean.setElderAlertBeanArrayList(elderAlertArrayList);
                            getElderAlertLinstener.onElderDataResponse(10011,elderAlertsListBean);
                        }
                        break;
                    case 10038:
                        MiaoElderLinstener regularListener=(MiaoElderLinstener)netListener;
                        if (regularListener != null){
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            int isComplete = jsonObject.optInt("status");
                            regularListener.onStatus(10012,isComplete);

                        }
                        break;




                }

            }else {
                // A non-200 reply must carry a "msg" string; without one getString throws, and the
                // catch reports status 2 in place of the server's status.
                onHttpResponseFail(eventTag,connectionTag,status,jsonObj.getString("msg"),netListener);
            }

        }catch (Throwable tr){
            tr.printStackTrace();
            // Status 2 is the value this class uses for a failure while handling the reply. The
            // message is "http:", then the line number at which the new Throwable is created in
            // this method, then the exception's toString, for example
            // "http:<n>:org.json.JSONException: ...".
            onHttpResponseFail(eventTag,connectionTag,
                    2,
                    "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + tr.toString(), netListener);
        }
    }

    /**
     * Uses the same tags and listener interfaces as the success switch and calls onError with a
     * per-tag result code. Tags 10029 and 10030 use listeners whose onError takes only the status
     * and message. A tag with no case gets no callback, here and on the success path.
     */
    @Override
    public void onHttpResponseFail(int eventTag, int connectionTag, int statusCode, String message, Object netListener) {
        // 按请求tag把错误分发给对应的监听
        switch (eventTag){
            case 10023:
                MiaoElderLinstener miaoElderLinstener = (MiaoElderLinstener) netListener;
                if (miaoElderLinstener!=null){
                    miaoElderLinstener.onError(10001,statusCode,message);
                }
                break;
            case 10024:
                MiaoElderDataLinstener getElderInforRegisterLinstener = (MiaoElderDataLinstener) netListener;
                if (getElderInforRegisterLinstener != null){
                    getElderInforRegisterLinstener.onError(10004,statusCode,message);
                }
                break;

            case 10025:
                MiaoElderLinstener addElderLinstener = (MiaoElderLinstener) netListener;
                if (addElderLinstener != null){
                    addElderLinstener.onError(10004,statusCode,message);
                }
                break;
            case 10026:
                MiaoElderLinstener deviceElderLinstener = (MiaoElderLinstener) netListener;
                if (deviceElderLinstener != null){
                    deviceElderLinstener.onError(10003,statusCode,message);
                }
                break;
            case 10027:
                MiaoElderDataLinstener getDailyPaperLinstener = (MiaoElderDataLinstener) netListener;
                if (getDailyPaperLinstener != null){
                    getDailyPaperLinstener.onError(10004,statusCode,message);
                }
                break;
            case 10028:
                MiaoElderDataLinstener getWearFamilyLinstener = (MiaoElderDataLinstener) netListener;
                if (getWearFamilyLinstener != null){
                    getWearFamilyLinstener.onError(10006,statusCode,message);
                }
                break;
            case 10029:
                MiaoBindListener bindDeviceLinstener = (MiaoBindListener) netListener;
                if (bindDeviceLinstener != null){
                    bindDeviceLinstener.onError(statusCode,message);
                }
                break;
            case 10030:
                MiaoUnBindListener miaoUnBindLinstener = (MiaoUnBindListener) netListener;
                if (miaoUnBindLinstener != null){
                    miaoUnBindLinstener.onError(statusCode,message);
                }
                break;
            case 10031:
                MiaoElderLinstener addElderContactLinstener = (MiaoElderLinstener) netListener;
                if (addElderContactLinstener != null){
                    addElderContactLinstener.onError(10006,statusCode,message);
                }
                break;
            case 10032:
                MiaoElderDataLinstener getElderContactLinstener = (MiaoElderDataLinstener) netListener;
                if (getElderContactLinstener != null){
                    getElderContactLinstener.onError(10007,statusCode,message);
                }
                break;
            case 10033:
                MiaoElderLinstener rebootElderLinstener = (MiaoElderLinstener) netListener;
                if (rebootElderLinstener != null){
                    rebootElderLinstener.onError(10008,statusCode,message);
                }
                break;
            case 10034:
                MiaoElderLinstener elderStatusLinstener = (MiaoElderLinstener) netListener;
                if (elderStatusLinstener != null){
                    elderStatusLinstener.onError(10013,statusCode,message);
                }
                break;
            case 10035:
                MiaoElderDataLinstener getElderPositionLinstener = (MiaoElderDataLinstener) netListener;
                if (getElderPositionLinstener != null){
                    getElderPositionLinstener.onError(10009,statusCode,message);
                }
                break;
            case 10036:
                MiaoElderDataLinstener getElderPositionListLinstener = (MiaoElderDataLinstener) netListener;
                if (getElderPositionListLinstener != null){
                    getElderPositionListLinstener.onError(100010,statusCode,message);
                }
                break;

            case 10037:
                MiaoElderDataLinstener getElderAlertLinstener = (MiaoElderDataLinstener) netListener;
                if (getElderAlertLinstener != null){
                    getElderAlertLinstener.onError(10011,statusCode,message);
                }
                break;
            case 10038:
                MiaoElderLinstener regularListener = (MiaoElderLinstener) netListener;
                if (regularListener != null){
                    regularListener.onError(10012,statusCode,message);
                }
                break;
        }


    }

    @Override
    public void onHttpResponseReTry(int eventTag, int connectionTag, int retryCount, int maxRetryCount) {

    }
}
