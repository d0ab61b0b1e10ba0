/*
 * Forwards start and destroy calls to a wrapped ILocation plugin, passing needGps on to the
 * plugin's init.
 */
package cn.garrotro.brisavan.sport.map;

import cn.garrotro.brisavan.sport.map.eume.ILocation;

/**
 * 定位工具：把开始和结束交给具体的定位实现
 */
public class LocatonTool<T extends ILocation> {
    private final T plugin;

    public LocatonTool(T plugin) {
        this.plugin = plugin;
    }

    /**
     * @param needGps 是否记录运动轨迹
     */
    public void startLocation(boolean needGps) {
        plugin.init(needGps);
    }

    public void onDestroy() {
        plugin.onDestroy();
    }
}
