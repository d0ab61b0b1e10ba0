package com.sellarel.mcloud.background.fetalheart;

/**
 * Runs the recorder's waveLoop on the thread that runs this task, until it is stopped.
 */
class WaveTask implements Runnable {
	final HrmeasureAudioThread thread;

	WaveTask(HrmeasureAudioThread hrmeasureAudioThread) {
		this.thread = hrmeasureAudioThread;
	}

	@Override
	public void run() {
		// audioRecorder is read when run starts, not when the task is built, so it must be set by
		// then.
		thread.audioRecorder.waveLoop();
	}
}
