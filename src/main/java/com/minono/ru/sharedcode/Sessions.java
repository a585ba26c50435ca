/*
 * Handles the device side of connecting to a Firebird server database. It checks Wi-Fi and the
 * database settings and logs a user in. One login path checks the password against the USERS table
 * and opens or takes over a server session through PR_NEWSESSION; the other only checks Wi-Fi and
 * fills in fixed session values. Results leave either as returned values or as EventBus posts
 * (MessageEvent, SQLErrorEvent, ConnectionFailEvent), and prompts are shown as AlertDialogs on the
 * activity's UI thread. Session state lives in static GlobalSetting fields, so the login methods,
 * startAll and CloseSession all act on one shared heartbeat timer, helper connection and session
 * id.
 */
package com.minono.ru.sharedcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.firebirdsql.event.DatabaseEvent;
import org.firebirdsql.event.EventListener;
import org.greenrobot.eventbus.EventBus;

/**
 * Each instance is tied to one Activity, which is used for view lookups, dialogs and preferences;
 * showSettingsDialog and checkWiFi replace that activity with the one they are given.
 */
public class Sessions {
    /**
     * Set by the caller; the "Настройки" buttons of the settings and Wi-Fi dialogs start this
     * intent.
     */
    public Intent preferenceactivity;
    /**
     * This is the package's own NetworkInfo class, because the name is not imported; Android's
     * class of the same name is therefore written out in full in isConnectedViaWifi.
     */
    private NetworkInfo mNetworkInfo;
    private Activity mActivity;
    /**
     * Written by the login threads, the timer task and checkWiFi, so its value depends on which of
     * them ran last.
     */
    private Boolean bIsConnected = false;
    private int iCount = 0;
    /**
     * tmrStop cancels this timer and sets the field back to null.
     */
    private Timer tmrConn = null;
    /**
     * True while the "database not configured" dialog from checkWiFi is considered open; while it
     * is set, neither checkWiFi nor showSettingsDialog builds another such dialog.
     */
    public Boolean flagAlertDialog = false;


    /**
     * Creates the NetworkInfo helper once, and every later Wi-Fi and device query goes through it.
     */
    public Sessions(Activity activity) {
        mActivity = activity;
        mNetworkInfo = new NetworkInfo(mActivity);
    }

    // This program provides a method for creating an md5 hash
    private String convertPassMd5(String pass) {

        // Stays empty if MD5 is unavailable, so the method then returns "" and no stored hash will
        // match it unless the stored password is also empty.
        String password = "";
        MessageDigest mdEnc;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            try {
                // Hashes the password's windows-1251 bytes, with the string's character count used
                // as the byte count.
                mdEnc.update(pass.getBytes("windows-1251"), 0, pass.length());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Signum 1 reads the digest as a positive number, so there is no minus sign, but
            // toString(16) drops leading zero digits.
            String md5 = new BigInteger(1, mdEnc.digest()).toString(16); // Hex string
/*  Pad to 32 hex digits */

            while (md5.length() < 32) {
                md5 = "0" + md5;
            }

            password = md5;
        } catch (NoSuchAlgorithmException e1) {
                        /* Error creating MD5 hash */
            e1.printStackTrace();
        }
        // Upper case so the result can be compared as text with the USERPSW values, which are
        // expected in upper-case hex.
        return password.toUpperCase();
    }

