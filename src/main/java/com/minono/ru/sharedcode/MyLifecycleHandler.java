package com.minono.ru.sharedcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.minono.ru.sharedcode.Interfaces.IBackHome;

/**
 * Sends a screen back home on its next resume after Sessions.CloseSession, and closes the app or
 * goes back to the start screen through CloseApp.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    public static Activity mainActivity;
    public static Boolean BackHomeOnResume = false;

    /**
     * Shows a non-empty message, closes the server connection and goes back to the start screen;
     * on the start screen itself the app is closed.
     */
    public static void CloseApp(Activity activity, String message) {
        if (message != null && !message.equals("")) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        GlobalSetting.CloseConnection();
        if (mainActivity == null || activity == mainActivity) {
            activity.finish();
        } else {
            Intent intent = new Intent(activity, mainActivity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (BackHomeOnResume && activity instanceof IBackHome) {
            BackHomeOnResume = false;
            ((IBackHome) activity).BackHome();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
