package com.torvinia.dehu.download;

import com.torvinia.dehu.db.MyCon;
import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.db.MySysDataDbSQL;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.module.MyModulePrice;
import com.torvinia.dehu.module.MyModulePriceBuy;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHTMLParser;
import com.torvinia.dehu.util.MyHtmlElement;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;
import java.util.Locale;

/**
 * Instances are shared through siteV, so the state one caller sets (URL lists, imported modules
 * and prices, and the ids reassigned by the refresh methods) is seen by later lookups that return
 * the same instance.
 */
public class MyDownloadSite {
	/**
	 * Cache searched by siteName in getDownloadSiteForModuleCode; this class only appends to it,
	 * and a lookup returns the first entry whose name matches.
	 */
	public static MyVector siteV = new MyVector();

	/**
	 * Row id of this site's download record in the system database. At -1 loadModuleXML does
	 * nothing, only values above 0 enable the download refresh-date queries, and refreshModuleDb
	 * replaces it with the id returned by setDownload.
	 */
	public int download_id;
	/**
	 * Row id of the price record, used the same way by loadPriceXML, the price refresh-date
	 * queries and refreshPriceDb, which replaces it with the id returned by setPrice.
	 */
	public int price_id;
	public String siteName;
	/**
	 * Address of the start XML listing module feed URLs; while it is empty no start list is
	 * fetched and the module URL vectors stay as they are.
	 */
	public String startModuleUrl;
	/**
	 * Same role for price feeds; downloadPriceXML does nothing at all while this is empty.
	 */
	public String startPriceUrl;

	/**
	 * Feed URLs and their dates are kept as parallel vectors: the date at index i belongs to the
	 * URL at index i, which myInit, the import...Url methods and getStartUrlXMLStr all rely on.
	 */
	public MyVector moduleUrlV;
	public MyVector moduleUrlDateV;
	public MyVector priceUrlV;
	public MyVector priceUrlDateV;

	/**
	 * One Boolean per URL at the same index, true when that feed must be fetched again; each
	 * fill...RefreshValues call rebuilds it from scratch.
	 */
	public MyVector moduleUrlRefreshV;
	public MyVector priceUrlRefreshV;

	/**
	 * Modules and prices from the latest import; each import replaces the vector rather than
	 * appending to it, and the load methods read the database only while these are empty.
	 */
	public MyVector downloadedModuleV;
	public MyVector downloadedPriceV;

	/**
	 * Optional progress and cancel hook; every use in this class checks it for null first.
	 */
	public MyStopInterface stopInterface;

	/**
	 * Builds a site from its two start URLs; the URL vectors begin empty, so the first
	 * fill...RefreshValues call fetches the start lists.
	 */
	public MyDownloadSite(int download_id, int price_id, String siteName,
			String startModuleUrl, String startPriceUrl) {
		super();
		this.download_id = download_id;
		this.price_id = price_id;
		this.siteName = siteName;
		this.startModuleUrl = startModuleUrl;
		this.startPriceUrl = startPriceUrl;
		myInit();
	}

	/**
	 * Builds a site from ready URL lists; price_id keeps the int default 0, both start URLs stay
	 * null, and myInit adds a null date for each supplied URL.
	 */
	public MyDownloadSite(int download_id, String siteName,
			MyVector moduleUrlV, MyVector priceUrlV) {
		super();
		this.download_id = download_id;
		this.siteName = siteName;
		this.moduleUrlV = moduleUrlV;
		this.priceUrlV = priceUrlV;
		myInit();
	}

	/**
	 * Finds or creates the site serving a module code. The site name is the home-page name for
	 * codes passing isA1A2B1B2, for "MIN" and for empty codes; otherwise it is the download name
	 * stored for the code, or the code itself when none is stored. A cached site with that name is
	 * returned at once. Otherwise the home-page name yields the default site, and any other name
	 * leads to a downloads-table lookup with the new site cached; null is returned, and nothing
	 * cached, when no row exists.
	 */
	public static MyDownloadSite getDownloadSiteForModuleCode(String module_code)
			throws Throwable {
		String name = MyHomePageUtil.getMyWWWHomePage(false);
		// The empty branch keeps the home-page name.
		if (MyDbUtil.isA1A2B1B2(module_code) || "MIN".equals(module_code)
				|| MyUtil.isEmpty(module_code)) {
		} else {
			String name2 = AppUtil.sysDataDb
					.getDownloadNameByModuleCode(module_code);
			if (!MyUtil.isEmpty(name2)) {
				name = name2;
			} else {
				name = module_code;
			}
		}
		MyDownloadSite site;
		if (!MyUtil.isEmpty(name)) {
			// Linear search; the first site with an equal name is returned.
			for (int i = 0; i < siteV.size(); i++) {
				site = (MyDownloadSite) siteV.get(i);
				if (site.siteName.equals(name)) {
					return site;
				}
			}
		}
		// Taken when the resolved name equals the home-page name, whichever branch above produced
		// it.
		if (name.equals(MyHomePageUtil.getMyWWWHomePage(false))) {
			site = getDefSite();
			siteV.add(site);
		} else {
			// The downloads table is searched by module_code even when a different stored download
			// name was found above, and the new site is named after the code.
			name = module_code;
			MyDataStore ds = AppUtil.sysDataDb.getDownloads(-1, name);
			if (ds != null && ds.getRowCount() > 0) {
				// Only the first matching row is used.
				int download_id = ds.getIntegerValueAt(0, "id");
				int price_id = -1;
				String xmlStr = ds.getStringValueAt(0, "xml_url");
				// The stored xml_url is parsed into a map and its start_url attribute read, the
				// attribute that getStartUrlXMLStr writes on each module element.
				String startModuleUrl = (String) MyHTMLParser.importToMap(
						xmlStr).get("start_url");
				// With an empty start price URL and price_id -1, downloadPriceXML and loadPriceXML
				// both do nothing for this site, so it carries modules only.
				String startPriceUrl = "";
				site = new MyDownloadSite(download_id, price_id, name,
						startModuleUrl, startPriceUrl);
				siteV.add(site);
			} else {
				site = null;
			}
		}
		return site;
	}

	/**
	 * Makes every URL and date vector non-null and pads each date vector with nulls up to the
	 * length of its URL vector. For example, three module URLs and no dates give three null dates,
	 * and the padding loop does nothing when the dates are already as long or longer. The
	 * downloaded vectors are always reset, so a new site holds no modules or prices until an
	 * import.
	 */
	private void myInit() {
		if (this.moduleUrlV == null) {
			this.moduleUrlV = new MyVector();
		}
		if (this.moduleUrlDateV == null) {
			this.moduleUrlDateV = new MyVector();
		}
		for (int i = this.moduleUrlDateV.size(); i < this.moduleUrlV.size(); i++) {
			moduleUrlDateV.add(null);
		}
		if (this.priceUrlV == null) {
			this.priceUrlV = new MyVector();
		}
		if (this.priceUrlDateV == null) {
			this.priceUrlDateV = new MyVector();
		}
		for (int i = this.priceUrlDateV.size(); i < this.priceUrlV.size(); i++) {
			priceUrlDateV.add(null);
		}
		downloadedModuleV = new MyVector();
		downloadedPriceV = new MyVector();
	}

	/**
	 * Builds the site for the home-page name with start URLs of the form home + "/download" +
	 * suffix + "/module/" + prefix + "_files.xml" or "_prices.xml". For example, with
	 * isENDE_VERSION set and prefix P, the module list is home + "/download_de/module/" + P +
	 * "_files.xml". The version flags are tested in order and the first true one wins; with none
	 * set the suffix is empty and the default language is the prefix.
	 */
	private static MyDownloadSite getDefSite() throws Throwable {
		String name = MyHomePageUtil.getMyWWWHomePage(false);
		String myHomePage = MyHomePageUtil.getMyHomePage(false);
		String filePrefix = MyLanguageUtil.getDefLanguage();
		String dirSuffix = "";
		if (AppConstants.isENRU_VERSION) {
			dirSuffix = "_ru";
		} else if (AppConstants.isENDE_VERSION) {
			dirSuffix = "_de";
		} else if (AppConstants.isENSK_VERSION) {
			dirSuffix = "_sk";
		} else if (AppConstants.isDEHU_VERSION) {
			myHomePage = "http://www.wordtrainer.example";
			dirSuffix = "_dehu";
			filePrefix = "dehu";
		}
		String startModuleUrl = ( (	myHomePage
								+ "/download" 
								+ dirSuffix + "/module/" 
								+ filePrefix ) 
								+ "_files.xml" );
		String startPriceUrl = ( (	myHomePage 
								+ "/download" 
								+ dirSuffix + "/module/" 
								+ filePrefix ) 
								+ "_prices.xml" );
		// Both ids come from the database rows stored under the home-page name.
		int download_id = AppUtil.sysDataDb.getDownloadId(name);
		int price_id = AppUtil.sysDataDb.getPriceId(name);
		MyDownloadSite site = new MyDownloadSite(download_id, price_id, name,
				startModuleUrl, startPriceUrl);
		return site;
	}

