package com.aliyun.sls.android.sdk.utils;

import android.os.Handler;
import android.os.Message;

import java.net.InetAddress;

/**
 * Stand-in for the Aliyun log service (SLS) Android SDK's public-address lookup. No outside
 * address is asked: the answer is this machine's own address, sent to the handler as message
 * 1530101 like the SDK's reply.
 */
public class IPService {
    public static final int HANDLER_MESSAGE_GET_IP = 1530101;
    private static final IPService instance = new IPService();

    public static IPService getInstance() {
        return instance;
    }

    public void asyncGetIp(String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip;
                try {
                    // The url is never asked here, unlike the SDK's lookup.
                    ip = InetAddress.getLocalHost().getHostAddress();
                } catch (Exception e) {
                    ip = "";
                }
                Message msg = handler.obtainMessage(HANDLER_MESSAGE_GET_IP, ip);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
