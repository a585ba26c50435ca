/*
 * Lets the user browse external storage, starting at its root, listing the parent entry, the
 * sub-folders and the files whose names match a regex filter. Tapping a folder makes it currentDir
 * and opens a new dialog for it, so the folder persists between dialogs of one instance; tapping a
 * file passes its path to the listener, if one is set. listDir is shared with the folder chooser,
 * which passes no filter and so lists folders only.
 */
package com.minono.ru.sharedcode.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File chooser: lists the folders and the files that match the filter; a folder opens, a file is
 * handed to the listener.
 */
public class OpenFileDialog {
    public interface OpenDialogListener {
        void OnSelectedFile(String fileName);
    }

    private final Context context;
    /**
     * Used with String.matches, so it must match the whole name: ".*" admits every file, while
     * ".*\\.txt" admits "invent.txt" but not "invent.txt.bak".
     */
    private String filter = ".*";
    private OpenDialogListener listener;
    private File currentDir = Environment.getExternalStorageDirectory();

    public OpenFileDialog(Context context) {
        this.context = context;
    }

    public OpenFileDialog setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Fills entries and names with the parent (".."), the sub-folders, and the files whose name
     * matches fileFilter (none when it is null).
     */
    static void listDir(File dir, String fileFilter, List<File> entries, List<String> names) {
        // The root has no parent, so it gets no ".." entry; each entry is added together with its
        // name so both lists stay index-aligned for the click handler.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable folder or a non-folder path; then only the ".."
        // entry, if any, is listed.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    entries.add(f);
                    names.add(f.getName() + "/");
                }
            }
            for (File f : files) {
                if (fileFilter != null && f.isFile() && f.getName().matches(fileFilter)) {
                    entries.add(f);
                    names.add(f.getName());
                }
            }
        }
    }

    public AlertDialog show() {
        final List<File> entries = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        listDir(currentDir, filter, entries, names);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(currentDir.getPath());
        builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File chosen = entries.get(which);
                if (chosen.isDirectory()) {
                    // The tapped folder stays the start for later show() calls on this instance.
                    currentDir = chosen;
                    show();
                } else if (listener != null) {
                    listener.OnSelectedFile(chosen.getPath());
                }
            }
        });
        builder.setNegativeButton("Отменить", null);
        return builder.show();
    }
}
