/*
 * Represents one measured value of a given DataPointType at a point in time, optionally linked to
 * a target Entity, and exposes column-name string constants for its fields. The target link is
 * held in two ways: as the Entity object itself, or as the loose targetEntityId and
 * targetEntityType strings. The getters prefer the Entity whenever it is set. setDisplayedValue
 * rescales a value for weight and height before storing it, and copy builds a field-by-field
 * duplicate.
 */
package com.zalsarel.android.api.net.dto;

import com.google.gson.annotations.Expose;

public class DataPoint extends BaseObject {

    private static final long serialVersionUID = 1L;
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_CLIENT_TIME_OF_DAY = "client_time_of_day";
    public static final String COLUMN_CLIENT_TARGET_ENTITY_ID = "targetEntityId";
    public static final String COLUMN_CLIENT_TARGET_ENTITY_TYPE = "targetEntityType";

    /**
     * When read by Gson, constants are matched by name, so renaming one breaks reading previously
     * written JSON, and an unknown name reads as null.
     */
    public enum DataPointType {
        WEIGHT, HEIGHT, BMI,
        HEART_RATE,
        IMPEDANCE5K, IMPEDANCE50K, BFP,
        
        B_GLUCOSE,
        B_PRESSURE_HIGH, B_PRESSURE_LOW,
        FETAL_MV_1H,
        FETAL_MV_30M,
        FETAL_MV_20M,
        HGB,
        PARITY,
        F_AC,
        F_FL,
        F_BPD,
        F_HC,
        F_HL,
        F_OFD,
        F_FH,
        F_SEX,
        S_AXILLA,
        S_BICEPS,
        S_CALF,
        S_CHEST,
        S_ILIAC_CREST,
        S_TRICEPS,
        S_SUBSCAPULAR,
        S_SUPRASPINALE,
        S_ABDOMINAL,
        S_SUPRAILIAC,
        S_THIGH,
        C_FOREARM,
        C_GLUTEAL,
        C_WAIST,
        BODY_MUSCLE,
        BODY_WATER,
        BODY_BONE,
        BASAL_METABOLISM,
        FETAL_DELTA,
        FETAL_WEIGHT
    }

    @Expose(serialize = false)
    long timeOfDays;

    String id;
    Entity target;
    @Expose(serialize = false)
    String targetEntityId;
    @Expose(serialize = false)
    String targetEntityType;
    DataPointType type;
    long time;
    double value;

    public DataPoint() {
        super();
    }

    /**
     * time is a boxed Long unboxed into the long field, so passing null throws
     * NullPointerException. id and the loose target strings stay null.
     */
    public DataPoint(Entity target, DataPointType type, Long time, double value) {
        super();
        this.target = target;
        this.type = type;
        this.time = time;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Entity getTarget() {
        return target;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    public DataPointType getType() {
        return type;
    }

    public void setType(DataPointType type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTimeOfDays(long timeOfDays) {
        this.timeOfDays = timeOfDays;

    }

    public void setTargetEntityId(String targetEntityId) {
        this.targetEntityId = targetEntityId;
    }

    /**
     * This reads the id from target, or returns the stored targetEntityId when target is null.
     */
    public String getTargetEntityId() {
        return this.target != null ? this.target.getId() : this.targetEntityId;
    }

    public void setTargetEntityType(String targetEntityType) {
        this.targetEntityType = targetEntityType;
    }

    /**
     * This reads the type name from target, or returns the stored field when target is null.
     * It throws NullPointerException if the type of a non-null target is null.
     */
    public String getTargetEntityType() {
        return this.target != null ? this.target.getType().name() : this.targetEntityType;
    }

    /**
     * Scales the value by type before storing it. WEIGHT multiplies by 1000 (65.5 becomes
     * 65500.0), HEIGHT divides by 100 (170 becomes 1.7), and any other or null type stores the
     * value unchanged. Set the type first, because a later setType does not rescale the stored
     * value.
     */
    public void setDisplayedValue(double displayedValue) {
        if (getType() == DataPointType.WEIGHT) {
            this.value = displayedValue * 1000;
        } else if (type == DataPointType.HEIGHT) {
            this.value = displayedValue / 100;
        } else {
            this.value = displayedValue;
        }
    }

    /**
     * Makes a shallow copy: the same Entity instance is shared, so changes to it show through both
     * objects. Only fields declared in DataPoint are transferred.
     */
    @Deprecated
    public DataPoint copy() {

        DataPoint area = new DataPoint();

        area.setId(this.id);
        area.setTarget(this.target);
        area.setTargetEntityId(this.targetEntityId);
        area.setTargetEntityType(this.targetEntityType);
        area.setTime(this.time);
        area.setTimeOfDays(this.timeOfDays);
        area.setType(this.type);
        area.setValue(this.value);

        return area;

    }

}
