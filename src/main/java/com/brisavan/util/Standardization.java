/*
 * Wraps one-time startup of the health SDK behind a single lazily created instance, and hands out
 * module page links and latest readings. init() sets up global image loading and then initialises
 * MiaoApplication. Only when that succeeds are the module links fetched, and their name-to-URL
 * pairs fill urlLinkMaps. The initIng and iSinit flags stop repeat calls, and the stored listener
 * gets one outcome from whichever step ends the chain. jumpAction and getUrlLink need that map to
 * exist, while the data-query methods call the SDK directly without checking either flag.
 */
package com.brisavan.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.garrotro.brisavan.sport.bean.UrlLinkBean;
import cn.garrotro.brisavan.sport.imageload.ImageLoader;
import cn.garrotro.brisavan.sport.imageload.picasso.PicassoLoader;
import cn.garrotro.brisavan.sport.net.MiaoCurrentDataListener;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoUrlLinksListener;
import cn.jalvovio.core.lib.commons.Constants;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoInitListener;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SlimmingBean;

import com.brisavan.util.utils.StandardizationLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装各种模块初始化过程
 * 统一管理接口的访问和监听
 * 便于管理跳转逻辑
 */

public class Standardization {

    public static final String LOG_TAG="Standardization";

    /**
     * Created on the first getInstance() call. The lock is taken only while it is still null, and
     * the second null check inside the lock stops two threads that raced past the first check from
     * both creating an instance.
     */
    private static Standardization instance;
    /**
     * Set to true only when the link response carries at least one entry, and nothing in this
     * class sets it back to false.
     */
    private boolean iSinit=false;
    /**
     * Guards against a second init() while the SDK and link requests are in flight. It is cleared
     * on every outcome.
     */
    private boolean initIng=false;
    /**
     * Only stored and returned through setDebug and isDebug here. Nothing else in this class reads
     * it.
     */
    private boolean debug=false;
    /**
     * Kept from the latest accepted init() call, because both asynchronous callback paths report
     * through it after init() has returned.
     */
    private MiaoStandardizationInitListener miaoStandardizationInitListener;

    /**
     * 用于保存相关跳转链接
     */
    private Map<String,String> urlLinkMaps;


    /**
     * Private so that getInstance() is the only way to obtain the shared object.
     */
    private Standardization(){

    }

    public static Standardization getInstance(){
        if(instance == null){
            synchronized (Standardization.class){
                if(instance == null){
                    instance = new Standardization();
                }
            }
        }
        return instance;
    }

    /**
     *
     * 初始化妙加SDK
     *
     * @param application   用于图片加载及SDK初始化
     * @param appId         appid
     * @param appSecret     appSecret
     * @param miaoStandardizationInitListener 初始化结果监听
     */
    public void init(Application application, String appId, String appSecret, MiaoStandardizationInitListener miaoStandardizationInitListener){
        // The in-flight check comes first, so a second call during startup returns before it can
        // replace the listener or reinitialise image loading.
        if(initIng){
            StandardizationLog.i("正在进行初始化，请不要重复调用=====");
            return;
        }
        // If the link list came back empty, iSinit stays false. A later call then passes both
        // checks and runs the whole sequence again, including ImageLoader.init.
        if(iSinit){
            StandardizationLog.i("初始化已完成，不须重复调用=====");
            return;
        }
        // A call that reaches this point replaces any listener kept from an earlier attempt.
        this.miaoStandardizationInitListener =miaoStandardizationInitListener;
        /*设定图片加载，负责全局加载，默认使用Picasso*/
        ImageLoader.init(application, 40, new PicassoLoader());
        StandardizationLog.i("开始初始化=====");
        // Set just before the asynchronous SDK call. From here on, only the error callback or the
        // link callbacks clear it.
        initIng =true;
        initBrisaVanSdk(application, appId, appSecret);
    }

