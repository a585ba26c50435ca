/*
 * Runs an inventory barcode-entry screen. A barcode reaches showCase in several ways: typed and
 * ended with Enter or the search key, ended by a scanner newline, entered through onClick2, or
 * returned as a camera scan. showCase looks the barcode up and fills the list lvDoublePositions.
 * With GlobalSetting.idatasource equal to 1 the lookup builds a count query with WhereConstructor,
 * filtered by inventory id, and runs it on a joined worker thread against the main query;
 * otherwise it queries the local ztrade.db. One hit from user-triggered input also opens Quantity,
 * and a server miss can offer a Parts search whose chosen part getDataFromParts inserts before
 * looking the barcode up again. The fields globalBarcode, globalauto and flagOpenParts carry state
 * between these callbacks, and EventBus handlers, registered only between onStart and onStop, show
 * errors and messages and close screens.
 */
package com.minono.ru.inventarization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.minono.ru.inventarization.core.OnTaskCompleteListener;
import com.minono.ru.inventarization.core.Task;
import com.minono.ru.sharedcode.Camera;
import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.Dialogs.AsyncProgressDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IPosition;
import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.SoundVibroManager;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the shared callback interfaces: SelPosition receives a chosen row id, ShowToast shows
 * text from any thread, and BackHome returns to MainActivity.
 */
public class EnterBarcode extends AppCompatActivity implements OnTaskCompleteListener, IToast, IPosition, IRetString, IBackHome {

