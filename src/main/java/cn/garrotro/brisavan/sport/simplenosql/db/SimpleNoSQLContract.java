/*
 * Holds the SQLite table and column names for stored entities in one non-instantiable class;
 * BaseColumns adds its standard _id column name.
 */
package cn.garrotro.brisavan.sport.simplenosql.db;

import android.provider.BaseColumns;

public class SimpleNoSQLContract
{

    private SimpleNoSQLContract(){}


    public static abstract class EntityEntry implements BaseColumns
    {
        public static final String TABLE_NAME = "simplenosql";
        public static final String COLUMN_NAME_BUCKET_ID = "bucketid";
        public static final String COLUMN_NAME_ENTITY_ID = "entityid";
        public static final String COLUMN_NAME_DATA = "data";
    }


}
