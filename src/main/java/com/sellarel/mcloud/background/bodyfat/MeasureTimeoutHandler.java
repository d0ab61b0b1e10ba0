package com.sellarel.mcloud.background.bodyfat;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.abHelper.Reply;

/**
 * Reports a weighing that stopped sending data: after an empty real-time frame no weight came in
 * time, so the worker passes on a failed real-time reply (command 3, status -1).
 */
class MeasureTimeoutHandler extends Handler {
	private final BFWorker worker;

	MeasureTimeoutHandler(BFWorker worker) {
		this.worker = worker;
	}

	/**
	 * Every message gives the same reply, whatever its what, and it runs on the looper of the
	 * thread that built the handler.
	 */
	@Override
	public void handleMessage(Message msg) {
		Reply reply = new Reply();
		reply.command = 3;
		reply.status = -1;
		reply.detail = "measure time out".getBytes();
		worker.onNextOperation(reply);
	}
}
