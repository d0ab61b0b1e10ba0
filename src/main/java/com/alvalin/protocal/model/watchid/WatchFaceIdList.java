/*
 * Holds the current watch face id and the list of all ids; setAllWatchfaceId keeps the caller's
 * list itself, not a copy.
 */
package com.alvalin.protocal.model.watchid;

import java.util.List;

public class WatchFaceIdList {
    private int currentWatchfaceId;
    private List<Integer> allWatchfaceId;

    public void setCurrentWatchfaceId(int currentWatchfaceId) {
        this.currentWatchfaceId = currentWatchfaceId;
    }

    public void setAllWatchfaceId(List<Integer> allWatchfaceId) {
        this.allWatchfaceId = allWatchfaceId;
    }
}
