/*
 * Finds a Toolbar from a runtime id name and installs it as the activity's support action bar with
 * the given title. It can also show the up arrow. Its navigation button posts an ActivityEvent
 * carrying the activity on the default EventBus, and any exception from posting is logged, not
 * thrown. The second overload does the same and then sets a background color on the toolbar.
 */
package com.minono.ru.sharedcode;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.minono.ru.sharedcode.events.ActivityEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ToolBarGenerator{
    public static Toolbar CreateToolBar(final AppCompatActivity activity, String pTitle, String pRes, Boolean pHomeAsUp) {
        Resources res = activity.getResources();
        // The id name is resolved against the app's own package; an unknown name gives id 0 from
        // getIdentifier.
        Toolbar toolbar = activity.findViewById(res.getIdentifier(pRes, "id", activity.getPackageName()));
        toolbar.setTitle(pTitle);
        activity.setSupportActionBar(toolbar);
        if(pHomeAsUp)
        {
            // The support action bar is the toolbar installed just above, so it is present here.
            Objects.requireNonNull(activity.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    EventBus.getDefault().post(new ActivityEvent(activity));
                }
                catch (Exception e){
                    Log.e("ToolBarGenerator", e.getMessage());
                }
            }
        });
        return toolbar;
    }

    public static void CreateToolBar(final AppCompatActivity activity, String pTitle, String pRes, Boolean pHomeAsUp, int color) {
        // Reuses the first overload, so the title, up arrow and navigation event are set up before
        // the color is applied.
        CreateToolBar(activity, pTitle, pRes, pHomeAsUp).setBackgroundColor(color);
    }
}
