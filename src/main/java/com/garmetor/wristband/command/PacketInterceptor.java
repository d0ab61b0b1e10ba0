/*
 * Hooks that claim incoming packets or events before WristbandCommander's defaults run; returning
 * true stops further handling.
 */
package com.garmetor.wristband.command;

public interface PacketInterceptor {

    boolean handlePacket(CmdPacket cmdPacket, KeyPacket keyPacket);

    boolean handleFlaggedPacket(boolean flaged, CmdPacket cmdPacket, KeyPacket keyPacket);

    boolean handleFlags(boolean value, boolean off);

    boolean handleCode(int code);

    boolean handleEvent();
}
