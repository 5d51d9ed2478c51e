/*
 * Holds a table of rows plus per-column metadata. Rows live in memory in rowDatas until
 * dataStoreToFile or merge switches to a file-backed MyDataStoreFile; from then on every row
 * method delegates to that file store. Column metadata sits in parallel vectors indexed by column
 * number, and addColumn and removeColumn keep these in step with the in-memory rows. Values are
 * read through getValueAt, which lets registered listeners supply a value first. The typed getters
 * then convert the raw cell with the static convertTo helpers, and columns can be addressed by
 * number or by a name matched exactly before case-insensitively.
 */
package com.torvinia.dehu.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

public class MyDataStoreBase {
	public String sqlStr;
	public String curCatalogName = ""; // current catalog name
	protected String schemaName = null;
	protected String tableName = ""; // one tablename
	/**
	 * Parallel per-column vectors: element i of each describes column i, so every change to the
	 * column set must add, insert or remove at the same index in all of them. Only headers, names,
	 * classes and row identifiers are set by setColInfo; the rest stay null until
	 * makeVectorsIfNull runs.
	 */
	protected MyVector colHeaders;
    protected MyVector colNames, colSqlNames;
    protected MyVector colClasses;
    protected MyVector colDbTypes;
    protected MyVector colDisplaySizes;
    protected MyVector colRowIdentifier;
    protected MyVector colDbTypeNames;
    protected MyVector colPrecisions;
    protected MyVector colScales;
    protected MyVector colNullables;
    protected MyVector colAutoIncrements;

	/**
	 * Used by getColumnCount, isValidColumn and the copy methods. It can be set below the header
	 * count to hide trailing columns, but setColumnCount() and addColumn reset it to the full
	 * header count.
	 */
	protected int visibleColumnCount=0;
	public boolean isNeverEditable = false;
	public boolean isSortable = false;
	public boolean isStopRetrieve = false;
	/**
	 * While null, rows live in rowDatas; once set, row reads, writes, inserts, removals and sorts
	 * go through this file store instead.
	 */
	public MyDataStoreFile dataStoreFile = null;
	public String charsetName = null; // e.g. UTF-8

	public boolean isSharedUse = false;
	
    /**
     * Backs setProperty and getProperty.
     */
    public HashMap tagHashMap = new HashMap();
    
    /**
     * Created on first add; getValueAt asks these listeners in list order.
     */
    public MyVector myListeners=null;
    public void addMyDataStoreListener(MyDataStoreListener ml){
    	if(myListeners==null){
    		myListeners=new MyVector();
    	}
    	myListeners.add(ml);
    }
    public void removeMyDataStoreListener(MyDataStoreListener ml){
    	// Creating an empty vector here means removal on a store that never had listeners does not
    	// fail on a null list.
    	if(myListeners==null){
    		myListeners=new MyVector();
    	}
    	myListeners.remove(ml);
    }
    public void removeAllMyDataStoreListener(){
    	if(myListeners!=null){
	    	// Walks backwards because each removal shifts later elements left, and a forward index
	    	// would skip every other listener.
	    	for(int i=myListeners.size()-1;i>=0;i--){
	    		MyDataStoreListener ml=(MyDataStoreListener)myListeners.elementAt(i);
	    		removeMyDataStoreListener(ml);
	    	}
    	}
    }
    
	///////////////////////////////////////////////
    public MyVector rowDatas;
    protected int initRowDatasSize=20;
    /**
     * The three vectors are stored as given, and the visible column count starts equal to the
     * header count.
     */
    public MyDataStoreBase(MyVector mcolHeaders, MyVector mcolNames, MyVector mcolClasses)  {
        setColInfo(mcolHeaders, mcolNames, mcolClasses);
        rowDatas = new MyVector();
        setColumnCount();
    }
    /**
     * Starts with no columns and no rows; addColumn then builds the remaining metadata vectors on
     * first use.
     */
    public MyDataStoreBase() {
    	this(new MyVector(), new MyVector(), new MyVector());
    }

    public void setColInfo(MyVector mcolHeaders, MyVector mcolNames, MyVector mcolClasses) {
    	colHeaders = mcolHeaders;
    	colNames = mcolNames;
    	colClasses = mcolClasses;
    	// The header vector alone decides how many row-identifier flags are made, each true, so
    	// names and classes are expected to have the same length.
    	int numColumnCount = colHeaders.size();
    	colRowIdentifier = new MyVector();
    	for(int i=0; i<numColumnCount; i++) {
    		colRowIdentifier.addElement(new Boolean(true));
    	}
    }

    public void setRSData(MyVector v) {
    	// Replaces the row list as given; each row should hold one element per column.
    	rowDatas = v;
    }

    public Object getExpression(String extraNameCharacters, String expStr, int nRow) throws Throwable {
    	// Forces file-backed mode with a 100-row cache because the expression is evaluated by the
    	// file store; afterwards the in-memory row list is empty.
    	dataStoreToFile(100);
    	Object expression;
    	if(dataStoreFile!=null) {
    		// The file store is given its parent so it can reach this store while evaluating.
    		dataStoreFile.parentDataStore = this;
    		expression = dataStoreFile.getExpression(extraNameCharacters, expStr, nRow);
    	} else {
    		expression = null;
    	}
    	return expression;
    }

    /**
     * A new, empty temporary file whose name starts with eleje; returns its path.
     */
    public static String getUniqueFileName(String eleje) throws IOException {
    	// createTempFile creates the empty file on disk, which keeps the name unique; a prefix
    	// shorter than three characters makes it throw IllegalArgumentException.
    	return File.createTempFile(eleje, ".tmp").getAbsolutePath();
    }

