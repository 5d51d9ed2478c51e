/*
 * Defines the tables of a local SQLite database and the reads and writes the program makes on
 * them; every statement here goes through execSQLParams or queryParams, which bind the values,
 * keep the statement in lastSQL and lock MyCon.syncVar. Learning progress reaches learnword
 * through setLearnWord and the display, known/checked and example updates, and updateLearnStat
 * folds each learning action into one learn_stat row per day and module, timing the gap since the
 * previous action until updateLearnStatCloseAll closes the rows. The progress updates set
 * mod_up_id to 0, and deletes with replication write sync_deleted keys such as module|category
 * before the rows are removed. Queries pair a column list with a parallel array of type codes that
 * goes to MyDataStore. setList, setDownloadDetail, setPriceDetail, setBlog and setReg take a new
 * id from max(id)+1 when given an id of 0 or less, and update the row of that id otherwise.
 */
package com.torvinia.dehu.db;

import android.database.Cursor;

import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

/**
 * The program's own read/write database (CONFIG/MySysData.db): settings (dbparameter), learning
 * progress (learnword, learncategory, learncategory_detail, learn_stat), local deletions for sync
 * (sync_deleted), the download and price lists, the blog entries and the registration rows.
 *
 * The learn tables carry the columns and unique keys sync/MySyncTables sends, plus two local
 * columns sync does not send: learnword.module_code and learncategory_detail.order_num.
 *
 * Dates are stored as install date-time strings, learn_stat.learn_date as an install date string.
 * Values go to SQLite as bound parameters.
 */
public class MySysDataDbSQL extends MyDbSQL {

    /**
     * Columns of a learnword row, in the order getLearnWords returns them (word_code is column 1).
     */
    private static final String[] LEARNWORD_COLUMNS = {
        "module_code", "word_code", "displayed", "displayed_datetime", "known_datetime",
        "checked_datetime", "checked_count", "example_checked_datetime", "example_checked_count",
        "example_checked_status", "modify_date", "mod_up_id", "mod_dev_id"
    };
    /**
     * One type code per entry of LEARNWORD_COLUMNS, at the same index. getTypeV turns it into the
     * vector queryParams hands to MyDataStore, so a column added to one array needs its entry at
     * the same position in the other, or the result columns are read with the wrong types; both
     * arrays hold 13 entries.
     */
    private static final int[] LEARNWORD_TYPES = {3, 3, 1, 3, 3, 3, 1, 3, 1, 3, 3, 5, 1};

    /**
     * Columns of a learncategory row (category_code is column 1).
     */
    private static final String[] LEARNCATEGORY_COLUMNS = {
        "module_code", "category_code", "name", "description", "order_num", "known", "checked",
        "example_checked", "modify_date", "mod_up_id", "mod_dev_id"
    };
    /**
     * Parallel to LEARNCATEGORY_COLUMNS, 11 entries each, used in the same way as LEARNWORD_TYPES.
     */
    private static final int[] LEARNCATEGORY_TYPES = {3, 3, 3, 3, 1, 1, 1, 1, 3, 5, 1};

    /**
     * Columns of a learncategory_detail row (category_code and word_code are columns 1 and 2),
     * followed by the progress columns of its learnword row.
     */
    private static final String[] LEARNCATEGORY_DETAIL_COLUMNS = {
        "module_code", "category_code", "word_code", "order_num", "mod_up_id", "mod_dev_id"
    };
    /**
     * Parallel to LEARNCATEGORY_DETAIL_COLUMNS (6 entries); getLearnCategoryDetails places these
     * before LEARNCATEGORY_DETAIL_WORD_TYPES, which is the order of its select list.
     */
    private static final int[] LEARNCATEGORY_DETAIL_TYPES = {3, 3, 3, 1, 5, 1};
    /**
     * Only these eight learnword columns are joined in; word_code comes from the detail row, and
     * learnword's module_code, modify_date and mod ids are not selected.
     */
    private static final String[] LEARNCATEGORY_DETAIL_WORD_COLUMNS = {
        "displayed", "displayed_datetime", "known_datetime", "checked_datetime", "checked_count",
        "example_checked_datetime", "example_checked_count", "example_checked_status"
    };
    /**
     * Parallel to LEARNCATEGORY_DETAIL_WORD_COLUMNS, 8 entries.
     */
    private static final int[] LEARNCATEGORY_DETAIL_WORD_TYPES = {1, 3, 3, 3, 1, 3, 1, 3};

    /**
     * Drives three things: the select list of both getLearnStats methods, their type vector, and
     * in getTableDefs the definition of every column between the first two and the last two. The
     * first two and last two entries must therefore stay learn_date, module_code, mod_up_id and
     * mod_dev_id, which getTableDefs declares by hand with NOT NULL.
     */
    private static final String[] LEARN_STAT_COLUMNS = {
        "learn_date", "module_code", "day_time_sec", "day_time_sec_learn", "day_time_sec_check",
        "day_displayed_count", "day_displayed_count_learn", "day_displayed_count_check",
        "day_known_count", "day_known_count_ok", "day_known_count_notok",
        "day_checked_count", "day_checked_count_ok", "day_checked_count_notok",
        "day_example_checked_count", "day_example_checked_count_ok", "day_example_checked_count_notok",
        "last_operation", "last_operation_datetime", "last_operation_word_code",
        "word_count", "word_known_count", "word_checked_count", "example_checked_count",
        "mod_up_id", "mod_dev_id"
    };
    /**
     * 26 entries, one per LEARN_STAT_COLUMNS entry. In getTableDefs an entry of 3 makes that
     * column VARCHAR and any other value an INTEGER defaulting to 0: last_operation (3) becomes
     * VARCHAR, day_time_sec (1) INTEGER.
     */
    private static final int[] LEARN_STAT_TYPES = {
        3, 3, 1, 1, 1,
        1, 1, 1,
        1, 1, 1,
        1, 1, 1,
        1, 1, 1,
        3, 3, 3,
        1, 1, 1, 1,
        5, 1
    };

    /**
     * last_operation after updateLearnStatCloseAll: the next operation adds no time.
     */
    private static final String LEARN_STAT_CLOSED = "CLOSE";

    /**
     * Program version stored with the download and price lists (read back by
     * isTodayFreshedModule/isTodayFreshedPrice).
     */
    private static final String PROGRAM_VERSION = "4.1.0";

    /**
     * COALESCE maps NULL to '', so a word counts as known only when known_datetime holds a
     * nonempty string; NULL and '' both fall on the unknown side. Under the LEFT JOIN of the
     * category detail queries a word with no learnword row gives NULL here, so it also counts as
     * unknown.
     */
    private static final String KNOWN_CONDITION = "COALESCE(w.known_datetime,'')<>''";
    /**
     * Same rule as KNOWN_CONDITION, applied to checked_datetime: NULL or '' means unchecked.
     */
    private static final String CHECKED_CONDITION = "COALESCE(w.checked_datetime,'')<>''";
    // every example of the word has a checked count above 0 (one digit per example)
    private static final String EXAMPLE_CHECKED_CONDITION =
        "(COALESCE(w.example_checked_status,'')<>'' and instr(w.example_checked_status,'0')=0)";

    public MySysDataDbSQL(String fileName) throws Throwable {
        super(fileName);
    }

    public MySysDataDbSQL(String fileName, boolean createDbNew) throws Throwable {
        super(fileName, createDbNew);
    }

    /**
     * Runs after createDb on first start. Every setting has a default at its reader, so a new
     * database needs no rows beyond the STRU_VERSION createDb writes.
     */
    public void myInit() throws Throwable {
        initCache();
    }

    // ------------------------------------------------------------------------------------------
    // tables
    // ------------------------------------------------------------------------------------------

    public String getDefStruVersion() {
        return "1.0";
    }

