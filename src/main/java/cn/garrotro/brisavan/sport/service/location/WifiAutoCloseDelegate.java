/*
 * Implements IWifiAutoCloseDelegate with no effect: isUseful always returns false, and the
 * service-start, success and failure hooks do nothing.
 */
package cn.garrotro.brisavan.sport.service.location;

import android.content.Context;

/**
 * 锁屏时关闭WIFI的策略。应用不能再开关系统WIFI（Android 10起），所以此策略不启用，定位结果不改变WIFI。
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {

    @Override
    public boolean isUseful(Context ctx) {
        return false;
    }

    @Override
    public void initOnServiceStarted(Context ctx) {
    }

    @Override
    public void onLocateSuccess(Context ctx, boolean isScreenOn, boolean isMobileConnected) {
    }

    @Override
    public void onLocateFail(Context ctx, int cause, boolean isScreenOn, boolean isWifiOpen) {
    }
}
