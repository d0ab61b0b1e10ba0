/*
 * Wraps one Bluetooth LE glucose-meter connection around a BluetoothGatt. readData runs a blocking
 * session: it reads a serial-number characteristic, enables notifications, writes a start byte,
 * then waits on datasReady until it is signalled or times out. Records reach datas through
 * addData, and errors and progress arrive through the setters, so another thread must feed them
 * while readData blocks. notifyProgress pushes each status to the Listener and remembers it in
 * preStatus, which readData inspects to decide success. close releases the GATT, wakes a waiting
 * reader and resets per-session state, so setGatt can later reuse the object.
 */
package com.telnovan.diebetes;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.telnovan.config.FeatureFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DiebetesPlus {

    public static final UUID DIEBETES_PLUS_SN_UUID = UUID.fromString("186bb418-5351-48b5-bf6d-2167639bc867");
    // 所有采集到的数据
    private List datas = new ArrayList();
    private DiebetesPlusService service;
    /**
     * lock guards datasReady and scanReady. readPropertyLock and readPropertyCondition separately
     * pair the serial-number read with whoever signals its completion.
     */
    public final Lock lock = new ReentrantLock();
    public final Lock readPropertyLock = new ReentrantLock();
    public final Condition readPropertyCondition = readPropertyLock.newCondition();
    // 0:还未读取到数据 1:已经读到数据
    private volatile int readState = 0;
    // 数据接收完毕或连接关闭时发出的信号
    public final Condition datasReady = lock.newCondition();
    // 可以scan获取新的DiebetesPlus
    public final Condition scanReady = lock.newCondition();

    private DiebetesServiceExceptionCode exceptionCode = null;
    private String errorMessage = null;
    private String sn;
    // 是否正在读取中 true 表示正在读取中, false 表示不在读取中
    private AtomicBoolean isReading = new AtomicBoolean(false);
    /**
     * 血糖记录总条数
     */
    private int count;

    public AtomicInteger countNum = new AtomicInteger(0);
    /**
     * 最长等待时间(秒), 超时会觉得读取数据异常
     */
    private int MAX_WAIT_TIME = 120;

    private Listener listener;
    private Status preStatus;

    /**
     * This makes a close call that overlaps another one return early.
     */
    public AtomicBoolean isClosing = new AtomicBoolean(false);

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    public volatile boolean isConnected = false;

    // 设备mac地址
    public String getMac() {
        return this.service.getMac();
    }
    // 设备型号
    public String getModel(){
        return this.service.getModel();
    }
    // 版本号
    public String getVersion(){
        return "1.3.2";
    }

    /**
     * 将数据转换成hex格式的字符串
     * @param datas 原始字节
     * @return hex字符串, 为空时返回"-"
     */
    private static String bytesToHex(byte[] datas){
        if(datas == null)
            return "-";
        StringBuilder hex=new StringBuilder();
        for(Byte b : datas)
            hex.append(String.format("%02x",b));
        return hex.toString();
    }

    public DiebetesPlus(BluetoothGatt gatt, DiebetesPlusService service) {
        this.gatt = gatt;
        this.service = service;
    }

    public DiebetesPlus(DiebetesPlusService service) {
        this.service = service;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Synchronized; the previous GATT is closed before being replaced, so callers must stop using
     * the old one.
     */
    public synchronized void setGatt(BluetoothGatt gatt) {
        if(this.gatt != null){
            this.gatt.close();
        }
        this.gatt = gatt;
    }

    /**
     * 读取数据
     * @return 血糖数据列表
     */
    public List readData() throws DiebetesPlusException {

        // gatt is null if it was never supplied or if close cleared it.
        if (this.gatt == null) {
            throw new DiebetesPlusException(
                    DiebetesServiceExceptionCode.READ_ERROR, "\u8bfb\u53d6\u5f02\u5e38,\u8fde\u63a5\u4e3a\u7a7a,\u91cd\u65b0scan\u83b7\u53d6DiebetesPlus\u5b9e\u4f8b");
        }

        // 更新读取状态
        if(isReading.getAndSet(true)){
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.IS_ALREADY_READING, "\u5df2\u7ecf\u6b63\u5728\u8bfb\u53d6\u4e2d,\u8bf7close\u540e\u91cd\u8bd5");
        }

        lock.lock();

        try {

            if (readState == 0) {

                // 获取服务
                BluetoothGattService service = gatt.getService(UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0"));

                if (service == null) {
                    throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_ERROR, "\u8bfb\u53d6\u8840\u7cd6\u4eea\u8fc7\u7a0b\u4e2d\u51fa\u73b0\u5f02\u5e38,\u8840\u7cd6\u4eea6ed025d2-622e-4b18-a14c-12999af2e0a0\u65e0\u6cd5\u83b7\u53d6\u6570\u636e");
                }

                // 读取sn
                readPropertyLock.lock();
                try {
                    BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(DIEBETES_PLUS_SN_UUID);
                    gatt.readCharacteristic(readCharacteristic);
                    // The wait lasts up to 5 seconds. If readPropertyCondition is not signalled in
                    // time, sn becomes "-".
                    if(readPropertyCondition.await(5, TimeUnit.SECONDS)){
                        sn = "" + bytesToHex(readCharacteristic.getValue());
                    }else{
                        sn = "-";
                    }
                }finally {
                    readPropertyLock.unlock();
                }

                // 获取characteristics
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6"));

                // 启用通知
                gatt.setCharacteristicNotification(characteristic, true);

                // 将WriteType设为Response，确保写入到数据
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                // 获取写characteristics
                writeCharacteristic = service.getCharacteristic(UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79"));

                // If the write characteristic is missing, no start byte is sent. The wait below
                // then lasts the full timeout unless something else signals datasReady.
                if(writeCharacteristic != null){

                    writeCharacteristic.setValue(new byte[]{5});

                    gatt.writeCharacteristic(writeCharacteristic);

                }

                // 最多等待MAX_WAIT_TIME秒
                boolean success = datasReady.await(MAX_WAIT_TIME, TimeUnit.SECONDS);

                // Outcomes are decided in this order. A stored exceptionCode wins over a timeout.
                // A last status of READING_FINISHED marks the data as read. Any other wake-up,
                // such as close calling signalAll, is reported as READING_INTERUPTTED.
                if(exceptionCode != null){
                    Log.e("readData()", "\u8bfb\u53d6\u6570\u636e\u51fa\u73b0\u5f02\u5e38:" + exceptionCode.toString());
                    throw new DiebetesPlusException(exceptionCode, errorMessage);
                }else if(!success){
                    // 读取时间过久，超过MAX_WAIT_TIME
                    throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_DATA_TOO_LONG, "\u8bfb\u53d6\u65f6\u95f4\u8fc7\u4e45,\u6253\u65ad\u8bfb\u53d6,\u91cd\u65b0\u5c1d\u8bd5scan\u83b7\u53d6\u65b0\u7684DiebetesPlus");
                }
                else if(exceptionCode != null) {
                    throw new DiebetesPlusException(exceptionCode, errorMessage);
                }else if(preStatus != null && preStatus.getDiebetesPlusStatus() == DiebetesPlusStatus.READING_FINISHED) {
                    readState = 1;
                }else{
                    // 读取被打断
                    throw new DiebetesPlusException(DiebetesServiceExceptionCode.READING_INTERUPTTED, "\u8bfb\u53d6\u88ab\u6253\u65ad");
                }
            }

        } catch (InterruptedException e) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_ERROR, "\u8bfb\u53d6\u65f6\u95f4\u8fc7\u4e45,\u6253\u65ad\u8bfb\u53d6,\u91cd\u65b0\u5c1d\u8bd5scan\u83b7\u53d6\u65b0\u7684DiebetesPlus");
        }catch(DiebetesPlusException e){
            throw e;
        } catch (Exception e){
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.UNEXPECTED_EXCEPTION, "\u672a\u77e5\u7cfb\u7edf\u5f02\u5e38", e);
        } finally {
            // 释放进行读取状态
            lock.unlock();
            isReading.set(false);
        }

        // This DONE status is also reported on the cached path where readState was already 1. It
        // copies current and total from the last status, so progress counts carry over.
        Status status = new Status(DiebetesPlusStatus.DONE);
        if(preStatus != null){
            status.setCurrent(preStatus.getCurrent());
            status.setTotal(preStatus.getTotal());
        }
        DiebetesPlus.notifyProgress(this, status);
        Log.w("log", FeatureFlags.debugEnabled + "");
        this.service.writeLog();
        return datas;
    }

    public void addData(DiebetesPlusData data){
        datas.add(data);
    }

    /**
     * The listener receives the previous status and the new one, and only then is the new one
     * recorded as preStatus. With no listener, or when onProgress throws, preStatus is not
     * updated. Listener exceptions are logged and swallowed.
     */
    static void notifyProgress(DiebetesPlus diebetesPlus, Status status) {
        try{
            if(diebetesPlus.getListener() != null){
                diebetesPlus.getListener().onProgress(diebetesPlus.getPreStatus(), status);
                diebetesPlus.setPreStatus(status);
            }
        }catch(Exception e){
            Log.e("onProgress", "\u7cd6+\u56de\u8c03\u8fdb\u5ea6\u76d1\u63a7\u51fd\u6570\u51fa\u73b0\u5f02\u5e38", e);
        }
    }

    /**
     * 主动关闭连接，释放资源
     */
    public void close() {
        //尝试关闭缓存设备
        this.service.closeOldConnectedDevices();
        // The service's old cached devices are closed even when this call then returns early
        // because another close is running.
        if(isClosing.getAndSet(true)) {
            Log.i("close", "is already closing!");
            return;
        }
        try{
            if (gatt != null) {
                gatt.close();
            }
            // 主动关闭后需要将开关置为true
            this.service.getTryCloseBlueTooth().set(true);
            lock.lock();
            try{
                // Waking datasReady lets a readData blocked in await return before its timeout.
                datasReady.signalAll();
            }finally {
                lock.unlock();
            }
            sn = null;
            datas = new ArrayList();
            exceptionCode = null;
            errorMessage = null;
            listener = null;
            preStatus = null;
            writeCharacteristic = null;
            // Resetting readState to 0 makes the next readData repeat the full device exchange
            // instead of returning cached records.
            readState = 0;
            isReading.set(false);
            gatt = null;
            countNum.set(0);
        }finally {
            // Clearing isClosing in finally lets a later close run again, even if this one threw.
            isClosing.set(false);
        }
    }

    //getter&setter------------------------------------------------------

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public DiebetesServiceExceptionCode getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(DiebetesServiceExceptionCode exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public int getMAX_WAIT_TIME() {
        return MAX_WAIT_TIME;
    }

    public void setMAX_WAIT_TIME(int MAX_WAIT_TIME) {
        this.MAX_WAIT_TIME = MAX_WAIT_TIME;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Status getPreStatus() {
        return preStatus;
    }

    public void setPreStatus(Status preStatus) {
        this.preStatus = preStatus;
    }

    /**
     * Same effect as setListener.
     */
    public void onProgress(Listener listener){
        this.listener = listener;
    }

    public AtomicBoolean getIsReading() {
        return isReading;
    }

    /**
     * This replaces the guard object itself. A readData already running still holds its reference
     * to the old flag.
     */
    public void setIsReading(AtomicBoolean isReading) {
        this.isReading = isReading;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        this.writeCharacteristic = writeCharacteristic;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
