/*
 * Starts the start screen with the automatic server search on, answers it from a UDP socket on
 * this machine and checks what the app keeps from the answer. With the server source the answer
 * sent as FB_URL plus " answer" ends up as just FB_URL in settings and in GlobalSetting.fb_server
 * and is shown as a toast; with the file source the sender's address becomes the server IP.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.minono.ru.sharedcode.GlobalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Automatic server search on the start screen: a broadcast "SF" on the port setting, first answer
 * taken (only loopback here: the Wi-Fi DHCP info is 127.0.0.1/255.0.0.0).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AppTestBase {

    /**
     * Binds an ephemeral UDP port and frees it at once, so the port is very likely free for the
     * app, which learns it from the port setting.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            return s.getLocalPort();
        }
    }

    /**
     * A server on this machine answers the search until the app has taken the answer; then the
     * app's search is waited out (its socket closed, its last posts run), so it ends in this test.
     */
    private static void answerUntil(int port, String text, BooleanSupplier taken) throws Exception {
        byte[] answer = text.getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket peer = new DatagramSocket()) {
            // The answer is resent on every poll, because the app's socket may not be bound yet
            // when the first packet goes and UDP drops packets sent to an unbound port.
            waitFor(() -> {
                try {
                    peer.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"), port));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return taken.getAsBoolean();
            });
        }
        // Binding the port succeeds only once the app's socket is closed, so the search is over
        // before the next test starts.
        waitFor(() -> {
            try (DatagramSocket free = new DatagramSocket(port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void serverAnswerBecomesTheFirebirdUrl() throws Exception {
        int port = freePort();
        prefs().putString("listPref", "1").putBoolean("preferences_auto_server_find", true)
                .putString("preferences_server_port", String.valueOf(port)).commit();
        startMain();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        answerUntil(port, FB_URL + " answer",
                () -> FB_URL.equals(stored.getString("firebird_url", "")) && FB_URL.equals(GlobalSetting.fb_server));
        assertEquals(FB_URL, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileSourceTakesTheSenderAsServerIp() throws Exception {
        int port = freePort();
        prefs().putString("listPref", "2").putBoolean("preferences_auto_server_find", true)
                .putString("preferences_server_port", String.valueOf(port)).commit();
        startMain();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        answerUntil(port, "here", () -> "127.0.0.1".equals(stored.getString("preferences_server_ip", "")));
        // Once a server has answered, the search is switched off, while the port setting stays as
        // given.
        assertFalse(stored.getBoolean("preferences_auto_server_find", true));
        assertEquals(String.valueOf(port), stored.getString("preferences_server_port", ""));
    }
}
