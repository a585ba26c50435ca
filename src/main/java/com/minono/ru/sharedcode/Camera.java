/*
 * Opens the simplezxing barcode capture screen, checking the camera permission first. showCamera
 * stores the given activity in a field that the permission helpers then read, so it has to run
 * before them. If permission is missing, it asks for it and returns without scanning. Otherwise it
 * copies the user's preferences into a settings bundle and starts the capture activity for a
 * result.
 */
package com.minono.ru.sharedcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.acker.simplezxing.activity.CaptureActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Camera {
    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives this value.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;
    private static final int BARCODE_SCAN = 0;
    private Activity activity;


    public void showCamera(Activity c)
    {
        activity = c;
        if (hasPermissions())
        {
            Intent intent = new Intent(activity, CaptureActivity.class);

            Bundle b = new Bundle();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            // Every missing preference defaults to true, so beep, vibration and auto focus are on
            // unless the user turned them off.
            boolean beep = sharedPref.getBoolean("my_beep", true);
            b.putBoolean("NEED_BEEP", beep);
            boolean vibrate = sharedPref.getBoolean("my_vibrate", true);
            b.putBoolean("NEED_VIBRATION", vibrate);
            boolean focus = sharedPref.getBoolean("preferences_auto_focus", true);
            // Inverted: with auto focus on (the default) NEED_EXPOSURE is false, and with it off
            // it is true.
            b.putBoolean("NEED_EXPOSURE", focus == false);
            String flash = sharedPref.getString("preferences_front_light_mode", "OFF");
            // A stored value other than OFF, ON or AUTO puts no FLASHLIGHT_MODE key in the bundle.
            switch (flash) {
                case "OFF":
                    b.putByte("FLASHLIGHT_MODE", (byte) 0);
                    break;
                case "ON":
                    b.putByte("FLASHLIGHT_MODE", (byte) 1);
                    break;
                case "AUTO":
                    b.putByte("FLASHLIGHT_MODE", (byte) 2);
                    break;
            }
            boolean rotation = sharedPref.getBoolean("preferences_orientation", true);
            if (rotation)
                b.putByte("ORIENTATION_MODE", (byte) 2);
            else
                b.putByte("ORIENTATION_MODE", (byte) 0);
            b.putBoolean("SCAN_AREA_FULL_SCREEN", true);
            b.putBoolean("KEY_NEED_SCAN_HINT_TEXT", false);
            intent.putExtra("SETTING_BUNDLE", b);
            // The scan result comes back through the activity's onActivityResult under this
            // request code, so the matching check there must use the same number.
            activity.startActivityForResult(intent, 61680);
        }
        else {
            // Only the permission request is made here; scanning does not start, so showCamera
            // must be called again once permission is granted.
            requestPerms();
        }
    }

    private static List<String> list(String... values) {
        return Collections.unmodifiableList(Arrays.asList(values));
    }

    private void requestPerms() {
        final String[] PERMISSIONS = {Manifest.permission.CAMERA};
        // Runtime permission requests exist from API 23; on older versions nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    private boolean hasPermissions()
    {
        final String[] PERMISSIONS = {Manifest.permission.CAMERA};
        for (String permission : PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
