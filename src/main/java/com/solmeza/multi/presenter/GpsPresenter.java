/*
 * Stores and reads GPS summaries (HealthGps) and GPS detail points (HealthGpsItem) in two greenDAO
 * tables, keyed by a long date and, for the paired lookups, a dId as well. Callers share one
 * lazily created instance through getInstance. Each method fetches its DAO from the session that
 * ProtocolUtils holds at call time, builds a query, and then runs a bulk SQL delete, a single-row
 * fetch or a list fetch. No state is kept between calls apart from the instance itself.
 */
package com.solmeza.multi.presenter;

import com.solmeza.multi.inter.IGps;
import com.solmeza.multi.nativedatabase.HealthGps;
import com.solmeza.multi.nativedatabase.HealthGpsDao;
import com.solmeza.multi.nativedatabase.HealthGpsItem;
import com.solmeza.multi.nativedatabase.HealthGpsItemDao;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class GpsPresenter extends BasePresenter implements IGps {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GpsPresenter instance;

    private GpsPresenter() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public synchronized static GpsPresenter getInstance() {
        if (instance == null) {
            instance = new GpsPresenter();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so each operation uses whatever DAO session
     * ProtocolUtils returns at that moment.
     */
    private HealthGpsDao getHealthGpsDao() {
        return ProtocolUtils.getInstance().getDaoSession().getHealthGpsDao();
    }

    private HealthGpsItemDao getHealthGpsItemDao() {
        return ProtocolUtils.getInstance().getDaoSession().getHealthGpsItemDao();
    }

    @Override
    public void addHealthGps(HealthGps healthGps) {
        // A null argument is ignored without error.
        if (healthGps != null) {
             getHealthGpsDao().insert(healthGps);
        }
    }

    @Override
    public void addHealthGpsItem(HealthGpsItem healthGpsItem) {
        if (healthGpsItem != null) {
            getHealthGpsItemDao().insert(healthGpsItem);
        }
    }

    @Override
    public void addHealthGpsItemTx(List<HealthGpsItem> healthGpsItems) {
        // A null or empty list returns early, so no transaction is opened.
        if (healthGpsItems == null || healthGpsItems.size() == 0) {
            return;
        }
        // All items are inserted in one transaction, so either every item is stored or none is.
        getHealthGpsItemDao().insertInTx(healthGpsItems);
    }

    @Override
    public void deleteHealthGpsByDate(long date) {
        QueryBuilder<HealthGps> builder = getHealthGpsDao().queryBuilder();
        // Bulk SQL delete of rows whose date equals the argument exactly; entities already loaded
        // into the greenDAO identity scope stay attached.
        builder.where(HealthGpsDao.Properties.Date.eq(date)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteHealthGpsItemByDate(long date) {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        builder.where(HealthGpsItemDao.Properties.Date.eq(date)).buildDelete().executeDeleteWithoutDetachingEntities();
    }


    @Override
    public void deleteAllHealthGps() {
        QueryBuilder<HealthGps> builder = getHealthGpsDao().queryBuilder();
        // No where clause is set, so every HealthGps row is deleted.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void deleteAllHealthGpsItem() {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public HealthGps queryHealthGpsByDate(long date) {
        QueryBuilder<HealthGps> builder = getHealthGpsDao().queryBuilder();
        builder.where(HealthGpsDao.Properties.Date.eq(date));
        // greenDAO unique() returns null when nothing matches and fails when more than one row
        // matches, so at most one summary is expected per date.
        return builder.unique();
    }

    @Override
    public HealthGpsItem queryHealthGpsItemByDate(long date) {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        builder.where(HealthGpsItemDao.Properties.Date.eq(date));
        // The limit of 1 lets unique() return the first matching item even when several items
        // share the date.
        builder.limit(1);
        return builder.unique();
    }


    @Override
    public HealthGps queryLastHealthGps() {
        QueryBuilder<HealthGps> builder = getHealthGpsDao().queryBuilder();
        // Descending date order with a limit of 1 gives the row with the largest date value.
        builder.orderDesc(HealthGpsDao.Properties.Date);
        builder.limit(1);
        return builder.unique();
    }

    @Override
    public HealthGpsItem queryLastHealthGpsItem() {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        builder.orderDesc(HealthGpsItemDao.Properties.Date);
        builder.limit(1);
        return builder.unique();
    }

    @Override
    public List<HealthGps> queryAllHealthGpsList() {
        QueryBuilder<HealthGps> builder = getHealthGpsDao().queryBuilder();
        builder.orderDesc(HealthGpsDao.Properties.Date);
        // Newest first; an empty table gives an empty list.
        return builder.list();
    }

    @Override
    public List<HealthGpsItem> queryAllHealthGpsItemList() {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        builder.orderDesc(HealthGpsItemDao.Properties.Date);
        return builder.list();
    }

    /**
     * Returns every detail item whose date equals the argument, whatever its dId.
     */
    @Override
    public List<HealthGpsItem> queryHealthGpsItemListByDate(long date) {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        builder.where(HealthGpsItemDao.Properties.Date.eq(date));
        builder.orderDesc(HealthGpsItemDao.Properties.Date);
        return builder.list();
    }

    @Override
    public void cleanAllGpsData() {
        QueryBuilder<HealthGps> builder1 = getHealthGpsDao().queryBuilder();
        // Clears the summary table first and then the item table; the two deletes are separate
        // statements and do not share a transaction.
        builder1.buildDelete().executeDeleteWithoutDetachingEntities();

        QueryBuilder<HealthGpsItem> builder2 = getHealthGpsItemDao().queryBuilder();
        builder2.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public HealthGps getHealthGpsByDate(long dId, long date) {
        QueryBuilder<HealthGps> builder = getHealthGpsDao().queryBuilder();
        WhereCondition c1 = HealthGpsDao.Properties.DId.eq(dId);
        WhereCondition c2 = HealthGpsDao.Properties.Date.eq(date);
        // Both conditions must hold, so a row is matched only when both dId and date are equal.
        builder.where(builder.and(c1, c2));
        return builder.unique();
    }

    @Override
    public List<HealthGpsItem> getHealthGpsItemsByDate(long dId, long date) {
        QueryBuilder<HealthGpsItem> builder = getHealthGpsItemDao().queryBuilder();
        WhereCondition c1 = HealthGpsItemDao.Properties.DId.eq(dId);
        WhereCondition c2 = HealthGpsItemDao.Properties.Date.eq(date);
        builder.where(builder.and(c1, c2));
        // Every returned row has the same dId and date.
        builder.orderDesc(HealthGpsItemDao.Properties.Date);
        return builder.list();
    }
}
