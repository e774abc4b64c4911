/*
 * Shows a notification's content on its own screen: the title, body and two image addresses come
 * from the launching intent's extras, and the text is rendered as HTML. When the body is a web
 * address, a background task fetches that page and builds the body from its paragraphs. Image
 * downloads also run in the background. Buttons share a screenshot of the content view through a
 * FileProvider URI, close the screen and end the process, or open MainActivity. All text sizes
 * come from getTextSize, which scales the static fontSize by the tablet flag and the horizontal
 * screen density.
 */
package com.apps.calendarhin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.calendarhin.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NotificationActivity extends AppCompatActivity {

    public AdView adView = null;
    /**
     * Base size fed to getTextSize; it is static, so every instance and every static caller
     * passing it sees the same value.
     */
    public static int fontSize = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // The extras must be present; the image keys may be missing or empty, and the checks below
        // skip those images.
        Bundle bundle = getIntent().getExtras();
        String title = (String) bundle.get("title");
        String data = (String) bundle.get("body");
        String imageUrl = (String) bundle.get("imageS");
        String imageUrlL = (String) bundle.get("imageL");
        TextView txtTitle = findViewById(R.id.notification_detail);
        ImageView close = findViewById(R.id.notification_close);
        final ImageView share = findViewById(R.id.notification_share);
        ImageView holidayApp = findViewById(R.id.holiday_app);
        TextView details = findViewById(R.id.notificationText);
        ImageView imageView = findViewById(R.id.notificationImage);

        ImageView imageHead = findViewById(R.id.notificationTop);
        // The large image goes into the main image view and the small one into the header.
        // THREAD_POOL_EXECUTOR lets both downloads run in parallel instead of queuing on
        // AsyncTask's serial default executor.
        if (imageUrlL != null && imageUrlL.length() > 0) {
            SetNotificationImageBitmapTask setImageTask = new SetNotificationImageBitmapTask(imageView, imageUrlL);
            setImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        txtTitle.setTextColor(Color.parseColor("#ffffff"));
        // The title is two units above the body size, e.g. 23 when getTextSize returns 21.
        txtTitle.setTextSize(getTextSize() + 2);
        txtTitle.setText(Html.fromHtml(title));

        if (imageUrl != null && imageUrl.length() > 0) {
            SetNotificationImageBitmapTask setImageTask = new SetNotificationImageBitmapTask(imageHead, imageUrl);
            setImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With no small image, the header shows the launcher icon as its background.
            imageHead.setBackgroundResource(R.drawable.ic_launcher);
        }
        details.setTextColor(Color.parseColor("#00FF7F"));
        details.setTextSize(getTextSize());
        // setBody either renders the text at once or fills it in later from a fetched page.
        // LinkMovementMethod makes the anchors in either result clickable.
        setBody(details, data);
        details.setMovementMethod(LinkMovementMethod.getInstance());
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drawing cache of the content view is copied into a new bitmap, so the image
                // survives disabling the cache on the next line.
                View v1 = getWindow().getDecorView().findViewById(android.R.id.content);

                v1.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(v1.getDrawingCache());
                v1.setDrawingCacheEnabled(false);

                try {

                    /* Write the screenshot as a PNG into the cache directory. */
                    File cDir = NotificationActivity.this.getApplicationContext().getCacheDir();
                    File appTempDir = new File(cDir, "images");
                    appTempDir.mkdirs();

                    // The file name is fixed, so each share overwrites the previous screenshot.
                    FileOutputStream out = new FileOutputStream(appTempDir + "/imageHL.png");
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // no new screenshot: share nothing rather than a missing or older image
                    return;
                }

                // This rebuilds the path written above. FileProvider maps it to a content URI only
                // if the authority matches a provider that covers this cache folder.
                File cDir = getApplicationContext().getCacheDir();
                File appTempDir = new File(cDir, "images");
                File imagePath = new File(appTempDir, "imageHL.png");

                Uri imageUri1 = FileProvider
                        .getUriForFile(getApplicationContext(), "com.apps.calendarhin.fileprovider", imagePath);

                if (null != imageUri1) {

                    Intent shareIntent1 = new Intent();
                    shareIntent1.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI without storage
                    // access of its own.
                    shareIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent1.setDataAndType(imageUri1, getContentResolver().getType(imageUri1));
                    shareIntent1.putExtra(Intent.EXTRA_STREAM, imageUri1);
                    String shareBody = "Download hindi holiday calendar app from https://play.google.com/store/apps/details?id=com.apps.calendarhin";
                    shareIntent1.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent1, "Choose an app"));

                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After finishing, the app's own process is killed, so nothing else of the app
                // keeps running.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        holidayApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });


        try {
            adView = findViewById(R.id.adView1);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

            adView.loadAd(adRequest);
            // Visibility follows the ad's state: visible when it loads or opens, gone when it
            // fails, so no empty banner space remains.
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
            // Any failure in finding or loading the ad view is only logged, and the rest of the
            // screen still works.
            e.printStackTrace();
        }


    }

    /**
     * Downloads one image off the main thread and sets it on the given view. The view and address
     * come through the constructor, so doInBackground ignores its varargs.
     */
    private class SetNotificationImageBitmapTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView = null;
        private String url = null;

        public SetNotificationImageBitmapTask(ImageView image, String url) {
            this.imageView = image;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                // Any exception leaves the bitmap null.
                bitmap = Utility.getBitmapfromUrl(url);
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap clears the view's image.
            imageView.setImageBitmap(bitmap);
        }
    }

    private void setBody(TextView textView, String bodyUrl) {

        if (null != bodyUrl && bodyUrl.length() > 0) {

            if (bodyUrl.startsWith("http") || bodyUrl.startsWith("www")) {
                SetNotificationBodyTask task = new SetNotificationBodyTask(textView, bodyUrl);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                textView.setText(Html.fromHtml(bodyUrl));

            }
        }


    }

    /**
     * Fetches a page in the background and returns HTML made of its first paragraphs, followed by
     * a link.
     */
    private class SetNotificationBodyTask extends AsyncTask<String, Void, String> {
        private TextView textView;
        private String url;

        public SetNotificationBodyTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected String doInBackground(String... strings) {
            Document doc = null;
            String body = "";
            String urlWeb = url;
            try {

                String urlN = url.split("qqq")[0];
                if (url.split("qqq").length > 1) {
                    urlWeb = url.split("qqq")[1];
                }

                // sendRequest returns null on failure; select then throws into the catch, and only
                // the link line is shown.
                doc = sendRequest(urlN);

                Elements elements = doc.select("p");

                // Pages without p elements fall back to pre blocks.
                if (elements.size() == 0) {
                    elements = doc.select("pre");
                }
                int i = 0;
                for (Element element : elements) {

                    // The loop breaks only once i exceeds 10, so indexes 0 to 10 are used: at most
                    // 11 elements, each followed by <br>.
                    if (i > 10) {
                        break;
                    }
                    body = body + element.text() + "<br>";
                    i++;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // The link is appended even after a failed fetch, so the reader can always reach the
            // page.
            body += "<br> Click here for detail info <a href=" + urlWeb + ">" + urlWeb + "</a>";

            return body;
        }

        // Fetches the page without automatic redirects and follows a 301 manually.
        private Document sendRequest(String s) {

            Document doc = null;
            try {
                Connection conn = Jsoup
                        .connect(s);
                // The download is capped at 100000 bytes, and the request waits at most 8 seconds.
                conn.maxBodySize(100000);
                conn.timeout(8000);
                // Automatic redirects are off, so the 301 check below sees the redirect response
                // itself.
                conn.request().followRedirects(false);
                // The address is parsed and rebuilt from its components. A string that does not
                // parse as a URI throws and ends with a null document.
                URI original = new URI(s);
                URI uri = new URI(
                        original.getScheme(),
                        original.getUserInfo(),
                        original.getHost(),
                        original.getPort(),
                        original.getPath(),
                        original.getQuery(),
                        original.getFragment()
                );
                doc = conn.url(uri.toURL()).get();

                int status = conn.response().statusCode();
                // Only status 301 is followed, by a fresh recursive call on the Location header.
                // Other statuses keep the document from this request.
                if (status == 301) {
                    String location = conn.response().header("Location");
                    if (null != location) {
                        doc = sendRequest(location);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return doc;
        }

        @Override
        protected void onPostExecute(String s) {
            // The fetched HTML, or just the link line, replaces the view's text.
            textView.setText(Html.fromHtml(s));
        }
    }

    public int getTextSize() {
        // Uses this activity as the context, with the shared base size.
        return getTextSize(this, fontSize);
    }

    /**
     * Phones start at fontSize+5 and tablets at fontSize*2. On phones, widthScaling is xdpi/280
     * and shrinks the size only when it is at most 1, with a floor of 11. For example, fontSize 16
     * at xdpi 210 gives 21*0.75=15.75, truncated to 15. At xdpi 320 the factor is above 1, so the
     * size stays 21. Tablets keep a factor of 1 and are left unchanged apart from the floor. If
     * the resource lookup throws, the factor stays 1.
     */
    public static int getTextSize(Context context, int fontSize) {
        int hinduFontSize = fontSize + 5;
        float xdpi;
        double widthScaling = 1;
        try {
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                hinduFontSize = fontSize * 2;
            } else {
                xdpi = getScreenXdpi(context);
                // A non-positive xdpi, such as the -1 fallback, leaves the factor at 1.
                if (xdpi > 0.f) {
                    widthScaling = ((double) xdpi) / 280;
                }
            }
        } catch (Exception e) {

        }

        // Scale down for narrow screens, never below 11.
        if (widthScaling > 0 && widthScaling <= 1) {
            // The int cast truncates the product rather than rounding it.
            hinduFontSize = (int) (hinduFontSize * widthScaling);
            if (hinduFontSize <= 11) {
                hinduFontSize = 11;
            }
        }

        return hinduFontSize;
    }

    /**
     * Returns the default display's physical pixels per inch along the horizontal axis, or -1
     * otherwise.
     */
    public static float getScreenXdpi(Context context) {

        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float xdpi = displayMetrics.xdpi;
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            return xdpi;
        }

        return -1;

    }

    /**
     * A standalone run of the static sendRequest on one fixed page. The break at i > 5 prints the
     * text of at most six p elements, joined by <br>.
     */
    public static void main(String args[]) {
        String body = "";
        try {
            Document doc = sendRequest("https://www.jagran.com/politics/national-military-preparations-may-become-hurt-of-politics-over-rafale-chief-of-air-force-expresses-concern-18765083.html?src=p1");

            Elements elements = doc.select("p");

            int i = 0;
            for (Element element : elements) {

                if (i > 5) {
                    break;
                }
                body = body + element.text() + "<br>";
                i++;
            }
            System.out.println(body);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    // Fetches the page without automatic redirects and follows a 301 manually.
    private static Document sendRequest(String s) {

        // This works like the task's fetcher, but with a 90000-byte cap and a 5-second timeout. A
        // 301 is followed by calling this static method again; any failure returns null.
        Document doc = null;
        try {
            Connection conn = Jsoup
                    .connect(s);
            conn.maxBodySize(90000);
            conn.timeout(5000);
            conn.request().followRedirects(false);
            URI original = new URI(s);
            URI uri = new URI(
                    original.getScheme(),
                    original.getUserInfo(),
                    original.getHost(),
                    original.getPort(),
                    original.getPath(),
                    original.getQuery(),
                    original.getFragment()
            );
            doc = conn.url(uri.toURL()).get();

            int status = conn.response().statusCode();
            if (status == 301) {
                String location = conn.response().header("Location");
                if (null != location) {
                    doc = sendRequest(location);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return doc;
    }


}
