/*
 * Collects a table's column and index definitions and renders them as SQL text for dropping and
 * creating the table. Each column is kept as a four-item vector of name, type, nullable clause and
 * default, and each index as unique clause, name and column vector, both in the order added, which
 * is also the order of the generated SQL. fillTableNameFromDb fills the column list from a live
 * table, and getColumnNames lists the columns this table shares with another.
 */
package com.torvinia.dehu.db;

import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MyDbSQLTable
{
	MyVector		columnV;
	MyVector		indexV;
	String			tableName;

	public MyDbSQLTable(String tableName)
	{
		columnV		= new MyVector();
		indexV		= new MyVector();
		this.tableName = tableName;
	}

	public void addDef(String columnName, String columnType)
	{
		addDef(columnName, columnType, "");
	}

	/**
	 * The shorter forms pass an empty nullable clause and a null default, both of which
	 * getCreateTable leaves out.
	 */
	public void addDef(String columnName, String columnType, String columnNullable)
	{
		addDef(columnName, columnType, columnNullable, null);
	}

	public void addDef(String columnName, String columnType, String columnNullable, String defaultValue)
	{
		MyVector v	= new MyVector(4);
		v.add(columnName);
		v.add(columnType);
		v.add(columnNullable);
		v.add(defaultValue);
		columnV.add(v);
	}

	/**
	 * unique is written verbatim between CREATE and the index name, so it must carry the whole
	 * keyword text that goes there.
	 */
	public void addIndex(String unique, String indexName, MyVector indexColumnV)
	{
		MyVector v	= new MyVector();
		v.add(unique);
		v.add(indexName);
		v.add(indexColumnV);
		indexV.add(v);
	}

	public  String getDropTable()
	{
		return	"DROP TABLE "+tableName +" \n";
	}

	public  String getCreateTable()
	{
		StringBuilder sb	= new StringBuilder();
		sb.append			("CREATE TABLE "+tableName +" (\n");
		for (int i=0; i<columnV.size(); i++) {
			if (i!=0) {
				sb.append(",\n");
			}

			MyVector v	= (MyVector)columnV.get(i);
			String columnName		= (String)v.get(0);
			String columnType		= (String)v.get(1);
			String columnNullable	= (String)v.get(2);
			String defaultValue		= (String)v.get(3);

			// E.g. addDef("id", "INTEGER", "NOT NULL", "0") renders as "        id INTEGER NOT
			// NULL default 0"; entries are separated by a comma and newline.
			sb.append("        "+columnName +" "+ columnType);
			if (!MyUtil.isEmpty(columnNullable)) {
				sb.append(" "+ columnNullable);
			}
			if (!MyUtil.isEmpty(defaultValue)) {
				sb.append(" default "+ defaultValue);
			}
		}
		sb.append			(")\n");
		return	sb.toString();
	}

	public  String getCreateIndex(int index)
	{
		StringBuilder sb			= new StringBuilder();
		MyVector v					= (MyVector)indexV.get(index);
		String unique				= (String)v.get(0);
		String indexName			= (String)v.get(1);
		MyVector indexColumnV		= (MyVector)v.get(2);
		sb.append					("CREATE "+ unique +" "+ indexName +" ON "+tableName);
		sb.append					("(");
		for (int j=0; j<indexColumnV.size(); j++) {
			if(j!=0) {
				sb.append(", ");
			}
			// Each column is prefixed by a space, so columns a and b give "( a,  b)".
			sb.append				(" "+indexColumnV.get(j));
		}
		sb.append					(")");
		return	sb.toString();
	}

	public  String getColumnNames(MyDbSQLTable tableWithCommonCoulumns)
	{
		StringBuilder sb			= new StringBuilder();
		for (int i=0; i<columnV.size(); i++) {
			MyVector v				= (MyVector)columnV.get(i);
			String columnName		= (String)v.get(0);
			// Keeps this table's column order and includes a column only when the other table has
			// it, compared case-insensitively; no shared column gives an empty string.
			if (tableWithCommonCoulumns.isCoulmnExist(columnName)) {
				if(sb.length()!=0) {
					sb.append(", ");
				}
				sb.append(columnName);
			}
		}
		return	sb.toString();
	}

	public  boolean isCoulmnExist(String columnNameToFind)
	{
		boolean	found		= false;
		for (int i=0; i<columnV.size(); i++) {
			MyVector v			= (MyVector)columnV.get(i);
			String columnName	= (String)v.get(0);
			if (columnNameToFind.equalsIgnoreCase(columnName)) {
				found			= true;
				break;
			}
		}
		return	found;
	}

	public  MyVector getCreateTableRuns()
	{
		MyVector retV			= new MyVector();
		// The table statement comes first, then each index in the order added, since the indexes
		// refer to the table.
		retV.add				(getCreateTable  (									));
		for (int i=0; i<indexV.size(); i++) {
			retV.add			(getCreateIndex  (i									));
		}
		return	retV;
	}

	/** mit: feltölti table-t / miert: az adatbázistáblából kiszedem, hogy milyen is */
	public  void fillTableNameFromDb(MyDbSQL myDbSQL)
		throws Throwable
	{
		// The always-false condition returns no rows, so only the column metadata of the result is
		// read.
		String sql	= "SELECT * FROM "+tableName +" WHERE 0=1";
		MyDataStore ds = myDbSQL.getMyCon().getFirstResultSet(sql, null);

		for (int i=0; i<ds.getColumnCount(); i++) {
			String columnName	= ds.getColumnName(i);
			// Every column is recorded as VARCHAR whatever its real type, and the entries are
			// appended to any columns already defined.
			String columnType	= "VARCHAR";
			addDef(columnName, columnType);
		}
	}
}
