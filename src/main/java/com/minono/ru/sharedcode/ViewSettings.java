/*
 * Loads the display settings of one screen from the SETTINGS table in ztrade.db. The context key
 * combines the activity's simple class name, a modifier from GlobalSetting and a suffix. Each row
 * carries a Field and a SettingType. Type 0 holds the screen's SQL and type 8 an encoded tint
 * list; the other types fill per-field FieldSettings, which are kept sorted by name. Save methods
 * write the values back with INSERT OR REPLACE, one row per setting. Tint methods parse and
 * serialize the list, and pick a tint by the number of days to a date.
 */
package com.minono.ru.sharedcode;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

//конфиг - класс, в котором содержатся настройки, загруженные из базы данных

public class ViewSettings{
    /**
     * Stays null until a type 0 row is read or setSQL is called; getSQL, getFields and setFields
     * need it set first.
     */
    private SQLObject sqlobj 						= null;
    private String sContext 					= "";
    private List<FieldSettings> lFieldSettings	= new ArrayList<>();
    private Context mContext;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Stays null when the context has no type 8 row, and getBestGodendoTintParam then returns
     * null.
     */
    public ArrayList<GodendoTint> lGodendoTints;


    public ViewSettings(Context context, String pActivityClass, String contextAdd) {
        mContext = context;
        // Example: "com.app.OrdersActivity", a modifier of "_a" and contextAdd "list" give the key
        // "ORDERSACTIVITY_ALIST".
        sContext = (pActivityClass.substring(pActivityClass.lastIndexOf('.') + 1) + GlobalSetting.GetMainQuery(mContext).TableNameModifier() + contextAdd).toUpperCase();
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(mContext, "ztrade.db", null, GlobalSetting.versionBase);
        }
        SQLiteDatabase db = null;
        try {
            try {
                db = mDatabaseHelper.getReadableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Если не сохранено ни одной настройки, то она просто возьмется значением по умолчанию
            Cursor c = db.rawQuery("SELECT Field, SettingType, sVALUE, iVALUE, dValue FROM SETTINGS where Context = ? order by Field;", new String[]{sContext});
            c.moveToFirst();
            String thisFieldName = "";
            FieldSettings thisField = null;
            for (int i = 0; i < c.getCount(); i++) {
                // Rows with the same name as the previous row go into the same FieldSettings: rows
                // (A,1), (A,2), (B,1) produce two objects, A and B.
                if (thisFieldName.equals(c.getString(c.getColumnIndex("Field")))) {
                    SetFieldSettings(c.getInt(c.getColumnIndex("SettingType")), thisField, c);
                } else {
                    thisFieldName = c.getString(c.getColumnIndex("Field"));
                    // A NULL Field marks a screen-wide row, handled with no FieldSettings. Rows
                    // saved with an empty Field also reach SetFieldSettings with none, because
                    // they match the initial empty name.
                    if (thisFieldName == null) {
                        SetFieldSettings(c.getInt(c.getColumnIndex("SettingType")), null, c);
                        thisFieldName = "";
                    } else {
                        thisField = new FieldSettings();
                        thisField.sFieldName = thisFieldName;
                        lFieldSettings.add(thisField);
                        SetFieldSettings(c.getInt(c.getColumnIndex("SettingType")), thisField, c);
                    }
                }
                c.moveToNext();
            }
            c.close();
            // Sorted by name ignoring case, in the order the field list is used by callers.
            Collections.sort(lFieldSettings, new Comparator<FieldSettings>(){
                public int compare(FieldSettings o1, FieldSettings o2) {
                    return o1.sFieldName.compareToIgnoreCase(o2.sFieldName) > 0 ? 1 : -1;
                }});
        } finally {
            Objects.requireNonNull(db).close();
        }
    }

    public void setSQL(String pSQL) {
        sqlobj = new SQLObject(pSQL);
    }

    public String getSQL() {
        return sqlobj.ToString();
    }

    public String getFields(){
        return sqlobj.GetSQLFields();
    }

    public void setFields(String Fields) { sqlobj.SetSQLFields(Fields); }

