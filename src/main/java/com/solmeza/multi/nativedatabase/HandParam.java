/*
 * Holds one int hand value per dId as a mutable object that HandParamDao stores in HAND_PARAM with
 * dId as the primary key; hand is not range-checked.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 左右手佩戴
 */
public class HandParam {
    public long dId;
    public int hand;

    public HandParam() {
    }

    public HandParam(long dId, int hand) {
        this.dId = dId;
        this.hand = hand;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public int getHand() {
        return hand;
    }

    public void setHand(int hand) {
        this.hand = hand;
    }
}
