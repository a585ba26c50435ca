// Stand-in for baoyz's SwipeMenuListView (not served): a plain ListView. This app gives it no
// swipe menu, so opening and closing a row's menu has nothing to show.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothOpenMenu(int position) {
    }

    public void smoothCloseMenu() {
    }
}
