/*
 * Wraps one message string as an event object, readable through getMsg.
 */
package cn.jalvovio.core.lib.bluetooth.device.bluetooth3;

public class AnyEventType {
    public String getMsg() {
        return mMsg;
    }

    private String mMsg;//消息类型
    public AnyEventType(String msg) {
        mMsg=msg;
    }
}
