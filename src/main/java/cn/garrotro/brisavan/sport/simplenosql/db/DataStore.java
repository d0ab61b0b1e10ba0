/*
 * Declares the storage operations for entities grouped into buckets: saving an entity, fetching a
 * bucket's entities, optionally by entity id, through a DataFilter, and deleting one entity or a
 * whole bucket.
 */
package cn.garrotro.brisavan.sport.simplenosql.db;

import cn.garrotro.brisavan.sport.simplenosql.DataFilter;
import cn.garrotro.brisavan.sport.simplenosql.NoSQLEntity;

import java.util.List;

public interface DataStore
{
    <T> void saveEntity(NoSQLEntity<T> entity);

    <T> List<NoSQLEntity<T>> getEntities(String bucketId, Class<T> entity, DataFilter<T> filter);

    <T> List<NoSQLEntity<T>> getEntities(String bucketId, String entityId, Class<T> entity, DataFilter<T> filter);

    public boolean deleteEntity(String bucketId, String entityId);

    public boolean deleteBucket(String bucketId);
}
