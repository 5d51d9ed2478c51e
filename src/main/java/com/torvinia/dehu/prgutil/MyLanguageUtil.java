/*
 * Keeps the program language as two parallel two-entry lists of codes and names. Index 0 is a
 * fixed second language and index 1 is the edition's default. The current code is read once from
 * the LANGUAGE property in sysDataDb and cached. initCurLocale checks the stored code against the
 * list, writes a default back when the code is missing or unsupported, and applies the language to
 * the app resources and the JVM default locale.
 */
package com.torvinia.dehu.prgutil;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.torvinia.dehu.util.MyProperties;
import com.torvinia.dehu.util.MyUtil;

import java.util.Locale;

//A program nyelvi beállításainak kezelése
public class MyLanguageUtil {
	public static MyProperties languageProperties = new MyProperties(false, true);
	/**
	 * Cache for getCurLanguageCode. It stays null until that method first runs, and initCurLocale
	 * does not update it.
	 */
	public static String curLanguageCode = null;
	
	public static String getDefLanguage(){
		// The edition flags are tested in order. The DEHU edition and the case with no flag set
		// both give "hu".
		String defLanguage = AppConstants.isENRU_VERSION ? "ru" :
					 		AppConstants.isENDE_VERSION ? "de" : 
							 	AppConstants.isENSK_VERSION ? "sk" :
							 		AppConstants.isDEHU_VERSION ? "hu" : "hu";
			
        return defLanguage;
    }

	public static String getDefLanguageName(){
		String defLanguageName = AppConstants.isENRU_VERSION ? "Русский (Russian)" : 
									AppConstants.isENDE_VERSION ? "Deutsch (German)" : 
									 AppConstants.isENSK_VERSION ? "Slovenčina (Slovak)" :
										AppConstants.isDEHU_VERSION ? "Magyar (Hungarian)" : "Magyar (Hungarian)";
			
        return defLanguageName;
    }

    public static String[] getLanguageNames(){
        // Names and codes are matched by index. In the DEHU edition the lists are "Német"/"de"
        // then the default. Otherwise they are "English"/"en" then the default.
        String[] vissza = {AppConstants.isDEHU_VERSION ? "Német" : "English", getDefLanguageName()};
        return vissza;
    }

    public static String[] getLanguageCodes(){
        String[] vissza = {AppConstants.isDEHU_VERSION ? "de" : "en", getDefLanguage()};
        return vissza;
    }

    /**
     * Exact, case-sensitive lookup. For example, in the DEHU edition "hu" gives 1 and "fr" gives
     * -1.
     */
    public static int getLanguageCodePos(String languageCode){
    	int vissza = -1;
    	String[] codeV = getLanguageCodes();
    	for (int i = 0; i < codeV.length; i++)
            if (codeV[i].equals(languageCode)){
                vissza = i;
                break;
            }
        
        return vissza;
    }
    
    public static String getCurLanguageName(){
    	String languageCode = getCurLanguageCode();
        return getCurLanguageName(languageCode);
    }
	
    /**
     * A code that is not in the list gives an empty name.
     */
    public static String getCurLanguageName(String languageCode){
    	String vissza = "";
    	int languageCodePos = getLanguageCodePos(languageCode);
    	if (languageCodePos == -1)
    		vissza = "";
    	else {
    		String[] languageNameV = getLanguageNames();
    		vissza = languageNameV[languageCodePos];
    	}
    	 	
        return vissza;
    }
    
    public static String getCurLanguageCode(){
    	// Read lazily, falling back to the default when the read fails. Once cached, later changes
    	// to LANGUAGE in the database are not seen here.
    	if (curLanguageCode == null)
			try{
				curLanguageCode = AppUtil.sysDataDb.getProperty("LANGUAGE", getDefLanguage());
			}catch(Throwable ex){
        		MyUtil.msgError(ex);
        		curLanguageCode = getDefLanguage();
			}
    	
        return curLanguageCode;
    }
    
    public static void setResourceLanguage(String lang){
        try{
            Resources res = AppUtil.bibleDiscovery.getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(lang);
            // Setting the JVM default means getLocaleLanguage afterwards returns this language.
            // Any failure in this method is swallowed.
            Locale.setDefault(conf.locale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }catch (Throwable ex){}
    }

    public static String getLocaleLanguage(){
        Locale defLocale = Locale.getDefault();
        String languageCode = defLocale.getLanguage();
        return languageCode;
    }

    /**
     * The OS language wins unless it is English. For example, OS "fr" with program "hu" gives
     * "fr", and OS "en" gives the program code. Because setResourceLanguage changes the default
     * locale, the OS value here reflects the language applied last.
     */
    public static String getMainLanguage(){
    	String prgLang = getCurLanguageCode();
    	String osLang = MyLanguageUtil.getLocaleLanguage();
    	//Ha az angol a rendszer nyelve, akkor nem azt szedjük
    	if (!"en".equals(osLang)) //A rendszer nyelvet szedjük
    		prgLang = osLang; 
    	return prgLang;
    }
    
    public static void initCurLocale() throws Throwable{
        // Must run while sysDataDb is available. Read failures propagate to the caller.
        String languageCode = AppUtil.sysDataDb.getProperty("LANGUAGE");
    	
    	//Ha az adatbázisban nem volt nyelv megadva, akkor a default nyelv kerül beállításra.
        if (languageCode == null || "".equals(languageCode)){
        	languageCode = getDefLanguage();
            AppUtil.sysDataDb.setProperty("LANGUAGE", languageCode);
        }
    	
        //Ha az adatbázisban üres volt a nyelv, akkor a rendszer nyelvre van állítva
        if (languageCode == null || "".equals(languageCode)){ 
	    	languageCode = MyLanguageUtil.getLocaleLanguage(); //recognized system language

	    	//Ha nincs gyárilag a nyelv beépítve. Akkor a default nyelvet szedjük. Pl. Kínai nyelv telefonról
	    	int languageCodePos = MyLanguageUtil.getLanguageCodePos(languageCode);
	    	if (languageCodePos == -1)
	    		languageCode = getDefLanguage();
	    	
    		if ("4.1.0".equals("1.0.0"))
    			languageCode = getDefLanguage();
    		
			AppUtil.sysDataDb.setProperty("LANGUAGE", languageCode);
        }
        
        //Ha az adatbázisban nem támogatott nyelv volt megadva, akkor a default nyelvre állítjuk
    	int languageCodePos = MyLanguageUtil.getLanguageCodePos(languageCode);
    	// An unsupported stored code is replaced by the default and written back. For example, a
    	// stored "fr" becomes "hu" in the default edition.
    	if (languageCodePos == -1){
    		languageCode = getDefLanguage();
			AppUtil.sysDataDb.setProperty("LANGUAGE", languageCode);
    	}
    		
    	
        setResourceLanguage(languageCode);
        
    }
}