    /**
     * Builds the table list in the order the definitions are added: the two tables kept from
     * MyDbSQL, the four learn tables, the download and price list pairs, blog, and the reg pair.
     * Each MyDbSQLTable gets its columns from addDef and its indexes from addIndex, with the index
     * columns collected through MyVector.addAgain chains.
     */
    public MyVector getTableDefs() {
        MyDbSQLTable table;

        MyVector tableV = new MyVector();

        // dbparameter and sync_deleted as MyDbSQL declares them
        MyVector baseTableV = super.getTableDefs();
        // Only these two of the base definitions are kept; any other table super.getTableDefs
        // returns is not added to this database's list.
        for (int i = 0; i < baseTableV.size(); i++) {
            table = (MyDbSQLTable) baseTableV.get(i);
            if ("dbparameter".equals(table.tableName) || "sync_deleted".equals(table.tableName)) {
                tableV.add(table);
            }
        }

        table = new MyDbSQLTable("learnword");
        table.addDef("module_code", "VARCHAR");
        // module_code has no NOT NULL here, unlike in the other three learn tables.
        table.addDef("word_code", "VARCHAR", "NOT NULL");
        table.addDef("displayed", "INTEGER", "", "0");
        table.addDef("displayed_datetime", "VARCHAR");
        table.addDef("known_datetime", "VARCHAR");
        table.addDef("checked_datetime", "VARCHAR");
        table.addDef("checked_count", "INTEGER", "", "0");
        table.addDef("example_checked_datetime", "VARCHAR");
        table.addDef("example_checked_count", "INTEGER", "", "0");
        table.addDef("example_checked_status", "VARCHAR");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        // The unique key is word_code alone, so a word code can exist in only one module at a
        // time; setLearnWord's INSERT OR REPLACE and every word_code update below rely on it to
        // touch at most one row.
        table.addIndex("UNIQUE INDEX", "IX_learnword_1", new MyVector().addAgain("word_code"));
        table.addIndex("INDEX", "IX_learnword_2", new MyVector().addAgain("module_code"));
        table.addIndex("INDEX", "IX_learnword_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("learncategory");
        table.addDef("module_code", "VARCHAR", "NOT NULL");
        table.addDef("category_code", "VARCHAR", "NOT NULL");
        table.addDef("name", "VARCHAR");
        table.addDef("description", "VARCHAR");
        table.addDef("order_num", "INTEGER", "", "0");
        table.addDef("known", "INTEGER", "", "0");
        table.addDef("checked", "INTEGER", "", "0");
        table.addDef("example_checked", "INTEGER", "", "0");
        table.addDef("modify_date", "VARCHAR");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        // Unique on (module_code, category_code): the key setLearnCategory replaces on and the one
        // deleteLearnCategory writes to sync_deleted as module_code|category_code.
        table.addIndex("UNIQUE INDEX", "IX_learncategory_1", new MyVector().addAgain("module_code").addAgain("category_code"));
        table.addIndex("INDEX", "IX_learncategory_2", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("learncategory_detail");
        table.addDef("module_code", "VARCHAR", "NOT NULL");
        table.addDef("category_code", "VARCHAR", "NOT NULL");
        table.addDef("word_code", "VARCHAR", "NOT NULL");
        table.addDef("order_num", "INTEGER", "", "0");
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        // Unique on the three columns that deleteLearnCategoryDetailWhere joins with '|' for
        // sync_deleted, and the key setLearnCategoryDetail replaces on.
        table.addIndex("UNIQUE INDEX", "IX_learncategory_detail_1", new MyVector().addAgain("module_code").addAgain("category_code").addAgain("word_code"));
        table.addIndex("INDEX", "IX_learncategory_detail_2", new MyVector().addAgain("word_code"));
        table.addIndex("INDEX", "IX_learncategory_detail_3", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("learn_stat");
        table.addDef("learn_date", "VARCHAR", "NOT NULL");
        table.addDef("module_code", "VARCHAR", "NOT NULL");
        // Loops over the entries between the hand-declared ones: with 26 entries i runs from 2 to
        // 23, that is from day_time_sec to example_checked_count.
        for (int i = 2; i < LEARN_STAT_COLUMNS.length - 2; i++) {
            if (LEARN_STAT_TYPES[i] == 3) {
                table.addDef(LEARN_STAT_COLUMNS[i], "VARCHAR");
            }
            else {
                table.addDef(LEARN_STAT_COLUMNS[i], "INTEGER", "", "0");
            }
        }
        table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
        table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
        // One row per day and module; updateLearnStat's INSERT OR IGNORE depends on this key to
        // create today's row only once.
        table.addIndex("UNIQUE INDEX", "IX_learn_stat_1", new MyVector().addAgain("learn_date").addAgain("module_code"));
        table.addIndex("INDEX", "IX_learn_stat_2", new MyVector().addAgain("mod_up_id"));
        tableV.add(table);

        table = new MyDbSQLTable("download");
        // id has no auto-increment; setList assigns it with getNextId, and the unique index makes
        // a duplicate id fail the insert.
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("name", "VARCHAR");
        table.addDef("xml_url", "TEXT");
        table.addDef("refresh_date", "VARCHAR");
        table.addDef("refresh_prgversion", "VARCHAR");
        table.addIndex("UNIQUE INDEX", "IX_download_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_download_2", new MyVector().addAgain("name"));
        tableV.add(table);

        table = new MyDbSQLTable("download_detail");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("download_id", "INTEGER", "NOT NULL");
        table.addDef("module_code", "VARCHAR");
        table.addDef("shareware_type", "VARCHAR");
        table.addDef("module_date", "VARCHAR");
        table.addDef("xml_content", "TEXT");
        table.addIndex("UNIQUE INDEX", "IX_download_detail_1", new MyVector().addAgain("id"));
        // Serves getDownloadDetails and getDownloadDetailId, which filter by download_id and by
        // download_id with module_code.
        table.addIndex("INDEX", "IX_download_detail_2", new MyVector().addAgain("download_id").addAgain("module_code"));
        tableV.add(table);

        table = new MyDbSQLTable("price");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("name", "VARCHAR");
        table.addDef("xml_url", "TEXT");
        table.addDef("refresh_date", "VARCHAR");
        table.addDef("refresh_prgversion", "VARCHAR");
        table.addIndex("UNIQUE INDEX", "IX_price_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_price_2", new MyVector().addAgain("name"));
        tableV.add(table);

        table = new MyDbSQLTable("price_detail");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("price_id", "INTEGER", "NOT NULL");
        table.addDef("price_code", "VARCHAR");
        table.addDef("shareware_types", "VARCHAR");
        table.addDef("xml_content", "TEXT");
        table.addDef("small_image_url", "VARCHAR");
        table.addDef("large_image_url", "VARCHAR");
        // The two BLOB columns are read back only when getPriceDetails is called with with_images
        // true.
        table.addDef("small_image", "BLOB");
        table.addDef("large_image", "BLOB");
        table.addDef("refresh_date", "VARCHAR");
        table.addIndex("UNIQUE INDEX", "IX_price_detail_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_price_detail_2", new MyVector().addAgain("price_id").addAgain("price_code"));
        tableV.add(table);

        table = new MyDbSQLTable("blog");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("code", "VARCHAR");
        table.addDef("title", "TEXT");
        table.addDef("subtitle", "TEXT");
        table.addDef("text", "TEXT");
        table.addDef("received_datetime", "VARCHAR");
        table.addDef("valid_to_datetime", "VARCHAR");
        table.addDef("is_read", "VARCHAR");
        table.addDef("is_visible", "VARCHAR");
        table.addDef("popup_from_datetime", "VARCHAR");
        table.addDef("popup_to_datetime", "VARCHAR");
        // NOT NULL with default 0, so setBlog's int values are always present here even though the
        // date columns may be NULL.
        table.addDef("popup_days_from_install", "INTEGER", "NOT NULL", "0");
        table.addDef("popup_days_from_last_install", "INTEGER", "NOT NULL", "0");
        table.addIndex("UNIQUE INDEX", "IX_blog_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_blog_2", new MyVector().addAgain("code"));
        tableV.add(table);

        table = new MyDbSQLTable("reg");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("name", "VARCHAR");
        table.addDef("xml_regweb", "TEXT");
        table.addIndex("UNIQUE INDEX", "IX_reg_1", new MyVector().addAgain("id"));
        table.addIndex("INDEX", "IX_reg_2", new MyVector().addAgain("name"));
        tableV.add(table);

        table = new MyDbSQLTable("reg_detail");
        table.addDef("id", "INTEGER", "NOT NULL");
        table.addDef("reg_id", "INTEGER", "NOT NULL");
        table.addDef("shareware", "VARCHAR");
        table.addDef("xml_content", "TEXT");
        table.addIndex("UNIQUE INDEX", "IX_reg_detail_1", new MyVector().addAgain("id"));
        // At most one record per shareware key within a reg row; setRegDetail looks the row up by
        // this pair and then updates or inserts.
        table.addIndex("UNIQUE INDEX", "IX_reg_detail_2", new MyVector().addAgain("reg_id").addAgain("shareware"));
        tableV.add(table);

        return tableV;
    }

    // ------------------------------------------------------------------------------------------
    // statements with bound values
    // ------------------------------------------------------------------------------------------

    /**
     * Runs one statement with its values bound (Integer, Long, String, byte[] or null).
     */
    private void execSQLParams(String sql, Object... params) throws Throwable {
        // The lock on MyCon.syncVar is the same one queryParams takes, so the statements of this
        // class run one at a time. lastSQL holds the statement while it runs and is cleared only
        // after execSQL returns, so when execSQL throws it still holds the statement that failed.
        synchronized (MyCon.syncVar) {
            lastSQL = sql;
            getMyCon().db.execSQL(sql, params);
            lastSQL = "";
        }
    }

    /**
     * Runs one query with its values bound as text; SQLite converts them to the affinity of the
     * column they are compared with.
     */
    private MyDataStore queryParams(String sql, MyVector typeV, Object... params) throws Throwable {
        synchronized (MyCon.syncVar) {
            lastSQL = sql;
            // rawQuery accepts only String arguments, so each value becomes text through
            // String.valueOf: an id of 7 binds as '7', which an INTEGER column compares as 7 under
            // its affinity.
            String[] args = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                args[i] = String.valueOf(params[i]);
            }
            // The cursor is closed in the finally block right after MyDataStore is built from it,
            // so the store must take what it needs from the cursor in its constructor; lastSQL is
            // cleared only when that build succeeds.
            Cursor rs = getMyCon().db.rawQuery(sql, args);
            try {
                MyDataStore ds = new MyDataStore(getMyCon(), rs, typeV);
                lastSQL = "";
                return ds;
            }
            finally {
                rs.close();
            }
        }
    }

    private int queryInt(String sql, int def, Object... params) throws Throwable {
        // Reads the first column of the first row only. No row, or a NULL value, gives def: SELECT
        // max(id) on an empty table returns one NULL row and yields def, and SELECT id with no
        // match returns no row and yields def as well.
        MyDataStore ds = queryParams(sql, new MyVector().addAgain(1), params);
        if (ds.getRowCount() != 0) {
            Integer i = ds.getIntegerValueAt(0, 0);
            if (i != null) {
                return i.intValue();
            }
        }
        return def;
    }

    private String queryString(String sql, Object... params) throws Throwable {
        // Returns null when the query finds no row; extra rows are ignored, so callers that add
        // ORDER BY id get the value of the lowest id.
        MyDataStore ds = queryParams(sql, new MyVector().addAgain(3), params);
        if (ds.getRowCount() != 0) {
            return ds.getStringValueAt(0, 0);
        }
        return null;
    }

    private Date queryDate(String sql, Object... params) throws Throwable {
        // A missing row, a NULL or an empty string all come back as null through toDate.
        return toDate(queryString(sql, params));
    }

    private int getNextId(String table) throws Throwable {
        // max(id)+1 computed with a separate query: an empty table gives max NULL, queryInt
        // returns 0 and the new id is 1; ids 3 and 7 give 8. Deleting the highest row lets its id
        // be handed out again.
        return queryInt("SELECT max(id) FROM " + table, 0) + 1;
    }

    private static String toDateStr(Date date) {
        // null stays null so the column is bound as SQL NULL rather than as a string.
        if (date == null) return null;
        return MyUtil.getInstallDateTimeString(date);
    }

    private static Date toDate(String str) throws Throwable {
        // The isEmpty check keeps NULL and '' columns away from MyUtil.getInstallDateTime; both
        // read back as null.
        if (MyUtil.isEmpty(str)) return null;
        return MyUtil.getInstallDateTime(str);
    }

    private static String getSelectColumns(String alias, String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (sb.length() != 0) sb.append(", ");
            // Each column is aliased to its bare name: alias "w" with {"a", "b"} gives "w.a AS a,
            // w.b AS b", so result columns carry the bare names whatever table alias the query
            // uses.
            sb.append(alias).append(".").append(columns[i]).append(" AS ").append(columns[i]);
        }
        return sb.toString();
    }

    private static MyVector getTypeV(int[] types) {
        // Each int is boxed to an Integer in array order, so position i of the vector describes
        // result column i.
        MyVector typeV = new MyVector(types.length);
        for (int i = 0; i < types.length; i++) {
            typeV.add(Integer.valueOf(types[i]));
        }
        return typeV;
    }

    /**
     * One filter pair: both true keeps every row, one of them keeps the rows where the condition
     * is true (or false), none keeps no row.
     */
    private static String getFilter(String condition, boolean displayTrue, boolean displayFalse) {
        // Returns text to append after an existing WHERE condition, hence the leading " and ".
        // With condition C: (true, true) adds nothing, (true, false) adds " and (C)", (false,
        // true) adds " and not (C)", and (false, false) adds " and 0=1", which makes the query
        // match no row and any count 0.
        if (displayTrue && displayFalse) return "";
        if (displayTrue) return " and (" + condition + ")";
        if (displayFalse) return " and not (" + condition + ")";
        return " and 0=1";
    }

    /**
     * Word filters on the learnword alias w: known (known_datetime set), checked (checked_datetime
     * set), checked example (every example of the word checked).
     */
    private static String getLearnWordFilter(boolean displayKnown, boolean displayUnknown,
        boolean displayChecked, boolean displayUnchecked,
        boolean displayCheckedExample, boolean displayUncheckedExample) {
        // The three pairs are joined with AND. For example displayKnown true, displayUnknown false
        // and the other four true give only " and (" + KNOWN_CONDITION + ")", which is how
        // updateLearnStat counts known words.
        return getFilter(KNOWN_CONDITION, displayKnown, displayUnknown)
            + getFilter(CHECKED_CONDITION, displayChecked, displayUnchecked)
            + getFilter(EXAMPLE_CHECKED_CONDITION, displayCheckedExample, displayUncheckedExample);
    }

    // ------------------------------------------------------------------------------------------
    // learnword
    // ------------------------------------------------------------------------------------------

    public int getLearnWordCount(String module_code) throws Throwable {
        // Counts every word of the module regardless of progress.
        return queryInt("SELECT count(*) FROM learnword WHERE module_code=?", 0, module_code);
    }

    public int getLearnWordCount(String module_code,
        boolean displayKnown, boolean displayUnknown,
        boolean displayChecked, boolean displayUnchecked,
        boolean displayCheckedExample, boolean displayUncheckedExample) throws Throwable {
        // With all six flags true the filter adds nothing and the result equals the plain
        // overload.
        String query = "SELECT count(*) FROM learnword w WHERE w.module_code=?"
            + getLearnWordFilter(displayKnown, displayUnknown, displayChecked, displayUnchecked,
                displayCheckedExample, displayUncheckedExample);
        return queryInt(query, 0, module_code);
    }

    /**
     * Words of a module (or the one word_code when not null) passing the filters. With
     * orderByDisplayed the words never shown come first, then from the longest ago shown to the
     * latest, so the last rows are the most recently shown ones; otherwise ordered by word_code.
     */
    public MyDataStore getLearnWords(String module_code, String word_code,
        boolean displayKnown, boolean displayUnknown,
        boolean displayChecked, boolean displayUnchecked,
        boolean displayCheckedExample, boolean displayUncheckedExample,
        boolean orderByDisplayed) throws Throwable {
        // paramV collects the values in the order their placeholders appear: module_code first,
        // then word_code only when the word condition is added.
        MyVector paramV = new MyVector().addAgain(module_code);
        String query = "SELECT " + getSelectColumns("w", LEARNWORD_COLUMNS)
            + " FROM learnword w WHERE w.module_code=?";
        if (word_code != null) {
            query += " and w.word_code=?";
            paramV.add(word_code);
        }
        query += getLearnWordFilter(displayKnown, displayUnknown, displayChecked, displayUnchecked,
            displayCheckedExample, displayUncheckedExample);
        if (orderByDisplayed) {
            // word_code breaks ties, so rows with the same displayed_datetime, such as all the
            // words never shown, keep a fixed order.
            query += " ORDER BY w.displayed_datetime, w.word_code";
        }
        else {
            query += " ORDER BY w.word_code";
        }
        // The type vector comes from LEARNWORD_TYPES because the select list comes from
        // LEARNWORD_COLUMNS.
        return queryParams(query, getTypeV(LEARNWORD_TYPES), paramV.toArray());
    }

    public void setLearnWord(String module_code, String word_code, int displayed, Date displayed_datetime,
        Date known_datetime, Date checked_datetime, int checked_count,
        Date example_checked_datetime, int example_checked_count, String example_checked_status,
        Date modify_date, long mod_up_id, int mod_dev_id) throws Throwable {
        // INSERT OR REPLACE on the unique word_code replaces the whole row, even one that belongs
        // to another module, so the caller must pass every column as it should end up, including
        // mod_up_id and mod_dev_id.
        String query = "INSERT OR REPLACE INTO learnword (module_code, word_code, displayed, displayed_datetime"
            + ", known_datetime, checked_datetime, checked_count"
            + ", example_checked_datetime, example_checked_count, example_checked_status"
            + ", modify_date, mod_up_id, mod_dev_id)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Dates go through toDateStr, so a null Date stores NULL and the row counts as not
        // displayed, not known and not checked for that column.
        execSQLParams(query, module_code, word_code, displayed, toDateStr(displayed_datetime),
            toDateStr(known_datetime), toDateStr(checked_datetime), checked_count,
            toDateStr(example_checked_datetime), example_checked_count, example_checked_status,
            toDateStr(modify_date), mod_up_id, mod_dev_id);
    }

    /**
     * Drops the module's words before checkAndUpdateCurrentDb writes them again. Sync never deletes
     * learnword rows, so nothing goes to sync_deleted.
     */
    public void deleteLearnWords(String module_code) throws Throwable {
        execSQLParams("DELETE FROM learnword WHERE module_code=?", module_code);
    }

    /**
     * Rows just rebuilt from a module that hold no progress and never came from sync are not
     * uploaded (MySync.MOD_UP_ID_DONOTSEND); any later change sets mod_up_id back to 0.
     */
    public void updateLearnwordRowsDoNotNeedToSynchronize() throws Throwable {
        // Touches only rows whose mod_up_id and mod_dev_id are both 0 and that hold no display or
        // check data, so rows already marked, already carrying another mod_up_id, or with any
        // progress keep their values; a second call changes nothing more.
        String query = "UPDATE learnword SET mod_up_id=-100"
            + " WHERE mod_up_id=0 and mod_dev_id=0"
            + " and COALESCE(displayed,0)=0"
            + " and COALESCE(displayed_datetime,'')=''"
            + " and COALESCE(known_datetime,'')=''"
            + " and COALESCE(checked_datetime,'')=''"
            + " and COALESCE(example_checked_datetime,'')=''";
        execSQLParams(query);
    }

    /**
     * Words shown before their display time was kept get their modify date as display time.
     */
    public void updateEmptyDisplayedDateTime() throws Throwable {
        // For example a row with displayed 3, displayed_datetime NULL and a modify_date gets that
        // modify_date as displayed_datetime; rows without a modify_date stay empty. mod_up_id goes
        // to 0 because the row has changed.
        String query = "UPDATE learnword SET displayed_datetime=modify_date, mod_up_id=0"
            + " WHERE COALESCE(displayed,0)>0"
            + " and COALESCE(displayed_datetime,'')=''"
            + " and COALESCE(modify_date,'')<>''";
        execSQLParams(query);
    }

    public void addToLearnWordDisplayed(String word_code, int count) throws Throwable {
        // One time string is used for both displayed_datetime and modify_date so the two match
        // exactly.
        String now = toDateStr(new Date());
        // COALESCE turns a NULL displayed into 0 before adding: NULL plus 1 gives 1, 4 plus 2
        // gives 6. A word_code with no row updates nothing.
        String query = "UPDATE learnword SET displayed=COALESCE(displayed,0)+?"
            + ", displayed_datetime=?, modify_date=?, mod_up_id=0"
            + " WHERE word_code=?";
        execSQLParams(query, count, now, now, word_code);
    }

    public String getLearnWordModuleCode(String word_code) throws Throwable {
        // null when the word has no row.
        return queryString("SELECT module_code FROM learnword WHERE word_code=?", word_code);
    }

    public boolean isLearnWordKnown(String word_code) throws Throwable {
        // True only when known_datetime holds a nonempty string; a word with no row counts as not
        // known.
        return getLearnWordKnownDatetime(word_code) != null;
    }

    public Date getLearnWordKnownDatetime(String word_code) throws Throwable {
        return queryDate("SELECT known_datetime FROM learnword WHERE word_code=?", word_code);
    }

    public int getLearnWordCheckedCount(String word_code) throws Throwable {
        // 0 when the word has no row or its checked_count is NULL.
        return queryInt("SELECT checked_count FROM learnword WHERE word_code=?", 0, word_code);
    }

    /**
     * A null flag leaves that state alone. Known sets known_datetime (kept if already known);
     * unknown clears it. Checked sets checked_datetime and counts one more check; unchecked clears
     * both.
     */
    public void setLearnWordKnownAndChecked(String word_code, Boolean known, Boolean checked) throws Throwable {
        // One timestamp is shared by the up to two updates of this call.
        String now = toDateStr(new Date());
        if (known != null) {
            if (known.booleanValue()) {
                // COALESCE keeps the first known time when the word is marked known again, while
                // modify_date and mod_up_id still change.
                execSQLParams("UPDATE learnword SET known_datetime=COALESCE(known_datetime,?), modify_date=?, mod_up_id=0"
                    + " WHERE word_code=?", now, now, word_code);
            }
            else {
                execSQLParams("UPDATE learnword SET known_datetime=null, modify_date=?, mod_up_id=0"
                    + " WHERE word_code=?", now, word_code);
            }
        }
        if (checked != null) {
            if (checked.booleanValue()) {
                // For example checked_count 2 becomes 3 and checked_datetime moves to now on each
                // check.
                execSQLParams("UPDATE learnword SET checked_datetime=?, checked_count=COALESCE(checked_count,0)+1"
                    + ", modify_date=?, mod_up_id=0 WHERE word_code=?", now, now, word_code);
            }
            else {
                execSQLParams("UPDATE learnword SET checked_datetime=null, checked_count=0"
                    + ", modify_date=?, mod_up_id=0 WHERE word_code=?", now, word_code);
            }
        }
        // Set on every call, also when both flags are null and no row was updated.
        setProperty("NEED_RECALCULATE_LEARNCATEGORY", "Y");
    }

    /**
     * example_checked_status holds one digit per example of the word: how many times it was
     * checked (capped at 9), 0 if unchecked. example_checked_count is the number of checked
     * examples.
     */
    public int getLearnExampleCheckedCount(String word_code, int meaningIndex) throws Throwable {
        String status = queryString("SELECT example_checked_status FROM learnword WHERE word_code=?", word_code);
        return getExampleCheckedCount(status, meaningIndex);
    }

    private static int getExampleCheckedCount(String status, int meaningIndex) {
        // Reads one digit of the status: for "305", index 0 gives 3 and index 1 gives 0; an index
        // outside the string or a non-digit character gives 0.
        if (status == null || meaningIndex < 0 || meaningIndex >= status.length()) return 0;
        char c = status.charAt(meaningIndex);
        if (c < '0' || c > '9') return 0;
        return c - '0';
    }

    public void setLearnExampleChecked(String word_code, int meaningIndex, int exampleCount, boolean checked) throws Throwable {
        // Column 0 is the status and column 1 the stored example_checked_datetime, both read as
        // the same type code.
        MyDataStore ds = queryParams("SELECT example_checked_status, example_checked_datetime FROM learnword WHERE word_code=?",
            new MyVector().addAgain(3).addAgain(3), word_code);
        // No row for the word, or a negative index: nothing is written and
        // NEED_RECALCULATE_LEARNCATEGORY is left alone.
        if (ds.getRowCount() == 0 || meaningIndex < 0) {
            return;
        }
        String status = ds.getStringValueAt(0, 0);
        String example_checked_datetime = ds.getStringValueAt(0, 1);

        StringBuilder sb = new StringBuilder(status == null ? "" : status);
        // The status is padded with '0' up to the larger of exampleCount and meaningIndex+1 and
        // never shortened: "12" with exampleCount 3 and index 3 becomes "1200".
        int length = Math.max(exampleCount, meaningIndex + 1);
        while (sb.length() < length) {
            sb.append('0');
        }
        int count = getExampleCheckedCount(sb.toString(), meaningIndex);
        if (checked) {
            // The cap at 9 keeps each example to one character; unchecking resets the digit to 0.
            if (count < 9) count++;
        }
        else {
            count = 0;
        }
        sb.setCharAt(meaningIndex, (char) ('0' + count));

        // Counts the nonzero digits after the change: "1201" gives 3 checked examples.
        int example_checked_count = 0;
        for (int i = 0; i < sb.length(); i++) {
            if (getExampleCheckedCount(sb.toString(), i) > 0) example_checked_count++;
        }
        String now = toDateStr(new Date());
        // A check always moves the datetime to now; an uncheck clears it only when no example
        // stays checked, so unchecking index 0 of "1201" (giving "0201") keeps the old datetime.
        if (checked) {
            example_checked_datetime = now;
        }
        else if (example_checked_count == 0) {
            example_checked_datetime = null;
        }
        execSQLParams("UPDATE learnword SET example_checked_status=?, example_checked_count=?, example_checked_datetime=?"
            + ", modify_date=?, mod_up_id=0 WHERE word_code=?",
            sb.toString(), example_checked_count, example_checked_datetime, now, word_code);
        setProperty("NEED_RECALCULATE_LEARNCATEGORY", "Y");
    }

    // ------------------------------------------------------------------------------------------
    // learncategory
    // ------------------------------------------------------------------------------------------

    public int getLearnCategoryCount(String module_code) throws Throwable {
        return queryInt("SELECT count(*) FROM learncategory WHERE module_code=?", 0, module_code);
    }

    public MyDataStore getLearnCategories(String module_code, String category_code) throws Throwable {
        // Without the flag the categories are ordered by order_num.
        return getLearnCategories(module_code, category_code, false);
    }

    /**
     * Categories of a module (or the one category_code when not null), by order_num or by name.
     */
    public MyDataStore getLearnCategories(String module_code, String category_code, boolean withNameOrder) throws Throwable {
        MyVector paramV = new MyVector().addAgain(module_code);
        String query = "SELECT " + getSelectColumns("c", LEARNCATEGORY_COLUMNS)
            + " FROM learncategory c WHERE c.module_code=?";
        if (category_code != null) {
            query += " and c.category_code=?";
            paramV.add(category_code);
        }
        if (withNameOrder) {
            // category_code breaks ties between equal names, and in the other branch between equal
            // order_num values.
            query += " ORDER BY c.name, c.category_code";
        }
        else {
            query += " ORDER BY c.order_num, c.category_code";
        }
        return queryParams(query, getTypeV(LEARNCATEGORY_TYPES), paramV.toArray());
    }

    public MyDataStore getLearnCategoryModules() throws Throwable {
        // Takes no parameters and returns one text column of distinct module codes.
        return queryParams("SELECT DISTINCT module_code FROM learncategory ORDER BY module_code",
            new MyVector().addAgain(3));
    }

    public void setLearnCategory(String module_code, String category_code, String name, String description,
        int order_num, int known, int checked, int example_checked,
        Date modify_date, long mod_up_id, int mod_dev_id) throws Throwable {
        // Replaces on the (module_code, category_code) key, so the whole row is rewritten with the
        // given values.
        String query = "INSERT OR REPLACE INTO learncategory (module_code, category_code, name, description"
            + ", order_num, known, checked, example_checked, modify_date, mod_up_id, mod_dev_id)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        execSQLParams(query, module_code, category_code, name, description,
            order_num, known, checked, example_checked, toDateStr(modify_date), mod_up_id, mod_dev_id);
    }

