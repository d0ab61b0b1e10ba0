/*
 * Records one sleep session and turns it into scores sent as local broadcasts. startSleep resets
 * state, starts a main-thread timer that closes a period every baseSecond seconds, optionally
 * registers the accelerometer, and starts a recording thread. Both sources increment the shared
 * activity counter, which the timer appends to periods and resets. stopSleep must follow
 * startSleep: it stops the timer, sensor and recorder, then analyse classifies the periods, sends
 * one broadcast per result, converts the PCM file to WAV and ends with the complete broadcast. The
 * analysis only asks whether a period's count is non-zero.
 */
package com.lanralix.qsleeplib.model;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanralix.qsleeplib.LanraLix;
import com.lanralix.qsleeplib.util.DecideUtil;
import com.lanralix.qsleeplib.util.Pcm2Wav;
import com.lanralix.qsleeplib.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 睡眠监测：手机放在床上，录音（16 位单声道 16000 Hz，见 Pcm2Wav）并可用加速度传感器检测体动。
 * 每 baseSecond 秒为一个时段，记下该时段内的体动与响声次数；结束时分析：
 * 连续安静 5 分钟的开始为入睡，入睡后有动静的时段为醒梦，前后 5 分钟都安静的时段为深睡，其余为浅睡；
 * 体动指数为有动静的时段占全部时段的百分比，睡眠质量分数为达标项占全部判断项的百分比。
 * 结果以 U 中的广播发出，由 SleepService 转给 SleepResultCallBack。
 */
public class SleepModel {

    private static final String TAG = "SleepModel";
    private static final int SAMPLE_RATE = 16000;
    // 响声门限（16 位采样的绝对值）
    private static final int LOUD_AMPLITUDE = 3000;
    // 体动门限：加速度偏离重力的大小 m/s²
    private static final float MOVE_ACCELERATION = 0.6f;
    // 入睡所需的安静时长、深睡前后的安静时长（秒）
    private static final int QUIET_SECONDS = 5 * 60;
    // 库不知道用户的年龄，按成年人的标准判断入睡时间与睡眠时长
    private static final int AGE = 30;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One entry per finished period: the number of loud buffers plus over-threshold sensor events
     * in that period.
     */
    private final List<Integer> periods = new ArrayList<>();
    /**
     * Written by the recording thread and the sensor callback, and read and reset on the main
     * thread; volatile makes each write visible across those threads.
     */
    private volatile int activity;
    /**
     * Cleared by stopRecord to end the recording loop.
     */
    private volatile boolean recording;
    private int baseSecond;
    private long startTime;
    private long startElapsed;
    private File pcmFile;
    private Thread recordThread;
    private SensorManager sensorManager;

    private final Runnable periodEnd = new Runnable() {
        @Override
        public void run() {
            // Activity after the last tick belongs to an unfinished period and is never added,
            // because stopSleep removes this callback before analysing.
            periods.add(activity);
            activity = 0;
            // Reposts itself, so periods keep closing until stopSleep removes the callback.
            handler.postDelayed(this, baseSecond * 1000L);
        }
    };

