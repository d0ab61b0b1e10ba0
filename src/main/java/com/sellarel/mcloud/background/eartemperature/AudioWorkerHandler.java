/*
 * Runs the send, retry and forward cycle for AudioWorker.instance, using its queue and timing
 * fields. Code 1000 takes the next queued command, sends it and arms a 1001 timeout; the first two
 * timeouts resend lastCommand, and the third reports failure to the host handler. Codes 200, 1012
 * and 1013 are forwarded to the host, which also cancels the timeout. A reply then posts the next
 * 1000, so the queue drains one command per reply.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalravik.common.AudioUtils;

/**
 * 音频设备的消息处理器：负责命令发送、超时重发以及回复转发。
 */
class AudioWorkerHandler extends Handler{
    @Override
    public void handleMessage(android.os.Message msg) {
        if(AudioWorker.instance == null) return;
        
        switch (msg.what) {
            case 1000:
                // cmd stays 0 when the queue is empty, and only positive codes are sent, so a
                // spurious 1000 does nothing.
                int cmd =  0;
                Log.v("EarTemperatureWorker", "audiow send CMD_SEND come");
                synchronized (AudioWorker.instance.commandQueue) {
                    if(!AudioWorker.instance.commandQueue.isEmpty()){
                        cmd = (Integer)AudioWorker.instance.commandQueue.remove();
                    }
                }
                if(cmd > 0){
                    // A new command resets the retry count and cancels any old timeout, so a stale
                    // timeout cannot resend the previous command.
                    AudioWorker.instance.retryCount = 0;
                    AudioWorker.handler.removeMessages(1001);
                    AudioWorker.instance.lastCommand = cmd;
                    AudioWorker.instance.sendCommand(cmd);
                    Log.v("EarTemperatureWorker", "audiow send CMD_SEND");
                    // 命令2等待更久
                    if( cmd == 2 )
                        AudioWorker.handler.sendEmptyMessageDelayed(1001, 2000 + 6000);
                    else
                        AudioWorker.handler.sendEmptyMessageDelayed(1001, 4000);
                }
                
                break;
                
            case 1013:
                Log.v("EarTemperatureWorker", "audiow MSG msg_socket_connect_failed");
                AudioWorker.instance.forwardMessage(msg);
                break;
                
            case 1001:
                AudioWorker.instance.retryCount++;
                Log.v("EarTemperatureWorker", "audiow send CMD_TIME_OUT"+AudioWorker.instance.retryCount);
                // Counts 1 and 2 resend, and 3 gives up. The failure is 1014 if any reply was ever
                // forwarded, since replyReceived is not reset per command, and 1013 otherwise. No
                // timeout or send is scheduled after this, so queued commands wait for the next
                // sendTo.
                if(AudioWorker.instance.retryCount > 2){
                    Log.v("EarTemperatureWorker", "audiow send CMD_TIME_OUT failed");
                    int hisMsg = AudioWorker.instance.replyReceived? 1014:1013;
                    AudioUtils.sendMessage("EarTemperatureWorker", AudioWorker.instance.hostHandler, hisMsg, 0, 0, null);
                }else{
                    Log.v("EarTemperatureWorker", "audiow send CMD_TIME_OUT resend");
                    AudioWorker.instance.sendCommand(AudioWorker.instance.lastCommand);
                    // 命令2等待更久
                    if( AudioWorker.instance.lastCommand == 2 )
                        AudioWorker.handler.sendEmptyMessageDelayed(1001, 2000 + 6000);
                    else
                        AudioWorker.handler.sendEmptyMessageDelayed(1001, 4000);
                }
                break;
                
            case 200:
            case 1012:
            	// Messages with both args 0 are dropped and, because of the return, skip
            	// super.handleMessage.
            	if(msg.arg1 == 0 && msg.arg2 == 0) return;
            	Log.v("EarTemperatureWorker", "audiow MSG REPLY"+AudioWorker.instance.lastCommand+"what="+msg.what+"arg1="+msg.arg1);
                AudioWorker.instance.forwardMessage(msg);
                
                // A reply within 500 ms of the last handled one is still forwarded but schedules
                // no send, so a burst advances the queue once. A reply 800 ms after the send
                // delays the next command by 1200 ms.
                if( System.currentTimeMillis() - AudioWorker.instance.lastReplyTime > 500 ){
                    Log.v("EarTemperatureWorker", "audiow MSG send");
                    AudioWorker.instance.lastReplyTime = System.currentTimeMillis();
                    long tmout = 2000 - ( AudioWorker.instance.lastReplyTime - AudioWorker.instance.lastSendTime );
                    if( tmout <= 0 ) tmout = 0;
                    AudioWorker.handler.sendEmptyMessageDelayed(1000, tmout);
                }
                break;
            default:
                break;
        }

        super.handleMessage(msg);
    }
}
