/*
 * Talks to a registration web service over HTTP GET and keeps the results in this object. Each
 * request sends the user's email, the encrypted password, the language, the platform and the
 * program type as query parameters. importXML then parses the XML reply into emailObject,
 * productNumberV and errorV. importXML clears errorV and emailObject on every call, so callers
 * check isError() right after each request. The register and unregister paths then update local
 * MyRegRecord entries through MyRegUtil.myReg and save them. registerSharewareTypes is the
 * top-level flow: list product numbers, make sure the account exists, then register suitable
 * numbers in four passes through registerProductNumber.
 */
package com.torvinia.dehu.reg;

import android.app.Activity;

import com.torvinia.dehu.R;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.util.MyHTMLParser;
import com.torvinia.dehu.util.MyHtmlElement;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyUtilBase;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

/**
 * Holds one user's credentials plus the state of the last server reply; the methods that talk to
 * the server overwrite that state, so results must be read before the next request.
 */
public class MyRegWeb {
	public String email;
	public String password;
	public String fullname;
	/**
	 * Filled only by importXML when initProductNumbers is true; stays null until the first such
	 * import, and registerProductNumber reuses it while it is non-empty.
	 */
	public MyVector productNumberV;
	/**
	 * Replaced on every importXML call, so a non-empty vector always describes the most recent
	 * request only.
	 */
	public MyVector errorV=new MyVector(1);
	/**
	 * Optional progress sink; when it is null no progress messages are sent.
	 */
	public MyStopInterface stopInterface;
	/**
	 * Account data from the last reply that had an email tag; registerBilling reads its billing
	 * fields, so it depends on an earlier reply that filled them.
	 */
	public MyRegWebEmail emailObject;
	Activity context;

	/**
	 * Null arguments are turned into empty strings so the later isEmpty checks and URL encoding
	 * always get a String.
	 */
	public MyRegWeb(String emailStr,String passwordStr,String fullnameStr,Activity contextP) {
		if (passwordStr==null) passwordStr="";
		if (fullnameStr==null) fullnameStr="";
		if (emailStr==null) emailStr="";
		email=emailStr;
		password=passwordStr;
		fullname=fullnameStr;
		context=contextP;
	}

	/**
	 * Builds an instance from the user data saved in sysDataDb.
	 */
	public static MyRegWeb getDefRegWeb(Activity contextP) throws Throwable {
		MyRegWeb vissza=new MyRegWeb("",  "",  "",contextP);
		fillDef(vissza);
		return(vissza);
	}

	/**
	 * The stored USERPW value is decrypted with the same fixed key that getEncryptedEmailPassword
	 * uses, so the value round-trips; the null checks run after decryption and turn missing
	 * properties into empty strings.
	 */
	public static void fillDef(MyRegWeb p) throws Throwable{
		String emailStr=AppUtil.sysDataDb.getProperty("USEREMAIL");
		String passwordStr=AppUtil.sysDataDb.getProperty("USERPW");
		passwordStr=getDecryptedEmailPassword(passwordStr);
		String fullnameStr=AppUtil.sysDataDb.getProperty("USERNAME");
		if (emailStr==null) emailStr="";
		if (passwordStr==null) passwordStr="";
		if (fullnameStr==null) fullnameStr="";

		p.email=emailStr;
		p.password=passwordStr;
		p.fullname=fullnameStr;
	}

	/**
	 * Encrypts with the key from getEmailPasswordPw and returns Base64 text; every pw query
	 * parameter in this class is built this way.
	 */
	public static String getEncryptedEmailPassword(String textStr) {
		String textPasswStr=getEmailPasswordPw();
		String textEncryptedBase64Str=MyUtilBase.stringToEncryptedBase64String(textStr,textPasswStr);
		return(textEncryptedBase64Str);
	}

	/**
	 * Inverse of getEncryptedEmailPassword with the same key; also used by importXML for the
	 * password attribute in the reply.
	 */
	public static String getDecryptedEmailPassword(String textEncryptedBase64Str) {
		String textPasswStr=getEmailPasswordPw();
		String textStr=MyUtilBase.encryptedBase64StringToString(textEncryptedBase64Str,textPasswStr);
		return(textStr);
	}

	/**
	 * One constant key shared by encryption and decryption; changing it makes stored and
	 * server-side passwords undecodable.
	 */
	public static String getEmailPasswordPw() {
		return("EMAIL_PASSWORD_KEY_PLACEHOLDER");
	}


	/**
	 * A null filter in registerSharewareTypes means any shareware type may be registered.
	 */
	public MyVector registerAll()throws Throwable{
		return(registerSharewareTypes(null));
	}

