/*
 * Robolectric tests for the app's screens outside counting. They cover the crash handler and the
 * mail report it opens, the device info page and About, and the back arrow on each screen. Also
 * covered are the ways back to the start screen, the password eye, and the beep and vibration on
 * scans. Sound is traced by mapping each raw resource's file descriptor to a string keyed by its
 * offset. A create listener collects every MediaPlayer shadow, so the newest one shows which sound
 * played and in what state.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Error report, device info, About, leaving the screens, and the beeps and vibration.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @After
    public void resetSources() {
        // The file descriptor transform is static, so it is cleared after each test to keep it
        // from reaching the next one.
        DataSource.reset();
    }

    @Test
    public void uncaughtExceptionOpensTheReportWhichMailsIt() {
        // Calls the app's default handler directly. It must start the report screen with
        // FLAG_ACTIVITY_NEW_TASK, since it has no activity to start from, and then kill the
        // process, which Robolectric only records.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(SendMailActivity.class.getName(), report.getComponent().getClassName());
        assertTrue((report.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The sql extra is added by the test. It shows up in the mail body between the message and
        // the stack trace.
        report.putExtra(SendMailActivity.sql, "select 1");
        SendMailActivity mail = open(SendMailActivity.class, report);
        assertEquals("boom", ((TextView) mail.findViewById(R.id.textView4)).getText().toString());
        // The send handler is called with a null view, so it must not use its argument.
        mail.onClick1(null);
        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("CrashLog inventarization", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("boom\nselect 1\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void deviceInfoAndAboutFromTheMainMenu() throws Exception {
        // Fake Wi-Fi connection details for the device info page to read.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(info).setSSID("shop");
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity main = startMain();

        clickMenu(main, "Информация об устройстве");
        NetworkInfoActivity device = openNext(main, NetworkInfoActivity.class);
        String html = shadowOf((WebView) device.findViewById(R.id.webview1)).getLastLoadData().data;
        // The trailing < checks that each value ends right at the next HTML tag.
        assertTrue(html.contains("IP: 127.0.0.1<"));
        assertTrue(html.contains("MAC: 02:00:00:00:00:01<"));
        assertTrue(html.contains("SSID: "));
        assertTrue(html.contains("shop"));
        assertTrue(html.contains("DEVICE: "));

        clickMenu(main, "О приложении");
        version about = openNext(main, version.class);
        // The About screen's text names the app and its version on two lines.
        assertEquals("Инвентаризация\nВерсия 2.8.2", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    private static View findToolbar(View v) {
        // Depth-first search of the view tree; returns the first Toolbar found, or null.
        if (v instanceof Toolbar) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View t = findToolbar(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void backArrow(Activity a) {
        Toolbar toolbar = (Toolbar) findToolbar(a.getWindow().getDecorView());
        boolean clicked = false;
        // The toolbar's navigation arrow is an ImageButton child; each one found is clicked. The
        // class name in the messages tells which screen failed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                clicked = true;
            }
        }
        assertTrue(a.getClass().getSimpleName(), clicked);
        assertTrue(a.getClass().getSimpleName(), a.isFinishing());
    }

    @Test
    public void backArrowClosesEachScreenAndLeavingGoesHome() throws Exception {
        writeDataFile(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download"));
        MainChooseActivity choose = loaded();
        // Every screen gets a string id of "1", enough for it to start; the last three need their
        // own extras.
        Intent file = new Intent().putExtra("id", "1");
        backArrow(open(INV_DETAIL.class, file));
        backArrow(open(EnterBarcode.class, file));
        backArrow(open(Quantity.class, file));
        backArrow(open(SendMailActivity.class, file));
        backArrow(open(NetworkInfoActivity.class, file));
        backArrow(open(mypaths.class, file));
        backArrow(open(version.class, file));
        backArrow(open(GridWizard.class, new Intent().putExtra("ActivityName", INV_DETAIL.class.getName())));
        backArrow(open(INV.class, new Intent().putExtra(INV.ISINV, true)));
        backArrow(open(Parts.class, new Intent().putExtra("barcode", "1")));

        // "Пользователь" of the bottom bar, home, and a lost connection go back to the start screen
        ((AHBottomNavigation) choose.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        Intent home = started(choose, MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        choose.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        started(choose, MainActivity.class);
        // A lost connection posted on the event bus returns to the start screen and shows a toast.
        EventBus.getDefault().post(new ConnectionFailEvent());
        started(choose, MainActivity.class);
        assertEquals("Нет связи с серверной базой!", ShadowToast.getTextOfLatestToast());
        backArrow(choose);

        // on the start screen the back arrow's event closes the app
        MainActivity main = (MainActivity) com.minono.ru.sharedcode.MyLifecycleHandler.mainActivity;
        EventBus.getDefault().post(new ActivityEvent(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordCanBeShownAndHidden() {
        prefs().putString("listPref", "1").commit();
        MainActivity main = startMain();
        EditText pass = main.findViewById(R.id.edPass);
        ImageView eye = main.findViewById(R.id.ivHidePass);
        eye.performClick();
        // The first tap shows the password as plain text and switches to the open-eye icon; the
        // second puts the password variation back.
        assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
        assertEquals(R.mipmap.eye_on, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());
        assertEquals(R.mipmap.eye_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    /**
     * Every MediaPlayer created during a test, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private EnterBarcode countingWithFeedback(boolean on) {
        // Makes each raw sound's data source a string keyed by its offset, so assertBeep can tell
        // which sound was loaded.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        serverSettings();
        // Beep and vibration share one setting value in each test.
        prefs().putBoolean("my_beep", on).putBoolean("my_vibrate", on).commit();
        startMain();
        return open(EnterBarcode.class, new Intent().putExtra("id", 1));
    }

    private void scan(EnterBarcode eb, String barcode) {
        EditText ed = eb.findViewById(R.id.edBacode);
        ed.setText(barcode);
        // The Enter key submits the scanned barcode.
        ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> true);
    }

    private void assertBeep(int raw, long vibration) throws Exception {
        // The newest player must hold the given raw sound and be playing, and the vibrator's last
        // duration must match.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        long offset = app.getResources().openRawResourceFd(raw).getStartOffset();
        assertEquals(DataSource.toDataSource("raw@" + offset), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        assertEquals(vibration, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void hitsBeepAndVibrateWhenSwitchedOn() throws Exception {
        EnterBarcode eb = countingWithFeedback(true);
        scan(eb, "4600000000011");
        // A known barcode beeps with beepok. The second barcode gets beepok2, and an unknown one
        // gets beepwrong with a 400 ms vibration instead of 50.
        assertBeep(R.raw.beepok, 50);
        scan(eb, "4600000000042");
        assertBeep(R.raw.beepok2, 50);
        scan(eb, "4600000009999");
        assertBeep(R.raw.beepwrong, 400);
        // After a second of looper time every player has ended, so none is left playing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    @Test
    public void noBeepNoVibrationWhenSwitchedOff() {
        EnterBarcode eb = countingWithFeedback(false);
        scan(eb, "4600000000011");
        // Players are still created with the feedback switched off, but each ends without playing
        // and nothing vibrates.
        assertTrue(players.size() > 0);
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
