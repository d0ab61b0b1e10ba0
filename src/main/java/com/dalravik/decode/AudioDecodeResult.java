package com.dalravik.decode;

import java.util.List;

/**
 * The byte values decoded from one burst of signal, aligned so that the frame header (seven 0xaa,
 * 0xab) falls on byte boundaries.
 */
public class AudioDecodeResult {
	/**
	 * Each entry is one byte value, 0-255.
	 */
	public final List<Short> details;

	public AudioDecodeResult(List<Short> details) {
		this.details = details;
	}
}
