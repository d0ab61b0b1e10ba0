/*
 * Turns one raw BleScaleData reading plus the user into the list of indicator items that the
 * scale's model is allowed to report. convertData looks up the model by the device's model id and
 * clears the previous items. It then adds each base indicator only when the model's bodyIndexFlag
 * bit (type-1) is set, and appends the derived indicators 21-31 when the model enables them.
 * getItem searches that list, so an indicator the model hides reads as null.
 */
package com.yolanda.health.qnblesdk.out;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.yolanda.health.qnblesdk.model.FileData;
import com.yolanda.health.qnblesdk.util.BodyIndexCalculator;
import com.yolanda.health.qnblesdk.util.ScaleConfigStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次测量的各项指标。秤型号的 bodyIndexFlag 第 (type-1) 位为1的指标才给出：
 * 1 体重(kg)，2 BMI，3 体脂率(%)，6 水分(%)，7 肌肉率(%)，8 骨量(kg)，9 基础代谢(kcal)，
 * 10 蛋白质(%)，12 肌肉量(kg)，13 心率；型号的 addedIndexFlag 为1时再加上 21-31 的推算指标。
 */
public class QNScaleData {

    private final List<QNScaleItemData> items = new ArrayList<>();

    public QNScaleData convertData(QNBleDevice device, BleScaleData data, QNUser user) {
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user.toBleUser(user));
        bean.generate();
        FileData.ModelsBean model = ScaleConfigStore.findModel(device.getModeId());
        // Clearing first lets the same object be converted again without items from the previous
        // reading piling up.
        items.clear();
        addItem(model, 1, "weight", data.getWeight());
        addItem(model, 2, "BMI", data.getBmi());
        addItem(model, 3, "body fat rate", data.getBodyfat());
        addItem(model, 6, "body water rate", data.getWater());
        addItem(model, 7, "muscle rate", data.getMuscle());
        // The raw bone value is divided by 10, so a raw 25 becomes 2.5 kg.
        addItem(model, 8, "bone mass", data.getBone() / 10.0);
        addItem(model, 9, "BMR", data.getBmr());
        addItem(model, 10, "protein", data.getProtein());
        addItem(model, 12, "muscle mass", data.getMuscleMass());
        addItem(model, 13, "heart rate", data.getHeartRate());
        if (model.isAddedIndexFlag()) {
            // All eleven derived items, types 21 through 31, are added without any bodyIndexFlag
            // check.
            for (int type = 21; type <= 31; type++) {
                items.add(BodyIndexCalculator.getItemData(user, data, type));
            }
        }
        // Returns this same object so the call can be chained.
        return this;
    }

    private void addItem(FileData.ModelsBean model, int type, String name, double value) {
        // The bit index is type-1: BMI (type 2) checks bit 1, and heart rate (type 13) checks bit
        // 12.
        if (!model.hasBodyIndexFlag(type - 1)) {
            return;
        }
        QNScaleItemData item = new QNScaleItemData();
        item.setType(type);
        item.setName(name);
        item.setValueType(0);
        item.setValue(value);
        items.add(item);
    }

    /** 指定类型的指标，没有时返回null */
    public QNScaleItemData getItem(int type) {
        // A linear scan that returns the first match, so a later item with the same type would
        // never be returned.
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }
}
