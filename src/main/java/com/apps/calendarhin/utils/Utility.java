/*
 * Static helpers shared by the calendar screens. They read device calendar events into four
 * parallel static lists, format dates, fetch images, and open a day's popup on HomeFragment.
 * Holiday text is parsed using its ":", "#", "^!" and "~!" markers. getAllHolidays serializes
 * holiday entries as "day-month-year:::text" joined by "###", and fillListAdapterWithHolidays
 * parses that form back, sorts it by date and fills an adapter. Toasts go through makeTextUtil,
 * which skips finishing activities.
 */
package com.apps.calendarhin.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.apps.calendarhin.CalendarAdapter;
import com.apps.calendarhin.R;
import com.apps.calendarhin.fragment.HomeFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

public class Utility {

    /**
     * The four lists are parallel: index i in each describes the same event row. readCalendarEvent
     * clears and refills all four together, so their contents last only until its next call.
     */
    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> descriptions = new ArrayList<String>();

    /**
     * Queries the calendar events provider for every event row and returns nameOfEvent itself, the
     * same static list the other three lists align with.
     */
    public static ArrayList<String> readCalendarEvent(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://com.android.calendar/events");

        String[] fields = new String[]{
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_LOCATION,
        };

        Cursor cursor = cr.query(uri, fields, null, null, null);
        cursor.moveToFirst();

        // Sized to the row count so the loop visits each row exactly once, advancing the cursor
        // after reading it.
        String[] cursorCols = new String[cursor.getCount()];

        //Clear so it doesn't end up with a million cals from before.
        nameOfEvent.clear();
        startDates.clear();
        endDates.clear();
        descriptions.clear();

        for (int i = 0; i< cursorCols.length; i++){
            nameOfEvent.add(cursor.getString(1));
            startDates.add(getDate(Long.parseLong(cursor.getString(3))));
            // When DTEND is null, DTSTART is used instead, so that event's end date equals its
            // start date.
            endDates.add(getDate(Long.parseLong(cursor.getString(cursor.isNull(4) ? 3 : 4))));
            descriptions.add(cursor.getString(2));
            cursorCols[i] = cursor.getString(1);
            cursor.moveToNext();
        }
        cursor.close();
        return nameOfEvent;
    }

    /**
     * Formats in the device's default time zone, so one instant can give different days on devices
     * in different zones; e.g. 0 ms gives "1970-01-01" under UTC.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Blocking network read with a 5 second read timeout. Any failure, including the timeout, is
     * logged and yields null, and decodeStream itself returns null for undecodable data.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.setReadTimeout(5000);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Years outside 2018–2021 only get a toast. monthOfYear is zero-based, so e.g. year 2020,
     * monthOfYear 2, day 5 gives showMonth "03", showDay "05", and the weekday lookup uses
     * "05/03/2020".
     */
    public static void showCalendarForDate(int year, int monthOfYear, int dayOfMonth, HomeFragment homeFragment) throws Exception{
        /** Available date range validation (2018-2021) */

        if(year>2021 || year<2018) {
            Utility.makeTextUtil(homeFragment.getActivity(),"Only event/holiday for 2019-2020 are supported!", Toast.LENGTH_SHORT);
            return;
        }


        int mon = monthOfYear + 1;
        String showMonth = "";
        if (mon < 10) {
            showMonth = "0" + (mon);
        } else {
            showMonth = String.valueOf(mon);
        }

        String showDay = "";
        if (dayOfMonth < 10) {
            showDay = "0" + dayOfMonth;
        } else {
            showDay = String.valueOf(dayOfMonth);
        }

        /** Find Hindi Day Name*/
        String requiredDate = showDay + "/" + showMonth + "/" + year;
        Date date = new SimpleDateFormat("dd/MM/yyyy").parse(requiredDate);
        String dayInEng =  new SimpleDateFormat("EEEE").format(date);
        dayInEng = Constants.getHindiDay(dayInEng);

        // The fragment must move to the month and refresh first, because the cell lookup below
        // reads CalendarAdapter's static dayString and positionToViewMap, which describe whichever
        // month was last drawn.
        homeFragment.setGoToMonth(year, monthOfYear);
        homeFragment.refreshCalendar();
        int yearIn = homeFragment.month.get(GregorianCalendar.YEAR);
        int monthIn = homeFragment.month.get(GregorianCalendar.MONTH) + 1;
        String monthStr = "";

        if (monthIn < 10) {
            monthStr = "0" + monthIn;
        } else {
            monthStr = "" + monthIn;
        }

        // Builds a key such as "2020-03-05" from the fragment's current month and the padded day,
        // matching the format of dayString entries.
        String currentDate = yearIn + "-" + monthStr + "-" + showDay;

        // Show Popup
        int index = CalendarAdapter.dayString.indexOf(currentDate);
        View currentDayBg = CalendarAdapter.positionToViewMap.get(index);
        // The cell's on-screen position anchors the popup.
        int[] location = new int[2];
        currentDayBg.getLocationOnScreen(location);
        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        currentDayBg.setBackgroundResource(R.drawable.calendar_cel_selectl);

        // Passes a key like "2020_03_05", a title of month name plus day, and the Hindi weekday
        // name.
        homeFragment.showPopup(homeFragment.calendarView.getContext(), p, (year + "_"
                        + showMonth + "_" + showDay),
                Constants.getMonthName(mon) + " " + showDay, dayInEng,
                index, currentDayBg);
    }

