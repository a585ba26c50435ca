/*
 * Shows a quantity editor for one inventory record and writes the entered value to the database.
 * The caller passes the record id, an "auto" flag and a parent value as intent extras. onCreate
 * loads the record with a stored query that GetQuerySearch rewrites to filter by that id. The
 * buttons adjust the number through ChangeCount, and ApplyValue saves it and returns result code
 * 12313. While the activity is started it also listens on EventBus for SQL errors, connection
 * failures, messages and finish requests.
 */
package com.minono.ru.inventarization;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.Dialogs.AsyncProgressDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.SQLObject;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Quantity extends AppCompatActivity implements IToast,IBackHome {
    /**
     * Record id from the "id" extra; it is quoted into both the load query and the update
     * statement.
     */
    String id ="";
    int parent = 0;
    public static final String PARENT = "PARENT";
    private  DatabaseHelper mDatabaseHelper;
    /**
     * Read from the "auto" extra and handed back unchanged in the result intent.
     */
    private Boolean auto = false;
    /**
     * Set from a preference in onCreate; when true, ChangeCount lets the count go below zero.
     */
    private Boolean flagMinus = false;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called from both onCreateOptionsMenu and onPrepareOptionsMenu, so it clears the menu first
     * to avoid adding the items twice. The settings item carries an Intent, which the framework
     * starts when no handler consumes the click. The grid wizard item is only added for data
     * source 1, and it passes this class name as the "ActivityName" extra.
     */
    public void SetMenu(Menu menu)
    {
        menu.clear();
        MenuItem mi = menu.add(0, 1, 0, "Настройки");
        mi.setIntent(new Intent(this, PreferencesActivity.class));
        if(GlobalSetting.idatasource == 1) {
            mi = menu.add(0, 1, 1, "Мастер сетки");
            mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(Quantity.this, GridWizard.class);
                    intent.putExtra("ActivityName", Quantity.this.getClass().getName());
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The local id shadows the record id field. Only the toolbar home button is handled here,
        // so the settings item falls through to super and its Intent starts.
        if (id != android.R.id.home){
            return super.onOptionsItemSelected(item);
        }
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quantity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getExtras() is required to be non-null, so starting this activity without extras throws
        // here.
        id = Objects.requireNonNull(getIntent().getExtras()).getString("id");
        auto = getIntent().getExtras().getBoolean("auto");
        parent = getIntent().getExtras().getInt(PARENT);
        ToolBarGenerator.CreateToolBar(this,
                "Количество",
                "toolbar5",true,
                GlobalSetting.ProgColor);
        // Data source 1 uses the "QUANTITY" query and any other source uses "QUANTITY_FILE".
        // GetQuerySearch must run first because it fills querySearch. If the lookup fails,
        // querySearch stays "" and the dialog gets an empty query. The id goes in as a quoted
        // literal, e.g. A'1 becomes 'A''1'.
        if(GlobalSetting.idatasource == 1){
            GetQuerySearch("QUANTITY");
            AsyncProgressDialog.ShowAsyncProgressDialog(this,R.id.positiondata,querySearch.replace("%s",sqlLiteral(id)),
                    "Загрузка данных",false);
        } else{
            GetQuerySearch("QUANTITY_FILE");
            AsyncProgressDialog.ShowAsyncProgressDialog(this,R.id.positiondata,querySearch.replace("%s",sqlLiteral(id)),
                    "Загрузка данных",false);
        }

        EditText editText = findViewById(R.id.edCount);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Starts from the stored default value, or "1" if none is saved, and selects it below so
        // the first key press replaces it.
        Objects.requireNonNull(editText).setText(prefs.getString("preferences_default_value","1"));
        // The same preference sets both the signed keyboard and flagMinus, which keeps the
        // keyboard and the step buttons consistent.
        Boolean allowNegative = prefs.getBoolean("preferences_enter_quant_type", false);
        if(allowNegative) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            flagMinus = true;
        }else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            flagMinus = false;
        }
        editText.requestFocus();
        editText.selectAll();

        // One listener is shared by the image button and the text label, so both apply the value.
        View.OnClickListener applyClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplyValue();
            }
        };

        ImageView button = findViewById(R.id.ivApply);
        Objects.requireNonNull(button).setClickable(true);
        button.setOnClickListener(applyClick);
        TextView pbutton = findViewById(R.id.tvApply);
        Objects.requireNonNull(pbutton).setOnClickListener(applyClick);

        View.OnClickListener plus10 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeCount(10.0f);
            }
        };

        button = findViewById(R.id.ivPlus10);
        Objects.requireNonNull(button).setClickable(true);
        button.setOnClickListener(plus10);

        View.OnClickListener plus1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeCount(1.0f);
            }
        };

        button = findViewById(R.id.ivPlus);
        Objects.requireNonNull(button).setClickable(true);
        button.setOnClickListener(plus1);

        View.OnClickListener minus10 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeCount(-10.0f);
            }
        };

        button = findViewById(R.id.ivMinus10);
        Objects.requireNonNull(button).setClickable(true);
        button.setOnClickListener(minus10);

        View.OnClickListener minus1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeCount(-1.0f);
            }
        };

        button = findViewById(R.id.ivMinus);
        Objects.requireNonNull(button).setClickable(true);
        button.setOnClickListener(minus1);
    }

    /**
     * An empty or unfinished number counts as 0. The limit is checked on the current value, not
     * the result: 9999995 + 10 gives 10000005, but 10000001 rejects every step. Without flagMinus,
     * a result below zero becomes 0, e.g. 3 - 10 gives 0.
     */
    public void ChangeCount(float countValue){
        EditText editText = findViewById(R.id.edCount);
        // An empty or unfinished number ("", "-", ".", "-.") counts as 0.
        if (Objects.requireNonNull(editText).getText().toString().matches("-?\\.?")) editText.setText("0");
        // The limit is tested on the value before the step, so the step itself can push the count
        // past 10000000.
        if (Float.valueOf(editText.getText().toString())>10000000){
            ShowToast("Слишком большое значение количества!");
        }else{
            if(flagMinus){
                // String.valueOf on a float gives a decimal form, e.g. "3" plus 1 shows "4.0".
                // With negatives allowed, 3 - 10 shows "-7.0".
                editText.setText(String.valueOf(Float.valueOf(editText.getText().toString()) + countValue));
            }else {
                if (Float.valueOf(editText.getText().toString()) + countValue < 0.0f) {
                    editText.setText("0");
                } else {
                    editText.setText(String.valueOf(Float.valueOf(editText.getText().toString()) + countValue));
                }
            }
        }
    }

    public void ApplyValue(){
        EditText editText = findViewById(R.id.edCount);
        // As in ChangeCount, an empty or unfinished number is applied as 0.
        if (Objects.requireNonNull(editText).getText().toString().matches("-?\\.?")) editText.setText("0");
        String sUpdate;
        // Data source 1 overwrites TEMP_QAUNT with the entered value. The other source adds it to
        // realquant, so entering 5 on a row holding 2 stores 7. The number is written as a quoted
        // string, e.g. '5.0'.
        if(GlobalSetting.idatasource == 1) {
            sUpdate = "update W$INV_DETAIL SET TEMP_QAUNT = '" +
                    Float.valueOf(Objects.requireNonNull(editText).getText().toString()) +
                    "' where id = " + sqlLiteral(id);
        }else {
            sUpdate = "update INV set realquant = realquant + '" +
                    Float.valueOf(Objects.requireNonNull(editText).getText().toString()) +
                    "' where _id = " + sqlLiteral(id) + ";";
        }

        try {
            // The update and the commit are separate calls, and both must succeed before the
            // result is returned.
            GlobalSetting.GetMainQuery(this).ExecuteImmediate(sUpdate);
            GlobalSetting.GetMainQuery(this).CommitConnection();
        }catch (SQLException | ClassNotFoundException | IOException e){
            e.printStackTrace();
            // When posted from the UI thread, EventBus delivers a MAIN-mode event at once, so
            // onConnectionFailEvent runs before BackHome. The early return skips setResult, so the
            // caller gets no 12313 result.
            EventBus.getDefault().post(new ConnectionFailEvent());
            BackHome();
            return;
        }
        // Reached only after a successful update. The caller gets code 12313 and the "auto" flag
        // it was started with.
        Intent intent = new Intent();
        intent.putExtra("auto",auto);
        setResult(12313,intent);
        finish();
    }

    @Override
    public void ShowToast(final String toast){
        // Posting to the UI thread lets ShowToast be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Quantity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void BackHome(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings back the existing MainActivity and finishes the activities stacked
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void SQLErrorEvent(SQLErrorEvent error){
        Intent intent = new Intent(this, SendMailActivity.class);
        intent.putExtra(SendMailActivity.message, error.sMessage);
        intent.putExtra(SendMailActivity.stacktrace, error.sStackTrace);
        intent.putExtra(SendMailActivity.sql, error.sSQL);
        intent.putExtra(SendMailActivity.mailto,"support@vendor.example");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Toast.makeText(this,event.message,Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFailEvent(ConnectionFailEvent error){
        MyLifecycleHandler.CloseApp(Quantity.this,"Нет связи с серверной базой!");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // ActivityEvent goes to every registered subscriber, so each one checks that the event
        // names this exact instance before finishing.
        if(event.activity == this){
            finish();
        }
    }

    // Loads the stored query for the given context and replaces its WHERE with an id filter
    private void GetQuerySearch(String sContext){
        // The helper is created lazily and reused across calls.
        if(mDatabaseHelper == null) mDatabaseHelper = new DatabaseHelper(this
                ,"ztrade.db",null,GlobalSetting.versionBase);

        try {
            SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
            try{
                // Reads the stored query text for the given context. If no row matches, getString
                // on the empty cursor throws, and the catch below leaves querySearch unchanged.
                Cursor cursor1 = sqLiteDatabase.rawQuery("select sVALUE from SETTINGS where SettingType = 0 " +
                        "and Context ='"+ sContext +"'", null);
                cursor1.moveToFirst();
                SQLObject sql = new SQLObject(cursor1.getString(cursor1.getColumnIndex("sVALUE")));
                cursor1.close();
                // Whatever WHERE the stored query had is dropped and replaced by one id condition.
                // The column is "id" when DataSource() is 0 and "_id" otherwise. The %s
                // placeholder is filled in by onCreate.
                sql.GetWhere().clear();
                sql.GetWhere().add(((GlobalSetting.GetMainQuery(this).DataSource() == 0) ?
                        "id" :  "_id") + "=%s");
                querySearch = sql.ToString();
            }finally {
                // The database is closed even when reading the setting fails.
                sqLiteDatabase.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String querySearch = "";

    /**
     * Wraps the value in single quotes and doubles any inner quote, e.g. O'K becomes 'O''K'. A
     * null value gives 'null'.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop, so a background instance ignores
        // them.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
