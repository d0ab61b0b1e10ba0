/*
 * Keeps one shared instance that collects the user's bound devices and then opens a Bluetooth
 * connection to each one. getDeviceList empties the shared list and asks the health manager for
 * device lists under three data types, and each response callback adds entries to that list.
 * connectDevice walks whatever the list holds at the moment it is called. So it must come after
 * getDeviceList, and it only reaches devices whose responses have already been delivered. Each
 * connection gets the same fixed profile map and a listener that only logs.
 */
package com.brisavan.util;

import android.util.Log;

import cn.jalvovio.core.lib.utils.MiaoLog;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.model.BindDeviceBean;
import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.DataBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectDeviceUtil {

    private ConnectDeviceUtil() {

    }

    /**
     * Holds the runtime simple class name, and every log call uses it, including the ones in the
     * anonymous listeners, which read it from the enclosing instance.
     */
    private final String TAG = this.getClass().getSimpleName();

    private static ConnectDeviceUtil instance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances; the private constructor makes this the only way to get one.
     */
    public static synchronized ConnectDeviceUtil getInstance() {
        if (instance == null) {
            instance = new ConnectDeviceUtil();
        }
        return instance;
    }

    /**
     * Shared by all three fetch callbacks and by connectDevice. Nothing removes duplicates, so a
     * device returned under more than one data type is stored, and later connected, once per
     * occurrence.
     */
    private ArrayList<BindDeviceBean> mList = new ArrayList<>();

    public void getDeviceList() {
        // Clearing first means a repeated call starts from an empty list instead of appending to
        // the last results; callbacks from an earlier call that arrive after this point still add
        // to it.
        mList.clear();
        MiaoApplication.getMiaoHealthManager().fetchUserDeviceList(DataTypeEnum.DATA_SLEEP, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bindDeviceListBean) {
                if (null != bindDeviceListBean) {
                    ArrayList<BindDeviceBean> mListVo = bindDeviceListBean.getData();
                    for (int i = 0; i < mListVo.size(); i++) {
                        // Sleep and sport entries are kept only when their link type is 1; for
                        // example, a response whose entries have link types 1, 2, 1 adds two
                        // devices.
                        if (mListVo.get(i).getLink_type() == 1) {
                            mList.add(mListVo.get(i));
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed fetch is only logged, so the list simply lacks that data type's devices
                // and connectDevice skips them.
                MiaoLog.i(TAG, "设备类型列表获取失败 code：" + code + " msg:" + msg);
            }
        });
        MiaoApplication.getMiaoHealthManager().fetchUserDeviceList(DataTypeEnum.DATA_SPORT, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bindDeviceListBean) {
                if (null != bindDeviceListBean) {
                    ArrayList<BindDeviceBean> mListVo = bindDeviceListBean.getData();
                    for (int i = 0; i < mListVo.size(); i++) {
                        if (mListVo.get(i).getLink_type() == 1) {
                            mList.add(mListVo.get(i));
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                MiaoLog.i(TAG, "设备类型列表获取失败 code：" + code + " msg:" + msg);
            }
        });
        MiaoApplication.getMiaoHealthManager().fetchUserDeviceList(DataTypeEnum.DATA_SLEEP_PRO, 1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bindDeviceListBean) {
                if (null != bindDeviceListBean) {
                    ArrayList<BindDeviceBean> mListVo = bindDeviceListBean.getData();
                    // Sleep-pro entries are added without the link-type filter.
                    mList.addAll(mListVo);
                }
            }

            @Override
            public void onError(int code, String msg) {
                MiaoLog.i(TAG, "设备类型列表获取失败 code：" + code + " msg:" + msg);
            }
        });
    }

    public void connectDevice() {
        for (int i = 0; i < mList.size(); i++) {
            BindDeviceBean bindDeviceBean = mList.get(i);
            String devcie_id = bindDeviceBean.getDevcieId();
            String device_sn = bindDeviceBean.getDevice_sn();
            String mac = bindDeviceBean.getDevice_no();
            // A new map is built for each device and filled with the same fixed sex, birthday,
            // height and weight values every time.
            HashMap<String, Object> maps = new HashMap<>();
            try {
                //性别
                maps.put("sex", 1);
                //生日
                maps.put("birthday", "1990-01-01");
                //身高
                maps.put("height", 170);
                //体重
                maps.put("weight", 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts one connection per list entry, in list order. The listener's callbacks only
            // log, so state changes, device messages and received data are neither stored nor
            // returned to the caller.
            MiaoApplication.getMiaoHealthManager().fetchBLEConnect(devcie_id, device_sn, mac, maps, 0, null, null, new MiaoConnectBleListener() {
                /**
                 * 蓝牙状态改变
                 */
                @Override
                public void onBleStatusChange(int state, String msg) {
                    MiaoLog.i(TAG, "蓝牙状态改变 code：" + state + " msg:" + msg);
                }

                /**
                 * 蓝牙设备数据
                 */
                @Override
                public void onBleDeviceMsg(int state, Object msg) {
                    MiaoLog.i(TAG, state + " : " + msg);
                }

                /**
                 * 获取蓝牙数据
                 */
                @Override
                public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bleDataBean) {
                    //type类型为枚举
                    Log.i(TAG, "onBleDataResponse===" + type + "    bleDataBean===" + bleDataBean);
                }

                /**
                 * 获取蓝牙数据失败
                 */
                @Override
                public void onError(int code, String msg) {
                    // This line does not log the error code and message, unlike the fetch error
                    // handlers.
                    MiaoLog.i(TAG, "获取蓝牙数据失败");
                }
            });
        }
    }
}
