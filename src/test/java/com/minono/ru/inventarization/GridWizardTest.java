/*
 * Drives the grid wizard through Robolectric and checks that what it saves reaches the list
 * screen. A helper builds a list screen from the local data file or from the server settings. The
 * wizard is opened from that screen's menu, so its intent names the screen it configures. Each
 * test changes settings through the wizard's dialogs: manual SQL, the field checklist, the row
 * layout, per-field looks and best-before tints. It then reopens the list with the same intent and
 * reads the cells. Every click is followed by idling the main looper, so dialogs and adapters the
 * click posts exist before latest() or an assertion reads them.
 */
package com.minono.ru.inventarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minono.ru.sharedcode.GodendoTint;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.MultipleAdapter;
import com.minono.ru.sharedcode.MultipleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Grid wizard edits the SETTINGS of a list screen; the list then draws what it saved.
 */
@RunWith(RobolectricTestRunner.class)
public class GridWizardTest extends AppTestBase {

    /**
     * Writes the sample data file into the Download folder, loads the choose screen and taps its
     * view item, so the details screen reads the file source. It returns only once the list has a
     * new adapter.
     */
    private INV_DETAIL fileResults() throws Exception {
        writeDataFile(new File(Environment.getExternalStorageDirectory(), "Download"));
        MainChooseActivity choose = loaded();
        choose.findViewById(R.id.tvView).performClick();
        INV_DETAIL details = openNext(choose, INV_DETAIL.class);
        waitForNewAdapter(details.findViewById(R.id.listView), null);
        return details;
    }

    /**
     * Server source: applies the server settings, starts the main screen, then opens the details
     * screen straight away with id 1 in the intent.
     */
    private INV_DETAIL serverResults() {
        serverSettings();
        startMain();
        INV_DETAIL details = open(INV_DETAIL.class, new android.content.Intent().putExtra("id", 1));
        waitForNewAdapter(details.findViewById(R.id.listView), null);
        return details;
    }

    private INV_DETAIL reopen(INV_DETAIL details) {
        // A fresh instance built from the same intent reads the saved settings again; the old
        // instance is not refreshed. Its list fills after open, hence the wait for a new adapter.
        INV_DETAIL again = open(INV_DETAIL.class, details.getIntent());
        waitForNewAdapter(again.findViewById(R.id.listView), null);
        return again;
    }

