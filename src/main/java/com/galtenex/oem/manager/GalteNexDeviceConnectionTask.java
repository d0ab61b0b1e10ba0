/*
 * Drives device pairing over Wi-Fi and UDP. init gets the shared WifiConnector and UdpClient and
 * starts the UDP client. initWifiInfo connects to the current or the given network.
 * setConnectingStatusListener registers a UDP listener that parses replies into device ids.
 * executeConnection starts the connection state. init must come first; interrupt stops UDP,
 * disconnects Wi-Fi and allows a later start.
 */
package com.galtenex.oem.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenex.sdk.udp.UdpClient;
import com.galtenex.sdk.udp.UdpListener;
import com.galtenex.sdk.wifi.connect.WifiConnector;
import com.galtenex.sdk.wifi.info.WifiInfoProvider;
import com.galtenex.oem.listener.GalteNexDeviceConnectingStatusListener;

import java.net.DatagramPacket;

/**
 * 设备连接通道器
 */
public final class GalteNexDeviceConnectionTask {
	private WifiConnector wifiConnector;
	private UdpClient udpClient;
	private GalteNexDeviceConnectingStatusListener connectingStatusListener;
	/**
	 * Makes startConnection call setState(2) once per start; only interrupt resets it.
	 */
	private boolean connectionStarted;
	private Context context;
	private String wifiPassword;
	public GalteNexDeviceConnectionTask() {

	}

	/**
     * 初始化
     */
    public void init() {
        wifiConnector = WifiConnector.getInstance();
        udpClient = UdpClient.getInstance();
        udpClient.start();
    }

	/**
     * 设置wifi信息
     * @param passWord	wifi密码
     * @param context
	 */
    public void initWifiInfo(String passWord, Context context) {
	    this.context = context;
        this.wifiPassword = passWord;
        // SSID and BSSID come from the phone's current network; context and password are kept for
        // executeConnection to reuse.
        WifiInfoProvider wifiInfoProvider = new WifiInfoProvider(context);
        initWifiInfo(wifiInfoProvider.getSsid(), wifiInfoProvider.getBssid(),
                passWord, context);
    }

	/**
     * 设置wifi信息
     * @param ssid
     * @param bssid
     * @param password	wifi密码
     * @param context
	 */
    public void initWifiInfo(String ssid, String bssid, String password,Context context) {
        if (wifiConnector != null) {
			wifiConnector.connect(ssid, bssid, password, false,context);
        } else {
            Log.e("GalteNexConnecting", "the GalteNexDeviceConnectionTask have not been init()!!!!");
        }
    }

	/**
     * 设置连接通道监听器
	 * @param listener
	 */
    public void setConnectingStatusListener(GalteNexDeviceConnectingStatusListener listener) {
		this.connectingStatusListener = listener;

		if (this.connectingStatusListener == null) {
            Log.e("GalteNexConnecting", "the GalteNexDeviceConnectingStatusListener is Null!!");
            return;
        }

		if (udpClient == null) {
			Log.e("GalteNexConnecting", "the GalteNexDeviceConnectionTask have not been init()!!!!");
			return;
		}

		final DeviceIdParser deviceIdParser = DeviceIdParser.getInstance();
		UdpListener udpListener = new UdpListener() {

			@Override
			public void onReceive(DatagramPacket dgPacket) {
				Log.e("GalteNexConnecting",
						String.format("connecting response:%s", dgPacket.getAddress().toString().substring(1)));
				int dataLen = dgPacket.getLength();
				Log.e("GalteNexConnecting",
						String.format("connecting   size:%d", dataLen));
				// Only the first dataLen bytes of the buffer are valid, and the parser uses that
				// length to choose 9 or 11 bytes.
				deviceIdParser.setData(dgPacket.getData(), dataLen);
				String deviceId = deviceIdParser.getDeviceId();
				Log.d("GalteNexConnecting", String.format("connecting deviceId:%s", deviceId));
				// Packets whose first byte is not 0xAA give a null id and are dropped without
				// notifying the listener.
				if (!TextUtils.isEmpty(deviceId)) {
					listener.onReceiveSuccess(deviceId);
				}
			}

			@Override
			public void onError(Exception e) {
				listener.onFailure();
			}
		};
		udpClient.setListener(udpListener);
		// Sends a 100-byte packet and passes the same listener along with it.
		udpClient.send(new byte[100], udpListener);

    }

	/**
     * 开始连接设备
	 */
    public void executeConnection() {
        if (wifiConnector == null) {
            throw new NullPointerException("the GalteNexDeviceConnectionTask must be init first!");
        }
		// A missing context or password is only logged, and control still falls through to
		// startConnection.
		if (context==null){
			Log.e("GalteNexConnecting","Context is Null!Please check it");
		}else if (TextUtils.isEmpty(wifiPassword)){
			Log.e("GalteNexConnecting","WifiPassword is Null!Please check it");
		}else if (wifiConnector.isWifiConnected()){
			init();
			initWifiInfo(wifiPassword,context);
			setConnectingStatusListener(this.connectingStatusListener);
			startConnection();
			return;
		}
		startConnection();
    }

	/**
     * 停止连接设备
	 */
    public void interrupt() {
        if (udpClient != null && wifiConnector != null) {
			udpClient.stop();

			wifiConnector.disconnect();
			connectionStarted = false;
        } else {
            Log.e("GalteNexConnecting", "the GalteNexDeviceConnectionTask have not been init()!!!!");
        }
    }

	/**
     * 开始连接wifi
	 */
    private void startConnection() {
        if (!connectionStarted) {
            wifiConnector.setState(2);
            connectionStarted = true;
        }
    }

}