	/**
	 * Returns null when the email is empty, when the server reports an error (after showing it),
	 * or when a registration fails. Otherwise it returns one SharewareTypes entry per registration
	 * call, so the same entry can appear more than once.
	 */
	public MyVector registerSharewareTypes(MyVector toRegisterSharewareTypeV)throws Throwable{
		MyVector vissza=new MyVector();
		if (MyUtil.isEmpty(email)) return(null);
		// Refreshes productNumberV from the server; the loops below rely on this fresh list.
		listProductNumbers();
		if (isError()) {
			MyUtil.msgError(getErrors(),context);
			return(null);
		}
		// The REG_LIST reply sets emailObject; when it has no email tag or an empty email, the
		// account is created first, because registering a number needs a known user.
		if ((emailObject==null)||(MyUtil.isEmpty(emailObject.email))) {
			registerUser("");
			if (isError()) {
				MyUtil.msgError(getErrors(),context);
				return(null);
			}
		} else {
			// A local full name that differs from the server's is pushed again through
			// registerUser.
			if ((fullname!=null)&&(!fullname.equals(emailObject.fullname))) {
				registerUser("");
				if (isError()) {
					MyUtil.msgError(getErrors(),context);
					return(null);
				}
			}
		}
		// Snapshot of the installed records, taken once before any registration in this run.
		MyVector regCurInstalledV=MyRegUtil.getInstalledRecords();
		MyVector productNumberV=this.productNumberV;
		// Pass 1 takes non-expiring numbers already tied to this computer. Pass 2 takes
		// non-expiring numbers covering two or more types with a free license. Pass 3 takes any
		// non-expiring number with a free license. Pass 4 takes only time-limited numbers. A type
		// registered in an earlier pass is skipped later by the isRegistered checks, so permanent
		// licenses win over time-limited ones.
		for (int pass=1;pass<=4;pass++) {
			for (int i=0;i<productNumberV.size();i++) {
				MyRegWebProductNumber myRegWebProductNumber=(MyRegWebProductNumber)productNumberV.get(i);
				MyRegWebProductNumber.SharewareTypes sharewareTypes=myRegWebProductNumber.getSharewareTypes();
				if (stopInterface!=null) {
					stopInterface.displayMessage("registerAll",myRegWebProductNumber.productnumber,"",null);
				}
				// Numbers not usable on this platform are skipped in every pass.
				if (!sharewareTypes.isAvailableForThisPlatform()) continue;
				if (myRegWebProductNumber.expirationDate!=null) {
					// Skips a number when compare reports today later than its expiration date, or
					// when its request date already lies past that date; on the expiration day
					// itself compare is not positive, so the number still counts.
					if (MyUtil.compare(MyUtil.getOnlyDate(new Date()),myRegWebProductNumber.expirationDate)>0) continue;
					if (myRegWebProductNumber.requestDate!=null) if (MyUtil.compare(MyUtil.getOnlyDate(myRegWebProductNumber.requestDate),myRegWebProductNumber.expirationDate)>0) continue;
				}
				boolean lehet=false;
				if (pass==1) {
					if (myRegWebProductNumber.isThisCoumputer()) lehet=true;
					if (myRegWebProductNumber.expirationDate!=null) lehet=false; 
				} else if (pass==2) {
					if ((sharewareTypes.sharewareTypeV.size()>=2)&&(myRegWebProductNumber.getAvailableLicenseNumber()>0)) lehet=true;
					if (myRegWebProductNumber.expirationDate!=null) lehet=false; 
				} else if (pass==3) {
					if (myRegWebProductNumber.getAvailableLicenseNumber()>0) lehet=true;
					if (myRegWebProductNumber.expirationDate!=null) lehet=false; 
				} else if (pass==4) {
					if (myRegWebProductNumber.expirationDate!=null) lehet=true;
				}

				// A number that covers the program's own shareware type but has a reg level below
				// the level the program needs is never used, in any pass.
				if ((sharewareTypes.sharewareTypeV.contains(MyModule.getPrgSharewareType()))&&(myRegWebProductNumber.getRegLevel()<MyModule.getPrgSharewareRegLevel())) lehet=false;
				if (!lehet) continue;
				boolean installed=false;
				// installed is set before the registered-record check, so a type whose local
				// record is already registered still counts as installed and keeps the number out
				// of the block below.
				for (int j=0;j<regCurInstalledV.size();j++) {
					MyRegRecord record=(MyRegRecord)regCurInstalledV.get(j);
					if ((!installed)&&(sharewareTypes.sharewareTypeV.contains(record.shareware))) installed=true;
					boolean isRegistered=MyRegUtil.myReg.isRegistered(record);
					// Records already registered are left alone unless they are flagged
					// needReregister.
					if ((isRegistered)&&(!record.needReregister)) continue;
					lehet=false;
					if (sharewareTypes.sharewareTypeV.contains(record.shareware)) lehet=true;
					if (lehet) {
						lehet=true;
						// With a filter, only records whose shareware type is in
						// toRegisterSharewareTypeV trigger registration.
						if (toRegisterSharewareTypeV!=null) {
							if (!toRegisterSharewareTypeV.contains(record.shareware)) lehet=false;
						}
						if (lehet) {
							boolean ok=registerProductNumber(myRegWebProductNumber.productnumber);
							// A failed registration ends the whole run with null; registrations
							// already done in this run stay saved.
							if (!ok) return(null);
							vissza.add(sharewareTypes);
						}
					}
				}
				
				// A number whose types have no local record is still used when at least one of its
				// types is not registered yet and, with a filter, at least one of them is in the
				// filter.
				if ((!installed)&&(sharewareTypes.sharewareTypeV.size()!=0)) {
					lehet=false;
					for (int j=0;j<sharewareTypes.sharewareTypeV.size();j++) {
						String shareware=(String)sharewareTypes.sharewareTypeV.get(j);
						boolean isRegistered=MyRegUtil.myReg.isRegistered(shareware);
						if (!isRegistered) {
							lehet=true;
							break;
						}
					}
					if (lehet) {
						if (toRegisterSharewareTypeV!=null) {
							lehet=false;
							for (int j=0;j<sharewareTypes.sharewareTypeV.size();j++) {
								String shareware=(String)sharewareTypes.sharewareTypeV.get(j);
								if (toRegisterSharewareTypeV.contains(shareware)) {
									lehet=true;
									break;
								}
							}
						}
						if (lehet) {
							boolean ok=registerProductNumber(myRegWebProductNumber.productnumber);
							if (!ok) return(null);
							vissza.add(sharewareTypes);
						}
					}
				}
			}
		}
		return(vissza);
	}

