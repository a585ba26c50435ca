package com.minono.ru.sharedcode.Interfaces;

import android.view.View;

/**
 * Receives taps on list rows; id is the row's ID value.
 */
public interface IPosition {
    void SelPosition(View view, String id);

    void LongClickSelPosition(View view);
}
