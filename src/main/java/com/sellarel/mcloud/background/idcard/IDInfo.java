/*
 * Extends Reply with the text fields read from an ID card.
 */
package com.sellarel.mcloud.background.idcard;

import com.sellarel.mcloud.background.abHelper.Reply;

public class IDInfo extends Reply{
	public String errCode;
	public String headPortrait;
	public String makeBy;
	public String name;
	public String nation;
	public String sex;
	public String timeEnd;
	public String timeStart;
	public String addr;
	public String birthday;
	public String id;
	public String other;
	public int length = 0;
	
	@Override
	public String toString() {
		// With no errCode, toString builds a JSON-style "user" member that uses name for both
		// username and nickname; null fields print as null. Other fields, such as nation, are not
		// included.
		if(errCode == null)
		{
			return "\"user\":{\"username\":\"" + name + "\",\n\"nickname\":\"" + 
						name + "\",\n\"location\":\"" + addr + "\",\n\"birthday\":\"" + 
						birthday + "\",\n\"gender\":\"" + sex + "\",\n\"id\":\"" + id + "\"}"; 
		}
		
		return errCode;
	}
	
}
