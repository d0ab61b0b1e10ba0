/*
 * Lists the selectable storage backends; SQLite is the only one.
 */
package cn.garrotro.brisavan.sport.simplenosql.db;

public enum DataStoreType
{
    SQLITE
}
