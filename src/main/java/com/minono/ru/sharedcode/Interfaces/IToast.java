package com.minono.ru.sharedcode.Interfaces;

/**
 * Shows a short message; callable from any thread.
 */
public interface IToast {
    void ShowToast(String toast);
}
