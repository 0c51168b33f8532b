package com.dranevex.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The usage log's store: the table events(data, created_at) in the database "log_agent".
 */
public class EventApi {

    private static SQLiteOpenHelper sHelper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "log_agent", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("create table events(id integer primary key autoincrement, data text, created_at integer)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /** Runs one insert statement on the events table, with the values of its ? marks. */
    public static void insert(Context context, String sql, Object... args) {
        db(context).execSQL(sql, args);
    }
}
