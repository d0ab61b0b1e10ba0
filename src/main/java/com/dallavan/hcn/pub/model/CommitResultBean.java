/*
 * Holds a status string and a long result value, nothing more.
 */
package com.dallavan.hcn.pub.model;

public class CommitResultBean extends BaseVo {
    public String status;
    public long result;
}