	/**
	 * Uses productNumberV from an earlier listing and does no request. For each installed record
	 * that still needs registration, it collects the record's type when at least one usable number
	 * covers it but none has a free license. Types that no number covers at all are not reported.
	 */
	public MyVector getModulesWithoutEnoughLicenses() throws Throwable{
		MyVector vissza=new MyVector();
		if (MyUtil.isEmpty(email)) return(null);

		MyVector regCurInstalledV=MyRegUtil.getInstalledRecords();
		for (int j=0;j<regCurInstalledV.size();j++) {
			MyRegRecord record=(MyRegRecord)regCurInstalledV.get(j);
			boolean isRegistered=MyRegUtil.myReg.isRegistered(record);
			if ((isRegistered)&&(!record.needReregister)) continue;
			boolean haveAnyLicense=false;
			boolean haveEnoughLicense=false;
			for (int i=0;i<productNumberV.size();i++) {
				MyRegWebProductNumber myRegWebProductNumber=(MyRegWebProductNumber)productNumberV.get(i);
				MyRegWebProductNumber.SharewareTypes sharewareTypes=myRegWebProductNumber.getSharewareTypes();
				if (!sharewareTypes.isAvailableForThisPlatform()) continue;
				// Same reg-level rule as in registerSharewareTypes, so both methods agree on which
				// numbers are usable.
				if ((sharewareTypes.sharewareTypeV.contains(MyModule.getPrgSharewareType()))&&(myRegWebProductNumber.getRegLevel()<MyModule.getPrgSharewareRegLevel())) continue;
				if (!sharewareTypes.sharewareTypeV.contains(record.shareware))  continue;
				haveAnyLicense=true;
				
				if (myRegWebProductNumber.getAvailableLicenseNumber()>0) {
					haveEnoughLicense=true;
					// One number with a free license is enough; later numbers are not checked.
					break;
				}
			}
			if ((haveAnyLicense)&&(!haveEnoughLicense)) {
				// addUnique keeps each shareware type only once in the result.
				vissza.addUnique(record.shareware);
			}
		}
		return(vissza);
	}

	/**
	 * Any platform other than Android reports PC.
	 */
	public static String getPlatformStr() {
		String vissza="PC";
		if (AppUtil.isAndroid()) vissza="ANDROID";
		return(vissza);
	}

