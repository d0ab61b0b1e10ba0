/*
 * Conversion helpers for ECG byte data: byte/int array conversion with logging, array
 * concatenation, voltage scaling of byte pairs, two IIR filters, text dumps of sample streams, and
 * decoding of a 24-bit sample stream and a 4-byte start time. The band-pass filter and the two
 * dump methods keep static state, so each call continues from the previous one for as long as the
 * process lives.
 */
package com.brarivik.s_ecg_module.utils;

import android.util.Log;

import com.brarivik.base_module.utils.ToolsFileOperation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BluetoothTools {

    /**
     * Both cascaded sections share B = [1, 0, -1], that is x[n] - x[n-2], and these gains; A holds
     * each section's denominator, section one at indices 0-2 and section two at indices 3-5.
     */
    private static double Gain1 = 0.20586246;
    private static double Gain2 = 0.20586246;
    private static double[] B = new double[] {1, 0, -1, 1, 0, -1};
    private static double[] A = new double[] {1, -1.98268153, 0.98283812, 1, -1.34624606, 0.51757638};
    /**
     * Filter memory: w0 and w0_1 hold each section's recent inputs and w1 and w1_1 its recent
     * outputs, with index 0 as the current step.
     */
    private static double[] w0 = new double[] {0, 0, 0};
    private static double[] w1 = new double[] {0, 0, 0};
    private static double[] w0_1 = new double[] {0, 0, 0};
    private static double[] w1_1 = new double[] {0, 0, 0};
    /**
     * Output buffers reused on every call, which caps a single call at 16 samples.
     */
    private static double[] resultBP1 = new double[16];
    private static double[] resultBP2 = new double[16];

    private static  List<Double> baseLineData1 = new ArrayList<>();
    private static  List<Double> baseLineData2 = new ArrayList<>();

    public static byte[] intArrayToByteArray(int[] data) {
        if (data == null) {
            return null;
        }

        byte[] bdata = new byte[data.length];
        String abii = "";
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low 8 bits, so 200 becomes -56.
            bdata[i] = (byte) data[i];
            abii = abii + String.valueOf(bdata[i]) + ",";
        }
        Log.e("paxz", "发动数据 = " + abii);
        return bdata;
    }

    public static final int[] byteArrayToIntArray(byte[] data) {
        if (data == null) {
            return null;
        }
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Masking reads each byte as unsigned, 0 to 255.
            result[i] = data[i] & 0xff;
        }
        String intStr = "";
        for (int x : result) {
            intStr += "," + x;
        }
        System.out.println("intStr = " + intStr);
        return result;
    }

    public static byte[] combineByte(byte[] a, byte[] b) {
        if (a == null && b == null) {
            return null;
        }
        if (a == null) {
            // When one input is null, the other array itself is returned, not a copy.
            return b;
        }
        if (b == null) {
            return a;
        }
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static float[] obtainMvArrByAdc(int[] data) {
        if (data == null) {
            return null;
        }
        float[] result = new float[data.length / 2];
        for (int i = 0; i < data.length; i++) {
            if (i % 2 == 1) {
                // Big-endian pair scaled by 1050 / 286720, which equals 1.05 * 1000 / 4096 / 70,
                // the factor in BPreprocessor.lan_to_ecg without its offset; [1, 0] gives 0.9375.
                // An odd last element is ignored.
                float mv = (float) (((data[i] + data[i - 1] * 256) * 1050.0) / 286720.0);
                result[(i - 1) / 2] = mv;
            }
        }
        return result;
    }

    public static double[] obtainFilterXdtData(double[] data) {
        if (data == null) {
            return null;
        }
        double[] result = new double[data.length];
        double i = 0;
        double n = 0;
        double m = 0;
        double l = 0;
        double l2 = 0;
        for (int j = 0; j < data.length; j++) {
            i = data[j];
            // Filter state starts at zero on each call; the double minus makes the y[n-1] term
            // +1.02503.
            result[j] = 2 * (0.92249 * i + -1.02503 * n + 0.92249 * m) - -1.02503 * l - 0.84499 * l2;
            l2 = l;
            l = result[j];
            m = n;
            n = i;
            i = data[j];
        }
        return result;
    }

    public static double[] obtainFilterXdtDataBandPass(List<Double> data) {
        if (data == null) {
            return null;
        }
        //第一级二阶滤波
        for (int i = 0; i < data.size(); i++) {
            w0[0] = data.get(i);
            // Section one: y[n] = Gain1 * (x[n] - x[n-2]) + 1.98268153 y[n-1] - 0.98283812 y[n-2].
            resultBP1[i] = Gain1 * (B[0] * w0[0] + B[1] * w0[1] + B[2] * w0[2]) - A[1] * w1[1] - A[2] * w1[2];
            w1[0] = resultBP1[i];
            // The histories shift after each sample, and because they are static the next call
            // continues the same stream.
            w0[2] = w0[1];
            w0[1] = w0[0];
            w1[2] = w1[1];
            w1[1] = w1[0];
        }
        //第二级二阶滤波
        for (int i = 0; i < data.size(); i++) {
            w0_1[0] = resultBP1[i];
            resultBP2[i] = Gain2 * (B[0] * w0_1[0] + B[1] * w0_1[1] + B[2] * w0_1[2]) - A[4] * w1_1[1] - A[5] * w1_1[2];
            w1_1[0] = resultBP2[i];
            w0_1[2] = w0_1[1];
            w0_1[1] = w0_1[0];
            w1_1[2] = w1_1[1];
            w1_1[1] = w1_1[0];
        }
        // Returns the shared static buffer itself, so a caller must use or copy it before the next
        // call.
        return resultBP2;
    }


    public static void createRecordFile1(List<Double> dataList) {
        for (double data : dataList) {
            baseLineData1.add(data);
        }
        // The file is written only on the call that brings the total to exactly 10240, for example
        // the 640th call of 16 samples; the list keeps growing afterwards, so later calls do not
        // write it again.
        if (baseLineData1.size() == 10240) {
            String rootPath = ToolsFileOperation.obtainAppRootPath();
            Log.e("---------",rootPath);
            File file = new File(rootPath + "ddd1.txt");
            try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                for (double d : baseLineData1) {
                    // All values go on one line, each followed by a comma.
                    bw.write(String.valueOf(d) + ",");
                }
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void createRecordFile2(double[] dataList) {
        for (double data : dataList) {
            baseLineData2.add(data);
        }
        if (baseLineData2.size() == 10240) {
            String rootPath = ToolsFileOperation.obtainAppRootPath();
            Log.e("---------",rootPath);
            File file = new File(rootPath + "ddd2.txt");
            try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                for (double d : baseLineData2) {
                    bw.write(String.valueOf(d) + ",");
                }
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void ddd() {
    }


    public static double[] obtainXdtArrByOriArr(byte[] data) {
        if (data == null) {
            return null;
        }
        List<Byte> baseByte = new ArrayList<>();
        // Uses a 1-based i. The first 512 bytes are dropped, and in each later 512-byte block the
        // first and last bytes are dropped, leaving 510 bytes or 170 values per block; 1536 bytes
        // give 340 values.
        for (int i = 1; i <= data.length; i++) {
            int mo = i % 512;
            if (mo == 0 || mo == 1 || i <= 512) {
                continue;
            }
            baseByte.add(data[i - 1]);
        }

        double[] result = new double[baseByte.size() / 3];
        for (int i = 0; i + 1 < baseByte.size(); i++) {
            // A trailing triple that is cut short is skipped.
            if (i % 3 == 1) {
                double xdt = ((baseByte.get(i - 1) & 0xff) * 65536 + (baseByte.get(i) & 0xff) * 256 + (baseByte.get(i + 1) & 0xff)) / 16515072.0;
                result[(i - 1) / 3] = xdt;
            }
        }
        return result;
    }

    public static Date obtainXdtStartTime(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length >= 4) {
            // Bytes are read unsigned and combined in long arithmetic. The
            // result is seconds, and the Date takes milliseconds.
            long mm = (data[0] & 0xffL) * 256 * 256 * 256 + (data[1] & 0xffL) * 256 * 256 + (data[2] & 0xffL) * 256 + (data[3] & 0xffL);
            // Example: bytes 00 00 00 3C give 60 seconds, a Date 60000 ms after the epoch. Fewer
            // than 4 bytes give null, and any bytes past the fourth are ignored.
            return new Date(mm * 1000);
        }
        return null;
    }
}
