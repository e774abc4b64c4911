/*
 * Holds fixed Hindi and English name tables, short Hindi descriptions of festivals and weekdays,
 * name-to-number helpers and colour-tagged option lists. convertEnglishDateToHindu chains
 * julianDay, elongation (built from sunLongitude and moonLongitude) and the Sun's sidereal sign at
 * a refined new moon to give a tithi and a Hindu month. All state is static and set once at class
 * load.
 */
package com.apps.calendarhin.utils;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {

    /**
     * month is 1-12 and day is 1-30, each one more than an index into hinduMonthList or
     * hinduDayList, so day 15 is पूर्णिमा and day 30 is अमावस्या.
     */
    public static class HinduDay {
        public int month;
        public int day;
    }

    public static String[] hinduMonthList = {"चैत्र", "वैशाख", "ज्येष्ठ", "आषाढ़", "श्रावण", "भाद्रपद",
            "आश्विन", "कार्तिक", "मार्गशीर्ष", "पौष", "माघ", "फाल्गुन"};

    // Shukla paksha 1-15, then Krishna paksha 16-30
    public static String[] hinduDayList = {"प्रतिपदा", "द्वितीया", "तृतीया", "चतुर्थी", "पंचमी",
            "षष्ठी", "सप्तमी", "अष्टमी", "नवमी", "दशमी", "एकादशी", "द्वादशी", "त्रयोदशी", "चतुर्दशी", "पूर्णिमा",
            "प्रतिपदा", "द्वितीया", "तृतीया", "चतुर्थी", "पंचमी", "षष्ठी", "सप्तमी", "अष्टमी", "नवमी",
            "दशमी", "एकादशी", "द्वादशी", "त्रयोदशी", "चतुर्दशी", "अमावस्या"};

    private static final List<String> MONTHS = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
    public static final List<String> MONTHS_H = Arrays.asList("जनवरी", "फ़रवरी", "मार्च", "अप्रैल", "मई",
            "जून", "जुलाई", "अगस्त", "सितंबर", "अक्टूबर", "नवंबर", "दिसंबर");
    private static final List<String> DAYS = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday");
    private static final String[] DAYS_H = {"रविवार", "सोमवार", "मंगलवार", "बुधवार", "गुरुवार",
            "शुक्रवार", "शनिवार"};

    /**
     * Filled once by the static block; keys are exact Hindi names, so another spelling or a stray
     * space finds nothing.
     */
    private static final Map<String, String> DICTIONARY = new HashMap<String, String>();

    static {
        DICTIONARY.put("नव वर्ष", "1 जनवरी, ग्रेगोरियन कैलेंडर के नए साल का पहला दिन।");
        DICTIONARY.put("लोहड़ी", "मकर संक्रांति से एक दिन पहले अलाव जलाकर मनाया जाने वाला पंजाब का फसल पर्व।");
        DICTIONARY.put("मकर संक्रांति", "सूर्य के मकर राशि में प्रवेश का पर्व, जिसमें स्नान, दान और तिल-गुड़ का महत्व है।");
        DICTIONARY.put("गणतंत्र दिवस", "26 जनवरी 1950 को भारत का संविधान लागू होने की याद में राष्ट्रीय पर्व।");
        DICTIONARY.put("बसंत पंचमी", "माघ शुक्ल पंचमी को वसंत के आगमन और देवी सरस्वती की पूजा का पर्व।");
        DICTIONARY.put("महाशिवरात्रि", "फाल्गुन कृष्ण चतुर्दशी को भगवान शिव की आराधना और व्रत की रात।");
        DICTIONARY.put("होली", "फाल्गुन पूर्णिमा पर होलिका दहन के अगले दिन रंगों से मनाया जाने वाला पर्व।");
        DICTIONARY.put("राम नवमी", "चैत्र शुक्ल नवमी को भगवान राम के जन्म का पर्व।");
        DICTIONARY.put("रक्षा बंधन", "श्रावण पूर्णिमा को बहन द्वारा भाई की कलाई पर राखी बाँधने का पर्व।");
        DICTIONARY.put("स्वतंत्रता दिवस", "15 अगस्त 1947 को मिली भारत की आज़ादी की याद में राष्ट्रीय पर्व।");
        DICTIONARY.put("जन्माष्टमी", "भाद्रपद कृष्ण अष्टमी को भगवान कृष्ण के जन्म का पर्व।");
        DICTIONARY.put("गणेश चतुर्थी", "भाद्रपद शुक्ल चतुर्थी को भगवान गणेश के जन्म का पर्व।");
        DICTIONARY.put("गांधी जयंती", "2 अक्टूबर को महात्मा गांधी के जन्मदिन पर राष्ट्रीय पर्व।");
        DICTIONARY.put("दशहरा", "आश्विन शुक्ल दशमी को रावण पर राम की विजय का पर्व, जिसे विजयादशमी भी कहते हैं।");
        DICTIONARY.put("दिवाली", "कार्तिक अमावस्या को दीप जलाकर और लक्ष्मी पूजा करके मनाया जाने वाला प्रकाश पर्व।");
        DICTIONARY.put("भाई दूज", "कार्तिक शुक्ल द्वितीया को भाई-बहन के स्नेह का पर्व।");
        DICTIONARY.put("गुरु नानक जयंती", "कार्तिक पूर्णिमा को सिख धर्म के पहले गुरु नानक देव के जन्म का पर्व।");
        DICTIONARY.put("क्रिसमस", "25 दिसंबर को ईसा मसीह के जन्म का पर्व।");
        DICTIONARY.put("रविवार", "सूर्य का दिन, सूर्य देव की पूजा के लिए शुभ।");
        DICTIONARY.put("सोमवार", "चंद्रमा का दिन, भगवान शिव की पूजा के लिए शुभ।");
        DICTIONARY.put("मंगलवार", "मंगल ग्रह का दिन, हनुमान जी की पूजा के लिए शुभ।");
        DICTIONARY.put("बुधवार", "बुध ग्रह का दिन, भगवान गणेश की पूजा के लिए शुभ।");
        DICTIONARY.put("गुरुवार", "बृहस्पति (गुरु) का दिन, भगवान विष्णु की पूजा के लिए शुभ।");
        DICTIONARY.put("शुक्रवार", "शुक्र ग्रह का दिन, देवी लक्ष्मी की पूजा के लिए शुभ।");
        DICTIONARY.put("शनिवार", "शनि ग्रह का दिन, शनि देव की पूजा के लिए शुभ।");
    }

    public static String getMonthName(int month) {
        // month is 1-based; 0 or 13 throws IndexOutOfBoundsException.
        return MONTHS.get(month - 1);
    }

    public static String getMonthInt(String month) {
        // indexOf gives -1 for an unknown name, which becomes "00"; "Mar" is index 2, so it gives
        // "03".
        return twoDigits(MONTHS.indexOf(month) + 1);
    }

    public static String getMonthIntH(String month) {
        return twoDigits(MONTHS_H.indexOf(month.trim()) + 1);
    }

    private static String twoDigits(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    public static String getHindiDay(String day) {
        int i = DAYS.indexOf(day);
        return i < 0 ? day : DAYS_H[i]; // a Hindi locale already gives the Hindi name
    }

    public static String getDetailsFromDictionary(String query) {
        return DICTIONARY.get(query);
    }

    public static String translateQuery(String query) {
        // Removes every literal ^!, ^~ and ~! and every #, then trims, so "^!होली#" gives "होली"
        // and two entries joined by # run together with no separator.
        return query.replace("^!", "").replace("^~", "").replace("~!", "").replace("#", "").trim();
    }

    public static List<Spanned> getListOfThemes(String colour) {
        List<Spanned> list = new ArrayList<Spanned>();
        for (String theme : new String[]{"Wood", "Green", "Dark"}) {
            list.add(coloured(theme, colour));
        }
        return list;
    }

    public static List<Spanned> getListOfFonts(String colour) {
        List<Spanned> list = new ArrayList<Spanned>();
        for (int size = 8; size <= 30; size++) {
            list.add(coloured(String.valueOf(size), colour));
        }
        return list;
    }

    private static Spanned coloured(String name, String colour) {
        // colour goes verbatim into the color attribute, so it must be a value the font tag
        // accepts, such as "#FF0000" or "red".
        return Html.fromHtml("<font color='" + colour + "'>" + name + "</font>");
    }

    // Tithi at sunrise in India. The month is named from the Sun's sidereal sign at the new moon
    // that opens the amanta month; purnimanta, a Krishna paksha belongs to the next month, i.e. to
    // the new moon that closes it (which also keeps an adhik month's name on both its halves).
    public static HinduDay convertEnglishDateToHindu(int day, int month, int year) {
        double jd = julianDay(day, month, year) + 0.5 / 24; // 06:00 IST = 00:30 UTC
        double elong = elongation(jd);
        HinduDay hinduDay = new HinduDay();
        // Each tithi spans 12 degrees of Moon minus Sun: 170 degrees gives 14 + 1 = 15, पूर्णिमा,
        // and 185 degrees gives 16, Krishna प्रतिपदा.
        hinduDay.day = (int) (elong / 12) + 1;

        // 12.19 degrees per day is 360 over a mean synodic month of about 29.53 days. In Shukla
        // paksha this steps back to the opening new moon. In Krishna paksha elong - 360 is
        // negative, so it steps forward to the closing new moon that names the month: 235 degrees
        // gives jd + 10.25.
        double newMoon = jd - (hinduDay.day <= 15 ? elong : elong - 360) / 12.19;
        // Four correction steps refine the guess. Elongations above 180 count as negative, so a
        // guess just before the new moon moves forward rather than back a whole month.
        for (int i = 0; i < 4; i++) {
            double e = elongation(newMoon);
            newMoon -= (e > 180 ? e - 360 : e) / 12.19;
        }
        // The sidereal offset is 23.85 degrees at JD 2451545 and grows by 0.0139 degrees per
        // 365.25 days.
        double ayanamsa = 23.85 + 0.0139 * (newMoon - 2451545.0) / 365.25;
        int sign = (int) (norm(sunLongitude(newMoon) - ayanamsa) / 30); // 0 = Mesha ... 11 = Meena
        // Sign 11 gives (12 % 12) + 1 = 1, चैत्र; sign 0 gives 2, वैशाख.
        hinduDay.month = (sign + 1) % 12 + 1; // Sun in Meena -> Chaitra
        return hinduDay;
    }

    // Julian day at 0h UTC (Meeus, Gregorian calendar)
    private static double julianDay(int d, int m, int y) {
        // January and February count as months 13 and 14 of the year before, so the leap day falls
        // at the end of the counted year.
        if (m <= 2) {
            y--;
            m += 12;
        }
        int a = y / 100;
        // a / 4 is integer division. For 1 Jan 2000: y = 1999, m = 13 and a = 19, so 2452653 + 428
        // + 1 + 2 - 19 + 4 - 1524.5 = 2451544.5.
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + a / 4 - 1524.5;
    }

    private static double elongation(double jd) {
        return norm(moonLongitude(jd) - sunLongitude(jd));
    }

    private static double sunLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525;
        double m = 357.52911 + 35999.05029 * t;
        // The result is not reduced to 0-360; every caller passes it through norm.
        return 280.46646 + 36000.76983 * t + 1.914602 * sin(m) + 0.019993 * sin(2 * m);
    }

    private static double moonLongitude(double jd) {
        double t = (jd - 2451545.0) / 36525;
        double d = 297.8501921 + 445267.1114034 * t;
        double m = 357.52911 + 35999.05029 * t;
        double mm = 134.9633964 + 477198.8675055 * t;
        double f = 93.2720950 + 483202.0175233 * t;
        return 218.3164477 + 481267.88123421 * t + 6.288774 * sin(mm) + 1.274027 * sin(2 * d - mm)
                + 0.658314 * sin(2 * d) + 0.213618 * sin(2 * mm) - 0.185116 * sin(m) - 0.114332 * sin(2 * f);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double norm(double degrees) {
        // Java's % keeps the sign, so adding 360 before the second % maps -30 to 330 and 725 to 5.
        return (degrees % 360 + 360) % 360;
    }
}
