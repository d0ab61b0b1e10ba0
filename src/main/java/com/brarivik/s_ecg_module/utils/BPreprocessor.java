/*
 * Decodes ECG recordings. bin_preprocess splits a file into packets framed by S and P bytes,
 * decodes 16 big-endian samples from each 35-byte data packet and one little-endian heart value
 * from each 5-byte heart packet, and returns a BPResult. hr_process then fills in that result's
 * average and its 4-value-window maximum and minimum. obtainMvArrByAdc applies the same sample
 * decoding to one live packet, using covertStr and lan_to_ecg.
 */
package com.brarivik.s_ecg_module.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BPreprocessor {

    /**
     * Needs at least 5 values. Example: 60, 62, 64, 66, 68 gives windows 252 and 260, so max 65,
     * min 63, and average 320 / 5 = 64.
     */
    private static void hr_process(List<Double> hr_list, BPResult result) throws Exception {
        if (hr_list == null || hr_list.size() < 5) {
            throw new Exception("hr_list should be a list");
        }
        double sum = 0;
        double max_value = 0;
        double min_value = 1000;
        for (int i = 2; i < hr_list.size(); i++) {
            // The first pass adds the first three values to the total and each later pass adds one
            // more, so sum ends as the whole list's total.
            if (i < 3) {
                sum += hr_list.get(i - 2);
                sum += hr_list.get(i - 1);
                sum += hr_list.get(i);
            } else {
                double temp_time = hr_list.get(i - 1) + hr_list.get(i - 2) + hr_list.get(i - 3) + hr_list.get(i);
                if (temp_time > max_value) {
                    max_value = temp_time;
                }
                if (temp_time < min_value) {
                    min_value = temp_time;
                }
                sum += hr_list.get(i);
            }
        }

        result.setAvgXlResult(sum / (double) hr_list.size());
        result.setMaxXlResult(max_value / 4);
        result.setMinXlResult(min_value / 4);
    }

    public static BPResult bin_preprocess(String path) {
        BPResult r = null;
        FileInputStream fis = null;
        try {
            List<Double> dataList = new ArrayList<>();
            List<Double> hrlist = new ArrayList<>();
            List<List<Byte>> pack = new ArrayList<>();
            fis = new FileInputStream(new File(path));
            byte[] ws = new byte[1];
            List<Byte> curlist = new ArrayList<>();
            boolean recoding = false; // 是否在记录数据
            // 按字节读取数据
            while (fis.read(ws) != -1) {
                String dstr = new String(ws);// 当前字符
                // The S byte itself becomes element 0, because recording switches on before the
                // add; the P byte is not stored. A byte equal to S or P acts as a marker wherever
                // it appears.
                if ("S".equals(dstr)) {
		    		curlist = new ArrayList<>();
		    		recoding = true;
		    	}else if ("P".equals(dstr)) {
		    		pack.add(curlist);
		    		recoding = false;
		    	}
		    	if(recoding) {
		    		if(ws.length < 1) break;
		    		curlist.add(ws[0]);
		    	}
            }
            for(List<Byte> cur_pack : pack) {
            	int ct = cur_pack.size();
            	// Index 0 is S and indices 1 and 2 are the type bytes; the pairs 3-4 through 33-34
            	// give 16 samples.
            	if(ct == 35 && cur_pack.get(1) == 0x20 && cur_pack.get(2) == 0x00) {
            		for(int j = 3; j < ct; j = j + 2) {
            			if(j + 1 < ct) {
	            			dataList.add(lan_to_ecg(covertStr(cur_pack.get(j), cur_pack.get(j + 1), true)));
	            		}
            		}
            	}
            	if(ct == 5 && cur_pack.get(2) == 5) {
            		for(int j = 3; j < ct; j = j + 2) {
            			if(j + 1 < ct) {
            				hrlist.add(covertStr(cur_pack.get(j), cur_pack.get(j + 1), false));
            			}
            		}
            	}
            }
            // With 3560 samples or fewer this throws, the outer catch prints it, and the method
            // returns null.
            if(dataList.size() > 3560) {
            	r = new BPResult(dataList, 0, 0, 0);
            }else {
		throw new Exception("you should test more than 15s");
            }
            // A heart list shorter than 5 only prints the error; the result keeps zeros for the
            // heart values.
            try {
            	hr_process(hrlist, r);
            }catch(Exception e) {
            	e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis != null)
            	try {
            		fis.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
        }
        return r;
    }

    public static double obtainStatist(byte[] data) {
        return covertStr(data[1], data[2], false);
    }

    /**
     * Skips byte 0 and decodes big-endian pairs from index 1; a 33-byte packet gives 16 values and
     * a trailing odd byte is ignored. A null array is caught and yields an empty list.
     */
    public static List<Double> obtainMvArrByAdc(byte[] data) {
        List<Double> result = new ArrayList<>();
        try {
            int size = data.length;
            for(int j = 1; j < size - 1; j = j + 2) {
        			result.add(lan_to_ecg(covertStr(data[j], data[j + 1], true)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void main(String args[]) throws Exception {
    }

	/**
	 * true reads a as the high byte and false reads it as the low byte, so 0x01 and 0x02 give 258
	 * or 513.
	 */
	private static double covertStr(byte a, byte b, boolean xh_or_l) {
        if (xh_or_l) {
            return (a & 0xff) << 8 | (b & 0xff);
        } else {
            return ((a & 0xff)) | ((b & 0xff) << 8);
        }
    }

    /**
     * Linear scaling: 0 maps to -8.1, and 32768 maps to 1.05 * 8000 / 70 - 8.1 = 111.9.
     */
    private static double lan_to_ecg(double a) {
        return 1.05 * a * 1000 / 4096 / 70 - 8.1;
    }
}
