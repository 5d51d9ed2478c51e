/*
 * Shows the program's blog and news entries in a dialog, either as a list read from the system
 * database or as one entry rendered in a WebView. The constructor builds a title bar, a content
 * slot (scrollLayout) and a Close button, then fills the slot through fillWithBlogs or
 * fillWithBlogItem. Each fill method clears scrollLayout and puts its own view there, so only one
 * of the two views is shown at a time. Row taps, the back strip and Close all go through onClick,
 * which routes by the clicked view's tag or identity. downloadAndRefresh fetches entries under a
 * progress dialog and then rebuilds the list.
 */
package com.torvinia.dehu.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.reg.MyRegWeb;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.uiutil.MyButton;
import com.torvinia.dehu.uiutil.MyLineView;
import com.torvinia.dehu.uiutil.MyProgressDialog;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class MyBlogDialog extends MyDialog implements View.OnClickListener {
  /**
   * TO_BLOGS is the tag set on the back strip of the entry view. onClick compares it with both a
   * button's actionCommand and a view's tag, and either match returns to the list.
   */
  Activity context; public static final String TO_BLOGS = "TO_BLOGS";
  /**
   * Passing a null start entry makes the constructor open the list instead of a single entry.
   */
  public MyBlogDialog(Activity context) throws Throwable { this(context,null); }
  MyToolBarButton titleLogoButton;
  TextView titleCurrentTextView;
  TextView titleDatabaseTextView;
  Button cancelButton;
  ScrollView blogScrollView;
  LinearLayout blogMainLayout;
  LinearLayout blogItemMainLayout;
  LinearLayout scrollLayout;
  LinearLayout titleLayout;
  LinearLayout mainLayout;
  LinearLayout mainLayout0;
  /**
   * Set to null by fillWithBlogs and to the open entry by fillWithBlogItem, so it is non-null
   * exactly while an entry is shown.
   */
  MyBlog curBlogItem;
  /**
   * The views are nested as mainLayout, holding titleLayout above mainLayout0, which holds
   * scrollLayout above the Close button row. All fields used by the fill methods must exist before
   * the fill call near the end, because those methods write into titleCurrentTextView,
   * blogScrollView and scrollLayout.
   */
  public MyBlogDialog(Activity context,MyBlog startBlog) throws Throwable {
    super(context);
    this.context=context;

    setCanceledOnTouchOutside(false);
    // This is called before setContentView at the end of the constructor, which Android requires
    // for window features.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    LinearLayout.LayoutParams par;
    int textSize = SpecUtil.getIconFontSize();
    float captionResizeMultiplier = 0.94f;
    // On screens of at least 7 inches, caption icons keep full size and the title text grows by
    // 10%, truncated to an int: an icon font size of 20 becomes (int)22.0 = 22.
    if (SpecUtil.isMin7Inch()) {
      captionResizeMultiplier =1f;
      textSize = (int)(textSize*1.1);
    }

    titleLayout = new LinearLayout(context);
    titleLayout.setOrientation(LinearLayout.HORIZONTAL);
    // The button is disabled, so it works only as a label. It shows the program name, the version
    // and the localized "Blog, news" caption next to the blog icon.
    titleLogoButton = new MyToolBarButton(context,AppUtil.getProgramNameStr()+"  v"+MyRegUtil.getProgramVersion()+" - "+MyUtil.fordit(R.string.Blog)+","+MyUtil.fordit(R.string.News).toLowerCase());
    titleLogoButton.setEnabled(false);
    titleLogoButton.setImageResource(SpecUtil.getBlogIcon());
    titleLogoButton.setBackgroundResource(R.layout.button_transparent_background);
    titleLogoButton.setPadding(2,0,2,0);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
    par.weight=0;
    SpecUtil.fillIconResizeParam(par,titleLogoButton,captionResizeMultiplier);
    titleLayout.addView(titleLogoButton,par);

    titleDatabaseTextView = new MyTextView(context);
    titleDatabaseTextView.setEnabled(false);
    titleDatabaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    titleDatabaseTextView.setPadding(
        titleDatabaseTextView.getPaddingLeft()+SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(4),
        titleDatabaseTextView.getPaddingRight()+SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(4));
    titleDatabaseTextView.setSingleLine(true);
    titleDatabaseTextView.setEllipsize(TextUtils.TruncateAt.END);

    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.gravity = Gravity.CENTER_VERTICAL; par.leftMargin=SpecUtil.getZTEPixel(5); par.rightMargin=SpecUtil.getZTEPixel(5); par.topMargin=SpecUtil.getZTEPixel(3); par.bottomMargin=SpecUtil.getZTEPixel(3);

    // The "  -  " text is only a placeholder. Both fill methods overwrite it, with the list
    // caption or with the open entry's title.
    titleCurrentTextView = new MyTextView(context);
    titleCurrentTextView.setEnabled(false);
    titleCurrentTextView.setText("  -  ");
    titleCurrentTextView.setLongClickable(true);
    titleCurrentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    titleCurrentTextView.setPadding(
        titleCurrentTextView.getPaddingLeft()+SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(4),
        titleCurrentTextView.getPaddingRight()+SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(4));
    titleCurrentTextView.setSingleLine(true);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.gravity = Gravity.CENTER_VERTICAL; par.leftMargin=SpecUtil.getZTEPixel(5); par.rightMargin=SpecUtil.getZTEPixel(5); par.topMargin=SpecUtil.getZTEPixel(3); par.bottomMargin=SpecUtil.getZTEPixel(3);
    titleLayout.addView(titleCurrentTextView,par);

    // This blank view has weight 1, so it takes up the rest of the title row's width and the items
    // before it keep their wrap-content size.
    TextView tempTV = new MyTextView(context);
    tempTV.setText(" ");
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    par.weight=1;
    titleLayout.addView(tempTV,par);

    // onClick recognises this button by identity and dismisses the dialog.
    cancelButton = new Button(getContext());
    cancelButton.setText(MyUtil.fordit(R.string.Close));
    cancelButton.setOnClickListener(this);
    LinearLayout buttonLayout = new LinearLayout(getContext());
    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=1; par.topMargin=SpecUtil.getZTEPixel(4); par.bottomMargin=SpecUtil.getZTEPixel(2);
    par.leftMargin=SpecUtil.getZTEPixel(5); par.rightMargin=SpecUtil.getZTEPixel(5);
    buttonLayout.addView(cancelButton,par);

    // blogScrollView, inside blogMainLayout, holds the list. blogItemMainLayout holds an entry's
    // WebView. scrollLayout is the slot that one of the two is swapped into.
    blogScrollView = new ScrollView(context);
    blogScrollView.setBackgroundColor(Color.WHITE);
    blogScrollView.setPadding(SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(15),SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(15));
    blogMainLayout = new LinearLayout(context);
    blogMainLayout.setOrientation(LinearLayout.VERTICAL);
    blogMainLayout.addView(blogScrollView);
    blogMainLayout.setBackgroundColor(Color.WHITE);
    blogItemMainLayout = new LinearLayout(context);
    blogItemMainLayout.setOrientation(LinearLayout.VERTICAL);
    blogItemMainLayout.setBackgroundColor(Color.WHITE);
    scrollLayout = new LinearLayout(context);
    scrollLayout.setOrientation(LinearLayout.VERTICAL);
    scrollLayout.setBackgroundColor(Color.WHITE);

    // scrollLayout gets weight 1 and so fills the free height, while the button row has weight 0
    // and stays pinned at the bottom.
    mainLayout0 = new LinearLayout(context);
    mainLayout0.setOrientation(LinearLayout.VERTICAL);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    par.weight=1;
    mainLayout0.addView(scrollLayout,par);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.gravity = Gravity.BOTTOM;
    mainLayout0.addView(buttonLayout,par);

    mainLayout = new LinearLayout(context);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.gravity = Gravity.TOP;
    mainLayout.addView(titleLayout,par);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    par.weight=1;
    mainLayout.addView(mainLayout0,par);
    // A null startBlog opens the list; otherwise the dialog opens directly on that entry.
    if (startBlog==null) {
      fillWithBlogs();
    } else {
      fillWithBlogItem(startBlog);
    }
    setContentView(mainLayout);
  }

  /**
   * Rebuilds the list from the database every time, so read flags and new rows show up. The same
   * ScrollView is reused, so its offset is read before clearing. The scroll is posted rather than
   * applied at once because the new content has not been laid out yet. Returning from an entry at
   * offset 600 px therefore lands at 600 px again.
   */
  public void fillWithBlogs() throws Throwable {
    curBlogItem = null;
    final int oldScrollPos = blogScrollView.getScrollY();
    blogScrollView.removeAllViews();
    MyUtil.post(new Runnable(){
      public void run() {
        try {
          blogScrollView.scrollTo(0,oldScrollPos);
        } catch (Throwable e) {
          MyUtil.msgError(e);
        }
      }
    });
    titleCurrentTextView.setText(MyUtil.fordit(R.string.Blog)+", "+MyUtil.fordit(R.string.News).toLowerCase());
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    // Every row of the blog store is wrapped in a MyBlog, and only rows with isVisible are shown.
    // Each shown row is followed by a 1 px divider, and volt records whether any row was shown.
    MyDataStore blogDS = AppUtil.sysDataDb.getBlogs();
    boolean volt = false;
    for (int i=0;i<blogDS.getRowCount();i++) {
      MyBlog blog = new MyBlog(blogDS,i);
      if (blog.isVisible) {
        volt = true;
        // The row is clickable, carries the entry itself as its tag, shows an arrow, and is styled
        // by the entry's read state.
        MyRowLayout view = new MyRowLayout(blog.title,blog.subtitle,true,blog,true,blog.isRead);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        par.weight=1;
        layout.addView(view,par);
        MyLineView lineView = new MyLineView(context);
        lineView.setPadding(2, 0, 2, 0);
        par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        par.weight=1;
        par.height=1;
        layout.addView(lineView,par);
      }
    }
    // When the store is empty or none of its rows is visible, a light grey "no new message" text
    // takes the list's place.
    if (!volt) {
      TextView view = new TextView(context);
      view.setText(MyUtil.fordit(R.string.No_new_message));
      view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
      view.setPadding(SpecUtil.getZTEPixel(30),SpecUtil.getZTEPixel(30),SpecUtil.getZTEPixel(30),SpecUtil.getZTEPixel(30));
      view.setTextColor(Color.LTGRAY);
      LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      par.weight=1;
      layout.addView(view,par);
    }
    blogScrollView.addView(layout);
    // Whatever the slot held before, such as an entry view, is removed, and blogMainLayout goes
    // back in. blogMainLayout already contains blogScrollView from the constructor.
    scrollLayout.removeAllViews();
    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    par.weight=1;
    scrollLayout.addView(blogMainLayout,par);
  }

  /**
   * One list row: the title, an optional subtitle and an optional right arrow. As an inner class
   * it uses the dialog's context and registers the dialog itself as its click listener.
   */
  public class MyRowLayout extends LinearLayout {
    public MyRowLayout(String title,String subTitle,boolean isClickable,Object clickedTagObj,boolean withArrow,boolean isRead) throws Throwable {
      super(context);
      this.setOrientation(LinearLayout.HORIZONTAL);

      this.setBackgroundColor(Color.WHITE);

      // Unread entries are wrapped in bold tags and read ones in italic tags, then parsed by
      // MyDocument.fromHtml. The title and subtitle are inserted unescaped, so any markup they
      // contain is interpreted as well.
      String s = "";
      if (!isRead) {
        s+= "<b>"+title+"</b>";
        if (!MyUtil.isEmpty(subTitle)) {
          subTitle = "<b>"+subTitle+"</b>";
        }
      } else {
        s+= "<i>"+title+"</i>";
        if (!MyUtil.isEmpty(subTitle)) {
          subTitle = "<i>"+subTitle+"</i>";
        }
      }

      // The tag is what onClick reads to learn which entry to open, so it must be the MyBlog
      // object for rows that lead to an entry.
      if (isClickable) {
        this.setOnClickListener(MyBlogDialog.this);
        this.setClickable(true);
        this.setTag(clickedTagObj);
        this.setBackgroundResource(R.layout.button_transparent_background);
      }

      TextView titleTextView = new TextView(context);
      // Unread entries are one dip larger: a title is 19 unread and 18 read, and a subtitle is 18
      // unread and 17 read.
      titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f+(isRead?0:+1));
      Spanned spanned = new MyDocument().fromHtml(null,s);
      titleTextView.setText(spanned,TextView.BufferType.SPANNABLE);
      titleTextView.setTextColor(Color.DKGRAY);

      TextView subtitleTextView = new TextView(context);
      subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f+(isRead?0:+1));
      spanned = new MyDocument().fromHtml(null,subTitle);
      subtitleTextView.setText(spanned,TextView.BufferType.SPANNABLE);
      subtitleTextView.setTextColor(Color.GRAY);

      LinearLayout tvLayout = new LinearLayout(context);
      tvLayout.setOrientation(LinearLayout.VERTICAL);
      tvLayout.setPadding(SpecUtil.getZTEPixel(5),SpecUtil.getZTEPixel(12),SpecUtil.getZTEPixel(5),SpecUtil.getZTEPixel(12));

      LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
      par.weight=1;
      tvLayout.addView(titleTextView,par);

      // The subtitle view is created in every case, but it is added only when the subtitle is
      // non-empty, so an empty subtitle leaves no blank line.
      if (!MyUtil.isEmpty(subTitle)) {
        par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        par.weight=1;
        tvLayout.addView(subtitleTextView,par);
      }

      par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      par.weight=1; par.gravity = Gravity.CENTER_VERTICAL;
      this.addView(tvLayout,par);

      if (withArrow) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(SpecUtil.getArrowNext2_32Icon());
        par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        par.weight=0; par.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; 
        SpecUtil.fillIconResizeParam(par,imageView,0.7f);
        this.addView(imageView,par);        
      }
    }
  }

  /**
   * Replaces every occurrence of the marker what with the URL-encoded value, so the value can sit
   * inside a link's query string. A null value leaves the text unchanged, and the marker stays as
   * literal text. If encoding throws UnsupportedEncodingException, the raw value is inserted
   * instead.
   */
  public String urlReplace(String text,String what,String with) { 
    if (with!=null) {
      try {
        with = MyUtil.getURLEncoded(with);
      } catch (UnsupportedEncodingException e) {
      }
      text = MyUtil.replaceAll(text,what,with);
    }
    return text;
  }

  /**
   * Shows one entry. Bracketed markers in the body are replaced with the registration email and
   * name, build and OS values, device identifiers, display metrics, languages, locale and platform
   * flags, each URL-encoded by urlReplace. The body is then loaded into a WebView. A back strip is
   * placed above it, and the entry is marked read.
   */
  public void fillWithBlogItem(MyBlog blog) throws Throwable {
    curBlogItem = blog;
    titleCurrentTextView.setText(blog.title);
    String text = blog.text;
    MyRegWeb regWeb = MyRegWeb.getDefRegWeb(context);
    // [EMAIL] [FULLNAME]
    text = urlReplace(text,"[EMAIL]",regWeb.email);
    text = urlReplace(text,"[FULLNAME]",regWeb.fullname);

    text = urlReplace(text,"[ANDROID_VERSION_SDK]",Build.VERSION.SDK);
    text = urlReplace(text,"[ANDROID_VERSION_RELEASE]",Build.VERSION.RELEASE);
    text = urlReplace(text,"[OS_NAME]",System.getProperty("os.name"));
    text = urlReplace(text,"[OS_VERSION]",System.getProperty("os.version"));
    text = urlReplace(text,"[ANDROID_MANUFACTURER]",android.os.Build.MANUFACTURER);
    text = urlReplace(text,"[ANDROID_MODEL]",android.os.Build.MODEL);
    text = urlReplace(text,"[ANDROID_DEVICE]",android.os.Build.DEVICE);
    text = urlReplace(text,"[DEVICE_ID]",SpecUtil.getDeviceId(AppUtil.bibleDiscovery));
    text = urlReplace(text,"[DEVICE_RANDOM]",AppUtil.sysDataDb.getProperty("RANDOM"));
    // Numeric metrics become strings through concatenation, so a density of 2.0 is inserted as
    // "2.0" and a width of 1080 as "1080".
    DisplayMetrics dm = AppUtil.bibleDiscovery.getResources().getDisplayMetrics();
    text = urlReplace(text,"[ANDROID_DISPLAYMETRICS_DENSITY]",""+dm.density);
    text = urlReplace(text,"[ANDROID_DISPLAYMETRICS_WIDTHPIXELS]",""+dm.widthPixels);
    text = urlReplace(text,"[ANDROID_DISPLAYMETRICS_HEIGHTPIXELS]",""+dm.heightPixels);
    text = urlReplace(text,"[ANDROID_DISPLAYMETRICS_DENSITYDPI]",""+dm.densityDpi);
    text = urlReplace(text,"[ANDROID_DISPLAYMETRICS_XDPI]",""+dm.xdpi);
    text = urlReplace(text,"[ANDROID_DISPLAYMETRICS_YDPI]",""+dm.ydpi);
    text = urlReplace(text,"[SYSTEM_PRGLANG]",MyLanguageUtil.getCurLanguageCode());
    text = urlReplace(text,"[SYSTEM_HOSTLANG]",MyLanguageUtil.getLocaleLanguage());
    text = urlReplace(text,"[SYSTEM_MAINLANG]",MyLanguageUtil.getMainLanguage());
    text = urlReplace(text,"[SYSTEM_LOCALE]",""+Locale.getDefault());
    text = urlReplace(text,"[SYSTEM_COUNTRY]",MyUtil.getCountry());
    text = urlReplace(text,"[SYSTEM_ISO3COUNTRY]",Locale.getDefault().getISO3Country());
    text = urlReplace(text,"[SYSTEM_ISANDROID]",""+AppUtil.isAndroid());
    text = urlReplace(text,"[SYSTEM_ISWINDOWSPLATFORM]",""+MyUtil.isWindowsPlatform());
    text = urlReplace(text,"[SYSTEM_ISLINUXPLATFORM]",""+MyUtil.isLinuxPlatform());
    text = urlReplace(text,"[SYSTEM_ISUBUNTULINUXPLATFORM]",""+MyUtil.isUbuntuLinuxPlatform());
    text = urlReplace(text,"[SYSTEM_ISMACOSPLATFORM]",""+MyUtil.isMacOSPlatform());
    text = urlReplace(text,"[SYSTEM_ISBLACKBERRYPLATFORM]",""+MyUtil.isBlackBerryPlatform());
    text = urlReplace(text,"[SYSTEM_ISAMAZONPLATFORM]",""+MyUtil.isAmazonPlatform());
    text = urlReplace(text,"[SYSTEM_ISGOOGLEANDROIDPLATFORM]",""+AppUtil.isGoogleAndroidPlatform());

    // Wide viewport mode and the built-in zoom controls let wide entry pages be zoomed.
    // MyWebViewClient takes over every link the user follows.
    WebView webView = new WebView(context);
    webView.setPadding(SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(10),SpecUtil.getZTEPixel(10));
    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setBuiltInZoomControls(true);
    webView.setWebViewClient(new MyWebViewClient());
    text = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-16le\"><body>"+text+"</body></html>";
    // "#OP;" links get a full URL so that MyWebViewClient can intercept them
    text = MyUtil.replaceAll(text,"href=\"#OP;","href=\"http://www.androidbug/#OP;");
    // The page is passed as a string with a null base URL, so relative links have no site to
    // resolve against.
    webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

    // The strip carries the TO_BLOGS tag, and onClick's tag check turns a tap on it into a return
    // to the list.
    LinearLayout prevButtonLayout = new LinearLayout(context);
    prevButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
    prevButtonLayout.setOnClickListener(this);
    prevButtonLayout.setClickable(true);
    prevButtonLayout.setTag(TO_BLOGS);
    prevButtonLayout.setBackgroundResource(R.layout.button_gray_background);                
    ImageView prevButtonImageView = new ImageView(context);
    prevButtonImageView.setImageResource(SpecUtil.getArrowPrevious2_32Icon());
    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.gravity = Gravity.CENTER_VERTICAL; par.leftMargin=SpecUtil.getZTEPixel(10); par.rightMargin=SpecUtil.getZTEPixel(0);
    SpecUtil.fillIconResizeParam(par,prevButtonImageView,0.7f);
    prevButtonLayout.addView(prevButtonImageView,par);
    TextView prevButtonTextView = new TextView(context);
    prevButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20f);
    MyDocument doc = new MyDocument();
    Spanned spanned = doc.fromHtml(null,MyUtil.fordit(R.string.Blog)+", "+MyUtil.fordit(R.string.News).toLowerCase());
    prevButtonTextView.setText(spanned,TextView.BufferType.SPANNABLE);
    prevButtonTextView.setPadding(SpecUtil.getZTEPixel(5),SpecUtil.getZTEPixel(15),SpecUtil.getZTEPixel(5),SpecUtil.getZTEPixel(15));
    prevButtonTextView.setTextColor(Color.DKGRAY);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=1; par.gravity = Gravity.CENTER_VERTICAL; par.leftMargin=SpecUtil.getZTEPixel(5); par.rightMargin=SpecUtil.getZTEPixel(10);                
    prevButtonLayout.addView(prevButtonTextView,par);

    // The entry area is cleared first, so opening another entry replaces the WebView rather than
    // stacking a second one under it.
    blogItemMainLayout.removeAllViews();
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0;
    blogItemMainLayout.addView(webView,par);

    // The slot now holds the back strip, a 2 px light grey divider and the entry area, which takes
    // the remaining height through weight 1.
    scrollLayout.removeAllViews();
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.gravity = Gravity.TOP;
    scrollLayout.addView(prevButtonLayout,par);
    MyLineView lineView = new MyLineView(context,Color.argb(255,200,200,200));
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    par.weight=0; par.height=2;
    scrollLayout.addView(lineView,par);
    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    par.weight=1;
    scrollLayout.addView(blogItemMainLayout,par);
    // The read flag is written to the database only once per entry. The list is rebuilt from the
    // database, so the row shows in italics on return, and the in-memory flag is updated too.
    if (!blog.isRead) {
      AppUtil.sysDataDb.setBlogRead(blog.id,true);
      blog.isRead = true;
    }
  }

  /**
   * The download runs inside a MyRunnable handed to MyProgressDialog. On success, the list rebuild
   * is posted through MyUtil.post, as the scroll restore is.
   */
  public void downloadAndRefresh() throws Throwable {
    MyRunnable runRunnable = new MyRunnable() {
      @Override
      public void run() {
        try {
          MyDownloadBlog.getDefSite().downloadXML(false);
          MyUtil.post(new Runnable() { 
            public void run() {
              try {
                fillWithBlogs();
              } catch (Throwable e) {
                MyUtil.msgError(e,MyBlogDialog.this.context);
              }
            }
          });
        } catch (IOException e) {
          // On an IOException, the connection hint is shown only when the database holds no
          // entries at all. With stored entries, the failure stays silent and the existing list
          // remains. If even the count query throws, no message appears.
          boolean lehet = false;
          try {
            int count = AppUtil.sysDataDb.getBlogCount();
            if (count==0) {
              lehet = true;
            }
          } catch (Throwable e1) {
          }
          if (lehet) {
            MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_),MyBlogDialog.this.context);
          }
        } catch (Throwable e) {
          MyUtil.msgError(e,MyBlogDialog.this.context); 
        }
      }
    };
    MyProgressDialog progDialog = new MyProgressDialog(context,runRunnable);        
    progDialog.show();                
  }

  /**
   * Returns true for every URL, so the WebView never navigates itself. Links with the rewritten
   * operation prefix have their remainder URI-decoded and split on ";", after which the dialog
   * closes. Any other URL is handed to the system with an ACTION_VIEW intent. Errors are reported
   * through msgError.
   */
  public class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
      try {
        if (urlNewString.startsWith("http://www.androidbug/#OP;")) {
          String command = urlNewString.substring("http://www.androidbug/#OP;".length());
          MyUtil.tokenize(Uri.decode(command),";");
          dismiss();
        } else {
          Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(urlNewString));
          context.startActivity(intent);
        }
      } catch (Throwable e) {
        MyUtil.msgError(e);            
      }
      return true;
    }
  }

  /**
   * Runs three separate checks. A button's actionCommand equal to TO_BLOGS shows the list. A view
   * tag that is a MyBlog opens that entry, and a TO_BLOGS string tag shows the list. The Close
   * button dismisses the dialog. Any exception is reported through msgError rather than thrown.
   */
  @Override
  public void onClick(View v) {
    try {
      String actionCommand=null;
      if (v instanceof MyToolBarButton) {
        actionCommand = ((MyToolBarButton)v).actionCommand;
      } else if (v instanceof MyButton) {
        actionCommand = ((MyButton)v).actionCommand;
      }
      if (TO_BLOGS.equals(actionCommand)) {
        fillWithBlogs();
      }

      if (v!=null) {
        Object clickedTagObj = v.getTag(); 
        if (clickedTagObj instanceof MyBlog) {
          MyBlog blog = (MyBlog)clickedTagObj;
          fillWithBlogItem(blog);
        } else {
          if (clickedTagObj instanceof String) {
            String tag = (String)clickedTagObj;
            if (TO_BLOGS.equals(tag)) {
              fillWithBlogs();
            }
          }
        }
      }
      if (v==cancelButton) {
        this.dismiss();
      }
    } catch (Throwable e) {
      MyUtil.msgError(e);
    }
  }
}
