package com.minono.ru.sharedcode.Interfaces;

/**
 * Told once the list has been given its adapter.
 */
public interface ISetAdapterListView {
    void RetFlag();
}
