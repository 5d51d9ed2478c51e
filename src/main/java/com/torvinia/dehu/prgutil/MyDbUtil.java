/*
 * Keeps the program's open word-learning modules in static parallel vectors, split into word lists
 * (.wl files) and dictionaries (.wdic files), and answers lookups against them. openDatabases
 * scans the databases folder and opens each matching file, dropping any that demand a newer
 * program. It then sorts both groups by module code and rebuilds the code vectors to match, while
 * closeDatabases closes the modules and empties the vectors. Lookups search word lists before
 * dictionaries, and the file-name builders choose an edition prefix from the AppConstants flags.
 * The shareware helpers gather modules by shareware type and prefer one whose language matches the
 * current language code.
 */
package com.torvinia.dehu.prgutil;

import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.util.Comparator;

/**
 * Database utilities
 */

public class MyDbUtil {

    /**
     * The code, database and visibility vectors of each group are parallel: index i in each refers
     * to the same module. wordListV and dictV are null until openDatabases or closeDatabases runs,
     * and the lookups below throw a NullPointerException before that.
     */
    public static MyVector wordListCodeV;
    public static MyVector wordListV;
    /**
     * openDatabases adds one true for every loaded word list.
     */
    public static MyVector wordListVisibleV;

    public static MyVector dictCodeV;
    public static MyVector dictV;
    public static MyVector dictVisibleV;

    /**
     * Joins with a literal forward slash while getDatabaseUserDir uses File.separator; where the
     * separator is a slash both give the same folder. openDatabases and every path builder here
     * use this one.
     */
    public static String getDatabaseRunDir() {
        String result = "";

        result = MyUtil.getUserHomeDirPath() + "/databases";

        return result;
    }

    public static String getDatabaseUserDir() {
        String str = MyUtil.getUserHomeDirPath();
        String result = str + File.separator + "databases";
        return result;
    }

    public static MyVector getDbs() {
        return getDbs(true, true);
    }

    /**
     * Returns a new vector on each call, word lists first and then dictionaries, each group in its
     * stored order; null entries are skipped.
     */
    public static MyVector getDbs(boolean includeWL, boolean includeDicts) {
        MyVector v = new MyVector();

        if (includeWL) {
            for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
                MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
                if (db != null) {
                    v.add(db);
                }
            }
        }

        if (includeDicts) {
            for (int i = 0; i < MyDbUtil.dictV.size(); i++) {
                MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.dictV.get(i);
                if (db != null) {
                    v.add(db);
                }
            }
        }

