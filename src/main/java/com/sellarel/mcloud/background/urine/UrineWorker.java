/*
 * Connects a urine analysis device to the ClientWorker base in the same way as the temperature
 * worker. loadclass registers a BLE config for child type 7, and the protocol methods delegate to
 * one UrineProtocol instance. onNextOperation posts each reply to the Handler for the UI.
 */
package com.sellarel.mcloud.background.urine;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;

import java.util.HashMap;

public class UrineWorker extends ClientWorker
{
    private UrineProtocol protocol = new UrineProtocol();
    private Handler handler = null;

    public UrineWorker(Handler handler, DeviceConnection connection)
    {
        super(handler, connection);
        this.handler = handler;
    }

    @Override
    public DeviceType getDeviceType()
    {
        return DeviceType.URINE_ANALYSIS;
    }

    public static void loadclass()
    {
        // 向BFactory的查询表写入数据
        DeviceConfig config = new DeviceConfig();
        // Registers child type 7 as both childType and the only childTypes entry, on the BLE
        // channel with autoOpen set.
        config.deviceType = DeviceType.URINE_ANALYSIS;
        config.childType = 7;
        config.childTypes = new int[] { 7 };
        config.channelType = BFactory.ChannelType.BLE;
        config.autoOpen = true;
        config.workerClass = UrineWorker.class;
        BFactory.registerMeasureDevice(config);
    }

    @Override
    public byte[] pack(Command2 cmd)
    {
        return this.protocol.pack(cmd);
    }

    @Override
    public Reply[] unpack(int expect, byte[] buffer)
    {
        return this.protocol.unpack(expect, buffer);
    }

    @Override
    public int getExpiration(int command)
    {
        return this.protocol.getExpiration(command);
    }

    @Override
    public boolean isValid(int exp, int act)
    {
        return this.protocol.isValid(exp, act);
    }

    @Override
    public void onPrevOperatrion(HashMap param)
    {

    }

    @Override
    public Command2 onNextOperation(Reply reply)
    {
        int command = reply.command;
        // 发送reply给界面更新
        Message msg = this.handler.obtainMessage();
        msg.what = 200;
        // The low bits carry the parent type and the bits from 16 up carry the device number, the
        // same layout the temperature worker uses.
        msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType())) | BFactory.getDeviceNum(getDeviceType()) << 16;
        msg.arg2 = reply.command;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("status", reply.status);
        // Unlike the temperature worker, detail is passed as the raw byte array, so receivers get
        // bytes here rather than a String.
        params.put("detail", reply.detail);
        msg.obj = params;
        // Message 200 is posted after 100 ms, and returning null offers no follow-up Command2.
        this.handler.sendMessageDelayed(msg, 100);
        return null;
    }
}
