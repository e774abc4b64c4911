/*
 * Feeds a home-screen widget list. onDataSetChanged copies holidays from the static
 * MainActivity.homeFragment into items, and getCount and getViewAt read items by position. Each
 * row carries its own text as a click extra.
 */
package com.apps.calendarhin.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;

import java.util.ArrayList;
import java.util.List;

public class LoremViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private final List<String> items = new ArrayList<String>();
	private final Context context;

	public LoremViewsFactory(Context context, Intent intent) {
		this.context = context;
	}

	@Override
	public void onCreate() {
	}

	/** One row for each holiday of the month that the app shows, without the app's markers. */
	@Override
	public void onDataSetChanged() {
		items.clear();
		// With no home fragment or no month list loaded, the widget shows no rows.
		if (MainActivity.homeFragment != null && MainActivity.homeFragment.holidayOfTheMonth != null) {
			for (String holiday : MainActivity.homeFragment.holidayOfTheMonth) {
				// "Mon dd : value", the value's entries split by "#"; a day only marked (e.g. "^!") has no holiday
				String[] day = holiday.split(" : ", 2);
				// Every entry must contain " : " or day[1] throws. "^!होली##" becomes "होली#" and
				// then "होली"; "a#b" becomes "a, b"; a day left only with markers is dropped.
				String names = day[1].replace("^!", "").replace("^~", "").replace("~!", "")
						.replaceAll("#+", "#").replaceAll("^#|#$", "").replace("#", ", ");
				if (names.trim().length() > 0) {
					items.add(day[0] + " : " + names);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
		row.setTextViewText(R.id.widget_row_text, items.get(position));
		Intent fillInIntent = new Intent();
		fillInIntent.putExtra(WidgetProvider.EXTRA_WORD, items.get(position));
		row.setOnClickFillInIntent(R.id.widget_row_text, fillInIntent);
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which hasStableIds reports as stable.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
