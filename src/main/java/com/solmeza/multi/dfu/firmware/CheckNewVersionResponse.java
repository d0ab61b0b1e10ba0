/*
 * Plain result of a version check with public fields; NewVersionInfo carries the version, url and
 * description, and toString prints all three for logs.
 */
package com.solmeza.multi.dfu.firmware;

/**
 * 查询新版本的返回：code 为 0 表示查询成功，data 为空表示没有新版本
 */
public class CheckNewVersionResponse {
    public int code;
    public NewVersionInfo data;

    /**
     * 新版本固件的信息
     */
    public static class NewVersionInfo {
        public String version;
        public String url;
        public String description;

        @Override
        public String toString() {
            return "NewVersionInfo{version='" + version + "', url='" + url + "', description='" + description + "'}";
        }
    }
}
