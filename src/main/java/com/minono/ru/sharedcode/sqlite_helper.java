/*
 * Implements IDBQuery over a local SQLite database reached through DatabaseHelper, with results
 * returned as Android Cursors. connectionbase ignores the url and credentials and only opens the
 * helper's database into sdb, which every query method then uses, so it has to be called first.
 * Commit and event registration do nothing here.
 */
package com.minono.ru.sharedcode;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minono.ru.sharedcode.Interfaces.IDBQuery;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.firebirdsql.event.EventListener;

public class sqlite_helper implements IDBQuery {

private DatabaseHelper mDatabaseHelper = null;
    private SQLiteDatabase sdb = null;

    public sqlite_helper(Context context){
        this.mDatabaseHelper = new DatabaseHelper(context, "ztrade.db", null, GlobalSetting.versionBase);
    }

    @Override
    public Cursor ExecuteQueryCursor(String sSQL) {
        return sdb.rawQuery(sSQL, null);
    }

    @Override
    public Boolean connectionbase(String url, String Login, String Password) throws SQLException, ClassNotFoundException, IOException {
        boolean isSuccess = false;
        try {
            // A failure to open is swallowed and reported only as false; sdb then stays null and
            // IsConnected returns false.
            sdb = mDatabaseHelper.getReadableDatabase();
            isSuccess=true;
        }catch(Exception e){

        }
        return isSuccess;

    }

    @Override
    public void addEventListener(String eventName, EventListener listener) {

    }

    @Override
    public void CloseConnection()  {
        sdb.close();
    }

    @Override
    public void ExecuteImmediate(String sSQL) throws SQLException, IOException, ClassNotFoundException {
        sdb.execSQL(sSQL);
    }

    @Override
    public String[] GetActualColumnNames(String SQL) throws IOException, SQLException, ClassNotFoundException {
        // Runs the full query just to read column names, and closes the cursor before returning.
        Cursor c = sdb.rawQuery(SQL, null);
        int nMax = c.getColumnCount();
        String[] res = new String[nMax];
        for(int i=0; i<nMax; i++){
            res[i] = c.getColumnName(i);
        }
        c.close();
        return res;
    }

    @Override
    public boolean IsConnected(){
        return sdb != null;
    }

    @Override
    public void CommitConnection() throws SQLException {

    }

    @Override
    public int DataSource() {
        // Returns 1 here and 0 in fb_helper, which tells the two backends apart; only this one
        // answers ExecuteQueryCursor.
        return 1;
    }
    @Override
    public String TableNameModifier() {
        return "_FILE";
    }
    @Override
    public ResultSet ExecuteQueryResultSet(String sSQL) throws SQLException, IOException, ClassNotFoundException {
        return null;
    }
}
