/*
 * Names a downloaded file by hashing its whole URL and keeping the extension found in the URL's
 * last path segment.
 */
package com.garmetor.wristband.dfu.file;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garmetor.wristband.utils.BitUtils2;

public class DefaultFileNameGenerator implements FileNameGenerator {

    @Override
    public @NonNull
    String getFileName(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be empty");
        }
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        String suffix = "";
        int index = name.lastIndexOf(".");
        if (index != -1) {
            suffix = name.substring(index, name.length());
        }

        return BitUtils2.hash(url) + suffix;
    }

}
