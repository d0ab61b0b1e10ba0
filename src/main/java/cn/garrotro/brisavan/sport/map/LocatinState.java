/*
 * Keeps a sport state, starting at START, and a list of location points. changeState ignores null,
 * setList swaps in the caller's list, and onDestory replaces the list with a new empty one.
 */
package cn.garrotro.brisavan.sport.map;

import android.content.Context;

import cn.garrotro.brisavan.sport.bean.MLocation;
import cn.garrotro.brisavan.sport.map.eume.LocationEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动状态（开始、暂停、继续、结束）和已记录的定位点
 */
public class LocatinState {
    private final Context ctx;
    private final boolean isNeedRecord;
    private LocationEnum mCurrentState = LocationEnum.START;
    private List<MLocation> list = new ArrayList<>();

    public LocatinState(Context ctx, boolean isNeedRecord) {
        this.ctx = ctx;
        this.isNeedRecord = isNeedRecord;
    }

    public LocationEnum getmCurrentState() {
        return mCurrentState;
    }

    public void changeState(LocationEnum state) {
        if (state != null) {
            mCurrentState = state;
        }
    }

    public void setList(List<MLocation> list) {
        // The caller's list is stored by reference rather than copied, so changes the caller makes
        // later show up here.
        this.list = list;
    }

    public void onDestory() {
        list = new ArrayList<>();
    }
}
