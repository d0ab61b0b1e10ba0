/*
 * Parses a JSON configuration string into a FileData holding top-level defaults and a list of
 * per-model entries. Any failure is printed and yields null.
 */
package com.yolanda.health.qnblesdk.util;

import java.util.ArrayList;
import java.util.List;

import com.yolanda.health.qnblesdk.model.FileData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {
    public static FileData parseConfig(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            FileData fileData = new FileData();

            // The opt getters return "" or 0 for absent keys, so missing scalar fields do not fail
            // the parse.
            fileData.setAppId(jsonObject.optString("app_id"));
            fileData.setServerType(jsonObject.optInt("server_type"));
            fileData.setPackageNameArray(jsonObject.optString("package_name_array"));
            fileData.setConnectOther(jsonObject.optInt("connect_other"));
            fileData.setDefaultModel(jsonObject.optString("default_model"));
            fileData.setDefaultMethod(jsonObject.optInt("default_method"));
            fileData.setDefaultIndexFlag(jsonObject.optLong("default_index_flag"));
            fileData.setDefaultAddedFlag(jsonObject.optInt("default_added_flag"));
            fileData.setUpdateTimeStamp(jsonObject.optLong("update_time_stamp"));

            // A missing "models" array makes optJSONArray return null, which throws on length().
            // The same happens with a non-object element via optJSONObject. In both cases the
            // exception is caught and the whole parse returns null.
            JSONArray modelsArray = jsonObject.optJSONArray("models");
            List<FileData.ModelsBean> modelsBeanList = new ArrayList<>();
            for (int i = 0; i < modelsArray.length(); i++) {
                FileData.ModelsBean modelsBean = new FileData.ModelsBean();
                JSONObject object = modelsArray.optJSONObject(i);

                modelsBean.setModel(object.optString("model"));
                modelsBean.setMethod(object.optInt("method"));
                modelsBean.setInternalModel(object.optString("internal_model"));
                modelsBean.setBodyIndexFlag(object.optLong("body_index_flag"));
                modelsBean.setAddedIndexFlag(object.optInt("added_index_flag"));

                modelsBeanList.add(modelsBean);
            }
            fileData.setModels(modelsBeanList);

            return fileData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return null;
    }

}
