/*
 * Worker for the blood-oxygen device on the BT_2 channel, registered with BFactory through
 * loadclass. Packing, unpacking, validity checks and timeouts go straight to a BOProtocol.
 * onNextOperation turns each reply into a handler message with what = 200 and always returns null,
 * so the worker reports replies and never chains a follow-up command.
 */
package com.sellarel.mcloud.background.bloodoxygen;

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

public class BOWorker extends ClientWorker{


    private Handler handler;
    private BOProtocol protocol;

    public BOWorker(Handler handler, DeviceConnection connection) {

        super(handler, connection);
        this.handler = null;
        this.protocol = new BOProtocol();
        this.handler = handler;

    }

    public static void loadclass() {

        // Device description registered with BFactory: BLOOD_OXYGEN, child type 2 on BT_2, opened
        // automatically, with this class as the worker.
        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.deviceType = DeviceType.BLOOD_OXYGEN;
        deviceConfig.childType = 2;
        deviceConfig.childTypes = new int[] { 0x02 };
        deviceConfig.channelType = BFactory.ChannelType.BT_2;
        deviceConfig.autoOpen = true;
        deviceConfig.workerClass = BOWorker.class;
        BFactory.registerMeasureDevice(deviceConfig);

    }

    @Override
    public DeviceType getDeviceType() {

        return DeviceType.BLOOD_OXYGEN;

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
        // Puts the device number in the upper 16 bits and its parent type in the lower 16, e.g.
        // device number 3 and parent type 1 give 0x30001.
        message.arg1 = BFactory.getDeviceNum(getDeviceType()) << 16
                | BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()));
        // arg2 passes the reply's command code through unchanged.
        message.arg2 = reply.command;

        // The map holds the status and the detail bytes turned into a String with the platform
        // default charset, or null when there is no detail.
        HashMap map = new HashMap();
        map.put("status", reply.status);
        map.put("detail", reply.detail == null ? null : new String(reply.detail));
        message.obj = map;
        // Posted with a 100 ms delay; the null return means no next command.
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
