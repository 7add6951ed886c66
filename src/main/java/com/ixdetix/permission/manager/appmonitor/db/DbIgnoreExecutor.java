package com.ixdetix.permission.manager.appmonitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetix.permission.manager.appmonitor.data.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages the user chose to ignore. They are left out of the app-monitor lists.
 */
public class DbIgnoreExecutor {

    private static final String DB_NAME = "ignore.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ignored_apps";
    private static final String COLUMN_PACKAGE = "package_name";
    private static final String COLUMN_CREATED = "created_time";

    private static DbIgnoreExecutor mInstance;
    private final DbHelper mHelper;

    private DbIgnoreExecutor(Context context) {
        mHelper = new DbHelper(context);
    }

    public static void init(Context context) {
        mInstance = new DbIgnoreExecutor(context);
    }

    public static DbIgnoreExecutor getInstance() {
        return mInstance;
    }

    public void insertItem(AppItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, item.mPackageName);
        values.put(COLUMN_CREATED, System.currentTimeMillis());
        // Ignoring an app twice keeps one row.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> getIgnoredPackages() {
        List<String> packages = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{COLUMN_PACKAGE},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY, "
                    + COLUMN_CREATED + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
