/*
 * Plain data holder for a configuration record: an app id, a server type, a package-name string, a
 * connect flag, default model, method and flags, an update time stamp, and a list of per-model
 * entries. It only stores and returns what it is given, with no validation or defaults beyond
 * Java's zero and null. The nested ModelsBean adds two flag checks, one per bit of a long mask and
 * one for an exact value of 1.
 */
package com.yolanda.health.qnblesdk.model;

import java.util.List;

/**
 * 数据model类
 */
public class FileData {

    private String appId;
    private int serverType;
    /**
     * Held as one String; nothing here splits it into separate names.
     */
    private String packageNameArray;
    private int connectOther;
    private String defaultModel;
    private int defaultMethod;
    /**
     * A long, so up to 64 bit positions fit. FileData itself has no bit test for it, unlike
     * ModelsBean.bodyIndexFlag.
     */
    private long defaultIndexFlag;
    private int defaultAddedFlag;
    private long updateTimeStamp;
    /**
     * setModels keeps the caller's list reference as is, so later changes to that list show
     * through getModels.
     */
    private List<ModelsBean> models;

    public String getAppId() {
        return appId;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setDefaultIndexFlag(long defaultIndexFlag) {
        this.defaultIndexFlag = defaultIndexFlag;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setModels(List<ModelsBean> models) {
        this.models = models;
    }

    public int getServerType() {
        return serverType;
    }

    public void setConnectOther(int connectOther) {
        this.connectOther = connectOther;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setDefaultMethod(int defaultMethod) {
        this.defaultMethod = defaultMethod;
    }

    public void setDefaultModel(String defaultModel) {
        this.defaultModel = defaultModel;
    }

    public int getConnectOther() {
        return connectOther;
    }

    public void setDefaultAddedFlag(int defaultAddedFlag) {
        this.defaultAddedFlag = defaultAddedFlag;
    }

    public String getDefaultModel() {
        return defaultModel;
    }

    public int getDefaultMethod() {
        return defaultMethod;
    }

    public long getDefaultIndexFlag() {
        return defaultIndexFlag;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    public int getDefaultAddedFlag() {
        return defaultAddedFlag;
    }

    /**
     * Includes the models list, whose text comes from each ModelsBean.toString.
     */
    @Override
    public String toString() {
        return "FileData{" +
                "appId='" + appId + '\'' +
                ", serverType=" + serverType +
                ", packageNameArray='" + packageNameArray + '\'' +
                ", connectOther=" + connectOther +
                ", defaultModel='" + defaultModel + '\'' +
                ", defaultMethod=" + defaultMethod +
                ", defaultIndexFlag=" + defaultIndexFlag +
                ", defaultAddedFlag=" + defaultAddedFlag +
                ", updateTimeStamp=" + updateTimeStamp +
                ", models=" + models +
                '}';
    }

    /**
     * One per-model entry with its own method and a body-index bitmask.
     */
    public static class ModelsBean {

        private String model;
        private int method;
        private String internalModel;
        private long bodyIndexFlag;
        private int addedIndexFlag;

        public String getModel() {
            return model;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setBodyIndexFlag(long bodyIndexFlag) {
            this.bodyIndexFlag = bodyIndexFlag;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getMethod() {
            return method;
        }

        public void setInternalModel(String internalModel) {
            this.internalModel = internalModel;
        }

        /**
         * Shifts the mask right by index and tests the lowest bit; e.g. a mask of 5 (binary 101)
         * gives true for 0 and 2 and false for 1. Java uses only the low six bits of a long shift
         * count, so index 64 tests bit 0 again.
         */
        public boolean hasBodyIndexFlag(int index) {
            return 1 == ((bodyIndexFlag >> index) & 0x1);
        }

        public String getInternalModel() {
            return internalModel;
        }

        public void setAddedIndexFlag(int addedIndexFlag) {
            this.addedIndexFlag = addedIndexFlag;
        }

        public long getBodyIndexFlag() {
            return bodyIndexFlag;
        }

        /**
         * True only when the stored value is exactly 1; 2 or any other non-zero value gives false.
         */
        public boolean isAddedIndexFlag() {
            return 1 == addedIndexFlag;
        }

        @Override
        public String toString() {
            return "ModelsBean{" +
                    "model='" + model + '\'' +
                    ", method=" + method +
                    ", internalModel='" + internalModel + '\'' +
                    ", bodyIndexFlag=" + bodyIndexFlag +
                    ", addedIndexFlag=" + addedIndexFlag +
                    '}';
        }
    }
}
