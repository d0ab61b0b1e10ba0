/*
 * Version check result; it implements Serializable itself rather than extending BaseVo.
 * UpdateThread reads only downUrl from it.
 */
package com.dallavan.hcn.pub.model.update;

import java.io.Serializable;

/**
 * 版本检查的结果：下载地址、版本号、说明与更新类型
 */
public class BaseUpdateVo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String downUrl;
	public String versionName;
	public String description;
	public String updateType;
}
