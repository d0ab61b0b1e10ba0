package com.dallavan.hcn.pub.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Stand-in for a Wi-Fi health device on the local network (com.galtenex.oem provisioning), test scope, UDP on
 * loopback. It answers each discovery datagram of the app with its id: [0xAA][version][id length][id bytes].
 * The app reaches it through the setting com.galtenex.sdk.udp.UdpClient.ADDRESS_PROPERTY = {@link #address()}.
 */
public class WifiDeviceStandIn {

    private final DatagramSocket socket;
    private final byte[] id;
    private volatile int received;

    public WifiDeviceStandIn(byte[] id) throws SocketException {
        this.id = id;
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
        byte[] reply = new byte[3 + id.length];
        reply[0] = (byte) 0xAA;
        reply[1] = 1;
        reply[2] = (byte) id.length;
        System.arraycopy(id, 0, reply, 3, id.length);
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
