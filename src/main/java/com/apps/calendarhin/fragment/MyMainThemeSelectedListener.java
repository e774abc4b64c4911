/*
 * Theme spinner listener for HomeFragment. When the picked name differs from the current theme
 * (case ignored), it saves the name under the "theme" meta key, stores it on the fragment,
 * reapplies theme styling and redraws the calendar. Picking the current theme does nothing.
 */
package com.apps.calendarhin.fragment;

import android.view.View;
import android.widget.AdapterView;

class MyMainThemeSelectedListener implements AdapterView.OnItemSelectedListener {
    HomeFragment homeFragment;

    public MyMainThemeSelectedListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

        String selected = parent.getItemAtPosition(pos).toString().trim();
        try
        {
            if(!homeFragment.theme.equalsIgnoreCase(selected)){
                homeFragment.dbHandler.updateMetaValue("theme",selected);
                // Set before both refreshes so they read the new theme.
                homeFragment.theme = selected;
                homeFragment.refreshCalendarTheme();
                homeFragment.refreshCalendar();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onNothingSelected(AdapterView arg0) {

    }
}
