/*
 * Creates a one-column table of numbers when the database file is first made, and appends a row
 * for each number passed to insertNumber.
 */
package com.pelrevel.goapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's local database of the numbers registered on it.
 */
public class myDB extends SQLiteOpenHelper {

    public static final String TABLE_NUMBERS = "numbers";
    public static final String COLUMN_NUMBER = "number";

    public myDB(Context context) {
        super(context, "pelrevel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so the same number can be stored more than
        // once.
        db.execSQL("CREATE TABLE " + TABLE_NUMBERS + " (" + COLUMN_NUMBER + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertNumber(String number) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NUMBER, number);
        getWritableDatabase().insert(TABLE_NUMBERS, null, values);
    }
}
