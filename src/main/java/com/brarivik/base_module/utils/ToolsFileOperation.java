/*
 * Static java.io helpers for the app root and folders, recursive deletion, writing bytes or UTF-8
 * text, and reading an ECG text file into a list of first-column values. The write methods pass
 * IOException to the caller.
 */
package com.brarivik.base_module.utils;

import com.brarivik.base_module.ConstantLocalFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 */
public class ToolsFileOperation {

	/**
	 * 应用根目录（外部存储 brarivik/paxz），不存在时创建
	 */
	public static String obtainAppRootPath() {
		File root = new File(ConstantLocalFile.OA_SD_ROOT);
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getAbsolutePath();
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, which ends the recursion; children go first
		// because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	public static void createFileWithByte(String path, byte[] bytes) throws IOException {
		// Creates or truncates the file; its parent directory must already exist.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
		}
	}

	public static void saveFile(String path, String content) throws IOException {
		createFileWithByte(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 读取心电数据文件：每行一个值（逗号分隔的取第一列），空行跳过
	 */
	public static List<String> readEcgFile(String path) {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				int comma = line.indexOf(',');
				// The trimmed line "0.82,12" yields "0.82"; a line starting with a comma yields an
				// empty string.
				lines.add(comma < 0 ? line : line.substring(0, comma));
			}
		} catch (IOException e) {
			// Read errors are only printed, and the caller gets the lines read before the failure.
			e.printStackTrace();
		}
		return lines;
	}
}
