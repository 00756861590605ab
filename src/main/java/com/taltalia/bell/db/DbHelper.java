/*
 * Creates the device table on first open and wraps raw SQL for the rest of the app. query copies
 * every row of a cursor into a column-name map, queryOne takes the first of those, and execute
 * runs statements that return nothing. Callers create a helper per operation and close it
 * afterwards.
 */
package com.taltalia.bell.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's database. tb_device holds one row per device; rows are read as maps from column name
 * to its text (null for an empty column).
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "smartvdp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tb_device (_id integer primary key autoincrement, _name text, _gid text,"
                + " _ip text, _port text, _username text, _passwd text, _channels integer, _alarmSW integer,"
                + " _alarmCount integer, _validation integer, _status text, _version text, _type text,"
                + " _descrip text, _reserve1 text, _delay_time text, _seekbar_position text, _unlock_time text,"
                + " _reserve2 text, _reserve3 text, _reserve4 text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<HashMap<String, Object>> query(String sql, String[] args) {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        // try-with-resources closes the cursor even when reading throws; getReadableDatabase runs
        // onCreate on the first open.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns integer columns as their text too, so _channels reads as
                    // "2" rather than 2.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The first row, or null when there is none.
     */
    public HashMap<String, Object> queryOne(String sql, String[] args) {
        List<HashMap<String, Object>> rows = query(sql, args);
        // Reads every matching row and keeps only the first.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void execute(String sql, Object[] args) {
        // args are bound to the ? placeholders in order.
        getWritableDatabase().execSQL(sql, args);
    }
}
