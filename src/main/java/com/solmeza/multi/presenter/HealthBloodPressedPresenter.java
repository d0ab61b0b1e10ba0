/*
 * Keeps blood pressure records in three greenDAO tables: summaries (HealthBloodPressed), single
 * readings (HealthBloodPressedItem) and per-day averages (HealthBloodPressedItemAvg). Nearly every
 * query turns a Date or a year, month and day into the span from 00:00:00 to 23:59:59 of that day,
 * using getDayStartDate and getDayEndDate, and filters with inclusive bounds. Adding a reading
 * also recomputes that day's average row, so the average table follows the reading table. The
 * week, month and paging queries read only the average table.
 */
package com.solmeza.multi.presenter;

import com.solmeza.multi.inter.IHealthBloodPressed;
import com.solmeza.multi.nativedatabase.DbDataCompatibility;
import com.solmeza.multi.nativedatabase.HealthBloodPressed;
import com.solmeza.multi.nativedatabase.HealthBloodPressedDao;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItem;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItemAvg;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItemAvgDao;
import com.solmeza.multi.nativedatabase.HealthBloodPressedItemDao;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HealthBloodPressedPresenter extends BasePresenter implements IHealthBloodPressed {
    private HealthBloodPressedDao bpDao;//血压表
    private HealthBloodPressedItemDao bpItemDao;//血压详细
    /**
     * Holds one average row per day, which addHealthBloodPressedItem rewrites each time a reading
     * is added.
     */
    private HealthBloodPressedItemAvgDao bpItemAvgDao;

    /**
     * The three DAOs come from the shared ProtocolUtils session when the presenter is built, so
     * the session must already exist at that point.
     */
    public HealthBloodPressedPresenter() {
        if (bpDao == null) {
            bpDao = ProtocolUtils.getInstance().getDaoSession().getHealthBloodPressedDao();
        }
        if (bpItemDao == null) {
            bpItemDao = ProtocolUtils.getInstance().getDaoSession().getHealthBloodPressedItemDao();
        }
        if (bpItemAvgDao == null) {
            bpItemAvgDao = ProtocolUtils.getInstance().getDaoSession().getHealthBloodPressedItemAvgDao();
        }
    }

    /**
     * Page size used by getHealthBloodPressedItemAvgTotalPage.
     */
    private int defNumber = 7;

    //添加血压
    @Override
    public void addHealthBloodPressed(HealthBloodPressed healthBloodPressed) {
        // A null summary is ignored.
        if (healthBloodPressed == null) return;

        bpDao.insert(healthBloodPressed);
    }


    //添加每一天的血压数据
    @Override
    public void addHealthBloodPressedItem(HealthBloodPressedItem bpItem) {
        if (bpItem != null) {
            // A missing flag is stored as true; deleteHealthBloodPressedItemByDate with
            // containHistory false removes only rows whose flag is false, so readings added here
            // with no flag survive that delete.
            if (bpItem.getIs_app_save() == null) {
                bpItem.setIs_app_save(true);
            }
            bpItemDao.insert(bpItem);
            //同步计算平均值数据
            Date bpDate = bpItem.getDate();
            Calendar calendar = Calendar.getInstance();
            // The reading's timestamp is split into year, month and day in the default time zone
            // so the whole day can be rebuilt from them.
            calendar.setTime(bpDate);
            int year = calendar.get(Calendar.YEAR);
            int months = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Date startDayDate = getDayStartDate(year, months, day);
            Date endDayDate = getDayEndDate(year, months, day);

            QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
            WhereCondition c1 = HealthBloodPressedItemDao.Properties.Date.ge(startDayDate);
            WhereCondition c2 = HealthBloodPressedItemDao.Properties.Date.le(endDayDate);
            builder.where(builder.and(c1, c2));
            // The insert runs before this query, so the list already includes the new reading
            // whenever its date falls inside the day's bounds.
            List<HealthBloodPressedItem> items = builder.list();
            if (items != null && items.size() > 0) {
                int sysBlood = 0;
                int diaBlood = 0;
                // Diastolic and systolic values are summed as ints across every reading of the
                // day.
                for (HealthBloodPressedItem healthBloodPressedItem : items) {
                    diaBlood += healthBloodPressedItem.getDias_blood();
                    sysBlood += healthBloodPressedItem.getSys_blood();
                }

                QueryBuilder<HealthBloodPressedItemAvg> avgBuilder = bpItemAvgDao.queryBuilder();
                WhereCondition avgC1 = HealthBloodPressedItemAvgDao.Properties.Date.gt(startDayDate);
                WhereCondition avgC2 = HealthBloodPressedItemAvgDao.Properties.Date.lt(endDayDate);
                // Removes the day's old average rows before the new one is inserted; these bounds
                // are strict, unlike the inclusive bounds used for readings.
                avgBuilder.where(avgBuilder.and(avgC1, avgC2)).buildDelete().executeDeleteWithoutDetachingEntities();

                // The averages use integer division; for example, systolic readings of 120 and 125
                // give 245 / 2 = 122. The row is dated with the new reading's timestamp, not with
                // the start of the day.
                HealthBloodPressedItemAvg bloodPressedItemAvg = new HealthBloodPressedItemAvg(
                        getBindId(),
                        diaBlood / items.size(),
                        sysBlood / items.size(),
                        bpItem.getDate()
                );
                bpItemAvgDao.insertOrReplace(bloodPressedItemAvg);
            }
        }
    }

    //查询某一天的血压数据
    @Override
    public HealthBloodPressed queryHealthBloodPressedByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(year, months, day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressed> builder = bpDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2));
        // Finds the summary inside the given day and passes the builder to
        // DbDataCompatibility.getRealData to produce the single result.
        return DbDataCompatibility.getRealData(builder);
    }

    @Override
    public List<HealthBloodPressed> queryAllHealthBloodPressed() {
        QueryBuilder<HealthBloodPressed> builder = bpDao.queryBuilder();
        builder.orderDesc(HealthBloodPressedDao.Properties.Date);
        // All summaries, newest first.
        return builder.list();
    }

    //查询某一天的血压历史记录
    @Override
    public List<HealthBloodPressedItem> queryHealthBloodPressedItemsByDay(int year, int month, int day) {
        Date startDayDate = getDayStartDate(year, month, day);
        Date endDayDate = getDayEndDate(year, month, day);

        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2));
        // Readings between 00:00:00 and 23:59:59 of the given day, with no explicit order.
        return builder.list();
    }

    @Override
    public List<HealthBloodPressedItem> queryAllHealthBloodPressedItem() {
        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
        // All readings, oldest first.
        builder.orderAsc(HealthBloodPressedItemDao.Properties.Date);
        return builder.list();
    }

    @Override
    public HealthBloodPressedItem queryHealthBloodPressedItemLast() {
        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
        builder.orderDesc(HealthBloodPressedItemDao.Properties.Date);
        builder.limit(1);

        // Descending order with a limit of 1 selects the most recent reading.
        return DbDataCompatibility.getRealData(builder);
    }

    /**
     * 某一周（星期天到星期六）的平均值
     *
     * @param weeks 距本周的周数，正数按负数处理（0 为本周，-1 为上一周）
     */
    @Override
    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(int weeks) {
        // For example, an argument of 2 becomes -2, which means two weeks ago.
        weeks = weeks > 0 ? -weeks : weeks;

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        //距本周星期六的天数(星期天是一星期中的第一天)
        int daysToWeekEnd = 7 - calendar.get(Calendar.DAY_OF_WEEK);
        if (daysToWeekEnd < 0) {
            daysToWeekEnd = 6;
        }
        if (daysToWeekEnd >= 7) {
            daysToWeekEnd = 0;
        }
        //取得所查周的第一天（星期天）
        Calendar week_start = (Calendar) calendar.clone();
        // On a Wednesday, daysToWeekEnd is 3; with weeks 0 the offset is 3 + 1 - 7 = -3, which is
        // this Sunday, and with weeks -1 it is -10, the Sunday before.
        week_start.add(Calendar.DAY_OF_MONTH, daysToWeekEnd + 1 + (weeks - 1) * 7);

        int start_year = week_start.get(Calendar.YEAR);
        int start_months = week_start.get(Calendar.MONTH) + 1;
        int start_day = week_start.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(start_year, start_months, start_day);

        //取得所查周的最后一天（星期六）
        Calendar week_end = (Calendar) calendar.clone();
        // In the same Wednesday example the offset is 3 for this Saturday and 3 - 7 = -4 for last
        // Saturday, so each range covers seven days.
        week_end.add(Calendar.DAY_OF_MONTH, daysToWeekEnd + weeks * 7);

        int year = week_end.get(Calendar.YEAR);
        int months = week_end.get(Calendar.MONTH) + 1;
        int day = week_end.get(Calendar.DAY_OF_MONTH);

        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemAvgDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemAvgDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2));
        // Returns the average rows from Sunday 00:00:00 to Saturday 23:59:59 of the chosen week.
        return builder.list();
    }

    @Override
    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int start_year = calendar.get(Calendar.YEAR);
        int start_months = calendar.get(Calendar.MONTH) + 1;
        int start_day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(start_year, start_months, start_day);

        // The same Calendar is reused, because its fields were already read for the start date.
        calendar.setTime(endDate);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemAvgDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemAvgDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2));
        return builder.list();
    }

    @Override
    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByWeek(
            int start_year,
            int start_months,
            int start_day,
            int year,
            int months,
            int day
    ) {
        // Months are 1-based here; the range covers whole days and includes both ends.
        Date startDayDate = getDayStartDate(start_year, start_months, start_day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemAvgDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemAvgDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2));
        return builder.list();
    }

    @Override
    public List<HealthBloodPressedItemAvg> queryHealthBloodPressedItemAvgByMonth(int year, int months) {
        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        // Day of month is set to 1 first so a shorter target month does not roll forward.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, months - 1);
        // The largest day of the target month, for example 29 for February 2024, so the range ends
        // on the month's last day.
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH); //获取最大天数

        Date startDate = getDayStartDate(year, months, 1);
        Date endDate = getDayEndDate(year, months, maxDay);

        WhereCondition c1 = HealthBloodPressedItemAvgDao.Properties.Date.ge(startDate);
        WhereCondition c2 = HealthBloodPressedItemAvgDao.Properties.Date.le(endDate);
        builder.where(builder.and(c1, c2));
        return builder.list();
    }

    @Override
    public int getHealthBloodPressedItemAvgTotalSize() {
        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        // Counts the rows by loading every average row into memory.
        List<HealthBloodPressedItemAvg> items = builder.list();

        return items != null ? items.size() : 0;
    }

    @Override
    public int getHealthBloodPressedItemAvgTotalPage() {
        int size = getHealthBloodPressedItemAvgTotalSize();
        if (size == 0) {
            return 0;
        }

        // For example, 10 rows with a page size of 7 give 10 / 7 + 1 = 2 pages.
        return (size / defNumber) + 1;
    }

    @Override
    public List<HealthBloodPressedItemAvg> queryAllHealthBloodPressedItemsAvg() {
        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        // All averages, newest first.
        builder.orderDesc(HealthBloodPressedItemAvgDao.Properties.Date);
        return builder.list();
    }

    @Override
    public void deleteHealthBloodPressed(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(year, months, day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressed> builder = bpDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedDao.Properties.Date.le(endDayDate);
        // Bulk delete of the day's summaries; loaded entities stay attached to the identity scope.
        builder.where(builder.and(c1, c2)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteHealthBloodPressedItem(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(year, months, day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemDao.Properties.Date.le(endDayDate);
        // Deletes every reading of that day, whatever its is_app_save flag.
        builder.where(builder.and(c1, c2)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteHealthBloodPressedItemAvg(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(year, months, day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressedItemAvg> builder = bpItemAvgDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemAvgDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemAvgDao.Properties.Date.le(endDayDate);
        // Uses inclusive day bounds, unlike the strict bounds used in addHealthBloodPressedItem.
        builder.where(builder.and(c1, c2)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void removeTodayBloodPressedData() {
        // Clears today's rows from all three tables; each call reads the current time on its own.
        deleteHealthBloodPressed(new Date());
        deleteHealthBloodPressedItem(new Date());
        deleteHealthBloodPressedItemAvg(new Date());
    }

    @Override
    public HealthBloodPressedItem getFirstHealthBloodPressedItem() {
        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
        builder.orderAsc(HealthBloodPressedItemDao.Properties.Date);
        builder.limit(1);

        // Ascending order with a limit of 1 selects the earliest reading.
        return DbDataCompatibility.getRealData(builder);
    }

    @Override
    public void deleteHealthBloodPressedByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(year, months, day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressed> builder = bpDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteHealthBloodPressedItemByDate(Date date, boolean containHistory) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Date startDayDate = getDayStartDate(year, months, day);
        Date endDayDate = getDayEndDate(year, months, day);

        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();

        // true deletes every reading of the day; false deletes only readings whose is_app_save is
        // false.
        if (containHistory) {
            WhereCondition c1 = HealthBloodPressedItemDao.Properties.Date.ge(startDayDate);
            WhereCondition c2 = HealthBloodPressedItemDao.Properties.Date.le(endDayDate);
            builder.where(builder.and(c1, c2)).buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            WhereCondition c3 = HealthBloodPressedItemDao.Properties.Date.ge(startDayDate);
            WhereCondition c4 = HealthBloodPressedItemDao.Properties.Date.le(endDayDate);
            WhereCondition c5 = HealthBloodPressedItemDao.Properties.Is_app_save.eq(false);
            builder.where(builder.and(c3, c4, c5)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    @Override
    public HealthBloodPressedItem queryEveryDayHealthBloodPressedItemLast(int year, int month, int day) {
        Date startDayDate = getDayStartDate(year, month, day);
        Date endDayDate = getDayEndDate(year, month, day);

        QueryBuilder<HealthBloodPressedItem> builder = bpItemDao.queryBuilder();
        WhereCondition c1 = HealthBloodPressedItemDao.Properties.Date.ge(startDayDate);
        WhereCondition c2 = HealthBloodPressedItemDao.Properties.Date.le(endDayDate);
        builder.where(builder.and(c1, c2));
        // Newest first within the day, so the limit of 1 gives that day's last reading.
        builder.orderDesc(HealthBloodPressedItemDao.Properties.Date);
        builder.limit(1);

        return DbDataCompatibility.getRealData(builder);
    }

    private String showMessage(int year, int month, int day) {
        return year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
    }


    private Date getDayStartDate(int year, int month, int day) {
        // A new SimpleDateFormat is created on each call; it parses in the default time zone and
        // is lenient by default, so an out-of-range month such as 13 rolls into the next year
        // instead of failing. A ParseException gives null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return dateFormat.parse(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    private Date getDayEndDate(int year, int month, int day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The end bound is precise to the second, so the day's inclusive range stops at
            // 23:59:59.
            return dateFormat.parse(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
