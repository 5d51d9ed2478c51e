/*
 * Describes one dictionary item bound to a database by setItem_id, with accessors for its code,
 * name, description text and etymology; MyDbItemFile reads these from file stores and MyDbItemSQL
 * through SQL queries. The FIELD_TYPE constants give the fields the codes 1 to 8.
 */
package com.torvinia.dehu.db;

public interface MyDbItem
{
	public  final static int	FIELD_TYPE_CODE			= 1;
	public  final static int	FIELD_TYPE_NAME			= 2;
	public  final static int	FIELD_TYPE_DESCRIPTION	= 3;
	public  final static int	FIELD_TYPE_COMMENT		= 4;
	public  final static int	FIELD_TYPE_INSERTED		= 5;
	public  final static int	FIELD_TYPE_FILENAME		= 6;
	public  final static int	FIELD_TYPE_ETYMOLOGYFROM= 7;
	public  final static int	FIELD_TYPE_ETYMOLOGYTO	= 8;

	public  final static String specDelim				= "";

	public  int		getItem_id();
	public  void	setItem_id(MyDb myDb, int item_id);

	public  Object	getCode()
		throws Throwable;

	public  String	getName()
		throws Throwable;

	public  String	getDbItemDescription()
		throws Throwable;

	public  String	getDbItemDescription(int onlyFirstN)
		throws Throwable;

	public  String	getEtymologyFrom()
		throws Throwable;

	public  String	getEtymologyTo()
		throws Throwable;
}
