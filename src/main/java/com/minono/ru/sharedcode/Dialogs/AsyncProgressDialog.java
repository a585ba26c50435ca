/*
 * Runs a list load from the database, or a task supplied by the caller, on an AsyncTask worker
 * thread while an indeterminate ProgressDialog or a supplied ProgressBar is shown. Each static
 * ShowAsyncProgressDialog overload builds an instance and then makes sure CreatePD runs on the UI
 * thread, posting it through runOnUiThread when called from another thread. CreatePD configures
 * the dialog and starts the task. onPreExecute shows the indicator, doInBackground runs either the
 * listener or CustomAdapter.showdata, and onPostExecute hides the indicator again. Failures are
 * not thrown to the caller: they are logged and posted as a MessageEvent on the default EventBus.
 */
package com.minono.ru.sharedcode.Dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.minono.ru.sharedcode.CustomAdapter;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The String varargs are ignored, because doInBackground reads every input from fields set by the
 * constructors; the Boolean result is false only when the background work threw.
 */
public class AsyncProgressDialog extends AsyncTask<String, Void, Boolean> {

    /**
     * Starts as an empty string, so constructors that do not take a modifier still pass a non-null
     * value to showdata.
     */
    private String sModifier="";
    private ProgressDialog dialog;
    private Activity activity;
    private View view=null;
    private int idListView;
    private String sSQLWhere;
    /**
     * Package-private and true by default; if it is false and no ProgressBar is given, neither
     * indicator is shown or dismissed.
     */
    boolean bShowProgressbar = true;
    private ProgressBar progressBar;
    /**
     * When set, doInBackground runs only this callback and skips the list load completely.
     */
    private  AsyncProgressDialogListener m_AsyncProgressDialogListener;

    public AsyncProgressDialog(Activity activity, int idListView, String sSQLWhere, String sSQLText, boolean isCanselable) {
        this.activity = activity;
        this.idListView = idListView;
        this.sSQLWhere = sSQLWhere;
        this.sSQLText = sSQLText;
        this.isCanselable = isCanselable;
    }

    public AsyncProgressDialog(Activity activity, int idListView, String sSQLWhere, String sSQLText, boolean isCanselable, ProgressBar pb) {
        this.activity = activity;
        this.idListView = idListView;
        this.sSQLWhere = sSQLWhere;
        this.sSQLText = sSQLText;
        this.isCanselable = isCanselable;
        this.progressBar = pb;
    }

    public AsyncProgressDialog(Activity activity, int idListView, String sSQLWhere, String sSQLText, boolean isCanselable, String sModifier, View view) {
        this.activity = activity;
        this.idListView = idListView;
        this.sSQLWhere = sSQLWhere;
        this.sSQLText = sSQLText;
        this.isCanselable = isCanselable;
        this.sModifier = sModifier;
        this.view=view;
    }

    /**
     * idListView, sSQLWhere and view stay unset here, which is harmless because doInBackground
     * never reads them while a listener is present.
     */
    public AsyncProgressDialog(Activity activity,  String sSQLText, boolean isCanselable, AsyncProgressDialogListener listener) {
        this.activity = activity;
        this.sSQLText = sSQLText;
        this.isCanselable = isCanselable;
        this.m_AsyncProgressDialogListener = listener;
    }



    /**
     * Must run on the UI thread, since AsyncTask.execute has to be called there. The dialog is
     * configured before execute because onPreExecute runs synchronously inside execute and shows
     * it. sSQLText becomes the dialog message.
     */
    private static void CreatePD(AsyncProgressDialog async, Activity activity, String sSQLText, boolean isCanselable) {
        if (async.dialog == null) async.dialog = new ProgressDialog(activity);
        async.dialog.setIndeterminate(true);
        async.dialog.setCancelable(isCanselable);
        async.dialog.setMessage(sSQLText);

        async.execute();
    }

    public static void ShowAsyncProgressDialog(final Activity activity, final int idListView, final String sSQLWhere, final String sSQLText, final boolean isCanselable) {

        final AsyncProgressDialog async = new AsyncProgressDialog(activity, idListView, sSQLWhere, sSQLText, isCanselable);
        // From a worker thread this only posts CreatePD and returns before the task has started;
        // on the main thread the task is already running when the method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CreatePD(async,activity,sSQLText,isCanselable);
                }
            });
        }else {
            CreatePD(async,activity,sSQLText,isCanselable);
        }

    }

    public static void ShowAsyncProgressDialog(final Activity activity, final int idListView, final String sSQLWhere, final String sSQLText, final boolean isCanselable, final ProgressBar pb) {

        final AsyncProgressDialog async = new AsyncProgressDialog(activity, idListView, sSQLWhere, sSQLText, isCanselable, pb);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CreatePD(async,activity,sSQLText,isCanselable);
                }
            });
        }else {
          CreatePD(async,activity,sSQLText,isCanselable);
        }

    }

    public static void ShowAsyncProgressDialog(final Activity activity, final int idListView, final String sSQLWhere, final String sSQLText, final boolean isCanselable, final String sModifier, final View view) {

        final AsyncProgressDialog async = new AsyncProgressDialog(activity, idListView, sSQLWhere, sSQLText, isCanselable,sModifier,view);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CreatePD(async,activity,sSQLText,isCanselable);
                }
            });
        }else {
            CreatePD(async,activity,sSQLText,isCanselable);
        }

    }

    public static void ShowAsyncProgressDialog(final Activity activity,  final String sSQLText, final boolean isCanselable, final AsyncProgressDialogListener listener) {

        final AsyncProgressDialog async = new AsyncProgressDialog(activity, sSQLText, isCanselable,listener);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CreatePD(async,activity,sSQLText,isCanselable);
                }
            });
        }else {
            CreatePD(async,activity,sSQLText,isCanselable);
        }

    }
    String sSQLText="";
    boolean isCanselable=true;


    @Override
    protected void onPreExecute() {
        // A supplied ProgressBar takes precedence, and the dialog, although created, is then never
        // shown.
        if (this.progressBar!=null){
            this.progressBar.setVisibility(View.VISIBLE);
        }else{
            if (bShowProgressbar)
            this.dialog.show();
        }

    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (this.progressBar!=null){
            this.progressBar.setVisibility(View.GONE);
            this.progressBar.invalidate();
        }else {
            // The isShowing check covers a cancelable dialog that the user already closed with
            // back.
            if (bShowProgressbar)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (success) {
        }
    }

    @Override
    protected Boolean doInBackground(String... args) {
        try {
            if (m_AsyncProgressDialogListener!=null){
                m_AsyncProgressDialogListener.onBackgroundWork();
            }else {
                // The presence of a view selects the showdata overload; both overloads get the
                // main query from GlobalSetting, the where clause, list id and modifier.
                if (view != null) {
                    CustomAdapter.showdata(activity, GlobalSetting.GetMainQuery(activity), sSQLWhere, idListView, sModifier, view);
                }else {
                    CustomAdapter.showdata(activity, GlobalSetting.GetMainQuery(activity), sSQLWhere, idListView, sModifier);
                }
            }
        } catch (Exception e) {
            // The error is reported on two channels: logged with its stack trace, and its message
            // posted to subscribers, which may be null for some exceptions; returning false passes
            // the failure on to onPostExecute.
            Log.e("tag", "error", e);
            EventBus.getDefault().post(new MessageEvent(e.getMessage()));
            return false;
        }
        return true;
    }


    /**
     * onBackgroundWork runs on the AsyncTask worker thread, so implementations must not touch
     * views directly.
     */
    public interface AsyncProgressDialogListener {
        void onBackgroundWork();
    }
}
