package com.dallavan.hcn.pub.stub;


import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a meter plugged into the headset jack (the audio-jack modem devices: ear thermometer,
 * blood-sugar meter, fetal Doppler), test scope, on Robolectric's audio shadows. It replaces the
 * device behind the microphone: what the app records comes from here (ShadowAudioRecord's source).
 * <ul>
 * <li>{@link #plugIn()}: the headset is in (AudioManager, ACTION_HEADSET_PLUG) and the microphone hears this device.</li>
 * <li>{@link #answer(int...)}: each time the app plays a command (an AudioTrack write), the next answer is
 * sent: the frame bytes given (seven 0xaa, 0xab, length, packet, checksum, 0x7e added here) as two-frequency
 * pulses, a 0 bit one half wave of 40 samples, a 1 bit two of 20. The stand-in does not decode what the app
 * plays: answers go out in the order they were given.</li>
 * <li>{@link #stream(short[])}: samples the microphone hears from now on (e.g. a heartbeat sound).</li>
 * </ul>
 * Between signals the microphone hears silence. Reads are paced at four times real time.
 */
public class AudioJackDeviceStandIn {

    private static final int SAMPLE_RATE = 44100;
    private static final int AMPLITUDE = 16000;

    private final ArrayDeque<short[]> answers = new ArrayDeque<>();
    private final ArrayDeque<Short> heard = new ArrayDeque<>();
    private final List<Integer> played = new ArrayList<>();

    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
            synchronized (heard) {
                played.add(data.length / 2);
                short[] answer = answers.poll();
                if (answer != null) {
                    for (short s : answer) {
                        heard.add(s);
                    }
                }
            }
        }
    };

    /** Queues the answer to the next command the app plays: a packet (type, function, status, data...). */
    public AudioJackDeviceStandIn answer(int... packet) {
        synchronized (heard) {
            answers.add(signal(frame(packet)));
        }
        return this;
    }

    /** The microphone hears these samples next. */
    public void stream(short[] samples) {
        synchronized (heard) {
            for (short s : samples) {
                heard.add(s);
            }
        }
    }

    /** How many commands the app has played so far. */
    public int commandsPlayed() {
        synchronized (heard) {
            return played.size();
        }
    }

    public void plugIn() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setWiredHeadsetOn(true);
        ShadowAudioTrack.addAudioDataListener(listener);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                synchronized (heard) {
                    // isBlocking is ignored. Every read fills all size samples, with silence where
                    // nothing is queued, whereas a non-blocking AudioRecord read returns only the
                    // samples already captured.
                    for (int i = 0; i < size; i++) {
                        Short s = heard.poll();
                        buffer[offset + i] = s == null ? 0 : s;
                    }
                }
                try {
                    Thread.sleep(Math.max(1, size * 1000L / SAMPLE_RATE / 4));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "meter"));
    }

    /** Takes the device away again (call after each test: the audio shadows are static). */
    public void unplug() {
        // Unlike a real unplug, no ACTION_HEADSET_PLUG with state 0 goes out, and AudioManager
        // still reports a wired headset on.
        ShadowAudioTrack.removeAudioDataListener(listener);
        ShadowAudioRecord.clearSource();
    }

    /** A frame of the meters: seven 0xaa, 0xab, length, packet, checksum (0xff XOR packet), 0x7e. */
    public static byte[] frame(int... packet) {
        byte[] frame = new byte[packet.length + 11];
        int check = 0xff;
        for (int i = 0; i < 7; i++) {
            frame[i] = (byte) 0xaa;
        }
        frame[7] = (byte) 0xab;
        frame[8] = (byte) packet.length;
        for (int i = 0; i < packet.length; i++) {
            frame[9 + i] = (byte) packet[i];
            check ^= packet[i] & 0xff;
        }
        frame[9 + packet.length] = (byte) check;
        frame[10 + packet.length] = 0x7e;
        return frame;
    }

    /** Two-frequency pulses of the bytes, most significant bit first, with silence around them. */
    public static short[] signal(byte[] bytes) {
        List<Short> out = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            out.add((short) 0);
        }
        int sign = 1;
        for (byte b : bytes) {
            for (int bit = 7; bit >= 0; bit--) {
                int halves = ((b >> bit) & 1) == 1 ? 2 : 1;
                for (int h = 0; h < halves; h++) {
                    int width = 40 / halves;
                    for (int k = 0; k < width; k++) {
                        out.add((short) (sign * AMPLITUDE * Math.sin(Math.PI * (k + 0.5) / width)));
                    }
                    sign = -sign;
                }
            }
        }
        for (int i = 0; i < 400; i++) {
            out.add((short) 0);
        }
        short[] samples = new short[out.size()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = out.get(i);
        }
        return samples;
    }
}
