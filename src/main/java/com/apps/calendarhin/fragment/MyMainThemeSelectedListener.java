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

        String list = parent.getItemAtPosition(pos).toString().trim();
        try
        {
            if(!homeFragment.theme.equalsIgnoreCase(list)){
                homeFragment.dbHandler.updateMetaValue("theme",list);
                homeFragment.theme = list;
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
