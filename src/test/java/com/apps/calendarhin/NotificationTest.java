/*
 * Checks the push-message path: the messaging service turns a data message into a notification,
 * and NotificationActivity shows and shares a message. A local HTTP server started before each
 * test supplies the images and the linked page, and is stopped after each test. Both tests wait
 * for background work by polling while idling the main looper.
 */
package com.apps.calendarhin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String ACTION = "com.apps.calendarhin.NOTIFICATION";
    private HttpServer server;
    private String url; // serves s, a 2x2 PNG, l, 6x6, page+1, and nothing at any other path

    @Before
    public void startServer() throws Exception {
        // The page has two paragraphs, so the tests can check how HTML is turned into lines.
        byte[] small = png(2), large = png(6), page = "<p>Pehla para</p><p>Doosra para</p>".getBytes();
        // Binding to port 0 picks a free port, read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request gets status 200; unknown paths just get an empty body.
            byte[] body = path.equals("/s") ? small : path.equals("/l") ? large : path.equals("/page+1") ? page : new byte[0];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A blank square bitmap is enough, since only the decoded width is checked.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 s, idling the main looper so results posted from worker threads run,
        // then asserts once so a timeout fails the test.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private NotificationActivity screen(String body) {
        // The activity is started by the action that a message's click_action names, with the
        // extras the service puts on the notification's tap intent.
        return Robolectric.buildActivity(NotificationActivity.class, new Intent(ACTION).putExtra("title", "Holi")
                .putExtra("body", body).putExtra("imageS", url + "s").putExtra("imageL", url + "l")).setup().get();
    }

    @Test
    public void messageBecomesNotification() throws Exception {
        Intent message = new Intent().putExtra("title", "Holi").putExtra("body1", "Rang barse").putExtra("body2", "Holi hai")
                .putExtra("image1", url + "s").putExtra("image2", url + "l").putExtra("click_action", ACTION);
        HolidayFirebaseMessagingService service =
                Robolectric.buildService(HolidayFirebaseMessagingService.class, message).create().startCommand(0, 1).get();
        // The service stops itself once its worker has posted the notification, so that is the
        // signal to check.
        await(() -> shadowOf(service).isStoppedBySelf()); // done on a worker thread

        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        // The title comes from "title" and the text from "body1".
        assertEquals("Holi|Rang barse", n.extras.get(Notification.EXTRA_TITLE) + "|" + n.extras.get(Notification.EXTRA_TEXT));
        // The picture is the 6x6 image, so it came from image2, not image1.
        assertEquals(6, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals("Holi|Holi hai|" + url + "s|" + url + "l", open.getStringExtra("title") + "|"
                + open.getStringExtra("body") + "|" + open.getStringExtra("imageS") + "|" + open.getStringExtra("imageL"));

        // a second push before the first is tapped: its tap opens the new message
        HolidayFirebaseMessagingService second = Robolectric.buildService(HolidayFirebaseMessagingService.class,
                message.putExtra("body2", "Phir holi")).create().startCommand(0, 2).get();
        await(() -> shadowOf(second).isStoppedBySelf());
        n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The test expects the tap on the current notification to carry the newer body2.
        assertEquals("Phir holi", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("body"));
    }

    @Test
    public void screenShowsBodyAndImagesAndShares() throws Exception {
        TextView linked = screen(url + "page+1").findViewById(R.id.notificationText);
        // A body holding a URL is fetched as a page; with "qqq" the part after it is treated as a
        // second link.
        TextView split = screen(url + "page+1qqqhttp://example.org/more").findViewById(R.id.notificationText);
        NotificationActivity activity = screen("Rang <b>barse</b>");
        ImageView top = activity.findViewById(R.id.notificationTop), big = activity.findViewById(R.id.notificationImage);
        await(() -> top.getDrawable() != null && big.getDrawable() != null && linked.getText().length() > 0 && split.getText().length() > 0);
        String text = linked.getText().toString();
        // Each paragraph of the page becomes a line, and the page's URL is kept in the text.
        assertTrue(text, text.startsWith("Pehla para\nDoosra para\n") && text.contains(url + "page+1"));
        String splitText = split.getText().toString();
        // The second part is appended after the page text as " info " and the link.
        assertTrue(splitText, splitText.startsWith("Pehla para\nDoosra para\n") && splitText.endsWith(" info http://example.org/more"));
        assertEquals(6, big.getDrawable().getIntrinsicWidth());
        // A plain body is shown as text with its HTML tags dropped.
        assertEquals("Holi|Rang barse", ((TextView) activity.findViewById(R.id.notification_detail)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.notificationText)).getText());

        activity.findViewById(R.id.notification_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing goes through a chooser wrapping an ACTION_SEND of one PNG.
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " image/png",
                chooser.getAction() + " " + send.getAction() + " " + send.getType());
        assertEquals("content://com.apps.calendarhin.fileprovider/images/imageHL.png", uri.toString());
        // left open: closing needs --add-opens java.base/java.io on Java 17
        assertEquals(activity.findViewById(android.R.id.content).getWidth(),
                BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)).getWidth());

        activity.findViewById(R.id.holiday_app).performClick();
        // The holiday_app button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.notification_close).performClick(); // Robolectric only records killProcess
        // Closing finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
