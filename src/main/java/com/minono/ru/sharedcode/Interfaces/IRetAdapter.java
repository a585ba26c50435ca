package com.minono.ru.sharedcode.Interfaces;

import com.minono.ru.sharedcode.CustomAdapter;

/**
 * Receives the adapter before the list is given it.
 */
public interface IRetAdapter {
    void RetAdapter(CustomAdapter adapter);
}
