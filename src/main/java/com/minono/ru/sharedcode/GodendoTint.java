package com.minono.ru.sharedcode;

/**
 * Colours are ARGB ints; the 0xff top byte means fully opaque.
 */
public class GodendoTint {
    // id - идентификатор в базе
    public int id = 0;
    // iDaysCount - дней до окончания годности
    public int iDaysCount = 30;
    // iBackGroundColor - цвет фона
    public int iBackGroundColor = 0xffbafaa2;
    // iFontColor - цвет шрифта
    public int iFontColor = 0xff000000;
}
