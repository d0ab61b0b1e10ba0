/*
 * Shared state and helpers for scale decoders: the current scale, user and listener, a main-thread
 * Handler, and firmware version fields. Subclasses receive bytes through decode or
 * handleReceivedData and report progress through setState. They assemble results with
 * buildScaleData and buildMeasuredBean.
 */
package com.dravanex.scale.decoder;

import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.config.DecoderConfigAdapter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 解码器的基类。测量状态从1（已连接）开始，每次改变都告知 decodeListener。
 * 广播秤的解码器实现 decode，蓝牙秤的解码器实现 handleReceivedData。
 */
public abstract class BaseDecoder implements DecoderConfigAdapter {

    protected BleScale bleScale;
    protected BleUser bleUser;
    protected DecodeListener decodeListener;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected int state = 1;
    protected int bleVersion;
    protected int scaleVersion;

    public BaseDecoder(BleScale bleScale, BleUser bleUser, DecodeListener decodeListener) {
        this.bleScale = bleScale;
        this.bleUser = bleUser;
        this.decodeListener = decodeListener;
    }

    public void setScale(BleScale bleScale) {
        this.bleScale = bleScale;
    }

    public void setUser(BleUser bleUser) {
        this.bleUser = bleUser;
    }

    public void decode(byte[] data) {
        handleReceivedData(data);
    }

    /**
     * Does nothing by default, so data passed to decode is dropped unless a subclass overrides one
     * of the two methods.
     */
    public void handleReceivedData(byte[] data) {
    }

    protected void setState(int newState) {
        // The field is updated before the listener is told, so a listener reading state sees the
        // new value.
        state = newState;
        if (decodeListener != null) {
            decodeListener.onMeasureStateChange(newState);
        }
    }

    protected void changeMeasureState(int newState) {
        setState(newState);
    }

    /** a/b，保留两位小数 */
    protected double divide(double a, double b) {
        // BigDecimal(double) takes the exact binary value, then the result is rounded HALF_UP to 2
        // places; divide(2, 3) gives 0.67, and a b of 0 throws ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    protected double calcWeight(int rawWeight, double ratio) {
        // For example, rawWeight 6535 with ratio 100 gives 65.35.
        return divide(rawWeight, ratio);
    }

    protected BleScaleData buildScaleData(double weight, long measureTime, int resistance50, int resistance500, boolean hasMeasured) {
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(new Date(measureTime));
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        // The true resistances start equal to the raw ones. bleScale must be set, or reading its
        // MAC throws NullPointerException.
        data.setTrueResistance50(resistance50);
        data.setTrueResistance500(resistance500);
        data.setHasMeasured(hasMeasured);
        data.setMac(bleScale.getMac());
        data.setMethod(bleScale.getAlgorithm());
        return data;
    }

    protected ScaleMeasuredBean buildMeasuredBean(BleScaleData data, BleUser user) {
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user);
        return bean;
    }
}
