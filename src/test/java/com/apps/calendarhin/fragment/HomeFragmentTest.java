/*
 * Robolectric tests that drive the home calendar through its widgets: the month spinner, the theme
 * spinner, the day popup that adds events and favourites, and a Wikipedia lookup answered by a
 * local HTTPS stub server. The helpers cell, popup and add all work on the grid that start()
 * finds, and each one idles the main looper before reading views. That idling lets work the app
 * posted, such as adapter layout or saving, finish before the test checks the result.
 */
package com.apps.calendarhin.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.calendarhin.CalendarAdapter;
import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;
import com.apps.calendarhin.utils.DBHandler;
import com.apps.calendarhin.utils.PageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static com.apps.calendarhin.MainActivityTest.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;
    private HomeFragment home;
    private GridView grid;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so its fragments and views
        // exist before the static homeFragment field is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = MainActivity.homeFragment;
        grid = (GridView) activity.findViewById(R.id.calendar_grid);
    }

    private View cell(String date) {
        // Without idling, the grid may not have laid out its children yet, and getChildAt would
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is taken to be the date's position in CalendarAdapter.dayString, which
        // holds only while the grid shows its first cell at the top; a date missing from the list
        // gives indexOf -1, and getChildAt(-1) returns null.
        return grid.getChildAt(CalendarAdapter.dayString.indexOf(date));
    }

    private AlertDialog popup(String date) {
        // The click reaches the grid's item listener with the cell's view and position; the dialog
        // that opens is then read from ShadowAlertDialog as the latest one shown.
        grid.performItemClick(cell(date), CalendarAdapter.dayString.indexOf(date), 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void add(String date, String event) {
        AlertDialog dialog = popup(date);
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(event);
        // The positive button saves whatever the popup's EditText (child 1 of the dialog view)
        // holds; the idle after it lets the save's posted work reach the map, the database and the
        // page list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthSpinnerShowsAMonthWithItsHolidaysAndHinduDates() {
        ((Spinner) activity.findViewById(R.id.month_spinner)).setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar.MONTH counts from 0, so 9 is October; index 22, used in the Wikipedia test,
        // gives November 2020 by the same count (12 months of 2019 plus 10).
        assertEquals(9, home.month.get(Calendar.MONTH));
        View dussehra = cell("2019-10-08");
        assertEquals("8", ((TextView) dussehra.findViewById(R.id.date)).getText().toString());
        assertEquals(Color.parseColor("#037d50"), ((TextView) dussehra.findViewById(R.id.date)).getCurrentTextColor());
        // The next day shows the tithi name एकादशी in its holi field yet keeps a black date, so
        // the green colour is expected only for a listed holiday such as दशहरा.
        assertEquals(Color.BLACK, ((TextView) cell("2019-10-09").findViewById(R.id.date)).getCurrentTextColor());
        assertEquals("आश्विन", ((TextView) dussehra.findViewById(R.id.date_hin)).getText().toString());
        assertEquals("दशहरा", ((TextView) dussehra.findViewById(R.id.holi)).getText().toString());
        assertEquals("एकादशी", ((TextView) cell("2019-10-09").findViewById(R.id.holi)).getText().toString());
        // The month's page list writes each entry as a two-digit day, a newline and the holiday
        // name.
        assertTrue(text(PageFragment.pageView).contains("08\nदशहरा\n"));
    }

    @Test
    public void themeSpinnerSavesTheTheme() {
        ((Spinner) activity.findViewById(R.id.home_theme_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dark", HomeFragment.theme);
        // The theme must be kept both in the static field and under the meta key "theme", so it
        // survives a new DBHandler.
        assertEquals("Dark", new DBHandler(activity).getMetaValue("theme"));
    }

    @Test
    public void popupAddsAnEventIgnoresAnEmptyOneAndMarksAFavourite() {
        // An event of one space is treated as empty: the popup still opens (5 Jan 2019 is a
        // Saturday, hence शनिवार in the title), but nothing is stored for Jan 05.
        add("2019-01-05", " ");
        assertEquals("Jan 05 ~ शनिवार", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, home.holidayMap2019.get("Jan 05"));
        add("2019-01-05", "मेरा दिन");
        assertEquals("मेरा दिन", home.holidayMap2019.get("Jan 05"));
        // The event is stored in two places, the fragment's 2019 map and the database under the
        // fragment's country and year "2019".
        assertEquals("मेरा दिन", new DBHandler(activity).getHolidays(home._country, "2019").get("Jan 05"));
        assertTrue(text(PageFragment.pageView).contains("05\nमेरा दिन\n"));

        // The neutral button marks the day as a favourite; it keeps the existing holiday name and
        // appends the marker "#^!", and the favourites list then shows the name without that
        // marker.
        popup("2019-01-13").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("लोहड़ी#^!", home.holidayMap2019.get("Jan 13"));
        assertTrue(text(Favorite.favoriteView).contains("13 Jan 2019\nलोहड़ी\n"));
    }

    /* The popup looks a holiday that the dictionary lacks up in hi.wikipedia.org, i.e. stubs/wiki/WikiServer.java.
     * The test trusts the stand-in's keystore through its own socket factory: the JVM's default SSL context may
     * have been made already by another test's https lookup. */
    @Test
    public void popupShowsTheWikipediaExtractOfAHolidayTheDictionaryLacks() throws Exception {
        // The articles file has one tab-separated line of title and extract, and the server reads
        // it from this temporary folder.
        Path dir = Files.createTempDirectory("wiki");
        Files.write(dir.resolve("articles"), "धनतेरस\tदिवाली से दो दिन पहले का पर्व।\n".getBytes(UTF_8));
        // The server runs in its own JVM in single-file source mode; port "0" lets it pick a free
        // port, and the keystore path tells it where to write its certificate store.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/wiki/WikiServer.java",
                dir.resolve("articles").toString(), "0", dir.resolve("keystore").toString()).start();
        // This snapshot of live threads is taken before the lookup, so pool threads started by the
        // lookup can be told apart later.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // readLine blocks until the server prints its first line, which ends with the chosen
            // port; by then the keystore file has been written.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(dir.resolve("keystore").toFile())) {
                keystore.load(in, "wikistub".toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keystore);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            // The default factory is replaced with one whose trust comes only from the server's
            // keystore, so HttpsURLConnection accepts the stub's certificate.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            System.setProperty("https.proxyHost", "127.0.0.1");
            // The https proxy settings send lookups to the local server; the port is the last
            // space-separated word of the line it printed.
            System.setProperty("https.proxyPort", line.substring(line.lastIndexOf(' ') + 1));

            ((Spinner) activity.findViewById(R.id.month_spinner)).setSelection(22);
            add("2020-11-13", "धनतेरस, , छठ"); // an empty part between its commas adds no second extract
            // Reopening the popup shows the details view, child 0, which the lookup fills in
            // later.
            TextView details = (TextView) ((ViewGroup) shadowOf(popup("2020-11-13")).getView()).getChildAt(0);
            // This loop polls for up to about 10 seconds (100 tries of 100 ms each), idling the
            // looper each time so that the result posted back to the main thread reaches the
            // TextView.
            for (int i = 0; i < 100 && details.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Splitting on the extract counts how often it appears, and the message argument
            // prints the whole details text if the count is wrong.
            assertEquals(details.getText().toString(), 3, details.getText().toString().split("धनतेरस:दिवाली से दो दिन पहले का पर्व।").length);
            List<Thread> workers = null; // the lookup's pool ends with it
            // This loop waits up to 5 seconds for new threads named "pool-", the default executor
            // thread names, to end.
            for (int i = 0; i < 50 && !(workers = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> !threads.contains(t) && t.getName().startsWith("pool-")).collect(Collectors.toList())).isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals("[]", workers.toString());
        } finally {
            // The default socket factory and the proxy properties belong to the whole JVM, so they
            // are restored, and the server process is stopped, even when an assertion fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.destroy();
        }
    }
}
