/*
 * Refreshes locally stored blog posts from a set of remote XML feeds. `downloadXML` drives the
 * flow. `fillStartUrlRefreshValues` fetches an index of feed URLs and dates and compares it with
 * the index saved after the last refresh, to flag which feeds changed. The changed feeds, plus an
 * extra personalized request when extra modules are active, are fetched and concatenated.
 * `importXML` turns the result into `MyBlog` objects, dropping any whose condition tags fail.
 * `refreshDb` writes them to the system database and `refreshProperty` records the index, time and
 * program version that the next call's change and same-day checks read back.
 */
package com.torvinia.dehu.blog;

import com.torvinia.dehu.db.MyCon;
import com.torvinia.dehu.db.MySysDataDbSQL;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHTMLParser;
import com.torvinia.dehu.util.MyHtmlElement;
import com.torvinia.dehu.util.MyStopInterface;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

/**
 * Holds three parallel vectors indexed alike: feed URL, feed date and refresh flag, plus the blogs
 * parsed from the last import.
 */
public class MyDownloadBlog {

  /**
   * Feed URLs in index order; an index into this vector also addresses urlDateV and urlRefreshV.
   */
  public MyVector urlV; //String
  /**
   * Date per URL; entries may be null when the vector was padded by myInit, and null is treated as
   * a fixed 2000-01-01 or as today depending on the reader.
   */
  public MyVector urlDateV; //Date

  /**
   * Rebuilt by fillStartUrlRefreshValues with one Boolean per URL; true means that feed is fetched
   * by downloadXML.
   */
  public MyVector urlRefreshV; //bool

  public String startUrl;

  /**
   * Checked for null before each use; when set it receives start/end messages and is polled so a
   * long import or database write can stop early.
   */
  MyStopInterface stopInterface;

  /**
   * Replaced by each importXML call and consumed by refreshDb.
   */
  public MyVector myBlogV = null; //MyBlog

  /**
   * Takes an explicit URL list, so the index download is skipped as long as the list is non-empty.
   */
  public MyDownloadBlog(MyVector _urlV) {
    this.urlV = _urlV;
    myInit();
  }

  /**
   * Pads urlDateV with nulls up to urlV's length so every URL index has a date slot; for example
   * three URLs and no dates give three null dates. It also resets the parsed blog list.
   */
  public void myInit() {
    if (this.urlV == null) {
      this.urlV = new MyVector();
    }
    if (this.urlDateV == null) {
      this.urlDateV = new MyVector();
    }
    for (int i = this.urlDateV.size(); i < this.urlV.size(); i++) {
      this.urlDateV.add(null);
    }
    this.myBlogV = new MyVector();
  }

  /**
   * Builds the index address from the home page plus an edition-specific download directory. With
   * no edition flag set the path is home + "/download/module/blogs.xml"; the RU edition gives
   * "/download_ru/module/blogs.xml". The DEHU edition also replaces the host.
   */
  public static MyDownloadBlog getDefSite() throws Throwable {
    String startUrltmp = MyHomePageUtil.getMyHomePage(false);
    String dirSuffix = "";
    if (AppConstants.isENRU_VERSION) {
      dirSuffix = "_ru";
    } else if (AppConstants.isENDE_VERSION) {
      dirSuffix = "_de";
    } else if (AppConstants.isENSK_VERSION) {
      dirSuffix = "_sk";
    } else if (AppConstants.isDEHU_VERSION) {
      startUrltmp = "http://www.lexicon-app.example";
      dirSuffix = "_dehu";
    }
    startUrltmp += "/download" + dirSuffix + "/module/blogs.xml";


    MyDownloadBlog ds = new MyDownloadBlog(startUrltmp);
    return ds;
  }

  /**
   * Leaves urlV empty (myInit creates it), which is what later makes fillStartUrlRefreshValues
   * download the index from this address.
   */
  public MyDownloadBlog(String _startUrl) {
    this.startUrl = _startUrl;
    myInit();
  }

  /**
   * Replaces both vectors before parsing so stale URLs never mix with the new index; with an empty
   * startUrl they simply stay empty.
   */
  private void downloadStartUrl() throws Throwable {
    this.urlV = new MyVector();
    this.urlDateV = new MyVector();

    if (!MyUtil.isEmpty(this.startUrl)) {
      String u = this.startUrl;

      String s = MyUtil.getHttpUrlData(u, "UTF-8", this.stopInterface);
      importStartUrl(s, this.urlV, this.urlDateV);
    }

  }

