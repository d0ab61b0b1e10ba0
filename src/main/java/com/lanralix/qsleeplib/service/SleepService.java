/*
 * Runs a sleep-tracking session as a bound service. A client binds, gets this instance through
 * LocalBinder, sets a SleepResultCallBack and, if it wants, a notification style, then calls
 * startSleep and later stopSleep. startSleep hands the work to SleepPresenter, moves the service
 * to the foreground with a notification, and may loop a raw audio resource; stopSleep undoes these
 * steps. Results come back as local broadcasts, which SleepBroadcastReceiver turns into calls on
 * the callback. The callback must be set before startSleep or any broadcast, because neither path
 * checks it for null.
 */
package com.lanralix.qsleeplib.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanralix.qsleeplib.LanraLix;
import com.lanralix.qsleeplib.R;
import com.lanralix.qsleeplib.imp.SleepResultCallBack;
import com.lanralix.qsleeplib.presenter.SleepPresenter;
import com.lanralix.qsleeplib.util.U;

import java.io.File;
import java.io.IOException;

public class SleepService extends Service {

    private IBinder mBinder;
    private SleepPresenter mPresenter;
    private BroadcastReceiver sleepReceiver;
    /**
     * True only while a session runs, so stopSleep does nothing when called twice or before any
     * start.
     */
    private boolean isStart = false;
    private SleepResultCallBack resultCallBack;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set by setNotifyStyle; a zero icon or an empty title or content leaves that part of the
     * notification unset.
     */
    private int icon;
    private String title,content;

    @Override
    public void onCreate(){
        super.onCreate();
        // The binder hands out this service instance itself, so a bound client calls its public
        // methods directly.
        mBinder = new LocalBinder();
        mPresenter = new SleepPresenter(this);

        sleepReceiver = new SleepBroadcastReceiver();

        IntentFilter filter = makeIntentFilter();
        // Registered through LocalBroadcastManager, so only broadcasts sent through that manager
        // in this process reach the receiver; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(sleepReceiver,filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setResultCallBack(SleepResultCallBack callBack){
        this.resultCallBack = callBack;
    }

    public class LocalBinder extends Binder {
        public SleepService getService(){
            return SleepService.this;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sleepReceiver);
    }

