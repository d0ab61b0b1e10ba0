/*
 * Parcelable description of a target scale: its MAC, model ID, category and algorithm, each with a
 * plain getter and setter.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 要测量的秤：MAC、内部型号、秤的类别（120-122 广播秤，123 厨房秤，130 WiFi双模秤，其余为蓝牙秤）和算法。
 */
public class BleScale implements Parcelable {

    private String mac;
    private String modelId;
    private int scaleCategory;
    /**
     * BaseDecoder.buildScaleData copies this into BleScaleData.method.
     */
    private int algorithm;

    public BleScale() {
    }

    /**
     * Reads mac, modelId, scaleCategory and algorithm in the order writeToParcel writes them. A
     * field added to one side must be added to the other at the same position.
     */
    protected BleScale(Parcel in) {
        mac = in.readString();
        modelId = in.readString();
        scaleCategory = in.readInt();
        algorithm = in.readInt();
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(modelId);
        dest.writeInt(scaleCategory);
        dest.writeInt(algorithm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleScale> CREATOR = new Creator<BleScale>() {
        @Override
        public BleScale createFromParcel(Parcel in) {
            return new BleScale(in);
        }

        @Override
        public BleScale[] newArray(int size) {
            return new BleScale[size];
        }
    };
}
