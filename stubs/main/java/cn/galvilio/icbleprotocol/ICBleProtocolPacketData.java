/*
 * Stand-in for the vendor packet codec cn.galvilio.icbleprotocol (a closed library, not in the tree,
 * not served by a registry): one framed packet as ICBleProtocol.addData hands it to the workers of
 * cn.galvilio.icdevicemanager, with how far it got.
 */
package cn.galvilio.icbleprotocol;

public class ICBleProtocolPacketData {

    public enum ICBlePacketStatus {
        ICBlePacketStatusPerfect,       // a whole packet with a good checksum is in data
        ICBlePacketStatusImperfect,     // more bytes are needed
        ICBlePacketStatusError,         // the bytes are not a packet of this protocol
        ICBlePacketStatusVerifyError    // a whole packet whose checksum is wrong
    }

    public ICBlePacketStatus status;
    public byte[] data;

    ICBleProtocolPacketData(ICBlePacketStatus status, byte[] data) {
        this.status = status;
        this.data = data;
    }
}
