/*
 * Shows the app name and GlobalSetting.versionCode under a toolbar, and closes itself when an
 * ActivityEvent naming this very instance arrives on the default EventBus. It is subscribed only
 * between onStart and onStop, so an event posted while the screen is stopped is not delivered to
 * it.
 */
package com.minono.ru.inventarization;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The About screen: the app's name and version.
 */
public class version extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version);
        ToolBarGenerator.CreateToolBar(this, "О приложении", "toolbar4", true, GlobalSetting.ProgColor);
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(getString(R.string.app_name) + "\nВерсия " + GlobalSetting.versionCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, so each start registers once
        // and EventBus never sees the same subscriber twice.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // Compared by identity, because every screen posts to the same bus and only the screen
        // named in the event may finish.
        if (event.activity == this)
            finish();
    }
}