    private final SensorEventListener moveListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // A still phone measures close to gravity, so only deviations above 0.6 count. A
            // reading of (0, 0, 10.5) is about 0.69 off and counts.
            if (Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > MOVE_ACCELERATION) {
                // Every qualifying event adds one, so a single movement can add several.
                activity++;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SleepModel(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void startSleep() {
        // At least 1, so the timer delay is positive and QUIET_SECONDS / baseSecond in analyse
        // never divides by zero.
        baseSecond = Math.max(1, LanraLix.SleepTool().getBaseSecond());
        periods.clear();
        activity = 0;
        startTime = System.currentTimeMillis();
        // Elapsed realtime is kept alongside the wall clock, so stopSleep measures duration
        // without being affected by clock changes during the session.
        startElapsed = SystemClock.elapsedRealtime();
        handler.postDelayed(periodEnd, baseSecond * 1000L);
        if (LanraLix.SleepTool().getOpenScreenSensor()) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Without a sensor service or accelerometer, movement is detected from sound alone.
            Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(moveListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        startRecord();
    }

    public void stopSleep() {
        handler.removeCallbacks(periodEnd);
        if (sensorManager != null) {
            sensorManager.unregisterListener(moveListener);
            sensorManager = null;
        }
        stopRecord();
        // Stop time is the start wall-clock time plus monotonic elapsed time. A start at 23:00
        // with 7.5 hours elapsed gives 06:30, even if the device clock changed in between.
        analyse(startTime + SystemClock.elapsedRealtime() - startElapsed);
    }

    private void startRecord() {
        // A negative error code returned here is overridden by the max below, which gives at least
        // a 2048-byte buffer.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
        } catch (RuntimeException e) {
            // Without a usable microphone, no PCM file is made and analyse skips the WAV step; the
            // periods still close.
            Log.e(TAG, "no microphone: " + e);
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        U.createDirectory();
        // The name uses startTime, so the PCM file and the later WAV file share a stem.
        pcmFile = new File(U.DATA_DIRECTORY, "sleep_" + startTime + ".pcm");
        final File file = pcmFile;
        // Set before the thread starts, so its loop does not exit at once.
        recording = true;
        record.startRecording();
        recordThread = new Thread("sleep-record") {
            @Override
            public void run() {
                // 1024 samples at 16000 Hz is 64 ms per read. A read counts once towards activity,
                // however many loud samples it holds.
                short[] samples = new short[1024];
                byte[] bytes = new byte[samples.length * 2];
                try (FileOutputStream out = new FileOutputStream(file)) {
                    while (recording) {
                        int n = record.read(samples, 0, samples.length);
                        // A negative return is an AudioRecord error code and ends the recording.
                        if (n < 0) {
                            break;
                        }
                        boolean loud = false;
                        for (int i = 0; i < n; i++) {
                            loud |= Math.abs(samples[i]) > LOUD_AMPLITUDE;
                            // Each sample is written low byte first, giving little-endian 16-bit
                            // PCM.
                            bytes[i * 2] = (byte) samples[i];
                            bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                        }
                        if (loud) {
                            activity++;
                        }
                        out.write(bytes, 0, n * 2);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "record: " + e);
                }
                // The recorder is stopped and released on this thread after the loop, including
                // after a write error.
                record.stop();
                record.release();
            }
        };
        recordThread.start();
    }

    private void stopRecord() {
        recording = false;
        if (recordThread != null) {
            try {
                // Waits at most 2 seconds for the thread to close the file before analyse converts
                // it.
                recordThread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private void analyse(long stopTime) {
        int count = periods.size();
        // The number of consecutive quiet periods that make 5 minutes: 300 / 60 = 5 for one-minute
        // periods. It stays at least 1 when baseSecond exceeds 300.
        int quiet = Math.max(1, QUIET_SECONDS / baseSecond);
        int onset = count;
        for (int i = 0, run = 0; i < count; i++) {
            run = periods.get(i) == 0 ? run + 1 : 0;
            if (run == quiet) {
                // Onset is the first period of the first quiet run. For quiet 5 and periods
                // 2,0,0,0,0,0, the run reaches 5 at i = 5, giving onset 1. With no such run, onset
                // stays at count, so asleep is 0 and every stage index is 0.
                onset = i - quiet + 1;
                break;
            }
        }
        int deep = 0, light = 0, wake = 0;
        for (int i = onset; i < count; i++) {
            if (periods.get(i) > 0) {
                wake++;
            } else if (isQuietAround(i, quiet)) {
                deep++;
            } else {
                light++;
            }
        }
        int asleep = count - onset;
        int moving = 0;
        // Movement is counted over all periods, including those before onset, while the stage
        // indexes use only the periods from onset on.
        for (int period : periods) {
            moving += period > 0 ? 1 : 0;
        }
        int movementIndex = percent(moving, count);
        int deepIndex = percent(deep, asleep), lightIndex = percent(light, asleep), wakeIndex = percent(wake, asleep);
        // Start time plus the onset periods; when no onset was found, this is the end of the last
        // full period.
        long sleepTime = startTime + onset * baseSecond * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sleepTime);
        // Integer division truncates: 400 one-minute periods are 24000 s, reported as 6 hours.
        int hours = asleep * baseSecond / 3600;
        // The broadcasts below read these results by position, so the array order must stay as it
        // is.
        boolean[] decides = {
                DecideUtil.decideStartSleepTime(AGE, calendar.get(Calendar.HOUR_OF_DAY)),
                DecideUtil.decideStartSleepDuration(onset * baseSecond),
                DecideUtil.decideSleepDuration(AGE, hours),
                DecideUtil.decideDeepSleep(deepIndex),
                DecideUtil.decideLightSleep(lightIndex),
                DecideUtil.decideWakeDream(wakeIndex),
                DecideUtil.decideBodyMovement(movementIndex)};
        int normal = 0;
        for (boolean decide : decides) {
            normal += decide ? 1 : 0;
        }

        send(new Intent(U.startSleepTime_Action).putExtra(U.startSleepTime_Key, sleepTime)
                .putExtra(U.startSleepTime_decide_Key, decides[0]));
        // Time to fall asleep, in seconds.
        send(new Intent(U.startSleepDuration_Action).putExtra(U.startSleepDuration_Key, onset * baseSecond)
                .putExtra(U.startSleepDuration_decide_Key, decides[1]));
        send(new Intent(U.sleepDuration_Action).putExtra(U.sleepDuration_Key, hours)
                .putExtra(U.sleepDuration_decide_Key, decides[2]));
        // Each scale extra is the seconds spent in that stage; the index is its percentage of the
        // asleep periods.
        send(new Intent(U.deepSleep_Action).putExtra(U.deepSleep_Key, deepIndex)
                .putExtra(U.deepScale_key, deep * baseSecond).putExtra(U.deepSleep_decide_Key, decides[3]));
        send(new Intent(U.lightSleep_Action).putExtra(U.lightSleep_Key, lightIndex)
                .putExtra(U.lightScale_key, light * baseSecond).putExtra(U.lightSleep_decide_Key, decides[4]));
        send(new Intent(U.wakeDream_Action).putExtra(U.wakeDream_Key, wakeIndex)
                .putExtra(U.wakeScale_Key, wake * baseSecond).putExtra(U.wakeDream_decide_Key, decides[5]));
        send(new Intent(U.bodyMovement_Action).putExtra(U.bodyMovement_Key, movementIndex)
                .putExtra(U.bodyMovement_decide_Key, decides[6]));
        // The grade is the share of passed checks, truncated: 5 of 7 gives 71.
        send(new Intent(U.sleepGrade_Action).putExtra(U.sleepGrade_Key, normal * 100 / decides.length));
        send(new Intent(U.stopSleepTime_Action).putExtra(U.stopSleepTime_Key, stopTime));
        // Null when recording never started.
        if (pcmFile != null) {
            File wavFile = new File(U.DATA_DIRECTORY, "sleep_" + startTime + ".wav");
            try {
                new Pcm2Wav().convertAudioFiles(pcmFile.getPath(), wavFile.getPath());
                send(new Intent(U.recordSound_Action).putExtra(U.recordPcm_Key, pcmFile.getPath())
                        .putExtra(U.recordWav_Key, wavFile.getPath()));
            } catch (Exception e) {
                // A failed conversion only leaves out the recording broadcast; the complete
                // broadcast still follows.
                Log.e(TAG, "wav: " + e);
            }
            // Cleared so this session's file is not converted again by a later analysis.
            pcmFile = null;
        }
        // Sent last, after every result broadcast.
        send(new Intent(U.complete_Action));
    }

    private boolean isQuietAround(int index, int quiet) {
        // The window runs from quiet periods before to quiet periods after index, inclusive and
        // clipped to the list. With quiet 5 at index 3, it checks periods 0 through 8.
        for (int i = Math.max(0, index - quiet); i <= Math.min(periods.size() - 1, index + quiet); i++) {
            if (periods.get(i) > 0) {
                return false;
            }
        }
        return true;
    }

    private static int percent(int part, int whole) {
        // Rounds to the nearest whole percent, so 1 of 3 gives 33; an empty whole gives 0.
        return whole == 0 ? 0 : Math.round(part * 100f / whole);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
