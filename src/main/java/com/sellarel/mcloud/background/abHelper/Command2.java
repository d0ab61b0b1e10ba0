/*
 * A request queued for ClientWorker: a command code, an optional payload, and an urgent flag that
 * routes it to the priority queue.
 */
package com.sellarel.mcloud.background.abHelper;

public class Command2 {

	public int command;
	public byte[] data;
	public boolean urgent = false;

	public Command2(int command, byte[] data) {
		this.command = command;
		this.data = data;
		this.urgent = false;
	}

	public Command2(int command, byte[] data, boolean urgent) {
		this.command = command;
		this.data = data;
		this.urgent = urgent;
	}

}
