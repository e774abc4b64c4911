/*
 * Serves search suggestions drawn from holiday names. query builds the static holidays list on
 * demand from MainActivity.homeFragment.holidayMap2020, keeping only holidays in the shown month
 * or later, and records the country it used. The list is rebuilt when it is null, when it is
 * empty, or when the home fragment's country differs from the recorded one. Matching is a
 * case-insensitive substring test on the URI's last path segment, capped at seven rows. The
 * insert, update, delete and getType overrides change nothing.
 */
package com.apps.calendarhin.utils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CitySuggestionProvider extends ContentProvider {

    /**
     * Static, so the cached list and its country are shared by every provider instance until
     * initializeHolidays replaces them.
     */
    public static List<String> holidays;
    public static String lastCountry;

    private void initializeHolidays() {
        holidays = new ArrayList<String>();
        HomeFragment homeFragment = MainActivity.homeFragment;
        if (homeFragment != null && homeFragment.holidayMap2020 != null) {
            for (Map.Entry<String, String> entry : homeFragment.holidayMap2020.entrySet()) {
                String date = entry.getKey();
                // Each key starts with a month token before its first space. Constants.getMonthInt
                // turns that token into a number string, which is then compared with the month
                // currently shown by homeFragment.month.
                int month = Integer.parseInt(Constants.getMonthInt(date.split(" ")[0]));
                // Holidays in months before the shown one are dropped. Holidays in the same or a
                // later month are kept, in the map's iteration order.
                if (homeFragment.month.get(Calendar.MONTH) > month) {
                    continue;
                }
                holidays.add(entry.getValue());
            }

            // lastCountry is updated only when the home fragment and its map exist. Otherwise the
            // earlier value stays.
            lastCountry = homeFragment._country;

        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (holidays == null || holidays.isEmpty() || !lastCountry.equals(MainActivity.homeFragment._country)) {
            initializeHolidays();
        }
        // Create a cursor with suggestion data.
        MatrixCursor suggestionCursor = new MatrixCursor(new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});
        if (holidays != null) {
            // Both sides are upper-cased, so matching ignores case. For example, the query "hol"
            // becomes "HOL", which matches both "Holi" and "Holika Dahan".
            String query = uri.getLastPathSegment().toUpperCase();
            int limit = 7;
            int size = holidays.size();
            // The loop stops at the end of the list or once seven rows are in the cursor,
            // whichever comes first.
            for (int i = 0; i < size && suggestionCursor.getCount() < limit; i++) {
                String holiday = holidays.get(i);
                if (holiday.toUpperCase().contains(query)) {
                    // The row id and the intent data id are both the holiday's index in the list,
                    // so the ids can skip numbers: with ["Holi","Diwali","Holika Dahan"] and
                    // "HOL", the rows are 0 and 2.
                    suggestionCursor.addRow(new Object[]{i, holiday, i});
                }
            }
        }
        return suggestionCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