    /**
     * Deletes the module's categories (or the one category_code when not null). With replication,
     * the rows are recorded in sync_deleted: a recount sets mod_dev_id back to 0 even on a row the
     * server has, so mod_dev_id can't tell them apart here.
     */
    public void deleteLearnCategory(String module_code, String category_code, boolean with_replication) throws Throwable {
        // paramV matches the placeholders of where in order, and is reused unchanged by both
        // statements below.
        MyVector paramV = new MyVector().addAgain(module_code);
        String where = "module_code=?";
        if (category_code != null) {
            where += " and category_code=?";
            paramV.add(category_code);
        }
        // The sync_deleted rows are selected from learncategory, so this must run before the
        // DELETE below or it would find nothing. Every matching row is recorded whatever its
        // mod_dev_id, e.g. module M1 and category C2 as 'M1|C2'.
        if (with_replication) {
            // record the deleted rows for sync
            execSQLParams("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code)"
                + " SELECT 'learncategory', module_code || '|' || category_code FROM learncategory"
                + " WHERE " + where, paramV.toArray());
        }
        execSQLParams("DELETE FROM learncategory WHERE " + where, paramV.toArray());
    }

    // ------------------------------------------------------------------------------------------
    // learncategory_detail
    // ------------------------------------------------------------------------------------------

