/*
 * Builds a screen that lists every holiday entry from the shared HomeFragment instance's 2019 and
 * 2020 holiday maps in date order, with a font-size spinner and a theme spinner above the list.
 * onCreateView inflates the layout and calls addTodayDateDetails. That method sets the background
 * from the theme, wires both spinners, flattens the maps through getAllHolidays, sorts the entries
 * through a TreeMap and adds one row per '#'-separated holiday. A swipe on a row followed by a
 * click or long click leads to deleteHolidayFromList, which asks for confirmation and then
 * rewrites or removes that day's map entry and database row. All shared state is read and written
 * through inst.
 */
package com.apps.calendarhin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.calendarhin.R;
import com.apps.calendarhin.custom_views.SwipeViewDetector;
import com.apps.calendarhin.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class TodayDate extends Fragment implements ScreenShotable {

    private View rootView;
    /**
     * Read once when the fragment object is constructed, so a later reassignment of
     * HomeFragment.instance is not seen by this fragment.
     */
    final HomeFragment inst = HomeFragment.instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_notification, container, false);
        // Any exception while filling the screen is printed and swallowed, so the view is still
        // returned, possibly only partly filled.
        try {
            addTodayDateDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addTodayDateDetails() {
        // Compared with case-sensitive equals against the enum names; any other value of
        // inst.theme, including null, takes the last branch.
        if (HomeFragment.THEME.Dark.name().equals(inst.theme)) {
            this.rootView.setBackgroundColor(Color.parseColor("#3E2723"));
        } else if (HomeFragment.THEME.Green.name().equals(inst.theme)) {
            this.rootView.setBackgroundColor(Color.parseColor("#4c0000"));
        } else {
            this.rootView.setBackgroundColor(Color.parseColor("#37474F"));
        }

        final ArrayList<String> datesWithFestivals;
        Map<Date, String> sortedMap = new TreeMap<Date, String>();

        // Passing false takes every entry from both years, whether or not it carries the "^!"
        // marker.
        datesWithFestivals = getAllHolidays(false);

        //Font spinner adapter
        Spinner spinner = this.rootView.findViewById(R.id.planets_spinner);
        ArrayAdapter<CharSequence> fontAdapter = ArrayAdapter.createFromResource(
                this.getActivity(), R.array.planets_array, android.R.layout.simple_spinner_item);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(fontAdapter);
        spinner.setOnItemSelectedListener(new MyFontSelectedListener(this));
        // The font array is taken to start at size 8, so position = fontSize - 8; for example,
        // fontSize 12 selects position 4. The listener only acts when the chosen size differs from
        // inst.fontSize, so this programmatic selection does not rebuild the screen.
        spinner.setSelection(inst.fontSize - 8, false);

        //Theme spinner adapter
        Spinner spinnerTheme = this.rootView.findViewById(R.id.theme_spinner);
        ArrayAdapter<CharSequence> themeAdapter = ArrayAdapter.createFromResource(
                this.getActivity(), R.array.theme_array, android.R.layout.simple_spinner_item);
        themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTheme.setAdapter(themeAdapter);
        spinnerTheme.setOnItemSelectedListener(new MyThemeSelectedListener(false, null, inst));
        // getIndex turns the theme name into a spinner position (Dark 2, Green 1, anything else
        // 0), which relies on the order of theme_array.
        spinnerTheme.setSelection(getIndex(inst.theme), false);

        //Holidays list view
        final ListView holidayListView = this.rootView.findViewById(R.id.holiday_content);
        ArrayList<String> listString = new ArrayList<String>();

        // One detector is the list's touch listener, and both click handlers below delete only
        // when it reports a swipe, so a plain tap does nothing.
        final SwipeViewDetector detector = new SwipeViewDetector();

        holidayListView.setOnTouchListener(detector);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simplerow, listString) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every item added below has the form "day month year<:>holiday". The date part
                // and the holiday part are rendered in two font colors, separated by a line break,
                // at fontSize + 2 (for example, 14 gives 16).
                View view = super.getView(position, convertView, parent);

                TextView tv = view.findViewById(R.id.rowTextView);
                String rd = tv.getText().toString();
                tv.setText(Html.fromHtml("<font color='#000000'>" + rd.split("<:>")[0] + "<br/>"
                        + "</font><font color='#FFFFFF'>" + rd.split("<:>")[1] + "</font>"));
                tv.setTextSize(inst.fontSize + 2);
                return view;
            }
        };

        holidayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {
                // The text read back from the clicked view is the rendered text, with the date and
                // the holiday on separate lines, which is the format deleteHolidayFromList parses.
                if (detector.swipeDetected()) {
                    TextView tv = (TextView) clickedView;
                    String rd = tv.getText().toString();
                    deleteHolidayFromList(listAdapter, position, rd);
                }
            }
        });

        holidayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View clickedView, final int position, long id) {
                if (detector.swipeDetected()) {
                    TextView tv = (TextView) clickedView;
                    String rd = tv.getText().toString();
                    deleteHolidayFromList(listAdapter, position, rd);
                }
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        // Parses the day-month-year strings built by getAllHolidays, such as "05-3-2020" for the
        // fifth day of the third month.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        for (String d : datesWithFestivals) {

            String[] strs = d.split(":::");
            // Pieces without exactly one ":::" are skipped; this includes the single empty string
            // that getAllHolidays returns when both maps are empty.
            if (strs.length == 2) {
                Date date = null;
                try {
                    date = formatter.parse(strs[0]);
                    // A TreeMap keyed by Date yields the entries in chronological order; if two
                    // strings parse to the same date, the later put wins.
                    sortedMap.put(date, strs[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
        for (Map.Entry<Date, String> d : sortedMap.entrySet()) {
            try {
                String value = d.getValue().replace("^!", "");
                Calendar fechaNueva = Calendar.getInstance();
                //Seteamos la fecha.
                fechaNueva.setTime(d.getKey());
                int year = fechaNueva.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added before the month name is looked up;
                // for example, Calendar value 2 becomes month 3.
                String month = Constants.getMonthName(fechaNueva.get(Calendar.MONTH) + 1);
                int day = fechaNueva.get(Calendar.DATE);

                // One day's value can hold several holidays separated by '#'; "A#B" becomes two
                // rows with the same date, and empty pieces left by leading or doubled separators
                // are dropped.
                for (String s : value.split("#")) {
                    if (s.length() > 0) {
                        listAdapter.add(day + " " + month + " " + year + "<:>" + s);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holidayListView.setAdapter(listAdapter);

    }

    /**
     * Turns each map key, split on a space into month name and day, into "day-month-year:::value",
     * with the year appended as a literal for each map, and collects the results by joining with
     * "###" and splitting again. When onlyMarked is true, only values containing "^!" are kept.
     */
    private ArrayList<String> getAllHolidays(boolean onlyMarked) {
        StringBuilder s = new StringBuilder();

        for (Map.Entry<String, String> day : inst.holidayMap2020.entrySet()) {
            String[] date = day.getKey().split(" ");

            if (onlyMarked && day.getValue().contains("^!")) {
                s.append(date[1]).append("-").append(Constants.getMonthInt(date[0])).append("-2020").append(":::").append(day.getValue()).append("###");
            } else if (!onlyMarked) {
                s.append(date[1]).append("-").append(Constants.getMonthInt(date[0])).append("-2020").append(":::").append(day.getValue()).append("###");
            }
        }

        for (Map.Entry<String, String> day : inst.holidayMap2019.entrySet()) {
            String[] date = day.getKey().split(" ");

            if (onlyMarked && day.getValue().contains("^!")) {
                s.append(date[1]).append("-").append(Constants.getMonthInt(date[0])).append("-2019").append(":::").append(day.getValue()).append("###");
            } else if (!onlyMarked) {
                s.append(date[1]).append("-").append(Constants.getMonthInt(date[0])).append("-2019").append(":::").append(day.getValue()).append("###");
            }
        }

        // split drops trailing empty strings, so the final "###" adds no empty element.
        String[] datesToArray = s.toString().split("###");
        return new ArrayList<String>(Arrays.asList(datesToArray));
    }

    /**
     * Rebuilds the map key from the rendered row "D Month YYYY" plus a second line holding the
     * holiday. The key is month then day, with the day padded to two digits, for example "5 March
     * 2020" gives "March 05". The second line is the text to remove and the third word of the
     * first line is the year.
     */
    private void deleteHolidayFromList(final ArrayAdapter<String> listAdapter, final int position, final String rd) {
        String dateWithMonthName = rd.split(" ")[0];
        if (dateWithMonthName.length() == 1) {
            dateWithMonthName = "0" + dateWithMonthName;
        }
        final String day = rd.split(" ")[1] + " " + dateWithMonthName;
        final String holidayToBeDeleted = rd.split("\\r?\\n")[1];
        final String year = rd.split("\\r?\\n")[0].split(" ")[2].trim();

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            String newValue;
                            String _country = inst._country;
                            // The item is fetched by position before anything changes, because the
                            // row is later removed by value.
                            String item = listAdapter.getItem(position);

                            String presentYear = inst._year;

                            // A four-character year taken from the row overrides inst._year. Years
                            // other than 2019 and 2020 change no data, but the row is still
                            // removed from the list.
                            if (year != null && year.length() == 4) {
                                presentYear = year;
                            }

                            if (presentYear.equals("2019")) {
                                String allCategory = inst.holidayMap2019
                                        .get(day);
                                // String.replace removes every occurrence of the holiday text from
                                // the day's value.
                                newValue = allCategory.replace(holidayToBeDeleted,
                                        "");

                                // If no marker and no separator is left, the whole day is dropped
                                // from both the map and the database table.
                                if (!newValue.contains("^!")
                                        && !newValue.contains("^~") && !newValue.contains("#")) {
                                    inst.holidayMap2019.remove(day);
                                    inst.dbHandler.deleteDbEntry(_country, day, "holiday2019");
                                } else if (newValue.length() <= 3) {
                                    inst.holidayMap2019.remove(day);
                                    inst.dbHandler.deleteDbEntry(_country, day, "holiday2019");
                                } else {
                                    // Tidies what the removal left behind. For example, "A#B#C"
                                    // with B removed gives "A##C", which collapses to "A#C";
                                    // separator-marker pairs and doubled markers are dropped, and
                                    // then a leading or trailing '#' is trimmed.
                                    newValue = newValue.replace("# ^!", "")
                                            .replace("#^!", "")
                                            .replace("##", "#")
                                            .replace("# #", "#").replace("^!^!", "^!");

                                    if (newValue.startsWith("#")) {
                                        newValue = newValue.replaceFirst("#", "");
                                    }

                                    if (newValue.endsWith("#")) {
                                        newValue = newValue.substring(0, newValue.length() - 1);
                                    }

                                    // The old row is deleted before the new value is added. When
                                    // that delete returns 0, the call is repeated and both marker
                                    // kinds are stripped from the value that gets stored.
                                    if (inst.dbHandler.deleteDbEntry(_country, day, "holiday2019") == 0) {
                                        inst.dbHandler.deleteDbEntry(_country, day, "holiday2019");
                                        newValue = newValue.replace("^!", "").replace("^~", "");
                                    }

                                    inst.holidayMap2019.put(day, newValue);
                                    inst.dbHandler.addDbEntry(_country, day, newValue, "holiday2019");
                                }
                            } else if (presentYear.equals("2020")) {
                                String allCategory = inst.holidayMap2020
                                        .get(day);

                                newValue = allCategory.replace(holidayToBeDeleted,
                                        "");

                                if (!newValue.contains("^!")
                                        && !newValue.contains("^~") && !newValue.contains("#")) {
                                    inst.holidayMap2020.remove(day);
                                    inst.dbHandler.deleteDbEntry(_country, day, "holiday2020");
                                } else if (newValue.length() <= 3) {
                                    inst.holidayMap2020.remove(day);
                                    inst.dbHandler.deleteDbEntry(_country, day, "holiday2020");
                                } else {
                                    newValue = newValue.replace("# ^!", "")
                                            .replace("#^!", "")
                                            .replace("##", "#")
                                            .replace("# #", "#").replace("^!^!", "^!");

                                    if (newValue.startsWith("#")) {
                                        newValue = newValue.replaceFirst("#", "");
                                    }

                                    if (newValue.endsWith("#")) {
                                        newValue = newValue.substring(0, newValue.length() - 1);
                                    }

                                    if (inst.dbHandler.deleteDbEntry(_country, day, "holiday2020") == 0) {
                                        inst.dbHandler.deleteDbEntry(_country, day, "holiday2020");
                                        newValue = newValue.replace("^!", "").replace("^~", "");
                                    }
                                    inst.holidayMap2020.put(day, newValue);
                                    inst.dbHandler.addDbEntry(_country, day, newValue, "holiday2020");
                                }
                            }
                            // the row goes once the day's data has changed
                            listAdapter.remove(item);
                            // Lets HomeFragment redraw its calendar from the changed maps. If the
                            // day is missing from the map, allCategory is null and replace throws,
                            // so the catch skips both the row removal and the refresh.
                            inst.refreshCalendar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Both buttons share one listener, and only BUTTON_POSITIVE changes anything.
        builder.setMessage("Are you sure to delete entry on " + day + "?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    public int getIndex(String name) {
        // Unlike the theme check in addTodayDateDetails, this comparison ignores case.
        if (HomeFragment.THEME.Dark.name().equalsIgnoreCase(name)) {
            return 2;
        } else if (HomeFragment.THEME.Green.name().equalsIgnoreCase(name)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void takeScreenShot() {

    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    class MyFontSelectedListener implements AdapterView.OnItemSelectedListener {

        TodayDate instance;

        public MyFontSelectedListener(TodayDate instance) {
            this.instance = instance;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            String font_size = parent.getItemAtPosition(pos).toString().trim();
            // The selected item's text must be an integer; it is parsed before the try, so a
            // non-numeric item throws out of the listener.
            int fontSelected = Integer.parseInt(font_size);
            try {
                // Only a real change persists the size under the "font" meta key, updates the
                // shared size and rebuilds the whole screen. Because the rebuilt spinner is set to
                // the now-equal size, the rebuild does not repeat.
                if (inst.fontSize != fontSelected) {
                    inst.dbHandler.updateMetaValue("font", font_size);
                    inst.fontSize = fontSelected;
                    addTodayDateDetails();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }
}
