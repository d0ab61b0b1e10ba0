/*
 * Drives the ear thermometer over the audio channel as a RelayClient. loadclass registers the
 * worker with BFactory, and the constructor builds an EarTemperatureCommunicater that posts to the
 * shared AudioWorkerHandler. sendTo queues command codes, which the handler sends one at a time.
 * The timing fields keep sends at least 2000 ms apart and drive timeouts, while replies go to the
 * host handler passed to the constructor. The static instance lets the handler reach the live
 * worker, and uninit clears it.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalravik.common.AudioUtils;
import com.dalravik.communicate.AudioCommunicater;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.RelayClient;
import com.sellarel.mcloud.background.DeviceConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class AudioWorker implements RelayClient {

    /**
     * AudioWorkerHandler returns early while this is null, so messages arriving after uninit are
     * ignored.
     */
    static AudioWorker instance;
    /**
     * A single static handler serves every worker, and the communicater posts its decoded packets
     * to it as well.
     */
    static Handler handler = new AudioWorkerHandler();
    Handler hostHandler = null;
    private AudioCommunicater communicater =null;
    
    Queue commandQueue = new LinkedList();
    int lastCommand = 0;
    int retryCount = 0;
    long lastSendTime = 0;
    long lastReplyTime = 0;
    boolean replyReceived = false;
    
    public static void loadclass() {

        DeviceConfig cfg = new DeviceConfig();

        cfg.deviceType = DeviceType.TEMPERATURE;
        cfg.childType = 3;

        cfg.childTypes = new int[] { 3 };
        
        cfg.channelType = BFactory.ChannelType.AUDIO;
        cfg.autoOpen = true;
        cfg.workerClass = AudioWorker.class;

        BFactory.registerMeasureDevice(cfg);
    }
    
    public AudioWorker(Context context, Handler h) {

        Log.v("EarTemperatureWorker", "audiow worker create+ " );
        instance = this;
        hostHandler = h;
        communicater = new EarTemperatureCommunicater(context, handler);
        Log.v("EarTemperatureWorker", "audiow worker create - " );
    }

    @Override
    public int init(String addr, int deviceType) {

        Log.v("EarTemperatureWorker", "audiow init + " );

        // addr and deviceType are ignored; init only queues command 1.
        sendTo( 1, null );
		
        Log.v("EarTemperatureWorker", "audiow init - " );
        return 0;
    }

    @Override
    public int uninit() {

        Log.v("EarTemperatureWorker", "audiow uninit +" );
        // Pending send and timeout messages are removed first, so the handler cannot use the
        // communicater after it is released.
        handler.removeMessages(1000);
        handler.removeMessages(1001);
        
        communicater.release();
        communicater = null;
        
        synchronized (commandQueue) {
            commandQueue.clear();
            commandQueue = null;
        }
        
        instance = null;
        Log.v("EarTemperatureWorker", "audiow uninit - " );
        return 0;
    }

    @Override
    public int sendTo(int cmd, HashMap data) {
        
        synchronized (commandQueue) {
            commandQueue.add(cmd);
        }
        
        // 两次发送之间至少间隔2秒
        long tmout = 2000 - ( System.currentTimeMillis() - lastSendTime );
        // A send 500 ms ago gives a 1500 ms delay; one 2500 ms ago gives -500, clamped to 0, so
        // the message is posted at once.
        if( tmout <= 0 ) tmout = 0;
        // Each queued command gets its own 1000 message, and the handler takes one command per
        // message.
        handler.sendEmptyMessageDelayed(1000, tmout);
        return 0;
    }

    @Override
    public int cancelRelay(int cmd) {
        return 0;
    }
    
    @Override
    public int sendRelayTo(int cmd, HashMap data) {

        return 0;
    }
    
    void sendCommand(int cmd){
        Log.v("EarTemperatureWorker", "audiow send + = " + cmd );
        // Retries also pass through here, so the 2000 ms gap is measured from the latest attempt,
        // not the first.
        lastSendTime = System.currentTimeMillis();
        
        communicater.start(cmd);
        
        Log.v("EarTemperatureWorker", "audiow send - = " + cmd );
    }
    
    void forwardMessage(Message msg){
        // The flag picks the failure code reported after the final timeout, and removing 1001
        // stops further resends of the current command.
        replyReceived = true;
        AudioUtils.sendMessage("EarTemperatureWorker", instance.hostHandler, msg.what, msg.arg1, msg.arg2, msg.obj);
        handler.removeMessages(1001);
    }
    
}
