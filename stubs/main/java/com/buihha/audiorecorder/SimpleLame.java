package com.buihha.audiorecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the mp3 recorder library's LAME binding (SimpleLame, a JNI wrapper of libmp3lame
 * that the tree lacks). It hands the encoding on to jump3r, the Java port of LAME: a(...) sets the
 * encoder up (input rate, channels, output rate, bit rate in kbit/s), encode(...) turns 16-bit
 * samples into mp3 frames, flush(...) gives the last ones.
 */
public class SimpleLame {

	private static LameEncoder encoder;
	private static final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public static synchronized void a(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
		AudioFormat source = new AudioFormat(inSampleRate, 16, outChannel, true, false);
		// Output here is always mono and outSampleRate is ignored; LAME itself resamples to the
		// requested output rate.
		encoder = new LameEncoder(source, outBitrate, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		pending.reset();
	}

	/** Encodes count samples; returns the number of mp3 bytes put into mp3buf. */
	public static synchronized int encode(short[] samples, int count, byte[] mp3buf) {
		ByteBuffer pcm = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
		pcm.asShortBuffer().put(samples, 0, count);
		byte[] bytes = pcm.array();
		int chunk = encoder.getPCMBufferSize();
		byte[] out = new byte[encoder.getMP3BufferSize()];
		for (int off = 0; off < bytes.length; off += chunk) {
			int n = encoder.encodeBuffer(bytes, off, Math.min(chunk, bytes.length - off), out);
			pending.write(out, 0, n);
		}
		return drain(mp3buf);
	}

	public static synchronized int flush(byte[] mp3buf) {
		byte[] out = new byte[encoder.getMP3BufferSize()];
		pending.write(out, 0, encoder.encodeFinish(out));
		return drain(mp3buf);
	}

	public static synchronized void close() {
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
	}

	private static int drain(byte[] mp3buf) {
		byte[] all = pending.toByteArray();
		int n = Math.min(all.length, mp3buf.length);
		System.arraycopy(all, 0, mp3buf, 0, n);
		pending.reset();
		pending.write(all, n, all.length - n);
		return n;
	}
}
