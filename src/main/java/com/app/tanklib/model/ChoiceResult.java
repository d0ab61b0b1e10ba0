/*
 * Holds the items picked from a choice list: one item in result when type is 1, an ordered list in
 * results when type is 2. The constructor rebuilds a selection from a comma-separated value string
 * by looking each value up in the source list. The query methods read whichever field the type
 * selects. Any other type, including the 0 left by an empty value string, reads as empty.
 */
package com.app.tanklib.model;

import com.app.tanklib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceResult implements Serializable{
	public int type = 0; // 1单选 2多选
	public ChoiceItem result;
	public List<ChoiceItem> results = new ArrayList<ChoiceItem>();
	
	/**
	 * Scratch buffer shared by the three string builders below. Each one replaces it at the start
	 * of its call, so none reuses another's content.
	 */
	public StringBuffer sb;
	
	public ChoiceResult(int type){
		this.type = type;
	}
	
	/**
	 * An empty values string returns before type is set, so type stays 0 and isNotEmpty is false.
	 * Lookups go through source.indexOf, so matching follows ChoiceItem.equals. For type 1 the
	 * fresh item is kept even when it has no match. For type 2 an unmatched entry is dropped: with
	 * values "3,5" and only "3" found, results holds one item. source must be non-null here.
	 */
	public ChoiceResult(int type, String values, ArrayList<ChoiceItem> source ){
		if(StringUtil.isEmpty(values)){
			return;
		}
		this.type = type;
		if(type == 1){
			result = new ChoiceItem(values);
			int index = source.indexOf(result);
			if(index != -1){
				result = source.get(index);
			}
		}else if(type == 2){
			String[] array = values.split(",");
			if(array != null && array.length > 0){
				for(int i = 0; i < array.length; i++){
					ChoiceItem item = new ChoiceItem(array[i]);
					int index = source.indexOf(item);
					if(index != -1){
						this.results.add(source.get(index));
					}
				}
			}
		}
	}
	
	public boolean isNotEmpty(){
		switch (type) {
		case 1:
			return result != null;
		case 2:
			return results != null && results.size() > 0;
		}
		return false;
	}
	
	public void clear(){
		result = null;
		results.clear();
	}
	
	/**
	 * Type 1 replaces the single pick. Type 2 appends without checking for duplicates. Other types
	 * ignore the item.
	 */
	public void addResult( ChoiceItem item){
		switch (type) {
		case 1:
			result = item;
			break;
		case 2:
			results.add(item);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike contains, this rejects an empty index first; for type 1 both return false when result
	 * is null.
	 */
	public boolean contain(String index){
		if(StringUtil.isEmpty(index)){
			return false;
		}
		switch (type) {
		case 1:
			return result != null && index.equals(result.index);
		case 2:
			for(ChoiceItem item : results){
				if(index.equals(item.index)){
					return true;
				}
			}
			break;
		}
		return false;
	}
	/**
	 * index must be non-null whenever there is something to compare against.
	 */
	public boolean contains(String index){
		switch (type) {
		case 1:
			return result != null && index.equals(result.index);
		case 2:
			for(ChoiceItem item : results){
				if(index.equals(item.index)){
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}
	
	
	
	/**
	 * Type 2 joins item names with commas and strips the trailing comma, giving "A,B" for items
	 * named A and B. It falls back to the placeholder when the list is empty.
	 */
	public String getDisplayValue(){
		sb = new StringBuffer();
		switch (type) {
		case 1:
			return result == null ? "请选择" : result.itemName;
		case 2:
			if(results != null){
				for(ChoiceItem item : results){
					sb.append(item.itemName).append(",");
				}
			}
			if(sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			if(sb.length() == 0)
				return "请选择";
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Each item contributes its dicValue, or its index when dicValue is empty. Type 2 returns them
	 * comma-joined, and an empty list gives "".
	 */
	public String getValue(){
		sb = new StringBuffer();
		switch (type) {
		case 1:
			if(result == null){
			    return "";
			}
			return String.valueOf(StringUtil.isEmpty(result.dicValue)?result.index:result.dicValue);
		case 2:
			for(ChoiceItem item : results){
				sb.append(StringUtil.isEmpty(item.dicValue)?item.index:item.dicValue).append(",");
			}
			if(sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			break;
		}
		return sb.toString();
	}
	/**
	 * Same shape as getValue but always uses index, ignoring dicValue.
	 */
	public String getIndexValue(){
		sb = new StringBuffer();
		switch (type) {
		case 1:
			if(result == null){
				return "";
			}
				return String.valueOf(result.index);
		case 2:
			for(ChoiceItem item : results){
				sb.append(item.index).append(",");
			}
			if(sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			break;
		}
		return sb.toString();
	}
}
