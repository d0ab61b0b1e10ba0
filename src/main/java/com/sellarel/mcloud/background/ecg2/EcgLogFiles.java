/*
 * Keeps one shared set of six ECG log files in a timestamped folder on external storage. Only
 * logReceived writes anything, and it writes to the command log. Both folder creation and writing
 * return early while `enabled` is false; it starts false and nothing in this class sets it.
 */
package com.sellarel.mcloud.background.ecg2;

import android.os.Environment;

import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.background.util.TimeCodec;

import java.io.File;

public class EcgLogFiles {
	static EcgLogFiles instance;
	private LogFile reportLog = new LogFile();
	private LogFile startLog = new LogFile();
	private LogFile listLog = new LogFile();
	private LogFile connectLog = new LogFile();
	private LogFile isLog = new LogFile();
	private LogFile commandLog = new LogFile();
    private boolean enabled = false;
	private EcgLogFiles() {
		initLogFiles();
	}

	/**
	 * Creates the instance on the first call, which also runs initLogFiles once; later calls
	 * return that same object.
	 */
	public static EcgLogFiles getInstance() {
		if (instance != null)
			return instance;
		instance = new EcgLogFiles();
		return instance;
	}

	private void initLogFiles() {
        // Returning here skips mkdirs and every openFile call, so the LogFile objects are never
        // opened.
        if(!enabled) return;
		String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();

		String time = TimeCodec.formatFolderTime(System.currentTimeMillis());
		// The folder is named from the current time when the instance is built, so each new
		// instance logs into a fresh folder.
		String fullPath = basePath + "/ecg_log/" + time + "/";

		String reportPath = fullPath + "report.txt";
		String connectPath = fullPath + "connect.txt";
		String listPath = fullPath + "list.txt";
		String startPath = fullPath + "start.txt";
	    String commandPath = fullPath + "command.txt";
	    String isPath = fullPath + "is.txt";
		File file = new File(fullPath);
		file.mkdirs();

		reportLog.openFile(reportPath);
		connectLog.openFile(connectPath);
		startLog.openFile(startPath);
		listLog.openFile(listPath);
		commandLog.openFile(commandPath);
		isLog.openFile(isPath);
	}

	
	public void logReceived(String str) {
	    if(!enabled) return;
		String time = TimeCodec.formatLogTime(System.currentTimeMillis());
		// Each line is the formatted time, a tab, "recv", a tab, then the given text.
		commandLog.writeFile(time + "\t" + "recv\t" + str);
	}
}
