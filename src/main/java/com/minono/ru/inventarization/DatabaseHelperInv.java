/*
 * Seeds a SETTINGS table with per-screen SQL query templates and per-column display defaults, and
 * owns one local table for rows loaded from a file. SetDefaultValues runs the per-context scripts
 * first: a query template under setting type 0 for every context, then an empty setting type 8 row
 * for every context except INV. It then calls SetDefaultValuesField once per shown column to write
 * colours, font size, wrap, weight, level, gravity and title. getDefaultSQL hands out the same
 * templates straight from the constants without reading the database. onCreate builds the local
 * table that the three _FILE templates read, and onUpgrade drops it.
 */
package com.minono.ru.inventarization;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import com.minono.ru.sharedcode.DatabaseHelper;

import java.util.HashMap;

public class DatabaseHelperInv extends DatabaseHelper {
    /**
     * Name of the local table built by DATABASE_CREATE_SCRIPT and read by the _FILE templates. It
     * is the same string as INV_TABLE, so the local table and the INV settings context share one
     * name.
     */
    static final String DATABASE_TABLE = "INV";

    static final String INV_TABLE = "INV";
    /**
     * Inventory list. ID is returned twice, once aliased as num, so the NUM column can be styled
     * apart from ID. Rows come highest id first. Inside the insert literal the doubled quotes
     * collapse to single ones, which leaves two quoted %s slots: one for the CAPTION test and one
     * for the id test.
     */
    private static final String INV_TABLE_SQL = "select ID,ID as num, CAPTION from W$INV where CAPTION containing (''%s'') or id containing (''%s'') order by id desc;";
    /**
     * INSERT OR REPLACE means that a rerun overwrites any SETTINGS row it conflicts with on a
     * unique constraint, instead of failing. The query text is stored as sVALUE under setting type
     * 0 with an empty Field.
     */
    private static final String INSERT_INV_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE " +
                    " into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + INV_TABLE + "', '', 0, " +
                    "'" + INV_TABLE_SQL + "');";

    static final String INV_DETAIL_TABLE = "INV_DETAIL";

    /**
     * Detail rows. Quantities and price are rounded to two decimals, and a null SERIA shows as an
     * empty string. GODENDO is rebuilt as day.month.year, with day and month left-padded to two
     * digits, so day 5 of month 3 begins "05.03.". A null GODENDO makes the whole concatenation
     * null, and COALESCE turns it into an empty string. Five %s slots feed the search over name,
     * maker code and both barcodes, and the fifth repeats the name test.
     */
    private static String INV_DETAIL_TABLE_SQL = "select ID, round(REALQUANT,2) as REALQUANT,round(QUANT,2) as QUANT, SNAME, BCODE_IZG, round(PRICE,2) as PRICE, coalesce(SERIA,'''') as SERIA, " +
            "BARCODE, (COALESCE(LPAD(EXTRACT(DAY FROM GODENDO),2,''0'')||''.''||LPAD(EXTRACT(MONTH FROM GODENDO),2,''0'')||''.''||EXTRACT(YEAR FROM GODENDO), '''')) as GODENDO " +
            "from VW_W$INV_DETAIL where ( (SNAME containing ''%s'') or (BCODE_IZG containing ''%s'') or (BARCODE containing ''%s'') " +
            "or (BARCODE1 containing ''%s'') or (sname containing ''%s''));";

    private static final String INSERT_INV_DETAIL_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + INV_DETAIL_TABLE + "', '', 0, " +
                    "'" + INV_DETAIL_TABLE_SQL + "');";


    static final String ENTER_BARCODE_TABLE = "ENTERBARCODE";
    static final String ENTER_BARCODE_FILE_TABLE = "ENTERBARCODE_FILE";

    /**
     * Same columns and date formatting as the detail template, but with four %s slots. The leading
     * SNAME test is absent, and the search covers maker code, both barcodes and name.
     */
    private static String ENTER_BARCODE_TABLE_SQL = "select ID, round(REALQUANT,2) as REALQUANT,round(QUANT,2) as QUANT,SNAME, BCODE_IZG, round(PRICE,2) as PRICE, coalesce(SERIA,'''') as SERIA, " +
            "BARCODE,(COALESCE(LPAD(EXTRACT(DAY FROM GODENDO),2,''0'')||''.''||LPAD(EXTRACT(MONTH FROM GODENDO),2,''0'')||''.''||EXTRACT(YEAR FROM GODENDO), '''')) as GODENDO " +
            "from VW_W$INV_DETAIL where ( (BCODE_IZG containing ''%s'') or (BARCODE containing ''%s'') or (BARCODE1 containing ''%s'') or (sname containing ''%s''));";

