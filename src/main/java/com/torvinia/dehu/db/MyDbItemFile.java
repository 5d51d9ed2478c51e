/*
 * Reads one item's fields on demand from the item store of the MyDbFile passed to setItem_id,
 * which must be called before any getter.
 */
package com.torvinia.dehu.db;

/** feladata: sor objektumként (get metódusokkal) */
public class MyDbItemFile
	implements MyDbItem
{
	private int		item_id;
	private MyDbFile myDb;

	private Object	cacheCode	= null;
	private String	cacheName	= null;
	private String	cacheDescription	= null;

	public  MyDbItemFile()
	{
	}

	public  int getItem_id()
	{
		return item_id;
	}

	public  void setItem_id(MyDb db, int item_id)
	{
		// Any MyDb other than a MyDbFile fails this cast with ClassCastException.
		this.myDb			= (MyDbFile)db;
		this.item_id		= item_id;
	}

	public  Object getCode()
		throws Throwable
	{
		Object	result;
		// A store without a CODE column gives null; a read code is cached, but a null value is
		// read again on each call.
		if (myDb.ITEM_CODE==-1) {
			result			= null;
		} else if (cacheCode!=null) {
			result			= cacheCode;
		} else {
			cacheCode		= myDb.itemDS.getValueAt(item_id, myDb.ITEM_CODE);
			result			= cacheCode;
		}
		return result;
	}

	public  String getName()
		throws Throwable
	{
		// Name and description are read again on every call; the cached fields are only
		// overwritten.
		cacheName	= myDb.itemDS.getStringValueAt(item_id, myDb.ITEM_WORDSCRIPT);
		return cacheName;
	}

	public  String getDbItemDescription()
		throws Throwable
	{
		cacheDescription	= myDb.getDbItemDescription(item_id);
		return cacheDescription;
	}

	public  String getDbItemDescription(int onlyFirstN)
		throws Throwable
	{
		String result	= myDb.getDbItemDescription(item_id, onlyFirstN);
		return result;
	}

	public  String getEtymologyFrom()
		throws Throwable
	{
		// Etymology columns are looked up by name on each call rather than through a stored column
		// number.
		String result	= myDb.itemDS.getStringValueAt(item_id, "ETYMOLOGY_FROM");
		return result;
	}

	public  String getEtymologyTo()
		throws Throwable
	{
		String result	= myDb.itemDS.getStringValueAt(item_id, "ETYMOLOGY_TO");
		return result;
	}



}
