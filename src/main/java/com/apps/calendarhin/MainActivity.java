/*
 * Hosts the calendar's home fragment and swaps other screens in over it from an options menu, a
 * date picker and search intents. The home fragment stays in the content frame for the activity's
 * life and is only hidden, while at most one other screen, tagged "screen", is added on top and
 * removed again. Every way of moving to a date (date picker, search suggestion, typed query) goes
 * through goToDate, which first brings home back through showScreen and then lets Utility move its
 * calendar. The static homeFragment is reassigned on each onCreate, so it refers to the fragment
 * of the newest activity.
 */
package com.apps.calendarhin;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.apps.calendarhin.fragment.HomeFragment;
import com.apps.calendarhin.fragment.Manage;
import com.apps.calendarhin.fragment.TodayDate;
import com.apps.calendarhin.utils.CitySuggestionProvider;
import com.apps.calendarhin.utils.Constants;
import com.apps.calendarhin.utils.Utility;

import java.util.Calendar;
import java.util.Map;

public class MainActivity extends FragmentActivity {
    /**
     * Shared with other classes as the static way to reach the home calendar; after a recreation
     * it points at the fragment the fragment manager restored, not a new one.
     */
    public static HomeFragment homeFragment;
    private static final String[] MENU = {"होम", "आज", "सभी छुट्टियाँ", "प्रबंधन", "तारीख पर जाएँ", "खोजें"};
    private Fragment screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager has already restored both fragments by their
        // tags, so they are looked up before any new one is made.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        screen = getSupportFragmentManager().findFragmentByTag("screen");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, homeFragment, "home").commit();
        } else if (screen != null) {
            // A restored screen sits in the same frame as home, so home is hidden again and only
            // the screen shows; home still stays a child of the frame.
            getSupportFragmentManager().beginTransaction().hide(homeFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            // Each item's id and order equal its index in MENU, which is what the switch below
            // dispatches on.
            menu.add(Menu.NONE, i, i, MENU[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                showScreen(null);
                break;
            case 1:
                showScreen(new TodayHolidayDetailsFragment());
                break;
            case 2:
                showScreen(new TodayDate());
                break;
            case 3:
                showScreen(new Manage());
                break;
            case 4:
                // The picker starts at the year and month home is showing, on day 1; the picked
                // month arrives zero-based, as Calendar uses it.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        goToDate(year, monthOfYear, dayOfMonth);
                    }
                }, homeFragment.month.get(Calendar.YEAR), homeFragment.month.get(Calendar.MONTH), 1).show();
                break;
            default:
                // Only the last entry has no case of its own, so it opens the search box.
                onSearchRequested();
        }
        return true;
    }

    /* Shows one of the app's screens in place of the home screen, or the home screen again for null. */
    private void showScreen(Fragment next) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (screen != null) {
            transaction.remove(screen);
        }
        if (next == null) {
            transaction.show(homeFragment);
        } else {
            // The tag "screen" is what onCreate looks up after a recreation to know a screen was
            // open.
            transaction.hide(homeFragment).add(R.id.content_frame, next, "screen");
        }
        transaction.commit();
        // Runs the commit now rather than later, so home is shown and the old screen gone before
        // goToDate moves the calendar and before screen is overwritten.
        getSupportFragmentManager().executePendingTransactions();
        screen = next;
        if (next == null) {
            // Home may have been hidden while the theme or holiday data changed, so it is redrawn
            // each time it comes back.
            homeFragment.refreshCalendarTheme();
            homeFragment.refreshCalendar();
        }
    }

    private void goToDate(int year, int monthOfYear, int dayOfMonth) {
        showScreen(null);
        try {
            // Any failure there is only printed; home has already been brought back by then.
            Utility.showCalendarForDate(year, monthOfYear, dayOfMonth, homeFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* A picked search suggestion (its data ends with the index into CitySuggestionProvider.holidays) or a submitted
     * query takes the calendar to that holiday's date. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String holiday = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && CitySuggestionProvider.holidays != null) {
            // The last path segment must be a decimal index into the provider's list; a non-number
            // or out-of-range index throws here.
            holiday = CitySuggestionProvider.holidays.get(Integer.parseInt(intent.getData().getLastPathSegment()));
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            holiday = intent.getStringExtra(SearchManager.QUERY);
        }
        // Only the 2020 map is searched, and the first value containing the text, in the map's
        // iteration order, wins; with no action matched holiday stays null and nothing moves.
        for (Map.Entry<String, String> entry : homeFragment.holidayMap2020.entrySet()) {
            if (holiday != null && entry.getValue().contains(holiday)) {
                String[] day = entry.getKey().split(" ");
                // Keys are a month name, a space and a day; for example a key "Mar 10" gives month
                // 3 from getMonthInt, minus 1 for Calendar's zero-based month, and day 10 of 2020.
                goToDate(2020, Integer.parseInt(Constants.getMonthInt(day[0])) - 1, Integer.parseInt(day[1]));
                return;
            }
        }
    }
}