	/**
	 * Prices are handled before modules, each as a download and then a load. The download imports
	 * fresh feeds and writes the database. The load acts only while nothing was imported and
	 * rebuilds the list from the stored rows, for example when the data was already refreshed
	 * today and the download skipped the fetch.
	 */
	public void loadModuleAndPrice() throws Throwable {
		downloadPriceXML();
		loadPriceXML();
		downloadModuleXML();
		loadModuleXML();
	}

	/**
	 * Returns the first imported module whose code equals moduleCode, or null for a null code or
	 * no match. It reads only downloadedModuleV, so it finds nothing before a load or download.
	 */
	public MyModule getModule(String moduleCode) {
		if (moduleCode != null) {
			for (int i = 0; i < downloadedModuleV.size(); i++) {
				MyModule module = (MyModule) downloadedModuleV.get(i);
				if (moduleCode.equals(module.moduleCode) == true) {
					return module;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Collects imported modules with the given shareware type in import order; an empty or null
	 * type gives an empty vector.
	 */
	public MyVector getModulesForShareware(String sharewareType) {
		MyVector v = new MyVector();
		if (MyUtil.isEmpty(sharewareType) == false) {
			for (int i = 0; i < downloadedModuleV.size(); i++) {
				MyModule module = (MyModule) downloadedModuleV.get(i);
				if (sharewareType.equals(module.sharewareType) == true) {
					v.add(module);
				}
			}
		}
		return v;
	}

	/**
	 * Unlike getModulesForShareware, this queries the stored download details of this site rather
	 * than the in-memory list and returns module_code strings; an empty type gives an empty vector
	 * without a query.
	 */
	public MyVector getModuleCodesForSharewareFromSysDataDb(String sharewareType)
			throws Throwable {
		MyVector v = new MyVector();
		if (MyUtil.isEmpty(sharewareType) == false) {
			MyDataStore ds = AppUtil.sysDataDb.getDownloadDetails(download_id,
					-1, sharewareType);
			if (ds != null && ds.getRowCount() > 0) {
				for (int i = 0; i < ds.getRowCount(); i++) {
					String module_code = ds.getStringValueAt(i, "module_code");
					v.add(module_code);
				}
			}
		}
		return v;
	}

	/**
	 * Returns the prices offered for a shareware type that have a valid buy, ordered in two
	 * passes: first prices tied to that type alone, then prices covering it among others. Since
	 * contains needs at least one element, size != 1 here means two or more types. For example,
	 * price A with types [X] and price B with [Y, X] give [A, B] for X, whatever their import
	 * order.
	 */
	public MyVector getPrices(String sharewareType) {
		MyVector priceV = new MyVector();
		for (int i = 0; i < downloadedPriceV.size(); i++) {
			MyModulePrice price = (MyModulePrice) downloadedPriceV.get(i);
			if (price.sharewareTypeV.size() == 1
					&& price.sharewareTypeV.contains(sharewareType)
					&& price.hasValidBuy() == true) {
				priceV.add(price);
			}
		}
		for (int i = 0; i < downloadedPriceV.size(); i++) {
			MyModulePrice price = (MyModulePrice) downloadedPriceV.get(i);
			if (price.sharewareTypeV.size() != 1
					&& price.sharewareTypeV.contains(sharewareType)
					&& price.hasValidBuy() == true) {
				priceV.add(price);
			}
		}
		return priceV;
	}

	/**
	 * True when at least two prices qualify under getPrices.
	 */
	public boolean hasMorePrices(String sharewareType) {
		MyVector priceV = getPrices(sharewareType);
		if (priceV.size() >= 2) {
			return true;
		} else {
			return false;
		}
	}

	// ------------------------------------------------------------ download

	private void downloadStartModuleUrl() throws Throwable {
		// --- clear vector ---
		moduleUrlV = new MyVector();
		// Both vectors are replaced together so URLs and dates stay aligned; with an empty start
		// URL they stay empty.
		moduleUrlDateV = new MyVector();
		// --- download start url ---
		if (MyUtil.isEmpty(startModuleUrl) == false) {
			// A null result is parsed as an empty document by importStartModuleUrl, leaving both
			// lists empty.
			String xmlStr = MyUtil.getHttpUrlData(startModuleUrl, "UTF-8",
					stopInterface);
			// --- import start url ---
			importStartModuleUrl(xmlStr, moduleUrlV, moduleUrlDateV);
		}
	}

	/**
	 * Appends, for each module start tag, its url attribute and its date; a date attribute that is
	 * empty or parses to null becomes today's date without time. Text and end tags are ignored.
	 * The method is static and writes into the vectors it is given, so it parses both the fetched
	 * start list and the copy stored in the database.
	 */
	private static void importStartModuleUrl(String xmlStr,
			MyVector moduleUrlV, MyVector moduleUrlDateV) throws Throwable {
		String s = xmlStr;
		if (xmlStr == null) {
			s = "";
		}
		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.parse(s);

		for (int i = 0; i < parser.elemV.size(); i++) {
			MyHtmlElement elem = parser.getElem(i);
			if (elem.isText) {
			} else if (elem.isStartTag) {
				if ("module".equals(elem.tagName)) {
					String url = elem.getAttributeValue("url");
					String dateStr = elem.getAttributeValue("date");
					Date date = null;
					if (MyUtil.isEmpty(dateStr) == false) {
						date = MyUtil.getInstallDateTime(dateStr);
					}
					// Because a missing date becomes the current day, a feed listed without a date
					// counts as changed once the day changes, since the stored copy carries the
					// earlier day.
					if (date == null) {
						date = new Date();
						date = MyUtil.getOnlyDate(date);
					}
					moduleUrlV.add(url);
					moduleUrlDateV.add(date);
				}
			} else if (elem.isEndTag) {
			}
		}
	}

	private void downloadStartPriceUrl() throws Throwable {
		// --- clear vector ---
		priceUrlV = new MyVector();
		// Both price vectors are replaced together to stay aligned; with an empty start URL they
		// stay empty.
		priceUrlDateV = new MyVector();
		// --- download start url ---
		if (MyUtil.isEmpty(startPriceUrl) == false) {
			// A null result yields empty lists, as for the module start list.
			String xmlStr = MyUtil.getHttpUrlData(startPriceUrl, "UTF-8",
					stopInterface);
			// --- import start url ---
			importStartPriceUrl(xmlStr, priceUrlV, priceUrlDateV);
		}
	}

	/**
	 * Reads the same format as importStartModuleUrl, including the module element name, which is
	 * also what getStartUrlXMLStr writes for the price list.
	 */
	private static void importStartPriceUrl(String xmlStr, MyVector priceUrlV,
			MyVector priceUrlDateV) throws Throwable {
		String s = xmlStr;
		if (xmlStr == null) {
			s = "";
		}
		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.parse(s);

		for (int i = 0; i < parser.elemV.size(); i++) {
			MyHtmlElement elem = parser.getElem(i);
			if (elem.isText) {
			} else if (elem.isStartTag) {
				if ("module".equals(elem.tagName)) {
					String url = elem.getAttributeValue("url");
					String dateStr = elem.getAttributeValue("date");
					Date date = null;
					if (MyUtil.isEmpty(dateStr) == false) {
						date = MyUtil.getInstallDateTime(dateStr);
					}
					if (date == null) {
						date = new Date();
						date = MyUtil.getOnlyDate(date);
					}
					priceUrlV.add(url);
					priceUrlDateV.add(date);
				}
			} else if (elem.isEndTag) {
			}
		}
	}

	/**
	 * Decides which module feeds to fetch and returns true if any must be. Every URL starts
	 * flagged. Unless forceRefresh is set, the start XML stored in this site's downloads row is
	 * parsed, and each stored URL still in the current list with an equal date clears its flag.
	 * For example, current [a on day 1, b on day 2] and stored [a on day 1, b on day 0] give flags
	 * [false, true] and a true result. An empty URL list gives false.
	 */
	@SuppressWarnings("unchecked")
	private boolean fillStartModuleUrlRefreshValues(boolean forceRefresh)
			throws Throwable {
		// --- needed download start url? ---
		if (MyUtil.isEmpty(startModuleUrl) == false
				&& moduleUrlV.size() == 0) {
			downloadStartModuleUrl();
		}
		moduleUrlRefreshV = new MyVector();
		for (int i = 0; i < moduleUrlV.size(); i++) {
			moduleUrlRefreshV.add(true);
		}
		if (forceRefresh == false) {
			// --- check xml_urls from db ---
			MyDataStore ds = AppUtil.sysDataDb.getDownloads(download_id,
					null);
			if (ds != null && ds.getRowCount() > 0) {
				String xmlStr = ds.getStringValueAt(0, "xml_url");
				MyVector oldModuleUrlV = new MyVector();
				MyVector oldModuleUrlDateV = new MyVector();
				importStartModuleUrl(xmlStr, oldModuleUrlV,
						oldModuleUrlDateV);
				for (int i = 0; i < oldModuleUrlV.size(); i++) {
					String oldUrl = (String) oldModuleUrlV.get(i);
					Date oldDate = (Date) oldModuleUrlDateV.get(i);
					if (oldDate == null) {
						// Missing dates on either side become the same fixed date, so two missing
						// dates count as equal.
						oldDate = MyUtil.getDate(2000, 1, 1);
					}
					// indexOf finds only the first occurrence, so if a URL appears twice only its
					// first flag can be cleared.
					int newIndex = moduleUrlV.indexOf(oldUrl);
					if (newIndex != -1) {
						Date newDate = (Date) moduleUrlDateV
								.get(newIndex);
						if (newDate == null) {
							newDate = MyUtil.getDate(2000, 1, 1);
						}
						if (oldDate.equals(newDate) == true) {
							// --- urls are the same ---
							moduleUrlRefreshV.set(newIndex, false);
						}
					}
				}
			}
		}
		// --- check any true ---
		boolean needRefresh = false;
		// Returns true as soon as one flag is still set.
		for (int i = 0; i < moduleUrlRefreshV.size(); i++) {
			if ((Boolean) moduleUrlRefreshV.get(i) == true) {
				needRefresh = true;
				break;
			}
		}
		return needRefresh;
	}

	/**
	 * Same decision for price feeds, compared against the stored price row of price_id.
	 */
	@SuppressWarnings("unchecked")
	private boolean fillStartPriceUrlRefreshValues(boolean forceRefresh)
			throws Throwable {
		// --- needed download start url ? ---
		if (MyUtil.isEmpty(startPriceUrl) == false
				&& priceUrlV.size() == 0) {
			downloadStartPriceUrl();
		}
		priceUrlRefreshV = new MyVector();
		for (int i = 0; i < priceUrlV.size(); i++) {
			priceUrlRefreshV.add(true);
		}
		if (forceRefresh == false) {
			// --- check xml_urls from db ---
			MyDataStore ds = AppUtil.sysDataDb.getPrices(price_id, null);
			if (ds != null && ds.getRowCount() > 0) {
				String xmlStr = ds.getStringValueAt(0, "xml_url");
				MyVector oldPriceUrlV = new MyVector();
				MyVector oldPriceUrlDateV = new MyVector();
				importStartPriceUrl(xmlStr, oldPriceUrlV, oldPriceUrlDateV);
				for (int i = 0; i < oldPriceUrlV.size(); i++) {
					String oldUrl = (String) oldPriceUrlV.get(i);
					Date oldDate = (Date) oldPriceUrlDateV.get(i);
					if (oldDate == null) {
						oldDate = MyUtil.getDate(2000, 1, 1);
					}
					int newIndex = priceUrlV.indexOf(oldUrl);
					if (newIndex != -1) {
						Date newDate = (Date) priceUrlDateV.get(newIndex);
						if (newDate == null) {
							newDate = MyUtil.getDate(2000, 1, 1);
						}
						if (oldDate.equals(newDate) == true) {
							// --- urls are the same ---
							priceUrlRefreshV.set(newIndex, false);
						}
					}
				}
			}
		}
		// --- check any true ---
		boolean needRefresh = false;
		for (int i = 0; i < priceUrlRefreshV.size(); i++) {
			if ((Boolean) priceUrlRefreshV.get(i) == true) {
				needRefresh = true;
				break;
			}
		}
		return needRefresh;
	}

	/**
	 * Serialises a URL list into the start-list format that the import...Url methods read back.
	 * Each URL is written with the given startUrl as start_url and with its date. A date that is
	 * missing, or lies beyond the end of urlDateV, becomes today's date without time. For example,
	 * one URL U with start S gives a source element holding one module element with url U,
	 * start_url S and that date.
	 */
	private static String getStartUrlXMLStr(MyVector urlV, MyVector urlDateV,
			String startUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("\n");
		sb.append("<source>");
		sb.append("\n");
		for (int i = 0; i < urlV.size(); i++) {
			String urlStr = (String) urlV.get(i);
			Date date = null;
			// Guards against a date vector shorter than the URL vector.
			if (urlDateV != null && urlDateV.size() - 1 >= i) {
				date = (Date) urlDateV.get(i);
			}
			if (date == null) {
				date = new Date();
				date = MyUtil.getOnlyDate(date);
			}
			String dateStr = MyUtil.getInstallDateTimeString(date);
			sb.append("<module url=\"" + urlStr + "\" start_url=\"" + startUrl
					+ "\" date=\"" + dateStr + "\" />");
			sb.append("\n");
		}
		sb.append("</source>");
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Null when price_id is not positive, without a query.
	 */
	public Date getPriceRefreshDate() throws Throwable {
		Date refresh_date = null;
		if (price_id > 0) {
			refresh_date = AppUtil.sysDataDb.getPriceRefreshDate(price_id);
		}
		return refresh_date;
	}

	public String getPriceRefreshPrgVersion() throws Throwable {
		String refresh_prgversion = null;
		if (price_id > 0) {
			refresh_prgversion = AppUtil.sysDataDb
					.getPriceRefreshPrgVersion(price_id);
		}
		return refresh_prgversion;
	}

	/**
	 * True only when the stored price refresh date is today and the stored program version equals
	 * "4.1.0", the version string this class compares against throughout. A different or null
	 * version forces a new download even on the same day.
	 */
	public boolean isTodayFreshedPrice() throws Throwable {
		boolean result = false;
		Date refresh_date = getPriceRefreshDate();
		if (MyUtil.isToday(refresh_date) == true) {
			String refresh_prgversion = getPriceRefreshPrgVersion();
			if ("4.1.0".equals(refresh_prgversion)) {
				result = true;
			}
		}
		return result;
	}

	public void downloadPriceXML() throws Throwable {
		downloadPriceXML(false);
	}

	/**
	 * Does nothing when startPriceUrl is empty or, without forceRefresh, when prices were
	 * refreshed today. Otherwise it fetches every flagged feed, joins the bodies and imports them
	 * when any text arrived. It always calls refreshPriceDb, which stores the new URL list and
	 * refresh date even if no feed was fetched.
	 */
	public void downloadPriceXML(boolean forceRefresh) throws Throwable {
		if (MyUtil.isEmpty(startPriceUrl) == false) {
			String xmlStr = "";
			if (forceRefresh == true || this.isTodayFreshedPrice() == false) {
				// --- downloading url ---
				fillStartPriceUrlRefreshValues(forceRefresh);
				// A second attempt at the start list in case the fill step left it empty.
				if (MyUtil.isEmpty(startPriceUrl) == false
						&& priceUrlV.size() == 0) {
					downloadStartPriceUrl();
				}
				// Stops at the shorter vector in case the URL and flag vectors differ in length.
				int end = Math.min(priceUrlV.size(), priceUrlRefreshV.size());
				for (int ii = 0; ii < end; ii++) {
					if ((Boolean) priceUrlRefreshV.get(ii) == true) {
						String urlStr = (String) priceUrlV.get(ii);
						String data = MyUtil.getHttpUrlData(urlStr, "UTF-8",
								stopInterface);
						// Null bodies are skipped, and each body is appended after a newline.
						if (data != null) {
							xmlStr += ("\n" + data);
						}
					}
				}
				// --- import url ---
				if (MyUtil.isEmpty(xmlStr) == false) {
					importPriceXML(xmlStr);
				}
				// --- refresh db ---
				refreshPriceDb(forceRefresh);
			}
		}
	}

	/**
	 * Rebuilds downloadedPriceV from the stored xml_content rows of price_id, but only while the
	 * list is empty and price_id is not -1. The rows are joined with blank lines and parsed in one
	 * import, and a stop request during the loop or before the import leaves the list empty.
	 */
	public void loadPriceXML() throws Throwable {
		if (downloadedPriceV.size() <= 0) {
			if (price_id != -1) {
				StringBuilder xmlSb = new StringBuilder(1000);
				MyDataStore ds = AppUtil.sysDataDb.getPriceDetails(price_id,
						false);
				if (ds != null && ds.getRowCount() > 0) {
					for (int i = 0; i < ds.getRowCount(); i++) {
						String xml_content = ds.getStringValueAt(i,
								"xml_content");
						if (MyUtil.isEmpty(xml_content) == false) {
							xmlSb.append(xml_content);
							xmlSb.append("\n\n");
						}
						if (stopInterface != null
								&& stopInterface.isStoppedProcess() == true) {
							return;
						}
					}
				}
				if (stopInterface == null
						|| stopInterface.isStoppedProcess() == false) {
					// --- import url ---
					importPriceXML(xmlSb.toString());
				}
			}
		}
	}

	/**
	 * 
	 * @param allow
	 *            xyz|abc
	 * @param notAllow
	 *            xyz|abc
	 * @param my
	 *            xyz OR xyz|abc
	 * @return true= it's o.k.
	 */
	public static boolean isOk(final String allow, final String notAllow,
			final String my) {
		// Values in all three strings are split on | and compared without regard to case. When my
		// is null, the result is true only if allow and notAllow are both null. Otherwise an allow
		// list decides alone and notAllow is ignored: the result is true when some allow token
		// equals some token of my, or, when allow contains |||, only when every allow token does.
		// Without an allow list, any notAllow token that matches a token of my gives false, and
		// with neither list the result is true.
		boolean result = true;
		if (my == null) {
			if (allow != null) {
				// --- be: allow=x, not=NULL
				// --- so: result = false
				result = false;
			}
			if (notAllow != null) {
				// --- be: not=x, allow=NULL
				// --- so: result = false
				result = false;
			}
		} else {
			// Tokenised once and reused by every branch below.
			MyVector myV = MyUtil.tokenize(my, "|", true);
			if (allow != null) {
				if (allow.indexOf("|||") != -1) {
					MyVector v = MyUtil.tokenize(allow, "|", true);
					for (int i = 0; i < v.size(); i++) {
						String allow1 = (String) v.get(i);
						boolean isOk = false;
						for (int j = 0; j < myV.size(); j++) {
							String my1 = (String) myV.get(j);
							if (allow1.equalsIgnoreCase(my1) == true) {
								// --- value is allowed ---
								isOk = true;
								break;
							}
						}
						// One unmatched allow token rejects at once.
						if (isOk == false) {
							return false;
						}
					}
				} else {
					MyVector v = MyUtil.tokenize(allow, "|", true);
					for (int i = 0; i < v.size(); i++) {
						String allow1 = (String) v.get(i);
						for (int j = 0; j < myV.size(); j++) {
							String my1 = (String) myV.get(j);
							if (allow1.equalsIgnoreCase(my1) == true) {
								// --- value is allowed, exit from loop ---
								return result;
							}
						}
					}
					// --- none of the values is allowed ---
					return false;
				}
			} else if (notAllow != null) {
				MyVector v = MyUtil.tokenize(notAllow, "|", true);
				for (int i = 0; i < v.size(); i++) {
					String notAllow1 = (String) v.get(i);
					for (int j = 0; j < myV.size(); j++) {
						String my1 = (String) myV.get(j);
						if (notAllow1.equalsIgnoreCase(my1) == true) {
							// --- value is not allowed ---
							return false;
						}
					}
				}
			} else {
				// --- all values are allowed ---
			}
		}
		return result;
	}

	/**
	 * 
	 * @param lang
	 * @param notLang
	 * @return true=if the main language is allowed
	 */
	public static boolean isLangOk(final String lang, final String notLang) {
		// Checks against the main language reported by MyLanguageUtil.
		String myLang = MyLanguageUtil.getMainLanguage();
		return isLangOk(lang, notLang, myLang);
	}

	/**
	 * Identical to isOk, with osLang as the current value.
	 */
	public static boolean isLangOk(final String lang, final String notLang,
			final String osLang) {
		return isOk(lang, notLang, osLang);
	}

	/**
	 * Uses the program's current language code, not the main language that isLangOk uses.
	 */
	public static boolean isPrgLangOk(String lang, String notLang) {
		String myLang = MyLanguageUtil.getCurLanguageCode();
		return isLangOk(lang, notLang, myLang);
	}

	/**
	 * Uses the locale language from MyLanguageUtil.
	 */
	public static boolean isHostLangOk(String lang, String notLang) {
		String myLang = MyLanguageUtil.getLocaleLanguage();
		return isOk(lang, notLang, myLang);
	}

	/**
	 * Compares against the string form of the default locale, such as en_US, so tokens must match
	 * that whole form.
	 */
	public static boolean isLocaleOk(String locale, String notLocale) {
		String myLocale = "" + Locale.getDefault();
		return isOk(locale, notLocale, myLocale);
	}

	/**
	 * Compares against the USEREMAIL property; if it comes back null while either list is given,
	 * isOk returns false.
	 */
	public static boolean isEmailOk(String email, String notEmail)
			throws Throwable {
		String myEmail = AppUtil.sysDataDb.getProperty("USEREMAIL");
		return isOk(email, notEmail, myEmail);
	}

	/**
	 * Compares against the country reported by MyUtil.getCountry.
	 */
	public static boolean isCountryOk(String country, String notCountry) {
		String myCountry = MyUtil.getCountry();
		return isOk(country, notCountry, myCountry);
	}

	/**
	 * getISO3Country throws when the default locale has no three-letter country code. The
	 * exception is swallowed and the result stays false, so even a deny-only list rejects in that
	 * case.
	 */
	public static boolean isCountry3Ok(String country, String notCountry) {
		boolean result = false;
		try {
			String myCountry3 = Locale.getDefault().getISO3Country();
			result = isOk(country, notCountry, myCountry3);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Joins the module codes of all databases from MyDbUtil.getDbs with |; for example, two
	 * databases with codes A and B give "A|B", and the lists are tested against that. With no
	 * databases the value is an empty string rather than null, so the null rule of isOk does not
	 * apply.
	 */
	public static boolean isModuleDownloadedOk(String module, String notModule)
			throws Throwable {
		String myModule = "";
		MyVector v = MyDbUtil.getDbs();
		for (int i = 0; i < v.size(); i++) {
			if (i != 0) {
				myModule += "|";
			}
			MyDb db = (MyDb) v.get(i);
			myModule += db.getModuleCode();
		}
		return isOk(module, notModule, myModule);
	}

	/**
	 * Like isModuleDownloadedOk, but only databases that are shareware modules registered for
	 * their shareware type add their codes.
	 */
	public static boolean isModuleRegisteredOk(String module,
			String notModule) throws Throwable {
		String myModule = "";
		MyVector v = MyDbUtil.getDbs();
		for (int i = 0; i < v.size(); i++) {
			MyDb db = (MyDb) v.get(i);
			if (db.isSharewareModule()
					&& MyRegUtil.myReg.isRegistered(db.getSharewareType())) {
				if (i != 0) {
					myModule += "|";
				}
				myModule += db.getModuleCode();
			}
		}
		return isOk(module, notModule, myModule);
	}

	/**
	 * Joins the shareware names of installed registration records that are registered, placing |
	 * only between names, so no registered record gives an empty string.
	 */
	public static boolean isSharewareRegisteredOk(String module,
			String notModule) throws Throwable {
		String mySWModule = "";
		MyVector v = MyRegUtil.getInstalledRecords();
		for (int i = 0; i < v.size(); i++) {
			MyRegRecord record = (MyRegRecord) v.get(i);
			if (MyRegUtil.myReg.isRegistered(record)) {
				if (!"".equals(mySWModule)) {
					mySWModule += "|";
				}
				mySWModule += record.shareware;
			}
		}
		return isOk(module, notModule, mySWModule);
	}

	/**
	 * Applies the deny list first, then the allow list, matching tokens without regard to case
	 * against the platform tests; all matches every platform and unknown tokens are ignored. Any
	 * deny token matching the current platform gives false, and an allow list that is present
	 * needs at least one matching token. For example, on Android notplatform iOS with platform all
	 * gives true, while notplatform all gives false whatever the allow list says. Both null gives
	 * true.
	 */
	public static boolean isPlatformOk(String platform, String notplatform) {
		boolean result = false;
		if (notplatform != null) {
			boolean isPlatformOk = true;
			MyVector v = MyUtil.tokenize(notplatform, "|", true);
			for (int i = 0; i < v.size(); i++) {
				String platform1 = (String) v.get(i);
				if ("all".equalsIgnoreCase(platform1)) {
					isPlatformOk = false;
				} else if ("PC".equalsIgnoreCase(platform1)) {
					if (AppUtil.isPC()) {
						isPlatformOk = false;
					}
				} else if ("Android".equalsIgnoreCase(platform1)) {
					if (AppUtil.isAndroid()) {
						isPlatformOk = false;
					}
				} else if ("iOS".equalsIgnoreCase(platform1)) {
					if (AppUtil.isIOS()) {
						isPlatformOk = false;
					}
				} else if ("Windows".equalsIgnoreCase(platform1)) {
					if (MyUtil.isWindowsPlatform()) {
						isPlatformOk = false;
					}
				} else if ("Linux".equalsIgnoreCase(platform1)) {
					if (MyUtil.isLinuxPlatform()) {
						isPlatformOk = false;
					}
				} else if ("UbuntuLinux".equalsIgnoreCase(platform1)) {
					if (MyUtil.isUbuntuLinuxPlatform()) {
						isPlatformOk = false;
					}
				} else if ("Mac".equalsIgnoreCase(platform1)) {
					if (MyUtil.isMacOSPlatform()) {
						isPlatformOk = false;
					}
				} else if ("BlackBerry".equalsIgnoreCase(platform1)) {
					if (MyUtil.isBlackBerryPlatform()) {
						isPlatformOk = false;
					}
				} else if ("Amazon".equalsIgnoreCase(platform1)) {
					if (MyUtil.isAmazonPlatform()) {
						isPlatformOk = false;
					}
				} else if ("GoogleAndroid".equalsIgnoreCase(platform1)) {
					if (AppUtil.isGoogleAndroidPlatform()) {
						isPlatformOk = false;
					}
				}
			}
			// result is still false here, so this returns false.
			if (isPlatformOk == false) {
				return result;
			}
		}
		if (platform != null) {
			boolean isPlatformOk = false;
			MyVector v = MyUtil.tokenize(platform, "|", true);
			for (int i = 0; i < v.size(); i++) {
				String platform1 = (String) v.get(i);
				if ("all".equalsIgnoreCase(platform1)) {
					isPlatformOk = true;
				} else if ("PC".equalsIgnoreCase(platform1)) {
					if (AppUtil.isPC()) {
						isPlatformOk = true;
					}
				} else if ("Android".equalsIgnoreCase(platform1)) {
					if (AppUtil.isAndroid()) {
						isPlatformOk = true;
					}
				} else if ("iOS".equalsIgnoreCase(platform1)) {
					if (AppUtil.isIOS()) {
						isPlatformOk = true;
					}
				} else if ("Windows".equalsIgnoreCase(platform1)) {
					if (MyUtil.isWindowsPlatform()) {
						isPlatformOk = true;
					}
				} else if ("Linux".equalsIgnoreCase(platform1)) {
					if (MyUtil.isLinuxPlatform()) {
						isPlatformOk = true;
					}
				} else if ("UbuntuLinux".equalsIgnoreCase(platform1)) {
					if (MyUtil.isUbuntuLinuxPlatform()) {
						isPlatformOk = true;
					}
				} else if ("Mac".equalsIgnoreCase(platform1)) {
					if (MyUtil.isMacOSPlatform()) {
						isPlatformOk = true;
					}
				} else if ("BlackBerry".equalsIgnoreCase(platform1)) {
					if (MyUtil.isBlackBerryPlatform()) {
						isPlatformOk = true;
					}
				} else if ("Amazon".equalsIgnoreCase(platform1)) {
					if (MyUtil.isAmazonPlatform()) {
						isPlatformOk = true;
					}
				} else if ("GoogleAndroid".equalsIgnoreCase(platform1)) {
					if (AppUtil.isGoogleAndroidPlatform()) {
						isPlatformOk = true;
					}
				}
			}
			if (isPlatformOk == false) {
				return result;
			}
		}
		// Reached only when neither list rejected.
		return true;
	}

	/**
	 * Parses price XML into a new downloadedPriceV by walking the flat element list with two
	 * pieces of state. lastElem is the latest start tag that passed its attribute filters, and
	 * price is the price element being built. A start tag whose attributes fail a filter clears
	 * lastElem and is skipped; an accepted price tag opens a new price, and an accepted buy tag
	 * adds a buy to the open price. Text under lastElem either applies a filter, where a failure
	 * drops the whole open price, or sets a price field, and a closing price tag stores the open
	 * price.
	 */
	private void importPriceXML(String xmlStr) throws Throwable {
		String s = xmlStr;
		if (xmlStr == null) {
			s = "";
		}

		// Replaced before parsing, so previous prices are discarded even when the new input yields
		// none.
		downloadedPriceV = new MyVector();
		// Read once and reused for every lang check.
		String osLang = MyLanguageUtil.getMainLanguage();

		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.parse(s);

		MyHtmlElement lastElem = null;
		MyModulePrice price = null;

		if (stopInterface != null) {
			// --- display hit ---
			stopInterface.displayMessage("importXML", "START", "",
					null);
		}
		for (int i = 0; i < parser.elemV.size(); i++) {
			MyHtmlElement elem = parser.getElem(i);
			if (elem.isText) {
				// Text outside an accepted start tag or outside a price is ignored, as is blank
				// text.
				if (lastElem != null && price != null) {
					if (MyUtil.isEmpty(elem.text) == true) {
						// --- do nothing ---
					} else {
						String value;
						if ("lang".equals(lastElem.tagName)) {
							// A failed filter sets price to null, so the rest of that price's text
							// is ignored and its closing tag stores nothing.
							if (isLangOk(elem.text, null, osLang) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notlang".equals(lastElem.tagName)) {
							if (isLangOk(null, elem.text, osLang) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("prglang".equals(lastElem.tagName)) {
							if (isPrgLangOk(elem.text, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notprglang".equals(lastElem.tagName)) {
							if (isPrgLangOk(null, elem.text) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("hostlang".equals(lastElem.tagName)) {
							if (isHostLangOk(elem.text, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("nothostlang".equals(lastElem.tagName)) {
							if (isHostLangOk(null, elem.text) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("locale".equals(lastElem.tagName)) {
							if (isLocaleOk(elem.text, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notlocale".equals(lastElem.tagName)) {
							if (isLocaleOk(null, elem.text) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("platform".equals(lastElem.tagName)) {
							value = elem.text;
							if (isPlatformOk(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notplatform".equals(lastElem.tagName)) {
							value = elem.text;
							if (isPlatformOk(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("minimumprogramversion".equals(lastElem.tagName)) {
							// The version checks apply only on their own platform and compare the
							// fixed string "4.1.0" with the text through MyUtil.compare; a
							// negative result rejects for minimum tags and a positive one for
							// maximum tags.
							if( AppUtil.isPC() ){
								if( MyUtil.compare( "4.1.0", elem.text ) < 0 ){
									price = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("minimumandroidprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isAndroid() ){
								if( MyUtil.compare( "4.1.0", elem.text ) < 0 ){
									price = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("minimumiosprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isIOS() ){
								if( MyUtil.compare( "4.1.0", elem.text ) < 0 ){
									price = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("maximumprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isPC() ){
								if( MyUtil.compare( "4.1.0", elem.text ) > 0 ){
									price = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("maximumandroidprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isAndroid() ){
								if( MyUtil.compare( "4.1.0", elem.text ) > 0 ){
									price = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("maximumiosprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isIOS() ){
								if( MyUtil.compare( "4.1.0", elem.text ) > 0 ){
									price = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("email".equals(lastElem.tagName)) {
							value = elem.text;
							if (isEmailOk(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notemail".equals(lastElem.tagName)) {
							value = elem.text;
							if (isEmailOk(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("country".equals(lastElem.tagName)) {
							value = elem.text;
							if (isCountryOk(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notcountry".equals(lastElem.tagName)) {
							value = elem.text;
							if (isCountryOk(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("country3".equals(lastElem.tagName)) {
							value = elem.text;
							if (isCountry3Ok(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notcountry3".equals(lastElem.tagName)) {
							value = elem.text;
							if (isCountry3Ok(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("moduledownloaded".equals(lastElem.tagName)) {
							value = elem.text;
							if (isModuleDownloadedOk(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notmoduledownloaded".equals(lastElem.tagName)) {
							value = elem.text;
							if (isModuleDownloadedOk(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("moduleregistered".equals(lastElem.tagName)) {
							value = elem.text;
							if (isModuleRegisteredOk(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notmoduleregistered".equals(lastElem.tagName)) {
							value = elem.text;
							if (isModuleRegisteredOk(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("sharewareregistered".equals(lastElem.tagName)) {
							value = elem.text;
							if (isSharewareRegisteredOk(value, null) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("notsharewareregistered".equals(lastElem.tagName)) {
							value = elem.text;
							if (isSharewareRegisteredOk(null, value) == false) {
								price = null;
								lastElem = null;
								continue;
							}
						} else if ("pricecode".equals(lastElem.tagName)) {
							// Field tags only set values, so a tag repeated inside one price
							// overwrites the earlier value.
							price.priceCode = elem.text;
						} else if ("title".equals(lastElem.tagName)) {
							price.title = elem.text;
						} else if ("sharewaretype".equals(lastElem.tagName)) {
							// Replaces the shareware type list that getPrices matches against.
							price.sharewareTypeV = MyUtil.tokenize(elem.text,
									"|", true);
						} else if ("productnumbertype".equals(lastElem.tagName)) {
							price.productNumberTypeV = MyUtil.tokenize(
									elem.text, "|", true);
						} else if ("htmldescription".equals(lastElem.tagName)) {
							price.priceDescription = elem.text;
						} else if ("webinfo".equals(lastElem.tagName)) {
							price.webInfo = elem.text;
						} else if ("smallimageurl".equals(lastElem.tagName)) {
							price.smallImageUrl = elem.text;
						} else if ("largeimageurl".equals(lastElem.tagName)) {
							price.largeImageUrl = elem.text;
						}
						// After CDATA text the current tag is cleared, so further text before the
						// next start tag is not applied to it.
						if ("cdata".equals(elem.tagName)) {
							lastElem = null;
						}
					}
				}
			} else if (elem.isStartTag) {
				// Each start tag becomes the current tag before its filters run; a failing filter
				// clears it, and continue skips the rest, including the creation of a price or
				// buy.
				lastElem = elem;
				String value;
				String notValue;

				// An attribute pair is tested only when at least one of the two is non-empty; each
				// pair below follows the same pattern.
				value = lastElem.getAttributeValue("lang");
				notValue = lastElem.getAttributeValue("notLang");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isLangOk(value, notValue, osLang) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("prglang");
				notValue = lastElem.getAttributeValue("notprglang");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isPrgLangOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("hostlang");
				notValue = lastElem.getAttributeValue("nothostlang");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isHostLangOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}

				value = lastElem.getAttributeValue("locale");
				notValue = lastElem.getAttributeValue("notlocale");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isLocaleOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}

				value = lastElem.getAttributeValue("platform");
				notValue = lastElem.getAttributeValue("notPlatform");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isPlatformOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}

				// Single version attributes are tested only when present and only on the matching
				// platform, with the same comparison rules as the element filters.
				value = lastElem.getAttributeValue("minimumprogramversion");
				if (MyUtil.isEmpty(value) == false && AppUtil.isPC()) {
					if( MyUtil.compare( "4.1.0", value ) < 0 ){
						lastElem = null;
						continue;
					}
				}
				value = lastElem.getAttributeValue("minimumandroidprogramversion");
				if (MyUtil.isEmpty(value) == false && AppUtil.isAndroid()) {
					if( MyUtil.compare( "4.1.0", value ) < 0 ){
						lastElem = null;
						continue;
					}
				}
				value = lastElem.getAttributeValue("minimumiosprogramversion");
				if (MyUtil.isEmpty(value) == false && AppUtil.isIOS()) {
					if( MyUtil.compare( "4.1.0", value ) < 0 ){
						lastElem = null;
						continue;
					}
				}

				value = lastElem.getAttributeValue("maximumprogramversion");
				if (MyUtil.isEmpty(value) == false && AppUtil.isPC()) {
					if( MyUtil.compare( "4.1.0", value ) > 0 ){
						lastElem = null;
						continue;
					}
				}
				value = lastElem.getAttributeValue("maximumandroidprogramversion");
				if (MyUtil.isEmpty(value) == false && AppUtil.isAndroid()) {
					if( MyUtil.compare( "4.1.0", value ) > 0 ){
						lastElem = null;
						continue;
					}
				}
				value = lastElem.getAttributeValue("maximumiosprogramversion");
				if (MyUtil.isEmpty(value) == false && AppUtil.isIOS()) {
					if( MyUtil.compare( "4.1.0", value ) > 0 ){
						lastElem = null;
						continue;
					}
				}

				value = lastElem.getAttributeValue("email");
				notValue = lastElem.getAttributeValue("notemail");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isEmailOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("country");
				notValue = lastElem.getAttributeValue("notcountry");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isCountryOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("country3");
				notValue = lastElem.getAttributeValue("notcountry3");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isCountry3Ok(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("moduledownloaded");
				notValue = lastElem.getAttributeValue("notmoduledownloaded");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isModuleDownloadedOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("moduleregistered");
				notValue = lastElem.getAttributeValue("notmoduleregistered");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isModuleRegisteredOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				value = lastElem.getAttributeValue("sharewareregistered");
				notValue = lastElem.getAttributeValue("notsharewareregistered");
				if ((MyUtil.isEmpty(value) == true && MyUtil.isEmpty(notValue) == true)
						|| isSharewareRegisteredOk(value, notValue) == true) {
				} else {
					lastElem = null;
					continue;
				}
				// A new price start tag replaces any price still open without storing it.
				if (elem.tagName.equals("price") == true) {
					// --- new price
					price = new MyModulePrice();
				} else if ("buy".equals(lastElem.tagName) && price != null) {
					// --- new buy
					MyModulePriceBuy buy = new MyModulePriceBuy( price );
					// Each buy attribute is copied only when non-empty, so unset ones keep the
					// defaults of MyModulePriceBuy.
					String priceStr = lastElem.getAttributeValue("price");
					if (MyUtil.isEmpty(priceStr) == false) {
						buy.price = MyUtil.stringToFloat(priceStr);
					}
					String oldPriceStr = lastElem.getAttributeValue("oldPrice");
					if (MyUtil.isEmpty(oldPriceStr) == false) {
						buy.oldPrice = MyUtil.stringToFloat(oldPriceStr);
					}
					String currency = lastElem.getAttributeValue("currency");
					if (MyUtil.isEmpty(currency) == false) {
						buy.currency = currency;
					}
					String buyType = lastElem.getAttributeValue("buyType");
					if (MyUtil.isEmpty(buyType) == false) {
						buy.buyType = buyType;
					}
					String fromDate = lastElem.getAttributeValue("fromDate");
					if (MyUtil.isEmpty(fromDate) == false) {
						buy.fromDate = MyUtil.getInstallDate(fromDate);
					}
					String toDate = lastElem.getAttributeValue("toDate");
					if (MyUtil.isEmpty(toDate) == false) {
						buy.toDate = MyUtil.getInstallDate(toDate);
					}
					String isDiscount = lastElem.getAttributeValue("isDiscount");
					if (MyUtil.isEmpty(isDiscount) == false) {
						buy.isDiscount = MyUtil.stringToBoolean(isDiscount);
					}
					String plusText = lastElem.getAttributeValue("plusText");
					if (MyUtil.isEmpty(plusText) == false) {
						buy.plusText = plusText;
					}
					String buyMainText = lastElem
							.getAttributeValue("buyMainText");
					if (MyUtil.isEmpty(buyMainText) == false) {
						buy.buyMainText = buyMainText;
					}
					String buySubText = lastElem
							.getAttributeValue("buySubText");
					if (MyUtil.isEmpty(buySubText) == false) {
						buy.buySubText = buySubText;
					}
					String buyPricePlusText = lastElem
							.getAttributeValue("buyPricePlusText");
					if (MyUtil.isEmpty(buyPricePlusText) == false) {
						buy.buyPricePlusText = buyPricePlusText;
					}
					String fromPlatform = lastElem
							.getAttributeValue("fromPlatform");
					if (MyUtil.isEmpty(fromPlatform) == false) {
						buy.fromPlatform = fromPlatform;
					}
					String buyStr = lastElem.getAttributeValue("buy");
					if (MyUtil.isEmpty(buyStr) == false) {
						buy.buy = buyStr;
					}
					String plusVATStr = lastElem.getAttributeValue("plusVAT");
					if (MyUtil.isEmpty(plusVATStr) == false) {
						buy.plusVAT = MyUtil.stringToBoolean(plusVATStr);
					}

					// --- add the buy only if the program version fits ---
					String minimumprogramversion = lastElem.getAttributeValue("minimumprogramversion");
					// The buy is added only if each minimum version attribute is empty, belongs to
					// another platform, or compares to 0 or more against "4.1.0" through
					// MyUtil.compare.
					if (MyUtil.isEmpty(minimumprogramversion) == true || AppUtil.isPC() == false
							|| MyUtil.compare( "4.1.0", minimumprogramversion ) >= 0) {
						String minimumandroidprogramversion = lastElem.getAttributeValue("minimumandroidprogramversion");
						if (MyUtil.isEmpty(minimumandroidprogramversion) == true || AppUtil.isAndroid() == false
								|| MyUtil.compare( "4.1.0", minimumandroidprogramversion ) >= 0) {
							String minimumiosprogramversion = lastElem.getAttributeValue("minimumiosprogramversion");
							if (MyUtil.isEmpty(minimumiosprogramversion) == true || AppUtil.isIOS() == false
									|| MyUtil.compare( "4.1.0", minimumiosprogramversion ) >= 0) {
								price.buyV.add( buy );
							}
						}
					}
				}
			} else if (elem.isEndTag) {
				// Prices dropped by a filter are null here and are not stored. A stop request
				// returns after storing the current price, which skips the END message and leaves
				// the list partial.
				if (elem.tagName.equals("price") == true && price != null) {
					downloadedPriceV.add(price);
					if (stopInterface != null
							&& stopInterface.isStoppedProcess() == true) {
						return;
					}
					price = null;
				}
				// Any end tag clears the current tag, so text after it is not applied.
				lastElem = null;
			}
		}
		if (stopInterface != null) {
			// --- display hit ---
			stopInterface.displayMessage("importXML", "END", "",
					null);
		}
	}

	/**
	 * Writes this site's price list under the MyCon.syncVar lock. It records the start-list XML
	 * and refresh time with setPrice and deletes all stored details when forced. It then saves
	 * each imported price, keyed by price code, together with image bytes fetched from its image
	 * URLs. Details of prices that no longer appear are kept unless the run is forced, and any
	 * Throwable rolls back.
	 */
	public void refreshPriceDb(boolean forceRefresh) {
		synchronized (MyCon.syncVar) {
			// --- database & deleting ---
			MySysDataDbSQL sysDataDb = AppUtil.sysDataDb;
			MyModulePrice price = null;
			try {
				long lastDisplayMessage = 0;
				// A transaction is opened only when there is something to write or a forced
				// delete; a failure to begin is ignored.
				if (downloadedPriceV.size() > 0 || forceRefresh == true) {
					try {
						// --- begin transaction ---
						sysDataDb.beginTransaction();
					} catch (Throwable e) {
					}
				}
				String startUrlXML = getStartUrlXMLStr(priceUrlV, priceUrlDateV,
						this.startPriceUrl);
				Date refresh_date = new Date();
				// The id returned here replaces price_id, so later calls use the stored row's id.
				this.price_id = sysDataDb.setPrice(this.price_id, siteName,
						startUrlXML, refresh_date);
				// Forced runs delete every detail before the loop rewrites them, so prices absent
				// from the feed disappear.
				if (forceRefresh) {
					// --- delete all ---
					sysDataDb.deletePriceDetails(this.price_id);
				}

				for (int i = 0; i < downloadedPriceV.size(); i++) {
					price = (MyModulePrice) downloadedPriceV.get(i);
					boolean lehet = true;
					// --- save db ---
					int price_detail_id = sysDataDb.getPriceDetailId(
							this.price_id, price.priceCode);

					if (lehet == true) {
						if (stopInterface != null) {
							// --- display hit ---
							if (stopInterface.isStoppedProcess() == true) {
								// A stop request rolls back what this run wrote and returns
								// without a commit.
								sysDataDb.rollbackTransaction();
								return;
							}
							long current = System.currentTimeMillis();
							// Progress is shown at most about every 500 ms, and the first price is
							// always shown because lastDisplayMessage starts at 0.
							if (current - lastDisplayMessage > 500) {
								lastDisplayMessage = current;
								stopInterface
										.displayMessage("refreshDb",
												price.title, "",
												null);
							}
						}
						// The stored xml_content is what loadPriceXML later passes back to
						// importPriceXML.
						String xml_content = price.getXML();
						byte[] small_image = null;
						// Images are fetched inside the lock and the open transaction, before the
						// row is written.
						if( MyUtil.isEmpty(price.smallImageUrl) == false ){
							small_image = MyUtil.getHttpUrlFile( price.smallImageUrl );
						}
						byte[] large_image = null;
						if( MyUtil.isEmpty(price.largeImageUrl) == false ){
							large_image = MyUtil.getHttpUrlFile( price.largeImageUrl );
						}
						Date refresh_date1 = new Date();
						String shareware_types = price.getSharewareTypes();
						sysDataDb.setPriceDetail(this.price_id,
								price_detail_id, price.priceCode,
								shareware_types, xml_content,
								price.smallImageUrl, price.largeImageUrl,
								small_image, large_image, refresh_date1 );
					}
				}
				// Commits under the same condition that opened the transaction.
				if (downloadedPriceV.size() > 0 || forceRefresh == true) {
					// --- commit transaction ---
					sysDataDb.commitTransaction();
				}
			} catch (Throwable e) {
				// --- rollback transaction ---
				sysDataDb.rollbackTransaction();
				// Reports the title of the price in progress, or an empty string when the failure
				// came before the loop.
				MyUtil.msgError(price != null ? "" + price.title : "", e);
			}
		}
	}

	/**
	 * Null when download_id is not positive, without a query.
	 */
	public Date getDownloadRefreshDate() throws Throwable {
		Date refresh_date = null;
		if (download_id > 0) {
			refresh_date = AppUtil.sysDataDb
					.getDownloadRefreshDate(download_id);
		}
		return refresh_date;
	}

	public String getDownloadRefreshPrgVersion() throws Throwable {
		String refresh_prgversion = null;
		if (download_id > 0) {
			refresh_prgversion = AppUtil.sysDataDb
					.getDownloadRefreshPrgVersion(download_id);
		}
		return refresh_prgversion;
	}

	/**
	 * Same rule as isTodayFreshedPrice, applied to the download row.
	 */
	public boolean isTodayFreshedModule() throws Throwable {
		boolean result = false;
		Date refresh_date = getDownloadRefreshDate();
		if (MyUtil.isToday(refresh_date) == true) {
			String refresh_prgversion = getDownloadRefreshPrgVersion();
			if ("4.1.0".equals(refresh_prgversion)) {
				result = true;
			}
		}
		return result;
	}

	public void downloadModuleXML() throws Throwable {
		downloadModuleXML(false);
	}

	/**
	 * Like downloadPriceXML(boolean), but with no check on startModuleUrl. When forced or not yet
	 * fresh today, it fills the refresh flags, fetches the flagged module feeds and imports them
	 * if any text arrived. It always calls refreshModuleDb.
	 */
	public void downloadModuleXML(boolean forceRefresh) throws Throwable {
		String xmlStr = "";
		if (forceRefresh == true || this.isTodayFreshedModule() == false) {
			// --- downloading urls ---
			fillStartModuleUrlRefreshValues(forceRefresh);
			if (MyUtil.isEmpty(startModuleUrl) == false
					&& moduleUrlV.size() == 0) {
				downloadStartModuleUrl();
			}
			// Stops at the shorter of the URL and flag vectors.
			int end = Math.min(moduleUrlV.size(), moduleUrlRefreshV.size());
			for (int ii = 0; ii < end; ii++) {
				if ((Boolean) moduleUrlRefreshV.get(ii) == true) {
					String urlStr = (String) moduleUrlV.get(ii);
					String data = MyUtil.getHttpUrlData(urlStr, "UTF-8",
							stopInterface);
					if (data != null) {
						xmlStr += ("\n" + data);
					}
				}
			}
			// --- import urls ---
			if (MyUtil.isEmpty(xmlStr) == false) {
				importModuleXML(xmlStr);
			}
			refreshModuleDb(forceRefresh);
		}
	}

	/**
	 * Rebuilds downloadedModuleV from the stored xml_content rows of download_id while the list is
	 * empty and the id is not -1. The rows are joined with blank lines, and a stop request leaves
	 * the list empty.
	 */
	public void loadModuleXML() throws Throwable {
		if (downloadedModuleV.size() <= 0) {
			if (download_id != -1) {
				StringBuilder xmlSb = new StringBuilder(1000);
				MyDataStore ds = AppUtil.sysDataDb.getDownloadDetails(
						download_id, -10, null);
				if (ds != null && ds.getRowCount() > 0) {
					for (int i = 0; i < ds.getRowCount(); i++) {
						String xml_content = ds.getStringValueAt(i,
								"xml_content");
						if (MyUtil.isEmpty(xml_content) == false) {
							xmlSb.append(xml_content);
							xmlSb.append("\n\n");
						}
						if (stopInterface != null
								&& stopInterface.isStoppedProcess() == true) {
							return;
						}
					}
				}
				if (stopInterface == null
						|| stopInterface.isStoppedProcess() == false) {
					// --- import urls ---
					importModuleXML(xmlSb.toString());
				}
			}
		}
	}

	/**
	 * Parses module XML into a new downloadedModuleV. Unlike importPriceXML, start tags are not
	 * filtered: every start tag becomes lastElem, and a module start tag opens a new module. Lang
	 * and platform attributes are checked when text arrives, and a failure there skips only that
	 * text. Platform elements and version minimums can drop the whole module, other tags set
	 * module fields, and a closing module tag stores the open module.
	 */
	private void importModuleXML(String xmlStr) throws Throwable {
		String s = xmlStr;
		if (xmlStr == null) {
			s = "";
		}

		// Replaced first, so old modules are gone even if the input yields none.
		downloadedModuleV = new MyVector();
		String osLang = MyLanguageUtil.getMainLanguage();

		MyHTMLParser parser = new MyHTMLParser();
		parser.isDecodeHtml = true;
		parser.parse(s);

		MyHtmlElement lastElem = null;
		MyModule module = null;

		if (stopInterface != null) {
			// --- display hit ---
			stopInterface.displayMessage("importXML", "START", "",
					null);
		}
		for (int i = 0; i < parser.elemV.size(); i++) {
			MyHtmlElement elem = parser.getElem(i);
			if (elem.isText) {
				if (lastElem != null && module != null) {
					if (MyUtil.isEmpty(elem.text) == true) {
						// --- do nothing ---
					} else {
						boolean isLangHu = false;
						String lang = lastElem.getAttributeValue("lang");
						String notLang = lastElem.getAttributeValue("notLang");
						// A failing lang or notLang attribute skips only this text and leaves the
						// module and the current tag in place.
						if (isLangOk(lang, notLang, osLang) == true) {
							// Text tagged with the default language goes to the AltHu fields below
							// instead of the main ones; for example, title text with that lang
							// fills moduleNameAltHu.
							if (lang != null
									&& lang.equals(MyLanguageUtil.getDefLanguage())) {
								isLangHu = true;
							}
						} else {
							continue;
						}
						String platform = lastElem.getAttributeValue("platform");
						String notPlatform = lastElem.getAttributeValue("notPlatform");
						if (isPlatformOk(platform, notPlatform) == true) {
						} else {
							continue;
						}
						// A platform element whose text rejects this platform drops the whole open
						// module, so its closing tag stores nothing.
						if ("platform".equals(lastElem.tagName)){
							if (isPlatformOk(elem.text, null) == false) {
								module = null;
								lastElem = null;
								continue;
							}
						} else if ("notplatform".equals(lastElem.tagName)){
							notPlatform = elem.text;
							if (isPlatformOk(null, notPlatform) == false) {
								module = null;
								lastElem = null;
								continue;
							}
						} else if ("modulecode".equals(lastElem.tagName)) {
							module.moduleCode = elem.text;
						} else if ("shortname".equals(lastElem.tagName)) {
							module.moduleCode = elem.text;
						} else if ("moduleshortname".equals(lastElem.tagName)) {
							if (isLangHu) {
								module.moduleShortNameAltHu = elem.text;
							} else {
								module.moduleShortName = elem.text;
							}
						} else if ("title".equals(lastElem.tagName)) {
							if (isLangHu) {
								module.moduleNameAltHu = elem.text;
							} else {
								module.moduleName = elem.text;
							}
						} else if ("type".equals(lastElem.tagName)) {
							module.setDbXMLtype(elem.text);
						} else if ("version".equals(lastElem.tagName)) {
							module.moduleVersion = elem.text;
						} else if ("htmldescription".equals(lastElem.tagName)) {
							if (isLangHu) {
								module.moduleDescriptionAltHu = elem.text;
							} else {
								module.moduleDescription = elem.text;
							}
						} else if ("language".equals(lastElem.tagName)) {
							module.lang = elem.text;
						} else if ("downloadurl".equals(lastElem.tagName)) {
							module.downloadUrl = elem.text;
						} else if ("downloadsize".equals(lastElem.tagName)) {
							module.downloadSize = elem.text;
						} else if ("filedate".equals(lastElem.tagName)) {
							module.fileDate = MyUtil
									.covertStringToInstallDate(elem.text);
						} else if ("smallimageurl".equals(lastElem.tagName)) {
							module.smallImageUrl = elem.text;
						} else if ("largeimageurl".equals(lastElem.tagName)) {
							module.largeImageUrl = elem.text;
						} else if ("filesize".equals(lastElem.tagName)) {
							module.fileSize = elem.text;
						} else if ("minimumprogramversion".equals(lastElem.tagName)) {
							// The minimum version is stored on the module first, then the module
							// is dropped if MyUtil.compare of "4.1.0" with it is negative; other
							// platforms neither store nor check the tag.
							if( AppUtil.isPC() ){
								module.minimumProgramVersion = elem.text;
								if( MyUtil.compare( "4.1.0", elem.text ) < 0 ){
									module = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("minimumandroidprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isAndroid() ){
								module.minimumAndroidProgramVersion = elem.text;
								if( MyUtil.compare( "4.1.0", elem.text ) < 0 ){
									module = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("minimumiosprogramversion".equals(lastElem.tagName)) {
							if( AppUtil.isIOS() ){
								module.minimumIOSProgramVersion = elem.text;
								if( MyUtil.compare( "4.1.0", elem.text ) < 0 ){
									module = null;
									lastElem = null;
									continue;
								}
							}
						} else if ("recommended".equals(lastElem.tagName)) {
							// Numeric tags are parsed with stringToInt and narrowed to short.
							module.recommendedLevel = (short) MyUtil
									.stringToInt(elem.text);
						} else if ("downloadorder".equals(lastElem.tagName)) {
							module.downloadOrder = (short) MyUtil
									.stringToInt(elem.text);
						} else if ("isfree".equals(lastElem.tagName)) {
							module.isFree = MyUtil.stringToBoolean(elem.text);
						} else if ("sharewaretype".equals(lastElem.tagName)) {
							module.sharewareType = elem.text;
						} else if ("sharewarename".equals(lastElem.tagName)) {
							module.sharewareName = elem.text;
						} else if ("trialdays".equals(lastElem.tagName)) {
							module.trialDays = (short) MyUtil
									.stringToInt(elem.text);
						} else if ("trialdaysnewprgversion".equals(lastElem.tagName)) {
							module.trialDaysNewPrgVersion = (short) MyUtil
									.stringToInt(elem.text);
						} else if ("iswithstrong".equals(lastElem.tagName)) {
							module.isWithStrong = MyUtil
									.stringToBoolean(elem.text);
						} else if ("valid".equals(lastElem.tagName)) {
							// no valid parameter at module
						} else if ("topic".equals(lastElem.tagName)) {
							module.topic = elem.text;
						} else if ("author".equals(lastElem.tagName)) {
							module.author = elem.text;
						} else if ("publisher".equals(lastElem.tagName)) {
							module.publisher = elem.text;
						} else if ("christiangroup".equals(lastElem.tagName)) {
							module.christiangroup = elem.text;
						} else if ("moduledate".equals(lastElem.tagName)) {
							module.moduleDate = MyUtil
									.getInstallDateTime(elem.text);
						}
						// After CDATA text the current tag is cleared, so later text is not
						// applied to it.
						if ("cdata".equals(elem.tagName)) {
							lastElem = null;
						}
					}
				}
			} else if (elem.isStartTag) {
				lastElem = elem;
				// A new module start tag replaces any module still open without storing it; the
				// empty code is filled later from modulecode or shortname text.
				if (elem.tagName.equals("module") == true) {
					// --- new module
					module = new MyModule("");
				}
			} else if (elem.isEndTag) {
				// Dropped modules are null here. A stop request returns after storing this one,
				// without the END message.
				if (elem.tagName.equals("module") == true && module != null) {
					downloadedModuleV.add(module);
					if (stopInterface != null
							&& stopInterface.isStoppedProcess() == true) {
						return;
					}
					module = null;
				}
				lastElem = null;
			}
		}
		if (stopInterface != null) {
			// --- display hit ---
			stopInterface.displayMessage("importXML", "END", "",
					null);
		}
	}

	/**
	 * Writes this site's module list under the MyCon.syncVar lock. setDownload first records the
	 * start-list XML and refresh time, and its returned id replaces download_id; this happens
	 * before the transaction opens. When modules exist or the run is forced, each module with a
	 * name is saved under its code unless its stored moduleDate is unchanged. Each module with an
	 * empty name has its stored row deleted, and forced runs then delete stored rows whose code no
	 * longer appears.
	 */
	public void refreshModuleDb(boolean forceRefresh) {
		synchronized (MyCon.syncVar) {
			// --- database & deleting ---
			MySysDataDbSQL sysDataDb = AppUtil.sysDataDb;
			MyModule module = null;
			try {
				String startUrlXML = getStartUrlXMLStr(moduleUrlV,
						moduleUrlDateV, this.startModuleUrl);
				Date refresh_date = new Date();
				this.download_id = sysDataDb.setDownload(this.download_id,
						siteName, startUrlXML, refresh_date);
				// Without modules and without force, nothing but the setDownload call above is
				// written.
				if (downloadedModuleV.size() > 0 || forceRefresh == true) {
					try {
						// --- begin transaction ---
						sysDataDb.beginTransaction();
					} catch (Throwable e) {
					}
					long lastDisplayMessage = 0;
					for (int i = 0; i < downloadedModuleV.size(); i++) {
						module = (MyModule) downloadedModuleV.get(i);
						int dowload_detail_id = sysDataDb.getDownloadDetailId(
								this.download_id, module.moduleCode);
						if (MyUtil.isEmpty(module.moduleName) == false) {
							// --- not delete ---
							boolean lehet = true;
							// For example, an existing row whose stored module date equals the
							// imported moduleDate is skipped unless forced, while a module without
							// a date is always rewritten.
							if (dowload_detail_id > 0 && forceRefresh == false
									&& module.moduleDate != null) {
								Date oldDate = sysDataDb
										.getDownloadDetailModuleDate(dowload_detail_id);
								if (oldDate != null
										&& oldDate.equals(module.moduleDate) == true) {
									lehet = false;
								}
							}
							// --- setDownloadDetail ---
							if (lehet == true) {
								if (stopInterface != null) {
									// --- display hit ---
									if (stopInterface.isStoppedProcess() == true) {
										// A stop request rolls back this run's detail changes and
										// returns without a commit.
										sysDataDb.rollbackTransaction();
										return;
									}
									long current = System.currentTimeMillis();
									// Progress is shown at most about every 500 ms, starting with
									// the first saved module.
									if (current - lastDisplayMessage > 500) {
										lastDisplayMessage = current;
										stopInterface.displayMessage(
												"refreshDb",
												module.moduleCode, "",
												null);
									}
								}
								// The detail id is the one from getDownloadDetailId, which this
								// method treats as an existing row only when it is positive.
								sysDataDb.setDownloadDetail(this.download_id,
										dowload_detail_id, module);
							}
						} else {
							// --- remove ---
							if (dowload_detail_id > 0) {
								sysDataDb.deleteDownloadDetail(
										this.download_id, dowload_detail_id);
							}
						}
					}
					// For example, stored rows A, B and C with imported modules A and B lead to C
					// being deleted in a forced run.
					if (forceRefresh == true) {
						MyDataStore ds = sysDataDb.getDownloadDetails(
								this.download_id, -1, null);
						if (ds != null && ds.getRowCount() > 0) {
							for (int ii = 0; ii < ds.getRowCount(); ii++) {
								String module_code = ds.getStringValueAt(ii,
										"module_code");
								boolean volt = false;
								for (int i = 0; i < downloadedModuleV.size(); i++) {
									module = (MyModule) downloadedModuleV.get(i);
									if (module.moduleCode != null
											&& module.moduleCode
													.equals(module_code) == true) {
										volt = true;
										break;
									}
								}
								if (volt == false) {
									int dowload_detail_id = ds
											.getIntegerValueAt(ii, "id");
									sysDataDb.deleteDownloadDetail(
											this.download_id, dowload_detail_id);
								}
							}
						}
					}
					// --- commit transaction ---
					sysDataDb.commitTransaction();
				}
			} catch (Throwable e) {
				// --- rollback transaction ---
				sysDataDb.rollbackTransaction();
				// Reports the code of the module in progress, or an empty string when the failure
				// came before any module was taken.
				MyUtil.msgError(module != null ? "" + module.moduleCode : "", e);
			}
		}
	}

}
