/*
 * Holds fixed lookup tables as lists of ChoiceItem pairs of strings, all behind one lazily created
 * shared instance. Each table is built on the first call to its list getter and kept in a field,
 * so later calls and every caller get the same list object. The string lookups search a table with
 * indexOf on a one-argument ChoiceItem and return an empty string on no match, while the ByName
 * lookups walk a table comparing itemName and return null on no match. The per-nationality card
 * list is the exception to caching: it is rebuilt on every call.
 */
package com.dallavan.hcn.pub.cache;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.util.StringUtil;

import java.util.ArrayList;

public class ModelCache {
	/**
	 * Single shared instance; it stays null until the first getInstance call.
	 */
	private static ModelCache cache = null;

	/**
	 * Creates the instance on first use. The outer null check skips locking once the instance
	 * exists; the inner check, made while holding the class lock, stops a thread that waited on
	 * the lock from creating a second instance.
	 */
	public static ModelCache getInstance() {
		if (cache == null) {
			synchronized (ModelCache.class) {
				if (cache == null) {
					cache = new ModelCache();
				}
			}
		}
		return cache;
	}

	/**
	 * Built on the first getRelationList call and reused afterwards; unlike familyRelationList it
	 * includes a "0" entry.
	 */
	ArrayList<ChoiceItem> relationList;

	public ArrayList<ChoiceItem> getRelationList() {
		// The list is filled once, and the same object is returned from then on, so any change a
		// caller makes to it is seen by every later caller and by the lookups below.
		if (relationList == null) {
			relationList = new ArrayList<ChoiceItem>();
			relationList.add(new ChoiceItem("0", "本人"));
			relationList.add(new ChoiceItem("1", "配偶"));
			relationList.add(new ChoiceItem("2", "子"));
			relationList.add(new ChoiceItem("3", "女"));
			relationList.add(new ChoiceItem("4", "孙"));
			relationList.add(new ChoiceItem("5", "父母"));
			relationList.add(new ChoiceItem("6", "祖辈"));
			relationList.add(new ChoiceItem("7", "兄弟姐妹"));
			relationList.add(new ChoiceItem("8", "其他"));
		}
		return relationList;
	}

	/**
	 * Same codes as relationList without "0", so searching this list for "0" finds nothing;
	 * getFamilyRelationName handles that code separately.
	 */
	ArrayList<ChoiceItem> familyRelationList;

	public ArrayList<ChoiceItem> getFamilyRelationList() {
		if (familyRelationList == null) {
			familyRelationList = new ArrayList<ChoiceItem>();
			familyRelationList.add(new ChoiceItem("1", "配偶"));
			familyRelationList.add(new ChoiceItem("2", "子"));
			familyRelationList.add(new ChoiceItem("3", "女"));
			familyRelationList.add(new ChoiceItem("4", "孙"));
			familyRelationList.add(new ChoiceItem("5", "父母"));
			familyRelationList.add(new ChoiceItem("6", "祖辈"));
			familyRelationList.add(new ChoiceItem("7", "兄弟姐妹"));
			familyRelationList.add(new ChoiceItem("8", "其他"));
		}
		return familyRelationList;
	}

	ArrayList<ChoiceItem> sexList;

	public ArrayList<ChoiceItem> getSexList() {
		if (sexList == null) {
			// Two entries, codes "1" and "2"; no entry exists for "0" or any other code.
			sexList = new ArrayList<>();
			sexList.add(new ChoiceItem("1", "男"));
			sexList.add(new ChoiceItem("2", "女"));
		}

		return sexList;
	}
	ArrayList<ChoiceItem> mDoctorTitle;
	/**
	 * Codes run 231 to 235, plus 999 as the last entry.
	 */
	public ArrayList<ChoiceItem> getDoctorTitleList(){
		if(mDoctorTitle == null){
			mDoctorTitle = new ArrayList<ChoiceItem>();
			mDoctorTitle.add(new ChoiceItem("231", "主任医师"));
			mDoctorTitle.add(new ChoiceItem("232", "副主任医师"));
			mDoctorTitle.add(new ChoiceItem("233", "主治医师"));
			mDoctorTitle.add(new ChoiceItem("234", "医师"));
			mDoctorTitle.add(new ChoiceItem("235", "医士"));
			mDoctorTitle.add(new ChoiceItem("999", "未说明"));
		}
		return mDoctorTitle;
	}