    // moves the in-memory rows into a file backed store
    public void dataStoreToFile(int memorySaveCashRow) throws SQLException, IOException {
    	// Only the first call converts; later calls do nothing, even when a different cache size
    	// is passed.
    	if(dataStoreFile==null) {
    		dataStoreFile = new MyDataStoreFile(MyDataStore.getUniqueFileName("temp"));
    		dataStoreFile.setMaxCacheRow(memorySaveCashRow);
    		int xsize=rowDatas.size();
    		for(int i=0; i<xsize; i++) {
    			MyVector v=(MyVector)rowDatas.elementAt(i);
    			// Rows are copied in order, so each keeps its index in the file store.
    			dataStoreFile.addRowWithThrows(v);
    		}
    		// Clearing the list leaves the file store as the only copy of the rows.
    		rowDatas.removeAllElements();
    	}
    }

    public static boolean isVectorTooBig(MyVector v) {
    	boolean tooBig=false;
    	int xsize=v.size();
    	for(int i=0; i<xsize; i++) {
    		Object obj=v.elementAt(i);
    		// Only String elements count, and nulls and other types are ignored; a string of
    		// exactly 2000 characters is not too big, while 2001 is.
    		if(obj instanceof String && ((String)obj).length()>2000) {
    			tooBig=true;
    			break;
    		}
    	}
    	return tooBig;
    }
	
	//////////////////////////////////////////////////
	// col info /////////////////////////////////////////
	//////////////////////////////////////////////////
    public void setColumnCount(int count) {
        visibleColumnCount = count;
    }

    public void setColumnCount() {
        // Resets any hidden-column setting made with setColumnCount(int).
        visibleColumnCount = colHeaders.size();
    }
    
    public String getWholeColumnAsString(int nCol){
    	StringBuilder sb=new StringBuilder(1000);
    	for(int i=0;i<getRowCount();i++){
    		// Each cell is cast to String, so a non-string value throws ClassCastException, and a
    		// null cell is appended as the text "null". For cells "ab", null, "c" the result is
    		// "abnullc".
    		String segeds=(String)getValueAt(i,nCol);
    		sb.append(segeds);
    	}
    	return sb.toString();
    }
    
	//////////////////////////////////////////////////
	// rows /////////////////////////////////////////
	//////////////////////////////////////////////////
	
	public synchronized MyVector getFullRow(int nRow) {
		MyVector v;
		// Reads from memory or from the file store depending on the active mode; an out-of-range
		// index fails in the underlying store.
		if(dataStoreFile==null){
			v = (MyVector)rowDatas.elementAt(nRow);
		} else {
			v = dataStoreFile.getRow(nRow);
		}
		return v;
	}

	public synchronized MyVector getFullRowWithNull() {
		MyVector v = new MyVector();
		// Length follows the header count, not the visible column count.
		for (int i=0; i<getHeaderColumnCount(); i++) {
			v.add(null);
		}
		return v;
	}
	
	public void setFullRow(MyVector v, int nRow) {
		// Same store switch as getFullRow; the given vector replaces the row at that index.
		if(dataStoreFile==null) rowDatas.setElementAt(v, nRow);
		else dataStoreFile.setRow(v, nRow);
	}

	/////////////////////////////////////////////////
	/////////sort/////////////////////////
	/////////////////////////////////////////////////
	public void sort(String sortName, boolean ignoreCase) {
		// A name matching no column gives -1, which is passed on to the sort unchanged.
		int nCol=getColumnNumber(sortName);
		sort(nCol, ignoreCase);
	}
	
	public void sort(int nCol, boolean ignoreCase) {
		MyVector nCols=new MyVector();
		nCols.addElement(new Integer(nCol));
		sortNumColV(nCols, ignoreCase);
	}
	public void sortColNameV(MyVector colNames, boolean ignoreCase) {
    	MyVector nCols=new MyVector(colNames.size());
    	for(int i=0; i<colNames.size(); i++) {
    		int nCol=getColumnNumber((String)colNames.get(i));
    		nCols.addElement(new Integer(nCol));
    	}
    	// -1 as the old row means no row position is tracked, and no stop interface is supplied.
    	sort(nCols, -1, ignoreCase, null);
	}	
	
	public void sortNumColV(MyVector nCols, boolean ignoreCase) {
		sort(nCols, -1, ignoreCase, null);
	}
	
	/**
	 * Rows are ordered by the listed columns in turn, in memory or in the file store; whatever
	 * index MyUtil returns for oldRow is handed back unchanged.
	 */
	public int sort(MyVector nCols, int oldRow, boolean ignoreCase, MyStopInterface stopInterface) {
		int newRow;
		if(dataStoreFile==null) newRow = MyUtil.sortVectorTwoDimension(rowDatas, nCols, oldRow, ignoreCase, null, stopInterface);
		else newRow = MyUtil.sortFileTwoDimension(dataStoreFile, nCols, oldRow, ignoreCase, null, stopInterface);
		return newRow;
	}

	/**
	 * Expects every metadata vector to exist already. Unlike addColumn, it leaves
	 * visibleColumnCount alone, so the new column lies past the visible count and getColumnCount
	 * does not include it.
	 */
	public void addInvisibleColumnHeader(String header, String name, Class clazz, Object defColValue) {
		colHeaders.addElement(header);
        colNames.addElement(name);
        colSqlNames.addElement("");
        colClasses.addElement(clazz);
        colRowIdentifier.addElement(new Boolean(true));
        colDbTypes.addElement(new Integer(Types.NULL));
        colDisplaySizes.addElement(new Integer(0));
        colDbTypeNames.addElement("");
        colPrecisions.addElement(new Integer(0));
        colScales.addElement(new Integer(0));
        colNullables.addElement(new Boolean(false));
        colAutoIncrements.addElement(new Boolean(false));
        
        int xsize=rowDatas.size();
		for (int i=0; i<xsize; i++) {
			MyVector curRow =(MyVector)rowDatas.elementAt(i);
			// Each in-memory row gets the caller's default value, keeping rows as long as the
			// column vectors.
			curRow.addElement(defColValue);
		} 
	}
	
