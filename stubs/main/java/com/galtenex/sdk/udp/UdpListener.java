package com.galtenex.sdk.udp;

import java.net.DatagramPacket;

/**
 * Stand-in for the Wi-Fi device vendor's transport library (com.galtenex.sdk, a jar the tree lacks):
 * what UdpClient reports, each datagram received and a failure of the socket.
 */
public interface UdpListener {

    void onReceive(DatagramPacket dgPacket);

    void onError(Exception e);
}
