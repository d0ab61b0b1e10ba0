package com.sellarel.mcloud.background.abHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帧解码.
 * <p>
 * The mCloud devices answer in the frame their commands are sent in (see BluetoothUtils, BPData):
 * preamble bytes 0xAA, start byte 0xAB, length L, L body bytes, checksum (0xFF XORed with every
 * body byte), end byte 0x7E. The body is the command byte (the low nibble is the command number),
 * then for most devices the status byte and the payload. The status byte carries the packet state
 * in its low nibble and the result code in its high nibble. The oximeter (device 2) puts a one-byte
 * packet number before the status, the oxygen ring (device 200) a three-byte one, as its own
 * requests do.
 * <p>
 * A frame cut off at the end of one read is kept per device number and completed by the next read.
 */
public class Decode {

	/**
	 * This holds the unfinished frame per device number; it is taken out before parsing and put
	 * back after, always under its lock.
	 */
	private static final Map<Integer, byte[]> pending = new HashMap<Integer, byte[]>();

	/**
	 * Only the first length bytes of raw are read. The result is an empty array, never null, when
	 * no whole frame is found.
	 */
	public static Reply[] decode(byte[] raw, int length, int device) {
		byte[] data;
		synchronized (pending) {
			byte[] head = pending.remove(device);
			int headLength = head == null ? 0 : head.length;
			data = new byte[headLength + length];
			if (head != null) {
				System.arraycopy(head, 0, data, 0, headLength);
			}
			System.arraycopy(raw, 0, data, headLength, length);
		}
		List<Reply> replies = new ArrayList<Reply>();
		int i = 0;
		while (i < data.length) {
			// a frame starts at 0xAB, after its preamble or at the start of the data
			if ((data[i] & 0xFF) != 0xAB || (i > 0 && (data[i - 1] & 0xFF) != 0xAA)) {
				i++;
				continue;
			}
			// A frame with body length L spans L + 4 bytes from 0xAB: with L = 3 at i = 0, data
			// needs at least 7 bytes.
			if (i + 1 >= data.length || i + 1 + (data[i + 1] & 0xFF) + 2 >= data.length) {
				// incomplete: keep it, with its preamble, for the next read
				int start = i;
				// This walks back over the 0xAA run, so the kept tail starts with its preamble and
				// passes the preamble check on the next read.
				while (start > 0 && (data[start - 1] & 0xFF) == 0xAA) {
					start--;
				}
				byte[] tail = new byte[data.length - start];
				System.arraycopy(data, start, tail, 0, tail.length);
				synchronized (pending) {
					pending.put(device, tail);
				}
				// Nothing after an unfinished frame is parsed in this call.
				break;
			}
			int bodyLength = data[i + 1] & 0xFF;
			int body = i + 2;
			// The checksum is 0xFF XORed with each body byte: body 01 02 gives 0xFC.
			int check = 0xFF;
			for (int j = body; j < body + bodyLength; j++) {
				check ^= data[j] & 0xFF;
			}
			// An empty body, a wrong checksum or a missing end byte means this 0xAB is treated as
			// no frame, and scanning resumes one byte on.
			if (bodyLength == 0 || check != (data[body + bodyLength] & 0xFF) || (data[body + bodyLength + 1] & 0xFF) != 0x7E) {
				i++;
				continue;
			}
			replies.add(toReply(data, body, bodyLength, device));
			i = body + bodyLength + 2;
		}
		return replies.toArray(new Reply[0]);
	}

	private static Reply toReply(byte[] data, int body, int bodyLength, int device) {
		Reply reply = new Reply();
		reply.command = data[body] & 0x0F;
		// The packet number is 3 bytes for device 200, 1 for device 2 and none otherwise, read
		// big-endian, so 01 02 03 gives 66051.
		int numberLength = device == 200 ? 3 : (device == 2 ? 1 : 0);
		int p = body + 1;
		for (int k = 0; k < numberLength && p < body + bodyLength; k++, p++) {
			reply.number = (reply.number << 8) | (data[p] & 0xFF);
		}
		// A body holding only the command byte, or the command and packet number, leaves status 0.
		if (p < body + bodyLength) {
			reply.status = data[p++] & 0xFF;
		}
		// Only the low nibble is split out; the result code stays inside status.
		reply.packgetState = reply.status & 0x0F;
		// Everything after the status is payload, and it may be empty.
		reply.detail = new byte[body + bodyLength - p];
		System.arraycopy(data, p, reply.detail, 0, reply.detail.length);
		return reply;
	}

	/**
	 * Biased cross-correlation r[k] = sum(x[n + k] * y[n]) / N over the zero-padded inputs, worked
	 * out with a radix-2 FFT (N must be a power of two). The result is written into x, which is
	 * returned, so x[0] holds the zero-lag value afterwards.
	 */
	public static double[] biasedXcorr(double[] x, double[] y) {
		// y must be as long as x.
		int n = x.length;
		double[] xr = x.clone();
		double[] xi = new double[n];
		double[] yr = y.clone();
		double[] yi = new double[n];
		fft(xr, xi, false);
		fft(yr, yi, false);
		// X * conj(Y)
		for (int k = 0; k < n; k++) {
			double re = xr[k] * yr[k] + xi[k] * yi[k];
			double im = xi[k] * yr[k] - xr[k] * yi[k];
			xr[k] = re;
			xi[k] = im;
		}
		fft(xr, xi, true);
		// The inverse transform is left unscaled, so the first division by n completes it and the
		// second is the 1/N of the biased estimate.
		for (int k = 0; k < n; k++) {
			x[k] = xr[k] / n / n;
		}
		return x;
	}

	/**
	 * This is an in-place iterative radix-2 transform, so n must be a power of two. inverse flips
	 * the twiddle sign and does not divide by n.
	 */
	private static void fft(double[] re, double[] im, boolean inverse) {
		int n = re.length;
		// This is a bit-reversal permutation: for n = 8, i = 1 (001) swaps with j = 4 (100).
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double angle = 2 * Math.PI / len * (inverse ? 1 : -1);
			double wr = Math.cos(angle);
			double wi = Math.sin(angle);
			for (int i = 0; i < n; i += len) {
				double cr = 1;
				double ci = 0;
				for (int j = 0; j < len / 2; j++) {
					int a = i + j;
					int b = a + len / 2;
					double br = re[b] * cr - im[b] * ci;
					double bi = re[b] * ci + im[b] * cr;
					re[b] = re[a] - br;
					im[b] = im[a] - bi;
					re[a] += br;
					im[a] += bi;
					// The twiddle is advanced by multiplying with (wr, wi), instead of calling cos
					// and sin for each butterfly.
					double t = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = t;
				}
			}
		}
	}
}
