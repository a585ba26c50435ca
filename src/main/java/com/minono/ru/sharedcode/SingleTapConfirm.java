/*
 * Gesture listener that treats every single tap-up as handled, so a GestureDetector reports plain
 * taps.
 */
package com.minono.ru.sharedcode;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}