    private static String getLearnCategoryDetailWhere(String category_code, String word_code, MyVector paramV) {
        // Appends to paramV in placeholder order; the caller must already have put module_code
        // into paramV, since the returned text always starts with d.module_code=?. Category "C1"
        // and a null word give "d.module_code=? and d.category_code=?".
        String where = "d.module_code=?";
        if (category_code != null) {
            where += " and d.category_code=?";
            paramV.add(category_code);
        }
        if (word_code != null) {
            where += " and d.word_code=?";
            paramV.add(word_code);
        }
        return where;
    }

    /**
     * Number of detail rows of a module, a category or one word of a category.
     */
    public int getLearnCategoryDetailCount(String module_code, String category_code, String word_code) throws Throwable {
        MyVector paramV = new MyVector().addAgain(module_code);
        String query = "SELECT count(*) FROM learncategory_detail d WHERE "
            + getLearnCategoryDetailWhere(category_code, word_code, paramV);
        // A null category_code counts the whole module, a null word_code the whole category.
        return queryInt(query, 0, paramV.toArray());
    }

    /**
     * Number of distinct words of the detail rows passing the word filters; a word without a
     * learnword row counts as unknown and unchecked.
     */
    public int getLearnCategoryDetailCount(String module_code, String category_code, String word_code,
        boolean displayKnown, boolean displayUnknown,
        boolean displayChecked, boolean displayUnchecked,
        boolean displayCheckedExample, boolean displayUncheckedExample) throws Throwable {
        MyVector paramV = new MyVector().addAgain(module_code);
        // DISTINCT makes a word that sits in several categories count once when category_code is
        // null.
        String query = "SELECT count(DISTINCT d.word_code) FROM learncategory_detail d"
            + " LEFT JOIN learnword w ON w.word_code=d.word_code"
            + " WHERE " + getLearnCategoryDetailWhere(category_code, word_code, paramV)
            + getLearnWordFilter(displayKnown, displayUnknown, displayChecked, displayUnchecked,
                displayCheckedExample, displayUncheckedExample);
        return queryInt(query, 0, paramV.toArray());
    }