    /**
     * Types 0 and 8 set screen-wide values and ignore the FieldSettings. Types 1 to 7 (except 8),
     * 9 and 10 write into it and need it non-null. Any other type is ignored.
     */
    private void SetFieldSettings(int iSettingType, FieldSettings fs_FieldSettings, Cursor cursorForSET) {
        switch (iSettingType) {
            case 0:
                setSQL(cursorForSET.getString(cursorForSET.getColumnIndex("sVALUE")));
                break;
            case 1:
                fs_FieldSettings.iBackGroundColor = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 2:
                fs_FieldSettings.iFontColor = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 3:
                fs_FieldSettings.iFontSize = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 4:
                fs_FieldSettings.iWordWrap = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 5:
                fs_FieldSettings.iBackGroundColorDark = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 6:
                fs_FieldSettings.iFieldWeight = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 7:
                fs_FieldSettings.iFieldNumLevel = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 8:
                setGodendoTint(cursorForSET.getString(cursorForSET.getColumnIndex("sVALUE")));
                break;
            case 9:
                fs_FieldSettings.iFieldGravity = cursorForSET.getInt(cursorForSET.getColumnIndex("iVALUE"));
                break;
            case 10:
                fs_FieldSettings.sFieldTitle = cursorForSET.getString(cursorForSET.getColumnIndex("sVALUE"));
                break;
            default:
        }
    }
    /**
     * Linear scan in which the last match wins. An unknown name gets a default FieldSettings,
     * which is saved at once in both row groups and added to the list. Every name asked for is
     * therefore persisted.
     */
    public FieldSettings getFieldSettings(String pFieldName) {
        if (lFieldSettings == null) return null;
        FieldSettings thisFS = null;
        for (int i = 0; i < lFieldSettings.size(); i++) {
            if (lFieldSettings.get(i).sFieldName.equals(pFieldName)) {
                thisFS = lFieldSettings.get(i);
            }
        }
        if (thisFS == null) {
            thisFS = new FieldSettings();
            thisFS.sFieldName = pFieldName;
            FieldSettingsSave(thisFS, true);
            FieldSettingsSave(thisFS, false);
            lFieldSettings.add(thisFS);
        }
        return thisFS;
    }

