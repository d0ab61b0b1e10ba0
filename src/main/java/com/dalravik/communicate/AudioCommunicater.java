/*
 * Runs an audio measurement session and tracks headset plugging. On construction it registers a
 * LocalAudioManager as a headset-plug receiver, with the microphone switched on, and creates a
 * named worker thread. start() and stop() don't measure directly; they post tasks to that thread.
 * startMeasure reuses the manager returned by CommunicateManager.getInstance() when there is one,
 * resuming it with the current handler and callback, and otherwise creates and starts a new one.
 * Subclasses supply configure(), which resume() calls after rebinding to a new context and
 * handler.
 */
package com.dalravik.communicate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class  AudioCommunicater {
    private Handler mHandler;
    private Context mContext;
    private CommunicateManager mCommunicateManager;
    private LocalAudioManager mLocalAudioManager;
    /**
     * Lets unregisterReceiver act only once per registration, since Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    private boolean isHeadstRegistered = false;
    private LocalNativeHandlerThread mNativeHandlerThread;
    private CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback;
    
    public AudioCommunicater(Context context, Handler handler, CommunicateManager.DataAnalyzeCallback callback, String flag) {
        mContext = context;
        mHandler = handler;
        mDataAnalyzeCallback = callback;
        registerHeadsetPlugReceiver();
        // The flag only tags the thread name, so flag "A" gives "NativeHandlerThread@A".
        mNativeHandlerThread = new LocalNativeHandlerThread("NativeHandlerThread@" + flag);
    }
    
    public boolean getHeadsetPlugState(){
        return LocalAudioManager.getHeadsetPlugState();
    }

    private void registerHeadsetPlugReceiver() {
        // With a null context nothing is registered and mLocalAudioManager keeps its earlier
        // value.
        if (mContext != null) {
            mLocalAudioManager = new LocalAudioManager(mContext, mHandler); 
            mLocalAudioManager.setMicrophoneOn();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            mContext.registerReceiver(mLocalAudioManager, filter);
            isHeadstRegistered = true;
        }
    }

    /**
     * sndDuration takes effect only when a new manager is created; resuming an existing instance
     * ignores it.
     */
    private synchronized void startMeasure(int sndDuration) {
        mCommunicateManager = CommunicateManager.getInstance();
        if (mCommunicateManager == null) {
            mCommunicateManager = new CommunicateManager(mHandler, mDataAnalyzeCallback);
            mCommunicateManager.start(sndDuration);
        } else {
            mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
        }
    }
    
    private synchronized void startMeasure() {
        mCommunicateManager = CommunicateManager.getInstance();
        if (mCommunicateManager == null) {
            mCommunicateManager = new CommunicateManager(mHandler, mDataAnalyzeCallback);
            mCommunicateManager.start();
        } else {
            mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
        }
    }
    
    private synchronized void stopMeasure() {
        // Releases whatever instance getInstance returns, which may be shared beyond this object,
        // not just the cached field.
        mCommunicateManager = CommunicateManager.getInstance();
        if (mCommunicateManager != null) {
            mCommunicateManager.release();
        }
    }

    private void unregisterReceiver() {
        if (mLocalAudioManager != null && mContext != null && isHeadstRegistered) {
            mContext.unregisterReceiver(mLocalAudioManager);
            isHeadstRegistered = false;
        }
    }
    
    public void start() {
        // The stop task is queued ahead of the start task, so any running session is released
        // before a new one begins.
        mNativeHandlerThread.stopM();
        mNativeHandlerThread.doPost();
    }

    public void start(int sndDuration) {
        mNativeHandlerThread.stopM();
        mNativeHandlerThread.doPost(sndDuration);
    }

    public void stop() {
        mNativeHandlerThread.stopM();
    }

    /**
     * The thread reference is cleared here, so start and stop must not be called after release.
     */
    public void release() {
        stop();
        unregisterReceiver();
        if (mNativeHandlerThread != null) {
            mNativeHandlerThread.stop();
            mNativeHandlerThread = null;
        }
    }

    public void resume(Context context, Handler handler) {
        // The receiver is unregistered from the old context before the new one is stored, and
        // configure runs before the manager is resumed.
        unregisterReceiver();
        mContext = context;
        mHandler = handler;
        registerHeadsetPlugReceiver();
        configure();
        if (mCommunicateManager != null) {
            mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
        }
    }

    public abstract void configure();

    private final class LocalNativeHandlerThread extends NativeHandlerThread {
        public LocalNativeHandlerThread(String name) {
            super(name);
        }

        public void doPost() {
            super.post(new Runnable(){

                @Override
                public void run() {
                    startMeasure();
                }
            });
        }
        
        public void doPost(final int sndDuration) {
            super.post(new Runnable(){

                @Override
                public void run() {
                    startMeasure(sndDuration);
                }
            });
        }

        public void stopM() {
            super.post(new Runnable(){

                @Override
                public void run() {
                    stopMeasure();
                }
            });
        }
    }
}
