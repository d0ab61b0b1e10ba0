/*
 * Sends event logs to a cloud log service through its Android SDK. uploadLog wraps one Log in a
 * LogGroup whose source is the phone's public IP, then posts it asynchronously with a shared
 * ClientConfiguration and reports the outcome to an optional callback. The public IP is looked up
 * in the background, delivered to a main-thread Handler, cached in a static field and saved
 * through StatParaUtils. The saved value lets later uploads, even in a new process, use the last
 * known IP. Nothing is posted while the export configuration turns log events off.
 */
package com.solmeza.multi.event.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ExportJarFileConfig;
import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.aliyun.sls.android.sdk.utils.IPService;

class EventUpload {
    private static final String endpoint = "cn-hongkong.log.aliyuncs.com";
    private static final String project = "veryfitlog";
    private static final String logStore = "test1";
    private static final String AK = "YOUR_ACCESS_KEY_ID";
    private static final String SK = "YOUR_ACCESS_KEY_SECRET";
    /**
     * Built once by init(). Every upload passes it to a new LOGClient, so init has to run first
     * for these settings to apply.
     */
    private static ClientConfiguration conf;
    /**
     * Stays empty until the IP lookup answers. While it is empty, each upload starts another
     * lookup.
     */
    private static String source_ip = "";

    /**
     * Bound to the main looper, so the IP result is stored on the main thread whichever thread the
     * lookup finishes on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // IP查询结果
            if (msg.what == 1530101) {
                source_ip = (String) msg.obj;
                StatParaUtils.getInstance().saveLastIP(source_ip);
            }
        }
    };


    static void init() {
        initConfig();
    }

    private static void initConfig() {
        // The guard means repeated init calls keep the first configuration.
        if (conf != null) return;
        conf = new ClientConfiguration();
        // Sets 15 s connect and socket timeouts, at most 5 concurrent requests and up to 2 retries
        // after an error.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        SLSLog.disableLog();
    }

    private static void asyncUploadLog(LogGroup logGroup, final IEventStatCallBack callBack) {
        // When log events are off, the method returns here without calling the callback, not even
        // onFailed.
        if (!ExportJarFileConfig.isOpenLogEvent()) return;

        // Only starts the lookup. The LogGroup was already built from the IP chosen before this
        // call, so a fresh answer first applies to the next upload.
        getSourceIp();

        // A new credential provider and client are created for every upload. Only conf is shared
        // between them.
        PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider(AK, SK);
        LOGClient logClient = new LOGClient(endpoint, credentialProvider, conf);

        try {
            PostLogRequest request = new PostLogRequest(project, logStore, logGroup);
            logClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }

                @Override
                public void onFailure(PostLogRequest request, LogException exception) {
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            });
        } catch (LogException e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailed();
            }
        }
    }

    private static void asyncUploadLog(Log log, String myIP, final IEventStatCallBack callBack) {
        // Falls back first to the saved IP and then to a fixed placeholder, so the group source is
        // never empty. For example, a first run with nothing saved and no lookup answer yet sends
        // " no ip ".
        if (TextUtils.isEmpty(myIP)) {
            myIP = StatParaUtils.getInstance().getLastIP();
            if (TextUtils.isEmpty(myIP)) {
                myIP = " no ip ";
            }
        }

        // Each group here carries exactly one log. uploadLogGroup is the path for sending a
        // prepared group of several logs.
        LogGroup logGroup = new LogGroup("IDO_BLE_LIB", myIP);
        logGroup.PutLog(log);

        asyncUploadLog(logGroup, callBack);
    }

    private static void asyncUploadLog(Log log, final IEventStatCallBack callBack) {
        asyncUploadLog(log, source_ip, callBack);
    }


    private static void getSourceIp() {
        if (!TextUtils.isEmpty(source_ip)) {
            return;
        }

        try {
            IPService.getInstance().asyncGetIp("https://api.ipify.org?format=text", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void uploadLog(Log log) {
        uploadLog(log, null);
    }

    static void uploadLog(Log log, final IEventStatCallBack callBack) {
        asyncUploadLog(log, callBack);
    }

    static void uploadLogGroup(LogGroup logGroup) {
        asyncUploadLog(logGroup, null);
    }

}
