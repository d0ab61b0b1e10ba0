package com.sellarel.mcloud.background.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A text log: one line per writeFile, appended to the file given to openFile. Before openFile,
 * lines are dropped.
 */
public class LogFile {

	private Writer writer;

	public synchronized void openFile(String path) {
		try {
			// Appends to an existing file. On failure the writer is left as it was.
			writer = new FileWriter(path, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void writeFile(String line) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(line);
			writer.write("\r\n");
			// Flushed for each line, so text reaches the file even if the process ends.
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
