package com.minono.ru.sharedcode.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog that lists items; a tap goes to onItemClick and leaves the dialog open, and its close
 * button closes it and calls onClose (may be null).
 */
public class listViewDialog {
    public static AlertDialog showlistViewDialog(Context context, String title, List<String> items,
                                                 final DialogInterface.OnClickListener onItemClick,
                                                 DialogInterface.OnClickListener onClose) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setNegativeButton("Закрыть", onClose)
                .create();
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClick.onClick(dialog, position);
            }
        });
        dialog.setView(listView);
        dialog.show();
        return dialog;
    }
}
