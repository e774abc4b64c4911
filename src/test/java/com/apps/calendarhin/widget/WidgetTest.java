/*
 * Checks the home-screen widget: the factory that WidgetService's binder returns must list one row
 * per holiday day of the month the home fragment shows, with markers removed. Each row's fill-in
 * intent must carry the row's text, so that tapping it opens LoremActivity and shows that text as
 * a toast.
 */
package com.apps.calendarhin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;
import com.apps.calendarhin.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /* Rows as the host gets them: from WidgetService's binder, which flags them as collection items. */
    @Test
    public void rowsOfTheShownMonthAndTheirTapsReachLoremActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no home fragment, the factory has no month to read, so it reports 0 rows.
        MainActivity.homeFragment = null;
        IRemoteViewsFactory factory = (IRemoteViewsFactory) Robolectric.buildService(WidgetService.class)
                .create().get().onBind(new Intent());
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());

        Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = MainActivity.homeFragment;
        home.holidayMap2019.put("Jan 01", "नव वर्ष#^!");
        home.holidayMap2019.put("Jan 20", "^!#मेरा दिन");
        // These values test marker stripping: "#^!" after a name, "^!#" before one, and a bare
        // "^!" that leaves nothing, so Jan 21 gives no row.
        home.holidayMap2019.put("Jan 21", "^!");
        home.setGoToMonth(2019, 0);
        home.refreshCalendar();
        factory.onDataSetChanged();
        String rows = "";
        Intent fillIn = null;
        for (int i = 0; i < factory.getCount(); i++) {
            // apply inflates each RemoteViews row into a real view so its text and click tag can
            // be read.
            View row = factory.getViewAt(i).apply(context, new FrameLayout(context));
            String text = ((TextView) row).getText().toString();
            rows += text + "; ";
            // The fill-in intent is read from the RemoteResponse tag that collection items carry;
            // the first item of getLaunchOptions is the intent.
            fillIn = ((RemoteViews.RemoteResponse) row.getTag(com.android.internal.R.id.fillInIntent))
                    .getLaunchOptions(row).first;
            assertEquals(text, fillIn.getStringExtra(WidgetProvider.EXTRA_WORD));
        }
        // Names joined by "#" appear as ", ", as on Jan 15, and each row reads "MMM dd : name".
        assertEquals("Jan 01 : नव वर्ष; Jan 13 : लोहड़ी; Jan 15 : मकर संक्रांति, पोंगल; Jan 20 : मेरा दिन; "
                + "Jan 26 : गणतंत्र दिवस; ", rows);

        Intent tap = new Intent(context, LoremActivity.class);
        // fillIn merges the extras of the last row (Jan 26) into an explicit LoremActivity intent,
        // the same way a tap would.
        tap.fillIn(fillIn, 0);
        Robolectric.buildActivity(LoremActivity.class, tap).create();
        assertEquals("Jan 26 : गणतंत्र दिवस", ShadowToast.getTextOfLatestToast());
        // Without EXTRA_WORD, LoremActivity falls back to a "no holidays" toast.
        Robolectric.buildActivity(LoremActivity.class).create();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There are no holidays to show"));
        // No assertion follows, so this only checks that the provider builds a widget with this
        // layout without throwing.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget);
    }
}
