/*
 * Implements IDBQuery over a Firebird JDBC connection. connectionbase stores the credentials and
 * url, splits the url into host, port and database path for the event manager, and opens the
 * connection with auto-commit off. ExecuteQuery, GetActualColumnNames and ExecuteImmediate
 * reconnect with the stored values while _con is null. When called on the main looper, connecting,
 * closing and ExecuteImmediate run on a worker thread that the caller joins, because Android
 * forbids network access there; the caller still blocks until it finishes. Queries run inside the
 * connection's open transaction, which ends at CommitConnection or at the commit in execSQL.
 */
package com.minono.ru.sharedcode;

import android.database.Cursor;
import android.os.Looper;

import com.minono.ru.sharedcode.Interfaces.IDBQuery;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.firebirdsql.event.EventListener;
import org.firebirdsql.event.FBEventManager;

public class fb_helper implements IDBQuery {
    /**
     * Null until a connect succeeds and again after CloseConnection; null is what triggers the
     * lazy reconnect.
     */
    private Connection _con;
    private String user;
    private String password;
    /**
     * Written by the worker thread in connectionbase and read after join, which makes the write
     * visible to the caller.
     */
    private Boolean result;
    private String url;
    private FBEventManager eventManager;
    /**
     * host, port and base are filled by getHostAndPortFromUrl and used by the FBEventManager,
     * which opens its own connection apart from _con.
     */
    private String host;
    private int port;
    private String base;

    // Сам шаблон регулярного выражения будет выглядеть так:
    private final String regexForHostAndPort = "[.\\w]+/\\d+";

    // скомпилируем наш паттерн. Для этого используем Pattern.compile():
    private final Pattern hostAndPortPattern = Pattern.compile(regexForHostAndPort);

    public fb_helper() {
    }