	public void makeVectorsIfNull() {
		// Each vector is checked on its own, so a partly built set is completed without replacing
		// vectors that already exist.
		if (colHeaders == null)
			colHeaders = new MyVector();
        if (colNames == null)
            colNames = new MyVector();
        if (colSqlNames == null)
            colSqlNames = new MyVector();
        if (colClasses == null)
            colClasses = new MyVector();
        if (colDbTypes == null)
            colDbTypes = new MyVector();
        if (colDisplaySizes == null)
            colDisplaySizes = new MyVector();
        if (colRowIdentifier == null)
            colRowIdentifier = new MyVector();
        if (colDbTypeNames == null)
            colDbTypeNames = new MyVector();
        if (colPrecisions == null)
            colPrecisions = new MyVector();
        if (colScales == null)
            colScales = new MyVector();
        if (colNullables == null)
            colNullables = new MyVector();
        if (colAutoIncrements == null)
            colAutoIncrements = new MyVector();
	}
	
    public void addColumn(String colName, Class colClass){
		addColumn(colName,colName,colClass,new Integer(0), new Integer(0));    	
    }
    public void addColumn(String colHeader, String colName, Class colClass){
    	addColumn(colHeader,colName,colClass,new Integer(0), new Integer(0));
    }
    public void addColumn(String colHeader, String colName, 
                          Class colClass, Integer colDbType, Integer colDisplaySize) {
    	addColumn(colHeader,colName,colClass,colDbType,colDisplaySize,-1);
   }
   
    public void addColumn(String colHeader, String colName, 
                          Class colClass, Integer colDbType, Integer colDisplaySize, int insertPos) {
        // Needed because the constructors leave SQL names, types, sizes and the other metadata
        // vectors null.
        makeVectorsIfNull();

        // -1 appends at the end. Any other value inserts at that index in every vector, shifts
        // later columns right, and must lie between 0 and the current column count.
        if(insertPos==-1){
			colHeaders.addElement(colHeader);
	        colNames.addElement(colName);
	        colSqlNames.addElement("");
	        colClasses.addElement(colClass);
	        colDbTypes.addElement(colDbType);
	        colDisplaySizes.addElement(colDisplaySize);
	        colDbTypeNames.addElement("");
	        colPrecisions.addElement(new Integer(0));
	        colScales.addElement(new Integer(0));
	        colNullables.addElement(new Boolean(false));
	        colAutoIncrements.addElement(new Boolean(false));
	        // Columns added this way are not flagged as row identifiers, unlike those set up by
	        // setColInfo.
	        colRowIdentifier.addElement(new Boolean(false));
        } else {
			colHeaders.insertElementAt(colHeader, insertPos);
	        colNames.insertElementAt(colName, insertPos);
	        colSqlNames.insertElementAt("", insertPos);
	        colClasses.insertElementAt(colClass, insertPos);
	        colDbTypes.insertElementAt(colDbType, insertPos);
	        colDisplaySizes.insertElementAt(colDisplaySize, insertPos);
	        colDbTypeNames.insertElementAt("", insertPos);
	        colPrecisions.insertElementAt(new Integer(0), insertPos);
	        colScales.insertElementAt(new Integer(0), insertPos);
	        colNullables.insertElementAt(new Boolean(false), insertPos);
	        colAutoIncrements.insertElementAt(new Boolean(false), insertPos);
	        colRowIdentifier.insertElementAt(new Boolean(false), insertPos);
        }
        
        // for all processed rows
        int xsize=rowDatas.size();
		for (int i=0; i<xsize; i++) {
			MyVector curRow =(MyVector)rowDatas.elementAt(i);
			// Every in-memory row gets a null cell at the same position, so cells stay aligned
			// with the metadata.
			if(insertPos==-1) curRow.addElement(null);
			else curRow.insertElementAt(null, insertPos);
		} 
        // The visible count becomes the full header count: with 5 headers of which 3 were visible,
        // adding a column leaves 6 visible.
        setColumnCount();
    }

    public void removeColumn(String strCol) {
    	// An unknown name is ignored rather than throwing.
    	int nCol=this.getColumnNumber(strCol);
    	if(nCol != -1){
    		removeColumn(nCol);
    	}
    }
    
    public void removeColumn(int nCol) {
    	if(nCol != -1){
    		colHeaders.removeElementAt(nCol);
            colNames.removeElementAt(nCol);
            colSqlNames.removeElementAt(nCol);
            colClasses.removeElementAt(nCol);
            colRowIdentifier.removeElementAt(nCol);
            colDbTypes.removeElementAt(nCol);
            colDisplaySizes.removeElementAt(nCol);
            colDbTypeNames.removeElementAt(nCol);
            colPrecisions.removeElementAt(nCol);
            colScales.removeElementAt(nCol);
            colNullables.removeElementAt(nCol);
            colAutoIncrements.removeElementAt(nCol);
            // The visible count drops by one whichever column is removed.
            visibleColumnCount--;
	        for(int i=0;i<rowDatas.size();i++){
	        	MyVector curRow=(MyVector)rowDatas.elementAt(i);
	        	// Cells are removed at the same index, so each in-memory row stays aligned with
	        	// the remaining columns.
	        	curRow.removeElementAt(nCol);
	        }
	                
    	}
    }
	
	//////////////////////////////////////////////////
	// set  /////////////////////////////////////////
	//////////////////////////////////////////////////
	
	public MyVector getClonedRow(int nRow) {
		MyVector vissza;
		// An out-of-range index, including -1, yields a new default row instead of throwing.
		if(nRow>=0 && nRow<getRowCount()) {
			MyVector v=getFullRow(nRow);
			vissza = (MyVector)v.clone();
		} else {
			vissza = getNewRow();
		}
		return vissza;
	}

	public MyVector getNewRow() {
        // Length follows colNames, and each cell gets its class default: classes String, Integer
        // and Double give "", 0 and "".
        int xsize=colNames.size();
        MyVector newRow = new MyVector(xsize);
        for (int i=0;i<xsize;i++) {
        	Object seged = columnDefaultValueFromClass((Class)colClasses.elementAt(i));
        	newRow.addElement(seged);
        }
        return newRow;
	}
	
