/*
 * Keeps registration records in memory, keyed by shareware string, and backed by rows in
 * AppUtil.sysDataDb and by record files. myInit must run first. It resolves reg_id for the name,
 * loads the database rows, and then merges in records read from a shared config-dir file (skipped
 * on Android) and from each path in saveFileNameV, through correctRecord. Every change goes
 * through updateRecord, which writes the record to the database and the map and sets changed.
 * saveRecordsIfChanged then rewrites the files. decreaseDay and increaseCounter advance the trial
 * state, and the is* predicates derive registered, active or available status from a record's
 * fields.
 */
package com.torvinia.dehu.reg;

import android.content.Context;

import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

public class MyReg {
    /**
     * Database id of this registration, set by myInit; updateRecord passes it to setRegDetail, so
     * calls made before myInit use the default 0.
     */
    private int     reg_id;
    /**
     * Set by each stored updateRecord and cleared by saveRecordsIfChanged once saveRecords
     * returns.
     */
    private boolean changed;

    /**
     * Record file paths, read by myInit and rewritten by saveRecords. An entry containing
     * File.separator is opened as a plain file; any other entry is opened through bibleDiscovery's
     * app-private file calls.
     */
    public MyVector        saveFileNameV  = new MyVector();
    private final String regName       = MyHomePageUtil.getMyWWWHomePage (false);
    public  HashMap      recordHashMap = new HashMap();

    public int getRegId() {
        return reg_id;
    }
    
