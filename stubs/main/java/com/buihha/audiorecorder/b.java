package com.buihha.audiorecorder;

/**
 * Stand-in for the mp3 recorder library's sample ring buffer: the recorder writes samples with
 * a(...), the encoding thread takes them with read(...). When it is full, new samples are dropped.
 */
public class b {

	private final short[] ring;
	private int head;
	private int size;

	public b(int capacity) {
		ring = new short[capacity];
	}

	public synchronized int a(short[] samples, int count) {
		int n = Math.min(count, ring.length - size);
		for (int i = 0; i < n; i++) {
			ring[(head + size + i) % ring.length] = samples[i];
		}
		size += n;
		return n;
	}

	public synchronized int read(short[] out, int max) {
		int n = Math.min(max, size);
		for (int i = 0; i < n; i++) {
			out[i] = ring[(head + i) % ring.length];
		}
		head = (head + n) % ring.length;
		size -= n;
		return n;
	}
}
