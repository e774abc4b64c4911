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

        String list = parent.getItemAtPosition(pos).toString().trim();

        if(instance.selectedMnthFromSpanner != null && instance.selectedMnthFromSpanner.equals(list)){
            return;
        }
        int year = Integer.parseInt(list.split("~")[1].trim());
        int month = Integer.parseInt(Constants.getMonthIntH(list.split("~")[0])) - 1;
        instance.setGoToMonth(year, month);
        instance.refreshCalendar();

    }

    public void onNothingSelected(AdapterView arg0) {

    }
}
