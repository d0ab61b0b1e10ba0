/*
 * Entity for one row of the AB_NORMAL_ECGPIECE table. It stores a device address, a user flag, an
 * int code, the path of the file holding the samples, and a date. AbNormalECGPieceDao reads and
 * writes it field by field in constructor order.
 */
package com.cynenix.micms.greendao;

import java.util.Date;

/**
 * Entity mapped to table "AB_NORMAL_ECGPIECE": one stored abnormal ECG piece; its samples are in the
 * file named by filePath.
 */
public class AbNormalECGPiece {

    /**
     * Null until first insert; the DAO then writes the new row id back into it.
     */
    private Long id;
    private String address;
    private String userFlag;
    /**
     * A primitive int, so its column is NOT NULL and an unset code is stored as 0.
     */
    private int code;
    private String filePath;
    /**
     * Stored as epoch milliseconds; null is stored as SQL NULL.
     */
    private Date date;

    public AbNormalECGPiece(Long id, String address, String userFlag, int code, String filePath, Date date) {
        this.id = id;
        this.address = address;
        this.userFlag = userFlag;
        this.code = code;
        this.filePath = filePath;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
