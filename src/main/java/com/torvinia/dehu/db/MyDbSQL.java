/*
 * Wraps a SQLite database of items, item content, verse links, highlights, properties, commentary
 * rows, modules, stored files and name/value parameters behind methods that build SQL text and run
 * it through a MyCon connection. Every statement passes through execSQL or query, which hold the
 * shared MyCon.syncVar lock and keep the running statement in lastSQL. New ids come from per-table
 * max-id caches kept in fields rather than from the database, so initCache must run whenever rows
 * change outside these methods. Deletes can first copy the keys of synced rows into sync_deleted.
 * Opening an existing database compares its stored structure version with getDefStruVersion and
 * rebuilds any table whose columns changed.
 */
package com.torvinia.dehu.db;

import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps one open connection plus a set of lazily filled caches; a cached value of -1 means it has
 * not been read yet and will be queried on next use.
 */
public class MyDbSQL extends MyDb {
    /**
     * Sort keys accepted by reorderItems(int): 0 renumbers by id, 1 by name then id, 2 by
     * modify_date then id.
     */
    public static final int ITEM_ORDERBY_ID = 0;
    public static final int ITEM_ORDERBY_MODIFY_DATE = 2;
    public static final int ITEM_ORDERBY_NAME = 1;

    /**
     * Holds the statement that is running; it is reset to an empty string only after success, so
     * after a thrown error it still holds the failing SQL.
     */
    public String lastSQL = "";

    /**
     * Returned by getSpaceNumber for every field type.
     */
    private int internalSpaceNumber = 1;

    /**
     * Each cache below starts at -1 and is reset to -1 by initCache; the max-id caches are
     * advanced by the matching getXxxNextId so consecutive inserts get consecutive ids without a
     * query.
     */
    private int cacheItemRowCount = -1;
    /**
     * Public, so callers can read or reset the cached item max id directly; getItemNextId both
     * reads and advances it.
     */
    public int cacheItemMaxId = -1;
    private int cacheItemVerseMaxId = -1;
    private int cacheItemOrderNum = -1;
    private int cacheItemHighlightMaxId = -1;
    private int cacheItemPropertyMaxId = -1;
    private int cachePropertyMaxId = -1;
    private int cacheFileMaxId = -1;
    private int cachePropertyOrderNum = -1;
    /**
     * Item whose verse max order number is held in cacheItemVerseOrderNum; a different item id
     * forces a fresh query.
     */
    private int cacheItemVerseItem_id = -1;
    private int cacheItemVerseOrderNum = -1;
    /**
     * Single-entry cache for getDbItem, cleared by item, item content and reorder writes so the
     * next read rebuilds it.
     */
    private MyDbItemSQL cacheDbItem = null;

    /**
     * Set by openDatabase and reused by clone to open a second connection to the same database.
     */
    private String path;
    private MyCon myCon;

    /**
     * Opens an existing database and brings its schema up to the current definition.
     */
    public MyDbSQL(String fileName) throws Throwable {
        this(fileName, false);
    }

    /**
     * When createDbNew is true the schema check is skipped, since createDb is expected to build
     * the tables afterwards; a failed open is turned into an Exception naming the file.
     */
    public MyDbSQL(String fileName, boolean createDbNew) throws Throwable {
        	this.fileName = fileName;
        	myCon = new MyCon();
        	if (!openDatabase(fileName, createDbNew)) {
        		throw new Exception("Database error: "+fileName);
        	}
        	if (!createDbNew) {
        		updateDb();
        	}
    }

    /**
     * Produces a copy with its own MyCon so the two objects never share a connection, reopening
     * the same path. The caches of this object are cleared first, so the copy starts with no
     * cached ids or item. Any failure, including a failed reopen, is rethrown as InternalError.
     */
    public Object clone() {
        MyDbSQL my;
		try {
			initCache();
			my = (MyDbSQL)super.clone();
	        my.myCon = new MyCon();
	        if (!my.openDatabase(my.path, false)) {
	        	throw new Exception("Database error: "+my.path);
	        }
		} catch (Throwable e2) {
           	throw new InternalError();
		}
        return my;
	}

    public void turboOn() throws Throwable {
        execSQL("PRAGMA synchronous=OFF");
        execSQL("PRAGMA journal_mode = MEMORY");
    }

    /**
     * Builds a SQL string literal by doubling each single quote and wrapping the result in quotes,
     * so "it's" becomes 'it''s'; null becomes the bare literal null rather than the text 'null'.
     */
    public String quote(String s) {
        if (s == null) return "null";
        return ("'" + MyUtil.replaceAll(s, "'", "''") + "'");
    }

    public String getPath() {
    	return path;
    }
    
    /**
     * Remembers the path before connecting, so getPath reports it even when the connection fails
     * and this returns false.
     */
    public boolean openDatabase(String path, boolean createDbNew) throws Throwable {
    	this.path = path;
    	return myCon.getConnection(path, createDbNew);
    }
 
    /**
     * BEGIN EXCLUSIVE makes SQLite lock the database for writing until COMMIT or ROLLBACK. The
     * Java lock is held only while this single statement runs, not for the whole transaction.
     */
    public void beginTransaction() throws Throwable {
    	synchronized(MyCon.syncVar) {
    		execSQL("BEGIN EXCLUSIVE;");
    	}
    }

    public void commitTransaction() throws Throwable {
    	synchronized(MyCon.syncVar) {
    		execSQL("COMMIT;");
    	}
    }

    /**
     * Errors are swallowed so this can run from a catch block, for example when no transaction is
     * open, without hiding the error being handled.
     */
    public void rollbackTransaction() {
    	synchronized(MyCon.syncVar) {
    		try {
				execSQL("ROLLBACK;");
			} catch (Throwable e) {
			}
    	}
    }

    /**
     * All writes pass through here under MyCon.syncVar, so statements from different instances
     * sharing that lock never run at the same time.
     */
    public void execSQL(String sql) throws Throwable {
    	synchronized(MyCon.syncVar) {
    		lastSQL = sql;
    		myCon.sqlExecute(sql, MyUtil.curContext);
    		lastSQL = "";
    	}
    }

    /**
     * Runs a statement and ignores any failure, for statements whose failure is acceptable to the
     * caller.
     */
    public void execSQLWithoutError(String sql) {
    	synchronized(MyCon.syncVar) {
    		try {
				execSQL(sql);
			} catch (Throwable e) {
			}
    	}
    }

    /**
     * typeV gives one type code per selected column in column order, and the returned store holds
     * the first result set.
     */
    public MyDataStore query(String sql, MyVector typeV) throws Throwable {
    	synchronized(MyCon.syncVar) {
    		lastSQL = sql;
    		MyDataStore ds = myCon.getFirstResultSet(sql, typeV);
    		lastSQL = "";
    		return ds;
    	}
    }

    /**
     * Clears rows child tables first and the item table after them, then resets all caches so
     * later ids restart from the now-empty tables. The file, commentary and sync_deleted tables
     * are not cleared.
     */
    public void emptyDb() throws Throwable {
        String query = "DELETE FROM item_verse";
        execSQL(query);
        query = "DELETE FROM item_highlight";
        execSQL(query);
        query = "DELETE FROM item_property";
        execSQL(query);
        query = "DELETE FROM item_content";
        execSQL(query);
        query = "DELETE FROM item";
        execSQL(query);
        query = "DELETE FROM property";
        execSQL(query);
        query = "DELETE FROM module";
        execSQL(query);
        query = "DELETE FROM dbparameter";
        execSQL(query);
        initCache();
    }

    /**
     * Resets every cache to the not-loaded state so the next read re-queries; called after bulk
     * changes such as deletes and reorders.
     */
    public void initCache() throws Throwable {
    	cacheDbItem = null;
        cacheItemRowCount = -1;
        cacheItemMaxId = -1;
        cacheItemVerseMaxId = -1;
        cacheItemOrderNum = -1;
        cacheItemHighlightMaxId = -1;
        cacheItemPropertyMaxId = -1;
        cachePropertyMaxId = -1;
        cacheFileMaxId = -1;
        cachePropertyOrderNum = -1;
        cacheItemVerseItem_id = -1;
        cacheItemVerseOrderNum = -1;
    }

