package com.torvinia.dehu.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyVector;

/**
 * SQLite database connection.
 */
public class MyCon implements Cloneable {
	/**
	 * This lock is static, so every instance and every clone serializes statements and queries on
	 * one shared object.
	 */
	public static String syncVar = "syncVar";
	
	SQLiteDatabase				db;

	@Override
	public Object clone() {
		try {
			// Shallow copy: the clone shares the same SQLiteDatabase handle, so closing either
			// closes it for both.
			MyCon copy = (MyCon) super.clone();
			return copy;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * open database connection
	 * 
	 * @param fileName
	 *            file name
	 * @param isCreate
	 *            is create?
	 * @return true if successful
	 * @throws Throwable
	 */
	public boolean getConnection(String fileName, boolean isCreate) throws Throwable {
		if (isCreate) {
			// fall back to opening the existing database
			try {
				db = SQLiteDatabase.openOrCreateDatabase(fileName, null);
			}
			catch (Throwable t) {
				// If this second attempt also fails, its exception propagates. True is returned
				// only after some open succeeded.
				db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
			}
		}
		else {
			db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return true;
	}

	/**
	 * execute an sql statement
	 * 
	 * @param sqlStatement
	 *            sql statement
	 * @return ha sikerült, akkor true
	 * @throws Throwable
	 */
	public boolean sqlExecute(String sqlStatement, Activity msgComponent) throws Throwable {
		synchronized (syncVar) {
			db.execSQL(sqlStatement);
			return true;
		}
	}

	/**
	 * gets the first result set
	 * 
	 * @param sqlStr
	 *            sql
	 * @param typeV
	 *            type vector
	 * @return MyDataStore
	 * @throws Throwable
	 */
	public MyDataStore getFirstResultSet(String sqlStr, MyVector typeV) throws Throwable {
		synchronized (syncVar) {
			MyDataStore ds = null;
			Cursor rs = null;
			try {
				// The cursor is closed in finally before returning, so the returned store cannot
				// read from it later. If rawQuery returns null, the method returns null.
				rs = db.rawQuery(sqlStr, null);
				if (rs != null) {
					// atalakitjuk a tablat
					ds = new MyDataStore(this, rs, typeV);
				}
			}
			finally {
				// close result set
				if (rs != null) {
					rs.close();
				}
			}
			return ds;
		}
	}

	/**
	 * Closes the connection.
	 */
	public void close() {
		// Does nothing if getConnection never set db.
		if (db != null) {
			db.close();
		}
	}

}
