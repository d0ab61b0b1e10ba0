/*
 * Puts the last connected wristband into OTA mode before a firmware update. It then reports either
 * the cached device name, address and version, or a numeric error. prepare reads the cached
 * values. If the device is connected, it sends an enter-OTA request, and the response arrives
 * through performerListener. If the device is not connected, it reports prepared at once.
 * setListener registers both internal listeners, so it must precede prepare, and release removes
 * them. The finished flag lets each prepare run deliver at most one outcome.
 */
package com.garmetor.wristband.dfu;

import android.os.Handler;
import android.text.TextUtils;

import com.garmetor.wristband.DfuUpdateChecker;
import com.garmetor.wristband.WristbandApplication;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.connector.ConnectorListener;
import com.garmetor.wristband.connector.IDeviceConnector;
import com.garmetor.wristband.performer.IDevicePerformer;
import com.garmetor.wristband.performer.PerformerListener;
import com.garmetor.wristband.performer.SimplePerformerListener;

class DfuModeCheckerImpl implements IDfuModeChecker {

    /**
     * Set when an outcome is delivered or on release. Both notify methods return early while it is
     * set, so later connector or performer callbacks are ignored until prepare resets it.
     */
    private boolean finished;
    /**
     * Set once the device accepts OTA, so a later disconnect, including the one caused by
     * connector.close below, is not reported as error 36.
     */
    private boolean otaEntered;
    private String deviceName, deviceAddress, deviceVersion;
    private IDfuModeChecker.Listener listener;
    private IDeviceConnector connector;
    private IDevicePerformer performer;

    private ConnectorListener connectorListener = new ConnectorListener() {
        @Override
        public void onConnect(WristbandConfig config) {

        }

        @Override
        public void onDisconnect(boolean isScanTimeout, boolean manual) {
            // A disconnect before OTA acceptance ends the run with 36.
            if (!otaEntered) {
                notifyError(36);
            }
        }

        @Override
        public void onConnectFailed(int code) {

        }
    };

    private PerformerListener performerListener = new SimplePerformerListener() {
        @Override
        public void onCommandSend(boolean success, int type) {
            // Only send failures of command type 1 are reported, as 34; send results for other
            // types are ignored.
            if (type == 1 && !success) {
                notifyError(34);
            }
        }

        @Override
        public void onResponseEnterOTA(boolean success, int type) {
            if (success) {
                otaEntered = true;
                // A Handler built without a Looper binds to the calling thread's looper. Notifying
                // and closing happen 1000 ms later, and finished stays false until then, so an
                // error arriving in that window wins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPrepared();
                        connector.close();
                    }
                }, 1000);
            } else {
                // A rejection of type 1 reports 35, and a rejection of any other type reports 37.
                if (type == 1) {
                    notifyError(35);
                } else {
                    notifyError(37);
                }
            }
        }
    };

    /**
     * Connector and performer are application-wide instances, so the listeners added to them must
     * be removed in release.
     */
    public DfuModeCheckerImpl() {
        connector = WristbandApplication.getDeviceConnector();
        performer = WristbandApplication.getDevicePerformer();
    }

    private void notifyPrepared() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onPrepared(deviceName, deviceAddress, deviceVersion);
        }
    }

    private void notifyError(int errorCode) {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Override
    public void prepare() {
        // Both flags are reset so the checker can run again after an earlier outcome or a release.
        finished = false;
        otaEntered = false;
        deviceName = DfuUpdateChecker.getCacheLastConnectDeviceName();
        deviceAddress = DfuUpdateChecker.getCacheLastConnectDeviceAddress();
        deviceVersion = DfuUpdateChecker.getCacheLastConnectDeviceVersion();
        //设备版本长度必须为64
        if (TextUtils.isEmpty(deviceVersion) || deviceVersion.length() != 64) {
            notifyError(1);
        } else {
            if (connector.isConnect()) {
                // A false return is reported as 34, the same code as a failed send callback.
                boolean ret = performer.cmd_requestEnterOTA();
                if (!ret) {
                    notifyError(34);
                }
            } else {
                // Without a connection, the cached details are reported at once without an OTA
                // request, and the connector is still closed.
                notifyPrepared();
                connector.close();
            }
        }
    }

    @Override
    public void release() {
        // Setting finished makes any callback still pending, such as the delayed Runnable, deliver
        // nothing.
        finished = true;
        listener = null;
        connector.removeConnectorListener(connectorListener);
        performer.removePerformerListener(performerListener);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
        // Registration happens here and not in the constructor, so calling prepare before
        // setListener gets no OTA response or disconnect callbacks.
        connector.addConnectorListener(connectorListener);
        performer.addPerformerListener(performerListener);
    }
}
