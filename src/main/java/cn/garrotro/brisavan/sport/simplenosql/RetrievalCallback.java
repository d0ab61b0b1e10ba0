/*
 * Receives the entities a query matched; no match gives an empty list, not null.
 */
package cn.garrotro.brisavan.sport.simplenosql;

import java.util.List;

/**
 * 查询结果回调（在主线程），按存入的先后排列
 */
public interface RetrievalCallback<T> {
    void retrievedResults(List<NoSQLEntity<T>> entities);
}
