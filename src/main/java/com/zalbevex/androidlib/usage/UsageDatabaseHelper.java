/*
 * Records named actions with a local timestamp in a single SQLite table and counts how often an
 * action was recorded. SQLiteOpenHelper creates the table through onCreate the first time the
 * database is opened, and logAction and countActions each open the database when they are called.
 */
package com.zalbevex.androidlib.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UsageDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "UsageDatabaseHelper";

    public UsageDatabaseHelper(Context context) {
        // Schema version 1; raising it would send existing databases to onUpgrade, which throws.
        super(context, "usagetracking.db", null, 1);
    }

    public void logAction(String action) {
        ContentValues content = new ContentValues();
        content.put("action", action);
        // The timestamp is stored as yyyy-MM-dd HH:mm:ss text in the default time zone, so sorting
        // the text also sorts by time.
        content.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        SQLiteDatabase database = getWritableDatabase();

        database.insert("actions", null, content);

        Log.i(TAG, String.format("action: %s", action));
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            database.beginTransaction();
            database.execSQL("CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, date DATE, action TEXT, metadata TEXT );");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new RuntimeException("How did we get here?");
    }

    public int countActions(String action) {
        String queryStr = String.format("SELECT _id, %s, %s FROM %s WHERE action=?", "date", "action", "actions");
        SQLiteDatabase database = getReadableDatabase();
        // Counts by fetching every matching row and taking the cursor size; the action is bound as
        // a parameter, and a null action becomes the string "null" through String.valueOf.
        Cursor cursor = database.rawQuery(queryStr, new String[] { String.valueOf(action) });
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
