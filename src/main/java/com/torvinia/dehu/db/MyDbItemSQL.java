/*
 * Loads one item's name and description through SQL queries on the MyDbSQL set by setItem_id, each
 * query running at most once per bound item. A missing row or null value is cached as an empty
 * string, so it is not queried again. The code is always an empty string and both etymologies are
 * null.
 */
package com.torvinia.dehu.db;

import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MyDbItemSQL
	implements MyDbItem
{
	private int			item_id;
	private MyDbSQL		myDbSQL;

	private String		cacheCode		= null;
	private String		cacheName		= null;
	private String		cacheDescription= null;

	public  MyDbItemSQL()
	{
	}

	public  int getItem_id()
	{
		return item_id;
	}

	/**
	 * Changes only the id; the owning database and the cached values stay as they are.
	 */
	public  void setItem_id(int item_id)
	{
		this.item_id	= item_id;
	}

	public  void setItem_id(MyDb myDb, int item_id)
	{
		this.myDbSQL	= (MyDbSQL)myDb;
		this.item_id	= item_id;
		// Clearing the caches keeps a reused object from returning the previous item's values.
		cacheCode		= null;
		cacheName		= null;
		cacheDescription= null;
	}

	public  Object getCode()
		throws Throwable
	{
		String	result;
		if (cacheCode!=null) {
			result		= cacheCode;
		} else {
			if (cacheCode==null) {
				cacheCode= "";
			}
			result		= cacheCode;
		}
		return result;
	}

	public  String getName()
		throws Throwable
	{
		String	result;
		if (cacheName!=null) {
			result		= cacheName;
		} else {
			String sql	= "SELECT name FROM item WHERE id="+item_id;
			MyVector typeV	= new MyVector().addAgain(3);
			MyDataStore ds= myDbSQL.query(sql, typeV);
			// Takes the first column of the first returned row; with no row the name becomes
			// empty.
			if (ds.getRowCount()>0) {
				cacheName = ds.getStringValueAt(0, 0);
			}
			if (cacheName==null) {
				cacheName="";
			}
			result		= cacheName;
		}
		return result;
	}

	public  String getDbItemDescription()
		throws Throwable
	{
		String	result;
		if (cacheDescription!=null) {
			result		= cacheDescription;
		} else {
			String sql	= "SELECT data FROM item_content WHERE item_id="+item_id;
			MyVector typeV	= new MyVector().addAgain(3);
			MyDataStore ds= myDbSQL.query(sql, typeV);
			if (ds.getRowCount()>0) {
				cacheDescription	= ds.getStringValueAt(0, 0);
			}
			if (cacheDescription==null) {
				cacheDescription="";
			}
			result		= cacheDescription;
		}
		return result;
	}

	public  String getDbItemDescription(int onlyFirstN)
		throws Throwable
	{
		String result	= getDbItemDescription();
		// Only a positive limit trims, using MyUtil.left; 0 or -1 return the whole text, and no
		// "..." is added.
		if (onlyFirstN>0) {
			result		= MyUtil.left(result, onlyFirstN);
		}
		return result;
	}

	public  String getEtymologyFrom()
		throws Throwable
	{
		return null;
	}

	public  String getEtymologyTo()
		throws Throwable
	{
		return null;
	}

}
