package com.galtenex.sdk.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Wi-Fi device vendor's transport library (com.galtenex.sdk, a jar the tree lacks): a UDP
 * client that sends datagrams to the devices of the local network and hands every datagram it receives to
 * its listener. The devices are reached at the setting {@link #ADDRESS_PROPERTY} ("host:port"), the
 * network's broadcast address by default; tests point it at a device stand-in on loopback.
 */
public final class UdpClient {

    public static final String ADDRESS_PROPERTY = "galtenex.udp.address";
    private static final String DEFAULT_ADDRESS = "255.255.255.255:8899";
    private static final UdpClient INSTANCE = new UdpClient();

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile DatagramSocket socket;
    private volatile UdpListener listener;

    private UdpClient() {
    }

    public static UdpClient getInstance() {
        return INSTANCE;
    }

    public void setListener(UdpListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the socket and starts receiving; does nothing while already started.
     */
    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            final DatagramSocket s = new DatagramSocket();
            s.setBroadcast(true);
            socket = s;
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s);
                }
            }, "UdpClient");
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            fail(e);
        }
    }

    private void receive(DatagramSocket s) {
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (!s.isClosed()) {
                    fail(e);
                }
                return;
            }
            UdpListener l = listener;
            if (l != null) {
                l.onReceive(packet);
            }
        }
    }

    /**
     * Sends the data to the devices; replies come to the listener.
     */
    public void send(final byte[] data, UdpListener listener) {
        this.listener = listener;
        final DatagramSocket s = socket;
        if (s == null) {
            fail(new IOException("UdpClient not started"));
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
                    int colon = address.lastIndexOf(':');
                    s.send(new DatagramPacket(data, data.length, InetAddress.getByName(address.substring(0, colon)),
                            Integer.parseInt(address.substring(colon + 1))));
                } catch (IOException | RuntimeException e) {
                    fail(e);
                }
            }
        });
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void fail(Exception e) {
        UdpListener l = listener;
        if (l != null) {
            l.onError(e);
        }
    }
}
