/*
 * Checks a firmware-update file reference and reports either a ready file path or a numeric error
 * code to one listener. prepare sends strings starting with "http" to the downloader: a completed
 * download is passed on as prepared, and a download error is mapped to an error code. Any other
 * string is checked on the local filesystem for existence, readability and a .bin or .zip name.
 * Results are dropped while the listener is null, so setListener must come before prepare. release
 * clears the listener and releases the downloader.
 */
package com.garmetor.wristband.dfu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garmetor.wristband.dfu.file.SimpleFileDownloader;

import java.io.File;

class DfuFileCheckerImpl implements IDfuFileChecker {

    private IDfuFileChecker.Listener listener;
    private SimpleFileDownloader downloader;
    /**
     * Progress and cancel are ignored, so a canceled download sends no notification at all.
     */
    private SimpleFileDownloader.Listener downloadListener = new SimpleFileDownloader.Listener() {
        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onError(int errorCode) {
            // Downloader code 1006 is reported as 22, and every other downloader code as 21.
            if (errorCode == 1006) {
                notifyError(22);
            } else {
                notifyError(21);
            }
        }

        @Override
        public void onCompleted(@NonNull String file) {
            // The downloaded path is passed on without the local existence, readability or
            // extension checks.
            notifyPrepared(file);
        }
    };

    public DfuFileCheckerImpl(Context context) {
        downloader = new SimpleFileDownloader(context);
        downloader.setListener(downloadListener);
    }

    private void notifyError(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    /**
     * Checks run in order (existence 18, readability 19, extension 20), and the first failure
     * returns. Example: a missing "fw.txt" reports 18, not 20.
     */
    private void checkFile(String file) {
        File file1 = null;
        try {
            file1 = new File(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file1 == null || !file1.exists()) {
            notifyError(18);
            return;
        }
        if (!file1.canRead()) {
            notifyError(19);
            return;
        }

        // The match is case-sensitive, so "fw.BIN" fails with 20.
        boolean isBinZip = file1.getName().endsWith(".bin") || file1.getName().endsWith(".zip");

        if (isBinZip) {
            notifyPrepared(file);
        } else {
            notifyError(20);
        }
    }

    private void notifyPrepared(String file) {
        if (listener != null) {
            listener.onPrepared(file);
        }
    }

    @Override
    public void prepare(String dfuFile) {
        // Null or empty input reports 17 before any other check.
        if (TextUtils.isEmpty(dfuFile)) {
            notifyError(17);
            return;
        }

        if (dfuFile.startsWith("http") || dfuFile.startsWith("http")) {
            downloader.start(dfuFile);
        } else {
            checkFile(dfuFile);
        }
    }

    @Override
    public void release() {
        // The listener is cleared first, so any callback raised during the downloader release
        // reaches no one.
        listener = null;
        downloader.release();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
