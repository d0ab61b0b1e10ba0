/*
 * Status callbacks for elder, family and contact operations. Each callback is tagged with one of
 * the int request codes declared here, which are implicitly static final. onStatus carries a
 * response code, and onError carries an error code with a message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoElderLinstener {

    public int ADD_FAMILY_STATUS = 10001;
    public int UPDATE_FAMILY_STATUS = 10002;
    public int DELETE_FAMILY_STATUS = 10003;
    public int ADD_ELDER_CONTACT = 10006;
    public int GET_ELDER_CONTACTS = 10007;
    public int UPDATA_ELDER_CONTACT = 10008;
    public int GET_ELDER_POSITIONS = 10009;
    public int GET_ELDER_POSITIONS_LIST = 100010;
    public int GET_ELDER_ALERTS = 10011;
    public int ENCOURAGE_ELDERR = 10012;
    public int DELETE_ELDER_CONTACT = 10013;


    void onStatus(int requestType, int respCode);

    void onError(int requestType, int errorCode, String errMsg);
}
