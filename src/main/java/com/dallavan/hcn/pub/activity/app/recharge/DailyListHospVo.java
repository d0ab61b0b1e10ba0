/*
 * Holds one institution record (codes, names, address and coordinates, contact and service
 * details, edit metadata, distance, picture and introduction) and converts it to and from org.json
 * objects. buideJson copies each key into the field of the same name, and toJson writes the fields
 * back under the same keys. Both methods catch JSONException themselves and only print the stack
 * trace, so a caller gets no signal that parsing or building stopped partway.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyListHospVo extends AbsBaseVoSerializ {

	public int id;
	public String code;
	public String title;
	public int kinds;
	public String address;
	public double longitude;
	public double latitude;
	public int rank;
	public String region;
	public String regionname;
	public String telephone;
	public String spell;
	public String fax;
	public String website;
	public String servercontent;
	public String serverphone;
	public String serverman;
	public String servertime;
	public String traffic;
	public int flag;
	public int lastmodifyuser;
	public long lastmodifydate;
	public String picurl;
	public double distance;
	public String distances;
	public String introduce;

	@Override
	public void buideJson(JSONObject jo) throws JSONException {
		// A JSONException from any getter jumps straight to the catch, so every later key is
		// skipped while earlier fields stay set; the method then returns normally despite its
		// throws clause.
		try {
			// isNull is true both for a missing key and for an explicit JSON null, so in either
			// case the field keeps its current value (0, 0.0 or null on a fresh object).
			if (!jo.isNull("id")) {
				// getInt accepts a number or a numeric string such as "12"; a non-numeric value
				// throws and ends parsing here.
				this.id = jo.getInt("id");
			}
			if (!jo.isNull("code")) {
				this.code = jo.getString("code");
			}
			if (!jo.isNull("title")) {
				this.title = jo.getString("title");
			}
			if (!jo.isNull("kinds")) {
				this.kinds = jo.getInt("kinds");
			}
			if (!jo.isNull("address")) {
				this.address = jo.getString("address");
			}
			if (!jo.isNull("longitude")) {
				this.longitude = jo.getDouble("longitude");
			}
			if (!jo.isNull("latitude")) {
				this.latitude = jo.getDouble("latitude");
			}
			if (!jo.isNull("rank")) {
				this.rank = jo.getInt("rank");
			}
			if (!jo.isNull("region")) {
				this.region = jo.getString("region");
			}
			if (!jo.isNull("regionname")) {
				this.regionname = jo.getString("regionname");
			}
			if (!jo.isNull("telephone")) {
				this.telephone = jo.getString("telephone");
			}
			if (!jo.isNull("spell")) {
				this.spell = jo.getString("spell");
			}
			if (!jo.isNull("fax")) {
				this.fax = jo.getString("fax");
			}
			if (!jo.isNull("website")) {
				this.website = jo.getString("website");
			}

			if (!jo.isNull("serverphone")) {
				this.serverphone = jo.getString("serverphone");
			}
			if (!jo.isNull("servercontent")) {
				this.servercontent = jo.getString("servercontent");
			}
			if (!jo.isNull("serverman")) {
				this.serverman = jo.getString("serverman");
			}
			if (!jo.isNull("servertime")) {
				this.servertime = jo.getString("servertime");
			}
			if (!jo.isNull("traffic")) {
				this.traffic = jo.getString("traffic");
			}

			if (!jo.isNull("flag")) {
				this.flag = jo.getInt("flag");
			}
			if (!jo.isNull("lastmodifyuser")) {
				this.lastmodifyuser = jo.getInt("lastmodifyuser");
			}
			if (!jo.isNull("lastmodifydate")) {
				// Read as a long so large numeric values are not truncated to int.
				this.lastmodifydate = jo.getLong("lastmodifydate");
			}
			if (!jo.isNull("picurl")) {
				this.picurl = jo.getString("picurl");
			}
			// distance (numeric) and distances (text) are separate keys; each is read only if
			// present, so either can be set without the other.
			if (!jo.isNull("distance")) {
				this.distance = jo.getDouble("distance");
			}
			if (!jo.isNull("distances")) {
				this.distances= jo.getString("distances");
			}
			if (!jo.isNull("introduce")) {
				this.introduce = jo.getString("introduce");
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public JSONObject toJson() {
		// In org.json, putting a null value removes the key, so null String fields are simply
		// absent from the result.
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", this.id);
			jo.put("code", this.code);
			jo.put("title", this.title);
			jo.put("kinds", this.kinds);
			jo.put("address", this.address);
			// put with a double throws JSONException for NaN or infinity, which ends filling here;
			// the partly filled object is still returned.
			jo.put("longitude", this.longitude);
			jo.put("latitude", this.latitude);
			jo.put("rank", this.rank);
			jo.put("region", this.region);
			jo.put("regionname", this.regionname);
			jo.put("telephone", this.telephone);
			jo.put("spell", this.spell);
			jo.put("fax", this.fax);
			jo.put("website", this.website);
			jo.put("title", this.title);
			jo.put("serverphone", this.serverphone);
			jo.put("servercontent", this.servercontent);
			jo.put("serverman", this.serverman);
			jo.put("servertime", this.servertime);
			jo.put("traffic", this.traffic);
			jo.put("flag", this.flag);
			jo.put("lastmodifyuser", this.lastmodifyuser);
			jo.put("lastmodifydate", this.lastmodifydate);
			jo.put("picurl", this.picurl);
			jo.put("distance", this.distance);
			jo.put("distances", this.distances);
			jo.put("introduce", this.introduce);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

}
