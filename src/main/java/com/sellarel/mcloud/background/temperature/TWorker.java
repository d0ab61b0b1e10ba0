/*
 * Connects a temperature device to the ClientWorker base. loadclass registers a BLE DeviceConfig
 * with BFactory that names this class. pack, unpack, getExpiration and isValid pass straight to
 * one TemperatureProtocol instance, and onNextOperation turns each reply into a Handler message
 * for the UI.
 */
package com.sellarel.mcloud.background.temperature;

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

public class TWorker extends ClientWorker
{
    private TemperatureProtocol protocol = new TemperatureProtocol();
    private Handler handler = null;

    public TWorker(Handler handler, DeviceConnection connection)
    {
        super(handler, connection);
        this.handler = handler;
    }

    @Override
    public DeviceType getDeviceType()
    {
        return DeviceType.BASE_TEMPERATURE;
    }

    /**
     * Fills a DeviceConfig with the device type, child type 8 (alone and as the only childTypes
     * entry), the BLE channel, autoOpen and this class, then hands it to BFactory.
     */
    public static void loadclass()
    {
        // 向BFactory的查询表写入数据
        DeviceConfig config = new DeviceConfig();
        config.deviceType = DeviceType.BASE_TEMPERATURE;
        config.childType = 8;
        config.childTypes = new int[] { 8 };
        config.channelType = BFactory.ChannelType.BLE;
        config.autoOpen = true;
        config.workerClass = TWorker.class;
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
        // Packs two values into one int, with the parent type in the low bits and the device
        // number shifted up 16 bits, so parent type 3 with device number 5 gives 3 | 0x50000 =
        // 0x50003.
        msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType())) | BFactory.getDeviceNum(getDeviceType()) << 16;
        msg.arg2 = reply.command;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("status", reply.status);
        // Detail bytes are turned back into a String with the platform charset, matching the
        // getBytes calls in TemperatureProtocol; a null detail stays null.
        params.put("detail", reply.detail == null ? null : new String(reply.detail));
        msg.obj = params;

        // Message 200 is posted after 100 ms, and returning null offers no follow-up Command2.
        this.handler.sendMessageDelayed(msg, 100);
        return null;
    }
}
