package com.dallavan.hcn.pub.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Stand-in for a Wi-Fi health device on the local network (com.galtenex.oem provisioning), test scope, UDP on
 * loopback. It answers each datagram of the app with the reply the test gives it.
 * The app reaches it through the setting com.galtenex.sdk.udp.UdpClient.ADDRESS_PROPERTY = {@link #address()}.
 */
public class WifiDeviceStandIn {

    private final DatagramSocket socket;
    private final byte[] reply;
    private volatile int received;

    public WifiDeviceStandIn(byte[] reply) throws SocketException {
        this.reply = reply;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "WifiDeviceStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    /** "127.0.0.1:port" */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    /** The number of datagrams the device received. */
    public int received() {
        return received;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
            try {
                socket.receive(packet);
                received++;
                socket.send(new DatagramPacket(Arrays.copyOf(reply, reply.length), reply.length,
                        packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
