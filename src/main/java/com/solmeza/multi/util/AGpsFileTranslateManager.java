package com.solmeza.multi.util;

import java.io.File;

/**
 * Checks an old-format A-GPS message file before it is handed on for translation; the listener
 * hears whether the file can be used.
 */
public class AGpsFileTranslateManager {

    public interface IAGpsTranslateStateListener {
        void onSuccess(String filePath);

        void onFailed(String msg);
    }

    private static final AGpsFileTranslateManager manager = new AGpsFileTranslateManager();

    public static AGpsFileTranslateManager getManager() {
        return manager;
    }

    public void start(String messageFilePath, IAGpsTranslateStateListener listener) {
        File file = messageFilePath == null ? null : new File(messageFilePath);
        // A null path, a directory, a missing file and an empty file all fail. Only a non-empty
        // regular file reaches onSuccess, with its absolute path.
        if (file == null || !file.isFile() || file.length() == 0) {
            listener.onFailed("file not found: " + messageFilePath);
            return;
        }
        listener.onSuccess(file.getAbsolutePath());
    }
}
