/*
 * Manages the SQLite database for the IP filter list. IpDatabaseHelper creates the table through
 * IpModelDao.createTable, and on any upgrade it drops and recreates the table, which loses all
 * stored rows. The opened database is wrapped in IpDatabase, and each newSession call returns a
 * Session with a new IpModelDao on that same database.
 */
package com.telvolio.webapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 过滤 ip 数据库
 */
public class IpDatabase {

    /**
     * Raising this value makes existing databases run onUpgrade, which empties the filter table.
     */
    private static final int VERSION = 1;

    private final SQLiteDatabase db;

    public IpDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public Session newSession() {
        return new Session(db);
    }

    public static class Session {

        private final IpModelDao ipModelDao;

        Session(SQLiteDatabase db) {
            ipModelDao = new IpModelDao(db);
        }

        public IpModelDao getIpModelDao() {
            return ipModelDao;
        }
    }

    public static class IpDatabaseHelper extends SQLiteOpenHelper {

        public IpDatabaseHelper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            IpModelDao.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            IpModelDao.dropTable(db);
            onCreate(db);
        }
    }
}
