package com.torvinia.dehu;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.stat.MyStatisticsCharts;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

/**
 * My learn play panel.
 *
 */
public class MyLearnPlayPanel  extends LinearLayout
      implements MyPlayMp3Interface, View.OnClickListener, View.OnLongClickListener {
   
   public String curModuleCode;
   public int curPanel=0;
   public String curTitle="";
  
   
   /**
    * Builds the home screen: the chart, any extra modules, the A1, A2, B1 and B2 levels, then own
    * word lists, in that order. The old content is replaced only at the end, so an exception
    * before that leaves the previous panel on screen.
    */
   public void loadMainPanel() throws Throwable {
      { 
        // The resource language must be set before any fordit call below, or the titles and labels
        // come out in the previous language.
        String curLanguage=MyLanguageUtil.getCurLanguageCode();
        MyLanguageUtil.setResourceLanguage(curLanguage);
      }
      // init      
      LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with a null parent. The layout params are supplied later, when it is added to
      // this view.
      LinearLayout mainLayout=(LinearLayout)inflater.inflate(R.layout.layout_main, null);
      // Returning to the home screen always resets the panel index to 0.
      curPanel=0;
      if (AppConstants.isENRU_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_enru);
       }
       else if (AppConstants.isENDE_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_ende);
       }
       else if (AppConstants.isENSK_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_ensk);
       }
       else if (AppConstants.isDEHU_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_dehu);
       }
       else {
        curTitle=MyUtil.fordit(R.string.app_name_dehu);
       }
      AppUtil.bibleDiscovery.getSupportActionBar().setTitle(curTitle);
      AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
      // Databases are opened only when the list is null or empty, so reloading this panel does not
      // reopen them.
      if (MyDbUtil.bibleV==null || MyDbUtil.bibleV.size()==0) {
         MyDbUtil.openDatabases();
      }
      // A failure here is reported, but the home screen is still built.
      try {
        AppUtil.decreaseRegDays();
       }
       catch (Throwable t) {
        MyUtil.msgError(t);
       }      
      LinearLayout mainItemLinearLayout=(LinearLayout)mainLayout.findViewById(
            R.id.mainItemLinearLayout);
      // main interactív charts
      try {
        LinearLayout lineChartLayout=MyStatisticsCharts.getLineChartLayout(
              "TIME", "", true, 14);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dp value is truncated to whole pixels by the int cast.
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.weight=1f;
        mainItemLinearLayout.addView(lineChartLayout, lp);
       }
       catch (Throwable t) {
        MyUtil.msgError(t); 
       }
      // extra modules
      MyVector codeV=new MyVector();
      MyVector titleV=new MyVector();
      MyVector descV=new MyVector();
      // The three vectors are parallel: entry ii of each belongs to the same module. titleV and
      // descV must be at least as long as codeV, because the loop only checks codeV's size.
      extraModules(codeV, titleV, descV);
      for (int ii=0; ii<codeV.size(); ii++) {
        String code=(String)codeV.get(ii);
        String title=(String)titleV.get(ii);
        String desc=(String)descV.get(ii);
        // When no word database comes back for the code, both counts stay 0 and the row shows
        // "Download".
        MyWordLearningDbFile moduleWordDb=MyDbUtil.getWordDb(code);
        int totalCount=0;
        int knownCount=0;
        String mainCountStr="";
        if (moduleWordDb!=null) {
          totalCount=moduleWordDb.englishWordDS.getRowCount();
          // Only the learned count is taken from the system database. The total is the row count
          // of the module's own word table.
          knownCount=AppUtil.sysDataDb.getLearnCategoryDetailCount(
              code, null, null,
              true, false, true, true, true, true);
        }
        // init                    
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        // The tag holds the panel kind and the module code, so this one click listener can tell
        // the rows apart.
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2=code;
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
            (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        BitmapDrawable icon=null;
        if (moduleWordDb!=null) {
          // The stored module image is optional. A missing or unreadable one is ignored, and the
          // generic custom image is used instead.
          try {
            byte bitArray[]=(byte[])moduleWordDb.itemDS.getProperty(
                "MODULE_IMAGE");
            icon=SpecUtil.convertByteArrayToImage(bitArray);  
          }
          catch (Throwable t) {
           // empty
          }
        }
        if (icon!=null) {
          levelImageView.setImageDrawable(icon);
        }
        else {
          levelImageView.setImageResource(R.drawable.image_custom);
        }
        titleTextView.setText(title);
        subtitleTextView.setText(desc);
        // Both figures appear only when some, but not all, words are known. For example, total
        // 1400 with 350 known gives "1400 /350"; with 0 or 1400 known it gives just "1400".
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // A module with no words overrides the whole count text with "Download".
        if (totalCount==0) {
          mainCountTextView.setText(MyUtil.fordit("Download"));
        }
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // A1
      {         
        // This total is shown only when the A1 database is missing; the dehu build uses a
        // different figure. The known count then stays 0, so only this number appears.
        int totalCount=1400;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=700;
        }
        int knownCount=0;
        String mainCountStr="";
        // When the level database exists, its real row count replaces the default total.
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("A1");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "A1",
              true, false, true, true, true, true);
        }            
        // init            
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="A1";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
            (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_a1);
        titleTextView.setText(MyUtil.fordit(R.string.A1_starter_level));
        subtitleTextView.setText(
            MyUtil.fordit(R.string.For_restarters__children_too));
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // A2
      {
        // This is the default total for A2 when its database is missing, with a separate figure
        // for the dehu build.
        int totalCount=1500;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=1400;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("A2");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "A2",
              true, false, true, true, true, true);
        }
        // init            
        LinearLayout layoutLinearLayout=
              (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="A2";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
              (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_a2);
        titleTextView.setText(MyUtil.fordit(R.string.A2_elementary_level));
        subtitleTextView.setText(
            MyUtil.fordit(R.string.Foundation_after_starter_level));
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // B1
      {
        // This is the default total for B1 when its database is missing, with a separate figure
        // for the dehu build.
        int totalCount=1800;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=1700;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("B1");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "B1",
              true, false, true, true, true, true);
        }              
        // init            
        LinearLayout layoutLinearLayout=
              (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="B1";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
              (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_b1);
        titleTextView.setText(MyUtil.fordit(R.string.B1_secondary_level));
        // The subtitle text depends on the build flag. Builds with no matching flag use the enhu
        // string.
        if (AppConstants.isENRU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_enru));
        }
        else if (AppConstants.isENDE_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_ende));
        }
        else if (AppConstants.isENSK_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_ensk));
        }
        else if (AppConstants.isDEHU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_dehu));
        }
        else {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_enhu));
        }
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // B2
      {
        // This is the default total for B2 when its database is missing. Unlike the other levels,
        // the dehu figure is the larger one here.
        int totalCount=1000;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=1600;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("B2");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "B2",
              true, false, true, true, true, true);
        }
        // init            
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="B2";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
              (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_b2);
        titleTextView.setText(MyUtil.fordit(R.string.B2_secondary_level));
        if (AppConstants.isENRU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_enru));
        }
        else if (AppConstants.isENDE_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_ende));
        }
        else if (AppConstants.isENSK_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_ensk));
        }
        else if (AppConstants.isDEHU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_dehu));
        }
        else {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_enhu));
        }
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // CUSTOM
      {
        // Own word lists have no database of their own. The first figure comes from the category
        // detail count.
        int totalCount=AppUtil.sysDataDb.getLearnCategoryDetailCount(
            "CUSTOM", null, null);
        // The second figure shown for own lists is getLearnCategoryCount, not a learned-word count
        // like the other rows.
        int knownCount=AppUtil.sysDataDb.getLearnCategoryCount("CUSTOM");
        String mainCountStr="";
        // init            
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="CUSTOM";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
            (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_custom);
        titleTextView.setText(MyUtil.fordit(R.string.Own_word_lists));
        subtitleTextView.setText(
            MyUtil.fordit(R.string.Word_lists__categories__for_learning_by_search));
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This row uses 5dp margins, where the level rows use 3dp.
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // render
      this.removeAllViews();
      // mainLayout
      LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      lp5.weight=1f;
      this.addView(mainLayout, lp5);
   }
   
   /**
    * Reopens the category panel for the module stored in curModuleCode.
    */
   public void loadCategoryPanel() throws Throwable {
      loadCategoryPanel(curModuleCode);
   }   
   
   /**
    * A1, A2, B1 and B2 go straight to the next step. Any other code first passes the download
    * check for the "MIN" file.
    */
   public void loadCategoryPanel(final String _module_code) throws Throwable {
      if (MyDbUtil.isA1A2B1B2(_module_code)) {
        loadCategoryPanel2(_module_code);
      }
      else {
        // Runs once the "MIN" check passes. Errors are shown here because a Runnable cannot throw
        // them onward.
        Runnable okRunnable=new Runnable() {
          public void run() {
            try {
              loadCategoryPanel2(_module_code);
            }
            catch (Throwable t) {
              MyUtil.msgError(t);
            }
          }
        };
        // If the download check does not pass, the user is sent back to the home screen.
        Runnable errorRunnable=new Runnable() {
          public void run() {
            try {
              loadMainPanel();
            }
            catch (Throwable t) {
              MyUtil.msgError(t);
            }
          }
        };
        String fileName="MIN";
        AppUIUtil.runWithDownloadCheck(okRunnable, errorRunnable,
            fileName, true);
      } 
   }
   
   /**
    * Load category panel2.
    */
   public void loadCategoryPanel2(final String _module_code) throws Throwable {
     // Own word lists go straight to the category screen with no download check.
     if ("CUSTOM".equals(_module_code)) {
       loadCategoryPanel3(_module_code);
     } 
     else {
      // Every other module, including one that already passed the "MIN" check, must also pass a
      // download check for a file named after its own code before its categories load.
      Runnable okRunnable=new Runnable() {
         public void run() {
           try {
             loadCategoryPanel3(_module_code);
           }
           catch (Throwable t) {
             MyUtil.msgError(t);
           }
         }
       };
       // A failed or declined download for this module returns to the home screen.
       Runnable errorRunnable=new Runnable() {
         public void run() {
           try {
             loadMainPanel();
           }
           catch (Throwable t) {
             MyUtil.msgError(t);
           }
         }
       };
       AppUIUtil.runWithDownloadCheck(okRunnable, errorRunnable,
           _module_code, true);
     }
   }
  
}
