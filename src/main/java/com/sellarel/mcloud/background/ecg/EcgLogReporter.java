/*
 * Writes timestamped, tab-separated diagnostic lines for the ECG link into six text files under a
 * per-session folder on external storage. Callers reach it through one lazily created shared
 * instance. The constructor opens the files once, and each log method appends one line to one of
 * them. File creation and every write happen only while enabled is true; as it is initialised to
 * false, every call returns at once.
 */
package com.sellarel.mcloud.background.ecg;

import android.os.Environment;

import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.background.util.TimeCodec;

import java.io.File;

public class EcgLogReporter {

	static EcgLogReporter instance;

	private LogFile reportLog = new LogFile();
	private LogFile monitorLog = new LogFile();
	private LogFile listLog = new LogFile();
	private LogFile connectLog = new LogFile();
	private LogFile isLog = new LogFile();
	private LogFile commandLog = new LogFile();
	private boolean enabled = false;

	private EcgLogReporter() {
		createLogFiles();
	}

	private void createLogFiles() {
		if (!enabled) {
			return;
		}

		// The folder is the external-storage root, then ecg_log, then a TimeCodec timestamp, so
		// each new instance gets its own folder; mkdirs must run before the files inside it are
		// opened.
		String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String time = TimeCodec.formatDirTime(System.currentTimeMillis());

		String dir = sdCardPath + "/ecg_log/" + time + "/";
		String reportFile = dir + "report.txt";
		String connectFile = dir + "connect.txt";
		String startFile = dir + "start.txt";
		String listFile = dir + "list.txt";

		String commandFile = dir + "command.txt";
		String isFile = dir + "is.txt";

		new File(dir).mkdirs();

		reportLog.openFile(reportFile);
		connectLog.openFile(connectFile);
		// The monitor log goes to start.txt rather than a file named after it.
		monitorLog.openFile(startFile);
		listLog.openFile(listFile);

		commandLog.openFile(commandFile);

		isLog.openFile(isFile);

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; EcgProtocal
	 * fetches it while initialising its fields.
	 */
	public static EcgLogReporter getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new EcgLogReporter();
		return instance;
	}

	public void logCommandRecv(String content) {
		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		commandLog.writeFile(time + "\t" + "recv" + "\t" + content);
	}

	public void logCommandSend(String content) {
		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		commandLog.writeFile(time + "\t" + "send" + "\t" + content);
	}

	public void logConnect(String content) {
		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		connectLog.writeFile(time + "\t" + content);
	}

	public void logFileContent(String content) {
		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		listLog.writeFile(time + "\t" + content);
	}

	/**
	 * Shares command.txt with the send and recv methods, with the numeric state in the second
	 * column where they write recv or send.
	 */
	public void logInputStream(String content, int state) {
		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		commandLog.writeFile(time + "\t" + state + "\t" + content);
	}

	public void logMonitor(String content) {

		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		monitorLog.writeFile(time + "\t" + content);
	}

	public void logReport(String content) {
		if (!enabled) {
			return;
		}

		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		reportLog.writeFile(time + "\t" + content);
	}
}
