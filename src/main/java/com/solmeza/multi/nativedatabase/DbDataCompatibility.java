package com.solmeza.multi.nativedatabase;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Older databases may hold several rows where one is expected; the first row of the query is the
 * one in use.
 */
public class DbDataCompatibility {

    /**
     * Returns null when no row matches and the first row when several do.
     */
    public static <T> T getRealData(QueryBuilder<T> builder) {
        List<T> list = builder.list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
