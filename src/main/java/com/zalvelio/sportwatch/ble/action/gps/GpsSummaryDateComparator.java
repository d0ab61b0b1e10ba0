/*
 * Orders GPS file summaries by their parsed date, earliest first, for sorting in
 * FileGpsSummaryAction.notifyResult. Both arguments are cast to FileGpsSummaryHolder and must
 * carry a date.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsSummaryHolder;

import java.util.Comparator;

/**
 * 
 * GPS文件排序，按日期排序
 *
 */
final class GpsSummaryDateComparator implements Comparator{

	final FileGpsSummaryAction owner;
	GpsSummaryDateComparator(FileGpsSummaryAction fileGpsSummaryAction) {
		owner = fileGpsSummaryAction;
	}
	/**
	 * Before gives -1, after gives 1 and equal times give 0, so Collections.sort keeps the
	 * received order for files with the same date.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		FileGpsSummaryHolder lsh = (FileGpsSummaryHolder)lhs;
		FileGpsSummaryHolder rsh = (FileGpsSummaryHolder)rhs;
        if (lsh.getDate().before(rsh.getDate())) {  
        	return -1;  
        } else if (lsh.getDate().after(rsh.getDate())){  
        	return 1;  
        } else {  
        	return 0;  
        } 
	}

}
