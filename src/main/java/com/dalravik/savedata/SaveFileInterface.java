package com.dalravik.savedata;

/**
 * A text file that measurement data is saved to.
 */
public interface SaveFileInterface {
	boolean isFileCreated();

	void write(String ss);

	void close();

	/**
	 * A count that callers can also overwrite through setWritedNumbers.
	 */
	int getWritedNumbers();

	void setWritedNumbers(int writedNumbers);
}