	public MyVector getNewRowWithNulls() {
        int xsize=colNames.size();
        MyVector newRow = new MyVector(xsize);
        for (int i=0;i<xsize;i++) {
        	newRow.addElement(null);
        }
        return newRow;
	}
	
	public int addRow() {
		MyVector newRow = getNewRow();
		return addRow(newRow);
	}
	
	/**
	 * Cells start as null rather than class defaults.
	 */
	public int addRowWithNulls() {
		MyVector newRow = getNewRowWithNulls();
		return addRow(newRow);
	}
	
	public int addRow(MyVector newRow) {
		if(dataStoreFile==null){
			rowDatas.addElement(newRow);
		} else {
			dataStoreFile.addRow(newRow);
		}
		// Evaluated after the add, so it is the new last index in either store; with 4 rows before
		// the call it returns 4.
		return getRowCount()-1;
	}
	
	public void insertRow(int nRow) {
		MyVector newRow = getNewRow();
		insertRow(newRow, nRow);
	}
	
	public void insertRowWithNulls(int nRow) {
		MyVector newRow = getNewRowWithNulls();
		insertRow(newRow, nRow);
	}
	public void insertRow(MyVector newRow, int nRow) {
		if(dataStoreFile==null){
			// nRow may equal the row count to append; rows at and after nRow shift down by one.
			rowDatas.insertElementAt(newRow, nRow);
		} else {
			dataStoreFile.insertRow(newRow, nRow);
		}
	}
	
	public void setRow(MyVector newRow, int nRow) {
		if(dataStoreFile==null){
			rowDatas.setElementAt(newRow, nRow);
		} else {
			dataStoreFile.setRow(newRow, nRow);
		}
	}	
	
	public void removeRow(int nRow) {
		if(dataStoreFile==null){
			rowDatas.removeElementAt(nRow);
		} else {
			dataStoreFile.removeRow(nRow);
		}
	}
	
	public void removeAllRows() {
		if(dataStoreFile==null){
			// A null row list is tolerated here, and nothing happens.
			if(rowDatas!=null)
				rowDatas.removeAllElements();
		} else {
			dataStoreFile.removeAllRows();
		}
	}

	public static final Object columnDefaultValueFromClass(Class xclass) {
		// Only four classes get a typed default; every other class, such as Double, Long or Date,
		// gets an empty string.
		return (xclass == String.class) ? ""									  :
			       (xclass == Integer.class) ? new Integer(0)						  :
			       (xclass == Boolean.class) ? new Boolean(false) 					  :
			       (xclass == MyVector.class) ? new MyVector() : "";
	}
	
	public int getColumnCount() {
		// Returns 0 when there is no header vector, and otherwise the visible count, which may be
		// less than the header count.
		return colHeaders == null ? 0 : visibleColumnCount;
	}
	
	public int getHeaderColumnCount() {
		return colHeaders == null ? 0 : colHeaders.size();
	}
	
    public String getColumnHeader(String strCol) {
    	// An unknown name gives -1, and elementAt(-1) then throws.
    	int nCol = getColumnNumber(strCol);
    	return getColumnHeader(nCol);
    }	
    
	public String getColumnHeader(int nCol) {
		Object o = colHeaders.elementAt(nCol);
		return (String)o;
	}	
	
	public MyVector getColumnHeaders() {
		return colHeaders;
	}
	
	public void setColumnHeader(String value, int nCol){
		colHeaders.setElementAt(value,nCol);
	}
	
	public void setColumnHeaders(MyVector v){
		colHeaders = v;
	}
	
	public String getColumnName(int nCol) {
		return (String)colNames.elementAt(nCol);
    }
	public MyVector getColumnNames() { return colNames; }
	
	public void setColumnName(String value, int nCol){
		colNames.setElementAt(value,nCol);
	}
	
	public void setColumnNames(MyVector names){
		colNames = names;
	}

	public int getColumnDbType(int nCol) {        
		return ((Integer)colDbTypes.elementAt(nCol)).intValue();
    }
    public MyVector getColumnDbTypes() { return colDbTypes; }
	
	public void setColumnDbType(Integer value, int nCol){
		colDbTypes.setElementAt(value,nCol);
	}
	
	public void setColumnDbTypes(MyVector dbTypes){
		colDbTypes = dbTypes;
	}
	
	public String getColumnDbTypeName(int nCol) {        
		return (String)colDbTypeNames.elementAt(nCol);
    }
	
	public MyVector getColumnDbTypeNames() {
		return colDbTypeNames;
	}
	
	public void setColumnDbTypeName(String value, int nCol){
		colDbTypeNames.setElementAt(value,nCol);
	}
	
	public void setColumnDbTypeNames(MyVector dbTypeNames){
		colDbTypeNames = dbTypeNames;
	}
	
   public int getColumnPrecision(int nCol) {
	   return ((Integer)colPrecisions.elementAt(nCol)).intValue();
    }
	
	public MyVector getColumnPrecisions() {
		return colPrecisions;
	}
	
	public void setColumnPrecision(Integer value, int nCol){
		colPrecisions.setElementAt(value,nCol);
	}
	
	public void setColumnPrecisions(MyVector v){
		colPrecisions = v;
	}	

   public int getColumnScale(int nCol) {
        return ((Integer)colScales.elementAt(nCol)).intValue();
    }
	
	public MyVector getColumnScales() {
		return colScales;
	}
	
	public void setColumnScale(Integer value, int nCol){
		colScales.setElementAt(value,nCol);
	}
	
	public void setColumnScales(MyVector v){
		colScales = v;
	}
	
	public boolean getColumnNullable(int nCol) {        
		return ((Boolean)colNullables.elementAt(nCol)).booleanValue();
    }
	
	public MyVector getColumnNullables() {
		return colNullables;
	}
	
	public void setColumnNullable(Boolean value, int nCol){
		colNullables.setElementAt(value,nCol);
	}
	
	public void setColumnNullables(MyVector v){
		colNullables = v;
	}
	
