/*
 * Android screen that starts, ends and resets long-duration SD-card ECG recording on a connected
 * Bluetooth device, and shows how far a running recording has got. initData reads the device from
 * the launching Intent, registers a packet callback and a measurement listener, and asks the
 * device for its recording state. Raw bytes from onRunning go to the ParaProtocol singleton, and
 * type 0x0d packets come back to dealWithCommand as text, which updates the buttons and state
 * fields. Each user action (start via picker and server call, finish, reset) sends its command and
 * then re-queries the state 100 ms later, so the screen always redraws from the device's reply.
 * initView must run before initData, because initData writes into views that initView looks up.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarivik.base_module.http.BaseDataModel;
import com.brarivik.base_module.http.DataHttpResultObserver;
import com.brarivik.base_module.http.RetrofitClient;
import com.brarivik.base_module.http.SchedulersUtils;
import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.base_module.ui.BaseDialogFragment;
import com.brarivik.base_module.utils.ToastUtils;
import com.brarivik.base_module.widget.NoticeDialog;
import com.brarivik.base_module.widget.SinglePickDialog;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.api.SECGApi;
import com.brarivik.s_ecg_module.bean.SECGBTData;
import com.brarivik.s_ecg_module.bean.SECGBTLongTimeInfo;
import com.brarivik.s_ecg_module.bluetooth.ParaProtocol;
import com.brarivik.s_ecg_module.bluetooth.SECGBTManager;
import com.brarivik.s_ecg_module.bluetooth.device.BTDeviceSHWC;
import com.brarivik.base_module.utils.LogUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds no recording state of its own beyond remainingHour and isLongTime, which are both filled
 * in from device replies.
 */
public class ActivityChannelLong extends BaseActivity {
    private static final String TAG = "ActivityChannelLong";

    private RelativeLayout mRlBack;
    private TextView mTvTitle;

    private TextView mTvLongChannelStart;
    private Button mBtnFinishRecord;
    private Button mBtnResetSd;

    private ImageView mIvBtState;
    private TextView mTvDeviceName;
    private TextView mTvBtTip;

    /**
     * Read from the Intent extra "device_bind_id" and kept here; the methods below never read it.
     */
    private int bind_id;
    /**
     * Its getName() is used as the device identifier in both server calls, getSetTime and setTime.
     */
    private BluetoothDevice bluetoothDevice;

    private SECGBTManager.OnSECGBTMeasureListener onSECGBTMeasureListener;

    /**
     * Retrofit proxy for the server endpoints that store and return the recording length chosen
     * for a device.
     */
    private SECGApi secgApi = RetrofitClient.getInstance().create(SECGApi.class);

    /**
     * Hours the device reports as left after an "SDREC_ON" reply; getSetTime uses it as the floor
     * for the stored length.
     */
    private int remainingHour;
    /**
     * Set to true once an "SDREC_ON" reply is seen, so the "closed successfully" toast only
     * appears after a recording was actually running, not when the first state query finds
     * recording already off.
     */
    private boolean isLongTime;

    /**
     * @param context 启动ActivityChannelLong的Context
     * @param bindId  绑定的code
     * @param device  启动ActivityChannelLong的device
     */
    public static void newInstance(Context context, int bindId, BluetoothDevice device) {
        // The extra keys "device" and "device_bind_id" must match the keys that initData reads
        // back.
        Intent intent = new Intent(context, ActivityChannelLong.class);
        intent.putExtra("device", device);
        intent.putExtra("device_bind_id", bindId);
        context.startActivity(intent);
    }

    @Override
    public int initLayout() {
        return R.layout.activity_secg_channel_long;
    }

