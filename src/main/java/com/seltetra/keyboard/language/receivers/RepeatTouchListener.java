/*
 * Turns one held touch into a stream of clicks. ACTION_DOWN clicks at once and queues repeat on a
 * main-looper handler, repeat queues its next run before each click, and ACTION_UP or
 * ACTION_CANCEL removes whatever run is pending. touchedView is the state the two share.
 */
package com.seltetra.keyboard.language.receivers;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when a view is touched and, while it stays held, clicks again after initialInterval
 * ms and then every normalInterval ms until the touch ends.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    /**
     * Main looper, so repeat runs on the same thread as the touch events; removeCallbacks on this
     * handler is the only way the chain stops.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Each run schedules the next before clicking, so the chain continues until onTouch
            // removes it.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any chain left from an earlier press, so two never run at once.
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, initialInterval);
                touchedView = view;
                view.setPressed(true);
                // Held 650 ms with intervals 400 and 100, this gives clicks at 0, 400, 500 and 600
                // ms.
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        return false;
    }
}
