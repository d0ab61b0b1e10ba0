package com.dalravik.decode;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 音频解码：把录到的信号还原成字节。
 * <p>
 * The meter answers in two-frequency pulses (F2F): the signal is a row of half waves of
 * alternating sign; a 0 bit is one wide half wave, a 1 bit two narrow ones of half that width.
 * The samples are smoothed twice (moving averages of the first and second window widths of
 * AudioConfigurations), cut into pulses where the sign changes (values within
 * AudioConstants.NOISE_FLOOR of zero keep the current pulse), and each pulse is narrow below the
 * short pulse threshold, wide up to the long one; a pulse longer than that is silence and ends the
 * burst. The bits of a burst, first bit first and most significant first in each byte, are packed
 * into bytes at the bit offset that puts the frame header on byte boundaries.
 */
public class AudioDecoder {

	private final File file;

	private final int[] window1;
	private final int[] window2;
	private int index1;
	private int index2;
	private int sum1;
	private int sum2;

	private int sign = 0;
	private int width = 0;
	private boolean halfOne = false;
	private final List<Integer> bits = new ArrayList<Integer>();

	/**
	 * @param file a text file of samples (as AudioDataSaver writes them) to decode, or null to
	 *             decode the samples handed to doDecode
	 */
	public AudioDecoder(File file) {
		this.file = file;
		// A width of at least 1 keeps the division and modulo below off zero.
		window1 = new int[Math.max(1, AudioConfigurations.getFirstSmoothWindowWidth())];
		window2 = new int[Math.max(1, AudioConfigurations.getSecondSmoothWindowWidth())];
	}

	/**
	 * Decodes the next samples (null: all samples of the file) and returns the bursts that ended in
	 * them; flush ends the current burst too.
	 */
	public List<AudioDecodeResult> doDecode(short[] samples, boolean flush) {
		List<AudioDecodeResult> results = new ArrayList<AudioDecodeResult>();
		if (samples == null) {
			// With no file this is empty, and only a flush can produce a result.
			samples = readFile();
		}
		for (short sample : samples) {
			step(smooth(sample), results);
		}
		if (flush) {
			endOfBurst(results);
		}
		return results;
	}

	private short[] readFile() {
		List<Short> values = new ArrayList<Short>();
		if (file != null) {
			try {
				Scanner scanner = new Scanner(new FileInputStream(file));
				// Anything except digits and minus separates numbers, so one sample per line
				// parses. Reading stops at the first token that is not an int.
				scanner.useDelimiter("[^-0-9]+");
				while (scanner.hasNextInt()) {
					values.add((short) scanner.nextInt());
				}
				scanner.close();
			} catch (IOException e) {
				// A missing file lands here, and only the samples read so far are decoded.
				e.printStackTrace();
			}
		}
		short[] samples = new short[values.size()];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = values.get(i);
		}
		return samples;
	}

	private int smooth(short sample) {
		// This is a running sum: the new sample is added and the one it replaces is subtracted.
		// Windows start as zeros, so early outputs are small. For example, 4000 after zeros in a
		// window of 4 gives 1000.
		sum1 += sample - window1[index1];
		window1[index1] = sample;
		index1 = (index1 + 1) % window1.length;
		int first = sum1 / window1.length;
		sum2 += first - window2[index2];
		window2[index2] = first;
		index2 = (index2 + 1) % window2.length;
		return sum2 / window2.length;
	}

	private void step(int value, List<AudioDecodeResult> results) {
		// Values inside the noise floor count as 0 and extend the current pulse instead of ending
		// it.
		int level = value > AudioConstants.NOISE_FLOOR ? 1 : (value < -AudioConstants.NOISE_FLOOR ? -1 : 0);
		// A sign of 0 means no burst is open. The first sample past the floor starts one.
		if (sign == 0) {
			if (level != 0) {
				sign = level;
				width = 1;
			}
			return;
		}
		if (level != 0 && level != sign) {
			pulse(width);
			sign = level;
			width = 1;
			return;
		}
		width++;
		// Near-zero samples also lengthen the pulse, so a silence longer than the long threshold
		// closes the burst.
		if (width > AudioConfigurations.getPulse_long_threshold()) {
			endOfBurst(results);
		}
	}

	private void pulse(int pulseWidth) {
		if (pulseWidth < AudioConfigurations.getPulse_short_threshold()) {
			// Two narrow pulses make one 1 bit, and halfOne marks that the first has been seen. A
			// wide pulse resets the pairing.
			if (halfOne) {
				bits.add(1);
			}
			halfOne = !halfOne;
		} else {
			halfOne = false;
			bits.add(0);
		}
	}

	private void endOfBurst(List<AudioDecodeResult> results) {
		// Bit offsets 0-7 are tried, and the first one whose bytes contain a frame start wins. For
		// example, 3 stray bits before the header give offset 3. Leftover bits fewer than 8 are
		// dropped.
		for (int offset = 0; offset < 8 && bits.size() - offset >= 8; offset++) {
			List<Short> bytes = new ArrayList<Short>();
			for (int i = offset; i + 8 <= bits.size(); i += 8) {
				int value = 0;
				for (int j = 0; j < 8; j++) {
					// Most significant bit first. For example, 1,0,1,0,1,0,1,0 gives 0xaa.
					value = (value << 1) | bits.get(i + j);
				}
				bytes.add((short) value);
			}
			if (AudioUtils.findStartofFrame(bytes) != -1) {
				results.add(new AudioDecodeResult(bytes));
				break;
			}
		}
		// State is reset even when no offset matched, so that burst yields no result.
		bits.clear();
		halfOne = false;
		sign = 0;
		width = 0;
	}
}