    /**
     * File-mode variant that reads the local DATABASE_TABLE rather than a server view. It matches
     * with LIKE over snamelow and both barcodes, and renames _id to ID so it lines up with the
     * server templates.
     */
    private static String ENTER_BARCODE_TABLE_FILE_SQL = "select _id as ID, barcode, barcode1, sname, snamelow, cena, quant, realquant from " + DATABASE_TABLE +
            " where (snamelow like ''%%s%'') or (barcode like ''%%s%'') or (barcode1 like ''%%s%'');";

    private static final String INSERT_ENTER_BARCODE_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + ENTER_BARCODE_TABLE + "', '', 0," +
                    "'" + ENTER_BARCODE_TABLE_SQL + "');";

    private static final String INSERT_ENTER_BARCODE_FILE_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + ENTER_BARCODE_FILE_TABLE + "', '', 0, " +
                    "'" + ENTER_BARCODE_TABLE_FILE_SQL + "');";

    static final String PARTS_TABLE = "PARTS";
    /**
     * Parts lookup by maker code or either barcode, with three %s slots. PART_ID is aliased id. No
     * quantity or date columns are selected, so PARTS gets only five column styles below.
     */
    private static String PARTS_TABLE_SQL = "select PART_ID as id, SNAME, BCODE_IZG, round(PRICE,2) as PRICE, coalesce(SERIA,'''') as SERIA, " +
            "BARCODE from VW_PARTS where ( (BCODE_IZG containing ''%s'') or (BARCODE containing ''%s'') or (BARCODE1 containing ''%s'') );";
    private static final String INSERT_PARTS_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + PARTS_TABLE + "', '', 0," +
                    "'" + PARTS_TABLE_SQL + "');";


    static final String QUANTITY_TABLE = "QUANTITY";
    /**
     * Single-row template. The %s sits unquoted after "id =", so it takes a bare number: 42 yields
     * "where id = 42".
     */
    private static String QUANTITY_TABLE_SQL = "select ID, round(REALQUANT,2) as REALQUANT,round(QUANT,2) as QUANT, SNAME, BCODE_IZG, round(PRICE,2) as PRICE, coalesce(SERIA,'''') as SERIA, " +
            "BARCODE, (COALESCE(LPAD(EXTRACT(DAY FROM GODENDO),2,''0'')||''.''||LPAD(EXTRACT(MONTH FROM GODENDO),2,''0'')||''.''||EXTRACT(YEAR FROM GODENDO), '''')) as GODENDO " +
            "from VW_W$INV_DETAIL where id = %s ;";

    private static final String INSERT_QUANTITY_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + QUANTITY_TABLE + "', '', 0, " +
                    "'" + QUANTITY_TABLE_SQL + "');";

    static final String INV_DETAIL_FILE_TABLE = "INV_DETAIL_FILE";
    /**
     * The text is identical to ENTER_BARCODE_TABLE_FILE_SQL and QUANTITY_FILE_TABLE_SQL. The three
     * _FILE contexts differ only in their settings key.
     */
    private static String INV_DETAIL_TABLE_FILE_SQL = "select _id as ID, barcode, barcode1, sname, snamelow, cena, quant, realquant from " + DATABASE_TABLE +
            " where (snamelow like ''%%s%'') or (barcode like ''%%s%'') or (barcode1 like ''%%s%'');";
    private static final String INSERT_INV_DETAIL_FILE_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + INV_DETAIL_FILE_TABLE + "', '', 0, " +
                    "'" + INV_DETAIL_TABLE_FILE_SQL + "');";


    static final String QUANTITY_FILE_TABLE = "QUANTITY_FILE";
    private static String QUANTITY_FILE_TABLE_SQL = "select _id as ID, barcode, barcode1, sname, snamelow, cena, quant, realquant from " + DATABASE_TABLE +
            " where (snamelow like ''%%s%'') or (barcode like ''%%s%'') or (barcode1 like ''%%s%'');";
    private static final String INSERT_QUANTITY_FILE_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + QUANTITY_FILE_TABLE + "', '', 0, " +
                    "'" + QUANTITY_FILE_TABLE_SQL + "');";


    /**
     * Setting type 8 rows carry an empty sVALUE and an empty Field. One is written for every
     * context except INV, which has no type 8 script.
     */
    private static final String INSERT_INV_DETAIL_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + INV_DETAIL_TABLE + "', '', 8, " +
                    "'');";


