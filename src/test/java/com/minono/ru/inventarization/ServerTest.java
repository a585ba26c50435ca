/*
 * Drives the inventory screens against a Firebird server under Robolectric, starting from the
 * start screen and reaching each screen by the clicks a user would make. The private helpers build
 * on one another: enter reaches the chooser, inventories picks view or work mode and waits for the
 * list to load, barcodeEntry taps one inventory to reach barcode entry, and type submits a
 * barcode. Each test first changes server rows or preferences through AppTestBase and then checks
 * the intents each screen starts. Robolectric does not launch started activities, so tests open
 * them with open or hand results back through receiveResult.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.acker.simplezxing.activity.CaptureActivity;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Source 1: the screens against the Firebird stand-in (stubs/firebird), from the start screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTestBase {

    /**
     * Every call starts a new start screen. The chooser's buttons react only once server settings
     * are stored, so callers run serverSettings first.
     */
    private MainChooseActivity enter() {
        MainActivity main = startMain();
        main.findViewById(R.id.ivEnter).performClick();
        return openNext(main, MainChooseActivity.class);
    }

    /**
     * With work true, tvWork is clicked, which starts INV with ISINV true; otherwise tvView starts
     * it with ISINV false. Waiting for a new adapter means the server query has filled the list
     * before callers read its rows.
     */
    private INV inventories(boolean work) {
        MainChooseActivity choose = enter();
        choose.findViewById(work ? R.id.tvWork : R.id.tvView).performClick();
        INV inv = openNext(choose, INV.class);
        waitForNewAdapter(inv.findViewById(R.id.listView), null);
        return inv;
    }

    /**
     * The inventory is found by caption, not by position, because the server query sets the row
     * order. invId 1 selects the first caption and any other value selects the second.
     */
    private EnterBarcode barcodeEntry(int invId) {
        INV inv = inventories(true);
        ListView lv = inv.findViewById(R.id.listView);
        tapRow(lv, column(lv, "CAPTION").indexOf(invId == 1 ? "Аптека, торговый зал" : "Склад"));
        return openNext(inv, EnterBarcode.class);
    }

    /**
     * Submits the way a keyboard would. Only an Enter key-down event is dispatched, with no key-up
     * after it.
     */
    private void type(EnterBarcode eb, String barcode) {
        EditText ed = eb.findViewById(R.id.edBacode);
        ed.setText(barcode);
        ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The test has two phases. With only listPref stored, the chooser greys its actions and leaves
     * them dead. After serverSettings, a new chooser's actions start INV with the matching ISINV
     * flag.
     */
    @Test
    public void enterOpensChooserWhoseButtonsNeedAServer() {
        prefs().putString("listPref", "1").commit();
        MainActivity main = startMain();
        main.findViewById(R.id.tvEnter).performClick();
        MainChooseActivity off = openNext(main, MainChooseActivity.class);
        // ivView has no click listener at all, and clicking tvWork starts nothing.
        assertNull(shadowOf((android.view.View) off.findViewById(R.id.ivView)).getOnClickListener());
        assertEquals(Color.parseColor("#C0C0C0"), ((TextView) off.findViewById(R.id.tvWork)).getCurrentTextColor());
        off.findViewById(R.id.tvWork).performClick();
        assertNull(shadowOf(off).getNextStartedActivity());

        serverSettings();
        MainChooseActivity on = enter();
        on.findViewById(R.id.ivView).performClick();
        assertFalse(started(on, INV.class).getBooleanExtra(INV.ISINV, true));
        on.findViewById(R.id.tvWork).performClick();
        assertTrue(started(on, INV.class).getBooleanExtra(INV.ISINV, false));
    }

    /**
     * Checks that the menu item starts CaptureActivity for a result with request code 0xF0F0, and
     * returns that request so the test can answer it.
     */
    private ShadowActivity.IntentForResult scanFromMenu(MainActivity main) {
        clickMenu(main, "Сканировать QR-код с настройками");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(0xF0F0, scan.requestCode);
        return scan;
    }

    /**
     * The scanned text is trimmed and becomes firebird_url. A reachable base shows a progress
     * dialog and starts the chooser. An unreachable base ends in a connection-error toast, and a
     * blank scan keeps the URL stored before it.
     */
    @Test
    public void scannedSettingsBecomeTheServerAndConnect() {
        // The user and password are stored in advance, because the scan only supplies the URL.
        prefs().putString("listPref", "1").putString("firebird_user", FB_USER).putString("firebird_pass", FB_PASS).commit();
        MainActivity main = startMain();

        ShadowActivity.IntentForResult scan = scanFromMenu(main);
        // The spaces around FB_URL test the trimming: the stored value equals FB_URL exactly.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "  " + FB_URL + " "));
        assertEquals(FB_URL, PreferenceManager.getDefaultSharedPreferences(app).getString("firebird_url", ""));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        started(main, MainChooseActivity.class);

        // the QR button of the start screen: an unreachable base ends in the error toast
        main.onScanQRClick(null);
        scan = shadowOf(main).getNextStartedActivityForResult();
        String missing = "localhost/3050:/var/lib/firebird/3.0/data/missing.fdb";
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", missing));
        // The toast appears some time after receiveResult returns, so the test waits for it. The
        // startsWith check allows more text after the URL.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ошибка подключения: Недоступна БД: " + missing));

        // a scan of blanks changes nothing
        scan = scanFromMenu(main);
        // Clearing the earlier starts lets the null check below see only what the blank scan
        // starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "   "));
        // firebird_url still holds the unreachable URL from the scan before.
        assertEquals(missing, PreferenceManager.getDefaultSharedPreferences(app).getString("firebird_url", ""));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void inventoryListSearchesAndOpensTheChosenOne() {
        serverSettings();
        INV inv = inventories(false);
        ListView lv = inv.findViewById(R.id.listView);
        // The rows appear in the order the server returns them. Row 1 is the warehouse inventory,
        // whose NUM cell carries its number 2.
        assertEquals(Arrays.asList("Витрина", "Склад", "Аптека, торговый зал"), column(lv, "CAPTION"));
        assertEquals("Инвентаризация № 2", cell(row(lv, 1), "NUM"));

        // The term has spaces around it and is lower case, yet it still matches the capitalised
        // caption.
        search(inv, " склад ");
        assertEquals(Arrays.asList("Склад"), column(lv, "CAPTION"));

        tapRow(lv, 0);
        // The only remaining row is inventory 2, so INV_DETAIL receives 2 as its int extra id.
        assertEquals(2, started(inv, INV_DETAIL.class).getIntExtra("id", -1));

        // opened with Wi-Fi off, the list stays empty and a search only says so
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The same intent reopens INV with Wi-Fi off. The second child of GropupFind is then
        // clicked as the search, and the looper is idled so the toast gets posted.
        INV off = open(INV.class, inv.getIntent());
        ((ViewGroup) off.findViewById(R.id.GropupFind)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Wi-Fi отключен!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsListTheInventoryRowsWithGridSettings() throws Exception {
        // Setting REALQUANT to 3 on detail row 2 gives a scanned quantity whose display format can
        // be checked.
        serverSql("update W$INV_DETAIL set REALQUANT = 3 where ID = 2");
        serverSettings();
        INV inv = inventories(false);
        ListView invList = inv.findViewById(R.id.listView);
        tapRow(invList, column(invList, "CAPTION").indexOf("Аптека, торговый зал"));
        INV_DETAIL details = openNext(inv, INV_DETAIL.class);
        ListView lv = details.findViewById(R.id.listView);
        waitForNewAdapter(lv, null);

        // The inventory has four detail rows in the server data.
        assertEquals(4, lv.getAdapter().getCount());
        int bint = column(lv, "SNAME").indexOf("Бинт стерильный");
        // The cell is found by its view tag. Its text is the prefix stored in the local SETTINGS
        // table plus the value to three decimals, so 3 shows as "Скан. 3.000", and a scanned row
        // gets the background 0xFFA4B6F8.
        TextView real = (TextView) row(lv, bint).findViewWithTag("REALQUANT");
        assertEquals("Скан. 3.000", real.getText().toString());
        assertEquals(0xFFA4B6F8, ((ColorDrawable) real.getBackground()).getColor());
        assertTrue(cell(row(lv, bint), "GODENDO").startsWith("Срок годности: "));

        search(details, "парацетамол");
        // Both rows with this name remain after the search. Duplicates by name are kept, not
        // merged.
        assertEquals(Arrays.asList("Парацетамол 200 мг", "Парацетамол 200 мг"), column(lv, "SNAME"));
    }

    @Test
    public void barcodeHitsOpenQuantityOrListOrOfferTheParts() throws Exception {
        // Deleting the detail row leaves this barcode unknown to the inventory while its parts can
        // still be found. That leads to the parts dialog later in the test.
        serverSql("delete from W$INV_DETAIL where BARCODE = '4600000000059'");
        serverSettings();
        EnterBarcode eb = barcodeEntry(1);
        ListView lv = eb.findViewById(R.id.lvDoublePositions);

        // A barcode that matches exactly one detail row opens Quantity at once, with that row's id
        // passed as a string extra.
        type(eb, "4600000000011");
        assertEquals("1", started(eb, Quantity.class).getStringExtra("id"));

        ((EditText) eb.findViewById(R.id.edBacode)).setText("4600000000042");
        // onClick2 submits the same way the Enter key does. This barcode matches two rows, so they
        // fill lvDoublePositions and nothing is started.
        eb.onClick2(null);
        waitForNewAdapter(lv, null);
        assertEquals(2, lv.getAdapter().getCount());
        assertNull(shadowOf(eb).getNextStartedActivity());

        // a scanned barcode found nowhere in the inventory: the parts search is offered
        eb = barcodeEntry(2);
        ((AHBottomNavigation) eb.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // Selecting the second bottom-navigation item starts the scanner for a result. The test
        // answers with the barcode deleted above.
        ShadowActivity.IntentForResult scan = shadowOf(eb).getNextStartedActivityForResult();
        shadowOf(eb).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4600000000059"));
        // The dialog appears only after the lookup finishes, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getTitle().toString().endsWith("Искать в партиях?"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Parts is opened from the captured intent. Its result is copied back to eb by hand at the
        // next step.
        Intent toParts = started(eb, Parts.class);
        Parts parts = open(Parts.class, toParts);
        ListView partList = parts.findViewById(R.id.listView);
        waitForNewAdapter(partList, null);
        assertEquals(Arrays.asList("Серия. J3", "Серия. J4"), column(partList, "SERIA"));
        tapRow(partList, 1);
        // Tapping the second part (series J4) finishes Parts with result code 35423 and that
        // part's id 6.
        assertEquals(35423, shadowOf(parts).getResultCode());
        assertEquals(6, shadowOf(parts).getResultIntent().getIntExtra("id", -1));

        // Passing the Parts result to eb leads on to Quantity for a detail row whose id is greater
        // than 100.
        shadowOf(eb).receiveResult(toParts, 35423, shadowOf(parts).getResultIntent());
        Intent toQuantity = started(eb, Quantity.class);
        assertTrue(Integer.parseInt(toQuantity.getStringExtra("id")) > 100);

        // back from Quantity, the next unknown barcode is asked about at its first scan
        shadowOf(eb).receiveResult(toQuantity, 12313, new Intent());
        type(eb, "4600000000066");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("4600000000066"));
    }

    @Test
    public void partsSearchSaysWhenNothingIsFound() {
        serverSettings();
        startMain();
        // Parts opened with a barcode that no part carries shows a single row saying nothing was
        // found.
        Parts parts = open(Parts.class, new Intent().putExtra("barcode", "9999"));
        ListView lv = parts.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 && lv.getAdapter().getItem(0).toString().contains("не найдено"));

        // a query given an ORDER BY in the wizard still finds the barcode, in that order
        saveSql(parts, "select PART_ID as id, SNAME, SERIA from VW_PARTS where (BARCODE containing '%s') order by SERIA desc;");
        ListView sorted = open(Parts.class, new Intent().putExtra("barcode", "4600000000059")).findViewById(R.id.listView);
        waitForNewAdapter(sorted, null);
        assertEquals(Arrays.asList("Серия. J4", "Серия. J3"), column(sorted, "SERIA"));
    }

    @Test
    public void quantityStepsAndApplyUpdateTheCount() throws Exception {
        // Resetting REALQUANT to 0 means the value 4 checked later can only come from this apply.
        serverSql("update W$INV_DETAIL set REALQUANT = 0 where ID = 3");
        serverSettings();
        startMain();
        // The auto flag comes back in the result intent when the count is applied.
        Quantity q = open(Quantity.class, new Intent().putExtra("id", "3").putExtra("auto", true));
        ListView item = q.findViewById(R.id.positiondata);
        waitForNewAdapter(item, null);
        assertEquals("Серия. P1", cell(row(item, 0), "SERIA"));

        EditText count = q.findViewById(R.id.edCount);
        assertEquals("1", count.getText().toString());
        q.findViewById(R.id.ivPlus).performClick();
        q.findViewById(R.id.ivPlus10).performClick();
        // Starting from 1, pressing +1 then +10 gives 12.0.
        assertEquals("12.0", count.getText().toString());
        q.findViewById(R.id.ivMinus).performClick();
        q.findViewById(R.id.ivMinus10).performClick();
        // Pressing -1 then -10 gives 1.0. One more -10 would reach -9, but without the negative
        // setting the count stops at 0.
        assertEquals("1.0", count.getText().toString());
        q.findViewById(R.id.ivMinus10).performClick();
        assertEquals("0", count.getText().toString());
        // An empty field counts as 0, so +1 gives 1.0.
        count.setText("");
        q.findViewById(R.id.ivPlus).performClick();
        assertEquals("1.0", count.getText().toString());
        // Above the limit the step leaves the typed value unchanged and shows the too-large toast.
        count.setText("10000001");
        q.findViewById(R.id.ivPlus).performClick();
        assertEquals("10000001", count.getText().toString());
        assertEquals("Слишком большое значение количества!", ShadowToast.getTextOfLatestToast());

        // Apply sends 4 to the server, returns 12313 and finishes the activity.
        count.setText("4");
        q.findViewById(R.id.tvApply).performClick();
        assertEquals(12313, shadowOf(q).getResultCode());
        assertTrue(shadowOf(q).getResultIntent().getBooleanExtra("auto", false));
        assertTrue(q.isFinishing());

        // Detail row 3 belongs to inventory 1, so that inventory's list shows the applied value.
        INV_DETAIL details = open(INV_DETAIL.class, new Intent().putExtra("id", 1));
        ListView lv = details.findViewById(R.id.listView);
        waitForNewAdapter(lv, null);
        assertTrue(column(lv, "REALQUANT").contains("Скан. 4.000"));

        // below zero only when the setting allows it
        prefs().putBoolean("preferences_enter_quant_type", true).commit();
        q = open(Quantity.class, new Intent().putExtra("id", "3"));
        count = q.findViewById(R.id.edCount);
        q.findViewById(R.id.ivMinus10).performClick();
        assertEquals("-9.0", count.getText().toString());
        // A lone minus sign counts as 0, so +1 gives 1.0. After that, a lone dot is still applied
        // with result 12313.
        count.setText("-");
        q.findViewById(R.id.ivPlus).performClick();
        assertEquals("1.0", count.getText().toString());
        count.setText(".");
        q.findViewById(R.id.tvApply).performClick();
        assertEquals(12313, shadowOf(q).getResultCode());

        // an update that the server refuses is not reported back as applied
        q = open(Quantity.class, new Intent().putExtra("id", "3"));
        ((EditText) q.findViewById(R.id.edCount)).setText("99999999999999999999");
        // The server refuses this 20-digit count. The activity then does not return 12313 and
        // starts MainActivity instead.
        q.findViewById(R.id.tvApply).performClick();
        assertTrue(shadowOf(q).getResultCode() != 12313);
        started(q, MainActivity.class);
    }

    @Test
    public void failingListQueryOpensTheErrorReport() {
        serverSettings();
        MainActivity main = startMain();
        // The local ztrade.db stores INV's list query as the SETTINGS row with SettingType 0.
        // Replacing it with SQL that names a field missing on the server makes the list query
        // fail.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("ztrade.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update SETTINGS set sVALUE = 'select ID, NO_SUCH_FIELD from W$INV where CAPTION containing (''%s'') order by id desc;' where Context = 'INV' and SettingType = 0");
        db.close();
        // These clicks follow the same path as enter(), but on this main, because its database has
        // just been changed.
        main.findViewById(R.id.ivEnter).performClick();
        MainChooseActivity choose = openNext(main, MainChooseActivity.class);
        choose.findViewById(R.id.tvView).performClick();
        INV inv = openNext(choose, INV.class);
        // The failure starts SendMailActivity with the failing SQL, an error message naming the
        // field, and a stack trace.
        Intent report = started(inv, SendMailActivity.class);
        assertTrue(report.getStringExtra(SendMailActivity.sql).contains("NO_SUCH_FIELD"));
        assertTrue(report.getStringExtra(SendMailActivity.message).contains("NO_SUCH_FIELD"));
        assertNotNull(report.getStringExtra(SendMailActivity.stacktrace));
    }
}