	/**
	 * Reverse lookup from a display string to its whole entry. It returns null when name is null
	 * or empty, or when no itemName equals it; a match returns the entry object held in the shared
	 * list, not a copy.
	 */
	public ChoiceItem getDoctorTitleByName(String name){
		// getDoctorTitleList already assigns the field; the assignment here stores the same object
		// again.
		if(mDoctorTitle == null)
			mDoctorTitle = getDoctorTitleList();
		int size;
		ChoiceItem item = null;
		if(!StringUtil.isEmpty(name)){
			size = mDoctorTitle.size();
			for (int i = 0; i < size; i++) {
				item = mDoctorTitle.get(i);
				if((name).equals(item.itemName)){
					break;
				}
				// Reaching the last index without a break means nothing matched, so the last entry
				// examined is discarded; an empty list skips the loop and also returns null.
				if(i == size -1)
					item = null;
			}
		}
		return item;
	}

	/**
	 * Code-to-label lookup. indexOf compares each entry with a one-argument ChoiceItem, so what
	 * counts as a match is decided by ChoiceItem.equals. A null name or no match gives an empty
	 * string, never null.
	 */
	public String getDoctorTitleStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getDoctorTitleList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getDoctorTitleList().get(index).itemName;
			}
		}
		return result;
	}

	/**
	 * Uses the same codes as hosLevelList, paired with longer labels; which of the two lists is
	 * searched decides which label form a code resolves to.
	 */
	ArrayList<ChoiceItem> hosFullLevelList;
	public ArrayList<ChoiceItem> getHosFullLevelList(){
		if(hosFullLevelList == null){
			hosFullLevelList = new ArrayList<>();
			hosFullLevelList.add(new ChoiceItem("10", "一级"));
			hosFullLevelList.add(new ChoiceItem("11", "一级甲等"));
			hosFullLevelList.add(new ChoiceItem("12", "一级乙等"));
			hosFullLevelList.add(new ChoiceItem("13", "一级丙等"));
			hosFullLevelList.add(new ChoiceItem("20", "二级"));
			hosFullLevelList.add(new ChoiceItem("21", "二级甲等"));
			hosFullLevelList.add(new ChoiceItem("22", "二级乙等"));
			hosFullLevelList.add(new ChoiceItem("23", "二级丙等"));
			hosFullLevelList.add(new ChoiceItem("30", "三级"));
			hosFullLevelList.add(new ChoiceItem("31", "三级特等"));
			hosFullLevelList.add(new ChoiceItem("32", "三级甲等"));
			hosFullLevelList.add(new ChoiceItem("33", "三级乙等"));
			hosFullLevelList.add(new ChoiceItem("34", "三级丙等"));
		}
		return hosFullLevelList;
	}

	/**
	 * Same indexOf lookup as getDoctorTitleStr, over the full hospital-level table.
	 */
	public String getHosFullLevelStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getHosFullLevelList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getHosFullLevelList().get(index).itemName;
			}
		}
		return result;
	}

	ArrayList<ChoiceItem> hosNatureList;
	public ArrayList<ChoiceItem> getHosNatureList(){
		if(hosNatureList == null){
			hosNatureList = new ArrayList<>();
			// Codes are strings that keep their leading zero, so "01" and "1" are different
			// values.
			hosNatureList.add(new ChoiceItem("01", "综合医院"));
			hosNatureList.add(new ChoiceItem("02", "体检中心"));
			hosNatureList.add(new ChoiceItem("03", "妇幼保健院"));
			hosNatureList.add(new ChoiceItem("04", "妇产(科)医院"));
			hosNatureList.add(new ChoiceItem("05", "儿童医院"));
			hosNatureList.add(new ChoiceItem("06", "肿瘤医院"));
			hosNatureList.add(new ChoiceItem("07", "心血管病医院"));
			hosNatureList.add(new ChoiceItem("08", "胸科医院"));
			hosNatureList.add(new ChoiceItem("09", "口腔医院"));
			hosNatureList.add(new ChoiceItem("10", "眼科医院"));
			hosNatureList.add(new ChoiceItem("11", "耳鼻喉科医院"));
			hosNatureList.add(new ChoiceItem("12", "血液病医院"));
			hosNatureList.add(new ChoiceItem("13", "精神病医院"));
			hosNatureList.add(new ChoiceItem("14", "传染病医院"));
			hosNatureList.add(new ChoiceItem("15", "皮肤病医院"));
			hosNatureList.add(new ChoiceItem("16", "结核病医院"));
			hosNatureList.add(new ChoiceItem("17", "麻风病医院"));
			hosNatureList.add(new ChoiceItem("18", "职业病医院"));
			hosNatureList.add(new ChoiceItem("19", "骨科医院"));
			hosNatureList.add(new ChoiceItem("20", "康复医院"));
			hosNatureList.add(new ChoiceItem("21", "整形美容"));
			hosNatureList.add(new ChoiceItem("22", "专科医院"));
		}
		return hosNatureList;
	}

	public String getHosNatureStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getHosNatureList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getHosNatureList().get(index).itemName;
			}
		}
		return result;
	}
	/**
	 * The getter builds the table on first use, so this lookup works even before getZhuanyeList
	 * has been called.
	 */
	public String getZhuanyeStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getZhuanyeList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getZhuanyeList().get(index).itemName;
			}
		}
		return result;
	}

	ArrayList<ChoiceItem> zhuanyeList;
	public ArrayList<ChoiceItem> getZhuanyeList(){
		if(zhuanyeList == null){
			zhuanyeList = new ArrayList<>();
			zhuanyeList.add(new ChoiceItem("001", "国家重点专科"));
			zhuanyeList.add(new ChoiceItem("002", "省级重点专科"));
			zhuanyeList.add(new ChoiceItem("003", "市级重点专科"));
			zhuanyeList.add(new ChoiceItem("004", "医院重点专科"));
		}
		return zhuanyeList;
	}
	/**
	 * Reverse lookup by itemName over the specialty table, with the same null and no-match rules
	 * as getDoctorTitleByName.
	 */
	public ChoiceItem getZhuanyeByName(String name){
		int size;
		ChoiceItem item = null;
		// The getter's return value is ignored because it assigns zhuanyeList itself; without this
		// call the size read below would throw on a null field.
		if(zhuanyeList == null)
			getZhuanyeList();
		if(!StringUtil.isEmpty(name)){
			size = zhuanyeList.size();
			for (int i = 0; i < size; i++) {
				item = zhuanyeList.get(i);
				if((name).equals(item.itemName)){
					break;
				}
				if(i == size -1)
					item = null;
			}
		}
		return item;
	}

	/**
	 * Built by getDistanceList; getDistanceByName also reads this field directly.
	 */
	ArrayList<ChoiceItem> distancelList;
	/**
	 * Code-to-label lookup over the distance table; codes run 1 to 4, and a null or unknown code
	 * gives an empty string.
	 */
	public String getDistanceStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getDistanceList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getDistanceList().get(index).itemName;
			}
		}
		return result;
	}
	public ArrayList<ChoiceItem> getDistanceList(){
		if(distancelList == null){
			distancelList = new ArrayList<>();
			distancelList.add(new ChoiceItem("1", "500m以内"));
			distancelList.add(new ChoiceItem("2", "1km内"));
			distancelList.add(new ChoiceItem("3", "2km以内"));
			distancelList.add(new ChoiceItem("4", "5km以内"));
		}
		return distancelList;
	}

	/**
	 * Short-label counterpart of hosFullLevelList, with the same thirteen codes.
	 */
	ArrayList<ChoiceItem> hosLevelList;
	public ArrayList<ChoiceItem> getHosLevelList(){
		if(hosLevelList == null){
			hosLevelList = new ArrayList<>();
			hosLevelList.add(new ChoiceItem("10", "一级"));
			hosLevelList.add(new ChoiceItem("11", "一甲"));
			hosLevelList.add(new ChoiceItem("12", "一乙"));
			hosLevelList.add(new ChoiceItem("13", "一丙"));
			hosLevelList.add(new ChoiceItem("20", "二级"));
			hosLevelList.add(new ChoiceItem("21", "二甲"));
			hosLevelList.add(new ChoiceItem("22", "二乙"));
			hosLevelList.add(new ChoiceItem("23", "二丙"));
			hosLevelList.add(new ChoiceItem("30", "三级"));
			hosLevelList.add(new ChoiceItem("31", "三特"));
			hosLevelList.add(new ChoiceItem("32", "三甲"));
			hosLevelList.add(new ChoiceItem("33", "三乙"));
			hosLevelList.add(new ChoiceItem("34", "三丙"));
		}
		return hosLevelList;
	}
	/**
	 * Resolves a level code to its short label; the same code passed to getHosFullLevelStr
	 * resolves to the long label.
	 */
	public String getHosLevelStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getHosLevelList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getHosLevelList().get(index).itemName;
			}
		}
		return result;
	}

	ArrayList<ChoiceItem> appointStatusList;

	/**
	 * Six status codes, "1" to "6", in the order they are added.
	 */
	public ArrayList<ChoiceItem> getAppointStatusList(){
		if(appointStatusList == null){
			appointStatusList = new ArrayList<>();
			appointStatusList.add(new ChoiceItem("1", "预约申请中"));
			appointStatusList.add(new ChoiceItem("2", "预约申请成功"));
			appointStatusList.add(new ChoiceItem("3", "预约申请失败"));
			appointStatusList.add(new ChoiceItem("4", "取消预约中"));
			appointStatusList.add(new ChoiceItem("5", "取消预约成功"));
			appointStatusList.add(new ChoiceItem("6", "取消预约失败"));
		}
		return appointStatusList;
	}

	/**
	 * Same lookup over the appointment-status table; a code outside 1 to 6 gives an empty string.
	 */
	public String getAppointStatusStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getAppointStatusList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getAppointStatusList().get(index).itemName;
			}
		}
		return result;
	}

	ArrayList<ChoiceItem> roomTypeList;

	/**
	 * Code "9" follows "4", so codes "5" to "8" have no entry.
	 */
	public ArrayList<ChoiceItem> getRoomTypeList() {
		if (roomTypeList == null) {
			roomTypeList = new ArrayList<ChoiceItem>();
			roomTypeList.add(new ChoiceItem("0", "普通房"));
			roomTypeList.add(new ChoiceItem("1", "单人房"));
			roomTypeList.add(new ChoiceItem("2", "双人房"));
			roomTypeList.add(new ChoiceItem("3", "三人房"));
			roomTypeList.add(new ChoiceItem("4", "四人房"));
			roomTypeList.add(new ChoiceItem("9", "其它"));
		}
		return roomTypeList;
	}
	/**
	 * Room-type lookup; a code with no entry, such as "5", gives an empty string.
	 */
	public String getRoomtTypeStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getRoomTypeList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getRoomTypeList().get(index).itemName;
			}
		}
		return result;
	}

	/**
	 * Holds entries in both directions, sixteen in all once built.
	 */
	ArrayList<ChoiceItem> eatMedicineUnit;
	/**
	 * The list holds both directions, so this one indexOf call can map either a code or a unit
	 * name, depending on how ChoiceItem.equals matches the one-argument probe against each entry.
	 */
	public String getEatMedicineUnit(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getEatMedicineUnitList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getEatMedicineUnitList().get(index).itemName;
			}
		}
		return result;
	}

	public ArrayList<ChoiceItem> getEatMedicineUnitList(){
		if(eatMedicineUnit == null) {
			eatMedicineUnit = new ArrayList<>();
			eatMedicineUnit.add(new ChoiceItem("01", "片"));
			eatMedicineUnit.add(new ChoiceItem("02", "包"));
			eatMedicineUnit.add(new ChoiceItem("03", "克"));
			eatMedicineUnit.add(new ChoiceItem("04", "颗"));
			eatMedicineUnit.add(new ChoiceItem("05", "粒"));
			eatMedicineUnit.add(new ChoiceItem("06", "支"));
			eatMedicineUnit.add(new ChoiceItem("07", "毫克"));
			eatMedicineUnit.add(new ChoiceItem("08", "毫升"));
			// reverse entries: unit name -> code
			eatMedicineUnit.add(new ChoiceItem("片", "01"));
			eatMedicineUnit.add(new ChoiceItem("包", "02"));
			eatMedicineUnit.add(new ChoiceItem("克", "03"));
			eatMedicineUnit.add(new ChoiceItem("颗", "04"));
			eatMedicineUnit.add(new ChoiceItem("粒", "05"));
			eatMedicineUnit.add(new ChoiceItem("支", "06"));
			eatMedicineUnit.add(new ChoiceItem("毫克", "07"));
			eatMedicineUnit.add(new ChoiceItem("毫升", "08"));
		}
		return eatMedicineUnit;
	}


	/**
	 * Card-type table; getCardTypeStr resolves codes 01 to 03 against it.
	 */
	ArrayList<ChoiceItem> cardTypeList;
	public ArrayList<ChoiceItem> getCardTypeList(){
		if(cardTypeList == null){
			cardTypeList = new ArrayList<>();
			cardTypeList.add(new ChoiceItem("01", "社保卡"));
			cardTypeList.add(new ChoiceItem("02", "就诊卡"));
			cardTypeList.add(new ChoiceItem("03", "健康卡"));
		}
		return cardTypeList;
	}

	/**
	 * Same lookup over the card-type table; null or unknown gives an empty string.
	 */
	public String getCardTypeStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getCardTypeList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getCardTypeList().get(index).itemName;
			}
		}
		return result;
	}

	/**
	 * General form of the string lookups for any list the caller supplies; listItem must be
	 * non-null whenever name is non-null, because it is used without a check.
	 */
	public String getDisplayName(String name,ArrayList<ChoiceItem> listItem){
		String result = "";
		int index = -1;
		if (name != null) {
			index = listItem.indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = listItem.get(index).itemName;
			}
		}
		return result;
	}

	/**
	 * Code "0" is answered directly because the family list has no "0" entry; any other code goes
	 * through the list, and a null or unknown code gives an empty string.
	 */
	public String getFamilyRelationName(String name) {
		String result = "";
		int index = -1;
		if (name != null) {
			if ("0".equals(name)) {
				result = "本人";
			} else {
				index = getFamilyRelationList().indexOf(new ChoiceItem(name));
				if (-1 != index) {
					result = getFamilyRelationList().get(index).itemName;
				}
			}
		}
		return result;
	}

	/**
	 * Same shape as getFamilyRelationName; here the "0" branch returns without searching, even
	 * though the relation list also holds "0".
	 */
	public String getRelationName(String name) {
		String result = "";
		int index = -1;
		if (name != null) {
			if ("0".equals(name)) {
				result = "本人";
			} else {
				index = getRelationList().indexOf(new ChoiceItem(name));
				if (-1 != index) {
					result = getRelationList().get(index).itemName;
				}
			}
		}
		return result;
	}

	ArrayList<ChoiceItem> nationalityList;

	/**
	 * Nationality lookup over codes 01 to 04, empty string when nothing matches.
	 */
	public String getNationalityStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getNationalityList().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getNationalityList().get(index).itemName;
			}
		}
		return result;
	}

	ArrayList<ChoiceItem> reportSourceList;
	/**
	 * Looks up the report-type table built by getReportType, which has codes "1" and "2" only.
	 */
	public String getReportTypeStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getReportType().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getReportType().get(index).itemName;
			}
		}
		return result;
	}
	/**
	 * Report-source lookup; "00" is a real entry, so it resolves like any other code.
	 */
	public String getReportSourceStr(String name){
		String result = "";
		int index = -1;
		if (name != null) {
			index = getReportSource().indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getReportSource().get(index).itemName;
			}
		}
		return result;
	}
	ArrayList<ChoiceItem> reportTypeList;
	public ArrayList<ChoiceItem> getReportType(){
		if(reportTypeList == null) {
			reportTypeList = new ArrayList<>();
			reportTypeList.add(new ChoiceItem("1", "检查报告"));
			reportTypeList.add(new ChoiceItem("2", "检验报告"));
		}
		return reportTypeList;
	}

	public ArrayList<ChoiceItem> getReportSource(){
		if(reportSourceList == null) {
			reportSourceList = new ArrayList<>();
			reportSourceList.add(new ChoiceItem("00", "未知"));
			reportSourceList.add(new ChoiceItem("01", "门诊"));
			reportSourceList.add(new ChoiceItem("02", "急诊"));
			reportSourceList.add(new ChoiceItem("03", "留观"));
			reportSourceList.add(new ChoiceItem("04", "住院"));
			reportSourceList.add(new ChoiceItem("05", "体检"));
		}
		return reportSourceList;
	}

	/**
	 * Its codes 01 to 04 are the nationality codes that getMyCardTypeList and getMyCardTypeStr1
	 * branch on.
	 */
	public ArrayList<ChoiceItem> getNationalityList(){
		if(nationalityList == null) {
			nationalityList = new ArrayList<>();
			nationalityList.add(new ChoiceItem("01", "中国"));
			nationalityList.add(new ChoiceItem("02", "中国香港澳门"));
			nationalityList.add(new ChoiceItem("03", "中国台湾"));
			nationalityList.add(new ChoiceItem("04", "海外"));
		}
		return nationalityList;
	}

	ArrayList<ChoiceItem> myCardTypeList;
	// rebuilt on every call for the given nationality code
	public ArrayList<ChoiceItem> getMyCardTypeList(String name){
		// The field is replaced on each call, so a list returned earlier stays with its caller
		// while the field points to the new one; a null or unrecognised nationality code yields an
		// empty list.
		myCardTypeList = new ArrayList<>();
		if("01".equals(name)){
			myCardTypeList.add(new ChoiceItem("01", "居民身份证"));
			myCardTypeList.add(new ChoiceItem("04", "军官证"));
			myCardTypeList.add(new ChoiceItem("11", "出生证明"));
		}else if("02".equals(name)){
			myCardTypeList.add(new ChoiceItem("06", "港澳居民来往内地居住证"));
		}else if("03".equals(name)){
			myCardTypeList.add(new ChoiceItem("07", "台湾居民来往内地居住证"));
		}else if("04".equals(name)){
			myCardTypeList.add(new ChoiceItem("03", "护照"));
		}
		return myCardTypeList;
	}
	/**
	 * code selects the nationality's card list and name is the value searched in it. The list is
	 * built twice, once for indexOf and once for get, and no match gives an empty string.
	 */
	public String getMyCardTypeStr(String code,String name){
		String result = "";
		int index = -1;
		index = getMyCardTypeList(code).indexOf(new ChoiceItem(name));
		if (-1 != index) {
			result = getMyCardTypeList(code).get(index).itemName;
		}
		return result;
	}

	/**
	 * Searches the card lists for nationalities 01 to 04 in that order and stops at the first hit.
	 * For example, "04" is found in the 01 list, while "03" misses the first three lists and is
	 * found in the 04 list; no hit gives an empty string.
	 */
	public String getMyCardTypeStr1(String name){
		String[] codes = {"01","02","03","04"};
		int index = -1;
		String result = "";
		for(String code:codes){
			index = getMyCardTypeList(code).indexOf(new ChoiceItem(name));
			if (-1 != index) {
				result = getMyCardTypeList(code).get(index).itemName;
				break;
			}
		}

		return result;
	}

	/**
	 * 根据医院性质获取
	 */
	public ChoiceItem getNatureByName(String name){
		int size;
		ChoiceItem item = null;
		// Builds the nature table if needed, since the loop below reads the field directly and
		// would throw on null.
		if(hosNatureList == null)
			getHosNatureList();
		if(!StringUtil.isEmpty(name)){
			size = hosNatureList.size();
			for (int i = 0; i < size; i++) {
				item = hosNatureList.get(i);
				if((name).equals(item.itemName)){
					break;
				}
				// No match by the last index resets item, so an unknown name, an empty name or an
				// empty list all return null.
				if(i == size -1)
					item = null;
			}
		}
		return item;
	}

	/**
	 * 根据距离获取
	 */
	public ChoiceItem getDistanceByName(String name){
		int size;
		ChoiceItem item = null;
		// Same lazy build as above; the getter assigns distancelList itself.
		if(distancelList == null)
			getDistanceList();
		if(!StringUtil.isEmpty(name)){
			size = distancelList.size();
			for (int i = 0; i < size; i++) {
				item = distancelList.get(i);
				if((name).equals(item.itemName)){
					break;
				}
				// Discards the last entry examined when nothing matched; a matching name returns
				// the shared entry object.
				if(i == size -1)
					item = null;
			}
		}
		return item;
	}

	/**
	 * 根据医院级别获取
	 */
	public ChoiceItem getFullLevelByName(String name){
		int size;
		ChoiceItem item = null;
		// Builds the full-level table if needed; the long labels are what this lookup matches
		// against, so a short label from hosLevelList returns null here if it differs from every
		// long label.
		if(hosFullLevelList == null)
			getHosFullLevelList();
		if(!StringUtil.isEmpty(name)){
			size = hosFullLevelList.size();
			for (int i = 0; i < size; i++) {
				item = hosFullLevelList.get(i);
				if((name).equals(item.itemName)){
					break;
				}
				// Same no-match rule: the last entry examined is dropped and null is returned.
				if(i == size -1)
					item = null;
			}
		}
		return item;
	}


	/**
	 * Maps a rating of 1 to 5 to a label; 0 and any value outside 1 to 5 give an empty string.
	 */
	public String getEvaluateStr(int level){
		switch (level){
			case 0:
				return "";
			case 1:
				return "小失望";
			case 2:
				return "不满意";
			case 3:
				return "一般般";
			case 4:
				return "不错呦";
			case 5:
				return "很棒的";
			default:
				return "";
		}

	}

}
