package com.sellarel.mcloud.background.fetalheart;

/**
 * Runs the recorder's startRecording on the thread that runs this task, until it is stopped.
 */
class RecordingTask implements Runnable {
	final HrmeasureAudioThread thread;

	RecordingTask(HrmeasureAudioThread hrmeasureAudioThread) {
		this.thread = hrmeasureAudioThread;
	}

	@Override
	public void run() {
		// audioRecorder is read when run() starts, not when the task is built.
		thread.audioRecorder.startRecording();
	}
}
