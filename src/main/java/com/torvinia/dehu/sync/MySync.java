/*
 * Synchronizes the rows of a set of local tables with a remote server over HTTP in one long sync
 * call, which connects, gets server ids for rows created locally, sends local deletions, uploads
 * changed rows and then downloads rows page by page. Each server reply is an XML string that
 * importXML parses into the import_ fields and errorV, and sync reads those fields right after
 * each request, so every request must be followed by importXML before they are used. Device and
 * upload counters and the ask-for-delete state are kept in AppUtil.sysDataDb between runs. Rows
 * travel as Base64-encoded XML fragments of SQL literal values, joined with '|'.
 */
package com.torvinia.dehu.sync;

import android.app.Activity;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyDbSQL;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.reg.MyRegCodeLoginDialog;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHTMLParser;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyHashSet;
import com.torvinia.dehu.util.MyHtmlElement;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class MySync
{
	/**
	 * Base address of every request; each request appends the same index.php query and picks its
	 * step through the operation parameter.
	 */
	private static final String webUrlStr				= "http://www.sync-service.example/";

	/**
	 * Marks a row changed locally and waiting for upload; sync stamps such rows with the current
	 * server_up_id so the upload query selects them.
	 */
	public static final long	MOD_UP_ID_NEEDTOSEND			= 0;
	public static final long	MOD_UP_ID_TEMPRESERVED			= -2;
	/**
	 * Rows carrying this mod_up_id are left out of the stamping step in sync.
	 */
	public static final long	MOD_UP_ID_DONOTSEND				= -100;

	/**
	 * When the stored dev_up_id has this value, sync empties sync_deleted, gives unowned rows to
	 * this device and skips the whole upload phase.
	 */
	public static final long	DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD	= -2;

	public static final long	DEV_UP_ID_RESTORE_WITH_DELETE_SYNC	= -3;

	/**
	 * Credentials loaded in the constructor; an empty email stops sync before any request is made.
	 */
	private String		email;
	private String		password;

	/**
	 * Sent with CONNECT and replaced by the server's value when the reply carries one, which is
	 * then written back to sysDataDb.
	 */
	private String		email_random;

	/**
	 * Token from the CONNECT reply; it goes with every later request of the same run together with
	 * server_up_id.
	 */
	private String		server_up_id_random;

	/**
	 * Device id; the server may assign a new one, and it is saved as DEV_ID once the stamping
	 * phase ends.
	 */
	private int			dev_id;
	/**
	 * Highest server upload id this device has already received; rows whose mod_up_id is above it
	 * are uploaded, and it becomes server_up_id after a full download.
	 */
	private long		dev_up_id;
	/**
	 * Id of the upload session the server opened for this run; it is used to stamp rows and is
	 * sent with every later request.
	 */
	private long		server_up_id		= 0;

	/**
	 * Messages collected by the latest importXML call; isError and getErrors read only this
	 * vector.
	 */
	private MyVector	errorV				= new MyVector(1);

	/**
	 * All import_ fields are reset and refilled by each importXML call, so they describe only the
	 * most recent reply.
	 */
	private MyVector	importRowV;
	private int			import_dev_id;
	private long		import_dev_up_id;
	private long		import_server_up_id;
	private String		import_server_up_id_random;
	private String		import_email_random;
	private boolean		import_full_upload;
	private boolean		import_mustcontinue;
	private long		import_reserve_from;
	private long		import_reserve_to;

	private MyHashMap	import_tablecountMap;				// key: short_table_name, value: Integer
	/**
	 * True when the last reply had an ask_for_delete tag, or when sync sets it because the stored
	 * state is ASK.
	 */
	private boolean		import_ask_for_delete;

	/**
	 * Activity used as the owner of every error dialog.
	 */
	private Activity	context;

	/**
	 * Optional progress sink; every call on it is skipped when it is null.
	 */
	private MyStopInterface stopInterface;
	/**
	 * MySyncTable entries processed in this order in every phase; the upload phase also uses the
	 * last index to spot the final row.
	 */
	MyVector syncTableV;
	/**
	 * DEV_ID as read at construction, before the server can change dev_id; 0 means the device had
	 * no id, which can trigger the delete prompt.
	 */
	private int old_dev_id;

	/**
	 * Reads the saved sync state; a missing email or password becomes an empty string and DEV_ID
	 * and DEV_UP_ID default to "0".
	 */
	public MySync(
			MyVector p_syncTableV
			, MyStopInterface pStopInterface
			, Activity pContext
		) throws Throwable
	{
		syncTableV		= p_syncTableV;
		stopInterface	= pStopInterface;
		context			= pContext;
		String 
		l_s;

		l_s = AppUtil.sysDataDb.getProperty("USEREMAIL");
		l_s				= (l_s != null ? l_s : "");
		email			= l_s;

		l_s = AppUtil.sysDataDb.getProperty("USERPW");
		// The stored password is encrypted; it is decrypted here and encrypted again when put into
		// the CONNECT request.
		l_s				= MyRegWeb.getDecryptedEmailPassword(l_s);
		l_s				= (l_s != null ? l_s : "");
		password		= l_s;

		// Unlike the email, this value is not turned into an empty string when the property is
		// missing.
		l_s = AppUtil.sysDataDb.getProperty("EMAIL_RANDOM");
		email_random	= l_s;

		l_s = AppUtil.sysDataDb.getProperty("DEV_ID", "0");
		dev_id = MyUtil.stringToInt(l_s);
		// Keeps the starting id because dev_id may be overwritten by the CONNECT reply.
		old_dev_id = dev_id;

		l_s = AppUtil.sysDataDb.getProperty("DEV_UP_ID", "0");
		dev_up_id = MyUtil.stringToLong(l_s);
	}

	/**
	 * Normal sync that lets the server decide whether a full upload is needed.
	 */
	public void sync() throws Throwable
	{
		sync(false);
	}

	/**
	 * Runs every step in order and returns at the first failure after showing a message, so a
	 * later step never runs on a failed earlier one. When the server asks for a full upload, it
	 * claims all rows for this device and calls itself once with true; that call cannot recurse
	 * again because the branch needs the flag to be false. Work already committed by earlier steps
	 * is kept when a later step fails.
	 */
	public void sync(
			boolean pWithFullUpload
		) throws Throwable
	{
		MyDbSQL
		db;
		String
		updateSQL
		,insertSQL
		,deleteSQL
		,selectSQL;
		MyVector
		typeV;

		// The double negation is true exactly when the email is empty.
		if (!MyUtil.isEmpty(email) == false)
		{
			MyUtil.msgError(MyUtil.fordit("Synchronization"), MyUtil.fordit(R.string.You_must_fill_in_the_email_field_), context);
			return;
		}
		int
		nRow
		,nCol
		;

		String
		column_names
		,table_unique_code;

		StringBuilder
		xml_data
		,xml_data_row;

		long
		from_id
		,to_id;

		String
		host1
		,host2
		,computer
		,all_short_table_names
		,getStr
		;

		// Host and computer names are only reported to the server in the CONNECT request.
		host1		= MyUtil.getHostName();

		host2		= MyUtil.getHostName2();
		computer	= MyUtil.getComputerName();

		if (stopInterface != null)
			stopInterface.displayMessage("Sync", "CONNECT", MyUtil.fordit(R.string.Email) + ": " + email, null);
		// Builds a '|' list of short names; tables named a, b and c give "a|b|c".
		all_short_table_names = "";
		for (int synci=0; synci<syncTableV.size(); synci++)
		{
			MySyncTable stable = (MySyncTable) syncTableV.get(synci);
			if (!"".equals(all_short_table_names))
				all_short_table_names += "|";
			all_short_table_names += stable.short_table_name;
		}
		// CONNECT sends credentials, device counters and client details; its reply supplies the
		// ids, tokens and flags read below.
		StringBuilder l_sb = new StringBuilder(500);
		l_sb.append(webUrlStr);
		l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
		l_sb.append("&operation=CONNECT");
		l_sb.append("&email=" + MyUtil.getURLEncoded(email));
		l_sb.append("&pw=" + MyUtil.getURLEncoded(MyRegWeb.getEncryptedEmailPassword(password)));
		l_sb.append("&email_random=" + MyUtil.getURLEncoded(email_random));
		l_sb.append("&all_short_table_names=" + MyUtil.getURLEncoded(all_short_table_names));
		l_sb.append("&dev_id=" + dev_id);
		l_sb.append("&dev_up_id=" + dev_up_id);
		l_sb.append("&host1=" + MyUtil.getURLEncoded(host1));
		l_sb.append("&host2=" + MyUtil.getURLEncoded(host2));
		l_sb.append("&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode()));
		l_sb.append("&hostlanguage=" + MyUtil.getURLEncoded(MyLanguageUtil.getLocaleLanguage()));
		l_sb.append("&platform=" + MyUtil.getURLEncoded(getPlatformStr()));
		l_sb.append("&programversion=" + MyUtil.getURLEncoded("4.1.0"));
		l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));
		l_sb.append("&computer=" + MyUtil.getURLEncoded(computer));
		// Only the recursive call sends full_upload=Y.
		if (pWithFullUpload)
			l_sb.append("&full_upload=Y");
		getStr = l_sb.toString();

		String 
		l_xml = MyUtil.getHttpUrlData(getStr);
		// Fills import_dev_id, import_server_up_id and the other import_ fields that the checks
		// below rely on.
		importXML(l_xml);

		if (isError())
		{
			String 
			errorStr = getErrors();
			// A wrong password is spotted by searching the error text; a Runnable that opens the
			// login dialog is passed to MyUtil.post and sync returns without waiting for it.
			if (errorStr.indexOf("Incorrect password")!= -1)
			{
				MyUtil.post(new Runnable()
					{
						public void run()
						{
							try
							{
								Runnable
								doAfterLogin = new Runnable()
									{
										public void run()
										{
											// Nothing to do after the login.
										}
									};

								MyRegCodeLoginDialog
								loginDialog;
								loginDialog = new MyRegCodeLoginDialog(AppUtil.bibleDiscovery, doAfterLogin);
								loginDialog.show();
							}
							catch(Throwable pe)
							{
								MyUtil.msgError(MyUtil.fordit("Synchronization"), pe);
							}
						}
					});
			}
			else
			{
				MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
			}
			return;
		}

		// Restore mode: the device keeps its local rows, claims them for the server's device id
		// and uploads nothing in this run.
		if (dev_up_id == DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD)
		{
			if (import_dev_id != 0 && dev_id != import_dev_id)
				dev_id = import_dev_id;

			for (int synci=0; synci<syncTableV.size(); synci++)
			{
				MySyncTable stable = (MySyncTable) syncTableV.get(synci);
				// Eliminating deleted lines recorded previously.
				deleteSQL = "DELETE FROM sync_deleted";
				// The statement has no table filter, so its first run empties sync_deleted for
				// every table.
				stable.db.execSQL(deleteSQL);

				// Rows no device has claimed yet are given to this device.
				updateSQL = " UPDATE " + stable.table 
						+ " SET mod_dev_id = " + dev_id 
						+ " WHERE mod_dev_id = 0"
						;
				// plusWhere limits each statement to the part of the table this sync covers.
				if (!MyUtil.isEmpty(stable.plusWhere))
					updateSQL += " and " + stable.plusWhere;
				stable.db.execSQL(updateSQL);
			}
		}

		// The server wants everything again; this branch runs only on the first call because the
		// recursive call passes true.
		if (pWithFullUpload == false && import_full_upload)
		{
			// Only positive counters are reset; special negative values such as the restore mode
			// -2 are kept and saved as they are.
			if (dev_up_id > 0)
			{
				dev_up_id = 0;
				AppUtil.sysDataDb.setProperty("DEV_UP_ID", "" + dev_up_id);
			}

			try
			{
				for (int synci=0; synci<syncTableV.size(); synci++)
				{
					MySyncTable stable = (MySyncTable) syncTableV.get(synci);
					// Every row not yet owned by this device is claimed, so the full upload sends
					// it as this device's data.
					updateSQL = " UPDATE " + stable.table 
							+ " SET mod_dev_id = " + dev_id 
							+ " WHERE mod_dev_id <> " + dev_id
							;
					if (!MyUtil.isEmpty(stable.plusWhere))
						updateSQL += " and " + stable.plusWhere;
					stable.db.execSQL(updateSQL);
				}
			}
			catch(Throwable pe)
			{
				MyUtil.msgError(MyUtil.fordit("Synchronization"), pe);
				return;
			}
			// Starts over with CONNECT and full_upload=Y, then returns so this run does nothing
			// more.
			sync(true);			// It continues from the beginning...

			return;
		}

		// A reply without a device id or upload session leaves these at 0, because importXML
		// resets them, and syncing stops.
		if (import_dev_id <= 0)
		{
			MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: imported dev_id can not be 0", context);
			return;
		}

		if (import_server_up_id <= 0)
		{
			MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: imported server_up_id can not be 0", context);
			return;
		}

		if (import_dev_id != 0 && dev_id != import_dev_id)
			dev_id = import_dev_id;

		// A dev_up_id of 0 means the reply had none, so the local counter is kept.
		if (import_dev_up_id != 0 && dev_up_id != import_dev_up_id)
			dev_up_id = import_dev_up_id;

		if (import_server_up_id != 0)
			server_up_id = import_server_up_id;

		// Empty values mean the tag was missing, so the earlier value stays.
		if (!MyUtil.isEmpty(import_server_up_id_random))
		{
			server_up_id_random = import_server_up_id_random;
		}

		if (!MyUtil.isEmpty(import_email_random))
		{
			email_random = import_email_random;
			AppUtil.sysDataDb.setProperty("EMAIL_RANDOM", "" + email_random);
		}

		// "ASK" means a prompt is pending and "" means no choice has been made yet; any other
		// stored value skips the whole check.
		String
		ask_for_delete = AppUtil.sysDataDb.getProperty("SYNC_ASK_FOR_DELETE", "");

		if ("ASK".equals(ask_for_delete) || "".equals(ask_for_delete))
		{
			int
			total_synced = 0;

			if ("ASK".equals(ask_for_delete))
			{
				import_ask_for_delete = true;
			}
			else
			{
				// Adds up the server's row counts; tablecount values 3 and 5 give 8.
				for (Iterator iter = import_tablecountMap.entrySet().iterator(); iter.hasNext();) 
				{
					Map.Entry
					entry;
					entry = (Map.Entry) iter.next();
					total_synced += (Integer) entry.getValue();
				}
			}

			MyHashMap
			localTablesCountMap = getLocalTablesCount();
			
			// Prompts when the server asks, or when a device without an id meets a server that
			// already holds rows; ASK is saved so the next sync prompts again, and it returns
			// before any row is changed.
			if (import_ask_for_delete || (old_dev_id == 0 && total_synced > 0))
			{
				AppUtil.sysDataDb.setProperty("SYNC_ASK_FOR_DELETE", "ASK");

				MySyncDisplayThread.showSyncAskForDelete(context, import_tablecountMap, localTablesCountMap);

				return;
			}
		}

		// Cleared here so later runs prompt only when the server asks.
		AppUtil.sysDataDb.setProperty("SYNC_ASK_FOR_DELETE", "");

		// Preparing for new IDs:

		for (int synci=0; synci<syncTableV.size(); synci++)
		{
			MySyncTable stable = (MySyncTable) syncTableV.get(synci);
			// Locally created rows (mod_dev_id = 0) get ids from a range reserved on the server.

			if (stable.needNewID == false)
				continue;

			// Renumbering works on a single key column, so tables needing new ids must have
			// exactly one unique column.
			if (stable.uniqueColumnV.size() != 1)
			{
				MyUtil.msgError(MyUtil.fordit("Synchronization"), "Internal ERROR: " + stable.table + " : too many UNIQUE fields!", context);
				return;
			}
			String key_column_name = (String) stable.uniqueColumnV.get(0);

			int
			reserve_count;

			MyDataStore
			reserveDS;
			MyVector
			intTypeV;

			intTypeV = new MyVector();
			intTypeV.addAgain(1);
			// Local-only keys in ascending order; their count is the number of ids to reserve, and
			// their position gives each key's new id.
			selectSQL = " SELECT " + key_column_name 
					+ " FROM " + stable.table 
					+ " WHERE mod_dev_id=0 "
					+ " ORDER by " + key_column_name
					;
			reserveDS = stable.db.query(selectSQL, intTypeV);
			reserve_count = 0;
			if (reserveDS != null && reserveDS.getRowCount() > 0)
				reserve_count = reserveDS.getRowCount();
			if (reserve_count > 0)
			{
				// The largest local-only key is sent with the reserve request as table_max_id.
				selectSQL = "SELECT max(" + stable.uniqueColumnV.get(0) + ") FROM " + stable.table 
						+ " WHERE mod_dev_id=0";
				intTypeV = new MyVector();
				intTypeV.addAgain(1);
				MyDataStore
				maxDS = stable.db.query(selectSQL, intTypeV);
				long
				table_max_id = 0;
				if (maxDS != null && maxDS.getRowCount() > 0)
					table_max_id = (long) maxDS.getLongValueAt(0, 0);

				// PREPARE_UPLOAD_RESERVE asks the server for reserve_count consecutive ids for
				// this table; the reply gives them in a reserve tag.
				l_sb = new StringBuilder(500);
				l_sb.append(webUrlStr);
				l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
				l_sb.append("&operation=PREPARE_UPLOAD_RESERVE");
				l_sb.append("&server_up_id=" + server_up_id);
				l_sb.append("&server_up_id_random=" + MyUtil.getURLEncoded(server_up_id_random));
				l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));
				l_sb.append("&table_max_id=" + table_max_id);
				l_sb.append("&reserve_count=" + reserve_count);
				l_sb.append("&short_table_name=" + MyUtil.getURLEncoded(stable.short_table_name));
				getStr = l_sb.toString();

				l_xml = MyUtil.getHttpUrlData(getStr);
				importXML(l_xml);

				if (isError())
				{
					MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
					return;
				}
				
				// importXML resets both bounds to 0, so 0 means the reply had no usable reserve
				// tag.
				if (import_reserve_from == 0)
				{
					MyUtil.msgError(MyUtil.fordit("Synchronization"), "Internal ERROR: import_reserve_from == 0", context);
					return;
				}

				if (import_reserve_to == 0)
				{
					MyUtil.msgError(MyUtil.fordit("Synchronization"), "Internal ERROR: import_reserve_to == 0", context);
					return;
				}
				
				// Renumbers the local rows into the reserved range, walking backwards.
				for (int ireserve = reserveDS.getRowCount() - 1; ireserve >= 0; ireserve--)
				{
					// The key at position i moves to import_reserve_from + i; keys 1, 2, 3 with a
					// range from 100 become 100, 101, 102. Going backwards means that with keys 5
					// and 6 and a range from 6, 6 moves to 7 before 5 moves to 6, so no target key
					// is still in use.
					from_id = (long) reserveDS.getLongValueAt(ireserve, 0);
					to_id = import_reserve_from + ireserve;
					// A key that already sits at its target is left unchanged.
					if (from_id == to_id)
						continue;
					MySyncTables.renumberTableID(stable, from_id, to_id);
				}

				// The renumbered rows now belong to this device.

				updateSQL = "UPDATE " + stable.table + " SET mod_dev_id = " + dev_id + " WHERE mod_dev_id = 0";
				if (!MyUtil.isEmpty(stable.plusWhere))
					updateSQL += " and " + stable.plusWhere;
				// Only after renumbering are these rows claimed, so they drop out of the
				// mod_dev_id=0 selection.
				stable.db.execSQL(updateSQL);
			}
		}

		// Stamping step: pending rows get the session id, rows stamped by an earlier run are
		// brought back to it, and unowned rows are claimed.
		try
		{
			for (int synci=0; synci<syncTableV.size(); synci++)
			{
				MySyncTable stable = (MySyncTable) syncTableV.get(synci);
				// Rows waiting to be sent get the new server_up_id and this device.

				updateSQL = " UPDATE " + stable.table 
						+ " SET mod_up_id = " + server_up_id
						+ ", mod_dev_id = " + dev_id 
						+ " WHERE mod_up_id = " + MySync.MOD_UP_ID_NEEDTOSEND 
						+ " and mod_up_id <> " + MySync.MOD_UP_ID_DONOTSEND
						;
				if (!MyUtil.isEmpty(stable.plusWhere))
					updateSQL += " and " + stable.plusWhere;
				stable.db.execSQL(updateSQL);

				// Rows newer than the server's up id are set back to server_up_id.

				updateSQL = " UPDATE " + stable.table 
						+ " SET mod_up_id = " + server_up_id
						+ " WHERE mod_up_id > " + server_up_id 
						;
				// With server_up_id 50, a row left at 70 by an earlier run goes back to 50, which
				// is still above dev_up_id, so it is uploaded again.
				if (!MyUtil.isEmpty(stable.plusWhere))
					updateSQL += " and " + stable.plusWhere;
				stable.db.execSQL(updateSQL);

				// Rows still without a device get this device's id.

				updateSQL = " UPDATE " + stable.table 
						+ " SET mod_dev_id = " + dev_id 
						+ " WHERE mod_dev_id = 0"
						;
				if (!MyUtil.isEmpty(stable.plusWhere))
					updateSQL += " and " + stable.plusWhere;
				stable.db.execSQL(updateSQL);
			}
		}

		catch(Throwable pe)
		{
			// A failed statement stops the sync; the finally block below still saves the device
			// counters.
			MyUtil.msgError(MyUtil.fordit("Synchronization"), pe);
			return;
		}

		finally
		{
			// Saves whatever dev_id and dev_up_id now hold, also when the step above failed.
			AppUtil.sysDataDb.setProperty("DEV_ID", "" + dev_id);
			AppUtil.sysDataDb.setProperty("DEV_UP_ID", "" + dev_up_id);
		}

		// Delete...

		for (int synci=0; synci<syncTableV.size(); synci++)
		{
			MySyncTable stable = (MySyncTable) syncTableV.get(synci);
			// Deletions are sent only for tables that may delete locally; entries of other tables
			// stay in sync_deleted.
			if (stable.canDeleteInLocal == false)
				continue;
			typeV = new MyVector();
			// Unique codes of rows deleted locally that the server has not yet confirmed.
			deleteSQL = " SELECT table_unique_code FROM sync_deleted WHERE table_name=" + stable.db.quote(stable.table);
			typeV.addAgain(3);
			MyDataStore ds = stable.db.query(deleteSQL, typeV);
			xml_data = new StringBuilder(500);
			MyVector
			deleteSqlV = new MyVector();
			for (nRow=0; nRow<ds.getRowCount(); nRow++)
			{
				// The stored unique code is sent exactly as it was saved, in the same '|' form
				// that the upload builds.
				table_unique_code = ds.getStringValueAt(nRow, 0);

				// Progress is reported once per table, with the total number of deletions.
				if (stopInterface != null && nRow == 0)
					stopInterface.displayMessage("Sync", "DELETE", "" + ds.getRowCount(), null);

				xml_data_row = new StringBuilder(500);
				xml_data_row.append("<short_table>" + stable.short_table_name + "</short_table>");
				xml_data_row.append("<unique>" + table_unique_code + "</unique>");
				// Each entry is Base64-encoded on its own; Base64 never contains '|', so '|' can
				// join entries without doubt.
				xml_data_row = new StringBuilder(MyUtil.officialStringToBase64(xml_data_row.toString()));
				if (xml_data.length() != 0) 
					xml_data.append("|");
				xml_data.append(xml_data_row);

				// The local clean-up statement is kept until the server confirms the batch, so a
				// failed request leaves the entries for the next sync.
				deleteSQL = " DELETE FROM sync_deleted WHERE table_name=" + stable.db.quote(stable.table) + " and table_unique_code=" + stable.db.quote(table_unique_code);
				deleteSqlV.add(deleteSQL);
				
				// Sends a batch once its joined text reaches 10000 characters; the whole batch is
				// Base64-encoded again and '+' is replaced by '.' before URL encoding.
				if (xml_data.length() >= 10000)
				{
					xml_data = new StringBuilder(MyUtil.officialStringToBase64(xml_data.toString()));
					xml_data = MyUtil.replaceAll(xml_data, "+", ".");

					l_sb = new StringBuilder(500);
					l_sb.append(webUrlStr);
					l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
					l_sb.append("&operation=DELETE_UPLOAD");
					l_sb.append("&server_up_id=" + server_up_id);
					l_sb.append("&server_up_id_random=" + MyUtil.getURLEncoded(server_up_id_random));
					l_sb.append("&xml_data=" + MyUtil.getURLEncoded(xml_data.toString()));
					l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));

					getStr = l_sb.toString();

					l_xml = MyUtil.getHttpUrlData(getStr, "UTF-8", null, true);

					importXML(l_xml);
					if (isError())
					{
						MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
						return;
					}

					// The server accepted the batch, so the confirmed sync_deleted rows are
					// removed.
					for (int i=0; i<deleteSqlV.size(); i++)
					{
						deleteSQL = (String) deleteSqlV.get(i);
						stable.db.execSQL(deleteSQL);
					}
					deleteSqlV.removeAllElements();

					xml_data.setLength(0);
				}
			}
			// Sends the last partial batch of this table; an empty table sends nothing.
			if (xml_data.length() > 0)
			{
				xml_data = new StringBuilder(MyUtil.officialStringToBase64(xml_data.toString()));
				xml_data = MyUtil.replaceAll(xml_data, "+", ".");

				l_sb = new StringBuilder(500);
				l_sb.append(webUrlStr);
				l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
				l_sb.append("&operation=DELETE_UPLOAD");
				l_sb.append("&server_up_id=" + server_up_id);
				l_sb.append("&server_up_id_random=" + MyUtil.getURLEncoded(server_up_id_random));
				l_sb.append("&xml_data=" + MyUtil.getURLEncoded(xml_data.toString()));
				l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));

				getStr = l_sb.toString();

				l_xml = MyUtil.getHttpUrlData(getStr, "UTF-8", null, true);

				importXML(l_xml);
				if (isError())
				{
					MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
					return;
				}

				for (int i=0; i<deleteSqlV.size(); i++)
				{
					deleteSQL = (String) deleteSqlV.get(i);
					stable.db.execSQL(deleteSQL);
				}
				deleteSqlV.removeAllElements();

				xml_data.setLength(0);
			}
		}

		// Upload:

		if (dev_up_id != MySync.DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD)			// A restore with full download uploads nothing.
		{
			// remainder_sendeds counts the rows in the batch not yet sent, across tables; it is
			// reported only by the final flush.
			int
			remainder_sendeds = 0,
			colSize
			;
			boolean
			is_unique
			;
			MyVector
			isUniqueColumnV;
			xml_data = new StringBuilder(5000);
			isUniqueColumnV = new MyVector();

			// Uploading:

			for (int synci=0; synci<syncTableV.size(); synci++)
			{
				MySyncTable stable = (MySyncTable) syncTableV.get(synci);

				// Flags each column that is part of the unique key, ignoring case; columns [id,
				// name] with unique [ID] give [true, false].
				isUniqueColumnV.clear();
				for (int icolumn=0; icolumn<stable.columnV.size(); icolumn++)
				{
					column_names = (String) stable.columnV.get(icolumn);
					is_unique = false;
					for (int iunique=0; iunique<stable.uniqueColumnV.size(); iunique++)
					{
						String unique_name = (String) stable.uniqueColumnV.get(iunique);
						if (column_names.equalsIgnoreCase(unique_name))
						{
							is_unique = true;
							break;
						}
					}
					isUniqueColumnV.add(is_unique);
				}

				column_names = "";
				for (nCol=0; nCol<stable.columnV.size(); nCol++)
				{
					if (nCol != 0)
						column_names += ", ";
					column_names += (String) stable.columnV.get(nCol);
				}

				// With dev_up_id 40 this selects mod_up_id >= 41, which includes every row stamped
				// with the current server_up_id.
				selectSQL = " SELECT " + column_names + " FROM " + stable.table + " WHERE mod_up_id >= " + (dev_up_id+1);
				if (!MyUtil.isEmpty(stable.plusWhere))
					selectSQL += " and " + stable.plusWhere;

				// stable.typeV gives the column types, so getValueAt returns String, byte[] or
				// other objects handled below.
				MyDataStore ds = stable.db.query(selectSQL, stable.typeV);

				int
				sendeds;

				sendeds = 0;
				colSize = stable.columnV.size();

				for (nRow=0; nRow<ds.getRowCount(); nRow++)
				{
					remainder_sendeds++;
					// sendeds counts rows of this table only and feeds the progress text.
					sendeds++;
					xml_data_row = new StringBuilder(500);
					table_unique_code = "";
					for (nCol=0; nCol<colSize; nCol++)
					{
						column_names = (String) stable.columnV.get(nCol);
						Object value = ds.getValueAt(nRow, nCol);
						// Values become SQL literals: null stays null, strings are quoted with
						// db.quote, byte arrays become x'hex', other values use their text form;
						// these are the forms isSqlLiteral accepts on download.
						String sql_value = "" + value;
						boolean needCDATA = false;

						if (value == null)
							sql_value = "null";
						else if (value instanceof String)
						{
							sql_value = stable.db.quote(sql_value);
							// Strings holding markup or line-break characters are wrapped in CDATA
							// so the row fragment stays parseable.
							if (value != null && MyUtil.isContains((String) value, "<>&\n\r\"'"))
								needCDATA = true;
						}
						else if (value instanceof byte[])
						{
							sql_value = "x'" + MyUtil.toHex((byte[]) value) + "'";
						}
						xml_data_row.append("<c n=\"" + column_names + "\">");
						if (needCDATA) xml_data_row.append("<![CDATA[");
						xml_data_row.append(sql_value);
						if (needCDATA) xml_data_row.append("]]>");
						xml_data_row.append("</c>\n");
						
						// Joins the raw unique values with '|'; id 7 and lang en give "7|en".
						if (((Boolean) isUniqueColumnV.get(nCol)) == true)
						{
							if (!"".equals(table_unique_code))
								table_unique_code += "|";
							table_unique_code += value;
						}
					}

					xml_data_row.append("<short_table>" + stable.short_table_name + "</short_table>\n");
					xml_data_row.append("<unique>" + table_unique_code + "</unique>");

					// As with deletions, each row fragment is Base64-encoded before being joined
					// with '|'.
					xml_data_row = new StringBuilder(MyUtil.officialStringToBase64(xml_data_row.toString()));
					if (xml_data.length() != 0) 
						xml_data.append("|");
					xml_data.append(xml_data_row);

					// Sends the batch when it is large enough or at the very last row.
					if (xml_data.length() >= 40000 || (synci == syncTableV.size() - 1 && nRow == ds.getRowCount() - 1))
					{
						// The last-row test is true only inside the final table; if that table has
						// no rows, the flush after the loop sends what is left.
						xml_data = new StringBuilder(MyUtil.officialStringToBase64(xml_data.toString()));
						xml_data = MyUtil.replaceAll(xml_data, "+", ".");
						
						if (stopInterface != null)
							stopInterface.displayMessage("Sync", "UPLOAD", sendeds + "/" + ds.getRowCount(), null);

						l_sb = new StringBuilder(xml_data.length() + 100);
						l_sb.append(webUrlStr);
						l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
						l_sb.append("&operation=UPLOAD");
						l_sb.append("&server_up_id=" + server_up_id);
						l_sb.append("&server_up_id_random=" + MyUtil.getURLEncoded(server_up_id_random));
						l_sb.append("&xml_data=" + MyUtil.getURLEncoded(xml_data.toString()));
						l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));

						getStr = l_sb.toString();

						l_xml = MyUtil.getHttpUrlData(getStr, "UTF-8", null, true);
						importXML(l_xml);

						if (isError())
						{
							MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
							return;
						}

						// Clearing the batch after sending is what lets the flush after the loop
						// tell whether rows are still unsent.
						xml_data.setLength(0);
						remainder_sendeds = 0; 
					}
				}
			}
			// Sends rows that reached neither the size limit nor the last-row test.
			if (xml_data.length() > 0)
			{
				// Sends what is left.
				xml_data = new StringBuilder(MyUtil.officialStringToBase64(xml_data.toString()));
				xml_data = MyUtil.replaceAll(xml_data, "+", ".");

				if (stopInterface != null)
					stopInterface.displayMessage("Sync", "UPLOAD", "" + remainder_sendeds, null);

				l_sb = new StringBuilder(xml_data.length() + 100);
				l_sb.append(webUrlStr);
				l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
				l_sb.append("&operation=UPLOAD");
				l_sb.append("&server_up_id=" + server_up_id);
				l_sb.append("&server_up_id_random=" + MyUtil.getURLEncoded(server_up_id_random));
				l_sb.append("&xml_data=" + MyUtil.getURLEncoded(xml_data.toString()));
				l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));

				getStr = l_sb.toString();

				l_xml = MyUtil.getHttpUrlData(getStr, "UTF-8", null, true);
				importXML(l_xml);

				if (isError())
				{
					MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
					return;
				}

				xml_data.setLength(0);
			}
		}

		// Downloading:

		int
		downloaded_count = 0,
		colSize;
		String
		last_short_table_name,
		last_table_unique_code;

		// Paging cursor: the table and unique code of the last row received, sent back so the
		// server can continue after it; omitted on the first request.
		last_short_table_name = "";
		last_table_unique_code = "";

		// key: table + column list, value: MyVector of Boolean (is the column unique)
		MyHashMap
		uniqueTableKeyMap;
		MyHashSet
		changedTableSet;
		MyVector
		isUniqueColumnV;
		boolean
		is_unique;
		// uniqueTableKeyMap caches the unique-column flags per column layout; changedTableSet
		// makes each changed table be reported only once.
		uniqueTableKeyMap = new MyHashMap();
		changedTableSet = new MyHashSet();
		// Requests pages until a reply comes without a mustcontinue tag.
		do
		{
			l_sb = new StringBuilder(500);
			l_sb.append(webUrlStr);
			l_sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
			l_sb.append("&operation=DOWNLOAD");
			l_sb.append("&server_up_id=" + server_up_id);
			l_sb.append("&server_up_id_random=" + MyUtil.getURLEncoded(server_up_id_random));
			l_sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));
			if (!"".equals(last_table_unique_code))
			{
				l_sb.append("&last_short_table_name=" + MyUtil.getURLEncoded(last_short_table_name));
				l_sb.append("&last_table_unique_code=" + MyUtil.getURLEncoded(last_table_unique_code));
			}

			getStr = l_sb.toString();

			l_xml = MyUtil.getHttpUrlData(getStr);
			importXML(l_xml);

			if (isError())
			{
				MyUtil.msgError(MyUtil.fordit("Synchronization"), getErrors(), context);
				return;
			}

			// Running total across pages, used only for progress.
			downloaded_count += importRowV.size();
			// db holds the database whose transaction is open, so one transaction stays open at a
			// time.
			db = null;
			try
			{
				for (nRow=0; nRow<importRowV.size(); nRow++)
				{
					if (stopInterface != null && nRow == 0)
						stopInterface.displayMessage("Sync", "DOWNLOAD", "" + downloaded_count, null);

					StringBuilder
					updateStr = new StringBuilder(50);
					StringBuilder
					insertColumns = new StringBuilder(100);
					StringBuilder
					insertValues = new StringBuilder(100);
					StringBuilder
					whereStr = new StringBuilder(10);
					ImportRow
					importRow = (ImportRow) importRowV.get(nRow);

					MySyncTable
					stable = null;
					// Rows are matched to tables by short name, ignoring case; an unknown name
					// stops the sync, and the finally block commits rows already written.
					for (int synci=0; synci<syncTableV.size(); synci++)
					{
						MySyncTable
						candidate = (MySyncTable) syncTableV.get(synci);
						if (candidate.short_table_name.equalsIgnoreCase(importRow.short_table))
						{
							stable = candidate;
							break;
						}
					}

					if (stable == null)
					{
						MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: missing short_table in imported row", context);
						return;
					}

					// The key joins the table name with the text of the column list, so rows of
					// the same table with a different column set get their own flags.
					String
					uniqueTableKey = stable.table + importRow.columnV.toString();

					if (uniqueTableKeyMap.containsKey(uniqueTableKey) == false)
					{
						isUniqueColumnV = new MyVector();
						colSize = importRow.columnV.size();
						for (int icolumn=0; icolumn<colSize; icolumn++)
						{
							column_names = (String) importRow.columnV.get(icolumn);
							is_unique = false;
							for (int iunique=0; iunique<stable.uniqueColumnV.size(); iunique++)
							{
								String unique_name = (String) stable.uniqueColumnV.get(iunique);
								if (column_names.equalsIgnoreCase(unique_name))
								{
									is_unique = true;
									break;
								}
							}
							isUniqueColumnV.add(is_unique);
						}

						uniqueTableKeyMap.put(uniqueTableKey, isUniqueColumnV);
					}

					if (changedTableSet.contains(stable.table) == false)
					{
						changedTableSet.add(stable.table);

						if (stopInterface != null)
							stopInterface.displayMessage("Sync", "CHANGEDTABLE", stable.table, stable);
					}

					isUniqueColumnV = (MyVector) uniqueTableKeyMap.get(uniqueTableKey);

					// One open transaction per database at a time.

					if (db != stable.db)
					{
						// Switching to another database commits the current transaction first; the
						// finally block commits the last one.
						if (db != null) db.commitTransaction();
						db = stable.db;
						db.beginTransaction();
					}

					colSize = importRow.columnV.size();

					for (int icolumn=0; icolumn<colSize; icolumn++)
					{
						column_names = (String) importRow.columnV.get(icolumn);
						String
						column_value = (String) importRow.sqlValueV.get(icolumn);
						// Names must be plain identifiers and values must pass isSqlLiteral before
						// they are placed in SQL text; any other value stops the sync.
						if (column_names == null || !column_names.matches("[A-Za-z_][A-Za-z0-9_]*") || !isSqlLiteral(column_value))
						{
							MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: invalid column in imported row", context);
							return;
						}
						// Non-unique columns form SET, unique ones form WHERE, and all go into the
						// INSERT lists; id=5 unique and text='a' give SET text='a' WHERE id=5 and
						// VALUES (5, 'a').
						is_unique = ((Boolean) isUniqueColumnV.get(icolumn)).booleanValue();
						if (is_unique == false)
						{
							if (updateStr.length() != 0) 
								updateStr.append(", ");
							updateStr.append(column_names + "=" + column_value);
						}
						if (stable.canInsertIntoLocal)
						{
							// Every column is added while canInsertIntoLocal holds, so checking
							// for the first index is enough to place the commas.
							if (icolumn != 0)
								insertColumns.append(", ");
							insertColumns.append(column_names);

							if (icolumn != 0)
								insertValues.append(", ");
							insertValues.append(column_value);
						}
						if (is_unique)
						{
							if (whereStr.length() != 0) 
								whereStr.append(" and ");
							whereStr.append(column_names + "=" + column_value);
						}
					}

					// The cursor moves on for every row, deleted ones included, so the next page
					// starts after it.
					last_short_table_name = importRow.short_table;
					last_table_unique_code = importRow.table_unique_code;

					// Deleted rows are removed only in tables that allow local deletion; otherwise
					// they are skipped.
					if (importRow.isDeleted)
					{
						// Delete:

						if (stable.canDeleteInLocal)
						{
							deleteSQL = " DELETE FROM " + stable.table + " WHERE " + whereStr;
							if (!MyUtil.isEmpty(stable.plusWhere))
								deleteSQL += " and " + stable.plusWhere;
							stable.db.execSQL(deleteSQL);
						}
					}
					else
					{
						// Insert or Update:

						selectSQL = "SELECT count(*) FROM " + stable.table + " WHERE " + whereStr;
						MyVector
						intTypeV = new MyVector();
						intTypeV.addAgain(1);
						MyDataStore
						countDS = stable.db.query(selectSQL, intTypeV);
						int 
						countInTable = 0;
						// Counts matches on the unique columns alone, without plusWhere; 0 leads
						// to an insert, anything else to an update.
						if (countDS != null && countDS.getRowCount() > 0)
							countInTable = countDS.getIntegerValueAt(0, 0);

						if (countInTable == 0)
						{
							if (stable.canInsertIntoLocal)
							{
								// Inserting:

								insertSQL = " INSERT INTO " + stable.table + " (" + insertColumns + ") VALUES (" + insertValues + ")";
								// When insertMustContains is set, the insert runs only if the
								// WHERE text contains it as a plain substring.
								if (!MyUtil.isEmpty(stable.insertMustContains))
								{
									if (whereStr.indexOf(stable.insertMustContains) == -1)
									{
										insertSQL = "";
									}
								}
								if (!"".equals(insertSQL))
								{
									stable.db.execSQL(insertSQL);
								}
							}
						}
						else
						{
							// Updating:

							updateSQL = "UPDATE " + stable.table + " SET " + updateStr + " WHERE " + whereStr;
							if (!MyUtil.isEmpty(stable.plusWhere))
								updateSQL += " and " + stable.plusWhere;
							stable.db.execSQL(updateSQL);
						}
					}
				}
			}
			finally
			{
				// Commits even when the loop returns early, so rows written before a failure are
				// kept.
				if (db != null) db.commitTransaction();
			}
		} while (import_mustcontinue);

		// Every page was applied, so the session id becomes the baseline and the next upload
		// selects only rows stamped after it.
		dev_up_id = server_up_id;
		AppUtil.sysDataDb.setProperty("DEV_UP_ID", "" + dev_up_id);

		if (stopInterface != null)
			stopInterface.displayMessage("Sync", "END", "", null);

		Date sync
		        = new Date();
		// Records the finish time of a completed sync; failed runs return before this.
		AppUtil.sysDataDb.setProperty("LAST_SYNC_DATETIME", MyUtil.getInstallDateTimeString(sync));

		return;
	}

	/**
	 * One downloaded row: column names and their SQL literal texts in parallel vectors, plus its
	 * short table name, unique code and whether the server marked it deleted.
	 */
	public class ImportRow
	{
		public String
		short_table
		,table_unique_code
		;

		public boolean
		isDeleted = false;

		public MyVector
		columnV
		,sqlValueV;
	}

	/**
	 * Parses one server reply into errorV and the import_ fields, resetting them all first, so a
	 * missing tag reads as 0, "", false or empty. A tag's value is taken from the element that
	 * follows its start tag, and only when such an element exists. Each xml_data element is
	 * Base64-decoded and parsed on its own into an ImportRow.
	 */
	public void importXML(String p_xmlstr) throws Throwable
	{
		MyHtmlElement
		elem;
		errorV = new MyVector(1);
		import_dev_id = 0;
		import_dev_up_id = 0;
		import_email_random = "";
		import_server_up_id = 0;
		import_server_up_id_random = "";
		import_full_upload = false;
		import_mustcontinue = false;
		import_reserve_from = 0;
		import_reserve_to = 0;
		importRowV = new MyVector();
		import_tablecountMap = new MyHashMap();
		import_ask_for_delete = false;
		// A PHP error page is recognised only when it names a .php file and contains a fatal or
		// parse error; its plain text becomes an error.
		if ((p_xmlstr.indexOf("Fatal error") != -1 && p_xmlstr.indexOf(".php") != -1)
			|| (p_xmlstr.indexOf("Parse error") != -1 && p_xmlstr.indexOf(".php") != -1))
		{
			String errorStr = MyUtil.fordit("Please check your internet connection and try it again.");
			errorStr += "\n\n" + MyUtil.htmlToPlain(p_xmlstr);
			if (!MyUtil.isEmpty(errorStr)) errorV.add(errorStr);
		}
		// The second parser is reused for every decoded row, while the outer parser walks the
		// reply itself.
		MyHTMLParser
		parser_xmlrow = new MyHTMLParser();
		parser_xmlrow.isDecodeHtml = true;
		MyHTMLParser
		parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.parse(p_xmlstr.toString());

		if (this.stopInterface != null)
		{
			this.stopInterface.displayMessage("Sync", "IMPORTSTART", "", null);
		}

		String 
		attributeValue;

		for (int ielem=0; ielem<parser.elemV.size(); ielem++)
		{
			elem = parser.getElem(ielem);

			if (elem.isStartTag)
			{
				if ("dev_id".equals(elem.tagName))
				{
					// The bound check leaves the default when the tag is the last element.
					if (ielem+1 <= parser.elemV.size()-1)
					{
						elem = parser.getElem(++ielem);
						import_dev_id = MyUtil.stringToInt(elem.text);
					}
				}
				else if ("dev_up_id".equals(elem.tagName))
				{
					if (ielem+1 <= parser.elemV.size()-1)
					{
						elem = parser.getElem(++ielem);
						import_dev_up_id = MyUtil.stringToLong(elem.text);
					}
				}
				else if ("server_up_id".equals(elem.tagName))
				{
					if (ielem+1 <= parser.elemV.size()-1)
					{
						elem = parser.getElem(++ielem);
						import_server_up_id = MyUtil.stringToLong(elem.text);
					}
				}
				else if ("server_up_id_random".equals(elem.tagName))
				{
					if (ielem+1 <= parser.elemV.size()-1)
					{
						elem = parser.getElem(++ielem);
						import_server_up_id_random = elem.text;
					}
				}
				else if ("email_random".equals(elem.tagName))
				{
					if (ielem+1 <= parser.elemV.size()-1)
					{
						elem = parser.getElem(++ielem);
						import_email_random = elem.text;
					}
				}
				else if ("full_upload".equals(elem.tagName))
				{
					// full_upload and mustcontinue are flags set by the tag's presence alone,
					// whatever its content.
					import_full_upload = true;
				}
				else if ("mustcontinue".equals(elem.tagName))
				{
					import_mustcontinue = true;
				}
				else if ("reserve".equals(elem.tagName))
				{
					// Reserve bounds come from the from and to attributes, not from element text.
					attributeValue = elem.getAttributeValue("from");
					import_reserve_from = MyUtil.stringToLong(attributeValue);
					attributeValue = elem.getAttributeValue("to");
					import_reserve_to = MyUtil.stringToLong(attributeValue);

				}
				else if ("xml_data".equals(elem.tagName))
				{
					// <xml_data del="Y">base64 of: <c n="column">value</c>... <short_table>xx</short_table> <unique>...</unique></xml_data>

					ImportRow 
					importRow = new ImportRow(); 
					importRow.columnV = new MyVector();
					importRow.sqlValueV = new MyVector();
					attributeValue = elem.getAttributeValue("del");
					// Only del="Y", in any case, marks the row as deleted.
					if ("Y".equalsIgnoreCase(attributeValue))
					{
						importRow.isDeleted = true;
					}
					if (ielem+1 <= parser.elemV.size()-1)
					{
						elem = parser.getElem(++ielem);
						String
						encodedXML = elem.text;
						// The row is Base64 text; decoding gives the c, short_table and unique
						// fragment built by the sender.
						encodedXML = MyUtil.officialBase64ToString(encodedXML);
						parser_xmlrow.parse(encodedXML);

						// volt becomes true once any known row tag is found; otherwise a parse
						// error is recorded, but the row is still added.
						boolean
						volt = false;

						for (int ielem_xmlrow=0; ielem_xmlrow<parser_xmlrow.elemV.size(); ielem_xmlrow++)
						{
							elem = parser_xmlrow.getElem(ielem_xmlrow);
							if (elem.isStartTag)
							{
								if ("c".equals(elem.tagName))
								{
									volt = true;

									String
									value = "";

									String
									column = elem.getAttributeValue("n");

									if (ielem_xmlrow+1 <= parser_xmlrow.elemV.size()-1)
									{
										elem = parser_xmlrow.getElem(++ielem_xmlrow);
										value = elem.text;
									}

									// Names and values are added in pairs, so index i of columnV
									// matches index i of sqlValueV.
									importRow.columnV.add(column);
									importRow.sqlValueV.add(value);
								}

								else if ("short_table".equals(elem.tagName))
								{
									volt = true;

									String
									value = "";
									if (ielem_xmlrow+1 <= parser_xmlrow.elemV.size()-1)
									{
										elem = parser_xmlrow.getElem(++ielem_xmlrow);
										value = elem.text;
									}

									importRow.short_table = value;
								}
								else if ("unique".equals(elem.tagName))
								{
									volt = true;

									String
									value = "";
									if (ielem_xmlrow+1 <= parser_xmlrow.elemV.size()-1)
									{
										elem = parser_xmlrow.getElem(++ielem_xmlrow);
										value = elem.text;
									}

									importRow.table_unique_code = value;
								}

							}
						}

						if (volt == false)
						{
							errorV.add("xml_data parse error");
						}

					}

					importRowV.add(importRow);
				}

				else if ("tablecount".equals(elem.tagName))
				{
					String
					short_table = elem.getAttributeValue("short_table");
					String
					count = elem.getAttributeValue("count");
					// Server row count per short table name; sync adds these up to decide whether
					// to prompt before deleting.
					import_tablecountMap.put(short_table, (Integer) MyUtil.stringToInt(count));
				}
				else if ("ask_for_delete".equals(elem.tagName))
				{
					import_ask_for_delete = true;
				}


				else if ("error".equals(elem.tagName))
				{
					// The message is carried in the error attribute; an empty message is ignored.
					String errorStr = elem.getAttributeValue("error");
					if (!MyUtil.isEmpty(errorStr)) errorV.add(errorStr);
				}
			}
			else if (elem.isEndTag)
			{
			}
		}

		if (this.stopInterface != null)
		{
			this.stopInterface.displayMessage("Sync", "IMPORTEND", "", null);
		}

		return;
	}

	/**
	 * True when the latest importXML call recorded at least one message.
	 */
	public boolean isError()
	{
		return(errorV != null && errorV.size() > 0);
	}

	/**
	 * Joins the recorded messages with newlines; no messages give an empty string.
	 */
	public String getErrors()
	{
		String
		str = "";
		if (errorV != null)
		{   
			for (int i=0; i<errorV.size(); i++)
			{
				if (!"".equals(str)) { str += "\n"; }
				str += errorV.get(i);
			}   
			return(str);
		}
		return(str);
	}

	/**
	 * Platform name sent with CONNECT.
	 */
	public String getPlatformStr()
	{
		return(AppUtil.isAndroid() ? "ANDROID" : "PC");
	}

	/**
	 * Accepts only the literal forms the upload produces: a quoted string whose inner quotes are
	 * doubled, null, a decimal number, or a hex blob. The (?i) flag makes null, the x prefix and
	 * the hex digits match in any case.
	 */
	private static boolean isSqlLiteral(String p_value)
	{
		if (p_value == null)
			return false;
		// For 'it''s' the inner text it''s loses its doubled quote and becomes its, which has no
		// quote, so it is accepted; 'it's' keeps a lone quote and is rejected.
		if (p_value.length() >= 2 && p_value.startsWith("'") && p_value.endsWith("'"))
			return p_value.substring(1, p_value.length() - 1).replace("''", "").indexOf('\'') == -1;
		// Accepts NULL, +3, 12. and -1.5e3; rejects .5 and 1,5 because a digit must come first and
		// only a dot may separate.
		return p_value.matches("(?i)null|[-+]?\\d+(\\.\\d*)?([eE][-+]?\\d+)?|x'[0-9a-f]*'");
	}

	/**
	 * Counts every row of each table without plusWhere and maps short table names to counts; sync
	 * passes this map to the delete prompt next to the server's counts.
	 */
	public MyHashMap getLocalTablesCount() throws Throwable
	{
		String
		countSQL
		;
		MyVector
		typeV
		;
		int
		count;

		MyHashMap
		returnMap = new MyHashMap();    // key: short_table_name, value: Integer
		for (int synci=0; synci<syncTableV.size(); synci++)
		{
			MySyncTable stable = (MySyncTable) syncTableV.get(synci);
			countSQL = "SELECT count(*) FROM " + stable.table;
			typeV = new MyVector();
			typeV.addAgain(1);
			MyDataStore ds = stable.db.query(countSQL, typeV);
			count = 0;
			if (ds.getRowCount() == 0)
				count = 0;
			else
			{
				Integer
				l_temp = (Integer) ds.getValueAt(0, 0);
				if (l_temp == null)
					count = 0;
				else
					count = (int) l_temp;
			}
			returnMap.put(stable.short_table_name, count);
		}
		return returnMap;
	}

}
