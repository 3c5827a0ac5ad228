/*
 * Maps DBTouchPoint objects to rows of the DBTOUCH_POINT SQLite table for greenDAO. createTable
 * and dropTable handle the schema. bindValues fills an insert or update statement from an entity,
 * and readKey and readEntity rebuild one from a cursor row, both using the column order set in
 * Properties. After an insert, updateKeyAfterInsert copies the new row id into the entity, so
 * later updates and deletes find its row.
 */
package io.influx.proxima.dbgen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBTOUCH_POINT", one row per {@link DBTouchPoint}.
 */
public class DBTouchPointDao extends AbstractDao<DBTouchPoint, Long> {

    public static final String TABLENAME = "DBTOUCH_POINT";

    /**
     * Columns of the table; greenDAO reads them from here. The ordinal is the column's index.
     */
    public static class Properties {
        /**
         * The key column "_id"; a null id lets SQLite assign one on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Page = new Property(1, String.class, "page", false, "PAGE");
        public final static Property Vid = new Property(2, String.class, "vid", false, "VID");
        public final static Property Tag = new Property(3, String.class, "tag", false, "TAG");
        public final static Property X = new Property(4, String.class, "x", false, "X");
        public final static Property Y = new Property(5, String.class, "y", false, "Y");
        /**
         * A primitive long, matching the NOT NULL column in createTable.
         */
        public final static Property T = new Property(6, long.class, "t", false, "T");
    }

    public DBTouchPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement also runs on a database that already has the table
        // without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBTOUCH_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PAGE\" TEXT," +
                "\"VID\" TEXT," +
                "\"TAG\" TEXT," +
                "\"X\" TEXT," +
                "\"Y\" TEXT," +
                "\"T\" INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBTOUCH_POINT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBTouchPoint entity) {
        // The statement is reused for many entities; without clearing, a null field would keep the
        // previous entity's bound value.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound id inserts NULL, so SQLite picks the next row id for the INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes start at 1 while cursor columns start at offset, so Page is bind index 2
        // but cursor column offset + 1.
        bindText(stmt, 2, entity.getPage());
        bindText(stmt, 3, entity.getVid());
        bindText(stmt, 4, entity.getTag());
        bindText(stmt, 5, entity.getX());
        bindText(stmt, 6, entity.getY());
        stmt.bindLong(7, entity.getT());
    }

    /**
     * A null value stays unbound, which stores NULL.
     */
    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset points at the _id column of this entity's row.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DBTouchPoint readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its Properties ordinal, e.g. Y at offset + 5.
        return new DBTouchPoint(readKey(cursor, offset),
                readText(cursor, offset + 1),
                readText(cursor, offset + 2),
                readText(cursor, offset + 3),
                readText(cursor, offset + 4),
                readText(cursor, offset + 5),
                cursor.getLong(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, DBTouchPoint entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setPage(readText(cursor, offset + 1));
        entity.setVid(readText(cursor, offset + 2));
        entity.setTag(readText(cursor, offset + 3));
        entity.setX(readText(cursor, offset + 4));
        entity.setY(readText(cursor, offset + 5));
        // Read without a null check because the column is NOT NULL.
        entity.setT(cursor.getLong(offset + 6));
    }

    private static String readText(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected Long updateKeyAfterInsert(DBTouchPoint entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id is the _id value, so it becomes the entity's
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DBTouchPoint entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
