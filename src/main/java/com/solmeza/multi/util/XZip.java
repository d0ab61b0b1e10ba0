/*
 * Writes a file or folder tree into one zip archive. Entries are named by their path relative to
 * the source's parent, so the source folder itself is the top entry. A listener set through OnZip
 * hears onFinish after the archive is closed. A failure throws out of ZipFolder instead, and the
 * listener is not called.
 */
package com.solmeza.multi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把日志目录压缩成一个 zip 文件
 */
public class XZip {

    public interface Zip {
        void onFinish();
    }

    private Zip zip;

    public void OnZip(Zip zip) {
        this.zip = zip;
    }

    public void ZipFolder(String srcFilePath, String zipFilePath) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        try {
            File src = new File(srcFilePath);
            // For a source with no parent the base is empty, and names keep the full path minus
            // its leading slash.
            addEntry(out, src.getParentFile() == null ? "" : src.getParentFile().getAbsolutePath(), src);
        } finally {
            out.close();
        }
        if (zip != null) {
            zip.onFinish();
        }
    }

    private void addEntry(ZipOutputStream out, String base, File file) throws IOException {
        // For example, base /a and file /a/log/x.txt give the entry name log/x.txt.
        String name = file.getAbsolutePath().substring(base.length()).replaceFirst("^/", "");
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Directories get their own entry ending in /, so empty folders survive in the
            // archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, base, child);
                }
            }
        } else if (file.exists()) {
            out.putNextEntry(new ZipEntry(name));
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                // Copies in 4 KB blocks until read reports the end of the file.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
