/*
 * Builds the favourites tab. It scans the shared HomeFragment's 2019 and 2020 holiday maps for
 * values that carry the ^! or ^~ markers and turns each into a "day-month-year:::value" string.
 * Those strings are parsed back into dates in a TreeMap so they sort by date, and each entry is
 * drawn as two table rows: a date line and a details line. When nothing is marked, two placeholder
 * rows are shown instead. The inflated view sits in a static field, so calling initializeFav again
 * rebuilds the table in place.
 */
package com.apps.calendarhin.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.calendarhin.R;
import com.apps.calendarhin.utils.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class Favorite extends Fragment implements ScreenShotable {
    /**
     * Static, so it holds the layout inflated most recently; showFavoriteTabHolidays finds the
     * table through it, so onCreateView has to run before initializeFav.
     */
    public static View favoriteView;
    /**
     * Captured when the fragment object is constructed, so HomeFragment.instance must already be
     * set by then or every later use of inst throws.
     */
    final HomeFragment inst = HomeFragment.instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        favoriteView = inflater.inflate(R.layout.favorite, container, false);
        // Runs after the inflate so that the table lookup finds the new view.
        initializeFav();
        return favoriteView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initializeFav() {
        // Any exception while building the table is swallowed, leaving whatever rows were added
        // before it.
        try {
            showFavoriteTabHolidays();
        } catch (Exception e) {
        }
    }

    /**
     * Flattens marked entries from both years into "day-month-year:::value" pieces joined by ###,
     * then splits them back into a list. Keys are read as "MonthName day", so key "Jan 05" with
     * value "^!X" in the 2020 map becomes "05-<month number from
     * Constants.getMonthInt>-2020:::^!X".
     */
    private ArrayList<String> getAllFavHolidays() {
        String key;
        String list[];
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : inst.holidayMap2020.entrySet()) {
            key = entry.getKey();
            // list[0] is the month name and list[1] the day.
            list = key.split(" ");
            // Date,Month and Value
            if (entry.getValue().contains("^!") || entry.getValue().contains("^~")) {
                sb.append(list[1]);
                sb.append("-");

                sb.append(Constants.getMonthInt(list[0]));

                sb.append("-");
                // The year comes from which map is being read, not from the key.
                sb.append("2020");

                sb.append(":::");
                sb.append(entry.getValue());
                sb.append("###");
            }
        }

        for (Map.Entry<String, String> entry : inst.holidayMap2019.entrySet()) {
            key = entry.getKey();
            list = key.split(" ");
            // Date,Month and Value
            if (entry.getValue().contains("^!") || entry.getValue().contains("^~")) {
                sb.append(list[1]);
                sb.append("-");

                sb.append(Constants.getMonthInt(list[0]));

                sb.append("-");
                sb.append("2019");

                sb.append(":::");
                sb.append(entry.getValue());
                sb.append("###");
            }
        }
        // An empty builder still gives one empty element, which the caller drops because it has no
        // ::: separator.
        String favorites[] = sb.toString().split("###");
        return new ArrayList<>(Arrays.asList(favorites));
    }

    /*
    * Shows favorite holidays.
    * */
    private void showFavoriteTabHolidays() {
        // Matches the day-month-year text built in getAllFavHolidays.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        TableLayout favTable = favoriteView.findViewById(R.id.fav_content);
        // Cleared first so that repeated calls don't stack duplicate rows.
        favTable.removeAllViews();
        // TreeMap orders entries by date, so all 2019 items come before 2020 ones whatever the
        // hash map order; if two pieces share a date, the later put wins.
        Map<Date, String> map = new TreeMap<Date, String>();
        Date date;
        ArrayList<String> favList = getAllFavHolidays();
        for (String fav : favList) {
            String[] list = fav.split(":::");
            // Skips pieces without exactly one separator, including the lone empty string produced
            // when nothing is marked.
            if (list.length == 2) {
                try {
                    date = dateFormat.parse(list[0]);
                    map.put(date, list[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no favourites, the two placeholder rows are added, and the loop below runs zero
        // times.
        if (map.size() == 0) {
            TableRow row = new TableRow(getActivity());
            TableRow rowDetails = new TableRow(getActivity());

            TextView blank = new TextView(getActivity());
            TextView blankDetail = new TextView(getActivity());
            blank.setText(Html.fromHtml("<b><font color='#00FF00'>विशेष दिन/ छुट्टी नहीं चुने गए\n</font></b>"));
            blankDetail.setText(Html.fromHtml("<b><font color='#FFFFFF'>नीचे सूचीबद्ध अनुदेश देखें\n</font></b>"));
            blankDetail.setPadding(10, 0, 0, 0);
            row.addView(blank);
            rowDetails.addView(blankDetail);
            favTable.addView(row, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
            favTable.addView(rowDetails, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
        }
        Iterator<Map.Entry<Date, String>> itr = map.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<Date, String> entry = itr.next();

            TableRow favRow = new TableRow(getActivity());
            TableRow rowDetails = new TableRow(getActivity());

            TextView favName = new TextView(getActivity());
            TextView favDetails = new TextView(getActivity());
            String favVal = entry.getValue();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(entry.getKey());

            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, so adding 1 gives 1–12 for Constants.getMonthName.
            int monthint = calendar.get(Calendar.MONTH) + 1;
            String month = Constants.getMonthName(monthint);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            favName.setTextSize(inst.getTextSize());
            favDetails.setTextSize(inst.getTextSize());
            favName.setText(Html.fromHtml("<font color='#00FF00'>" + day + " " + month + " " + year + "</font>"));
            // Strips both markers and turns each # separator into a line break, so several
            // holidays on one day show on separate lines.
            favDetails.setText(Html.fromHtml("<font color='#FFFFFF'>" + favVal.replace("^!", "").replace("^~", "").replace("#", "<br />") + "</font>"));
            favDetails.setPadding(10, 0, 0, 0);
            favRow.addView(favName);
            rowDetails.addView(favDetails);
            favTable.addView(favRow, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
            favTable.addView(rowDetails, new TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
        }

    }

    @Override
    public void takeScreenShot() {

    }

    @Override
    public Bitmap getBitmap() {
        // No bitmap is supplied; takeScreenShot is empty as well.
        return null;
    }

}
