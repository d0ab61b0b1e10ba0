package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.common.ICCommon;

/**
 * 设备, 以 mac 地址区分
 */
public class ICDevice {
    public String macAddr; // 设备mac地址

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    /**
     * Two devices are the same device when their MAC addresses match as ICCommon.isEqualMac
     * compares them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ICDevice)) return false;
        String other = ((ICDevice) obj).macAddr;
        // A device whose mac is null equals only itself, so two devices that both lack a mac are
        // never equal.
        return macAddr != null && other != null && ICCommon.isEqualMac(macAddr, other);
    }

    @Override
    public int hashCode() {
        // the same for both byte orders that isEqualMac accepts
        if (macAddr == null) return 0;
        int hash = 0;
        // Separators and letter case are dropped first, so "aa:bb" and "AABB" hash alike.
        String mac = macAddr.replace(":", "").toUpperCase();
        for (int i = 0; i + 2 <= mac.length(); i += 2) {
            // Summing the hashes of two-character pairs makes the result ignore pair order, e.g.
            // "A1B2" and "B2A1" hash alike; a trailing odd character is skipped.
            hash += mac.substring(i, i + 2).hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "ICDevice{mac=" + macAddr + "}";
    }
}
