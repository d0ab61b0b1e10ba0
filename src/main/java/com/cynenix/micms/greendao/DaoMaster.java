/*
 * Entry point to the database schema. The OpenHelper creates every table when a new database file
 * is made. The constructor registers each DAO class so its configuration lands in daoConfigMap.
 * newSession then hands that map to a DaoSession, which gives access to the DAOs. Only
 * AbNormalECGPieceDao is registered.
 */
package com.cynenix.micms.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the stored version. onUpgrade is empty, so raising it
     * leaves existing tables unchanged.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AbNormalECGPieceDao.createTable(db, ifNotExists);
    }

    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only for a new database file, so the table cannot exist yet and plain
            // CREATE TABLE is used.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the DaoConfig for this table; a DAO that is not registered here has
        // no config in any session.
        registerDaoClass(AbNormalECGPieceDao.class);
    }

    public DaoSession newSession() {
        // With the Session identity scope, loading the same row twice within one session returns
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
