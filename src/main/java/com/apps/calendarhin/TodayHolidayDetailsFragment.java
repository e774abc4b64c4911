/*
 * Builds a "today" fragment: a header with the current date, the Hindi weekday and, when a
 * conversion exists, the Hindu month and tithi. Below it, details come from today's holidays in
 * HomeFragment's month data, fetched through WikiFetchDetailsTask into the details view. The
 * header is filled at once, while the details arrive later. Colours and background follow
 * HomeFragment's theme; text sizes derive from the HomeFragment instance's getTextSize, and a
 * banner ad is shown or hidden by its load result.
 */
package com.apps.calendarhin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.calendarhin.fragment.HomeFragment;
import com.apps.calendarhin.fragment.WikiFetchDetailsTask;
import com.apps.calendarhin.utils.Constants;
import com.apps.calendarhin.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class TodayHolidayDetailsFragment extends Fragment implements ScreenShotable {

    /**
     * Captured when the fragment is constructed, so HomeFragment.instance must already be set
     * then; holiday data and text size come from it.
     */
    final HomeFragment inst = HomeFragment.instance;
    private View rootView;
    /**
     * Static, so it holds the ad view of whichever fragment ran initializeToday last.
     */
    public static AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_today, container, false);
        rootView = view;

        // A failure while filling the screen is only logged, and the inflated view is returned as
        // far as it got.
        try {
            initializeToday(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Bitmap getBitmap() {

        return null;
    }

    @Override
    public void takeScreenShot() {


    }

    public void initializeToday(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Calendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);


        // Day and month are not zero-padded; the dd/MM pattern still parses single digits that are
        // followed by a delimiter.
        String dateStr = day + "/" + (month) + "/" + year;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        String hindiDay;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The weekday name is formatted in the default locale, and getHindiDay maps that name to
        // Hindi.
        DateFormat format = new SimpleDateFormat("EEEE");
        String dayOfWeek = format.format(date);

        hindiDay = Constants.getHindiDay(dayOfWeek);

        String title = "<b>दिनांक: </b>"
                + "<u>" + day + "/" + (month) + "/" + year + "</u>"
                + "  <b>"
                + "  /   वार: </b>" + "<u>" + hindiDay + "</u>";

        Constants.HinduDay hinduDay = Constants
                .convertEnglishDateToHindu(day, month, year);
        if (hinduDay != null) {
            // Month and day are 1-based, so 1 is subtracted to index the Constants lists.
            title = title + "</u> "
                    + "<br><b>महीना: </b>" + "<u>" + Constants.hinduMonthList[hinduDay.month - 1] + "</u>"
                    + "<b>    /    तिथि: </b>" + "<u>" + Constants.hinduDayList[hinduDay.day - 1] + "</u>";
        }
        // The lookup key is the first three characters of the month name, a space, and a two-digit
        // day; for example, day 7 becomes "07".
        String formatMonth = Constants.getMonthName(month).substring(0, 3);
        String holiday = Utility.getHolidayForDay(formatMonth + " " + (day < 10 ? "0" + day : day),
                inst.holidayOfTheMonth);

        TextView details = rootView.findViewById(R.id.today_detail);
        TextView top = rootView.findViewById(R.id.today_top);
        // The header is three units above the base size and the details one unit above.
        top.setTextSize(inst.getTextSize() + 3);
        top.setText(Html.fromHtml(title));
        top.setTypeface(HomeFragment.typeface);
        // The hint shows until the background task sets the text.
        details.setHint("Loading . . . ");
        details.setTextSize(inst.getTextSize() + 1);
        setBody(details, holiday, hindiDay);
        details.setTypeface(HomeFragment.typeface);
        details.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout linearLayout = rootView.findViewById(
                R.id.today_fragment);


        // Dark theme gets white text on one background; any other theme gets black text on the
        // other.
        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
            linearLayout.setBackgroundResource(R.drawable.try3);
            top.setTextColor(Color.parseColor("#ffffff"));
            details.setTextColor(Color.parseColor("#ffffff"));

        } else {
            linearLayout.setBackgroundResource(R.drawable.try2);
            top.setTextColor(Color.parseColor("#000000"));
            details.setTextColor(Color.parseColor("#000000"));
        }
        try {
            adView = rootView.findViewById(R.id.adView1);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * holiday must be non-null. It is split on "#" and empty pieces are dropped, so "A##B#" yields
     * [A, B].
     */
    private void setBody(TextView textView, String holiday, String hindiDay) {
        String[] holidaySplit = holiday.split("#");
        LinkedList<String> holidaySet = new LinkedList<>();
        for (String str : holidaySplit) {
            if (null != str && str.length() > 0) {
                holidaySet.add(str);
            }
        }
        // No holiday today: show a notice and look up the weekday instead.
        if (holidaySet.size() == 0) {
            // With no holiday found, the notice is shown with the raw holiday string appended, and
            // the Hindi weekday becomes the single lookup term.
            textView.setText(Html.fromHtml("<i><b>आज कोई स्पेशल इवेंट या फेस्टिवल नहीं मिला. कृपया नया ऐड करे अगर यहाँ मिस हुआ है !</b></i><br><br>" +
                    holiday));
            holidaySet.add(hindiDay);
        }
        try {
            // The task gets the terms, the target view and a size two above the base; any failure
            // to start it is ignored, leaving the notice or the hint.
            WikiFetchDetailsTask task = new WikiFetchDetailsTask(holidaySet, textView,
                    inst.getTextSize() + 2, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }

    }


}