    private static final int BARCODE_SCAN = 0;
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Holds the grid-wizard item; SetMenu replaces it each time the menu is prepared.
     */
    MenuItem menuItem;
    /**
     * Set in onCreate only when idatasource is 1, otherwise it stays 0. It fills SearchInvID and
     * each W$INV_DETAIL insert.
     */
    private int inv_id;
    /**
     * SQL template read from the SETTINGS table, with %s marking where the barcode goes. It is
     * written and read both on the worker thread in showCase and on the main thread.
     */
    private String querySearch = "";
    /**
     * The %s becomes inv_id: 7 gives " INV_ID  = 7 ", which WhereConstructor places right after
     * the template's where.
     */
    private String SearchInvID = " INV_ID  = %s ";
    /**
     * Last barcode passed to showCase. It is saved in the bundle, looked up again by onResume,
     * shown by openBoolDialog and used again after getDataFromParts.
     */
    private String globalBarcode = "";
    /**
     * True only after the scan branch of onActivityResult; manual entry resets it. Quantity
     * receives it as "auto", and a result with code 12313 whose auto extra is true reopens the
     * camera for the next scan.
     */
    private Boolean globalauto = false;
    /**
     * Set by the dialog's search button; cleared in showCase's miss branch and after a part is
     * taken in onActivityResult.
     */
    private Boolean flagOpenParts = false;
    /**
     * Result set of the part read in getDataFromParts, written and read on that method's worker
     * thread.
     */
    ResultSet rs = null;
    /**
     * Created lazily by GetQuerySearch and then kept. showCase and getDataFromSQLite build their
     * own local helpers, which shadow this one.
     */
    DatabaseHelper mDatabaseHelper = null;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home button closes this screen. Other items go to the superclass, so the
            // settings item's intent from SetMenu is launched by Android's default menu handling.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public void SetMenu(Menu menu) {
        // onPrepareOptionsMenu runs before every display of the menu, so clearing first stops the
        // two items from being appended again each time.
        menu.clear();
        menu.add(0, 1, 0, "Настройки").setIntent(new Intent(this, PreferencesActivity.class));
        // Both items use id 1, so they differ only by intent and listener; order 0 and 1 keep
        // settings first.
        menuItem = menu.add(0, 1, 1, "Мастер сетки");
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(EnterBarcode.this, GridWizard.class);
                // GridWizard receives this activity's class name under "ActivityName".
                intent.putExtra("ActivityName", EnterBarcode.this.getClass().getName());
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // A failed start is only logged, and the click still counts as handled.
                    Log.e("FirebirdConnection", e.getMessage());
                }
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Обязательно вызываем обработчик родителя
        super.onSaveInstanceState(outState);
        // Сохраняем текущий штрихкод в Bundle
        outState.putString("barcode", globalBarcode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Обязательно вызываем обработчик класса родителя
        super.onRestoreInstanceState(savedInstanceState);
        // Получаем текущий штрихкод
        globalBarcode = savedInstanceState.getString("barcode");
        // Looks the restored barcode up again with bauto false, so the list is rebuilt without
        // opening Quantity.
        showCase(globalBarcode, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, for example from Quantity, Parts or the camera, rebuilds
        // the list for globalBarcode. An empty barcode only clears the list. On the local path an
        // unmatched barcode shows its toast again.
        showCase(globalBarcode, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_enter_barcode);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ToolBarGenerator.CreateToolBar(this, "Инвентаризация", "toolbar8", true, GlobalSetting.ProgColor);
        if (GlobalSetting.idatasource == 1) {
            // Server mode needs intent extras: requireNonNull throws when there are none, and a
            // missing "id" key yields 0.
            this.inv_id = Objects.requireNonNull(getIntent().getExtras()).getInt("id");
            getSupportActionBar().setTitle("Инвентаризация №" + String.valueOf(this.inv_id));
        } else {
            getSupportActionBar().setTitle("Инвентаризация");
        }
        final EditText edBacode = findViewById(R.id.edBacode);
        // Focus is taken at once, so key input lands in the field without a tap.
        Objects.requireNonNull(edBacode).setFocusableInTouchMode(true);
        edBacode.requestFocus();
        edBacode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, so the matching key-up does not repeat
                // the lookup. Returning true consumes the key, so no newline is typed into the
                // field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        showCase(Objects.requireNonNull(edBacode).getText().toString().trim(), true);
                        globalauto = false;
                        edBacode.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        edBacode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's search action is treated like Enter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    globalauto = false;
                    showCase(Objects.requireNonNull(edBacode).getText().toString().trim(), true);
                    edBacode.setText("");
                    return true;
                }
                return false;
            }
        });

        edBacode.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Сканер завершил ввод переводом строки
                if (s.length() > 1 && s.charAt(s.length() - 1) == '\n') {
                    globalauto = false;
                    showCase(Objects.requireNonNull(edBacode).getText().toString().trim(), true);
                    // Clearing the field fires onTextChanged again with empty text, which the
                    // length check above skips.
                    edBacode.setText("");

                }
            }
        });

        final AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);


// Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("Руководство", R.drawable.question, R.color.result_minor_text);
        // Two items make positions 0 and 1; position 0 is disabled below and only the camera item
        // reacts.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("Фотокамера", R.drawable.photo, R.color.colorBlue);

// Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
// Set background color
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));
        bottomNavigation.setAccentColor(this.getResources().getColor(R.color.colorBlue));
        bottomNavigation.setInactiveColor(this.getResources().getColor(R.color.colorBlue));
        bottomNavigation.setItemDisableColor(Color.parseColor("#3A000000"));

        bottomNavigation.setColored(false);

// Manage titles
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

// Set current item programmatically
        bottomNavigation.disableItemAtPosition(0);
        bottomNavigation.setCurrentItem(2);


// Set listener
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Position 1 opens the camera scanner through Camera, and the first item is
                // disabled again afterwards.
                if (position == 1) {
                    new Camera().showCamera(EnterBarcode.this);
                    bottomNavigation.disableItemAtPosition(0);
                }
                return true;
            }
        });

