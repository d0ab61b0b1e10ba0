/*
 * Decodes each audio packet from the communication library into a message code, two ints and a
 * detail string. It posts them, with a map holding status and detail, to the handler stored on
 * EarTemperatureCommunicater, which AudioWorker wires to AudioWorkerHandler. Packet info 1 and 2
 * become code 200. Packet info 3 is split by the low nibble of function into a device-id reply
 * (1012 or 1013) or a temperature reading, which also restores the phone's audio settings. Other
 * input posts nothing, and nothing at all happens while no communicater instance exists.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.util.Log;

import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.StatusTable;
import com.dalravik.communicate.CommunicateManager;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;

class AudioPacketAnalyzer implements CommunicateManager.DataAnalyzeCallback {

    @Override
    public void dataAnalyze(AudioDataPacketInfo packet) {
        if (EarTemperatureCommunicater.instance == null)
            return;

        // Both halves carry the temperature device number, so number 5 becomes 5 | (5 << 16) =
        // 327685.
        int typesChannel = BFactory.getDeviceNum(DeviceType.TEMPERATURE) | (BFactory.getDeviceNum(DeviceType.TEMPERATURE) << 16);
        int what = -1;
        int arg1 = 0;
        int arg2 = 0;
        String detail = null;
        Log.v("BloodSugarCommunicater", "audio recv pack info=" + packet.packetInfo + ", function = " + (packet.function & 0x0f));
        switch (packet.packetInfo) {

            case 1:
                what = 200;
                detail = "rebound";
                break;

            case 2:
                what = 200;
                arg1 = packet.function;
                arg2 = packet.status;
                // The status byte is split into its low nibble and its high nibble for the
                // StatusTable lookup.
                detail = StatusTable.query((short) (packet.status & 0x0F), (short) (packet.status & 0xF0));
                break;

            case 3:
                StringBuffer sb = new StringBuffer();
                int msgId = packet.function & 0x0f;

                switch (msgId) {
                    case 1:
                        sb.append(BluetoothUtils.translateDeviceId(packet.data));
                        // Only a status low nibble of 4 gives 1012; any other value gives 1013,
                        // with the same arguments and detail.
                        switch (packet.status & 0xF) {
                            case 4:
                            	what = 1012;
                                // function is packed into both 16-bit halves, the same layout as
                                // typesChannel.
                                arg1 = (packet.function | (packet.function << 16));
                                arg2 = packet.status;
                                detail = StatusTable.query((short) (packet.status & 0x0F), (short) (packet.status & 0xF0)) + ";" + sb.toString();
                                break;
                            default:
                            	what = 1013;
                            	arg1 = (packet.function | (packet.function << 16));
                                arg2 = packet.status;
                                detail = StatusTable.query((short) (packet.status & 0x0F), (short) (packet.status & 0xF0)) + ";" + sb.toString();
                                break;
                        }
                        break;
                    case 2:
                        float val = 0;
                        // With data {36, 55} the reading is 36 + 0.55, about 36.55; with fewer
                        // than two bytes val stays unused and detail is an empty string.
                        if (packet.data.length >= 2){

                            // data[0] 为整数部分，data[1] 为百分位
                        	val = packet.data[0] + ((float) ( packet.data[1] * 0.01 ));
                        	
        	                sb.append(String.valueOf(val));
                        }
                        
			            // Audio settings are restored whenever a reading packet arrives, even if
			            // it carried no value.
			            EarTemperatureCommunicater.instance.enableCommunicationMode();
			            
                        what = 200;
                        arg1 = (packet.function & 0x0f);
                        arg2 = packet.status;
                        
                        detail = sb.toString();
                        break;
                    default:
                        break;
                }
                break;
        }

        // what stays -1 for an unknown packet info or message id, which skips posting.
        if (what > 0) {
       	    	
                
            HashMap map= new HashMap();
            map.put("status", arg2);
            map.put("detail", detail);
            
            AudioUtils.sendMessage("BloodSugarCommunicater", EarTemperatureCommunicater.handler, what,
                    typesChannel,
                    arg1,
                    map);

        }
    }

}
