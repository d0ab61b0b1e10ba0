/*
 * Wraps a raw PCM file in a WAV header by reading the source twice: once to total its byte length,
 * then again to copy the samples after the header that WaveHeader builds from fixed 16-bit mono
 * 16000 Hz parameters.
 */
package com.lanralix.qsleeplib.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Pcm2Wav {

    public void convertAudioFiles(String src,String result)
            throws Exception {

        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos = new FileOutputStream(result);
        // Each read returns the count actually filled, so summing the counts gives the file's
        // exact size.
        byte[] buf = new byte[1024000];
        int size = fis.read(buf);
        int PCMSize = 0;
        while (size != -1) {
            PCMSize += size;
            size = fis.read(buf);
        }
        fis.close();

        // 填入参数，比特率等等。这里用的是16位单声道 16000 hz
        WaveHeader header = new WaveHeader();

        // 长度字段 = 内容的大小（PCMSize) + 头部字段的大小
        // （不包括前两个字段） = PCMSize + 44 - 8 = PCMSize + 36
        header.fileLength = PCMSize + ( 44 - 8);
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 16000;
        // Bytes per frame: 1 channel × 16 bits / 8 = 2, so AvgBytesPerSec becomes 2 × 16000 =
        // 32000.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = PCMSize;

        byte[] h = header.getHeader();

        //write header
        fos.write(h, 0, h.length);

        // write data stream
        fis = new FileInputStream(src);
        // A fresh stream is needed because the first one was read to the end and closed.
        size = fis.read(buf);
        while (size != -1) {
            fos.write(buf, 0, size);
            size = fis.read(buf);
        }
        fis.close();
        fos.close();
    }

}
