/*
 * Runs a two-stage data import over COMConnection: start connects, begins polling and queues the
 * INF start command, then a Handler state machine reacts to COMConnection's message codes. A
 * length reply creates the output file and starts read requests; update appends each payload and
 * asks for more until the announced size is reached; the end command's acknowledgement moves INF
 * to ECG and ECG to success. Failures, timeouts and used-up retries end the transfer, and either
 * way the listener gets a result and the connection is torn down. setFilePath and setPreFileName
 * name the files, so they precede start.
 */
package com.cynenix.micms.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynenix.micms.R;
import com.cynenix.micms.connection.devices.Commands;
import com.cynenix.micms.interfaces.ICOMWatcher;
import com.cynenix.micms.interfaces.IFileImportListener;
import com.cynenix.micms.utils.FileUtil;
import com.cynenix.micms.utils.MathUtil;

import java.io.IOException;

public class SerialPortConnection implements ICOMWatcher {
    /**
     * Last command written, kept so 4002 can resend it.
     */
    private byte[] command = null;
    /**
     * Resends done for the current command; every good reply resets it.
     */
    private int responseTimes = 0;
    private int mFileSize = 0;
    private int mProgress = 0;
    private static volatile SerialPortConnection INSTANCE = null;
    private Context mContext;
    private IFileImportListener mFileImportListener;
    private static String mFileName;
    private static String mDesSavedFilePath ;
    private String mDesSavedFileName;
    /**
     * Set only after a successful connect in start; 4006 refuses to send while it is false.
     */
    private boolean isTransmitting = false;
    /**
     * Once endSuccessful sets it, cases 4001, 4010, 4011 and 9001 are ignored, so late messages
     * after success do not report failure.
     */
    private boolean isSuccess = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4001: // port lost and reconnect failed
                    if(!isSuccess){
                        endFail(mContext.getString(R.string.sp_error_open_port));
                    }
                    break;
                case 4002: // resend the last command, at most 3 times
                    // With responseTimes starting at 0, the first three 4002 messages resend and
                    // the fourth ends the import.
                    if (3 > responseTimes) {
                        COMConnection.getInstance().write(command);
                        ++responseTimes;
                    } else {
                        endFail(mContext.getString(R.string.sp_error_device_acho));
                    }
                    break;
                case 4003: // device acknowledged the command
                    responseTimes = 0;
                    // arg1 carries the stage set through setMResponseType with the command that
                    // drew this reply; stages other than these three are ignored.
                    if(msg.arg1==FileUtil.STAGE_INF){
                        customSendMessage(4006,FileUtil.STAGE_ECG,Commands.mSP_StartECGDatasTrans);
                    }else if(msg.arg1 ==FileUtil.STAGE_ECG){
                        endSuccessful();
                    }else if(msg.arg1 == 4009) {
                        endSuccessful();
                    }
                    break;
                case 4004: // device reported the size of the data to read
                    responseTimes = 0;
                    byte[] tempData = (byte[]) msg.obj;
                    mFileSize = MathUtil.bytes2Int(tempData);
                    if(mFileSize>0){
                        mProgress = 0;
                        // The stage-specific suffix keeps INF and ECG data in separate files.
                        mDesSavedFileName = mFileName + FileUtil.getFileNameSuf(msg.arg1);
                        try {
                            FileUtil.createFile(mDesSavedFilePath,mDesSavedFileName);
                            command = Commands.mSP_ReadData;
                            COMConnection.getInstance().write(command);
                        } catch (IOException e) {
                            e.printStackTrace();
                            endFail(e.getMessage());
                        }
                    }else{
                        // A size of 0 is treated as an acknowledgement for the same stage, moving
                        // on without reading.
                        customSendMessage(4003, msg.arg1, null);
                    }
                    break;
                case 4005: // all data saved
                    // Posted by update after the last chunk; the device's acknowledgement (4003)
                    // then ends the stage.
                    command = Commands.mSP_EndDatasTrans;
                    COMConnection.getInstance().write(command);
                    break;
                case 4006: // send a transfer command
                    if(isTransmitting){
                        command = (byte[]) msg.obj;
                        // The stage goes to COMConnection before the write, so the reply to this
                        // command carries it back in arg1.
                        COMConnection.getInstance().setMResponseType(msg.arg1);
                        COMConnection.getInstance().write(command);
                    }else{
                        endFail(mContext.getString(R.string.device_serial_port_connect_fail));
                    }
                    break;
                case 4010: // write failed
                    if(!isSuccess){
                        endFail(mContext.getString(R.string.sp_error_write));
                    }
                    break;
                case 4011: // saving data failed
                    if(!isSuccess){
                        endFail((String) msg.obj);
                    }
                    break;
                case 9001: // response time out
                    if(!isSuccess){
                        endFail(mContext.getString(R.string.sp_error_time_out));
                    }
                    break;
                case 9002: // incomplete response time out
                    // Resetting the count gives a timed-out partial reply three fresh retries;
                    // 9003 keeps the count, so repeated checksum failures share the same three.
                    responseTimes = 0;
                    command = Commands.mSP_ReReadData;
                    customSendMessage(4002,0,null);
                    break;
                case 9003: // response failed the check
                    command = Commands.mSP_ReReadData;
                    customSendMessage(4002,-1,null);
                    break;
                default:
                    break;
            }
        }
    };

    public static SerialPortConnection getInstance(Context context) {
        if (null == INSTANCE) {
            synchronized (SerialPortConnection.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SerialPortConnection(context);
                }
            }
        }
        return INSTANCE;
    }

    private SerialPortConnection(Context context) {
        mContext = context;
    }

    public SerialPortConnection setFilePath(String path) {
        mDesSavedFilePath = path;
        return INSTANCE;
    }

    public SerialPortConnection setPreFileName(String preName) {
        mFileName = preName;
        return INSTANCE;
    }

    public SerialPortConnection setImportListener(IFileImportListener listener) {
        mFileImportListener = listener;
        return INSTANCE;
    }

    public void start() {
        isSuccess = false;
        isTransmitting = false;
        // init must precede connect because connect uses the context and every reply goes to this
        // handler.
        boolean isConnect = COMConnection.getInstance().init(mContext,mHandler).connect();
        if(isConnect){
            isTransmitting = true;
            COMConnection.getInstance().startCOMListener();
            // The 4006 is only queued, so when start runs on the handler's thread the watcher
            // below is registered before the command is written.
            customSendMessage(4006,FileUtil.STAGE_INF,Commands.mSP_StartINFDatasTrans);//start inf trans command
            COMConnection.getInstance().addWatcher(this);
        }else{
            mFileImportListener.result(isSuccess,mContext.getString(R.string.sp_error_open_port));
        }
    }
    private void customSendMessage(int what,int msg_arg,Object object){
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.arg1 = msg_arg;
        message.obj = object;
        mHandler.sendMessage(message);
    }

    @Override
    public void update(byte[] data) {
        responseTimes = 0;
        try {
            FileUtil.writeFile(data,mDesSavedFilePath,mDesSavedFileName);
            mProgress += data.length;
            mFileImportListener.progress(mProgress, mFileSize);
            // Example: with size 3000 and 1024-byte payloads, three reads bring mProgress to 3072
            // and 4005 is posted.
            if (mProgress < mFileSize) {
                command = Commands.mSP_ReadData;
                COMConnection.getInstance().write(command);
            } else {
                customSendMessage(4005,0,null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            customSendMessage(4011,0,e.getMessage());
        }
    }

    private void endSuccessful(){
        isSuccess = true;
        endTransfer();
        mFileImportListener.result(isSuccess,"");
    }
    private void endFail(String error){
        isSuccess = false;
        endTransfer();
        mFileImportListener.result(isSuccess,error);
    }
    private void endTransfer(){
        responseTimes = 0;
        // disConnect also discards the COMConnection singleton, so the next start gets a fresh
        // one.
        closeConnection();
    }
    private void closeConnection(){
        if (COMConnection.getInstance() != null ) {
            COMConnection.getInstance().removeWatcher(this);
            COMConnection.getInstance().disConnect();
        }
    }
}