	/**
	 * Creates or updates the account on the server; listcode is sent as given. The reply is
	 * imported with false, so productNumberV is kept while emailObject and errorV are replaced.
	 */
	public void registerUser(String listcode)throws Throwable{
		if (MyUtil.isEmpty(email)) return;
		String hostlanguage=MyLanguageUtil.getLocaleLanguage();

		String urlStr="";
		urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
		urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		urlStr+="&operation="+"REG_USER";
		urlStr+="&listcode="+MyUtil.getURLEncoded(listcode);
		urlStr+="&fullname="+MyUtil.getURLEncoded(fullname);
		urlStr+="&hostlanguage="+MyUtil.getURLEncoded(hostlanguage);
		urlStr+="&email="+MyUtil.getURLEncoded(email);
		urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
		urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
		String xmlStr=MyUtil.getHttpUrlData(urlStr+"&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
		importXML(xmlStr,false);
	}

	/**
	 * Sends the billing fields held in emailObject and parses the reply without resetting
	 * productNumberV.
	 */
	public void registerBilling()throws Throwable{
		if (MyUtil.isEmpty(email)) return;

		String urlStr="";
		urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
		urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		urlStr+="&operation="+"REG_BILLING";
		urlStr+="&countrycode="+MyUtil.getURLEncoded(emailObject.countrycode);
		urlStr+="&city="+MyUtil.getURLEncoded(emailObject.city);
		urlStr+="&address_1="+MyUtil.getURLEncoded(emailObject.address_1);
		urlStr+="&address_2="+MyUtil.getURLEncoded(emailObject.address_2);
		urlStr+="&zip="+MyUtil.getURLEncoded(emailObject.zip);
		urlStr+="&company="+MyUtil.getURLEncoded(emailObject.company);
		urlStr+="&taxnumber="+MyUtil.getURLEncoded(emailObject.taxnumber);
		urlStr+="&email="+MyUtil.getURLEncoded(email);
		urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
		urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
		String programVersion="4.1.0";
		urlStr+="&programversion="+MyUtil.getURLEncoded(programVersion);
		String xmlStr=MyUtil.getHttpUrlData(urlStr+"&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
		importXML(xmlStr,false);
	}

	/**
	 * Registers without the newowner flag.
	 */
	public boolean registerProductNumber(String productNumberStr)throws Throwable{
		return(registerProductNumber(productNumberStr,false));
	}

	/**
	 * Order of steps: check the email, call listEmail, register the user if the server does not
	 * know it, list product numbers only when none are cached, check expiry, register on the
	 * server, then update and save the local records. Every failure shows a message and returns
	 * false, except the expiry check, which returns false without a message.
	 */
	public boolean registerProductNumber(String productNumberStr,boolean newOwner)throws Throwable{
		if (MyUtil.isEmpty(email)) {
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_the_email_field_),context);
			return(false);
		}
		// listEmail imports with false, so an already loaded productNumberV survives this call.
		listEmail();
		if (isError()) {
			MyUtil.msgError(getErrors(),context);
			return(false);
		}
		if ((emailObject==null)||(MyUtil.isEmpty(emailObject.email))) {
			registerUser("");
			if (isError()) {
				MyUtil.msgError(getErrors(),context);
				return(false);
			}
		}

		if ((productNumberV==null)||(productNumberV.size()==0)) {
			listProductNumbers();
			if (isError()) {
				MyUtil.msgError(getErrors(),context);
				return(false);
			}
		}
		// May be null when the number is not in the list; then the expiry check is skipped and the
		// local records are written as a permanent registration without salesperson data.
		MyRegWebProductNumber productNumber=getProductNumber(productNumberStr);
		// expired product numbers are not registered
		if (productNumber!=null) {
			if (productNumber.expirationDate!=null) {
				if (MyUtil.compare(MyUtil.getOnlyDate(new Date()),productNumber.expirationDate)>0) return(false);
				if (productNumber.requestDate!=null) if (MyUtil.compare(MyUtil.getOnlyDate(productNumber.requestDate),productNumber.expirationDate)>0) return(false);
			}
		}
		// The server step runs first; local records change only if it reports no error.
		registerProductNumberInWeb(productNumberStr,newOwner);
		if (isError()) {
			MyUtil.msgError(getErrors(),context);
			return(false);
		}
		registerProductNumberInDatabase(productNumberStr,email,fullname,productNumber);
		// The records are saved twice, once for this user and once for all users.
		MyRegUtil.myReg.saveRecordsIfChanged();
		MyRegUtil.myReg.saveRecordsForAllUsers();
		return(true);
	}
	
	//return: true if any record was registered
	private static boolean registerProductNumberInDatabase(String cdNumberStr,String userEmailStr,String userNameStr,MyRegWebProductNumber productNumber)throws Throwable{
		// For each shareware type encoded in the number, the record is fetched (the true flag is
		// passed to getRecord) and rewritten. The method returns true exactly when the number maps
		// to at least one type. Each record is saved right away, and a record of the program's own
		// type switches the program to shareware mode.
		String hostStr=MyUtil.getHostName();
		if (hostStr==null) hostStr="";
		hostStr=hostStr.trim();
		
		boolean vissza=false;

		MyRegWebProductNumber.SharewareTypes sharewareTypes=MyRegWebProductNumber.getSharewareTypes(cdNumberStr);
		for(int i=0;i<sharewareTypes.sharewareTypeV.size();i++){
			MyRegRecord record=MyRegUtil.myReg.getRecord((String)sharewareTypes.sharewareTypeV.get(i),true);
			
			vissza=true;
			// days restarts from startDays, with a minimum of 1.
			record.days=record.startDays;
			if (record.days<=0) record.days=1;
			if (record.maxDate==null) record.maxDate=new Date();
			if (record.lastDate==null) record.lastDate=new Date();
			if ((productNumber!=null)&&(productNumber.expirationDate!=null)) {
				// time-limited product number: registered for the remaining days only
				int diff=MyUtil.getDateDiffInDay(MyUtil.getOnlyDate(new Date()),productNumber.expirationDate)+1;
				// diff is the day difference plus one, so a difference of 3 gives 4 days; a
				// negative result is set to 0.
				if (diff<0) diff=0;
				// Time-limited records carry no owner or host data; only the day count,
				// salesperson, string1 and expiration date are kept.
				record.productNumber="";
				record.userName="";
				record.userEmail="";
				record.suspended=false;
				record.host1="";
				record.host2="";
				record.startDays=diff;
				record.days=diff;
				record.salesperson=productNumber.salesperson;
				record.string1Str=productNumber.string1Str;
				record.expirationDate=productNumber.expirationDate;
			} else {
				// Permanent registration stores the owner and both host names and clears
				// needReregister.
				record.productNumber=cdNumberStr;
				record.userName=userNameStr;
				record.userEmail=userEmailStr;
				record.suspended=false;
				record.host1=MyUtil.getHostName();
				record.host2=MyUtil.getHostName2();
				record.needReregister=false;
				if (productNumber!=null) {
					record.salesperson=productNumber.salesperson;
					record.string1Str=productNumber.string1Str;
					record.expirationDate=productNumber.expirationDate;
				}
			}
			MyRegUtil.myReg.updateRecord(record);
			MyRegUtil.myReg.saveRecordsIfChanged();
			if (record.shareware.equals(MyModule.getPrgSharewareType())) {
				MyRegUtil.setPrgRegModeShareware();
			}
		}
		return(vissza);
	}

