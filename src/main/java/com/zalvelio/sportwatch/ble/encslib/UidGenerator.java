/*
 * Singleton that hands out increasing integer ids, starting at 1.
 */
package com.zalvelio.sportwatch.ble.encslib;

import java.util.concurrent.atomic.AtomicInteger;

public final class UidGenerator{
	private static UidGenerator instance;
	private AtomicInteger counter = new AtomicInteger(1);
	private UidGenerator() {}
	
	public static UidGenerator getInstance() {
		if(instance == null) {
			instance = new UidGenerator();
		}
		return instance;
	}
	
	public final int nextId() {
		// getAndIncrement returns the current value and then adds one, so the first call yields 1
		// and the second yields 2.
		return counter.getAndIncrement();
	}
}
