/*
 * Maps integer data-type codes to constants. getDataTypeEnumType scans values() for a matching
 * code and returns null for null, for zero, and for any code no constant holds, so callers must
 * null-check the result.
 */
package cn.jalvovio.lib.enums;

public enum DataTypeEnum {

    DATA_SPORT(1),//运动数据
    DATA_SLEEP(2),//睡眠数据
    DATA_BLOOD_PRESSURE(3),//血压数据
    DATA_BLOOD_GLUCOSE(4),//血糖数据
    DATA_TEMPERATURE(5),//体温数据
    DATA_ELDER(6),//老人数据
    DATA_SLIMMING(7),
    DATA_HEART(8),//心率
    DATA_SPO2(9),//血氧
    DATA_URINALYSIS(10),//尿检数据
    DATA_SLEEP_PRO(11),//睡眠数据（pro）
    DATA_FETAL_HR(12),//胎心
    DATA_ECG_DATA(13),//心电
    DATA_BT_DATA(14),//血脂
    DATA_ALL(101),
    SEND_DATA_SPO2(102);
    public static DataTypeEnum getDataTypeEnumType(Integer type) {

        if(type == null||type == 0){
            return null;
        }
        for(DataTypeEnum mt: DataTypeEnum.values()) {

            // Here type is unboxed, so codes compare by value; for example, 13 returns
            // DATA_ECG_DATA.
            if(mt.getCode()==type) {
                return mt;
            }
        }
        return null;
    }

    private int code;

    DataTypeEnum(Integer code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
