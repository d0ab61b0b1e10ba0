package com.sellarel.mcloud.background.fetalheart;

/**
 * Runs the recorder's rateLoop on the thread that runs this task, until it is stopped.
 */
class ProcessingTask implements Runnable {
	final HrmeasureAudioThread thread;

	ProcessingTask(HrmeasureAudioThread hrmeasureAudioThread) {
		this.thread = hrmeasureAudioThread;
	}

	@Override
	public void run() {
		// audioRecorder is read when run() starts, not when the task is built.
		thread.audioRecorder.rateLoop();
	}
}