	/**
	 * Adds this computer to the number on the server, identified by computer name, checksum, both
	 * host names and OS; newowner=Y is sent only when requested.
	 */
	private void registerProductNumberInWeb(String productNumberStr,boolean newOwner)throws Throwable{
		if (MyUtil.isEmpty(email)) return;

		String computer=MyUtil.getComputerName();
		String computerchecksum=MyRegUtil.getComputerCheckSumStr();
		String host1=MyUtil.getHostName();
		String host2=MyUtil.getHostName2();
		String ossystem=System.getProperty("os.name")+" "+System.getProperty("os.version");

		String urlStr="";
		urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
		urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		urlStr+="&operation="+"REG_ADD_COMPUTER";
		urlStr+="&productnumber="+MyUtil.getURLEncoded(productNumberStr);
		urlStr+="&computer="+MyUtil.getURLEncoded(computer);
		urlStr+="&computerchecksum="+MyUtil.getURLEncoded(computerchecksum);
		urlStr+="&host1="+MyUtil.getURLEncoded(host1);
		urlStr+="&host2="+MyUtil.getURLEncoded(host2);
		urlStr+="&ossystem="+MyUtil.getURLEncoded(ossystem);
		urlStr+="&email="+MyUtil.getURLEncoded(email);
		urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
		urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
		urlStr+="&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType());
		if (newOwner) urlStr+="&newowner=Y";
		String xmlStr=MyUtil.getHttpUrlData(urlStr);
		importXML(xmlStr,false);
	}

