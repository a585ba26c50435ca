/*
 * Lets callers connect, query, execute and commit the same way whichever data source is behind it.
 * Results come either as an Android Cursor or as a JDBC ResultSet, and the checked SQL, IO and
 * class-loading exceptions of the query methods pass straight to the caller, who must handle them.
 */
package com.minono.ru.sharedcode.Interfaces;

import android.database.Cursor;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.firebirdsql.event.EventListener;

/**
 * One data source: the Firebird server (fb_helper, DataSource 0) or the local SQLite base
 * (sqlite_helper, DataSource 1).
 */
public interface IDBQuery {
    Boolean connectionbase(String url, String user, String password) throws SQLException, ClassNotFoundException, IOException;

    boolean IsConnected();

    void CloseConnection();

    void CommitConnection() throws SQLException;

    int DataSource();

    String TableNameModifier();

    Cursor ExecuteQueryCursor(String sSQL);

    ResultSet ExecuteQueryResultSet(String sSQL) throws SQLException, IOException, ClassNotFoundException;

    String[] GetActualColumnNames(String SQL) throws IOException, SQLException, ClassNotFoundException;

    void ExecuteImmediate(String sSQL) throws SQLException, IOException, ClassNotFoundException;

    void addEventListener(String eventName, EventListener listener);
}
