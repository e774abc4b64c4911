/*
 * Robolectric tests of the holiday list opened from the menu. A plain tap on a row opens no
 * dialog, while a sideways swipe asks for confirmation, and confirming removes the entry from the
 * fragment's map, the database and the list. When a day has two holidays, deleting one keeps the
 * other saved. The helpers open, touch, deleteBySwipe and position share idle(), which advances
 * the main looper by one second so delayed work completes before the test checks the result.
 */
package com.apps.calendarhin.fragment;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;
import com.apps.calendarhin.utils.DBHandler;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = MainActivity.homeFragment;
    }

    @Test
    public void swipeAndYesDeletesTheUsersEntryTapAsksNothingFontIsSaved() {
        home.setGoToMonth(2020, 0);
        home.refreshCalendar();
        // The popup is opened directly for 20 Jan 2020 rather than by tapping the grid, so the
        // test does not depend on the grid's layout.
        home.showPopup(activity, new Point(), "2020_01_20", "Jan 20", "सोमवार", 0, null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(popup).getView()).getChildAt(1)).setText("मेरा दिन");
        popup.getButton(BUTTON_POSITIVE).performClick();
        // Menu item 3 here and item 2 in the other test both lead to the list with id
        // holiday_content.
        ListView list = open(3);
        // Rows read "d MMM yyyy", then "<:>", then the name, and lookups compare the whole string.
        String row = "20 Jan 2020<:>मेरा दिन";
        touch(list, row, 0);
        // A tap with dx 0 must not show a new dialog, so the latest dialog is still the one from
        // the event popup.
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
        deleteBySwipe(list, row, "Jan 20");
        assertFalse(home.holidayMap2020.containsKey("Jan 20"));
        assertFalse(new DBHandler(activity).getHolidays("India", "2020").containsKey("Jan 20"));
        // Jan 15 holds two holidays joined by "#"; swiping away पोंगल must leave मकर संक्रांति
        // stored for that day.
        deleteBySwipe(list, "15 Jan 2020<:>पोंगल", "Jan 15"); // the day's other holiday is saved
        assertEquals("मकर संक्रांति", new DBHandler(activity).getHolidays("India", "2020").get("Jan 15"));

        ((Spinner) activity.findViewById(R.id.planets_spinner)).setSelection(12);
        idle();
        // Choosing index 12 in this spinner is expected to store the font size "20" under the meta
        // key "font".
        assertEquals("20", home.dbHandler.getMetaValue("font"));
    }

    @Test
    public void todayDateDeletesASwipedEntry() {
        ListView list = open(2);
        deleteBySwipe(list, "1 Jan 2019<:>नव वर्ष", "Jan 01");
        assertFalse(home.holidayMap2019.containsKey("Jan 01"));
        deleteBySwipe(list, "15 Jan 2020<:>पोंगल", "Jan 15");
        assertEquals("मकर संक्रांति", new DBHandler(activity).getHolidays("India", "2020").get("Jan 15"));
    }

    private ListView open(int menuItem) {
        idle();
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        return activity.findViewById(R.id.holiday_content);
    }

    /**
     * A 150 px sideways move counts as a swipe; the confirmation names the day in "MMM dd" form,
     * and after Yes the row must no longer be in the adapter.
     */
    private static void deleteBySwipe(ListView list, String row, String day) {
        touch(list, row, 150);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete entry on " + day + "?", shadowOf(ask).getMessage().toString());
        ask.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(-1, position(list, row));
    }

    private static int position(ListView list, String row) {
        // ArrayAdapter.getPosition compares rows with equals and returns -1 when the row is
        // absent.
        return ((ArrayAdapter<String>) list.getAdapter()).getPosition(row);
    }

    /* A finger on the row moving dx px sideways; the list's own click follows. */
    private static void touch(ListView list, String row, int dx) {
        int position = position(list, row);
        // Selecting the row scrolls it into view; the child index is then its position minus the
        // first visible position.
        list.setSelection(position);
        idle();
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The value 0 is ACTION_DOWN, so the finger goes down at x=20 and moves and lifts at
            // 20+dx, all on the row's vertical middle.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 20 : 20 + dx, y, 0));
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
