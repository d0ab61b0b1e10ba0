/*
 * Holds one stored entry: fixed bucket and id strings, plus data that can be set at construction
 * or later and may stay null.
 */
package cn.garrotro.brisavan.sport.simplenosql;

/**
 * 存储的一条数据：所在的桶(bucket)、桶内的id和数据本身
 */
public class NoSQLEntity<T> {
    private final String bucket;
    private final String id;
    private T data;

    public NoSQLEntity(String bucket, String id) {
        this.bucket = bucket;
        this.id = id;
    }

    public NoSQLEntity(String bucket, String id, T data) {
        this(bucket, id);
        this.data = data;
    }

    public String getBucket() {
        return bucket;
    }

    public String getId() {
        return id;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
