/*
 * Describes one downloadable module and serializes it to the module-list XML format. Instances
 * start either blank from a module code or from an open database, whose code, name, license text
 * and language are copied in. The remaining public fields, inherited from MyModuleBase, are set
 * elsewhere. getModuleXML writes the fields as one <module> element, emitting most optional values
 * only when they test non-empty and wrapping names that contain & or < in CDATA. Static helpers
 * give the shareware type string and registration level for the Android or the PC build.
 */
package com.torvinia.dehu.module;

import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;

public class MyModule extends MyModuleBase implements Cloneable {
    public MyModule() {
    }

    /**
     * myInit first stores getDbModuleCode and blanks the text fields. When moduleName counts as
     * empty afterwards, the second block replaces code, name, description and language with the
     * database's own values, taking the description from getLicenseText.
     */
    public MyModule(MyDb p_db) throws Throwable {
        if (p_db != null) {
            myInit(p_db.getDbModuleCode());
        }//end if db is okay
        if (p_db != null && MyUtil.isEmpty(moduleName)) {
            moduleCode = p_db.getModuleCode();
            moduleName = p_db.getModuleName();
            moduleDescription = p_db.getLicenseText();
            lang = p_db.getLanguage();
        }
    }

    public MyModule(String p_moduleCode) {
        myInit(p_moduleCode);
    }

    /**
     * Holds the value returned by getDbXMLtype and written in the <type> element; myInit sets it
     * to an empty string.
     */
    public String moduleType;

    /**
     * Resets only the code, names, description, language and type; every other field, such as
     * fileDate, the URLs and the sizes, keeps its current or default value.
     */
    public void myInit(String p_moduleCode) {
        moduleCode = p_moduleCode;
        moduleShortName = "";
        moduleName = "";
        moduleDescription = "";
        lang = "";
        moduleType = "";
    }

    public static String getPrgSharewareType() {
        return getPrgSharewareType(AppUtil.isAndroid());
    }

    /**
     * The two type strings pair with the levels below: ANDPRG2 with level 2 on Android, PCPRG3
     * with level 3 otherwise.
     */
    public static String getPrgSharewareType(boolean p_isAndro) {
        return (p_isAndro ? "ANDPRG2" : "PCPRG3");
    }

    public static int getPrgSharewareRegLevel() {
        return getPrgSharewareRegLevel(AppUtil.isAndroid());
    }

    public static int getPrgSharewareRegLevel(boolean p_isAndro) {
        return (p_isAndro ? 2 : 3);
    }

    /**
     * Written to the XML only when true, so an absent <isWithStrong> element stands for false.
     */
    public boolean isWithStrong = false;

    public String getDbXMLtype() {
        return moduleType;
    }

    /**
     * A null value is ignored and the previous type is kept; other values are stored trimmed, so "
     * main " becomes "main".
     */
    public void setDbXMLtype(String p_value) {
        if (p_value != null)
            moduleType = p_value.trim();
    }

