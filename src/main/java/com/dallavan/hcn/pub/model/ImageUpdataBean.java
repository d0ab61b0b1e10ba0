/*
 * Holds the file id, name, content type and upload time of one image upload.
 */
package com.dallavan.hcn.pub.model;

public class ImageUpdataBean extends BaseVo{
    public int fileId;
    public String fileName;
    public String path;//保存的路径。这里没有返回
    public String contentType;
    public String uploadTime;
}
