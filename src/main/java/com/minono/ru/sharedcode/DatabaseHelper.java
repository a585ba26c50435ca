/*
 * Opens the app's SQLite database and owns its SETTINGS table, passing everything else to the
 * helper held in the static app field. onCreate creates SETTINGS with a unique index, lets app
 * create its own tables, and then inserts defaults through app. onUpgrade lets app upgrade, then
 * drops SETTINGS and runs onCreate again. app must be assigned before the database is first
 * opened, because every delegating method reads it.
 */
package com.minono.ru.sharedcode;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public  class DatabaseHelper extends SQLiteOpenHelper implements BaseColumns
    {
        public static DatabaseHelper app;
        public static final String DATABASE_NAME = "ztrade.db";

        public static final String SETTINGS_TABLE = "SETTINGS";
        /**
         * _ID is declared unique, so no two settings rows can share an id.
         */
        private static final String VIEW_SETTINGS_CREATE_SCRIPT = "create table " + SETTINGS_TABLE + " (" +
                _ID + " integer unique" +
                ", Context text" +
                ", Field text" +
                ", SettingType integer" +
                ", sVALUE text" +
                ", iVALUE integer" +
                ", dValue double);";

    /**
     * Allows one row per combination of Context, Field and SettingType; a plain insert of a second
     * row for the same combination fails with a constraint error.
     */
    private static final String VIEW_SETTINGS_CONSTRAINT_CREATE_SCRIPT="CREATE UNIQUE INDEX "+SETTINGS_TABLE+"_idx ON "+SETTINGS_TABLE+" (Context, Field, SettingType);";

    public String getDefaultSQL(String tableName)
    {
        return app.getDefaultSQL(tableName);
    }

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler error)
    {
        super(context, name, factory, version, error);
    }

        public void SetDefaultValues(SQLiteDatabase db)
        {
             app.SetDefaultValues(db);
        }



        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(VIEW_SETTINGS_CREATE_SCRIPT);
            db.execSQL(VIEW_SETTINGS_CONSTRAINT_CREATE_SCRIPT);
            app.onCreate(db);
            SetDefaultValues(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w("SQLite",  "Обновляемся с версии " + oldVersion + " на версию " + newVersion);
            app.onUpgrade(db, oldVersion, newVersion);

            // Dropping SETTINGS discards every stored setting. onCreate then recreates the table
            // and reruns app.onCreate and the default values.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", SETTINGS_TABLE));
            onCreate(db);
        }
    }
