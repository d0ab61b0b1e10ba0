/*
 * Holds the loaded scale configuration in process-wide static fields and answers model lookups
 * against it. load copies a FileData's top-level values and replaces the model list. findModel and
 * containsModel search that list by internal model, and findModel falls back to a bean built from
 * the current defaults. Before load runs, the defaults come from the static initializer and the
 * list is empty.
 */
package com.yolanda.health.qnblesdk.util;

import com.dravanex.qnble.utils.QNLogUtils;
import com.yolanda.health.qnblesdk.model.FileData;

import java.util.ArrayList;
import java.util.List;

public class ScaleConfigStore {
    /**
     * Initial value for defaultModel. In this class it is read only by the static initializer.
     */
    public static String DEVICE_NAME = "Scale";
    public static String deviceName;
    public static int deviceType;
    public static String deviceModel;
    public static int deviceFlag;
    public static String defaultModel;
    public static int defaultMethod;
    public static long indexFlag;
    public static int addedFlag;
    public static long updateTime;
    /**
     * The same list instance lives for the whole process; load clears and refills it.
     */
    public static final List<FileData.ModelsBean> models;

    static {
        defaultModel = DEVICE_NAME;
        defaultMethod = 4;
        indexFlag = 7L;
        addedFlag = 0;
        models = new ArrayList<>();
    }

    /**
     * Returns a new bean on each call, so callers can change it without touching the stored
     * defaults. Its values reflect the last load or the static initializer.
     */
    public static FileData.ModelsBean createDefaultModel() {
        FileData.ModelsBean modelsBean = new FileData.ModelsBean();
        modelsBean.setModel(defaultModel);
        modelsBean.setBodyIndexFlag(indexFlag);
        modelsBean.setInternalModel("0000");
        modelsBean.setMethod(defaultMethod);
        modelsBean.setAddedIndexFlag(addedFlag);
        return modelsBean;
    }

    public static FileData.ModelsBean findModel(String internalModel) {
        for (FileData.ModelsBean model : models) {
            // Each stored model needs a non-null internal model. With duplicates, the first match
            // in list order wins.
            if (model.getInternalModel().equals(internalModel)) {

                QNLogUtils.log("QNFileDataUtils", "getTargetDeviceData--" +
                        "ddName:" + model.getModel() +
                        "dd:" + model.getMethod() +
                        "internalModel:" + model.getInternalModel() +
                        "bodyFlag:" + model.getBodyIndexFlag());
                return model;
            }
        }
        // No match, including an empty list before any load, yields a default bean, never null.
        return createDefaultModel();
    }

    public static void load(FileData data) {
        deviceName = data.getAppId();
        deviceType = data.getServerType();
        deviceModel = data.getPackageNameArray();
        deviceFlag = data.getConnectOther();
        defaultModel = data.getDefaultModel();
        defaultMethod = data.getDefaultMethod();
        indexFlag = data.getDefaultIndexFlag();
        addedFlag = data.getDefaultAddedFlag();
        updateTime = data.getUpdateTimeStamp();
        // The list is cleared even when the new data has no models, so later lookups fall back to
        // defaults.
        models.clear();
        if (data.getModels() != null && !data.getModels().isEmpty()) {
            models.addAll(data.getModels());
        }
    }

    /**
     * Same matching as findModel but without the fallback, so callers can tell a listed model from
     * a default one.
     */
    public static boolean containsModel(String targetDeviceModel) {

        for (FileData.ModelsBean modelsBean : models) {
            if (modelsBean.getInternalModel().equals(targetDeviceModel)) {
                QNLogUtils.log("QNFileDataUtils", "getTargetDeviceData--" +
                        "ddName:" + modelsBean.getModel() +
                        "dd:" + modelsBean.getMethod() +
                        "internalModel:" + modelsBean.getInternalModel() +
                        "bodyFlag:" + modelsBean.getBodyIndexFlag());
                return true;
            }
        }

        return false;
    }
}
