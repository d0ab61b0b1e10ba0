/*
 * Predicate over stored entities; returning true keeps an entity in the query results.
 */
package cn.garrotro.brisavan.sport.simplenosql;

/**
 * 查询时的过滤条件
 */
public interface DataFilter<T> {
    boolean isIncluded(NoSQLEntity<T> entity);
}
