/*
 * Stores key-value meta entries and per-year holiday rows keyed by country and day in SQLite.
 * getHolidays merges the holidays bundled in a raw resource with the stored rows for one country.
 */
package com.apps.calendarhin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.apps.calendarhin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class DBHandler extends SQLiteOpenHelper {

    private final Context context;

    public DBHandler(Context context) {
        super(context, "holidays.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT)");
        // Only these two year tables exist, so any year passed to getHolidays, or table passed to
        // addDbEntry or deleteDbEntry, must name one of them.
        for (String table : new String[]{"holiday2019", "holiday2020"}) {
            db.execSQL("CREATE TABLE " + table
                    + " (country TEXT, day TEXT, value TEXT, PRIMARY KEY (country, day))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void updateMetaValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE on the key column makes this an upsert: a second call with the same key
        // replaces the value.
        getWritableDatabase().insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getMetaValue(String key) {
        try (Cursor cursor = getReadableDatabase().query("meta", new String[]{"value"},
                "key = ?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void addDbEntry(String country, String day, String value, String table) {
        ContentValues values = new ContentValues();
        values.put("country", country);
        values.put("day", day);
        values.put("value", value);
        // The (country, day) key means a later entry for the same day replaces the earlier one.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteDbEntry(String country, String day, String table) {
        return getWritableDatabase().delete(table, "country = ? AND day = ?", new String[]{country, day});
    }

    public Map<String, String> getHolidays(String country, String year) {
        // TreeMap returns the days in string order.
        Map<String, String> holidays = new TreeMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.holidays), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|");
                // Lines must read year|day|value. Any other field count is skipped, including a
                // line with a trailing empty value, which split drops.
                if (parts.length == 3 && parts[0].equals(year)) {
                    holidays.put(parts[1], parts[2]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Stored rows are read after the resource, so they replace the bundled value for the same
        // day; only these rows are filtered by country.
        try (Cursor cursor = getReadableDatabase().query("holiday" + year, new String[]{"day", "value"},
                "country = ?", new String[]{country}, null, null, null)) {
            while (cursor.moveToNext()) {
                holidays.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return holidays;
    }
}
