/*
 * Stores table rows as tagged, length-prefixed byte records in a random-access data file, plus a
 * list of fixed-size pointer records that maps each row index to a record offset. WriteConvert
 * turns a row vector into one encrypted record and ReadConvert turns it back. Objects with no byte
 * form stay in an in-memory list keyed by record offset. Pointer and filter lists live in memory
 * until they pass a size limit, then spill to their own files. Instances built by the copy
 * constructor share one globals object but each owns its file handles, which basedOnThis keeps in
 * step. merge writes a self-describing dataset and loadMergedDb reads one back.
 */
package com.torvinia.dehu.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyDataStoreFile 
{
  /**
   * Tag bytes written before each field of a record. ReadConvert dispatches on them, so changing
   * any value makes files already written, including merged datasets, unreadable.
   */
  private static final byte TC_NULL = 78;
  private static final byte TC_INMEMORY = 77; // object kept only in memory
 
  private static final byte TC_BOOLEAN = 66;
  private static final byte TC_BYTE = 89;
  
  private static final byte TC_SHORT = 82;
  private static final byte TC_INTEGER = 73;
  private static final byte TC_LONG = 76;
  private static final byte TC_FLOAT = 70;
  private static final byte TC_DOUBLE = 68;
  
  private static final byte TC_UTILDATE = 69;
  private static final byte TC_SQLDATE = 81;
 
  /**
   * TC_STRING stores one byte per char and is used when every char fits in 8 bits; TC_USTRING
   * stores two bytes per char. The LONG forms take over once the encoded payload passes 255 bytes,
   * so the length needs 4 bytes. TC_STRING and TC_USTRING are also the first two marker bytes of
   * every merged dataset.
   */
  private static final byte TC_STRING = 83;
  private static final byte TC_USTRING = 85;
  private static final byte TC_STRINGLONG = 62;
  private static final byte TC_USTRINGLONG = 41;
 
  /**
   * Array payloads are preceded by a 4-byte length, so their size is bounded only by int range.
   */
  private static final byte TC_BYTEARRAY = 121;
  private static final byte TC_SHORTARRAY = 114;
  private static final byte TC_INTARRAY = 106;
  
  /**
   * Fallback tag for any Serializable value not matched by an earlier class check; the payload is
   * the Java serialization stream.
   */
  private static final byte TC_SERIALIZABLE = 115;
  
  /**
   * TC_TIME holds 8 bytes of milliseconds and carries no length byte. TC_TIMESTAMP holds the
   * timestamp's text form with a one-byte length.
   */
  private static final byte TC_TIME = 58;
  private static final byte TC_TIMESTAMP = 84;
  
  /**
   * Both are stored as their decimal text with a one-byte length, the same way as TC_TIMESTAMP.
   */
  private static final byte TC_BIGINTEGER = 105;
  private static final byte TC_BIGDECIMAL = 100;

  /**
   * Number of length bytes written after the tag for each type: 0 for fixed-size types, 1 for
   * short variable data, 4 for long variable data. WriteConvert sums these to size the record.
   */
  private static final byte LENPOINTERLEN_NULL = 0;
  private static final byte LENPOINTERLEN_BOOLEAN = 0;
  private static final byte LENPOINTERLEN_BYTE = 0;
  private static final byte LENPOINTERLEN_SHORT = 0;
  private static final byte LENPOINTERLEN_INTEGER = 0;
  private static final byte LENPOINTERLEN_LONG = 0;
  private static final byte LENPOINTERLEN_FLOAT = 0;
  private static final byte LENPOINTERLEN_DOUBLE = 0;
  private static final byte LENPOINTERLEN_SQLDATE = 0;
  private static final byte LENPOINTERLEN_UTILDATE = 0;
  /**
   * A one-byte length caps these payloads at 255 bytes; above that WriteConvert picks the matching
   * LONG tag.
   */
  private static final byte LENPOINTERLEN_STRING = 1;
  private static final byte LENPOINTERLEN_USTRING = 1;
  private static final byte LENPOINTERLEN_STRINGLONG = 4;
  private static final byte LENPOINTERLEN_USTRINGLONG = 4;
  private static final byte LENPOINTERLEN_SHORTARRAY = 4;
  private static final byte LENPOINTERLEN_INTARRAY = 4;
  private static final byte LENPOINTERLEN_BYTEARRAY = 4;
  private static final byte LENPOINTERLEN_SERIALIZABLE = 4;
  /**
   * WriteConvert also charges this one-byte length to BigInteger and BigDecimal fields.
   */
  private static final byte LENPOINTERLEN_TIMESTAMP = 1;

  /**
   * Fixed payload sizes for types that carry no length byte. ReadConvert uses them to know how
   * many bytes to take after the tag.
   */
  private static final byte BYTELEN_NULL = 0;
  private static final byte BYTELEN_BOOLEAN = 1;
  private static final byte BYTELEN_BYTE = 1;
  private static final byte BYTELEN_SHORT = 2;
  private static final byte BYTELEN_INTEGER = 4;
  private static final byte BYTELEN_LONG = 8;
  private static final byte BYTELEN_FLOAT = 4;
  private static final byte BYTELEN_DOUBLE = 8;
  /**
   * Both date kinds are stored as their 8-byte millisecond value.
   */
  private static final byte BYTELEN_SQLDATE = 8;
  private static final byte BYTELEN_UTILDATE = 8;
 
  /**
   * Owning store. merge and loadMergedDb read and write its column metadata and tag map through
   * it, and setFilter evaluates rows and takes the row count from it, so it must be set before any
   * of those calls.
   */
  public MyDataStoreBase parentDataStore = null;

  /**
   * State shared by every MyDataStoreFile built from this one through the copy constructor. Each
   * of those has its own curWriter, but all read and write the same files, pointer lists, filter
   * and byte caches through this object.
   */
  public MyDataStoreFileGlobalVariables globals;
  public class MyDataStoreFileGlobalVariables
  {
    /**
     * Key arrays passed to MyUtil.encrypt for data records and pointer records. initPass creates
     * them; both records must be read with the same array they were written with.
     */
    public byte[] dataPasswArray;
    public byte[] pointerPasswArray;
    
    /**
     * The pointer file name is the data name plus "pointer" and the filter file name is the data
     * name plus "filtered"; in a merged store the pointer name equals the data name, because the
     * pointer records sit in the same file.
     */
    String dataFileName;
    String dataPointerFileName;
    String filteredDataRowPointerFileName;

    File dataFile = null;
    File dataPointerFile;
    File filteredDataRowPointerFile;

    /**
     * Bases added by the seek helpers to every stored position. They are zero for a plain store.
     * In a merged file they skip the marker and header, and for pointers also the data section, so
     * stored offsets stay relative to their section.
     */
    long dataStartOffset = 0;
    long dataPointerStartOffset = 0;
    long filteredDataRowPointerStartOffset = 0;

    /**
     * A merged store opens its files read-only and leaves them on disk at close.
     * nextMergedFileOffset is where the next dataset in the same file starts, or -1 when none
     * follows.
     */
    public boolean isMerged = false;
    public long nextMergedFileOffset = -1;
    
    /**
     * Each element is a two-element vector [Long record offset, Boolean has-in-memory-objects]. It
     * is used only while isDataPointersInFile is false.
     */
    MyVector internalDataPointerV = new MyVector(1000);
    /**
     * Each element is a one-element vector [Long underlying row index] that maps a filtered
     * position to a real row.
     */
    MyVector internalFilteredDataRowPointerV = new MyVector();
    MyVector inMemoryV = new MyVector(); // rows of [Long pointer, objects that WriteConvert could not store in the file]
    /**
     * Once a list has spilled to file, its size comes from the matching count field instead of the
     * vector, and reads go to the file.
     */
    boolean isDataPointersInFile = false;
    boolean isFilteredDataRowPointersInFile = false;
    int dataPointersInFileCount = 0;
    int filteredDataRowPointersInFileCount = 0;
    /**
     * A data pointer record is an 8-byte offset plus a 1-byte flag, so 9 bytes; a filter record is
     * one 8-byte long.
     */
    int dataPointerRowLengthInBytes = 9;
    int filteredDataRowPointerRowLengthInBytes = 8;

    /**
     * While isFiltered is true, row indexes given to the public row methods are positions in the
     * filtered list, not real rows.
     */
    boolean isFiltered = false;
    String filterExpression = "";

    /**
     * Every live writer on these globals; basedOnThis walks it and close removes from it.
     */
    MyVector writersV = new MyVector();

    /**
     * When fileCacheSize is 0, reads go straight to the files. Otherwise reads copy from the byte
     * buffers below, and the current positions are kept in the CachePos fields instead of the file
     * pointers. A ReadOffset is the file offset of buffer index 0, and -1 marks the buffer as
     * stale.
     */
    int fileCacheSize = 0;
    byte[] dataCacheBytes;
    byte[] dataPointerCacheBytes;
    long dataCacheBytesReadOffset = -1;
    long dataPointerCacheBytesReadOffset = -1;
    long dataCachePos = -1;
    long dataPointerCachePos = -1;

    public MyDataStoreFileGlobalVariables()throws IOException
    {
    }
  }

  /**
   * Per-instance open file handles and row cache. The handles are opened and closed together
   * across all instances through basedOnThis.
   */
  public class MyDataStoreFileWriterVariables
  {
    RandomAccessFile rWriterDataFile = null;
    RandomAccessFile rWriterDataPointerFile = null;
    RandomAccessFile rWriterFilteredDataRowPointerFile = null;

    /**
     * cacheNoV and cacheRecV are parallel lists of row numbers and their decoded vectors.
     * lastCacheRow and lastCacheRowV are a one-row fast path checked first. cacheCurRow is the
     * slot last overwritten. maxCacheRow of 1 leaves the lists unused.
     */
    MyVector cacheNoV = new MyVector(); // Integer
    MyVector cacheRecV = new MyVector(); // MyVector
    int lastCacheRow = -1;
    MyVector lastCacheRowV = null;
    int cacheCurRow = 0;
    int maxCacheRow = 1;
    /**
     * An in-memory pointer list spills to its file when its size goes above this value, so on the
     * 5001st add with the default.
     */
    int maxPointerRowBeforeSave = 5000;
  
    /**
     * The writer registers itself in writersV first, so a size of 1 afterwards means it is the
     * first writer. A merged store borrows another store's data handle. The first writer opens the
     * data file itself, and any later writer gets its handles from the first.
     */
    public MyDataStoreFileWriterVariables(MyDataStoreFileWriterVariables mergedRWriterDataFile)throws IOException
    {
      globals.writersV.add(this);
      if(mergedRWriterDataFile != null)
      {
        // Datasets read from one merged file share a single data handle here.
        rWriterDataFile = mergedRWriterDataFile.rWriterDataFile;
      }
      else if(globals.writersV.size() == 1)
      {
        // Opened read-only for merged stores, read-write otherwise.
        rWriterDataFile = new RandomAccessFile(globals.dataFile, ((globals.isMerged)?("r"):("rw")));
      }
      else
      {
        // basedOnThis on the first writer opens, for every other writer in writersV (this new one
        // included), each file the first writer has open.
        MyDataStoreFileWriterVariables firstWriter = (MyDataStoreFileWriterVariables)(globals.writersV.get(0));
        firstWriter.basedOnThis();
      }
    }
  
    public String toString()
    {
      return("rWriterDataFile:"+rWriterDataFile+"-rWriterDataPointerFile:"+rWriterDataPointerFile+"-rWriterFilteredDataRowPointerFile:"+rWriterFilteredDataRowPointerFile);
    }
  
    /**
     * Makes every other writer's set of open files match this writer's. A file this writer has
     * closed is closed on the others; a file this writer has open is opened on any writer that
     * lacks it, using the same File object. It is called after a spill file is opened or closed so
     * all instances sharing globals see the same files. Errors go to MyUtil.msgError and are not
     * thrown.
     */
    public void basedOnThis()
    {
      try
      {
        for(int i = 0;i < globals.writersV.size();i++)
        {
          MyDataStoreFileWriterVariables other = (MyDataStoreFileWriterVariables)(globals.writersV.get(i));
          if (other == this)
            continue;
          if(rWriterDataFile == null)
          {
            if(other.rWriterDataFile != null)
            {
              other.rWriterDataFile.close();
              other.rWriterDataFile = null;
            }
          }
          else
          {
            if(other.rWriterDataFile == null)
              other.rWriterDataFile = new RandomAccessFile(globals.dataFile, ((globals.isMerged)?("r"):("rw")));
          }
          if(rWriterDataPointerFile == null)
          {
            if(other.rWriterDataPointerFile != null)
            {
              other.rWriterDataPointerFile.close();
              other.rWriterDataPointerFile = null;
            }
          }
          else
          {
            if(other.rWriterDataPointerFile == null)
              other.rWriterDataPointerFile = new RandomAccessFile(globals.dataPointerFile, ((globals.isMerged)?("r"):("rw")));
          }
          if(rWriterFilteredDataRowPointerFile == null)
          {
            if(other.rWriterFilteredDataRowPointerFile != null)
            {
              other.rWriterFilteredDataRowPointerFile.close();
              other.rWriterFilteredDataRowPointerFile = null;
            }
          }
          else
          {
            if(other.rWriterFilteredDataRowPointerFile == null)
              other.rWriterFilteredDataRowPointerFile = new RandomAccessFile(globals.filteredDataRowPointerFile, "rw");
          }
        }
        return;
      }
      catch (Throwable e)
      {
        MyUtil.msgError(e);
      }
    }
  
    /**
     * Removes itself from writersV before closing, then closes and nulls each handle, ignoring any
     * close errors so the remaining handles still get closed.
     */
    public void close()
    {
      globals.writersV.remove(this);
      try{ if(rWriterDataFile != null) rWriterDataFile.close();}catch(Throwable e){}
      rWriterDataFile = null;

      try{ if(rWriterDataPointerFile != null) rWriterDataPointerFile.close();}catch(Throwable e){}
      rWriterDataPointerFile = null;

      try{ if(rWriterFilteredDataRowPointerFile != null) rWriterFilteredDataRowPointerFile.close();}catch(Throwable e){}
      rWriterFilteredDataRowPointerFile = null;
    }
  }
  
  /**
   * Creates fresh globals but opens no file and sets no writer, so curWriter stays null; every
   * public row method synchronizes on curWriter.rWriterDataFile.
   */
  public MyDataStoreFile()throws IOException
  {
    globals = new MyDataStoreFileGlobalVariables();
    initPass();
  }

  /**
   * Shares the source's globals and parent store, so rows, pointers and filter are common, and
   * opens a separate writer with its own handles.
   */
  public MyDataStoreFile(MyDataStoreFile myDataStoreFile)throws IOException
  {
    this.parentDataStore = myDataStoreFile.parentDataStore;
    this.globals = myDataStoreFile.globals;
    curWriter = new MyDataStoreFileWriterVariables(null);
    initPass();
  }

  /**
   * Derives the pointer and filter file names from the data name and opens the data file
   * read-write as the first writer.
   */
  public MyDataStoreFile(String dataFileName)throws IOException
  {
    globals = new MyDataStoreFileGlobalVariables();
    
    globals.dataFileName = dataFileName;
    globals.dataPointerFileName = globals.dataFileName+"pointer";
    globals.filteredDataRowPointerFileName = globals.dataFileName+"filtered";
    globals.dataFile = new File(globals.dataFileName);
    globals.dataFile.deleteOnExit(); // temporary file, deleted when the application stops
    curWriter = new MyDataStoreFileWriterVariables(null);
    // Truncates the file so content left under the same name from an earlier use is discarded.
    curWriter.rWriterDataFile.setLength(0);
    initPass();
  }
  
  public MyDataStoreFileWriterVariables curWriter;
  
  /**
   * Creates new data and pointer key arrays, 15 and 8 bytes, in globals. It runs in every
   * constructor, including the copy constructor, whose globals are shared.
   */
  private void initPass()
  {
    globals.dataPasswArray = new byte[15];
    int pos=0;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;
    globals.dataPasswArray[pos++] = (byte)0x00;

    globals.pointerPasswArray = new byte[8];
    pos = 0;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
    globals.pointerPasswArray[pos++] = (byte)0x00;
  }
  
  /**
   * Negative sizes are treated as 0. A size of 0 also drops both buffers; a non-zero size keeps
   * the existing buffers, and the fill methods allocate or enlarge them on demand.
   */
  public void setFileCacheSize(int size)
  {
    if(size < 0)
      size = 0;
    globals.fileCacheSize = size;
    if(globals.fileCacheSize == 0)
    {
      globals.dataCacheBytes = null;
      globals.dataPointerCacheBytes = null;
    }
  }
  
  /**
   * Clears the pointer list for non-merged stores, closes every writer on the shared globals, and
   * deletes the temporary files. A merged store's data and pointer files are kept, but any filter
   * file is deleted.
   */
  public void close()throws IOException
  {
    try
    {
      // The pointer clear also empties the in-memory object list. A merged store skips it, because
      // its pointer records lie inside a file opened read-only.
      if(!globals.isMerged)
        pointerV_removeAllElements(curWriter.rWriterDataPointerFile, true);
    }
    catch (Throwable e)
    {
      MyUtil.printStackTrace(e);
    }
    
    // backwards, because close() removes the writer from writersV
    for(int i=globals.writersV.size()-1;i >= 0;i--)
    {
      MyDataStoreFileWriterVariables writerVariables = (MyDataStoreFileWriterVariables)(globals.writersV.get(i));
      writerVariables.close();
    }
    // delete file
    if(globals.dataFile != null)
    {
      // Merged source files belong to the caller and are left on disk.
      if (!globals.isMerged)
        globals.dataFile.delete();
    }
    if(globals.dataPointerFile != null)
    {
      if (!globals.isMerged)
        globals.dataPointerFile.delete();
    }
    if(globals.filteredDataRowPointerFile != null)
    {
      globals.filteredDataRowPointerFile.delete();
    }
  }


  /**
   * Counts every field kept in memory across all writes; only the first 49 are logged, to keep the
   * log bounded.
   */
  private int writeRowMemory = 0;
  /**
   * Appends using the current data position as is: it does no seek and no fit check, and adds a
   * new pointer.
   */
  private void writeRow(RandomAccessFile rDataFile, RandomAccessFile rPointerFile, MyVector v)throws IOException
  {
    writeRow(rDataFile, rPointerFile, v, -1, false);
  }

  /**
   * Positions the data file before the fit check: at the old record when replacing row nRow, at
   * the end of the data when appending.
   */
  private void writeRow(RandomAccessFile rDataFile, RandomAccessFile rPointerFile, MyVector v, int nRow/* if -1 - append, else replace*/)throws IOException
  {
    if (nRow >= 0)
      seekDataRow(rDataFile, rPointerFile, nRow);
    else
      seekDataEOFPos(rDataFile);
    writeRow(rDataFile, rPointerFile, v, nRow, true);
  }
  /**
   * Order matters. step1 encodes and measures the row. For a replace, the new length is compared
   * with the old one. The position reached becomes the record offset given to step2. The pointer
   * is stored and any in-memory row is registered, and only then are the bytes written. A new
   * record that fits overwrites the old one in place.
   */
  private void writeRow(RandomAccessFile rDataFile, RandomAccessFile rPointerFile, MyVector v, int nRow/* if -1 - append, else replace*/, boolean helyellenorzes)throws IOException
  {
    // helyellenorzes: check whether the new record fits into the place of the old one
    WriteConvert writeConvert = new WriteConvert(v);
    writeConvert.step1();

    if (helyellenorzes && (nRow != -1))
    {
      // Reads the old record's length and restores the position, so a record that fits is written
      // exactly over the old one. Example: old recLen 20, new 18 overwrites in place and leaves 2
      // unused bytes; new 25 moves to the end of the data.
      int oldRecLen = readRowLength(rDataFile, true);
      if (writeConvert.recLen > oldRecLen)
      {
        // replace needs more space
        // append to end
        seekDataEOFPos(rDataFile);
      }
    }
    // This offset is both the pointer value and the key of any in-memory objects; in cache mode it
    // comes from dataCachePos.
    long curDataPointer = getDataFilePointer(rDataFile);
    writeConvert.step2(curDataPointer);
    // An nRow beyond the current size adds a pointer instead of replacing one.
    if ((nRow == -1) || (nRow > pointerV_size()-1))
      pointerV_addElement(rPointerFile, writeConvert.pointerV);
    else
      pointerV_setElementAt(rPointerFile, writeConvert.pointerV, nRow); // replace nRow
    // pointerV_setElementAt already removed the old record's in-memory row, so the new row is
    // added only after the old one is gone.
    if(writeConvert.vInMemoryNow != null)
       globals.inMemoryV.addElement(writeConvert.vInMemoryNow);
    // In cache mode the seeks only moved dataCachePos, so the real file pointer is set here before
    // writing. The buffer is marked stale because it may hold the old bytes, and dataCachePos
    // moves past the new record.
    if(globals.fileCacheSize != 0)
    {
      rDataFile.seek(curDataPointer);
      globals.dataCacheBytesReadOffset = -1;
      globals.dataCachePos = curDataPointer + writeConvert.bfullrec.length;
    }
    rDataFile.write(writeConvert.bfullrec, 0, writeConvert.bfullrec.length);
  }  

  /**
   * Encodes one row vector into a record in two steps: step1 encodes each field and computes the
   * record length, and step2 fills the byte array once the record's file offset is known. writeRow
   * needs the length before it can choose that offset.
   */
  public class WriteConvert
  {
    /**
     * vTip holds one tag per field and vByte the matching payload, in the same order as v; byteLen
     * and lenPointerLen total the payload bytes and length bytes.
     */
    MyVector v;
    private MyVector vTip;
    private MyVector vByte;
    private int byteLen;
    private int lenPointerLen;

    public MyVector pointerV;
    public int recLen;
    public byte[] bfullrec;
    private int bfullrecFillIndex = 0;
    
    /**
     * Set only when a field cannot be encoded: [Long offset, then each such object in field
     * order].
     */
    public MyVector vInMemoryNow = null;
    
    public WriteConvert(MyVector v2)
    {
      this.v = v2;
    }

    /**
     * Classes are matched exactly with getClass, so a subclass of a listed type skips that branch
     * and falls to the Serializable or in-memory branch. java.sql.Date, Time and Timestamp each
     * get their own branch for this reason.
     */
    public void step1()throws IOException
    {
      vTip = new MyVector(v.size());
      vByte = new MyVector(v.size()*2);
      vInMemoryNow = null;
      
      byteLen = 0;
      lenPointerLen = 0;
      // generate byte array from v
      for (int i = 0; i < v.size(); i++)
      {
        Object obj = v.elementAt(i);
        Class cl = null;
        if (obj != null)
          cl = obj.getClass();

        // A null field is a tag alone, with no length and no payload.
        if (obj == null)
        {
          byte[] b = new byte[0];
          vTip.add(new Byte(TC_NULL));
          vByte.add(b);
          byteLen += 0;
          lenPointerLen += LENPOINTERLEN_NULL;
          continue;
        }

        if (cl == String.class)
        {
          // The 255 limit applies to encoded bytes, so a two-byte-per-char string of 128 chars,
          // 256 bytes, already takes the long form.
          if (isUnicode((String)obj))
          {
            byte[] b = MyDataStoreFile.getBytesFromUString((String)obj);
            if (b.length <= 255)
            {
              vTip.add(new Byte(TC_USTRING));
              lenPointerLen += LENPOINTERLEN_USTRING;
            }
            else
            {
              vTip.add(new Byte(TC_USTRINGLONG));
              lenPointerLen += LENPOINTERLEN_USTRINGLONG;
            }
            vByte.add(b);
            byteLen += b.length;
            continue;
          }
          else
          {
            byte[] b = MyDataStoreFile.getBytesFromString((String)obj);
            if (b.length <= 255)
            {
              vTip.add(new Byte(TC_STRING));
              lenPointerLen += LENPOINTERLEN_STRING;
            }
            else
            {
              vTip.add(new Byte(TC_STRINGLONG));
              lenPointerLen += LENPOINTERLEN_STRINGLONG;
            }
            vByte.add(b);
            byteLen += b.length;
            continue;
          }
        }
        if (cl == Boolean.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromBoolean((Boolean)obj);
          vTip.add(new Byte(TC_BOOLEAN));
          vByte.add(b);
          byteLen += BYTELEN_BOOLEAN;
          lenPointerLen += LENPOINTERLEN_BOOLEAN;
          continue;
        }
        if (cl == Byte.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromByte((Byte)obj);
          vTip.add(new Byte(TC_BYTE));
          vByte.add(b);
          byteLen += BYTELEN_BYTE;
          lenPointerLen += LENPOINTERLEN_BYTE;
          continue;
        }
        // The caller's array is stored as the payload directly; its length goes into a 4-byte
        // prefix.
        if (cl == byte[].class)
        {
          byte[] b = (byte[])obj;
          vTip.add(new Byte(TC_BYTEARRAY));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_BYTEARRAY;
          continue;
        }
        if (cl == short[].class)
        {
          byte[] b = MyDataStoreFile.getBytesFromShortArray((short[])obj);
          vTip.add(new Byte(TC_SHORTARRAY));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_SHORTARRAY;
          continue;
        }
        if (cl == int[].class)
        {
          byte[] b = MyDataStoreFile.getBytesFromIntArray((int[])obj);
          vTip.add(new Byte(TC_INTARRAY));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_INTARRAY;
          continue;
        }
        if (cl == Short.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromShort((Short)obj);
          vTip.add(new Byte(TC_SHORT));
          vByte.add(b);
          byteLen += BYTELEN_SHORT;
          lenPointerLen += LENPOINTERLEN_SHORT;
          continue;
        }
        if (cl == Integer.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromInt((Integer)obj);
          vTip.add(new Byte(TC_INTEGER));
          vByte.add(b);
          byteLen += BYTELEN_INTEGER;
          lenPointerLen += LENPOINTERLEN_INTEGER;
          continue;
        }
        if (cl == Long.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromLong((Long)obj);
          vTip.add(new Byte(TC_LONG));
          vByte.add(b);
          byteLen += BYTELEN_LONG;
          lenPointerLen += LENPOINTERLEN_LONG;
          continue;
        }
        if (cl == Float.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromFloat((Float)obj);
          vTip.add(new Byte(TC_FLOAT));
          vByte.add(b);
          byteLen += BYTELEN_FLOAT;
          lenPointerLen += LENPOINTERLEN_FLOAT;
          continue;
        }
        if (cl == Double.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromDouble((Double)obj);
          vTip.add(new Byte(TC_DOUBLE));
          vByte.add(b);
          byteLen += BYTELEN_DOUBLE;
          lenPointerLen += LENPOINTERLEN_DOUBLE;
          continue;
        }

        // Stored as milliseconds under its own tag, so reading returns a java.util.Date again and
        // not a java.sql.Date.
        if (cl == java.util.Date.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromDate(((java.util.Date)obj).getTime());
          vTip.add(new Byte(TC_UTILDATE));
          vByte.add(b);
          byteLen += BYTELEN_UTILDATE;
          lenPointerLen += LENPOINTERLEN_UTILDATE;
          continue;
        }
        if (cl == java.sql.Date.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromDate(((java.sql.Date)obj).getTime());
          vTip.add(new Byte(TC_SQLDATE));
          vByte.add(b);
          byteLen += BYTELEN_SQLDATE;
          lenPointerLen += LENPOINTERLEN_SQLDATE;
          continue;
        }
        // Stored as Timestamp.toString text and read back with Timestamp.valueOf, which keeps the
        // fractional seconds the text holds.
        if (cl == Timestamp.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromString(obj.toString());
          vTip.add(new Byte(TC_TIMESTAMP));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_TIMESTAMP;
          continue;
        }
        // Stored as an 8-byte millisecond value with no length byte; ReadConvert reads it as
        // BYTELEN_LONG.
        if (cl == Time.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromLong(((Time)obj).getTime());
          vTip.add(new Byte(TC_TIME));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += 0;
          continue;
        }
        
        // Stored as decimal text and parsed back with the BigInteger string constructor.
        if (cl == BigInteger.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromString(obj.toString());
          vTip.add(new Byte(TC_BIGINTEGER));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_TIMESTAMP;
          continue;
        }
        if (cl == BigDecimal.class)
        {
          byte[] b = MyDataStoreFile.getBytesFromString(obj.toString());
          vTip.add(new Byte(TC_BIGDECIMAL));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_TIMESTAMP;
          continue;
        }

        // Anything else that is Serializable is written with ObjectOutputStream; the stream bytes
        // get a 4-byte length.
        if(obj instanceof Serializable)
        {
          ByteArrayOutputStream bout = new ByteArrayOutputStream();
          ObjectOutputStream out = new ObjectOutputStream(bout);
          out.writeObject(obj);
          byte[] b = bout.toByteArray();
          vTip.add(new Byte(TC_SERIALIZABLE));
          vByte.add(b);
          byteLen += b.length;
          lenPointerLen += LENPOINTERLEN_SERIALIZABLE;
          continue;
        }

        // not storable in the file: keep it in memory
        writeRowMemory++;
        if (writeRowMemory < 50)
          MyUtil.println("MyDataStoreFile.writeRow  classname:"+cl.toString()+"   object:"+obj.toString());
        byte[] b = new byte[0];
        vTip.add(new Byte(TC_INMEMORY));
        vByte.add(b);
        byteLen += 0;
        lenPointerLen += 0;
        if(vInMemoryNow == null)
        {
          vInMemoryNow = new MyVector(2);
          vInMemoryNow.addElement(new Long(0));
        }
        vInMemoryNow.addElement(obj);
      } // for(int i=0;i < v.size();i++)
      
      // Each field adds one tag byte, its length bytes and its payload. Example: [Integer 7, "ab",
      // null] gives 3 tags + 1 length byte + 6 payload bytes = 10, and bfullrec is 14 bytes with
      // the 4-byte length prefix.
      recLen = vTip.size() + lenPointerLen + byteLen;
      bfullrec = new byte[4+recLen];
      bfullrecFillIndex = 0;
    }
    /**
     * Records curDataPointer in the in-memory row and pointer vector, then lays out length prefix,
     * tags, lengths and payloads, and encrypts everything from offset 4 with the data key. The
     * length prefix stays readable, so readRowLength can read it without the key.
     */
    public void step2(long curDataPointer)
    {
      if(vInMemoryNow != null)
         vInMemoryNow.setElementAt(new Long(curDataPointer), 0);
  
      // bfullrec
      pointerV = new MyVector(2);
      pointerV.addElement(new Long(curDataPointer));
      // The flag is stored in the pointer record so each row shows whether it has fields held in
      // memory.
      pointerV.addElement(new Boolean((vInMemoryNow!=null))); // vInMemoryNow

      byte[] breclen = MyDataStoreFile.getBytesFromInt(recLen);
      System.arraycopy( breclen, 0, bfullrec, bfullrecFillIndex, breclen.length );
      bfullrecFillIndex += breclen.length;
      for (int i = 0; i < v.size(); i++)
      {
        byte tip = ((Byte)vTip.elementAt(i)).byteValue();
        bfullrec[bfullrecFillIndex] = tip;
        bfullrecFillIndex++;

        byte[] b = (byte[])vByte.elementAt(i);
        int len = b.length;
        // Fixed-size types and in-memory fields get no length bytes. TC_TIME is on this list
        // because its 8 bytes are fixed.
        if(
          (tip != TC_NULL)
          &&
          (tip != TC_BOOLEAN)
          &&
          (tip != TC_BYTE)
          &&
          (tip != TC_SHORT)
          &&
          (tip != TC_INTEGER)
          &&
          (tip != TC_LONG)
          &&
          (tip != TC_FLOAT)
          &&
          (tip != TC_DOUBLE)
          &&
          (tip != TC_UTILDATE)
          &&
          (tip != TC_SQLDATE)
          &&
          (tip != TC_INMEMORY)
          &&
          (tip != TC_TIME)
        )
        {
          // These tags get a 4-byte big-endian length, matching their LENPOINTERLEN of 4.
          if (
            (tip == TC_STRINGLONG)
            ||
            (tip == TC_USTRINGLONG)
            ||
            (tip == TC_BYTEARRAY)
            ||
            (tip == TC_SHORTARRAY)
            ||
            (tip == TC_INTARRAY)
            ||
            (tip == TC_SERIALIZABLE)
          )
          {
            byte[] blen = MyDataStoreFile.getBytesFromInt(len);
            System.arraycopy( blen, 0, bfullrec, bfullrecFillIndex, blen.length );
            bfullrecFillIndex += blen.length;
          }
          else
          {
            // One length byte, written signed: a length of 200 becomes (byte)200 = -56, and
            // ReadConvert reads it back as 200 through getUnsigned.
            bfullrec[bfullrecFillIndex] = (byte)len;
            bfullrecFillIndex++;
          }
        } // if
        System.arraycopy( b, 0, bfullrec, bfullrecFillIndex, b.length );
        bfullrecFillIndex += b.length;
      }

      // encrypt bfullrec
      MyUtil.encrypt(bfullrec, 4, -1, globals.dataPasswArray, 0);
    }
  }

  /**
   * True as soon as one char is above 255, meaning its high byte is non-zero; a char of 0x0151
   * makes the string need two bytes per char.
   */
  private boolean isUnicode(String str)
  {
    boolean unicode = false;
    int clen = str.length();
    for(int i = 0;i < clen;i++)
    {
      char ch = str.charAt(i);
      if ((ch >> 8) > 0)
      {
        unicode = true;
        break;
      }
    }
    return unicode;
  }

  /**
   * Keeps only the low 8 bits of each char. This loses nothing only for text that isUnicode
   * reports as false, and for the digit text of timestamps and big numbers.
   */
  public static byte[] getBytesFromString(String str)
  {
    int clen = str.length();
    int blen = clen;
    byte[] b = new byte[blen];
    char[] c = new char[clen];
    str.getChars(0, clen, c, 0);
    for(int i = 0,j = 0;i < clen;i++)
    {
      b[j++] = (byte)c[i];
    }
    return b;
  }
  
  /**
   * Two bytes per char, high byte first: char 0x0151 gives bytes 0x01 and 0x51.
   */
  public static byte[] getBytesFromUString(String str)
  {
    int clen = str.length();
    int blen = clen*2;
    byte[] b = new byte[blen];
    char[] c = new char[clen];
    str.getChars(0, clen, c, 0);
    for(int i = 0,j = 0;i < clen;i++)
    {
      b[j++] = (byte) (c[i] >>> 8);
      b[j++] = (byte) (c[i] >>> 0);
    }
    return b;
  }
  
  /**
   * Encodes true as 1 and false as 0 in a one-byte array.
   */
  public static byte[] getBytesFromBoolean(boolean segedb)
  {
    byte segedbyte = 0;
    if(segedb)
      segedbyte = 1;
    return MyDataStoreFile.getBytesFromByte(segedbyte);
  }

  public static byte[] getBytesFromByte(byte segedbyte)
  {
    byte[] b = {
                segedbyte
              };
    return b;
  }
  
  /**
   * Two bytes per element, high byte first, so n shorts give 2n bytes.
   */
  public static byte[] getBytesFromShortArray(short[] segedshortArray)
  {
    byte[] b = new byte[segedshortArray.length*BYTELEN_SHORT];
    int j = 0;
    for(int i = 0;i < segedshortArray.length;i++)
    {
      short segedshort = segedshortArray[i];
      b[j++] = (byte)((segedshort >>> 8) & 0xFF);
      b[j++] = (byte)((segedshort >>> 0) & 0xFF);
    }
    return b;
  }  
  
  public static byte[] getBytesFromShort(short segedshort)
  {
    byte[] b = {
                (byte)((segedshort >>> 8) & 0xFF),
                (byte)((segedshort >>> 0) & 0xFF)
               };
    return b;
  }  
  
  public static byte[] getBytesFromIntArray(int[] segedintArray)
  {
    byte[] b = new byte[segedintArray.length*BYTELEN_INTEGER];
    int j = 0;
    for(int i = 0;i < segedintArray.length;i++)
    {
      int segedint = segedintArray[i];
      b[j++] = (byte)((segedint >>> 24) & 0xFF);
      b[j++] = (byte)((segedint >>> 16) & 0xFF);
      b[j++] = (byte)((segedint >>>  8) & 0xFF);
      b[j++] = (byte)((segedint >>>  0) & 0xFF);
    }
    return b;
  }
  
  /**
   * Big-endian: 258 becomes 0x00 0x00 0x01 0x02.
   */
  public static byte[] getBytesFromInt(int segedi)
  {
    byte[] b = {
                (byte)((segedi >>> 24) & 0xFF),
                (byte)((segedi >>> 16) & 0xFF),
                (byte)((segedi >>>  8) & 0xFF),
                (byte)((segedi >>>  0) & 0xFF)
               };
    return b;
  }
  
  public static byte[] getBytesFromLong(long segedl)
  {
    byte[] b = {
                (byte)((segedl >>> 56) & 0xFF),
                (byte)((segedl >>> 48) & 0xFF),
                (byte)((segedl >>> 40) & 0xFF),
                (byte)((segedl >>> 32) & 0xFF),
                (byte)((segedl >>> 24) & 0xFF),
                (byte)((segedl >>> 16) & 0xFF),
                (byte)((segedl >>>  8) & 0xFF),
                (byte)((segedl >>>  0) & 0xFF)
               };
    return b;
  }
  
  /**
   * Uses the raw IEEE bits, so -0.0 keeps its sign; floatToIntBits turns every NaN into one
   * canonical NaN.
   */
  public static byte[] getBytesFromFloat(float segedf)
  {
    return MyDataStoreFile.getBytesFromInt(Float.floatToIntBits(segedf));
  }

  public static byte[] getBytesFromDouble(double segedd)
  {
    return MyDataStoreFile.getBytesFromLong(Double.doubleToLongBits(segedd));
  }
  
  /**
   * A date is stored as its millisecond value, encoded as a long.
   */
  public static byte[] getBytesFromDate(long segedl)
  {
    return MyDataStoreFile.getBytesFromLong(segedl);
  }
  
  /**
   * Pairs bytes high-first into chars; with an odd length the last byte is ignored.
   */
  public static String getUStringFromBytes(byte[] b)
  {
    int clen = (b.length/2);
    char[] c = new char[clen];
    for(int i = 0,j = 0;i < clen;i++)
    {
      char c1 = (char)MyDataStoreFile.getUnsigned(b[j++]);
      char c2 = (char)MyDataStoreFile.getUnsigned(b[j++]);
      c[i] = (char) ((c1 << 8) + (c2 << 0));
    }
    return new String(c);
  }  
  /**
   * Maps each byte to the char 0 to 255, which reverses getBytesFromString for text that isUnicode
   * reports as false.
   */
  public static String getStringFromBytes(byte[] b)
  {
    int clen = b.length;
    char[] c = new char[clen];
    for(int i = 0;i < clen;i++)
    {
      c[i] = (char)MyDataStoreFile.getUnsigned(b[i]);
    }
    return new String(c);
  }
  /**
   * Any non-zero first byte reads as true.
   */
  public static boolean getBooleanFromBytes(byte[] b)
  {
    byte segedbyte = MyDataStoreFile.getByteFromBytes(b);
    return (segedbyte != 0);
  }

  public static byte getByteFromBytes(byte[] b)
  {
    byte segedbyte = b[0];
    return segedbyte;
  }

  /**
   * Reverses getBytesFromShortArray, taking two bytes per element.
   */
  public static short[] getShortArrayFromBytes(byte[] b)
  {
    short[] segedshortArray = new short[b.length/BYTELEN_SHORT];
    for(int i = 0,j = 0;i < b.length;j++)
    {
      int int1 = MyDataStoreFile.getUnsigned(b[i++]);
      int int2 = MyDataStoreFile.getUnsigned(b[i++]);
      short segedshort = (short) ((int1 << 8) + (int2 << 0));
      segedshortArray[j] = segedshort;
    }
    return segedshortArray;
  }

  public static short getShortFromBytes(byte[] b)
  {
    int int1 = MyDataStoreFile.getUnsigned(b[0]);
    int int2 = MyDataStoreFile.getUnsigned(b[1]);
    short segedshort = (short) ((int1 << 8) + (int2 << 0));
    return segedshort;
  }
  
  /**
   * Reads only the first four bytes, big-endian: 0x00 0x00 0x01 0x02 gives 258.
   */
  public static int getIntFromBytes(byte[] b)
  {
    int int1 = MyDataStoreFile.getUnsigned(b[0]);
    int int2 = MyDataStoreFile.getUnsigned(b[1]);
    int int3 = MyDataStoreFile.getUnsigned(b[2]);
    int int4 = MyDataStoreFile.getUnsigned(b[3]);
    int segedi = (int1 << 24) + (int2 << 16) + (int3 << 8) + (int4 << 0);
    return segedi;
  }

  public static int[] getIntArrayFromBytes(byte[] b)
  {
    int[] segedintArray = new int[b.length/BYTELEN_INTEGER];
    for(int i = 0,j = 0;i < b.length;j++)
    {
      int int1 = MyDataStoreFile.getUnsigned(b[i++]);
      int int2 = MyDataStoreFile.getUnsigned(b[i++]);
      int int3 = MyDataStoreFile.getUnsigned(b[i++]);
      int int4 = MyDataStoreFile.getUnsigned(b[i++]);
      int segedint = (int1 << 24) + (int2 << 16) + (int3 << 8) + (int4 << 0);
      segedintArray[j] = segedint;
    }
    return segedintArray;
  }
  
  /**
   * Each byte is widened to long before shifting, because an int shift by 32 or more would wrap
   * and corrupt the high half.
   */
  public static long getLongFromBytes(byte[] b)
  {
    long int1 = MyDataStoreFile.getUnsigned(b[0]);
    long int2 = MyDataStoreFile.getUnsigned(b[1]);
    long int3 = MyDataStoreFile.getUnsigned(b[2]);
    long int4 = MyDataStoreFile.getUnsigned(b[3]);
    long int5 = MyDataStoreFile.getUnsigned(b[4]);
    long int6 = MyDataStoreFile.getUnsigned(b[5]);
    long int7 = MyDataStoreFile.getUnsigned(b[6]);
    long int8 = MyDataStoreFile.getUnsigned(b[7]);
    long segedl = (int1 << 56) + (int2 << 48) + (int3 << 40) + (int4 << 32)  + (int5 << 24) + (int6 << 16) + (int7 << 8) + (int8 << 0);
    return segedl;
  }

  public static float getFloatFromBytes(byte[] b)
  {
    return Float.intBitsToFloat(MyDataStoreFile.getIntFromBytes(b));
  }

  public static double getDoubleFromBytes(byte[] b)
  {
    return Double.longBitsToDouble(MyDataStoreFile.getLongFromBytes(b));
  }

  /**
   * Java bytes are signed, so -1 would sign-extend; the mask turns it into 255.
   */
  public static int getUnsigned(byte b)
  {
    return 0xFF & b;
  }
  public static int getUnsignedShort(short b)
  {
    return 0xFFFF & b;
  }

  /**
   * Debug helper that writes each byte as an unsigned number followed by a space, for example
   * bytes 0 and -1 give "0 255 ".
   */
  public static String byteToNumString(byte[] b)
  {
    StringBuilder vissza = new StringBuilder(b.length*2);
    for(int i = 0;i < b.length;i++)
    {
      vissza.append(MyDataStoreFile.getUnsigned(b[i])+" ");
    }
    return vissza.toString();
  }

  /**
   * Debug helper that maps each byte to the char 0 to 255.
   */
  public static String byteToString(byte[] b)
  {
    StringBuilder vissza = new StringBuilder(b.length);
    for(int i = 0;i < b.length;i++)
    {
      vissza.append(""+(char)MyDataStoreFile.getUnsigned(b[i]));
    }
    return vissza.toString();
  }

  /**
   * Appends the chars themselves, each followed by a space; charToString below appends their
   * numeric codes with no separator, so 'A','B' gives "6566".
   */
  public static String charToNumString(char[] b)
  {
    StringBuilder vissza = new StringBuilder(b.length*2);
    for(int i = 0;i < b.length;i++)
    {
      vissza.append(b[i]+" ");
    }
    return vissza.toString();
  }

  public static String charToString(char[] b)
  {
    StringBuilder vissza = new StringBuilder(b.length);
    for(int i = 0;i < b.length;i++)
    {
      vissza.append(""+MyDataStoreFile.getCharInt16(b[i]));
    }
    return vissza.toString();
  }

  public static int getCharInt16(char b)
  {
    return 0xFFFF & b;
  }

  /**
   * Appends each char's numeric code followed by a space, so "AB" gives "65 66 ".
   */
  public static String stringToNumString(String b)
  {
    StringBuilder vissza = new StringBuilder(b.length()*2);
    for(int i = 0;i < b.length();i++)
    {
      vissza.append(""+(MyDataStoreFile.getCharInt16(b.charAt(i)))+" ");
    }
    return vissza.toString();
  }


  // merged data file

  public boolean loadMergedDb(MyDataStoreFileWriterVariables mergedRWriterDataFile, String loadDataFileName, long curMergedFileOffset)throws Throwable
  {
    // Reads one dataset that starts at curMergedFileOffset in a file written by merge and,
    // possibly, joined by fileCopy. It checks the marker, decodes the header records into the
    // parent store, and sets the data and pointer bases. It reads no rows; they are read later
    // through the bases. It returns true, or throws on a bad format or a read error.
    globals.dataFileName = loadDataFileName;
    // Pointer records follow the data in the same file, so the pointer file is the data file
    // itself.
    globals.dataPointerFileName = globals.dataFileName;
    globals.filteredDataRowPointerFileName = globals.dataFileName+"filtered";
    globals.dataFile = new File(globals.dataFileName);

    // isMerged is set before the writer is built, so the writer opens the file read-only.
    globals.isMerged = true;
    curWriter = new MyDataStoreFileWriterVariables(mergedRWriterDataFile);

    File loadDataFile = new File(loadDataFileName);
    RandomAccessFile rLoadDataFile = new RandomAccessFile(loadDataFile, "r");
    try
    {
    rLoadDataFile.seek(curMergedFileOffset);

    // The three marker bytes mirror the ones merge writes first.
    byte[] b = new byte[3];
    if (rLoadDataFile.read(b, 0, b.length) < 0)
    {
      rLoadDataFile.close();
      throw new EOFException();
    }
    if (b[0] != TC_STRING)
    {
      rLoadDataFile.close();
      throw new Exception("Unsupported file format. b[0]:"+b[0]);
    }
    if (b[1] != TC_USTRING)
    {
      rLoadDataFile.close();
      throw new Exception("Unsupported file format. b[1]:"+b[1]);
    }
    if (b[2] != 1)
    {
      rLoadDataFile.close();
      throw new Exception("Unsupported file format. b[2]:"+b[2]);
    }

    // headerLen adds 4 + recLen for each header record, giving the byte count between the marker
    // and the data section.
    int headerLen = 0;
    
    MyVector v;
    MyVector header = new MyVector();
    int i = 1;
    // The placeholder 999 keeps the loop running until record 14 supplies the real tag count. The
    // loop then stops after record 14 + tagSize; with 2 tags it reads 16 records.
    int tagSize = 999;
    while(true)
    {
      int recLen = readRowLength(rLoadDataFile, false);
      headerLen += 4+recLen;
      byte[] brec = new byte[recLen];
      rLoadDataFile.read(brec, 0, brec.length);

      ReadConvert readConvert = new ReadConvert();
      // merge writes header records with offset 0 and no in-memory fields, so offset 0 is passed
      // here.
      readConvert.step1(brec, recLen, 0);
      v = readConvert.v;
  
      header.add(v);

      if (i == 14)
      {
        tagSize = ((Integer)(v.get(0))).intValue();
      }

      if (i >= 14+tagSize)
        break;
      i++;
    }
    
    // The read order must match the order in which merge adds the header vectors: twelve column
    // vectors, then header2, then the tag count, then one record per tag entry.
    int idx = 0;
    parentDataStore.setColumnHeaders((MyVector)(header.get(idx++)));
    parentDataStore.setColumnNames((MyVector)(header.get(idx++)));
    parentDataStore.setColumnSqlNames((MyVector)(header.get(idx++)));
    parentDataStore.setColumnClasses((MyVector)(header.get(idx++)));
    parentDataStore.setColumnDisplaySizes((MyVector)(header.get(idx++)));

    parentDataStore.setColumnDbTypes((MyVector)(header.get(idx++)));
    parentDataStore.setColumnDbTypeNames((MyVector)(header.get(idx++)));
    parentDataStore.setColumnPrecisions((MyVector)(header.get(idx++)));
    parentDataStore.setColumnScales((MyVector)(header.get(idx++)));
    parentDataStore.setColumnNullables((MyVector)(header.get(idx++)));
    parentDataStore.setColumnAutoIncrements((MyVector)(header.get(idx++)));
    parentDataStore.setColumnRowIdentifiers((MyVector)(header.get(idx++)));
    MyVector header2 = (MyVector)(header.get(idx++));
    int idx2 = 0;
    parentDataStore.setColumnCount(((Integer)(header2.get(idx2++))).intValue());
    parentDataStore.setCatalogName((String)(header2.get(idx2++)));
    parentDataStore.setSchemaName((String)(header2.get(idx2++)));
    parentDataStore.setTableName((String)(header2.get(idx2++)), false);
    parentDataStore.setSQL((String)(header2.get(idx2++)));
    parentDataStore.setCharsetName((String)(header2.get(idx2++)));
    // The pointer count and pointer record size come from the header, so pointer rows are read
    // straight from the file.
    globals.dataPointersInFileCount = ((Integer)(header2.get(idx2++))).intValue();
    globals.dataPointerRowLengthInBytes = ((Integer)(header2.get(idx2++))).intValue();
    long dataFileLength = ((Long)(header2.get(idx2++))).longValue();
    long dataPointerFileLength = ((Long)(header2.get(idx2++))).longValue();

    parentDataStore.tagHashMap = new HashMap<>();
    MyVector tagHeaderSizeV = (MyVector)(header.get(idx++));
    int tagHeaderSize = ((Integer)(tagHeaderSizeV.get(0))).intValue();
    for(i=0;i < tagHeaderSize;i++)
    {
      MyVector entryV = (MyVector)(header.get(idx++));
      parentDataStore.tagHashMap.put(entryV.get(0), entryV.get(1));
    }

    // Example: offset 0 and headerLen 500 put the data at 503. A data length of 37 puts the
    // pointers at 540. A pointer length of 18 puts the next dataset at 558, which becomes -1 when
    // the file is 558 bytes long.
    globals.dataStartOffset = b.length+curMergedFileOffset+headerLen;
    globals.dataPointerStartOffset = b.length+curMergedFileOffset+headerLen+dataFileLength;
    globals.filteredDataRowPointerStartOffset = 0;
    globals.nextMergedFileOffset = globals.dataPointerStartOffset + dataPointerFileLength;
    if(globals.nextMergedFileOffset >= rLoadDataFile.length())
      globals.nextMergedFileOffset = -1;
    
    globals.dataPointerFile = new File(globals.dataPointerFileName);
    
    // When a handle is borrowed, the pointer handle is shared too, since it is the same file.
    if(mergedRWriterDataFile != null)
      curWriter.rWriterDataPointerFile = mergedRWriterDataFile.rWriterDataPointerFile;
    else
      curWriter.rWriterDataPointerFile = new RandomAccessFile(globals.dataPointerFile, "r");

    // Marks the pointers as file-based, so pointerV_size returns the count from the header.
    globals.isDataPointersInFile = true;
    rLoadDataFile.close();
    return true;
    }
    catch (Throwable e)
    {
      // The load handle is closed before the error is rethrown.
      rLoadDataFile.close();
      throw e;
    }
  }

  /**
   * Decodes one record body, without its 4-byte length prefix, into v, in field order.
   */
  public class ReadConvert
  {
    public MyVector v = new MyVector();
    
    public ReadConvert()
    {
    }
    
    /**
     * Decrypts brec in place with the data key, then reads a tag and its length for each field and
     * builds the value, until recLen bytes are used. curDataPointer is the record offset, used
     * only to find in-memory objects.
     */
    public void step1(byte[] brec, int recLen, long curDataPointer)throws Throwable
    {
      // Starts at 1 because element 0 of an in-memory row is its offset key.
      int iInMemoryCount = 1;

      // decrypt brec
      MyUtil.encrypt(brec, 0, -1, globals.dataPasswArray, 0);

      int pos = 0;
      while (pos < recLen)
      {
        int len;
        byte[] b;
        // Each tag has its length worked out in one of three ways: a fixed BYTELEN, a 4-byte
        // length read from the record, or, in the final else, a single unsigned length byte.
        byte tip = brec[pos++];
        if (tip == TC_NULL)
        {
          len = BYTELEN_NULL;
        }
        else if (tip == TC_INMEMORY)
        {
          len = 0;
        }
        else if (tip == TC_BOOLEAN)
        {
          len = BYTELEN_BOOLEAN;
        }
        else if (tip == TC_BYTE)
        {
          len = BYTELEN_BYTE;
        }
        else if (tip == TC_SHORT)
        {
          len = BYTELEN_SHORT;
        }
        else if (tip == TC_INTEGER)
        {
          len = BYTELEN_INTEGER;
        }
        else if (tip == TC_LONG)
        {
          len = BYTELEN_LONG;
        }
        else if (tip == TC_FLOAT)
        {
          len = BYTELEN_FLOAT;
        }
        else if (tip == TC_DOUBLE)
        {
          len = BYTELEN_DOUBLE;
        }
        else if (tip == TC_UTILDATE)
        {
          len = BYTELEN_UTILDATE;
        }
        else if (tip == TC_SQLDATE)
        {
          len = BYTELEN_SQLDATE;
        }
        else if (tip == TC_TIME)
        {
          len = BYTELEN_LONG;
        }
        else if (tip == TC_BYTEARRAY)
        {
          byte[] blen = new byte[LENPOINTERLEN_BYTEARRAY];//=4
          System.arraycopy( brec, pos, blen, 0, blen.length );
          pos += blen.length;
          len = MyDataStoreFile.getIntFromBytes(blen);
        }
        else if (tip == TC_SHORTARRAY)
        {
          byte[] blen = new byte[LENPOINTERLEN_SHORTARRAY];//=4
          System.arraycopy( brec, pos, blen, 0, blen.length );
          pos += blen.length;
          len = MyDataStoreFile.getIntFromBytes(blen);
        }
        else if (tip == TC_INTARRAY)
        {
          byte[] blen = new byte[LENPOINTERLEN_INTARRAY];//=4
          System.arraycopy( brec, pos, blen, 0, blen.length );
          pos += blen.length;
          len = MyDataStoreFile.getIntFromBytes(blen);
        }
        else if ((tip == TC_STRINGLONG) || (tip == TC_USTRINGLONG))
        {
          byte[] blen = new byte[LENPOINTERLEN_STRINGLONG];//=4
          System.arraycopy( brec, pos, blen, 0, blen.length );
          pos += blen.length;
          len = MyDataStoreFile.getIntFromBytes(blen);
        }
        else if (tip == TC_SERIALIZABLE)
        {
          byte[] blen = new byte[LENPOINTERLEN_SERIALIZABLE];//=4
          System.arraycopy( brec, pos, blen, 0, blen.length );
          pos += blen.length;
          len = MyDataStoreFile.getIntFromBytes(blen);
        }
        else
        {
          // The final else covers the short string tags, timestamps and big numbers. An unknown
          // tag also takes a length byte here before the type checks below throw.
          len = MyDataStoreFile.getUnsigned(brec[pos++]);// length
        }

        if (len == 0)
        {
          b = new byte[0];
        }
        else
        {
          b = new byte[len];
          System.arraycopy( brec, pos, b, 0, b.length );
          pos += len;
        }

        if (tip == TC_NULL)
        {
          v.add(null);
          continue;
        }
        if (tip == TC_INMEMORY)
        {
          // The field's object comes from the in-memory row with this record's offset; a null is
          // used when no such row exists.
          int k = getInMemoryRowNumber(curDataPointer);
          if(k == -1)
          {
            v.add(null);
          }
          else
          {
            MyVector inMemoryRow = (MyVector)(globals.inMemoryV.elementAt(k));
            v.add(inMemoryRow.elementAt(iInMemoryCount));
          }
          iInMemoryCount++;
          continue;
        }

        if ((tip == TC_STRING) || (tip == TC_STRINGLONG))
        {
          String str = MyDataStoreFile.getStringFromBytes(b);
          v.add(str);
          continue;
        }
        if ((tip == TC_USTRING) || (tip == TC_USTRINGLONG))
        {
          String str = MyDataStoreFile.getUStringFromBytes(b);
          v.add(str);
          continue;
        }

        if (tip == TC_BOOLEAN)
        {
          boolean segedb = MyDataStoreFile.getBooleanFromBytes(b);
          v.add(new Boolean(segedb));
          continue;
        }
        if (tip == TC_BYTE)
        {
          byte segedbyte = MyDataStoreFile.getByteFromBytes(b);
          v.add(new Byte(segedbyte));
          continue;
        }
        if (tip == TC_BYTEARRAY)
        {
          v.add(b);
          continue;
        }
        if (tip == TC_SHORTARRAY)
        {
          short[] segedshortArray = MyDataStoreFile.getShortArrayFromBytes(b);
          v.add(segedshortArray);
          continue;
        }
        if (tip == TC_INTARRAY)
        {
          int[] segedintArray = MyDataStoreFile.getIntArrayFromBytes(b);
          v.add(segedintArray);
          continue;
        }
        
        if (tip == TC_SHORT)
        {
          short segedshort = MyDataStoreFile.getShortFromBytes(b);
          v.add(new Short(segedshort));
          continue;
        }
        if (tip == TC_INTEGER)
        {
          int segedi = MyDataStoreFile.getIntFromBytes(b);
          v.add(new Integer(segedi));
          continue;
        }
        if (tip == TC_LONG)
        {
          long segedl = MyDataStoreFile.getLongFromBytes(b);
          v.add(new Long(segedl));
          continue;
        }
        if (tip == TC_FLOAT)
        {
          float segedf = MyDataStoreFile.getFloatFromBytes(b);
          v.add(new Float(segedf));
          continue;
        }
        if (tip == TC_DOUBLE)
        {
          double segedd = MyDataStoreFile.getDoubleFromBytes(b);
          v.add(new Double(segedd));
          continue;
        }
        if (tip == TC_TIMESTAMP)
        {
          String str = MyDataStoreFile.getStringFromBytes(b);
          v.add(Timestamp.valueOf(str));
          continue;
        }
        if (tip == TC_TIME)
        {
          long segedl = MyDataStoreFile.getLongFromBytes(b);
          v.add(new Time(segedl));
          continue;
        }
        if (tip == TC_UTILDATE)
        {
          long segedl = MyDataStoreFile.getLongFromBytes(b);
          v.add(new java.util.Date(segedl));
          continue;
        }
        if (tip == TC_SQLDATE)
        {
          long segedl = MyDataStoreFile.getLongFromBytes(b);
          v.add(new java.sql.Date(segedl));
          continue;
        }
        
        if (tip == TC_BIGINTEGER)
        {
          String str = MyDataStoreFile.getStringFromBytes(b);
          v.add(new BigInteger(str));
          continue;
        }
        if (tip == TC_BIGDECIMAL)
        {
          String str = MyDataStoreFile.getStringFromBytes(b);
          v.add(new BigDecimal(str));
          continue;
        }

        // Rebuilds the object with ObjectInputStream, so the class must be loadable at read time.
        if (tip == TC_SERIALIZABLE)
        {
          ByteArrayInputStream bin = new ByteArrayInputStream(b);
          ObjectInputStream in = new ObjectInputStream(bin);
          Object o = in.readObject();
          in.close();
          v.add(o);
          continue;
        }
        // No type check matched the tag, so the record cannot be decoded.
        throw new IllegalArgumentException("MyDataStoreFile.readRow  (char)tip:"+(char)tip+"  tip:"+tip);
      }
    }
  }

  /**
   * Linear scan of inMemoryV for the row whose element 0 equals pointer; it returns the first
   * match, or -1.
   */
  private int getInMemoryRowNumber(long pointer)
  {
    int vissza = -1;
    int xSize = globals.inMemoryV.size();
    for(int i=0;i < xSize;i++)
    {
      long tmpPointer =  ((Long)(((MyVector)(globals.inMemoryV.elementAt(i))).elementAt(0))).longValue();
      if (tmpPointer == pointer)
      {
        vissza = i;
        break;
      }
    }
    return vissza;
  }

  /**
   * In cache mode the seeks move only dataCachePos, so that field, not the file pointer, holds the
   * logical position.
   */
  public long getDataFilePointer(RandomAccessFile rDataFile)throws IOException
  {
    long vissza;
    synchronized(curWriter.rWriterDataFile)
    {
      if(globals.fileCacheSize != 0)
        vissza = globals.dataCachePos;
      else
        vissza = rDataFile.getFilePointer();
    }
    return vissza;
  }
  public long getDataPointerFilePointer(RandomAccessFile rPointerFile)throws IOException
  {
    long vissza;
    synchronized(curWriter.rWriterDataFile)
    {
      if(globals.fileCacheSize != 0)
        vissza = globals.dataPointerCachePos;
      else
        vissza = rPointerFile.getFilePointer();
    }
    return vissza;
  }

  /**
   * Refills the buffer when it is missing, stale, or does not cover length bytes from
   * dataCachePos. The buffer is max(fileCacheSize, length + 100) bytes; with a cache of 4096 a
   * 10000-byte record gets a 10100-byte buffer. The refill reads from dataCachePos, which becomes
   * the new read offset.
   */
  public void fillDataCache(RandomAccessFile rDataFile, int length)throws IOException
  {
    synchronized(curWriter.rWriterDataFile)
    {
      if(globals.fileCacheSize != 0)
      {
        if(
            (globals.dataCacheBytes == null)
            ||
            (globals.dataCacheBytesReadOffset == -1)
            ||
            (
              (globals.dataCachePos < globals.dataCacheBytesReadOffset)
              ||
              (globals.dataCachePos+length > globals.dataCacheBytesReadOffset+globals.dataCacheBytes.length)
            )
          )
        {
          if((globals.dataCacheBytes == null) || (globals.dataCacheBytes.length < length+100))
          {
            int size = globals.fileCacheSize;
            if(size < length+100)
              size = length+100;
            globals.dataCacheBytes = new byte[size];
          }
          
          rDataFile.seek(globals.dataCachePos);
          rDataFile.read(globals.dataCacheBytes, 0, globals.dataCacheBytes.length);
          globals.dataCacheBytesReadOffset = globals.dataCachePos;
        }
      }
    }
  }
  /**
   * Same refill rule as fillDataCache, for the pointer buffer and dataPointerCachePos.
   */
  public void fillDataPointerCache(RandomAccessFile rPointerFile, int length)throws IOException
  {
    synchronized(curWriter.rWriterDataFile)
    {
      if(globals.fileCacheSize != 0)
      {
        if(
            (globals.dataPointerCacheBytes == null)
            ||
            (globals.dataPointerCacheBytesReadOffset == -1)
            ||
            (
              (globals.dataPointerCachePos < globals.dataPointerCacheBytesReadOffset)
              ||
              (globals.dataPointerCachePos+length > globals.dataPointerCacheBytesReadOffset+globals.dataPointerCacheBytes.length)
            )
          )
        {
          if((globals.dataPointerCacheBytes == null) || (globals.dataPointerCacheBytes.length < length+100))
          {
            int size = globals.fileCacheSize;
            if(size < length+100)
              size = length+100;
            globals.dataPointerCacheBytes = new byte[size];
          }
          
          rPointerFile.seek(globals.dataPointerCachePos);
          rPointerFile.read(globals.dataPointerCacheBytes, 0, globals.dataPointerCacheBytes.length);
          globals.dataPointerCacheBytesReadOffset = globals.dataPointerCachePos;
        }
      }
    }
  }

  /**
   * Reads the 4-byte big-endian record length at the current position, from the buffer in cache
   * mode or from the file otherwise. With visszaall set it goes back to the position recorded
   * first, through seekDataPos. The direct-read path throws EOFException at end of file.
   */
  private int readRowLength(RandomAccessFile rDataFile, boolean visszaall) throws IOException
  {
    synchronized(curWriter.rWriterDataFile)
    {
      // visszaall: restore the file position after reading
      long pointer=0;
      if(visszaall)
        pointer = getDataFilePointer(rDataFile);

      byte[] b0 = new byte[BYTELEN_INTEGER];
      if(globals.fileCacheSize != 0)
      {
        fillDataCache(rDataFile, b0.length);
        // The buffer index is the distance from the buffer's file offset to the current position.
        System.arraycopy(globals.dataCacheBytes, (int)(globals.dataCachePos-globals.dataCacheBytesReadOffset), b0, 0, b0.length);
        globals.dataCachePos += b0.length;
      }
      else
      {
        int i = rDataFile.read(b0, 0, b0.length);
        if (i < 0)
          throw new EOFException();
      }
      int recLen = MyDataStoreFile.getIntFromBytes(b0);

      if(visszaall)
        seekDataPos(rDataFile, pointer);
      return recLen;
    }
  }

  /**
   * Seeks to the row's record, keeps that position as the in-memory key, reads the length and then
   * the body, and decodes it with ReadConvert.
   */
  private MyVector readRow(RandomAccessFile rDataFile, RandomAccessFile rPointerFile, int nRow)throws Throwable
  {
    synchronized(curWriter.rWriterDataFile)
    {
      seekDataRow(rDataFile, rPointerFile, nRow);
      long curDataPointer = getDataFilePointer(rDataFile);
      int recLen = readRowLength(rDataFile, false); // false - no seek
  
      byte[] brec = new byte[recLen];
      if(globals.fileCacheSize != 0)
      {
        fillDataCache(rDataFile, brec.length);
        System.arraycopy(globals.dataCacheBytes, (int)(globals.dataCachePos-globals.dataCacheBytesReadOffset), brec, 0, brec.length);
        globals.dataCachePos += brec.length;
      }
      else
      {
        rDataFile.read(brec, 0, brec.length);
      }
      ReadConvert readConvert = new ReadConvert();
      readConvert.step1(brec, recLen, curDataPointer);
      return(readConvert.v);
    }
  }

  /**
   * Throws IllegalArgumentException for a row outside 0 to size - 1; otherwise returns element 0
   * of the pointer, the record offset.
   */
  private long getDataRowPos(RandomAccessFile rPointerFile, int nRow)
  {
    long vissza;
    if ((nRow < 0) || (nRow >= pointerV_size()))
      throw new IllegalArgumentException("MyDataStoreFile.getPointer("+nRow+")   vPointer.size():"+pointerV_size());
    Long oPointer = (Long)(pointerV_elementAt(rPointerFile,nRow).elementAt(0));// 0 - pointer
    vissza = oPointer.longValue();
    return(vissza);
  }

  private void seekDataRow(RandomAccessFile rDataFile, RandomAccessFile rPointerFile, int nRow)throws IOException
  {
    long pointer = getDataRowPos(rPointerFile, nRow);
    seekDataPos(rDataFile, pointer);
  }
  /**
   * Adds dataStartOffset to the stored position. In cache mode only dataCachePos moves, and the
   * file is repositioned later by writeRow or a refill.
   */
  private void seekDataPos(RandomAccessFile rDataFile, long pos)throws IOException
  {
    if(globals.fileCacheSize != 0)
      globals.dataCachePos = globals.dataStartOffset+pos;
    else
      rDataFile.seek(globals.dataStartOffset+pos);
  }
  private void seekDataEOFPos(RandomAccessFile rDataFile) throws IOException
  {
    seekDataPos(rDataFile, rDataFile.length());
  }

  /**
   * Row n's pointer record is at n * dataPointerRowLengthInBytes; row 3 with 9-byte records is at
   * 27.
   */
  private void seekDataPointerRow(RandomAccessFile rPointerFile, int nRow)throws IOException
  {
    long pointer = globals.dataPointerRowLengthInBytes*nRow;
    seekDataPointerPos(rPointerFile, pointer);
  }

  private void seekDataPointerPos(RandomAccessFile rPointerFile, long pos)throws IOException
  {
    if(globals.fileCacheSize != 0)
      globals.dataPointerCachePos = globals.dataPointerStartOffset+pos;
    else
      rPointerFile.seek(globals.dataPointerStartOffset+pos);
  }
  
  private void seekDataPointerEOFPos(RandomAccessFile rPointerFile) throws IOException
  {
    seekDataPointerPos(rPointerFile, rPointerFile.length());
  }

  private void writeDataPointer(RandomAccessFile rPointerFile, MyVector v)throws IOException
  {
    writeDataPointer(rPointerFile, v, -1);
  }
  /**
   * Writes the 8-byte offset and the flag byte, encrypted with the pointer key, at row nRow or at
   * the end of the file when nRow is -1.
   */
  private void writeDataPointer(RandomAccessFile rPointerFile, MyVector v, int nRow)throws IOException
  {
    if (nRow >= 0)
      seekDataPointerRow(rPointerFile, nRow);
    else
      seekDataPointerEOFPos(rPointerFile);

    long pointer = ((Long)(v.elementAt(0))).longValue();
    boolean isInMemory = ((Boolean)(v.elementAt(1))).booleanValue();
    int pos=0;
    byte[] bfullrec = new byte[globals.dataPointerRowLengthInBytes];
    byte[] b = getBytesFromLong(pointer);
    System.arraycopy( b, 0, bfullrec, pos, b.length );
    pos += b.length;
    b = getBytesFromBoolean(isInMemory);
    System.arraycopy( b, 0, bfullrec, pos, b.length );
    pos += b.length;
    // encrypt bfullrec
    MyUtil.encrypt(bfullrec, 0, -1, globals.pointerPasswArray, 0);
    rPointerFile.write(bfullrec, 0, bfullrec.length);
  }

  /**
   * Reads the fixed-size record for row nRow, from the buffer or the file, decrypts it with the
   * pointer key and returns [Long offset, Boolean flag].
   */
  private MyVector readDataPointer(RandomAccessFile rPointerFile, int nRow) throws IOException
  {
    seekDataPointerRow(rPointerFile, nRow);
    MyVector v = new MyVector(2);

    byte[] brec = new byte[globals.dataPointerRowLengthInBytes];
    if(globals.fileCacheSize != 0)
    {
      fillDataPointerCache(rPointerFile, brec.length);
      System.arraycopy(globals.dataPointerCacheBytes, (int)(globals.dataPointerCachePos-globals.dataPointerCacheBytesReadOffset), brec, 0, brec.length);
      globals.dataPointerCachePos += brec.length;
    }
    else
    {
      rPointerFile.read(brec, 0, brec.length);
    }

    // decrypt brec
    MyUtil.encrypt(brec, 0, -1, globals.pointerPasswArray, 0);

    int pos = 0;
    byte[] b;
    int len;

    len = BYTELEN_LONG;
    b = new byte[len];
    System.arraycopy( brec, pos, b, 0, b.length );
    pos += len;
    long segedl = MyDataStoreFile.getLongFromBytes(b);
    v.add(new Long(segedl));

    len = BYTELEN_BOOLEAN;
    b = new byte[len];
    System.arraycopy( brec, pos, b, 0, b.length );
    pos += len;
    boolean segedb = MyDataStoreFile.getBooleanFromBytes(b);
    v.add(new Boolean(segedb));
    
    return v;
  }

  /**
   * Moves the in-memory pointer list to a new pointer file and propagates the handle to all
   * writers. The flag is set only after the copy, so pointerV_elementAt still reads from the list
   * during the loop. The count is set first because writeDataPointer does not increment it.
   */
  public void dataPointerToFile()throws IOException
  {
    if(!globals.isDataPointersInFile)
    {
      globals.dataPointersInFileCount = pointerV_size();
      globals.dataPointerFile = new File(globals.dataPointerFileName);
      globals.dataPointerFile.deleteOnExit();// temporary file, deleted when the application stops
      curWriter.rWriterDataPointerFile = new RandomAccessFile(globals.dataPointerFile, "rw");
      curWriter.rWriterDataPointerFile.setLength(0);
      curWriter.basedOnThis();
      MyVector v;
  
      int xsize = pointerV_size();
      for(int i = 0;i < xsize;i++)
      {
        v = pointerV_elementAt(curWriter.rWriterDataPointerFile, i);
        writeDataPointer(curWriter.rWriterDataPointerFile, v);
      }
      pointerV_removeAllElements(curWriter.rWriterDataPointerFile, false);
      globals.isDataPointersInFile = true;
    }
  }

  /**
   * Adds to the list, spilling it to file once it grows past maxPointerRowBeforeSave, or writes to
   * the file and increments the count. IO errors are logged, not thrown.
   */
  private void pointerV_addElement(RandomAccessFile rPointerFile, MyVector v)
  {
    if(!globals.isDataPointersInFile)
    {
      globals.internalDataPointerV.addElement(v);
      if(pointerV_size() > curWriter.maxPointerRowBeforeSave)
      {
        try
        {
          dataPointerToFile();
        }
        catch (IOException e)
        {
          MyUtil.errorLog(e);
        }
      }
    }
    else
    {
      try
      {
        writeDataPointer(rPointerFile, v);
        globals.dataPointersInFileCount++;
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
  }
  /**
   * Drops the in-memory objects of the record being replaced before storing the new pointer.
   */
  private void pointerV_setElementAt(RandomAccessFile rPointerFile, MyVector v, int row)
  {
    removeInMemoryRow(rPointerFile, row);
    pointerV_writeElementAt(rPointerFile, v, row);
  }
  /**
   * Stores a pointer without touching in-memory objects, and clears that row from the row cache.
   * swapRow and the shift in pointerV_removeElementAt use it, so moved rows keep their objects.
   */
  private void pointerV_writeElementAt(RandomAccessFile rPointerFile, MyVector v, int row)
  {
    removeCacheRow(row);
    if(!globals.isDataPointersInFile)
    {
      globals.internalDataPointerV.setElementAt(v, row);
    }
    else
    {
      try
      {
        writeDataPointer(rPointerFile, v, row);
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
  }
  /**
   * Returns null after logging when the file read fails.
   */
  private MyVector pointerV_elementAt(RandomAccessFile rPointerFile, int row)
  {
    MyVector vissza;
    if(!globals.isDataPointersInFile)
    {
      vissza = (MyVector)globals.internalDataPointerV.elementAt(row);
    }
    else
    {
      try
      {
        vissza = readDataPointer(rPointerFile, row);
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
        vissza = null;
      }
    }
    return vissza;
  }
  /**
   * Removes the row's in-memory objects and clears the row cache. In file mode each later pointer
   * moves down one slot and the file is truncated: removing row 1 of 4 copies rows 2 and 3 to 1
   * and 2 and leaves 27 bytes. The record's data bytes stay in the data file.
   */
  private void pointerV_removeElementAt(RandomAccessFile rPointerFile, int row)
  {
    removeInMemoryRow(rPointerFile, row);
    removeAllCacheRow();
    if(globals.isDataPointersInFile)
    {
      for (int i = row+1; i < globals.dataPointersInFileCount;i++)
      {
        MyVector v = pointerV_elementAt(rPointerFile, i);
        pointerV_writeElementAt(rPointerFile, v, i-1);
      }
      globals.dataPointersInFileCount--;
      try
      {
        rPointerFile.setLength((long)globals.dataPointersInFileCount*globals.dataPointerRowLengthInBytes);
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
    else
    {
      globals.internalDataPointerV.removeElementAt(row);
    }
  }
  /**
   * withMemoryInit also drops all in-memory objects. In file mode the pointer file is truncated
   * and the count reset.
   */
  private void pointerV_removeAllElements(RandomAccessFile rPointerFile, boolean withMemoryInit)
  {
    removeAllCacheRow();
    if(withMemoryInit)
      globals.inMemoryV.removeAllElements(); // drop the in-memory objects too
    if(!globals.isDataPointersInFile)
    {
      globals.internalDataPointerV.removeAllElements();
    }
    else
    {
      try
      {
        rPointerFile.setLength(0);
        globals.dataPointersInFileCount=0;
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
  }
  /**
   * The size comes from the list or from the file count, whichever currently holds the pointers.
   */
  private int pointerV_size()
  {
    return (!globals.isDataPointersInFile?(globals.internalDataPointerV==null?0:globals.internalDataPointerV.size()):globals.dataPointersInFileCount);
  }

  // filter

  public void eraseFilter()
  {
    // When a filter is active, closes and deletes its file on all writers, moves to a fresh file
    // name and empties the filter list; the filter text is cleared in every case.
    if(globals.isFiltered)
    {
      try
      {
        if(curWriter.rWriterFilteredDataRowPointerFile != null)
        {
          curWriter.rWriterFilteredDataRowPointerFile.close();
          curWriter.rWriterFilteredDataRowPointerFile = null;
        }
        curWriter.basedOnThis();
        if(globals.filteredDataRowPointerFile != null)
        {
          globals.filteredDataRowPointerFile.delete();
        }
      }
      catch (IOException e)
      {
        MyUtil.msgError(e);
      }
      globals.filteredDataRowPointerFile = null;

      // A new name ("xfiltered" becomes "xfiltered0") keeps a later spill from reusing the deleted
      // file's name.
      globals.filteredDataRowPointerFileName = globals.filteredDataRowPointerFileName+"0"; // to new name

      globals.internalFilteredDataRowPointerV = new MyVector();
      globals.isFilteredDataRowPointersInFile = false;
      globals.filteredDataRowPointersInFileCount = 0;
    }
    globals.isFiltered = false;
    globals.filterExpression = "";
  }

  public boolean isFiltered()
  {
    return globals.isFiltered;
  }

  public String getFilter()
  {
    return globals.filterExpression;
  }

  /**
   * Evaluates filterStr with MyCalc for every row and keeps the rows that give true. When a filter
   * is already active, row nRow is a filtered position and is mapped to its real row, and the new
   * list is built beside the old one. The old one is then discarded. A non-Boolean result or an
   * error is reported and returns false.
   */
  public boolean setFilter(String extraNameCharacters, String filterStr, boolean filterExpressionAddition)throws IOException
  {
    // old
    RandomAccessFile rWriterFilteredDataRowPointerFile0 = curWriter.rWriterFilteredDataRowPointerFile;
    File filteredDataRowPointerFile0 = globals.filteredDataRowPointerFile;
    String filteredDataRowPointerFileName0 = globals.filteredDataRowPointerFileName;
    MyVector vInternalFilteredDataRowPointer0 = globals.internalFilteredDataRowPointerV;
    boolean filteredDataRowPointersIsInFile0 = globals.isFilteredDataRowPointersInFile;
    int filteredDataRowPointersInFileCount0 = globals.filteredDataRowPointersInFileCount;

    // new
    RandomAccessFile rWriterFilteredDataRowPointerFile2 = null;
    File filteredDataRowPointerFile2 = null;
    // The new list gets its own file name, so a spill cannot overwrite the old filter file still
    // in use.
    String filteredDataRowPointerFileName2 = globals.filteredDataRowPointerFileName+"0";
    MyVector vInternalFilteredDataRowPointer2 = new MyVector();
    boolean filteredDataRowPointersIsInFile2 = false;
    int filteredDataRowPointersInFileCount2 = 0;

    MyCalc calc = new MyCalc(extraNameCharacters);
    calc.parentDataStore = parentDataStore; // data

    try
    {
      for(int nRow = 0;nRow < parentDataStore.getRowCount();nRow++)
      {
        calc.setExpression(filterStr, nRow);
        Object obj = calc.calculate();
        if (!(obj instanceof Boolean))
        {
          MyUtil.msgError(MyUtil.fordit("This is not a boolean expression")+":\n   "+filterStr+"\n"+MyUtil.fordit("Result:")+obj+"\n"+MyUtil.fordit("Type:")+obj.getClass());
          return false;
        }
  
        Boolean result = (Boolean)obj;
        if (result)
        {
          MyVector v = new MyVector(1);
          // filter on an already filtered view: map to the underlying row
          int nRow2 = nRow;
          // A filtered position is mapped to its real row, so the new list always holds real row
          // indexes.
          if (globals.isFiltered)
          {
            MyVector tmp1 = filteredPointerV_elementAt(curWriter.rWriterFilteredDataRowPointerFile, nRow2);
            nRow2 = ((Long)tmp1.elementAt(0)).intValue();
          }
          v.addElement(new Long(nRow2));
          
          // filteredPointerV_addElement works on the globals, so the new list is swapped in for
          // each add and swapped back afterwards, keeping the old list available for mapping the
          // next rows.
          if (globals.isFiltered)
          {
            rWriterFilteredDataRowPointerFile0 = curWriter.rWriterFilteredDataRowPointerFile;
            filteredDataRowPointerFile0 = globals.filteredDataRowPointerFile;
            filteredDataRowPointerFileName0 = globals.filteredDataRowPointerFileName;
            vInternalFilteredDataRowPointer0 = globals.internalFilteredDataRowPointerV;
            filteredDataRowPointersIsInFile0 = globals.isFilteredDataRowPointersInFile;
            filteredDataRowPointersInFileCount0 = globals.filteredDataRowPointersInFileCount;            
            
            curWriter.rWriterFilteredDataRowPointerFile = rWriterFilteredDataRowPointerFile2;
            globals.filteredDataRowPointerFile = filteredDataRowPointerFile2;
            globals.filteredDataRowPointerFileName = filteredDataRowPointerFileName2;
            globals.internalFilteredDataRowPointerV = vInternalFilteredDataRowPointer2;
            globals.isFilteredDataRowPointersInFile = filteredDataRowPointersIsInFile2;
            globals.filteredDataRowPointersInFileCount = filteredDataRowPointersInFileCount2;            
          }

          filteredPointerV_addElement(curWriter.rWriterFilteredDataRowPointerFile, v);
          
          if (globals.isFiltered)
          {
            rWriterFilteredDataRowPointerFile2 = curWriter.rWriterFilteredDataRowPointerFile;
            filteredDataRowPointerFile2 = globals.filteredDataRowPointerFile;
            filteredDataRowPointerFileName2 = globals.filteredDataRowPointerFileName;
            vInternalFilteredDataRowPointer2 = globals.internalFilteredDataRowPointerV;
            filteredDataRowPointersIsInFile2 = globals.isFilteredDataRowPointersInFile;
            filteredDataRowPointersInFileCount2 = globals.filteredDataRowPointersInFileCount;            
            
            curWriter.rWriterFilteredDataRowPointerFile = rWriterFilteredDataRowPointerFile0;
            globals.filteredDataRowPointerFile = filteredDataRowPointerFile0;
            globals.filteredDataRowPointerFileName = filteredDataRowPointerFileName0;
            globals.internalFilteredDataRowPointerV = vInternalFilteredDataRowPointer0;
            globals.isFilteredDataRowPointersInFile = filteredDataRowPointersIsInFile0;
            globals.filteredDataRowPointersInFileCount = filteredDataRowPointersInFileCount0;            
          }
        }
      } // for
    }
    catch (Throwable e)
    {
      MyUtil.msgError(e);
      return false;
    }

    // The old filter's file is closed on all writers and deleted, then the new list is installed
    // and its handle propagated.
    if (globals.isFiltered)
    {
      try
      {
        if(curWriter.rWriterFilteredDataRowPointerFile != null)
        {
          curWriter.rWriterFilteredDataRowPointerFile.close();
          curWriter.rWriterFilteredDataRowPointerFile = null;
        }
        if(globals.filteredDataRowPointerFile != null)
        {
          globals.filteredDataRowPointerFile.delete();
        }
        curWriter.basedOnThis();
      }
      catch (IOException e)
      {
        MyUtil.msgError(e);
      }

      curWriter.rWriterFilteredDataRowPointerFile = rWriterFilteredDataRowPointerFile2;
      globals.filteredDataRowPointerFile = filteredDataRowPointerFile2;
      globals.filteredDataRowPointerFileName = filteredDataRowPointerFileName2;
      globals.internalFilteredDataRowPointerV = vInternalFilteredDataRowPointer2;
      globals.isFilteredDataRowPointersInFile = filteredDataRowPointersIsInFile2;
      globals.filteredDataRowPointersInFileCount = filteredDataRowPointersInFileCount2;
      
      curWriter.basedOnThis();
    }
    globals.isFiltered = true;

    // With filterExpressionAddition the stored text combines with the previous text, for example
    // "(a>1) AND b<2".
    if (filterExpressionAddition)// combine with the previous filter: (filter) AND filter2
    {
        if ((globals.filterExpression == null) || "".equals(globals.filterExpression))
          globals.filterExpression = filterStr;
        else
          globals.filterExpression = "("+globals.filterExpression+") AND "+filterStr;
    }
    else
    {
      globals.filterExpression = filterStr;
    }

    return true;
  }

  /**
   * Evaluates expStr against row nRow of the parent store and returns MyCalc's result unchanged.
   */
  public Object getExpression(String extraNameCharacters, String expStr, int nRow)throws Throwable
  {
    MyCalc calc = new MyCalc(extraNameCharacters);
    calc.parentDataStore = parentDataStore; // data
    calc.setExpression(expStr, nRow);
    Object obj = calc.calculate();
    return obj;
  }

  /**
   * Row n's filter record is at n * 8. Unlike data pointers, it never goes through the byte cache.
   */
  private void seekFilteredDataRowPointerRow(RandomAccessFile rFilteredPointerFile, int nRow)throws IOException
  {
    long pointer = globals.filteredDataRowPointerRowLengthInBytes*nRow;
    seekFilteredDataRowPointerPos(rFilteredPointerFile, pointer);
  }

  private void seekFilteredDataRowPointerPos(RandomAccessFile rFilteredPointerFile, long pos)throws IOException
  {
    rFilteredPointerFile.seek(globals.filteredDataRowPointerStartOffset+pos);
  }
  
  private void seekFilteredDataRowPointerEOFPos(RandomAccessFile rFilteredPointerFile) throws IOException
  {
    seekFilteredDataRowPointerPos(rFilteredPointerFile, rFilteredPointerFile.length());
  }

  private void writeFilteredDataRowPointer(RandomAccessFile rFilteredPointerFile, MyVector v)throws IOException
  {
    writeFilteredDataRowPointer(rFilteredPointerFile, v, -1);
  }
  /**
   * Writes one unencrypted 8-byte row index at row nRow, or at the end of the file when nRow is
   * -1.
   */
  private void writeFilteredDataRowPointer(RandomAccessFile rFilteredPointerFile, MyVector v, int nRow)throws IOException
  {
    if (nRow >= 0)
      seekFilteredDataRowPointerRow(rFilteredPointerFile, nRow);
    else
      seekFilteredDataRowPointerEOFPos(rFilteredPointerFile);

    long pointer = ((Long)(v.elementAt(0))).longValue();
    int pos=0;
    byte[] bfullrec = new byte[globals.filteredDataRowPointerRowLengthInBytes];
    byte[] b = getBytesFromLong(pointer);
    System.arraycopy( b, 0, bfullrec, pos, b.length );
    pos += b.length;
    rFilteredPointerFile.write(bfullrec, 0, bfullrec.length);
  }

  /**
   * Reads the 8-byte row index of filtered position nRow and returns it as a one-element vector.
   */
  private MyVector readFilteredDataRowPointer(RandomAccessFile rFilteredPointerFile, int nRow) throws IOException
  {
    seekFilteredDataRowPointerRow(rFilteredPointerFile, nRow);
    MyVector v = new MyVector(1);

    byte[] brec = new byte[globals.filteredDataRowPointerRowLengthInBytes];
    rFilteredPointerFile.read(brec, 0, brec.length);

    int pos = 0;
    byte[] b;
    int len;

    // pointer
    len = BYTELEN_LONG;
    b = new byte[len];
    System.arraycopy( brec, pos, b, 0, b.length );
    pos += len;
    long segedl = MyDataStoreFile.getLongFromBytes(b);
    v.add(new Long(segedl));

    return v;
  }
  
  /**
   * Same spill pattern as dataPointerToFile: the count is set first, the flag last, and the list
   * is copied through filteredPointerV_elementAt while it still reads from memory.
   */
  public void filteredDataRowPointerToFile()throws IOException
  {
    if(!globals.isFilteredDataRowPointersInFile)
    {
      globals.filteredDataRowPointersInFileCount = filteredPointerV_size();
      globals.filteredDataRowPointerFile = new File(globals.filteredDataRowPointerFileName);
      globals.filteredDataRowPointerFile.deleteOnExit();// temporary file, deleted when the application stops
      curWriter.rWriterFilteredDataRowPointerFile = new RandomAccessFile(globals.filteredDataRowPointerFile, "rw");
      curWriter.rWriterFilteredDataRowPointerFile.setLength(0);
      curWriter.basedOnThis();
      MyVector v;
  
      int xsize = filteredPointerV_size();
      for(int i = 0;i < xsize;i++)
      {
        v = filteredPointerV_elementAt(curWriter.rWriterFilteredDataRowPointerFile, i);
        writeFilteredDataRowPointer(curWriter.rWriterFilteredDataRowPointerFile, v);
      }
      filteredPointerV_removeAllElements(curWriter.rWriterFilteredDataRowPointerFile);
      globals.isFilteredDataRowPointersInFile = true;
    }
  }
  /**
   * Adds to the filter list, spilling once it passes maxPointerRowBeforeSave, or writes to the
   * filter file and increments the count.
   */
  private void filteredPointerV_addElement(RandomAccessFile rFilteredPointerFile, MyVector v)
  {
    if(!globals.isFilteredDataRowPointersInFile)
    {
      globals.internalFilteredDataRowPointerV.addElement(v);
      if(filteredPointerV_size() > curWriter.maxPointerRowBeforeSave)
      {
        try
        {
          filteredDataRowPointerToFile();
        }
        catch (IOException e)
        {
          MyUtil.errorLog(e);
        }
      }
    }
    else
    {
      try
      {
        writeFilteredDataRowPointer(rFilteredPointerFile, v);
        globals.filteredDataRowPointersInFileCount++;
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
  }
  /**
   * Before storing, drops the in-memory objects of the real row this position pointed to, and
   * clears the row cache entry for the position's number.
   */
  private void filteredPointerV_setElementAt(RandomAccessFile rFilteredPointerFile, MyVector v, int row)
  {
    removeFilteredInMemoryRow(rFilteredPointerFile, row);
    removeCacheRow(row);
    if(!globals.isFilteredDataRowPointersInFile)
    {
      globals.internalFilteredDataRowPointerV.setElementAt(v, row);
    }
    else
    {
      try
      {
        writeFilteredDataRowPointer(rFilteredPointerFile, v, row);
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
  }
  private MyVector filteredPointerV_elementAt(RandomAccessFile rFilteredPointerFile, int row)
  {
    MyVector vissza;
    if(!globals.isFilteredDataRowPointersInFile)
    {
      vissza = (MyVector)globals.internalFilteredDataRowPointerV.elementAt(row);
    }
    else
    {
      try
      {
        vissza = readFilteredDataRowPointer(rFilteredPointerFile, row);
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
        vissza = null;
      }
    }
    return vissza;
  }
  /**
   * In file mode later records move down one slot and the count drops by one; the last record
   * stays in the file but lies past the count, so it is no longer read.
   */
  private void filteredPointerV_removeElementAt(RandomAccessFile rFilteredPointerFile, int row)
  {
    removeFilteredInMemoryRow(rFilteredPointerFile, row);
    removeAllCacheRow();
    if(globals.isFilteredDataRowPointersInFile)
    {
      for (int i = row+1; i < globals.filteredDataRowPointersInFileCount;i++)
      {
        MyVector v = filteredPointerV_elementAt(rFilteredPointerFile, i);
        filteredPointerV_setElementAt(rFilteredPointerFile, v, i-1);
      }
      globals.filteredDataRowPointersInFileCount--;
    }
    else
    {
      globals.internalFilteredDataRowPointerV.removeElementAt(row);
    }
  }
  private void filteredPointerV_removeAllElements(RandomAccessFile rFilteredPointerFile)
  {
    removeAllCacheRow();
    if(!globals.isFilteredDataRowPointersInFile)
    {
      globals.internalFilteredDataRowPointerV.removeAllElements();
    }
    else
    {
      try
      {
        rFilteredPointerFile.setLength(0);
        globals.filteredDataRowPointersInFileCount=0;
      }
      catch (IOException e)
      {
        MyUtil.errorLog(e);
      }
    }
  }
  /**
   * The size comes from the list or the filter file count, whichever holds the filter.
   */
  private int filteredPointerV_size()
  {
    return (!globals.isFilteredDataRowPointersInFile?(globals.internalFilteredDataRowPointerV==null?0:globals.internalFilteredDataRowPointerV.size()):globals.filteredDataRowPointersInFileCount);
  }

  // cache

  private void removeInMemoryRow(RandomAccessFile rPointerFile, int nRow)
  {
    // Skipped when nothing is held in memory, which avoids a pointer read; otherwise it removes
    // the objects keyed by row nRow's record offset.
    if(globals.inMemoryV.size() > 0)
    {
      long pointer = getDataRowPos(rPointerFile, nRow);
      int nRow2 = getInMemoryRowNumber(pointer);
      if(nRow2 != -1)
        globals.inMemoryV.removeElementAt(nRow2);
    }
  }

  /**
   * Maps the filtered position to its real row and removes that row's in-memory objects.
   */
  private void removeFilteredInMemoryRow(RandomAccessFile rFilteredPointerFile, int row)
  {
    if(globals.inMemoryV.size() > 0)
      removeInMemoryRow(curWriter.rWriterDataPointerFile, ((Long)(filteredPointerV_elementAt(rFilteredPointerFile, row).elementAt(0))).intValue());
  }

  /**
   * With maxCacheRow of 1 the lists are never filled, so only the one-row fast path is reset.
   */
  private void removeAllCacheRow()
  {
    if(curWriter.maxCacheRow != 1)
    {
      curWriter.cacheNoV.removeAllElements();
      curWriter.cacheRecV.removeAllElements();
    }
    curWriter.lastCacheRow = -1;
    curWriter.lastCacheRowV = null;
  }

  /**
   * Always clears the one-row fast path, even for a different row, then removes nRow's slot and
   * moves cacheCurRow back to match.
   */
  private void removeCacheRow(int nRow)
  {
    curWriter.lastCacheRow = -1;
    curWriter.lastCacheRowV = null;
    if(curWriter.maxCacheRow != 1)
    {
      int oldIndex = getCacheRowIndex(nRow);
      if (oldIndex != -1)
      {
        curWriter.cacheNoV.removeElementAt(oldIndex);
        curWriter.cacheRecV.removeElementAt(oldIndex);
        curWriter.cacheCurRow--;
        if(curWriter.cacheCurRow < 0)
          curWriter.cacheCurRow = 0;
      }
    }
  }

  /**
   * Returns the list slot that holds nRow, or -1; with maxCacheRow of 1 it returns -1 without
   * scanning.
   */
  private int getCacheRowIndex(int nRow)
  {
    int vissza = -1;
    if(curWriter.maxCacheRow != 1)
    {
      int xSize = curWriter.cacheNoV.size();
      for(int i = 0;i < xSize;i++)
      {
        int oldRow = ((Integer)(curWriter.cacheNoV.elementAt(i))).intValue();
        if (oldRow == nRow)
        {
          vissza = i;
          break;
        }
      }
    }
    return(vissza);
  }

  /**
   * Values below 1 become 1, which turns off the multi-row cache.
   */
  public void setMaxCacheRow(int i)
  {
    curWriter.maxCacheRow = i;

    if (curWriter.maxCacheRow < 1)
      curWriter.maxCacheRow = 1;
  }

  /**
   * Checks the one-row fast path, then the lists; a list hit becomes the new fast-path row. It
   * returns null on a miss.
   */
  private MyVector getCache(int nRow)
  {
    MyVector vissza;
    if(curWriter.lastCacheRow == nRow)
    {
      vissza = curWriter.lastCacheRowV;
    }
    else
    {
      if(curWriter.maxCacheRow != 1)
      {
        int oldIndex = getCacheRowIndex(nRow);
        if (oldIndex == -1)
        {
          vissza = null;
        }
        else
        {
          curWriter.lastCacheRow = nRow;
          curWriter.lastCacheRowV = (MyVector)(curWriter.cacheRecV.elementAt(oldIndex));
          vissza = curWriter.lastCacheRowV;
        }
      }
      else
      {
        vissza = null;
      }
    }
    return vissza;
  }

  /**
   * Fills free slots first, then overwrites in rotation. With maxCacheRow 3, rows 10, 11 and 12
   * fill it; row 13 moves cacheCurRow to 1 and replaces row 11, and row 15 wraps to slot 0. A
   * vector that MyDataStore.isVectorTooBig reports as too big switches the cache to one row.
   */
  private void addCache(int nRow, MyVector v)
  {
    curWriter.lastCacheRow = nRow;
    curWriter.lastCacheRowV = v;
    if(curWriter.maxCacheRow != 1)
    {
      if(
          (curWriter.maxCacheRow != 1)
          &&
          MyDataStore.isVectorTooBig(v)
        )
      {
        curWriter.maxCacheRow = 1;
        removeAllCacheRow();
      }

      if(curWriter.cacheNoV.size() < curWriter.maxCacheRow)
      {
        curWriter.cacheNoV.add(new Integer(nRow));
        curWriter.cacheRecV.add(v);
      }
      else
      {
        curWriter.cacheCurRow++;
        if(curWriter.cacheCurRow >= curWriter.maxCacheRow)
          curWriter.cacheCurRow = 0;

        curWriter.cacheNoV.setElementAt(new Integer(nRow), curWriter.cacheCurRow);
        curWriter.cacheRecV.setElementAt(v, curWriter.cacheCurRow);
      }
    }
  }

  // end cache


  public void swapRow(int i, int j)
  {
    // Swaps only pointer entries: filter entries when filtered, data pointers otherwise. Record
    // bytes never move.
    synchronized (curWriter.rWriterDataFile)
    {
      if (globals.isFiltered)
      {
        MyVector tmp1 = filteredPointerV_elementAt(curWriter.rWriterFilteredDataRowPointerFile, i);
        MyVector tmp2 = filteredPointerV_elementAt(curWriter.rWriterFilteredDataRowPointerFile, j);
        filteredPointerV_setElementAt(curWriter.rWriterFilteredDataRowPointerFile, tmp1, j);
        filteredPointerV_setElementAt(curWriter.rWriterFilteredDataRowPointerFile, tmp2, i);
      }
      else
      {
        MyVector tmp1 = pointerV_elementAt(curWriter.rWriterDataPointerFile, i);
        MyVector tmp2 = pointerV_elementAt(curWriter.rWriterDataPointerFile, j);
        pointerV_writeElementAt(curWriter.rWriterDataPointerFile, tmp1, j);
        pointerV_writeElementAt(curWriter.rWriterDataPointerFile, tmp2, i);
      }
    }
  }

  /**
   * Maps a filtered position to its real row, then serves it from the row cache or reads and
   * caches it. Errors are shown through MyUtil.msgError and return null.
   */
  public MyVector getRow(int nRow)
  {
    synchronized (curWriter.rWriterDataFile)
    {
      MyVector v = null;
      try
      {
        if(globals.isFiltered)
          nRow = ((Long)(filteredPointerV_elementAt(curWriter.rWriterFilteredDataRowPointerFile, nRow).elementAt(0))).intValue();

        v = getCache(nRow);
        if (v == null)
        {
          v = readRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, nRow);
          addCache(nRow, v);
        }
  
      }
      catch (Throwable e)
      {
        MyUtil.msgError(e);
      }
      return(v);
    }
  }

  /**
   * Replaces the real row behind nRow through writeRow, which overwrites in place or appends when
   * the new record is longer.
   */
  public boolean setRow(MyVector v, int nRow)
  {
    synchronized (curWriter.rWriterDataFile)
    {
      try
      {
        int i;
        if(globals.isFiltered)
        {
          MyVector tmp1 = filteredPointerV_elementAt(curWriter.rWriterFilteredDataRowPointerFile, nRow);
          i = ((Long)(tmp1.elementAt(0))).intValue();
        }
        else
        {
           i = nRow;
        }
        writeRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, v, i);
        return true;
      }
      catch (IOException e)
      {
        MyUtil.msgError(e);
        return false;
      }
    }
  }
  

  /**
   * Appends through insertRow with -1, so a filtered store also gets a filter entry for the new
   * row.
   */
  public boolean addRow(MyVector v)
  {
    synchronized (curWriter.rWriterDataFile)
    {
      return insertRow(v, -1);
    }
  }  

  /**
   * Appends through the three-argument writeRow and lets IO errors reach the caller; it adds no
   * filter entry.
   */
  public void addRowWithThrows(MyVector v)throws IOException
  {
    synchronized (curWriter.rWriterDataFile)
    {
      writeRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, v);
    }
  }  

  /**
   * Appends the record, then moves it up by adjacent swaps. Inserting at 1 into 5 rows appends row
   * 5 and swaps 5-4, 4-3, 3-2 and 2-1. When filtered, nRow becomes -1, so no swaps happen and the
   * real row is added to the filter list.
   */
  public boolean insertRow(MyVector v, int nRow)
  {
    synchronized (curWriter.rWriterDataFile)
    {
      try
      {
        if(globals.isFiltered)
        {
          // in a filter, rows are only appended
          nRow = -1;
        }
        writeRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, v, -1);
        for (int i = pointerV_size()-1; nRow >= 0 && i > nRow; i--)
          swapRow(i, i-1); // the appended row moves up to nRow
        if(globals.isFiltered)
        {
          MyVector v2 = new MyVector(1);
          v2.addElement(new Long(pointerV_size()-1)); // the row just appended
          filteredPointerV_addElement(curWriter.rWriterFilteredDataRowPointerFile, v2);
        }
        return(true);
      }
      catch (IOException e)
      {
        MyUtil.msgError(e);
        return(false);
      }
    }
  }  

  /**
   * Removes only the pointer or filter entry for nRow; record bytes stay in the data file.
   */
  public void removeRow(int nRow)
  {
    synchronized (curWriter.rWriterDataFile)
    {
      if(!globals.isFiltered)
      {
        pointerV_removeElementAt(curWriter.rWriterDataPointerFile, nRow);
      }
      else
      {
        filteredPointerV_removeElementAt(curWriter.rWriterFilteredDataRowPointerFile, nRow);
      }
    }
  }

  /**
   * Unfiltered, it truncates the data file and clears all pointers and in-memory objects.
   * Filtered, it only empties the filter list, so the underlying rows stay.
   */
  public boolean removeAllRows()
  {
    synchronized (curWriter.rWriterDataFile)
    {
      if(!globals.isFiltered)
      {
        try
        {
          curWriter.rWriterDataFile.setLength(0);
        }
        catch (IOException e)
        {
          MyUtil.msgError(e);
          return false;
        }
        pointerV_removeAllElements(curWriter.rWriterDataPointerFile, true);
      }
      else
      {
        try
        {
          if(curWriter.rWriterFilteredDataRowPointerFile != null)
            curWriter.rWriterFilteredDataRowPointerFile.setLength(0);
        }
        catch (IOException e)
        {
          MyUtil.msgError(e);
          return false;
        }
        filteredPointerV_removeAllElements(curWriter.rWriterFilteredDataRowPointerFile);
      }
      return true;
    }
  }

  /**
   * The count of the filter list when filtered, otherwise of the data pointers.
   */
  public int getRowCount()
  {
    synchronized (curWriter.rWriterDataFile)
    {
      return(!globals.isFiltered?pointerV_size():filteredPointerV_size());
    }
  }

  /**
   * Writes a compact dataset that loadMergedDb can read: the marker, the header records, each live
   * row's record in row order, then pointer records rewritten to the new offsets. Records are
   * copied as stored bytes without decoding, so unreferenced bytes are left out.
   */
  public void merge(String mergeDataFileName)throws Throwable
  {
    File mergeDataFile = new File(mergeDataFileName);
    RandomAccessFile rMergeDataFile = new RandomAccessFile(mergeDataFile, "rw");
    rMergeDataFile.setLength(0);

    // The pointer loop below uses readDataPointer, which reads only from the pointer file, so the
    // pointers are spilled first.
    dataPointerToFile();
    rMergeDataFile.write(TC_STRING);
    rMergeDataFile.write(TC_USTRING);
    byte[] b = {1};
    rMergeDataFile.write(b, 0, b.length);
    MyVector header = new MyVector();

    header.add(parentDataStore.getColumnHeaders());
    header.add(parentDataStore.getColumnNames());
    header.add(parentDataStore.getColumnSqlNames());
    header.add(parentDataStore.getColumnClasses());
    header.add(parentDataStore.getColumnDisplaySizes());
    
    header.add(parentDataStore.getColumnDbTypes());
    header.add(parentDataStore.getColumnDbTypeNames());
    header.add(parentDataStore.getColumnPrecisions());
    header.add(parentDataStore.getColumnScales());
    header.add(parentDataStore.getColumnNullables());
    header.add(parentDataStore.getColumnAutoIncrements());
    header.add(parentDataStore.getColumnRowIdentifiers());
    MyVector header2 = new MyVector();
    header2.add(new Integer(parentDataStore.getColumnCount()));
    header2.add(parentDataStore.getCatalogName());
    header2.add(parentDataStore.getSchemaName());
    header2.add(parentDataStore.getTableName());
    header2.add(parentDataStore.getSQL());
    header2.add(parentDataStore.getCharsetName());
    header2.add(new Integer(globals.dataPointersInFileCount));
    header2.add(new Integer(globals.dataPointerRowLengthInBytes));
    // New offsets are running sums of 4 + recLen: records of length 9 and 20 get offsets 0 and 13,
    // and the data section is 37 bytes.
    int xcount = pointerV_size();
    long[] newDataPointers = new long[xcount];
    long newDataFileLength = 0;
    for(int k=0;k < xcount;k++)
    {
      newDataPointers[k] = newDataFileLength;
      seekDataRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, k);
      newDataFileLength += 4+readRowLength(curWriter.rWriterDataFile, false);
    }
    header2.add(new Long(newDataFileLength));
    header2.add(new Long((long)xcount*globals.dataPointerRowLengthInBytes));

    header.add(header2);

    MyVector tagHeaderV = new MyVector();
    tagHeaderV.add(new Integer(parentDataStore.tagHashMap.size()));
    header.add(tagHeaderV);
    Iterator iter = parentDataStore.tagHashMap.entrySet().iterator();
    Map.Entry entry;
    while(iter.hasNext())
    {
      entry = (Map.Entry)iter.next();
      MyVector tagHeaderV2 = new MyVector();
      tagHeaderV2.add(entry.getKey());
      tagHeaderV2.add(entry.getValue());
      header.add(tagHeaderV2);
    }

    // Header records use the same encoding and data key as rows, so loadMergedDb decodes them with
    // ReadConvert.
    for(int i=0;i < header.size();i++)
    {
      WriteConvert writeConvert = new WriteConvert((MyVector)(header.get(i)));
      writeConvert.step1();
      writeConvert.step2(0);
      rMergeDataFile.write(writeConvert.bfullrec, 0, writeConvert.bfullrec.length);
    }

    int row;
    // data
    for(row=0;row < xcount;row++)
    {
      // readRowLength with restore leaves the position at the record start, so the 4-byte length
      // is read again and copied together with the body.
      seekDataRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, row);
      int recLen = readRowLength(curWriter.rWriterDataFile, true); // seek true
      b = new byte[4];
      if (curWriter.rWriterDataFile.read(b, 0, b.length) < 0)
        throw new EOFException();
      byte[] brec = new byte[recLen];
      curWriter.rWriterDataFile.read(brec, 0, brec.length);
  
      rMergeDataFile.write(b, 0, b.length);
      rMergeDataFile.write(brec, 0, brec.length);
    }
    // pointer
    for(row=0;row < xcount;row++)
    {
      // Each pointer keeps its flag but gets the offset computed for the compact data section.
      MyVector pointerV = readDataPointer(curWriter.rWriterDataPointerFile, row);
      pointerV.setElementAt(new Long(newDataPointers[row]), 0);
      writeDataPointer(rMergeDataFile, pointerV);
    }
    rMergeDataFile.close();
  }


  /**
   * Joins the files in order by chained pairs: with three names, the first two go to xdb_temp1,
   * then xdb_temp1 and the third go to the output, and xdb_temp1 is deleted. With two names they
   * go straight to the output; with one name nothing is written. deleteAll then deletes every
   * input.
   */
  public static void fileCopy(MyVector mergeDataFileNameV, String outputDataFileName, boolean deleteAll)throws Throwable
  {
    String fileName;
    String lastName = null;
    String newName;
    for(int i=0;i < mergeDataFileNameV.size();i++)
    {
      if(i == 0)
      {
        lastName = (String)(mergeDataFileNameV.get(i));
      }
      else
      {
        fileName = (String)(mergeDataFileNameV.get(i));
        newName = "xdb_temp"+i;
        if(i == mergeDataFileNameV.size()-1)
          newName = outputDataFileName;
        MyDataStoreFile.fileCopy(lastName, fileName, newName);
        File file = new File(lastName);
        if(i > 1)
          file.delete();
        lastName = newName;
      }
    }
    if(deleteAll)
    {
      for(int i=0;i < mergeDataFileNameV.size();i++)
      {
        fileName = (String)(mergeDataFileNameV.get(i));
        File file = new File(fileName);
        file.delete();
      }      
    }
  }
  /**
   * Writes the bytes of the first file followed by those of the second into the output through an
   * 8 KB buffer. Errors are shown and rethrown, and both streams are closed in finally.
   */
  public static void fileCopy(String mergeDataFileName1, String mergeDataFileName2, String outputDataFileName)throws Throwable
  {
    FileOutputStream out = null;
    FileInputStream in = null;
    int num;
    byte[] cbuf = new byte[8192];
    try
    {
      out = new FileOutputStream(outputDataFileName);
      in = new FileInputStream(mergeDataFileName1);
      while ((num = in.read(cbuf, 0, cbuf.length)) > 0)
      {
        out.write(cbuf, 0, num);
      }
      try{ in.close(); }catch(IOException e){}
      in = new FileInputStream(mergeDataFileName2);
      while ((num = in.read(cbuf, 0, cbuf.length)) > 0)
      {
        out.write(cbuf, 0, num);
      }
    }
    catch (Throwable e)
    {
      MyUtil.msgError(e);
      throw e;
    }
    finally
    {
      try{ if(in != null)in.close();}catch(IOException e){}
      try{ if(out != null)out.close();}catch(IOException e){}
    }
  }

}