    @Override
    public void initView() {
        mRlBack = findViewById(R.id.rl_back);
        mTvTitle = findViewById(R.id.tv_title);

        mTvLongChannelStart = findViewById(R.id.tv_long_channel_start);
        mBtnFinishRecord = findViewById(R.id.btn_finish_record);
        mBtnResetSd = findViewById(R.id.btn_reset_sd);

        mIvBtState = findViewById(R.id.iv_bt_state);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mTvBtTip = findViewById(R.id.tv_bt_tip);

        mTvTitle.setText(getTitle());

        //返回键
        RxView.clicks(mRlBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(click -> onBackPressed());

        //开始测量长时记录
        RxView.clicks(mTvLongChannelStart).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showPickDialog();
                    }
                });

        //结束长时记录
        RxView.clicks(mBtnFinishRecord).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        NoticeDialog.builder().setNotice("结束长时记录")
                                .setBtnStr("结束", "取消")
                                .showDialog(getSupportFragmentManager(), new BaseDialogFragment.OnDialogClickListener() {
                                    @Override
                                    public void onConfirmClick(Dialog dialog) {
                                        dialog.dismiss();
                                        closeLongRec();
                                    }

                                    @Override
                                    public void onCancelClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

        //重置SD卡
        RxView.clicks(mBtnResetSd).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        NoticeDialog.builder().setNotice("重置SD卡")
                                .setBtnStr("确认", "取消")
                                .showDialog(getSupportFragmentManager(), new BaseDialogFragment.OnDialogClickListener() {
                                    @Override
                                    public void onConfirmClick(Dialog dialog) {
                                        dialog.dismiss();
                                        // The second confirmation dialog opens only from the first
                                        // one's confirm, so reSetSD runs only after two confirms
                                        // in a row.
                                        NoticeDialog.builder().setNotice("再次确认重置SD卡")
                                                .setBtnStr("确认", "取消")
                                                .showDialog(getSupportFragmentManager(), new BaseDialogFragment.OnDialogClickListener() {
                                                    @Override
                                                    public void onConfirmClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                        reSetSD();
                                                    }

                                                    @Override
                                                    public void onCancelClick(Dialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancelClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

        onSECGBTMeasureListener = new SECGBTManager.OnSECGBTMeasureListener() {
            @Override
            public void onMeasureResult() {

            }

            @Override
            public void onMeasureStart(boolean hasMeasure) {

            }

            @Override
            public void onRunning(byte[] buffer) {
                // The raw bytes go to the shared parser, and complete packets come back through
                // the OnProtocol callback registered in initData.
                ParaProtocol.getInstance().dealWithData(buffer);
            }

            @Override
            public void onMeasureError(String err) {
                ToastUtils.showToast(err);
            }

            @Override
            public void onDisConnected(boolean isDisconnected) {
                // On a disconnect, waits 3000 ms so the toast can be read, then opens the device
                // search screen with "1" and closes this one.
                if (isDisconnected) {
                    ToastUtils.showToast("蓝牙已断开，3秒后返回搜索页面");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityBTDevices.newInstance(ActivityChannelLong.this, "1");
                            finish();
                        }
                    }, 3000);
                }
            }
        };
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            bind_id = extras.getInt("device_bind_id");
            // A null device is allowed here; the name line below shows the placeholder "未知设备" in
            // that case.
            bluetoothDevice = extras.getParcelable("device");
        } else {
            finish();
        }

        mTvDeviceName.setText(bluetoothDevice == null ? "未知设备" : bluetoothDevice.getName());

        ParaProtocol.getInstance().setOnProtocol(new ParaProtocol.OnProtocol() {
            @Override
            public void onFinish(SECGBTData data) {
                // Only packets of type 0x0d carry text replies; they are decoded as UTF-8 before
                // matching, and all other types are ignored on this screen.
                if (data.getDataType() == 0x0d) {
                    dealWithCommand(new String(data.getData(), StandardCharsets.UTF_8));
                }
            }
        });

        SECGBTManager.getInstance(getApplicationContext()).setOnSECGBTMeasureListener(onSECGBTMeasureListener);
        // This first state query sets the starting UI: an "SDREC_ON" reply shows progress, while
        // an "SDREC_OFF" reply leaves the start control enabled.
        SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDREC STATE\r\n");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish() after the default back handling so that the activity closes, and
        // onDestroy then stops the Bluetooth work.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager's Bluetooth work when the screen goes away, so the device connection
        // does not outlive this activity.
        SECGBTManager.getInstance(getApplicationContext()).stopBTAffair();
    }

    /**
     * ================== 时间选择器相关 ================================
     */
    private void showPickDialog() {
        // The picker offers the day counts "1" to "7"; the chosen index maps back to its string.
        final List<String> items = new ArrayList();
        for (int i = 1; i < 8; i++) {
            items.add(String.valueOf(i));
        }
        SinglePickDialog.builder()
                .setTitle("请设置长时心电采集时间\n单位：天\n采集时间:")
                .setDataList(items)
                .showDialog(getSupportFragmentManager(),
                        new BaseDialogFragment.OnPickerDialogClickListener() {
                            @Override
                            public void onConfirmClick(Dialog dialog, int currentItem) {
                                // The list is converted to hours before the server call. For
                                // example, index 2 gives "3", which becomes 72 hours passed to
                                // setTime.
                                int time = Integer.parseInt(items.get(currentItem));
                                time = time * 24;
                                setTime(time);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelClick(Dialog dialog) {

                            }
                        });
    }

    //=============== 指令处理相关 =================

    /**
     * 处理设备返回的指令
     *
     * @param command:设备返回的指令
     */
    private void dealWithCommand(String command) {
        LogUtil.i(TAG, command);
        // Replies are matched with contains rather than equality, and the branch order decides
        // which reply wins when one string holds several markers.
        if (command.contains("SDREC_ON")) {
            //开启了长时记录
            isLongTime = true;
            mBtnFinishRecord.setVisibility(View.VISIBLE);
            // Everything from character index 10 onward is parsed as the remaining hour count; a
            // tail that is not numeric throws NumberFormatException.
            remainingHour = Integer.parseInt(command.substring(10));
            // The stored length is fetched only after remainingHour is set, because the display in
            // getSetTime subtracts it.
            getSetTime(bluetoothDevice.getName());
        } else if (command.contains("SDREC_OFF")) {
            //关闭了长时记录
            mBtnFinishRecord.setVisibility(View.GONE);
            mTvLongChannelStart.setText(getString(R.string.secg_long_start_measure));
            mTvLongChannelStart.setEnabled(true);
            if (isLongTime) {
                ToastUtils.showToast("关闭长时记录成功");
            }
        } else if (command.contains("FORMATING")) {
            ToastUtils.showToast("设备蓝灯，重置中\n设备熄灭，重置成功");
            // A format reply closes the screen straight away; the toast tells the user to follow
            // the device's light instead.
            finish();
        } else if (command.contains("WRONG")) {
            // After a "WRONG" reply, the state is asked for again after 100 ms, so a rejected
            // command still ends in a fresh state reply.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDREC STATE\r\n");
                }
            }, 100);
        }
    }

    /**
     * 开启SD卡数据记录
     *
     * @param rec_len_min:数据记录时长
     */
    private void startLongRec(int rec_len_min) {
        // Receives the hour count from setTime and builds the device command from it; the state
        // query that follows then drives the UI through dealWithCommand.
        SECGBTManager.getInstance(getApplicationContext()).sendCommand(BTDeviceSHWC.getTurnOnSDRECommond(rec_len_min));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDREC STATE\r\n");
            }
        }, 100);
    }

    /**
     * 关闭SD卡数据记录
     */
    private void closeLongRec() {
        // The follow-up state query is what hides the finish button and restores the start text
        // when the device replies "SDREC_OFF".
        SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDREC OFF\r\n");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDREC STATE\r\n");
            }
        }, 100);
    }

    /**
     * 重置SD卡
     */
    private void reSetSD() {
        // The format command is followed by the usual state query; the screen closes when a
        // "FORMATING" reply arrives.
        SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDTX FORMAT");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SECGBTManager.getInstance(getApplicationContext()).sendCommand("S SDREC STATE\r\n");
            }
        }, 100);
    }


    /**
     * 获取绑定时设置的时长
     *
     * @param device_num：设备名称
     */
    private void getSetTime(String device_num) {
        // bindToLifecycle ties the request to this activity, so the callbacks below do not reach
        // views after it is destroyed.
        secgApi.getSetTimeReturn(device_num)
                .compose(this.bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new DataHttpResultObserver<SECGBTLongTimeInfo>() {
                    @Override
                    protected void onSuccess(BaseDataModel<SECGBTLongTimeInfo> model) {
                        // An empty stored length means nothing was saved for this device, so only
                        // a toast is shown and the start control stays as it is.
                        if (!TextUtils.isEmpty(model.getData().getSet_time())) {
                            int set_time = Integer.parseInt(model.getData().getSet_time());
                            // The stored length is raised to at least remainingHour so the
                            // measured time is never negative. For example, stored 72 and
                            // remaining 50 gives measured 22; stored 24 and remaining 30 shows 30
                            // and measured 0.
                            set_time = set_time < remainingHour ? remainingHour : set_time;
                            // Disabling the start control while a recording runs stops a second
                            // start from being picked until "SDREC_OFF" re-enables it.
                            mTvLongChannelStart.setEnabled(false);
                            mTvLongChannelStart.setTextSize(TypedValue.COMPLEX_UNIT_MM, 52);
                            mTvLongChannelStart.setText("设置时长：" + set_time + "h\n" +
                                    "剩余时长：" + remainingHour + "h\n测量时长：" + (set_time - remainingHour) + "h");
                        } else {
                            ToastUtils.showToast("暂无时长设置");
                        }
                    }

                    @Override
                    protected void onFail(String error) {
                        ToastUtils.showToast(error);
                    }
                });

    }

    /**
     * 设置绑定时的时长
     *
     * @param time：设置的时长==》单位小时
     */
    private void setTime(final int time) {
        // The length is saved on the server first, and the device recording starts only in
        // onSuccess, so a failed save sends no start command.
        secgApi.setTime(bluetoothDevice.getName(), time)
                .compose(this.bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new DataHttpResultObserver<String>() {
                    @Override
                    protected void onSuccess(BaseDataModel<String> model) {
                        startLongRec(time);
                    }

                    @Override
                    protected void onFail(String error) {
                        ToastUtils.showToast(error);
                    }
                });
    }


}
