/*
 * Drives the file data source end to end: before each test a windows-1251 file of inserts is
 * written into Download on external storage and the settings point at it. The tests cover loading
 * and counting by barcode, the results list and its search, recovering from a missing file through
 * the file chooser, and choosing the source and the paths in settings.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Source 2: a windows-1251 file of inserts loaded into INV, counted and written back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTest extends AppTestBase {
    private File folder;
    private File data;

    @Before
    public void writeFile() throws Exception {
        // The same folder the app's default load path uses, as the settings test checks.
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        data = writeDataFile(folder);
    }

    @Test
    public void loadCountAndUnload() throws Exception {
        MainChooseActivity choose = loaded();

        choose.findViewById(R.id.tvWork).performClick();
        EnterBarcode eb = openNext(choose, EnterBarcode.class);
        EditText ed = eb.findViewById(R.id.edBacode);
        ed.setText("4600000000011");
        // Enter submits the barcode; a single match opens Quantity with that row's _id as "id".
        ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent toQuantity = started(eb, Quantity.class);
        assertEquals("1", toQuantity.getStringExtra("id"));
        // Both rounds reuse the same intent; each Quantity takes 5 and returns result code 12313,
        // and the unload below finds row 1 at 10, so the counts add up: 5 + 5.
        for (int i = 0; i < 2; i++) {
            Quantity q = open(Quantity.class, toQuantity);
            ((EditText) q.findViewById(R.id.edCount)).setText("5");
            q.findViewById(R.id.ivApply).performClick();
            assertEquals(12313, shadowOf(q).getResultCode());
        }

        ListView lv = eb.findViewById(R.id.lvDoublePositions);
        ed.setText("4600000000042");
        // Two rows share 4600000000042, so instead of opening Quantity the matches are listed.
        eb.onClick2(null);
        waitForNewAdapter(lv, null);
        assertEquals(2, lv.getAdapter().getCount());

        // a query given an ORDER BY in the wizard still finds the barcode, in that order
        saveSql(eb, "select _id as ID, sname from INV where (barcode like '%%s%') order by sname desc;");
        // Kept so the wait below ends only on the list from the edited query.
        Object unsorted = lv.getAdapter();
        ed.setText("4600000000042");
        eb.onClick2(null);
        waitForNewAdapter(lv, unsorted);
        assertEquals(Arrays.asList("Парацетамол P2", "Парацетамол P1"), column(lv, "sname"));

        ed.setText("999");
        eb.onClick2(null);
        // An unknown barcode yields a toast, not a list.
        waitFor(() -> "по этому Штрихкоду товаров не найдено!".equals(ShadowToast.getTextOfLatestToast()));

        clickMenu(choose, "Выгрузка с телефона");
        waitFor(() -> "Результаты сохранены успешно!".equals(ShadowToast.getTextOfLatestToast()));
        String result = new String(Files.readAllBytes(new File(folder, "invent_result.txt").toPath()), CP1251);
        // One "id;count;" line ends with CRLF for each of the four rows; the first is row 1 with
        // its two counts of 5.
        assertTrue(result, result.matches("(\\d;[0-9.]+;\r\n){4}"));
        assertEquals(10.0, Double.parseDouble(result.split(";")[1]), 0);
    }

    @Test
    public void resultsListTheFileRowsAndSearch() {
        MainChooseActivity choose = loaded();
        choose.findViewById(R.id.tvView).performClick();
        INV_DETAIL details = openNext(choose, INV_DETAIL.class);
        ListView lv = details.findViewById(R.id.listView);
        waitForNewAdapter(lv, null);
        assertEquals(Arrays.asList("Аспирин 500 мг", "Парацетамол P1", "Парацетамол P2", "Bandage"), column(lv, "sname"));
        // Nothing was counted in this test, so the first row's realquant cell shows 0 after its
        // label.
        assertTrue(cell(row(lv, 0), "realquant").startsWith("Скан. 0"));

        // The lower-case term finds both paracetamol rows and drops the others.
        search(details, "парацетамол");
        assertEquals(Arrays.asList("Парацетамол P1", "Парацетамол P2"), column(lv, "sname"));
    }

    @Test
    public void unreadableFileOffersTheFileChooser() {
        prefs().putString("path_to_get_data", new File(folder, "missing.txt").getPath()).commit();
        MainActivity main = startMain();
        main.findViewById(R.id.ivEnter).performClick();
        MainChooseActivity choose = openNext(main, MainChooseActivity.class);
        clickMenu(choose, "Загрузка на телефон");
        // A missing file makes the app ask, in a support-library dialog, before opening the
        // chooser through its positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser starts at the storage root; tapping "Download/" reopens it there, where only
        // the parent entry and invent.txt are listed.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), shadowOf(chooser).getTitle().toString());
        int download = Arrays.asList(shadowOf(chooser).getItems()).indexOf("Download/");
        shadowOf(chooser).clickOnItem(download);
        chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("..", "invent.txt"), Arrays.asList(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(1);
        // Picking the file stores its path as the load path, so the second load succeeds.
        assertEquals(data.getPath(), PreferenceManager.getDefaultSharedPreferences(app).getString("path_to_get_data", ""));

        clickMenu(choose, "Загрузка на телефон");
        waitFor(() -> "Данные загружены успешно!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsChooseTheSourceAndOpenThePaths() {
        // With settings cleared, the choice screen's menu holds a single item.
        prefs().clear().commit();
        MainActivity main = startMain();
        main.findViewById(R.id.tvEnter).performClick();
        MainChooseActivity choose = openNext(main, MainChooseActivity.class);
        RoboMenu menu = new RoboMenu(choose);
        choose.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());

        clickMenu(choose, "Настройки");
        PreferencesActivity settings = openNext(choose, PreferencesActivity.class);
        ((ListPreference) settings.findPreference("listPref")).setValue("2");
        ListView items = settings.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The paths entry is found by identity among the list's items and clicked.
            if (items.getAdapter().getItem(i) == settings.findPreference("mypaths")) {
                items.performItemClick(null, i, i);
            }
        }
        mypaths paths = openNext(settings, mypaths.class);
        EditText get = paths.findViewById(R.id.editText12);
        EditText set = paths.findViewById(R.id.editText13);
        // With no path stored, the load path defaults to Download/invent.txt on external storage.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Download/invent.txt", get.getText().toString());

        new File(folder, "shop").mkdirs();
        // A long press opens the folder chooser; choosing "shop" and confirming keeps the file
        // name invent.txt in the new folder.
        get.performLongClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("shop/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(folder.getPath() + "/shop/invent.txt", get.getText().toString());
        set.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(folder.getPath() + "/invent_result.txt", set.getText().toString());

        // onClick stores both fields in the settings and closes the screen.
        paths.onClick(null);
        assertTrue(paths.isFinishing());
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(folder.getPath() + "/shop/invent.txt", stored.getString("path_to_get_data", ""));
        assertEquals(folder.getPath() + "/invent_result.txt", stored.getString("path_to_set_data", ""));

        main = startMain();
        main.findViewById(R.id.tvEnter).performClick();
        choose = openNext(main, MainChooseActivity.class);
        menu = new RoboMenu(choose);
        choose.onPrepareOptionsMenu(menu);
        // With the file source chosen, the menu grows to three items and the password field is
        // disabled.
        assertEquals(3, menu.size());
        assertFalse(main.findViewById(R.id.edPass).isEnabled());
    }
}