    public void myInit() throws Throwable {
        try {
            // A non-positive id means no entry exists for this name, so setReg creates one and its
            // returned id is used.
            reg_id = AppUtil.sysDataDb.getRegId(regName);
            if (reg_id <= 0) {
                reg_id = AppUtil.sysDataDb.setReg(reg_id, regName);
            }
            MyDataStore ds = AppUtil.sysDataDb.getRegDetails(reg_id);
            for (int i = 0; i < ds.getRowCount(); i++) {
                // A failure on one row is swallowed so that the remaining rows still load; rows
                // whose shareware is empty are parsed but never put in the map.
                try {
                    String xml = ds.getStringValueAt(i, "xml_content");
                    MyRegRecord myRecord = new MyRegRecord();
                    myRecord.importXML(xml);
                    if (!MyUtil.isEmpty(myRecord.shareware)) {
                        recordHashMap.put(myRecord.shareware, myRecord);
                        String host1 = MyUtil.getHostName ();
                        String host2 = MyUtil.getHostName2();

                        boolean ok = false;

                        // The record stays as it is if its host1 equals the current host name
                        // ignoring case, or if the current host2 is non-empty and equals the
                        // record's host2. Otherwise it is rebound to this machine's names with
                        // productNumber, userName and userEmail cleared and written back, so with
                        // an empty userEmail isRegistered is false unless expirationDate is still
                        // in the future.
                        if (myRecord.host1.equalsIgnoreCase(host1)) {
                            ok = true;
                        }
                        if (!MyUtil.isEmpty(host2) && host2.equalsIgnoreCase(myRecord.host2)) {
                            ok = true;
                        }
                        if (!ok) {
                            myRecord.host1         = host1;
                            myRecord.host2         = host2;
                            myRecord.productNumber = "";
                            myRecord.userName      = "";
                            myRecord.userEmail     = "";
                            updateRecord(myRecord);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }

        // Index -1 stands for the shared file in the run config dir, named "reg." plus
        // AppUtil.propertiesStr(); it is skipped on Android. Indexes from 0 upward read the
        // saveFileNameV entries, and a failure on one file moves on to the next.
        for (int fileIndex = -1 ; fileIndex < saveFileNameV.size() ; fileIndex++) {
            try {
                String inputFileName;
                if (fileIndex == -1) {
                    if (AppUtil.isAndroid()) {
                        continue;
                    }
                    String allDirStr = AppUtil.getRunConfigDirPath();
                    allDirStr = MyUtil.getAbsolutePath(allDirStr);
                    inputFileName = (allDirStr) + (File.separator) + ("reg." + AppUtil.propertiesStr());
                } else {
                    inputFileName = (String)saveFileNameV.get(fileIndex);
                }            
                File   file   = new File(inputFileName);
                if (file.exists()) {
                    long   fileLen = file.length();
                    // The whole file is read into one buffer sized by file.length() using a single
                    // read call, then split into records by getRecordsFromBytes.
                    byte[] b       = new byte[(int)fileLen];
                    FileInputStream inStream;
                    if (inputFileName.indexOf(File.separator) != -1) {
                        inStream   = new FileInputStream(inputFileName);
                    } else {
                        inStream   = AppUtil.bibleDiscovery.openFileInput(inputFileName);
                    }
                    inStream.read(b, 0, (int)fileLen);
                    inStream.close();
                    MyVector secretRecV = MyRegRecord.getRecordsFromBytes(b);
                    for (int secretIndex = 0; secretIndex < secretRecV.size(); secretIndex++) {
                        try {
                            MyRegRecord secretRecord = (MyRegRecord)secretRecV.get(secretIndex);
                            String host1 = MyUtil.getHostName ();
                            String host2 = MyUtil.getHostName2();
                            // This is the same host check as for database rows, but the rebound
                            // record is not stored here; correctRecord decides whether and how it
                            // reaches the map.
                            boolean ok = false;
                            if (secretRecord.host1.equalsIgnoreCase(host1)) {
                                ok = true;
                            }
                            if (!MyUtil.isEmpty(host2) && host2.equalsIgnoreCase(secretRecord.host2)) {
                                ok = true;
                            }
                            if (!ok) {
                                secretRecord.host1         = host1;
                                secretRecord.host2         = host2;
                                secretRecord.productNumber = "";
                                secretRecord.userName      = "";
                                secretRecord.userEmail     = "";
                            }
                            correctRecord (secretRecord);
                        } catch (Throwable e) {
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A file record for a shareware not yet in the map is stored as it is; an existing one goes
     * through the two-record merge.
     */
    public void correctRecord(MyRegRecord secretRecord1) throws Throwable {
        MyRegRecord myRecord = getRecord(secretRecord1.shareware);
        if (myRecord == null) {
            updateRecord(secretRecord1);
        } else {
            correctRecord (myRecord, secretRecord1);
        }
    }

    /**
     * A registered map record is never changed. If the file record is registered, all of its
     * values are copied. Otherwise the later maxDate and lastDate and the smaller days and
     * startDays win, and the record is saved only if one of them changed. Example: map days 20 and
     * file days 12 gives days 12 and a save; a file maxDate earlier than the map's leaves the
     * map's date.
     */
    private void correctRecord(MyRegRecord myRecord, MyRegRecord secretRecord1) throws Throwable {
        if (!isRegistered(myRecord)) {
            if (isRegistered(secretRecord1)) {
                myRecord.valuesFrom(secretRecord1);
                updateRecord(myRecord);
            } else {
                // All four dates are passed through putMillisec with 0 before comparing, so that
                // both records' dates are prepared the same way.
                if (myRecord.maxDate != null) {
                    myRecord.maxDate = MyUtil.putMillisec (myRecord.maxDate, 0);
                }
                if (secretRecord1.maxDate  != null) {
                    secretRecord1.maxDate = MyUtil.putMillisec (secretRecord1.maxDate, 0);
                }
                if (myRecord.lastDate != null) {
                    myRecord.lastDate = MyUtil.putMillisec (myRecord.lastDate, 0);
                }
                if (secretRecord1.lastDate != null) {
                    secretRecord1.lastDate = MyUtil.putMillisec (secretRecord1.lastDate, 0);
                }
                boolean kellUpdate = false;
                // A map record with no maxDate takes the file's maxDate whenever the file has one;
                // the same rule applies to lastDate below.
                if (myRecord.maxDate == null || (MyUtil.compare(secretRecord1.maxDate, myRecord.maxDate) > 0)) {
                    if (secretRecord1.maxDate != null) {
                        myRecord.maxDate = secretRecord1.maxDate;
                        kellUpdate = true;
                    }
                }
                if (myRecord.lastDate == null || (MyUtil.compare(secretRecord1.lastDate, myRecord.lastDate) > 0)) {
                    if (secretRecord1.lastDate != null) {
                        myRecord.lastDate = secretRecord1.lastDate;
                        kellUpdate = true;
                    }
                }
                if (secretRecord1.days < myRecord.days) {
                    myRecord.days = secretRecord1.days;
                    kellUpdate = true;
                }
                if (secretRecord1.startDays < myRecord.startDays) {
                    myRecord.startDays = secretRecord1.startDays;
                    kellUpdate = true;
                }
                if (kellUpdate) {
                    updateRecord(myRecord);
                }
            }
        }
    }
    
    /**
     * Errors are swallowed, and changed is cleared only when saveRecords returns without throwing.
     */
    public void saveRecordsIfChanged() {
        try {
            if (changed) {
                saveRecords();
                changed = false;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The shared file is written only when the REGONLYFORME property (default "Y") reads as false.
     * It receives only registered records and reports write errors, while the per-user files
     * written by saveRecords() receive only unregistered records and stay silent.
     */
    public void saveRecordsForAllUsers() throws Throwable {
        String str = AppUtil.sysDataDb.getProperty("REGONLYFORME", "Y");
        boolean onlyForMe = MyUtil.stringToBoolean(str);
        if (!onlyForMe) {
            String allDirStr = AppUtil.getRunConfigDirPath();
            allDirStr = MyUtil.getAbsolutePath(allDirStr);
            File file    = new File(allDirStr);
            if (!file.exists()) {
                file.mkdirs();
            }
            String allFileName = (allDirStr) + (File.separator) + ("reg." + AppUtil.propertiesStr());
            saveRecords(allFileName, true, false, true);
        }
    }

    private void saveRecords() {
        for (int j = 0 ; j < saveFileNameV.size() ; j++) {
            String fileName = (String)saveFileNameV.get(j);
            saveRecords(fileName, false, true, false);
        }
    }

    /**
     * The records come from MyRegUtil.getAllRecords, not from recordHashMap. The two flags choose
     * which side of isRegistered is written.
     */
    private void saveRecords(String fileName, boolean withRegistered, boolean withNotRegistered, boolean withMsgError) {
        Date curDate    = new Date();
        FileOutputStream rWriterDataFile = null;
        long   lastModified   = 0;
        File   file           = new File(fileName);

        try {
            // If the existing file was modified less than 300 days ago, its timestamp is set after
            // writing to 300 days before the old modification time, clamped at 0. Example: a file
            // modified 10 days ago ends up dated 310 days ago. Older files get their old timestamp
            // back, and a new file keeps lastModified 0, so its timestamp is left alone.
            if (file.exists()) {
                lastModified   = file.lastModified();
                int diff = MyUtil.getDateDiffInDay(new Date(lastModified), curDate);
                if (diff < 300) {
                    lastModified = MyUtil.getDateAfterNDay(new Date(lastModified), -300).getTime();
                    if (lastModified < 0) {
                        lastModified   = 0;
                    }
                }
            }
            String inputFileName = fileName;
            // A path is opened in truncate mode; a bare name is deleted first and then reopened as
            // a private app file.
            if (inputFileName.indexOf(File.separator) != -1) {
                rWriterDataFile = new FileOutputStream(inputFileName , false);
            } else {
                AppUtil.bibleDiscovery.deleteFile(inputFileName);
                rWriterDataFile = AppUtil.bibleDiscovery.openFileOutput(inputFileName, Context.MODE_PRIVATE);
            }

            MyVector v = MyRegUtil.getAllRecords ();
            for (int i = 0 ; i < v.size() ; i++) {
                MyRegRecord record     = (MyRegRecord) v.get(i);
                boolean     lehet = false;
                if (isRegistered (record)) {
                	if (withRegistered) {
                		lehet = true;
                	}
                } else {
                	if (withNotRegistered) {
                		lehet = true;
                	}
                }
                if (lehet) {
                    byte[] bfullrec = record.getBytes();
                    rWriterDataFile.write(bfullrec, 0, bfullrec.length);
                }
            }

        } catch(Throwable e) {
            if (withMsgError) {
            	MyUtil.msgError(e);
            }
        } finally {
            // Close runs even after a write error, and the timestamp is reset only when a stream
            // was opened.
            if (rWriterDataFile != null) {
                try {
                    rWriterDataFile.close();
                    if (lastModified > 0) {
                        file.setLastModified(lastModified);
                    }
                } catch(Throwable e) {
                }
            }
        }
    }

    /**
     * Acts only on an active unregistered record or one with an expirationDate; a null record
     * matches neither, so nothing happens. On a new calendar day, days drops by the whole days
     * since lastDate (at least 1), or by exactly 1 when decreaseOnlyOneDay is set, and never goes
     * below 0. Example: days 10 with lastDate three days ago gives a diff of 3, so days becomes 7
     * and lastDate becomes now.
     */
    public void decreaseDay(String shareware) throws Throwable {
        MyRegRecord record = getRecord(shareware);
        Date    curDate = new Date();
        if (isActiveUnregistered (record) || getExpirationDate(record) != null) {
            Date lastDate2 = MyUtil.cutAfterDateOnDateTime (record.lastDate);
            Date curDate2  = MyUtil.cutAfterDateOnDateTime (curDate);
            if (!(lastDate2.equals(curDate2))) {
                if (record.days > 0) {
                    int minus = 1;
                    if (!record.decreaseOnlyOneDay) {
                        int diff = MyUtil.getDateDiffInDay(record.lastDate, curDate);
                        if (diff > 0) {
                            minus = diff;
                        }
                    }
                    record.days -= minus;
                    if (record.days < 0) {
                        record.days = 0;
                    }
                    record.lastDate = curDate;
                }
            } else {
                if (MyUtil.getDateDiffInMinute(record.lastDate, curDate) < 0) {
                    // Same day, but the clock went back
                    if (record.days > 0) {
                        record.days--;
                        record.lastDate = curDate;
                    }
                }
            }
            // lastDate and maxDate only move forward, to the current time.
            if (MyUtil.compare (curDate, record.lastDate) > 0) {
                record.lastDate = curDate;
            }
            if (MyUtil.compare (curDate, record.maxDate) > 0) {
                record.maxDate = curDate;
            }
            // A time-limited registration ends once days reaches 0 or today's date is past
            // expirationDate: startDays, days and the expiration are all cleared.
            if (record.expirationDate != null) {
                if (record.days == 0 || 
                    MyUtil.compare (MyUtil.getOnlyDate (curDate), record.expirationDate) > 0) {
                    record.startDays = 0;
                    record.days      = 0;
                    record.expirationDate      = null;
                }
            }
            updateRecord(shareware);
        }
    }

    public void increaseCounter(String shareware) throws Throwable {
        MyRegRecord record = getRecord(shareware);
        if (isActiveUnregistered (record)) {
            record.counter++;
            updateRecord(shareware);
        }
    }

    /**
     * An unknown non-empty shareware gets a fresh record before storing; a null or empty shareware
     * yields null, which updateRecord(MyRegRecord) ignores.
     */
    public void updateRecord(String shareware) throws Throwable {
        MyRegRecord record = getRecord(shareware, true);
        updateRecord (record);
    }

    public void updateRecord(MyRegRecord record) throws Throwable {
        if (record != null) {
            // Without sysDataDb nothing is stored, not even in the map, and changed stays unset.
            if (AppUtil.sysDataDb != null) {
                AppUtil.sysDataDb.setRegDetail (reg_id, record);
                recordHashMap.put(record.shareware, record);
                changed = true;
            }
        }
        return;
    }


    public int size() {
        return recordHashMap.size ();
    }

    public boolean isExistShareware(String shareware) {
        MyRegRecord record = (MyRegRecord)recordHashMap.get(shareware);
        if (record != null) {
            return true;
        } else {
            return false;
        }
    }

    public MyRegRecord getRecord(String shareware) {
        return getRecord (shareware, false);
    }

    /**
     * A record created here is in the map only; it reaches the database and files only through
     * updateRecord.
     */
    public MyRegRecord getRecord(String shareware, boolean createIfNotExist) {
        MyRegRecord record;
        if (shareware == null || ("".equals(shareware))) {
            record = null;
        } else {
            record = (MyRegRecord)recordHashMap.get(shareware);
            if (record == null && createIfNotExist) {
                record = new MyRegRecord(shareware);
                recordHashMap.put(shareware, record);
            }
        }
        return record;
    }

    public boolean isSuspended(String shareware) {
        MyRegRecord record = getRecord (shareware);
        return isSuspended (record);
    }

    public boolean isSuspended(MyRegRecord record) {
        if (record == null) {
            return false;
        }
        return record.suspended;
    }

    public boolean isActiveUnregisteredWithZeroDay(String shareware) {
        MyRegRecord record = getRecord (shareware);
        return isActiveUnregisteredWithZeroDay (record);
    }

    /**
     * Differs from isActiveUnregistered only in also accepting days equal to 0.
     */
    public boolean isActiveUnregisteredWithZeroDay(MyRegRecord record) {
        if (record != null) {
            if (isSuspended (record)) {
                return false;
            }
            if ("".equals(record.userEmail) && record.days >= 0) {
                return true;
            }
        } 
        return false;
    }

    public boolean isActiveUnregistered(String shareware) {
        MyRegRecord record = getRecord (shareware);
        return isActiveUnregistered (record);
    }

    public boolean isActiveUnregistered(MyRegRecord record) {
        if (record != null) {
            if (isSuspended (record)) {
                return false;
            }
            if ("".equals(record.userEmail) && record.days > 0) {
                return true;
            }
        } 
        return false;
    }

    public boolean isRegistered(String shareware) {
        MyRegRecord record = getRecord (shareware);
        return isRegistered (record);
    }

    public boolean isRegistered(MyRegRecord record) {
        boolean result = false;
        if (record != null) {
            // An expirationDate later than today's date counts as registered even when the record
            // is suspended or its userEmail is empty. Otherwise the record needs to be unsuspended
            // with a non-empty userEmail. Example: an expiration of tomorrow with an empty email
            // gives true; an expiration of today is not less than today, so the email check
            // decides.
            if (record.expirationDate != null
                    && MyUtil.compare (MyUtil.getOnlyDate(new Date()), record.expirationDate) < 0) {
                result = true;
            } else {
                if (!isSuspended (record)) {
                    if ("".equals(record.userEmail)) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            }
        } 
        return result;
    }

    public boolean isAvailable(String shareware) {
        MyRegRecord record = getRecord (shareware);
        return isAvailable (record);
    }

    public boolean isAvailable(MyRegRecord record) {
        // A missing record or a blank shareware counts as available.
        if (record == null || record.shareware == null || "".equals(record.shareware)) {
            return true;
        }
        if (isActiveUnregistered(record) || isRegistered(record)) {
            return true;
        } else {
            return false;
        }
    }

    public Date getExpirationDate (String shareware) {
        MyRegRecord record = getRecord (shareware);
        return getExpirationDate (record);
    }

    public Date getExpirationDate (MyRegRecord record) {
        if (record == null) {
            return null;
        } else {
            return record.expirationDate;
        }
    }
}