    //初始化最基础的sdk
    private void initBrisaVanSdk( Application application, String appId, String appSecret) {
        // Links are requested only from inside onSuccess, so urlLinkMaps stays null whenever the
        // SDK itself fails to start.
        MiaoApplication.init(application, appId, appSecret, new MiaoInitListener() {
            @Override
            public void onSuccess() {
                //再获取各个模块的跳转网址
                initUrlLinks();
            }

            // A failed SDK init ends this initialisation too, so a later init() may try again.
            @Override
            public void onError(int errorCode, String errorMsg) {
                initIng =false;
                if(miaoStandardizationInitListener != null){
                    miaoStandardizationInitListener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 获取各模块的链接
     */
    private void initUrlLinks() {
        MiaoSportImpl.getInstance().getUrlLinks(new MiaoUrlLinksListener() {
            @Override
            public void onDataResponse(ArrayList<UrlLinkBean> urlLinkBeen) {
                // Cleared before anything else, so init() can be called again whatever the
                // response holds.
                initIng =false;
                // The map is created even when no links arrive. After that, jumpAction and
                // getUrlLink no longer take their "not initialised" path.
                if(urlLinkMaps == null){
                    urlLinkMaps = new HashMap<>();
                }
                // Each bean's name becomes a key. A duplicate name overwrites the earlier link, so
                // with two "sport_index" entries the later one wins.
                if(urlLinkBeen != null && urlLinkBeen.size()>0){
                    StandardizationLog.i("initUrlLinks onSuccess ===== ");
                    iSinit=true;
                    for (UrlLinkBean bean:urlLinkBeen){
                        urlLinkMaps.put(bean.getName(),bean.getLink());
                    }
                }
                // onSuccess is called even for a null or empty list, while isInit() still returns
                // false in that case.
                if(miaoStandardizationInitListener != null){
                    miaoStandardizationInitListener.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                StandardizationLog.e("initUrlLinks onError ===== "+errorMsg);
                initIng =false;
                if(miaoStandardizationInitListener != null){
                    miaoStandardizationInitListener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     *判断初始化是否成功
     * @return true为初始化成功；false为初始化未成功
     */
    public boolean isInit(){
        return this.iSinit;
    }

    /**
     * 判断是否开启debug模式
     * @return true为开启，false为不开启
     */
    public boolean isDebug(){
        return this.debug;
    }

    /**
     * 设置是否为debug模式
     * @param debug
     */
    public void setDebug(boolean debug){
        this.debug=debug;
    }

    /**
     * 跳转到标准化界面
     */
    public void jumpAction(Context context, URL_LINK_TYPE urlLinkType){
        // Checks the map rather than iSinit. After an empty link response the map exists but is
        // empty, so the intent is sent with a null "url" extra.
        if(urlLinkMaps == null){
            StandardizationLog.i("请先进行标准化sdk初始化=====");
            return;
        }
        Intent intent = new Intent(context, BrisaVanStandardizationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity,
        // such as the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", getUrlLink(urlLinkType));
        intent.putExtra("opensecret", Constants.getOpenSecret());
        context.startActivity(intent);
    }

    /**
     * 获取相应的urllink
     */
    public String getUrlLink(URL_LINK_TYPE urlLinkType){
        if(urlLinkMaps == null){
            StandardizationLog.i("请先进行标准化sdk初始化=====");
            return null;
        }
        String url = null;
        // Maps each enum value to the name the server uses. For example, SLEEP_HISTORY looks up
        // "sleep_history" and returns null if no such link arrived. HOME_MAIN has no case of its
        // own and falls to default, which looks up "index". A null urlLinkType throws
        // NullPointerException at this switch.
        switch (urlLinkType){
            case SPORT_MAIN:
                url = urlLinkMaps.get("sport_index");
                break;
            case SPORT_HISTORY:
                url = urlLinkMaps.get("sport_history");
                break;
            case SLEEP_MAIN:
                url = urlLinkMaps.get("sleep_index");
                break;
            case SLEEP_HISTORY:
                url = urlLinkMaps.get("sleep_history");
                break;
            case HEART_MAIN:
                url = urlLinkMaps.get("heartrate_index");
                break;
            case HEART_HISTORY:
                url = urlLinkMaps.get("heartrate_history");
                break;
            case BP_MAIN:
                url = urlLinkMaps.get("bp_index");
                break;
            case BP_HISTORY:
                url = urlLinkMaps.get("bp_history");
                break;
            case BG_MAIN:
                url = urlLinkMaps.get("bg_index");
                break;
            case BG_HISTORY:
                url = urlLinkMaps.get("bg_history");
                break;
            case WEIGHT_MAIN:
                url = urlLinkMaps.get("weight_index");
                break;
            case WEIGHT_HISTORY:
                url = urlLinkMaps.get("weight_history");
                break;
            case TEMPERATURE_MAIN:
                url = urlLinkMaps.get("temperature_index");
                break;
            case TEMPERATURE_HISTORY:
                url = urlLinkMaps.get("temperature_history");
                break;
            case MIAO_YAO_MAIN:
                url = urlLinkMaps.get("miaoyao_index");
                break;
            case MIAO_YAO_ORDER:
                url = urlLinkMaps.get("miaoyao_order");
                break;
            case MY_DEVICE:
                url = urlLinkMaps.get("my_device");
                break;
            default:
                url = urlLinkMaps.get("index");
                break;
        }
        StandardizationLog.i("jumpAction ===== url : "+url);
        return url;
    }

    /**
     * 调用妙加封装起来的查询数据接口
     */
    public void fetchApiDeviceData(DataTypeEnum dataTypeEnum, MiaoQueryApiDataListener miaoQueryApiDataListener){
        // Sends empty strings for the first two arguments and 0 for both time values. The overload
        // below passes its own createTime and latestUpdateTime in place of the zeros.
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData("", "", 0, 0, dataTypeEnum, miaoQueryApiDataListener);
    }

    /**
     * 调用妙加封装起来的查询数据接口
     */
    public void fetchApiDeviceData(long createTime,long latestUpdateTime,DataTypeEnum dataTypeEnum, MiaoQueryApiDataListener miaoQueryApiDataListener){
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData("", "",createTime, latestUpdateTime, dataTypeEnum, miaoQueryApiDataListener);
    }

    /**
     * 获取各模块最新数据
     */
    public void getCurrentData(final DataTypeEnum dataTypeEnum, final MiaoCurrentDataListener miaoCurrentDataListener){
        // With no listener the results would have nowhere to go, so no request is made.
        if(miaoCurrentDataListener == null){
            return;
        }

        // DATA_SPORT is served by MiaoSportImpl. Every other type goes through the same call as
        // the first fetchApiDeviceData overload, with empty strings and zero times. A null
        // dataTypeEnum throws NullPointerException here.
        switch (dataTypeEnum){
            case DATA_SPORT:
                MiaoSportImpl.getInstance().getCurrentSport(miaoCurrentDataListener);
                break;
            default:
                MiaoApplication.getMiaoHealthManager().fetchApiDeviceData("", "", 0, 0, dataTypeEnum, new MiaoQueryApiDataListener() {
                            @Override
                            public <T extends DataBean> void onApiDataResponse(DataTypeEnum dataTypeEnum, ArrayList<T> dataBeen) {
                                // Branches on the type the response reports, not on the requested
                                // one. Only the first element is passed on, cast to that type's
                                // bean class; for example, a DATA_BLOOD_PRESSURE list yields a
                                // BloodPressureBean. A null or empty list reports null.
                                if(dataTypeEnum == DataTypeEnum.DATA_SLEEP){
                                    if(dataBeen != null && dataBeen.size()>0){
                                        SleepBean sleepBean = (SleepBean) dataBeen.get(0);
                                        miaoCurrentDataListener.onDataResponse(sleepBean);
                                    }else{
                                        miaoCurrentDataListener.onDataResponse(null);
                                    }
                                }else if(dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE){
                                    if(dataBeen != null && dataBeen.size()>0){
                                        BloodPressureBean bloodPressureBean = (BloodPressureBean) dataBeen.get(0);
                                        miaoCurrentDataListener.onDataResponse(bloodPressureBean);
                                    }else{
                                        miaoCurrentDataListener.onDataResponse(null);
                                    }
                                }else if(dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE){
                                    if(dataBeen != null && dataBeen.size()>0){
                                        BloodGlucoseBean glucoseBean = (BloodGlucoseBean) dataBeen.get(0);
                                        miaoCurrentDataListener.onDataResponse(glucoseBean);
                                    }else{
                                        miaoCurrentDataListener.onDataResponse(null);
                                    }
                                }else if(dataTypeEnum == DataTypeEnum.DATA_SLIMMING){
                                    if(dataBeen != null && dataBeen.size()>0){
                                        SlimmingBean slimmingBean = (SlimmingBean) dataBeen.get(0);
                                        miaoCurrentDataListener.onDataResponse(slimmingBean);
                                    }else{
                                        miaoCurrentDataListener.onDataResponse(null);
                                    }
                                }else{
                                    if(dataBeen != null && dataBeen.size()>0){
                                        DataBean dataBean = dataBeen.get(0);
                                        miaoCurrentDataListener.onDataResponse(dataBean);
                                    }else{
                                        miaoCurrentDataListener.onDataResponse(null);
                                    }
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                // Errors are passed to the caller's listener unchanged.
                                miaoCurrentDataListener.onError(i, s);
                            }
                        });

                break;

        }

    }

    /**
     * 当前界面的跳转协议url
     */
    public enum URL_LINK_TYPE{
        /**
         * HOME_MAIN has no case in getUrlLink and is resolved through the default branch, which
         * looks up "index".
         */
        HOME_MAIN,//首页
        SPORT_MAIN,//运动模块首页
        SPORT_HISTORY,//运动模块历史记录页面
        SLEEP_MAIN,//睡眠模块首页
        SLEEP_HISTORY,//睡眠模块历史记录页面
        HEART_MAIN,//心率模块首页
        HEART_HISTORY,//心率模块历史记录页面
        BP_MAIN,//血压模块首页
        BP_HISTORY,//血压模块历史记录页面
        BG_MAIN,//血糖模块首页
        BG_HISTORY,//血糖模块历史记录页面
        WEIGHT_MAIN,//体重模块首页
        WEIGHT_HISTORY,//体重模块历史记录页面
        TEMPERATURE_MAIN,//体温模块首页
        TEMPERATURE_HISTORY,//体温模块历史记录页面
        MIAO_YAO_MAIN,//喵药模块首页
        MIAO_YAO_ORDER,//喵药模块订单页面
        MY_DEVICE//我的设备
    }

}
