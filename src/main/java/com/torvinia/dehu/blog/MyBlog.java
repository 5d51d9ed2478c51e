/*
 * Holds one blog entry loaded from a MyDataStore row. The row comes either from the caller or from
 * looking up an id through AppUtil.sysDataDb.getBlogs. fill copies each column into the public
 * fields. It parses date columns with MyUtil.getInstallDateTime and flag columns with
 * MyUtil.stringToBoolean, so after construction the fields mirror a single row.
 */
package com.torvinia.dehu.blog;

import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * A blog entry of the program.
 */
public class MyBlog {
	public int							id;
	public String						code, title, subtitle, text;

	/**
	 * These defaults only survive the no-argument constructor, or an id lookup that finds no row,
	 * because fill overwrites every field.
	 */
	public Date						received_datetime = new Date(), valid_to_datetime;
	public boolean						isRead, isVisible = true;
	public Date						popup_from_datetime, popup_to_datetime;
	public int							popup_days_from_install, popup_days_from_last_install;

	public MyBlog() {
	}
		
	/**
	 * If getBlogs returns null or zero rows, fill is skipped and the fields keep their defaults:
	 * id stays 0, isVisible stays true and received_datetime holds the construction time.
	 */
	public MyBlog(int pId) throws Throwable {
		MyDataStore aTaskDS = AppUtil.sysDataDb.getBlogs(pId, null);
		if (aTaskDS != null && aTaskDS.getRowCount() > 0) {
			this.fill(aTaskDS, 0);
		}
	}
		
	public MyBlog(MyDataStore blogDS, int rowID) throws Throwable {
		this.fill(blogDS, rowID);
	}
	
	/**
	 * Fill the data
	 * 
     * @param blogDS
     * @param rowID
	 */
	private void fill(MyDataStore blogDS, int rowID) throws ParseException {
		id = blogDS.getIntegerValueAt(rowID, "id");
		code = blogDS.getStringValueAt(rowID, "code");
		title = blogDS.getStringValueAt(rowID, "title");
		subtitle = blogDS.getStringValueAt(rowID, "subtitle");
		text = blogDS.getStringValueAt(rowID, "text");

		// Each date field is reset to null before parsing. An empty column, or a parse error
		// reported through msgError, therefore leaves null rather than the constructor's current
		// time.
		received_datetime = null;
		String str = blogDS.getStringValueAt(rowID, "received_datetime");
		if (!MyUtil.isEmpty(str)) {
			try {
				received_datetime = MyUtil.getInstallDateTime(str);
			}
			catch (Exception e) {
				MyUtil.msgError(e);
			}
		}

		valid_to_datetime = null;
		str = blogDS.getStringValueAt(rowID, "valid_to_datetime");
		if (!MyUtil.isEmpty(str)) {
			try {
				valid_to_datetime = MyUtil.getInstallDateTime(str);
			}
			catch (Exception e) {
				MyUtil.msgError(e);
			}
		}

		// An empty flag column falls back to isRead false and isVisible true.
		isRead = false;
		str = blogDS.getStringValueAt(rowID, "is_read");
		if (!MyUtil.isEmpty(str)) {
			isRead = MyUtil.stringToBoolean(str);
		}
		
		isVisible = true;
		str = blogDS.getStringValueAt(rowID, "is_visible");
		if (!MyUtil.isEmpty(str)) {
			isVisible = MyUtil.stringToBoolean(str);
		}
		
		popup_from_datetime = null;
		str = blogDS.getStringValueAt(rowID, "popup_from_datetime");
		if (!MyUtil.isEmpty(str)) {
			try {
				popup_from_datetime = MyUtil.getInstallDateTime(str);
			}
			catch (Exception e) {
				MyUtil.msgError(e);
			}
		}

		popup_to_datetime = null;
		str = blogDS.getStringValueAt(rowID, "popup_to_datetime");
		if (!MyUtil.isEmpty(str)) {
			try {
				popup_to_datetime = MyUtil.getInstallDateTime(str);
			}
			catch (Exception e) {
				MyUtil.msgError(e);
			}
		}

		// Unlike the text and date columns, the integer columns are read with no empty check.
		popup_days_from_install = blogDS.getIntegerValueAt(rowID, "popup_days_from_install");
		popup_days_from_last_install = blogDS.getIntegerValueAt(rowID, "popup_days_from_last_install");
	}

}