  /**
   * Appends one URL and one date per blog start tag, so the two output vectors grow in step. A
   * missing or unparseable date becomes today's date with the time stripped, so every entry
   * produced here has a non-null date. A null input is parsed as empty and adds nothing.
   */
  private static void importStartUrl(String s, MyVector myUrlV, MyVector myUrlDateV) throws Throwable {
    if (s == null) {
      s = "";
    }
    MyHTMLParser parser = new MyHTMLParser();
    parser.isDecodeHtml = true;
    parser.parse(s);
    MyHtmlElement element = null;
    for (int i = 0; i < parser.elemV.size(); i++) {
      element = parser.getElem(i);
      if (!element.isText && element.isStartTag) {
        if ("blog".equals(element.tagName)) {
          String url = element.getAttributeValue("url");
          String datestr = element.getAttributeValue("date");
          Date myDate = null;
          if (!MyUtil.isEmpty(datestr)) {
            myDate = MyUtil.getInstallDateTime(datestr);
          }
          if (myDate == null) {
            myDate = new Date(); //actualdate
            myDate = MyUtil.getOnlyDate(myDate);
          }

          myUrlV.add(url);
          myUrlDateV.add(myDate);
        }
      }
    }
  }

  /**
   * Returns true when at least one feed is flagged for fetching. Every URL starts flagged; unless
   * forced, a URL found in the stored index with an equal date is unflagged. Example: stored
   * A@5th, current A@5th and B@6th gives flags false,true and returns true.
   */
  private boolean fillStartUrlRefreshValues(boolean isForceRefresh) throws Throwable {
    // The index is fetched only when no URLs are loaded yet, so a list passed to the constructor
    // is never overwritten here.
    if (!MyUtil.isEmpty(this.startUrl) && this.urlV.size() == 0) {
      downloadStartUrl();
    }

    this.urlRefreshV = new MyVector();

    int i;

    for (i = 0; i < this.urlV.size(); i++) {
      this.urlRefreshV.add(true);
    }

    if (!isForceRefresh) {
      String xmlOld = getRefreshLastXML();
      if (xmlOld != null) {
        MyVector oldUrlV = new MyVector();
        MyVector oldUrlDateV = new MyVector();
        importStartUrl(xmlOld, oldUrlV, oldUrlDateV);

        for (int ii = 0; ii < oldUrlV.size(); ii++) {
          String oldUrl = (String) oldUrlV.get(ii);
          Date oldDate = (Date) oldUrlDateV.get(ii);
          // Null dates on both sides are mapped to the same fixed day so that two unknown dates
          // compare equal rather than always forcing a fetch.
          if (oldDate == null) {
            oldDate = MyUtil.getDate(2000, 1, 1);
          }
          // indexOf finds only the first occurrence, so with a duplicated URL only its first slot
          // can be unflagged.
          i = this.urlV.indexOf(oldUrl);
          if (i != -1) {
            Date newDate = (Date) this.urlDateV.get(i);
            if (newDate == null) {
              newDate = MyUtil.getDate(2000, 1, 1);
            }

            // Equality is on the full Date value, so dates parsed with a different time of day
            // count as changed.
            if (oldDate.equals(newDate)) {
              this.urlRefreshV.set(i, false);
            }
          }
        }
      }

    }

    boolean volt = false;

    for (i = 0; i < this.urlRefreshV.size(); i++) {
      if ( ( (Boolean) this.urlRefreshV.get(i)).booleanValue() == true) {
        volt = true;
        break;
      }
    }
    return volt;
  }

  /**
   * Writes the vectors in the same blog url/date format that importStartUrl reads, so the stored
   * copy can be compared next time. Example line: <blog url="U" date="D" />, where D comes from
   * getInstallDateTimeString.
   */
  public static String getStartUrlXML(MyVector urlV, MyVector urlDateV) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    sb.append("\n");

    sb.append("<source>");
    sb.append("\n");

    for (int i = 0; i < urlV.size(); i++) {
      String urlStr = (String) urlV.get(i);
      Date myDate = null;
      // Tolerates a null or shorter date vector; URLs without a date slot are stamped with today's
      // date.
      if (urlDateV != null && urlDateV.size() - 1 >= i) {
        myDate = (Date) urlDateV.get(i);
      }
      if (myDate == null) {
        myDate = new Date(); //actualdate
        myDate = MyUtil.getOnlyDate(myDate);
      }

      String datestr = MyUtil.getInstallDateTimeString(myDate);

      sb.append("<blog url=\"" + urlStr + "\" date=\"" + datestr + "\" />");
      sb.append("\n");
    }

