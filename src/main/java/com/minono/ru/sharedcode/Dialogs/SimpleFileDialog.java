/*
 * Folder chooser: lists the parent and sub-folders of a path, with no files because listDir gets a
 * null filter, reopens itself on any tapped folder and passes the shown folder's path to the
 * listener when the positive button is pressed. Each call builds a new dialog from a fresh File,
 * so no folder is kept between calls.
 */
package com.minono.ru.sharedcode.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder chooser ("FolderChoose"): moves between folders and hands the chosen one to the listener.
 */
public class SimpleFileDialog {
    public interface SimpleFileDialogListener {
        void onChosenDir(String chosenDir);
    }

    public String Default_File_Name = "";
    private final Context context;
    private final SimpleFileDialogListener listener;

    public SimpleFileDialog(Context context, String selectType, SimpleFileDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AlertDialog chooseFile_or_Dir(String dir) {
        final File currentDir = new File(dir);
        final List<File> dirs = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        OpenFileDialog.listDir(currentDir, null, dirs, names);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(currentDir.getPath());
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entries hold only folders, so any tap, ".." included, just moves there.
                chooseFile_or_Dir(dirs.get(which).getPath());
            }
        });
        builder.setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands over the folder this dialog was built for, not a tapped entry.
                listener.onChosenDir(currentDir.getPath());
            }
        });
        builder.setNegativeButton("Отменить", null);
        return builder.show();
    }
}
