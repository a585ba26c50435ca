package com.minono.ru.sharedcode.events;

/**
 * A failed query: the SQL, the error message and its stack trace, for the error report.
 */
public class SQLErrorEvent {
    public final String sSQL;
    public final String sMessage;
    public final String sStackTrace;

    public SQLErrorEvent(String sSQL, String sMessage, String sStackTrace) {
        this.sSQL = sSQL;
        this.sMessage = sMessage;
        this.sStackTrace = sStackTrace;
    }
}
