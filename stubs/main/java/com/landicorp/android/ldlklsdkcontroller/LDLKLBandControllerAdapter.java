package com.landicorp.android.ldlklsdkcontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.lklB3.BluetoothConnectListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Landi/Lakala B3 band SDK's (com.landicorp; no registry serves it) controller, on the Android
 * Bluetooth LE API (through the BluetoothKit client). Connecting also reads the band's records (sleep, heart rate,
 * today's sport), so that the SDK's getters answer at once; only getHeartRate measures anew and waits for the band
 * (call it off the main thread).
 * <p>The band: service 0000ff10-..., the app writes 0000ff11-..., the band notifies 0000ff12-...
 * App to band: [cmd][data]. Band to app: [cmd][index][count][data]: an answer may take several packets, index
 * 0..count-1, their data joined.
 * <ul>
 * <li>01 [yy][MM][dd][HH][mm][ss] set the clock; 02 [height][weight][sex 0 male 1 female][birth year hi][lo][month]
 * the profile (no answer)</li>
 * <li>10 the stored sleep records' tags: 2 bytes each, high first</li>
 * <li>11 [tag hi][lo] a stored sleep record; 12 tonight's: [month][day] then 5 bytes a span:
 * [start hour][start minute][end hour][end minute][state 0 start 1 light 2 deep 3 awake 4 end 5 taken off]</li>
 * <li>13 the stored heart rates, one byte each, oldest first</li>
 * <li>14 today's sport: [year-2000][month][day] then 5 bytes an hour: [hour][walk steps hi][lo][run steps hi][lo]</li>
 * <li>15 measure the heart rate: [bpm]</li>
 * </ul>
 */
public class LDLKLBandControllerAdapter {
    public static final UUID SERVICE = UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff11-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final long ANSWER_TIMEOUT = 10000;

