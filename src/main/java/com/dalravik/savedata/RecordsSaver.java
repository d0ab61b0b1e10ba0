/*
 * Appends test results to a single text file per measure type under a myTest directory, reusing
 * any existing file there whose name starts with that type. The constructor checks the results
 * flag, sets the static fileName to the measure type and calls createFileToMemory. That method
 * picks the directory, finds or names the file, opens an appending writer in dos and records the
 * file in saveFile. write and close use dos, and getRecordFile returns the chosen file, which is
 * null when none was picked.
 */
package com.dalravik.savedata;

import android.os.Environment;
import android.os.StatFs;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 测试结果保存，结果追加写入以测量类型命名的文件
 */
public class RecordsSaver implements SaveFileInterface {

	private static final String TAG = "RecordsSaver";
	/**
	 * Static and set to the measure type on each enabled construction, so all instances share the
	 * latest value.
	 */
	private static String fileName;
	private boolean fileCreated = false;
	private int writedNumbers = 0;
	private OutputStreamWriter dos = null;
	private File saveFile = null;
	private boolean shouldCreateFile = false;

	public RecordsSaver() {
		shouldCreateFile = AudioConfigurations.isRecordResultsToSD();
		if (shouldCreateFile){
			//测量类型同文件名，便于区分  
			fileName = AudioConfigurations.getMeasureType();
			createFileToMemory();
		}
	}

	// 获取手机内部剩余存储空间
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 创建保存数据文件. 
	 * FileOutputStream(file, true)设定在原有基础上增加，
	 * 但是如果此文件已经被删除，就需要重新创建新的文件
	 * 在查找过程只要检索到了此文件，事情就结束，否者就创建
	 */
	private void createFileToMemory() {
		// Stays null when no directory qualifies; then no writer is opened and getRecordFile
		// returns null.
		File file = null;
		File rootFile = Environment.getExternalStorageDirectory();
		// 如果SDcard存在，向SDcard写文件
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File saveDataFiles = new File(rootFile, "/myTest/");
			if (!saveDataFiles.exists()) {
				saveDataFiles.mkdirs();
			}
			// listFiles may return null, so each scan loop checks allDir before indexing it.
			File[] allDir = saveDataFiles.listFiles();
			//查找文件，如果文件存在，就跳出循环，并拿出当时的创建的文件，
			for (int i = 0; allDir != null && i < allDir.length; i++) {
				// Prefix match: for type "BloodSugarMachine", "BloodSugarMachine.txt" and
				// "BloodSugarMachine_2.txt" both qualify, and the first one in listing order is
				// reused.
				if (allDir[i].getName().startsWith(fileName)) {
					fileCreated = true;
					file = allDir[i];
					break;
				}
			}
			if (false == fileCreated) {
				file = new File(saveDataFiles, fileName + ".txt");
				// Set before any stream exists; the catch further down resets it if the open
				// fails.
				fileCreated = true;
				AudioUtils.printInfo(TAG, "create file: " + "/myTest/" + fileName + ".txt");
			}
		}
		// SDcard不存在，向模拟sdcard写文件 
		else if (getAvailableInternalMemorySize() > 1e8) {
			boolean canWrite = false;
			File mntFile = rootFile.getParentFile();
			File[] mntFiles = mntFile.listFiles();
			// Unlike the audio saver, the loop stops at the first name match even when that entry
			// can't be written, leaving canWrite false so the disk search runs.
			for (int i = 0; i < mntFiles.length; i++) {
				if (mntFiles[i].getName().contains("sdcard") || mntFiles[i].getName().contains("internal")) {
					if (mntFiles[i].canWrite()) {
						canWrite = true;
						File saveDataFiles = new File(mntFiles[i], "/myTest/");
						if (!saveDataFiles.exists()) {
							saveDataFiles.mkdirs();
						}

						File[] allDir = saveDataFiles.listFiles();
						for (int j = 0; allDir != null && j < allDir.length; j++) {
							if (allDir[j].getName().startsWith(fileName)) {
								fileCreated = true;
								file = allDir[j];
								break;
							}
						}
						if (false == fileCreated) {
							file = new File(saveDataFiles, fileName + ".txt");
							fileCreated = true;
						}
					}
					// This break runs for any matching entry, writable or not.
					break;
				}
			}

			// 如果没有找到可写的sdcard，就在根目录下含disk的目录中写数据
			if (false == canWrite) {
				mntFiles = Environment.getRootDirectory().getParentFile().listFiles();
				for (int i = 0; i < mntFiles.length; i++) {
					if (mntFiles[i].getName().contains("disk")) {
						if (mntFiles[i].canWrite()) {	
							
							File saveDataFiles = new File(mntFiles[i], "/myTest/");
							if (!saveDataFiles.exists()) {
								saveDataFiles.mkdirs();
							}

							File[] allDir = saveDataFiles.listFiles();
							for (int q = 0; allDir != null && q < allDir.length; q++) {
								if (allDir[q].getName().startsWith(fileName)) {
									fileCreated = true;
									file = allDir[q];
									break;
								}
							}
							if (false == fileCreated) {
								file = new File(saveDataFiles, fileName + ".txt");
								fileCreated = true;
							}
						}
						break;
					}
				}
			}

		} else {
			fileCreated = false;
		}

		// 创建数据流
		if (file != null) {
			try {
				// The true flag appends, so results from earlier runs stay and new text goes after
				// them, encoded with the platform default charset.
				dos = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file, true)));
			} catch (FileNotFoundException e) {
				fileCreated = false;
				e.printStackTrace();
			}
		}
		//测试结果文件  
		saveFile = file;
	}

	@Override
	public boolean isFileCreated() {
		// True only when results recording is enabled and a file was found or named and then
		// opened.
		return shouldCreateFile && fileCreated;
	}

	@Override
	public void write(String ss) {
		if (dos != null) {
			try {
				dos.write(ss);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close() {
		if (dos != null) {
			try {
				// Flushing pushes the buffered characters out before the writer is closed.
				dos.flush();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getWritedNumbers() {
		return writedNumbers;
	}

	@Override
	public void setWritedNumbers(int writedNumbers) {
		// This counter changes only here; write never updates it.
		this.writedNumbers = writedNumbers;
	}
	//获取测试文件  
	public File getRecordFile(){
		return saveFile;
	}

}
