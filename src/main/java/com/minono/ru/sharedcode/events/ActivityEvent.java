package com.minono.ru.sharedcode.events;

import android.app.Activity;

/**
 * Posted by a screen's toolbar back arrow; the screen named here closes.
 */
public class ActivityEvent {
    public final Activity activity;

    public ActivityEvent(Activity activity) {
        this.activity = activity;
    }
}
