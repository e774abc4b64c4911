package com.apps.calendarhin.custom_views;

import android.view.MotionEvent;
import android.view.View;

/*
 * Records whether the last touch moved sideways further than a small threshold; the touch itself is left to the list.
 */
public class SwipeViewDetector implements View.OnTouchListener {
    private static final int MIN_DISTANCE = 100;
    private float downX;
    private boolean swiped;

    public boolean swipeDetected() {
        return swiped;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            swiped = false;
        } else if (Math.abs(event.getX() - downX) > MIN_DISTANCE) {
            swiped = true;
        }
        return false;
    }
}
