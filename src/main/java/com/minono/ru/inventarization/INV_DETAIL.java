/*
 * Shows the lines of one inventory, each with barcodes, name, price, recorded quantity and counted
 * quantity, and lets the user filter them. When GlobalSetting.idatasource is 1, the inventory id
 * comes from the "id" extra, the template comes from SETTINGS context INV_DETAIL, and loading
 * needs Wi-Fi. Any other value uses context INV_DETAIL_FILE with no inventory filter. In both
 * modes GetQuerySearch fills querySearch, WhereConstructor turns it into SQL and
 * AsyncProgressDialog runs the load, while getDataFromSQLite builds the list adapter from a
 * query's rows. EventBus subscribers, active between onStart and onStop, handle SQL errors,
 * messages, connection loss and finish requests.
 */
package com.minono.ru.inventarization;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.Dialogs.AsyncProgressDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class INV_DETAIL extends AppCompatActivity implements IToast, IBackHome{
    private DatabaseHelper mDatabaseHelper;
    /**
     * Inventory id from the id extra, or -1 when the extra is missing; it is set only when
     * idatasource is 1.
     */
    private int inv_id;
    public String querySearch;
    /**
     * Filter inserted right after 'where'; %s becomes inv_id, so 7 gives " INV_ID  = 7 ".
     */
    private String SearchInvID=" INV_ID  = %s ";


    @Override
    public void ShowToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(INV_DETAIL.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public void SetMenu(final Menu menu) {
        // Cleared before adding, since this runs on both create and prepare.
        menu.clear();
        menu.add(0, 1, 0, "Настройки")
                .setIntent(new Intent(this, PreferencesActivity.class));

        menu.add(0, 1, 1, "Мастер сетки")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(INV_DETAIL.this, GridWizard.class);
                intent.putExtra("ActivityName", INV_DETAIL.this.getClass().getName());
                try {
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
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
     * Reads sVALUE from the first SETTINGS row for the given context into querySearch. The context
     * is inserted into the SQL literal as is, and callers pass only fixed names. On an empty
     * result or a database error, the exception is printed and querySearch keeps its previous
     * value.
     */
    private void GetQuerySearch(String context){
        if (mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
        try {
            SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            try {
                Cursor qry = db.rawQuery("select sVALUE from SETTINGS where SettingType = 0 and Context ='" + context + "'", null);
                qry.moveToFirst();
                querySearch = qry.getString(qry.getColumnIndex("sVALUE"));
                qry.close();
            } finally {
                // The database is closed after each read, while the helper itself is kept for the
                // next call.
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
        // Any exception during setup is caught and logged, leaving the screen open with an empty
        // list.
        try {
            setContentView(R.layout.datainv);
            getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ToolBarGenerator.CreateToolBar(this, "Инвентаризация", "toolbar7", true, GlobalSetting.ProgColor);

            if (GlobalSetting.idatasource == 1) {
                inv_id = getIntent().getIntExtra("id", -1);

                if (Objects.requireNonNull((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).isWifiEnabled()) {
                    GetQuerySearch("INV_DETAIL");
                    // The first load uses an empty search, so only the inventory filter applies.
                    AsyncProgressDialog.ShowAsyncProgressDialog(INV_DETAIL.this, R.id.listView, WhereConstructor(querySearch,"", false), "Получение данных", false);
                } else
                    EventBus.getDefault().post(new MessageEvent("Wi-Fi отключен!"));
                getSupportActionBar().setTitle("Инвентаризация №" + String.valueOf(inv_id));
            } else {
                // File mode has no Wi-Fi check and does not put an inventory id in the title.
                GetQuerySearch("INV_DETAIL_FILE");
                try {
                    AsyncProgressDialog.ShowAsyncProgressDialog(INV_DETAIL.this, R.id.listView, WhereConstructor(querySearch,"", true), "Получение данных", false);
                } catch (Exception e) {
                    EventBus.getDefault().post(new MessageEvent(e.getMessage()));
                }

            }
        } catch (Exception ex) {
            Log.e("CustomAdapter getView", ex.getMessage());
        }
    }

    public void onClick1(View v) {
        FindRows();
    }

    /**
     * Without isfile, posWhere+5 keeps the word "where" and the inventory filter goes right after
     * it. Example: template "select * from D where N like '%%s%' order by N", inv_id 7: "" gives
     * "select * from D where INV_ID  = 7  order by N", and "ab" gives "select * from D where
     * INV_ID  = 7  and  N like '%ab%' order by N". With isfile and an empty search, the WHERE
     * clause is dropped as in INV.
     */
    public String WhereConstructor(String queryinp, String strfindinp,boolean isfile) {
        int posWhere;
        int posOrder = queryinp.toLowerCase().lastIndexOf("order");
        posWhere = queryinp.toLowerCase().lastIndexOf("where");
        String str = "";

        if (posOrder > 0) {
            if (isfile)
                if (strfindinp.equals(""))
                    str = queryinp.substring(0, posWhere) + " " + queryinp.substring(posOrder);
                else
                    str = queryinp.substring(0, posWhere) + " " + queryinp.substring(posWhere).replace("%s", strfindinp);

            else
            if (strfindinp.equals(""))
                str = queryinp.substring(0, posWhere+5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + " " + queryinp.substring(posOrder);
            else
                str = queryinp.substring(0, posWhere+5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + " and " + queryinp.substring(posWhere+5).replace("%s", strfindinp);
        } else
            if (isfile)
                str = queryinp.substring(0, posWhere) + (strfindinp.equals("") ? "" : " " + queryinp.substring(posWhere).replace("%s", strfindinp));

            else
                str = queryinp.substring(0, posWhere+5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + (strfindinp.equals("") ? "" : " and " + queryinp.substring(posWhere+5).replace("%s", strfindinp));
        return str;
    }

    /**
     * Unlike INV, the template is reread from SETTINGS on every search, so changes there apply
     * without reopening the screen.
     */
    public void FindRows() {
        if (GlobalSetting.idatasource == 1) {
            EditText edfind = findViewById(R.id.edFind);
            // The trimmed text is written back into the field, so the user sees exactly what is
            // searched.
            edfind.setText(Objects.requireNonNull(edfind).getText().toString().trim());

            GetQuerySearch("INV_DETAIL");
            // quotes are doubled so the search text stays inside the SQL string literal
            AsyncProgressDialog.ShowAsyncProgressDialog(INV_DETAIL.this, R.id.listView, WhereConstructor(querySearch, edfind.getText().toString().replace("'", "''"), false), "Загрузка данных", false);
        } else {
            EditText edfind = findViewById(R.id.edFind);
            edfind.setText(Objects.requireNonNull(edfind).getText().toString().trim());
            GetQuerySearch("INV_DETAIL_FILE");
            AsyncProgressDialog.ShowAsyncProgressDialog(INV_DETAIL.this, R.id.listView, WhereConstructor(querySearch, edfind.getText().toString().replace("'", "''"), true), "Загрузка данных", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the query on the local database and shows each row as a map of seven labelled strings
     * bound to the row layout. The columns _id, barcode, barcode1, sname, cena, quant and
     * realquant must all be in the result, because getColumnIndex returns -1 for a missing column
     * and getString then fails. A NULL value shows as its label followed by "null" through string
     * concatenation.
     */
    public void getDataFromSQLite(String query) {
        ListView lst = findViewById(R.id.listView);
        // Clearing the adapter first removes the old rows even if the query then throws.
        Objects.requireNonNull(lst).setAdapter(null);

        if (mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        try {
            Cursor qry = db.rawQuery(query, null);
            qry.moveToFirst();

            ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
            Map<String, String> item;
            // Iterates getCount times and moves the cursor after each row; an empty result adds
            // nothing and leaves an empty list.
            for (int i = 0; i < qry.getCount(); i++) {
                item = new HashMap<>();
                item.put("_id", "" + qry.getString(qry.getColumnIndex("_id")));
                item.put("barcode", "ШК:" + qry.getString(qry.getColumnIndex("barcode")));
                item.put("barcode1", "ШК2:" + qry.getString(qry.getColumnIndex("barcode1")));
                item.put("sname", "Наим:" + qry.getString(qry.getColumnIndex("sname")));
                item.put("cena", "Цена:" + qry.getString(qry.getColumnIndex("cena")));
                item.put("quant", "Учёт:" + qry.getString(qry.getColumnIndex("quant")));
                item.put("realquant", "Факт:" + qry.getString(qry.getColumnIndex("realquant")));

                dataList.add(item);
                qry.moveToNext();
            }
            qry.close();

            // Keys and view ids are paired by position, so both arrays must keep the same order.
            lst.setAdapter(new SimpleAdapter(this, dataList, R.layout.row,
                    new String[]{"_id", "barcode", "barcode1", "sname", "cena", "quant", "realquant"},
                    new int[]{R.id.rowid, R.id.barcode, R.id.barcode1, R.id.sname, R.id.cena, R.id.quant, R.id.realquant}));

        } finally {
            // Closes the database even when the query or adapter setup throws; the exception still
            // propagates to the caller.
            db.close();
        }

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
