/*
 * Appends timestamped lines to a log file on a new thread per call, so callers never wait on disk
 * I/O; writeDeviceRebootLog supplies the reboot folder and file name.
 */
package com.velraria.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class WriteFileUtils {

    static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static void writeDeviceRebootLog(String info) {
        writeInfo(info, DeviceLogConstants.REBOOT_LOG_PATH, DeviceLogConstants.REBOOT_LOG_FILE_NAME);
    }

    static void writeInfo(final String info, final String path, final String file) {

        // Each call starts its own thread, so lines from calls made close together may land out of
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fp = new File(path);
                // mkdirs also creates missing parent folders; if it fails, the FileWriter below
                // throws and the line is dropped.
                if (!fp.exists()) {
                    fp.mkdirs();
                }

                File ff = new File(fp, file);
                BufferedWriter bw = null;

                try {
                    // append mode
                    bw = new BufferedWriter(new FileWriter(ff, true));
                    String time = timeFormat.format(new Date());
                    // The bracketed time is followed directly by info, with no space.
                    bw.write("[" + time + "]" + info);
                    bw.newLine();

                    bw.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // bw is still null if opening the FileWriter threw, so there is nothing to
                    // close.
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();
    }
}
