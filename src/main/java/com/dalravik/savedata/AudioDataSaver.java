/*
 * Writes audio data as text to a new file on device storage, but only when the configuration asks
 * for recorded waves. The constructor does all setup. It reads the device model, checks the config
 * flag, picks a suffix from the measure type and calls createFileToMemory, which sets dos and
 * fileCreated. After that, callers pass strings to write and must call close to flush the buffered
 * stream. While dos is null, because no file was opened, write and close do nothing.
 */
package com.dalravik.savedata;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 音频数据的保存，每次程序运行，输出一个文件，文件名含有时间和标记
 * 
 */
public class AudioDataSaver implements SaveFileInterface{

	private final String TAG = "AudioDataSaver";
	private String mobileTypeName = "";
	/**
	 * Static, so every instance shares one suffix; when neither measure type matches, the value
	 * left by an earlier instance is kept.
	 */
	private static String fileName;
	/**
	 * Only the setter changes this counter; write leaves it alone.
	 */
	private int writedNumbers = 0;
	private boolean fileCreated = false;
	private DataOutputStream dos = null;
	private boolean shouldCreateFile = false;

	// 在创建AudioDataSaver对象时，需要获取一些信息
	public AudioDataSaver() {
		mobileTypeName = getMobileTyprName();
		//是否要将音频数据输出到文件  
		shouldCreateFile = AudioConfigurations.isRecordWavesToSD();
		
		// No file is opened when the flag is off, so dos stays null and each write is dropped.
		if (shouldCreateFile) {
			//音频数据输出文件名  
			if (AudioConfigurations.getMeasureType() == "EarTemperatureMachine"){
				fileName = "_ETM";
			}
			else if(AudioConfigurations.getMeasureType() == "BloodSugarMachine"){
				fileName = "_BSM";
			}	
			createFileToMemory();
		}
	}

	//获取手机型号   
	private String getMobileTyprName() {
		return Build.MODEL;
	}

	// 获取手机内部剩余存储空间
	private long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are the product of available blocks and block size, for example 25000 blocks
		// of 4096 bytes gives 102400000.
		return availableBlocks * blockSize;
	}
	/**
	 * 创建保存数据文件.
	 * 
	 * 依次查找可写的存储目录，在其中的/myTest/data下创建文件
	 */
	private void createFileToMemory() {
		try {
			File file = null;
			// Spaces and dashes become underscores, so model "Pixel 4-A" with suffix "_ETM" gives
			// "Pixel_4_A_<MM_dd_HH_mm_ss>_ETM.txt".
			String typeName = mobileTypeName.replaceAll(" ", "_");
			typeName = typeName.replaceAll("-", "_");
			String fiName = typeName + "_" + getCurrentTime() + fileName + ".txt";
			File rootFile = Environment.getExternalStorageDirectory();
			// 如果SDcard存在，向SDcard写文件
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File saveDataFiles = new File(rootFile, "/myTest/data");
				if (!saveDataFiles.exists()) {
					saveDataFiles.mkdirs();
				}
				file = new File(saveDataFiles, fiName);
			}
			// SDcard不存在，向模拟sdcard写文件
			else if (getAvailableInternalMemorySize() > 1e8) {
				boolean canWrite = false;
				// Scans the parent of the external storage directory, and the first entry whose
				// name contains "sdcard" or "internal" and can be written wins.
				File mntFile = rootFile.getParentFile();
				File[] mntFiles = mntFile.listFiles();
				for (int i = 0; i < mntFiles.length; i++) {
					if (mntFiles[i].getName().contains("sdcard") || mntFiles[i].getName().contains("internal")) {
						File onceFile = new File(mntFile, "/" + mntFiles[i].getName());
						if (onceFile.canWrite()) {
							canWrite = true;
							File saveDataFiles = new File(onceFile, "/myTest/data");
							if (!saveDataFiles.exists()) {
								saveDataFiles.mkdirs();
							}
							file = new File(saveDataFiles, fiName);
							break;
						}
					}
				}
				// 如果没有找到可写的sdcard，就在根目录下含disk的目录中写数据
				if (false == canWrite) {
					mntFile = Environment.getRootDirectory().getParentFile();
					mntFiles = mntFile.listFiles();
					for (int i = 0; i < mntFiles.length; i++) {
						if (mntFiles[i].getName().contains("disk")) {
							File onceFile = new File(mntFile, "/" + mntFiles[i].getName());
							if (onceFile.canWrite()) {
								File saveDataFiles = new File(onceFile, "/myTest/data");
								if (!saveDataFiles.exists()) {
									saveDataFiles.mkdirs();
								}
								file = new File(saveDataFiles, fiName);
								break;
							}
						}
					}
				}
			} else {
				fileCreated = false;
			}
			// 创建数据流
			if (file != null) {
				// FileOutputStream is opened without append, so each run starts a fresh file, and
				// the timestamp in the name keeps runs apart.
				dos = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(file)));
				fileCreated = true;					
				AudioUtils.printInfo(TAG, "create file: " + "/myTest/data/" + fiName);
			} else {
				fileCreated = false;
			}

		} catch (IOException e) {
			// A failed open leaves dos null and fileCreated false, so isFileCreated reports false
			// and later writes are skipped.
			fileCreated = false;
			e.printStackTrace();
		}
	}

	// 获取当前时间，简写
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("MM_dd_HH_mm_ss");

		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	@Override
	public boolean isFileCreated() {
		// True only when the config asked for a file and the stream really opened.
		return shouldCreateFile && fileCreated;
	}

	@Override
	public void write(String ss) {
		if (dos != null) {
			try {
				// Bytes use the platform default charset, and an IO error is printed, not thrown.
				dos.write(ss.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}			
	}

	@Override
	public void close() {
		if (dos != null) {
			try {
				// Flushing first pushes the buffered bytes into the file before the stream is
				// closed.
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
		 this.writedNumbers = writedNumbers;	
	}

}
