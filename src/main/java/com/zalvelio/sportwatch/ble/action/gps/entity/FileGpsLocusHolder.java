/*
 * Collects scattered GPS packets for one file. reviceMap holds the latest entity for each index,
 * and revicePackage records each index once, in the order it first arrived. clear empties both but
 * keeps the file summary link.
 */
package com.zalvelio.sportwatch.ble.action.gps.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * gpslocus数据处理, 散包收集
 *
 */
public class FileGpsLocusHolder {

	private FileGpsSummaryHolder fileNameHolder; // 文件头
	private HashMap<String,GpsDataEntity> reviceMap = new HashMap<String,GpsDataEntity>();
	private List<String> revicePackage =  new ArrayList<String>();
	
	private void addRevicePackage(String index){
		// A linear contains check keeps the list free of duplicates, so a re-sent index replaces
		// the map entry without adding a second list item.
		if(!revicePackage.contains(index)){
			revicePackage.add(index);
		}
	}
	public void addSinglePackage(String index,GpsDataEntity gpsEntity){
		reviceMap.put(index, gpsEntity);
		addRevicePackage(index);
	}
	
	public void clear(){
		reviceMap.clear();
		revicePackage.clear();
	}

	public FileGpsSummaryHolder getFileGpsSummaryHolder() {
		return fileNameHolder;
	}
	public HashMap<String, GpsDataEntity> getReviceMap() {
		return reviceMap;
	}

	public List<String> getRevicePackage() {
		return revicePackage;
	}

	public void setFileGpsSummaryHolder(FileGpsSummaryHolder fileNameHolder) {
		this.fileNameHolder = fileNameHolder;
	}
	
}
