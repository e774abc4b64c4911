/*
 * Lists the holidays of the month shown by HomeFragment as table rows, each with a day number and
 * the holiday text. It can highlight a matching date and scrolls the list to keep that date in
 * view. Its state is static: pageView is the last inflated page, hf is the home fragment, and
 * lastScroll and lastIndex carry scroll memory between calls. Because of this, code elsewhere can
 * call showHolidays with a date string, and it acts on the most recently created page. Tapping a
 * holiday's text finds the matching calendar cell through CalendarAdapter's static maps and opens
 * HomeFragment.showPopup at that cell.
 */
package com.apps.calendarhin.utils;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.calendarhin.CalendarAdapter;
import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;
import com.apps.calendarhin.fragment.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PageFragment extends Fragment {
    /**
     * Static, so the static showHolidays can reach it. It always refers to the view of whichever
     * instance inflated last.
     */
    public static View pageView;
    public static HomeFragment hf;
    /**
     * lastScroll takes the values "start", "down", "middown", "midup" and "none". lastIndex is the
     * 1-based position of the last highlighted entry.
     */
    static String lastScroll = "start";
    static int lastIndex = 0;
    private final static String ARG_PAGE_NUMBER = "page_number";

    public PageFragment() {

    }

    public static PageFragment newInstance(int pageNumber) {

        PageFragment pageFragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE_NUMBER, String.valueOf(pageNumber));
        pageFragment.setArguments(bundle);
        return pageFragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_layout, container, false);
        pageView = rootView;

        try {
            hf = MainActivity.homeFragment;
            // hf is assigned before this check. With no home fragment, the bare layout is returned
            // and nothing is drawn.
            if (MainActivity.homeFragment == null) {
                return rootView;
            }

            // Passing null draws the list with no highlight.
            PageFragment.showHolidays(null);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageView;
    }




    /**
     * Rebuilds the holiday table. Each entry that contains value is highlighted. The method
     * returns the text of the last highlighted holiday, or "" when nothing matched, there is no
     * view or there is no month data.
     */
    public static String showHolidays(String value) {
        if(pageView == null) return "";
        TableLayout table = pageView.findViewById(R.id.holiholi);

        table.removeAllViews();
        // A null month list leaves the table empty.
        if (hf.holidayOfTheMonth == null) {


            return "";
        }
        int index = 0;
        // size is used later to detect a highlight near the bottom of the list.
        int size = hf.holidayOfTheMonth.size();
        String holidayForToday = "";
        for (String dateAndHoliday : hf.holidayOfTheMonth) {
            try {
                String holiday = "";
                TableRow tableRow = new TableRow(hf.calendarView.getContext());
                TextView day = new TextView(hf.calendarView.getContext());
                TextView sub = new TextView(hf.calendarView.getContext());
                // index is incremented before any filtering, so it counts skipped and failing
                // entries too. Both row striping and the scroll decision use this count.
                index++;
                // These two markers are removed before splitting, so they never reach the date or
                // the text.
                dateAndHoliday = dateAndHoliday.replace("^!", "");
                dateAndHoliday = dateAndHoliday.replace("^~", "");
                // An entry is "<date>:<holiday>". Only the piece after the first colon is kept, so
                // anything after a second colon is dropped. An entry with no colon throws here,
                // and only that row is skipped.
                String date = dateAndHoliday.split(":")[0].trim();
                holiday = dateAndHoliday.split(":")[1];


                boolean inYear = false;
                // Only the 2020 and 2019 maps are consulted. An entry whose date is not a key in
                // the map for the shown year is skipped, and for any other year every entry is
                // skipped.
                if (hf._year.equals("2020") && hf.holidayMap2020.containsKey(date)) {
                    inYear = true;
                } else if (hf._year.equals("2019") && hf.holidayMap2019.containsKey(date)) {
                    inYear = true;
                }

                if (!inYear) {
                    continue;
                }

                // Leading and trailing '#' are removed and inner '#' become line breaks. For
                // example, "#Foo#Bar#" becomes "Foo#Bar" and is shown as "Foo<br />Bar".
                if (holiday.startsWith("#")) {
                    holiday = holiday.replaceFirst("#", "");
                }

                if (holiday.endsWith("#")) {
                    holiday = holiday.substring(0, holiday.length() - 1);
                }


                // Odd counts get white text on Dark and black text otherwise. Even counts get the
                // accent colour on Dark and Green and black text elsewhere, which gives
                // alternating text colours.
                if (index % 2 == 1) {
                    if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                        sub.setText(Html.fromHtml("<font color='#FFFFFF'>" + holiday.replace("#", "<br />") + "</font>"));
                    } else if (HomeFragment.theme.equals(HomeFragment.THEME.Green.name())) {
                        sub.setText(Html.fromHtml("<font color='#000000'>" + holiday.replace("#", "<br />") + "</font>"));
                    } else {
                        sub.setText(Html.fromHtml("<font color='#000000'>" + holiday.replace("#", "<br />") + "</font>"));
                    }
                } else {
                    if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                        sub.setText(Html.fromHtml("<font color='#76ff03'>" + holiday.replace("#", "<br />") + "</font>"));
                    } else if (HomeFragment.theme.equals(HomeFragment.THEME.Green.name())) {
                        sub.setText(Html.fromHtml("<font color='#007f00'>" + holiday.replace("#", "<br />") + "</font>"));
                    } else {
                        sub.setText(Html.fromHtml("<font color='#000000'>" + holiday.replace("#", "<br />") + "</font>"));
                    }
                }



                if (value != null) {

                    // This is a substring test on the whole entry, so one value can match several
                    // rows. The last match sets the return value and the scroll memory.
                    if (dateAndHoliday.contains(value)) {
                        holidayForToday = holiday;

                        day.setBackgroundResource(R.drawable.border1);
                        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                            sub.setText(Html.fromHtml("<b><u><font color='#76ff03'>" + holiday.replace("#", "<br />") + "</font></u></b>"));
                        } else if (HomeFragment.theme.equals(HomeFragment.THEME.Green.name())) {
                            sub.setText(Html.fromHtml("<b><u><font color='#000000'>" + holiday.replace("#", "<br />") + "</font></u></b>"));
                        } else {
                            sub.setText(Html.fromHtml("<b><u><font color='#000000'>" + holiday.replace("#", "<br />") + "</font></u></b>"));
                        }

                        // With size 20: count 3 gives "start" and count 17 (17 >= 16) gives
                        // "down". Moving from 6 to 10 gives "middown", and a further downward move
                        // while already at "middown" gives "none". The page-scrolls therefore
                        // happen only on alternating moves in the same direction.
                        if (index <= 4) {
                            lastScroll = "start";
                        } else if (index >= size - 4) {
                            lastScroll = "down";
                        } else if (index > lastIndex) {
                            if ("middown".equals(lastScroll)) {
                                lastScroll = "none";
                            } else {
                                lastScroll = "middown";
                            }
                        } else {
                            if ("midup".equals(lastScroll)) {
                                lastScroll = "none";
                            } else {
                                lastScroll = "midup";
                            }
                        }

                        lastIndex = index;
                    }

                }


                // This style is replaced when HomeFragment.typeface is set further down.
                day.setTypeface(null, Typeface.BOLD_ITALIC);
                day.setTextSize(hf.getTextSize()+4);


                day.setPadding(15, 10, 10, 0);
                // The day column shows the second space-separated token of the date.
                day.setText(date.split(" ")[1]);
                day.setTextColor(Color.parseColor(CalendarColours.BLACK));
                if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                    day.setTextColor(Color.parseColor(CalendarColours.WHITE));
                }
                day.setClickable(true);


                sub.setTextSize(hf.getTextSize()+4);

                sub.setSingleLine(false);
                sub.setPadding(15, 10, 10, 0);
                sub.setGravity(Gravity.TOP | Gravity.LEFT);

                sub.setClickable(true);

                sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {
                            // Calendar.MONTH is zero-based, so one is added and the result is
                            // zero-padded. For example, 2 becomes "03". The day token is used as
                            // it is, so it has to match the form stored in
                            // CalendarAdapter.dayString for indexOf to find the cell.
                            String month = (hf.month.get(Calendar.MONTH) + 1) < 10 ? "0" + (hf.month.get(Calendar.MONTH) + 1) : String.valueOf(hf.month.get(Calendar.MONTH) + 1);
                            String dd = date.split(" ")[1];
                            String selectedDate = hf._year + "-" + month + "-" + dd;
                            int p = CalendarAdapter.dayString.indexOf(selectedDate);

                            // The cell's on-screen position becomes the anchor point for the
                            // popup.
                            View view = CalendarAdapter.positionToViewMap.get(p);

                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            Point point = new Point();
                            point.x = location[0];
                            point.y = location[1];


                            // The date is rebuilt as dd/MM/yyyy only to get the weekday name,
                            // formatted by "EEEE" in the default locale, which
                            // Constants.getHindiDay then converts.
                            String dated = dd + "/" + month + "/" + hf._year;

                            Date tmpDate = new SimpleDateFormat(
                                    "dd/MM/yyyy").parse(dated);
                            String dayOfTheWeek = new SimpleDateFormat(
                                    "EEEE").format(tmpDate);


                            hf.showPopup(hf.calendarView.getContext(), point, null, date, Constants.getHindiDay(dayOfTheWeek), p, view);


                        } catch (Exception e) {
                            // A missing cell or an unparsable date ends up here, and no popup is
                            // shown.
                            e.printStackTrace();
                        }
                    }
                });

                if (HomeFragment.typeface != null) {
                    day.setTypeface(HomeFragment.typeface);
                    sub.setTypeface(HomeFragment.typeface);
                }


                tableRow.addView(day);
                tableRow.addView(sub);
                HorizontalScrollView horizontalScrollView = pageView.findViewById(R.id.scrollView2);
                // The scroll view background is set again on every row to the same value. On
                // Green, rows alternate between two shades. Wood uses try2, and every other theme
                // uses try3.
                if (HomeFragment.theme.equals(HomeFragment.THEME.Green.name())) {
                    horizontalScrollView.setBackgroundColor(Color.parseColor("#CCFF99"));

                    if (index % 2 == 0) {
                        tableRow.setBackgroundColor(Color.parseColor("#CCFF99"));
                    } else {
                        tableRow.setBackgroundColor(Color.parseColor("#E6EE9C"));
                    }

                } else if (HomeFragment.theme.equals(HomeFragment.THEME.Wood.name())) {
                    horizontalScrollView.setBackgroundResource(R.drawable.try2);
                    tableRow.setBackgroundResource(R.drawable.try2);
                } else {
                    horizontalScrollView.setBackgroundResource(R.drawable.try3);
                    tableRow.setBackgroundResource(R.drawable.try3);

                }


                table.addView(tableRow, new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

            } catch (Exception e) {
                // A failing entry loses only its own row. The loop carries on with the next entry.
                e.printStackTrace();

            }

        }
        // When nothing is highlighted, the scroll memory is reset so the next highlight starts
        // fresh.
        if(holidayForToday.length() == 0){
            lastScroll = "start";
            lastIndex = 0;
        }

        final ScrollView scrollView = pageView.findViewById(R.id.scrollView1);
        scrollView.setFillViewport(true);
        // The full scrolls are posted so they run after the new rows are laid out. The page
        // scrolls run at once, and "none" leaves the position unchanged.
        if ("start".equals(lastScroll)) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);

                }
            });
        } else if ("down".equals(lastScroll)) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                }
            });
        } else if ("middown".equals(lastScroll)) {
            scrollView.pageScroll(ScrollView.FOCUS_DOWN);

        } else if ("midup".equals(lastScroll)) {
            scrollView.pageScroll(ScrollView.FOCUS_UP);

        }


        return holidayForToday;


    }

}
