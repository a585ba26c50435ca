package com.minono.ru.sharedcode.Interfaces;

import com.minono.ru.sharedcode.ViewSettings;

/**
 * A screen that shares one ViewSettings with its list rows and dialogs.
 */
public interface IViewSettings {
    ViewSettings getViewSettings();
}
