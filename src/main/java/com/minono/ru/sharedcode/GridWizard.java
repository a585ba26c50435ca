/*
 * Activity for configuring how another screen's list shows its rows; that screen is named by the
 * ActivityName extra. onCreate loads a ViewSettings for that name and asks
 * CustomAdapter.showmetadata to build a preview row from the stored SQL. Column names arriving
 * through RetDataSet fill the field list, whose items open per-field settings or a title editor.
 * The options menu, rebuilt on every prepare, offers raw SQL editing, choosing fields, the row
 * layout and, when tints exist, the tint dialog. Each change is saved through ViewSettings, and
 * most are followed by a new showmetadata call so the preview follows the edit.
 */
package com.minono.ru.sharedcode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.minono.ru.sharedcode.Dialogs.FieldSettingsDialog;
import com.minono.ru.sharedcode.Dialogs.FieldsPositionDialog;
import com.minono.ru.sharedcode.Dialogs.GodendoTintDialog;
import com.minono.ru.sharedcode.Interfaces.IDataSet;
import com.minono.ru.sharedcode.Interfaces.IPosition;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.Interfaces.IViewSettings;
import com.minono.ru.sharedcode.events.ActivityEvent;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GridWizard extends AppCompatActivity implements IToast, IPosition, IDataSet, IViewSettings {
    /**
     * Loaded in onCreate and used by every dialog and menu item; if loading fails, the activity
     * finishes before anything reads it.
     */
    private ViewSettings viewSettings = null;
    public String sParentContext = "";
    /**
     * Static, so a caller can set it before starting this activity. onCreate passes it to
     * ViewSettings and clears it after a successful load, so it applies to one launch only.
     */
    public static String sParentContextModifier = "";

    @Override
    public ViewSettings getViewSettings() {
        return viewSettings;
    }

    @Override
    public void ShowToast(final String toast) {
        // Wrapped in runOnUiThread so a toast can be requested from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(GridWizard.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void LongClickSelPosition(View view) {}

    /**
     * Lets the whole SQL text be edited by hand. Accept stores the text and saves at once, Reset
     * replaces it with the stored default for this screen and saves, and Cancel leaves it
     * unchanged.
     */
    private void openStringDialog(ViewSettings viewSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SQL запрос");

        final EditText input = new EditText(GridWizard.this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        input.setMaxLines(5);
        // Prefilled with the current SQL, so Accept without edits keeps it.
        input.setText(viewSettings.getSQL());
        builder.setView(input);

        builder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewSettings.setSQL(input.getText().toString());
                viewSettings.FieldsSettingsSave(false);
            }
        });

        builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNeutralButton("Сбросить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The helper is opened with versionBase and closed right after the lookup.
                DatabaseHelper databaseHelper = new DatabaseHelper(GridWizard.this, "ztrade.db", null, GlobalSetting.versionBase);
                // The default SQL is looked up by the text after the last dot of the activity
                // name and the source's table suffix, for example "a.b.Orders" gives "Orders" or
                // "Orders_FILE". As in the field-list reset, doubled quotes are collapsed.
                viewSettings.setSQL(databaseHelper.getDefaultSQL(sParentContext.substring(sParentContext.lastIndexOf('.')+1) + GlobalSetting.GetMainQuery(GridWizard.this).TableNameModifier()).replace("''","'"));
                databaseHelper.close();
                viewSettings.FieldsSettingsSave(false);
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Splits a SELECT field list on commas outside parentheses, so function arguments stay
     * together; pieces are not trimmed. For example, "a, sum(b,c), d" gives "a", " sum(b,c)" and "
     * d".
     */
    private ArrayList<String> mysplit(String ms){
        ArrayList<String> outarr = new ArrayList<>();
        int tcnt = 0;
        int tbeg = 0;
        for(int i=0;i<ms.length();i++){
            Character ch = ms.charAt(i);
            if(ch.equals('(')) tcnt++;
            if(ch.equals(')')) tcnt--;
            if(ch.equals(',') && tcnt==0) {
                outarr.add(ms.substring(tbeg, i));
                tbeg = i + 1;
            }
        }
        // The tail after the last top-level comma is kept only if it has non-blank text, so "a,
        // b," yields two pieces and an empty string yields an empty list.
        if(ms.substring(tbeg).trim().length()>0) outarr.add(ms.substring(tbeg));
        return outarr;
    }

    /**
     * ID generated for the field RecyclerView in openCheckBoxDialog; it is kept in a field so the
     * Accept handler can find that view again inside the shown dialog.
     */
    private int lvID;

    /**
     * Builds a checklist of fields: the ones already in the SELECT come first, checked and in
     * their current order, followed in the first data source by the table's other columns,
     * unchecked. Accept writes the checked ones back as the field list and calls the listener;
     * Reset restores the default SQL and calls the listener.
     */
    private void openCheckBoxDialog(final ViewSettings viewSettings, final FieldSettingsDialog.FieldSettingsDialogListener m_FieldSettingsDialogListener) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // One-element array, so the Runnable below can assign the list while the reference itself
        // stays final.
        final ArrayList<MultipleData> alMultipleData[] = new ArrayList[]{null};
        // The catalog query and the dialog setup run on a worker thread. The calling thread waits
        // for it in join, so the builder is complete when show is called.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.setTitle("Поля для отображения");
                SQLObject sqlObject = new SQLObject(viewSettings.getSQL());
                String fromtable = sqlObject.GetFrom();
                // Upper-cased and trimmed before being placed in the relation-name comparison of
                // the catalog query.
                fromtable = fromtable.toUpperCase().trim();
                ResultSet rs = null;
                if(GlobalSetting.idatasource == 1){
                    try {
                        rs = GlobalSetting.GetMainQuery(GridWizard.this).ExecuteQueryResultSet("select rdb$field_name as fname " +
                                "from rdb$relation_fields " +
                                "where rdb$relation_name='"+fromtable+"' ");
                    } catch (IOException | SQLException | ClassNotFoundException e) {
                        // On failure rs stays null, and the list then holds only the current
                        // fields.
                        e.printStackTrace();
                    }

                    try {
                        // парсим select fields
                        ArrayList<String> arr = mysplit(viewSettings.getFields());
                        // Current fields come first, all selected, in their SELECT order; cnt
                        // continues from there as the id of the columns appended below.
                        int cnt = 0;
                        alMultipleData[0] = new ArrayList<MultipleData>();
                        for (String fld : arr) {
                            alMultipleData[0].add(new MultipleData(cnt, fld, true));
                            cnt++;
                        }

                        if (rs != null) {
                            while (rs.next()) {
                                boolean bfound = false;
                                for (String fld : arr) {
                                    try {
                                        // A column counts as present when its trimmed name matches
                                        // a current field, ignoring case, so "NAME" from the
                                        // catalog matches " name" in the SELECT.
                                        if (rs.getString(1).trim().toLowerCase().equals(fld.toLowerCase().trim())) {
                                            bfound = true;
                                            break;
                                        }
                                    } catch (Exception e){
                                        Log.e("openCheckBoxDialog", e.getMessage() );
                                    }
                                }
                                if(!bfound){
                                    // Only columns not yet in the SELECT are added, unselected.
                                    // cnt still advances for every catalog row, so ids can skip
                                    // values but stay distinct.
                                    alMultipleData[0].add(new MultipleData(cnt, rs.getString(1),false));
                                }
                                cnt++;
                            }
                            // Closes the statement behind the result set once every row has been
                            // read.
                            rs.getStatement().close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // In this branch the offered list holds only the fields already in the SELECT,
                    // each selected.
                    GlobalSetting.GetMainQuery(GridWizard.this).ExecuteQueryCursor("SELECT sql FROM sqlite_master WHERE tbl_name = '"+ fromtable +"' AND type = 'table'");
                    int id=0;
                    alMultipleData[0] = new ArrayList<MultipleData>();
                    for (String fld : mysplit(viewSettings.getFields())){
                        alMultipleData[0].add(new MultipleData(id, fld, true));
                        id++;
                    }
                }

                LinearLayout dialogLayout = new LinearLayout(GridWizard.this);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);

                RecyclerView fieldsRecyclerView = new RecyclerView(GridWizard.this);
                fieldsRecyclerView.setLayoutManager(new LinearLayoutManager(GridWizard.this));
                // Swiping is turned off on the touch helper, and the adapter is given the
                // ItemTouchHelper reference.
                MultipleAdapter multipleAdapter = new MultipleAdapter();
                SwipeAndDragHelper swipeAndDragHelperMyTouch = new SwipeAndDragHelper(multipleAdapter);
                swipeAndDragHelperMyTouch.disableSwipe();
                final ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelperMyTouch);
                multipleAdapter.setTouchHelper(touchHelper);
                fieldsRecyclerView.setAdapter(multipleAdapter);
                // Attaching is posted to the UI thread. Since that thread is waiting in join
                // below, this runs only after the worker finishes.
                GridWizard.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        touchHelper.attachToRecyclerView(fieldsRecyclerView);
                    }
                });

                // Set Values to Recycler View
                multipleAdapter.setItemList(alMultipleData[0]);

                // add recyclerview to Dialog
                lvID = View.generateViewId();
                fieldsRecyclerView.setId(lvID);
                dialogLayout.addView(fieldsRecyclerView);
                dialogBuilder.setView(dialogLayout);

                // add positive button
                dialogBuilder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks the list up again by lvID, then walks the adapter's items in their
                        // current order.
                        RecyclerView recView = ((AlertDialog)dialog).findViewById(lvID);
                        MultipleAdapter adapter = (MultipleAdapter) recView.getAdapter();
                        String sFields = "";

                        for (MultipleData data : adapter.getItemList()) {
                            if (data.isSelected()) {
                                sFields = sFields + ", " + data.getText().trim();
                            }
                        }
                        // Checked fields are joined as ", a, b"; dropping the first character
                        // gives " a, b", which is stored padded as "  a, b ". With nothing checked
                        // the text is empty, and the field list becomes " * ".
                        if(sFields.trim().length()<=1) sFields = " * "; else sFields = " " + sFields.substring(1) + " ";
                        viewSettings.setFields(sFields);
                        // The listener passed in from the menu saves the settings and refreshes
                        // the preview.
                        m_FieldSettingsDialogListener.onChosenField(0, viewSettings);
                    }
                });

                // add negative button
                dialogBuilder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.setNeutralButton("Сбросить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(GridWizard.this, "ztrade.db", null, GlobalSetting.versionBase);
                        // Same default lookup as Reset in the SQL dialog. Only the SQL is replaced
                        // here, and saving is left to the listener.
                        String sSQL = databaseHelper.getDefaultSQL(sParentContext.substring(sParentContext.lastIndexOf('.')+1) + GlobalSetting.GetMainQuery(GridWizard.this).TableNameModifier());
                        viewSettings.setSQL(sSQL.replace("''","'"));
                        databaseHelper.close();
                        m_FieldSettingsDialogListener.onChosenField(0, viewSettings);
                        dialog.cancel();
                    }
                });
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        dialogBuilder.show();
    }

    private void openFieldPositionDialog(final ViewSettings viewSettings, final FieldSettingsDialog.FieldSettingsDialogListener m_FieldSettingsDialogListener){
        try {
            // Failures while opening the position dialog are only logged.
            new FieldsPositionDialog().show(this, sParentContext, viewSettings, m_FieldSettingsDialogListener, 1);
        } catch (Exception e){
            Log.e("FirebirdConnection", e.getMessage());
        }
    }

    /**
     * Rebuilds the options menu from scratch. clear comes first because both onCreateOptionsMenu
     * and onPrepareOptionsMenu call this method, and items would otherwise pile up.
     */
    public void SetMenu(Menu menu){
        menu.clear();
        menu.add(0, 1, 0, "Ручная настройка")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openStringDialog(viewSettings);
                        return true;
                    }
                });
        menu.add(0, 2, 0, "Список полей")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openCheckBoxDialog(viewSettings, new FieldSettingsDialog.FieldSettingsDialogListener() {
                            @Override
                            public void onChosenField(int id, ViewSettings viewSettings) {
                                // Saves the new field list, then rebuilds the preview from the
                                // updated SQL.
                                viewSettings.FieldsSettingsSave(false);
                                CustomAdapter.showmetadata(GridWizard.this, GlobalSetting.GetMainQuery(GridWizard.this), viewSettings.getSQL(), R.id.listViewRow);
                            }
                        });
                        return true;}});
        menu.add(0, 3, 0, "Вид строки")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openFieldPositionDialog(viewSettings, new FieldSettingsDialog.FieldSettingsDialogListener() {
                            @Override
                            public void onChosenField(int id, ViewSettings viewSettings) {
                                viewSettings.FieldsSettingsSave(true);
                                CustomAdapter.showmetadata(GridWizard.this, GlobalSetting.GetMainQuery(GridWizard.this), viewSettings.getSQL(), R.id.listViewRow);
                            }
                        });
                        return true;}});
        // The tint item appears only when lGodendoTints is set in these settings.
        if(viewSettings.lGodendoTints!=null){
            // показываем расскраску
            menu.add(0, 4, 0, "Подкраска годности")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            new GodendoTintDialog(GridWizard.this, sParentContext, new FieldSettingsDialog.FieldSettingsDialogListener(){
                                @Override
                                public void onChosenField(int id, ViewSettings viewSettings) {
                                    // Only tint settings are saved here, and the preview is not
                                    // rebuilt.
                                    viewSettings.FieldTintSettingsSave();
                                }
                            });
                            return true;}});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fills the field ListView with the column names on the UI thread, leaving out any column
     * named id in any letter case. A tap opens the settings dialog for that column; a long press
     * edits its title.
     */
    private void showFields(final String[] aColumns){
        runOnUiThread(new Runnable() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void run() {
                try {
                    ArrayList<HashMap<String, Object>> rowsList = new ArrayList<>();
                    for (String column : aColumns) { // цикл по имени полей запроса
                        if (!column.toLowerCase().equals("id")) {
                            HashMap<String, Object> singleRow = new HashMap<>();
                            singleRow.put("Column", column);
                            rowsList.add(singleRow);
                        }
                    }

                    SimpleAdapter cursorAdapter = new SimpleAdapter(GridWizard.this,
                            rowsList,
                            android.R.layout.simple_list_item_1,
                            new String[]{"Column"},
                            new int[]{android.R.id.text1});

                    ListView fieldList = findViewById(R.id.listViewFields);
                    Objects.requireNonNull(fieldList).setAdapter(cursorAdapter);
                    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView parent, View view, int position, long id) {
                            // Rows are the maps built above, so the Column key holds the column
                            // name passed to chooseField.
                            HashMap<String, Object> singleRow = (HashMap<String, Object>) parent.getItemAtPosition(position);
                            (new FieldSettingsDialog(GridWizard.this, new FieldSettingsDialog.FieldSettingsDialogListener() {
                                public void onChosenField(int id, ViewSettings viewSettings) {
                                    // When the dialog reports a choice, field and tint settings
                                    // are both saved before the preview is rebuilt.
                                    viewSettings.FieldsSettingsSave(true);
                                    viewSettings.FieldTintSettingsSave();
                                    CustomAdapter.showmetadata(GridWizard.this, GlobalSetting.GetMainQuery(GridWizard.this), viewSettings.getSQL(), R.id.listViewRow);
                                }
                            })).chooseField((String) singleRow.get("Column"));
                        }
                    };

                    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(
                                AdapterView parent, View view, int position, long id) {
                            final HashMap<String, Object> singleRow = (HashMap<String, Object>) parent.getItemAtPosition(position);
                            // The prompt is prefilled with the field's current title.
                            FieldSettings fSettings = viewSettings.getFieldSettings((String) singleRow.get("Column"));
                            String sOldValue = fSettings.sFieldTitle;
                            AlertDialog.Builder builder = new AlertDialog.Builder(GridWizard.this);
                            builder.setTitle("Введите значение");

                            // Set up the input
                            final EditText input = new EditText(GridWizard.this);
                            input.setText(sOldValue);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);

                            builder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Fetches the settings again by column name, sets the title
                                    // and saves; Cancel leaves the title as it was.
                                    FieldSettings fSettings = viewSettings.getFieldSettings((String) singleRow.get("Column"));
                                    fSettings.sFieldTitle=input.getText().toString();
                                    viewSettings.FieldsSettingsSave(true);
                                }
                            });
                            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();
                            // Returning true consumes the long press, so the ordinary click
                            // handler does not run as well.
                            return true;
                        }
                    };

                    fieldList.setOnItemClickListener(clickListener);
                    fieldList.setOnItemLongClickListener(longClickListener);
                } catch (Exception e){
                    Log.e("FirebirdConnection", e.getMessage());
                }
            }
        });
    }

    @Override
    public void RetDataSet(final String[] aColumns) {
        showFields(aColumns);
    }

    @Override
    public void SelPosition(View view, String position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridwizard);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ToolBarGenerator.CreateToolBar(this, "Мастер сетки", "gwtoolbar", true, GlobalSetting.ProgColor);
        Intent intent = getIntent();
        // Names the screen whose settings are edited; on reset, the text after its last dot also
        // picks the default SQL.
        sParentContext = intent.getStringExtra("ActivityName");
        try {
            viewSettings = new ViewSettings(this, sParentContext, sParentContextModifier);
            // Cleared only after a successful load; on failure it keeps its value.
            sParentContextModifier = "";
        } catch (Exception e){
            // Any failure to load settings is reported as a lost server connection before the
            // activity closes. The return keeps showmetadata below from running without settings.
            ShowToast("Нет связи с серверной базой!");
            // without settings there is nothing to show or edit
            finish();
            return;
        }
        // Builds the first preview row in listViewRow from the stored SQL.
        CustomAdapter.showmetadata(this, GlobalSetting.GetMainQuery(this), viewSettings.getSQL(), R.id.listViewRow);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, pairing with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // Delivered on the main thread. Every registered subscriber receives the event, so only
        // the one whose activity is this instance closes.
        if(event.activity == this)
            finish();
    }
}
