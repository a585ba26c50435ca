/*
 * Base for the Robolectric screen tests: before each test it resets the static state the app keeps
 * across tests, fakes a connected Wi-Fi network, turns the automatic server search off and grants
 * camera and storage permissions; after each test it closes the app's connection. Subclasses drive
 * the real screens with helpers that write settings and a data file, start activities from the
 * intents a screen fired, pick menu items by title and read list cells by column tag. They poll
 * with waitFor, because the app loads lists on background threads whose results reach the UI only
 * through the main looper.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.MyLifecycleHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the screen tests: a device with Wi-Fi on and the permissions granted,
 * the app's settings, and waiting for the app's background threads.
 */
public abstract class AppTestBase {
    /**
     * Shared by serverSettings, which gives them to the app, and by serverSql's own JDBC
     * connection, so both reach the same database.
     */
    static final String FB_URL = "localhost/3050:/var/lib/firebird/3.0/data/inventory.fdb";
    static final String FB_USER = "INVENT";
    static final String FB_PASS = "invent";

    Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // static state of the app outlives one test in this JVM: start each test fresh
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the cached default instance nulled, the next EventBus.getDefault() builds a new
        // bus, so subscribers left by an earlier test's screens receive nothing here.
        bus.set(null, null);
        GlobalSetting.DBMainQuery = null;
        MyLifecycleHandler.mainActivity = null;
        MyLifecycleHandler.BackHomeOnResume = false;
        // Any MediaPlayer the app opens gets a 100 ms source that prepares at once, so playback
        // works without real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A COMPLETED supplicant state makes Wi-Fi read as connected, not just enabled.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        // the server search broadcasts to this network's broadcast address: here 127.255.255.255
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Off by default so tests do not wait on network answers; DiscoveryTest turns it back on.
        prefs().putBoolean("preferences_auto_server_find", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeConnection() {
        GlobalSetting.CloseConnection();
    }

    /**
     * Each call returns a new editor; callers chain puts and must commit before the app reads the
     * values.
     */
    SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    void serverSettings() {
        prefs().putString("listPref", "1").putString("firebird_url", FB_URL)
                .putString("firebird_user", FB_USER).putString("firebird_pass", FB_PASS).commit();
    }

    /** Runs SQL on the Firebird stand-in, to put its rows in a known state. */
    static void serverSql(String sql) throws Exception {
        Properties p = new Properties();
        p.setProperty("user", FB_USER);
        p.setProperty("password", FB_PASS);
        // WIN1251 matches the windows-1251 data file, so Cyrillic text in the SQL is stored the
        // same way.
        p.setProperty("encoding", "WIN1251");
        // Try-with-resources closes statement and connection even when execute throws.
        try (Connection c = DriverManager.getConnection("jdbc:firebirdsql:" + FB_URL, p); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    static final Charset CP1251 = Charset.forName("windows-1251");

    /** A windows-1251 file of inserts (one line is no SQL), named by the file source's settings. */
    File writeDataFile(File folder) throws Exception {
        folder.mkdirs();
        File data = new File(folder, "invent.txt");
        // Lines are CRLF-joined and encoded in windows-1251; the junk line and the blank line are
        // there to be skipped by the loader, and rows 2 and 3 share barcode 4600000000042, so a
        // scan of it finds two rows.
        Files.write(data.toPath(), String.join("\r\n",
                "INSERT INTO INV VALUES (1, '4600000000011', '', 'Аспирин 500 мг', 'аспирин 500 мг', 120.5, 12, 0);",
                "INSERT INTO INV VALUES (2, '4600000000042', '', 'Парацетамол P1', 'парацетамол p1', 48.9, 7, 0);",
                "this line is no SQL",
                "",
                "INSERT INTO INV VALUES (3, '4600000000042', '', 'Парацетамол P2', 'парацетамол p2', 52.1, 3, 0);",
                "INSERT INTO INV VALUES (4, '4600000000028', '2000000000028', 'Bandage', 'bandage', 35, 5, 0);").getBytes(CP1251));
        // Selects the file source and points the load and unload paths into this folder.
        prefs().putString("listPref", "2").putString("path_to_get_data", data.getPath())
                .putString("path_to_set_data", new File(folder, "invent_result.txt").getPath()).commit();
        return data;
    }

    /** Source 2 with the file loaded through MainChooseActivity's menu. */
    MainChooseActivity loaded() {
        // Each step waits on the app: openNext polls for the started intent, and the toast is
        // polled because loading runs off the main thread.
        MainActivity main = startMain();
        main.findViewById(R.id.tvEnter).performClick();
        MainChooseActivity choose = openNext(main, MainChooseActivity.class);
        clickMenu(choose, "Загрузка на телефон");
        waitFor(() -> "Данные загружены успешно!".equals(ShadowToast.getTextOfLatestToast()));
        return choose;
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before the test touches it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity that a started, waiting for the app's threads; fails if none of that class. */
    Intent started(Activity a, Class<?> cls) {
        // Peeking leaves the intent queued until it matches; if an intent of another class is
        // first in line, the check stays false and waitFor fails instead of consuming it.
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        });
        return shadowOf(a).getNextStartedActivity();
    }

    <T extends Activity> T openNext(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 s; each round runs pending main-looper tasks so results posted by
        // background threads are delivered, then sleeps 20 ms to let those threads advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever was posted just as the condition turned true.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the list holds a new adapter (the app's lists load in the background). */
    static void waitForNewAdapter(ListView lv, Object old) {
        // Checked by identity, so any newly set adapter counts, even one with the same rows;
        // passing null waits for the first adapter.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter() != old);
    }

    /** Opens the list screen's Grid wizard and saves the given query through its "Ручная настройка". */
    GridWizard saveSql(Activity listScreen, String sql) {
        clickMenu(listScreen, "Мастер сетки");
        GridWizard gw = openNext(listScreen, GridWizard.class);
        // The wizard's row list loads in the background and is waited for before its menu is used.
        waitForNewAdapter(gw.findViewById(R.id.listViewRow), null);
        clickMenu(gw, "Ручная настройка");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(sql);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return gw;
    }

    /** Types into the list screen's search field and taps "Найти", then waits for the new list. */
    static void search(Activity screen, String text) {
        ListView lv = screen.findViewById(R.id.listView);
        Object old = lv.getAdapter();
        ((EditText) screen.findViewById(R.id.edFind)).setText(text);
        ((ViewGroup) screen.findViewById(R.id.GropupFind)).getChildAt(1).performClick();
        waitForNewAdapter(lv, old);
    }

    static View row(ListView lv, int position) {
        // A fresh row view from the adapter works whether or not the list has laid that row out.
        return lv.getAdapter().getView(position, null, lv);
    }

    static String cell(View row, String column) {
        // Cells carry their column name as tag, such as "sname".
        return ((TextView) row.findViewWithTag(column)).getText().toString();
    }

    static List<String> column(ListView lv, String column) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) res.add(cell(row(lv, i), column));
        return res;
    }

    /** A finger tap on a list row, as the row's touch listener sees it. */
    static void tapRow(ListView lv, int position) {
        View v = row(lv, position);
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (5, 5) reach the row's touch listener, which performClick
        // would bypass.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Picks an item of the activity's options menu by its title. */
    static void clickMenu(Activity a, String title) {
        RoboMenu menu = new RoboMenu(a);
        // onPrepareOptionsMenu fills the menu as the activity builds it for its current state.
        a.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                if (item.getIntent() != null) a.startActivity(item.getIntent());
                else ((RoboMenuItem) item).click();
                return;
            }
        }
        fail("no menu item " + title);
    }
}
