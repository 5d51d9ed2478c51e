/*
 * Holds the public metadata fields of a downloadable module, plus helpers that interpret them:
 * size strings in megabytes, a default version, registration status, and whether the server copy
 * is dated later than the installed database file. Static helpers list the installed databases,
 * optionally by language, and format a byte count as megabytes with one decimal.
 */
package com.torvinia.dehu.module;

import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.util.Date;

public class MyModuleBase {
    public boolean isValid() {
        return (!MyUtil.isEmpty(moduleName));
    }

    /**
     * Object.clone makes a shallow copy, so the Date and tag objects are shared with the copy.
     * Only MyModule implements Cloneable, and the cast also expects a MyModule.
     */
    public Object clone() {
        try {
            MyModule v;
            v = (MyModule) super.clone();
            return v;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public String moduleCode;
    public String moduleName;
    public String moduleShortName;
    public String moduleShortNameAltHu;
    public String moduleNameAltHu;
    public String moduleVersion;
    public String moduleDescription;
    public String moduleDescriptionAltHu;
    public Date fileDate;
    public String lang;
    public String downloadUrl;
    public String downloadSize;//text 
    public String fileSize;//text
	public Object tag1 = null;
	public Object tag2 = null;
    public String smallImageUrl;
    public String largeImageUrl;
    public String minimumProgramVersion;
    public String minimumAndroidProgramVersion;
    public String minimumIOSProgramVersion;
    public int downloadOrder;

    //registration
    public String sharewareType;
    public String sharewareName;
    public short trialDays;
    public short trialDaysNewPrgVersion;
    public boolean isFree = true;

    public String topic;
    public String author;
    public String publisher;
    public String christiangroup;
    public Date moduleDate;

    public short recommendedLevel;
    public short androidRecommendedLevel;
    public short iosRecommendedLevel;

    public int androidDownloadOrder;
    public int iosDownloadOrder;

    public float getDownloadSizeMB() {
        return getMB(downloadSize);
    }

    public float getFileSizeMB() {
        return getMB(fileSize);
    }

    /**
     * Removes the MB suffix regardless of case: "12.5 mb" becomes "12.5" and then 12.5f; null
     * gives 0.
     */
    public float getMB(String mbStr) {
        if (mbStr == null)
            return 0.0f;
        else {
            mbStr = mbStr.toUpperCase();
            mbStr = MyUtil.replaceAll(mbStr, "MB", "").trim();
            return MyUtil.stringToFloat(mbStr);
        }
    }

    public String toString() {
        return moduleCode;
    }

    public static MyVector getAllExistingModules() throws Throwable {
        return getAllExistingModules(null);
    }

    /**
     * Returns the MyDb objects themselves, not MyModule instances. Null entries are skipped, and
     * with a filter, a database whose language is null is left out.
     */
    public static MyVector getAllExistingModules(String p_lang) throws Throwable {
        //ha p_lang is not null, akkor csak azon lang-ju modulokat ami megegyezik p_lang-gel adja vissza
        MyVector v = new MyVector();
        MyVector dbV = MyDbUtil.getDbs();
        for (int i = 0; i < dbV.size(); i++) {
            MyDb db = (MyDb) dbV.get(i);
            if (db != null) {
                if (p_lang == null) {
                    v.add(db);
                } else {
                    String lang = db.getLanguage();
                    if (lang != null) {
                        if (lang.equals(p_lang))
                            v.add(db);
                    }
                }//end else have p_lang filter
            }
        }
        return v;
    }

    public static String getFileSizeInMB(long fileSizeInBytes) {
        if (fileSizeInBytes <= 0L) return "0.0 MB";
        else {
            // Dividing by 100000 gives tenths of a decimal megabyte, later split into whole and
            // tenth digits: 2345678 bytes gives 23, shown as "2.3 MB".
            String tempSize = (int) (fileSizeInBytes / 1000L / 100L) + "";
            // Positive sizes under 100000 bytes become 1, and padding turns "1" into "01", shown
            // as "0.1 MB".
            if (tempSize.equals("0"))
                tempSize = "1";
            if (tempSize.length() == 1)
                tempSize = "0" + tempSize;
            return tempSize.substring(0, tempSize.length() - 1) + "." +
                    tempSize.substring(tempSize.length() - 1) + " MB";
        }
    }

    public boolean isModuleRegistered() {
        return !MyUtil.isEmpty(sharewareType) && MyRegUtil.myReg.isRegistered(sharewareType);
    }

    public String getVersion() {
        String version = moduleVersion;
        // A module with no version reports "1.0".
        if (MyUtil.isEmpty(version)) version = "1.0";
        return version;
    }

    public boolean isThereANewerOne() throws Throwable { 
        if ("SZPA".equals(moduleCode)) {
            MyModule szpa = new MyModule("SZPA");
            if ((fileDate == null) || (fileDate != null) && (szpa.fileDate != null) && (fileDate.compareTo(szpa.fileDate) < 0)) {
                fileDate = szpa.fileDate;
            }
        }
        // Without a server date there is nothing to compare.
        if (fileDate == null) return false;
        else {
            MyDb db = MyDbUtil.getDb(moduleCode);
            if (db != null) {
                File dbfile = new File(db.fileName);
                if (dbfile.exists()) {
                    // The database file's modification time and the server date are both reduced
                    // to whole days before comparing, so time of day never counts.
                    Date dbdate = new Date(dbfile.lastModified());
                    Date filedate2 = MyUtil.getOnlyDate(fileDate);
                    Date dbdate2 = MyUtil.getOnlyDate(dbdate);
                    if (dbdate2.compareTo(filedate2) < 0) {
                        // Example: a file dated the 10th with a server date of the 13th gives a
                        // difference of 3 and returns true, while the 11th gives 1 and returns
                        // false. Math.abs keeps the check independent of the sign getDateDiffInDay
                        // returns.
                        int i = MyUtil.getDateDiffInDay(dbdate2, filedate2);
                        // a one-day difference is not treated as a newer version
                        if (Math.abs(i) == 1) {
                            return false;
                        } else
                            return true;
                    }
                }
            }
        }
        return false;
    }
}
