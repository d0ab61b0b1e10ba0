/*
 * Holds a run of evenly spaced history values and renders them as text. Entry i belongs to
 * timeStamp plus i times intervel minutes, found by advancing a running time by intervel*60
 * seconds per entry. toHistoryString builds one log string, and formatToStrArray fills a caller's
 * list with one line per entry.
 */
package com.alvalin.protocal.model.health;

import com.alvalin.protocal.utils.TimeTools;

import java.util.ArrayList;

public class History {
	/**
	 * The number of entries to render; both formatters trust it over the length of dataArray.
	 */
	public int   item_count;
	/**
	 * 时间戳（单位s）
	 */
	public long  timeStamp;
	/**
	 * 数据间隔（单位min）,数据数量=item_count
	 */
	public int   intervel; 
	public int[] dataArray;

	
	public History() {
	}
	
	/**
	 * 生成历史数据的字符显示，当解析数据异常时，输出标志性字符。
	 * @param tag 输出前缀
	 * @return 历史数据的字符串
	 */
	public String toHistoryString(String tag) {
		StringBuffer historyStrBuf = new StringBuffer();
		historyStrBuf.append(tag);
		historyStrBuf.append(" History: ");
		try {
			long index = timeStamp;

			if (item_count == 0) {
				// 没有数据
				historyStrBuf.append("No Data");
			} else {
				// With timeStamp 1000 and intervel 5, the times are 1000, 1300, 1600 and so on.
				for (int i = 0; i < item_count; i++) {
					historyStrBuf.append("\r\n"); 
					historyStrBuf.append("Time: ");
					historyStrBuf.append(TimeTools.getTimeString(index));
					historyStrBuf.append(", data: ");
					historyStrBuf.append(dataArray[i]); 
					// intervel*60 is computed in int before it is added to the long.
					index += intervel * 60;
				}
			}
		} catch (Exception e) {
			// If dataArray is null or shorter than item_count, the partial text is dropped and
			// only the error marker is returned.
			return tag + " History: Error Data";
		}
		return historyStrBuf.toString();
	}

	public void formatToStrArray(ArrayList<String> dst) {
		try {
			// The list is cleared first. If an exception occurs, it keeps the lines added so far
			// and the error is only printed.
			dst.clear();
			long index = timeStamp;
			if (item_count == 0) {
				return;
			}
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < item_count; i++) {
				buf.delete(0, buf.length());
				buf.append(TimeTools.getTimeString(index));
				buf.append(", data: ");
				buf.append(dataArray[i]);
				dst.add(buf.toString());
				index += intervel * 60;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getItem_count() {
		return item_count;
	}

	public void setItem_count(int item_count) {
		this.item_count = item_count;
	}

	public int[] getDataArray() {
		return dataArray;
	}

	public void setDataArray(int[] dataArray) {
		this.dataArray = dataArray;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getIntervel() {
		return intervel;
	}

	public void setIntervel(int intervel) {
		this.intervel = intervel;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("timeStamp " + timeStamp);
		builder.append(", interval " + intervel);
		builder.append(", item_count " + item_count);
		builder.append(", data count" + (dataArray == null ?0:dataArray.length));
		builder.append(" [");
		if (dataArray != null) {
			// Prints every element of dataArray, ignoring item_count, each followed by a comma.
			for(int value : dataArray) {
				builder.append(value + ",");
			}
		}
		builder.append("]");
		return builder.toString();
	}

}