	public boolean getColumnAutoIncrement(int nCol) {
		return ((Boolean)colAutoIncrements.elementAt(nCol)).booleanValue();
    }
	
	public MyVector getColumnAutoIncrements() {
		return colAutoIncrements;
	}
	
	public void setColumnAutoIncrement(Boolean value, int nCol){
		colAutoIncrements.setElementAt(value,nCol);
	}
	
	public void setColumnAutoIncrements(MyVector v){
		colAutoIncrements = v;
	}
	
	public int getColumnDisplaySize(int nCol) {
		return ((Integer)colDisplaySizes.elementAt(nCol)).intValue();
    }

    public MyVector getColumnDisplaySizes() {
		return colDisplaySizes;
	}

	public void setColumnDisplaySize(Integer value, int nCol) {
    	colDisplaySizes.setElementAt(value, nCol);
    }

	public void setColumnDisplaySizes(MyVector displaySizes) {
		this.colDisplaySizes = displaySizes;
	}

	public Boolean getColumnRowIdentifier(int nCol) {
		return (Boolean)colRowIdentifier.elementAt(nCol);
	}
	
	public MyVector getColumnRowIdentifiers() {
		return colRowIdentifier;
	}
	
	public void setColumnRowIdentifier(Boolean value, int nCol){
		colRowIdentifier.setElementAt(value, nCol);
	}
	
	public void setColumnRowIdentifiers(MyVector v){
		this.colRowIdentifier = v;
	}
	
    public Class getColumnClass(int nCol) {
        return (Class)colClasses.elementAt(nCol);
    }
	
	public MyVector getColumnClasses() {
		return colClasses;
	}
	
	public void setColumnClass(Class value, int nCol){
		colClasses.setElementAt(value, nCol);
	}
	
	public void setColumnClasses(MyVector v){
        colClasses = v;
    }
	
    public String getColumnSqlName(int nCol) {
    	// SQL names are built from the column names on first use.
    	if(colSqlNames==null){
    		fillColumnSqlName();
    	}
    	String vissza=(String)colSqlNames.elementAt(nCol);
    	// An empty entry counts as unset and triggers a refill that overwrites every entry,
    	// including values set with setColumnSqlName. With names A and B and SQL names "x" and "",
    	// asking for column 1 leaves the SQL names as A and B.
    	if("".equals(vissza)) {
    		fillColumnSqlName();
        	vissza=(String)colSqlNames.elementAt(nCol);
    	}
        return vissza;
    }

	public MyVector getColumnSqlNames() {
		if(colSqlNames==null){
    		fillColumnSqlName();
    	}
    	if(colSqlNames.size()>0) {
    		// Called for its side effect of refilling when the first entry is empty; a further
    		// refill then runs if any other entry is still empty.
    		this.getColumnSqlName(0);
    		if(colSqlNames.contains("")) fillColumnSqlName();
    	}
		return colSqlNames;
	}
	
	public void setColumnSqlName(String value, int nCol){
		colSqlNames.setElementAt(value,nCol);
	}
	
	public void setColumnSqlNames(MyVector v){
        colSqlNames = v;
    }
	
	public String getCatalogName() {
		return curCatalogName;
	}
	
	public void setCatalogName(String s) {
		curCatalogName=s;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String s) {
		schemaName=s;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String s) {
		tableName=s;
	}
	public void setTableName(String s, boolean withParse) {
		tableName=s;
	}
	public String getSQL() {
		return sqlStr;
	}
	
	public void setSQL(String s) {
		sqlStr=s;
	}
	
	public void fillColumnSqlName() {
		// The list is rebuilt in place when it exists, so references obtained from
		// getColumnSqlNames see the new contents.
		if(colSqlNames==null)
			colSqlNames=new MyVector();
		else
			colSqlNames.removeAllElements();
		String temp;
		
	        for(int i=0;i<colNames.size();i++){
	            temp=(String)colNames.elementAt(i);
	            colSqlNames.addElement(temp);
	        } 
	}
	
	public boolean isColumnExist(String strCol) {
		int i=getColumnNumber(strCol);
		// True for any index found, including one past the visible column count.
		return ((i>=0) ? true : false);
	}

	// exact match first, then case-insensitive; -1 if not found
	public int getColumnNumber(String strCol) {
		boolean volt=false;
		int i;
		int xsize=colNames.size();
		// For columns "Name" and "name", the lookup "name" finds index 1 here by exact match.
		for (i=0; i<xsize; i++) {
			if (((String)colNames.elementAt(i)).equals(strCol)) {
				volt = true;
				break;
			}
		}
		if (!volt) {
			// Reached only when no exact match exists, so "NAME" finds the first case-insensitive
			// match, index 0.
			for (i=0; i<xsize; i++) {
				if (((String)colNames.elementAt(i)).equalsIgnoreCase(strCol)) {
					volt = true;
					break;
				}
			}
		}
		// The loop index would equal the column count here, so it is replaced by -1.
		if(!volt) i=-1;
		return i;
	}
	
	public static Class getColumnClassFromDbType(int colDbType) {
    	Class c;
    	// TIME maps to Object while DATE and TIMESTAMP get their own classes; BIGINT maps to Long,
    	// and all the decimal and floating types map to Double.
    	switch(colDbType) {
    		case Types.BIT:
    			c=Boolean.class;
    			break;
    		case Types.TINYINT:
    		case Types.INTEGER:
    		case Types.SMALLINT:
    			c=Integer.class;
    			break;
    		case Types.BIGINT:
    			c=Long.class;
    			break;
    		case Types.LONGVARBINARY:
    		case Types.VARBINARY:
    		case Types.BINARY:
    		case Types.NULL:
    		case Types.TIME:
    		case Types.OTHER:
    		case Types.JAVA_OBJECT:
    		case Types.DISTINCT:
    		case Types.STRUCT:
    		case Types.ARRAY:
    		case Types.BLOB:
    		case Types.CLOB:
    		case Types.REF:
    			c=Object.class;
    			break;
    		case Types.LONGVARCHAR:
    		case Types.CHAR:
    		case Types.VARCHAR:
    			c=String.class;
    			break;
    		case Types.NUMERIC:
    		case Types.DECIMAL:
    		case Types.FLOAT:
    		case Types.REAL:
    		case Types.DOUBLE:
    			c=Double.class;
    			break;
    		case Types.DATE:
    			c=Date.class;
    			break;
    		case Types.TIMESTAMP:
    			c=Timestamp.class;
    			break;
    		default:
    			c=Object.class;
    	}
    	return c;
	}
	