    /**
     * Values are concatenated without escaping, except for the CDATA wrapping of names and
     * descriptions, so other fields must already be valid XML text. The builder starts at 300
     * characters and grows as needed.
     */
    public static String getModuleXML(MyModule module) {
        StringBuilder sb = new StringBuilder(300);
        sb.append("<module>");
        sb.append("\n");
        sb.append("  <moduleCode>" + module.moduleCode + "</moduleCode>");
        sb.append("\n");
        String s = module.moduleShortName;
        if (!MyUtil.isEmpty(module.moduleShortName)) {
            // Only & and < trigger the wrapper: "Tom & Jerry" becomes <![CDATA[Tom & Jerry]]>,
            // while "Tom and Jerry" is written as it is.
            if (s.indexOf("&") != -1 || s.indexOf("<") != -1) {
                s = "<![CDATA[" + s + "]]>";
            }
            sb.append("  <moduleShortName>" + s + "</moduleShortName>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.moduleShortNameAltHu)) {
            s = module.moduleShortNameAltHu;
            if (s.indexOf("&") != -1 || s.indexOf("<") != -1) {
                s = "<![CDATA[" + s + "]]>";
            }
            // The AltHu value goes into a second element with the same tag plus lang="hu", written
            // after the default one.
            sb.append("  <moduleShortName lang=\"hu\">" + s + "</moduleShortName>");
            sb.append("\n");
        }
        // Unlike the short name, the title element is written in every case.
        s = module.moduleName;
        if (s.indexOf("&") != -1 || s.indexOf("<") != -1) {
            s = "<![CDATA[" + s + "]]>";
        }
        sb.append("  <title>" + s + "</title>");
        sb.append("\n");
        if (!MyUtil.isEmpty(module.moduleNameAltHu)) {
            s = module.moduleNameAltHu;
            if (s.indexOf("&") != -1 || s.indexOf("<") != -1) {
                s = "<![CDATA[" + s + "]]>";
            }
            sb.append("  <title lang=\"hu\">" + s + "</title>");
            sb.append("\n");
        }
        // type, language, downloadUrl and downloadSize are emitted in every case, whatever their
        // value.
        sb.append("  <type>" + module.getDbXMLtype() + "</type>");
        sb.append("\n");
        if (!MyUtil.isEmpty(module.moduleVersion)) {
            sb.append("  <version>" + module.moduleVersion + "</version>");
            sb.append("\n");
        }
        // Descriptions are wrapped in CDATA whatever their content, unlike the names above.
        sb.append("  <htmlDescription><![CDATA[");
        sb.append(module.moduleDescription);
        sb.append("]]>");
        sb.append("</htmlDescription>");
        sb.append("\n");
        if (!MyUtil.isEmpty(module.moduleDescriptionAltHu)) {
            sb.append("  <htmlDescription lang=\"hu\"><![CDATA[");
            sb.append(module.moduleDescriptionAltHu);
            sb.append("]]>");
            sb.append("</htmlDescription>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.smallImageUrl)) {
            sb.append("  <smallImageUrl>" + module.smallImageUrl + "</smallImageUrl>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.largeImageUrl)) {
            sb.append("  <largeImageUrl>" + module.largeImageUrl + "</largeImageUrl>");
            sb.append("\n");
        }
        sb.append("  <language>" + module.lang + "</language>");
        sb.append("\n");
        sb.append("  <downloadUrl>" + module.downloadUrl + "</downloadUrl>");
        sb.append("\n");
        sb.append("  <downloadSize>" + module.downloadSize + "</downloadSize>");
        sb.append("\n");
        if (!MyUtil.isEmpty(module.fileSize)) {
            sb.append("  <fileSize>" + module.fileSize + "</fileSize>");
            sb.append("\n");
        }
        if (module.fileDate != null) {
            // fileDate uses the date-only install format, while moduleDate below uses the
            // date-time one.
            sb.append("  <fileDate>" + MyUtil.getInstallDateString(module.fileDate) + "</fileDate>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.minimumProgramVersion)) {
            sb.append("  <minimumProgramVersion platform=\"PC\">" + module.minimumProgramVersion + "</minimumProgramVersion>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.minimumAndroidProgramVersion)) {
            sb.append("  <minimumProgramVersion platform=\"ANDROID\">" + module.minimumAndroidProgramVersion + "</minimumProgramVersion>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.minimumIOSProgramVersion)) {
            sb.append("  <minimumProgramVersion platform=\"IOS\">" + module.minimumIOSProgramVersion + "</minimumProgramVersion>");
            sb.append("\n");
        }
        //recommended
        if (!MyUtil.isEmpty(Short.valueOf(module.recommendedLevel))) {
            // The short levels are boxed so that MyUtil.isEmpty decides whether each is written;
            // each platform gets its own element, tagged PC, ANDROID or IOS.
            sb.append("  <recommended platform=\"PC\">" + module.recommendedLevel + "</recommended>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(Short.valueOf(module.androidRecommendedLevel))) {
            sb.append("  <recommended platform=\"ANDROID\">" + module.androidRecommendedLevel + "</recommended>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(Short.valueOf(module.iosRecommendedLevel))) {
            sb.append("  <recommended platform=\"IOS\">" + module.iosRecommendedLevel + "</recommended>");
            sb.append("\n");
        }
        //downloadOrder
        if (!MyUtil.isEmpty(Integer.valueOf(module.downloadOrder))) {
            // Download orders follow the same pattern with boxed ints.
            sb.append("  <downloadOrder platform=\"PC\">" + module.downloadOrder + "</downloadOrder>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(Integer.valueOf(module.androidDownloadOrder))) {
            sb.append("  <downloadOrder platform=\"ANDROID\">" + module.androidDownloadOrder + "</downloadOrder>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(Integer.valueOf(module.iosDownloadOrder))) {
            sb.append("  <downloadOrder platform=\"IOS\">" + module.iosDownloadOrder + "</downloadOrder>");
            sb.append("\n");
        }
        if (!module.isFree) {
            // isFree defaults to true in MyModuleBase, so only the false case is written; an
            // absent element stands for the default.
            sb.append("  <isFree>" + module.isFree + "</isFree>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.sharewareType)) {
            sb.append("  <sharewareType>" + module.sharewareType + "</sharewareType>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.sharewareName)) {
            sb.append("  <sharewareName>" + module.sharewareName + "</sharewareName>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(Short.valueOf(module.trialDays))) {
            // Trial day counts are boxed and tested the same way as the levels.
            sb.append("  <trialDays>" + module.trialDays + "</trialDays>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(Short.valueOf(module.trialDaysNewPrgVersion))) {
            sb.append("  <trialDaysNewPrgVersion>" + module.trialDaysNewPrgVersion + "</trialDaysNewPrgVersion>");
            sb.append("\n");
        }
        if (module.isWithStrong) {
            sb.append("  <isWithStrong>" + module.isWithStrong + "</isWithStrong>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.topic)) {
            sb.append("  <topic>" + module.topic + "</topic>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.author)) {
            sb.append("  <author>" + module.author + "</author>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.publisher)) {
            sb.append("  <publisher>" + module.publisher + "</publisher>");
            sb.append("\n");
        }
        if (!MyUtil.isEmpty(module.christiangroup)) {
            sb.append("  <christiangroup>" + module.christiangroup + "</christiangroup>");
            sb.append("\n");
        }
        if (module.moduleDate != null) {
            sb.append("  <moduleDate>" + MyUtil.getInstallDateTimeString(module.moduleDate) + "</moduleDate>");
            sb.append("\n");
        }
        // The returned text is a single <module> element, with no XML declaration and no trailing
        // newline.
        sb.append("</module>");
        return sb.toString();
    }
}
