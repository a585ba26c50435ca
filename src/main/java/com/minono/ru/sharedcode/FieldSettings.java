/*
 * Holds the display settings of one grid field (name, background colors, font color and size,
 * wrap, level, weight and gravity, each with a default), the views that edit them, and a
 * package-private title.
 */
package com.minono.ru.sharedcode;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class FieldSettings {
    public String sFieldName;
    public int iBackGroundColor = Color.WHITE;
    public int iBackGroundColorDark = 0xfff1f1f1;
    public int iFontColor = 0xff020202;
    public int iFontSize = 15;
    public int iWordWrap = 0;
    public int iFieldNumLevel = 1;
    public int iFieldWeight = 1;
    public int iFieldGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    public TextView tv;
    public Button btn;
    public SeekBar sb;

    String sFieldTitle;
}
