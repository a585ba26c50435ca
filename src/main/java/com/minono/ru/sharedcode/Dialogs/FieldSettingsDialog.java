/*
 * Lets the user edit how one grid field is displayed, or which fields the grid's query selects,
 * through a chain of Android dialogs. chooseField stores the field name in sFieldName and shows a
 * six-entry menu. The nested click listener turns the picked index into a color picker, a number
 * picker, a yes/no dialog or a gravity list. Each of these writes into the FieldSettings that the
 * ViewSettings holds for sFieldName, then reports the same index and the ViewSettings to the
 * listener given to the constructor. The field-list dialog reads the table's columns from the
 * database, merges them with the current select list using getTableFromSQL and mysplit, and writes
 * the checked names back.
 */
package com.minono.ru.sharedcode.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.FieldSettings;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.Interfaces.IViewSettings;
import com.minono.ru.sharedcode.MultipleAdapter;
import com.minono.ru.sharedcode.MultipleData;
import com.minono.ru.sharedcode.SwipeAndDragHelper;
import com.minono.ru.sharedcode.ViewSettings;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class FieldSettingsDialog extends AppCompatActivity {
    /**
     * Host context for every dialog built here. It is also cast to IViewSettings in chooseField,
     * to GridWizard when sParentContext is read, and to Activity to post work to the UI thread, so
     * the paths that use those casts need a context of that type.
     */
    private Context mContext;
    /**
     * Called with the menu index and the ViewSettings once a dialog has applied its change. Cancel
     * in the color, number and field-list dialogs does not call it.
     */
    private FieldSettingsDialogListener m_FieldSettingsDialogListener;
    /**
     * Holds the view id generated in openCheckBoxDialog for the RecyclerView. It is kept in a
     * field so the Accept handler, which runs later, can find the list inside the shown dialog.
     */
    private int lvID;

    public interface FieldSettingsDialogListener {
        /**
         * ChoosedItem is the index of the entry picked in the chooseField menu, passed on
         * unchanged by the sub-dialogs; viewSettings is the same object that was edited.
         */
        void onChosenField(int ChoosedItem, ViewSettings viewSettings);
    }
    /**
     * Only stores its arguments; nothing is shown until chooseField is called.
     */
    public FieldSettingsDialog(Context context, FieldSettingsDialogListener Listener)
    {
        mContext = context;
        m_FieldSettingsDialogListener = Listener;
    }

    /**
     * Shows FieldsPositionDialog with the parent context name from the GridWizard host and gives
     * it the same listener. The listener is also called right after show returns, with
     * viewSettings as passed in. Any exception, including a failed cast of mContext, is caught and
     * logged with its message only.
     */
    private void openFieldPositionDialog(ViewSettings viewSettings, int ChoosedItem) {
        try {
            FieldsPositionDialog positionDialog = new FieldsPositionDialog();
            positionDialog.show(mContext, ((GridWizard) mContext).sParentContext, viewSettings,
                    m_FieldSettingsDialogListener, ChoosedItem);
            m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
        } catch (Exception e) {
            Log.e("FirebirdConnection", e.getMessage());
        }
    }
    private void openColorDialog(final ViewSettings viewSettings, final int ChoosedItem)
    {
        // Start color for the picker; it stays 0 when ChoosedItem is not 0, 1 or 2.
        int iColor = 0;
        // Maps the menu index to a color slot: 0 reads iBackGroundColorDark, 1 reads
        // iBackGroundColor and 2 reads iFontColor. onOk and the reset button use the same mapping.
        switch(ChoosedItem)
        {
            case 0:
                iColor = viewSettings.getFieldSettings(sFieldName).iBackGroundColorDark;
                break;
            case 1:
                iColor = viewSettings.getFieldSettings(sFieldName).iBackGroundColor;
                break;
            case 2:
                iColor = viewSettings.getFieldSettings(sFieldName).iFontColor;
                break;
        }
        // Cancel leaves the settings untouched and does not notify the listener. OK writes the
        // picked color into the slot chosen above and then notifies. The field is looked up by
        // sFieldName when the button is pressed, not when the dialog opens.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, iColor,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        switch(ChoosedItem)
                        {
                            case 0:
                                viewSettings.getFieldSettings(sFieldName).iBackGroundColorDark= color;
                                break;
                            case 1:
                                viewSettings.getFieldSettings(sFieldName).iBackGroundColor= color;
                                break;
                            case 2:
                                viewSettings.getFieldSettings(sFieldName).iFontColor = color;
                                break;
                        }
                        m_FieldSettingsDialogListener.onChosenField(ChoosedItem,viewSettings);
                    }
                });
        // Adds a reset button to the picker's underlying AlertDialog before it is shown. The reset
        // copies the slot's value from a freshly constructed FieldSettings, so the value restored
        // is whatever that constructor sets.
        dialog.getDialog().setButton(AlertDialog.BUTTON_NEUTRAL, "Сбросить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                FieldSettings fieldSettings = new FieldSettings();
                switch(ChoosedItem)
                {
                    case 0:
                        viewSettings.getFieldSettings(sFieldName).iBackGroundColorDark= fieldSettings.iBackGroundColorDark;
                        break;
                    case 1:
                        viewSettings.getFieldSettings(sFieldName).iBackGroundColor= fieldSettings.iBackGroundColor;
                        break;
                    case 2:
                        viewSettings.getFieldSettings(sFieldName).iFontColor = fieldSettings.iFontColor;
                        break;
                }
                m_FieldSettingsDialogListener.onChosenField(ChoosedItem,viewSettings);
            }
        });
        dialog.show();
    }
    /**
     * Offers three horizontal alignments through the list dialog helper and stores the choice as
     * Android Gravity flags in iFieldGravity.
     */
    public void showGravityDialog(final ViewSettings viewSettings, final int ChoosedItem)   {

        List<String> items = new ArrayList<>();
        items.add("К левой стороне");
        items.add("По центру");
        items.add("К правой стороне");
        // A local class, so the click handler can read the final parameters viewSettings and
        // ChoosedItem.
        class GravityDialogOnClickListener implements DialogInterface.OnClickListener
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cases follow the order of items above.
                switch(which)
                {
                    case 0:
                        // Left and right alignment also center the text vertically. Case 1 uses
                        // Gravity.CENTER, which already centers on both axes.
                        viewSettings.getFieldSettings(sFieldName).iFieldGravity= Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
                        // The list dialog is closed by hand after each choice; the three cases
                        // differ only in the gravity value stored.
                        dialog.dismiss();
                        break;
                    case 1:
                        viewSettings.getFieldSettings(sFieldName).iFieldGravity= Gravity.CENTER;
                        m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
                        dialog.dismiss();
                        break;
                    case 2:
                        viewSettings.getFieldSettings(sFieldName).iFieldGravity= Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
                        dialog.dismiss();
                        break;
                }
            }
        }
        listViewDialog.showlistViewDialog(mContext,"Выберите значение",items, new GravityDialogOnClickListener(),null);
    }
    /**
     * Edits iFontSize with a NumberPicker limited to the range 0 to 60, starting at the current
     * size.
     */
    private void openIntDialog(final ViewSettings viewSettings, final int ChoosedItem) {

        //Initializing a new Number Picker
        NumberPicker np = new NumberPicker(mContext);
        //assigning max and min value
        np.setMinValue(0);
        np.setMaxValue(60);
        // Read when the dialog opens; the write below reads the picker only at the moment Accept
        // is pressed.
        np.setValue(viewSettings.getFieldSettings(sFieldName).iFontSize);
        //creating the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Установка значения");
        builder.setMessage("");
        builder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The field is looked up again by sFieldName at click time. The listener hears of
                // the change only on Accept; Cancel just closes the dialog.
                viewSettings.getFieldSettings(sFieldName).iFontSize = np.getValue();
                m_FieldSettingsDialogListener.onChosenField(ChoosedItem,viewSettings);
            }
        });
        builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //added the numberpicker(np) we initialised to the dialog
        builder.setView(np);
        AlertDialog alert = builder.create();
        alert.show();
    }
    // Picks the table name that follows the top-level " from " of the query
    private String getTableFromSQL(String sql)
    {
        // The result builder is never cleared, so every occurrence accepted below appends its word
        // to it. When no " from " is found at all, the method returns an empty string.
        StringBuilder sb = new StringBuilder();
        int iIndexPrev = 0;
        int iOpIndex = 0;
        int iCount = 0;
        while(true)
        {
            // Counts case-insensitive occurrences of " from " including both spaces, searching
            // from index 1 onward. Example: "select a from t where b=1" has one match, at index 8.
            if(sql.toLowerCase().indexOf(" from ",iIndexPrev+1) <= 0)
            {
                break;
            }
            iIndexPrev = sql.toLowerCase().indexOf(" from ",iIndexPrev+1);
            iCount++;
        }
        // With zero matches the branch below finds nothing and returns an empty string. With two
        // or more matches, each one is checked for parenthesis depth, so a from inside a subquery
        // is skipped.
        if(iCount != 1 )
        {
            iIndexPrev = 0;
            while(true)
            {
                if(sql.toLowerCase().indexOf(" from ",iIndexPrev+1) <= 0)
                {
                    break;
                }
                iIndexPrev = sql.toLowerCase().indexOf(" from ",iIndexPrev+1);
                iCount = 0;
                iOpIndex = 0;
                while(true)
                {
                    // Counts '(' and ')' in the text before this match; a net count of zero means
                    // the match is at top level. Both searches start at index 1, so a parenthesis
                    // at index 0 is not counted.
                    String sSQLpart = sql.substring(0,iIndexPrev);
                    if(sSQLpart.indexOf('(',iOpIndex+1) <= 0)
                    {
                        break;
                    }
                    iOpIndex = sSQLpart.indexOf('(',iOpIndex+1);
                    iCount ++;
                }
                iOpIndex = 0;
                while(true)
                {
                    String sSQLpart = sql.substring(0,iIndexPrev);
                    if(sSQLpart.indexOf(')',iOpIndex+1) <= 0)
                    {
                        break;
                    }
                    iOpIndex = sSQLpart.indexOf(')',iOpIndex+1);
                    iCount --;
                }
                // Example: in "select (select x from y) c from t", the text before the first match
                // has one '(' and no ')', so it is skipped. Before the second match both counts
                // are 1, so "t" is read.
                if(iCount == 0)
                {
                    // iIndexPrev+5 is the trailing space of " from ". Leading spaces are skipped
                    // and the word ends at the next space; only the space character separates
                    // words here. Example: " from t where" yields "t".
                    for (int i =iIndexPrev+5;i < sql.length(); i++)
                    {
                        if(sql.charAt(i) != ' ')
                        {
                            sb.append(sql.charAt(i));
                        }
                        else
                        if(sb.length() > 0)
                        {
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // Single-match case: the word is read the same way, starting right after the match
            // left by the counting loop.
            for (int i =iIndexPrev+5;i<sql.length(); i++)
            {
                if(sql.charAt(i) != ' ')
                {
                    sb.append(sql.charAt(i));
                }
                else
                if(sb.length()> 0)
                {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Splits a select list on commas outside parentheses, comparing the counts of '(' and ')' seen
     * so far. Example: "a, f(b,c), d" gives "a", " f(b,c)" and " d"; pieces keep their spaces. A
     * blank last piece is dropped, but empty pieces between commas are kept. An empty input gives
     * an empty list.
     */
    private ArrayList<String> mysplit(String base)
    {
        int iIndexOp = 0;
        int iIndexCl = 0;
        int iIndexPrev = 0;
        ArrayList<String> sValues = new ArrayList<String>();
        for (int i = 0; i < base.length(); i++) {
            Character currentCharacter = base.charAt(i);
            if (currentCharacter.equals('(')) {
                iIndexOp ++;
            }
            if (currentCharacter.equals(')')) {
                iIndexCl ++;
            }
            if((currentCharacter.equals(',')) && (iIndexOp == iIndexCl))
            {
                sValues.add (base.substring(iIndexPrev,i));
                iIndexPrev = i+1;
            }
        }
        if(base.substring(iIndexPrev).trim().length()> 0)
        {
            sValues.add (base.substring(iIndexPrev));
        }
        return sValues;
    }

    /**
     * Builds a checklist of the columns of the table named in the view's SQL. Columns already in
     * the select list come first, checked, in their current order; the remaining table columns
     * follow unchecked. Accept writes the checked names back as the new field list.
     */
    private void openCheckBoxDialog (ViewSettings viewSettings, final int ChoosedItem)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // The builder is filled on a worker thread that runs the database queries. The calling
        // thread waits on join and shows the dialog only after that.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                dialogBuilder.setTitle("Поля для отображения");
                String tablename = getTableFromSQL(viewSettings.getSQL());
                ArrayList<MultipleData> items = null;
                if (GlobalSetting.GetMainQuery(mContext).DataSource() == 0) {
                    ResultSet set = null;
                    try {
                        set  = GlobalSetting.GetMainQuery(mContext).ExecuteQueryResultSet("select rdb$field_name as fname from rdb$relation_fields where rdb$relation_name='"+ tablename.toUpperCase().replace("'", "''")+"' ");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        ArrayList<String> sValues = mysplit(viewSettings.getFields());
                        int i = 0;
                        items = new ArrayList<MultipleData>();
                        for ( String item : sValues) {
                            // Current fields get ids 0 to n-1 and are selected. Ids keep counting
                            // through the table columns, including those skipped as already
                            // present. Example: with 2 current fields and a 3-column table whose
                            // first column is current, the two new entries get ids 3 and 4.
                            items.add(new MultipleData(i,item,true));
                            i++;
                        }
                        // set is null when the query failed; then only the current fields are listed.
                        while (set != null && set.next()){
                            boolean isContaints = false;
                            for ( String item : sValues) {
                                // The match ignores case and surrounding spaces, so " NAME" in the
                                // select list matches the column name, which Firebird pads with
                                // trailing spaces.
                                if ( set.getString(1).trim().toLowerCase().equals(item.toLowerCase().trim())) {
                                    isContaints = true;
                                    break;
                                }
                            }
                            if(!isContaints)
                            {
                                items.add(new MultipleData(i,set.getString(1),false));
                            }
                            i++;
                        }
                        // Closing the statement releases its result set as well.
                        if (set != null) set.getStatement().close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // One row per column of the table, whatever the case of its name; the name is
                    // in column 1.
                    Cursor cursor = GlobalSetting.GetMainQuery(mContext).ExecuteQueryCursor("PRAGMA table_info('" + tablename.trim().replace("'", "''") + "')");
                    ArrayList<String> sValues = mysplit(viewSettings.getFields());
                    int i = 0;
                    items = new ArrayList<MultipleData>();
                    for ( String item : sValues) {
                        items.add(new MultipleData(i,item,true));
                        i++;
                    }
                    while(cursor.moveToNext()) {
                        boolean isContaints = false;
                        for ( String item : sValues) {
                            if ( cursor.getString(1).trim().toLowerCase().equals(item.toLowerCase().trim())) {
                                isContaints = true;
                                break;
                            }
                        }
                        if(!isContaints)
                        {
                            items.add(new MultipleData(i,cursor.getString(1),false));
                        }
                        i++;
                    }
                    cursor.close();
                }
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.VERTICAL);
                RecyclerView fieldsRecyclerView = new RecyclerView(mContext);
                fieldsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                final MultipleAdapter adapter = new MultipleAdapter();
                SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(adapter);
                swipeAndDragHelper.disableSwipe();
                final ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
                // The same touch helper is given to the adapter and, on the UI thread below,
                // attached to the list.
                adapter.setTouchHelper(touchHelper);
                fieldsRecyclerView.setAdapter(adapter);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        touchHelper.attachToRecyclerView(fieldsRecyclerView);
                    }
                });
                adapter.setItemList(items);
                // The generated id is stored in lvID because the click handler receives only the
                // dialog and must find the list inside it.
                lvID = View.generateViewId();
                fieldsRecyclerView.setId(lvID);
                layout.addView(fieldsRecyclerView);
                dialogBuilder.setView(layout);
                dialogBuilder.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses the adapter's item list as it stands when Accept is pressed, so the
                        // order and selection at that moment decide the result.
                        RecyclerView lv = ((AlertDialog) dialog).findViewById(lvID);
                        MultipleAdapter adapter = (MultipleAdapter ) lv.getAdapter();
                        String sResult = "";
                        List<MultipleData> items = adapter.getItemList();
                        for (MultipleData item: items) {
                            if(item.isSelected())
                            {
                                sResult +=", " + item.getText().trim();
                            }
                        }
                        // Example: checked "a" and "b" give ", a, b". substring(1) drops the first
                        // comma, and the padding gives "  a, b ". With nothing checked, the string
                        // is empty and the field list becomes " * ".
                        if(sResult.trim().length()<=1)
                        {
                            sResult = " * ";
                        }
                        else
                        {
                            sResult = " "+ sResult.substring(1)+" ";
                        }
                        viewSettings.setFields(sResult);
                        m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
                    }
                });
                dialogBuilder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.setNeutralButton("Сбросить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset opens ztrade.db with the schema version from GlobalSetting. It
                        // replaces the whole SQL, not only the field list, with the default for
                        // this screen, keyed by the text after the last '.' of the GridWizard's
                        // sParentContext. Example: "a.b.Orders" gives "Orders".
                        DatabaseHelper databaseHelper = new DatabaseHelper(mContext, "ztrade.db", null, GlobalSetting.versionBase);

                        viewSettings.setSQL(databaseHelper.getDefaultSQL(((GridWizard) mContext).sParentContext.substring(((GridWizard) mContext).sParentContext.lastIndexOf('.')+1)));
                        databaseHelper.close();
                        m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
                        dialog.cancel();
                    }
                });
            }
        });
        thread.start(); // запускаем поток
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Runs on the calling thread once the worker thread has finished filling the builder.
        dialogBuilder.show();

    }
    /**
     * Sets iWordWrap to 1 for Yes and 0 for No. Both buttons notify the listener; closing the
     * dialog any other way changes nothing.
     */
    private void openBoolDialog(final ViewSettings viewSettings, final int ChoosedItem)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Включить перенос слов?");
        // add the buttons
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                viewSettings.getFieldSettings(sFieldName).iWordWrap = 1;
                m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                viewSettings.getFieldSettings(sFieldName).iWordWrap = 0;
                m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Name of the field being edited, set by chooseField. The color, number, wrap and gravity
     * handlers look it up only when their button is pressed, so a later chooseField call retargets
     * dialogs that are still open.
     */
    String sFieldName;
    /**
     * Maps the menu index from chooseField to a sub-dialog: 0 to 2 open the color picker, 3 the
     * number picker, 4 the word-wrap dialog and 5 the gravity list. The index is passed on as
     * ChoosedItem; the color dialog uses it to pick its slot, and the listener receives it back.
     */
    class FieldSettingsDialogOnClickListener implements DialogInterface.OnClickListener
    {
        public ViewSettings viewSettings;
        public FieldSettingsDialogOnClickListener(ViewSettings viewSettings)
        {
            this.viewSettings  = viewSettings;
        }
        public void onClick(DialogInterface dialog, int which) {

            switch(which)
            {
                case 0:
                    openColorDialog(viewSettings,which);
                    break;
                case 1:
                    openColorDialog(viewSettings,which);
                    break;
                case 2:
                    openColorDialog(viewSettings,which);
                    break;
                case 3:
                    openIntDialog(viewSettings,which);
                    break;
                case 4:
                    openBoolDialog(viewSettings,which);
                    break;
                case 5:
                    showGravityDialog(viewSettings,which);
                    break;
            }
        }
    }
    /**
     * Entry point: takes the ViewSettings from the host, remembers the field and shows the
     * settings menu. An empty field name still shows the list dialog, but with no entries; a null
     * name throws on equals.
     */
    public void chooseField(String sFieldName)
    {
        ViewSettings viewSettings = ((IViewSettings)mContext).getViewSettings();
        this.sFieldName = sFieldName;
        List<String> items = new ArrayList<>();
        // The entry order here must stay in step with the switch in
        // FieldSettingsDialogOnClickListener, which dispatches by position.
        if (!sFieldName.equals("")) {
            items.add("Цвет фона");
            items.add("Цвет фона чётных позиций");
            items.add("Цвет шрифта");
            items.add("Размер штрифта");
            items.add("Перенос слов");
            items.add("Выравнивание текста");
        }

        listViewDialog.showlistViewDialog(mContext,"",items, new FieldSettingsDialogOnClickListener(viewSettings),null);
    }
}
