/*
 * Declares storage and queries for blood-pressure data at three levels: a per-day record looked up
 * by date, individual readings queried by day or as the last one, and averaged records queried by
 * week or by month and counted in total size and pages. Each level has its own delete by date,
 * plus removal of today's data.
 */
package com.solmeza.multi.inter;

import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItem;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItemAvg;

import java.util.Date;
import java.util.List;

/**
 * 血压数据的存取
 */
public interface IHealthBloodPressed {

    void addHealthBloodPressed(HealthBloodPressed healthBloodPressed);

    void addHealthBloodPressedItem(HealthBloodPressedItem bpItem);

    HealthBloodPressed queryHealthBloodPressedByDate(Date date);

    List<HealthBloodPressed> queryAllHealthBloodPressed();

    List<HealthBloodPressedItem> queryHealthBloodPressedItemsByDay(int year, int month, int day);

    List<HealthBloodPressedItem> queryAllHealthBloodPressedItem();

    HealthBloodPressedItem queryHealthBloodPressedItemLast();

    /**
     * The three week overloads select a range in different ways: by a number of weeks, by two Date
     * bounds, or by explicit start and end year, month and day.
     */
    List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(int weeks);

    List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(Date startDate, Date endDate);

    List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(int start_year, int start_months, int start_day, int year, int months, int day);

    List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByMonth(int year, int months);

    int getHealthBloodPressedItemAvgTotalSize();

    int getHealthBloodPressedItemAvgTotalPage();

    List<HealthBloodPressedItemAvg> queryAllHealthBloodPressedItemsAvg();

    void deleteHealthBloodPressed(Date date);

    void deleteHealthBloodPressedItem(Date date);

    void deleteHealthBloodPressedItemAvg(Date date);

    void removeTodayBloodPressedData();

    HealthBloodPressedItem getFirstHealthBloodPressedItem();

    void deleteHealthBloodPressedByDate(Date date);

    /**
     * Takes a date plus a flag, unlike the one-argument deletes above.
     */
    void deleteHealthBloodPressedItemByDate(Date date, boolean containHistory);

    HealthBloodPressedItem queryEveryDayHealthBloodPressedItemLast(int year, int month, int day);

}
