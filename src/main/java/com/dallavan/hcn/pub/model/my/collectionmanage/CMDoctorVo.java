/*
 * Plain public-field holder for one collected doctor entry, carrying its ids, names, file path,
 * level and creation time.
 */
package com.dallavan.hcn.pub.model.my.collectionmanage;

import com.dallavan.hcn.pub.model.BaseVo;

public class CMDoctorVo extends BaseVo {
	public String createDt;
	public String doctorName;
	public String fileId;
	public int    id;
	public String level;
	public String name;
	public String objectId;
	public String objectType;
	public String path;
	public String userId;
}
