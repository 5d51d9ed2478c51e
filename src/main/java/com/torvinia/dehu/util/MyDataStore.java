/*
 * Copies an Android Cursor into rows held by the MyDataStoreBase fields, each row a MyVector of
 * column values. The constructor must run getRSInfo first, because it builds colDbTypes, which
 * getRSData and getOneRowFromRS read to choose the typed getter for each column. Rows past a
 * chosen limit can be spilled to a file store. myFinalize releases rows, the file and the metadata
 * unless the store is shared.
 */
package com.torvinia.dehu.util;

import android.database.Cursor;

import com.torvinia.dehu.db.MyCon;

public class MyDataStore extends MyDataStoreBase implements Cloneable {

    public MyCon myCon; //adatbazis eleres

    /**
     * Per-column type codes chosen by the caller, not read from the cursor; any other code is read
     * as a string.
     */
    public static final int ANDROID_FIELD_TYPE_INTEGER = 1;
    public static final int ANDROID_FIELD_TYPE_FLOAT = 2;
    public static final int ANDROID_FIELD_TYPE_STRING = 3;
    public static final int ANDROID_FIELD_TYPE_BLOB = 4;
    public static final int ANDROID_FIELD_TYPE_LONG = 5;

    public MyDataStore() {
    }

    /**
     * Here colDbTypes is the caller's per-column Integer list passed to getRSInfo as typeV; null
     * treats every column as a string.
     */
    public MyDataStore(MyCon myCon, Cursor rs, MyVector colDbTypes) throws Throwable {
        this.myCon = myCon;

        getRSInfo(rs, colDbTypes);
        getRSData(rs, -1, 1);
        setColumnCount();
    }

    public void myFinalize() throws Throwable {
        // A shared store keeps all its data, since other holders may still read it.
        if (!isSharedUse) {
            myListeners = null;

            if (rowDatas != null) {
                rowDatas.removeAllElements();
            }
            rowDatas = null;

            if (dataStoreFile != null) {
                dataStoreFile.close();
                dataStoreFile = null;
            }

            colHeaders = null;
            colNames = null;
            colSqlNames = null;
            colClasses = null;
            colDisplaySizes = null;
            colDbTypes = null;
            colDbTypeNames = null;
            colPrecisions = null;
            colScales = null;
            colNullables = null;
            colAutoIncrements = null;
            colRowIdentifier = null;
        }

        super.finalize();
    }

    //az oszlopok adatai (nevek, tipusok)
    public void getRSInfo(Cursor rs, MyVector typeV) throws Throwable {
        // Rebuilds every metadata vector, so calling this again discards earlier column info.
        int colCnt = rs.getColumnCount();
        colHeaders = new MyVector(colCnt);
        colNames = new MyVector(colCnt);
        colSqlNames = new MyVector(colCnt);
        colDbTypes = new MyVector(colCnt);
        colClasses = new MyVector(colCnt);
        colRowIdentifier = new MyVector(colCnt);
        colDisplaySizes = new MyVector(colCnt);
        colDbTypeNames = new MyVector(colCnt);
        colPrecisions = new MyVector(colCnt);
        colScales = new MyVector(colCnt);
        colNullables = new MyVector(colCnt);
        colAutoIncrements = new MyVector(colCnt);

        for (int i = 0; i < colCnt; i++) {
            String act = rs.getColumnName(i);
            // Names are trimmed and used for both header and name; the remaining metadata gets
            // fixed defaults because the cursor doesn't supply it.
            act = act.trim();
            colHeaders.add(act);
            colNames.add(act);
            colSqlNames.add("");
            int segedi = ANDROID_FIELD_TYPE_STRING;
            if (typeV != null) {
                // Each typeV entry must be an Integer, one per cursor column, in column order.
                segedi = ( (Integer) typeV.get(i)).intValue();
            }
            colDbTypes.add(new Integer(segedi));
            colClasses.add(getAndroidColumnClassFromDbType(segedi));
            colDisplaySizes.add(new Integer(0));
            colRowIdentifier.add(new Boolean(true));
            colDbTypeNames.add("");
            colPrecisions.add(new Integer(0));
            colScales.add(new Integer(0));
            colNullables.add(new Boolean(true));
            colAutoIncrements.add(new Boolean(false));
        }
    }

