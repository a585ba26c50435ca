package com.minono.ru.sharedcode.Interfaces;

/**
 * Receives a text from a list row, a dialog or a background task.
 */
public interface IRetString {
    void RetString(String text);
}
