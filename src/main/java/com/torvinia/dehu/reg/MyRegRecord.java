package com.torvinia.dehu.reg;

import com.torvinia.dehu.util.MyDataStoreFile;
import com.torvinia.dehu.util.MyHTMLParser;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyHtmlElement;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

/**
 * Contains one register database record.
 */
public class MyRegRecord implements Cloneable {

	/** The name of the shareware product. */
	public String shareware = "";

	/** If true, this record is suspended. */
	public boolean suspended = false;

	/** The max date of this record. */
	public Date maxDate;
	/** The last date of this record. */
	public Date lastDate;
	/** The number of days, kept between 0 and 100. */
	public int days = 0;
	public boolean decreaseOnlyOneDay = true;

	/** The first host. */
	public String host1 = "";
	/** The second host. */
	public String host2 = "";

	/** The user name. */
	public String userName = "";
	/** The user email. */
	public String userEmail = "";

	/** The initial number of days, kept between 0 and 100. */
	public int startDays = 0;

	/** A counter, never negative. */
	public int counter = 0;

	/** The max program version. */
	public String maxProgramVersion = "";

	/** Parameter name-value pairs, URL-encoded in the XML form. */
	public String string1Str = "";
	public String string2Str = "";

	/** The product number. */
	public String productNumber = "";

	/** The salesperson. */
	public String salesperson = "";

	/** The expiration date. */
	public Date expirationDate;

	/** If true, a new registration is needed. */
	public boolean needReregister = false;

	/** User data password array. */
	public static byte[] dataPasswArray2;

	/**
	 * A new empty record.
	 */
	public MyRegRecord () {};

	/**
	 * A new empty record containing the given program name.
	 */
	public MyRegRecord (String shareware1Str) {
		shareware = shareware1Str;
	}

