/*
 * Start screen of the inventory app. On creation it copies saved preferences into the shared
 * GlobalSetting fields, prepares the local database and wires the password toggle and the enter
 * controls, which lead to MainChooseActivity. When the data source is 1, entry first passes the
 * Sessions authorisation check. A scanned QR code that carries settings is stored as the server
 * URL and triggers a connection attempt at once. Between onStart and onStop the activity is
 * subscribed to EventBus for SQL errors, messages and close requests.
 */
package com.minono.ru.inventarization;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minono.ru.sharedcode.Camera;
import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.Sessions;
import com.minono.ru.sharedcode.ToolBarGenerator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements IToast, IRetString {

    static Handler handler;

     /**
      * Holds the QR-scan menu item so the preference listener in readSetting can enable or disable
      * it after the menu has been built.
      */
     private MenuItem menuItem;

    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        // The menu is rebuilt each time it is prepared, so it follows the current
        // GlobalSetting.idatasource.
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public void SetMenu(final Menu menu){

        // Clearing first keeps the items from piling up, since this runs on every prepare.
        menu.clear();

        menu.add(0,1,0,"Настройки")
                    .setIntent(new Intent(this,PreferencesActivity.class));

        menuItem = menu.add(0,1,1,"Сканировать QR-код с настройками");
        // Only data source 1 gets a working QR item that opens the camera; for any other source
        // the item is shown disabled and has no click listener.
        if (GlobalSetting.idatasource == 1) {
            menuItem.setEnabled(true);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    new Camera().showCamera(MainActivity.this);
                    return true;
                }
            });
        }
        else
            menuItem.setEnabled(false);

        MenuItem menuItemAbout = menu.add(0,2,2,"О приложении");
        menuItemAbout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent i = new Intent(MainActivity.this, version.class);
                // A failed launch is only logged, so the menu click still reports itself as
                // handled.
                try{
                    startActivity(i);
                }
                catch(Exception e){
                    Log.e("version", e.getMessage());
                }
                return true;
            }
        });

        MenuItem menuItemNetworkInfo = menu.add(0,3,3,"Информация об устройстве");
        menuItemNetworkInfo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent i = new Intent(MainActivity.this, NetworkInfoActivity.class);
                try{
                    startActivity(i);
                }
                catch(Exception e){
                    Log.e("NetworkInfoActivity", e.getMessage());
                }
                return true;
            }
        });

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result only clears the session's alert-dialog flag; nothing is saved.
        if (resultCode == RESULT_CANCELED) {
            sessions.flagAlertDialog = false;
            return;
        }
        if (resultCode != RESULT_CANCELED)
        {
            // Only results carrying request code 0xf0f0 are read as a settings QR scan; other
            // request codes are ignored.
            if (requestCode == 0xf0f0) {

                String contents = data.getStringExtra("SCAN_RESULT");
                // Trimming turns a whitespace-only scan into an empty string, which the next check
                // then skips.
                contents = contents.trim();
                if (!contents.equals("")) {
                    SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // The URL is written under firebird_url, which readSetting reads back into
                    // GlobalSetting.fb_server. It is also set directly so the connection attempt
                    // below sees it at once.
                    editor.putString("firebird_url", contents);
                    GlobalSetting.fb_server = contents;

                    editor.commit();
                    editor.apply();

                    // Passing null works because onEnterClick never reads its view. With fb_server
                    // now non-empty it goes straight to the connect dialog.
                    onEnterClick(null);

                }
            }
        }
    }

    private static final int BARCODE_SCAN = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        boolean permissionsAcquired = false;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
            {
                permissionsAcquired = grantResults.length > 0;
                // The camera opens only if every requested permission was granted; an interrupted
                // request (no results) or any other request code leaves permissionsAcquired false.
                for (int result : grantResults)
                {
                    permissionsAcquired = permissionsAcquired && result == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }
        }

        if (permissionsAcquired)
        {

            new Camera().showCamera(this);
        }
         else
        {
            // The toast is only shown on API 23 and above, where runtime permissions and the
            // rationale check exist; on older versions a refusal is silent.
            if (Build.VERSION.SDK_INT >= 23) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    ShowToast("Нет разрешения на работу камерой");
                } else {
                    ShowToast("Нет разрешения на работу с камерой");
                }
            }
        }
    }


    Sessions sessions;
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code never open
     * the camera.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;


    /**
     * Copies saved preferences into GlobalSetting. Callers rely on it before reading
     * autoServerFind, idatasource, versionBase or fb_server. Numeric settings are stored as
     * strings and parsed, so "8090" becomes port 8090, while a non-numeric value makes the parse
     * throw NumberFormatException.
     */
    public void readSetting() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //  при пустых настройках заполняем их значениями по умолчанию
        if (sharedPref.getAll().isEmpty()) {
            // Defaults from R.xml.preferences are written only when nothing is stored yet. With
            // readAgain false, existing values are never overwritten.
            PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);
        }

        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // On a change of listPref, the QR item is enabled for any data source except 3.
                // The next onPrepareOptionsMenu rebuilds the item from GlobalSetting.idatasource.
                if ("listPref".equals(key)) {
                    int datasource = Integer.parseInt(prefs.getString("listPref","1"));
                    if (datasource!=3)
                        menuItem.setEnabled(true);
                    else
                        menuItem.setEnabled(false);
                }
            }
        };

        sharedPref.registerOnSharedPreferenceChangeListener(listener);



        // Keys missing from preferences leave the current GlobalSetting value as it is. Only
        // autoServerFind, the two file paths, my_beep and my_vibrate get an explicit fallback.
        if (sharedPref.contains("preferences_auto_server_find")) {
            GlobalSetting.autoServerFind = sharedPref.getBoolean("preferences_auto_server_find",true);
        } else {
            GlobalSetting.autoServerFind = true;
        }

        if (sharedPref.contains("preferences_server_ip")) {
            GlobalSetting.serverIp = sharedPref.getString("preferences_server_ip","192.168.0.2");
        }
        if (sharedPref.contains("preferences_server_port")) {
            GlobalSetting.serverPort =Integer.valueOf(sharedPref.getString("preferences_server_port","8090"));

        }
        if (sharedPref.contains("preferences_server_ftp_port")) {
            GlobalSetting.serverFtpPort =Integer.valueOf(sharedPref.getString("preferences_server_ftp_port","21"));
        }
        if (sharedPref.contains("preferences_default_value")) {
            GlobalSetting.defaultQuantity =Float.valueOf(sharedPref.getString("preferences_default_value","1"));
        }

        if (sharedPref.contains("path_to_get_data")) {
            GlobalSetting.path_to_get_data = sharedPref.getString("path_to_get_data", Environment.getExternalStorageDirectory().getPath() + "/Download/invent.txt");
        }
        else {
            GlobalSetting.path_to_get_data = Environment.getExternalStorageDirectory().getPath() + "/Download/invent.txt";
        }

        if (sharedPref.contains("path_to_set_data")) {
            GlobalSetting.path_to_set_data = sharedPref.getString("path_to_set_data",Environment.getExternalStorageDirectory().getPath() + "/Download/invent_result.txt");
        }
        else {
            GlobalSetting.path_to_set_data = Environment.getExternalStorageDirectory().getPath() + "/Download/invent_result.txt";
        }
        if (sharedPref.contains("listPref")) {
            GlobalSetting.idatasource = Integer.parseInt(sharedPref.getString("listPref","1"));
        }
        if (sharedPref.contains("preferences_ftp_login")) {
            GlobalSetting.ftpLogin = sharedPref.getString("preferences_ftp_login","test");
        }
        if (sharedPref.contains("preferences_ftp_pass")) {
            GlobalSetting.ftpPass = sharedPref.getString("preferences_ftp_pass","");
        }
        if (sharedPref.contains("firebird_url")) {
            // A stored URL that differs from the one in use closes the open connection before
            // fb_server is replaced. This stops a connection to the old server from staying open.
            if (!GlobalSetting.fb_server.equals(sharedPref.getString("firebird_url","")))
                GlobalSetting.CloseConnection();
        }
        // Assigned on every call: with no firebird_url stored, fb_server becomes empty, and
        // onEnterClick then shows the settings dialog instead of connecting.
        GlobalSetting.fb_server = sharedPref.getString("firebird_url","");

        if (sharedPref.contains("firebird_user")) {
            GlobalSetting.fb_user = sharedPref.getString("firebird_user","SYSDBA");
        }

        if (sharedPref.contains("firebird_pass")) {
            GlobalSetting.fb_password = sharedPref.getString("firebird_pass","masterkey");
        }


        if (sharedPref.contains("bduser")) {
            GlobalSetting.User = sharedPref.getString("bduser","Менеджер");
        }

        if (sharedPref.contains("my_beep")) {
            GlobalSetting.my_beep = sharedPref.getBoolean("my_beep",true);
        }
        else {
            GlobalSetting.my_beep = true;
        }
        if (sharedPref.contains("my_vibrate")) {
            GlobalSetting.my_vibrate = sharedPref.getBoolean("my_vibrate",true);
        }
        else {
            GlobalSetting.my_vibrate = true;
        }



        String VersionApp = "2.8.2.9";

        String[] version = VersionApp.split("\\.");
        GlobalSetting.versionCode = version[0] + "." + version[1] + "." + version[2];
        GlobalSetting.sessionProg = "MANAGER";
        GlobalSetting.versionBase = Integer.valueOf(version[3]);


        GlobalSetting.ProgColor = Color.argb(255, 130, 180, 80);

    }




    public void onScanQRClick(View v)
    {
        new Camera().showCamera(this);
    }


    public void onExitClick(View v) {
        this.finish();
    }

    /**
     * An empty server URL sends the user to the settings dialog; any other value starts the
     * connect attempt with a waiting dialog.
     */
    public void onEnterClick(View v) {
        if (GlobalSetting.fb_server.equals(""))
            sessions.showSettingsDialog(MainActivity.this);
        else
            Utils.showDummyWaitingDialog_tryconnect(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this instance with MyLifecycleHandler, which onActivityEvent later uses to
        // close the app.
        MyLifecycleHandler.mainActivity = MainActivity.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A heartbeat timer left running from an earlier session is cancelled and cleared when
        // this screen is created again.
        if (GlobalSetting.heartbeattimer!= null) {
            GlobalSetting.heartbeattimer.cancel();
            GlobalSetting.heartbeattimer = null;
        }

        // Must run before the lines below, which read autoServerFind, versionBase and idatasource
        // from GlobalSetting.
        readSetting();
        if (GlobalSetting.autoServerFind)
            UDP_Server1.Server_Search(this);
        DatabaseHelper app = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);

        // app.app is set before the database is opened. The helper is then opened and closed at
        // once, so any open-time work it does runs at start-up with versionBase as its version.
        app.app = new DatabaseHelperInv (this, "ztrade.db", null, GlobalSetting.versionBase);

        app.getReadableDatabase();

        app.close();

        ToolBarGenerator.CreateToolBar(MainActivity.this, "Инвентаризация", "toolbar1",false, GlobalSetting.ProgColor);


            TextView tvUser = findViewById(R.id.textView3);
            tvUser.setText("");
        final EditText edPass = findViewById(R.id.edPass);


        // The password field and Sessions object are only set up for data source 1. Every path
        // that calls into sessions here checks the same condition first.
        if (GlobalSetting.idatasource !=1) {
            edPass.setEnabled(false);
        }
        else {

            if (sessions == null)
                sessions = new Sessions(this);
            sessions.preferenceactivity = new Intent(MainActivity.this, PreferencesActivity.class);

            edPass.setEnabled(true);
            final ImageView ivHidePass = findViewById(R.id.ivHidePass);

            View.OnClickListener ocl = new View.OnClickListener() {
                public void onClick(View v) {
                        // если пароль скрыт, то показываем его
                        if (edPass.getInputType() == (InputType.TYPE_CLASS_TEXT |  InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                            edPass.setInputType(InputType.TYPE_CLASS_TEXT);
                            edPass.invalidate();
                            ivHidePass.setImageResource(R.mipmap.eye_on);
                        }
                        // в противном случае, пароль не показываем
                        else {
                            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            edPass.invalidate();
                            ivHidePass.setImageResource(R.mipmap.eye_off);
                        }
                }
            };
            ivHidePass.setClickable(true); ivHidePass.setOnClickListener(ocl);
        }




        // One listener serves both the enter image and its caption.
        final View.OnClickListener onClickEnter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    if (GlobalSetting.idatasource == 1)
                    {
                        // CheckAuthorisation returns two flags. When the first is false nothing
                        // happens. When the second is false the new screen is opened through
                        // SessionReplace; otherwise it is started directly.
                        Boolean[] resultSession = sessions.CheckAuthorisation();
                        if (resultSession[0])
                        {
                            if (!resultSession[1])
                            {
                                Intent intent = new Intent(MainActivity.this, MainChooseActivity.class);
                                sessions.SessionReplace(intent);
                            }
                            else
                            {
                                Intent i = new Intent(MainActivity.this, MainChooseActivity.class);
                                startActivity(i);
                            }
                        }
                    }
                    else
                    {
                        // Data sources other than 1 need no authorisation and go straight to
                        // MainChooseActivity.
                        Intent i = new Intent(MainActivity.this, MainChooseActivity.class);
                        startActivity(i);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        ImageView ivEnter = findViewById(R.id.ivEnter);
        ivEnter.setClickable(true);
        ivEnter.setOnClickListener(onClickEnter);
        TextView tvEnter = findViewById(R.id.tvEnter);
        tvEnter.setOnClickListener(onClickEnter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Follows the same routing as the enter click listener in onCreate: session check for data
     * source 1, direct start for every other source.
     */
    public void enterRevision() {
        try {
            if (GlobalSetting.idatasource == 1)
            {
                Boolean[] resultSession = sessions.CheckAuthorisation();
                if (resultSession[0])
                {
                    if (!resultSession[1])
                    {
                        Intent intent = new Intent(this, MainChooseActivity.class);
                        sessions.SessionReplace(intent);
                    }
                    else
                    {
                        Intent i = new Intent(this, MainChooseActivity.class);
                        startActivity(i);
                    }
                }
            }
            else
            {
                Intent i = new Intent(this, MainChooseActivity.class);
                startActivity(i);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ShowToast(final String toast) {
        // Posted to the UI thread so IToast callers may call it from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void RetString(String ret){
        // The returned string is ignored; the call only re-reads the settings on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {

                readSetting();
            }
        });
     }


    //-----------------------------------------------------------------------------------
    // EventBus Listener
    //-----------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SQLErrorEvent(com.minono.ru.sharedcode.events.SQLErrorEvent event) {

        // Opens SendMailActivity with the SQL error's message, stack trace and statement,
        // addressed to a fixed support recipient.
        Intent intent = new Intent(this, SendMailActivity.class);
        intent.putExtra(SendMailActivity.message, event.sMessage);
        intent.putExtra(SendMailActivity.stacktrace, event.sStackTrace);
        intent.putExtra(SendMailActivity.sql, event.sSQL);
        intent.putExtra(SendMailActivity.mailto, "support@vendor.example");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.minono.ru.sharedcode.events.MessageEvent event) {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(com.minono.ru.sharedcode.events.ActivityEvent event) {
        // Each open instance receives the event, so only the instance named in it closes the app.
        if (event.activity != this)
            return;
        MyLifecycleHandler.CloseApp(this,"");
    }



    @Override
    public void onStart(){
        super.onStart();
        // Registration in onStart, paired with the unregister in onStop, limits event delivery to
        // the time the activity is started.
        EventBus.getDefault().register(this);
        }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        }
}
