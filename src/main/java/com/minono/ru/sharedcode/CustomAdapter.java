/*
 * Builds list adapters from a SQL query and renders each row as configurable, colored text cells.
 * A showdata or showmetadata call runs CustomAdapterCreate on a worker thread. That method queries
 * through IDBQuery, using either a JDBC ResultSet or an Android Cursor, copies every row into a
 * map keyed by column label, and returns a CustomAdapter. SetAdapter then attaches it on the UI
 * thread and reports to the hosting Activity through optional callback interfaces. getView builds
 * the cell layout from ViewSettings once per recycled view and fills it per position; one shared
 * touch listener turns taps into callbacks and drags into opening or closing swipe menus.
 */
package com.minono.ru.sharedcode;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.minono.ru.sharedcode.Interfaces.IDBQuery;
import com.minono.ru.sharedcode.Interfaces.IDataSet;
import com.minono.ru.sharedcode.Interfaces.IPosition;
import com.minono.ru.sharedcode.Interfaces.IRetAdapter;
import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.Interfaces.ISetAdapterListView;
import com.minono.ru.sharedcode.Interfaces.IViewSettings;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Instances are made only by CustomAdapterCreate through the private constructor. data holds one
 * map per result row, and from holds the column labels in query order; from drives both the cell
 * layout and the fill in getView.
 */
public class CustomAdapter extends SimpleAdapter {
    private List<? extends Map<String, ?>> data;
    private Context context;
    private int layoutId;
    private String[] from;
    private int[] to;
    /**
     * When true, each cell shows its column label instead of the row's value; only showmetadata
     * sets it.
     */
    private Boolean bShowMetaData;

    /**
     * Touch state shared by every row, because one onTouchListener instance serves all rows. The
     * detector is created on first touch, initialX and initialY keep the ACTION_DOWN point of the
     * latest gesture, and the swipe fields are reassigned from the touched view's parents on each
     * non-tap event.
     */
    GestureDetector gestureDetector;
    float initialX;
    float initialY;
    SwipeMenuLayout mTouchView;
    SwipeMenuListView swipeMenuListView;
    /**
     * Passed to ViewSettings when the host supplies no settings of its own; empty for the show
     * methods that take no modifier.
     */
    private String sModifier= "";

    /**
     * Drag thresholds in touch coordinates: a horizontal move must exceed 3 to count, and a
     * vertical move beyond 5 is considered only when the horizontal one does not count.
     */
    int iXMIN_DISTANCE = 3;
    int iYMIN_DISTANCE = 5;