	/**
	 * Returns this register record in XML format.
	 */
	public String getXML () throws Throwable {
		StringBuilder sb = new StringBuilder(200);
		sb.append("<reg>");
		sb.append("\n");
		sb.append("<shareware>" + shareware + "</shareware>");
		sb.append("\n");
		if (maxDate != null) {
			sb.append("<maxDate>" + MyUtil.getInstallDateTimeString(maxDate) + "</maxDate>");
			sb.append("\n");
		}
		if (lastDate != null) {
			sb.append("<lastDate>" + MyUtil.getInstallDateTimeString(lastDate) + "</lastDate>");
			sb.append("\n");
		}
		sb.append("<days>" + days + "</days>");
		sb.append("\n");
		if (!MyUtil.isEmpty(productNumber)) {
			sb.append("<productNumber>" + productNumber + "</productNumber>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(host1)) {
			sb.append("<host>" + host1 + "</host>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(host2)) {
			sb.append("<host2>" + host2 + "</host2>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(userName)) {
			sb.append("<userName>" + userName + "</userName>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(userEmail)) {
			sb.append("<userEmail>" + userEmail + "</userEmail>");
			sb.append("\n");
		}
		sb.append("<startDays>" + startDays + "</startDays>");
		sb.append("\n");
		sb.append("<counter>" + counter + "</counter>"); 
		sb.append("\n");
		if (!MyUtil.isEmpty(maxProgramVersion)) {
			sb.append("<maxProgramVersion>" + maxProgramVersion + "</maxProgramVersion>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(string1Str)) {
			sb.append("<string1>" + MyUtil.getURLEncoded(string1Str) + "</string1>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(string2Str)) {
			sb.append("<string2>" + string2Str + "</string2>");
			sb.append("\n");
		}
		if (!MyUtil.isEmpty(salesperson)) {
			sb.append("<salesperson>" + salesperson + "</salesperson>");
			sb.append("\n");
		}
		if (expirationDate != null) {
			sb.append("<expirationDate>" + MyUtil.getInstallDateTimeString(expirationDate) + "</expirationDate>"); 
			sb.append("\n");
		}
		sb.append("<decreaseOnlyOneDay>" + decreaseOnlyOneDay + "</decreaseOnlyOneDay>"); 
		sb.append("\n");
		if (needReregister) {
			sb.append("<needReregister>" + needReregister + "</needReregister>"); 
			sb.append("\n");
		}
		sb.append("</reg>");
		return sb.toString();
	}

	/**
	 * Parses the string1 parameter into parameter name value pairs.
	 */
	public MyHashMap getParsedString1 () throws Throwable {
		return MyHTMLParser.importToMap(string1Str);
	}

	/**
	 * Imports this register record from XML format.
	 */
	public void importXML (String xmlStr) throws Throwable {
		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.parse(xmlStr.toString());
		MyHtmlElement lastElem = null; // text belongs to this element
		for (int i = 0; i < parser.elemV.size(); i++) {
			MyHtmlElement elem = parser.getElem(i);
			if (elem.isText) {
				// change state
				if (lastElem != null && !MyUtil.isEmpty(elem.text)) {
					if ("shareware".equals(lastElem.tagName))
						shareware = elem.text;
					else if ("maxdate".equals(lastElem.tagName)) {
						if (!MyUtil.isEmpty(elem.text)) maxDate = MyUtil.getInstallDateTime(elem.text);
					}
					else if ("lastdate".equals(lastElem.tagName)) {
						if (!MyUtil.isEmpty(elem.text)) lastDate = MyUtil.getInstallDateTime(elem.text);
					}
					else if ("suspended".equals(lastElem.tagName)) suspended = MyUtil.stringToBoolean(elem.text);
					else if ("days".equals(lastElem.tagName)) days = MyUtil.stringToInt(elem.text);
					else if ("productnumber".equals(lastElem.tagName)) productNumber = elem.text;
					else if ("host".equals(lastElem.tagName)) host1 = elem.text;
					else if ("host2".equals(lastElem.tagName)) host2 = elem.text;
					else if ("username".equals(lastElem.tagName)) userName = elem.text;
					else if ("useremail".equals(lastElem.tagName)) userEmail = elem.text;
					else if ("startdays".equals(lastElem.tagName)) startDays = MyUtil.stringToInt(elem.text);
					else if ("counter".equals(lastElem.tagName)) counter = MyUtil.stringToInt(elem.text);
					else if ("maxprogramversion".equals(lastElem.tagName)) maxProgramVersion = elem.text;
					else if ("string1".equals(lastElem.tagName)) {
						string1Str = elem.text;
						if (!MyUtil.isEmpty(string1Str)) string1Str = MyUtil.getURLDecoded(string1Str);
					} 
					else if ("string2".equals(lastElem.tagName)) string2Str = elem.text;
					else if ("salesperson".equals(lastElem.tagName)) salesperson = elem.text;
					else if ("expirationdate".equals(lastElem.tagName)) {
						if (!MyUtil.isEmpty(elem.text)) expirationDate = MyUtil.getInstallDateTime(elem.text);
					}
					else if ("decreaseonlyoneday".equals(lastElem.tagName)) decreaseOnlyOneDay = MyUtil.stringToBoolean(elem.text);
					else if ("needreregister".equals(lastElem.tagName)) needReregister = MyUtil.stringToBoolean(elem.text);
					if ("cdata".equals(elem.tagName))
						lastElem = null;
				}
			}
			else if (elem.isStartTag) {
				lastElem = elem;
			}
			else if (elem.isEndTag)
				lastElem = null;
		}
		// check counters to be in the legal bounds
		if (days < 0) days = 0;
		if (days > 100) days = 100;
		if (startDays < 0) startDays = 0;
		if (startDays > 100) startDays = 100;
		if (counter < 0) counter = 0;
	}

	/**
	 * Returns the user data password array.
	 */
	public static byte[] getDataPasswArray () {
		if (dataPasswArray2 == null) {
			dataPasswArray2 = new byte[8];
			int index = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
			dataPasswArray2[index++] = 0;
		}
		return dataPasswArray2;
	}

	/**
	 * Returns this record as a byte array.
	 */
	public byte[] getBytes () throws Throwable {
		// v = {len, b2}
		MyVector v = new MyVector();
		int len = 0;
		String xml = getXML();
		byte[] b2 = MyDataStoreFile.getBytesFromString(xml);
		byte[] b1 = MyDataStoreFile.getBytesFromInt(b2.length);
		v.add(b1);
		len += b1.length;
		v.add(b2);
		len += b2.length;
		// v = {len, b1, b2}
		b1 = MyDataStoreFile.getBytesFromInt(len);
		v.add(0, b1);
		byte[] bfullrec = new byte[len + b1.length];
		int bfullrecIndex = 0;
		for (int i = 0; i < v.size(); i++) {
			byte[] b11 = (byte[]) v.get(i);
			System.arraycopy(b11, 0, bfullrec, bfullrecIndex, b11.length);
			bfullrecIndex = bfullrecIndex + b11.length;
		}
		MyUtil.encrypt(bfullrec, 4, -1, getDataPasswArray(), 0);
		return bfullrec;
	}

	/**
	 * Returns a record read from the given byte array.
	 */
	public static MyRegRecord getRecordFromBytes (byte[] bfullrec) throws Throwable {
		MyUtil.encrypt(bfullrec, 0, -1, getDataPasswArray(), 0);
		MyRegRecord record = new MyRegRecord("");
		int bfullrecIndex = 0;
		byte[] b1 = new byte[4];
		System.arraycopy(bfullrec, bfullrecIndex, b1, 0, b1.length);
		bfullrecIndex = bfullrecIndex + b1.length;
		int len = MyDataStoreFile.getIntFromBytes(b1);
		byte[] b2 = new byte[len];
		System.arraycopy(bfullrec, bfullrecIndex, b2, 0, b2.length);
		bfullrecIndex = bfullrecIndex + b2.length;
		String xml = MyDataStoreFile.getStringFromBytes(b2);
		record.importXML(xml);
		return record;
	}

	/**
	 * Returns the records read from the given byte array.
	 */
	public static MyVector getRecordsFromBytes (byte[] bAllRec) throws Throwable {
		MyVector recV = new MyVector();
		int bAllRecIndex = 0;
		while (bAllRecIndex + 4 <= bAllRec.length) {
			byte[] b1 = new byte[4];
			System.arraycopy(bAllRec, bAllRecIndex, b1, 0, b1.length);
			bAllRecIndex = bAllRecIndex + b1.length;
			int recLen = MyDataStoreFile.getIntFromBytes(b1);
			if (bAllRecIndex + recLen > bAllRec.length) break; // ignore incomplete records
			byte[] b2 = new byte[recLen];
			System.arraycopy(bAllRec, bAllRecIndex, b2, 0, b2.length);
			bAllRecIndex = bAllRecIndex + b2.length;
			MyRegRecord record = getRecordFromBytes(b2);
			if (!MyUtil.isEmpty(record.shareware)) {
				recV.add(record);
			}
		}
		return recV;
	}

	/**
	 * Returns a copy of this MyRegRecord.
	 */
	@Override
	public Object clone () {
		Object o = null;
		try {
			o = super.clone();
		}
		catch (CloneNotSupportedException e) {
			// ignore 
		}
		return o;
	}

	/**
	 * Copies the record values from the given record.
	 */
	public void valuesFrom (MyRegRecord record2) {
		// copy all values except the shareware name
		maxDate = record2.maxDate;
		lastDate = record2.lastDate;
		suspended = record2.suspended;
		days = record2.days;
		host1 = record2.host1;
		host2 = record2.host2;
		productNumber = record2.productNumber;
		userName = record2.userName;
		userEmail = record2.userEmail;
		startDays = record2.startDays;
		counter = record2.counter;
		maxProgramVersion = record2.maxProgramVersion;
		string1Str = record2.string1Str;
		string2Str = record2.string2Str;
		salesperson = record2.salesperson;
		expirationDate = record2.expirationDate;
		decreaseOnlyOneDay = record2.decreaseOnlyOneDay;
		needReregister = record2.needReregister;
	}

	@Override
	public String toString() {
		return shareware + "/" + productNumber;
	}

}
