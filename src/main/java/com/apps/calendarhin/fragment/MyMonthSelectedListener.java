/*
 * Month spinner listener. Items look like "month~year"; the month part goes through
 * Constants.getMonthIntH to a 1-based number, which is made zero-based. HomeFragment then jumps to
 * that month and redraws. An item equal to selectedMonthFromSpinner is ignored.
 */
package com.apps.calendarhin.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.apps.calendarhin.utils.Constants;

class MyMonthSelectedListener implements AdapterView.OnItemSelectedListener {
    HomeFragment instance;

    public MyMonthSelectedListener(HomeFragment instance) {
        this.instance = instance;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

        String selected = parent.getItemAtPosition(pos).toString().trim();

        if(instance.selectedMonthFromSpinner != null && instance.selectedMonthFromSpinner.equals(selected)){
            return;
        }
        // The part after ~ is the year, trimmed, e.g. "X ~ 2020" gives 2020.
        int year = Integer.parseInt(selected.split("~")[1].trim());
        // Subtracting 1 gives Calendar's zero-based month, e.g. 3 becomes 2.
        int month = Integer.parseInt(Constants.getMonthIntH(selected.split("~")[0])) - 1;
        instance.setGoToMonth(year, month);
        instance.refreshCalendar();

    }

    public void onNothingSelected(AdapterView arg0) {

    }
}
