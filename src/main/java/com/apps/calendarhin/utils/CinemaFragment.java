/*
 * Shows a tab page whose table is filled with "Cinema" content by NewsFetcherAsyncTask.
 * onCreateView inflates the shared page layout, keeps the root in pageView, and calls
 * refreshCinema. refreshCinema applies the theme background, clears the table, adds a single
 * "Loading" row and starts the fetch task on the thread pool. It reads static state from
 * HomeFragment (theme, typeface) and from MainActivity.homeFragment, so both must be set first.
 * PageAdapter calls refreshCinema straight after newInstance, before any view exists, and the null
 * pageView guard makes that early call return without doing anything.
 */
package com.apps.calendarhin.utils;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.NewsFetcherAsyncTask;
import com.apps.calendarhin.R;
import com.apps.calendarhin.fragment.HomeFragment;

public class CinemaFragment extends Fragment {
    public View pageView;

    /**
     * The page number is stored as a string under this key and is not read back anywhere in this
     * class.
     */
    private final static String ARG_PAGE_NUMBER = "page_number1";

    public static CinemaFragment newInstance(int pageNumber) {

        CinemaFragment pageFragment = new CinemaFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE_NUMBER, String.valueOf(pageNumber));
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_layout, container, false);
         pageView = rootView;


        // Any exception from refreshCinema, such as a null MainActivity.homeFragment, is only
        // printed, so the inflated but empty layout is still returned.
        try {
            refreshCinema();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageView;
    }

    public void refreshCinema() {
        if(pageView == null){
            return;
        }
        HomeFragment homeFragment = MainActivity.homeFragment;

        TableLayout table = pageView.findViewById(R.id.holiholi);

        // Dark and Wood get drawable backgrounds. Every other theme name, Green included, falls
        // back to the CalendarColours.Green colour.
        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
            table.setBackgroundResource(R.drawable.try3);
        } else if (HomeFragment.theme.equals(HomeFragment.THEME.Wood.name())) {
            table.setBackgroundResource(R.drawable.try2);
        } else {
            table.setBackgroundColor(Color.parseColor(CalendarColours.Green));
        }

        ScrollView scrollView = pageView.findViewById(R.id.scrollView1);

        // Clearing first means a repeated refresh replaces the old rows instead of adding to them.
        table.removeAllViews();


        // New views borrow the calendar view's context, so homeFragment and its calendarView must
        // be non-null here.
        TableRow tableRow = new TableRow(homeFragment.calendarView.getContext());
        TextView sub = new TextView(homeFragment.calendarView.getContext());
        // The loading text is one size step larger than the home page text size.
        sub.setTextSize(homeFragment.getTextSize()+1);
        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
            sub.setText(Html.fromHtml("<b><font color='#FFFFFF'> &sect;  Loading . . . </font></b>"));
        } else {
            sub.setText(Html.fromHtml("<b><font color='#000000'> &sect;  Loading . . . </font></b>"));
        }

        if (HomeFragment.typeface != null) {
            sub.setTypeface(HomeFragment.typeface);
        }
        tableRow.addView(sub);
        table.addView(tableRow, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks instead of waiting
        // in the default serial queue. The task receives the table to fill and "Cinema" as its
        // content kind.
        new NewsFetcherAsyncTask(table, "Cinema",getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
