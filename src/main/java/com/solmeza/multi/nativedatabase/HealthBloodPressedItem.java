/*
 * Holds one blood pressure measurement as a mutable object. It has a primitive item id and a Date,
 * plus nullable Integer values offset, dias_blood and sys_blood and nullable Boolean flags
 * isUpload and is_app_save. Each wrapper field may be null, which is distinct from 0 or false.
 */
package com.solmeza.multi.nativedatabase;

import java.util.Date;

/**
 * 一次血压测量
 */
public class HealthBloodPressedItem {
    public long bloodPressedDataItemId;
    /**
     * Unboxing a null isUpload or is_app_save to boolean throws NullPointerException, so null has
     * to be checked before such use.
     */
    public Boolean isUpload;
    /**
     * An Integer with no range check; unboxing null to int throws NullPointerException.
     */
    public Integer offset;
    public Integer dias_blood;
    public Integer sys_blood;
    public Boolean is_app_save;
    public Date date;

    /**
     * Leaves the id at 0 and every other field null.
     */
    public HealthBloodPressedItem() {
    }

    public HealthBloodPressedItem(long bloodPressedDataItemId, Boolean isUpload, Integer offset, Integer dias_blood, Integer sys_blood, Boolean is_app_save, Date date) {
        this.bloodPressedDataItemId = bloodPressedDataItemId;
        this.isUpload = isUpload;
        this.offset = offset;
        this.dias_blood = dias_blood;
        this.sys_blood = sys_blood;
        this.is_app_save = is_app_save;
        this.date = date;
    }

    public long getBloodPressedDataItemId() {
        return bloodPressedDataItemId;
    }

    public void setBloodPressedDataItemId(long bloodPressedDataItemId) {
        this.bloodPressedDataItemId = bloodPressedDataItemId;
    }

    public Boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getDias_blood() {
        return dias_blood;
    }

    public void setDias_blood(Integer dias_blood) {
        this.dias_blood = dias_blood;
    }

    public Integer getSys_blood() {
        return sys_blood;
    }

    public void setSys_blood(Integer sys_blood) {
        this.sys_blood = sys_blood;
    }

    public Boolean getIs_app_save() {
        return is_app_save;
    }

    public void setIs_app_save(Boolean is_app_save) {
        this.is_app_save = is_app_save;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
