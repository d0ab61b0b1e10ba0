/*
 * Two trace kinds with codes 1 and 2, looked up by their code.
 */
package cn.garrotro.brisavan.sport.map.eume;

public enum TraceEnum {
    ORIGIN(1),GRASP(2);
    private int code;
    public static TraceEnum getDataTypeEnumType(Integer code) {

        // Null, 0 or any unmatched code gives null, while 2 gives GRASP.
        if (code == null || code == 0)
            return null;

        for (TraceEnum c : TraceEnum.values()) {
            if (c.getCode() == code) {
                return c;
            }
        }

        return null;
    }

    TraceEnum(Integer code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
