/*
 * Stores and queries typed entities in a SQLite-backed DataStore through a builder obtained from
 * using. Every save and retrieve is queued on one static single-thread executor, so they run in
 * call order even across NoSQL instances. retrieve then posts its list back to the main looper.
 * with returns a shared instance and builds a new one when given a different application context.
 */
package cn.garrotro.brisavan.sport.simplenosql;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garrotro.brisavan.sport.simplenosql.db.DataStore;
import cn.garrotro.brisavan.sport.simplenosql.db.SimpleNoSQLDBHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的NoSQL存储：NoSQL.with(context).using(类型).bucketId(桶).entityId(id).filter(条件).retrieve(回调)，
 * 或 .save(数据)。读写在一个后台线程上依次执行，所以先保存的数据总能被之后的查询读到；查询结果回到主线程。
 */
public class NoSQL {
    private static NoSQL instance;
    private final Context appContext;
    private final DataStore dataStore;
    /** 所有读写共用一个线程，依次执行 */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    private NoSQL(Context context) {
        appContext = context.getApplicationContext();
        dataStore = new SimpleNoSQLDBHelper(appContext);
    }

    public static synchronized NoSQL with(Context context) {
        // A new instance opens a new helper on the same database name, and the static worker keeps
        // the order of operations intact across the swap.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new NoSQL(context);
        }
        return instance;
    }

    public <T> QueryBuilder<T> using(Class<T> clazz) {
        return new QueryBuilder<>(clazz);
    }

    public class QueryBuilder<T> {
        private final Class<T> clazz;
        private String bucketId;
        private String entityId;
        /**
         * A null filter keeps every entity that the selection matches.
         */
        private DataFilter<T> filter;

        QueryBuilder(Class<T> clazz) {
            this.clazz = clazz;
        }

        public QueryBuilder<T> bucketId(String bucketId) {
            this.bucketId = bucketId;
            return this;
        }

        public QueryBuilder<T> entityId(String entityId) {
            this.entityId = entityId;
            return this;
        }

        public QueryBuilder<T> filter(DataFilter<T> filter) {
            this.filter = filter;
            return this;
        }

        public void save(final NoSQLEntity<T> entity) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // The entity's own bucket and id decide where it is stored; the builder's
                    // bucketId, entityId and filter play no part in save.
                    dataStore.saveEntity(entity);
                }
            });
        }

        public void retrieve(final RetrievalCallback<T> callback) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // The builder fields are read when the task runs, not when retrieve is called.
                    // With no entityId the whole bucket is read; otherwise only that one entity is
                    // read.
                    final List<NoSQLEntity<T>> results = entityId == null
                            ? dataStore.getEntities(bucketId, clazz, filter)
                            : dataStore.getEntities(bucketId, entityId, clazz, filter);
                    // Posting hands the results to the main thread, so the callback can update
                    // views.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.retrievedResults(results);
                        }
                    });
                }
            });
        }
    }
}