    /**
     * Loops the raw resource t00 through one shared player, creating the player the first time; an
     * IOException from loading is only printed.
     */
    private void playSilent(){
        if (mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }
        if(mMediaPlayer != null){
            // reset returns a reused player to the idle state, which it must be in before
            // setDataSource can be called again.
            mMediaPlayer.reset();
        }
        AssetFileDescriptor soundFd = this.getResources().openRawResourceFd(R.raw.t00);
        try {
            mMediaPlayer.setDataSource(soundFd.getFileDescriptor(),
                    soundFd.getStartOffset(), soundFd.getLength());
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    /**
     * The player is released and nulled, so the next playSilent builds a fresh one.
     */
    private void stopSilent(){
        if (mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * If the tool's notification check is on, the session starts only when the presenter reports
     * notifications enabled. Otherwise the callback gets noNoticeWarn and isStart stays false. If
     * the check is off, the session starts without the test. In both started paths the order is
     * presenter start, foreground notification, flag, then optional audio.
     */
    public void startSleep(Class<?> cls){
        if (LanraLix.SleepTool().getCheckNotificManager()){
            if (mPresenter.isNotificationEnabled()){
                mPresenter.startSleep();
                startForegrround(cls);
                isStart = true;
                if (LanraLix.SleepTool().getOpenSilent()){
                    playSilent();
                }
            }else {
                resultCallBack.noNoticeWarn();
                isStart = false;
            }

        }else {
            mPresenter.startSleep();
            startForegrround(cls);
            isStart = true;
            if (LanraLix.SleepTool().getOpenSilent()){
                playSilent();
            }
        }

    }

    /**
     * Reverses startSleep: presenter stop, drop the foreground state and its notification, clear
     * the flag, then stop audio.
     */
    public void stopSleep(){
        if (isStart){
            mPresenter.stopSleep();
            stopForegrround();
            isStart = false;
            stopSilent();
        }
    }

    public void setNotifyStyle(int icon, String title, String content){
        this.icon = icon;
        this.title = title;
        this.content = content;
    }

    /**
     * Builds the foreground notification from the stored style. A non-null cls becomes a broadcast
     * PendingIntent with request code 0 and FLAG_CANCEL_CURRENT, so each start replaces the
     * earlier pending intent, and tapping the notification sends a broadcast to that class.
     */
    @SuppressWarnings("deprecation")
    private void startForegrround(Class<?> cls){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (icon != 0){
            builder.setSmallIcon(icon);
        }
        if (!TextUtils.isEmpty(title)){
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)){
            builder.setContentText(content);
        }
        if (cls != null){
            Intent intent = new Intent(SleepService.this, cls);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(SleepService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        Notification notify = builder.build();
        // The fixed id 2 means a repeated start reuses the same notification slot instead of
        // adding another.
        this.startForeground(2,notify);
    }

    private void stopForegrround(){
        // Passing true also removes the notification shown by startForeground.
        this.stopForeground(true);
    }

    /**
     * The filter holds twelve actions, and each one matches a branch in SleepBroadcastReceiver; an
     * action added here needs a branch there too.
     */
    private IntentFilter makeIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(U.startSleepTime_Action);
        intentFilter.addAction(U.sleepTimeWarn_Action);
        intentFilter.addAction(U.sleepDuration_Action);
        intentFilter.addAction(U.stopSleepTime_Action);
        intentFilter.addAction(U.wakeDream_Action);
        intentFilter.addAction(U.deepSleep_Action);
        intentFilter.addAction(U.lightSleep_Action);
        intentFilter.addAction(U.startSleepDuration_Action);
        intentFilter.addAction(U.bodyMovement_Action);
        intentFilter.addAction(U.sleepGrade_Action);
        intentFilter.addAction(U.recordSound_Action);
        intentFilter.addAction(U.complete_Action);

        return intentFilter;
    }

    class SleepBroadcastReceiver extends BroadcastReceiver{

        /**
         * Matches the action against each constant in turn and forwards the extras. A missing
         * extra falls back to a default: -1 for values, 0 for scales, false for decide flags. For
         * example, a sleepDuration broadcast without its key reaches sleepDuration(-1, false).
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(U.startSleepTime_Action)){
                resultCallBack.startSleepTime(intent.getLongExtra(U.startSleepTime_Key,-1),
                        intent.getBooleanExtra(U.startSleepTime_decide_Key,false));
            }else if (intent.getAction().equals(U.sleepTimeWarn_Action)){
                resultCallBack.sleepTimeWarn();
            }else if (intent.getAction().equals(U.sleepDuration_Action)){
                resultCallBack.sleepDuration(intent.getIntExtra(U.sleepDuration_Key,-1),
                        intent.getBooleanExtra(U.sleepDuration_decide_Key,false));
            }else if (intent.getAction().equals(U.stopSleepTime_Action)){
                resultCallBack.stopSleepTime(intent.getLongExtra(U.stopSleepTime_Key,-1));
            }else if (intent.getAction().equals(U.wakeDream_Action)){
                resultCallBack.wakeDream(intent.getIntExtra(U.wakeDream_Key,-1),
                        intent.getIntExtra(U.wakeScale_Key,0),
                        intent.getBooleanExtra(U.wakeDream_decide_Key,false));
            }else if (intent.getAction().equals(U.deepSleep_Action)){
                resultCallBack.deepSleep(intent.getIntExtra(U.deepSleep_Key,-1),
                        intent.getIntExtra(U.deepScale_key,0),
                        intent.getBooleanExtra(U.deepSleep_decide_Key,false));
            }else if (intent.getAction().equals(U.lightSleep_Action)){
                resultCallBack.lightSleep(intent.getIntExtra(U.lightSleep_Key,-1),
                        intent.getIntExtra(U.lightScale_key,0),
                        intent.getBooleanExtra(U.lightSleep_decide_Key,false));
            }else if (intent.getAction().equals(U.startSleepDuration_Action)){
                resultCallBack.startSleepDuration(intent.getIntExtra(U.startSleepDuration_Key,-1),
                        intent.getBooleanExtra(U.startSleepDuration_decide_Key,false));
            }else if (intent.getAction().equals(U.bodyMovement_Action)){
                resultCallBack.bodyMovement(intent.getIntExtra(U.bodyMovement_Key,-1),
                        intent.getBooleanExtra(U.bodyMovement_decide_Key,false));
            }else if (intent.getAction().equals(U.sleepGrade_Action)){
                resultCallBack.sleepGrade(intent.getIntExtra(U.sleepGrade_Key,-1));
            }else if (intent.getAction().equals(U.recordSound_Action)){
                // Both path extras must be present, since the File constructor throws
                // NullPointerException on a null path.
                resultCallBack.recordSound(new File(intent.getStringExtra(U.recordPcm_Key)),
                        new File(intent.getStringExtra(U.recordWav_Key)));
            }else if (intent.getAction().equals(U.complete_Action)){
                resultCallBack.onComplete();
            }
        }
    }

}
