/*
 * Wraps one FTDI USB serial device behind a lazily created singleton. connect opens and configures
 * the first listed device, write sends a command and arms an 18 s timeout, and a 1 ms polling task
 * started by startCOMListener reads whatever the device queues. Polled chunks are joined into
 * framed replies (header, length at bytes 2 to 5, payload from byte 6, trailing checksum), checked
 * and turned into Handler messages or handed to the watcher. Firmware upgrade sends one frame of
 * up to 1024 bytes per upgrading call. disConnect stops every timer, closes the port and drops the
 * singleton.
 */
package com.cynenix.micms.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.cynenix.micms.connection.devices.Commands;
import com.cynenix.micms.connection.process.DataProgress;
import com.cynenix.micms.interfaces.ICOMConnection;
import com.cynenix.micms.interfaces.ICOMWatched;
import com.cynenix.micms.interfaces.ICOMWatcher;
import com.cynenix.micms.utils.MathUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class COMConnection implements ICOMConnection, ICOMWatched {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object;
     * disConnect sets it back to null.
     */
    private static volatile COMConnection mInstance = null;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Static, so it outlives disConnect; connect replaces it whenever getInstance succeeds.
     */
    public static D2xxManager mD2xxManager;
    private Timer timeOut;
    private Timer timeOutMini;
    private InputStream mFileInputStream = null;
    /**
     * Copied into arg1 of every reply message so the receiver knows which step a reply belongs to;
     * 5003 while sending firmware, 5002 once the file ends, -1 after disConnect.
     */
    private int mResponseType = 0;
    private File mUpgradeFile;
    private int mProgress = 0;
    /**
     * Size of the frame most recently sent; below 1024 only for the file's last piece, and
     * reUpgradeLastFrame uses it to step mProgress back.
     */
    private int oneFrameSize = 1024;
    public FT_Device mFt_Device = null;
    private Timer mCOMListenerTimer;
    public int DevCount = -1;
    private boolean isConnected = false;
    /**
     * Set by the first write; until then polled bytes are read from the device and dropped.
     */
    private boolean isWrote = false;
    private int readCount;
    /**
     * Payload length read from bytes 2 to 5 of the reply being built, or -1 while not yet read.
     */
    private int calculateLen = -1;
    /**
     * Reassembly buffer for the reply in progress; null means no reply has been started.
     */
    private byte[] cacheDatas;
    private boolean findHead = false;
    private List<ICOMWatcher> mWatcherList;

    public static COMConnection getInstance() {
        if (null == mInstance) {
            synchronized (COMConnection.class) {
                if (null == mInstance) {
                    mInstance = new COMConnection();
                }
            }
        }
        return mInstance;
    }

    @Override
    public COMConnection init(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        return mInstance;
    }

    @Override
    public boolean connect() {
        isConnected = false;
        try {
            // If getInstance throws, mD2xxManager keeps its earlier value, which is null on the
            // first run, and connect then reports no connection.
            mD2xxManager = D2xxManager.getInstance(mContext);
        } catch (D2xxManager.D2xxException e) {
            e.printStackTrace();
        }
        if (null == mD2xxManager) {
            return false;
        }
        // createDeviceList gives -1 rather than 0 when nothing is listed, so only a positive count
        // leads to opening.
        DevCount = createDeviceList();
        if (DevCount > 0) {
            isConnected = connectFunction();
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    @Override
    public void write(byte[] command) {
        // An empty command is ignored without any message.
        if (command.length > 0) {
            // The open check, timeout arming and write happen under the class lock so concurrent
            // writers do not interleave them.
            synchronized (COMConnection.class) {
                if (mFt_Device == null || !mFt_Device.isOpen()) {
                    // write failed: port not open
                    mHandler.sendEmptyMessage(4010);
                    return;
                }
                // Each write schedules another 18 s task on the shared timeout timer; only a
                // complete reply (closeTimer in dataProgress) or disConnect cancels them,
                // otherwise 9001 is sent.
                startTimer();
                mFt_Device.write(command, command.length);
                isWrote = true;
            }
        }
    }

    @Override
    public void startUpgrade(File upgradeFile) {
        try {
            mFileInputStream = new BufferedInputStream(new FileInputStream(upgradeFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mUpgradeFile = upgradeFile;
        mResponseType  = 5003;
        upgrading();
    }

    @Override
    public void reUpgradeLastFrame(){
        mProgress-=oneFrameSize;
        if(null!=mFileInputStream){
            try {
                mFileInputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        upgrading();
    }

    @Override
    public void upgrading(){
        if(null==mFileInputStream){
            try {
                mFileInputStream = new BufferedInputStream(new FileInputStream(mUpgradeFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(null==mFileInputStream){
            return;
        }
        try {
            // Reset on each call because a short last frame shrinks it below.
            oneFrameSize = 1024;
            byte[] oneFrame = new byte[oneFrameSize];
            // The stream is marked at the start of each frame so that reUpgradeLastFrame can
            // reset to it and resend that frame.
            mFileInputStream.mark(oneFrameSize);
            int readCount = mFileInputStream.read(oneFrame);
            if(readCount>0){
                // Example: a 2,300-byte file gives frames of 1024, 1024 and 252 bytes, the last
                // one setting oneFrameSize to 252.
                if(readCount<oneFrameSize){
                    oneFrameSize = readCount;
                }
                // head + 4-byte length + payload + checksum
                byte[] datas = new byte[oneFrameSize+Commands.mSP_FirmwareDatasHead.length+4+1];
                datas[0] = (byte)(Commands.mSP_FirmwareDatasHead[0] & 0xff);
                datas[1] = (byte)(Commands.mSP_FirmwareDatasHead[1] & 0xff);
                byte[] len=MathUtil.int2bytes(oneFrameSize);
                System.arraycopy(len, 0, datas, 2, len.length);
                // Progress is reported once per payload byte, so a full frame posts 1024 messages
                // of 5003 with the running byte count in arg1.
                for(int i=0;i<oneFrameSize;i++){
                    datas[i+6] = oneFrame[i];
                    ++ mProgress;
                    Message message = mHandler.obtainMessage();
                    message.what = 5003;
                    message.arg1 = mProgress;
                    mHandler.sendMessage(message);
                }
                // The checksum is computed over datas while its last byte is still 0, then stored
                // in that byte.
                byte checkSum= DataProgress.getCheckSum(datas);
                datas[datas.length-1] = checkSum;
                write(datas);
            }else if(-1==readCount){
                mResponseType = 5002;
                Message message = mHandler.obtainMessage();
                message.what = mResponseType;
                message.obj = Commands.mSP_EndUpdateFirmware;
                mHandler.sendMessage(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startCOMListener() {
        if(null!=mCOMListenerTimer){
            mCOMListenerTimer.cancel();
            mCOMListenerTimer = null;
        }
        mCOMListenerTimer = new Timer();
        mCOMListenerTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                if(isConnected){
                    readResponse();
                }
            }
        }, 0, 1);
    }

    @Override
    public void disConnect(){
        closeMiniTimer();
        closeTimer();
        stopCOMListener();
        closePort();
        isConnected = false;
        mProgress = 0;
        mResponseType = -1;
        closeFile();
        mInstance = null;
    }

    @Override
    public void addWatcher(ICOMWatcher watcher) {
        mWatcherList = new ArrayList<>();
        mWatcherList.add(watcher);
    }

    @Override
    public void removeWatcher(ICOMWatcher watcher) {
        if(null!=mWatcherList&&0!=mWatcherList.size()){
            mWatcherList.clear();
        }
    }

    @Override
    public void notifyWatchers(byte[] result) {
        // Only the first watcher receives the completed payload.
        if(null!=mWatcherList&&0!=mWatcherList.size()){
            mWatcherList.get(0).update(result);
        }
    }

    /**
     * Lets the caller tag replies to its next command with a stage code that comes back in arg1.
     */
    public void setMResponseType(int responseType){
        mResponseType = responseType;
    }

    private int createDeviceList() {
        int tempDevCount = mD2xxManager.createDeviceInfoList(mContext);
        if (tempDevCount > 0) {
            return tempDevCount;
        } else {
            return -1;
        }
    }

    /**
     * Opens the device at index 0 only, and reapplies the configuration on every successful
     * connection.
     */
    private boolean connectFunction() {
        // A device object that is already set is reused only while it is still open.
        if(null==mFt_Device||!mFt_Device.isOpen()){
            mFt_Device = mD2xxManager.openByIndex(mContext, 0);
        }
        if(null!=mFt_Device){
            if(mFt_Device.isOpen()){
                setConfig();
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    private void setConfig() {
        // The device is reset and bit mode cleared first, so the settings below give plain UART
        // use at 2,000,000 baud, 8 data bits, 1 stop bit, no parity and no flow control; the
        // 0x11/0x13 pair only matters under XON/XOFF flow control.
        mFt_Device.resetDevice();
        mFt_Device.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
        mFt_Device.setBaudRate(2000000);
        mFt_Device.setDataCharacteristics(D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_1,
                D2xxManager.FT_PARITY_NONE);
        mFt_Device.setFlowControl(D2xxManager.FT_FLOW_NONE, (byte) 0x11, (byte) 0x13);
        // With an 80 ms latency timer the chip may hold a partly filled buffer before sending it,
        // so one reply can arrive split over several polls.
        mFt_Device.setLatencyTimer((byte) 80);
    }

    private void readResponse() {
        // A missing or closed device while still marked connected triggers a reconnect; if it
        // fails, isConnected turns false, polling goes idle and 4001 is sent.
        if(null==mFt_Device||!mFt_Device.isOpen()){
            if(isConnected){
                isConnected = connect();
                if(!isConnected){
                    mHandler.sendEmptyMessage(4001);
                }
            }
        } else{
                readCount = mFt_Device.getQueueStatus();
                if (readCount > 0){//这里不能去判断isWrote,因为有可能收到的不是向设备请求的数据（设备有可能自动传送）
                    byte[] buffer = new byte[readCount];
                    if(mFt_Device!=null){
                        if(mFt_Device.isOpen()){
                            // Cancelling the 300 ms timer on every arrival makes it measure the
                            // gap since the last chunk, not since the reply began.
                            closeMiniTimer();
                            mFt_Device.read(buffer,readCount);
                            if(isWrote){
                                dataProgress(buffer);
                                // While a frame is still incomplete, if no more bytes come within
                                // 300 ms, 9002 reports it and clears the reassembly buffer.
                                if(null!=cacheDatas){
                                    startMiniTimer();
                                }
                            }
                        }
                    }
                }
        }
    }
    /**
     * A chunk starts a new reply only when its first byte equals the success response's first byte
     * and no reply is open; with nothing open any other chunk is dropped, otherwise it is appended
     * to the buffer.
     */
    private void  dataProgress(byte[] data){
        if(Commands.mSP_SuccessResponse[0] == data[0]&&!findHead){
            cacheDatas = data;
            findHead = true;
        }else{
            if(null==cacheDatas){
                cacheDatas=null;
                findHead = false;
                return;
            }
            int len_former = cacheDatas.length;
            int len_latter = data.length;
            cacheDatas = Arrays.copyOf(cacheDatas,len_former+len_latter);
            System.arraycopy(data, 0, cacheDatas, len_former, len_latter);
        }
        // Counts the bytes beyond a DatasLengthHead-sized prefix and the trailing checksum byte;
        // the reply is complete when this equals the declared length, and while it is smaller the
        // buffer waits for more chunks.
        int realLen = cacheDatas.length-Commands.mSP_DatasLengthHead.length-1;
        if(realLen>0){
            // The length is read once per reply, as soon as six bytes are buffered, and kept until
            // the reply is finished.
            if(-1==calculateLen&&cacheDatas.length>=6){
                calculateLen = MathUtil.bytes2Int(new byte[]{cacheDatas[2],cacheDatas[3],cacheDatas[4],cacheDatas[5]});
            }
            Message message = mHandler.obtainMessage();
            message.arg1 = mResponseType;
            if(calculateLen==realLen&&findHead){
                closeTimer();
                byte[] correctData = new byte[calculateLen];
                // validateData copies the payload from byte 6 onward and then checks the checksum
                // over the whole buffer.
                if(validateData(cacheDatas,correctData)){
                    message.what =-1;
                    message.obj=correctData;
                    // A success-response header gives 4003 when byte 6 matches the success value
                    // and 4002 otherwise; a length header gives 4004 with the payload; a data
                    // header sends the payload to the watcher; any other header is dropped without
                    // a message.
                    if(Commands.mSP_SuccessResponse[1] == cacheDatas[1]&&Commands.mSP_SuccessResponse[2] == cacheDatas[2]) {
                        if (Commands.mSP_SuccessResponse[6] == cacheDatas[6]) {
                            message.what = 4003;
                        } else {
                            message.what = 4002;
                        }
                        mHandler.sendMessage(message);
                    }else if(Commands.mSP_DatasLengthHead[1] == cacheDatas[1]){
                        message.what = 4004;
                        mHandler.sendMessage(message);
                    }else if(Commands.mSP_DatasHead[1] == cacheDatas[1]){
                        notifyWatchers(correctData);
                    }
                }else{
                    // A bad checksum posts 9003 with the raw buffer.
                    message.what=9003;
                    message.obj = cacheDatas;
                    mHandler.sendMessage(message);
                }
                // Reset in every complete case, valid or not, so the next chunk must start a new
                // reply.
                cacheDatas=null;
                findHead = false;
                calculateLen = -1;
            }
        }
    }
    private boolean validateData(byte[] srcData,byte[] correctData){
        // Returns false before copying when the buffer holds fewer than six bytes plus the payload
        // length.
        if(srcData.length-6<correctData.length){
            return false;
        }
        for(int i=0;i<correctData.length;i++){
            correctData[i] = srcData[i+6];
        }
        return DataProgress.isChecked(srcData);
    }
    private void startTimer(){
        if(null==timeOut){
            timeOut = new Timer();
        }
        timeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(9001);
            }
        },18*1000);
    }
    private void startMiniTimer(){
        if(null==timeOutMini){
            timeOutMini = new Timer();
        }
        timeOutMini.schedule(new TimerTask() {
            @Override
            public void run() {
                // The partial reply is reported with 9002 and discarded, so a following chunk must
                // start a fresh header.
                mHandler.sendEmptyMessage(9002);
                cacheDatas=null;
                findHead = false;
                calculateLen = -1;
            }
        },300);
    }
    private void closeTimer(){
        if(null!=timeOut){
            timeOut.cancel();
            timeOut = null;
        }
    }
    private void closeMiniTimer(){
        if(null!=timeOutMini){
            timeOutMini.cancel();
            timeOutMini = null;
        }
    }
    private void stopCOMListener(){
        if(null!=mCOMListenerTimer){
            mCOMListenerTimer.cancel();
            mCOMListenerTimer = null;
        }
    }
    private void closeFile(){
        if(null!=mFileInputStream){
            try {
                mFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFileInputStream = null;
        }
        mUpgradeFile = null;
    }
    private void closePort(){
        if (mFt_Device!= null) {
            if (mFt_Device.isOpen()) {
                mFt_Device.close();
            }
        }
        // Resets reassembly state and isWrote so a later connection starts with no partial reply
        // and drops polled bytes until its first write.
        isWrote = false;
        readCount=0;
        DevCount = -1;
        calculateLen = -1;
        cacheDatas=null;
        findHead = false;
    }

}