    private final BluetoothClient client;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, ByteArrayOutputStream> parts = new HashMap<>();
    private final ArrayDeque<byte[]> syncQueue = new ArrayDeque<>();
    private String mac;
    private BluetoothConnectListener listener;
    private LDPersonalInfo personalInfo = new LDPersonalInfo();
    private byte[] sleepTags;
    private final Map<Integer, LDSleepRecord> historySleep = new HashMap<>();
    private LDSleepRecord currentSleep;
    private final List<LDHeartRateRecord> heartRates = new ArrayList<>();
    private LDSportRecord currentSport;
    private byte[] pending;
    private volatile int heartRate;
    private final Object heartRateLock = new Object();
    private boolean heartRateAnswered;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(2);
        }
    };

    public LDLKLBandControllerAdapter(Context context) {
        client = new BluetoothClient(context);
    }

    public void setConnectParams(HashMap<String, String> params) {
        mac = params.get("btaddr");
    }

    public void connectBLEBlueTooth(final BluetoothConnectListener connectListener) {
        listener = connectListener;
        final String address = mac;
        main.post(new Runnable() {
            @Override
            public void run() {
                client.connect(address, new BluetoothClient.ConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile profile) {
                        if (code != BluetoothClient.REQUEST_SUCCESS) {
                            connectListener.isConnected(false, 0);
                            return;
                        }
                        client.notify(address, SERVICE, NOTIFY, new BluetoothClient.NotifyResponse() {
                            @Override
                            public void onNotify(UUID service, UUID character, byte[] value) {
                                packet(value);
                            }

                            @Override
                            public void onResponse(int code) {
                                if (code != BluetoothClient.REQUEST_SUCCESS) {
                                    fail(0);
                                    return;
                                }
                                syncQueue.clear();
                                syncQueue.add(new byte[] {0x10});
                                syncQueue.add(new byte[] {0x12});
                                syncQueue.add(new byte[] {0x13});
                                syncQueue.add(new byte[] {0x14});
                                nextSync();
                            }
                        });
                    }
                });
            }
        });
    }

    public void disConnect() {
        main.post(new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(timeout);
                syncQueue.clear();
                pending = null;
                if (mac != null) {
                    client.disconnect(mac);
                }
            }
        });
    }

    public void setSysTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        write(new byte[] {0x01, (byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)});
    }

    public void setPersonalParams(LDPersonalInfo info) {
        personalInfo = info;
        int year = 1990;
        int month = 1;
        try {
            year = Integer.parseInt(info.getBirthday().substring(0, 4));
            month = Integer.parseInt(info.getBirthday().substring(4, 6));
        } catch (RuntimeException e) {
            // keeps the default birthday
        }
        write(new byte[] {0x02, (byte) info.getHeight(), (byte) info.getWeight(),
                (byte) (info.getSex() == LDPersonalInfo.SEX.SEX_FEMALE ? 1 : 0), (byte) (year >> 8), (byte) year, (byte) month});
    }

    public byte[] effectiveSleepTaglist() {
        return sleepTags;
    }

    public LDSleepRecord getHistorySleepRecord(int tag) {
        return historySleep.get(tag);
    }

    public LDSleepRecord getCurrentSleepRecord() {
        return currentSleep;
    }

    public List<LDHeartRateRecord> getHearRateHistoryRecord() {
        return new ArrayList<>(heartRates);
    }

    public LDSportRecord getCurrentSportRecord() {
        return currentSport;
    }

    /** The walking step length (cm) for the profile's height. */
    public int getStepSize() {
        return (int) Math.round(personalInfo.getHeight() * 0.415);
    }

    /**
     * kcal of the steps: 0.75 kcal per kg and km walked, 1.036 per kg and km run, the walking step 0.415 x height,
     * the running step 1.5 walking steps.
     */
    public int getCalorie(int sex, int height, int weight, int age, int runStep, int walkStep) {
        double step = height * 0.415 / 100000d;
        return (int) Math.round(weight * (walkStep * step * 0.75 + runStep * step * 1.5 * 1.036));
    }

    /** Measures the heart rate: waits for the band's answer (up to 30 s) off the main thread; 0 when none came. */
    public int getHeartRate() {
        synchronized (heartRateLock) {
            heartRateAnswered = false;
        }
        write(new byte[] {0x15});
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return heartRate;
        }
        long end = System.currentTimeMillis() + 30000;
        synchronized (heartRateLock) {
            while (!heartRateAnswered && System.currentTimeMillis() < end) {
                try {
                    heartRateLock.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    break;
                }
            }
            return heartRateAnswered ? heartRate : 0;
        }
    }

    private void write(final byte[] cmd) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mac != null) {
                    client.write(mac, SERVICE, WRITE, cmd, null);
                }
            }
        });
    }

    private void nextSync() {
        main.removeCallbacks(timeout);
        pending = syncQueue.poll();
        if (pending == null) {
            if (listener != null) {
                listener.isConnected(true, 1);
            }
            return;
        }
        client.write(mac, SERVICE, WRITE, pending, null);
        main.postDelayed(timeout, ANSWER_TIMEOUT);
    }

    private void fail(int code) {
        main.removeCallbacks(timeout);
        syncQueue.clear();
        pending = null;
        client.disconnect(mac);
        if (listener != null) {
            listener.isConnected(false, code);
        }
    }

    private void packet(byte[] v) {
        if (v.length < 3) {
            return;
        }
        int cmd = v[0] & 0xff;
        int index = v[1] & 0xff;
        int count = v[2] & 0xff;
        ByteArrayOutputStream data = parts.get(cmd);
        if (data == null || index == 0) {
            data = new ByteArrayOutputStream();
            parts.put(cmd, data);
        }
        data.write(v, 3, v.length - 3);
        if (index + 1 < count) {
            return;
        }
        parts.remove(cmd);
        answer(cmd, data.toByteArray());
    }

    private void answer(int cmd, byte[] d) {
        switch (cmd) {
            case 0x10:
                sleepTags = d;
                for (int i = 0; i + 1 < d.length; i += 2) {
                    syncQueue.addFirst(new byte[] {0x11, d[i], d[i + 1]});
                }
                break;
            case 0x11:
                if (pending != null && pending.length == 3) {
                    historySleep.put(((pending[1] & 0xff) << 8) | (pending[2] & 0xff), sleep(d));
                }
                break;
            case 0x12:
                currentSleep = sleep(d);
                break;
            case 0x13:
                heartRates.clear();
                for (byte b : d) {
                    heartRates.add(new LDHeartRateRecord(b & 0xff));
                }
                break;
            case 0x14:
                if (d.length >= 3) {
                    currentSport = new LDSportRecord(2000 + (d[0] & 0xff), d[1] & 0xff, d[2] & 0xff);
                    for (int i = 3; i + 4 < d.length; i += 5) {
                        currentSport.getSportRecordItems().add(new LDSportRecord.LDSportRecordItem(d[i] & 0xff,
                                ((d[i + 1] & 0xff) << 8) | (d[i + 2] & 0xff), ((d[i + 3] & 0xff) << 8) | (d[i + 4] & 0xff)));
                    }
                }
                break;
            case 0x15:
                synchronized (heartRateLock) {
                    heartRate = d.length > 0 ? d[0] & 0xff : 0;
                    heartRateAnswered = true;
                    heartRateLock.notifyAll();
                }
                return;
            default:
                return;
        }
        if (pending != null && (pending[0] & 0xff) == cmd) {
            nextSync();
        }
    }

    private static LDSleepRecord sleep(byte[] d) {
        if (d.length < 2) {
            return null;
        }
        LDSleepRecord record = new LDSleepRecord(d[0] & 0xff, d[1] & 0xff);
        LDSleepRecord.LDSleepStatus[] states = LDSleepRecord.LDSleepStatus.values();
        for (int i = 2; i + 4 < d.length; i += 5) {
            int state = d[i + 4] & 0xff;
            record.getSleepRecordItems().add(new LDSleepRecord.LDSleepRecordItem(d[i], d[i + 1], d[i + 2], d[i + 3],
                    state < states.length ? states[state] : LDSleepRecord.LDSleepStatus.SLEEP_STATUS_AWAKE));
        }
        return record;
    }
}
