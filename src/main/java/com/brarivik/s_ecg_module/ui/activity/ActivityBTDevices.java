/*
 * Lists Bluetooth ECG devices so the user can pick one, have the server approve and bind it, then
 * connect and open a channel screen. initData loads the saved paired set into connected_devices;
 * if that set is empty it starts a scan through SECGBTManager using secgbtConnectListener. Scan
 * results drop names already paired, are sent to validateBtDevice, and only names the server
 * returns stay in found_devices. Tapping a device leads to connectBTDevice, which binds it on the
 * server, stores device_bind_id and asks the manager to connect by address. onConnected then opens
 * the short or long channel screen based on type.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarivik.base_module.SDKUtils;
import com.brarivik.base_module.http.BaseDataModel;
import com.brarivik.base_module.http.DataHttpResultObserver;
import com.brarivik.base_module.http.RetrofitClient;
import com.brarivik.base_module.http.SchedulersUtils;
import com.brarivik.base_module.permission.UtilsWithPermission;
import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.base_module.utils.ToastUtils;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.api.SECGApi;
import com.brarivik.s_ecg_module.bean.SECGBTDeviceBindInfo;
import com.brarivik.s_ecg_module.bean.SECGDeviceList;
import com.brarivik.s_ecg_module.bluetooth.SECGBTManager;
import com.brarivik.s_ecg_module.bluetooth.device.BTDeviceBase;
import com.brarivik.s_ecg_module.ui.adapter.SECGBTAdapter;
import com.brarivik.s_ecg_module.utils.SPUtils;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ActivityBTDevices extends BaseActivity {
    private RelativeLayout mRlBack;
    private TextView mTvTitle, mTvRight;
    private RecyclerView mRvPaired, mRvFound;
    private LinearLayout mLlPaired, mLlFound;
    private SECGBTAdapter adapterPaired, adapterFound;
    /**
     * One Retrofit proxy, created with the activity, serves both the validation call and the bind
     * call.
     */
    private SECGApi secgApi = RetrofitClient.getInstance().create(SECGApi.class);
    /**
     * Backs adapterPaired and is filled only in initData from the saved set; a device saved later
     * in connectBTDevice does not appear here until the screen is opened again.
     */
    private List<BTDeviceBase> connected_devices = new ArrayList<>();//已配对
    /**
     * Backs adapterFound; cleared when a scan starts, filled when it finishes, then replaced by
     * the subset the server accepts.
     */
    private List<BTDeviceBase> found_devices = new ArrayList<>();//已搜索
    /**
     * Set from the server's bind reply in connectBTDevice and passed to the channel screen in
     * onConnected; it is 0 if nothing has set it yet.
     */
    private int device_bind_id;
    /**
     * Holds the channel_type extra; onConnected opens the short screen for "0" and the long screen
     * for "1", and for any other value it only finishes.
     */
    private String type;

    /**
     * On API 23 and above the screen opens only after the Bluetooth permission is granted, and a
     * denial does nothing; below that it opens at once. The extra key must match the one read in
     * initData.
     */
    public static void newInstance(Context context, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UtilsWithPermission.getBlueToothPermission(new UtilsWithPermission.PermissionListener() {
                @Override
                public void onPermissionOk() {
                    Intent intent = new Intent(context, ActivityBTDevices.class);
                    intent.putExtra("channel_type", value);
                    context.startActivity(intent);
                }

                @Override
                public void onPermissionDenied() {

                }
            });
        } else {
            Intent intent = new Intent(context, ActivityBTDevices.class);
            intent.putExtra("channel_type", value);
            context.startActivity(intent);
        }
    }

    @Override
    public int initLayout() {
        return R.layout.activity_bt_devices;
    }

    @Override
    public void initView() {
        mRlBack = findViewById(R.id.rl_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRight = findViewById(R.id.tv_right);
        mRvPaired = findViewById(R.id.rv_paired);
        mLlPaired = findViewById(R.id.ll_paired);
        mRvFound = findViewById(R.id.rv_found);
        mLlFound = findViewById(R.id.ll_found);

        mTvTitle.setText(getTitle());
        mTvRight.setText("重新搜索");

        adapterFound = new SECGBTAdapter(R.layout.item_secg_bt_device, found_devices);
        mRvFound.setLayoutManager(new LinearLayoutManager(this));
        mRvFound.setAdapter(adapterFound);
        adapterPaired = new SECGBTAdapter(R.layout.item_secg_bt_device, connected_devices);
        mRvPaired.setLayoutManager(new LinearLayoutManager(this));
        mRvPaired.setAdapter(adapterPaired);

        // throttleFirst ignores further taps within one second, so a double tap cannot run the
        // action twice.
        RxView.clicks(mRlBack).throttleFirst(1L, TimeUnit.SECONDS).subscribe(o -> onBackPressed());
        RxView.clicks(mTvRight).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Clearing the manager's target device before startBTAffair makes this a fresh
                // search, not a reconnect; onFounding then shows the generic searching message
                // when it receives a null device.
                SECGBTManager.getInstance(getApplicationContext()).setBtDeviceBase(null);
                SECGBTManager.getInstance(getApplicationContext()).startBTAffair(secgbtConnectListener);
            }
        });

        // Must be assigned before initData passes it to startBTAffair; the click handlers above
        // read it only when tapped, so assigning it here is early enough.
        secgbtConnectListener = new SECGBTManager.OnSECGBTConnectListener() {
            @Override
            public void onFounding(boolean isFounding, BTDeviceBase btDeviceBase) {
                // A new scan clears found_devices so results from an earlier search do not mix
                // with the new ones.
                if (isFounding) {
                    if (btDeviceBase == null) {
                        showProgressDialog("设备搜索中...");
                    } else {
                        showProgressDialog("正在搜索" + btDeviceBase.getDeviceName() + "...");
                    }
                    found_devices.clear();
                } else {
                    closeProgressDialog();
                }
            }

            @Override
            public void onFoundFinish(List<BTDeviceBase> bTDeviceList) {
                // Drops any found device whose name matches a paired one. For example, found [A,
                // B, C] and paired [B] collect [B] for removal, leaving [A, C]. The match is by
                // name only, not by address.
                found_devices.addAll(bTDeviceList);
                //过滤列表
                if (connected_devices.size() != 0) {
                    List<BTDeviceBase> btDeviceBases = new ArrayList<>();
                    for (int i = 0; i < found_devices.size(); i++) {
                        for (int j = 0; j < connected_devices.size(); j++) {
                            if (found_devices.get(i).getDeviceName().equals(connected_devices.get(j).getDeviceName())) {
                                btDeviceBases.add(found_devices.get(i));
                            }
                        }
                    }
                    found_devices.removeAll(btDeviceBases);
                }
                //搜索完成不能立即隐藏dialog，因为立即进行验证
                if (found_devices.size() != 0) {
                    // isShow true keeps the search dialog open during validation and makes
                    // validateBtDevice replace found_devices with the approved subset.
                    validateBtDevice(found_devices, true);
                } else {
                    closeProgressDialog();
                    ToastUtils.showToast("搜索完成，暂无发现新设备");
                    mLlFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFoundError(String message) {
                ToastUtils.showToast(message);
            }

            // Called with one device when the manager reconnects, as after a paired-item tap.
            // isShow false makes validation show its own dialog and go straight to connectBTDevice
            // without saving the device again.
            @Override
            public void onConnecting(BTDeviceBase btDeviceBase) {
                //已配对设备同样需要验证
                List<BTDeviceBase> btDeviceBaseList = new ArrayList<>();
                btDeviceBaseList.add(btDeviceBase);
                validateBtDevice(btDeviceBaseList, false);
            }

            @Override
            public void onConnected(boolean isConnected, BluetoothDevice device) {
                // Closes the connecting dialog opened in connectBTDevice, whatever the outcome.
                closeProgressDialog();
                if (isConnected) {
                    switch (type) {
                        case "0":
                            ActivityChannelShort.newInstance(ActivityBTDevices.this, device_bind_id, device);
                            break;
                        case "1":
                            ActivityChannelLong.newInstance(ActivityBTDevices.this, device_bind_id, device);
                            break;
                    }
                    // Finishes even when type matched no case, so a failed match still leaves this
                    // screen.
                    finish();
                } else {
                    ToastUtils.showToast("连接失败");
                }
            }

            @Override
            public void onConnectError(String message) {
                closeProgressDialog();
                ToastUtils.showToast(message);
            }
        };

        //加入点击事件
        adapterPaired.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //重新连接
                SECGBTManager.getInstance(getApplicationContext()).setBtDeviceBase(connected_devices.get(position));
                SECGBTManager.getInstance(getApplicationContext()).startBTAffair(secgbtConnectListener);
            }
        });
        adapterFound.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // isFound true makes a successful bind add this device to the saved paired set.
                connectBTDevice(found_devices.get(position), true);
            }
        });
    }

    @Override
    public void initData() {
        //接收类型
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("channel_type");
        } else {
            finish();
        }
        //获得已配对设备
        connected_devices.addAll(SPUtils.getDataSet(this, "file_name_bluetooth", "connected_devices", BTDeviceBase.class));
        SECGBTManager.getInstance(getApplicationContext()).setDeviceType("DV");
        // With nothing saved, only the found section is shown and a scan starts at once. Otherwise
        // only the paired list is shown, and the user taps a device or asks for a new search.
        if (connected_devices.size() == 0) {
            mLlPaired.setVisibility(View.GONE);
            mLlFound.setVisibility(View.VISIBLE);
            SECGBTManager.getInstance(getApplicationContext()).startBTAffair(secgbtConnectListener);
        } else {
            mLlPaired.setVisibility(View.VISIBLE);
            mLlFound.setVisibility(View.GONE);
            adapterPaired.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the manager's scan or connection work so no callbacks reach this screen after it
        // closes.
        SECGBTManager.getInstance(getApplicationContext()).stopBTAffair();
        finish();
    }

    private SECGBTManager.OnSECGBTConnectListener secgbtConnectListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 验证服务器是否有设备
     */
    private void validateBtDevice(List<BTDeviceBase> deviceBases, boolean isShow) {
        List<String> devices = new ArrayList<>();
        for (BTDeviceBase bTDevice : deviceBases) {
            devices.add(bTDevice.getDeviceName());
        }
        secgApi.checkBtDevice(new SECGDeviceList(devices))
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The scan path already shows a dialog, so one is opened here only for the
                        // single-device path.
                        if (!isShow) {
                            showProgressDialog("正在验证" + deviceBases.get(0).getDeviceName());
                        }
                    }
                })
                .subscribe(new DataHttpResultObserver<List<String>>() {
                    @Override
                    protected void onSuccess(BaseDataModel<List<String>> dataModel) {
                        // An empty reply gives the same toast in both modes and never starts a
                        // connection.
                        if (dataModel.getData().size() != 0) {
                            //有可用设备
                            if (isShow) {//搜索状态
                                List<BTDeviceBase> devices = new ArrayList<>();
                                for (int i = 0; i < deviceBases.size(); i++) {
                                    for (int j = 0; j < dataModel.getData().size(); j++) {
                                        if (dataModel.getData().get(j).equals(deviceBases.get(i).getDeviceName())) {
                                            devices.add(deviceBases.get(i));
                                        }
                                    }
                                }
                                closeProgressDialog();
                                if (devices.size() != 0) {
                                    found_devices.clear();
                                    found_devices.addAll(devices);
                                    ToastUtils.showToast("搜索完成");
                                    mLlFound.setVisibility(View.VISIBLE);
                                    adapterFound.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast("搜索完成，暂无发现新设备");
                                    mLlFound.setVisibility(View.GONE);
                                }
                            } else {
                                // The return skips the "cannot identify" toast below; the
                                // validation dialog stays open, because connectBTDevice with
                                // isFound false does not reopen it and closes it when the reply
                                // arrives.
                                for (String device : dataModel.getData()) {
                                    if (deviceBases.get(0).getDeviceName().equals(device)) {
                                        connectBTDevice(deviceBases.get(0), false);
                                        return;
                                    }
                                }
                                closeProgressDialog();
                                ToastUtils.showToast("无法识别" + deviceBases.get(0).getDeviceName());
                            }
                        } else {//无可用设备
                            closeProgressDialog();
                            ToastUtils.showToast("暂未识别到可用设备");
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        // Any request failure closes whichever dialog is open and shows the error,
                        // so the user is not left on a spinner.
                        closeProgressDialog();
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * 连接
     */
    private void connectBTDevice(BTDeviceBase btDeviceBase, boolean isFound) {
        // Binds the device to SDKUtils.user_id by name. The reply's msg decides the outcome: an
        // empty msg means no usable device, "success" saves the device and connects, and any other
        // text is shown as given. The final result arrives through onConnected or onConnectError.
        secgApi.connectBtDevice(SDKUtils.user_id, btDeviceBase.getDeviceName())
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (isFound) {
                            showProgressDialog("正在验证" + btDeviceBase.getDeviceName());
                        }
                    }
                })
                .subscribe(new DataHttpResultObserver<SECGBTDeviceBindInfo>() {

                    @Override
                    protected void onSuccess(BaseDataModel<SECGBTDeviceBindInfo> dataModel) {
                        closeProgressDialog();
                        if (TextUtils.isEmpty(dataModel.getMsg())) {
                            ToastUtils.showToast("暂未识别到可用设备");
                        } else if ("success".equals(dataModel.getMsg())) {
                            if (isFound) {
                                // Reads the saved set again, adds the device and writes it back;
                                // connected_devices in memory is left unchanged.
                                Set<BTDeviceBase> btDeviceBases = SPUtils.getDataSet(ActivityBTDevices.this, "file_name_bluetooth", "connected_devices", BTDeviceBase.class);
                                btDeviceBases.add(btDeviceBase);
                                SPUtils.setDataSet(ActivityBTDevices.this, "file_name_bluetooth", "connected_devices", btDeviceBases);
                            }
                            device_bind_id = dataModel.getData().getDevice_bind_id();
                            // This dialog stays open until onConnected or onConnectError closes it
                            // once connect2BT finishes.
                            showProgressDialog("正在连接" + btDeviceBase.getDeviceName());
                            SECGBTManager.getInstance(getApplicationContext()).connect2BT(btDeviceBase.getDeviceAddress());
                        } else {
                            // The server's own message is shown as the reason the device could not
                            // be bound.
                            ToastUtils.showToast(dataModel.getMsg());
                        }
                    }

                    @Override
                    protected void onFail(String msg) {
                        closeProgressDialog();
                        ToastUtils.showToast(msg);
                    }
                });
    }
}