	public static String getSqlTypeName(int colDbType) {
    	String o;
    	// Codes without a case give "---".
    	switch(colDbType) {
    		case Types.BIT:
    			o="BIT";
    			break;
    		case Types.TINYINT:
    			o="TINYINT";
    			break;
    		case Types.SMALLINT:
    			o="SMALLINT";
    			break;
    		case Types.INTEGER:
    			o="INTEGER";
    			break;
    		case Types.BIGINT:
    			o="BIGINT";
    			break;
    		case Types.FLOAT:
    			o="FLOAT";
    			break;
    		case Types.REAL:
    			o="REAL";
    			break;
    		case Types.DOUBLE:
    			o="DOUBLE";
    			break;
    		case Types.NUMERIC:
    			o="NUMERIC";
    			break;
    		case Types.DECIMAL:
    			o="DECIMAL";
    			break;
    		case Types.CHAR:
    			o="CHAR";
    			break;
    		case Types.VARCHAR:
    			o="VARCHAR";
    			break;
    		case Types.LONGVARCHAR:
    			o="LONGVARCHAR";
    			break;
    		case Types.DATE:
    			o="DATE";
    			break;
    		case Types.TIME:
    			o="TIME";
    			break;
    		case Types.TIMESTAMP:
    			o="TIMESTAMP";
    			break;
    		case Types.BINARY:
    			o="BINARY";
    			break;
    		case Types.VARBINARY:
    			o="VARBINARY";
    			break;
    		case Types.LONGVARBINARY:
    			o="LONGVARBINARY";
    			break;
    		case Types.NULL:
    			o="NULL";
    			break;
    		case Types.OTHER:
    			o="OTHER";
    			break;
    		case Types.JAVA_OBJECT:
    			o="JAVA_OBJECT";
    			break;
    		case Types.DISTINCT:
    			o="DISTINCT";
    			break; 
    		case Types.STRUCT:
    			o="STRUCT";
    			break;
    		case Types.ARRAY:
    			o="ARRAY";
    			break;
    		case Types.BLOB:
    			o="BLOB";
    			break;
    		case Types.CLOB:
    			o="CLOB";
    			break;		
    		case Types.REF:
    			o="REF";
    			break;
    		default:
    			o="---";
    	}
    	return o;
	}
	
	// S: string, N: number, D: date, O: other
	public static String getShortColumnType(int colDbType) {
    	String o;
    	Class xclass = MyDataStoreBase.getColumnClassFromDbType(colDbType);
    	// DECIMAL maps to Double and gives "N"; BIGINT maps to Long and gives "N"; TIME maps to
    	// Object and gives "O".
    	o = xclass == String.class ? "S" :
    		   (xclass == Integer.class || xclass == Long.class || xclass == Double.class || xclass == Float.class) ? "N" :
    		   (xclass == Date.class || xclass == Timestamp.class) ? "D" :
    		   "O";
    	return o;
	}
	
	public static Integer convertToInteger(Object o) {
		Integer seged;
		// Numbers are truncated by intValue: 3.9 becomes 3, and a long outside int range wraps.
		if(o instanceof Number) {
			seged = new Integer(((Number)o).intValue());
			o = seged;
		} else if(o instanceof String) {
			// Only the exact lowercase words match; "TRUE" goes to stringToInt with 0 as its
			// second argument.
			if("true".equals((String)o)){
				o = new Integer(1);
			} else if("false".equals((String)o)){
				o = new Integer(0);
			} else {
				seged = new Integer(MyUtil.stringToInt((String)o, 0));
				o = seged;
			}
		} else if(o instanceof Boolean) {
			if(((Boolean)o).booleanValue()){
				o = new Integer(1);
			} else {
				o = new Integer(0);
			}
		}
		// Null passes through as null, and any other type, such as a Date, fails here with
		// ClassCastException.
		return (Integer)o;
	}
	
	public static Long convertToLong(Object o) {
		Long seged;
		if(o instanceof Number) {
			seged = new Long(((Number)o).longValue());
			o = seged;
		} else if(o instanceof String) {
			// Same rules as convertToInteger, but with long width, so values beyond int range are
			// kept.
			if("true".equals((String)o)){
				o = new Long(1);
			} else if("false".equals((String)o)){
				o = new Long(0);
			} else {
				seged = new Long(MyUtil.stringToLong((String)o, 0));
				o = seged;
			}
		} else if(o instanceof Boolean) {
			if(((Boolean)o).booleanValue()){
				o = new Long(1);
			} else {
				o = new Long(0);
			}
		}
		return (Long)o;
	}
	
	public static Float convertToFloat(Object seged) {		
		Float converted;
		if(seged instanceof Number) {
			converted = new Float(((Number)seged).floatValue());
			seged = converted;
		} else if(seged instanceof String) {
			String s = (String)seged;
			seged = s;
			converted = new Float(MyUtil.stringToFloat(s, 0));
			seged = converted;
		}
		// Null passes through, while a Boolean or any other non-number, non-string fails at this
		// cast.
		return (Float)seged;
	}
	
	public static Double convertToDouble(Object seged) {		
		Double converted;
		if(seged instanceof Number) {
			converted = new Double(((Number)seged).doubleValue());
			seged = converted;
		} else if(seged instanceof String) {
			converted = new Double(MyUtil.stringToDouble((String)seged, 0));
			seged = converted;
		}
		// Same pattern as convertToFloat at double width; null passes through and other types fail
		// at the cast.
		return (Double)seged;
	}
	
