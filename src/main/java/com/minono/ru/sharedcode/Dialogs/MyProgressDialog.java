package com.minono.ru.sharedcode.Dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

/**
 * Класс, который предназначен для запуска диалогового окна с сообщением о том, что идет работа.
 */
public class MyProgressDialog {
    /**
     * One shared dialog: each open call hides the previous one first, so at most one is on screen.
     */
    private static ProgressDialog dialog;

    /**
     * Процедура, которая собственно запускает диалог.
     *
     * @param activity текущие активити.
     * @param sMessage Текст собщеня, отображаемый пользователю во время работы.
     */
    public static void openDialog(final Activity activity, String sMessage) {
        Hide();
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(sMessage);
        dialog.show();
    }

    /**
     * Same as openDialog, but the user can cancel it; the field still holds it until Hide.
     */
    public static void openDialogCanselable(final Activity activity, String sMessage) {
        Hide();
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage(sMessage);
        dialog.show();
    }

    public static void Show(final Activity activity, final String text) {
        // Callable from any thread. Off the main thread, the dialog is created and shown on the
        // activity's UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            openDialog(activity, text);
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    openDialog(activity, text);
                }
            });
        }
    }

    /**
     * Does nothing when no dialog is held. Clearing the field makes repeated calls no-ops.
     */
    public static void Hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
