package com.apps.calendarhin.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.calendarhin.CalendarAdapter;
import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;
import com.apps.calendarhin.utils.DBHandler;
import com.apps.calendarhin.utils.PageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static com.apps.calendarhin.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;
    private HomeFragment home;
    private GridView grid;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = MainActivity.homeFragment;
        grid = (GridView) activity.findViewById(R.id.calendar_grid);
    }

    private View cell(String date) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(CalendarAdapter.dayString.indexOf(date));
    }

    private AlertDialog popup(String date) {
        grid.performItemClick(cell(date), CalendarAdapter.dayString.indexOf(date), 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void add(String date, String event) {
        AlertDialog dialog = popup(date);
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(event);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthSpinnerShowsAMonthWithItsHolidaysAndHinduDates() {
        ((Spinner) activity.findViewById(R.id.month_spinner)).setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, home.month.get(Calendar.MONTH));
        View dussehra = cell("2019-10-08");
        assertEquals("8", ((TextView) dussehra.findViewById(R.id.date)).getText().toString());
        assertEquals(Color.parseColor("#037d50"), ((TextView) dussehra.findViewById(R.id.date)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) cell("2019-10-09").findViewById(R.id.date)).getCurrentTextColor());
        assertEquals("आश्विन", ((TextView) dussehra.findViewById(R.id.date_hin)).getText().toString());
        assertEquals("दशमी", ((TextView) dussehra.findViewById(R.id.holi)).getText().toString());
        assertTrue(text(PageFragment.calendarView).contains("08\nदशहरा\n"));
    }

    @Test
    public void themeSpinnerSavesTheTheme() {
        ((Spinner) activity.findViewById(R.id.home_theme_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dark", HomeFragment.theme);
        assertEquals("Dark", new DBHandler(activity).getMetaValue("theme"));
    }

    @Test
    public void popupAddsAnEventIgnoresAnEmptyOneAndMarksAFavourite() {
        add("2019-01-05", " ");
        assertEquals("Jan 05 ~ शनिवार", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, home.holidayMap2019.get("Jan 05"));
        add("2019-01-05", "मेरा दिन");
        assertEquals("मेरा दिन", home.holidayMap2019.get("Jan 05"));
        assertEquals("मेरा दिन", new DBHandler(activity).getHolidays(home._country, "2019").get("Jan 05"));
        assertTrue(text(PageFragment.calendarView).contains("05\nमेरा दिन\n"));

        popup("2019-01-13").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("लोहड़ी#^!", home.holidayMap2019.get("Jan 13"));
        assertTrue(text(Favorite.favoriteView).contains("13 Jan 2019\nलोहड़ी\n"));
    }
}
