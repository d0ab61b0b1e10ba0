/*
 * Reads a certificate stream fully into one byte array and appends it to a static list shared by
 * the whole process. Entries can never be removed or replaced.
 */
package com.briririo.blesdk.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CertificateStore {
    public static final String TAG = "c";
    /**
     * 这里add证书之后不可取消以及手动刷新
     */
    private static List<byte[]> certificates = new ArrayList<>();

    /**
     * The lock is on the class, so concurrent adds do not interleave on the shared list. A null
     * stream is ignored, and the stream is never closed here; closing it is up to the caller.
     */
    public synchronized static void addCertificate(InputStream inputStream) {
        Log.i(TAG, "#addCertificate inputStream = " + inputStream);

        if (inputStream != null) {
            try {
                // 这里执行读取证书的操作
                List<byte[]> cacheList = new ArrayList<>();
                int length = 0;
                // Each chunk is sized by available(), and reading stops once available() reports 0
                // or less.
                while (true) {
                    int available = inputStream.available();
                    if (available <= 0) {
                        break;
                    }
                    byte[] bs = new byte[available];
                    inputStream.read(bs);
                    cacheList.add(bs);
                    length += bs.length;
                }

                int index = 0;
                // Joins the chunks in read order; chunks of 3 and 2 bytes give one 5-byte array.
                byte[] dst = new byte[length];
                for (byte[] array : cacheList) {
                    System.arraycopy(array, 0, dst, index, array.length);
                    index += array.length;
                }
                certificates.add(dst);
            } catch (IOException e) {
                // On IOException nothing is added to the list.
                e.printStackTrace();
            }
        }
    }
}