	public static Boolean convertToBoolean(Object o) {
		Boolean b;
		if(o==null){
			b=null;
		} else {
			// Short, Integer and BigDecimal are tested through intValue, so BigDecimal 0.5 becomes
			// 0 and false. Other numbers use longValue, so Double 0.7 is also false.
			if(o instanceof Short) {
				o = new Boolean(((Short)o).intValue()==0 ? false : true);
			} else if(o instanceof Integer) {
				o = new Boolean(((Integer)o).intValue()==0 ? false : true);
			} else if(o instanceof BigDecimal) {
				o = new Boolean(((BigDecimal)o).intValue()==0 ? false : true);
			} else if(o instanceof Number) {
				o = new Boolean(((Number)o).longValue()==0 ? false : true);
			} else	if(o instanceof String) {
				// Trimmed and lowercased first, so " Yes " becomes "yes" and matches true.
				String segeds=((String)o).trim().toLowerCase();
				if(segeds.equals("true")){
					o = new Boolean(true);
				} else	if(segeds.equalsIgnoreCase("T")){
					o = new Boolean(true);
				} else	if(segeds.equalsIgnoreCase("YES")){
					o = new Boolean(true);
				} else	if(segeds.equalsIgnoreCase("Y")){
					o = new Boolean(true);
				} else	if(segeds.equals("false")){
					o = new Boolean(false);
				} else	if(segeds.equalsIgnoreCase("F")){
					o = new Boolean(false);
				} else	if(segeds.equalsIgnoreCase("NO")){
					o = new Boolean(false);
				} else	if(segeds.equalsIgnoreCase("N")){
					o = new Boolean(false);
				} else	if(segeds.equalsIgnoreCase("0")){
					o = new Boolean(false);
				} else	if(segeds.equalsIgnoreCase("1")){
					o = new Boolean(true);
				} else {
					// An unrecognised string such as "maybe" is printed and read as false.
					System.out.println("convertToBoolean:"+segeds+":  class:"+o.getClass());
					o = new Boolean(false);
				}
			}
			// A Boolean passes unchanged; any other type fails here with ClassCastException.
			b=(Boolean)o;
		}
		return b;

	}

	//////////////////////////////////////////////////
	// values /////////////////////////////////////////
	//////////////////////////////////////////////////

	public int getRowCount() {
		// Counts the file store once it exists; a null row list counts as zero.
		return dataStoreFile==null ? (rowDatas==null ? 0 : rowDatas.size()) : dataStoreFile.getRowCount();
	}

