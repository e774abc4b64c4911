/*
 * Briefly opened from a widget list click: shows the clicked item's word extra as a long toast, or
 * a fallback text, then finishes immediately.
 */
package com.apps.calendarhin.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.apps.calendarhin.utils.Utility;

public class LoremActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String word = getIntent().getStringExtra(WidgetProvider.EXTRA_WORD);

        if (word == null) {
            word = "There are no holidays to show :( !";
        }

        Utility.makeTextUtil(this, word, Toast.LENGTH_LONG);
        finish();
    }
}
