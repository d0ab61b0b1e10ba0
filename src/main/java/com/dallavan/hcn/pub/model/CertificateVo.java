/*
 * Holds one identity document's type code and text, its number, and its source code and text, all
 * as strings.
 */
package com.dallavan.hcn.pub.model;

/**
 * 证件
 */
public class CertificateVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 证件类型，01 身份证
    public String certificateType;
    public String certificateTypeText;
    public String certificateNo;
    // 国籍/地区来源及其文字
    public String source;
    public String sourceText;
}