    public MyDataStore getLearnCategoryDetails(String module_code, String category_code, String word_code) throws Throwable {
        // All six flags true add no word filter, and orderByDisplayed false orders by category,
        // order_num and word_code.
        return getLearnCategoryDetails(module_code, category_code, word_code,
            true, true, true, true, true, true, false);
    }

    /**
     * Detail rows (category_code and word_code are columns 1 and 2) with the progress columns of
     * their words, passing the word filters. With orderByDisplayed the same order as
     * getLearnWords; otherwise by category, order_num and word_code.
     */
    public MyDataStore getLearnCategoryDetails(String module_code, String category_code, String word_code,
        boolean displayKnown, boolean displayUnknown,
        boolean displayChecked, boolean displayUnchecked,
        boolean displayCheckedExample, boolean displayUncheckedExample,
        boolean orderByDisplayed) throws Throwable {
        MyVector paramV = new MyVector().addAgain(module_code);
        // Detail columns first, then the joined word columns, which is the order the types array
        // below is built in.
        String query = "SELECT " + getSelectColumns("d", LEARNCATEGORY_DETAIL_COLUMNS)
            + ", " + getSelectColumns("w", LEARNCATEGORY_DETAIL_WORD_COLUMNS)
            + " FROM learncategory_detail d"
            + " LEFT JOIN learnword w ON w.word_code=d.word_code"
            + " WHERE " + getLearnCategoryDetailWhere(category_code, word_code, paramV)
            + getLearnWordFilter(displayKnown, displayUnknown, displayChecked, displayUnchecked,
                displayCheckedExample, displayUncheckedExample);
        if (orderByDisplayed) {
            // Words without a learnword row have a NULL displayed_datetime and sort first,
            // together with those never shown.
            query += " ORDER BY w.displayed_datetime, d.word_code";
        }
        else {
            query += " ORDER BY d.category_code, d.order_num, d.word_code";
        }
        // The two type arrays are concatenated in select order: 6 detail entries at positions 0 to
        // 5, then 8 word entries at positions 6 to 13.
        int[] types = new int[LEARNCATEGORY_DETAIL_TYPES.length + LEARNCATEGORY_DETAIL_WORD_TYPES.length];
        System.arraycopy(LEARNCATEGORY_DETAIL_TYPES, 0, types, 0, LEARNCATEGORY_DETAIL_TYPES.length);
        System.arraycopy(LEARNCATEGORY_DETAIL_WORD_TYPES, 0, types, LEARNCATEGORY_DETAIL_TYPES.length, LEARNCATEGORY_DETAIL_WORD_TYPES.length);
        return queryParams(query, getTypeV(types), paramV.toArray());
    }

    public void setLearnCategoryDetail(String module_code, String category_code, String word_code,
        int order_num, long mod_up_id, int mod_dev_id) throws Throwable {
        // Replaces on the (module_code, category_code, word_code) key.
        String query = "INSERT OR REPLACE INTO learncategory_detail (module_code, category_code, word_code"
            + ", order_num, mod_up_id, mod_dev_id) VALUES (?, ?, ?, ?, ?, ?)";
        execSQLParams(query, module_code, category_code, word_code, order_num, mod_up_id, mod_dev_id);
    }

    /**
     * Deletes the detail rows of a module, a category or one word of a category. With
     * replication, rows the server already has are recorded in sync_deleted.
     */
    public void deleteLearnCategoryDetail(String module_code, String category_code, String word_code,
        boolean with_replication) throws Throwable {
        MyVector paramV = new MyVector().addAgain(module_code);
        // The where text uses the alias d, which deleteLearnCategoryDetailWhere declares in both
        // of its statements.
        String where = getLearnCategoryDetailWhere(category_code, word_code, paramV);
        deleteLearnCategoryDetailWhere(where, paramV, with_replication);
    }