    /**
     * The field_type argument is ignored; the result is always internalSpaceNumber.
     */
    public int getSpaceNumber(int field_type) throws Throwable {
    	return (internalSpaceNumber);
    }
    
    /**
     * Keys and values are turned into text with string concatenation, so a null key or value is
     * stored as the four-letter text null.
     */
    public void addDbParams(HashMap tagHashMap) throws Throwable {
    	Iterator iter = tagHashMap.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry entry = (Map.Entry) iter.next();
    		addDbParam(""+entry.getKey(), ""+entry.getValue());
    	}
    }

    /**
     * The unique index on dbparameter.name makes INSERT OR REPLACE an upsert: a second call with
     * the same name overwrites the value.
     */
    public void addDbParam(String pName, String attr) throws Throwable {
        	String query = "INSERT OR REPLACE INTO dbparameter (name, value) VALUES"
        	+" ("
        	+quote(pName)
        	+","+quote(attr)
        	+")";
        	execSQL(query);
    }

    public void setProperty(String p_Name, String p_value) throws Throwable {
        addDbParam(p_Name, p_value);
    }

    public void close() throws Throwable {
    	myCon.close();
    }

    /**
     * Returns null when the name is absent; otherwise the first column of the first row.
     */
    public Object getDbParameter(String pName) throws Throwable {
    	Object o;
        	String query = "SELECT value FROM dbparameter WHERE name="+quote(pName);
	        MyVector typeV = new MyVector()
	        .addAgain(3)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	o = null;
            }
            else {
            	o = ds.getValueAt(0, 0);
            }
            return o;
    }

    public String getProperty(String p_Name) throws Throwable {
        return getProperty(p_Name, null);
    }

    /**
     * Falls back to def only when no row exists or the stored value is null.
     */
    public String getProperty(String p_Name, String def) throws Throwable {
        String p_value;

        p_value = (String)getDbParameter(p_Name);
        if (p_value == null) {
            p_value = def;
        }
        return p_value;
    }

    public void deleteDbParameter(String pName) throws Throwable {
        String query = "DELETE FROM dbparameter WHERE name="+quote(pName);
        execSQL(query);
   }

    public void removeProperty(String p_Name) throws Throwable {
        deleteDbParameter(p_Name);
    }

    public String getDbItemDescription(int rowID, int max_length) throws Throwable {
    	MyDbItem dbItem = getDbItem(rowID);
    	String itemDesc = dbItem.getDbItemDescription(max_length);
    	return itemDesc;
    }
    
    /**
     * Looks up a module id by type. An empty type gives -1. A missing type gives -1 unless
     * withInsert is set, in which case a row is added with id max(id)+1, so the first module in an
     * empty table gets 1 and a table whose highest id is 4 yields 5.
     */
    public int getModuleId(String module_type, boolean withInsert) throws Throwable {
            int id = -1;

        	if (MyUtil.isEmpty(module_type)) {
				return -1;
			}
        	String query = "SELECT id FROM module WHERE module_type="+quote(module_type);
	        MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() != 0) {
				Integer idInt = (Integer)ds.getValueAt(0, 0);
				if (idInt != null) {
					id = idInt.intValue();
				}
            }
            else if (withInsert) {
                // Starts at 0 so that a null max on an empty table becomes id 1 after the
                // increment below.
                id = 0;

                query = "SELECT max(id) FROM module";
        	    typeV = new MyVector()
        	    .addAgain(1)
        	    ;
                ds = query(query, typeV);
                if (ds.getRowCount() != 0) {
    				Integer idInt = (Integer)ds.getValueAt(0, 0);
    				if (idInt != null) {
    					id = idInt.intValue();
    				}
                }
                id++;

                query = "INSERT INTO module (id, module_type) VALUES"
                +" ("
                    +id
                    +","+quote(module_type)
                +")";
                execSQL(query);
            }

            return id;
    }

    /**
     * Returns the cached item when the id matches; otherwise builds a new MyDbItemSQL bound to
     * this database and makes it the cached one, replacing the previous entry.
     */
    public MyDbItem getDbItem(int rowID) {
    	MyDbItemSQL dbItem;
    	if (cacheDbItem != null 
    	&& cacheDbItem.getItem_id() == rowID) {
    		dbItem = cacheDbItem;
    	}
    	else {
	    	dbItem = new MyDbItemSQL();
	        dbItem.setItem_id(this, rowID);
	        cacheDbItem = dbItem;
    	}
    	return dbItem;
    }

    /**
     * Adds every existing item id in the inclusive range as a key with a null value; ids with no
     * row are skipped, so the range 10 to 12 with only 10 and 12 present adds two keys.
     */
    public void searchingFillHashMap(MyHashMap fullIntervallHashMap, int rowID_from, int rowID_to) throws Throwable {
        	String query = "SELECT id FROM item WHERE id>="+rowID_from+" and id<="+rowID_to+" ORDER BY id";
	        MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            int xsize = ds.getRowCount();
            for (int i = 0; i < xsize; i++) {
            	Integer item_id = ds.getIntegerValueAt(i, 0);
           		fullIntervallHashMap.put(new Integer(item_id.intValue()), null);
            }
    }

    /**
     * Maps a display position to an item id, or -1 when no item has that order_num.
     */
    public int convertItemIndexToId(int item_index) throws Throwable {
        	int id = -1;
        	String query = "SELECT id FROM item WHERE order_num="+item_index;
	        MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() != 0) {
            	id = ds.getIntegerValueAt(0, 0);
            }
            return id;
    }

    /**
     * Reverse of convertItemIndexToId; -1 when the id is absent.
     */
    public int convertItemIdToIndex(int rowID) throws Throwable {
            int index;

            index = -1;
        	String query = "SELECT order_num FROM item WHERE id="+rowID;
	        MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() != 0) {
            	index = ds.getIntegerValueAt(0, 0);
            }
            return index;
    }

    /**
     * Returns id, name, order_num, mod_up_id and mod_dev_id for all items, sorted by position when
     * forOrderNum is true, otherwise by name.
     */
    public MyDataStore getItems(boolean forOrderNum) throws Throwable {
    	String query = "SELECT id, name, order_num, mod_up_id, mod_dev_id "
    	+" FROM item";
        MyVector typeV = new MyVector()
        .addAgain(1).addAgain(3)
        .addAgain(1).addAgain(5)
        .addAgain(1)
        ;
        if (forOrderNum) query = query + " ORDER BY order_num";
        else query = query + " ORDER BY name";
        MyDataStore ds = query(query, typeV);
        return ds;
    }
    
    /**
     * An id of zero or less inserts a new item with the next free id and places it after the last
     * one, ignoring the passed order_num. A positive id updates name and date, and changes
     * order_num only when it is not -1. Every write sets mod_up_id to 0. Returns the id written.
     */
    public int setItem(int id, String name, int order_num, boolean with_reorder) throws Throwable {
    	cacheDbItem = null;

        int old_id=id;
	    if (id <= 0) id = getItemNextId();
    	if (old_id <= 0) {
	        // getItemMaxOrderNum gives -1 for an empty table, so the first item gets position 0,
	        // matching the 0-based numbering reorderItems writes.
	        order_num=getItemMaxOrderNum()+1;
	        cacheItemOrderNum = order_num;
    	}
    	String modify_date = getModifyDateStr();

    	String query;
    	if (old_id <= 0) {
	        query = "INSERT INTO item (id, name, modify_date, order_num";
	        query+= ", mod_up_id";
	        query+= ") VALUES";
	        query+=" ("
	            +id
	            +", "+quote(name)
	            +","+quote(modify_date)
	            +","+order_num
	        ;
	        query+= ", 0";
	        query += ")";
	        execSQL(query);
	        // The row count is advanced only when it was already loaded, so an unloaded count is
	        // still read fresh later.
	        if (cacheItemRowCount != -1) cacheItemRowCount++;
    	}
    	else {
	        query = "UPDATE item SET name=" + quote(name)
	        +", modify_date="+quote(modify_date)
	        ;
    		if (order_num != -1) {
    	        query += ", order_num="+order_num;
    		}
	        query += ", mod_up_id=0";
	        query += " WHERE id = " + id;
	        execSQL(query);
    	}
        if (with_reorder) reorderItems();
        return id;
    }

    /**
     * Removes the item's verses, properties, highlights, content and commentary before the item
     * row itself, then clears all caches. With replication, each removed row whose mod_dev_id is
     * non-zero is first recorded in sync_deleted.
     */
    public void deleteItem(int id, boolean with_reorder, boolean with_replication) throws Throwable {
    	cacheDbItem = null;
    	deleteItemVerses(id, true, true, with_replication);
    	deleteItemProperties(id, with_replication);
        deleteItemHighlights(id, with_replication);
        deleteItemContent(id, with_replication);
        deleteCommentary(id, with_replication);

        // This copy must run before the DELETE below, because it selects the row that the DELETE
        // removes.
        if (with_replication) {
        	// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item', id FROM item "
        	+" WHERE id="+id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        	String query = "DELETE FROM item WHERE id="+id;
            execSQL(query);
        initCache();
        if (with_reorder) reorderItems();
    }

    /**
     * Default reorder is alphabetical by name, with id breaking ties.
     */
    public void reorderItems() throws Throwable {
        int orderby=ITEM_ORDERBY_NAME;
	    reorderItems(orderby);
    }

    /**
     * Renumbers all items 0, 1, 2 and so on in the chosen order, issuing an UPDATE only for rows
     * whose order_num differs; items holding 0, 5, 2 become 0, 1, 2 with two updates. Caches are
     * cleared afterwards because the max order number may have changed.
     */
    public void reorderItems(int orderby) throws Throwable {
    	cacheDbItem = null;

    	String query;
        query = "SELECT id, order_num "
        +" FROM item"
        +" ORDER BY"
        ;
        MyVector typeV = new MyVector()
        .addAgain(1)
        .addAgain(1)
        ;
        if (orderby == ITEM_ORDERBY_ID) query += " id";
        else if (orderby == ITEM_ORDERBY_NAME) query += " name, id";
        else if (orderby == ITEM_ORDERBY_MODIFY_DATE) query += " modify_date, id";
        MyDataStore ds = query(query, typeV);

    	int count = ds.getRowCount();
    	for (int nRow=0; nRow<count; nRow++) {
            int item_id = ds.getIntegerValueAt(nRow, 0);
            int order_num = ds.getIntegerValueAt(nRow, 1);
    		if (nRow != order_num) {
    	        query = "UPDATE item SET order_num=" + nRow+" WHERE id = " + item_id;
    	        execSQL(query);
    		}
    	}
    	initCache();
    }
    
    /**
     * Counts items once and caches the count; setItem raises it on insert, while deletes and
     * initCache reset it.
     */
    public int getItemRowCount() throws Throwable {
    	if (cacheItemRowCount == -1) {
            String query = "SELECT count(*) FROM item";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            cacheItemRowCount = ds.getIntegerValueAt(0, 0);
    	}
    	return cacheItemRowCount;
    }

    /**
     * An empty table gives a null max, stored as 0 so the first new id is 1.
     */
    public int getItemMaxId() throws Throwable {
    	if (cacheItemMaxId == -1) {
            String query = "SELECT max(id) FROM item";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheItemMaxId = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheItemMaxId = 0;
	            }
	            else {
	            	cacheItemMaxId = idInt.intValue();
	            }
            }
    	}
    	return cacheItemMaxId;
    }

    /**
     * Unlike the other max caches, an empty table yields -1, which also equals the not-loaded
     * marker, so an empty table is queried again on each call.
     */
    public int getItemMaxOrderNum() throws Throwable {
    	if (cacheItemOrderNum == -1) {
            String query = "SELECT max(order_num) FROM item";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheItemOrderNum = -1;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheItemOrderNum = -1;
	            }
	            else {
	            	cacheItemOrderNum = idInt.intValue();
	            }
            }
    	}
    	return cacheItemOrderNum;
    }

    /**
     * Reserves the next id by advancing the cache: with a max of 41 the first call returns 42 and
     * the next returns 43 without a query. An id taken but never inserted leaves a gap.
     */
    public int getItemNextId() throws Throwable {
    	int nextid = getItemMaxId()+1;
    	cacheItemMaxId = nextid;
    	return cacheItemMaxId;
    }

    /**
     * Finds an item with the given name, optionally ignoring one id such as the item being
     * renamed; -1 when there is none.
     */
    public int getItemId(String name, int exclude_item_id) throws Throwable {
        	int i = -1;
            String query = "SELECT id FROM item "
            +" WHERE name="
            +quote(name)
            ;
            if (exclude_item_id != -1) {
            	query = query + " and id != "+exclude_item_id;
            }
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() != 0) {
            	Integer idInt = (Integer)ds.getValueAt(0, 0);
            	if (idInt != null) {
            		i = idInt.intValue();
            	}
            }
            return i;
    }

    /**
     * The unique index on commentary.item_id makes this an upsert, so an item has at most one
     * commentary row.
     */
    public void setCommentary(int item_id, int book, int chapter, int verse) throws Throwable {
        String query = "INSERT OR REPLACE INTO commentary (item_id, book, chapter, verse";
        query+=", mod_up_id";
        query+=") VALUES"
        +" ("
            +item_id
            +", "+book
            +", "+chapter
            +", "+verse
        ;
        query+= ", 0";
        query += ")";
        execSQL(query);
    }

    public void deleteCommentary(int item_id, boolean with_replication) throws Throwable {
        if (with_replication) {
        	// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'commentary', item_id FROM commentary"
        	+" WHERE item_id="+item_id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        String query = "DELETE FROM commentary WHERE item_id = " + item_id;
        execSQL(query);
    }

    public MyDataStore getCommentary(int item_id) throws Throwable {
    	String query = "SELECT item_id, book, chapter, verse, mod_up_id, mod_dev_id FROM commentary "
        +" WHERE item_id="+item_id
        ;
        MyVector typeV = new MyVector()
        .addAgain(1).addAgain(1)
        .addAgain(1).addAgain(1)
        .addAgain(5).addAgain(1)
        ;
        MyDataStore ds = query(query, typeV);
        return ds;
    }

    /**
     * A negative chapter or verse drops that condition. With several matches the sort returns the
     * item on the lowest chapter and verse; -1 when none match.
     */
    public int getCommentaryItemId(int book, int chapter, int verse, int exclude_item_id) throws Throwable {
        int i = -1;
        String query = "SELECT item_id FROM commentary "
    	+" WHERE book="+book
        ;
    	if (chapter >= 0) query += " and chapter="+chapter;
    	if (verse >= 0) query += " and verse="+verse;
        if (exclude_item_id != -1) {
        	query = query + " and item_id != "+exclude_item_id;
        }
        query+=" ORDER BY book, chapter, verse";
        MyVector typeV = new MyVector()
        .addAgain(1)
        ;
        MyDataStore ds = query(query, typeV);
        if (ds.getRowCount() != 0) {
        	Integer idInt = (Integer)ds.getValueAt(0, 0);
        	if (idInt != null) {
        		i = idInt.intValue();
        	}
        }
        return i;
    }

    /**
     * Upsert keyed by the unique index on item_content.item_id, so content replaces any earlier
     * content for the item.
     */
    public void setItemContent(int item_id, String content) throws Throwable {
    	cacheDbItem = null;
        String query = "INSERT OR REPLACE INTO item_content (item_id, data";
        query+=", mod_up_id";
        query+=") VALUES"
        +" ("
            +item_id
            +", "+quote(content)
        ;
        query+= ", 0";
        query += ")";
        execSQL(query);
    }

    /**
     * With replication, the item's content row is logged in sync_deleted first when its mod_dev_id
     * is non-zero.
     */
    public void deleteItemContent(int item_id, boolean with_replication) throws Throwable {
        cacheDbItem = null;
        	if (with_replication) {
            	// record the deleted row for sync
            	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
	            +" SELECT 'item_content', item_id FROM item_content"
            	+" WHERE item_id="+item_id
            	+" and mod_dev_id<>0"
	            ;
            	execSQL(query);
        	}
	        String query = "DELETE FROM " + "item_content WHERE item_id = " + item_id;
	        execSQL(query);
	    }

    /**
     * Keeps at most one item_property row per item: all other rows of the item are deleted with
     * replication before the write. For a new row (id of zero or less) the exclusion compares
     * against that non-positive id, so the item's existing rows go, then a row with the next free
     * id is inserted. Returns the id written.
     */
    public int setItemProperty(int item_id, int id, int property_id) throws Throwable {
        int old_id = id;
        deleteItemPropertiesExcept(item_id, id, true);
        if (id <= 0) id = getItemPropertyNextId();

    	String query;
        if (old_id <= 0) {
	        query = "INSERT INTO item_property (id, item_id, property_id";
	        query+=", mod_up_id";
	        query+=") VALUES"
	        +" ("
	            +id
	            +", "+item_id
	            +","+property_id
	        ;
            query+= ", 0";
	        query += ")";
	        execSQL(query);
        }
        else {
	        query = "UPDATE item_property SET item_id="+item_id
	        +", property_id="+property_id
	        ;
	        query += ", mod_up_id=0";
	        query += " WHERE id="+id;
	        execSQL(query);
        }
        return id;
    }

    /**
     * Deletes one item_property row by its own id.
     */
    public void deleteItemPropertyId(int id, boolean with_replication) throws Throwable {
    	if (with_replication) {
    		// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_property', id FROM item_property"
        	+" WHERE id="+id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
    	}
        String query = "DELETE FROM item_property WHERE id = " + id;
        execSQL(query);
    }

    public void deleteItemProperties(int item_id, boolean with_replication) throws Throwable {
        deleteItemProperties(item_id, 0, with_replication);
    }

    /**
     * A property_id of zero or less deletes every property link of the item; a positive one
     * deletes only links to that property.
     */
    public void deleteItemProperties(int item_id, int property_id, boolean with_replication) throws Throwable {
        String where = "item_id = " + item_id;
        if (property_id > 0) {
        	where += " and property_id = " + property_id;
        }
		if (with_replication) {
    		// record the deleted rows for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_property', id FROM item_property"
        	+" WHERE "+where
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
		}
        	String query = "DELETE FROM item_property"
        	+" WHERE "+where;
        execSQL(query);
    }

    /**
     * Deletes all of the item's property links except the row whose id equals the second argument.
     */
    public void deleteItemPropertiesExcept(int item_id, int except_item_propert_id, boolean with_replication) throws Throwable {
        String where = "item_id = " + item_id
        +" and id<>"+except_item_propert_id;
		if (with_replication) {
    		// record the deleted rows for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_property', id FROM item_property"
        	+" WHERE "+where
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
		}
        	String query = "DELETE FROM item_property"
        	+" WHERE "+where;
        execSQL(query);
    }

    /**
     * Joins each link with its property so callers get the property's name, highlight settings and
     * order along with the link id, ordered by link id.
     */
    public MyDataStore getItemProperties(int item_id) throws Throwable {
        String query = "SELECT item_property.id item_property_id, property.id property_id, name"
			+", highlight_type1, highlight_value1, highlight_type2, highlight_value2"
			+", modify_date, order_num, item_property.mod_up_id, item_property.mod_dev_id "
            +" FROM item_property, property "
            +" WHERE item_property.item_id = " + item_id
            +" and item_property.property_id = property.id "
            ;
        MyVector typeV = new MyVector()
        .addAgain(1).addAgain(1).addAgain(3)
        .addAgain(1).addAgain(3).addAgain(1).addAgain(3)
        .addAgain(1).addAgain(1)
        .addAgain(5).addAgain(1)
        ;
        query = query + " ORDER BY item_property.id";
        MyDataStore ds = query(query, typeV);
        return ds;
    }

    /**
     * An empty table or null max becomes 0, so the first highlight or property link id is 1.
     */
    public int getItemPropertyMaxId() throws Throwable {
    	if (cacheItemPropertyMaxId == -1) {
            String query = "SELECT max(id) FROM item_property";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheItemPropertyMaxId = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheItemPropertyMaxId = 0;
	            }
	            else {
	            	cacheItemPropertyMaxId = idInt.intValue();
	            }
            }
    	}
    	return cacheItemPropertyMaxId;
    }

    public int getItemPropertyNextId() throws Throwable {
    	int nextid = getItemPropertyMaxId()+1;
    	cacheItemPropertyMaxId = nextid;
    	return cacheItemPropertyMaxId;
    }

    /**
     * Same insert-or-update pattern as setItem: an id of zero or less inserts with the next free
     * id, otherwise every column of the row is overwritten. Both paths stamp the current modify
     * date and set mod_up_id to 0.
     */
    public int setItemHighlight(int item_id, int id, int module_id, int module_item_id, int pos, int pos_end, int highlight_type, String highlight_value) throws Throwable {
        int old_id = id;
	    if (id <= 0) id = getItemHighlightNextId();
    	String modify_date = getModifyDateStr();

    	String query;
    	if (old_id <= 0) {
	        query = "INSERT INTO item_highlight (id, item_id, module_id, module_item_id, pos, pos_end, highlight_type, highlight_value, modify_date";
	        query+= ", mod_up_id";
	        query+= ") VALUES";
	        query+=" ("
	            +id
	            +", "+item_id
	            +","+module_id
	            +","+module_item_id
	            +","+pos
	            +","+pos_end
	            +","+highlight_type
	            +","+quote(highlight_value)
	            +","+quote(modify_date)
	        ;
            query+= ", 0";
	        query += ")";
	        execSQL(query);
    	}
    	else {
    		query = "UPDATE item_highlight SET"
	        +" item_id=" + item_id
	        +","+" module_id=" + module_id
	        +","+" module_item_id=" + module_item_id
	        +","+" pos=" + pos
	        +","+" pos_end=" + pos_end
	        +","+" highlight_type=" + highlight_type
	        +","+" highlight_value=" + quote(highlight_value)
	        +","+" modify_date=" + quote(modify_date)
	        ;
	        query += ", mod_up_id=0";
	        query += " WHERE id="+id;
	        execSQL(query);
    	}
        return id;
    }

    /**
     * Deletes a single highlight by id, logging it in sync_deleted first when replicated.
     */
    public void deleteItemHighlightId(int id, boolean with_replication) throws Throwable {
        if (with_replication) {
        	// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_highlight', id FROM item_highlight"
        	+" WHERE id="+id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        String query = "DELETE FROM item_highlight WHERE id = " + id;
        execSQL(query);
    }

    /**
     * Deletes all highlights of an item.
     */
    public void deleteItemHighlights(int item_id, boolean with_replication) throws Throwable {
        if (with_replication) {
    		// record the deleted rows for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_highlight', id FROM item_highlight"
        	+" WHERE item_id="+item_id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        String query = "DELETE FROM item_highlight WHERE item_id = " + item_id;
        execSQL(query);
    }

    public int getItemHighlightMaxId() throws Throwable {
    	if (cacheItemHighlightMaxId == -1) {
            String query = "SELECT max(id) FROM item_highlight";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheItemHighlightMaxId = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheItemHighlightMaxId = 0;
	            }
	            else {
	            	cacheItemHighlightMaxId = idInt.intValue();
	            }
            }
    	}
    	return cacheItemHighlightMaxId;
    }

    public int getItemHighlightNextId() throws Throwable {
    	int nextid = getItemHighlightMaxId()+1;
    	cacheItemHighlightMaxId = nextid;
    	return cacheItemHighlightMaxId;
    }

    /**
     * An id of zero or less inserts; otherwise the row is updated. On insert, or when order_num is
     * 0, the verse is placed after the item's last one: verses at 0 to 3 give 4. On update, a
     * negative order_num keeps the stored position. With with_reorder, the item's non-internal
     * verses are renumbered afterwards.
     */
    public int setItemVerse(int item_id, int id, int module_id, int book, int chapter, int verse, int verse_end, int is_internal, int order_num, boolean with_reorder) throws Throwable {
        int old_id=id;
	    if (id <= 0) id = getItemVerseNextId();
    	if (order_num == 0 || old_id <= 0) {
	        order_num=getItemVerseMaxOrderNum(item_id)+1;
	        // Keeps the cached maximum in step so a following insert for the same item gets the
	        // next number without a query.
	        cacheItemVerseOrderNum = order_num;
    	}
    	String modify_date = getModifyDateStr();

    	String query;
    	if (old_id <= 0) {
	        query = "INSERT INTO item_verse (id, item_id, module_id, book, chapter, verse, verse_end, is_internal, order_num, modify_date";
	        query+= ", mod_up_id";
	        query+= ") VALUES";
	        query+=" ("
	            +id
	            +", "+item_id
	            +","+module_id
	            +","+book
	            +","+chapter
	            +","+verse
	            +","+verse_end
	            +","+is_internal
	            +","+order_num
	            +","+quote(modify_date)
	        ;
	        query+= ", 0";
	        query += ")";
	        execSQL(query);
    	}
    	else {
	        query = "UPDATE item_verse SET module_id=" + module_id
	        +", book="+book
	        +", chapter="+chapter
	        +", verse="+verse
	        +", verse_end="+verse_end
	        +", is_internal="+is_internal
	        +", modify_date="+quote(modify_date)
	        ;
    		if (order_num > 0) {
    	        query += ", order_num="+order_num;
    		}
	        query += ", mod_up_id=0";
	        query += " WHERE id="+id;
	        execSQL(query);
    	}
        if (with_reorder) reorderItemVerses(item_id);
        return id;
    }

    /**
     * The owning item id is read before the delete because the row is gone afterwards and
     * reorderItemVerses needs it. An id of -1 does nothing.
     */
    public void deleteItemVerseId(int id, boolean with_reorder, boolean with_replication) throws Throwable {
    	if (id == -1) return;
    	int item_id=0;
        if (with_reorder) item_id = getItemVerseItemId(id);
        if (with_replication) {
    		// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_verse', id FROM item_verse"
        	+" WHERE id="+id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        	String query = "DELETE FROM item_verse WHERE id="+id;
            execSQL(query);
        if (with_reorder) reorderItemVerses(item_id);
    }

    /**
     * A negative book, chapter or verse leaves that column unfiltered, so book 1 with chapter and
     * verse -1 removes all of the item's links to book 1.
     */
    public void deleteItemVerse(int item_id, int book, int chapter, int verse, boolean with_reorder, boolean with_replication) throws Throwable {
        String where = "item_id="+item_id;
        if (book >= 0) {
        	where += " and book="+book;
		}
        if (chapter >= 0) {
        	where += " and chapter="+chapter;
		}
        if (verse >= 0) {
        	where += " and verse="+verse;
		}
        if (with_replication) {
    		// record the deleted rows for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'item_verse', id FROM item_verse"
        	+" WHERE "+where
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        	String query = "DELETE FROM item_verse WHERE "+where;
            execSQL(query);
	    if (with_reorder) reorderItemVerses(item_id);
    }

    /**
     * Selects verses by the is_internal flag: both flags delete all of the item's verses, one flag
     * deletes only internal (1) or external (0) ones, and neither flag deletes nothing.
     */
    public void deleteItemVerses(int item_id, boolean with_internal, boolean with_external, boolean with_replication) throws Throwable {
    	if (with_internal || with_external) {
            String where = "item_id="+item_id;
    		if (!with_internal || !with_external) {
    			if (with_internal) {
            		where += " and is_internal = 1";
    			}
    			else if (with_external) {
            		where += " and is_internal = 0";
    			}
    		}
            if (with_replication) {
        		// record the deleted rows for sync
	        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
	            +" SELECT 'item_verse', id FROM item_verse"
	        	+" WHERE "+where
	        	+" and mod_dev_id<>0"
	            ;
	        	execSQL(query);
	        }
        	String query = "DELETE FROM item_verse WHERE "+where;
            execSQL(query);
    	}
    }

    /**
     * Renumbers the verses of every item, one item at a time.
     */
    public void reorderItemVerses() throws Throwable {
    	MyDataStore ds = getItems(false);
    	for (int nRow=0; nRow<ds.getRowCount(); nRow++) {
            int item_id = ds.getIntegerValueAt(nRow, "id");
            reorderItemVerses(item_id);
    	}
    }

    /**
     * Only external verses (is_internal 0) are renumbered 0, 1, 2 in book, chapter, verse order
     * with id breaking ties; internal verses keep their order_num. All caches are cleared
     * afterwards, including the item cache and every max-id cache.
     */
    public void reorderItemVerses(int item_id) throws Throwable {
        	String query = "SELECT id, order_num "
        	+" FROM item_verse"
        	+" WHERE item_id="+item_id
        	+" and is_internal = 0"
        	+" ORDER BY book, chapter, verse, id"
        	;
	        MyVector typeV = new MyVector()
	        .addAgain(1)
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);

        	int count = ds.getRowCount();
        	for (int nRow=0; nRow<count; nRow++) {
                int id = ds.getIntegerValueAt(nRow, 0);
                int order_num = ds.getIntegerValueAt(nRow, 1);
        		if (nRow != order_num) {
        	        query = "UPDATE item_verse SET order_num=" + nRow+" WHERE id = " + id;
        	        execSQL(query);
        		}
        	}
        	initCache();
    }

    public int getItemVerseMaxId() throws Throwable {
    	if (cacheItemVerseMaxId == -1) {
            String query = "SELECT max(id) FROM item_verse";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheItemVerseMaxId = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheItemVerseMaxId = 0;
	            }
	            else {
	            	cacheItemVerseMaxId = idInt.intValue();
	            }
            }
    	}
    	return cacheItemVerseMaxId;
    }

    public int getItemVerseNextId() throws Throwable {
    	int nextid = getItemVerseMaxId()+1;
    	cacheItemVerseMaxId = nextid;
    	return cacheItemVerseMaxId;
    }

    /**
     * Re-queries when a different item is asked for; an item without verses yields 0, so its first
     * verse gets 1 before any reorder.
     */
    public int getItemVerseMaxOrderNum(int item_id) throws Throwable {
    	if (item_id != cacheItemVerseItem_id || cacheItemVerseOrderNum == -1) {
            String query = "SELECT max(order_num) FROM item_verse WHERE item_id="+item_id;
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheItemVerseOrderNum = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheItemVerseOrderNum = 0;
	            }
	            else {
	            	cacheItemVerseOrderNum = idInt.intValue();
	            }
            }
            cacheItemVerseItem_id = item_id;
    	}
    	return cacheItemVerseOrderNum;
    }

    public MyDataStore getItemVerses(int item_id) throws Throwable {
    	return getItemVerses(item_id, -1, -1, -1, -1);
    }

    public MyDataStore getItemVerses(int item_id, int id) throws Throwable {
    	return getItemVerses(item_id, id, -1, -1, -1);
    }
    
    /**
     * A negative id, book, chapter or verse drops that filter; rows come back in order_num order.
     */
    public MyDataStore getItemVerses(int item_id, int id, int book, int chapter, int verse) throws Throwable {
        String query = "SELECT id, module_id, book, chapter, verse, verse_end, is_internal, modify_date, order_num, mod_up_id, mod_dev_id "
        +" FROM item_verse"
        +" WHERE item_id = " + item_id
        ;
        if (id >= 0) {
        	query += " and id=" + id;
        }
        if (book >= 0) {
        	query += " and book=" + book;
        }
        if (chapter >= 0) {
        	query += " and chapter=" + chapter;
        }
        if (verse >= 0) {
        	query += " and verse=" + verse;
        }
        MyVector typeV = new MyVector()
        .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
        .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
        .addAgain(1)
        .addAgain(5).addAgain(1)
        ;
        query = query + " ORDER BY order_num";
        MyDataStore ds = query(query, typeV);
        return ds;
	}
    
    /**
     * Returns the first matching verse id or -1. The loop re-checks the three values, so negative
     * arguments, which drop the SQL filters, only match rows that store those same values.
     */
    public int getItemVerseId(int item_id, int book, int chapter, int verse) throws Throwable {
    	MyDataStore ds = getItemVerses(item_id, -1, book, chapter, verse);
    	for (int i=0; i<ds.getRowCount(); i++) {
        	int id = ds.getIntegerValueAt(i, "id");
            int book2 = ds.getIntegerValueAt(i, "book");
            int chapter2 = ds.getIntegerValueAt(i, "chapter");
            int verse2 = ds.getIntegerValueAt(i, "verse");
            if (book2 == book && chapter2 == chapter && verse2 == verse) {
            	return id;
            }
    	}
    	
    	return -1;
	}
    
    /**
     * Returns the owning item of a verse link, or -1 when the link does not exist.
     */
    public int getItemVerseItemId(int id) throws Throwable {
        String query = "SELECT item_id"
        +" FROM item_verse"
        +" WHERE id="+id
        ;
        MyVector typeV = new MyVector()
        .addAgain(1)
        ;
        MyDataStore ds = query(query, typeV);
        if (ds.getRowCount() != 0) {
        	Integer idInt = (Integer)ds.getValueAt(0, 0);
        	if (idInt != null) {
        		return idInt.intValue();
        	}
        }
        
        return -1;
	}
    
    /**
     * Deletes one property definition; its item_property links are left in place.
     */
    public void deleteProperty(int property_id, boolean with_replication) throws Throwable {
        if (with_replication) {
        	// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'property', id FROM property"
        	+" WHERE id="+property_id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        String query = "DELETE FROM property WHERE id = " + property_id;
        execSQL(query);
    }

    /**
     * Same insert-or-update pattern as setItemVerse: new rows and rows given order_num 0 go after
     * the highest position, where an empty table yields 0 so the first property gets 1; on update
     * a negative order_num keeps the stored value. Returns the id written.
     */
    public int setProperty(int id, String name
		    , int highlight_type1, String highlight_value1
		    , int highlight_type2, String highlight_value2
	    , int order_num) throws Throwable {
        int old_id = id;
	    if (id <= 0) id = getPropertyNextId();
    	if (order_num == 0 || old_id <= 0) {
	        order_num = getPropertyMaxOrderNum() + 1;
	        cachePropertyOrderNum = order_num;
    	}
    	String modify_date = getModifyDateStr();

    	String query;
    	if (old_id <= 0) {
	        query = "INSERT INTO property (id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, modify_date, order_num";
	        query+= ", mod_up_id";
	        query+= ") VALUES";
	        query+=" ("
	            +id
	            +", "+quote(name)
	            +","+highlight_type1
	            +","+quote(highlight_value1)
	            +","+highlight_type2
	            +","+quote(highlight_value2)
	            +","+quote(modify_date)
	            +","+order_num
	        ;
	        query+= ", 0";
	        query += ")";
	        execSQL(query);
    	}
    	else {
    		query = "UPDATE property SET"
	        +" name=" + quote(name)
	        +","+" highlight_type1=" + highlight_type1
	        +","+" highlight_value1=" + quote(highlight_value1)
	        +","+" highlight_type2=" + highlight_type2
	        +","+" highlight_value2=" + quote(highlight_value2)
	        +","+" modify_date=" + quote(modify_date)
	        ;
    		if (order_num > 0) {
    	        query+= ","+" order_num=" + order_num;
    		}
	        query += ", mod_up_id=0";
	        query += " WHERE id = " + id;
	        execSQL(query);
    	}
        return id;
    }
        
	/**
	 * A negative property_id returns every property; results are sorted by name.
	 */
	public MyDataStore getProperty(int property_id) throws Throwable {
        	String query = "SELECT id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, modify_date, order_num, mod_up_id, mod_dev_id "
        	+" FROM property"
        	;
        	if (property_id >= 0) {
        		query+= "   WHERE id = " + property_id;
        	}
		    MyVector typeV = new MyVector()
		    .addAgain(1).addAgain(3)
		    .addAgain(1).addAgain(3)
		    .addAgain(1).addAgain(3)
		    .addAgain(1).addAgain(1)
		    .addAgain(5).addAgain(1)
		    ;
	        query = query + " ORDER BY name";
	        MyDataStore ds = query(query, typeV);
	        return ds;
	}
	
    /**
     * An empty table or null max becomes 0, so the first property order number is 1.
     */
    public int getPropertyMaxOrderNum() throws Throwable {
    	if (cachePropertyOrderNum == -1) {
            String query = "SELECT max(order_num) FROM property";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cachePropertyOrderNum = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cachePropertyOrderNum = 0;
	            }
	            else {
	            	cachePropertyOrderNum = idInt.intValue();
	            }
            }
    	}
    	return cachePropertyOrderNum;
    }

    public int getPropertyMaxId() throws Throwable {
    	if (cachePropertyMaxId == -1) {
            String query = "SELECT max(id) FROM property";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cachePropertyMaxId = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cachePropertyMaxId = 0;
	            }
	            else {
	            	cachePropertyMaxId = idInt.intValue();
	            }
            }
    	}
    	return cachePropertyMaxId;
    }

    public int getPropertyNextId() throws Throwable {
    	int nextid = getPropertyMaxId()+1;
    	cachePropertyMaxId = nextid;
    	return cachePropertyMaxId;
    }

	/**
	 * Deletes one stored file, logging it in sync_deleted first when replicated.
	 */
	public void deleteFile(int file_id, boolean with_replication) throws Throwable {
        if (with_replication) {
    		// record the deleted row for sync
        	String query = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) "
            +" SELECT 'file', id FROM file"
        	+" WHERE id="+file_id
        	+" and mod_dev_id<>0"
            ;
        	execSQL(query);
        }
        String query = "DELETE FROM file WHERE id = " + file_id;
        execSQL(query);
    }

    public void deleteUnusedFiles(boolean with_replication) throws Throwable {
    	// get all files from database
        MyDataStore ds = getFile(-1, "", false);
        // check whether each file is referenced in item content
    	for (int i=0; i<ds.getRowCount(); i++) {
    		int file_id = ds.getIntegerValueAt(i, "id");
    		String search = "\"myfile://"+file_id+"\"";
    		String query = "SELECT count(*) FROM item_content WHERE data like '%"+search+"%'";
            MyDataStore dsCount = query(query, new MyVector().addAgain(1));
            int count = 0;
            if (dsCount != null && dsCount.getRowCount() > 0) {
            	count = dsCount.getIntegerValueAt(0, 0);
            }
    		if (count == 0) {
    			// delete not used file
    			deleteFile(file_id, with_replication);
    		}
    	}
    }

    /**
     * An id of zero or less inserts with the next free file id, otherwise the row is overwritten.
     * The bytes are written as a SQLite hex blob literal x'...', and null content stores SQL NULL.
     */
    public int setFile(int id, String name, Date modify_date, String type, byte[] content) throws Throwable {
            int old_id=id;
        	if (id <= 0) id = getFileNextId();
        	String modify_dateStr = getModifyDateStr(modify_date);

        	String contentStr;
        	if (content == null) {
        		contentStr = "null";
        	}
        	else {
        		contentStr = "x'"+MyUtil.toHex(content)+"'";
        	}

        	String query;
        	if (old_id <= 0) {
		        query = "INSERT INTO file (id, name, modify_date, type, content";
		        query+= ", mod_up_id";
		        query+= ") VALUES";
		        query+=" ("
		            +id
		            +", "+quote(name)
		            +","+quote(modify_dateStr)
		            +","+quote(type)
		            +", "+contentStr
		        ;
		        query+= ", 0";
		        query += ")";
		        execSQL(query);
        	}
        	else {
		        query = "UPDATE file SET name=" + quote(name)
		        +", modify_date="+quote(modify_dateStr)
		        +", type="+quote(type)
	            +", content= "+contentStr
		        ;
                query+= ", mod_up_id=0";
		        query += " WHERE id = " + id;
		        execSQL(query);
        	}
        return id;
    }

    /**
     * A negative file_id and an empty name return every file; when both are given they are
     * combined with AND. With with_content the content column is selected last and its type code
     * appended last, keeping the type list aligned with the columns.
     */
    public MyDataStore getFile(int file_id, String where2, boolean with_content) throws Throwable {
    	String query = "SELECT id, name, modify_date, type, mod_up_id, mod_dev_id";
    	if (with_content) {
    		query += ", content";
    	}
    	query += " FROM file";
    	 String where = "";
         if (file_id >= 0) {
        	 where += " id = "+file_id;
         }
        if (!MyUtil.isEmpty(where2)) {
        	 if (!"".equals(where)) {
    	    	where += " and";
    		}
        	 where += " name = " + quote(where2);
        }
		 if (!"".equals(where)) {
		   	query += " WHERE "+where;
		 }
        MyVector typeV = new MyVector()
        .addAgain(1).addAgain(3).addAgain(3).addAgain(3)
        .addAgain(5).addAgain(1)
        ;
        if (with_content) {
        	typeV.add(Integer.valueOf(4));
        }
        query = query + " ORDER BY name";
        MyDataStore ds = query(query, typeV);
        return ds;
    }

    /**
     * An empty table or null max becomes 0, so the first file id is 1.
     */
    public int getFileMaxId() throws Throwable {
    	if (cacheFileMaxId == -1) {
            String query = "SELECT max(id) FROM file";
            MyVector typeV = new MyVector()
	        .addAgain(1)
	        ;
            MyDataStore ds = query(query, typeV);
            if (ds.getRowCount() == 0) {
            	cacheFileMaxId = 0;
            }
            else {
	            Integer idInt = (Integer)ds.getValueAt(0, 0);
	            if (idInt == null) {
	            	cacheFileMaxId = 0;
	            }
	            else {
	            	cacheFileMaxId = idInt.intValue();
	            }
            }
    	}
    	return cacheFileMaxId;
    }

    public int getFileNextId() throws Throwable {
    	int nextid = getFileMaxId()+1;
    	cacheFileMaxId = nextid;
    	return cacheFileMaxId;
    }

    /**
     * Shared by all instances, so each call to initFileContentPasswArray overwrites the same array
     * for every object.
     */
    private static byte[] fileContentPasswArray = null;
    
    /**
     * Loads the key bytes for this file id into the shared array, then passes the content and that
     * array to MyUtil.encrypt.
     */
    public void encryptFileContent(int file_id, byte[] content) {
    	initFileContentPasswArray(file_id);
    	MyUtil.encrypt(content, 0, -1, fileContentPasswArray, 0);
    }
    
    /**
     * Creates the fifteen-byte array once, then on every call writes two of its bytes from the
     * file id masked with two constants, so the array depends on the last file id used.
     */
    public void initFileContentPasswArray(int file_id) {
    	if (fileContentPasswArray == null) {
    		fileContentPasswArray = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    	}
    	// mix the file id into the key
    	fileContentPasswArray[1] = (byte) (file_id & 0x5b);
    	fileContentPasswArray[5] = (byte) (file_id & 0x82);
    }

    /**
     * Builds every table and index from getTableDefs, stores the optional type, name and extra
     * parameters, and records the structure version, all inside one exclusive transaction. Any
     * failure rolls the transaction back and rethrows, so no partly built schema is committed.
     */
    public void createDb(String item_type, String db_name, MyHashMap dbParamHashMap) throws Throwable {
        try {
	        MyVector tableDefsV = getTableDefs();
	
	        beginTransaction();
	    	for (int i=0; i<tableDefsV.size(); i++) {
	    		MyDbSQLTable tableDef = (MyDbSQLTable)tableDefsV.get(i);
		    	MyVector strCreateV = tableDef.getCreateTableRuns();
		    	for (int j=0; j<strCreateV.size(); j++) {
		            String query = (String)strCreateV.get(j);
		            execSQL(query);
		    	}
	    	}
	
	        if (item_type != null) addDbParam("DICT_TYPE", item_type);
	        if (db_name != null) addDbParam("MODULE_NAME", db_name);
	
	        initStruVersion();
	        String struVersion = getDefStruVersion();
	        addDbParam("STRU_VERSION", struVersion);
	
	        if (dbParamHashMap != null) {
	        	Iterator entries = dbParamHashMap.entrySet().iterator();
	        	while (entries.hasNext()) {
	        	    Map.Entry entry = (Map.Entry)entries.next();
	                String key = (String)entry.getKey();
	                String value = (String)entry.getValue();
	                addDbParam(key, value);
	        	}
	        }
	        commitTransaction();
        }
        catch (Throwable t) {
        	rollbackTransaction();
        	throw t;
        }
	}
    
    /**
     * Counts matching entries of type table in sqlite_master; a null count is treated as zero.
     */
    public boolean isTableExist(String tableName) throws Throwable {
    	boolean isExist;
	    isExist = false;
    	String query = "SELECT count(*) FROM sqlite_master WHERE type='table' and name="+quote(tableName);
	    MyVector typeV = new MyVector()
		    .addAgain(1)
		    ;
	    MyDataStore ds = query(query, typeV);
	    if (ds.getRowCount() != 0) {
	    	Integer idInt = (Integer)ds.getValueAt(0, 0);
	    	if (idInt == null) idInt = new Integer(0);
	    	if (idInt.intValue() != 0) isExist = true;
	    }
		return isExist;
    }
    
    /**
     * Returns the statements needed to bring an existing table to its definition, or an empty list
     * when column count and names match. Only names are compared, in position and ignoring case,
     * so a type change alone does not trigger a rebuild, while reordered columns do. A rebuild
     * creates Temp_<name>0, copies the columns from getColumnNames, drops the old table, renames
     * the copy and recreates the indexes.
     */
    public MyVector getUpdateTableRuns(MyDbSQLTable newTableDef) throws Throwable {
    	MyVector retV = new MyVector();

        // The current layout is read from the live database so it can be compared column by
        // column.
        MyDbSQLTable oldTableDef = new MyDbSQLTable(newTableDef.tableName);
    	oldTableDef.fillTableNameFromDb(this);
    	
    	// the table must be rebuilt when its columns differ from the definition
    	boolean changedStruct = false;
    	if (!changedStruct) {
    		if (newTableDef.columnV.size() != oldTableDef.columnV.size()) changedStruct = true;
    	}
    	if (!changedStruct) {
    		for (int i=0; i<newTableDef.columnV.size(); i++) {
    	    	MyVector columnDefV = (MyVector)newTableDef.columnV.get(i);
    			String field_name = (String)columnDefV.get(0);
    	    	MyVector columnDefV2 = (MyVector)oldTableDef.columnV.get(i);
    			String field_name2 = (String)columnDefV2.get(0);
    			if (!field_name.equalsIgnoreCase(field_name2)) {
    				changedStruct = true;
    				break;
    			}
    		}
    	}
    	
    	if (changedStruct) {
    		String newTableName = newTableDef.tableName;
    		// For the table item this gives Temp_item0.
    		String oldTableName = "Temp_"+newTableDef.tableName+"0";
    		
    		// create Temp table
    		if (isTableExist(oldTableName)) {
    			// drop
            	newTableDef.tableName = oldTableName;
		    	// The definition's tableName is switched to generate SQL for the temporary name
		    	// and restored right after; skipping the restore would leave the definition
		    	// pointing at the temporary table.
		    	String dropStr = newTableDef.getDropTable();
		    	retV.add(dropStr);
		    	newTableDef.tableName = newTableName;
    		}
        	// replace tableName (temporary with "Temp_" prefix)
        	newTableDef.tableName = oldTableName;
	    	String createStr = newTableDef.getCreateTable();
	    	retV.add(createStr);
        	newTableDef.tableName = newTableName;

	    	// fill Temp table with old data
    		String fieldNames = newTableDef.getColumnNames(oldTableDef);
    		if (!MyUtil.isEmpty(fieldNames)) {
	    		String insertV = "INSERT INTO "+oldTableName+"("+fieldNames+") " +
					" SELECT "+fieldNames+" FROM "+newTableName;
	    		retV.add(insertV);
    		}

    		// drop old table
	    	retV.add(newTableDef.getDropTable());

        	// rename Temp table with original name
	    	retV.add("ALTER TABLE "+oldTableName+" RENAME TO "+newTableName);

        	// create index
	    	for (int i=0; i<newTableDef.indexV.size(); i++) {
	    		String indexInit = newTableDef.getCreateIndex(i);
	    		retV.add(indexInit);
	    	}
    	}
    	
    	return retV;
    }
    
    /**
     * Upgrades the schema when dbparameter is missing or the stored structure version differs from
     * getDefStruVersion. Inside one exclusive transaction, missing tables are created and existing
     * ones get the statements from getUpdateTableRuns; the new version is stored before commit,
     * and any failure rolls back and rethrows.
     */
    public void updateDb() throws Throwable {
		boolean needUpdate;

		needUpdate=false;

		if (!isTableExist("dbparameter")) {
			needUpdate=true;
		}

		if (!needUpdate) {
	    	String struVersion = getStruVersion();
	    	boolean cur = getDefStruVersion().equals(struVersion);
	    	if (!cur) {
	        	needUpdate=true;
	    	}
		}

		try {
			if (needUpdate) {
		        MyVector tableDefsV = getTableDefs();
	
		        beginTransaction();
		    	for (int i=0; i<tableDefsV.size(); i++) {
		    		MyDbSQLTable tableDef = (MyDbSQLTable)tableDefsV.get(i);
		    		if (!isTableExist(tableDef.tableName)) {
			    		MyVector strCreateV = tableDef.getCreateTableRuns();
			    		for (int j=0; j<strCreateV.size(); j++) {
			    			String query = (String)strCreateV.get(j);
			    			execSQL(query);
			    		}
		    		}
		    		else {
			    		MyVector strCreateV = getUpdateTableRuns(tableDef);
			    		for (int j=0; j<strCreateV.size(); j++) {
			    			String query = (String)strCreateV.get(j);
			    			execSQL(query);
			    		}
		    		}
		    	}
		    	
		    	initStruVersion();
		    	String struVersion = getDefStruVersion();
		    	addDbParam("STRU_VERSION", struVersion);
		        commitTransaction();
			}
		} catch (Throwable e) {
			rollbackTransaction();
			throw e;
		}
    }
    
    /**
     * Stamps rows with the current time in the installation's date-time format.
     */
    public static String getModifyDateStr() {
		Date date = new Date();
    	return getModifyDateStr(date);
    }
    
    public static String getModifyDateStr(Date date) {
		SimpleDateFormat formatter=MyUtil.getInstallDateTimeFormatter();
		String dateStr = formatter.format(date);
    	return dateStr;
    }
    
    /**
     * Inverse of getModifyDateStr; throws ParseException for text not in that format.
     */
    public static Date getModifyDate(String dateStr) throws ParseException {
		SimpleDateFormat formatter=MyUtil.getInstallDateTimeFormatter();
        Date date = formatter.parse(dateStr); 
        return date;
    }
    
    public MyCon getMyCon() {
    	return(myCon);
    }

    /**
     * Defines the full schema used by createDb and updateDb. Column order matters, because
     * getUpdateTableRuns compares columns by position and any difference rebuilds the table. Every
     * table except dbparameter and sync_deleted has mod_up_id and mod_dev_id NOT NULL with default
     * 0, which the sync_deleted copies filter on.
     */
    public MyVector getTableDefs() {
    	MyDbSQLTable table;

    	MyVector tableV = new MyVector();

    	table = new MyDbSQLTable("dbparameter");
    	table.addDef("name", "VARCHAR", "NOT NULL");
    	table.addDef("value", "VARCHAR");
    	// This unique index on name is what lets addDbParam replace an existing value instead of
    	// adding a duplicate.
    	table.addIndex("UNIQUE INDEX", "IX_parameter_1", new MyVector().addAgain("name"));
        tableV.add(table);

    	table = new MyDbSQLTable("file");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("name", "VARCHAR");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("type", "VARCHAR");
        table.addDef("content", "BLOB");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_file_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_file_2", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);
        
    	table = new MyDbSQLTable("item");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("name", "TEXT");
        table.addDef("order_num", "INTEGER");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_item_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_item_2", new MyVector().addAgain("order_num"));
        table.addIndex("INDEX", "IX_item_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);
        
        table = new MyDbSQLTable("item_content");
        table.addDef("item_id", "INTEGER", "NOT NULL");
        table.addDef("data", "TEXT");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_item_content_1", new MyVector().addAgain("item_id"));
        table.addIndex("INDEX", "IX_item_content_2", new MyVector().addAgain("mod_up_id")); 
        tableV.add(table);
        
        table = new MyDbSQLTable("item_highlight");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("item_id", "INTEGER");
        table.addDef("module_id", "INTEGER");
        table.addDef("module_item_id", "INTEGER");
        table.addDef("pos", "INTEGER");
        table.addDef("pos_end", "INTEGER");
        table.addDef("highlight_type", "INTEGER");
        table.addDef("highlight_value", "TEXT");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_highlight_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_highlight_2", new MyVector().addAgain("module_id").addAgain("module_item_id"));
        table.addIndex("INDEX", "IX_highlight_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);
        
        table = new MyDbSQLTable("item_property");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("item_id", "INTEGER");
        table.addDef("property_id", "INTEGER");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_item_property_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_item_property_2", new MyVector().addAgain("item_id"));
        table.addIndex("INDEX", "IX_item_property_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);
        
        table = new MyDbSQLTable("item_verse");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("item_id", "INTEGER");
        table.addDef("module_id", "INTEGER");
        table.addDef("book", "INTEGER");
        table.addDef("chapter", "INTEGER");
        table.addDef("verse", "INTEGER");
        table.addDef("verse_end", "INTEGER");
        table.addDef("is_internal", "INTEGER");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("order_num", "INTEGER");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_item_verse_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_item_verse_2", new MyVector().addAgain("item_id"));
        table.addIndex("INDEX", "IX_item_verse_3", new MyVector().addAgain("book").addAgain("chapter").addAgain("verse"));
        table.addIndex("INDEX", "IX_item_verse_4", new MyVector().addAgain("module_id"));
        table.addIndex("INDEX", "IX_item_verse_5", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("commentary");
        table.addDef("item_id", "INTEGER");
        table.addDef("book", "INTEGER");
        table.addDef("chapter", "INTEGER");
        table.addDef("verse", "INTEGER");
        table.addDef("verse_end", "INTEGER");
        table.addDef("word", "INTEGER");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        // Unique on item_id, so setCommentary replaces an item's commentary instead of adding a
        // second row.
        table.addIndex("UNIQUE INDEX", "IX_commentary_1", new MyVector().addAgain("item_id"));
        table.addIndex("INDEX", "IX_commentary_2", new MyVector().addAgain("book").addAgain("chapter").addAgain("verse"));
        table.addIndex("INDEX", "IX_commentary_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("module");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("module_type", "TEXT");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_highlight_module_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_highlight_module_2", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("property");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("name", "VARCHAR");
        table.addDef("highlight_type1", "INTEGER");
        table.addDef("highlight_value1", "TEXT");
        table.addDef("highlight_type2", "INTEGER");
        table.addDef("highlight_value2", "TEXT");
        table.addDef("internal_category_type", "INTEGER");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("order_num", "INTEGER");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_category_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_category_2", new MyVector().addAgain("name"));
        table.addIndex("INDEX", "IX_category_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);
        
        table = new MyDbSQLTable("sync_deleted");
        table.addDef("table_name", "VARCHAR", "NOT NULL");
        table.addDef("table_unique_code", "VARCHAR", "NOT NULL");
        // Unique on the pair, so logging the same deleted row twice with INSERT OR REPLACE keeps a
        // single entry.
        table.addIndex("UNIQUE INDEX", "IX_sync_deleted_1", new MyVector().addAgain("table_name").addAgain("table_unique_code"));
        tableV.add(table);
        
        return tableV;
    }

    /**
     * Compared by updateDb with the version stored in the database; changing this value makes the
     * next open re-check and rebuild tables.
     */
    public String getDefStruVersion() {
    	return "1.2";
    }

	
}
