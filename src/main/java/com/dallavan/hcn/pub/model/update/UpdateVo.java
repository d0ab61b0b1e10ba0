package com.dallavan.hcn.pub.model.update;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 版本信息（hcn.version 的 getLatestVersion / findVersions 返回项）
 */
public class UpdateVo extends BaseVo {
	private static final long serialVersionUID = 1L;

	/**
	 * The version is text; compare it part by part, because "2.10" sorts before "2.9" as a string.
	 */
	public String version; // 版本号，如 "2.1"
	public String url; // 安装包下载地址
	public String content; // 更新内容
	public String updateType; // "1" 强制更新，其他为普通更新
	public String createDt; // 发布时间
}
