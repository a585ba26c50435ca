/*
 * Lists inventories in a ListView and lets the user search them or open one. onCreate reads the
 * ISINV extra to choose between running an inventory and viewing results. Only when Wi-Fi is on,
 * it loads the list query template from the local SETTINGS table (Context 'INV') into querySearch
 * and passes WhereConstructor's output to AsyncProgressDialog to fill the list. FindRows reuses
 * that cached template with the search text, and SelPosition sends a tapped row to EnterBarcode or
 * INV_DETAIL depending on isinv. EventBus subscribers, active between onStart and onStop, handle
 * SQL errors, messages, connection loss and finish requests.
 */
package com.minono.ru.inventarization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.Dialogs.AsyncProgressDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IPosition;
import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class INV extends AppCompatActivity implements IToast, IPosition, IRetString, IBackHome {
    public static final String INV_ID = "INV_ID";
    public static final String ISINV = "ISINV";
    /**
     * Set from the ISINV extra in onCreate; true sends taps to barcode entry, false sends them to
     * the detail view.
     */
    private Boolean isinv;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Set to false in onCreate; when true, SelPosition hands the picked row back to the caller
     * instead of opening another screen.
     */
    private Boolean needResult;
    MenuItem menuItem;
    /**
     * List query template, containing the word where and a %s placeholder, that WhereConstructor
     * rewrites for each load.
     */
    private String querySearch;



    private String caption;
    /**
     * Stores the caption that is sent back together with the row id when this screen returns a
     * result.
     */
    public void RetString(String caption) {this.caption=caption;}


    @Override
    public void SelPosition(View view, String id) {
        if (!needResult) {
            if (isinv) {
                Intent intent = new Intent(INV.this, EnterBarcode.class);
                intent.putExtra("id", Integer.valueOf(id));
                startActivity(intent);
            } else {
                Intent intent = new Intent(INV.this, INV_DETAIL.class);
                intent.putExtra("id", Integer.valueOf(id));
                startActivity(intent);
            }
        }
        else {
            Intent intent = new Intent();

            intent.putExtra(INV_ID, Integer.valueOf(id));
            intent.putExtra("caption", caption);
            setResult(RESULT_OK, intent);
            finish();

        }

    }



    @Override
    public void LongClickSelPosition(View v) {

    }


    @Override
    public void ShowToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(INV.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public void SetMenu(final Menu menu) {
        // The menu is rebuilt on every create and prepare call, so clearing it first keeps the two
        // items from piling up.
        menu.clear();

        menu.add(0, 1, 0, "Настройки")
                .setIntent(new Intent(this, PreferencesActivity.class));

        menuItem = menu.add(0, 1, 1, "Мастер сетки");
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(INV.this, GridWizard.class);
                // The wizard receives this activity's fully qualified class name under the
                // ActivityName key.
                intent.putExtra("ActivityName", INV.this.getClass().getName());
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.e("FirebirdConnection", ex.getMessage());
                }
                return true;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops or fills the last WHERE clause of the template. Positions come from the last 'where'
     * and 'order' in a lowercased copy, so the template must contain 'where'. With an empty
     * search, the text from 'where' up to 'order', or to the end, is cut; otherwise every %s after
     * 'where' is replaced. Example with template "select * from D where N like '%%s%' order by N":
     * "" gives "select * from D  order by N", and "ab" gives "select * from D  where N like '%ab%'
     * order by N".
     */
    public String WhereConstructor(String queryinp, String strfindinp) {
        int posWhere;
        int posOrder = queryinp.toLowerCase().lastIndexOf("order");
        posWhere = queryinp.toLowerCase().lastIndexOf("where");
        String str = "";

        // posOrder > 0 means an ORDER BY clause exists, which is kept even when the WHERE clause
        // is removed.
        if (posOrder > 0) {
            if (strfindinp.equals(""))
                str = queryinp.substring(0, posWhere) + " " + queryinp.substring(posOrder);
            else
                str = queryinp.substring(0, posWhere) + " " + queryinp.substring(posWhere).replace("%s", strfindinp);
        } else
            str = queryinp.substring(0, posWhere) + (strfindinp.equals("") ? "" : " " + queryinp.substring(posWhere).replace("%s", strfindinp));
        return str;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes this screen and returns to the previous one.
            finish();
            return true;
        } else return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datainv);

        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ToolBarGenerator.CreateToolBar(this, "Инвентаризация", "toolbar7", true, GlobalSetting.ProgColor);

        needResult = false;

        // The assignment inside the condition both stores ISINV and picks the title;
        // requireNonNull makes the screen fail to start if it was launched without extras.
        if (isinv = Objects.requireNonNull(getIntent().getExtras()).getBoolean(ISINV))
            getSupportActionBar().setTitle("Запуск инвентаризации");
        else {
            getSupportActionBar().setTitle("Просмотр результатов");
        }

        // The list is loaded only with Wi-Fi on; otherwise querySearch stays null and only a toast
        // is shown.
        if (Objects.requireNonNull((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).isWifiEnabled()) {
            if (mDatabaseHelper == null)
                mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
            try {
                SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
                try {
                    Cursor qry = db.rawQuery("select * from SETTINGS where SettingType = 0 and Context ='INV'", null);

                    qry.moveToFirst();
                    // Takes sVALUE from the first matching row; an empty result makes getString
                    // throw, which the outer catch prints, leaving the list empty.
                    querySearch = qry.getString(qry.getColumnIndex("sVALUE")) ;
                    qry.close();

                    // The first load passes an empty search, so the WHERE clause is stripped and
                    // all rows are shown.
                    AsyncProgressDialog.ShowAsyncProgressDialog(INV.this, R.id.listView, WhereConstructor(querySearch,""), "Загрузка данных", false);

                } finally {
                    // Closes the database even if the query or the list load throws.
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else ShowToast("Wi-Fi отключен!");
        Objects.requireNonNull((ListView) findViewById(R.id.listView)).getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        return true;
                    }
                });
        // Keeps the soft keyboard hidden over the search field when the screen opens.
        hideSoftKeyboard(findViewById(R.id.edFind));

    }

    public void hideSoftKeyboard(View view)  {

        Objects.requireNonNull((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), 0);

    }

    public void onClick1(View v) {
        FindRows();
    }

    public void FindRows() {
            // The template is read only when Wi-Fi was on at the start, as the list itself.
            if (querySearch == null) {
                ShowToast("Wi-Fi отключен!");
                return;
            }

            EditText edfind = findViewById(R.id.edFind);
            // The trimmed text is written back into the field, so the user sees exactly what is
            // searched.
            edfind.setText(Objects.requireNonNull(edfind).getText().toString().trim());

            // quotes are doubled so the search text stays inside the SQL string literal
            AsyncProgressDialog.ShowAsyncProgressDialog(INV.this, R.id.listView, WhereConstructor(querySearch,edfind.getText().toString().replace("'", "''")), "Загрузка данных", false);

    }

    @Override
    public void BackHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SQLErrorEvent(SQLErrorEvent event) { //выводим сообщение об ошибке SQL
        ((EditText) findViewById(R.id.edFind)).setText("");
        Intent intent = new Intent(this, SendMailActivity.class);
        intent.putExtra(SendMailActivity.message, event.sMessage);
        intent.putExtra(SendMailActivity.stacktrace, event.sStackTrace);
        intent.putExtra(SendMailActivity.sql, event.sSQL);
        intent.putExtra(SendMailActivity.mailto, "support@inventory.example");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFailEvent(ConnectionFailEvent event) {
        MyLifecycleHandler.CloseApp(this, "Нет связи с серверной базой!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // Reference comparison, so only the instance named in the event closes.
        if (event.activity == this)
            finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keep the subscribers active only while the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
