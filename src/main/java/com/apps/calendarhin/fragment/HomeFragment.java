/*
 * Shows one month of the calendar in a grid with its holidays, plus tabs for holidays, favourites,
 * news and films. onCreate loads the saved theme and font size and both years' holidays from
 * DBHandler and fixes the shown month; onCreateView builds the grid, the month and theme spinners
 * and the tab pager, then draws everything once. refreshCalendar is the single redraw path: it
 * rebuilds this month's holiday list from the matching year map, pushes it to the adapter and
 * keeps the spinner in step. Tapping a day opens a popup that fetches details for its holidays
 * and, for 2019 and 2020, lets the user add an event or mark a favourite, both saved through
 * saveDay.
 */
package com.apps.calendarhin.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.calendarhin.CalendarAdapter;
import com.apps.calendarhin.NotificationActivity;
import com.apps.calendarhin.R;
import com.apps.calendarhin.utils.Constants;
import com.apps.calendarhin.utils.DBHandler;
import com.apps.calendarhin.utils.PageAdapter;
import com.apps.calendarhin.utils.PageFragment;
import com.apps.calendarhin.utils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class HomeFragment extends Fragment implements ScreenShotable {
    public enum THEME {Wood, Green, Dark}

    /**
     * Set by the constructor, so it always refers to the most recently created instance, including
     * one the fragment manager re-creates.
     */
    public static HomeFragment instance;
    /**
     * Static, so the value survives a new instance and is read by other classes; onCreate
     * overwrites it from the database.
     */
    public static String theme = THEME.Wood.name();
    public static int fontSize = 16;
    public static Typeface typeface;
    public static AdView adView;
    private static final String[] TABS = {"छुट्टियाँ", "पसंदीदा", "खबरें", "फ़िल्में"};

    public DBHandler dbHandler;
    public Map<String, String> holidayMap2019;
    public Map<String, String> holidayMap2020;
    public ArrayList<String> holidayOfTheMonth = new ArrayList<String>();
    public GregorianCalendar month;
    public String _year;
    public String _country = "India";
    public View calendarView;
    public TabLayout tabLayout;
    public String selectedMonthFromSpinner;
    private final List<String> months = new ArrayList<String>();
    private CalendarAdapter adapter;
    private GridView gridView;
    private Spinner monthSpinner;

    public HomeFragment() {
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = new DBHandler(getActivity());
        // Both values are stored as strings; a missing value falls back to Wood and 16, and a
        // stored font that is not an integer makes parseInt throw.
        String savedTheme = dbHandler.getMetaValue("theme");
        String savedFont = dbHandler.getMetaValue("font");
        theme = savedTheme != null ? savedTheme : THEME.Wood.name();
        fontSize = savedFont != null ? Integer.parseInt(savedFont) : 16;
        holidayMap2019 = dbHandler.getHolidays(_country, "2019");
        holidayMap2020 = dbHandler.getHolidays(_country, "2020");
        // Builds 24 spinner labels, January 2019 first, so a label's index is month + 12 * (year -
        // 2019), the formula refreshCalendar uses.
        for (String year : new String[]{"2019", "2020"}) {
            for (int m = 1; m <= 12; m++) {
                months.add(Constants.MONTHS_H.get(m - 1) + " ~ " + year);
            }
        }
        month = new GregorianCalendar();
        int year = month.get(Calendar.YEAR);
        // Only 2019 and 2020 have holiday data, so any other current year opens on January 2019;
        // inside the range the calendar keeps today's date.
        if (year < 2019 || year > 2020) {
            setGoToMonth(2019, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarView = inflater.inflate(R.layout.home, container, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The adapter shares the month calendar object, so moving month and calling
        // refreshCalendar is enough for it to build the new grid.
        adapter = new CalendarAdapter(getActivity(), month, holidayOfTheMonth, metrics.widthPixels,
                metrics.heightPixels, theme, fontSize);
        gridView = calendarView.findViewById(R.id.calendar_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each cell's date is a "yyyy-MM-dd" string, indexed by grid position.
                String date = CalendarAdapter.dayString.get(position);
                String[] parts = date.split("-");
                // Cells that belong to the previous or next month are ignored, by comparing the
                // cell's month with the shown one.
                if (Integer.parseInt(parts[1]) != month.get(Calendar.MONTH) + 1) {
                    return;
                }
                try {
                    // The weekday name is formatted in the default locale before getHindiDay turns
                    // it into Hindi.
                    String weekDay = new SimpleDateFormat("EEEE").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    showPopup(view.getContext(), new Point(location[0], location[1]), date.replace("-", "_"),
                            Constants.getMonthName(Integer.parseInt(parts[1])) + " " + parts[2],
                            Constants.getHindiDay(weekDay), position, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        monthSpinner = calendarView.findViewById(R.id.month_spinner);
        monthSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, months));
        monthSpinner.setOnItemSelectedListener(new MyMonthSelectedListener(this));
        Spinner themeSpinner = calendarView.findViewById(R.id.home_theme_spinner);
        themeSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.theme_array,
                android.R.layout.simple_spinner_item));
        // Puts the spinner on the saved theme; passing false for animation skips the animation,
        // and a theme missing from the array gives index -1.
        themeSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.theme_array)).indexOf(theme), false);
        themeSpinner.setOnItemSelectedListener(new MyMainThemeSelectedListener(this));

        final ViewPager viewPager = calendarView.findViewById(R.id.pager);
        viewPager.setAdapter(new PageAdapter(getFragmentManager(), TABS.length));
        tabLayout = calendarView.findViewById(R.id.tab_layout);
        for (String tab : TABS) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        // The tab listener moves the pager and the page listener below selects the tab, keeping
        // the two in step whichever the user touches.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }
        });

        // Kept in a static field so other classes can reach it.
        adView = calendarView.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        refreshCalendarTheme();
        refreshCalendar();
        return calendarView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the shared map would keep the grid's cells, and so the activity, alive
        CalendarAdapter.positionToViewMap.clear();
    }

    public int getTextSize() {
        return NotificationActivity.getTextSize(getActivity(), fontSize);
    }

    public void setGoToMonth(int year, int monthOfYear) {
        // Day 1 is set so that moving to a shorter month cannot roll over; for example 31 January
        // with month 1 would otherwise become March.
        month.set(year, monthOfYear, 1);
    }

    private Map<String, String> getYearMap() {
        // Only 2019 and 2020 have maps; for any other year this returns null, which leaves that
        // month without holidays and hides the add and favourite buttons.
        return "2019".equals(_year) ? holidayMap2019 : "2020".equals(_year) ? holidayMap2020 : null;
    }

    public void refreshCalendar() {
        // _year is refreshed first because getYearMap, and saveDay after it, choose the map by it.
        _year = String.valueOf(month.get(Calendar.YEAR));
        String monthName = Constants.getMonthName(month.get(Calendar.MONTH) + 1);
        // A new list each time, so the adapter is handed the fresh one through
        // setHolidayOfTheMonth.
        holidayOfTheMonth = new ArrayList<String>();
        Map<String, String> yearMap = getYearMap();
        if (yearMap != null) {
            for (Map.Entry<String, String> entry : yearMap.entrySet()) {
                // Holiday keys start with the month name from getMonthName, so a prefix test picks
                // the shown month; entries become "key : value".
                if (entry.getKey().startsWith(monthName)) {
                    holidayOfTheMonth.add(entry.getKey() + " : " + entry.getValue());
                }
            }
        }
        adapter.setHolidayOfTheMonth(holidayOfTheMonth);
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        // lay the grid out now, so that its cells are there for a popup of the new month
        gridView.measure(MeasureSpec.makeMeasureSpec(gridView.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(calendarView.getHeight(), MeasureSpec.AT_MOST));
        gridView.layout(gridView.getLeft(), gridView.getTop(), gridView.getRight(), gridView.getTop() + gridView.getMeasuredHeight());
        // Passing null asks the holidays page to show its holidays again.
        PageFragment.showHolidays(null);
        // The pager's adapter tags its page fragments "android:switcher:<pager id>:<position>";
        // position 1 is the favourites page, which is only refreshed once its view exists.
        Fragment favorite = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        if (favorite != null && favorite.getView() != null) {
            ((Favorite) favorite).initializeFav();
        }
        // For example April 2020 gives 3 + 12 * 1 = 15, the fourth 2020 label; years outside 2019
        // and 2020 fall outside 0 to 23 and leave the spinner alone.
        int index = month.get(Calendar.MONTH) + 12 * (month.get(Calendar.YEAR) - 2019);
        if (index >= 0 && index < months.size()) {
            selectedMonthFromSpinner = months.get(index);
            monthSpinner.setSelection(index);
        }
    }

    public void refreshCalendarTheme() {
        adapter.setTheme(theme);
        // Any theme name other than Dark or Green gets the Wood background.
        if (THEME.Dark.name().equals(theme)) {
            calendarView.setBackgroundResource(R.drawable.try3);
        } else if (THEME.Green.name().equals(theme)) {
            calendarView.setBackgroundColor(Color.parseColor("#CCFF99"));
        } else {
            calendarView.setBackgroundResource(R.drawable.try2);
        }
    }

    public void showPopup(Context context, Point p, String dateKey, final String day, String hindiDay, int index, View cell) {
        // The cell can be null, in which case no cell is marked as selected.
        if (cell != null) {
            adapter.setSelected(cell, index);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView details = new TextView(context);
        layout.addView(details);
        List<String> holidays = new ArrayList<String>();
        // A day's holidays are one string joined by "#"; blank pieces are dropped so no empty
        // lookup is started.
        for (String holiday : Utility.getHolidayForDay(day, holidayOfTheMonth).split("#")) {
            if (holiday.trim().length() > 0) {
                holidays.add(holiday.trim());
            }
        }
        if (holidays.size() > 0) {
            // Runs on the thread pool so it does not wait behind other AsyncTasks, and fills the
            // details view when it finishes.
            new WikiFetchDetailsTask(holidays, details, fontSize, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(day + " ~ " + hindiDay).setView(layout).setNegativeButton("बंद करें", null);
        // Adding is offered only when the shown year has a map, since saveDay writes into it.
        if (getYearMap() != null) {
            final EditText event = new EditText(context);
            event.setHint("अपना इवेंट जोड़ें");
            layout.addView(event);
            builder.setPositiveButton("जोड़ें", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveDay(day, event.getText().toString().trim());
                }
            }).setNeutralButton("पसंदीदा", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "^!" is stored as a day entry of its own and serves as the day's favourite
                    // mark.
                    saveDay(day, "^!");
                }
            });
        }
        builder.show();
    }

    /* Adds an entry to the day, saves the day's new value and shows it. */
    private void saveDay(String day, String entry) {
        Map<String, String> yearMap = getYearMap();
        String value = yearMap.get(day);
        // Empty input and an entry the day already has are ignored, so tapping favourite twice
        // stores the mark once.
        if (entry.length() == 0 || value != null && Arrays.asList(value.split("#")).contains(entry)) {
            return;
        }
        // For example a day holding "Holi" gets "Holi#^!" after a favourite; a day with no or
        // empty value gets just the entry.
        value = value == null || value.length() == 0 ? entry : value + "#" + entry;
        yearMap.put(day, value);
        // The whole new value is written into the table of the shown year, "holiday2019" or
        // "holiday2020".
        dbHandler.addDbEntry(_country, day, value, "holiday" + _year);
        // Redraws so the new entry shows in the grid and the holiday list.
        refreshCalendar();
    }

    @Override
    public void takeScreenShot() {

    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
