/*
 * Callback returning a cell value from the store, the row vector and the column and row indexes.
 */
package com.torvinia.dehu.util;

public interface MyDataStoreListener {
    public Object myGetValueAt(MyDataStoreBase dataStore, MyVector rowData, int col, int row);
}