    @Override
    public boolean IsConnected() {
        try {
            // If isClosed itself throws, the connection is treated as not connected.
            if (_con != null) return !_con.isClosed();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Although it declares checked exceptions, it catches everything and returns false, so callers
     * see a failure only as false.
     */
    private Boolean connecting() throws ClassNotFoundException, SQLException {
        try {
            Class.forName("org.firebirdsql.jdbc.FBDriver");
            Properties connProps = new Properties();
            connProps.setProperty("user", user);
            connProps.setProperty("password", password);
            connProps.setProperty("encoding", "WIN1251");

            // This login timeout is global to DriverManager; it caps how long a caller, including
            // a main thread waiting in join, blocks on an unreachable server.
            DriverManager.setLoginTimeout(5);
            String surl = "jdbc:firebirdsql:" + url;

            _con = DriverManager.getConnection(surl, connProps);

            // With auto-commit off, changes persist only after the commit in execSQL or
            // CommitConnection.
            _con.setAutoCommit(false);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void setHost() {
        //если host - не ip - то по имени получим ip
        if (!host.matches("\\d+(\\.\\d+)*")) {
            final String[] HostIP = {""};
            // network access is not allowed on the main thread, so resolve on a worker thread and wait
            if (Looper.myLooper() == Looper.getMainLooper()) {
                final String finalHostName = host;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HostIP[0] = NetworkInfo.getIPFromHost(finalHostName);
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                url.replace(host, HostIP[0]);
                host = HostIP[0];
            }
        }

    }

    /**
     * Example: "server/3050:/data/db.fdb" matches "server/3050", giving host "server", port 3050,
     * and base "/data/db.fdb", since endPosition + 1 skips the colon. Without a match, find() is
     * false and start() throws IllegalStateException, so the catch parses "server:/data/db.fdb" as
     * host "server", default port 3050 and base "/data/db.fdb".
     */
    private void getHostAndPortFromUrl() {
        try {
            // теперь помощью matcher подставим в наш паттерн нужный нам текст(вставили):
            Matcher matcher = this.hostAndPortPattern.matcher(url);
            matcher.find();

            // найдем позицию старта выражения в нашем тексте.
            int startPosition = matcher.start();
            // найдем позицию конца.
            int endPosition = matcher.end();
            // если мы нашли что-нибудь - то..
            if (startPosition >= 0 && endPosition >= 0) {
                // получим подстроку с нужным нам текстом.
                String foundString = url.substring(startPosition, endPosition);
                String[] array = foundString.split("/");
                if (array.length >= 2) {
                    host = array[0];
                }
                port = Integer.parseInt(array[1]);
                base = url.substring(endPosition + 1);
            }
        } catch (Exception e) {
            host = url.substring(0, url.indexOf(':'));
            port = 3050;
            base = url.substring(url.indexOf(':') + 1);
        }
    }

    /**
     * A false result becomes an IOException, so a normal return always yields true.
     */
    @Override
    public Boolean connectionbase(String url, String user, String password) throws SQLException, ClassNotFoundException, IOException {
        this.user = user;
        this.password = password;
        this.result = true;

        this.url = url;
        // Parsed on every call, so a new url also moves the event-manager target.
        getHostAndPortFromUrl();
        // network access is not allowed on the main thread, so connect on a worker thread and wait
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        result = connecting();
                    } catch (ClassNotFoundException | SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            result = connecting();
        }
        if (!result) {
            throw new IOException("Не получилось подключится к базе!!!");
        }

        return result;
    }

    @Override
    public Cursor ExecuteQueryCursor(String sSQL) {
        return null;
    }

    @Override
    public int DataSource() {
        return 0;
    }

    /**
     * Runs the whole query just to read labels, which reflect AS aliases; closing the statement
     * also closes its result set. Unlike ExecuteImmediate, it is not moved off the main thread.
     */
    @Override
    public String[] GetActualColumnNames(String SQL) throws IOException, SQLException, ClassNotFoundException {
        if (_con == null)
            connectionbase(url, user, password);

        Statement stmt = _con.createStatement();
        ResultSet rsm = stmt.executeQuery(SQL);
        String[] res = new String[rsm.getMetaData().getColumnCount()];
        for (int i = 0; i < res.length; i++) {
            res[i] = rsm.getMetaData().getColumnLabel(i + 1);
        }
        stmt.close();
        return res;
    }

    @Override
    public String TableNameModifier() {
        return "";
    }

    @Override
    public ResultSet ExecuteQueryResultSet(String SQL) throws SQLException, IOException, ClassNotFoundException {
        return ExecuteQuery(SQL);
    }

    /**
     * The statement is left open because closing it would close the returned result set; the
     * caller owns both. Queries time out after 60 seconds and are not moved off the main thread.
     */
    public ResultSet ExecuteQuery(String SQL) throws IOException, SQLException, ClassNotFoundException {
        if (_con == null)
            connectionbase(url, user, password);


        Statement stmt = _con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        stmt.setQueryTimeout(60);
        return stmt.executeQuery(SQL);


    }

    @Override
    public void CommitConnection() throws SQLException {
        if (!(_con == null)) {
            _con.commit();
        }

    }

    /**
     * Both paths close the connection and then disconnect the event manager. The fields are nulled
     * even when closing failed, so the next query reconnects and the next addEventListener builds
     * a new manager.
     */
    @Override
    public void CloseConnection() {
        if (!(_con == null)) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                _con.close();
                                if (!(eventManager == null)) eventManager.disconnect();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    _con.close();
                    if (!(eventManager == null)) eventManager.disconnect();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            _con = null;
            eventManager = null;
        }

    }

    /**
     * Every statement is its own transaction: it commits on success and rolls back and rethrows on
     * failure, and the commit also ends any open read transaction. Requires _con to be non-null.
     */
    private void execSQL(String sSQL) throws SQLException {
        Statement stmt = _con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        stmt.setQueryTimeout(30);
        try {
            stmt.execute(sSQL);
            _con.commit();
        } catch (SQLException e) {
            _con.rollback();
            throw e;
        } finally {
            stmt.close();
        }
    }

    /**
     * When called on the main thread, an SQLException of the worker is thrown on to the caller
     * after the join.
     */
    @Override
    public void ExecuteImmediate(final String sSQL) throws SQLException, IOException, ClassNotFoundException {
        if (_con == null)
            connectionbase(url, user, password);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The one-element array carries the worker's exception back across the join, since the
            // anonymous class cannot assign a local variable.
            final SQLException[] error = {null};
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        execSQL(sSQL);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        error[0] = e;
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (error[0] != null) throw error[0];
        } else {
            execSQL(sSQL);
        }
    }


    /**
     * One manager per helper, created from the host, port and base parsed by connectionbase, so
     * connectionbase has to run first. It connects on the calling thread, and any failure is
     * printed and swallowed, leaving the listener unregistered.
     */
    @Override
    public void addEventListener(String eventName, EventListener listener) {
        if (eventManager == null) {
            eventManager = new FBEventManager();
            // set necessary information to allow the event manager to connect to the database
            eventManager.setDatabase(base);
            eventManager.setHost(host);
            eventManager.setPort(port);
            eventManager.setUser(user);
            eventManager.setPassword(password);
        }
        try {
            // It connects only when not already connected, so later event names reuse the same
            // manager connection.
            if (!eventManager.isConnected()) eventManager.connect();
            eventManager.addEventListener(eventName, listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
