/*
 * Builds a fixed list of four sync table descriptors on the system data database and can wipe
 * their local data. The constructor calls addTables, which picks a short-name prefix from the
 * AppConstants edition flags. It then appends descriptors for learnword, learncategory,
 * learncategory_detail and learn_stat, in that order. deleteLocalData walks that list to empty
 * each table and sync_deleted, resets DEV_UP_ID, and can post a refresh of the learn panels.
 */
package com.torvinia.dehu.sync;

import com.torvinia.dehu.db.MySysDataDbSQL;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MySyncTables {
	/**
	 * Holds one MySyncTable per synced table, in the order addTables adds them. Calling addTables
	 * a second time appends a second set.
	 */
	MyVector syncTableV = new MyVector();

	public MySyncTables() throws Throwable {
		super();
		addTables();
	}

	public void addTables() throws Throwable {
		MySysDataDbSQL db = AppUtil.sysDataDb;

		// The first flag that matches wins, in the order RU, DE, SK, DEHU, and none matching gives
		// "ENHU_". For example, with only the DEHU flag set, the short names become DEHU_LW,
		// DEHU_LC, DEHU_LCD and DEHU_LST.
		String prefix = "ENHU_";
		if (AppConstants.isENRU_VERSION) {
			prefix = "ENRU_";
		}
		else if (AppConstants.isENDE_VERSION) {
			prefix = "ENDE_";
		}
		else if (AppConstants.isENSK_VERSION) {
			prefix = "ENSK_";
		}
		else if (AppConstants.isDEHU_VERSION) {
			prefix = "DEHU_";
		}
		else {
			prefix = "ENHU_";
		}

		MyVector uniqueColumnV;
		MyVector columnV;
		MyVector typeV;
		MySyncTable syncTable;

		// word_code alone identifies a learnword row.
		uniqueColumnV = new MyVector()
				.addAgain("word_code");

		columnV = new MyVector()
				.addAgain("word_code")
				.addAgain("displayed")
				.addAgain("displayed_datetime")
				.addAgain("known_datetime")
				.addAgain("checked_datetime")
				.addAgain("checked_count")
				.addAgain("example_checked_datetime")
				.addAgain("example_checked_count")
				.addAgain("example_checked_status")
				.addAgain("modify_date")
				.addAgain("mod_up_id")
				.addAgain("mod_dev_id")
				;		

		// Gives one code per column, by position in columnV, and the trailing comments name the
		// matching column. A new column needs its code added at the same position, or the later
		// columns pair with the wrong codes.
		typeV = new MyVector()
				.addAgain(3)			//	word_code,
				.addAgain(1)			//	displayed,
				.addAgain(3)			//	displayed_datetime,
				.addAgain(3)			//	known_datetime,
				.addAgain(3)			//	checked_datetime,
				.addAgain(1)			//	checked_count,
				.addAgain(3)			//	example_checked_datetime,
				.addAgain(1)			//	example_checked_count,
				.addAgain(3)			//	example_checked_status,
				.addAgain(3)			//	modify_date,
				.addAgain(5)			//	mod_up_id,
				.addAgain(1)			//	mod_dev_id
				;

		syncTable = new MySyncTable(db, prefix+"LW", "learnword", uniqueColumnV, columnV, typeV);
		// Only learnword turns off canDeleteInLocal and canInsertIntoLocal, and the other three
		// tables keep the defaults of true.
		syncTable.canDeleteInLocal = false;
		syncTable.canInsertIntoLocal = false;

		syncTableV.add(syncTable);		

		uniqueColumnV = new MyVector()
				.addAgain("module_code")
				.addAgain("category_code")
				;

		columnV = new MyVector()
				.addAgain("module_code")
				.addAgain("category_code")
				.addAgain("name")
				.addAgain("description")
				.addAgain("order_num")
				.addAgain("known")
				.addAgain("checked")
				.addAgain("example_checked")
				.addAgain("modify_date")
				.addAgain("mod_up_id")
				.addAgain("mod_dev_id")
				;
		typeV = new MyVector()
				.addAgain(3)			//	module_code,
				.addAgain(3)			//	category_code,
				.addAgain(3)			//	name,
				.addAgain(3)			//	description,
				.addAgain(1)			//	order_num,
				.addAgain(1)			//	known,
				.addAgain(1)			//	checked,
				.addAgain(1)			//	example_checked,
				.addAgain(3)			//	modify_date,
				.addAgain(5)			//	mod_up_id,
				.addAgain(1)			//	mod_dev_id
				;
		syncTable = new MySyncTable(db, prefix+"LC", "learncategory", uniqueColumnV, columnV, typeV);
		// Only learncategory sets insertMustContains, here to "CUSTOM".
		syncTable.insertMustContains = "CUSTOM";

		syncTableV.add(syncTable);		

		uniqueColumnV = new MyVector()
				.addAgain("module_code")
				.addAgain("category_code")
				.addAgain("word_code")
				;

		columnV = new MyVector()
				.addAgain("module_code")
				.addAgain("category_code")
				.addAgain("word_code")
				.addAgain("mod_up_id")
				.addAgain("mod_dev_id")
				;
		typeV = new MyVector()
				.addAgain(3)			//	module_code,
				.addAgain(3)			//	category_code,
				.addAgain(3)			//	word_code,
				.addAgain(5)			//	mod_up_id,
				.addAgain(1)			//	mod_dev_id,
				;
		syncTable = new MySyncTable(db, prefix+"LCD", "learncategory_detail", uniqueColumnV, columnV, typeV);
		// plusWhere is an SQL condition string that limits learncategory_detail to rows whose
		// module_code is 'CUSTOM'.
		syncTable.plusWhere = "module_code='CUSTOM'";

		syncTableV.add(syncTable);		

		// learn_stat rows are keyed by the pair of learn_date and module_code.
		uniqueColumnV = new MyVector()
				.addAgain("learn_date")
				.addAgain("module_code")
				;

		columnV = new MyVector()
				.addAgain("learn_date")
				.addAgain("module_code")
				.addAgain("day_time_sec")
				.addAgain("day_time_sec_learn")
				.addAgain("day_time_sec_check")
				.addAgain("day_displayed_count")
				.addAgain("day_displayed_count_learn")
				.addAgain("day_displayed_count_check")
				.addAgain("day_known_count")
				.addAgain("day_known_count_ok")
				.addAgain("day_known_count_notok")
				.addAgain("day_checked_count")
				.addAgain("day_checked_count_ok")
				.addAgain("day_checked_count_notok")
				.addAgain("day_example_checked_count")
				.addAgain("day_example_checked_count_ok")
				.addAgain("day_example_checked_count_notok")
				.addAgain("last_operation")
				.addAgain("last_operation_datetime")
				.addAgain("last_operation_word_code")
				.addAgain("word_count")
				.addAgain("word_known_count")
				.addAgain("word_checked_count")
				.addAgain("example_checked_count")
				.addAgain("mod_up_id")
				.addAgain("mod_dev_id")
				;		

		typeV = new MyVector()
				.addAgain(3)		//	learn_date,
				.addAgain(3)		//	module_code,
				.addAgain(1)		//	day_time_sec,
				.addAgain(1)		//	day_time_sec_learn,
				.addAgain(1)		//	day_time_sec_check,
				.addAgain(1)		//	day_displayed_count,
				.addAgain(1)		//	day_displayed_count_learn,
				.addAgain(1)		//	day_displayed_count_check,
				.addAgain(1)		//	day_known_count,
				.addAgain(1)		//	day_known_count_ok,
				.addAgain(1)		//	day_known_count_notok,
				.addAgain(1)		//	day_checked_count,
				.addAgain(1)		//	day_checked_count_ok,
				.addAgain(1)		//	day_checked_count_notok,
				.addAgain(1)		//	day_example_checked_count,
				.addAgain(1)		//	day_example_checked_count_ok,
				.addAgain(1)		//	day_example_checked_count_notok,
				.addAgain(3)		//	last_operation,
				.addAgain(3)		//	last_operation_datetime,
				.addAgain(3)		//	last_operation_word_code,
				.addAgain(1)		//	word_count,
				.addAgain(1)		//	word_known_count,
				.addAgain(1)		//	word_checked_count,
				.addAgain(1)		//	example_checked_count,
				.addAgain(5)		//	mod_up_id,
				.addAgain(1)		//	mod_dev_id,
				;
		// learn_stat keeps every flag and filter at its default.
		syncTable = new MySyncTable(db, prefix+"LST", "learn_stat", uniqueColumnV, columnV, typeV);

		syncTableV.add(syncTable);		
	}

	public static void renumberTableID(MySyncTable syncTable, long from_id, long to_id) throws Throwable {
	}

	/**
	 * Clears all synced tables and the sync record state, and withRefrehPanels decides whether the
	 * UI is refreshed afterwards.
	 */
	public void deleteLocalData(boolean withRefrehPanels) throws Throwable {
		for (int synci=0; synci<syncTableV.size(); synci++) {
			MySyncTable syncTable = (MySyncTable) syncTableV.get(synci);
			// The DELETE has no WHERE clause, and neither plusWhere nor the local flags are read
			// here. Every row of every listed table is removed, including the rows in
			// learncategory_detail that are not 'CUSTOM'.
			String sql = "DELETE FROM " + syncTable.table;
			syncTable.db.execSQL(sql);

			// Runs on every pass of the loop, so sync_deleted is already empty after the first
			// table.
			sql = "DELETE FROM sync_deleted";
			syncTable.db.execSQL(sql);			
		} //for

		String dev_up_id0 = AppUtil.sysDataDb.getProperty("DEV_UP_ID","0");
		// Resets the stored value only when it parses above zero. For example, "17" becomes "0",
		// while a stored "0" is left as it is.
		if (MyUtil.stringToLong(dev_up_id0)>0) {
			long dev_up_id = 0;
			AppUtil.sysDataDb.setProperty("DEV_UP_ID","" + dev_up_id);
		} //if

		if (withRefrehPanels) {
		    // The refresh is posted through MyUtil.post, so any error it raises is shown by
		    // msgError and not thrown back to the caller.
		    MyUtil.post(new Runnable() {
		        public void run() {
		            try {
		            	// The flag is set first so that handleNeedRefresh, called last, finds it
		            	// set after the panels reload.
		            	AppUIUtil.myLearnPlayPanel.needRefresh = true;
		            	AppUIUtil.loadLearnPanel();
		            	AppUIUtil.myLearnPlayPanel.loadMainPanel();
		            	AppUIUtil.myLearnPlayPanel.handleNeedRefresh();
		            }
		            catch (Throwable e) {
						MyUtil.msgError(e); 
		            } //catch
		        } //run
		    }); //post	
		} //if
	}
}
