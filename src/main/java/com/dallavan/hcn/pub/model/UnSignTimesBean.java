/*
 * Holds the cancel state, cancel count and renew state; the int fields are compared against the
 * constants declared here.
 */
package com.dallavan.hcn.pub.model;

/**
 * 解约 / 续约的状态与次数
 */
public class UnSignTimesBean extends BaseVo {
    private static final long serialVersionUID = 1L;
    /** isCancel：可以解约、解约中（其他值为不可解约） */
    public static final int CAN_CANCEL = 1;
    public static final int CANCLE_ING = 2;
    /** renew：可以续约 */
    public static final int CAN_RENEW = 1;

    public int isCancel;
    /**
     * Unlike isCancel and renew, the count is kept as a string.
     */
    public String cancelSignTimes;
    public int renew;
}
