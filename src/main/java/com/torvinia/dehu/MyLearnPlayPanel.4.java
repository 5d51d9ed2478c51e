package com.torvinia.dehu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;
import java.util.Iterator;
import java.util.Map;

public class MyLearnPlayPanel extends LinearLayout
implements MyPlayMp3Interface, View.OnClickListener, View.OnLongClickListener {
   public void updateWordKnownImageView()
   throws Throwable {
      boolean isKnown = AppUtil.sysDataDb.isLearnWordKnown(myWordData.word_code);
      int checked = AppUtil.sysDataDb.getLearnWordCheckedCount(myWordData.word_code);

      // Words not marked known hide both badges, whatever their check count.
      if (!isKnown) {
         enWordKnownImageView.setVisibility(GONE);
         huWordKnownImageView.setVisibility(GONE);
      }
      else {
         // A known word shows a badge by check count: 1 to 4 each have their own icon, 5 or more
         // share the last one, and any other count gets the plain known icon.
         if (checked == 1) {
            enWordKnownImageView.setImageResource(R.drawable.icon_control_known_1);
            huWordKnownImageView.setImageResource(R.drawable.icon_control_known_1);
         }
         else if (checked == 2) {
            enWordKnownImageView.setImageResource(R.drawable.icon_control_known_2);
            huWordKnownImageView.setImageResource(R.drawable.icon_control_known_2);
         }
         else if (checked == 3) {
            enWordKnownImageView.setImageResource(R.drawable.icon_control_known_3);
            huWordKnownImageView.setImageResource(R.drawable.icon_control_known_3);
         }
         else if (checked == 4) {
            enWordKnownImageView.setImageResource(R.drawable.icon_control_known_4);
            huWordKnownImageView.setImageResource(R.drawable.icon_control_known_4);
         }
         else if (checked >= 5) {
            enWordKnownImageView.setImageResource(R.drawable.icon_control_known_5);
            huWordKnownImageView.setImageResource(R.drawable.icon_control_known_5);
         }
         else {
            enWordKnownImageView.setImageResource(R.drawable.icon_control_known);
            huWordKnownImageView.setImageResource(R.drawable.icon_control_known);
         }
         enWordKnownImageView.setVisibility(VISIBLE);
         huWordKnownImageView.setVisibility(VISIBLE);
      }
   }

   public void updateExampleKnownImageView(final int meaningIndex)
   throws Throwable {
      int checked = AppUtil.sysDataDb.getLearnExampleCheckedCount(myWordData.word_code, meaningIndex);

      // Both badges are made visible first, so every nonzero count below only has to set the
      // image; a count of 0 hides them again.
      enExampleKnownImageView.setVisibility(VISIBLE);
      huExampleKnownImageView.setVisibility(VISIBLE);

      if (checked == 0) {
         enExampleKnownImageView.setVisibility(GONE);
         huExampleKnownImageView.setVisibility(GONE);
      }
      else if (checked == 1) {
         enExampleKnownImageView.setImageResource(R.drawable.icon_control_known_1);
         huExampleKnownImageView.setImageResource(R.drawable.icon_control_known_1);
      }
      else if (checked == 2) {
         enExampleKnownImageView.setImageResource(R.drawable.icon_control_known_2);
         huExampleKnownImageView.setImageResource(R.drawable.icon_control_known_2);
      }
      else if (checked == 3) {
         enExampleKnownImageView.setImageResource(R.drawable.icon_control_known_3);
         huExampleKnownImageView.setImageResource(R.drawable.icon_control_known_3);
      }
      else if (checked == 4) {
         enExampleKnownImageView.setImageResource(R.drawable.icon_control_known_4);
         huExampleKnownImageView.setImageResource(R.drawable.icon_control_known_4);
      }
      else if (checked >= 5) {
         enExampleKnownImageView.setImageResource(R.drawable.icon_control_known_5);
         huExampleKnownImageView.setImageResource(R.drawable.icon_control_known_5);
      }

      // The image is refilled for this meaning whatever the count was.
      fillImage(meaningIndex);
   }

   private ImageView enExampleKnownImageView;
   private ImageView huExampleKnownImageView;

   private ImageView enWordKnownImageView;
   private ImageView huWordKnownImageView;
   private MyWordData myWordData;

   /**
    * Appends to the three vectors in step, so index i of codeV, titleV and descV always describes
    * the same module. A code already in codeV is skipped, so the first source that names it wins.
    */
   public void extraModules(MyVector codeV, MyVector titleV, MyVector descV)
   throws Throwable {
      // Extra modules from the loaded databases first, then from the registration records

      for (int ii = 0; ii < MyDbUtil.bibleV.size(); ii++) {
         MyWordLearningDbFile db = (MyWordLearningDbFile)MyDbUtil.bibleV.get(ii);
         String module_code = db.getModuleCode();

         // Modules for which isA1A2B1B2 is true, and modules with no code, are left out.
         if (!MyDbUtil.isA1A2B1B2(module_code) && !MyUtil.isEmpty(module_code)) {
            if (codeV.contains(module_code)) {
               continue;
            }

            String startModuleUrl =
            (String)db.itemDS.getProperty("module_start_url");
            // A database module with no start URL is not listed at all, not even by name.
            if (MyUtil.isEmpty(startModuleUrl)) {
               // no download url
            }
            else {
               // add a download site for the module if none exists yet
               MyDownloadSite curSite =
               MyDownloadSite.getDownloadSiteForModuleCode(module_code);
               if (curSite == null) {
                  String name = module_code;

                  // A site is created only when there is neither a live download site nor a stored
                  // download id for the code, so a repeated call adds no second entry to siteV.
                  if (AppUtil.sysDataDb.getDownloadId(name) == -1) {
                     String startPriceUrl = "";
                     MyDownloadSite site = new MyDownloadSite(-1, -1, name, startModuleUrl, startPriceUrl);
                     MyDownloadSite.siteV.add(site);
                  }
               }

               // These three adds stay together so the vectors keep the same length.
               codeV.add(module_code);
               titleV.add(db.getModuleName());
               descV.add(db.itemDS.getProperty("module_description", ""));
            }
         }
      }

      // Registration records come after the databases, so a code a loaded database already
      // supplied is not listed twice.
      Iterator entries =
      MyRegUtil.myReg.recordHashMap.entrySet().iterator();

      while (entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         MyRegRecord rec = (MyRegRecord)entry.getValue();

         // Only registered records with a non-empty string1Str can describe a module.
         if (!MyRegUtil.myReg.isRegistered(rec) || MyUtil.isEmpty(rec.string1Str)) {
            continue;
         }

         MyHashMap map = rec.getParsedString1();
         String module_code = (String)map.get("module_code");
         if (MyUtil.isEmpty(module_code) || codeV.contains(module_code)) {
            continue;
         }
         
         // add a download site for the module if none exists yet
         MyDownloadSite curSite =
         MyDownloadSite.getDownloadSiteForModuleCode(module_code);
         if (curSite == null) {
            String name = module_code;

            if (AppUtil.sysDataDb.getDownloadId(name) == -1) {
               // The URL is taken straight from the parsed record and may be missing.
               String startModuleUrl = (String)map.get("module_start_url");
               String startPriceUrl = "";
               MyDownloadSite site = new MyDownloadSite(-1, -1, name, startModuleUrl, startPriceUrl);
               MyDownloadSite.siteV.add(site);
            }
         }

         codeV.add(module_code);
         titleV.add(map.get("module_title"));
         descV.add(map.get("module_description"));
      }
   }
}
