/*
 * Mutable record of a ring: name and address plus version, serial, extra-info and running fields,
 * filled through setters and printed by toString; getName is the only getter.
 */
package io.mega.megablelib.model;

/**
 * The connected ring.
 */
public class MegaBleDevice {

    private String name;
    private String mac;
    private String hwVer;
    private String fwVer;
    private String blVer;
    private String sn;
    private String otherInfo;
    private boolean isRunning;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setBlVer(String blVer) {
        this.blVer = blVer;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    /** Forgets what was read from the device (on disconnect). */
    public void clear() {
        hwVer = null;
        fwVer = null;
        blVer = null;
        sn = null;
        otherInfo = null;
        isRunning = false;
    }

    @Override
    public String toString() {
        // Unset string fields print as 'null' inside the quotes, for example hwVer='null' after
        // clear().
        return "MegaBleDevice{name='" + name + "', mac='" + mac + "', hwVer='" + hwVer + "', fwVer='" + fwVer
                + "', blVer='" + blVer + "', sn='" + sn + "', isRunning=" + isRunning + ", otherInfo='" + otherInfo + "'}";
    }
}
