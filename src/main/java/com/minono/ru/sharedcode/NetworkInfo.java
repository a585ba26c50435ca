/*
 * Reads the device's current Wi-Fi details (IP address, MAC, SSID) and builds a readable device
 * name, all once in the constructor, and hands them out through getters. Because these values are
 * a snapshot, calling getCompInfo again refreshes them. The static helpers are separate from that
 * snapshot: one resolves a host name to dotted text. The two Wi-Fi check methods query WifiManager
 * every time they are called.
 */
package com.minono.ru.sharedcode;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetworkInfo {
    private String deviceString;
    private String macString;
    private String ipString;
    private String SSIDString;
    private Activity mActivity;

    public NetworkInfo(Activity activity) {
        mActivity = activity;
        getCompInfo();
    }

    void getCompInfo() {

        // Fills the four string fields from the current WifiInfo. The constructor calls it, so the
        // getters are usable right after construction.
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();

        int ip = wInfo.getIpAddress();
        try {
            // WifiInfo gives the IPv4 address as an int with its first octet in the low byte.
            // Writing it little-endian puts that octet first, so 0x0100A8C0 becomes the bytes C0
            // A8 00 01, which is 192.168.0.1.
            ipString = (InetAddress.getByAddress(
                    ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ip).array())).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        macString = wInfo.getMacAddress();
        deviceString = getDeviceName();
        // A null SSID leaves the previous value, which is null on first use.
        if (wInfo.getSSID() != null) {
            SSIDString = wInfo.getSSID();
        }
    }


    /**
     * Returns an empty string when the name cannot be resolved.
     */
    public static String getIPFromHost(String hostName) {

        StringBuilder ipString = new StringBuilder();
        try {
            InetAddress address = InetAddress.getByName(hostName);

            byte[] addr = address.getAddress();
            for (int i = 0; i < addr.length; i++) {
                if (i > 0) {
                    ipString.append(".");
                }
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -64 is printed as
                // 192.
                ipString.append(addr[i] & 0xFF);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ipString.toString();
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This check is case-sensitive. Manufacturer "abc" with model "abc 5" gives "Abc 5", while
        // model "Z9" gives "Abc Z9".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The first letter at the start or after whitespace is uppercased, and any non-letters
            // before it keep the flag set. So "hello world" becomes "Hello World" and "2x" becomes
            // "2X".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    int checkWiFiEnabled() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Returns one of WifiManager's WIFI_STATE_ constants, or -1 when no manager is
            // available.
            return wifiManager.getWifiState();
        } else {
            return -1;
        }
    }

    boolean checkWiFiConnected() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Reports whether Wi-Fi is switched on, not whether a network is joined, and gives
            // false when there is no manager.
            return wifiManager.isWifiEnabled();
        } else {
            return false;
        }
    }

    public String getDeviceString() {
        return deviceString;
    }

    public String getMacString() {
        return macString;
    }

    public String getIpString() {
        return ipString;
    }

    public String getSSIDString() {
        return SSIDString;
    }
}