    /**
     * Each monthValue entry is "day:text". When several entries share the day, the last one wins,
     * and an entry that splits into other than two parts yields "". Example: "05:#Holi#" for day
     * "05" becomes "Holi".
     */
    public static String getHolidayForDay(String dayKeyValue, ArrayList<String> monthValue) {
        String dayValue = "";
        for (String holidayStr : monthValue) {
            String holidayDate = holidayStr.split(":")[0].trim();
            if (holidayDate.equals(dayKeyValue.trim())) {
                if (holidayStr.split(":").length == 2) {
                    dayValue = holidayStr.split(":")[1];
                } else {
                    dayValue = "";
                }
            }
        }
        // [ A leading "#" would form an empty string when splitting by "#" ]
        if (dayValue.startsWith("#"))
            dayValue = dayValue.replaceFirst("#", "");

        // [ A trailing "#" would form an empty string when splitting by "#" ]
        if (dayValue.endsWith("#"))
            dayValue = dayValue.substring(0, dayValue.length() - 1);

        // [Conditions for removing '^!' and '~!' ]
        dayValue = dayValue.replace("~!", "");
        dayValue = dayValue.replace("^!", " ");

        return dayValue;
    }

    /**
     * Entries without exactly one ":::" are skipped, and unparsable dates are logged and skipped.
     * The TreeMap orders by date, and a repeated date keeps only its last text. Each "#"-separated
     * holiday becomes its own row; for example, a date with "A#B" adds "5 <month name> 2020<:>A"
     * and "5 <month name> 2020<:>B".
     */
    public static void fillListAdapterWithHolidays(ArrayList<String> holidaysList, ArrayAdapter<String> adapter) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        Map<Date, String> map = new TreeMap<Date, String>();
        for (String str : holidaysList) {
            String[] holi = str.split(":::");
            if (holi.length == 2) {
                try {
                    map.put(format.parse(holi[0]), holi[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         *  Iterates over the sorted dates [ i.e. From Old --> New ]
         */

        for (Map.Entry<Date, String> stringEntry : map.entrySet()) {
            try {
                // Remove marked Holidays '^!'
                String holidays = stringEntry.getValue().replace("^!", "");
                // Format Date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(stringEntry.getKey());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                String monthName = Constants.getMonthName(month);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Divide Holiday List by ("#") --> (<:>)  ["Divider"]
                String[] holidayList = holidays.split("#");

                for (String holiday : holidayList) {
                    if (holiday.length()>0) { // To Prevent Empty Holiday String
                        String finalKeyDate = day + " " + monthName + " " + year;
                        adapter.add(finalKeyDate + "<:>" + holiday);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Decodes the resource, optionally turns it 90 degrees with filtering, then tiles it: repeated
     * horizontally, mirrored vertically.
     */
    public static BitmapDrawable getTileBackground(Resources resources, boolean rotate, int resId)
    {
        Bitmap scaledBmp = BitmapFactory.decodeResource(resources, resId);
        if(rotate){
            Matrix m = new Matrix();
            m.postRotate(90);
            scaledBmp = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), m, true);
        }
        BitmapDrawable bdDrawable = new BitmapDrawable(resources,scaledBmp);
        bdDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        return bdDrawable;
    }

    /**
     * Keys are "Mon day" split on a space. From the 2019 map only October to December count, while
     * all of 2020 counts. With isQuickEventsSelected, only values containing "^!" are kept. If
     * nothing matches, the empty string splits into one "" entry, which
     * fillListAdapterWithHolidays skips because it has no ":::".
     */
    public static ArrayList<String> getAllHolidays(boolean isQuickEventsSelected, HomeFragment homeFragment){
        StringBuilder holidayString = new StringBuilder();

        for (Map.Entry<String, String> entry : homeFragment.holidayMap2019.entrySet()) {
            String[] date = entry.getKey().split(" ");
            if (date[0].equals("Dec") || date[0].equals("Nov") || date[0].equals("Oct")) {
                if(isQuickEventsSelected) {
                    String marked = "^!";
                    if (entry.getValue().contains(marked)) {
                        String str = date[1] + "-" + Constants.getMonthInt(date[0]) + "-2019" + ":::"
                                + entry.getValue() + "###";
                        holidayString.append(str);
                    }
                } else {
                    String str = date[1] + "-" + Constants.getMonthInt(date[0]) + "-2019" + ":::"
                            + entry.getValue() + "###";
                    holidayString.append(str);
                }
            }
        }

        for (Map.Entry<String, String> entry : homeFragment.holidayMap2020.entrySet()) {
            String[] date = entry.getKey().split(" ");
            if(isQuickEventsSelected) {
                String marked = "^!";
                if (entry.getValue().contains(marked)) {
                    String str = date[1] + "-" + Constants.getMonthInt(date[0]) + "-2020" + ":::"
                            + entry.getValue() + "###";
                    holidayString.append(str);
                }
            } else {
                String str = date[1] + "-" + Constants.getMonthInt(date[0]) + "-2020" + ":::"
                        + entry.getValue() + "###";
                holidayString.append(str);
            }
        }
        // Splitting on "###" drops the trailing empty piece, so n appended entries give n list
        // items.
        return new ArrayList<>(Arrays.asList(holidayString.toString().split("###")));
    }

    /**
     * The context is cast to Activity. A non-Activity context therefore throws, and the error is
     * caught and logged, so no toast is shown. A finishing activity also gets no toast.
     */
    public static void makeTextUtil(Context context, String str, int duration)
    {
        try
        {
            if(context != null && !((Activity)context).isFinishing())
            {
                Toast.makeText(context, str, duration).show();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