// Set listener that will be called when the bottom navigation view is shown or hidden
        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
            }
        });

    }


    /**
     * Copies a part chosen in Parts into the inventory. A worker thread reads the part's barcodes,
     * series and prices by id, then inserts a W$INV_DETAIL row for inv_id with quant and realquant
     * 0. The caller waits on join, so the row exists before showCase(globalBarcode, true) looks
     * the barcode up again and, with one match, opens Quantity. showCase still runs after a
     * failure has posted its event and called BackHome.
     */
    public void getDataFromParts(final int part_id) {
        Thread thread = new Thread(new Runnable() {

            public void run() {

                // part_id is an int, so it is concatenated without quotes; the value -1 from a
                // missing extra selects no row.
                String query = "select barcode, price, ORIG_BCODE_IZG as bcode_izg, barcode1, price_o,seria from parts where id = " + String.valueOf(part_id);
                String barcode = "";
                String bcode_izg = "";
                String barcode1 = "";
                float price_o = 0;
                float price = 0;
                String seria = "";
                try {
                    rs = GlobalSetting.GetMainQuery(EnterBarcode.this).ExecuteQueryResultSet(query);
                    rs.next();
                } catch (SQLException | IOException | ClassNotFoundException e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    String sStackTrace = errors.toString();
                    EventBus.getDefault().post(new SQLErrorEvent(query, e.getMessage(), sStackTrace));
                    // On a read failure, SQLErrorEvent carries the query and stack trace to the
                    // mail screen, the shared connection is closed and MainActivity comes forward.
                    // The return skips the insert.
                    GlobalSetting.CloseConnection();
                    BackHome();
                    return;
                }

                try {
                    barcode = rs.getString("barcode");
                    bcode_izg = rs.getString("bcode_izg");
                    barcode1 = rs.getString("barcode1");
                    seria = rs.getString("seria");
                    price_o = rs.getFloat("price_o");
                    price = rs.getFloat("price");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    // Text values pass through escapeLiteral. Prices are written as quoted strings
                    // from String.valueOf(float), so 12.5f becomes '12.5'.
                    query = "insert into W$INV_DETAIL (inv_id,quant,realquant,barcode,bcode_izg,barcode1,seria,part_id,price_o,price) values (" +
                            inv_id + ",0,0,'" + escapeLiteral(barcode) + "','" + escapeLiteral(bcode_izg) + "','" + escapeLiteral(barcode1) + "','" + escapeLiteral(seria) + "'," + String.valueOf(part_id) + ",'" + String.valueOf(price_o) + "','" + String.valueOf(price) + "')";
                    GlobalSetting.GetMainQuery(EnterBarcode.this).ExecuteImmediate(query);
                } catch (SQLException | IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    // An insert failure posts ConnectionFailEvent, whose handler closes the app.
                    EventBus.getDefault().post(new ConnectionFailEvent());
                    GlobalSetting.CloseConnection();
                    BackHome();
                }

            }
        });
        thread.start();
        try {
            // join blocks the calling thread, the main thread when called from onActivityResult,
            // until the insert ends.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        showCase(globalBarcode, true);
    }

    /**
     * Doubles single quotes for an SQL literal, so it's becomes it''s. String.valueOf turns a null
     * value into the text null.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result is ignored. The branch is chosen by resultCode alone; requestCode
        // is not read.
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == 35423) {
                // The part is inserted and the barcode looked up again before the flag is cleared.
                // A miss in that lookup still sees the flag set, so it skips the dialog and clears
                // the flag itself.
                getDataFromParts(intent.getIntExtra("id", -1));
                flagOpenParts = false;
            } else {
                if (resultCode == 12313) {

                    // Only the auto extra is read: true reopens the camera, and false leaves the
                    // list rebuild to onResume.
                    Boolean auto = intent.getBooleanExtra("auto", false);
                    if (auto) {
                        new Camera().showCamera(this);
                    }
                } else {
                    // Any other result code is read as a scan and needs a SCAN_RESULT extra. A
                    // blank result is ignored. globalauto is set before showCase, so Quantity gets
                    // auto true.
                    String zbarcode = intent.getStringExtra("SCAN_RESULT").trim();
                    if (!zbarcode.equals("")) {
                        globalauto = true;
                        EditText edBacode = findViewById(R.id.edBacode);
                        showCase(zbarcode, true);
                        Objects.requireNonNull(edBacode).setText("");
                    }
                }
            }
        }
    }

    /**
     * Inserts the inventory filter after the template's last where and puts the barcode in place
     * of %s; the template must contain where. With inv_id 7 and barcode 123, "select * from T
     * where bc='%s' order by n" becomes "select * from T where INV_ID  = 7  and  bc='123' order by
     * n". With an empty barcode the template's own condition is dropped: "select * from T where
     * INV_ID  = 7  order by n".
     */
    public String WhereConstructor(String query, String barcode) {
        int posWhere = query.toLowerCase().lastIndexOf("where");
        int Orderpos = query.toLowerCase().lastIndexOf("order");
        if (Orderpos > 0) {
            query = query.substring(0, posWhere + 5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + (barcode.equals("") ? ' ' + query.substring(Orderpos)
                    : " and " + query.substring(posWhere + 5).replace("%s", barcode.replace("'", "''")));
        } else {
            // Without order, an empty barcode leaves only the inventory filter: "...where INV_ID
            // = 7 ".
            query = query.substring(0, posWhere + 5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + (!barcode.equals("") ? " and " + query.substring(posWhere + 5).replace("%s", barcode.replace("'", "''")) : "");
        }
        return query;
    }

    @SuppressWarnings("ConstantConditions")
    public void showCase(final String s, Boolean bauto) {
        globalBarcode = s;
        ListView lv = findViewById(R.id.lvDoublePositions);
        // Clearing first removes the previous barcode's rows even when nothing is found.
        lv.setAdapter(null);
        if (!s.equals("")) {
            if (GlobalSetting.idatasource == 1) {
                Thread thread = new Thread(new Runnable() {

                    public void run() {

                        try {
                            DatabaseHelper mDatabaseHelper = new DatabaseHelper(EnterBarcode.this, "ztrade.db", null, GlobalSetting.versionBase);
                            try {
                                SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
                                Cursor rs;
                                try {
                                    // Reads the ENTERBARCODE template. On failure the trace is
                                    // printed and querySearch keeps its previous value.
                                    rs = db.rawQuery("select * from SETTINGS where SettingType = 0 and Context ='ENTERBARCODE'", null);
                                    rs.moveToFirst();
                                    querySearch = rs.getString(rs.getColumnIndex("sVALUE"));
                                    rs.close();
                                } finally {
                                    db.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            int rows = 0;
                            int id = 0;

                            if (GlobalSetting.idatasource == 1) {
                                // Builds the count query from the first six characters of the
                                // template, its select keyword, plus the text from its last from.
                                // For "select a,b from T where bc='%s'" this gives "select
                                // count(id) as cou,max(id) as id from T where bc='%s'" before
                                // WhereConstructor. With one row, max(id) is that row's id.
                                ResultSet rs1 = GlobalSetting.GetMainQuery(EnterBarcode.this).ExecuteQueryResultSet(
                                        WhereConstructor(querySearch.substring(0, 6) + " count(id) as cou,max(id) as id " + querySearch.substring(querySearch.toLowerCase().lastIndexOf("from")), s));
                                rs1.next();
                                try {
                                    rows = rs1.getInt("cou");
                                    id = rs1.getInt("id");
                                } catch (
                                        SQLException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Cursor curcount = GlobalSetting.GetMainQuery(EnterBarcode.this).ExecuteQueryCursor(
                                        WhereConstructor(querySearch.substring(0, 6) + " count(id) as cou,max(id) as id " + querySearch.substring(querySearch.toLowerCase().lastIndexOf("from")), s));
                                rows = curcount.getInt(curcount.getColumnIndex("cou"));
                                id = curcount.getInt(curcount.getColumnIndex("id"));
                            }
                            if (rows > 1) {
                                // The progress dialog loads the full template query, filtered the
                                // same way, into lvDoublePositions.
                                AsyncProgressDialog.ShowAsyncProgressDialog(EnterBarcode.this, R.id.lvDoublePositions, WhereConstructor(querySearch, s), "Загрузка данных", false);
                                if (bauto) {
                                    SoundVibroManager.playBeepSoundAndVibrateGood2(EnterBarcode.this);
                                }
                            } else {
                                if (rows == 1) {
                                    // Quantity gets the single id as a string, and globalauto is
                                    // passed as it is at this moment.
                                    AsyncProgressDialog.ShowAsyncProgressDialog(EnterBarcode.this, R.id.lvDoublePositions, WhereConstructor(querySearch, s), "Загрузка данных", false);
                                    if (bauto) {
                                        Intent intent = new Intent(EnterBarcode.this, Quantity.class);
                                        intent.putExtra("id", String.valueOf(id));
                                        intent.putExtra("auto", globalauto);
                                        startActivityForResult(intent, 12313);
                                        SoundVibroManager.playBeepSoundAndVibrateGood(EnterBarcode.this);
                                    }
                                } else {
                                    if (bauto) {
                                        SoundVibroManager.playBeepSoundAndVibrateVeryBad(EnterBarcode.this);
                                        // On a miss the dialog is offered only if the parts search
                                        // was not just taken. flagOpenParts blocks one dialog and
                                        // is then cleared. A miss without bauto, such as the
                                        // onResume call after Parts is cancelled, clears it too,
                                        // and so does a part taken from Parts.
                                        if (!flagOpenParts){
                                            openBoolDialog();}
                                        else{
                                            flagOpenParts=false;}
                                    }else{
                                        flagOpenParts=false;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, such as a template without from, beeps and posts
                            // SQLErrorEvent with the count query rebuilt in the same way. The
                            // handler then clears globalBarcode.
                            SoundVibroManager.playBeepSoundAndVibrateVeryBad(EnterBarcode.this);
                            StringWriter errors = new StringWriter();
                            e.printStackTrace(new PrintWriter(errors));
                            String sStackTrace = errors.toString();
                            EventBus.getDefault().post(new SQLErrorEvent(WhereConstructor(querySearch.substring(0, 6) + " count(id) as cou,max(id) as id " + querySearch.substring(querySearch.toLowerCase().lastIndexOf("from")), s), e.getMessage(), sStackTrace));
                        }
                    }
                });
                thread.start();

                try {
                    thread.join();
                } catch (
                        InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // The local path runs directly on the calling thread.
                DatabaseHelper mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
                SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                Cursor mCursor;
                // Uses the ENTERBARCODE_FILE template with fileFireBird true, so the template's
                // own where is kept and no inventory filter is added.
                GetQuerySearch("ENTERBARCODE_FILE");
                String query = WhereConstructor(querySearch, s, true);
                mCursor = db.rawQuery(query, null);
                // Several rows fill the list and beep whatever bauto is.
                if (mCursor.getCount() > 1) {
                    GetQuerySearch("ENTERBARCODE_FILE");
                    AsyncProgressDialog.ShowAsyncProgressDialog(this, R.id.lvDoublePositions, WhereConstructor(querySearch, s, true), "Получение данных", false);
                    SoundVibroManager.playBeepSoundAndVibrateGood2(this);

                } else {
                    // The single row's ID column goes to Quantity only when bauto is true.
                    if (mCursor.getCount() == 1) {
                        mCursor.moveToFirst();
                        GetQuerySearch("ENTERBARCODE_FILE");
                        AsyncProgressDialog.ShowAsyncProgressDialog(this, R.id.lvDoublePositions, WhereConstructor(querySearch, s, true), "Получение данных", false);
                        if (bauto) {
                            Intent intent = new Intent(this, Quantity.class);
                            intent.putExtra("id", mCursor.getString(mCursor.getColumnIndex("ID")));
                            intent.putExtra("auto", globalauto);
                            startActivityForResult(intent, 12313);
                        }
                    } else {
                        // The miss toast does not depend on bauto.
                        ShowToast("по этому Штрихкоду товаров не найдено!");
                    }
                }
                mCursor.close();
                db.close();
            }

        }
    }

    /**
     * With fileFireBird false this builds exactly what the two-argument WhereConstructor builds.
     */
    public String WhereConstructor(String query, String barcode, boolean fileFireBird) {
        int posWhere = query.toLowerCase().lastIndexOf("where");
        int Orderpos = query.toLowerCase().lastIndexOf("order");
        if (Orderpos > 0) {
            if (fileFireBird) {
                // With true and barcode 123, "select * from G where bc='%s' order by n" becomes
                // "select * from G  where bc='123' order by n". An empty barcode drops the where
                // clause and keeps " order by n".
                query = query.substring(0, posWhere) + (barcode.equals("") ? ' ' + query.substring(Orderpos)
                        : ' ' + query.substring(posWhere).replace("%s", barcode.replace("'", "''")));
            } else {
                query = query.substring(0, posWhere + 5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + (barcode.equals("") ? ' ' + query.substring(Orderpos)
                        : " and " + query.substring(posWhere + 5).replace("%s", barcode.replace("'", "''")));
            }
        } else {
            if (fileFireBird) {
                // Without order, an empty barcode removes the where clause entirely.
                query = query.substring(0, posWhere) + (!barcode.equals("") ? ' ' + query.substring(posWhere).replace("%s", barcode.replace("'", "''")) : "");
            } else {
                query = query.substring(0, posWhere + 5) + SearchInvID.replace("%s", String.valueOf(inv_id)) + (!barcode.equals("") ? " and " + query.substring(posWhere + 5).replace("%s", barcode.replace("'", "''")) : "");
            }
        }
        return query;
    }

    /**
     * Loads sVALUE for the given context into querySearch. It closes the database on each call but
     * keeps the helper. Errors are printed and querySearch is left unchanged.
     */
    private void GetQuerySearch(String context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(EnterBarcode.this, "ztrade.db", null, GlobalSetting.versionBase);
        }
        try {
            SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            Cursor rs;
            try {
                rs = db.rawQuery("select sVALUE from SETTINGS where SettingType = 0 and Context ='" + context + "'", null);
                rs.moveToFirst();
                querySearch = rs.getString(rs.getColumnIndex("sVALUE"));
                rs.close();
            } finally {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBoolDialog() {
        // showCase calls this from its worker thread, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(EnterBarcode.this);
                builder.setTitle("Товаров с ШК '" + globalBarcode + "'не найдено! Искать в партиях?");
                builder.setCancelable(true);

                // Кнопка положительного ответа

                builder.setPositiveButton("Искать",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // Parts is started with the barcode and request code 35423, whose
                                // result branch in onActivityResult inserts the chosen part.
                                flagOpenParts = true;
                                Intent intent = new Intent(EnterBarcode.this, Parts.class);
                                intent.putExtra("barcode", globalBarcode);
                                startActivityForResult(intent, 35423);
                                dialog.cancel();
                            }
                        });
                // Кнопка отрицательного ответа
                builder.setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Создаем диалоговое окно и отображаем его
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
    }

    /**
     * Opens Quantity for a row id chosen through IPosition, with the same request code as the
     * other Quantity launches.
     */
    public void SelPosition(View v, String id) {
        Intent intent = new Intent(EnterBarcode.this, Quantity.class);
        intent.putExtra("id", id);
        intent.putExtra("auto", globalauto);
        startActivityForResult(intent, 12313);

    }

    public void LongClickSelPosition(View v) {
        return;
    }

    /**
     * Posts to the UI thread, so worker threads such as showCase's can call it.
     */
    public void ShowToast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EnterBarcode.this, s,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void RetString(String stext) {

    }

    @Override
    public void onTaskComplete(Task task) {
        // For a task that was not cancelled, get() is called, and any exception it throws is only
        // printed.
        if (!task.isCancelled()) {
            try {
                task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same steps as the Enter key: manual entry, bauto true, then the field is cleared.
     */
    public void onClick2(View v) {
        EditText edBacode = findViewById(R.id.edBacode);
        globalauto = false;
        showCase(Objects.requireNonNull(edBacode).getText().toString().trim(), true);
        edBacode.setText("");
    }

    @SuppressWarnings("ConstantConditions")
    public void getDataFromSQLite(String query) {
        ListView lv = findViewById(R.id.lvDoublePositions);
        Objects.requireNonNull(lv).setAdapter(null);

        DatabaseHelper mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        try {
            Cursor rs = db.rawQuery(query, null);
            rs.moveToFirst();
            ArrayList<Map<String, String>> list = new ArrayList<>();
            Map<String, String> m;
            // Reads getCount rows from the first row on; an empty cursor gives an empty list.
            for (int i = 1; i < rs.getCount() + 1; i++) {
                m = new HashMap<>();
                // A null column value is shown as the text null after its label.
                m.put("_id", "" + rs.getString(rs.getColumnIndex("_id")));
                m.put("barcode", "ШК:" + rs.getString(rs.getColumnIndex("barcode")));
                m.put("barcode1", "ШК2:" + rs.getString(rs.getColumnIndex("barcode1")));
                m.put("sname", "Наим:" + rs.getString(rs.getColumnIndex("sname")));
                m.put("cena", "Цена:" + rs.getString(rs.getColumnIndex("cena")));
                m.put("quant", "Учёт:" + rs.getString(rs.getColumnIndex("quant")));
                m.put("realquant", "Факт:" + rs.getString(rs.getColumnIndex("realquant")));
                list.add(m);
                rs.moveToNext();
            }
            rs.close();
            // создаем адаптер
            SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.row,
                    new String[]{"_id", "barcode", "barcode1", "sname", "cena", "quant", "realquant"},
                    new int[]{R.id.rowid, R.id.barcode, R.id.barcode1, R.id.sname, R.id.cena, R.id.quant, R.id.realquant});

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // The row id is read from the row's rowid view and sent to Quantity.
                    final TextView rowidView = v.findViewById(R.id.rowid);
                    String rowid = rowidView.getText().toString();
                    Intent intent = new Intent(EnterBarcode.this, Quantity.class);
                    intent.putExtra("id", rowid);
                    intent.putExtra("auto", globalauto);
                    startActivityForResult(intent, 12313);
                }
            });


        } finally {
            // The database closes even when a missing column throws.
            db.close();
        }

    }

    @Override
    public void BackHome() {
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it, this one included, are
        // finished.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);  //Базу не закрываем
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SQLErrorEvent(com.minono.ru.sharedcode.events.SQLErrorEvent event) {
        ((EditText) this.findViewById(R.id.edBacode)).setText("");
        // With globalBarcode cleared, onResume after the mail screen calls showCase with "", which
        // only clears the list, so the failing lookup is not repeated.
        globalBarcode = "";
        // The mail screen receives the message, stack trace, SQL and recipient.
        Intent intent = new Intent(this, SendMailActivity.class);
        intent.putExtra(SendMailActivity.message, event.sMessage);
        intent.putExtra(SendMailActivity.stacktrace, event.sStackTrace);
        intent.putExtra(SendMailActivity.sql, event.sSQL);
        intent.putExtra(SendMailActivity.mailto, "support@company.example");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // Only an event naming this instance closes it.
        if (event.activity == this) {
            finish();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Toast.makeText(EnterBarcode.this, event.message, Toast.LENGTH_SHORT).show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFailEvent(ConnectionFailEvent event) {
        // Losing the server connection closes the app with a message.
        MyLifecycleHandler.CloseApp(this, "Нет связи с серверной базой!");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Handlers use ThreadMode.MAIN, so events posted from worker threads arrive on the main
        // thread. While another screen covers this one, after onStop, events are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
