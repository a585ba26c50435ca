// Stand-in for baoyz's SwipeMenuLayout (not served): the frame that wraps a row of a
// SwipeMenuListView.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeMenuLayout extends FrameLayout {
    public SwipeMenuLayout(Context context) {
        super(context);
    }
}