    /**
     * Deletes the CUSTOM detail rows whose category no longer exists.
     */
    public void deleteLearnCategoryDetailsUnusedCustom(boolean with_replication) throws Throwable {
        // The module code is a literal here, so no parameters are bound and paramV is empty.
        String where = "d.module_code='CUSTOM' and d.category_code NOT IN"
            + " (SELECT c.category_code FROM learncategory c WHERE c.module_code='CUSTOM')";
        deleteLearnCategoryDetailWhere(where, new MyVector(), with_replication);
    }

    private void deleteLearnCategoryDetailWhere(String where, MyVector paramV, boolean with_replication) throws Throwable {
        // Runs before the DELETE, which would otherwise remove the rows this SELECT reads; rows
        // with mod_dev_id 0 are not recorded.
        if (with_replication) {
            // record the deleted rows for sync
            execSQLParams("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code)"
                + " SELECT 'learncategory_detail', d.module_code || '|' || d.category_code || '|' || d.word_code"
                + " FROM learncategory_detail d WHERE " + where + " and d.mod_dev_id<>0", paramV.toArray());
        }
        // The where text refers to the alias d, so it runs inside a SELECT that declares the alias
        // and the DELETE removes the matching rowids.
        execSQLParams("DELETE FROM learncategory_detail WHERE rowid IN"
            + " (SELECT d.rowid FROM learncategory_detail d WHERE " + where + ")", paramV.toArray());
    }

    // ------------------------------------------------------------------------------------------
    // learn_stat
    // ------------------------------------------------------------------------------------------

    /**
     * Rows of one day, of one module or (empty module_code) of all modules.
     */
    public MyDataStore getLearnStats(Date date, String module_code) throws Throwable {
        // The day is bound as its install date string, the same form updateLearnStat stores in
        // learn_date.
        MyVector paramV = new MyVector().addAgain(MyUtil.getInstallDateString(date));
        String query = "SELECT " + getSelectColumns("s", LEARN_STAT_COLUMNS)
            + " FROM learn_stat s WHERE s.learn_date=?";
        // A null or empty module_code leaves out the module condition and returns the rows of
        // every module that day.
        if (!MyUtil.isEmpty(module_code)) {
            query += " and s.module_code=?";
            paramV.add(module_code);
        }
        query += " ORDER BY s.module_code";
        return queryParams(query, getTypeV(LEARN_STAT_TYPES), paramV.toArray());
    }

    /**
     * Rows of a module before the day (latest first) and/or after it (earliest first); the totals
     * chart takes the first row as the state of that day.
     */
    public MyDataStore getLearnStats(Date date, String module_code, boolean before, boolean after) throws Throwable {
        String query = "SELECT " + getSelectColumns("s", LEARN_STAT_COLUMNS)
            + " FROM learn_stat s WHERE s.module_code=?";
        // Both flags: every row of the module except that day, earliest first. Neither flag: only
        // that day's row.
        if (before && after) {
            query += " and s.learn_date<>? ORDER BY s.learn_date";
        }
        else if (before) {
            query += " and s.learn_date<? ORDER BY s.learn_date DESC";
        }
        else if (after) {
            query += " and s.learn_date>? ORDER BY s.learn_date";
        }
        else {
            query += " and s.learn_date=?";
        }
        // Every branch has exactly two placeholders, module_code first and the date second, so the
        // same arguments fit all four queries.
        return queryParams(query, getTypeV(LEARN_STAT_TYPES), module_code, MyUtil.getInstallDateString(date));
    }

    /**
     * Counts one operation in today's row of the word's module (module_code empty: the module of
     * the word). The seconds since the previous operation of the row go to day_time_sec and to
     * its learn or check part, unless updateLearnStatCloseAll closed the row since. The word
     * totals of the module are stored as they are after the operation.
     */
    public void updateLearnStat(String operation, String module_code, String word_code) throws Throwable {
        // A word with no learnword row gives the module code "", and the row and word totals are
        // then kept under "".
        if (MyUtil.isEmpty(module_code)) {
            module_code = getLearnWordModuleCode(word_code);
            if (module_code == null) module_code = "";
        }
        Date now = new Date();
        String learn_date = MyUtil.getInstallDateString(now);

        // Makes sure today's row exists; the unique (learn_date, module_code) key turns the insert
        // into a no-op when it is already there, so the UPDATE below always finds its row.
        execSQLParams("INSERT OR IGNORE INTO learn_stat (learn_date, module_code) VALUES (?, ?)", learn_date, module_code);

        MyDataStore ds = queryParams("SELECT last_operation, last_operation_datetime FROM learn_stat"
            + " WHERE learn_date=? and module_code=?", new MyVector().addAgain(3).addAgain(3), learn_date, module_code);
        long sec = 0;
        if (ds.getRowCount() != 0) {
            String last_operation = ds.getStringValueAt(0, 0);
            Date last_operation_datetime = toDate(ds.getStringValueAt(0, 1));
            // No time is counted for the first action of the row (last_operation empty), after the
            // row was closed, or when no datetime is stored. For example a last action at 10:00:00
            // and now 10:02:30 give sec = 150.
            if (!MyUtil.isEmpty(last_operation) && !LEARN_STAT_CLOSED.equals(last_operation)
                && last_operation_datetime != null) {
                sec = (now.getTime() - last_operation_datetime.getTime()) / 1000;
                // A clock set back makes the difference negative; it is counted as 0.
                if (sec < 0) sec = 0;
            }
        }
        // Time goes to day_time_sec in every case, but to the learn or check part only for
        // operations with these prefixes.
        boolean isLearn = operation.startsWith("LEARN");
        boolean isCheck = operation.startsWith("CHECK");

        int displayed = 0, known = 0, known_ok = 0, known_notok = 0, checked = 0, checked_ok = 0, checked_notok = 0;
        int example = 0, example_ok = 0, example_notok = 0;
        // Each known operation raises its total and its ok or notok part by one; an operation name
        // not listed here adds no counts but still records time and last_operation.
        if ("LEARN_DISPLAYED".equals(operation) || "CHECK_DISPLAYED".equals(operation)) {
            displayed = 1;
        }
        else if ("LEARN_KNOWN".equals(operation)) {
            known = 1;
            known_ok = 1;
        }
        else if ("LEARN_UNKNOWN".equals(operation)) {
            known = 1;
            known_notok = 1;
        }
        else if ("CHECK_CHECKED".equals(operation)) {
            checked = 1;
            checked_ok = 1;
        }
        else if ("CHECK_UNCHECKED".equals(operation)) {
            checked = 1;
            checked_notok = 1;
        }
        else if ("CHECK_EXAMPLE_CHECKED".equals(operation)) {
            example = 1;
            example_ok = 1;
        }
        else if ("CHECK_EXAMPLE_UNCHECKED".equals(operation)) {
            example = 1;
            example_notok = 1;
        }

        // Each filtered count keeps one pair one-sided: known words, checked words, and words with
        // every example checked.
        int word_count = getLearnWordCount(module_code);
        int word_known_count = getLearnWordCount(module_code, true, false, true, true, true, true);
        int word_checked_count = getLearnWordCount(module_code, true, true, true, false, true, true);
        int example_checked_count = getLearnWordCount(module_code, true, true, true, true, true, false);

        // COALESCE treats a NULL counter as 0 before adding, so columns that start out NULL still
        // accumulate.
        String query = "UPDATE learn_stat SET"
            + " day_time_sec=COALESCE(day_time_sec,0)+?"
            + ", day_time_sec_learn=COALESCE(day_time_sec_learn,0)+?"
            + ", day_time_sec_check=COALESCE(day_time_sec_check,0)+?"
            + ", day_displayed_count=COALESCE(day_displayed_count,0)+?"
            + ", day_displayed_count_learn=COALESCE(day_displayed_count_learn,0)+?"
            + ", day_displayed_count_check=COALESCE(day_displayed_count_check,0)+?"
            + ", day_known_count=COALESCE(day_known_count,0)+?"
            + ", day_known_count_ok=COALESCE(day_known_count_ok,0)+?"
            + ", day_known_count_notok=COALESCE(day_known_count_notok,0)+?"
            + ", day_checked_count=COALESCE(day_checked_count,0)+?"
            + ", day_checked_count_ok=COALESCE(day_checked_count_ok,0)+?"
            + ", day_checked_count_notok=COALESCE(day_checked_count_notok,0)+?"
            + ", day_example_checked_count=COALESCE(day_example_checked_count,0)+?"
            + ", day_example_checked_count_ok=COALESCE(day_example_checked_count_ok,0)+?"
            + ", day_example_checked_count_notok=COALESCE(day_example_checked_count_notok,0)+?"
            + ", last_operation=?, last_operation_datetime=?, last_operation_word_code=?"
            + ", word_count=?, word_known_count=?, word_checked_count=?, example_checked_count=?"
            + ", mod_up_id=0"
            + " WHERE learn_date=? and module_code=?";
        // The values follow the placeholders: 15 increments, the three last-operation values, the
        // four totals, then the row key, 24 in all; for a LEARN operation the check parts get 0.
        execSQLParams(query,
            sec, isLearn ? sec : 0L, isCheck ? sec : 0L,
            displayed, isLearn ? displayed : 0, isCheck ? displayed : 0,
            known, known_ok, known_notok,
            checked, checked_ok, checked_notok,
            example, example_ok, example_notok,
            operation, toDateStr(now), word_code,
            word_count, word_known_count, word_checked_count, example_checked_count,
            learn_date, module_code);
    }

