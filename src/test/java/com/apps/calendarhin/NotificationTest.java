package com.apps.calendarhin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
    private static final String ACTION = "com.apps.calendarhin.NOTIFICATION";
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        byte[] small = png(2), large = png(6);
        byte[] page = "<html><body><p>Pehla para</p><p>Doosra para</p></body></html>".getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/s.png") ? small : path.equals("/l.png") ? large : page;
            exchange.getResponseHeaders().set("Content-Type", body == page ? "text/html; charset=UTF-8" : "image/png");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] png(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds (background work runs on real threads), at most 15 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private NotificationActivity screen(String body) {
        Intent intent = new Intent(ACTION).putExtra("title", "Holi").putExtra("body", body)
                .putExtra("imageS", base + "s.png").putExtra("imageL", base + "l.png");
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void messageBecomesNotificationThatOpensTheScreen() throws Exception {
        Intent message = new Intent().putExtra("title", "Holi").putExtra("body1", "Rang barse")
                .putExtra("body2", "Holi hai").putExtra("image1", base + "s.png").putExtra("image2", base + "l.png")
                .putExtra("click_action", ACTION);
        ServiceController<HolidayFirebaseMessagingService> service =
                Robolectric.buildService(HolidayFirebaseMessagingService.class, message).create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Holi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Rang barse", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(6, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ACTION, open.getAction());
        assertEquals(NotificationActivity.class.getName(),
                context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals("Holi|Holi hai|" + base + "s.png|" + base + "l.png", open.getStringExtra("title") + "|"
                + open.getStringExtra("body") + "|" + open.getStringExtra("imageS") + "|" + open.getStringExtra("imageL"));
    }

    @Test
    public void screenShowsTextBodyAndImagesSharesOpensAppAndCloses() throws Exception {
        NotificationActivity activity = screen("Rang <b>barse</b>");
        ImageView top = activity.findViewById(R.id.notificationTop), big = activity.findViewById(R.id.notificationImage);
        await(() -> top.getDrawable() != null && big.getDrawable() != null);
        assertEquals(6, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        assertEquals("Holi", ((TextView) activity.findViewById(R.id.notification_detail)).getText().toString());
        assertEquals("Rang barse", ((TextView) activity.findViewById(R.id.notificationText)).getText().toString());

        activity.findViewById(R.id.notification_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        assertEquals("content://com.apps.calendarhin.fileprovider/images/imageHL.png", uri.toString());
        // Left open: closing a ParcelFileDescriptor needs --add-opens java.base/java.io=ALL-UNNAMED on Java 17.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertEquals(activity.findViewById(android.R.id.content).getWidth(), BitmapFactory.decodeStream(in).getWidth());

        activity.findViewById(R.id.holiday_app).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.notification_close).performClick(); // Robolectric only records killProcess
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void screenFetchesALinkedBody() throws Exception {
        TextView body = screen(base + "page").findViewById(R.id.notificationText);
        await(() -> body.getText().length() > 0);
        String text = body.getText().toString();
        assertTrue(text, text.startsWith("Pehla para\nDoosra para\n") && text.contains(base + "page"));
    }
}
