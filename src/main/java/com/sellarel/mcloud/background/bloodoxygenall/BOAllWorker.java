/*
 * Worker for the blood-oxygen device on a BLE channel, registered with BFactory through loadclass
 * under child type 0x16. A BOAllProtocol does the packing, unpacking, validity checks and
 * timeouts. onNextOperation sends each reply to the handler as a message with what = 200 and
 * always returns null, so no command follows automatically.
 */
package com.sellarel.mcloud.background.bloodoxygenall;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceConfig;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command2;
import com.sellarel.mcloud.background.abHelper.DeviceConnection;
import com.sellarel.mcloud.background.abHelper.Reply;

import java.util.HashMap;

public class BOAllWorker extends ClientWorker{

    private Handler handler;
    private BOAllProtocol protocol;

    public BOAllWorker(Handler handler, DeviceConnection connection) {

        super(handler, connection);
        this.handler = null;
        this.protocol = new BOAllProtocol();
        this.handler = handler;

    }

    public static void loadclass() {

        // Device description registered with BFactory: BLOOD_OXYGEN_ALL, child type 0x16 on BLE,
        // opened automatically, with this class as the worker.
        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.deviceType = DeviceType.BLOOD_OXYGEN_ALL;
        deviceConfig.childType = 0x16;
        deviceConfig.childTypes = new int[] { 0x16 };
        deviceConfig.channelType = BFactory.ChannelType.BLE;
        deviceConfig.autoOpen = true;
        deviceConfig.workerClass = BOAllWorker.class;
        BFactory.registerMeasureDevice(deviceConfig);

    }

    @Override
    public DeviceType getDeviceType() {

        return DeviceType.BLOOD_OXYGEN_ALL;

    }

    @Override
    public Command2 onNextOperation(Reply reply) {

        switch (reply.command){

            case 2:{

                int data = reply.status;
                break;

            }
        }

        Message message = handler.obtainMessage();
        message.what = 200;
        // The upper 16 bits hold the device number and the lower 16 its parent type, e.g. device
        // number 2 and parent type 5 give 0x20005.
        message.arg1 = BFactory.getDeviceNum(getDeviceType()) << 16
                | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
        // The reply's command code goes through unchanged in arg2.
        message.arg2 = reply.command;

        // status and detail go in a map; detail is decoded with the platform default charset or
        // left null.
        HashMap map = new HashMap();
        map.put("status", reply.status);
        map.put("detail", reply.detail == null ? null : new String(reply.detail));
        message.obj = map;
        // Delivered after 100 ms; returning null ends the exchange for this reply.
        handler.sendMessageDelayed(message, 100);
        return null;

    }

    @Override
    public byte[] pack(Command2 command) {
        return protocol.pack(command);
    }

    @Override
    public Reply[] unpack(int cmd, byte[] data) {
        return protocol.unpack(cmd,data);
    }

    @Override
    public void onPrevOperatrion(HashMap map) {

    }

    @Override
    public boolean isValid(int cmd, int data) {
        return protocol.isValid(cmd,data);
    }

    @Override
    public int getExpiration(int cmd) {
        return protocol.getExpiration(cmd);
    }
}
