/*
 * Runnable that calls startSaving with the stored path on the audioRecorder of the
 * HrmeasureAudioThread passed at construction.
 */
package com.sellarel.mcloud.background.fetalheart;

class PathSaveTask implements Runnable {
	private final String path;

	PathSaveTask(HrmeasureAudioThread hrmeasureAudioThread, String path) {
		this.thread = hrmeasureAudioThread;
		this.path = path;
	}

	final HrmeasureAudioThread thread;

	@Override
	public void run() {
		thread.audioRecorder.startSaving(path);
	}
}
