/*
 * Zips the files of one folder into a flat archive and extracts an archive into a directory. Both
 * directions stream through the 8 KB buffer in copy.
 */
package com.brarivik.base_module.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩 / 解压
 */
public class ToolsZip {

	/**
	 * 把文件夹里的文件压缩到 zipFilePath（条目名为文件名）
	 */
	public static void ZipFolder(String srcFolderPath, String zipFilePath) throws IOException {
		File folder = new File(srcFolderPath);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
			// A plain file path is zipped as itself. Only direct children that are files are
			// added, so subfolders are skipped and entry names carry no folder. If listing fails,
			// the archive is still created, empty.
			File[] files = folder.isDirectory() ? folder.listFiles() : new File[]{folder};
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (file.isFile()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					try (InputStream in = new FileInputStream(file)) {
						copy(in, zip);
					}
					zip.closeEntry();
				}
			}
		}
	}

	/**
	 * 解压到 outPathString
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
		File outDir = new File(outPathString);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFileString))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(outDir, entry.getName());
				// Entries whose canonical path does not begin with the output directory's path are
				// skipped and not written.
				if (!out.getCanonicalPath().startsWith(outDir.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Creates the folders that a file entry names but that have no entry of their own.
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					copy(zip, os);
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Stops at the end of the current entry, where ZipInputStream returns -1.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
