/*
 * Holds only the uploaded file id of one attachment image.
 */
package com.dallavan.hcn.pub.model.servicerecord;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 服务执行记录的附件（图片），attaFileId 为上传文件的编号
 */
public class AttchmentVo extends BaseVo {
    public String attaFileId;
}
