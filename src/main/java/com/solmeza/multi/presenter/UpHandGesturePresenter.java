/*
 * Keeps the raise-hand gesture settings as Gson JSON under UpHandGestrue_KEY and sends them to the
 * device with the SET_UP_HAND_GESTURE command; the read path returns defaults when nothing is
 * stored.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solmeza.multi.jsonprotocol.UpHandGestrue;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.util.SPUtils;

public class UpHandGesturePresenter extends BasePresenter {
    public static final String UpHandGestrue_KEY = "UpHandGestrue_KEY";

    private Gson gson = new Gson();

    public UpHandGesturePresenter() {
    }


    public UpHandGestrue getUpHandGestrue() {
        String json = (String) SPUtils.get(UpHandGestrue_KEY, "");
        // With nothing stored, the result is a new object with its default field values.
        if (TextUtils.isEmpty(json)){
            return new UpHandGestrue();
        }

       return gson.fromJson(json,UpHandGestrue.class);
    }

    public void setUpHandGestrue(UpHandGestrue upHandGestrue,boolean isCmdSend) {
        // When a send is requested, settings are stored only if the device is available, so an
        // unavailable device leaves the stored value unchanged and nothing is reported back.
        // Without a send they are stored only.
        if (isCmdSend){
            if (isAvailable() == SUCCESS) {
                SPUtils.put(UpHandGestrue_KEY, gson.toJson(upHandGestrue));
                sendCmd(upHandGestrue,ProtocolEvt.SET_UP_HAND_GESTURE.toIndex());
            }
        }else {
            SPUtils.put(UpHandGestrue_KEY, gson.toJson(upHandGestrue));
        }
    }

    public void setUpHandGestrue(UpHandGestrue upHandGestrue) {
        setUpHandGestrue(upHandGestrue, true);
    }

    public int setUPHandGestrue(boolean isOn ,int time){
        UpHandGestrue upHandGestrue = new UpHandGestrue();
        // The switch is encoded as 0xAA for on and 0x55 for off, not as 1 and 0.
        upHandGestrue.onOff = isOn ? 0xAA :0x55;
        upHandGestrue.showSecond = time;
        // Saves and returns the sendCmd result when available; otherwise returns the availability
        // status without saving anything.
        if (isAvailable() == SUCCESS) {
            SPUtils.put(UpHandGestrue_KEY, gson.toJson(upHandGestrue));
           return sendCmd(upHandGestrue, ProtocolEvt.SET_UP_HAND_GESTURE.toIndex());
        }else {
           return isAvailable();
        }
    }

    public void removeUpHandGestrue() {
        remove(UpHandGestrue_KEY);
    }
}