	/**
	 * Asks the server to create a product number for an order. It does nothing when orderNumber is
	 * empty. The reply replaces productNumberV with the numbers it carries.
	 */
	public void createProductNumberInWeb(String productName,MyVector productNumberTypeV,float price,String currency,String orderNumber)throws Throwable{
		if (MyUtil.isEmpty(orderNumber)) return;
		String productNumberType="";
		for (int i=0;i<productNumberTypeV.size();i++) {
			// The separator is added only once productNumberType is non-empty, so a vector of A
			// and B gives A|B.
			if (!"".equals(productNumberType)) productNumberType+="|";
			productNumberType+=productNumberTypeV.get(i);
		}

		String computer=MyUtil.getComputerName();
		String computerchecksum=MyRegUtil.getComputerCheckSumStr();
		String host1=MyUtil.getHostName();
		String host2=MyUtil.getHostName2();
		String ossystem=System.getProperty("os.name")+" "+System.getProperty("os.version");

		String urlStr="";
		urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
		urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		urlStr+="&operation="+"REG_CREATE_PRODUCTNUMBER";
		urlStr+="&productnumbertype="+MyUtil.getURLEncoded(productNumberType);
		urlStr+="&ordernumber="+MyUtil.getURLEncoded(orderNumber);
		// The price is sent with two decimals and without URL encoding.
		urlStr+="&price="+MyUtil.floatToString(price,2);
		urlStr+="&currency="+MyUtil.getURLEncoded(currency);
		urlStr+="&product_name="+MyUtil.getURLEncoded(productName);
		urlStr+="&computer="+MyUtil.getURLEncoded(computer);
		urlStr+="&computerchecksum="+MyUtil.getURLEncoded(computerchecksum);
		urlStr+="&host1="+MyUtil.getURLEncoded(host1);
		urlStr+="&host2="+MyUtil.getURLEncoded(host2);
		urlStr+="&ossystem="+MyUtil.getURLEncoded(ossystem);
		urlStr+="&email="+MyUtil.getURLEncoded(email);
		urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
		urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
		String xmlStr=MyUtil.getHttpUrlData(urlStr+"&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
		importXML(xmlStr,true);
	}

	/**
	 * Removes the computer on the server first and touches local records only if the server
	 * reports no error. The switch to freeware mode depends only on the types encoded in the
	 * number.
	 */
	public void unregisterProductNumber(String productNumberStr,String computerchecksum,String host1,String host2)throws Throwable{
		unregisterProductNumberInWeb(productNumberStr,computerchecksum,host1,host2);
		if (isError()) {
			MyUtil.msgError(getErrors(),context);
			return;
		}
		unregisterProductNumberInDatabase(productNumberStr,computerchecksum,host1,host2);
		MyRegUtil.myReg.saveRecordsIfChanged();
		MyRegUtil.myReg.saveRecordsForAllUsers();
	
		MyRegWebProductNumber.SharewareTypes sharewareTypes=MyRegWebProductNumber.getSharewareTypes(productNumberStr);
		if (sharewareTypes.sharewareTypeV.contains(MyModule.getPrgSharewareType())) {
				MyRegUtil.setPrgRegModeFreeware();
		}
	}
	
	/**
	 * Clears the local registration for the number's types when the given computer matches this
	 * one. It does not save the records; unregisterProductNumber saves them afterwards.
	 */
	public void unregisterProductNumberInDatabase(String productNumberStr,String computerchecksum,String host1,String host2)throws Throwable{
		String mycomputerchecksum=MyRegUtil.getComputerCheckSumStr();
		String myhost1=MyUtil.getHostName();
		String myhost2=MyUtil.getHostName2();

		// only unregister locally if the given computer is this one
		boolean lehet=false;
		if (computerchecksum.equalsIgnoreCase(mycomputerchecksum)) lehet=true;
		// An empty local host name never counts as a match, so two blank host names cannot
		// identify the same computer.
		if ((!MyUtil.isEmpty(myhost1))&&(myhost1.equalsIgnoreCase(host1))) lehet=true;
		if ((!MyUtil.isEmpty(myhost2))&&(myhost2.equalsIgnoreCase(host2))) lehet=true;
		if (!lehet) return;
		
		MyRegWebProductNumber.SharewareTypes sharewareTypes=MyRegWebProductNumber.getSharewareTypes(productNumberStr);
		for (int i=0;i<sharewareTypes.sharewareTypeV.size();i++) {
			MyRegRecord record=MyRegUtil.myReg.getRecord((String)sharewareTypes.sharewareTypeV.get(i),true);
			// Only registered records are cleared; unregistered ones are left as they are.
			if (MyRegUtil.myReg.isRegistered(record)) {
				record.productNumber="";
				record.userName="";
				record.userEmail="";
				record.suspended=false;
				record.host1="";
				record.host2="";
				// days is reset to startDays only when startDays is 0.
				if (record.startDays==0) {
					record.days=record.startDays;
				}
				record.expirationDate=null;
				MyRegUtil.myReg.updateRecord(record);
			}
		}
	}

	/**
	 * Unlike the other requests, this one is sent even when the email is empty.
	 */
	public void unregisterProductNumberInWeb(String productNumberStr,String computerchecksum,String host1,String host2)throws Throwable{
		String urlStr="";
		urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
		urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		urlStr+="&operation="+"REG_REMOVE_COMPUTER";
		urlStr+="&productnumber="+MyUtil.getURLEncoded(productNumberStr);
		urlStr+="&computerchecksum="+MyUtil.getURLEncoded(computerchecksum);
		urlStr+="&host1="+MyUtil.getURLEncoded(host1);
		urlStr+="&host2="+MyUtil.getURLEncoded(host2);
		urlStr+="&email="+MyUtil.getURLEncoded(email);
		urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
		urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
		String xmlStr=MyUtil.getHttpUrlData(urlStr+"&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
		importXML(xmlStr,false);
	}

	/**
	 * With an empty email nothing is requested and the empty reply clears emailObject and errorV,
	 * so no error is reported. productNumberV is kept.
	 */
	public void listEmail()throws Throwable{
		String xmlStr="";
		if (!MyUtil.isEmpty(email)) {
			String urlStr="";
			urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
			urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			urlStr+="&operation="+"REG_GET_EMAIL";
			urlStr+="&email="+MyUtil.getURLEncoded(email);
			urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
			urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
			xmlStr=MyUtil.getHttpUrlData(urlStr+"&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
		}
		importXML(xmlStr,false);
	}

	public void listProductNumbers()throws Throwable{
		listProductNumbers("");
	}

	/**
	 * The optional ordernumber parameter limits the listing to one order. With an empty email the
	 * empty reply leaves productNumberV empty and without error.
	 */
	public void listProductNumbers(String ordernumber)throws Throwable{
		String xmlStr="";
		if (!MyUtil.isEmpty(email)) {
			String urlStr="";
			urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
			urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			urlStr+="&operation="+"REG_LIST";
			urlStr+="&email="+MyUtil.getURLEncoded(email);
			urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
			urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
			urlStr+="&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType());
			if (!MyUtil.isEmpty(ordernumber)) urlStr+="&ordernumber="+MyUtil.getURLEncoded(ordernumber);
			xmlStr=MyUtil.getHttpUrlData(urlStr);
		}
		importXML(xmlStr,true);
		if (!isError()) {
			// The raw reply is cached under the current reg id only when it has no error, so
			// listProductNumbersFromDb always replays the last successful listing.
			AppUtil.sysDataDb.setRegXmlRegWeb(MyRegUtil.myReg.getRegId(),xmlStr);
		}
	}
	
	/**
	 * Rebuilds productNumberV from the cached reply without a network request.
	 */
	public void listProductNumbersFromDb()throws Throwable{
		String xmlStr=AppUtil.sysDataDb.getRegXmlRegWeb(MyRegUtil.myReg.getRegId());
		importXML(xmlStr,true);
	}


	/**
	 * The reply is imported with true, so productNumberV is replaced by whatever product numbers
	 * the reply carries.
	 */
	public void sendEmail(String subject,String text_html)throws Throwable {
		String xmlStr="";
		if (!MyUtil.isEmpty(email)) {
			String urlStr="";
			urlStr+=MyHomePageUtil.getMyHomePage(false)+"/";
			urlStr+="index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			urlStr+="&operation="+"REG_SEND_EMAIL";
			urlStr+="&subject="+MyUtil.getURLEncoded(subject);
			urlStr+="&text_html="+MyUtil.getURLEncoded(text_html);
			urlStr+="&email="+MyUtil.getURLEncoded(email);
			urlStr+="&pw="+MyUtil.getURLEncoded(getEncryptedEmailPassword(password));
			urlStr+="&language="+MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			urlStr+="&platform="+MyUtil.getURLEncoded(getPlatformStr());
			xmlStr=MyUtil.getHttpUrlData(urlStr+"&program_type="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
		}
		importXML(xmlStr,true);
	}

	public void importXML(String xmlStr,boolean initProductNumbers)throws Throwable{
		// Only listing-type calls reset the list; with false, any productnumber tags in the reply
		// are appended to the existing list.
		if (initProductNumbers) productNumberV=new MyVector();
		emailObject=null;
		errorV=new MyVector(1);
		// A reply containing both "Fatal error" and ".php" is treated as a server-side script
		// failure: a connection hint plus the plain text of the reply becomes the first error, and
		// parsing still continues.
		if ((xmlStr.indexOf("Fatal error")!=-1)&&(xmlStr.indexOf(".php")!=-1)) {
			String errorStr=MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n";
			errorStr+=MyUtil.htmlToPlain(xmlStr);
			if (!MyUtil.isEmpty(errorStr)) {
				errorV.add(errorStr);
			}
		}
		MyHTMLParser parser=new MyHTMLParser();
		parser.isDecodeHtml=true;
		parser.parse(xmlStr.toString());
		MyRegWebProductNumber myRegWebProductNumber=null;
		if (stopInterface!=null) {
			stopInterface.displayMessage("importXML","START","",null);
		}
		for (int i=0;i<parser.elemV.size();i++) {
			MyHtmlElement elem=parser.getElem(i);
			// Tags are read in order: a billing tag fills emailObject only after an email tag, and
			// computer tags attach to the product number opened most recently.
			if (elem.isStartTag) {
				if ("email".equals(elem.tagName)) {
					emailObject=new MyRegWebEmail();
					emailObject.email=elem.getAttributeValue("email");
					emailObject.password=elem.getAttributeValue("password");
					if (!MyUtil.isEmpty(emailObject.password)) emailObject.password=MyRegWeb.getDecryptedEmailPassword(emailObject.password);
					emailObject.fullname=elem.getAttributeValue("fullname");
					emailObject.language=elem.getAttributeValue("language");
					emailObject.hostlanguage=elem.getAttributeValue("hostlanguage");
					String createdateStr=elem.getAttributeValue("createdate");
					if (!MyUtil.isEmpty(createdateStr)) emailObject.createdate=MyUtil.getInstallDateTime(createdateStr);
				} else if ("billing".equals(elem.tagName)) {
					if (emailObject!=null) {
						emailObject.countrycode=elem.getAttributeValue("countrycode");
						emailObject.city=elem.getAttributeValue("city");
						emailObject.address_1=elem.getAttributeValue("address_1");
						emailObject.address_2=elem.getAttributeValue("address_2");
						emailObject.zip=elem.getAttributeValue("zip");
						emailObject.company=elem.getAttributeValue("company");
						emailObject.taxnumber=elem.getAttributeValue("taxnumber");
					}
				} else if ("productnumber".equals(elem.tagName)) {
					myRegWebProductNumber=new MyRegWebProductNumber();
					myRegWebProductNumber.productnumber=elem.getAttributeValue("productnumber");
					myRegWebProductNumber.reglevel=MyUtil.stringToInt(elem.getAttributeValue("reglevel"));
					myRegWebProductNumber.licensenumber=MyUtil.stringToInt(elem.getAttributeValue("licensenumber"));
					myRegWebProductNumber.salesperson=elem.getAttributeValue("salesperson");
					myRegWebProductNumber.string1Str=elem.getAttributeValue("string1");
					// string1 arrives URL-encoded and is decoded here; an empty value is left
					// unchanged.
					if (!MyUtil.isEmpty(myRegWebProductNumber.string1Str)) myRegWebProductNumber.string1Str=MyUtil.getURLDecoded(myRegWebProductNumber.string1Str);
					String expirationDateStr=elem.getAttributeValue("expirationdate");
					if (!MyUtil.isEmpty(expirationDateStr)) myRegWebProductNumber.expirationDate=MyUtil.getInstallDateTime(expirationDateStr);
					String createdateStr=elem.getAttributeValue("createdate");
					if (!MyUtil.isEmpty(createdateStr)) myRegWebProductNumber.createdate=MyUtil.getInstallDateTime(createdateStr);
					String requestdateStr=elem.getAttributeValue("requestdate");
					if (!MyUtil.isEmpty(requestdateStr)) myRegWebProductNumber.requestDate=MyUtil.getInstallDateTime(requestdateStr);
				} else if ("computer".equals(elem.tagName)) {
					if (myRegWebProductNumber!=null) {
						MyRegWebProductNumberComputer computer=new MyRegWebProductNumberComputer();
						computer.computer=elem.getAttributeValue("computer");
						computer.computerchecksum=elem.getAttributeValue("computerchecksum");
						computer.host1=elem.getAttributeValue("host1");
						computer.host2=elem.getAttributeValue("host2");
						computer.platform=elem.getAttributeValue("platform");
						computer.ossystem=elem.getAttributeValue("ossystem");
						String createdateStr=elem.getAttributeValue("createdate");
						if (!MyUtil.isEmpty(createdateStr)) computer.createdate=MyUtil.getInstallDateTime(createdateStr);
						myRegWebProductNumber.computerV.add(computer);
					}
				} else if ("error".equals(elem.tagName)) {
					String errorStr=elem.getAttributeValue("error");
					// Each non-empty error attribute becomes one entry; isError() is true as soon
					// as one exists.
					if (!MyUtil.isEmpty(errorStr)) errorV.add(errorStr);
				}
				
			} else if (elem.isEndTag) {
				// A product number is added only when its end tag is seen, so an unclosed
				// productnumber tag is dropped.
				if (elem.tagName.equals("productnumber")) {
					if (myRegWebProductNumber!=null) {
						productNumberV.add(myRegWebProductNumber);
						myRegWebProductNumber=null;
					}
				}
			}
		}
		if (stopInterface!=null) {
			stopInterface.displayMessage("importXML","END","",null);
		}
	}

	public boolean isError() {
		// A null errorV counts as no error.
		return((errorV!=null)&&(errorV.size()>0));
	}

	public String getErrors() {
		String vissza="";
		if (errorV==null) return(vissza);
		for (int i=0;i<errorV.size();i++) {
			// Errors are joined with newlines in the order they arrived.
			if (!"".equals(vissza)) vissza+="\n";
			vissza+=errorV.get(i);
		}
		return(vissza);
	}

	/**
	 * Case-insensitive match on the product number; returns the first match, or null when the list
	 * is null or nothing matches.
	 */
	public MyRegWebProductNumber getProductNumber(String cdNumberStr) {
		if (productNumberV==null) return(null);
		for (int i=0;i<productNumberV.size();i++) {
			MyRegWebProductNumber myRegWebProductNumber=(MyRegWebProductNumber)productNumberV.get(i);
			if (cdNumberStr.equalsIgnoreCase(myRegWebProductNumber.productnumber)) {
				return(myRegWebProductNumber);
			}
		}
		return(null);
	}
	
	/**
	 * Returns an empty vector, never null, when no list is loaded.
	 */
	public MyVector getProductNumbersForThisComputer(){
		MyVector vissza=new MyVector();
		if (productNumberV==null) return(vissza);
		for (int i=0;i<productNumberV.size();i++) {
			MyRegWebProductNumber myRegWebProductNumber=(MyRegWebProductNumber)productNumberV.get(i);
			if (myRegWebProductNumber.isThisCoumputer()) vissza.add(myRegWebProductNumber);
		}
		return(vissza);
	}

	// product numbers covering several shareware types are put first
	public MyVector getProductNumbersForShareware(String shareware,boolean checkAvailability){
		// With checkAvailability, numbers with no free license or not usable on this platform are
		// skipped.
		MyVector vissza=new MyVector();
		if (productNumberV==null) return(vissza);
		for (int i=0;i<productNumberV.size();i++) {
			MyRegWebProductNumber myRegWebProductNumber=(MyRegWebProductNumber)productNumberV.get(i);
			MyRegWebProductNumber.SharewareTypes sharewareTypes=myRegWebProductNumber.getSharewareTypes();
			if(sharewareTypes.sharewareTypeV.contains(shareware)) {
				boolean lehet=true;
				if (checkAvailability) {
					if (myRegWebProductNumber.getAvailableLicenseNumber()<=0) lehet=false;
					if (!sharewareTypes.isAvailableForThisPlatform()) lehet=false;
				}
				if (lehet) {
					// Inserting at index 0 reverses the order of multi-type numbers: if X comes
					// before Y in the list, the result is Y, X, then the single-type numbers in
					// list order.
					if (sharewareTypes.sharewareTypeV.size()>1) {
						vissza.add(0,myRegWebProductNumber);
					} else {
						vissza.add(myRegWebProductNumber);
					}
				}
			}
		}
		return(vissza);
	}
	
}
