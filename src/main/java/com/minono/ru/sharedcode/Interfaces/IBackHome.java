package com.minono.ru.sharedcode.Interfaces;

/**
 * A screen that can return to the start screen.
 */
public interface IBackHome {
    void BackHome();
}
