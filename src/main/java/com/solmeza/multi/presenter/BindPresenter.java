/*
 * Handles the device's replies during binding. A bind reply either finishes binding at once or
 * asks for an auth code. An auth reply then finishes or fails binding when no binding is recorded
 * yet. A successful bind saves the device address and bind flags to preferences before bindSuccess
 * is posted. Every listener call goes through mHandler to the single IBindCodeCallBack held by
 * Protocol.
 */
package com.solmeza.multi.presenter;

import android.text.TextUtils;

import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.entity.DeviceAuthReply;
import com.solmeza.multi.entity.DeviceBindReply;
import com.solmeza.multi.inter.IBindCodeCallBack;
import com.solmeza.multi.nativeprotocol.BaseRunnable;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.GsonUtil;

/**
 * Mac设备相关
 *
 */

public class BindPresenter extends BaseRunnable {
    private static BindPresenter instance;

    private BindPresenter() {
    }

    public synchronized static BindPresenter getInstance() {
        if (instance == null) {
            instance = new BindPresenter();
        }
        return instance;
    }

    private IBindCodeCallBack getIBindCodeCallBack() {
        return Protocol.getInstance().getIBindCodeCallBack();
    }

    public void requestBindDeviceReply(String json) {
        // Empty replies are dropped without any callback, so the listener hears nothing for them.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        DeviceBindReply reply = GsonUtil.analysisJsonToObject(json, DeviceBindReply.class);
        // The request result flag is set to true for every non-empty reply, including failed
        // binds.
        BleSharedPreferences.getInstance().setBindCmdRequestResult(true);
        BleSharedPreferences.getInstance().getBindCmdRequestResult();


        // A return code of 0 is success. A nonzero auth length, such as 4, means the device wants
        // a code, so bindAuth is posted. A length of 0 binds at once.
        if (reply.getBind_ret_code() == 0) {
            boolean isBindCode = reply.getAuth_length() != 0;
            //The verification indicates that the verification code setting is complete,
            // and then determine whether the binding code is needed.
            BleSharedPreferences.getInstance().setBindCode(isBindCode);
            if (isBindCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getIBindCodeCallBack() != null) {
                            getIBindCodeCallBack().bindAuth();
                        }
                    }
                });
            } else {
                // State is saved before posting, so bindSuccess listeners already see the device
                // as bound.
                bindSuccessHandle();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getIBindCodeCallBack() != null) {
                            getIBindCodeCallBack().bindSuccess();
                        }
                    }
                });
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getIBindCodeCallBack() != null) {
                        getIBindCodeCallBack().bindFail();
                    }
                }
            });
        }
    }

    /**
     * Saves the MAC from BleManager as the bound address, then reads it back to register the user
     * device, so the two calls must stay in this order.
     */
    private void bindSuccessHandle() {
        ProtocolUtils.getInstance().resetOffset();
        BleSharedPreferences.getInstance().setIsBind(true);
        BleSharedPreferences.getInstance().setBindDeviceAddr(BleManager.getInstance().getMac());
        BleSharedPreferences.getInstance().setIsFirst(false);
        ProtocolUtils.getInstance().addUserDeivce(BleSharedPreferences.getInstance().getBindDeviceAddr());
        BleSharedPreferences.getInstance().setIsBindRemoveHande(true);
    }

    public void bindAuthReply(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        DeviceAuthReply reply = GsonUtil.analysisJsonToObject(json, DeviceAuthReply.class);
        // When a binding is already recorded, an auth reply changes no state and posts no
        // callback.
        if (BleSharedPreferences.getInstance().getIsBind()) {
            //If you have already had a binding record
            reply.getAuth_ret_code();
        } else {
            //Not bound yet: finish binding according to the auth result
            if (reply.getAuth_ret_code() == 0) {
                bindSuccessHandle();
                // The can-connect flag follows the auth result: true on code 0, false on any other
                // code.
                BleSharedPreferences.getInstance().setIsCanConnect(true);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getIBindCodeCallBack() != null) {
                            getIBindCodeCallBack().bindSuccess();
                        }
                    }
                });
            } else {
                BleSharedPreferences.getInstance().setIsCanConnect(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getIBindCodeCallBack() != null) {
                            getIBindCodeCallBack().bindFail();
                        }
                    }
                });
            }
        }
    }

    /**
     * Disconnects and then marks the device as refused; no listener is notified.
     */
    public void bindRefuseReply() {
        BleManager.getInstance().disconnectBluethoothConnection();
        ProtocolUtils.getInstance().isRefused = true;
    }
}