	public synchronized Object getValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		if(nCol<0) {
			// The message carries -1 as the column number together with the unknown name.
			throw new IllegalArgumentException("MyDataStore.getValueAt("+nRow+","+nCol+")  ("+strCol+")");
		}
		return getValueAt(nRow, nCol);
	}

	// a listener may supply the value; the first non-null answer wins
	public synchronized Object getValueAt(int nRow, int nCol) {
		if(nRow<0 || nRow>=getRowCount()) {
			throw new IllegalArgumentException("MyDataStore.getValueAt("+nRow+","+nCol+")   getRowCount():"+getRowCount());
		}
		MyVector fullRowV=getFullRow(nRow);
		Object obj;
		// A null row from the store reads as null for every column.
		if(fullRowV==null) {
			obj=null;
		} else {
			// The column is checked against the row's actual length, not the visible count, so
			// hidden columns can still be read.
			if(nCol<0 || nCol>=fullRowV.size()) {
				throw new IllegalArgumentException("MyDataStore.getValueAt("+nRow+","+nCol+")   v.size():"+fullRowV.size());
			}
			if(myListeners!=null) {
				// The first listener returning non-null wins. If all return null, the stored cell
				// is used, so a listener cannot make a stored value read as null.
				for(int i=0;i<myListeners.size();i++) {
					MyDataStoreListener ml=(MyDataStoreListener)myListeners.elementAt(i);
					obj=ml.myGetValueAt(this, fullRowV, nRow, nCol);
					if(obj!=null) {
						return obj;
					}
				}
			}
			obj=fullRowV.elementAt(nCol);
		}
		return obj;
	}

	public String getStringValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		return getStringValueAt(nRow, nCol);
	}

	public String getStringValueAt(int nRow, int nCol) {
		Object seged=getValueAt(nRow, nCol);
		// Non-strings go through toString, so Integer 5 gives "5"; null stays null.
		if(seged!=null && !(seged instanceof String)) {
			seged=seged.toString();
		}
		return (String)seged;
	}

	public Integer getIntegerValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		return getIntegerValueAt(nRow, nCol);
	}

	public Integer getIntegerValueAt(int nRow, int nCol) {
		Object seged=getValueAt(nRow, nCol);
		return convertToInteger(seged);
	}

	public Long getLongValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		return getLongValueAt(nRow, nCol);
	}

	public Long getLongValueAt(int nRow, int nCol) {
		Object seged=getValueAt(nRow, nCol);
		return convertToLong(seged);
	}

	public Float getFloatValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		return getFloatValueAt(nRow, nCol);
	}

	public Float getFloatValueAt(int nRow, int nCol) {
		Object seged=getValueAt(nRow, nCol);
		return convertToFloat(seged);
	}

	public Double getDoubleValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		return getDoubleValueAt(nRow, nCol);
	}

	public Double getDoubleValueAt(int nRow, int nCol) {
		Object seged=getValueAt(nRow, nCol);
		return convertToDouble(seged);
	}

	public Boolean getBooleanValueAt(int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		return getBooleanValueAt(nRow, nCol);
	}

	public Boolean getBooleanValueAt(int nRow, int nCol) {
		Object seged=getValueAt(nRow, nCol);
		return convertToBoolean(seged);
	}

	public void setValueAt(Object value, int nRow, String strCol) {
		int nCol=getColumnNumber(strCol);
		if(nCol<0) {
			// The error is shown to the user before the exception is thrown.
			MyUtil.msgError(MyUtil.fordit("This field does not exist")+": "+strCol);
			throw new IllegalArgumentException("MyDataStore.getValueAt("+nRow+","+strCol+")   getRowCount():"+getRowCount());
		}
		setValueAt(value, nRow, nCol);
	}

	public void setValueAt(Object value, int nRow, int nCol) {
		// No listener is consulted here, and the indexes are checked only by the row lookup and
		// the vector itself.
		MyVector v=getFullRow(nRow);
		v.setElementAt(value, nCol);
		// In memory the row vector is edited in place; in file mode the changed row is written
		// back so the store records it.
		if(dataStoreFile!=null) {
			dataStoreFile.setRow(v, nRow);
		}
	}

	public int findRow(String strCol, String value) {
		return findRow(strCol, value, false);
	}

	public int findRow(String strCol, String value, boolean matchCase) {
		// A null column name finds nothing.
		if(strCol==null) {
			return -1;
		}
		int nCol=getColumnNumber(strCol);
		for(int i=0;i<getRowCount();i++) {
			// The cell is cast to String, so a non-string value throws ClassCastException. An
			// unknown column gives -1, and getValueAt then throws IllegalArgumentException.
			String curValue=(String)getValueAt(i, nCol);
			// A null value matches the first null cell, and a non-null value never matches a null
			// cell. Through the two-argument form, matching ignores case.
			if(value!=null) {
				if(curValue!=null) {
					if(matchCase) {
						if(curValue.equals(value)) return i;
					} else if(curValue.equalsIgnoreCase(value)) {
						return i;
					}
				}
			} else if(curValue==null) {
				return i;
			}
		}
		return -1;
	}

	public int findRow(String strCol, int value) {
		int vissza=-1;
		int nCol=getColumnNumber(strCol);
		for(int i=0;i<getRowCount();i++) {
			// Conversion applies first, so a string "7" matches 7 and a Boolean true matches 1.
			Integer curValue=getIntegerValueAt(i, nCol);
			if(curValue!=null && curValue.intValue()==value) {
				vissza=i;
				break;
			}
		}
		return vissza;
	}

	public boolean isValidRow(int nRow) {
		return isValidRow(this, nRow);
	}

	public boolean isValidColumn(int nCol) {
		return isValidColumn(this, nCol);
	}

	public boolean isValidRowColumn(int nRow, int nCol) {
		return isValidRowColumn(this, nRow, nCol);
	}

	public static boolean isValidRow(MyDataStoreBase dataStore, int nRow) {
		// Valid rows run from 0 to count minus one, so an empty store has none.
		return nRow>=0 && nRow<=dataStore.getRowCount()-1;
	}

	public static boolean isValidColumn(MyDataStoreBase dataStore, int nCol) {
		// Uses the visible count, so hidden columns count as invalid here.
		return nCol>=0 && nCol<=dataStore.getColumnCount()-1;
	}

	public static boolean isValidRowColumn(MyDataStoreBase dataStore, int nRow, int nCol) {
		return isValidRow(dataStore, nRow) && isValidColumn(dataStore, nCol);
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String s) {
		charsetName=s;
	}

	public void merge(String mergeDataFileName) throws Throwable {
		// A cache size of 1 is used when this call is the one that switches to file mode.
		dataStoreToFile(1);
		if(dataStoreFile!=null) {
			dataStoreFile.parentDataStore=this;
			dataStoreFile.merge(mergeDataFileName);
		}
	}

	public void loadMergedDb(MyDataStoreFile.MyDataStoreFileWriterVariables mergedRWriterDataFile,
			String mergeDataFileName, long curMergedFileOffset) throws Throwable {
		MyDataStoreFile loadDataStoreFile=new MyDataStoreFile();
		loadDataStoreFile.parentDataStore=this;
		// Assigned only after loading returns, so a load that throws leaves the current store in
		// place.
		loadDataStoreFile.loadMergedDb(mergedRWriterDataFile, mergeDataFileName, curMergedFileOffset);
		dataStoreFile=loadDataStoreFile;
	}

	public void setProperty(String key, Object value) {
		tagHashMap.put(key, value);
	}

	public Object getProperty(String key) {
		return getProperty(key, null);
	}

	public Object getProperty(String key, Object defaultValue) {
		Object value=tagHashMap.get(key);
		// A stored null and a missing key both give the default.
		if(value==null) {
			value=defaultValue;
		}
		return value;
	}

	// copies the columns that also exist in toDS, matched by name
	public void copyDataToDS(MyDataStore toDS, boolean withDelete) {
		if(withDelete) {
			toDS.removeAllRows();
		}
		// Only visible columns are considered, each matched by name in the target.
		boolean[] exists=new boolean[getColumnCount()];
		for(int i=0;i<getColumnCount();i++) {
			exists[i]=true;
			if(!toDS.isColumnExist(getColumnName(i))) {
				exists[i]=false;
			}
		}
		for(int nRow=0;nRow<getRowCount();nRow++) {
			// The new row starts with default values, so target columns absent from the source
			// keep them. With source columns A and B and target columns B and C, each copy takes B
			// from the source and leaves C at its default.
			int newRow=toDS.addRow();
			for(int nCol=0;nCol<exists.length;nCol++) {
				if(exists[nCol]) {
					Object value=getValueAt(nRow, nCol);
					toDS.setValueAt(value, newRow, getColumnName(nCol));
				}
			}
		}
	}

	/**
	 * newRow must already exist in toDS, since no row is added; column matching is the same as in
	 * copyDataToDS.
	 */
	public void copyRowTo(int nRow, MyDataStore toDS, int newRow) {
		boolean[] exists=new boolean[getColumnCount()];
		for(int i=0;i<getColumnCount();i++) {
			exists[i]=true;
			if(!toDS.isColumnExist(getColumnName(i))) {
				exists[i]=false;
			}
		}
		for(int nCol=0;nCol<exists.length;nCol++) {
			if(exists[nCol]) {
				Object value=getValueAt(nRow, nCol);
				toDS.setValueAt(value, newRow, getColumnName(nCol));
			}
		}
	}

}
