/*
 * Holds the app's colours as "#RRGGBB" hex strings, which the fragments turn into colour ints with
 * Color.parseColor.
 */
package com.apps.calendarhin.utils;

public class CalendarColours {


    public final static String colourRed = "#FF0000";
    public final static String Green = "#CCFF99";
    public final static String DarkGreen = "#037d50";
    public final static String BrightGreen = "#00FF7F";
    public final static String WHITE = "#FFFFFF";
    public final static String Gray = "#e5e5e5";
    public final static String BLACK = "#000000";
    public final static String monthDropdownColour = "#FFFF8D";
    public final static String dayColourFav = "#00FF00";
    public final static String holidayColourFav = "#FFFFFF";


    /**
     * The coloursFor* constants come in sets named by a theme prefix (Red, White, Dark).
     * PageFragment and NewsFragment hard-code some of the same hex values in their HTML font tags
     * and background calls instead of reading them from here, so changing a value here does not
     * change those.
     */
    public static final String coloursForRedL1 = "#6B02E3"; //Purple
    public static final String coloursForRedBullet = "#000000";

    public static final String coloursForRedL2 = "#000000";
    public static final String coloursForWhiteL1 = "#1A237E"; //Dark Blue
    public static final String coloursForWhiteL2 = "#007f00";
    public static final String coloursForWhiteBG1 = "#FFFFFF";
    public static final String coloursForDarkL1 = "#FFFFFF";
    public static final String coloursForDarkL2 = "#76ff03";


}
