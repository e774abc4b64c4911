/*
 * Builds each widget instance's views. The R.id.words list is backed by WidgetService, and its row
 * clicks use a template that opens LoremActivity. The refref and upcoming_text views open
 * MainActivity, and the header gets underlined large HTML text. onReceive handles only the custom
 * SYNC_CLICKED action: it rebinds refref to broadcast that action back to this provider for all
 * instances, then defers to the base class for standard widget broadcasts.
 */
package com.apps.calendarhin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.RemoteViews;

import com.apps.calendarhin.MainActivity;
import com.apps.calendarhin.R;

public class WidgetProvider extends AppWidgetProvider {

	public static String EXTRA_WORD = "";
	private static final String SYNC_CLICKED    = "automaticWidgetSyncButtonClick";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; ++i) {

			/** Add Click Listener and Updated Widgets */
			Intent svcIntent = new Intent(context, WidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Intent equality ignores extras, so embedding the intent's own URI as its data keeps
			// each widget id's adapter intent distinct.
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews widget = new RemoteViews(context.getPackageName(),R.layout.widget);
			widget.setRemoteAdapter(appWidgetIds[i], R.id.words, svcIntent);
			Intent clickIntent = new Intent(context, LoremActivity.class);
			// Each row's fill-in intent is merged into this template, so LoremActivity receives
			// that row's extras.
			PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			widget.setPendingIntentTemplate(R.id.words, clickPI);
			clickIntent = new Intent(context, MainActivity.class);
			clickPI = PendingIntent.getActivity(context, 0, clickIntent, 0);
			widget.setOnClickPendingIntent(R.id.refref, clickPI);
			clickIntent = new Intent(context, MainActivity.class);
			clickPI = PendingIntent.getActivity(context, 0, clickIntent, 0);
			widget.setOnClickPendingIntent(R.id.upcoming_text, clickPI);
			widget.setTextViewText(R.id.upcoming_text, Html.fromHtml("<big><u>~ \u0939\u0949\u0932\u093f\u0921\u0947" +
					" \u0915\u0948\u0932\u0947\u0902\u0921\u0930 ~</font></u></big>"));
			appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context mContext, Intent intent) {
		// This replaces the MainActivity click set in onUpdate with a broadcast back to this
		// provider, for every instance of the widget.
		if (SYNC_CLICKED.equals(intent.getAction())) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(mContext);
			RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.widget);
			ComponentName comp = new ComponentName(mContext, WidgetProvider.class);
			view.setOnClickPendingIntent(R.id.refref, getPendingSelfIntent(mContext, SYNC_CLICKED));
			mgr.updateAppWidget(comp, view);
		}
		super.onReceive(mContext, intent);
	}

	/**
	 * Request code 0 and flags 0, so repeated calls with the same action match the same
	 * PendingIntent.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
