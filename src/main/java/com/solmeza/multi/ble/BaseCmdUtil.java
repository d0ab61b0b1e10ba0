package com.solmeza.multi.ble;

/**
 * The command packets of {@link com.solmeza.multi.cmd.BaseCmdUtil}, under the name ProtocolUtils uses.
 */
public class BaseCmdUtil extends com.solmeza.multi.cmd.BaseCmdUtil {
}
