/*
 * Plain holder of six public int version numbers with no setters or checks; toString lists them as
 * name=value pairs in declaration order.
 */
package com.solmeza.multi.nativedatabase;

public class DeviceSummarySoftVersionInfo {

    public int sdkVersion;
    public int hrAlgorithmVersion;
    public int sleepAlgorithmVersion;
    public int stepAlgorithmVersion;
    public int gestureRecognitionVersion;
    public int pcbVersion;

    @Override
    public String toString() {
        // Fields never assigned print as 0, the int default, e.g. sdkVersion=0.
        return "DeviceSummarySoftVersionInfo{" +
                "sdkVersion=" + sdkVersion +
                ", hrAlgorithmVersion=" + hrAlgorithmVersion +
                ", sleepAlgorithmVersion=" + sleepAlgorithmVersion +
                ", stepAlgorithmVersion=" + stepAlgorithmVersion +
                ", gestureRecognitionVersion=" + gestureRecognitionVersion +
                ", pcbVersion=" + pcbVersion +
                '}';
    }
}