    private GridWizard wizard(Activity listScreen) {
        // The menu item starts the wizard from the list screen itself, which is how the wizard
        // gets the ActivityName extra; the wait is for the one-row preview list.
        clickMenu(listScreen, "Мастер сетки");
        GridWizard gw = openNext(listScreen, GridWizard.class);
        waitForNewAdapter(gw.findViewById(R.id.listViewRow), null);
        return gw;
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the click runs work the click posted, such as the next dialog, before the
        // caller looks for it.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on an item of a listViewDialog, which stays open. */
    private static AlertDialog pick(String item) {
        // Clicks every position whose item equals the text, so a duplicate item would be clicked
        // twice. The same dialog is returned because most items leave it open for the caller to
        // close or check.
        AlertDialog list = latest();
        ListView lv = (ListView) shadowOf(list).getView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i).equals(item)) lv.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static List<String> fieldList(GridWizard gw) {
        ListView lv = gw.findViewById(R.id.listViewFields);
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) res.add(lv.getAdapter().getItem(i).toString());
        return res;
    }

    private static void tapField(GridWizard gw, String field) {
        ListView lv = gw.findViewById(R.id.listViewFields);
        // Field items print as single-entry maps such as {Column=sname}. An unknown field gives
        // index -1, and that position is still clicked.
        int pos = fieldList(gw).indexOf("{Column=" + field + "}");
        lv.performItemClick(null, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** A touch on the AmbilWarna picker's colour square at the given fraction of its size, then OK. */
    private static void pickColour(float x, float y) {
        // Coordinates scale by the square's measured size, so (0.999, 0.001) lands by the
        // top-right corner. A down and an up at one point act as a single tap.
        AlertDialog picker = latest();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long t = SystemClock.uptimeMillis();
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * square.getMeasuredWidth(), y * square.getMeasuredHeight(), 0));
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * square.getMeasuredWidth(), y * square.getMeasuredHeight(), 0));
        press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    private static int background(View v) {
        // Throws ClassCastException when the background is not a plain colour drawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void previewFieldsAndManualSqlWithReset() throws Exception {
        INV_DETAIL details = fileResults();
        GridWizard gw = wizard(details);
        // The wizard identifies the list it edits by this extra's full class name.
        assertEquals("com.minono.ru.inventarization.INV_DETAIL", gw.getIntent().getStringExtra("ActivityName"));
        // In the preview row each cell shows its field name instead of a value.
        View preview = row(gw.findViewById(R.id.listViewRow), 0);
        assertEquals("sname", cell(preview, "sname"));
        assertEquals(Arrays.asList("{Column=barcode}", "{Column=barcode1}", "{Column=sname}", "{Column=snamelow}",
                "{Column=cena}", "{Column=quant}", "{Column=realquant}"), fieldList(gw));

        clickMenu(gw, "Ручная настройка");
        AlertDialog sql = latest();
        // two conditions, a literal in mixed case, GROUP BY before ORDER BY
        ((EditText) shadowOf(sql).getView()).setText("select sname, realquant, '12= 255|' as MMBSH, _id as ID from INV"
                + " where snamelow like '%%s%' and sname <> 'Парацетамол P2' group by sname order by sname;");
        // The positive button saves the query for the details screen; the wizard itself is left
        // open.
        press(sql, AlertDialog.BUTTON_POSITIVE);
        INV_DETAIL sorted = reopen(details);
        ListView lv = sorted.findViewById(R.id.listView);
        // The saved query does not select barcode, so the reopened row has no cell tagged with it.
        assertNull(row(lv, 0).findViewWithTag("barcode"));
        assertEquals(Arrays.asList("Bandage", "Аспирин 500 мг", "Парацетамол P1", "Парацетамол P2"), column(lv, "sname"));
        // The literal MMBSH column is drawn as a group holding one child rather than as a plain
        // text cell.
        assertEquals(1, ((ViewGroup) row(lv, 0).findViewWithTag("MMBSH")).getChildCount());
        // The search text goes into the %s of the LIKE; P2 is missing from the result because the
        // query's second condition excludes it.
        search(sorted, "парацетамол");
        assertEquals(Arrays.asList("Парацетамол P1"), column(lv, "sname"));
        GridWizard again = wizard(sorted);
        // A wizard opened from the changed screen still previews sname, one of the query's
        // columns.
        assertEquals("sname", cell(row(again.findViewById(R.id.listViewRow), 0), "sname"));

        // The first wizard instance is still usable. The dialog's neutral button puts the default
        // query back, after which barcode cells and the plain search return.
        clickMenu(gw, "Ручная настройка");
        press(latest(), AlertDialog.BUTTON_NEUTRAL);
        INV_DETAIL restored = reopen(details);
        lv = restored.findViewById(R.id.listView);
        assertEquals("4600000000011", cell(row(lv, 0), "barcode"));
        search(restored, "bandage");
        assertEquals(Arrays.asList("Bandage"), column(lv, "sname"));
    }

    /**
     * Idles so the checklist dialog exists, then takes its first child. The RecyclerView is
     * measured and laid out at 480 by 2000 by hand because view holders exist only for laid-out
     * rows, and findViewHolderForAdapterPosition returns null without them.
     */
    private RecyclerView checklist() {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = latest();
        RecyclerView rv = (RecyclerView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /** A finger on a row's image, moved up over the rows above it. */
    private static void drag(RecyclerView rv, int from, int to) {
        // The press starts 2 px inside the row's image, which is the drag handle.
        View row = rv.findViewHolderForAdapterPosition(from).itemView;
        ImageView handle = row.findViewById(R.id.list_item_image_view);
        float x = row.getLeft() + handle.getLeft() + 2;
        float y = row.getTop() + handle.getTop() + 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        float target = rv.findViewHolderForAdapterPosition(to).itemView.getTop() + 2;
        // Moves up 4 px every 16 ms and re-lays out and idles after each step, so the list can
        // swap rows as the finger passes them. If the target row is not above the start, the loop
        // never runs and the gesture is just a tap.
        while (y > target) {
            y -= 4;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
            rv.layout(0, 0, 480, 2000);
            ShadowLooper.idleMainLooper();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> items(RecyclerView rv, boolean selected) {
        List<String> res = new ArrayList<>();
        for (MultipleData d : ((MultipleAdapter) rv.getAdapter()).getItemList()) {
            // Text is trimmed before comparing, so padding in the item labels does not matter.
            if (d.isSelected() == selected) res.add(d.getText().trim());
        }
        return res;
    }

    @Test
    public void fieldChecklistSavesCheckedFieldsInOrder() throws Exception {
        INV_DETAIL details = fileResults();
        GridWizard gw = wizard(details);
        clickMenu(gw, "Список полей");
        RecyclerView rv = checklist();
        // Every field, with _id aliased as ID in first place, starts checked.
        assertEquals(Arrays.asList("_id as ID", "barcode", "barcode1", "sname", "snamelow", "cena", "quant", "realquant"), items(rv, true));
        List<String> all = new ArrayList<>(items(rv, true));
        for (String off : new String[]{"barcode", "barcode1", "snamelow", "cena", "quant"}) {
            // Positions come from the initial list, so they stay right only while unchecking
            // leaves each row where it is.
            int pos = all.indexOf(off);
            ((CheckBox) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.list_item_check_button)).performClick();
            rv.layout(0, 0, 480, 2000);
        }
        // realquant, at position 7, is dragged above position 1, so it becomes the second checked
        // field, ahead of sname.
        drag(rv, 7, 1);
        assertEquals(Arrays.asList("_id as ID", "realquant", "sname"), items(rv, true));
        // Saving happens on OK, not on each click.
        press(latest(), AlertDialog.BUTTON_POSITIVE);

        // With the saved selection, barcode is gone and the first row shows Аспирин 500 мг.
        ListView lv = reopen(details).findViewById(R.id.listView);
        assertNull(row(lv, 0).findViewWithTag("barcode"));
        assertEquals("Аспирин 500 мг", cell(row(lv, 0), "sname"));

        clickMenu(gw, "Список полей");
        rv = checklist();
        // Checks the first three rows of the reopened checklist. snamelow must be among them,
        // since its value shows again in row 3.
        for (int i = 0; i < 3; i++) {
            ((CheckBox) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.list_item_check_button)).performClick();
        }
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        lv = reopen(details).findViewById(R.id.listView);
        assertEquals("bandage", cell(row(lv, 3), "snamelow"));
    }

    @Test
    public void serverChecklistOffersTheOtherColumnsUnchecked() {
        INV_DETAIL details = serverResults();
        GridWizard gw = wizard(details);
        clickMenu(gw, "Список полей");
        RecyclerView rv = checklist();
        // The query's own column comes checked, and the table's remaining columns are offered
        // unchecked below it.
        assertTrue(items(rv, true).contains("SNAME"));
        assertTrue(items(rv, false).containsAll(Arrays.asList("INV_ID", "TEMP_QAUNT", "PART_ID")));
        assertFalse(items(rv, false).contains("SNAME"));
    }

    @Test
    public void serverInventoryListKeepsItsOrderThroughTheWizard() {
        // Goes through the main screen's enter button and the choose screen to reach the inventory
        // list, which is backed by the server.
        serverSettings();
        MainActivity main = startMain();
        main.findViewById(R.id.ivEnter).performClick();
        MainChooseActivity choose = openNext(main, MainChooseActivity.class);
        choose.findViewById(R.id.tvView).performClick();
        INV inv = openNext(choose, INV.class);
        waitForNewAdapter(inv.findViewById(R.id.listView), null);
        GridWizard gw = wizard(inv);
        assertEquals("CAPTION", cell(row(gw.findViewById(R.id.listViewRow), 0), "CAPTION"));
        // Opening the wizard starts no further screen, and neither does saving a checklist; the
        // list changes only once it is reopened.
        assertNull(shadowOf(gw).getNextStartedActivity());

        clickMenu(gw, "Список полей");
        RecyclerView rv = checklist();
        // The checklist labels this column by its SQL text, ID as num, while the list tags the
        // cell NUM.
        int num = items(rv, true).indexOf("ID as num");
        ((CheckBox) rv.findViewHolderForAdapterPosition(num).itemView.findViewById(R.id.list_item_check_button)).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(gw).getNextStartedActivity());

        INV again = open(INV.class, inv.getIntent());
        ListView lv = again.findViewById(R.id.listView);
        waitForNewAdapter(lv, null);
        assertNull(row(lv, 0).findViewWithTag("NUM"));
        // Dropping a column keeps the list's row order and its search working.
        assertEquals(Arrays.asList("Витрина", "Склад", "Аптека, торговый зал"), column(lv, "CAPTION"));
        search(again, "склад");
        assertEquals(Arrays.asList("Склад"), column(lv, "CAPTION"));

        // a best-before column in a list that keeps no tints
        clickMenu(gw, "Ручная настройка");
        ((EditText) shadowOf(latest()).getView()).setText("select ID, CAPTION, cast('01.01.2030' as date) as GODENDO from W$INV"
                + " where CAPTION containing ('%s') order by id desc;");
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        lv = open(INV.class, inv.getIntent()).findViewById(R.id.listView);
        waitForNewAdapter(lv, null);
        // A column cast to a date is shown as year-month-day.
        assertEquals("2030-01-01", cell(row(lv, 0), "GODENDO"));
    }

    private View footer(ViewGroup rows, String field) {
        // Each field's settings row in the layout dialog is found by its field-name tag.
        return rows.findViewWithTag(field);
    }

    @Test
    public void rowLayoutSetsLevelsAndRebalancesWidths() throws Exception {
        INV_DETAIL details = fileResults();
        GridWizard gw = wizard(details);
        clickMenu(gw, "Вид строки");
        AlertDialog layout = latest();
        // In a field's settings row, child 0 holds the label and the percent text, and child 1
        // holds the level button and the seek bar.
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(layout).getView()).getChildAt(0);
        SeekBar barcode = (SeekBar) ((ViewGroup) ((ViewGroup) footer(rows, "barcode")).getChildAt(1)).getChildAt(1);
        SeekBar barcode1 = (SeekBar) ((ViewGroup) ((ViewGroup) footer(rows, "barcode1")).getChildAt(1)).getChildAt(1);
        // Calls the listener directly as a user move would. barcode1 takes the rest of the width,
        // 100 - 70 = 30, which its seek bar and label show.
        shadowOf(barcode).getOnSeekBarChangeListener().onProgressChanged(barcode, 70, true);
        assertEquals(30, barcode1.getProgress());
        TextView percent = (TextView) ((ViewGroup) ((ViewGroup) footer(rows, "barcode1")).getChildAt(0)).getChildAt(1);
        assertEquals("30%", percent.getText().toString());

        Button level = (Button) ((ViewGroup) ((ViewGroup) footer(rows, "barcode1")).getChildAt(1)).getChildAt(0);
        // The level button opens a number picker; picking 4 relabels the button to ряд 4.
        level.performClick();
        AlertDialog picker = latest();
        ((NumberPicker) shadowOf(picker).getView()).setValue(4);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ряд 4", level.getText().toString());
        press(layout, AlertDialog.BUTTON_POSITIVE);

        View first = row(reopen(details).findViewById(R.id.listView), 0);
        ViewGroup levels = (ViewGroup) ((ViewGroup) first).getChildAt(0);
        // The list row's first child holds one group per level, and four exist because the highest
        // level set is 4.
        assertEquals(4, levels.getChildCount());
        View barcodeCell = first.findViewWithTag("barcode");
        // The 70 percent set in the dialog becomes a layout weight of 0.7.
        assertEquals(0.7f, ((LinearLayout.LayoutParams) barcodeCell.getLayoutParams()).weight, 0.001);
        // barcode1, put on level 4, sits in the fourth group, index 3.
        assertEquals(levels.getChildAt(3), first.findViewWithTag("barcode1").getParent());
    }

    @Test
    public void fieldLooksAndTitleReachTheList() throws Exception {
        INV_DETAIL details = fileResults();
        GridWizard gw = wizard(details);

        tapField(gw, "sname");
        // A field tap opens a list of six look options.
        assertEquals(6, ((ListView) shadowOf(latest()).getView()).getAdapter().getCount());
        pick("Цвет фона");
        // Top right of the colour square, expected to give the background 0xFFFF0000. The
        // bottom-left tap below is expected to give the font colour 0xFF000000.
        pickColour(0.999f, 0.001f);
        tapField(gw, "sname");
        pick("Цвет шрифта");
        pickColour(0.001f, 0.999f);
        tapField(gw, "sname");
        pick("Размер штрифта");
        AlertDialog size = latest();
        ((NumberPicker) shadowOf(size).getView()).setValue(22);
        press(size, AlertDialog.BUTTON_POSITIVE);
        tapField(gw, "sname");
        pick("Перенос слов");
        // Word wrap only asks for confirmation; afterwards the cell is not limited to one line.
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        tapField(gw, "sname");
        pick("Выравнивание текста");
        // Unlike the other option lists, choosing an alignment closes its dialog.
        AlertDialog gravity = pick("К правой стороне");
        assertFalse(gravity.isShowing());

        ListView fields = gw.findViewById(R.id.listViewFields);
        int pos = fieldList(gw).indexOf("{Column=sname}");
        // The long-click listener is called directly; its dialog sets a title that is put before
        // the cell's value.
        fields.getOnItemLongClickListener().onItemLongClick(fields, null, pos, pos);
        AlertDialog title = latest();
        ((EditText) shadowOf(title).getView()).setText("Наим: ");
        press(title, AlertDialog.BUTTON_POSITIVE);

        ListView lv = reopen(details).findViewById(R.id.listView);
        TextView sname = (TextView) row(lv, 0).findViewWithTag("sname");
        assertEquals("Наим: Аспирин 500 мг", sname.getText().toString());
        assertEquals(0xFFFF0000, background(sname));
        assertEquals(0xFF000000, sname.getCurrentTextColor());
        assertEquals(22f, sname.getTextSize(), 0.01);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, sname.getGravity());
        assertTrue(sname.getMaxLines() != 1);

        // the picker's "Сбросить" puts back the default font colour
        tapField(gw, "sname");
        pick("Цвет шрифта");
        // The neutral button is the picker's Сбросить.
        press(latest(), AlertDialog.BUTTON_NEUTRAL);
        sname = (TextView) row(reopen(details).findViewById(R.id.listView), 0).findViewWithTag("sname");
        assertEquals(0xFF020202, sname.getCurrentTextColor());
    }

    private static List<View> tintRows() {
        // The tint rows are the children of the dialog view's first child, and the last of them is
        // the add button.
        ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(latest()).getView()).getChildAt(0);
        List<View> res = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) res.add(list.getChildAt(i));
        return res;
    }

    /** Adds a tint through the add button, sets its days and closes its menu. */
    private static void addTint(int days) {
        List<View> rows = tintRows();
        // Clicks the add button, sets the days in the new tint's menu, then closes that menu with
        // its negative button.
        rows.get(rows.size() - 1).performClick();
        AlertDialog menu = pick("Количество дней");
        AlertDialog picker = latest();
        ((NumberPicker) shadowOf(picker).getView()).setValue(days);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        press(menu, AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void bestBeforeTintsColourTheRows() throws Exception {
        INV_DETAIL details = serverResults();
        GridWizard gw = wizard(details);
        clickMenu(gw, "Подкраска годности");
        // Before any tint is added, only the add button is listed.
        assertEquals(1, tintRows().size());

        addTint(100);
        addTint(500);
        List<View> rows = tintRows();
        assertEquals(3, rows.size());
        ViewGroup first = (ViewGroup) rows.get(0);
        // The first tint covers 0 to 100 days, its upper end being the days set through addTint.
        assertEquals("0 - 100", ((TextView) first.getChildAt(1)).getText().toString());
        // Child 0 of a tint row opens its menu; the colour is applied to that child's background.
        first.getChildAt(0).performClick();
        AlertDialog menu = pick("Цвет фона");
        pickColour(0.999f, 0.001f);
        press(menu, AlertDialog.BUTTON_NEGATIVE);
        int tint = background(((ViewGroup) tintRows().get(0)).getChildAt(0));
        // The picked colour must differ from GodendoTint's default background, or this check would
        // prove nothing.
        assertTrue(tint != new GodendoTint().iBackGroundColor);
        ((ViewGroup) tintRows().get(1)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tintRows().size());

        ListView lv = reopen(details).findViewById(R.id.listView);
        List<String> names = column(lv, "SNAME");
        View aspirin = row(lv, names.indexOf("Аспирин 500 мг")).findViewWithTag("GODENDO");
        View bint = row(lv, names.indexOf("Бинт стерильный")).findViewWithTag("GODENDO");
        // Only the GODENDO cell of a row that falls in a kept range gets the tint; the other row
        // keeps a different background.
        assertEquals(tint, background(aspirin));
        assertTrue(background(bint) != tint);
    }
}
