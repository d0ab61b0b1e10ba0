/*
 * Converts each command's byte array from AudioConstants.CMD_MAP into a smoothed 16-bit waveform
 * and caches one buffer per command type in static fields. The constructor records the sample rate
 * and buffer size and builds the buffers for the current measure type. getInstance() rebuilds them
 * whenever the configured measure type changes. getOutputBuf maps command numbers 1, 2 and 4 to 9
 * to the cached buffer. Encoding stuffs a zero after five ones inside the range given by
 * AudioUtils.getCmdInfo, draws each bit as sine segments, then applies a moving average.
 */
package com.dalravik.communicate;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CmdInfo;

/**
 * 用于生成指令对应的输出信号buffer
 *
 */
public class OutputBufferMaker {
	private static final String TAG = "OutputBufferMaker";
	
	private static OutputBufferMaker mInstance;
	/**
	 * 存放获取id命令的buffer
	 */
	private static short[] queryIdBuf;
	/**
	 * 存放开始测量命令的buffer
	 */
	private static short[] startMeasureBuf;
	/**
	 * 存放黑体测量命令的buffer
	 */
	private static short[] blackbodyMeasureBuf;
	/**
	 * 存放重复测量命令的buffer
	 */
	private static short[] repeatMeasureBuf;
	/**
	 * 存放调姿态命令的buffer
	 */
	private static short[] adjustStartBuf;
	/**
	 * 存放调环温命令的buffer
	 */
	private static short[] adjustEnvtmpBuf;
	/**
	 * 存放调25度命令的buffer
	 */
	private static short[] adjust25Buf;
	/**
	 * 存放调37度命令的buffer
	 */
	private static short[] adjust37Buf;
	
	private static String measureType;
	
	private static int sampleRate;
	
	private static int minBufSize;
	
	/**
	 * Window width is read from the configuration when the instance is built.
	 */
	private SmoothWindow mSmoothWindow = new SmoothWindow(
			AudioConfigurations.getFirstSmoothWindowWidth());
	
	public OutputBufferMaker(int sampleRateInHz, int outbufferSizeInShorts) {
		sampleRate = sampleRateInHz;
		minBufSize = outbufferSizeInShorts;
		measureType = AudioConfigurations.getMeasureType();
		setAllOutputBuf();
		mInstance = this;
	}
	
	/**
	 * Returns null before any construction; otherwise it rebuilds the static buffers when the
	 * measure type has changed since the last build.
	 */
	public static OutputBufferMaker getInstance() {
		if (mInstance == null) {
			return null;
		}
		//当检测项目发生变化时，需要重新生成一套指令对应的输出信号buffer
		if (!measureType.equals(AudioConfigurations.getMeasureType())) {
			measureType = AudioConfigurations.getMeasureType();
			mInstance.setAllOutputBuf();
		}
		return mInstance;
	}
	
	/**
	 * Indices 3, 0 or any other unlisted value return null, as does a type whose buffer was never
	 * built.
	 */
	public short[] getOutputBuf(int cmdTypeIndex) {
		short[] cmdBuf = null;
		switch (cmdTypeIndex) {
		case 1:
			cmdBuf = getQueryIdBuf();
			break;
		case 2:
			cmdBuf = getStartMeasureBuf();
			break;
		case 4:
			cmdBuf = getBlackbodyMeasureBuf();
			break;
		case 5:
			cmdBuf = getRepeatMeasureBuf();
			break;
		case 6:
			cmdBuf = getAdjustStartBuf();
			break;
		case 7:
			cmdBuf = getAdjustEnvtmpBuf();
			break;
		case 8:
			cmdBuf = getAdjust25Buf();
			break;
		case 9:
			cmdBuf = getAdjust37Buf();
			break;
		default:
			break;
		}
		return cmdBuf;
	}
	
