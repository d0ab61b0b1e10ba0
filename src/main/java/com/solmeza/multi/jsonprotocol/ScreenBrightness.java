/*
 * Holds a brightness level plus a mode flag that is either automatic (0) or user-set (1); the
 * level must be given at construction, and setters can change both mode and level afterwards.
 */
package com.solmeza.multi.jsonprotocol;

public class ScreenBrightness {
    public final static int OPERA_TYPE_AUTO = 0;
    public final static int OPERA_TYPE_USER = 1;

    public int opera = OPERA_TYPE_USER;//默认是手动
    private int level;

    public ScreenBrightness(int level) {
        this.level = level;
    }

    public int getOpera() {
        return opera;
    }

    public void setOpera(int opera) {
        this.opera = opera;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "ScreenBrightness{" +
                "opera=" + opera +
                ", level=" + level +
                '}';
    }
}
