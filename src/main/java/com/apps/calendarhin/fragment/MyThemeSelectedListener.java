/*
 * Theme spinner listener. A theme name that differs from the current one (case ignored) is saved
 * under the "theme" meta key and stored on HomeFragment. Then, depending on fromManage, either the
 * Manage screen is rebuilt or the calendar is refreshed.
 */
package com.apps.calendarhin.fragment;

import android.view.View;
import android.widget.AdapterView;

public class MyThemeSelectedListener implements AdapterView.OnItemSelectedListener{
    private boolean fromManage = false;
    private Manage manage;
    private HomeFragment inst;
    public MyThemeSelectedListener(boolean fromManage, Manage manage, HomeFragment inst) {
        this.fromManage = fromManage;
        this.manage = manage;
        this.inst = inst;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

        String selected = parent.getItemAtPosition(pos).toString().trim();

        try
        {
            // Reselecting the current theme writes nothing and refreshes nothing, which also stops
            // the rebuild in initializeManage from re-triggering this.
            if(!inst.theme.equalsIgnoreCase(selected)){
                inst.dbHandler.updateMetaValue("theme",selected);
                inst.theme = selected;

                // From Manage, rebuilding recolours the settings screen; elsewhere only
                // refreshCalendar runs, unlike MyMainThemeSelectedListener, which also calls
                // refreshCalendarTheme.
                if(fromManage){
                    manage.initializeManage();
                }
                else{
                    inst.refreshCalendar();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onNothingSelected(AdapterView arg0) {

    }
}
