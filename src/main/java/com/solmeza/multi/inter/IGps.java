/*
 * Declares storage operations for GPS data kept as HealthGps records and HealthGpsItem entries:
 * listing all of either, looking one up by a single time or a start and end range, fetching the
 * latest, adding one record or one or a list of items, and deleting by time or entirely.
 */
package com.solmeza.multi.inter;

import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsItem;

import java.util.List;

public interface IGps {

    List<HealthGps> queryAllHealthGpsList();

    List<HealthGpsItem> queryAllHealthGpsItemList();

    void addHealthGps(HealthGps healthGps);

    void addHealthGpsItem(HealthGpsItem healthGpsItem);

    void addHealthGpsItemTx(final List<HealthGpsItem> healthGpsItems);

    /**
     * 获取指定日期的Gps数据
     */
    HealthGps queryHealthGpsByDate(long time);

    HealthGpsItem queryHealthGpsItemByDate(long time);

    List<HealthGpsItem> queryHealthGpsItemListByDate(long time);

    HealthGps getHealthGpsByDate(long startTime, long endTime);

    List<HealthGpsItem> getHealthGpsItemsByDate(long startTime, long endTime);

    void deleteHealthGpsItemByDate(long time);

    void deleteHealthGpsByDate(long time);

    HealthGps queryLastHealthGps();

    HealthGpsItem queryLastHealthGpsItem();

    void deleteAllHealthGps();

    void deleteAllHealthGpsItem();

    void cleanAllGpsData();
}
