/*
 * Holds the description of one synchronised table: its database, local and short names, key
 * columns, all columns with matching type codes, and per-table flags and filters that MySyncTables
 * sets after construction.
 */
package com.torvinia.dehu.sync;

import com.torvinia.dehu.db.MyDbSQL;
import com.torvinia.dehu.util.MyVector;

public class MySyncTable {
	MyDbSQL db;
	String table;
	String short_table_name;
	MyVector columnV;
	/**
	 * Holds one type code for each entry of columnV, in the same order.
	 */
	MyVector typeV;
	MyVector uniqueColumnV;

	boolean canDeleteInLocal = true;
	boolean canInsertIntoLocal = true;
	boolean needNewID = false;

	String insertMustContains; 

	String plusWhere; 

	public MySyncTable() {
		super();
	}
	public MySyncTable(MyDbSQL db, String short_table_name, String table, MyVector uniqueColumnV, MyVector columnV, MyVector typeV) {
		super();
		this.db = db;
		this.short_table_name = short_table_name;
		this.table = table;
		this.uniqueColumnV = uniqueColumnV;
		this.columnV = columnV;
		this.typeV = typeV;
	}
}
