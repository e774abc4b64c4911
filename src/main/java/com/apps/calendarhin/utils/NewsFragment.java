/*
 * Shows a tab page whose table is filled with "News" content by NewsFetcherAsyncTask. onCreateView
 * inflates the shared page layout, keeps the root in pageView, and calls refreshNews. refreshNews
 * themes both the table and its scroll view, clears the table, shows one "Loading" row and starts
 * the fetch on the thread pool. It depends on MainActivity.homeFragment and on HomeFragment's
 * static theme and typeface being set. When PageAdapter calls refreshNews before the view exists,
 * the null pageView check turns the call into a no-op.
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

public class NewsFragment extends Fragment {
    public View pageView;

    /**
     * The page number is put into the arguments as a string and is not read back in this class.
     */
    private final static String ARG_PAGE_NUMBER = "page_number1";

    public static NewsFragment newInstance(int pageNumber) {

        NewsFragment pageFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PAGE_NUMBER, String.valueOf(pageNumber));
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_layout, container, false);
        pageView = rootView;

        // Failures while refreshing are printed, and the layout is still returned without content.
        try {
            refreshNews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pageView;
    }

    public void refreshNews() {
        if(pageView == null){
            return;
        }
        HomeFragment homeFragment = MainActivity.homeFragment;

        TableLayout table = pageView.findViewById(R.id.holiholi);

        ScrollView scrollView = pageView.findViewById(R.id.scrollView1);
        // Here only Dark and Green are checked explicitly. Every other theme, Wood included, gets
        // the try2 drawable. The scroll view is themed together with the table, so the area below
        // short content matches it.
        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
            table.setBackgroundResource(R.drawable.try3);
            scrollView.setBackgroundResource(R.drawable.try3);
        } else if (HomeFragment.theme.equals(HomeFragment.THEME.Green.name())) {
            table.setBackgroundColor(Color.parseColor(CalendarColours.Green));
            // This literal is the same value as CalendarColours.Green.
            scrollView.setBackgroundColor(Color.parseColor("#CCFF99"));
        } else {
            table.setBackgroundResource(R.drawable.try2);
            scrollView.setBackgroundResource(R.drawable.try2);
        }


        // The old rows are removed so that each refresh starts from just the loading row.
        table.removeAllViews();


        // The row and text views take the calendar view's context, so homeFragment.calendarView
        // must already exist.
        TableRow tableRow = new TableRow(homeFragment.calendarView.getContext());
        TextView sub = new TextView(homeFragment.calendarView.getContext());
        // The loading text is one size step smaller than the home page size, unlike the cinema
        // page, which is one step larger.
        sub.setTextSize(homeFragment.getTextSize()-1);
        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
            sub.setText(Html.fromHtml("<b>&sect;  <font color='#FFFFFF'> Loading . . . </font></b>"));
        } else {
            sub.setText(Html.fromHtml("<b>&sect;  <font color='#000000'> Loading . . . </font></b>"));
        }
        if (HomeFragment.typeface != null) {
            sub.setTypeface(HomeFragment.typeface);
        }
        tableRow.addView(sub);
        table.addView(tableRow, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The fetch runs on the shared thread pool rather than the serial default executor, and it
        // gets this page's table to fill.
        new NewsFetcherAsyncTask(table, "News", getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
