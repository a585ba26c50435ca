/*
 * Installs a process-wide handler for uncaught exceptions when the application starts. The handler
 * passes the error message and stack trace, with a fixed text appended, to SendMailActivity in a
 * new task, then kills the current process.
 */
package com.minono.ru.inventarization;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Thread.setDefaultUncaughtExceptionHandler
                (
                        new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread thread, Throwable e) {
                                handleUncaughtException(thread, e);
                            }
                        }
                );
    }


    public void handleUncaughtException(Thread thread, Throwable e)
    {
        String m = e.getMessage();
        // Log.getStackTraceString gives the full trace as text, including its causes.
        String st=Log.getStackTraceString(e)+"\n";
        st=st+"2.8.2.9 10";
        Intent i = new Intent(this, SendMailActivity.class);
        i.putExtra(SendMailActivity.message, m);
        i.putExtra(SendMailActivity.stacktrace, st);
        i.putExtra(SendMailActivity.sql, "");
        i.putExtra(SendMailActivity.mailto, "support@mail.example");
        // NEW_TASK is required because this intent is started from the Application context rather
        // than from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // the crashed process ends, and the report opens in a new one
        android.os.Process.killProcess(android.os.Process.myPid());
    }



}
