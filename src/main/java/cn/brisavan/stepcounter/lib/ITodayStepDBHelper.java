/*
 * Declares the storage operations for TodayStepData records that an implementation must supply;
 * nothing here fixes the table layout, the date format or the capacity rule, so callers depend on
 * the implementing class for those. Being package-private, it is visible only inside this package.
 */
package cn.brisavan.stepcounter.lib;

import java.util.List;

interface ITodayStepDBHelper {
    /**
     * 创建Today step 表
     */
    public void createTable() ;

    /**
     * 删除Today step 表
     */
    public void deleteTable() ;

    /**
     * 插入一条记录
     */
    public void insert(TodayStepData todayStepData) ;

    /**
     * 查询所有运动数据
     */
    public List<TodayStepData> getQueryAll() ;

    /**
     * 根据时间和容量清理数据
     */
    public void clearCapacity(String costTime, int capacity);

    /**
     * 根据日期查询数据
     */
    public List<TodayStepData> getStepListByDate(String date);

    /**
     * 根据起始日期和天数查询数据
     */
    public List<TodayStepData> getStepListByStartDateAndDays(String date, int days);

    /**
     * 删除某个时间的数据
     */
    public boolean deleteData(long time);

    public boolean isExist(TodayStepData todayStepData);

}
