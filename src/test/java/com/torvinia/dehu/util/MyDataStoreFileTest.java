/*
 * Checks that insertRow at index 1, called after dataStoreToFile(1) on a three-row single-column
 * store, puts the new row before the old second row and grows the store to four rows.
 */
package com.torvinia.dehu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rows of a store kept in a file. */
public class MyDataStoreFileTest {

	@Test
	public void insertRowPutsTheRowBeforeTheOneAtItsIndex() throws Throwable {
		MyDataStore ds = new MyDataStore();
		ds.addColumn("word", String.class);
		for (String word : new String[] {"eins", "zwei", "drei"}) {
			ds.addRow(new MyVector().addAgain(word));
		}
		ds.dataStoreToFile(1);
		ds.insertRow(new MyVector().addAgain("neu"), 1);
		assertEquals(4, ds.getRowCount());
		String words = "";
		for (int i = 0; i < ds.getRowCount(); i++) {
			words += ds.getStringValueAt(i, "word") + " ";
		}
		// Index 1 held "zwei", so "neu" goes before it and "zwei" and "drei" shift down one; the
		// loop adds a space after each word.
		assertEquals("eins neu zwei drei ", words);
	}
}
