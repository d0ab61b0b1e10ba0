/*
 * Adapts the library's audio communicater to the ear thermometer. Construction fills the library
 * configuration, saves the current music volume, turns the microphone on, and routes decoded
 * packets to the shared AudioPacketAnalyzer. Each start turns speakerphone off at one step below
 * maximum music volume; after a reading, the analyzer calls enableCommunicationMode to bring back
 * speakerphone and the saved volume. The static instance and handler let the analyzer reach the
 * live object and post to the worker's handler.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;
import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.CommunicateManager;
import com.dalravik.communicate.LocalAudioManager;

import java.util.HashMap;
import java.util.Map;

public class EarTemperatureCommunicater extends AudioCommunicater {

    /**
     * Being static, a newly constructed communicater replaces the previous one for the analyzer,
     * and release sets the instance back to null.
     */
    static EarTemperatureCommunicater instance;
    static Handler handler;

    /**
     * One analyzer serves every instance; it keeps no state and reads only these static fields.
     */
    private static final CommunicateManager.DataAnalyzeCallback dataCallback = new AudioPacketAnalyzer();

    @SuppressWarnings("rawtypes")
    private Map configMap = new HashMap();
    private AudioManager audioManager = null;
    private int savedVolume = 0;

    @SuppressWarnings("unchecked")
    public EarTemperatureCommunicater(Context context, Handler h) {
        super(context, h, dataCallback, "BloodSugarCommunicater");

        handler = h;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        configure();
        instance = this;
    }

    private void enableAudio(){
        Log.v("BloodSugarCommunicater", "enableAudio mode = 2");
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        // A maximum of 15 gives a volume of 14.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;// 音量减1
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        // super.start runs only after this 400 ms pause; an interrupt is printed and the start
        // goes ahead.
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the normal mode, the speakerphone, and the music volume saved in configure, after
     * a temperature reading arrives.
     */
    final void enableCommunicationMode() {

        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void configure() {

        // Options for the library: measurement type, recording thread priority -19, debug on, and
        // saving of waveforms and results to file or database off, all as strings.
        configMap.put("测量类型", "EarTemperatureMachine");
        configMap.put("录音线程优先级", String.valueOf(-19));
        configMap.put("调试", String.valueOf(true));
        configMap.put("保存波形到文件", String.valueOf(false));
        configMap.put("保存结果到数据库", String.valueOf(false));
        configMap.put("保存结果到文件", String.valueOf(false));
        AudioConfigurations.configure(configMap);
        AudioUtils.printInfo("BloodSugarCommunicater", "configure() execute");

        // The volume is captured only here, before any enableAudio call changes it; resume does
        // not capture it again.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LocalAudioManager.getInstance().setMicrophoneOn();
    }

    @Override
    public void release() {

        super.release();
        // Clearing the instance makes the analyzer ignore any packets that arrive afterwards.
        instance = null;
    }

    @Override
    public void resume(Context context, Handler h) {
        // The static handler is replaced, so later packets are posted to the handler given here.
        handler = h;
        LocalAudioManager.getInstance().setMicrophoneOn();
        super.resume(context, h);
    }

    @Override
    public void start(int cmd) {

        enableAudio();
        super.start(cmd);
    }

}