    public static Class getAndroidColumnClassFromDbType(int colDbType) {
        switch (colDbType) {
            case ANDROID_FIELD_TYPE_INTEGER:
                return Integer.class;

            // ANDROID_FIELD_TYPE_LONG has no case here, so LONG columns report Object.class even
            // though getObjectFromRS stores Long values.
            case ANDROID_FIELD_TYPE_FLOAT:
                return Float.class;

            case ANDROID_FIELD_TYPE_STRING:
                return String.class;

            case ANDROID_FIELD_TYPE_BLOB:
                return Object.class;
            default:
                return Object.class;
        }
    }

    public void getRSData(Cursor rs) throws Throwable {
        getRSData(rs, -1, 1);
    }

    //memorySaveRow >= 0 eseten ennyi sor utan a tobbi fajlba kerul
    public void getRSData(Cursor rs, int memorySaveRow, int memorySaveCashRow) throws Throwable {
        // Always starts a new row vector, dropping rows loaded before.
        rowDatas = new MyVector(initRowDatasSize);

        if (memorySaveRow < 0) {
            // Reading stops when the cursor is exhausted or isStopRetrieve becomes true; rows read
            // so far are kept.
            while (rs.moveToNext() && !isStopRetrieve) {
                MyVector newRowV = getOneRowFromRS(myCon, rs, colDbTypes, charsetName);
                rowDatas.add(newRowV);
            }
        } else { //memorySave.
            if (dataStoreFile != null) {
                dataStoreFile.close();
            }
            dataStoreFile = null;
            int recNum = 0;
            while (rs.moveToNext() && !isStopRetrieve) {
                MyVector newRowV = getOneRowFromRS(myCon, rs, colDbTypes, charsetName);
                if (dataStoreFile == null) {
                    rowDatas.add(newRowV);
                } else {
                    dataStoreFile.addRowWithThrows(newRowV);
                }
                recNum++;
                // Example with memorySaveRow 100: rows 1 to 101 go into rowDatas, then recNum 101
                // triggers the spill; once dataStoreFile is non-null, later rows go to the file
                // and the spill is not triggered again.
                if (recNum > memorySaveRow && dataStoreFile == null) {
                    dataStoreToFile(memorySaveCashRow);
                }
            }
        }
        // The cursor is closed on normal completion and on an early stop, but not when a read
        // throws.
        rs.close();
    }

    // <code>colDbTypes</code>: MyVector, benne Integer -k
    public static final MyVector getOneRowFromRS(MyCon myCon, Cursor rs, MyVector colDbTypes,
                                                 String charsetName) throws Throwable {
        // The column count comes from the type list rather than the cursor, so the list must not
        // be longer than the cursor's columns.
        int colCnt = colDbTypes.size();
        MyVector newRowV = new MyVector(colCnt + 1);
        for (int i = 0; i < colCnt; i++) {
            Object seged = getObjectFromRS(myCon, rs, ( (Integer) colDbTypes.elementAt(i)).intValue(), i, charsetName);
            newRowV.add(seged);
        }
        return newRowV;
    }

    public static final Object getObjectFromRS(MyCon myCon, Cursor rs, int colDbType, int i, String charsetName) throws
            Throwable {
        Object o;
        // SQL NULL becomes null whatever the declared type.
        if (rs.isNull(i)) {
            o = null;
        } else {
            switch (colDbType) {
                case ANDROID_FIELD_TYPE_INTEGER:
                    o = new Integer(rs.getInt(i));
                    break;
                case ANDROID_FIELD_TYPE_FLOAT:
                    // Values are read as float, so wider database numbers lose precision.
                    o = new Float(rs.getFloat(i));
                    break;
                case ANDROID_FIELD_TYPE_STRING:
                    o = rs.getString(i);
                    break;
                case ANDROID_FIELD_TYPE_BLOB:
                    o = rs.getBlob(i);
                    break;
                case ANDROID_FIELD_TYPE_LONG:
                    o = new Long(rs.getLong(i));
                    break;
                default:
                    o = rs.getString(i);
                    break;
            }
        }
        return o;
    }

}
