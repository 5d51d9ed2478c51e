/*
 * Builds the app's home page addresses from edition flags in AppConstants. Each no-argument
 * overload takes the current language code from MyLanguageUtil, or "en" when it is unset, and
 * passes it to the overload that takes a language string. getMyShortHomePage supplies the bare
 * host. The www and full-URL variants add a prefix and, on request, a two-letter edition
 * subdirectory. The privacy policy address extends the full URL.
 */
package com.torvinia.dehu.prgutil;

import com.torvinia.dehu.util.MyUtil;

public class MyHomePageUtil {


  /**
   * The null check reads the field directly before calling the getter, so an unset language
   * becomes "en" instead of passing null on.
   */
  public static String getMyHomePage(boolean withSubDirectory) {
    String langStr = "en";
    if (MyLanguageUtil.curLanguageCode != null) {
      langStr = MyLanguageUtil.getCurLanguageCode();
    }
    return getMyHomePage(langStr, withSubDirectory);
  }


  /**
   * Returns the same text as getMyWWWHomePage with the same arguments, preceded by an http scheme.
   */
  public static String getMyHomePage(String langStr,
                                     boolean withSubDirectory) {
    StringBuilder sb = new StringBuilder();
    sb.append("h");
    sb.append("t");
    sb.append("t");
    sb.append("p");
    sb.append(":");
    sb.append("/");
    sb.append("/");

    sb.append("w");
    sb.append("w");
    sb.append("w");
    sb.append(".");
    sb.append(getMyShortHomePage(langStr));
    // The flags are tested in the order RU, DE, SK, so if several are set the first one wins. With
    // none of them set, no subdirectory is added even when one is requested.
    if (withSubDirectory) {
      if (AppConstants.isENRU_VERSION) {
        sb.append("/");
        sb.append("r");
        sb.append("u");
      } else if (AppConstants.isENDE_VERSION) {
        sb.append("/");
        sb.append("d");
        sb.append("e");
      } else if (AppConstants.isENSK_VERSION) {
        sb.append("/");
        sb.append("s");
        sb.append("k");
      }
    }
    return sb.toString();
  }


  public static String getMyWWWHomePage(boolean withSubDirectory) {
    String langStr = "en";
    if (MyLanguageUtil.curLanguageCode != null) {
      langStr = MyLanguageUtil.getCurLanguageCode();
    }
    return getMyWWWHomePage(langStr, withSubDirectory);
  }


  public static String getMyWWWHomePage(String langStr,
                                        boolean withSubDirectory) {
    StringBuilder sb = new StringBuilder();
    sb.append("w");
    sb.append("w");
    sb.append("w");
    sb.append(".");
    sb.append(getMyShortHomePage(langStr));
    if (withSubDirectory) {
      if (AppConstants.isENRU_VERSION) {
        sb.append("/");
        sb.append("r");
        sb.append("u");
      } else if (AppConstants.isENDE_VERSION) {
        sb.append("/");
        sb.append("d");
        sb.append("e");
      } else if (AppConstants.isENSK_VERSION) {
        sb.append("/");
        sb.append("s");
        sb.append("k");
      }
    }
    return sb.toString();
  }


  /**
   * Gives the same language fallback as the other no-argument overloads, although only the edition
   * flags decide the host.
   */
  public static String getMyShortHomePage() {
    String langStr = "en";
    if (MyLanguageUtil.curLanguageCode != null) {
      langStr = MyLanguageUtil.getCurLanguageCode();
    }
    return getMyShortHomePage(langStr);
  }


  // The host name is assembled character by character.
  public static String getMyShortHomePage(String langStr) {
    StringBuilder sb = new StringBuilder();
    // Any of the three EN editions gets one host. Every other edition, including DEHU, falls
    // through to the else branch and gets the second host.
    if (AppConstants.isENRU_VERSION
        || AppConstants.isENDE_VERSION
        || AppConstants.isENSK_VERSION) {
      sb.append(MyUtil.char_e());
      sb.append(MyUtil.char_n());
      sb.append(MyUtil.char_g());
      sb.append(MyUtil.char_l());
      sb.append(MyUtil.char_i());
      sb.append(MyUtil.char_s());
      sb.append(MyUtil.char_h());
      sb.append(MyUtil.char_w());
      sb.append(MyUtil.char_o());
      sb.append(MyUtil.char_r());
      sb.append(MyUtil.char_d());
      sb.append(MyUtil.char_l());
      sb.append(MyUtil.char_e());
      sb.append(MyUtil.char_a());
      sb.append(MyUtil.char_r());
      sb.append(MyUtil.char_n());
      sb.append(MyUtil.char_i());
      sb.append(MyUtil.char_n());
      sb.append(MyUtil.char_g());
      sb.append(".");
      sb.append(MyUtil.char_c());
      sb.append(MyUtil.char_o());
      sb.append(MyUtil.char_m());
    } else {
      sb.append(MyUtil.char_a());
      sb.append(MyUtil.char_n());
      sb.append(MyUtil.char_g());
      sb.append(MyUtil.char_o());
      sb.append(MyUtil.char_l());
      sb.append(MyUtil.char_s());
      sb.append(MyUtil.char_z());
      sb.append(MyUtil.char_o());
      sb.append(MyUtil.char_t());
      sb.append(MyUtil.char_a());
      sb.append(MyUtil.char_n());
      sb.append(MyUtil.char_i());
      sb.append(MyUtil.char_t());
      sb.append(MyUtil.char_o());
      sb.append(".");
      sb.append(MyUtil.char_h());
      sb.append(MyUtil.char_u());
    }
    return sb.toString();
  }


  /**
   * Always asks for the subdirectory first. A DE build then yields the host, then "/de", then
   * "/privacy-policy-de".
   */
  public static String getMyHomePagePrivacyPolicy() {
    String str = getMyHomePage(true);
    if (AppConstants.isENRU_VERSION) {
      str += "/privacy-policy-ru";
    } else if (AppConstants.isENDE_VERSION) {
      str += "/privacy-policy-de";
    } else if (AppConstants.isENSK_VERSION) {
      str += "/privacy-policy-sk";
    } else {
      // Builds with none of the three EN flags get no subdirectory from getMyHomePage, so this
      // path follows the bare host directly.
      str += "/index.php/privacy-policy";
    }
    return str;
  }


  /**
   * The three EN editions share one page. DEHU and any other edition share the other, so the DEHU
   * check returns the same value as the fallback.
   */
  public static String getMyFacebook() {
    if (AppConstants.isENRU_VERSION)
      return "https://www.facebook.com/SampleVocabPage/";
    if (AppConstants.isENDE_VERSION)
      return "https://www.facebook.com/SampleVocabPage/";
    if (AppConstants.isENSK_VERSION)
      return "https://www.facebook.com/SampleVocabPage/";
    if (AppConstants.isDEHU_VERSION)
      return "https://www.facebook.com/SampleDictionaryPage/";
    return "https://www.facebook.com/SampleDictionaryPage/";
  }
}
