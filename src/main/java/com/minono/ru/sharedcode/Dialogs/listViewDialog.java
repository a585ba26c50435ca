package com.minono.ru.sharedcode.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A dialog that lists items; a tap goes to onItemClick, and its close button to onClose (may be
 * null).
 */
public class listViewDialog {
    public static AlertDialog showlistViewDialog(Context context, String title, List<String> items,
                                                 DialogInterface.OnClickListener onItemClick,
                                                 DialogInterface.OnClickListener onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items.toArray(new String[0]), onItemClick);
        builder.setNegativeButton("Закрыть", onClose);
        return builder.show();
    }
}
