/*
 * Checks DBHandler on its own: the built-in holidays for each country and year, where several
 * holidays on one day are joined by "#"; saved entries that replace a built-in day until deleted;
 * and meta values that outlast the handler. Each check reopens a new DBHandler to show the data
 * was written to the database, not kept in memory.
 */
package com.apps.calendarhin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void builtInHolidaysLoad() {
        DBHandler db = new DBHandler(context);
        Map<String, String> y2019 = db.getHolidays("India", "2019");
        assertEquals("होली", y2019.get("Mar 21"));
        assertEquals("मकर संक्रांति#पोंगल", y2019.get("Jan 15"));
        assertEquals("रक्षा बंधन#स्वतंत्रता दिवस", y2019.get("Aug 15"));
        assertEquals("होली", db.getHolidays("India", "2020").get("Mar 10"));
        db.close();
    }

    @Test
    public void savedDayOverridesBuiltInUntilDeleted() {
        DBHandler db = new DBHandler(context);
        // Saving to "holiday2019" replaces only that day for India 2019, while other days (Jan
        // 01), year 2020 and Nepal keep their built-in values.
        db.addDbEntry("India", "Mar 21", "होली#^!", "holiday2019");
        db.addDbEntry("India", "Jan 05", "my event", "holiday2019");
        db.close();
        db = new DBHandler(context);
        Map<String, String> reloaded = db.getHolidays("India", "2019");
        assertEquals("होली#^!", reloaded.get("Mar 21"));
        assertEquals("my event", reloaded.get("Jan 05"));
        assertEquals("नव वर्ष", reloaded.get("Jan 01"));
        assertNull(db.getHolidays("India", "2020").get("Jan 05"));
        assertEquals("होली", db.getHolidays("Nepal", "2019").get("Mar 21"));

        // The delete returns the number of rows removed: 1 the first time, then 0 when the saved
        // row is already gone, after which the built-in value shows again.
        assertEquals(1, db.deleteDbEntry("India", "Mar 21", "holiday2019"));
        assertEquals(0, db.deleteDbEntry("India", "Mar 21", "holiday2019"));
        assertEquals("होली", db.getHolidays("India", "2019").get("Mar 21"));
        db.close();
    }

    @Test
    public void metaValuesSurviveNewHandler() {
        DBHandler db = new DBHandler(context);
        // Robolectric gives each test a fresh application, so no theme is stored yet.
        assertNull(db.getMetaValue("theme"));
        db.updateMetaValue("theme", "Wood");
        // A second update replaces the first, so only "Sky" remains.
        db.updateMetaValue("theme", "Sky");
        db.updateMetaValue("font", "18");
        db.close();
        db = new DBHandler(context);
        assertEquals("Sky", db.getMetaValue("theme"));
        assertEquals("18", db.getMetaValue("font"));
        db.close();
    }
}