	private void setAllOutputBuf() {
		AudioUtils.printInfo(TAG, "measure type changed and make new cmd buffer: "
				+ measureType);
		// Only buffers for the current type are rebuilt; others keep their earlier value or null,
		// and an unknown type rebuilds nothing.
		if (measureType.equals("EarTemperatureMachine")) {// 测温
			setQueryIdBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(1)));// 获取id
			setStartMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(2)));// 开始测量
			setBlackbodyMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(4)));// 黑体测量
			setAdjustStartBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(6)));// 调姿
			setAdjustEnvtmpBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(7)));// 调环温
			setAdjust25Buf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(8)));// 调25度
			setAdjust37Buf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(9)));// 调37度
		} else if (measureType.equals("BloodSugarMachine")) {// 血糖
			setQueryIdBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(1)));// 获取id
			setStartMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(2)));// 开始测量
			setRepeatMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(5)));// 重复测量
		}
	}
	
	/**
	 * 把指令转为对应的输出信号，并做平滑处理
	 * @param cmd
	 * @return
	 */
	private short[] setOutputBuf(short[] cmd) {
		int packnum = 9;
		int phaseOffsetSamples = 16;//相位偏移的采样点数
		// Negative amplitude inverts the waveform; its magnitude stays below 32767, so the short
		// casts cannot overflow.
		double gravity = -32755.0;// 用于调节信号的幅值
		
		int cmdSize = cmd.length;
		// Rounds up to a whole number of minBufSize blocks with room for nine bit slots of
		// sampleRate samples per byte; e.g. 10 bytes, sampleRate 32, minBufSize 1024 gives
		// 2880/1024 = 2, plus 1, so 3072 samples.
		int outputBufSize = (minBufSize * (cmdSize * packnum * sampleRate / minBufSize + 1));
		short[] outputBuf = new short[outputBufSize];
		CmdInfo cmdInfo = AudioUtils.getCmdInfo(cmd);//确定需要插入0的指令范围
		int index = 0;//添加每一波形的开始位置
		int bitSeparate = 8;//每个字节对应的位数（含插入的0）
		int serials = 0;//连续1的个数
		char lastBit = '0';
		
		for (int i = 0; i < cmdSize; i++) {
			// Ten slots leave room for stuffed zeros beyond the eight data bits.
			char[] bits = { '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
			char[] tempBits = { '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
			//把数据转为二进制字符存入数组中，不足8位的在前面补零
			char[] binary = Integer.toBinaryString(cmd[i]).toCharArray();
			for (int j = 0; j < binary.length; j++) {
				bits[8 - binary.length + j] = binary[j];
			}
			
			//在指定范围内，每连续5个1后插入一个0
			if ((i >= cmdInfo.start) && (i <= cmdInfo.end)) {
				int j = 0;
				while (j < bitSeparate) {
					if (bits[j] == '1') {
						serials++;
					} else {
						serials = 0;
					}
					
					// serials is not reset between bytes, so a run of ones can span bytes; after
					// the fifth one the remaining bits shift right one slot and a '0' is written
					// after it.
					if (serials == 5) {// 连续5个1
						bitSeparate++;
						System.arraycopy(bits, j + 1, tempBits, 0, bits.length - j - 2);
						bits[j + 1] = '0';
						System.arraycopy(tempBits, 0, bits, j + 2, bits.length - j - 2);
						serials = 0;
					}
					j++;
				}
			}
			
			for (int j = 0; j < bitSeparate; j++) {
				char currentBit = bits[j];
				// The first bit has no predecessor, so it is treated as a non-transition; this
				// also keeps position - sampleRate from going negative.
				if(i == 0 && j == 0){
					lastBit = currentBit;
				}
				// Each bit takes sampleRate samples, and each k writes at position and at position
				// + 16, so with sampleRate 32 and k from 0 to 15 the whole 32-sample slot is
				// filled.
				int halfPeriodSeries = sampleRate / 2;
				for (int k = 0; k < halfPeriodSeries; k++) {
					int position = index + j * sampleRate + k;
					if (currentBit == '1') {
						// On a 0-to-1 change the second half of the previous bit's slot is
						// overwritten with a half-frequency segment (π/32 per sample) as a
						// transition.
						if (lastBit != currentBit) {
							// 0变1，同时改写前一位的后半部分作为过渡
							double theta0 = Math.PI / 32 * k;
							double theta1 = Math.PI / 16 * k;
							outputBuf[position - sampleRate + phaseOffsetSamples] = (short) (gravity * Math.sin(theta0));
							outputBuf[position] = (short) (gravity * Math.sin(theta0 + Math.PI / 2));
							outputBuf[position + phaseOffsetSamples] = (short) (gravity * Math.sin(theta1 + Math.PI));
						} else {
							// 1 11
							double theta0 = Math.PI / 16 * k;
							outputBuf[position] = (short) (gravity * Math.sin(theta0));
							outputBuf[position + phaseOffsetSamples] = (short) (gravity * Math.sin(theta0 + Math.PI));
						}
					} else {// 0
						// Mirrors the 0-to-1 transition with opposite phase.
						if (lastBit != currentBit) {
							// 1变0，同时改写前一位的后半部分作为过渡
							double theta0 = Math.PI / 32 * k;
							double theta1 = Math.PI / 16 * k;
							outputBuf[position - sampleRate + phaseOffsetSamples] = (short) (gravity * Math.sin(theta0 + Math.PI));
							outputBuf[position] = (short) (gravity * Math.sin(theta0 + Math.PI / 2 + Math.PI));
							outputBuf[position + phaseOffsetSamples] = (short) (gravity * Math.sin(theta1));
						} else {
							// 0 00
							double theta0 = Math.PI / 16 * k;
							outputBuf[position] = (short) (gravity * Math.sin(theta0 + Math.PI));
							outputBuf[position + phaseOffsetSamples] = (short) (gravity * Math.sin(theta0));
						}
					}
				}
				lastBit = currentBit;
			}
			
			// The next byte starts after all bit slots written for this one, stuffed zeros
			// included.
			index += bitSeparate * sampleRate;
		}
		AudioUtils.printLogInfo(TAG, "setOutputBuf(int[] cmd) executed");
		
		// Smoothing reads the unmodified outputBuf and writes a separate array, so each average
		// uses raw samples, not already smoothed ones.
		short[] tempOutputBuf = new short[outputBuf.length];
		for (int i = 0; i < outputBuf.length; i++) {
			tempOutputBuf[i] = mSmoothWindow.smooth(outputBuf, outputBuf.length, i);
		}
		
		return tempOutputBuf;
	}
	
	/**
	 * Centred moving average whose window shrinks symmetrically near either end of the data.
	 */
	protected class SmoothWindow {
		private int WIDTH = AudioConfigurations.getFirstSmoothWindowWidth();
		
		public SmoothWindow() {
		}
		
		public SmoothWindow(int width) {
			WIDTH = width;
		}
		
		public void setWindowWidth(int width) {
			WIDTH = width;
		}
		
		public short smooth(short[] data, int data_len, int p) {
			// Data shorter than the window passes through unchanged.
			if (data_len < WIDTH) {
				return data[p];
			}
			int res = 0;

			int i = WIDTH / 2;
			// Near the start it averages samples 0 to 2p, so p = 0 returns data[0].
			if (p < i) {
				int k = 0;
				for (i = 0; i < (p * 2 + 1); i++) {
					k += data[i];
				}
				res = k / (p * 2 + 1);
			} else if ((p >= i) && (p < data_len - i)) {
				int k = 0;
				int j = p - i;
				for (; j < p - i + WIDTH; j++) {
					k += data[j];
				}
				res = k / WIDTH;
			} else {
				// millstone counts samples after p; e.g. data_len 100 and p = 99 give 0, returning
				// data[99].
				int millstone = data_len - p - 1;
				int k = 0;
				int j = p - millstone;
				for (; j <= (p + millstone); j++) {
					k += data[j];
				}
				res = k / (2 * millstone + 1);
			}
			return (short) res;
		}
	}
	
	private static short[] getQueryIdBuf() {
		return queryIdBuf;
	}
	
	private static void setQueryIdBuf(short[] queryIdBuf) {
		OutputBufferMaker.queryIdBuf = queryIdBuf;
	}
	
	private static short[] getStartMeasureBuf() {
		return startMeasureBuf;
	}
	
	private static void setStartMeasureBuf(short[] startMeasureBuf) {
		OutputBufferMaker.startMeasureBuf = startMeasureBuf;
	}
	
	private static short[] getBlackbodyMeasureBuf() {
		return blackbodyMeasureBuf;
	}

	private static void setBlackbodyMeasureBuf(short[] blackbodyMeasureBuf) {
		OutputBufferMaker.blackbodyMeasureBuf = blackbodyMeasureBuf;
	}

	private static short[] getRepeatMeasureBuf() {
		return repeatMeasureBuf;
	}
	
	private static void setRepeatMeasureBuf(short[] repeatMeasureBuf) {
		OutputBufferMaker.repeatMeasureBuf = repeatMeasureBuf;
	}
	
	private static short[] getAdjustStartBuf(){
		return adjustStartBuf;
	}
	
	private static void setAdjustStartBuf(short[] adjustStartBuf){
		OutputBufferMaker.adjustStartBuf = adjustStartBuf;
	}
	
	private static short[] getAdjustEnvtmpBuf(){
		return adjustEnvtmpBuf;
	}
	
	private static void setAdjustEnvtmpBuf(short[] adjustEnvtmpBuf){
		OutputBufferMaker.adjustEnvtmpBuf = adjustEnvtmpBuf;
	}
	
	private static short[] getAdjust25Buf(){
		return adjust25Buf;
	}
	
	private static void setAdjust25Buf(short[] adjust25Buf){
		OutputBufferMaker.adjust25Buf = adjust25Buf;
	}
	
	private static short[] getAdjust37Buf(){
		return adjust37Buf;
	}
	
	private static void setAdjust37Buf(short[] adjust37Buf){
		OutputBufferMaker.adjust37Buf = adjust37Buf;
	}
}
