package com.solmeza.multi.nativeprotocol;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the setting commands of the band SDK's native protocol library (JNI, part of
 * libSolmeZaMulti.so). Alarms added with FUNC_ADD_ALARM go to the band together when the list is
 * ended; call and message notices go as JSON commands built from the UTF-8 text given.
 */
public class ProtocolSetCmd {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static ProtocolSetCmd instance;

    public static synchronized ProtocolSetCmd getInstance() {
        if (instance == null) {
            instance = new ProtocolSetCmd();
        }
        return instance;
    }

    public int ProtooclCleanAlarm() {
        Protocol.getInstance().cleanPendingAlarms();
        return ProtocolError.SUCCESS.toIndex();
    }

    public int ProtocolSetAlarmEnd() {
        return Protocol.getInstance().sendPendingAlarms();
    }

    public int ProtocolSetCallEvt(byte[] name, byte[] number) {
        Map<String, Object> call = new LinkedHashMap<String, Object>();
        call.put("name", text(name));
        call.put("number", text(number));
        return Protocol.getInstance().writeJsonText(new Gson().toJson(call), ProtocolEvt.SET_NOTICE_CALL);
    }

    public int ProtocolSetNoticeEvt(int type, byte[] title, byte[] number, byte[] content) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("type", type);
        msg.put("title", text(title));
        msg.put("number", text(number));
        msg.put("content", text(content));
        return Protocol.getInstance().writeJsonText(new Gson().toJson(msg), ProtocolEvt.SET_NOTICE_MSG);
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, UTF8);
    }
}
