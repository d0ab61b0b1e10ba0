/*
 * Collects received packages keyed by package number for one step file. Each package's integer
 * list goes into a map, and its number also goes into a list that keeps arrival order without
 * duplicates. addMulitePackage sends every entry through addSinglePackage, so the map and the list
 * stay matched, and clear empties both. The summary holder is kept apart and clear leaves it in
 * place.
 */
package com.zalvelio.sportwatch.ble.action.step.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FileStepDataHolder {
	private FileStepSummaryHolder fileNameHolder;
	private HashMap<String, List<Integer>> reviceMap = new HashMap<String, List<Integer>>();
	/**
	 * Holds the order in which package numbers first arrived, which the HashMap's key order does
	 * not.
	 */
	private List<String> revicePackage = new ArrayList<String>();

	private void addRevicePackage(String packageNo) {
		// Linear scan, so a number added again keeps its first position in the list.
		if (!revicePackage.contains(packageNo)) {
			revicePackage.add(packageNo);
		}
	}

	public void addMulitePackage(HashMap<String, List<Integer>> reviceMap) {
		// A null map adds nothing and raises no error.
		if (reviceMap != null) {
			Set<String> set = reviceMap.keySet();
			for (String packageNo : set) {
				addSinglePackage(packageNo, reviceMap.get(packageNo));
			}
		}
	}

	public void addSinglePackage(String packageNo, List<Integer> valueArr) {
		// A number added again replaces its earlier value list in the map.
		reviceMap.put(packageNo, valueArr);
		addRevicePackage(packageNo);
	}

	public void clear() {
		reviceMap.clear();
		revicePackage.clear();
	}

	public boolean containPackageNo(String packageNo) {
		return this.revicePackage.contains(packageNo);
	}

	public FileStepSummaryHolder getFileStepSummaryHolder() {
		return fileNameHolder;
	}

	/**
	 * Returns the live map, so changes made through it are not mirrored in the package list.
	 */
	public HashMap<String, List<Integer>> getReviceMap() {
		return reviceMap;
	}

	public List<String> getRevicePackage() {
		return revicePackage;
	}

	public void setFileStepSummaryHolder(FileStepSummaryHolder fileNameHolder) {
		this.fileNameHolder = fileNameHolder;
	}
}
