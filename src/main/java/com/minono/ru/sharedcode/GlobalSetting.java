/*
 * Keeps application-wide state in static fields: database connection parameters and the shared
 * query helper, session and user values with their starting defaults, beep and vibrate flags, the
 * program color, network addresses, and server, FTP and data-file settings. GetMainQuery is the
 * only place that creates the helper. When idatasource is 1 it uses fb_helper, connected with
 * fb_server, fb_user and fb_password; any other value uses sqlite_helper. Connection errors are
 * printed and posted as a MessageEvent on the default EventBus instead of being thrown. Callers
 * must therefore cope with a helper that is not connected or, in the second branch, with null.
 */
package com.minono.ru.sharedcode;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.minono.ru.sharedcode.Interfaces.IDBQuery;
import com.minono.ru.sharedcode.events.MessageEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class GlobalSetting {
    static fb_helper fb_helper2;
    /**
     * Holds the three parameters, joined into one string, from the last connect call that did not
     * throw; GetMainQuery compares it with the current values to notice edits.
     */
    static String fb_last_params = "";
    public static String fb_server = "";
    public static String fb_user = "";
    public static String fb_password = "";
    public static IDBQuery DBMainQuery;
    public static Boolean
            my_beep = false,
            my_vibrate = false;
    public static String User = "Менеджер";
    public static Timer heartbeattimer = null;
    public static Boolean dbparamsischanged = false;
    public static int SessionID = -100;
    public static String SessionWorkStation = "";
    public static int UserID = -100;
    public static String sessionProg = "None";
    public static String versionCode = "0";
    public static int versionBase = 0;
    public static boolean isCheckEvent = false;
    public static int userlist = -2;
    public static int ProgColor = Color.argb(255,130,180,80);
    public static InetAddress MyAddress, BroadcastAddress;
    public static int idatasource = 1;

    /**
     * Both branches share one helper instance. idatasource only decides how that helper is created
     * and, in the first branch, how it is rechecked on each call; in the second branch an existing
     * helper is returned without any check.
     */
    public static IDBQuery GetMainQuery(Context tcontext) {
        if(idatasource == 1) {
            if (DBMainQuery == null) {
                DBMainQuery = new fb_helper();
                try {
                    DBMainQuery.connectionbase(fb_server, fb_user, fb_password);
                    fb_last_params = fb_server + fb_user + fb_password;
                } catch (SQLException | IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    // show message
                    EventBus.getDefault().post(new MessageEvent(e.getMessage()));
                }
            } else {
                // If any of the three parameters changed since the last connect, the old
                // connection is closed so the IsConnected check below can reconnect with the new
                // values. When that reconnect fails, fb_last_params keeps the old values, so the
                // next call closes and retries again.
                if(!fb_last_params.equals(fb_server + fb_user + fb_password)) DBMainQuery.CloseConnection();
                if(!DBMainQuery.IsConnected()) {
                    try {
                        DBMainQuery.connectionbase(fb_server,fb_user,fb_password);
                        fb_last_params = fb_server+fb_user+fb_password;
                    } catch (SQLException | ClassNotFoundException | IOException e) {
                        e.printStackTrace();
                        // show message
                        EventBus.getDefault().post(new MessageEvent(e.getMessage()));
                    }
                }
            }
            return DBMainQuery;
        } else {
            if(DBMainQuery == null) {
                DBMainQuery = new sqlite_helper(tcontext);
                try {
                    DBMainQuery.connectionbase("","","");
                } catch (SQLException | ClassNotFoundException | IOException e) {
                    e.printStackTrace();
                    // show message
                    EventBus.getDefault().post(new MessageEvent(e.getMessage()));
                    // The failed helper is dropped, so the next call tries again.
                    DBMainQuery = null;
                    return null;
                }
            }
            return DBMainQuery;
        }
    }

    public static void CloseConnection(){
        if(DBMainQuery != null) DBMainQuery.CloseConnection();
    }

    public static boolean autoServerFind = true;
    public static double defaultQuantity = 1;
    public static String serverIp = "";
    public static int serverPort = 8090;
    public static int serverFtpPort = 21;
    public static String ftpLogin = "";
    public static String ftpPass = "";
    public static String path_to_get_data=Environment.getExternalStorageDirectory().getPath()+"/invent.txt", path_to_set_data="-";
}
