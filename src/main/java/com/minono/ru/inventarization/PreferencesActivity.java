/*
 * Settings screen whose entries are inflated from the preferences XML resource; PreferenceActivity
 * keeps their values in the app's default shared preferences.
 */
package com.minono.ru.inventarization;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, built from res/xml/preferences.xml.
 */
public class PreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
