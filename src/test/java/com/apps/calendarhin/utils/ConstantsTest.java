package com.apps.calendarhin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantsTest {

    // expected "month/tithi" on the given date
    private static void assertHindu(String expected, int day, int month, int year) {
        Constants.HinduDay h = Constants.convertEnglishDateToHindu(day, month, year);
        // The arguments are the day, the 1-based month and the year; the message shows that date.
        assertEquals(day + "-" + month + "-" + year, expected, h.month + "/" + h.day);
    }

    @Test
    public void hinduDateOnTheCheckDates() {
        assertHindu("7/10", 8, 10, 2019);  // दशहरा, आश्विन शुक्ल दशमी
        assertHindu("2/15", 7, 5, 2020);   // बुद्ध पूर्णिमा
        assertHindu("6/23", 12, 8, 2020);  // जन्माष्टमी, भाद्रपद कृष्ण अष्टमी
        assertHindu("6/4", 22, 8, 2020);   // गणेश चतुर्थी
        assertHindu("9/1", 10, 12, 2026);
    }

    @Test
    public void purnimantaMonthTurnsAfterThePurnimaNotAtTheNewMoon() {
        // Krishna paksha already belongs to the month of the next new moon
        assertHindu("5/15", 15, 8, 2019);
        assertHindu("6/16", 16, 8, 2019);
        assertHindu("12/15", 9, 3, 2020);  // होलिका दहन, फाल्गुन पूर्णिमा
        assertHindu("1/16", 10, 3, 2020);  // होली: चैत्र कृष्ण प्रतिपदा
        // the amanta month opens at the new moon; the purnimanta name stays
        assertHindu("6/30", 30, 8, 2019);
        assertHindu("6/1", 31, 8, 2019);
        // adhik आश्विन 2020: both new moons with the Sun in Kanya keep the name, no step back
        assertEquals(7, Constants.convertEnglishDateToHindu(2, 10, 2020).month);
        assertHindu("7/1", 17, 10, 2020);  // शारदीय नवरात्रि
    }

    @Test
    public void nameLookups() {
        assertEquals("Jan", Constants.getMonthName(1));
        assertEquals("Dec", Constants.getMonthName(12));
        assertEquals("01", Constants.getMonthInt("Jan"));
        assertEquals("12", Constants.getMonthInt("Dec"));
        // A trailing space after the Hindi month name is accepted.
        assertEquals("01", Constants.getMonthIntH("जनवरी "));
        assertEquals("09", Constants.getMonthIntH("सितंबर"));
        assertEquals("सोमवार", Constants.getHindiDay("Monday"));
        assertEquals("शनिवार", Constants.getHindiDay("Saturday"));
        for (String q : new String[]{"होली", "दिवाली", "दशहरा", "रक्षा बंधन", "जन्माष्टमी", "गणेश चतुर्थी",
                "मकर संक्रांति", "गणतंत्र दिवस", "स्वतंत्रता दिवस", "गांधी जयंती", "महाशिवरात्रि",
                "राम नवमी", "क्रिसमस", "नव वर्ष", "सोमवार", "रविवार", "गुरुवार"}) {
            // Each query must find a dictionary entry longer than 10 characters, while an unknown
            // one gives null.
            assertTrue(q, Constants.getDetailsFromDictionary(q).length() > 10);
        }
        assertNull(Constants.getDetailsFromDictionary("कोई और दिन"));
    }

    @Test
    public void translateQueryDropsMarkers() {
        assertEquals("होली", Constants.translateQuery("होली"));
        // The markers ^, !, ~ and # are dropped along with the surrounding spaces.
        assertEquals("होली", Constants.translateQuery(" ^!होली "));
        assertEquals("दिवाली", Constants.translateQuery("दिवाली^~"));
        assertEquals("भाई दूज", Constants.translateQuery("~!भाई दूज#"));
    }
}
