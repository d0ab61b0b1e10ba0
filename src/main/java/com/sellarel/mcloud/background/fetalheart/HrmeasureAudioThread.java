/*
 * Acts as the audio-channel client for the fetal heart device. init creates a FetalHeartRecorder
 * and announces the device status, and it must run before the measure commands that use the
 * recorder. sendTo dispatches command 2 to start measuring, 3 to stop and 6 to start writing the
 * wave. Starting launches recording, processing and wave threads, each given this object. Results
 * go to the Handler as what=200 messages whose map holds a status and a detail.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.RelayClient;

import java.util.HashMap;

public class HrmeasureAudioThread implements RelayClient {

	private Handler handler;
	FetalHeartRecorder audioRecorder;
	private Thread recordThread;
	private Thread processThread;
	private Thread waveThread;
	private Thread writeThread;
	private AudioManager audioManager;
	private int savedVolume = 0;
	/**
	 * True while a write thread is running. It stops a second write from starting and is cleared
	 * in stopRun.
	 */
	private boolean writing = false;


	

	
	public HrmeasureAudioThread(Context context,Handler handler){
		this.handler=handler;
		audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		savedVolume  = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
	}
	
private void sendDeviceStatus(){
		
		Message msg = handler.obtainMessage();
		msg.what  = 0x03f4;
		// The device number is placed in both halves, so 5 gives 0x00050005.
		msg.arg1  = (BFactory.getDeviceNum(DeviceType.FETAL_HEART) << 16)|BFactory.getDeviceNum(DeviceType.FETAL_HEART);
		msg.arg2  = 0;

		handler.sendMessageDelayed(msg, 100);
	}
private void sendResult(int command,int status,String value){
	
	Message msg  = handler.obtainMessage();

	msg.what     = 200;
	// Unlike the status message, arg1 here carries the device number unshifted.
	msg.arg1     = BFactory.getDeviceNum(DeviceType.FETAL_HEART);
	msg.arg2     = command;

	HashMap cdata= new HashMap();
	cdata.put("status", status);
	cdata.put("detail", value);

	msg.obj      = cdata;

	handler.sendMessageDelayed(msg, 100);
}
public static void loadclass(){
	DeviceConfig config=new DeviceConfig();

	config.deviceType  =DeviceType.FETAL_HEART;
	config.childType   =5;
	config.childTypes  =new int[]{5};

	config.channelType =BFactory.ChannelType.AUDIO;
	config.autoOpen    =true;
	config.workerClass =HrmeasureAudioThread.class;

	BFactory.registerMeasureDevice(config);
}
	/**
	 * 设备Client接听，接听后发送设备状态消息
	 * 
	 * @return 返回错误码
	 */
	@Override
	public int init(String type, int addr) {
		audioRecorder=new FetalHeartRecorder(handler);
		sendDeviceStatus();
		return 0;
	}
	
	/**
	 * Returns 1 if any of the three worker threads is already present. Otherwise it starts all
	 * three, with the recorder at maximum priority, and returns 0.
	 */
	public int startRun() {
		if (recordThread != null) {
			return 1;
		}
		if(processThread != null){
			return 1;
		}
		if(waveThread != null){
			return 1;
		}
		
		RecordingTask recordingTask = new RecordingTask(this);
		recordThread = new Thread(recordingTask, "auidoRecordingThread");
		recordThread.setPriority(Thread.MAX_PRIORITY);
		recordThread.start();

		ProcessingTask processingTask = new ProcessingTask(this);
		processThread = new Thread(processingTask, "auidoDataProcessingThread");
		processThread.start();

		WaveTask waveTask = new WaveTask(this);
		waveThread = new Thread(waveTask, "audioWaveDataGettingThread");
		waveThread.start();
		return 0;
	}
	/**
	 * The recorder stops first, then the writer's output is closed, then the processing and wave
	 * loops are each told to stop and interrupted. Nulling the references lets startRun run again.
	 * The method returns 0.
	 */
	public int stopRun(){
		
		if (recordThread != null) {
			audioRecorder.stopRecording();
			recordThread = null;
		}
		// The write thread exists only while writing is set, so this flag also guards its
		// interrupt.
		if(writing){
			audioRecorder.closeOutput();
			writeThread.interrupt();
			writeThread = null;
			writing=false;
		}
		if(processThread != null){
			audioRecorder.stopRateLoop();
			processThread.interrupt();
			processThread = null;
		}
		if(waveThread != null){
			audioRecorder.stopWaveLoop();
			waveThread.interrupt();
			waveThread = null;
		}
		
		Log.d("Thread","停止测量");
		

		return 0;
	}
	/**
	 * 取消Client的接听
	 * 
	 * @return 返回错误码
	 */
	@Override
	public int uninit() {
		// stopRun must run before the recorder is cleared, since it calls methods on
		// audioRecorder.
		stopRun();        
		audioRecorder=null;
		return 0;
	}
	
	/**
	 * 设备发送数据命令，根据不同的命令，在HashMap应该补充相应的数据
	 * 
	 * @param command
	 *            命令ID
	 * @param msg
	 *            命令数据
	 * @return 返回错误码
	 */
	@Override
	public int sendTo(int command, HashMap msg) {
		// Commands 2 and 3 report the status from startRun or stopRun. Command 6 sends its own
		// result. Others are ignored, and the method returns 0 in every case.
		switch(command){

		case 2:
			sendResult(command, startRun(), null);
			break;
		case 3:
			sendResult(command, stopRun(), null);
			break;
		case 6:{
			startWriteWave();
			break;
		}
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * If a write is already active it reports status 1 with a null path. Otherwise it sets the
	 * flag before starting the writer thread and reports status 0 with the new path as the detail.
	 */
	public int startWriteWave(){
		int status = 1;
		String fhfile = null;
		
		if(!writing){
			writing = true;
			fhfile = audioRecorder.createOutputPath();
			PathSaveTask writeTask = new PathSaveTask(this, fhfile);
			writeThread = new Thread(writeTask, "auidoDataWritingThread");
			writeThread.start();
			status = 0;
		}
		sendResult(6, status, fhfile);
		return status;
	}
	
	
	/**
	 * 设备中继发送数据命令，这里未实现
	 * 
	 * @param command
	 *            命令ID
	 * @param msg
	 *            命令数据
	 * @return 返回0
	 */
	@Override
	public int sendRelayTo(int command, HashMap msg) {
		return 0;
	}

	/**
	 * 取消设备的中继命令
	 * 
	 * @param command
	 *            中继命令ID
	 * @return 返回错误码
	 */
	@Override
	public int cancelRelay(int command) {
		// Does nothing and returns 0.
		return 0;
	}

	

}
