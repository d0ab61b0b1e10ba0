package me.jessyan.autosize.unit;

/**
 * Stand-in for AndroidAutoSize's UnitsManager (not served by Maven Central): which units are adapted
 * to the design size.
 */
public class UnitsManager {

    /**
     * These are only stored here; AndroidAutoSize applies them when adapting screens.
     */
    private boolean supportDP = true;
    private boolean supportSP = true;
    private Subunits supportSubunits = Subunits.NONE;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        this.supportSubunits = supportSubunits;
        return this;
    }
}
