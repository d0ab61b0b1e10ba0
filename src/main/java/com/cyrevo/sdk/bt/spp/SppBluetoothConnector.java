/*
 * Runs a classic Bluetooth SPP link on its own thread: connect opens an RFCOMM socket and reports
 * success, then the same thread reads the stream and cuts it into frames by the length byte at
 * offset 1, passing each whole frame to the listener. The volatile fields and close are shared
 * between that reader thread and callers of write and disconnect.
 */
package com.cyrevo.sdk.bt.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cyrevo.sdk.bt.BluetoothConnector;
import com.cyrevo.sdk.bt.InnerBTListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 经典蓝牙串口连接（cyrevo hs 02）：SPP 套接字上收发与低功耗相同的帧，
 * 按帧第 2 个字节（整帧长度）从字节流中切出每一帧。
 */
public class SppBluetoothConnector implements BluetoothConnector {

	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final InnerBTListener listener;
	private volatile BluetoothSocket socket;
	private volatile OutputStream out;
	private volatile boolean connected;
	private String name;
	private String address;

	public SppBluetoothConnector(InnerBTListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void connect(final String deviceAddress, boolean retry) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
		address = deviceAddress;
		name = device.getName();
		listener.connectStart(name, address);
		new Thread("cyrevo-spp") {
			@Override
			public void run() {
				InputStream in;
				try {
					// Discovery is cancelled first because an ongoing scan slows RFCOMM connects.
					adapter.cancelDiscovery();
					listener.connecting(name, address);
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					in = socket.getInputStream();
					out = socket.getOutputStream();
				} catch (IOException e) {
					// Closes any half-open socket before reporting failure; connected is still
					// false here.
					close();
					listener.connectFailed(name, address);
					return;
				}
				connected = true;
				listener.connectSuccess(name, address);
				listener.readWriteStatus(true, true);
				// Blocks this thread until the stream ends or fails.
				readFrames(in);
			}
		}.start();
	}

	private void readFrames(InputStream in) {
		// Holds bytes of a frame that has not fully arrived, carried across reads.
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		try {
			int n;
			while (connected && (n = in.read(buffer)) != -1) {
				pending.write(buffer, 0, n);
				byte[] data = pending.toByteArray();
				int start = 0;
				while (data.length - start >= 2) {
					int length = data[start + 1] & 0xFF;
					// A length below 4 cannot hold the header, so the scan skips one byte to
					// resynchronise.
					if (length < 4) {
						start++;
						continue;
					}
					// Example: for 41 07 05 20 00 3A 98 the length is 7; with only five bytes
					// received the loop stops and keeps them for the next read.
					if (data.length - start < length) {
						break;
					}
					listener.notificationData(name, Arrays.copyOfRange(data, start, start + length));
					start += length;
				}
				pending.reset();
				// Unconsumed bytes from start onward become the new pending buffer.
				pending.write(data, start, data.length - start);
			}
		} catch (IOException e) {
			// 对方断开或本机关闭套接字
		}
		// connected is already false only if disconnect ran and reported itself, so this avoids a
		// second disconnected report.
		boolean wasConnected = connected;
		close();
		if (wasConnected) {
			listener.disconnected(name, address);
		}
	}

	private void close() {
		connected = false;
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void disconnect() {
		boolean wasConnected = connected;
		close();
		if (wasConnected) {
			listener.disconnected(name, address);
		}
	}

	@Override
	public boolean write(byte[] bytes) {
		// Read once into a local so a concurrent close nulling the field cannot cause a null
		// dereference between check and write.
		OutputStream stream = out;
		if (!connected || stream == null) {
			return false;
		}
		try {
			stream.write(bytes);
			stream.flush();
			listener.writeDataSuccess(name, bytes);
			return true;
		} catch (IOException e) {
			listener.writeDateFailed(name, bytes);
			return false;
		}
	}

	@Override
	public String getConnectedDeviceAddress() {
		return connected ? address : null;
	}
}