    /**
     * Closes every open row, so the pause before the next operation is not counted as time.
     */
    public void updateLearnStatCloseAll() throws Throwable {
        // Rows with no operation yet and rows already closed are skipped, so their mod_up_id is
        // not reset by a repeated call.
        execSQLParams("UPDATE learn_stat SET last_operation=?, mod_up_id=0"
            + " WHERE COALESCE(last_operation,'')<>'' and last_operation<>?", LEARN_STAT_CLOSED, LEARN_STAT_CLOSED);
    }

    // ------------------------------------------------------------------------------------------
    // download, download_detail
    // ------------------------------------------------------------------------------------------

    public int getDownloadId(String name) throws Throwable {
        // -1 when no list has that name; the lowest id when several do.
        return getListId("download", name);
    }

    /**
     * The row of id; id -1 with a name: the rows of that name.
     */
    public MyDataStore getDownloads(int id, String name) throws Throwable {
        return getLists("download", id, name);
    }

    /**
     * Inserts (id <= 0) or updates the list of a site; returns its id.
     */
    public int setDownload(int id, String name, String xml_url, Date refresh_date) throws Throwable {
        return setList("download", id, name, xml_url, refresh_date);
    }

    public Date getDownloadRefreshDate(int id) throws Throwable {
        // null when no row exists or the date is empty.
        return queryDate("SELECT refresh_date FROM download WHERE id=?", id);
    }

    public String getDownloadRefreshPrgVersion(int id) throws Throwable {
        // Holds the PROGRAM_VERSION that setList wrote with the last insert or update of the row.
        return queryString("SELECT refresh_prgversion FROM download WHERE id=?", id);
    }

    /**
     * Modules of a list: the one detail_id, or all of them when detail_id is negative; only those of
     * sharewareType when it is not empty.
     */
    public MyDataStore getDownloadDetails(int download_id, int detail_id, String sharewareType) throws Throwable {
        // A negative detail_id returns every module of the list; 0 or more filters to that id.
        MyVector paramV = new MyVector().addAgain(download_id);
        String query = "SELECT id, download_id, module_code, shareware_type, module_date, xml_content"
            + " FROM download_detail WHERE download_id=?";
        if (detail_id >= 0) {
            query += " and id=?";
            paramV.add(detail_id);
        }
        if (!MyUtil.isEmpty(sharewareType)) {
            query += " and shareware_type=?";
            paramV.add(sharewareType);
        }
        query += " ORDER BY id";
        // Six type entries, one per selected column in order.
        MyVector typeV = new MyVector().addAgain(1).addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
        return queryParams(query, typeV, paramV.toArray());
    }

    public int getDownloadDetailId(int download_id, String module_code) throws Throwable {
        // -1 when the module is not in the list; the lowest id when it occurs more than once.
        return queryInt("SELECT id FROM download_detail WHERE download_id=? and module_code=? ORDER BY id", -1,
            download_id, module_code);
    }

    public Date getDownloadDetailModuleDate(int detail_id) throws Throwable {
        return queryDate("SELECT module_date FROM download_detail WHERE id=?", detail_id);
    }

    /**
     * Inserts (detail_id <= 0) or updates a module of a list; xml_content is the module's XML,
     * which loadModuleXML reads back.
     */
    public int setDownloadDetail(int download_id, int detail_id, MyModule module) throws Throwable {
        // The XML is built once and stored by either branch.
        String xml_content = MyModule.getModuleXML(module);
        if (detail_id <= 0) {
            // The new id is max(id)+1 from download_detail and is returned so the caller can use
            // it later.
            detail_id = getNextId("download_detail");
            execSQLParams("INSERT INTO download_detail (id, download_id, module_code, shareware_type, module_date, xml_content)"
                + " VALUES (?, ?, ?, ?, ?, ?)",
                detail_id, download_id, module.moduleCode, module.sharewareType, toDateStr(module.moduleDate), xml_content);
        }
        else {
            execSQLParams("UPDATE download_detail SET download_id=?, module_code=?, shareware_type=?, module_date=?, xml_content=?"
                + " WHERE id=?",
                download_id, module.moduleCode, module.sharewareType, toDateStr(module.moduleDate), xml_content, detail_id);
        }
        return detail_id;
    }

    public void deleteDownloadDetail(int download_id, int detail_id) throws Throwable {
        // Both ids must match; a detail_id that belongs to another list deletes nothing.
        execSQLParams("DELETE FROM download_detail WHERE download_id=? and id=?", download_id, detail_id);
    }

    /**
     * Name of the list (site) that holds the module, or null.
     */
    public String getDownloadNameByModuleCode(String module_code) throws Throwable {
        // An implicit join on download_id; when several lists hold the module, the one with the
        // lowest list id wins.
        return queryString("SELECT d.name FROM download d, download_detail dd"
            + " WHERE dd.download_id=d.id and dd.module_code=? ORDER BY d.id", module_code);
    }

    // ------------------------------------------------------------------------------------------
    // price, price_detail
    // ------------------------------------------------------------------------------------------

    public int getPriceId(String name) throws Throwable {
        return getListId("price", name);
    }

    /**
     * The row of id; id -1 with a name: the rows of that name.
     */
    public MyDataStore getPrices(int id, String name) throws Throwable {
        return getLists("price", id, name);
    }

    public int setPrice(int id, String name, String xml_url, Date refresh_date) throws Throwable {
        return setList("price", id, name, xml_url, refresh_date);
    }

    public Date getPriceRefreshDate(int id) throws Throwable {
        return queryDate("SELECT refresh_date FROM price WHERE id=?", id);
    }

    public String getPriceRefreshPrgVersion(int id) throws Throwable {
        return queryString("SELECT refresh_prgversion FROM price WHERE id=?", id);
    }

    // ------------------------------------------------------------------------------------------
    // the download and the price list of a site have one shape; table is "download" or "price"
    // ------------------------------------------------------------------------------------------

    private int getListId(String table, String name) throws Throwable {
        // The table name is joined into the SQL text; the callers here pass only "download" or
        // "price".
        return queryInt("SELECT id FROM " + table + " WHERE name=? ORDER BY id", -1, name);
    }

    private MyDataStore getLists(String table, int id, String name) throws Throwable {
        MyVector paramV = new MyVector();
        String query = "SELECT id, name, xml_url, refresh_date, refresh_prgversion FROM " + table + " WHERE 1=1";
        // Id 5 with name "x" filters on both; id -1 with "x" filters on the name only; id -1 with
        // an empty name filters on id -1, which setList never assigns.
        if (id > 0 || MyUtil.isEmpty(name)) {
            query += " and id=?";
            paramV.add(id);
        }
        if (!MyUtil.isEmpty(name)) {
            query += " and name=?";
            paramV.add(name);
        }
        query += " ORDER BY id";
        MyVector typeV = new MyVector().addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
        return queryParams(query, typeV, paramV.toArray());
    }

    private int setList(String table, int id, String name, String xml_url, Date refresh_date) throws Throwable {
        // Both branches also write PROGRAM_VERSION as refresh_prgversion.
        if (id <= 0) {
            id = getNextId(table);
            execSQLParams("INSERT INTO " + table + " (id, name, xml_url, refresh_date, refresh_prgversion) VALUES (?, ?, ?, ?, ?)",
                id, name, xml_url, toDateStr(refresh_date), PROGRAM_VERSION);
        }
        else {
            execSQLParams("UPDATE " + table + " SET name=?, xml_url=?, refresh_date=?, refresh_prgversion=? WHERE id=?",
                name, xml_url, toDateStr(refresh_date), PROGRAM_VERSION, id);
        }
        return id;
    }

    /**
     * Prices of a list; with_images adds the small_image and large_image bytes.
     */
    public MyDataStore getPriceDetails(int price_id, boolean with_images) throws Throwable {
        // Eight columns with eight type entries; the BLOB columns are left out unless requested.
        String query = "SELECT id, price_id, price_code, shareware_types, xml_content, small_image_url, large_image_url, refresh_date";
        MyVector typeV = new MyVector().addAgain(1).addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
        if (with_images) {
            query += ", small_image, large_image";
            // Two more type entries for the two BLOB columns, keeping the vector parallel to the
            // select list.
            typeV.addAgain(4).addAgain(4);
        }
        query += " FROM price_detail WHERE price_id=? ORDER BY id";
        return queryParams(query, typeV, price_id);
    }

    public int getPriceDetailId(int price_id, String price_code) throws Throwable {
        return queryInt("SELECT id FROM price_detail WHERE price_id=? and price_code=? ORDER BY id", -1,
            price_id, price_code);
    }

