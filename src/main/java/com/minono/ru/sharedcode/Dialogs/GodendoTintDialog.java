/*
 * Lets the user manage the tint entries held in a ViewSettings. A scrollable dialog lists each
 * entry as a colour swatch, a "0 - days" label and a delete button, with an add button below.
 * Tapping a row or the add button opens a three-choice list that leads to a number picker for the
 * day count, or to a colour picker for the background or font colour. The dialog is shown either
 * from the three-argument constructor with a caller's context and listener, or by launching the
 * class as an activity. Deleting an entry, or the choice list's second listener, rebuilds the list
 * dialog through createGodendoTintsDialog. Day-count edits are saved here, while colour edits are
 * handed to the listener.
 */
package com.minono.ru.sharedcode.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minono.ru.sharedcode.GodendoTint;
import com.minono.ru.sharedcode.R;
import com.minono.ru.sharedcode.ViewSettings;

import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class GodendoTintDialog extends AppCompatActivity {
    /**
     * Context used to build every view and dialog: the caller's context from the constructor, or
     * the activity itself in onCreate.
     */
    private Context mContext = null;
    /**
     * Name of the calling screen, passed to ViewSettings; it comes from the constructor or from
     * the "ActivityName" intent extra.
     */
    private String sParentContext = "";
    private ViewSettings viewSettings = null;
    /**
     * Latest list dialog built by createGodendoTintsDialog; delete and the choice list's second
     * listener dismiss it before building and showing a replacement.
     */
    AlertDialog alertDialog = null;
    /**
     * Entry edited from the choice list; a null value means an add session that has not yet
     * created its entry.
     */
    GodendoTint chosenTint = null;
    /**
     * Receives colour picks from openColorDialog; only the three-argument constructor sets it.
     */
    private FieldSettingsDialog.FieldSettingsDialogListener m_FieldSettingsDialogListener = null;

    /**
     * Used when the class is started as an activity.
     */
    public GodendoTintDialog() {
    }

    /**
     * Builds settings for the given parent and shows the list dialog at once, without going
     * through the activity lifecycle.
     */
    public GodendoTintDialog(Context c, String sParentContext, FieldSettingsDialog.FieldSettingsDialogListener m_FieldSettingsDialogListener) {
        mContext = c;
        this.sParentContext = sParentContext;
        this.m_FieldSettingsDialogListener = m_FieldSettingsDialogListener;

        viewSettings = new ViewSettings(mContext, sParentContext, "");
        createGodendoTintsDialog().show();
    }

    /**
     * Activity entry point: sets the layout, keeps the screen on, reads the parent name from the
     * intent, then shows the list dialog over the layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gridwizard);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sParentContext = this.getIntent().getStringExtra("ActivityName");
        // Must be set before createGodendoTintsDialog runs, because every view and dialog is built
        // with mContext.
        mContext = this;

        viewSettings = new ViewSettings(this, sParentContext, "");
        createGodendoTintsDialog().show();
    }

    /**
     * Seeds the picker with the entry's background colour for ChoosedItem 1 or its font colour for
     * 2; any other value starts from 0. On OK the colour is written to the entry that ViewSettings
     * returns for gt.id, not to gt itself, and the listener gets ChoosedItem and the settings.
     * Nothing is saved here, and Cancel changes nothing.
     */
    private void openColorDialog(final ViewSettings viewSettings, final GodendoTint gt, final int ChoosedItem) {
        int iColor = 0;
        switch (ChoosedItem) {
            case 1:
                iColor = gt.iBackGroundColor;
                break;
            case 2:
                iColor = gt.iFontColor;
                break;
        }
        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(mContext, iColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                switch (ChoosedItem) {
                    case 1:
                        viewSettings.getGodendoTintParam(gt.id).iBackGroundColor = color;
                        break;
                    case 2:
                        viewSettings.getGodendoTintParam(gt.id).iFontColor = color;
                        break;
                }
                m_FieldSettingsDialogListener.onChosenField(ChoosedItem, viewSettings);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        colorPickerDialog.show();
    }


    /**
     * Shows a picker limited to 0..1000 that starts at the entry's day count. Accept copies the
     * value into gt and into the entry ViewSettings holds under gt.id, then saves the tint
     * settings; Cancel leaves both as they were.
     */
    private void openIntDialog(final ViewSettings viewSettings, final GodendoTint gt) {
        final NumberPicker numberPicker = new NumberPicker(this.mContext);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(1000);
        numberPicker.setValue(gt.iDaysCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle("Установка значения");
        builder.setMessage("");
        builder.setPositiveButton("Принять",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                         int id) {
                        gt.iDaysCount = numberPicker.getValue();
                        viewSettings.getGodendoTintParam(gt.id).iDaysCount = gt.iDaysCount;
                        viewSettings.FieldTintSettingsSave();
                    }
                });
        builder.setNegativeButton("Отменить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        builder.setView(numberPicker);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a three-choice list for the entry with this id, or for a new entry when id is
     * negative, as the add button passes -1. Choice 0 opens the day-count picker; choices 1 and 2
     * open the colour picker and pass the index as the colour slot, 1 for background and 2 for
     * font.
     */
    public void showTintDialog(final int id) {
        class FieldSettingsDialogOnClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                if (id < 0) {
                    // Later picks reuse the entry that is already added, so one add session adds
                    // one entry. createGodendoTintsDialog resets chosenTint to null.
                    if (chosenTint == null) {
                        // The entry returned for the negative id is appended to lGodendoTints and
                        // saved before any of its values is edited.
                        chosenTint = viewSettings.getGodendoTintParam(id);
                        viewSettings.lGodendoTints.add(chosenTint);
                        viewSettings.FieldTintSettingsSave();
                    }
                } else {
                    chosenTint = viewSettings.getGodendoTintParam(id);
                }
                switch (which) {
                    case 1:
                    case 2:
                    case 3:
                        openColorDialog(viewSettings, chosenTint, which);
                        break;
                    case 0:
                        openIntDialog(viewSettings, chosenTint);
                        break;
                }
            }
        }

        List<String> cList = new ArrayList<>();
        cList.add("Количество дней");
        cList.add("Цвет фона");
        cList.add("Цвет шрифта");
        listViewDialog.showlistViewDialog(mContext, "Выберите значение", cList, new FieldSettingsDialogOnClickListener(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Recreates ViewSettings so the rebuilt list reflects current values, then swaps
                // the old list dialog for a new one.
                viewSettings = new ViewSettings(mContext, sParentContext, "");
                alertDialog.dismiss();
                createGodendoTintsDialog().show();
            }
        });
    }

    private AlertDialog createGodendoTintsDialog() {
        // Resets chosenTint so the next add session creates a fresh entry.
        chosenTint = null;
        LinearLayout lGr = new LinearLayout(this.mContext);
        lGr.setOrientation(LinearLayout.VERTICAL);
        lGr.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is the delete button, and its parent row carries the entry id as
                // its tag. The tag is an Integer, so toString and valueOf give it back, e.g. 7 ->
                // "7" -> 7.
                LinearLayout ll1 = (LinearLayout) v.getParent();
                int id = Integer.valueOf(ll1.getTag().toString());
                viewSettings.delGodendoTintParam(id);
                viewSettings.FieldTintSettingsSave();
                // Rebuilding is how the deleted row disappears; the old dialog is dismissed first
                // so that only one list stays open.
                alertDialog.dismiss();
                createGodendoTintsDialog().show();
            }
        };
        View.OnClickListener showClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text views of a row use this listener, and the id is read from the row
                // rather than from the view, so either one opens the same entry.
                LinearLayout ll1 = (LinearLayout) v.getParent();
                int id = Integer.valueOf(ll1.getTag().toString());
                showTintDialog(id);
            }
        };
        // One horizontal row per stored entry, tagged with its id so the delete and show listeners
        // can find the entry again.
        for (GodendoTint gt : this.viewSettings.lGodendoTints) {
            LinearLayout ll = new LinearLayout(this.mContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ll.setTag(gt.id);
            TextView tv = new TextView(this.mContext);
            // Width 0 with weights 10 and 80 splits the width left after the delete button 1:8
            // between the swatch and the label.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10.0F);
            lp.setMargins(5, 5, 5, 5);
            tv.setLayoutParams(lp);
            tv.setBackgroundColor(gt.iBackGroundColor);
            tv.setOnClickListener(showClickListener);
            tv.setTag(gt.id);
            ll.addView(tv);

            tv = new TextView(this.mContext);
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 80f));
            // Shows the day range starting at zero, e.g. an entry with 30 days reads "0 - 30".
            tv.setText("0 - " + gt.iDaysCount);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(showClickListener);
            tv.setTag(gt.id);
            ll.addView(tv);

            ImageView btn = new ImageView(this.mContext);
            btn.setImageResource(R.drawable.delbtn);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.setMargins(0, 5, 0, 5);
            btn.setLayoutParams(lp1);
            btn.setOnClickListener(deleteClickListener);
            ll.addView(btn);
            lGr.addView(ll);
        }
        View.OnClickListener addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTintDialog(-1);
            }
        };

        // The add button spans the full width below the rows and starts an add session with id -1.
        ImageView btn = new ImageView(this.mContext);
        btn.setImageResource(R.drawable.addbtn);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(lp1);
        btn.setOnClickListener(addClickListener);
        lGr.addView(btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        TextView tv = new TextView(this.mContext);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText("Установки подкраски:");
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundColor(Color.DKGRAY);
        tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
        LinearLayout l = new LinearLayout(this.mContext);
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(tv);
        builder.setCustomTitle(l);

        // The rows sit in a ScrollView so long lists stay reachable inside the dialog.
        ScrollView sv = new ScrollView(this.mContext);
        sv.addView(lGr);
        builder.setView(sv);
        // Kept in alertDialog so the listeners can dismiss this exact dialog; the caller must show
        // it.
        alertDialog = builder.create();
        return alertDialog;
    }
}