        return v;
    }

    /**
     * wordListV is searched before dictV, so if both hold the same module code the word-learning
     * module is returned. A null code returns null.
     */
    public static MyWordLearningDbFile getWordDb(String wordType) throws Throwable {
        // Codes match with equals, so the lookup is exact and case-sensitive and the first match
        // in each group wins.
        if (wordType != null) {
            for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
                MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
                if (db != null) {
                    String moduleCode = db.getModuleCode();
                    if (wordType.equals(moduleCode)) {
                        return db;
                    }
                }
            }

            for (int i = 0; i < MyDbUtil.dictV.size(); i++) {
                MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.dictV.get(i);
                if (db != null) {
                    String moduleCode = db.getModuleCode();
                    if (wordType.equals(moduleCode)) {
                        return db;
                    }
                }
            }

            return null;
        }
        return null;
    }

    /**
     * Every stored module is a MyWordLearningDbFile, so this is the getWordDb lookup returned as
     * the MyDb type.
     */
    public static MyDb getDb(String dbType) throws Throwable {
        return getWordDb(dbType);
    }

    /**
     * Returns null when the file does not exist. The instance is new and is not added to wordListV or
     * dictV.
     */
    public static MyWordLearningDbFile getModuleFromFile(String module_code) throws Throwable {
        String path = MyDbUtil.getModuleFileName(module_code);

        File filePath = new File(path);
        MyWordLearningDbFile db = null;

        if (filePath.exists()) {
            db = new MyWordLearningDbFile(path);
        }

        return db;
    }

    /**
     * A prefix test only, so "B1x" matches and "C1" does not; a null code throws
     * NullPointerException from startsWith.
     */
    public static boolean isA1A2B1B2(String module_code) {
        boolean ret = module_code.startsWith("A1") || module_code.startsWith("A2") || module_code.startsWith("B1") || module_code.startsWith("B2");
        return ret;
    }

    /**
     * The first true edition flag wins, checked in the order ENRU, ENDE, ENSK, DEHU. Example: in
     * the DEHU edition code A2 gives databases/DEHU_A2.wl under the home path, while a code
     * without an A1, A2, B1 or B2 prefix gets no prefix; with no flag set a path never has a
     * prefix.
     */
    public static String getModuleFileName(String module_code) {
        String path = "";

        if (AppConstants.isENRU_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENRU_" + module_code + ".wl";
        } else if (AppConstants.isENDE_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENDE_" + module_code + ".wl";
        } else if (AppConstants.isENSK_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENSK_" + module_code + ".wl";
        } else if (AppConstants.isDEHU_VERSION) {
            if (isA1A2B1B2(module_code)) {
                path = getDatabaseRunDir() + File.separator + "DEHU_" + module_code + ".wl";
            } else {
                path = getDatabaseRunDir() + File.separator + module_code + ".wl";
            }
        } else {
            path = getDatabaseRunDir() + File.separator + module_code + ".wl";
        }

        return path;
    }   

    /**
     * Applies the same edition rules as getModuleFileName, with the .audx extension.
     */
    public static String getAudioFileName(String audio_module_code) {
        String path = "";

        if (AppConstants.isENRU_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENRU_" + audio_module_code + ".audx";
        } else if (AppConstants.isENDE_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENDE_" + audio_module_code + ".audx";
        } else if (AppConstants.isENSK_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENSK_" + audio_module_code + ".audx";
        } else if (AppConstants.isDEHU_VERSION) {
            if (isA1A2B1B2(audio_module_code)) {
                path = getDatabaseRunDir() + File.separator + "DEHU_" + audio_module_code + ".audx";
            } else {
                path = getDatabaseRunDir() + File.separator + audio_module_code + ".audx";
            }
        } else {
            path = getDatabaseRunDir() + File.separator + audio_module_code + ".audx";
        }

        return path;
    }

    /**
     * Applies the same edition rules again, with the .imgx extension.
     */
    public static String getImageFileName(String image_module_code) {
        String path = "";

        if (AppConstants.isENRU_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENRU_" + image_module_code + ".imgx";
        } else if (AppConstants.isENDE_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENDE_" + image_module_code + ".imgx";
        } else if (AppConstants.isENSK_VERSION) {
            path = getDatabaseRunDir() + File.separator + "ENSK_" + image_module_code + ".imgx";
        } else if (AppConstants.isDEHU_VERSION) {
            if (isA1A2B1B2(image_module_code)) {
                path = getDatabaseRunDir() + File.separator + "DEHU_" + image_module_code + ".imgx";
            } else {
                path = getDatabaseRunDir() + File.separator + image_module_code + ".imgx";
            }
        } else {
            path = getDatabaseRunDir() + File.separator + image_module_code + ".imgx";
        }

        return path;
    }

    /**
     * Dictionary file names never get an edition prefix, whatever the edition flags are.
     */
    public static String getExternalDictFileName(String dict_code) {
        String path = "";

        path = getDatabaseRunDir() + File.separator + dict_code + ".wdic";

        return path;
    }

    /**
     * An empty shareware type yields an empty vector without touching the modules; matching calls
     * equals on the argument, so a module with a null type is never included.
     */
    public static MyVector getDbsForShareware(String shareware) throws Throwable {
        MyVector v = new MyVector();

        if (!MyUtil.isEmpty(shareware)) {
            MyVector dbV = getDbs();
            for (int i = 0; i < dbV.size(); i++) {
                MyDb db = (MyDb) dbV.get(i);
                String shareware2 = db.getSharewareType();
                if (shareware.equals(shareware2)) {
                    v.add(db);
                }
            }
        }

        return v;
    }

    /**
     * Both the argument and each stored fileName go through MyUtil.getAbsolutePath before the
     * string comparison. Word lists are searched before dictionaries, and entries with a null
     * module or null file name are skipped.
     */
    public static MyDb getDbFromFileName(String fileName) throws Throwable {

        String s1 = MyUtil.getAbsolutePath(new File(fileName));
        for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
            MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.wordListV.get(i);
            if (db != null) {
                if (db.fileName != null) {
                    String s2 = MyUtil.getAbsolutePath(new File(db.fileName));
                    if (s1.equals(s2)) {
                        return db;
                    }
                }
            }
        }

        for (int i = 0; i < MyDbUtil.dictV.size(); i++) {
            MyWordLearningDbFile db = (MyWordLearningDbFile) MyDbUtil.dictV.get(i);
            if (db != null) {
                if (db.fileName != null) {
                    String s2 = MyUtil.getAbsolutePath(new File(db.fileName));
                    if (s1.equals(s2)) {
                        return db;
                    }
                }
            }
        }

        return null;
    }

    /**
     * An instance method, although it reads only static state. The program's own shareware type
     * maps to the program name. Otherwise the first module's name is the fallback and any module
     * whose language equals the current code replaces it, so the last match wins: with languages
     * en, de, de and current de, the third module's name is returned. No modules at all gives
     * null.
     */
    public String getSharewareName(String shareware) throws Throwable {
        String ret = null;
        String lang = MyLanguageUtil.getCurLanguageCode();

        if (MyModule.getPrgSharewareType().equals(shareware)) {
            ret = AppUtil.getProgramNameStr();
        } else {
            MyVector v = getDbsForShareware(shareware);
            ret = null;

            for (int i = 0; i < v.size(); i++) {
                MyDb db = (MyDb) v.get(i);

                if (ret == null) {
                    ret = db.getSharewareName();
                }
                if (lang.equals(db.getLanguage())) {
                    ret = db.getSharewareName();
                }
            }
        }

        return ret;
    }
    
    /**
     * Uses the same selection as getSharewareName but has no program case: the first module is the
     * fallback, the last language match wins, and no modules gives null.
     */
    public String getSharewareText(String shareware) throws Throwable {
        String ret = null;
        String lang = MyLanguageUtil.getCurLanguageCode();

        MyVector v = getDbsForShareware(shareware);
        ret = null;

        for (int i = 0; i < v.size(); i++) {
            MyDb db = (MyDb) v.get(i);

            if (ret == null) {
                ret = db.getSharewareText();
            }
            if (lang.equals(db.getLanguage())) {
                ret = db.getSharewareText();
            }
        }

        return ret;
    }

    /**
     * Orders modules by module code with String.compareTo, so the order is case-sensitive and "A1"
     * sorts before "B1".
     */
    public static class MyDbOrderComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;

            // Two nulls compare equal and a null first argument sorts after anything. Any pair
            // that is not two MyDb objects, including a null second argument, compares as 0.
            if (o1 != null || o2 != null) {
                if (o1 == null) {
                    ret = 1;
                } else if (o1 instanceof MyDb && o2 instanceof MyDb) {
                    MyDb o1Db = (MyDb) o1;

                    // A module code that is null or whose lookup throws becomes an empty string,
                    // which sorts before every non-empty code.
                    String o1Str = "";
                    try {
                        o1Str = o1Db.getModuleCode();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (o1Str == null) {
                        o1Str = "";
                    }

                    MyDb o2Db = (MyDb) o2;

                    String o2Str = null;
                    try {
                        o2Str = o2Db.getModuleCode();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (o2Str == null) {
                        o2Str = "";
                    }

                    ret = o1Str.compareTo(o2Str);
                }
            }

            return ret;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    /**
     * Each stored code is resolved back through getWordDb, so wordListV and dictV must still hold the
     * open modules here. They are replaced only after closing. The visibility vectors are left as
     * they were.
     */
    public static void closeDatabases() throws Throwable {

        // BIBLES
        if (MyDbUtil.wordListCodeV != null) {
            for (int i = 0; i < MyDbUtil.wordListCodeV.size(); i++) {
                String wordType = (String) MyDbUtil.wordListCodeV.get(i);
                MyWordLearningDbFile db = MyDbUtil.getWordDb(wordType);
                if (db != null) {
                    db.close();
                }
            }
        }
        // The vectors are replaced only after every module is closed, so later lookups see no
        // modules instead of closed ones.
        MyDbUtil.wordListCodeV = new MyVector();
        MyDbUtil.wordListV = new MyVector();

        // DICTIONARIES
        if (MyDbUtil.dictCodeV != null) {
            for (int i = 0; i < MyDbUtil.dictCodeV.size(); i++) {
                String wordType = (String) MyDbUtil.dictCodeV.get(i);
                MyWordLearningDbFile db = MyDbUtil.getWordDb(wordType);
                if (db != null) {
                    db.close();
                }
            }
        }
        MyDbUtil.dictCodeV = new MyVector();
        MyDbUtil.dictV = new MyVector();
    }

    public static void openDatabases() throws Throwable {
        // Closing first releases the modules of any previous load, so calling this again does not
        // leave earlier files open.
        closeDatabases();

        MyDbUtil.wordListCodeV = new MyVector();
        MyDbUtil.wordListV = new MyVector();
        // The visibility vectors are reset here as well, since closeDatabases leaves them alone.
        MyDbUtil.wordListVisibleV = new MyVector();

        MyDbUtil.dictCodeV = new MyVector();
        MyDbUtil.dictV = new MyVector();
        MyDbUtil.dictVisibleV = new MyVector();

        // The folder is created on first start, so the listing below sees an empty folder instead
        // of a missing one.
        File databaseUserDirFile = new File(MyDbUtil.getDatabaseRunDir());
        if (!databaseUserDirFile.exists()) {
            databaseUserDirFile.mkdirs();
        }

        // Get database names
        String[] names = databaseUserDirFile.list();

        // File.list gives null if the path is not a readable folder; an empty array lets the loops
        // run zero times.
        if (names == null) {
            names = new String[0];
        }

        String[] fullnames = new String[names.length];

        for (int i = 0; i < names.length; i++) {
            fullnames[i] = databaseUserDirFile + File.separator + names[i];
        }

        // WL databases and WDIC dictionaries
        for (int i = 0; i < names.length; i++) {
            // The extension test is case-insensitive, so Foo.WL loads; files with any other
            // extension are ignored.
            if (names[i].toLowerCase().endsWith(".wl")) {
                String fileNameStr = fullnames[i];
                
                try {
                    MyWordLearningDbFile db = new MyWordLearningDbFile(fileNameStr);

                    // A module whose minimum program version ranks above 4.1.0 by MyUtil.compare
                    // is closed and skipped after a dialog. The property key combines the module
                    // code and version, so each module version gets its own key.
                    if (MyUtil.compare("4.1.0", db.getModuleMinimumAndroidProgramVersion()) < 0) {
                        String propStr = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" + db.getModuleCode() + "_" + db.getModuleVersion();
                        AppUIUtil.showPropertyDialog(db.getModuleCode(), MyUtil.fordit("This database file requires the following minimal program version:") + " " + db.getModuleMinimumAndroidProgramVersion() + "   (" + fileNameStr + ")", propStr, true);
                        db.close();
                        continue;
                    }

                    MyDbUtil.wordListCodeV.add(db.getModuleCode());
                    MyDbUtil.wordListV.add(db);
                    MyDbUtil.wordListVisibleV.add(true);
                } catch (Throwable e) {
                    MyUtil.errorLog(e);
                    MyUtil.msgError("", MyUtil.fordit("This database file may be damaged:") + " " + fileNameStr + "\n" + "(" + MyUtil.getExceptionMessage(e) + ")");
                }
            } else if (names[i].toLowerCase().endsWith(".wdic")) {
                String fileNameStr = fullnames[i];
                try {
                    MyWordLearningDbFile dict = new MyWordLearningDbFile(fileNameStr);
                    if (MyUtil.compare("4.1.0", dict.getModuleMinimumAndroidProgramVersion()) < 0) {
                        String propStr = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" + dict.getModuleCode() + "_" + dict.getModuleVersion();
                        AppUIUtil.showPropertyDialog(dict.getModuleCode(), MyUtil.fordit("This database file requires the following minimal program version:") + " " + dict.getModuleMinimumAndroidProgramVersion() + "   (" + fileNameStr + ")", propStr, true);
                        dict.close();
                        continue;
                    }
                    MyDbUtil.dictCodeV.add(dict.getModuleCode());
                    MyDbUtil.dictV.add(dict);
                    MyDbUtil.dictVisibleV.add(true);
                } catch (Throwable e) {
                    MyUtil.errorLog(e);
                    MyUtil.msgError("", MyUtil.fordit("This database file may be damaged:") + " " + fileNameStr + "\n" + "(" + MyUtil.getExceptionMessage(e) + ")");
                }
            }
        }

        // Sort wordListV
        MyDbOrderComparator comparator = new MyDbOrderComparator();

        // MyDbOrderComparator puts the word lists in module-code order for any caller that walks
        // wordListV.
        MyUtil.sortVectorOneDimension(MyDbUtil.wordListV, -1, true, comparator);
        // Sorting reorders only wordListV, so codes are rewritten by index to keep wordListCodeV
        // aligned. wordListVisibleV needs no reordering because every entry is true.
        for (int i = 0; i < MyDbUtil.wordListV.size(); i++) {
            MyDbUtil.wordListCodeV.set(i, ((MyDb) MyDbUtil.wordListV.get(i)).getModuleCode());
        }

        // Sort dictV
        MyUtil.sortVectorOneDimension(MyDbUtil.dictV, -1, true, comparator);
        // Realigns dictCodeV with the sorted dictV in the same way; dictVisibleV holds only true
        // values, so its order does not matter.
        for (int i = 0; i < MyDbUtil.dictV.size(); i++) {
            MyDbUtil.dictCodeV.set(i, ((MyDb) MyDbUtil.dictV.get(i)).getModuleCode());
        }
    }

}
