/*
 * Starts MainActivity and checks that its toolbar shows the app title and that it creates the
 * local ztrade.db with seeded SETTINGS rows.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startScreenOpensAndCreatesLocalBase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar1);
        assertEquals("Инвентаризация", toolbar.getTitle().toString());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("ztrade.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The SettingType 0 row for INV holds that screen's list query over W$INV.
        Cursor c = db.rawQuery("select sVALUE from SETTINGS where Context = 'INV' and SettingType = 0", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0).contains("from W$INV"));
        c.close();
        // The SettingType 10 row for REALQUANT holds the prefix shown before the value in detail
        // rows, as in "Скан. 3.000".
        Cursor fields = db.rawQuery("select sVALUE from SETTINGS where Context = 'INV_DETAIL' and Field = 'REALQUANT' and SettingType = 10", null);
        assertTrue(fields.moveToFirst());
        assertEquals("Скан. ", fields.getString(0));
        fields.close();
        db.close();
    }
}