    private CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, Boolean bMeta,String sModifier) {
        super(context, data, resource, from, to);
        this.sModifier = sModifier;
        this.from = from;
        this.to = to;
        this.data = data;
        this.context = context;
        layoutId = resource;
        bShowMetaData = bMeta;
    }

    /**
     * Attaches adapter to the list found by resource in the Activity's own layout, so context must
     * be an Activity. An IRetAdapter host receives the adapter before it is attached, and an
     * ISetAdapterListView host gets RetFlag after the attach attempt. adapter is null when the
     * query failed, and it is passed on as is.
     */
    private static void SetAdapter(Context context,CustomAdapter adapter,int resource)
    {
        ListView listView;

        if(((Activity) context).findViewById(resource) instanceof SwipeMenuListView)
        {
            SwipeMenuListView swipeMenuListView = ((Activity) context).findViewById(resource);
            if(IRetAdapter.class.isAssignableFrom(context.getClass()))
                ((IRetAdapter) context).RetAdapter(adapter);
            swipeMenuListView.setAdapter(adapter);
        }
        else {
            listView = ((Activity) context).findViewById(resource);
            if(IRetAdapter.class.isAssignableFrom(context.getClass()))
                ((IRetAdapter) context).RetAdapter(adapter);
            try {
                listView.setAdapter(adapter);
            }
            catch (Exception e)
            {
                Log.e("FirebirdConnection", e.getMessage());
            }
        }

        try {
            if (ISetAdapterListView.class.isAssignableFrom(context.getClass())) {
                ((ISetAdapterListView) context).RetFlag();
            }
        }catch (Exception e) {
            Log.e("FirebirdConnection", e.getMessage());
        }

    }

    /**
     * Variant for a list inside view rather than the Activity. It does not notify IRetAdapter, and
     * RetFlag runs only when setAdapter did not throw, because both calls share one try.
     */
    private static void SetAdapter(Context context,CustomAdapter adapter,int resource,View view)
    {
        ListView listView = view.findViewById(resource);
        try {
            listView.setAdapter(adapter);
            if (ISetAdapterListView.class.isAssignableFrom(context.getClass())) {
                ((ISetAdapterListView) context).RetFlag();
            }
        }catch (Exception e) {
            Log.e("FirebirdConnection", e.getMessage());
        }
    }

    /**
     * Runs SQLText on a worker thread and attaches the result to list idLayout on the UI thread.
     * join makes the caller wait only for the query and for the attach to be queued, not for the
     * attach itself; when called on the UI thread, the attach runs after this method returns.
     * Query errors arrive as EventBus events and leave a null adapter.
     */
    public static void showdata(final Context context, final IDBQuery query, final String SQLText, final int idLayout) {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    final CustomAdapter adapter = CustomAdapterCreate(context, SQLText, query,false,"");
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                SetAdapter(context,adapter,idLayout);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();      // spawn thread
            t.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as the first showdata, but sModifier is passed through to the adapter's
     * ViewSettings, and exceptions from the attach are caught and printed on the UI thread.
     */
    public static void showdata(final Context context, final IDBQuery query, final String SQLText, final int idLayout,final String sModifier) {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    final CustomAdapter adapter = CustomAdapterCreate(context, SQLText, query,false,sModifier);
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    SetAdapter(context,adapter,idLayout);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();      // spawn thread
            t.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same flow, but the list is looked up inside view, so IRetAdapter is not notified.
     */
    public static void showdata(final Context context, final IDBQuery query, final String SQLText, final int idLayout, final String sModifier, final View view) {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    final CustomAdapter adapter = CustomAdapterCreate(context, SQLText, query, false, sModifier);
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                SetAdapter(context, adapter, idLayout, view);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();      // spawn thread
            t.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the query in metadata mode: every cell displays its column label, and the query is
     * rewritten by CustomAdapterCreate. After the attach, an IDataSet host receives the adapter's
     * column labels; it receives nothing when the query failed and adapter is null.
     */
    static void showmetadata(final Context context,final IDBQuery query,final String SQLText, final int idLayout) {
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    final CustomAdapter adapter = CustomAdapterCreate(context,SQLText,query,true,"");
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    SetAdapter(context,adapter,idLayout);
                                    if (IDataSet.class.isAssignableFrom(context.getClass())&&adapter!=null) {
                                        ((IDataSet) context).RetDataSet(adapter.from);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();      // spawn thread
            t.join();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the query and copies its rows into maps. DataSource 0 selects the JDBC ResultSet path
     * and any other value the Cursor path; each stage below reads DataSource again. If the query
     * fails, the method posts an SQLErrorEvent and returns null. If reading column data fails, it
     * posts a ConnectionFailEvent and returns null. Callers must handle null.
     */
    private static CustomAdapter CustomAdapterCreate(Context context,String SQLText,IDBQuery query,Boolean bShowMeta,String sModifier){
    ResultSet rs = null;
    Cursor rsm = null;
    String sSQLText = SQLText;

    try {

        if (query.DataSource()==0) {
            // Metadata mode rewrites the query: the WHERE conditions are cleared, the field list
            // comes from GetMetaSQLFields with key column id, and a limit of 2 rows goes before
            // the fields.
            if (bShowMeta) {
                SQLObject q = new SQLObject(SQLText);
                q.GetWhere().clear();
                q.SetSQLFields(q.GetMetaSQLFields("id"));
                q.SetPartBeforeFields(" first 2 ");
                sSQLText = q.ToString();
            } else {
                sSQLText = SQLText;
            }

            rs = query.ExecuteQueryResultSet(sSQLText);
        }
        else // android SQLITE Cursor
        {
            // The same rewrite for SQLite, with key column _id and the limit as a trailing LIMIT
            // clause.
            if (bShowMeta) {
                SQLObject q = new SQLObject(SQLText);
                q.GetWhere().clear();
                q.SetSQLFields(q.GetMetaSQLFields("_id"));
                q.SetPartAfterAll(" LIMIT 2");
                sSQLText = q.ToString();
            } else {
                sSQLText = SQLText;
            }

            rsm = query.ExecuteQueryCursor(sSQLText);
        }

    } catch (SQLException|IOException|ClassNotFoundException ex) {
        // The event carries the SQL text that was actually run, which in metadata mode is the
        // rewritten text, together with the message and the full stack trace.
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();
        SQLErrorEvent event = new SQLErrorEvent(sSQLText,ex.getMessage(),exceptionAsString);
        EventBus.getDefault().post(event);
        return null;
    }

    List<Map<String, String>> fillMaps = new ArrayList<Map<String, String>>();

    int numOfColumns = 0;
    try {
        if(query.DataSource()==0)
          numOfColumns = rs.getMetaData().getColumnCount();
        else
          numOfColumns = rsm.getColumnCount();
    } catch (SQLException e) {
        ConnectionFailEvent event = new ConnectionFailEvent();
        EventBus.getDefault().post(event);
        return null;
    }
    // from takes the column labels from the first row only; with no rows it keeps numOfColumns
    // null entries. to stays all zeros, because getView finds cells by tag instead.
    String[] from = new String[numOfColumns];
    int[] to = new int[numOfColumns];

    try {

        if(query.DataSource()==0) {
            while (rs.next()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < numOfColumns; i++) {
                    // JDBC columns are 1-based, so entry i of from comes from column i + 1, and
                    // values are read as strings. Two columns with the same label share one map
                    // key, with the later value winning, while from lists the label twice.
                    map.put(rs.getMetaData().getColumnLabel(i + 1), rs.getString(i + 1));
                    if (fillMaps.size() == 0)
                        from[i] = rs.getMetaData().getColumnLabel(i + 1);
                }
                fillMaps.add(map);
            }
        }
        else
        {
            while (rsm.moveToNext()){
                Map<String, String> map = new HashMap<String, String>();
                for (int i=0;i<numOfColumns;i++){
                    // Cursor columns are 0-based and are keyed by column name.
                    map.put(rsm.getColumnName(i),rsm.getString(i));
                    if (fillMaps.size()==0)
                        from[i] = rsm.getColumnName(i);
                }
                fillMaps.add(map);
            }
        }
        // Every row is already copied into fillMaps, so the statement and cursor can be closed
        // before the adapter is built.
        if (rs != null) rs.getStatement().close();
        if (rsm != null) rsm.close();
    } catch (SQLException e) {
        ConnectionFailEvent event = new ConnectionFailEvent();
        EventBus.getDefault().post(event);
        return null;
    }

    // Each row inflates R.layout.row2, and getView casts its root to LinearLayout.
    return new CustomAdapter(context, fillMaps, R.layout.row2, from, to, bShowMeta,sModifier);
    }

    /**
     * Ignores an index outside the list or one pointing at a null entry. Otherwise it removes the
     * row from the list that was also given to SimpleAdapter and refreshes the list.
     */
    public void remove(int index) {
        if (index >= 0 && data.size() > index && data.get(index) != null) {
            data.remove(index);
            this.notifyDataSetChanged();
        }
    }

    /**
     * One listener for every row that has an ID. A touch that the GestureDetector reports as
     * handled counts as a tap and is consumed by returning true. Any other event goes to the swipe
     * logic and returns false, so it keeps propagating.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override

        public boolean onTouch(View v, MotionEvent event) {
            if(gestureDetector == null){
                gestureDetector = new GestureDetector(context, new SingleTapConfirm());
            }

            if (gestureDetector.onTouchEvent(event)) {

                // single tap
                if (IRetString.class.isAssignableFrom(context.getClass())) {

                    // Each data row whose ID value matches the tapped view's tag sends its CAPTION
                    // to the host; getView set that tag from the same ID value.
                    for (Map<String, ?> d : data) {
                        if (d.get("ID") == v.getTag()) {
                            ((IRetString) context).RetString(((String) d.get("CAPTION")));
                        }
                    }
                }

                // The tag is cast to String; CustomAdapterCreate stores every value as a string,
                // or null.
                if (IPosition.class.isAssignableFrom(context.getClass())) {
                    ((IPosition) context).SelPosition(v,(String)v.getTag());
                }

                return true;
            } else {
                //  swipe
                if(v.getParent() instanceof SwipeMenuLayout ) {
                    int action = event.getActionMasked();
                    // Only rows wrapped in a SwipeMenuLayout handle swipes, and that layout's
                    // parent is taken to be the SwipeMenuListView.
                    swipeMenuListView = (SwipeMenuListView) ((SwipeMenuLayout) v.getParent()).getParent();
                    mTouchView = (SwipeMenuLayout) v.getParent();


                    // ACTION_DOWN only records the start point. Later MOVE events measure from it,
                    // so a move without a preceding down reuses the start of the previous gesture.
                    switch (action) {
                        case(MotionEvent.ACTION_DOWN):
                            try {
                                initialX = event.getX();
                                initialY = event.getY();
                            }catch (Exception e){Log.e("Error", e.getMessage());}

                            break;
                        case (MotionEvent.ACTION_MOVE):
                            try {

                                float finalX = event.getX();
                                float finalY = event.getY();

                                float dX = finalX - initialX;
                                float dY = finalY - initialY;

                                // Horizontal movement wins. From a down at (100, 50), a move to
                                // (90, 52) gives dX = -10, beyond 3, so the menu at this row
                                // opens. A move to (101, 60) gives dX = 1 and dY = 10, beyond 5,
                                // so any open menu closes. A rightward drag beyond 3 also closes
                                // it.
                                if (Math.abs(dX) > iXMIN_DISTANCE) {
                                    if (dX > 0) {
                                        if (mTouchView != null) {
                                            swipeMenuListView.smoothCloseMenu();
                                            // mTouchView is cleared after closing; the next
                                            // non-tap event sets it again from the view's parent.
                                            mTouchView = null;
                                        }
                                    } else if (dX < 0) {
                                        int j = swipeMenuListView.getPositionForView(v);
                                        swipeMenuListView.smoothOpenMenu(j);
                                    }
                                } else if (Math.abs(dY) > iYMIN_DISTANCE) {
                                    if (dY < 0) {
                                        if (mTouchView != null) {
                                            swipeMenuListView.smoothCloseMenu();
                                            mTouchView = null;

                                        }
                                    } else if (dY > 0) {
                                        if (mTouchView != null) {
                                            swipeMenuListView.smoothCloseMenu();
                                            mTouchView = null;
                                        }
                                    }
                                }
                            }catch (Exception e){Log.e("Error", e.getMessage());}
                            break;
                    }
                }

                return false;
            }
        }
    };

    /**
     * Builds the cell structure only when convertView is null, then fills it for position.
     * Settings come from an IViewSettings host, or else from a new ViewSettings built on every
     * call from the context's class name and sModifier.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewSettings vSettings;


        if (IViewSettings.class.isAssignableFrom(context.getClass())) {
            vSettings = ((IViewSettings) context).getViewSettings();
        }
        else
          vSettings = new ViewSettings(context,context.getClass().getName(),sModifier);

          if (view == null) {
            // The inflated root must be a LinearLayout, because layoutHead is later added to it
            // through a cast.
            view = LayoutInflater.from(context).inflate(layoutId, null);
             LinearLayout layoutHead = new LinearLayout(context);
            layoutHead.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
            layoutparam.setMargins(10, 0, 10, 0);
            layoutHead.setLayoutParams(layoutparam);

            Map<Integer,LinearLayout> linearLayoutMap = new HashMap<Integer,LinearLayout>();
             // one horizontal row per field level
            for (int i=0; i<this.from.length; i++){

                // Rows are created for the ID column's level too, although ID gets no cell, so a
                // level used only by ID stays an empty row.
                if(linearLayoutMap.get(vSettings.getFieldSettings(from[i]).iFieldNumLevel)==null) {
                    LinearLayout layout3 = new LinearLayout(context);
                    layout3.setOrientation(LinearLayout.HORIZONTAL);
                    layout3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayoutMap.put(vSettings.getFieldSettings(from[i]).iFieldNumLevel, layout3);
                }
            }

            for (int i = 0; i < this.from.length; i++)
            {
                if (!from[i].equals("ID")) {
                    FieldSettings fieldSettings = vSettings.getFieldSettings(this.from[i]);
                    if (from[i].equals("MMBSH")) {
                        LinearLayout layoutG = new LinearLayout(context);
                        layoutG.setOrientation(LinearLayout.HORIZONTAL);
                        // MMBSH gets an empty container tagged with its label, which is filled per
                        // position below. Its weight is iFieldWeight / 100, so a weight of 25
                        // becomes 0.25.
                        layoutG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) fieldSettings.iFieldWeight / 100));
                        layoutG.setTag(this.from[i]);
                        try {
                            linearLayoutMap.get(fieldSettings.iFieldNumLevel).addView(layoutG);
                        }
                        catch (Exception e)
                        {
                            Log.e("CustomAdapter getView", e.getMessage());
                        }
                    } else {
                            TextView textView = new TextView(context);
                            textView.setTag(this.from[i]);
                            textView.setTextSize(fieldSettings.iFontSize);
                            textView.setGravity(fieldSettings.iFieldGravity);
                            // Text wraps over several lines only when both word wrap and a nonzero
                            // weight are set; otherwise it is one ellipsized line.
                            if (fieldSettings.iWordWrap != 0 && fieldSettings.iFieldWeight != 0) {
                                textView.setEllipsize(TextUtils.TruncateAt.END);
                                textView.setMaxLines(-1); // word wrap
                                textView.setSingleLine(false);
                            } else {

                                textView.setEllipsize(TextUtils.TruncateAt.END);
                                textView.setMaxLines(1);
                                textView.setSingleLine(true);
                            }

                            // Width 0 with weight iFieldWeight / 100 splits the row by weight: if
                            // two cells of weight 30 and 70 are the only ones in the row, they
                            // take 30% and 70% of it.
                            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) fieldSettings.iFieldWeight / 100));

                            try {
                                linearLayoutMap.get(fieldSettings.iFieldNumLevel).addView(textView);
                            }
                            catch (Exception e)
                            {
                                Log.e("CustomAdapter getView", e.getMessage());
                            }

                    }
                }
            }

            // Adds the level rows in ascending level order starting at 1, and stops once as many
            // rows as the map holds have been added. For levels {1, 3}, it adds 1, skips 2, then
            // adds 3.
            int iTotalLineLayout = 0;
            int i=0;
            while(iTotalLineLayout<linearLayoutMap.size()){
                i=i+1;
                if(linearLayoutMap.get(i)!=null) {
                    layoutHead.addView(linearLayoutMap.get(i));
                    iTotalLineLayout = iTotalLineLayout + 1;
                }

            }


            ((LinearLayout) view).addView(layoutHead);


        }
        //Fill
        Map<String, ?> mapItem = data.get(position);

        int sizeData = from.length;

        // Rows without an ID value get no touch or long-click handling.
        if (mapItem.get("ID") != null) {
            view.setOnTouchListener(onTouchListener);
            view.setOnLongClickListener(onLongClickListener);
        }

        String textEl="";
        for (int i = 0; i< sizeData ;i++) {

            if (from[i].equals("ID")) {

                // The ID value becomes the row view's tag; the touch listener matches this tag
                // against data and passes it to IPosition.
                view.setTag(mapItem.get(from[i]));

            } else {
                FieldSettings fieldSettings            ;
                Object        value = null;
                int backColor;
                // Metadata mode shows the column label; otherwise the cell shows the value's text,
                // with null shown as empty.
                if (bShowMetaData) {
                    textEl = from[i];
                } else {
                    value = mapItem.get((from[i]));
                    if (value == null) {
                        textEl = "";
                    } else {
                        textEl = value.toString();
                    }

                    if (textEl == null)
                        textEl = "";
                }

                    fieldSettings = vSettings.getFieldSettings(this.from[i]);

                    // A missing title, or the literal text null, becomes empty and is written back
                    // into the settings object. The title then prefixes the value in every cell of
                    // that field.
                    if (fieldSettings.sFieldTitle == null || fieldSettings.sFieldTitle.equals("null"))
                        fieldSettings.sFieldTitle = "";

                    if (from[i].equals("MMBSH")) {

                        // The MMBSH container is emptied and rebuilt on every bind, because a
                        // recycled view still holds the previous row's entries.
                        LinearLayout layout = view.findViewWithTag(from[i]);
                        layout.removeAllViewsInLayout();
                        int indVal = textEl.indexOf('=');
                        if (indVal > 0) {

                            // entries are "<number>=<sp><color>|...", separated by CRLF
                            while (indVal > 0) {
                                try {
                                    // For textEl "12= 255|a\r\n7= 65280|b", indVal is 2, so color
                                    // is parsed from index 4 up to the first '|' as 255, and the
                                    // number is 12. The next pass reads 7 and 65280.
                                    int  color = Integer.valueOf(textEl.substring(indVal +2, textEl.indexOf('|')));
                                    int  shiftklad = Integer.valueOf(textEl.substring(0, indVal).trim());

                                    TextView textView = new TextView(context);
                                    if (fieldSettings.iWordWrap != 0 && fieldSettings.iFieldWeight != 0) {
                                        textView.setEllipsize(TextUtils.TruncateAt.END);
                                        textView.setMaxLines(-1); // word wrap
                                        textView.setSingleLine(false);
                                    } else {

                                        textView.setEllipsize(TextUtils.TruncateAt.END);
                                        textView.setMaxLines(1);
                                        textView.setSingleLine(true);
                                    }

                                    textView.setTextSize(fieldSettings.iFontSize);
                                    textView.setGravity(fieldSettings.iFieldGravity);

                                    textView.setTag(shiftklad);
                                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                                    layout.addView(textView);
                                    // color is read with its low byte as red, then green, then
                                    // blue, at alpha 100: 255 gives red and 65280 gives green.
                                    textView.setBackgroundColor(Color.argb(100, (color) & 0xff, (color >> 8) & 0xff, (color >> 16) & 0xff));
                                    textView.setText(String.valueOf(shiftklad));

                                    // Skips past the next CRLF to the following entry; the last
                                    // entry has none, which ends the loop.
                                    textEl = textEl.indexOf("\r" + "\n") < 0 ? "" : textEl.substring(textEl.indexOf("\r" + "\n") + 2);
                                    indVal = textEl.indexOf('=');
                                }
                                catch (Exception e){
                                    Log.e("CustomAdapter getView", e.getMessage());
                                    // a malformed entry would otherwise be retried forever
                                    break;
                                }

                            }
                        }
                        else
                        {
                            // With no entries, one empty filler cell occupies the container.
                            TextView textView = new TextView(context);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                            layout.addView(textView);
                        }

                    } else {

                        TextView textView = view.findViewWithTag(from[i]);

                        // Tints apply only when ViewSettings defines some. value is the raw column
                        // value and stays null in metadata mode.
                        if (from[i].equals("GODENDO") && vSettings.lGodendoTints != null && !vSettings.lGodendoTints.isEmpty()) {

                            // A tint from getBestGodendoTintParam sets both the background and the
                            // font color. With no tint, the cell falls back to the alternating
                            // colors used by the other fields.
                            GodendoTint gt = vSettings.getBestGodendoTintParam(value);
                            if (gt != null) {
                                textView.setBackgroundColor(gt.iBackGroundColor);
                                textView.setTextColor(gt.iFontColor);
                                textView.setText(fieldSettings.sFieldTitle + textEl);
                            } else {
                                // Even positions take the dark background and odd positions the
                                // plain one, so row 0 is dark and row 1 is light.
                                if (position % 2 == 0) {
                                    backColor = fieldSettings.iBackGroundColorDark;
                                } else {
                                    backColor = fieldSettings.iBackGroundColor;
                                }

                                textView.setBackgroundColor(backColor);
                                textView.setText(fieldSettings.sFieldTitle + textEl);
                                textView.setTextColor(fieldSettings.iFontColor);
                            }
                        } else {

                            if (position % 2 == 0) {
                                backColor = fieldSettings.iBackGroundColorDark;
                            } else {
                                backColor = fieldSettings.iBackGroundColor;
                            }

                            textView.setBackgroundColor(backColor);
                            textView.setText(fieldSettings.sFieldTitle + textEl);
                            textView.setTextColor(fieldSettings.iFontColor);
                        }

                    }
            }
        }

        return view;
    }

    /**
     * Passes long presses to an IPosition host and returns false, leaving the long press
     * unconsumed.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (IPosition.class.isAssignableFrom(context.getClass())) {
                ((IPosition) context).LongClickSelPosition(v);
            }

            return false;
        }
    };
}
