package com.minono.ru.sharedcode.Interfaces;

/**
 * Receives the column labels of a loaded query.
 */
public interface IDataSet {
    void RetDataSet(String[] aColumns);
}
