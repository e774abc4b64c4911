/*
 * Supplies the cells of a month grid to an Android adapter view. refreshDays fills the static
 * dayString list with "yyyy-MM-dd" strings for whole weeks, starting on the Sunday-column cell at
 * or before the month's first day. getView turns each string into a themed cell showing the day
 * number, a holiday name or Hindu-calendar label, and greyed-out days from the neighbouring
 * months. The holiday list must be set before refreshDays runs, because refreshDays also derives
 * the holiday day numbers that getView reads. setSelected remembers the last highlighted cell so
 * it can restore that cell's normal background when another cell is chosen.
 */
package com.apps.calendarhin;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.calendarhin.fragment.HomeFragment;
import com.apps.calendarhin.utils.Constants;
import com.apps.calendarhin.utils.Utility;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Holds the view last returned by getView for each grid position; it is static, so every
     * adapter instance shares it, and a recycled view can appear under more than one position.
     */
    public static Map<Integer,View> positionToViewMap = new HashMap<Integer, View>();
    /**
     * Day of week of the month's first day, from 1 (Sunday) to 7 (Saturday); the grid therefore
     * has firstDay - 1 leading cells from the previous month.
     */
    public int firstDay;
    int maxWeeknumber;
    int lastWeekDay;
    int leftDays;
    int monthLength;
    /**
     * Copy of the month that getMaxP moves back to the previous month; the walk through the grid's
     * dates starts from it.
     */
    public GregorianCalendar pmonth;
    /**
     * Cursor that walks day by day through every date in the grid.
     */
    public GregorianCalendar pmonthmaxset;
    int maxP;
    int calMaxP;
    public int width;
    public int height;
    String currentDateString;
    DateFormat df;
    String theme;
    /**
     * Each entry needs a space-separated second token holding the day number and a colon before
     * the holiday name, because both setHolidayNumbers and getView split on these.
     */
    ArrayList<String> holidayOfTheMonth;
    /**
     * Day numbers with leading zeros stripped, in the same order as holidayOfTheMonth, so an index
     * found here also selects the matching holiday entry.
     */
    ArrayList<String> holidayNumbers;
    String itemvalue;
    private Context mContext;
    private Calendar month;
    private GregorianCalendar selectedDate;
    private View previousView;
    private Integer previousPos = null;
    public int txtSize;

    /**
     * Static, so building a new adapter or calling refreshDays replaces the dates seen by every
     * instance.
     */
    public static List<String> dayString;
    private ArrayList<String> items;

    public CalendarAdapter(Context c, GregorianCalendar monthCalendar, ArrayList<String> holidays, int widthP, int heightP, String themeP, int txtSizeP) {
        CalendarAdapter.dayString = new ArrayList<String>();
        month = monthCalendar;
        // The clone is taken before the day is reset to 1, so currentDateString keeps the caller's
        // original day and getView highlights that date.
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        mContext = c;
        // The caller's calendar object is kept and changed here, not copied.
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDateString = df.format(selectedDate.getTime());
        holidayOfTheMonth = holidays;
        this.width = widthP;
        this.height = heightP;
        this.theme = themeP;
        this.txtSize = txtSizeP;
        // Runs last because it needs df, month and holidayOfTheMonth, all set above.
        refreshDays();
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * Pads one-character entries in place in the passed list, so "5" becomes "05".
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    /**
     * holidayNumbers is not rebuilt here; the new list only takes effect for labels after the next
     * refreshDays.
     */
    public void setHolidayOfTheMonth(ArrayList<String> holidays) {
        this.holidayOfTheMonth = holidays;
    }

    public int getCount() {
        return dayString.size();
    }

    public Object getItem(int position) {
        return dayString.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);
        }

        LinearLayout itemx = v.findViewById(R.id.itemx);
        // Cell size is width / 7 by height / 14, or height / 16 when height exceeds 650; for
        // example width 700 and height 1400 give 100 by 87.
        int w = width / 7;
        int h = height / 14;
        if (height > 650) {
            w = width / 7;
            h = height / 16;
        }
        itemx.setLayoutParams(new AbsListView.LayoutParams(w, h));
        TextView dayNumber = v.findViewById(R.id.date);
        TextView dayHinNumber = v.findViewById(R.id.date_hin);
        TextView holi = v.findViewById(R.id.holi);
        holi.setText("");
        // Backgrounds alternate by position parity. The Dark and Wood themes use tiled drawables,
        // and every other theme uses two solid colours; setSelected repeats these rules to restore
        // a cell.
        if (theme.equals(HomeFragment.THEME.Dark.name())) {
            holi.setTextColor(Color.parseColor("#FFFFFF"));
            if (position % 2 == 0) {
                v.setBackground(Utility.getTileBackground(mContext.getResources(), true, R.drawable.try3));
            } else {
                v.setBackground(Utility.getTileBackground(mContext.getResources(), false, R.drawable.try3));
            }
        } else if (theme.equals(HomeFragment.THEME.Wood.name())) {
            holi.setTextColor(Color.parseColor("#000000"));
            if (position % 2 == 0) {
                v.setBackground(Utility.getTileBackground(mContext.getResources(), true, R.drawable.try2));
            } else {
                v.setBackground(Utility.getTileBackground(mContext.getResources(), false, R.drawable.try2));
            }
        } else {
            holi.setTextColor(Color.parseColor("#000000"));
            if (position % 2 == 0) {
                v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                v.setBackgroundColor(Color.parseColor("#CCFF99"));
            }
        }
        // Strings come from df, so the split always yields year, month and day.
        String[] separatedTime = dayString.get(position).split("-");
        // taking last part of date. ie; 2 from 2012-12-02
        String gridvalue = separatedTime[2].replaceFirst("^0*", "");
        // only Sundays and holidays of the current month show the holiday name
        boolean isHoliday = false;
        // checking whether the day is in current month or not.
        if ((Integer.parseInt(gridvalue) > 1) && (position < firstDay)) {
            // setting offdays to gray color.
            dayNumber.setTextColor(Color.GRAY);
            // This branch handles leading cells: with firstDay 4 after a 31-day month, positions 0
            // to 2 hold 29, 30 and 31, each above 1 with a position below 4. Position 3 holds day
            // 1 and falls through to the current-month branch.
            holi.setTextColor(Color.GRAY);
            dayHinNumber.setTextColor(Color.GRAY);
            dayNumber.setClickable(false);
            dayNumber.setFocusable(false);
        } else if ((Integer.parseInt(gridvalue) < 7) && (position > 28)) {
            dayNumber.setTextColor(Color.GRAY);
            holi.setTextColor(Color.GRAY);
            dayHinNumber.setTextColor(Color.GRAY);
            dayNumber.setClickable(false);
            dayNumber.setFocusable(false);
        } else {
            // colouring the current month's days by weekday and theme.
            int dp = position % 7;
            // Column 0 is Sunday. Only this branch sets isHoliday, so Saturdays (column 6) get the
            // accent colour but never a holiday name.
            if (dp == 0 || holidayNumbers.contains(gridvalue)) {
                if (theme.equals(HomeFragment.THEME.Dark.name())) {
                    dayNumber.setTextColor(Color.parseColor("#00FF7F"));
                } else if (theme.equals(HomeFragment.THEME.Wood.name())) {
                    dayNumber.setTextColor(Color.parseColor("#037d50"));
                } else {
                    dayNumber.setTextColor(Color.parseColor("#FF0000"));
                }
                isHoliday = true;
            } else if (dp == 6) {
                if (theme.equals(HomeFragment.THEME.Dark.name())) {
                    dayNumber.setTextColor(Color.parseColor("#00FF7F"));
                } else if (theme.equals(HomeFragment.THEME.Wood.name())) {
                    dayNumber.setTextColor(Color.parseColor("#037d50"));
                } else {
                    dayNumber.setTextColor(Color.parseColor("#FF0000"));
                }
            }else {
                if (theme.equals(HomeFragment.THEME.Dark.name())) {
                    dayNumber.setTextColor(Color.parseColor("#FFFFFF"));
                } else if (theme.equals(HomeFragment.THEME.Green.name())) {
                    dayNumber.setTextColor(Color.parseColor("#6B02E3"));
                } else {
                    dayNumber.setTextColor(Color.parseColor("#000000"));
                }
            }
        }

        // Runs after the background is set above, so the highlight replaces the normal tile for
        // the remembered date.
        if (dayString.get(position).equals(currentDateString)) {
            setSelected(v, position);
        }

        dayNumber.setText(gridvalue);
        // These fixed sizes are set first, and uniform autosizing from 1 to 18 dip is then
        // configured on the same three views.
        dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 1);
        holi.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 4);
        dayHinNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 4);

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dayNumber,
                1, 18, 1,
                TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holi,
                1, 18, 1,
                TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(dayHinNumber,
                1, 18, 1,
                TypedValue.COMPLEX_UNIT_DIP);

        // create date string for the recording file name
        String date = separatedTime[0] + "_" + separatedTime[1] + "_" + separatedTime[2];
        // Gives -1 when the day is not a holiday; it is used only when contains has just matched.
        int i = holidayNumbers.indexOf(gridvalue);

        // show the holiday name
        if (holidayNumbers.contains(gridvalue) && isHoliday) {
            // Takes the text after the first colon and keeps at most six characters, so "Sun 26:
            // Republic Day" shows "Republ".
            String item = holidayOfTheMonth.get(i).trim();
            String onlyHoli = item.split(":")[1].trim();
            if (onlyHoli.length() > 6) {
                onlyHoli = onlyHoli.substring(0, 6);
            }
            // String.replace works on literal text, so this removes the exact two-character
            // sequence rather than applying a pattern.
            onlyHoli = onlyHoli.replace("^!", "");
            holi.setText(onlyHoli);
        }
        // The arguments are passed as day, month and year. A month outside 1 to 12 leaves the
        // Hindu label empty.
        Constants.HinduDay hinDay = Constants.convertEnglishDateToHindu(Integer.parseInt(separatedTime[2]), Integer.parseInt(separatedTime[1]), Integer.parseInt(separatedTime[0]));
        if (hinDay.month > 0 && hinDay.month <= 12) {
            dayHinNumber.setText(Constants.hinduMonthList[hinDay.month - 1]);
            dayHinNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 8);
            if (holi.length() == 0) {
                // The Hindu day name fills the holiday line only when no holiday name was set
                // above.
                holi.setText(Constants.hinduDayList[hinDay.day - 1]);
            }
            // Copies holi's colour so that greyed-out days keep a grey Hindu label.
            dayHinNumber.setTextColor(holi.getCurrentTextColor());
        } else {
            dayHinNumber.setText("");
        }

        String date_curr = dayString.get(position);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/HolidaCal/" + date + ".3gp";

        new File(path);
        if (date_curr.length() == 1) {
            date_curr = "0" + date_curr;
        }
        String mnth1 = "" + (month.get(Calendar.MONTH) + 1);
        if (mnth1.length() == 1) {
            mnth1 = "0" + mnth1;
        }

        // Records the view just returned for this position.
        positionToViewMap.put(position, v);
        return v;
    }

    /**
     * Restores the previous cell using its own position parity and the current theme, then
     * highlights the new cell and remembers it for the next call.
     */
    public View setSelected(View view, int pos) {
        if (previousPos != null && previousView != null) {
            // Restore the normal background of the previously selected box.
            if (theme.equals(HomeFragment.THEME.Dark.name())) {
                if (previousPos % 2 == 0) {
                    previousView.setBackground(Utility.getTileBackground(mContext.getResources(), true, R.drawable.try3));
                } else {
                    previousView.setBackground(Utility.getTileBackground(mContext.getResources(), false, R.drawable.try3));
                }
            } else if (theme.equals(HomeFragment.THEME.Wood.name())) {
                if (previousPos % 2 == 0) {
                    previousView.setBackground(Utility.getTileBackground(mContext.getResources(), true, R.drawable.try2));
                } else {
                    previousView.setBackground(Utility.getTileBackground(mContext.getResources(), false, R.drawable.try2));
                }
            } else if (previousPos % 2 == 0) {
                previousView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                previousView.setBackgroundColor(Color.parseColor("#CCFF99"));
            }
        }
        // Highlight the selected box.
        if (theme.equals(HomeFragment.THEME.Dark.name())) {
            view.setBackgroundResource(R.drawable.calendar_cel_selectl);
        } else {
            view.setBackgroundResource(R.drawable.border1);
        }
        previousView = view;
        previousPos = pos;
        return view;
    }

    /**
     * Takes the second space-separated token of each entry and strips its leading zeros, so "Mon
     * 05: x" gives "5", matching gridvalue in getView.
     */
    private void setHolidayNumbers() {
        holidayNumbers = new ArrayList<>();
        // extract the day number only
        for (String s : holidayOfTheMonth) {
            String[] tokens = s.split(" ");
            holidayNumbers.add(tokens[1].replaceFirst("^0*", ""));
        }
    }

    public void refreshDays() {
// clear items
        items.clear();
        // Clears the shared static list that getCount and getView read.
        dayString.clear();
        pmonth = (GregorianCalendar) month.clone();
        // month start day. ie; sunday, monday, etc
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        int m = month.get(GregorianCalendar.MONTH);
        int y = month.get(GregorianCalendar.YEAR);
        // finding number of weeks in current month.
        if (firstDay < 5) {
            maxWeeknumber = 5;
        } else {
            if ((m == 1) && (y == 2019)) {
                maxWeeknumber = 5;
            } else if ((m == 2) && (y == 2019)) {
                maxWeeknumber = 6;
            } else if ((m == 3) && (y == 2019)) {
                maxWeeknumber = 5;
            } else if ((m == 5) && (y == 2019)) {
                maxWeeknumber = 6;
            } else if ((m == 10) && (y == 2019)) {
                maxWeeknumber = 5;
            } else if ((m == 1) && (y == 2020)) {
                maxWeeknumber = 5;
            } else if ((m == 4) && (y == 2020)) {
                maxWeeknumber = 6;
            } else if ((m == 7) && (y == 2020)) {
                maxWeeknumber = 6;
            } else {
                // the grid's weeks start on Sunday, whatever the locale's first day of the week
                maxWeeknumber = (firstDay - 1 + month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) + 6) / 7;
            }
        }
        monthLength = maxWeeknumber * 7;
        maxP = getMaxP(); // previous months maximum day (Ex: 31,30)
        // With a 31-day previous month and firstDay 4, this gives 28, so the grid starts on the
        // 29th.
        calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...

        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        // setting the start date as previous month's required date.
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

        // filling calendar gridview.
        for (int n = 0; n < monthLength; n++) {

            // Formats the date and then advances one day; add carries over month and year ends.
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            dayString.add(itemvalue);

        }

        // Must run after the dates are built, because getView reads holidayNumbers for every cell.
        setHolidayNumbers();
    }

    /**
     * Moves pmonth to the previous month, wrapping January to December of the prior year, and
     * returns that month's length. Its day stays 1 from the constructor, so changing the month
     * cannot overflow. refreshDays clones pmonth only after this call, so the grid starts in the
     * previous month.
     */
    private int getMaxP() {
        int maxP;
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            pmonth.set(GregorianCalendar.MONTH,
                    month.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return maxP;
    }
}
