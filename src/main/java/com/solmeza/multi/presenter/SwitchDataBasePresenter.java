package com.solmeza.multi.presenter;

/**
 * Base of the sport-exchange presenters: remembers which side, app or band, started the current
 * exchange.
 */
public class SwitchDataBasePresenter extends DataBasePresenter {

    public static final int START_NONE = 0;
    public static final int START_APP = 1;
    public static final int START_BLE = 2;

    private int startSide = START_NONE;

    /**
     * Holds one of the START_ values. It starts as START_NONE, and setReset puts it back there.
     */
    public void setAppStart() {
        startSide = START_APP;
    }

    public void setBleStart() {
        startSide = START_BLE;
    }

    public void setReset() {
        startSide = START_NONE;
    }
}