    /**
     * Runs a Wi-Fi check on a worker thread and waits for it, so the caller blocks until it
     * finishes. Returns {false,false} after posting a "no connection" message, or {true,true}
     * after filling in the fixed GlobalSetting session values.
     */
    public Boolean[] CheckAuthorisation() throws InterruptedException {
        // An array lets the anonymous Runnable write results that the enclosing method can still
        // read after join.
        final Boolean[] isGood = new Boolean[]{false, false};

        Thread checkAuthThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bIsConnected = mNetworkInfo.checkWiFiConnected();
                if (!bIsConnected) {
                    EventBus.getDefault().post(new MessageEvent("Нет связи с серверной базой!"));
                } else {
                    // UserID -2 and SessionID 0 are fixed values written without asking the
                    // server; the workstation name is set to "android".
                    GlobalSetting.UserID = -2;
                    GlobalSetting.SessionID = 0;
                    GlobalSetting.SessionWorkStation = "android";
                    GlobalSetting.isCheckEvent = true;
                    bIsConnected = true;
                    isGood[0] = true;
                    isGood[1] = true;
                }
            }

        });
        checkAuthThread.start();
        // join makes the returned array final: the worker has finished writing it before it is
        // returned.
        checkAuthThread.join();

        return isGood;
    }



    /**
     * Pairs display text with an int tag; toString returns only the text, so anything that renders
     * items by toString, such as an ArrayAdapter, shows just the label.
     */
    public class StringWithTag {
        public String string;
        int tag;

        StringWithTag(String stringPart, int tagPart) {
            string = stringPart;
            tag = tagPart;
        }

        @Override
        public String toString() {
            return string;
        }
    }


    /**
     * Full login. It reads the user from spLogin and the password from edPass, checks them against
     * USERS, then asks PR_NEWSESSION for a session. Result [0] is true when the password matched.
     * Result [1] is true only when the server opened the session; [0] true with [1] false means
     * PR_NEWSESSION did not report success, and its ws_name is kept for SessionReplace's prompt.
     * The thread is joined, so the caller waits for all database work.
     */
    public Boolean[] CheckAuthorisation_back20210423() throws InterruptedException {
        final Boolean[] isGood = new Boolean[]{false, false};

        Thread checkAuthThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bIsConnected = mNetworkInfo.checkWiFiConnected();
                if (!bIsConnected) {
                    EventBus.getDefault().post(new MessageEvent("Нет связи с серверной базой!"));
                    // When Wi-Fi is down this calls tmrConnection with 0 and does no database
                    // work, so both results stay false.
                    tmrConnection(0);
                } else {
                    // When no user is selected, the else branch only shows a dialog on the UI
                    // thread and returns {false,false}.
                    Spinner spLogin = mActivity.findViewById(R.id.spLogin);
                    if (spLogin.getSelectedItem() != null) {
                        String sLog = spLogin.getSelectedItem().toString();
                        EditText edPass = mActivity.findViewById(R.id.edPass);

                        String sqlString = "";
                        try {
                            ResultSet ls = null;
                            // Quotes are doubled so the user name stays a literal
                            sqlString = "select USERPSW from USERS where USERNAME = '" + sLog.trim().replace("'", "''") + "'";
                            // Any exception from here on, including an empty result, goes to the
                            // catch at the end, which closes the connection and posts a generic
                            // connection error.
                            ls = GlobalSetting.GetMainQuery(mActivity).ExecuteQueryResultSet(sqlString);

                            // The row is read right after next(), so a user name with no row fails
                            // in getString and ends in that catch.
                            ls.next();
                            String dbPass = "";
                            if (ls.getString("USERPSW") != null) {
                                dbPass = (ls.getString("USERPSW"));
                            }
                            // Login passes if the trimmed stored hash equals the MD5 of the
                            // trimmed entry, or if the stored password and the entry are both
                            // empty. For example, stored "" and entered "" passes, but stored ""
                            // and entered "x" fails, because the hash of "x" is 32 characters
                            // long.
                            if (!(dbPass.trim().equals(convertPassMd5(edPass.getText().toString().trim())) ||
                                    (dbPass.equals("") && edPass.getText().toString().trim().equals("")))) {
                                SoundVibroManager.playBeepSoundAndVibrateBad(mActivity);
                                EventBus.getDefault().post(new MessageEvent("Неверный пользователь или пароль!"));
                            } else {
                                isGood[0] = true;
                                // The chosen user is saved under "bduser" only when it differs
                                // from GlobalSetting.User, so a repeat login by the same user
                                // writes nothing.
                                if (!sLog.trim().equals(GlobalSetting.User)) {
                                    GlobalSetting.User = sLog.trim();
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("bduser", GlobalSetting.User);
                                    editor.apply();
                                }
                                // Fills in the device, IP and MAC strings that the session call
                                // below sends.
                                mNetworkInfo.getCompInfo();

                                // The fifth argument 0 asks for a new session without replacing
                                // one; SessionReplace makes the same call with 1.
                                ls = GlobalSetting.GetMainQuery(mActivity).ExecuteQueryResultSet("select SESSION_ID, WORKSTATION_ID, SUCCESS, ws_name from PR_NEWSESSION(" + GlobalSetting.UserID + ",'" +
                                        mNetworkInfo.getDeviceString() + "','" + mNetworkInfo.getIpString() + "','" + mNetworkInfo.getMacString() + "', 0,'" + GlobalSetting.sessionProg + "')");

                                ls.next();
                                // Any SUCCESS other than 1 leaves the session unopened; the
                                // workstation name is kept so the caller can name it when offering
                                // a takeover.
                                if (ls.getInt("SUCCESS") != 1) {
                                    isGood[1] = false;
                                    GlobalSetting.SessionWorkStation = ls.getString("ws_name");
                                } else {
                                    // Each EV_CHECKSESSION event from the server sets isCheckEvent
                                    // and calls startAll, which creates the heartbeat timer only
                                    // if none exists.
                                    GlobalSetting.GetMainQuery(mActivity).addEventListener("EV_CHECKSESSION",
                                            new EventListener() {
                                                @Override
                                                public void eventOccurred(DatabaseEvent event) {
                                                    try {
                                                        GlobalSetting.isCheckEvent = true;
                                                        startAll();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    GlobalSetting.SessionID = ls.getInt("SESSION_ID");
                                    GlobalSetting.SessionWorkStation = ls.getString("ws_name");
                                    // The session row is committed before the heartbeat starts, so
                                    // the new session is stored on the server first.
                                    GlobalSetting.GetMainQuery(mActivity).CommitConnection();
                                    bIsConnected = startAll(); //запускаем таймер с запросом инфы с сервера
                                    isGood[1] = true;
                                }

                            }
                        } catch (Exception e) {
                            // Closes the shared main connection on any failure, so the next
                            // GetMainQuery call works with fresh connection state.
                            GlobalSetting.CloseConnection();
                            EventBus.getDefault().post(new MessageEvent("Ошибка подключения!"));
                        }

                    } else {
                        // Dialogs must be built on the UI thread, so the no-user prompt is posted
                        // there rather than shown from the worker.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("Не выбран пользователь для входа")
                                        .setCancelable(false)
                                        .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.create().show();
                            }
                        });
                    }
                }
            }
        });
        checkAuthThread.start();
        checkAuthThread.join();

        return isGood;
    }


    public void tmrConnection(final int flag) {

    }


    /**
     * Asks whether to close the session found on GlobalSetting.SessionWorkStation and log in here.
     * "Да" replaces it on a worker thread and then starts the given intent; "Нет" does nothing.
     */
    public void SessionReplace(final Intent intent) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Thread threadHeart = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ResultSet ls = null;
                                // Flag 1 asks PR_NEWSESSION to replace the existing session
                                // instead of refusing, as the login path's flag 0 does.
                                String sqlString = "select SESSION_ID, WORKSTATION_ID, SUCCESS, ws_name from PR_NEWSESSION(" + GlobalSetting.UserID + ",'" +
                                        mNetworkInfo.getDeviceString() + "','" + mNetworkInfo.getIpString() + "','" + mNetworkInfo.getMacString() + "', 1,'" + GlobalSetting.sessionProg + "')";
                                try {
                                    ls = GlobalSetting.GetMainQuery(mActivity).ExecuteQueryResultSet(sqlString);

                                    // The new SESSION_ID and ws_name overwrite the values left
                                    // from the refused login, and are committed before the event
                                    // listener is added.
                                    ls.next();
                                    GlobalSetting.SessionID = ls.getInt("SESSION_ID");
                                    GlobalSetting.SessionWorkStation = ls.getString("ws_name");
                                    GlobalSetting.GetMainQuery(mActivity).CommitConnection();
                                    GlobalSetting.GetMainQuery(mActivity).addEventListener("EV_CHECKSESSION",
                                            new EventListener() {
                                                @Override
                                                public void eventOccurred(DatabaseEvent event) {
                                                    try {
                                                        GlobalSetting.isCheckEvent = true;
                                                        startAll();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    // Reached only if every step above succeeded; on an exception
                                    // the next activity is not started.
                                    mActivity.startActivity(intent);
                                } catch (SQLException e) {
                                    // Each of the three catch blocks posts the SQL text, the
                                    // message and the full stack trace as one SQLErrorEvent, for
                                    // whoever subscribes on the bus.
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    String sStackTrace = errors.toString();
                                    EventBus.getDefault().post(new SQLErrorEvent(sqlString, e.getMessage(), sStackTrace));
                                } catch (IOException e) {
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    String sStackTrace = errors.toString();
                                    EventBus.getDefault().post(new SQLErrorEvent(sqlString, e.getMessage(), sStackTrace));
                                } catch (ClassNotFoundException e) {
                                    StringWriter errors = new StringWriter();
                                    e.printStackTrace(new PrintWriter(errors));
                                    String sStackTrace = errors.toString();
                                    EventBus.getDefault().post(new SQLErrorEvent(sqlString, e.getMessage(), sStackTrace));
                                }

                                // Runs whether or not the replacement succeeded, so the heartbeat
                                // timer exists in both cases.
                                bIsConnected = startAll(); //запускаем таймер с запросом инфы с сервера

                            }
                        });
                        threadHeart.start();
                        try {
                            // The click handler waits here until the worker has finished the
                            // replacement.
                            threadHeart.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("Вы обнаружены на рабочей станции: " + GlobalSetting.SessionWorkStation + ", Закрыть обнаруженную сессию и войти?").setPositiveButton("Да", dialogClickListener)
                .setNegativeButton("Нет", dialogClickListener).show();
    }


    /**
     * Safe to call repeatedly: after the first cancel the field is null and later calls do
     * nothing.
     */
    public void tmrStop() {
        if (tmrConn != null) {
            tmrConn.cancel();
            tmrConn = null;
        }
    }


    /**
     * Проверка подключения к WiFi сети
     */
    private boolean isConnectedViaWifi ( Activity activity){
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        boolean isWifiConnected = false;

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Maps the supplicant state to a connection state, so this reports whether the
                // radio is joined to a network, not whether the database can be reached.
                android.net.NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                // OBTAINING_IPADDR also counts as connected, so a device still waiting for DHCP
                // passes this check.
                isWifiConnected =
                        ((state == android.net.NetworkInfo.DetailedState.CONNECTED ||
                                state == android.net.NetworkInfo.DetailedState.OBTAINING_IPADDR));
            }
        }
        return isWifiConnected;
    }

    /**
     * Извлечение сообщения об ошибке по коду
     */
    public static String getConnectErrorText ( int iErrorcode){
        String sErrorMessage = "";
        // The codes match tryConnect's return values; -11 names the configured server. Any other
        // code, including 0, gets the "not recognised" text with the number attached, for example
        // "…: 5".
        switch (iErrorcode) {
            case -1:
                sErrorMessage = "WiFi не включен";
                break;
            case -2:
                sErrorMessage = "WiFi включен, но не подключен ни к одной сети";
                break;
            case -10:
                sErrorMessage = "Не настроено подключение к базе данных автоматизации";
                break;
            case -11:
                sErrorMessage = "Недоступна БД: " + GlobalSetting.fb_server;
                break;
            default:
                sErrorMessage = "Код ошибки не опознан: " + iErrorcode;
        }
        return sErrorMessage;
    }

    /**
     * Подключение к БД
     */
    public int tryConnect (Activity activity){
        // Checks run from cheapest to costliest and return at the first failure: Wi-Fi off gives
        // -1, not joined gives -2, no server set gives -10, no database connection gives -11, and
        // 0 means everything passed.
        int iret = mNetworkInfo.checkWiFiEnabled();
        if (iret != WifiManager.WIFI_STATE_ENABLED) return -1;
        if (!isConnectedViaWifi(activity)) return -2;
        if (GlobalSetting.fb_server.equals("")) return -10;

        // Called for its effect on GlobalSetting.DBMainQuery, which is read on the next line
        // instead of this call's return value.
        GlobalSetting.GetMainQuery(activity);
        if (!GlobalSetting.DBMainQuery.IsConnected()) {
            return -11;
        }
        return 0;
    }

    /**
     * Replaces the stored activity, then builds the "database not configured" dialog on the UI
     * thread, with QR-scan and settings buttons.
     */
    public void showSettingsDialog(Activity activity) {
        mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // Opening settings clears flagAlertDialog, so the dialog can be shown
                            // again when the user comes back.
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                mActivity.startActivity(preferenceactivity);
                                flagAlertDialog = false;
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Storing "2" under listPref and sending RetString("") to the
                                // activity, when it implements IRetString, moves the app to
                                // working from a file.
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("listPref", "2");
                                editor.apply();

                                // isAssignableFrom on the activity's class is an instanceof test;
                                // activities without IRetString get no callback.
                                if (IRetString.class.isAssignableFrom(mActivity.getClass())) {
                                    ((IRetString) mActivity).RetString("");
                                }
                            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                new Camera().showCamera(mActivity);
                            }
                        } finally {
                            // In finally, so the dialog is dismissed even if starting an activity
                            // or the camera throws.
                            dialog.dismiss();
                        }
                    }
                };

                AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
                // The whole builder chain is guarded, so nothing is shown while flagAlertDialog is
                // true; this method never sets the flag itself.
                if (!flagAlertDialog)
                    build.setMessage("Не настроено подключение к базе!").
                            setPositiveButton("Отсканировать QR-код", dialogClickListener).
                            setNeutralButton("Настройки", dialogClickListener).
                            setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            }).show();
            }
        });
    }


    /**
     * Тестирование возможности подключения к БД
     */
    public void checkWiFi(Activity activity) {
        // Checks the Wi-Fi state and shows the matching prompt. Disabling or disabled offers to
        // switch Wi-Fi on. Enabled but not joined offers wireless settings. With no server
        // configured it offers QR scan, settings or file mode. Otherwise getUsers is called. Other
        // Wi-Fi states, such as enabling or unknown, fall through with no action.
        mActivity = activity;
        // textView3 must exist in the given activity's layout; the disabled and not-configured
        // branches write their status there.
        final TextView tvMsg = mActivity.findViewById(R.id.textView3);
        int iret = mNetworkInfo.checkWiFiEnabled();
        switch (iret) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                // WIFI is off
                bIsConnected = false;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMsg.setText("Wi-Fi выключен!");
                        tvMsg.invalidate();

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEUTRAL) {
                                    mActivity.startActivity(preferenceactivity);
                                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                    WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext()
                                            .getSystemService(Context.WIFI_SERVICE);
                                    if (wifiManager != null) {
                                        wifiManager.setWifiEnabled(true);
                                    }
                                }
                                dialog.dismiss();
                            }
                        };
                        AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
                        build.setMessage("Включена работа с БД, но Wi-Fi выключен!").
                                setPositiveButton("Включить", dialogClickListener).
                                setNeutralButton("Настройки", dialogClickListener).
                                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                            }
                                        }).show();
                    }
                });
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // WIFI is on
                try {
                    // Waits one second on the calling thread before the association check, which
                    // gives a radio that has just come on time to join a network.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isConnectedViaWifi(mActivity)) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                // Opens the system wireless settings by action string, not the
                                // app's own preferenceactivity.
                                mActivity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                            }
                            dialog.dismiss();
                        }
                    };
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
                            build.setMessage("Нет подключения к сети Wi-Fi!").
                                            setNeutralButton("Настройки", dialogClickListener).
                                            setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                }
                                            }).show();
                        }
                    });

                } else if (GlobalSetting.fb_server.equals("")) {
                    // In this branch Wi-Fi is joined but fb_server is empty.
                    bIsConnected = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMsg.setText("Не настроено подключение к базе!");
                            tvMsg.invalidate();

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                                            mActivity.startActivity(preferenceactivity);
                                            flagAlertDialog = false;
                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putString("listPref", "2");
                                            editor.apply();

                                            if (IRetString.class.isAssignableFrom(mActivity.getClass())) {
                                                ((IRetString) mActivity).RetString("");
                                            }
                                        } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                            new Camera().showCamera(mActivity);
                                        }
                                    } finally {
                                        dialog.dismiss();
                                    }
                                }
                            };

                            AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
                            // This dialog adds "Работать из файла" (the negative button), which
                            // the one in showSettingsDialog lacks.
                            if (!flagAlertDialog)
                                build.setMessage("Не настроено подключение к базе!").
                                        setPositiveButton("Отсканировать QR-код", dialogClickListener).
                                        setNeutralButton("Настройки", dialogClickListener).
                                        setNegativeButton("Работать из файла", dialogClickListener).
                                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                // Cancelling with back or an outside tap also clears
                                                // the flag, so the prompt can come back on the next
                                                // check.
                                                flagAlertDialog = false;
                                            }
                                        }).show();
                            // Set after the guarded show, and also when the flag was already true;
                            // only a cancel or the settings button clears it again.
                            flagAlertDialog = true;
                        }
                    });

                } else {
                    // BD is on
                    getUsers();
                }

                break;
        }
    }

    private void getUsers() {
    }


    /**
     * Ends the server session and tears down the heartbeat; does nothing when no helper connection
     * exists. Any exception from the procedure still reaches the caller after the finally block
     * has run.
     */
    public static void CloseSession(int sessionCode, Boolean isBack) throws SQLException, IOException, ClassNotFoundException {
        if (GlobalSetting.fb_helper2 != null) {
            try {
                // PR_CLOSESESSION gets the current session id as both its first and third
                // argument, sessionCode as the second, and 0 as the fourth.
                GlobalSetting.fb_helper2.ExecuteImmediate("execute procedure PR_CLOSESESSION(" + String.valueOf(GlobalSetting.SessionID) +
                        "," + String.valueOf(sessionCode) + "," + String.valueOf(GlobalSetting.SessionID) + ",0);");
            } finally {
                // Clearing both the helper and the timer makes the shared state match "no
                // session", so a later startAll builds a new timer and the timer builds a new
                // helper.
                GlobalSetting.fb_helper2.CloseConnection();
                GlobalSetting.fb_helper2 = null;
                if (GlobalSetting.heartbeattimer != null) {
                    GlobalSetting.heartbeattimer.cancel();
                    GlobalSetting.heartbeattimer = null;
                }
                // isBack is stored whether or not the procedure call succeeded.
                MyLifecycleHandler.BackHomeOnResume = isBack;
            }
        }
    }

    /**
     * Starts the shared heartbeat if none exists. The timer runs at once and then every 5000 ms,
     * and each tick makes sure fb_helper2 is connected. A timer that already exists is left alone,
     * so repeated EV_CHECKSESSION events don't stack timers.
     */
    private Boolean startAll() {
        if (GlobalSetting.heartbeattimer == null) {
            GlobalSetting.heartbeattimer = new Timer();
            GlobalSetting.heartbeattimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    // Reconnects only when the helper is missing; a helper that exists is not
                    // checked by this task.
                    if (GlobalSetting.fb_helper2 == null) {
                        GlobalSetting.fb_helper2 = new fb_helper();
                        try {
                            GlobalSetting.fb_helper2.connectionbase(GlobalSetting.fb_server, GlobalSetting.fb_user, GlobalSetting.fb_password);
                        } catch (SQLException | IOException | ClassNotFoundException e) {
                            // cleared, so the next tick tries again
                            GlobalSetting.fb_helper2 = null;
                            // Cleared so the next tick tries a fresh connection 5 seconds later;
                            // every failed try posts its own ConnectionFailEvent.
                            bIsConnected = false;
                            EventBus.getDefault().post(new ConnectionFailEvent());
                        }
                    }
                }
            }, 0, 5000); //every 5 seconds
        }
        // Returns bIsConnected as it is when this method returns; the timer runs on its own
        // thread, so its ticks can set this flag to false but never to true.
        return bIsConnected;
    }



}