    sb.append("</source>");
    sb.append("\n");

    return sb.toString();
  }

  /**
   * Returns the index XML saved by refreshProperty; the lookup is given an empty default.
   */
  public String getRefreshLastXML() throws Throwable {
    return AppUtil.sysDataDb.getProperty("BLOG_REFRESH_LAST_XML", "");
  }

  /**
   * Returns null when no refresh time has been stored or the stored text is empty.
   */
  public Date getRefreshDate() throws Throwable {
    Date refresh_date = null;
    String str = AppUtil.sysDataDb.getProperty("BLOG_REFRESH_DATETIME", "");
    if (!MyUtil.isEmpty(str)) {
      refresh_date = MyUtil.getInstallDateTime(str);
    }
    return refresh_date;
  }

  public String getRefreshPrgVersion() throws Throwable {
    return AppUtil.sysDataDb.getProperty("BLOG_REFRESH_PRGVERSION", "");
  }

  /**
   * True only when the last refresh happened today and was made by program version 4.1.0, so an
   * upgrade or downgrade always triggers a fresh download the same day.
   */
  public boolean isTodayFreshed() throws Throwable {
    boolean volt = false;
    Date refresh_date = getRefreshDate();
    if (MyUtil.isToday(refresh_date)) {
      String refresh_prgversion = getRefreshPrgVersion();
      if ("4.1.0".equals(refresh_prgversion)) {
        volt = true;
      }
    }
    return volt;
  }

  public void downloadXML() throws Throwable {
    downloadXML(false);
  }

  /**
   * Entry point of a refresh. A stored version other than 4.1.0 forces a full refresh. Without
   * extra modules, a same-day refresh returns early. With them, urlVPlus adds one loop pass for
   * the personalized request, and the same-day check is skipped so that request runs on every
   * call.
   */
  public void downloadXML(boolean isForceRefresh) throws Throwable {

    String xmlStr = "";
    String refresh_prgversion = getRefreshPrgVersion();
    if (!"4.1.0".equals(refresh_prgversion)) {
      isForceRefresh = true;
    }
    int urlVPlus = 0;
    // with extra modules, the personalized blog feed is queried as one more source
    if (SpecUtil.isWithExtraModule()) {
      urlVPlus = 1;
    } else {
      if (!isForceRefresh && isTodayFreshed()) {
        return;
      }
    }

    // Its boolean result is not used here; only the urlRefreshV flags it builds matter.
    fillStartUrlRefreshValues(isForceRefresh);

    int refreshCount = 0;

    // Tries once more when the index came back empty, for example after a failed download.
    if (!MyUtil.isEmpty(this.startUrl) && this.urlV.size() == 0) {
      fillStartUrlRefreshValues(isForceRefresh);
    }

    // Passes below urlV.size() fetch the flagged feeds; the single extra pass, present only with
    // urlVPlus = 1, calls the personalized endpoint.
    for (int ii = 0; ii < this.urlV.size() + urlVPlus; ii++) {
      if (ii < this.urlV.size()) {
        if ( ( (Boolean) this.urlRefreshV.get(ii)).booleanValue() == true) {
          String urlStr = (String) this.urlV.get(ii);

          String str = MyUtil.getHttpUrlData(urlStr, "UTF-8", this.stopInterface);
          if (str != null) {
            // Responses are joined with newlines into one string so importXML parses all feeds in
            // a single pass into one blog list.
            xmlStr += "\n" + str;
          }
          // Counted even when the fetch returns null, so a failed download still counts toward the
          // full-refresh test below.
          refreshCount++;
        }
      } else {
        MyRegWeb regWeb = MyRegWeb.getDefRegWeb(AppUtil.bibleDiscovery);


        // Query parameters carry the registered email, the password passed through
        // getEncryptedEmailPassword, and the current language, platform and program type, each
        // URL-encoded.
        String u = "";
        u += MyHomePageUtil.getMyHomePage(false) + "/";
        u += "index.php?option=com_mzscontent&tmpl=component&code=blogs";
        u += "&operation=BLOGS";
        u += "&email=" + MyUtil.getURLEncoded(regWeb.email);
        u += "&pw=" + MyUtil.getURLEncoded(MyRegWeb.getEncryptedEmailPassword(regWeb.password));
        u += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
        u += "&platform=" + MyUtil.getURLEncoded(MyRegWeb.getPlatformStr());
        u += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());

        String str = MyUtil.getHttpUrlData(u, "UTF-8", this.stopInterface);

        if (str != null) {
          // Drops anything before the source root so that only the XML part of the reply is
          // parsed; if no source tag is found the whole reply is kept.
          int pos = str.indexOf("<source");
          if (pos != -1) {
            str = str.substring(pos);
          }
          xmlStr += "\n" + str;
        }
        refreshCount++;
      }
    }

    if (!MyUtil.isEmpty(xmlStr)) {
      importXML(xmlStr);
    }

    // When every source was fetched, the run counts as full, so refreshDb deletes stored blogs
    // absent from the result. Example: 3 feeds with extra modules need 3+1=4 fetches; fetching 2
    // leaves deletion off.
    if (refreshCount >= this.urlV.size() + urlVPlus) {
      isForceRefresh = true;
    }
    // When no feed was flagged, the database is left as is but the refresh stamp is still written
    // so the same-day check passes.
    if (refreshCount > 0) {
      refreshDb(isForceRefresh);
    } else {
      refreshProperty();
    }
  }

  /**
   * Walks the parser's flat element list as a state machine. blog holds the post being built and
   * lastElement the most recent start tag, whose name decides which field the next text fills. A
   * failed condition sets blog to null, so its later text and end tag are ignored. A stop request
   * returns before the END message is sent.
   */
  public void importXML(String s) throws Throwable {
    if (s == null) {
      s = "";
    }
    this.myBlogV = new MyVector();

    String osLang = MyLanguageUtil.getMainLanguage();

    MyHTMLParser parser = new MyHTMLParser();
    parser.isDecodeHtml = true;
    parser.parse(s);
    MyHtmlElement element = null;
    MyHtmlElement lastElement = null;

    MyBlog blog = null;
    String str;

    if (this.stopInterface != null) {
      this.stopInterface.displayMessage("importXML", "START", "", null);
    }

alabel:
    for (int i = 0; i < parser.elemV.size(); i++) {
      element = parser.getElem(i);

      if (element.isText) {
        // Text is assigned only while a blog is open and a start tag has been seen since the last
        // end tag; text between elements is ignored.
        if (lastElement != null) {
          if (blog != null) {
            if (!MyUtil.isEmpty(element.text)) {
              String lang = lastElement.getAttributeValue("lang");
              String notLang = lastElement.getAttributeValue("notLang");
              // Per-field lang and platform attributes let one blog carry several variants of a
              // field; each accepted variant overwrites the previous one, so the last matching one
              // wins.
              if (MyDownloadSite.isLangOk(lang, notLang, osLang)) {
                String platform = lastElement.getAttributeValue("platform");
                String notPlatform = lastElement.getAttributeValue("notPlatform");
                if (MyDownloadSite.isPlatformOk(platform, notPlatform)) {

                  if ("code".equals(lastElement.tagName)) {
                    blog.code = element.text;
                  } else if ("title".equals(lastElement.tagName)) {
                    blog.title = element.text;
                  } else if ("subtitle".equals(lastElement.tagName)) {
                    blog.subtitle = element.text;
                  } else if ("text".equals(lastElement.tagName)) {
                    blog.text = element.text;
                  } else if ("valid_to_datetime".equals(lastElement.tagName)) {
                    blog.valid_to_datetime = MyUtil.getInstallDateTime(element.text);
                  } else if ("is_visible".equals(lastElement.tagName)) {
                    blog.isVisible = MyUtil.stringToBoolean(element.text);
                  } else if ("popup_from_datetime".equals(lastElement.tagName)) {
                    blog.popup_from_datetime = MyUtil.getInstallDateTime(element.text);
                  } else if ("popup_to_datetime".equals(lastElement.tagName)) {
                    blog.popup_to_datetime = MyUtil.getInstallDateTime(element.text);
                  } else if ("popup_days_from_install".equals(lastElement.tagName)) {
                    blog.popup_days_from_install = MyUtil.stringToInt(element.text);
                  } else if ("popup_days_from_last_install".equals(lastElement.tagName)) {
                    blog.popup_days_from_last_install = MyUtil.stringToInt(element.text);
                  }

                  // After CDATA text the tag is cleared so a further text node before the next tag
                  // cannot overwrite the same field.
                  if ("cdata".equals(element.tagName)) {
                    lastElement = null; //nem vesszük figyelembe
                  }
                }
              }
            }
          }
        }
      } else if (element.isStartTag) {
        // Every start tag, including blog, source and condition, becomes the target for following
        // text; only the field names listed above store anything.
        lastElement = element;
        if (element.tagName.equals("blog")) {
          blog = new MyBlog();
        } else if (element.tagName.equals("source")) {
          // The source root may carry an expiration date, which is passed to SpecUtil when it
          // parses; an unparseable value is skipped.
          str = element.getAttributeValue("maxexpirationdate");
          if (!MyUtil.isEmpty(str)) {
            Date maxexpirationdate = MyUtil.getInstallDateTime(str);
            if (maxexpirationdate != null) {
              SpecUtil.setExtraModulesExpirationdate(maxexpirationdate);
            }
          }
        } else if (element.tagName.equals("condition")) {
          str = element.getAttributeValue("lang");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isLangOk(str, null, osLang)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notlang");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isLangOk(null, str, osLang)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          };
          str = element.getAttributeValue("prglang");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isPrgLangOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notprglang");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isPrgLangOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          };
          str = element.getAttributeValue("hostlang");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isHostLangOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("nothostlang");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isHostLangOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          };
          str = element.getAttributeValue("locale");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isLocaleOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notlocale");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isLocaleOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("platform");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isPlatformOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notplatform");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isPlatformOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("minimumprogramversion");
          // Version limits apply only on the matching platform, so a PC minimum never hides a post
          // on Android or iOS.
          if (!MyUtil.isEmpty(str) && AppUtil.isPC()) {
            // A negative comparison means the running 4.1.0 sorts before the required minimum; for
            // example a minimum of 4.2.0 would hide the post.
            if (MyUtil.compare("4.1.0", str) < 0) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("minimumandroidprogramversion");
          if (!MyUtil.isEmpty(str) && AppUtil.isAndroid()) {
            if (MyUtil.compare("4.1.0", str) < 0) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("minimumiosprogramversion");
          if (!MyUtil.isEmpty(str) && AppUtil.isIOS()) {
            if (MyUtil.compare("4.1.0", str) < 0) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("maximumprogramversion");
          if (!MyUtil.isEmpty(str) && AppUtil.isPC()) {
            // A positive comparison means 4.1.0 sorts after the allowed maximum, so the post is
            // hidden for newer programs.
            if (MyUtil.compare("4.1.0", str) > 0) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("maximumandroidprogramversion");
          if (!MyUtil.isEmpty(str) && AppUtil.isAndroid()) {
            if (MyUtil.compare("4.1.0", str) > 0) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("maximumiosprogramversion");
          if (!MyUtil.isEmpty(str) && AppUtil.isIOS()) {
            if (MyUtil.compare("4.1.0", str) > 0) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("email");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isEmailOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notemail");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isEmailOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("country");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isCountryOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notcountry");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isCountryOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("country3");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isCountry3Ok(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notcountry3");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isCountry3Ok(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("moduledownloaded");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isModuleDownloadedOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notmoduledownloaded");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isModuleDownloadedOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("moduleregistered");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isModuleRegisteredOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notmoduleregistered");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isModuleRegisteredOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("sharewareregistered");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isSharewareRegisteredOk(str, null)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          str = element.getAttributeValue("notsharewareregistered");
          if (!MyUtil.isEmpty(str)) {
            if (!MyDownloadSite.isSharewareRegisteredOk(null, str)) {
              blog = null;
              lastElement = null;
              continue alabel;
            }
          }
          // "yes" keeps the post only for users with no registered email, "no" only for users with
          // one; any other value is not checked.
          str = element.getAttributeValue("emailempty");
          if (!MyUtil.isEmpty(str)) {
            MyRegWeb regWeb = MyRegWeb.getDefRegWeb(AppUtil.bibleDiscovery);
            if ("yes".equalsIgnoreCase(str)) {
              if (!MyUtil.isEmpty(regWeb.email)) {
                blog = null;
                lastElement = null;
                continue alabel;
              }
            } else if ("no".equalsIgnoreCase(str)) {
              if (MyUtil.isEmpty(regWeb.email)) {
                blog = null;
                lastElement = null;
                continue alabel;
              }
            }
          }
        }
      } else if (element.isEndTag) {
        // A blog is stored only if no condition discarded it; the stop check runs after each
        // stored blog.
        if (element.tagName.equals("blog")) {
          if (blog != null) {
            this.myBlogV.add(blog);
            if (this.stopInterface != null) {
              if (this.stopInterface.isStoppedProcess()) {
                return;
              }
            }
          }
          blog = null;
        }
        // Any end tag clears the target so text after a closing tag is not assigned to the
        // previous field.
        lastElement = null;
      }
    }

    if (this.stopInterface != null) {
      this.stopInterface.displayMessage("importXML", "END", "", null);
    }
  }

  /**
   * Runs under the shared database lock. Each parsed blog is upserted by code. A stop request
   * rolls back and returns without refreshing the stamp. Any exception also rolls back and reports
   * the code of the blog being processed, or an empty code if none.
   */
  public void refreshDb(boolean isForceRefresh) {
    synchronized (MyCon.syncVar) {
      MySysDataDbSQL sysDataDb = AppUtil.sysDataDb;
      MyBlog blog = null;
      try {
        // With nothing parsed and no forced refresh, the database is untouched but the refresh
        // stamp is still written below.
        if (this.myBlogV.size() > 0 || isForceRefresh) {

          int i;

          for (i = 0; i < this.myBlogV.size(); i++) {
            blog = (MyBlog) this.myBlogV.get(i);

            int blog_id = sysDataDb.getBlogId(blog.code);
            // For a blog already stored, the user's read state is kept, and the post stays visible
            // only if both the feed and the stored row say visible, so a post the user hid stays
            // hidden.
            if (blog_id > 0) {
              blog.isRead = sysDataDb.isBlogRead(blog_id);
              if (blog.isVisible) {
                blog.isVisible = sysDataDb.isBlogVisible(blog_id);
              }
            }

            sysDataDb.setBlog(blog_id, blog.code, blog.title, blog.subtitle, blog.text, blog.received_datetime, blog.valid_to_datetime, blog.isRead, blog.isVisible, blog.popup_from_datetime, blog.popup_to_datetime, blog.popup_days_from_install, blog.popup_days_from_last_install);

            if (this.stopInterface != null) {
              if (this.stopInterface.isStoppedProcess()) {
                sysDataDb.rollbackTransaction();
                return;
              }
            }
          }

          // Only on a full refresh: stored blogs whose code matches no parsed blog are deleted, so
          // a partial fetch never removes posts from feeds that were not downloaded.
          if (isForceRefresh) {
            MyDataStore ds = sysDataDb.getBlogs();
            if (ds != null) {
              if (ds.getRowCount() > 0) {
                for (int ii = 0; ii < ds.getRowCount(); ii++) {
                  String code = ds.getStringValueAt(ii, "code");
                  boolean volt = false;
                  for (i = 0; i < this.myBlogV.size(); i++) {
                    blog = (MyBlog) this.myBlogV.get(i);
                    if (blog.code != null && blog.code.equals(code)) {
                      volt = true;
                      break;
                    }
                    if (volt) {
                      break;
                    }
                  }
                  if (!volt) {
                    int id = ds.getIntegerValueAt(ii, "id");
                    sysDataDb.deleteBlog(id);
                  }
                }
              }
            }
          }
        }
        // Reached after a successful update or a skipped one, so the refresh stamp is written
        // whenever no exception occurred.
        refreshProperty();
      } catch (Throwable ex) {
        sysDataDb.rollbackTransaction();
        MyUtil.msgError( "" + (blog!=null?blog.code:"") , ex);
      }
    }
  }

  /**
   * Stores the current index, the current time and version 4.1.0. getRefreshLastXML,
   * getRefreshDate and getRefreshPrgVersion read these back on the next call for the change,
   * same-day and version checks.
   */
  public void refreshProperty() throws Throwable {
    String startUrlXML = getStartUrlXML(this.urlV, this.urlDateV);
    AppUtil.sysDataDb.setProperty("BLOG_REFRESH_LAST_XML", startUrlXML);
    Date refreshdate = new Date();
    AppUtil.sysDataDb.setProperty("BLOG_REFRESH_DATETIME", MyUtil.getInstallDateTimeString(refreshdate));
    AppUtil.sysDataDb.setProperty("BLOG_REFRESH_PRGVERSION", "4.1.0");
  }

}