    public int setPriceDetail(int price_id, int detail_id, String price_code, String shareware_types,
        String xml_content, String small_image_url, String large_image_url,
        byte[] small_image, byte[] large_image, Date refresh_date) throws Throwable {
        if (detail_id <= 0) {
            // New rows take max(id)+1; null image arrays are stored as NULL.
            detail_id = getNextId("price_detail");
            execSQLParams("INSERT INTO price_detail (id, price_id, price_code, shareware_types, xml_content"
                + ", small_image_url, large_image_url, small_image, large_image, refresh_date)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                detail_id, price_id, price_code, shareware_types, xml_content,
                small_image_url, large_image_url, small_image, large_image, toDateStr(refresh_date));
        }
        else {
            execSQLParams("UPDATE price_detail SET price_id=?, price_code=?, shareware_types=?, xml_content=?"
                + ", small_image_url=?, large_image_url=?, small_image=?, large_image=?, refresh_date=?"
                + " WHERE id=?",
                price_id, price_code, shareware_types, xml_content,
                small_image_url, large_image_url, small_image, large_image, toDateStr(refresh_date), detail_id);
        }
        return detail_id;
    }

    public void deletePriceDetails(int price_id) throws Throwable {
        // Removes every price of the list, not a single price.
        execSQLParams("DELETE FROM price_detail WHERE price_id=?", price_id);
    }

    // ------------------------------------------------------------------------------------------
    // blog
    // ------------------------------------------------------------------------------------------

    private static final String BLOG_COLUMNS = "id, code, title, subtitle, text, received_datetime, valid_to_datetime"
        + ", is_read, is_visible, popup_from_datetime, popup_to_datetime"
        + ", popup_days_from_install, popup_days_from_last_install";

    /**
     * Thirteen entries, one per name in BLOG_COLUMNS and in that order.
     */
    private static MyVector getBlogTypeV() {
        return new MyVector().addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3).addAgain(3).addAgain(3)
            .addAgain(3).addAgain(3).addAgain(3).addAgain(3)
            .addAgain(1).addAgain(1);
    }

    public MyDataStore getBlogs() throws Throwable {
        return queryParams("SELECT " + BLOG_COLUMNS + " FROM blog ORDER BY id", getBlogTypeV());
    }

    /**
     * The blog of id; id -1 with a code: the blog of that code.
     */
    public MyDataStore getBlogs(int id, String code) throws Throwable {
        MyVector paramV = new MyVector();
        String query = "SELECT " + BLOG_COLUMNS + " FROM blog WHERE 1=1";
        // Same rule as getLists: id 3 with a code filters on both, id -1 with a code on the code
        // only.
        if (id > 0 || MyUtil.isEmpty(code)) {
            query += " and id=?";
            paramV.add(id);
        }
        if (!MyUtil.isEmpty(code)) {
            query += " and code=?";
            paramV.add(code);
        }
        query += " ORDER BY id";
        return queryParams(query, getBlogTypeV(), paramV.toArray());
    }

    public int getBlogId(String code) throws Throwable {
        return queryInt("SELECT id FROM blog WHERE code=? ORDER BY id", -1, code);
    }

    public boolean isBlogRead(int id) throws Throwable {
        // Only a stored "Y" counts as read; NULL or no row gives false.
        return "Y".equals(queryString("SELECT is_read FROM blog WHERE id=?", id));
    }

    /**
     * A blog without a stored value counts as visible.
     */
    public boolean isBlogVisible(int id) throws Throwable {
        return !"N".equals(queryString("SELECT is_visible FROM blog WHERE id=?", id));
    }

    public int setBlog(int id, String code, String title, String subtitle, String text,
        Date received_datetime, Date valid_to_datetime, boolean is_read, boolean is_visible,
        Date popup_from_datetime, Date popup_to_datetime,
        int popup_days_from_install, int popup_days_from_last_install) throws Throwable {
        if (id <= 0) {
            id = getNextId("blog");
            // BLOG_COLUMNS doubles as the insert column list, so its 13 names must match the 13
            // placeholders and the value order.
            execSQLParams("INSERT INTO blog (" + BLOG_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, code, title, subtitle, text, toDateStr(received_datetime), toDateStr(valid_to_datetime),
                is_read ? "Y" : "N", is_visible ? "Y" : "N", toDateStr(popup_from_datetime), toDateStr(popup_to_datetime),
                popup_days_from_install, popup_days_from_last_install);
        }
        else {
            // Every column but id is rewritten, and booleans are stored as "Y" or "N" in both
            // branches.
            execSQLParams("UPDATE blog SET code=?, title=?, subtitle=?, text=?, received_datetime=?, valid_to_datetime=?"
                + ", is_read=?, is_visible=?, popup_from_datetime=?, popup_to_datetime=?"
                + ", popup_days_from_install=?, popup_days_from_last_install=? WHERE id=?",
                code, title, subtitle, text, toDateStr(received_datetime), toDateStr(valid_to_datetime),
                is_read ? "Y" : "N", is_visible ? "Y" : "N", toDateStr(popup_from_datetime), toDateStr(popup_to_datetime),
                popup_days_from_install, popup_days_from_last_install, id);
        }
        return id;
    }

    public void setBlogRead(int id, boolean is_read) throws Throwable {
        execSQLParams("UPDATE blog SET is_read=? WHERE id=?", is_read ? "Y" : "N", id);
    }

    public void setBlogVisible(int id, boolean is_visible) throws Throwable {
        execSQLParams("UPDATE blog SET is_visible=? WHERE id=?", is_visible ? "Y" : "N", id);
    }

    public void deleteBlog(int id) throws Throwable {
        execSQLParams("DELETE FROM blog WHERE id=?", id);
    }

    public int getBlogCount() throws Throwable {
        return queryInt("SELECT count(*) FROM blog", 0);
    }

    /**
     * Visible blogs not read yet.
     */
    public int getBlogUnreadCount() throws Throwable {
        // The COALESCE defaults match isBlogRead and isBlogVisible: NULL is_read counts as unread,
        // NULL is_visible as visible.
        return queryInt("SELECT count(*) FROM blog WHERE COALESCE(is_read,'N')<>'Y' and COALESCE(is_visible,'Y')<>'N'", 0);
    }

    // ------------------------------------------------------------------------------------------
    // reg, reg_detail
    // ------------------------------------------------------------------------------------------

    public int getRegId(String name) throws Throwable {
        // -1 when no reg row has that name; the lowest id when several do.
        return queryInt("SELECT id FROM reg WHERE name=? ORDER BY id", -1, name);
    }

    public int setReg(int id, String name) throws Throwable {
        if (id <= 0) {
            // New rows get max(id)+1 and start without xml_regweb, which setRegXmlRegWeb fills in.
            id = getNextId("reg");
            execSQLParams("INSERT INTO reg (id, name) VALUES (?, ?)", id, name);
        }
        else {
            execSQLParams("UPDATE reg SET name=? WHERE id=?", name, id);
        }
        return id;
    }

    /**
     * The records setRegDetail stored for reg_id, one row per shareware key.
     */
    public MyDataStore getRegDetails(int reg_id) throws Throwable {
        return queryParams("SELECT id, reg_id, shareware, xml_content FROM reg_detail WHERE reg_id=? ORDER BY id",
            new MyVector().addAgain(1).addAgain(1).addAgain(3).addAgain(3), reg_id);
    }

    /**
     * Stores the record as its own XML (MyRegRecord.getXML), replacing the stored one of the same
     * shareware key.
     */
    public void setRegDetail(int reg_id, MyRegRecord record) throws Throwable {
        String xml_content = record.getXML();
        // The (reg_id, shareware) lookup finds at most one row because of its unique index; -1
        // means none, so a new row is inserted.
        int id = queryInt("SELECT id FROM reg_detail WHERE reg_id=? and shareware=?", -1, reg_id, record.shareware);
        if (id <= 0) {
            id = getNextId("reg_detail");
            execSQLParams("INSERT INTO reg_detail (id, reg_id, shareware, xml_content) VALUES (?, ?, ?, ?)",
                id, reg_id, record.shareware, xml_content);
        }
        else {
            // Only the XML changes; reg_id and shareware stay as they are.
            execSQLParams("UPDATE reg_detail SET xml_content=? WHERE id=?", xml_content, id);
        }
    }

    public String getRegXmlRegWeb(int reg_id) throws Throwable {
        // null when no reg row has that id or its XML is NULL.
        return queryString("SELECT xml_regweb FROM reg WHERE id=?", reg_id);
    }

    public void setRegXmlRegWeb(int reg_id, String xml) throws Throwable {
        // Updates an existing row only; an id with no row changes nothing.
        execSQLParams("UPDATE reg SET xml_regweb=? WHERE id=?", xml, reg_id);
    }
}
