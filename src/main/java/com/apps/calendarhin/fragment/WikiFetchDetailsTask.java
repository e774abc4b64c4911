/*
 * Fetches a description for each holiday query on a background thread and appends them to a
 * TextView as HTML. A query that the local dictionary already answers is used directly. Otherwise
 * each comma-separated part of the query yields a group of shorter word-prefix candidates, and
 * each candidate is submitted to a three-thread pool that tries the dictionary and then the Hindi
 * Wikipedia extracts API. doInBackground then waits on each group in turn, keeps the first useful
 * extract per group, and fills the response map that onPostExecute renders on the UI thread.
 */
package com.apps.calendarhin.fragment;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.apps.calendarhin.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WikiFetchDetailsTask extends AsyncTask<String, Void, String> {
    private boolean fromVrat;
    private int size;
    private List<String> queries;
    private TextView tv;

    public WikiFetchDetailsTask(List<String> queries, TextView tv, int fontSize, boolean fromVrat) {
        this.queries = queries;
        this.tv = tv;
        this.size = fontSize;
        this.fromVrat = fromVrat;
    }

    /**
     * Returns the index just past the first " day", or -1 when absent; for example, "mothers day
     * special" gives 7 + 4 = 11, which cuts the part to "mothers day".
     */
    private int getIndexForQuery(String q) {
        int index;
        if (q.contains(" day")) {
            index = q.indexOf(" day") + " day".length();
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Written only on the background thread in doInBackground and read in onPostExecute; the
     * pooled callables never touch it.
     */
    final Map<String, String> response = new HashMap<>();
    ExecutorService threadPool = Executors.newFixedThreadPool(3);

    protected String doInBackground(String... params) {
        final Map<String, List<List<QueryF>>> futureMap = new HashMap<>();
        for (String q : queries) {
            // Keys stored in response are the trimmed, translated forms of the queries.
            q = Constants.translateQuery(q.trim());
            String res;
            // A dictionary answer longer than one character is used as is, and no candidates are
            // submitted for that query.
            if ((res = Constants.getDetailsFromDictionary(q)) != null && res.length() > 1) {
                response.put(q, res);
            } else {
                List<List<String>> allPossibleQueryTexts = getAllPossibleQueryTexts(q);
                List<List<QueryF>> allResults = new ArrayList<List<QueryF>>();
                for (List<String> queryOfASingleQ : allPossibleQueryTexts) {
                    List<QueryF> results = new ArrayList<QueryF>();
                    for (final String candidateQuery : queryOfASingleQ) {
                        // All candidates are submitted before any result is awaited, so up to
                        // three lookups run at once.
                        Future<String> fut = threadPool.submit(new Callable<String>() {
                            public String call() {
                                String ret = Constants.getDetailsFromDictionary(candidateQuery);
                                try {
                                    if (ret == null || ret.length() == 0) {
                                        JSONObject json = readJsonFromUrl("https://hi.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro=&explaintext=&titles=" + URLEncoder.encode(candidateQuery));
                                        JSONObject child = json.getJSONObject("query").getJSONObject("pages");
                                        String id = "";
                                        // Only the first page id in the response is read; when it
                                        // is "-1", ret keeps the dictionary value it already had.
                                        for (Iterator<String> keys = child.keys(); keys.hasNext(); ) {
                                            id = keys.next();
                                            break;
                                        }
                                        if (!id.equals("-1")) {
                                            ret = child.getJSONObject(id).getString("extract");
                                        }
                                    }
                                } catch (Exception e) {

                                }

                                return ret;
                            }
                        });
                        results.add(new QueryF(candidateQuery, fut));
                    }
                    allResults.add(results);
                }
                futureMap.put(q, allResults);
            }
        }

        // Within a group, candidates are awaited in their stored order, each for up to 4 seconds.
        // The first extract longer than one character ends the group, and lastQuery is the
        // candidate that produced it, which becomes the bold label.
        for (Map.Entry<String, List<List<QueryF>>> queryEntry : futureMap.entrySet()) {
            StringBuilder singleCatResp = new StringBuilder();
            String lastQuery = "";
            String extract = "";
            List<List<QueryF>> candidateGroups = queryEntry.getValue();
            String cat = queryEntry.getKey();
            try {
                for (List<QueryF> candidates : candidateGroups) {
                    extract = "";
                    for (QueryF candidate : candidates) {
                        lastQuery = candidate.query;
                        // a lookup that fails or times out leaves the other candidates and groups to run
                        try {
                            extract = candidate.future.get(4000, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (extract != null && extract.length() > 1) {
                            break;
                        }
                    }
                    if (extract != null && extract.length() > 0) {
                        singleCatResp.append("<br/>").append("<b>").append(lastQuery);
                        singleCatResp.append(":</b>").append(extract).append("<br/>");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every submitted query gets an entry, possibly an empty string; onPostExecute skips
            // empty entries in the non-vrat mode.
            response.put(cat, singleCatResp.toString());
        }
        // Stops new submissions once all waits are done; lookups still running are not
        // interrupted.
        threadPool.shutdown();
        return null;
    }

    /**
     * Produces one candidate group per comma-separated part, longest prefix first. Text from the
     * first occurrence of a fixed marker word onward is discarded before the split.
     */
    private List<List<String>> getAllPossibleQueryTexts(String q) {
        List<List<String>> queries = new ArrayList<>();

        q = q.trim();
        if (q.contains("\u0915\u0947\u0935\u0932")) {
            q = q.substring(0, q.indexOf("\u0915\u0947\u0935\u0932"));
        }
        String[] parts = q.split(",");
        for (String part : parts) {
            part = part.trim();
            // the second candidate falls back to the whole trimmed part when it has fewer than three words
            String s = part;
            int end;
            if ((end = getIndexForQuery(part.toLowerCase())) != -1) {
                part = part.substring(0, end);
            }
            List<String> group = new ArrayList<String>();
            String init = "";
            int k = 0;
            String f, t;
            f = t = init;
            // init grows by one word per pass, so f gets the first word, s the first two and t the
            // first three, each with a trailing space. For "a b c d", the candidates are "a ", "a
            // b " and "a b c "; for "a b", f is "a ", s is the whole part and t stays empty.
            for (String str : part.split(" ")) {
                if (k == 1) {
                    f = init;
                }
                if (k == 2) {
                    s = init;
                }
                if (k == 3) {
                    t = init;
                }
                init += str + " ";
                k++;
                if (k > 3) {
                    break;
                }
            }
            String ft = Constants.translateQuery(f);
            String st = Constants.translateQuery(s);
            String tt = Constants.translateQuery(t);

            // Each candidate is added only if its translation is longer than one character, so an
            // unset, empty candidate is dropped.
            if (tt.length() > 1) group.add(tt);
            if (st.length() > 1) group.add(st);
            if (ft.length() > 1) group.add(ft);
            queries.add(group);
        }

        return queries;
    }

    @Override
    protected void onPostExecute(String result) {

        // Appends to the TextView's existing text at fontSize + 2.
        tv.setTextSize(size + 2);
        StringBuilder res = new StringBuilder();
        boolean noResponse = true;
        if (fromVrat) {
            // In vrat mode, descriptions appear in the order of the given queries; only queries
            // found as keys in response appear, and an empty description still counts.
            for (String q : queries) {
                if (response.containsKey(q)) {
                    String desc = response.get(q);
                    res.append("<b>" + q);
                    res.append(" : </b><br/>");
                    res.append(desc).append("<br /><br />");
                    noResponse = false;
                }
            }
        } else {
            // Otherwise entries appear in HashMap iteration order, which is unspecified, and empty
            // descriptions are skipped.
            for (Map.Entry<String, String> entryQ : response.entrySet()) {
                if (entryQ.getValue().length() > 0) {
                    String desc = entryQ.getValue();
                    res.append("<b>" + entryQ.getKey());
                    res.append(" : </b><br/>");
                    res.append(desc).append("<br /><br />");
                    noResponse = false;
                }
            }

        }

        if (noResponse) {
            // A fixed notice is shown when no description was appended.
            res.append("<b> \u0935\u093f\u0935\u0930\u0923 \u0909\u092a\u0932\u092c\u094d\u0927 \u0928\u0939\u0940\u0902 \u0939\u0948\u0902 <b>");
        }

        tv.append(Html.fromHtml(res.toString()));
    }


    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        // Reads one char at a time until the reader reports end of stream (-1).
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    public static JSONObject readJsonFromUrl(String url) throws Exception {
        URLConnection urlConnection = new URL(url).openConnection();
        // Allows 2 seconds to connect and 4 seconds per read; a timeout or a parse failure is
        // thrown to the calling callable, which swallows it.
        urlConnection.setConnectTimeout(2000);
        urlConnection.setReadTimeout(4000);
        InputStream is = urlConnection.getInputStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            return new JSONObject(jsonText);
        } finally {
            is.close();
        }
    }

    /**
     * Keeps each candidate text paired with its pending lookup, so the label printed is the
     * candidate that actually answered.
     */
    class QueryF {
        String query;
        Future<String> future;

        QueryF(String query, Future<String> future) {
            this.query = query;
            this.future = future;
        }
    }
}
