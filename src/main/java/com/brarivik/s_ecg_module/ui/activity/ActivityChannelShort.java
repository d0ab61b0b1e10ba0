/*
 * Runs one short ECG measurement session from a Bluetooth device. The start/stop button drives
 * SECGBTManager, whose listener callbacks switch the timer and UI state and append each raw packet
 * to xdtByteArr. Each packet is also fed to ParaProtocol, whose parsed frames update the waveform,
 * heart rate, battery and status labels. When the manager reports a result, an upload chain runs:
 * create a server record, zip the bytes with a metadata file, push the zip to object storage,
 * attach the file address to the record, then mark it complete and open the report screen. The
 * progress dialog opened in the first step is closed on any failure or on final success.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarivik.base_module.SDKUtils;
import com.brarivik.base_module.http.BaseDataModel;
import com.brarivik.base_module.http.BaseResultModel;
import com.brarivik.base_module.http.DataHttpResultObserver;
import com.brarivik.base_module.http.ResultHttpResultObserver;
import com.brarivik.base_module.http.RetrofitClient;
import com.brarivik.base_module.http.SchedulersUtils;
import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.base_module.ui.BaseDialogFragment;
import com.brarivik.base_module.utils.ToastUtils;
import com.brarivik.base_module.utils.ToolsFileOperation;
import com.brarivik.base_module.utils.ToolsMD5;
import com.brarivik.base_module.utils.ToolsTimeFormat;
import com.brarivik.base_module.utils.ToolsZip;
import com.brarivik.base_module.widget.NoticeDialog;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.api.SECGApi;
import com.brarivik.s_ecg_module.bean.SECGBTData;
import com.brarivik.s_ecg_module.bean.SECGModelUserRecord;
import com.brarivik.s_ecg_module.bluetooth.ParaProtocol;
import com.brarivik.s_ecg_module.bluetooth.SECGBTManager;
import com.brarivik.s_ecg_module.ui.widget.SECGXdtDrawView;
import com.brarivik.s_ecg_module.utils.BluetoothTools;
import com.brarivik.s_ecg_module.utils.KS3Tools;
import com.brarivik.base_module.utils.LogUtil;
import com.jakewharton.rxbinding2.view.RxView;
import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.ksyun.ks3.util.Hex;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class ActivityChannelShort extends BaseActivity {

    /**
     * Four hours in seconds (14400). Once the elapsed count reaches it, the timer task stops
     * updating the display, matching the 04:00:00 limit shown in the label.
     */
    private static final int maxMeasureTune = 4 * 60 * 60; // 最多测量时常
    private RelativeLayout mRlBack;
    private SECGXdtDrawView mSecgxdtShort;
    private TextView mActivityXzManageDeviceName;
    private TextView mActivityXzManagePhonePower;
    private TextView mActivityXzManageDeviceState;
    private TextView mTvHeartRate;
    private ImageView mIvSecgMeasure;
    private TextView mTvSecgMeasureTime;


    private Timer measureTimer;
    private TimerTask timerTask;
    /**
     * Elapsed seconds. It is incremented on the Timer thread and read on the UI thread, and
     * stateEnd resets it to 0.
     */
    private int timeSecond = 0;
    /**
     * Mirrors the last value passed to onMeasureStart. It gates packet collection and decides
     * whether the button stops the session or starts one.
     */
    private boolean isStartMeasure;
    /**
     * Set when stateStart creates the timer, while the end time is set by stateEnd; both are
     * formatted into the server record and the upload form.
     */
    private Date measureStartTime;
    private Date measureEndTime;

    private BluetoothDevice bluetoothDevice;

    private SECGBTManager.OnSECGBTMeasureListener onSECGBTMeasureListener;
    private SECGApi secgApi = RetrofitClient.getInstance().create(SECGApi.class);

    /**
     * Raw Bluetooth bytes of the current session, grown by appending each packet; null means
     * nothing is collected. Its MD5 also names the uploaded file.
     */
    private byte[] xdtByteArr;
    private static final String TAG = "ActivityChannelShort";

    /**
     * initData reads back these same two extra keys, so renaming a key here must be mirrored
     * there.
     */
    public static void newInstance(Context context, int device_bind_id, BluetoothDevice device) {
        Intent intent = new Intent(context, ActivityChannelShort.class);
        intent.putExtra("device", device);
        intent.putExtra("device_bind_id", device_bind_id);
        context.startActivity(intent);
    }

    @Override
    protected void initConfig() {
        setIsFullScreen(true);
        super.initConfig();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_secg_channel_short;
    }

    @Override
    public void initView() {
        mRlBack =  findViewById(R.id.rl_back);//
        mSecgxdtShort = findViewById(R.id.secgxdt_short);
        mActivityXzManageDeviceName =  findViewById(R.id.activity_xz_manage_device_name);//
        mActivityXzManagePhonePower =  findViewById(R.id.activity_xz_manage_phone_power);//
        mActivityXzManageDeviceState =  findViewById(R.id.activity_xz_manage_device_state);//
        mTvHeartRate =  findViewById(R.id.tv_heart_rate);//
        mIvSecgMeasure =  findViewById(R.id.iv_secg_measure);//
        mTvSecgMeasureTime =  findViewById(R.id.tv_secg_measure_time);//
        // Clicks are throttled to one per second, so quick repeated taps cannot fire several back
        // presses or start/stop toggles.
        RxView.clicks(mRlBack)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(yzBloodPressureEntity -> onBackPressed());

        RxView.clicks(mIvSecgMeasure)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Stopping is offered only once a session is running and has received
                        // data; otherwise the tap starts measuring.
                        if (isStartMeasure && xdtByteArr != null) { // 是否已经开始测量

                            // timeSecond counts whole timer ticks, so 30 or fewer elapsed seconds
                            // are rejected and the session keeps running.
                            if (timeSecond < 31) {
                                ToastUtils.showImageToast("当前采集时间小于30秒,无法进行评估！", 0);
                                return;
                            }

                            // Both choices stop the session: confirming keeps the bytes for
                            // upload, and cancelling discards them.
                            NoticeDialog.builder()
                                    .setNotice("是否上传心电图数据")
                                    .setBtnStr("保存并上传","取消")
                                    .showDialog(getSupportFragmentManager(), new BaseDialogFragment.OnDialogClickListener() {
                                        @Override
                                        public void onConfirmClick(Dialog dialog) {
                                            dialog.dismiss();
                                            endMeasure(true);
                                        }

                                        @Override
                                        public void onCancelClick(Dialog dialog) {
                                            dialog.dismiss();
                                            endMeasure(false);
                                        }
                                    });

                        } else {
                            startMeasure();
                        }
                    }
                });


        // The listener is built here and handed to SECGBTManager in initData, so it must exist
        // before initData registers it.
        onSECGBTMeasureListener = new SECGBTManager.OnSECGBTMeasureListener() {
            @Override
            public void onMeasureStart(boolean isStartMeasure) {
                ActivityChannelShort.this.isStartMeasure = isStartMeasure;
                if (isStartMeasure) {
                    stateStart();
                } else {
                    stateEnd();
                }
            }

            @Override
            public void onRunning(byte[] valueByteArr) {
                // Packets that arrive outside a running session are dropped. Each accepted packet
                // goes to the parser for display and is also appended whole to the upload buffer.
                if (ActivityChannelShort.this.isStartMeasure) {
                    ParaProtocol.getInstance().dealWithData(valueByteArr);
                    xdtByteArr = BluetoothTools.combineByte(xdtByteArr, valueByteArr);
                }
            }

            @Override
            public void onMeasureResult() {
                // Entry point of the upload chain; it uses xdtByteArr and the start and end times
                // as they stand at this moment.
                uploadResult();
            }

            @Override
            public void onMeasureError(String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }

            @Override
            public void onDisConnected(boolean isDisconnected) {
                // On disconnect the timer is stopped. After 3 seconds the device search screen
                // opens and this one closes.
                if (isDisconnected) {
                    stateEnd();
                    mActivityXzManageDeviceState.setText("已断开");
                    ToastUtils.showImageToast("蓝牙已断开，3秒后返回搜索页面", 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityBTDevices.newInstance(ActivityChannelShort.this,"0");
                            ActivityChannelShort.this.finish();
                        }
                    }, 3000);
                }
            }
        };

        // The drawing view computes the average heart rate itself and pushes it here for the text
        // label.
        mSecgxdtShort.setUpdateAvgXlListener(new SECGXdtDrawView.UpdateAvgXlListener() {
            @Override
            public void updateAvgXl(int avgXl) {
                mTvHeartRate.setText(String.valueOf(avgXl));
            }
        });
    }

    /**
     * Smooths the battery display. The first reading shows at once while the label is empty, and
     * later readings are buffered. On the call that finds five held, the list is sorted, its
     * middle value is shown and the list is cleared; that call's own byte is not kept. Example:
     * 80, 82, 79, 81, 80 sort to 79, 80, 80, 81, 82, so 80% is shown.
     */
    private void dataCount(byte data) {
        if (TextUtils.isEmpty(mActivityXzManagePhonePower.getText().toString())) {
            mActivityXzManagePhonePower.setText(String.format("%s%%",data));
        }
        if (count.size() < 5) {
            count.add(data);
        } else if (count.size() == 5) {
            Collections.sort(count);
            mActivityXzManagePhonePower.setText(String.format("%s%%", count.get(2)));
            count.clear();
        }
    }

    @Override
    public void initData() {
        // Without extras finish() is requested, but this method still runs on with bind_id 0 and a
        // null device; the name label falls back for that case.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bind_id = extras.getInt("device_bind_id");
            bluetoothDevice = extras.getParcelable("device");
        } else {
            finish();
        }

        mActivityXzManageDeviceName.setText(bluetoothDevice == null? "未知设备" : bluetoothDevice.getName());


        // Both singletons get this activity's callbacks. Raw packets arrive through the manager
        // listener, and parsed frames come back through onFinish.
        SECGBTManager.getInstance(getApplicationContext()).setOnSECGBTMeasureListener(onSECGBTMeasureListener);
        ParaProtocol.getInstance().setOnProtocol(new ParaProtocol.OnProtocol() {
            @Override
            public void onFinish(SECGBTData secgbtData) {
                LogUtil.e("显示数据", Hex.encodeHexString(secgbtData.getData()));
                // The frame type selects the target; 00 and 05 are octal literals for 0 and 5. For
                // battery and status frames the value is read from index 1 of the payload, and
                // other types are ignored.
                switch (secgbtData.getDataType()){
                    case 00: //波形数据
                        mSecgxdtShort.dataOperator50(secgbtData.getData());
                        break;
                    case 05: //心率数据
                        mSecgxdtShort.updateHeartRate();
                        break;
                    case 0x0B://电量信息
                        dataCount(secgbtData.getData()[1]);
                        break;
                    case 0x0F://状态信息
                        // A status byte of 1 shows connected and 0 shows detached; any other value
                        // leaves the label unchanged.
                        if (secgbtData.getData()[1] == 0x01) {
                            mActivityXzManageDeviceState.setText("已连接");
                        } else if (secgbtData.getData()[1] == 0x00) {
                            mActivityXzManageDeviceState.setText("已脱落");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 判断当前测量状态：
     * 1.如果还没有测量数据，直接退出页面
     * 2.已有测量数据时，提示设备测量中，不退出页面
     */
    @Override
    public void onBackPressed() {
        // Collected bytes block leaving the screen only while a measurement is running.
        // endMeasure(false) or a new session start clears them again.
        if (isStartMeasure && xdtByteArr != null) {
            ToastUtils.showImageToast("设备测量中，请等待测量结束后退出", 0);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destroy stops the session without saving, which also discards buffered bytes, and
        // then ends the manager's Bluetooth work.
        endMeasure(false);
        SECGBTManager.getInstance(getApplicationContext()).stopBTAffair();
    }

    private void startMeasure() {
        SECGBTManager.getInstance(getApplicationContext()).startMeasure();
    }

    /**
     * Tells the manager to stop. With isMeasureSave false the buffer is dropped here; with true it
     * is kept for uploadResult.
     */
    private void endMeasure(boolean isMeasureSave) {
        SECGBTManager.getInstance(getApplicationContext()).stopMeasure(isMeasureSave);
        if (!isMeasureSave && xdtByteArr != null) {
            xdtByteArr = null;
        }
    }


    private void stateStart() {
        mIvSecgMeasure.setImageResource(R.drawable.paxz_bg_secg_end_measure);
        // The null check keeps a repeated start callback from creating a second timer or resetting
        // the start time. The buffer is cleared only on a fresh start, so each session uploads
        // only its own bytes.
        if (measureTimer == null) {
            measureTimer = new Timer(true);
            timerTask = new BtTimerTask();
            // The first tick comes after one second and then every second, on the daemon thread
            // created above.
            measureTimer.schedule(timerTask, 1000, 1000);
            measureStartTime = new Date();
            if (xdtByteArr != null) {
                xdtByteArr = null;
            }
        }
    }

    private void stateEnd() {
        // Cancels and nulls the timer so the next stateStart builds a new one. It also resets the
        // counter and label and stamps the end time used by the upload.
        mIvSecgMeasure.setImageResource(R.drawable.paxz_bg_secg_start_measure);
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (measureTimer != null) {
            measureTimer.cancel();
        }
        timerTask = null;
        measureTimer = null;
        timeSecond = 0;
        mTvSecgMeasureTime.setText("00:00:00 / 04:00:00");
        measureEndTime = new Date();
    }


    //上传本次测量结果
    private void uploadResult() {
        // uploadFile hashes xdtByteArr again to name the file, so the record's MD5 and the file
        // name come from the same buffer.
        String MD5 = ToolsMD5.MD5(xdtByteArr);
        String start_time = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", measureStartTime);
        String end_time = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", measureEndTime);

        // The server record is created first, and its id is passed on to uploadFile. The dialog
        // opened on subscribe stays up until a later step closes it.
        secgApi.uploadXzRecord(SDKUtils.user_id, "ZD", bluetoothDevice.getName(), MD5, start_time, end_time)
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgressDialog("上传记录…");
                    }
                })
                .subscribe(new ResultHttpResultObserver<SECGModelUserRecord>() {
                    @Override
                    protected void onSuccess(BaseResultModel<SECGModelUserRecord> resultModel) {
                        uploadFile(String.valueOf(resultModel.getResultObject().getId()));
                    }

                    @Override
                    protected void onFail(String errorMessage) {
                        closeProgressDialog();
                    }
                });
    }


    /**
     * Device binding id from the launch intent. It is sent in the upload form and used to mark the
     * record complete.
     */
    private int bind_id;
    /**
     * Battery readings buffered by dataCount; it never holds more than five.
     */
    private List<Byte> count = new ArrayList<>();

    /**
     * Builds the upload package. The old data folder is deleted and recreated, so the zip holds
     * only this session's bytes file (MD5 name, .csv extension) and the metadata file. Any
     * exception closes the dialog and ends the chain.
     */
    private void uploadFile(String record_id) {
        try {
            LogUtil.e(TAG, "上传文件：" + xdtByteArr.length);
            String fileName = ToolsMD5.MD5(xdtByteArr); //得到不含扩展名的MD5文件名
            String str = ToolsFileOperation.obtainAppRootPath() + File.separator + "paxz_ecg_data";
            ToolsFileOperation.deleteFile(new File(str));

            ToolsFileOperation.createFolder(str);
            ToolsFileOperation.createFileWithByte(str + File.separator + fileName + ".csv", xdtByteArr);

            // Fixed metadata sent alongside the bytes: device type 0 and a 256 Hz sample rate.
            ToolsFileOperation.saveFile(str + File.separator + "other.txt",
                    "{\"data\": {\"ecg_device_type\": 0,\"Hz\":256}}");


            String zipPath = ToolsFileOperation.obtainAppRootPath() + File.separator + "paxz_ecg_data.zip";
            ToolsZip.ZipFolder(str, zipPath);

            uploadFileToKS(record_id, zipPath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
        }
    }

    private void uploadFileToKS(String record_id, String zipPath, String fileName) {

        // Bound to the thread that calls this method. The upload callbacks post their UI work
        // through it instead of touching views directly.
        Handler mHandler = new Handler();

        PutObjectResponseHandler putObjectResponseHandler = new PutObjectResponseHandler() {
            @Override
            public void onTaskCancel() {
                closeProgressDialog();
                LogUtil.v("uploadFileToKS -- onTaskCancel 。。。 ");
            }

            /**
             * 上传失败，提示并关闭进度框
             */
            @Override
            public void onTaskFailure(int errorCode, Ks3Error e, Header[] responseHeaders, String failureResponse, Throwable throwable) {
                LogUtil.v("uploadFileToKS -- onTaskFailure : 人工智能云平台文件上传失败" + e.getErrorCode() + e.getErrorMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showImageToast("人工智能云平台文件上传失败", R.drawable.paxz_icon_secg_toast_notice);
                        closeProgressDialog();
                    }
                });

            }

            /**
             * 上传中，通过 Handler 更新进度框
             * @param progressPercent 完成进度
             */
            @Override
            public void onTaskProgress(double progressPercent) {
                // Truncated to a whole percent, so 42.7 becomes 42.
                String progress = (int) progressPercent + "";
                LogUtil.v("uploadFileToKS -- onTaskProgress : 上传文件中，完成进度：" + progress);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog("人工智能云平台文件上传进度："+ progress + "%");
                    }
                });
            }


            @Override
            public void onTaskStart() {
                LogUtil.v("uploadFileToKS -- onTaskStart 。。。 ");
            }

            @Override
            public void onTaskFinish() {
                LogUtil.v("uploadFileToKS -- onTaskFinish 。。。 ");
            }

            /**
             * 上传成功，提示后更新记录文件地址
             */
            @Override
            public void onTaskSuccess(int status, Header[] headers) {
                LogUtil.v("uploadFileToKS -- onTaskSuccess 。。。" + "arg0 ： " + status + ", Headers: " + headers);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showImageToast("人工智能云平台文件上传成功", 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showImageToast("人工智能云平台智能诊断分析中请等待！", 0);
                            }
                        }, 600);
                    }
                });

                // Called directly from the success callback, not through the handler. The stored
                // address is a fixed prefix plus the MD5 file name without extension.
                updateXzRecordMeasureFile(record_id, "http://ecg-files.example/" + fileName);
            }
        };

        // Form fields sent with the object upload; the remote name is the MD5 without extension.
        Map<String, String> mapForm = new HashMap<>();

        String start_time = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", measureStartTime);
        String end_time = ToolsTimeFormat.convertDateToString("yyyy-MM-dd HH:mm:ss", measureEndTime);

        mapForm.put("device_bind_id", String.valueOf(bind_id));
        mapForm.put("data_record_start_time", start_time + "");
        mapForm.put("data_record_end_time", end_time + "");
        mapForm.put("patient_desc", "");
        mapForm.put("data_record_bucket", "ecgdiag001");
        mapForm.put("data_record_remote_name", fileName);

        String result = "device_bind_id : " + bind_id + "\n" +
                "data_record_start_time" +  start_time + "\n" +
                "data_record_end_time : " + end_time + "\n" +
                "patient_desc : " + "\n" +
                "data_record_bucket : " + "ecgdiag001" + "\n" +
                "data_record_remote_name : " + fileName;


        KS3Tools.uploadFileToKS(zipPath, fileName, putObjectResponseHandler, mapForm);
    }

    /**
     * 更新记录描述文件
     *
     * @param record_id 记录id
     * @param result    文件地址
     */
    private void updateXzRecordMeasureFile(String record_id, String result) {

        // Attaches the uploaded file address to the server record; on success the chain moves on
        // to marking it complete.
        secgApi.updateXzRecordFile(SDKUtils.user_id, record_id, result)
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new ResultHttpResultObserver<String>() {
                    @Override
                    protected void onSuccess(BaseResultModel<String> resultModel) {
                        updateXzRecordComplete();
                    }

                    @Override
                    protected void onFail(String errorMessage) {
                        closeProgressDialog();
                    }
                });
    }

    /**
     * 提交检测状态已完成
     */
    private void updateXzRecordComplete() {
        // Last step of the chain: on success the dialog closes, and after 500 ms the report screen
        // opens and this one finishes.
        secgApi.updateXzRecordComplete(String.valueOf(bind_id))
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new DataHttpResultObserver<String>() {
                    @Override
                    protected void onSuccess(BaseDataModel<String> resultModel) {
                        closeProgressDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivitySECGReport.newInstance(ActivityChannelShort.this);
                                ActivityChannelShort.this.finish();
                            }
                        },500);
                    }

                    @Override
                    protected void onFail(String errorMessage) {
                        closeProgressDialog();
                    }
                });
    }


    /**
     * Fired once per second by measureTimer. It increments before formatting, so the first value
     * shown is 1.
     */
    private class BtTimerTask extends TimerTask {

        @Override
        public void run() {
            timeSecond++;
            // From 14400 seconds on, the counter keeps rising but the label is no longer updated.
            if (timeSecond >= maxMeasureTune) {
                return;
            }
            runOnUiThread(() -> {
                if (mTvSecgMeasureTime != null) {
                    String measure;
                    int hours;
                    int minutes;
                    int seconds;
                    measure = timeSecond + "";
                    // Under a minute only the seconds are padded; for example 7 is shown as
                    // 00:00:07.
                    if (timeSecond < 60) {
                        if (timeSecond < 10) measure = "0" + timeSecond;
                        mTvSecgMeasureTime.setText(String.format("00:00:%s / 04:00:00", measure));
                    } else {
                        // Example: 3725 seconds gives hours 1, minutes 2 and seconds 5, shown as
                        // 01:02:05. Hours always get exactly one leading zero, which fits the
                        // range below four hours.
                        hours = timeSecond / 3600;
                        minutes = (timeSecond / 60) % 60;
                        seconds = timeSecond % 60;
                        String result = "0" + hours + ":";
                        if (minutes < 10) {
                            result += "0" + minutes;
                        } else {
                            result += minutes;
                        }

                        if (seconds < 10) {
                            result += ":0" + seconds;
                        } else {
                            result += ":" + seconds;
                        }

                        mTvSecgMeasureTime.setText(String.format("%s / 04:00:00", result));
                    }
                }
            });
        }
    }

    @Override
    public float getSizeInDp() {
        return 80 * 24f;
    }

}