    /**
     * Stores the whole tint list as a single type 8 row with an empty Field, encoded by
     * getGodendoTint.
     */
    public void FieldTintSettingsSave () {
        if(mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(mContext, "ztrade.db", null, GlobalSetting.versionBase);
        try (SQLiteDatabase db = mDatabaseHelper.getWritableDatabase()) {
            try{
                db.execSQL("INSERT OR REPLACE INTO SETTINGS(_id,Context, Field, SettingType, sVALUE, iVALUE, dValue) VALUES " +
                        "(NULL, ?, '', 8, ?, 0, 0);",
                        new Object[]{sContext, getGodendoTint()});
            } catch (Exception e){
                e.printStackTrace();
            }
        }//finally не нужен для автозакрытия соединения
    }

    /**
     * Opens its own writable database and closes it in finally. With weightLevels true it writes
     * only types 6 and 7; otherwise it writes types 1 to 5, 9 and 10. Failures are printed, not
     * thrown.
     */
    public void FieldSettingsSave (FieldSettings pFS, Boolean weightLevels) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(mContext, "ztrade.db", null, GlobalSetting.versionBase);
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        try {
            if (weightLevels) {
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 6, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iFieldWeight});
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 7, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iFieldNumLevel});
            } else {
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 1, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iBackGroundColor});
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 2, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iFontColor});
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 3, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iFontSize});
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 4, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iWordWrap});
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 5, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iBackGroundColorDark});
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 9, '', ?, 0);",
                        new Object[]{sContext, pFS.sFieldName, pFS.iFieldGravity});
                // заголовок передаётся параметром, чтобы кавычки в тексте не ломали запрос
                db.execSQL("INSERT OR REPLACE INTO SETTINGS VALUES (NULL, ?, ?, 10, ?, 0, 0);",
                        new Object[]{sContext, pFS.sFieldName, String.valueOf(pFS.sFieldTitle)});
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            db.close();
        }
    }

    /**
     * Writes the SQL row first, then the rows for every field. The style group is always written,
     * and the weight and level group is added when weightLevels is true. If no SQL was set, getSQL
     * fails inside the try, nothing is written and the exception is only printed.
     */
    public void FieldsSettingsSave (Boolean weightLevels) {
        if(mDatabaseHelper == null)
            mDatabaseHelper = new DatabaseHelper(mContext, "ztrade.db", null, GlobalSetting.versionBase);
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        try {
            try{
                db.execSQL("INSERT OR REPLACE INTO SETTINGS(_id,Context, Field, SettingType, sVALUE, iVALUE, dValue) VALUES " +
                        "(NULL, ?, '', 0, ?, 0, 0);",
                        new Object[]{sContext, getSQL()});
                for (int i = 0; i < lFieldSettings.size(); i++) {
                    if (weightLevels) {
                        FieldSettingsSave(lFieldSettings.get(i), true);
                    }
                    FieldSettingsSave(lFieldSettings.get(i), false);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Tints are separated by '^', pairs by ';', and key and value by ':'. Key 0 is the id, 1 the
     * day count, 2 the background and 4 the font color; other keys are ignored. Example:
     * "0:1;1:3^0:2;1:10" adds two tints with day counts 3 and 10. New tints are appended to any
     * already in the list.
     */
    private void setGodendoTint(String godendo) {
        if(godendo != null) {
            if (lGodendoTints == null)
                lGodendoTints = new ArrayList<>();
            if (!godendo.trim().equals("")) {
                String[] pairs;
                String[] tints = godendo.split("\\^");
                for (String tint : tints) {
                    if (!tint.trim().equals("")) {
                        GodendoTint paramsTint = new GodendoTint();
                        lGodendoTints.add(paramsTint);
                        pairs = tint.split(";");
                        for (String pair : pairs) {
                            String[] attr = pair.split(":");
                            // Each pair must have a ':' followed by an integer; otherwise attr[1]
                            // or Integer.valueOf throws and loading stops.
                            if (attr[0].equals("0"))
                                paramsTint.id = Integer.valueOf(attr[1]);
                            if (attr[0].equals("1"))
                                paramsTint.iDaysCount = Integer.valueOf(attr[1]);
                            if (attr[0].equals("2"))
                                paramsTint.iBackGroundColor = Integer.valueOf(attr[1]);
                            if (attr[0].equals("4"))
                                paramsTint.iFontColor = Integer.valueOf(attr[1]);
                        }
                    }
                }
                // Ascending day counts let getBestGodendoTintParam return the smallest threshold
                // that covers a date.
                Collections.sort(lGodendoTints, new Comparator<GodendoTint>() {
                    public int compare(GodendoTint o1, GodendoTint o2) {
                        return o1.iDaysCount > o2.iDaysCount ? 1 : -1;
                    }
                });
            }
        }
    }

    /**
     * Reverse of setGodendoTint, writing keys 0, 1, 2 and 4 for each tint and removing the final
     * '^'. Example: a tint with values 1, 3, 5, 6 gives "0:1;1:3;2:5;4:6". An empty or null list
     * gives "".
     */
    private String getGodendoTint() {
        String res = "";
        if(lGodendoTints != null) {
            for (GodendoTint gt : lGodendoTints) {
                res = res + "0:" + String.valueOf(gt.id) + ";1:" + String.valueOf(gt.iDaysCount) + ";2:" + String.valueOf(gt.iBackGroundColor) + ";4:" + String.valueOf(gt.iFontColor) + "^";
            }
        }
        if (res.length() > 0)
            res = res.substring(0,res.length()-1);
        return res;
    }

    /**
     * Accepts dd.MM.yyyy, then yyyy-MM-dd; null, blank or unparseable values, or a context
     * without tints, give null.
     */
    GodendoTint getBestGodendoTintParam(Object value) {
        if (value == null || lGodendoTints == null) return null;
        String sDate = value.toString();
        if (sDate.trim().equals("")) {
            return null;
        } else{
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Date dt = null;
            try {
                dt = sdf.parse(sDate);
            } catch (ParseException ignored) {}
            if (dt == null){
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    dt = sdf.parse(sDate);
                } catch (ParseException e) {
                    return null;
                }
            }
            Date currentDate = Calendar.getInstance().getTime();
            // The whole days to the date are truncated toward zero, and past dates count as
            // negative. A date 9.5 days ahead gives 9, so with thresholds 3 and 10 the tint with
            // 10 is returned. A date 5 days past gives -5 and matches the first tint.
            long diffInMillisec = dt.getTime() - currentDate.getTime();
            long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillisec);
            for (GodendoTint gt : lGodendoTints) {
                if ( gt.iDaysCount >= diffInDays ) {
                    return gt;
                }
            }
            // Reached when the date lies further ahead than every threshold.
            return null;
        }
    }


    /**
     * Returns -1 for an empty list, so the first new id is 0; the tint list must be non-null.
     */
    private int getGodendoTintMaxId() {
        int maxId = -1;
        for (GodendoTint gt : lGodendoTints) {
            if ( gt.id > maxId ) {
                maxId = gt.id;
            }
        }
        return maxId;
    }

    /**
     * A negative id builds a new tint with the next free id but does not add it to the list. A
     * non-negative id is looked up and gives null if absent.
     */
    public GodendoTint getGodendoTintParam(int GodendoTint_id) {
        if (GodendoTint_id < 0) {
            int newID = getGodendoTintMaxId() + 1;
            GodendoTint paramsTint = new GodendoTint();
            paramsTint.id = newID;
            return paramsTint;
        } else {
            for (GodendoTint gt : lGodendoTints) {
                if ( gt.id == GodendoTint_id ) {
                    return gt;
                }
            }
            return null;
        }
    }

    public void delGodendoTintParam(int GodendoTint_id) {
        // An id not found in the list removes nothing.
        lGodendoTints.remove(getGodendoTintParam(GodendoTint_id));
    }

}
