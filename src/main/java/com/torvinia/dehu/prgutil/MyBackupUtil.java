/*
 * Copies the application's MySysData.db file from the user config directory into dated folders
 * under the backup directory, and rotates old copies. A run first checks that every input file
 * exists and records the newest modification time. It then prunes the daily- and weekly- folders
 * and decides whether a new copy is needed. Finally it writes a daily or manually named folder
 * and, in automatic mode, possibly a weekly one. Pruning comes before the skip check, so a run
 * that copies nothing can still delete folders, and every failure is caught and reported through
 * MyUtil.msgError rather than thrown.
 */
package com.torvinia.dehu.prgutil;

import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.util.Date;

public class MyBackupUtil {

    /**
     * Backups live in a backup folder directly under the user's home directory path from MyUtil;
     * backupDb creates it on demand.
     */
    public static String getBackupDir() {
        String result = MyUtil.getUserHomeDirPath() + File.separator + "backup";
        return result;
    }

    /**
     * Automatic run: with no manual folder name, the date-named daily folder, the unchanged-source
     * skip and the weekly copy all apply, and surplus folders are deleted.
     */
    public static void backupDb() {
        backupDb("", true);
    }
    
    /**
     * A non-empty manualDirName replaces the daily-<date> folder name and turns off both the skip
     * check and the weekly copy, but pruning still runs; withDelete false keeps all old folders
     * while counting and date tracking still happen.
     */
    public static void backupDb(String manualDirName, boolean withDelete) {

        try {
            // The limits act on the count of folders met during the scan: the fifth daily folder
            // and the seventh weekly folder, and all after them, are deleted, so 4 daily and 6
            // weekly folders survive before this run adds its own.
            final int maxDaily = 5;
            final int maxWeekly = 7;

            MyVector inputV = new MyVector();

            inputV.add(AppUtil.getUserHomeConfigDirPath() + "MySysData.db");

            // Check files
            {
                boolean ok = true;
                Date lastOrigDate = null;

                for (int i = 0; i < inputV.size(); i++) {
                    String inputFileName = (String) inputV.get(i);
                    File file = new File(inputFileName);

                    // A missing input file ends the whole run silently, before the backup folder
                    // is created or anything is pruned.
                    if (!file.exists()) {
                        ok = false;
                        break;
                    }

                    Date date = new Date(file.lastModified());

                    // Keeps the latest modification date across all inputs; with the single input
                    // this is simply that file's date.
                    if ((lastOrigDate == null) || (lastOrigDate != null && MyUtil.compare(lastOrigDate, date) < 0)) {
                        lastOrigDate = date;
                    }

                }
                if (!ok) {
                    return;
                }

                String backupDir = getBackupDir();
                File dirFile = new File(backupDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                // File.list returns null when the folder cannot be read, so an empty array is used
                // and the scan runs over no entries.
                String[] names = dirFile.list();
                if (names == null) {
                    names = new String[0];
                }
                MyVector nameV = new MyVector(names);
                MyUtil.sortVectorOneDimension(nameV, true);

                int dailyCount = 0;
                int weeklyCount = 0;
                Date lastDailyDate = null;
                Date lastWeeklyDate = null;

                // The scan runs from the end of the sorted name list, so the first daily- and
                // weekly- entries met set lastDailyDate and lastWeeklyDate and are the ones kept;
                // names with neither prefix are ignored.
                for (int i = nameV.size() - 1; i >= 0; i--) {
                    String name = (String) nameV.get(i);

                    if (name.startsWith("daily-")) {
                        dailyCount++;

                        dirFile = new File(backupDir + File.separator + name);

                        if (lastDailyDate == null) {
                            lastDailyDate = new Date(dirFile.lastModified());
                        }

                        // Only entries directly inside the folder are deleted before the folder
                        // itself, and each failure is swallowed so one undeletable folder does not
                        // stop the scan.
                        if (dailyCount >= maxDaily && withDelete) {
                            String[] subNames = dirFile.list();
                            if (subNames != null) {
                                for (int j = 0; j < subNames.length; j++) {
                                    File entryFile = new File(backupDir + File.separator + name + File.separator + subNames[j]);
                                    try {
                                        entryFile.delete();
                                    } catch (Throwable ee) {
                                    }
                                }
                            }
                            dirFile = new File(backupDir + File.separator + name);
                            try {
                                dirFile.delete();
                            } catch (Throwable ee) {
                            }
                        }
                    } else if (name.startsWith("weekly-")) {
                        weeklyCount++;

                        if (lastWeeklyDate == null) {
                            dirFile = new File(backupDir + File.separator + name);
                            lastWeeklyDate = new Date(dirFile.lastModified());
                        }
                        if (weeklyCount >= maxWeekly && withDelete) {
                            dirFile = new File(backupDir + File.separator + name);
                            String[] subNames = dirFile.list();
                            if (subNames != null) {
                                for (int j = 0; j < subNames.length; j++) {
                                    File entryFile = new File(backupDir + File.separator + name + File.separator + subNames[j]);
                                    try {
                                        entryFile.delete();
                                    } catch (Throwable ee) {
                                    }
                                }
                            }
                            dirFile = new File(backupDir + File.separator + name);
                            try {
                                dirFile.delete();
                            } catch (Throwable ee) {
                            }
                        }
                    }
                }

                // Only automatic runs may skip: if the newest source date is earlier than the
                // newest daily folder's modification date, that folder already holds the current
                // data. Example: source changed at 09:00 and the last daily folder was written at
                // 10:00, so compare is negative and the run returns without copying.
                if (MyUtil.isEmpty(manualDirName)) {
                    if (lastOrigDate != null) {
                        if (lastDailyDate != null) {
                            if (MyUtil.compare(lastOrigDate, lastDailyDate) < 0) {
                                /*
                                 * There is no reason to store a daily copy, since
                                 * the previous copy would be an exact copy of
                                 * this.
                                 */
                                return;
                            }
                        }
                    }
                }

                // Copy files if needed
                {
                    String curDateStr = MyUtil.getInstallDateTimeString(new Date());
                    // Colons from the timestamp become dots because some file systems reject
                    // colons in file and folder names.
                    curDateStr = MyUtil.replaceAll(curDateStr, ":", ".");
                    
                    String dailyDirName = "daily-" + curDateStr;
                    if (!MyUtil.isEmpty(manualDirName)) {
                        dailyDirName = manualDirName; 
                    }

                    String backupTargetDir = backupDir + File.separator + dailyDirName;

                    dirFile = new File(backupTargetDir);
                    // mkdirs is needed on a first run or for a new manual name; an existing folder
                    // of the same name is reused and copyFile writes into it.
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    for (int i = 0; i < inputV.size(); i++) {
                        String inputFileName = (String) inputV.get(i);
                        String inputName = MyUtil.getFileNameFromPath(inputFileName);
                        String backupFileName = backupTargetDir + File.separator + inputName;

                        MyUtil.copyFile(inputFileName, backupFileName);
                    }

                    if (MyUtil.isEmpty(manualDirName)) {
                        // Make weekly copy, if needed
                        {
                            // diff starts at 99 so the weekly copy is made whenever no earlier
                            // daily or weekly folder was found. Otherwise it measures days from
                            // the newest weekly folder to the previous daily folder, not to the
                            // copy just made: a gap of 8 days gives diff 8 and a new weekly-<date>
                            // folder, while 3 days gives none.
                            int diff = 99;
                            if (lastDailyDate != null && lastWeeklyDate != null) {
                                diff = MyUtil.getDateDiffInDay(lastWeeklyDate, lastDailyDate);
                            }
                            if (diff >= 7) {
                                backupTargetDir = backupDir + File.separator + "weekly-" + curDateStr;

                                dirFile = new File(backupTargetDir);
                                if (!dirFile.exists()) {
                                    dirFile.mkdirs();
                                }

                                for (int i = 0; i < inputV.size(); i++) {
                                    String inputFileName = (String) inputV.get(i);
                                    String inputName = MyUtil.getFileNameFromPath(inputFileName);
                                    String backupFileName = backupTargetDir + File.separator + inputName;

                                    MyUtil.copyFile(inputFileName, backupFileName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception or error from the run, including a failed copy, is shown through
            // MyUtil.msgError and not rethrown to the caller.
            MyUtil.msgError(e);
        }

    }

}
