/*
 * Holds spo2, pr and status fixed at construction; they have no getters, so toString is the only
 * way they are read.
 */
package io.mega.megablelib.model;

/**
 * One live measurement of the ring.
 */
public class MegaBleLive {

    private int spo2;
    private int pr;
    private int status;

    public MegaBleLive(int spo2, int pr, int status) {
        this.spo2 = spo2;
        this.pr = pr;
        this.status = status;
    }

    @Override
    public String toString() {
        return "MegaBleLive{spo2=" + spo2 + ", pr=" + pr + ", status=" + status + '}';
    }
}
