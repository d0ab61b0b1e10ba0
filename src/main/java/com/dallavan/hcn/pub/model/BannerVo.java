/*
 * Holds one banner entry and pulls a numeric id out of its link address.
 */
package com.dallavan.hcn.pub.model;

import com.ralvomex.xlibs.utils.StringUtils;

import java.util.Map;

/**
 * Banner vo
 */
public class BannerVo extends BaseVo {
	public int	id;
	public String	name = "";
	public int fileId = 0;
	public String	linkType = "";
	public String linkAddress = "";
	public String	linkText = "";


	/**
	 * Parses the text after the last '?' (the whole string if none) as query parameters; a missing
	 * or non-numeric "id" throws inside the try, so the result falls back to 0.
	 */
	public Long getMallId(){	//专用于获取商城IdLong型
		Long mallId=0L;
		try{
			String url=linkAddress.substring(linkAddress.lastIndexOf("?")+1);
			Map<String,String> map= StringUtils.parseUrlParams(url);
			mallId=Long.parseLong( map.get("id"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return mallId;
	}

}
