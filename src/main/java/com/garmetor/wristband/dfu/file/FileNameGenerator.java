/*
 * Maps a download URL to a non-null local file name.
 */
package com.garmetor.wristband.dfu.file;

import android.support.annotation.NonNull;

/**
 * Generator DfuFile Name
 */
public interface FileNameGenerator {

    @NonNull
    String getFileName(@NonNull String url);

}