    private static final String INSERT_ENTER_BARCODE_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + ENTER_BARCODE_TABLE + "', '', 8, " +
                    "'');";

    private static final String INSERT_ENTER_BARCODE_FILE_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + ENTER_BARCODE_FILE_TABLE + "', '', 8, " +
                    "'');";

    private static final String INSERT_INV_DETAIL_FILE_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + INV_DETAIL_FILE_TABLE + "', '', 8, " +
                    "'');";

    private static final String INSERT_PARTS_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + PARTS_TABLE + "', '', 8, " +
                    "'');";

    private static final String INSERT_QUANTITY_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + QUANTITY_TABLE + "', '', 8, " +
                    "'');";

    private static final String INSERT_QUANTITY_FILE_TINT_VIEW_SETTINGS_SCRIPT =
            "insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                    "'" + QUANTITY_FILE_TABLE + "', '', 8, " +
                    "'');";


    /**
     * A new map is built on each call. The name is upper-cased before lookup, and every key is an
     * upper-case constant, so "inv_detail" finds the INV_DETAIL template. An unknown name returns
     * null, and a null aTableName throws NullPointerException from toUpperCase.
     */
    @Override
    public String getDefaultSQL(String aTableName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(INV_TABLE, INV_TABLE_SQL);
        map.put(INV_DETAIL_TABLE, INV_DETAIL_TABLE_SQL);
        map.put(ENTER_BARCODE_TABLE, ENTER_BARCODE_TABLE_SQL);
        map.put(PARTS_TABLE, PARTS_TABLE_SQL);
        map.put(QUANTITY_TABLE, QUANTITY_TABLE_SQL);
        map.put(INV_DETAIL_FILE_TABLE, INV_DETAIL_TABLE_FILE_SQL);
        map.put(ENTER_BARCODE_FILE_TABLE, ENTER_BARCODE_TABLE_FILE_SQL);
        map.put(QUANTITY_FILE_TABLE, QUANTITY_FILE_TABLE_SQL);

        String res = map.get(aTableName.toUpperCase());
        map.clear();
        return res;

    }

