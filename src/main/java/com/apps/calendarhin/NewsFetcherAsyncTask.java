/*
 * Downloads RSS headlines off the UI thread and rebuilds a TableLayout of clickable rows, each
 * opening its link in a WebView dialog. doInBackground picks feeds from the type label, collects
 * entries through getRssString, and joins the headline part and the release-date part into one
 * string with "mmmm" between them; onPostExecute splits that string back apart and hands the
 * pieces to populateReleaseDates and populateNewsOrCinema. Entries are separated by "###", the
 * link follows "uuuu", and release-date entries carry their date after "----". The table, type and
 * context given to the constructor are shared by every step.
 */
package com.apps.calendarhin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.calendarhin.fragment.HomeFragment;
import com.apps.calendarhin.utils.CinemaFragment;
import com.apps.calendarhin.utils.NewsFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsFetcherAsyncTask extends AsyncTask<String, String, String>
{
	/**
	 * Rebuilt from scratch on each onPostExecute; only the UI-thread methods add rows to it.
	 */
	TableLayout	table		= null;
	/**
	 * Compared with equals, so a null type matches none of the labels and takes the non-news paths
	 * for feeds, links and the fragment refresh.
	 */
	String		type		= null;
	Context		context		= null;

	public NewsFetcherAsyncTask(TableLayout table, String type, Context context)
	{
		this.table = table;
		this.type = type;
		this.context = context;
	}

	@Override
	protected void onPostExecute(String news)
	{

		// A blank result leaves the existing rows untouched.
		if (StringUtil.isBlank(news))
			return;

		news = news.replaceAll(Pattern.quote("&amp;#039;"), "");
		// Cleared before adding so repeated runs do not stack duplicate rows.
		table.removeAllViews();

		// Trailing empty pieces are dropped by split, so "a###b###" gives two headlines; the error
		// message from doInBackground has no "###" and shows as a single row.
		String[] topNews = news.split("mmmm")[0].split("###");
		String[] cinema = null;
		try
		{
			// Index 1 is missing when the result has no "mmmm", or when the release-date part is
			// empty and split drops it; the exception is swallowed and cinema stays null.
			if (!StringUtil.isBlank(news.split("mmmm")[1]))
				cinema = news.split("mmmm")[1].split("###");
		} catch (Exception e)
		{
		}

		// The ad is made visible only when more than two headlines arrived.
		if (topNews.length > 2)
		{
			try
			{
				if (HomeFragment.adView != null)
					HomeFragment.adView.setVisibility(View.VISIBLE);
			} catch (Exception e)
			{
			}
		}

		// Release dates are shown only for non-news types and only with at least two entries.
		if (!(cinema == null) && cinema.length > 1)
		{
			if (!"News".equals(this.type) && !"ट्रेंडिंग खबरें".equals(this.type))
			{
				try
				{
					populateReleaseDates(cinema);
				} catch (Exception e)
				{
				}

			}
		}

		// Counts from 1 so populateNewsOrCinema receives a 1-based position for its parity check.
		int i = 0;

		for (String news1 : topNews)
		{
			i++;
			populateNewsOrCinema(i, news1);
		}

		try
		{
			// Refreshes the fragment matching the type; any failure here is ignored.
			if ("News".equals(this.type) || "ट्रेंडिंग खबरें".equals(this.type))
			{
				NewsFragment.newInstance(3).refreshNews();

			} else
			{
				CinemaFragment.newInstance(2).refreshCinema();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Adds a clickable heading for the full release-date page, then walks the entries from last to
	 * first, skipping undated, site-titled or past entries, and groups the remaining names under
	 * date headings, two names per row.
	 */
	private void populateReleaseDates(String[] cinema)
	{
		TableRow tblRow = new TableRow(this.context);
		TextView heading = new TextView(context);
		tblRow.addView(heading, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		heading.setClickable(true);
		heading.setPadding(3, 0, 0, 10);
		heading.setTextSize(HomeFragment.fontSize + 1);

		if ("ट्रेंडिंग खबरें".equals(type) || "बॉलीवुड खबरें".equals(type))
			heading.setTextSize(HomeFragment.fontSize + 2);

		heading.setTypeface(HomeFragment.typeface);
		// HomeFragment.theme must be non-null, since equals is called on it.
		if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name()))
			heading.setText(Html.fromHtml("<font color='#FFFFFF'><big>&sect; </font><font color='#FFFFFF'>  बॉलीवुड: मूवी रिलीज़ डेट्स और ट्रेंडिंग न्यूज़ (यहाँ क्लिक करें)</font></big>"));
		else
			heading.setText(Html.fromHtml("<font color='#000000'><big>&sect; </font><font color='#000000'>  बॉलीवुड: मूवी रिलीज़ डेट्स और ट्रेंडिंग न्यूज़ (यहाँ क्लिक करें)</font></big>"));
		heading.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("बंद करने के लिए Back बटन पर क्लिक करें !");

				WebView webView = new WebView(context);
				webView.loadUrl("http://www.bollywoodhungama.com/movie-release-dates/");
				webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						view.loadUrl(url);
						return true;
					}
				});

				builder.setView(webView);
				builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		table.addView(tblRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

		// Holds the current time while parsed dates fall at midnight, so an entry dated today
		// counts as past and is skipped.
		Date date = new Date();
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		tblRow = new TableRow(this.context);
		TableRow dateRow = new TableRow(this.context);
		LinearLayout movieNameLayout = new LinearLayout(this.context);

		// toDisplay counts shown names, j counts names under the current date, dateCount counts
		// date headings.
		int i = 0, toDisplay = 0, j = 0, dateCount = 0;
		String oldDate = "";

		for (i = cinema.length - 1; i >= 0; i--)
		{
			if (toDisplay > 35)
				break;
			String movieDetail = cinema[i];
			String movieName = movieDetail.split("----")[0];
			// An entry without "----" has no date part, so it cannot be grouped and is skipped.
			if (movieName.contains("BollywoodHungama") || !movieDetail.contains("----"))
				continue;
			// The date sits between "----" and "uuuu"; for "Name----DDuuuuL" this gives "DD".
			String displayDate = movieDetail.split("----")[1].split("uuuu")[0];
			try
			{
				// A date that fails to parse raises ParseException, which is ignored, so that
				// entry is still shown.
				if (formatter.parse(displayDate).before(date))
					continue;
			} catch (ParseException e1)
			{
			}
			toDisplay++;
			j++;

			String movieFullDetailUrl = "http://www.bollywoodhungama.com/movie-release-dates/";
			// A link after "uuuu" replaces the general release-date page for this name.
			if (movieDetail.split("----")[1].split("uuuu").length > 1)
				movieFullDetailUrl = movieDetail.split("----")[1].split("uuuu")[1];

			// Grouping relies on equal dates being adjacent; a date that reappears later gets a
			// second heading.
			if (!displayDate.equals(oldDate))
			{
				oldDate = displayDate;
				// Flushes the previous date's pending names before its heading is replaced.
				if (movieNameLayout.getChildCount() > 0)
				{
					dateRow = new TableRow(this.context);
					dateRow.addView(movieNameLayout);
					table.addView(dateRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
					movieNameLayout = new LinearLayout(this.context);
				}
				// at most three release dates are shown
				if (++dateCount > 3)
					break;
				else
					j = 0;
				heading = new TextView(context);
				heading.setTextSize(HomeFragment.fontSize);

				if ("ट्रेंडिंग खबरें".equals(type) || "बॉलीवुड खबरें".equals(type))
					heading.setTextSize(HomeFragment.fontSize + 1);

				if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name()))
					heading.setText(Html.fromHtml("<b><u><font color='#FFFFFF'> रिलीज़ डेट  :  " + displayDate + " </font></u></b>"));
				else
					heading.setText(Html.fromHtml("<b><u><font color='#000000'> रिलीज़ डेट  :  " + displayDate + ": </font></u></b>"));
				tblRow.addView(heading);
				table.addView(tblRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				// A fresh row is needed because a view can belong to only one parent.
				tblRow = new TableRow(this.context);
			}

			// Copied into a final local so the click listener can capture it.
			final String url = movieFullDetailUrl;
			heading = new TextView(context);
			heading.setPadding(10, 0, 0, 0);
			// Names collect in this horizontal layout until a flush turns it into a table row.
			movieNameLayout.addView(heading);
			// j restarts at 0 under each new date, so the flush check fires on its second, fourth,
			// and later even-count names.
			if ((toDisplay % 2) == 0)
			{
				if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name()))
					heading.setText(Html.fromHtml("<u><font color='#FFFFFF'><b>" + movieName + " </b></font></u>"));
				else
					heading.setText(Html.fromHtml("<u><font color='#000000'><b>" + movieName + " </b></font></u>"));
			} else if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name()))
				heading.setText(Html.fromHtml("<u><font color='#FFFFFF'><b>" + movieName + " </b></font></u>"));
			else
				heading.setText(Html.fromHtml("<u><font color='#000000'><b>" + movieName + " </b></font></u>"));

			heading.setTextSize(HomeFragment.fontSize + 1);
			if ("ट्रेंडिंग खबरें".equals(type) || "बॉलीवुड खबरें".equals(type))
				heading.setTextSize(HomeFragment.fontSize + 2);
			heading.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Loading. Please wait...");

					WebView webView = new WebView(context);
					webView.loadUrl(url);
					// Loading each navigated URL inside the same view keeps browsing within the
					// dialog instead of handing it to another app.
					webView.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							view.loadUrl(url);
							return true;
						}
					});
					builder.setView(webView);
					builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			// two movie names per row
			if ((j % 2) == 1 || toDisplay == 35 || i == 0)
			{
				if (movieNameLayout.getChildCount() > 0)
				{
					dateRow = new TableRow(this.context);
					dateRow.addView(movieNameLayout);
					table.addView(dateRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
					movieNameLayout = new LinearLayout(this.context);
				}
			}
		}
		// Appends whatever names remain after the loop ends or breaks.
		dateRow = new TableRow(this.context);
		dateRow.addView(movieNameLayout);
		table.addView(dateRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds one clickable row showing the text before "uuuu"; j is the headline's 1-based position.
	 */
	private void populateNewsOrCinema(int j, String news1)
	{
		TableRow tblRow = new TableRow(this.context);
		TextView heading = new TextView(context);
		tblRow.addView(heading, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		heading.setClickable(true);
		heading.setPadding(3, 0, 0, 13);
		heading.setTextSize(HomeFragment.fontSize);

		if ("ट्रेंडिंग खबरें".equals(type) || "बॉलीवुड खबरें".equals(type))
			heading.setTextSize(HomeFragment.fontSize + 3);

		if ((j % 2) == 0)
		{
			if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name()))
				heading.setText(Html.fromHtml("<big><font color='#CCFF99'>&sect;  </font><font color='#FFFFFF'>" + news1.split("uuuu")[0] + "</font></big>"));
			else
				heading.setText(Html.fromHtml("<big><font color='#037d50'>&sect;  </font>  <font color='#000000'>" + news1.split("uuuu")[0] + "</font></big>"));
		} else if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name()))
			heading.setText(Html.fromHtml("<big><font color='#CCFF99'>&sect;  </font><font color='#FFFFFF'>" + news1.split("uuuu")[0] + "</font></big>"));
		else
			heading.setText(Html.fromHtml("<big><font color='#037d50'>&sect;  </font><font color='#000000'>" + news1.split("uuuu")[0] + "</font></big>"));
		heading.setClickable(true);

		// The fallback link depends on type and is replaced only when the entry splits into
		// exactly two parts at "uuuu".
		String urlToOpenInWebview = "http:\\www.bollywoodhungama.com";
		if ("News".equals(type))
			urlToOpenInWebview = "http:\\www.bhaskar.com";
		if (news1.split("uuuu").length == 2)
			urlToOpenInWebview = news1.split("uuuu")[1];
		final String url = urlToOpenInWebview;
		heading.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("बंद करने के लिए Back बटन पर क्लिक करें !");

				WebView webView = new WebView(context);
				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						view.loadUrl(url);
						return true;
					}
				});
				builder.setView(webView);
				builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		table.addView(tblRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Chooses the headline feed from type, retries once if it is blank, always fetches the
	 * release-date feed, and returns the two joined by "mmmm", or an error message when no
	 * headlines came back.
	 */
	@Override
	protected String doInBackground(String... params)
	{
		String news = "";
		String cinema = "";

		try
		{
			String rssFeedUrl = "http://feeds.feedburner.com/ndtvkhabar-filmy";
			if ("News".equals(type) || "ट्रेंडिंग खबरें".equals(type))
			{
				rssFeedUrl = "http://feeds.feedburner.com/ndtvkhabar-latest";
			}
			String defaultLink = "http://www.bollywoodhungama.com";

			if ("News".equals(type) || "ट्रेंडिंग खबरें".equals(type))
			{
				defaultLink = "http://feeds.feedburner.com/ndtvkhabar-pramukh-khabrein";
			}
			// The fallback link is used for entries whose title has no link at the same position.
			news = getRssString(rssFeedUrl, defaultLink, false);

			// retry once, news types fall back to the main headlines feed
			if (StringUtil.isBlank(news))
			{
				if ("News".equals(type) || "ट्रेंडिंग खबरें".equals(type))
					rssFeedUrl = "http://feeds.feedburner.com/ndtvkhabar-pramukh-khabrein";
				news = getRssString(rssFeedUrl, defaultLink, false);
			}

			// Fetched for every type with isCinema set, though onPostExecute uses it only for
			// non-news types.
			cinema = getRssString("http://www.bollywoodhungama.com/rss/movie-release-date.xml", defaultLink, true);

			// Returned without "mmmm", so onPostExecute shows it as the only row and leaves cinema
			// null.
			if (StringUtil.isBlank(news))
				return "खबर लाने में असमर्थ, इंटरनेट कनेक्शन चेक करके पुनः प्रयास करे !";

		} catch (Exception e)
		{
		}

		// news and release dates are separated by "mmmm"
		return news + "mmmm" + cinema;
	}

	/**
	 * Fetches a feed and returns "title[----description]uuuulink###" entries, pairing each title
	 * with the link and description found at the same index in the document; any failure returns
	 * whatever was collected so far.
	 */
	private String getRssString(String url, String source, boolean isCinema)
	{
		String news = "";
		// The cinema feed gets a larger body limit and entry cap, 60000 bytes and 50 entries
		// instead of 30000 and 20.
		int maxBodySize = 30000;
		int maxSize = 20;
		if (isCinema)
		{
			maxBodySize = 60000;
			maxSize = 50;
		}

		try
		{
			// Four-second timeout, and redirects are not followed, so a redirect response is
			// parsed as it stands.
			Document doc = Jsoup.connect(url)
					.maxBodySize(maxBodySize)
					.timeout(4000)
					.followRedirects(false)
					.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36")
					.get();

			// i advances for every title, kept or skipped, so titles stay aligned with links and
			// descriptions by position.
			int i = 0;
			int count = 0;
			Elements headLines = doc.select("title");
			Elements links = doc.select("link");
			Elements desc = doc.select("description");

			// each entry is "title[----description]uuuulink###"
			for (Element headLine : headLines)
			{
				String sourceLink = source;
				if (links != null && links.size() > i)
					sourceLink = links.get(i).text();

				String headLineText = headLine.text();

				// Only cinema entries append the description, which populateReleaseDates reads as
				// the release date.
				if (isCinema && desc != null && desc.size() > i)
				{
					String description = desc.get(i).text();
					if (description != null && description.length() > 1)
						headLineText += "----" + description;
				}

				// Titles of one character or less, or containing any of the listed words, are
				// dropped and not counted.
				if (headLineText.length() > 1 && !(headLineText.contains("Watch") || headLineText.contains("Listen") || headLineText.contains("Logo") || headLineText.contains("NDTV") || headLineText.contains("News18")))

				{
					news += headLineText + "uuuu" + sourceLink + "###";
					count++;
					// Stops once the cap is reached, so at most maxSize entries are returned.
					if (count >= maxSize)
						break;
				}
				i++;
			}

		} catch (Exception e)
		{
		}
		return news;
	}
}
