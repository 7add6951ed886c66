package com.ixdetix.permission.manager.appmonitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetix.permission.manager.appmonitor.data.AppItem;

/**
 * Each app's usage per day: one row per (date, package).
 */
public class DbHistoryExecutor {

    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "history";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_PACKAGE = "package_name";
    private static final String COLUMN_USAGE = "usage_time";
    private static final String COLUMN_EVENT = "event_time";

    private static DbHistoryExecutor mInstance;
    private final DbHelper mHelper;

    private DbHistoryExecutor(Context context) {
        mHelper = new DbHelper(context);
    }

    public static void init(Context context) {
        mInstance = new DbHistoryExecutor(context);
    }

    public static DbHistoryExecutor getInstance() {
        return mInstance;
    }

    /**
     * Records the item's usage for the date, replacing an earlier record of the same day.
     */
    public void insertItem(String date, AppItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_PACKAGE, item.mPackageName);
        values.put(COLUMN_USAGE, item.mUsageTime);
        values.put(COLUMN_EVENT, item.mEventTime);
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_DATE + " TEXT, " + COLUMN_PACKAGE + " TEXT, "
                    + COLUMN_USAGE + " INTEGER, " + COLUMN_EVENT + " INTEGER, "
                    + "PRIMARY KEY (" + COLUMN_DATE + ", " + COLUMN_PACKAGE + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