    /**
     * Both constructors only forward their arguments to DatabaseHelper. Everything specific to
     * inventory lives in the overridden hooks and the constants above.
     */
    public DatabaseHelperInv(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelperInv(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Writes nine SETTINGS rows for one column of one context, each keyed by tableName, fieldName
     * and a setting type. Types 1 to 7 and 9 hold integers in iVALUE, in the order backColor,
     * fontColor, fontSize, wordWrap, backColorDark, fieldWeight, numLevel and then gravity at 9.
     * Type 10 holds the title as text in sVALUE. Types 0 and 8 are never written here; they belong
     * to the per-context scripts with an empty Field.
     */
    private void SetDefaultValuesField(SQLiteDatabase db, String tableName, String fieldName,

                                       int backColor, int fontColor, int fontSize,
                                       int wordWrap,

                                       int backColorDark, int fieldWeight,

                                       int numLevel, int gravity,

                                       String title) {
        // Colours are written as signed ints through String.valueOf. Color.WHITE (0xFFFFFFFF) is
        // stored as -1, and 0xFF44BBF2 as -12272654, so iVALUE holds the 32-bit ARGB value in
        // signed form.
        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 1," +
                String.valueOf(backColor) + ");");

        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 2, " +
                String.valueOf(fontColor) + ");");

        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 3, " +
                String.valueOf(fontSize) + ");");

        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 4, " +
                String.valueOf(wordWrap) + ");");

        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 5, " +
                String.valueOf(backColorDark) + ");");

        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 6, " +
                String.valueOf(fieldWeight) + ");");

        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 7, " +
                String.valueOf(numLevel) + ");");

        // Gravity flags are stored as their combined int: LEFT (3) | CENTER_VERTICAL (16) gives
        // 19, and Gravity.CENTER gives 17.
        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, iVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 9, " +
                String.valueOf(gravity) + ");");

        // The title is the only text value per column. It is wrapped in single quotes, so an empty
        // title is stored as an empty string rather than NULL.
        db.execSQL("insert OR REPLACE into SETTINGS (Context, Field, SettingType, sVALUE) values(" +
                "'" + tableName + "', '" + fieldName + "', 10, " +
                "'" + title + "');");

    }

    /**
     * Per-context scripts run first (the type 0 query text, then the type 8 row), followed by the
     * per-column defaults. Every statement is INSERT OR REPLACE, so on a SETTINGS table with a
     * matching unique key a second call rewrites the same rows with these defaults instead of
     * adding duplicates.
     */
    @Override
    public void SetDefaultValues(SQLiteDatabase db) {

        db.execSQL(INSERT_INV_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_INV_DETAIL_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_ENTER_BARCODE_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_PARTS_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_INV_DETAIL_TINT_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_ENTER_BARCODE_TINT_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_PARTS_TINT_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_QUANTITY_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_QUANTITY_TINT_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_INV_DETAIL_FILE_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_INV_DETAIL_FILE_TINT_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_ENTER_BARCODE_FILE_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_ENTER_BARCODE_FILE_TINT_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_QUANTITY_FILE_VIEW_SETTINGS_SCRIPT);

        db.execSQL(INSERT_QUANTITY_FILE_TINT_VIEW_SETTINGS_SCRIPT);


        //Таблица INV
        SetDefaultValuesField(db, INV_TABLE, "CAPTION", Color.WHITE, 0xFF020202, 20, 1, 0xFFF1F1F1, 100, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        // NUM is the aliased copy of ID, so the inventory number gets its own larger font, blue
        // colour, level 1 and a title prefix. CAPTION keeps the dark colour at level 2.
        SetDefaultValuesField(db, INV_TABLE, "NUM", Color.WHITE, 0xFF44BBF2, 24, 1, 0xFFF1F1F1, 100, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Инвентаризация № ");

        //Таблица INV_DETAIL
        SetDefaultValuesField(db, INV_DETAIL_TABLE, "SNAME", Color.WHITE, 0xFF44BBF2, 15, 1, 0xFFF1F1F1, 84, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");
        SetDefaultValuesField(db, INV_DETAIL_TABLE, "BCODE_IZG", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, INV_DETAIL_TABLE, "PRICE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, INV_DETAIL_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, INV_DETAIL_TABLE, "BARCODE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        // Both quantity columns use one value for backColor and backColorDark, with weight 16 and
        // centred text. QUANT sits on level 2 and REALQUANT on level 1.
        SetDefaultValuesField(db, INV_DETAIL_TABLE, "QUANT", 0xFF5DD5FC, 0xFF020202, 14, 1, 0xFF5DD5FC, 16, 2, Gravity.CENTER, "Учёт. ");

        SetDefaultValuesField(db, INV_DETAIL_TABLE, "REALQUANT", 0xFFA4B6F8, 0xFF020202, 15, 1, 0xFFA4B6F8, 16, 1, Gravity.CENTER, "Скан. ");


        // GODENDO takes weight 100 on level 4, and its title prefix precedes the day.month.year
        // text built by the template.
        SetDefaultValuesField(db, INV_DETAIL_TABLE, "GODENDO", Color.WHITE, 0xFF020202, 15, 1, 0xFFF1F1F1, 100, 4, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Срок годности: ");


        //Таблица ENTERBARCODE
        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "SNAME", Color.WHITE, 0xFF020202, 15, 1, 0xFFF1F1F1, 84, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        // ENTERBARCODE repeats the INV_DETAIL column styles value for value, except that its SNAME
        // row above uses the dark font colour instead of blue.
        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "BCODE_IZG", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "PRICE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "BARCODE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "QUANT", 0xFF5DD5FC, 0xFF020202, 14, 1, 0xFF5DD5FC, 16, 2, Gravity.CENTER, "Учёт. ");

        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "REALQUANT", 0xFFA4B6F8, 0xFF020202, 15, 1, 0xFFA4B6F8, 16, 1, Gravity.CENTER, "Скан. ");


        SetDefaultValuesField(db, ENTER_BARCODE_TABLE, "GODENDO", Color.WHITE, 0xFF020202, 15, 1, 0xFFF1F1F1, 100, 4, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Срок годности: ");

        // Таблица PARTS
        SetDefaultValuesField(db, PARTS_TABLE, "SNAME", Color.WHITE, 0xFF020202, 15, 1, 0xFFF1F1F1, 100, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        // PARTS widens PRICE and SERIA to weight 50 and SNAME to 100; it has no quantity or date
        // columns.
        SetDefaultValuesField(db, PARTS_TABLE, "BCODE_IZG", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, PARTS_TABLE, "PRICE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, PARTS_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, PARTS_TABLE, "BARCODE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");


        //Таблица QUANTITY
        SetDefaultValuesField(db, QUANTITY_TABLE, "SNAME", Color.WHITE, 0xFF020202, 15, 1, 0xFFF1F1F1, 84, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        // QUANTITY uses the same styles as ENTERBARCODE, column for column, including the dark
        // SNAME font.
        SetDefaultValuesField(db, QUANTITY_TABLE, "BCODE_IZG", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, QUANTITY_TABLE, "PRICE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, QUANTITY_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, QUANTITY_TABLE, "BARCODE", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, QUANTITY_TABLE, "QUANT", 0xFF5DD5FC, 0xFF020202, 14, 1, 0xFF5DD5FC, 16, 2, Gravity.CENTER, "Учёт. ");

        SetDefaultValuesField(db, QUANTITY_TABLE, "REALQUANT", 0xFFA4B6F8, 0xFF020202, 15, 1, 0xFFA4B6F8, 16, 1, Gravity.CENTER, "Скан. ");


        SetDefaultValuesField(db, QUANTITY_TABLE, "GODENDO", Color.WHITE, 0xFF020202, 15, 1, 0xFFF1F1F1, 100, 4, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Срок годности: ");

        //Таблица INV_DETAIL_FILE
        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "sname", Color.WHITE, 0xFF44BBF2, 15, 1, 0xFFF1F1F1, 84, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");
        // The _FILE contexts key their styles by the lower-case column names of the local table,
        // with cena taking the price title. They get no GODENDO row, because the local table has
        // no date column.
        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "barcode", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "cena", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "barcode1", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "quant", 0xFF5DD5FC, 0xFF020202, 14, 1, 0xFF5DD5FC, 16, 2, Gravity.CENTER, "Учёт. ");

        SetDefaultValuesField(db, INV_DETAIL_FILE_TABLE, "realquant", 0xFFA4B6F8, 0xFF020202, 15, 1, 0xFFA4B6F8, 16, 1, Gravity.CENTER, "Скан. ");


        //Таблица ENTERBARCODE_FILE
        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "sname", Color.WHITE, 0xFF44BBF2, 15, 1, 0xFFF1F1F1, 84, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");
        // Same column styles as INV_DETAIL_FILE, value for value.
        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "barcode", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "cena", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "barcode1", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "quant", 0xFF5DD5FC, 0xFF020202, 14, 1, 0xFF5DD5FC, 16, 2, Gravity.CENTER, "Учёт. ");

        SetDefaultValuesField(db, ENTER_BARCODE_FILE_TABLE, "realquant", 0xFFA4B6F8, 0xFF020202, 15, 1, 0xFFA4B6F8, 16, 1, Gravity.CENTER, "Скан. ");


        //Таблица QUANTITY_FILE
        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "sname", Color.WHITE, 0xFF44BBF2, 15, 1, 0xFFF1F1F1, 84, 1, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");
        // Same column styles as INV_DETAIL_FILE and ENTERBARCODE_FILE.
        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "barcode", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "cena", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Цена. ");

        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "SERIA", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 42, 2, Gravity.LEFT | Gravity.CENTER_VERTICAL, "Серия. ");

        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "barcode1", Color.WHITE, 0xFF020202, 15, 0, 0xFFF1F1F1, 50, 3, Gravity.LEFT | Gravity.CENTER_VERTICAL, "");

        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "quant", 0xFF5DD5FC, 0xFF020202, 14, 1, 0xFF5DD5FC, 16, 2, Gravity.CENTER, "Учёт. ");

        SetDefaultValuesField(db, QUANTITY_FILE_TABLE, "realquant", 0xFFA4B6F8, 0xFF020202, 15, 1, 0xFFA4B6F8, 16, 1, Gravity.CENTER, "Скан. ");


    }

    /**
     * Local table for file-loaded rows. _id is unique, so a plain insert that repeats an _id fails
     * with a constraint error. Its columns are exactly the ones the three _FILE templates select.
     */
    private static final String DATABASE_CREATE_SCRIPT = "create table " + DATABASE_TABLE + " (_id integer unique, barcode text, barcode1 text, sname text, " +
            "snamelow text, cena double, quant double, realquant double);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate writes no SETTINGS rows; those come only from SetDefaultValues.
        db.execSQL(DATABASE_CREATE_SCRIPT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("SQLite", "Обновляемся с версии " + oldVersion + " на версию " + newVersion);
        // Drops the local table together with any file-loaded rows it held. IF EXISTS keeps the
        // statement from failing when the table is already absent.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", DATABASE_TABLE));
    }

}
