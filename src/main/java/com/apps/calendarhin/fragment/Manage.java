/*
 * Settings screen. It colours itself by the current theme and offers font-size and theme spinners;
 * a change is written through HomeFragment.dbHandler and then this screen is rebuilt. It also
 * lists holidays from Utility.getAllHolidays in a ListView. A swipe detected on a row, followed by
 * the click or long-click callback, opens a Yes/No dialog. On Yes, the holiday text is cut out of
 * the matching year's in-memory map, the database row is deleted and rewritten (or only deleted
 * when little remains), the row leaves the adapter and the calendar is refreshed. All shared state
 * lives in the HomeFragment instance.
 */
package com.apps.calendarhin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.calendarhin.R;
import com.apps.calendarhin.custom_views.SwipeViewDetector;
import com.apps.calendarhin.utils.Constants;
import com.apps.calendarhin.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class Manage extends Fragment implements ScreenShotable {
    /**
     * Set in onCreateView; initializeManage reads every view from it, so it must not run before
     * inflation.
     */
    private View rootView;
    final HomeFragment inst = HomeFragment.instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manage, container, false);
        try {
            // Errors are printed and the inflated view is still returned.
            initializeManage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initializeManage() {
        TextView textHeaders = rootView.findViewById(R.id.manage_text);
        TextView favsTextHeader = rootView.findViewById(R.id.favs_id);
        Spinner fontSpinner = rootView.findViewById(R.id.planets_spinner);
        TextView fontTextHeader = rootView.findViewById(R.id.planets_text);
        Spinner themeSpinner = rootView.findViewById(R.id.theme_spinner);
        TextView themeTextHeaders = rootView.findViewById(R.id.theme_text);

        // Spinner items come from Constants; their order has to match getIndex (0 default, 1
        // Green, 2 Dark) and the fontSize - 8 mapping below.
        List themeList = Constants.getListOfThemes("#000000");
        List fontList = Constants.getListOfFonts("#000000");
        fontSpinner.setBackgroundColor(Color.parseColor("#FFFFFF"));
        themeSpinner.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Three-way switch: Dark gets one drawable background and white headers, Green a solid
        // colour with black headers, and any other value, unknown names included, the other
        // drawable with black headers.
        if (HomeFragment.THEME.Dark.name().equals(inst.theme)) {
            rootView.setBackgroundResource(R.drawable.try3);
            textHeaders.setTextColor(Color.parseColor("#FFFFFF"));
            favsTextHeader.setTextColor(Color.parseColor("#FFFFFF"));
            fontTextHeader.setTextColor(Color.parseColor("#FFFFFF"));
            themeTextHeaders.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (HomeFragment.THEME.Green.name().equals(inst.theme)) {
            rootView.setBackgroundColor(Color.parseColor("#CCFF99"));
            textHeaders.setTextColor(Color.parseColor("#000000"));
            favsTextHeader.setTextColor(Color.parseColor("#000000"));
            fontTextHeader.setTextColor(Color.parseColor("#000000"));
            themeTextHeaders.setTextColor(Color.parseColor("#000000"));
        } else {
            rootView.setBackgroundResource(R.drawable.try2);
            textHeaders.setTextColor(Color.parseColor("#000000"));
            favsTextHeader.setTextColor(Color.parseColor("#000000"));
            fontTextHeader.setTextColor(Color.parseColor("#000000"));
            themeTextHeaders.setTextColor(Color.parseColor("#000000"));
        }
        // Fetched up front and copied into the list adapter at the end of this method.
        ArrayList<String> holidayList = Utility.getAllHolidays(false,inst);
        fontTextHeader.setTextSize(inst.getTextSize());
        // The headline is two points larger than the other headers.
        textHeaders.setTextSize(inst.getTextSize() + 2);
        fontTextHeader.setText("Font Size");
        fontTextHeader.setTypeface(inst.typeface);
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, fontList);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fontSpinner.setAdapter(fontAdapter);
        // The listener is attached before setSelection; if the spinner later reports the current
        // value, the listener's equality check makes that a no-op, so initializeManage doesn't
        // loop.
        fontSpinner.setOnItemSelectedListener(new MyFontSelectedListener(this));

        // Maps a stored size to a list position by subtracting 8, e.g. fontSize 12 selects index
        // 4, so the font list must start at 8 and step by one.
        fontSpinner.setSelection(inst.fontSize - 8,false);
        themeTextHeaders.setTextSize(inst.getTextSize());
        themeTextHeaders.setText("Theme");
        themeTextHeaders.setTypeface(inst.typeface);
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, themeList);
        themeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        themeSpinner.setAdapter(themeAdapter);
        themeSpinner.setOnItemSelectedListener(new MyThemeSelectedListener(true, this, inst));
        // getIndex turns the stored theme name into the spinner position.
        themeSpinner.setSelection(getIndex(inst.theme),false);
        // MANAGE

        final ListView holidayListView = rootView.findViewById(R.id.holiday_content);

        // Starts empty; the adapter uses this list as its store, so
        // Utility.fillListAdapterWithHolidays fills it through the adapter.
        final ArrayList<String> items = new ArrayList<String>(); // initialize the list data

        // One detector serves both item callbacks: it watches touches on the list and reports
        // whether the last gesture was a swipe.
        final SwipeViewDetector swipeDetector = new SwipeViewDetector();
        // attach it to the list view's OnTouchListener
        holidayListView.setOnTouchListener(swipeDetector);

        // create an array list adapter to bind the array to the list view
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simplerow, items) {
            // Each item's raw text is expected as "date<:>details" and is rewritten into two HTML
            // lines, white for Dark and black otherwise; text without <:> throws at index [1].
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // set item (TextView) font size using default view
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(R.id.rowTextView);
                String holidayArr = tv.getText().toString();
                String date = holidayArr.split("<:>")[0];
                String details = holidayArr.split("<:>")[1];
                tv.setText(
                        Html.fromHtml(
                                HomeFragment.THEME.Dark.name().equals(inst.theme)
                                        ? "<font color='#FFFFFF'>" + date + "<br/></font><font color='#FFFFFF'>" + details + "</font>"
                                        : "<font color='#000000'>" + date + "<br/></font><font color='#000000'>" + details + "</font>"));
                // Uses fontSize plus 2 directly, while the headers use inst.getTextSize().
                tv.setTextSize(inst.fontSize + 2);
                return v;
            }
        };

        // A plain tap does nothing; only when the detector saw a swipe does the delete dialog
        // open.
        holidayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // check for swipe
                if (swipeDetector.swipeDetected()) {
                    // The row view is cast to TextView, so the simplerow layout's root must be
                    // that TextView; its shown, already reformatted text is what
                    // deleteHolidayFromList parses.
                    String item = ((TextView) view).getText().toString();
                    deleteHolidayFromList(listAdapter, position, item);
                }
            }
        });

        holidayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                           int position, long id) {
                // check for swipe
                if (swipeDetector.swipeDetected()) {
                    String item = ((TextView) view).getText().toString();
                    deleteHolidayFromList(listAdapter, position, item);
                }
                // Returns true so that the long press counts as handled even when no swipe
                // occurred.
                return true;
            }

        });

        // Filled before being attached to the list view.
        Utility.fillListAdapterWithHolidays(holidayList,listAdapter);
        holidayListView.setAdapter(listAdapter);
    }

    /**
     * Parses the shown row text, first line the date and second the holiday. For "5 Jan 2020\nX",
     * splitting on spaces gives day1 "5" and month "Jan", so date becomes "Jan 05" (the map-key
     * form), holiday "X" and year "2020".
     */
    private void deleteHolidayFromList(final ArrayAdapter<String> listAdapter, final int position, String item) {
        final String day1 = item.split(" ")[0];
        // Pads a one-digit day, e.g. 5 becomes 05, so the key matches two-digit map keys.
        String day = day1.length() == 1 ? "0" + day1 : day1;
        final String date = item.split(" ")[1] + " " + day;
        final String holiday = item.split("\\r?\\n")[1];
        // The third space-separated token of the first line; it is used only if it is four
        // characters long.
        final String year = item.split("\\r?\\n")[0].split(" ")[2].trim();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        try {
                            String country = inst._country;
                            // Looked up by position when Yes is pressed and removed from the
                            // adapter after the data change.
                            String itemDel = listAdapter.getItem(position);
                            String setYear = inst._year;
                            // Otherwise the year set on HomeFragment is used.
                            if (year != null && year.length() == 4) {
                                setYear = year;
                            }

                            // Only 2019 and 2020 have maps; any other year changes no data, yet
                            // the row is still removed below.
                            if (setYear.equals("2019")) {
                                // Cuts this holiday out of the day's combined value; a missing
                                // date key makes get return null, the exception is caught and the
                                // row stays in the list.
                                String newValue = inst.holidayMap2019.get(date).replace(holiday, "");
                                // If no marker or separator survives, the whole day is removed
                                // from the map and the database.
                                if (newValue.contains("^!") || newValue.contains("^~") || newValue.contains("#")) {
                                    // Three characters or fewer counts as leftovers only, e.g.
                                    // "^!#" (length 3) drops the day entirely.
                                    if (newValue.length() <= 3) {
                                        inst.holidayMap2019.remove(date);
                                        inst.dbHandler.deleteDbEntry(country, date, "holiday2019");
                                    } else {
                                        // Collapses leftover separators and doubled markers, e.g.
                                        // "^!A##B" becomes "^!A#B".
                                        newValue = newValue.replace("# ^!", "").replace("#^!", "").replace("##", "#").replace("# #", "#").replace("^!^!", "^!");
                                        // A leading or trailing # is trimmed, e.g. "#A#" becomes
                                        // "A".
                                        if (newValue.startsWith("#")) {
                                            newValue = newValue.replaceFirst("#","");
                                        }

                                        if (newValue.endsWith("#")) {
                                            newValue = newValue.substring(0, newValue.length() - 1);
                                        }

                                        // When the first delete returns 0, the delete is issued
                                        // again and both markers are stripped before saving;
                                        // otherwise the markers are kept.
                                        if (inst.dbHandler.deleteDbEntry(country, date, "holiday2019") == 0) {
                                            inst.dbHandler.deleteDbEntry(country, date, "holiday2019");
                                            newValue = newValue.replace("^!", "").replace("^~", "");
                                        }
                                        inst.holidayMap2019.put(date, newValue);
                                        // The map and the database receive the same cleaned value.
                                        inst.dbHandler.addDbEntry(country, date, newValue, "holiday2019");
                                    }
                                } else {
                                    inst.holidayMap2019.remove(date);
                                    inst.dbHandler.deleteDbEntry(country, date, "holiday2019");
                                }
                            } else if (setYear.equals("2020")) {
                                // Same steps as the 2019 branch, against the 2020 map and table.
                                String newValue = inst.holidayMap2020.get(date).replace(holiday, "");
                                if (newValue.contains("^!") || newValue.contains("^~") || newValue.contains("#")) {
                                    if (newValue.length() <= 3) {
                                        inst.holidayMap2020.remove(date);
                                        inst.dbHandler.deleteDbEntry(country, date, "holiday2020");
                                    } else {
                                        newValue = newValue.replace("# ^!", "").replace("#^!", "").replace("##", "#").replace("# #", "#").replace("^!^!", "^!");
                                        if (newValue.startsWith("#")) {
                                            newValue = newValue.replaceFirst("#","");
                                        }
                                        if (newValue.endsWith("#")) {
                                            newValue = newValue.substring(0, newValue.length() - 1);
                                        }

                                        if (inst.dbHandler.deleteDbEntry(country, date, "holiday2020") == 0) {
                                            inst.dbHandler.deleteDbEntry(country, date, "holiday2020");
                                            newValue = newValue.replace("^!", "").replace("^~", "");
                                        }
                                        inst.holidayMap2020.put(date, newValue);
                                        inst.dbHandler.addDbEntry(country, date, newValue, "holiday2020");
                                    }
                                } else {
                                    inst.holidayMap2020.remove(date);
                                    inst.dbHandler.deleteDbEntry(country, date, "holiday2020");
                                }
                            }
                            // the row goes once the day's data has changed
                            listAdapter.remove(itemDel);
                            // Redraws the calendar, then selects tab 0 when the tab layout and
                            // that tab exist.
                            inst.refreshCalendar();
                            if(inst.tabLayout != null && inst.tabLayout.getTabAt(0) != null){
                                inst.tabLayout.getTabAt(0).select();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons share one listener; No does nothing.
        builder.setMessage("Are you sure to delete entry on " + date + "?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Theme spinner position: Dark 2, Green 1, anything else (null included) 0; case is ignored.
     */
    public int getIndex(String s){
        if(HomeFragment.THEME.Dark.name().equalsIgnoreCase(s)){
            return 2;
        }
        if(HomeFragment.THEME.Green.name().equalsIgnoreCase(s)){
            return 1;
        }
        return 0;
    }

    /**
     * Inner class, so it uses the outer fragment's inst and initializeManage directly.
     */
    class MyFontSelectedListener implements AdapterView.OnItemSelectedListener {
        Manage instance;

        public MyFontSelectedListener(Manage instance) {
            this.instance = instance;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

            String selected = parent.getItemAtPosition(pos).toString().trim();
            // Items are numeric strings, e.g. "12" gives fontSize 12.
            int fontSize = Integer.parseInt(selected);
            try
            {
                // When the chosen size equals the current one there is no write and no rebuild, so
                // the selection set inside initializeManage can't trigger it again and again.
                if(inst.fontSize != fontSize){
                    inst.dbHandler.updateMetaValue("font",selected);
                    inst.fontSize = fontSize;
                    // Rebuilds the whole screen so that headers and list rows pick up the new
                    // size.
                    initializeManage();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        public void onNothingSelected(AdapterView arg0) {

        }
    }
    @Override
    public void takeScreenShot() {

    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

}
