/*
 * Keeps every entity in one SQLite table whose rows hold a bucket id, an entity id and the data
 * serialized by Gson. A unique bucket-and-id pair makes each entity a single row. Saving updates
 * that row or inserts a new one. Queries read rows in _ID order, decode each row to the requested
 * class and apply the filter in Java. Deletes work on one bucket-and-id pair or on a whole bucket,
 * and report whether any row was removed.
 */
package cn.garrotro.brisavan.sport.simplenosql.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.garrotro.brisavan.sport.simplenosql.DataFilter;
import cn.garrotro.brisavan.sport.simplenosql.NoSQLEntity;
import cn.garrotro.brisavan.sport.simplenosql.db.SimpleNoSQLContract.EntityEntry;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite上的DataStore：一张表，每行是一个桶里的一条数据，数据以JSON保存
 */
public class SimpleNoSQLDBHelper extends SQLiteOpenHelper implements DataStore {
    private static final String DATABASE_NAME = "simplenosql.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and all stored data.
     */
    private static final int DATABASE_VERSION = 1;
    private final Gson gson = new Gson();

    public SimpleNoSQLDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _ID growing, so ordering by _ID gives insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + EntityEntry.TABLE_NAME + " ("
                + EntityEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EntityEntry.COLUMN_NAME_BUCKET_ID + " TEXT NOT NULL, "
                + EntityEntry.COLUMN_NAME_ENTITY_ID + " TEXT NOT NULL, "
                + EntityEntry.COLUMN_NAME_DATA + " TEXT, "
                + "UNIQUE (" + EntityEntry.COLUMN_NAME_BUCKET_ID + ", " + EntityEntry.COLUMN_NAME_ENTITY_ID + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + EntityEntry.TABLE_NAME);
        onCreate(db);
    }

    /**
     * 同一个桶里同一id的数据原地更新，保持存入的先后顺序
     */
    @Override
    public <T> void saveEntity(NoSQLEntity<T> entity) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EntityEntry.COLUMN_NAME_DATA, gson.toJson(entity.getData()));
        // The update runs first. For an existing pair only the data column changes and the row
        // keeps its _ID, so its position in query results stays the same.
        int updated = db.update(EntityEntry.TABLE_NAME, values,
                EntityEntry.COLUMN_NAME_BUCKET_ID + " = ? AND " + EntityEntry.COLUMN_NAME_ENTITY_ID + " = ?",
                new String[] {entity.getBucket(), entity.getId()});
        // Zero updated rows means the pair is new, so the two ids are added to the same values and
        // a row is inserted. For example, saving bucket runs with id 42 twice leaves one row
        // holding the second data.
        if (updated == 0) {
            values.put(EntityEntry.COLUMN_NAME_BUCKET_ID, entity.getBucket());
            values.put(EntityEntry.COLUMN_NAME_ENTITY_ID, entity.getId());
            db.insert(EntityEntry.TABLE_NAME, null, values);
        }
    }

    @Override
    public <T> List<NoSQLEntity<T>> getEntities(String bucketId, Class<T> entity, DataFilter<T> filter) {
        return query(EntityEntry.COLUMN_NAME_BUCKET_ID + " = ?", new String[] {bucketId}, entity, filter);
    }

    @Override
    public <T> List<NoSQLEntity<T>> getEntities(String bucketId, String entityId, Class<T> entity, DataFilter<T> filter) {
        return query(EntityEntry.COLUMN_NAME_BUCKET_ID + " = ? AND " + EntityEntry.COLUMN_NAME_ENTITY_ID + " = ?",
                new String[] {bucketId, entityId}, entity, filter);
    }

    private <T> List<NoSQLEntity<T>> query(String selection, String[] args, Class<T> clazz, DataFilter<T> filter) {
        List<NoSQLEntity<T>> results = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(EntityEntry.TABLE_NAME,
                new String[] {EntityEntry.COLUMN_NAME_BUCKET_ID, EntityEntry.COLUMN_NAME_ENTITY_ID, EntityEntry.COLUMN_NAME_DATA},
                selection, args, null, null, EntityEntry._ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                // A null data column decodes to null through Gson, which gives an entity whose
                // data is null.
                NoSQLEntity<T> item = new NoSQLEntity<>(cursor.getString(0), cursor.getString(1),
                        gson.fromJson(cursor.getString(2), clazz));
                // The filter runs on decoded entities after the SQL selection, so every row in the
                // bucket is deserialized even when only a few pass.
                if (filter == null || filter.isIncluded(item)) {
                    results.add(item);
                }
            }
        } finally {
            // The finally block closes the cursor even when decoding or the filter throws.
            cursor.close();
        }
        return results;
    }

    @Override
    public boolean deleteEntity(String bucketId, String entityId) {
        // Returns true when at least one row was removed; a pair that is not stored returns false.
        return getWritableDatabase().delete(EntityEntry.TABLE_NAME,
                EntityEntry.COLUMN_NAME_BUCKET_ID + " = ? AND " + EntityEntry.COLUMN_NAME_ENTITY_ID + " = ?",
                new String[] {bucketId, entityId}) > 0;
    }

    @Override
    public boolean deleteBucket(String bucketId) {
        return getWritableDatabase().delete(EntityEntry.TABLE_NAME,
                EntityEntry.COLUMN_NAME_BUCKET_ID + " = ?", new String[] {bucketId}) > 0;
    }
}
