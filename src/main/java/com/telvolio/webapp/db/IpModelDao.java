/*
 * Data access for the IP_MODEL table on a given SQLiteDatabase. replaceAll swaps in a whole new
 * list inside one transaction, and contains checks a host by exact match; rows are never edited
 * individually.
 */
package com.telvolio.webapp.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 过滤 ip 表 IP_MODEL(_id, IP)
 */
public class IpModelDao {

    public static final String TABLENAME = "IP_MODEL";
    private static final String COLUMN_IP = "IP";

    private final SQLiteDatabase db;

    public IpModelDao(SQLiteDatabase db) {
        this.db = db;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (_id INTEGER PRIMARY KEY, " + COLUMN_IP + " TEXT)");
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
    }

    /**
     * 用新的列表替换全部 ip
     */
    public void replaceAll(List<String> ips) {
        // The delete and all inserts share one transaction. If any step throws, endTransaction
        // runs without setTransactionSuccessful and the old rows stay. An empty list leaves the
        // table empty, and duplicate entries become separate rows.
        db.beginTransaction();
        try {
            db.delete(TABLENAME, null, null);
            for (String ip : ips) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_IP, ip);
                db.insert(TABLENAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean contains(String host) {
        return DatabaseUtils.queryNumEntries(db, TABLENAME, COLUMN_IP + " = ?", new String[]{host}) > 0;
    }
}
