/*
 * Checks the News and Films tabs against feeds served by a separate process reading text files
 * from a temporary folder. The test writes tab-separated lines (title, link and, for the film
 * dates file, a dd/MM/yyyy date), starts the server on a free port, and points the JVM's HTTP
 * proxy at it so the app's requests reach it. It then reads the tabs' text views once they stop
 * showing "Loading", checks which items appear, and finally removes a feed to see the error
 * message. The proxy properties are cleared and the server stopped in finally, whatever the
 * outcome.
 */
package com.apps.calendarhin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.apps.calendarhin.utils.NewsFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/* The News and Cinema tabs read their feeds through stubs/feeds/FeedServer.java as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    @Test
    public void tabsShowTheFeedsOfTheServer() throws Exception {
        Path dir = Files.createTempDirectory("feeds");
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // Dates are placed one, two and three steps of month milliseconds ahead of now and one
        // step behind, so which are shown does not depend on the day the test runs.
        long now = System.currentTimeMillis(), month = 2592000000L;
        String soon = f.format(now + month), later = f.format(now + 2 * month), third = f.format(now + 3 * month),
                past = f.format(now - month);
        Files.write(dir.resolve("ndtvkhabar-latest"), "ठंड\thttp://k.in/1\nसंसद\thttp://k.in/2\n".getBytes(UTF_8));
        Files.write(dir.resolve("ndtvkhabar-filmy"), "नई फ़िल्म\thttp://k.in/3\n".getBytes(UTF_8));
        // the channel's own title first, a third date, and an item with no date, read first
        Files.write(dir.resolve("movie-release-date.xml"), ("BollywoodHungama\thttp://b.in\nThird\thttp://b.in/4\t" + third
                + "\nLater\thttp://b.in/1\t" + later + "\nSoon\thttp://b.in/2\t" + soon + "\nGone\thttp://b.in/3\t" + past
                + "\nUndated\thttp://b.in/5\n").getBytes(UTF_8));
        // Port 0 lets the system choose a free port; the server is launched by the current JVM's
        // java from a single source file.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/feeds/FeedServer.java",
                dir.toString(), "0").redirectErrorStream(true).start();
        try {
            // The server's first output line ends with its port, taken as the text after the last
            // space.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
            FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);

            // Page 2 is the news tab.
            List<TextView> news = await(activity, 2);
            String text = text(news);
            assertTrue(text, text.contains("ठंड") && text.contains("संसद"));
            news.get(0).performClick();
            WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            // Tapping a headline opens a dialog whose web view loads the item's link.
            assertEquals("http://k.in/1", shadowOf(web).getLastLoadedUrl());

            // Page 3 is the films tab; it is expected to show future dates with their titles and
            // the second news feed, while past, undated and channel-title items stay out.
            text = text(await(activity, 3));
            assertTrue(text, text.contains(soon) && text.contains("Soon") && text.contains(later) && text.contains("Later"));
            assertTrue(text, text.contains(third) && text.contains("Third") && !text.contains("Undated"));
            assertTrue(text, text.contains("नई फ़िल्म") && !text.contains(past) && !text.contains("Gone"));

            Files.delete(dir.resolve("ndtvkhabar-latest"));
            ((NewsFragment) page(activity, 2)).refreshNews();
            text = text(await(activity, 2));
            assertTrue(text, text.contains("खबर लाने में असमर्थ"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.destroy();
        }
    }

    private static Fragment page(FragmentActivity activity, int page) {
        // Page fragments are found by the tag the pager's adapter gives them, ending in the page
        // index.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    /* Runs the main looper until the page shows more than "Loading", at most 20 s. */
    private static List<TextView> await(FragmentActivity activity, int page) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Advances the main looper's clock 100 ms per round so posted results run, while the
            // sleep lets background loads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<TextView> views = new ArrayList<>();
            Fragment fragment = page(activity, page);
            collect(fragment == null ? null : fragment.getView(), views);
            // An empty list means the page is not built yet; any "Loading" text means the feed has
            // not arrived.
            if (!views.isEmpty() && !text(views).contains("Loading")) {
                return views;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("page " + page + " still loading");
    }

    private static void collect(View view, List<TextView> views) {
        // TextViews are collected in layout order, depth first, so the joined text follows the
        // screen's order.
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static String text(List<TextView> views) {
        String text = "";
        for (TextView view : views) {
            text += view.getText() + "\n";
        }
        return text;
    }
}
