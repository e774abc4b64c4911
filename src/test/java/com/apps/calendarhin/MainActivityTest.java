/*
 * Drives MainActivity under Robolectric through its menu, date picker and search suggestions and
 * checks what the content frame shows. Texts are read through text, which walks only visible
 * views, so the hidden home fragment does not count while another screen is open. Each test starts
 * from a fully set-up activity, and home is the static fragment that activity created. The tests
 * depend on the run date being after 2020, so that the calendar opens on January 2019.
 */
package com.apps.calendarhin;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.apps.calendarhin.fragment.HomeFragment;
import com.apps.calendarhin.utils.Constants;
import com.apps.calendarhin.utils.PageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the home fragment's views
        // exist when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        home = MainActivity.homeFragment;
    }

    /** The texts of the shown views under view. */
    public static String text(View view) {
        // Only a view's own visibility is checked, which is enough because a hidden fragment's
        // root view is itself not visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Idles the main looper until the text under view contains part, while AsyncTasks run. */
    public static String await(View view, String part) throws InterruptedException {
        // Tries at most 100 times at 100 ms, about 10 s, and returns the text even when part never
        // appears, so the caller's assertion reports what was shown.
        for (int i = 0; i < 100 && !text(view).contains(part); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return text(view);
    }

    private String screen() {
        // Idles first so menu clicks and fragment transactions have run before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity.findViewById(R.id.content_frame));
    }

    @Test
    public void startsOnTheCalendarAndOpensEachScreen() throws Exception {
        // January 2019 starts on a Tuesday, so a grid of Sunday-first weeks needs 2 leading days
        // plus 31, which is 33 cells, rounded up to 5 full weeks of 35.
        assertEquals(35, ((GridView) activity.findViewById(R.id.calendar_grid)).getChildCount());
        assertTrue(screen().contains("जनवरी ~ 2019"));
        assertTrue(text(PageFragment.pageView).contains("गणतंत्र दिवस"));

        shadowOf(activity).clickMenuItem(1);
        Date today = new Date();
        String weekday = Constants.getHindiDay(new SimpleDateFormat("EEEE").format(today));
        // Today's screen loads its details in the background, so the test waits for the weekday's
        // dictionary entry before reading the rest.
        String shown = await(activity.findViewById(R.id.today_detail), Constants.getDetailsFromDictionary(weekday));
        assertTrue(shown, shown.contains(Constants.getDetailsFromDictionary(weekday)));
        shown = screen();
        assertTrue(shown, shown.contains(new SimpleDateFormat("d/M/yyyy").format(today)) && shown.contains(weekday));
        Calendar now = Calendar.getInstance();
        // The Hindu month and tithi are one-based here, so 1 is subtracted to index the name
        // lists.
        Constants.HinduDay hindu = Constants.convertEnglishDateToHindu(now.get(Calendar.DATE),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        assertTrue(shown, shown.contains("महीना: " + Constants.hinduMonthList[hindu.month - 1]
                + " / तिथि: " + Constants.hinduDayList[hindu.day - 1]));

        shadowOf(activity).clickMenuItem(2);
        assertTrue(screen().contains("1 Jan 2019\nनव वर्ष"));
        shadowOf(activity).clickMenuItem(3);
        assertTrue(screen().contains("Font Size") && screen().contains("2 Oct 2019\nगांधी जयंती"));
        shadowOf(activity).clickMenuItem(0);
        assertTrue(screen().contains("गणतंत्र दिवस"));

        // turning the device keeps one home screen and the open screen, and home still replaces it
        shadowOf(activity).clickMenuItem(3);
        activity = controller.recreate().get();
        assertTrue(screen().contains("Font Size") && !screen().contains("गणतंत्र दिवस"));
        // Both the hidden home fragment and the open screen are still in the frame after
        // recreation, showing home was not added a second time.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        shadowOf(activity).clickMenuItem(0);
        shown = screen();
        assertTrue(shown, shown.contains("गणतंत्र दिवस") && !shown.contains("Font Size"));
        controller.pause().stop().destroy(); // leaving lets go of the calendar's cells
        // The shared map is emptied by HomeFragment.onDestroyView.
        assertTrue(CalendarAdapter.positionToViewMap.isEmpty());
    }

    @Test
    @Config(qualifiers = "en-rGB") // weeks start on Monday here; the grid's on Sunday
    public void goesToADateAndRefusesAYearOutOfRange() {
        // Starts in February 2019, so the later checks show the calendar really moved.
        home.setGoToMonth(2019, 1);
        home.refreshCalendar();
        shadowOf(activity).clickMenuItem(4);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 3 is April, which the grid's month then shows.
        dialog.updateDate(2020, 3, 30);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, home.month.get(Calendar.MONTH));
        assertEquals("Apr 30 ~ गुरुवार", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(activity).clickMenuItem(4);
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2017, 3, 30);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Only event/holiday for 2019-2020 are supported!", ShadowToast.getTextOfLatestToast());
        // A year outside the data leaves the calendar where it was, on 2020.
        assertEquals(2020, home.month.get(Calendar.YEAR));

        shadowOf(activity).clickMenuItem(4);
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2021, 0, 31);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A year outside the data still opens the day's popup, just without holidays.
        assertEquals("Jan 31 ~ रविवार", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aSearchSuggestionMovesTheCalendarToTheHoliday() {
        Cursor cursor = activity.getContentResolver().query(Uri.parse(
                "content://com.apps.calendarhin.utils.CitySuggestionProvider/search_suggest_query/होली"), null, null, null, null);
        // The provider returns one row for this query.
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        cursor.close();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "content://com.apps.calendarhin.utils.CitySuggestionProvider/holidays/" + cursor.getString(2)));
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2020, home.month.get(Calendar.YEAR));
        // MONTH 2 is March, zero-based.
        assertEquals(2, home.month.get(Calendar.MONTH));
        assertEquals("Mar 10 ~ मंगलवार", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
