/*
 * Describes one function a device offers, as carried in DeviceMsg's function_info list. Each entry
 * has a numeric id, a display name and an integer status; the Javadoc above the fields shows a
 * sample record.
 */
package cn.garrotro.brisavan.sport.bean;

public class FunctionInfo {

    /**
     * functional_id : 1
     * functional_name : 血压测量
     * status : 0
     */

    private int functional_id;
    private String functional_name;
    /**
     * A plain int; this class gives no meaning to its values and accepts any number.
     */
    private int status;

    public void setFunctional_id(int functional_id) {
        this.functional_id = functional_id;
    }

    public void setFunctional_name(String functional_name) {
        this.functional_name = functional_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFunctional_id() {
        return functional_id;
    }

    public String getFunctional_name() {
        return functional_name;
    }

    public int getStatus() {
        return status;
    }


}
