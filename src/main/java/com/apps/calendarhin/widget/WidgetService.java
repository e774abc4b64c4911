/*
 * Supplies widget list rows through a LoremViewsFactory built from the application context and the
 * request intent.
 */
package com.apps.calendarhin.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new LoremViewsFactory(getApplicationContext(), intent);
	}

}
