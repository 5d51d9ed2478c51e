package com.torvinia.dehu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.pay.MyLearnSharewareDialog;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.stat.MyStatisticsCharts;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface, View.OnClickListener, View.OnLongClickListener {
    private int lastCategoryScrollPosition = 0;
	
    private ScrollView categoryScrollView;

    public String curModuleCode;
    public String curTitle="";
    public int curPanel=0;
	/**
	 * Builds the category list for a module and replaces this panel's content with it. "CUSTOM" is
	 * the user's own word lists and has no word database. Any other code must have a downloaded
	 * database; if not, an error is shown and nothing changes.
	 */
	public void loadCategoryPanel3(String module_code) throws Throwable{
		MyWordLearningDbFile playTextDb = null;
		if (!"CUSTOM".equals(module_code)){
		  playTextDb = MyDbUtil.getWordDb(module_code);
		  if (playTextDb==null){
		     MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_)+" "+module_code);
		     return;
		  }
		}
        
        // The flag is cleared only after the recalculation returns. If the recalculation throws,
        // the flag stays "Y" and the next load tries again.
        String recalcStr = AppUtil.sysDataDb.getProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
        if ("Y".equals(recalcStr)){
        	recalculateCategoriesWithinTransaction(null);
        	AppUtil.sysDataDb.setProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
        }
        
        // The previous module code is kept so the scroll position is restored only when the same
        // module is shown again.
        String oldcurModuleCode = curModuleCode;
        curModuleCode = module_code;
        checkAndUpdateCurrentDb(curModuleCode, true);
        // For modules other than the A1A2B1B2 ones, every database in bibleV is checked too, not
        // only the selected one.
        if (!MyDbUtil.isA1A2B1B2(module_code)){
        	for(int i=0; i<MyDbUtil.bibleV.size(); i++){
        		checkAndUpdateCurrentDb(((MyWordLearningDbFile)MyDbUtil.bibleV.get(i)).getModuleCode(), true);
        	}
        }
        
        boolean isRegistered=false;
        boolean isAnyRegistered=false;
        Date expirationDate=null;
        Date maxExpirationDate=null;
        MyVector isRegisteredV=new MyVector();
        MyVector expirationDateV=new MyVector();
        if (playTextDb!=null) {
        	if (playTextDb.isSharewareModuleExt()){
        		MyVector swV = playTextDb.getSharewareTypeExtV();
        		for(int i=0; i<swV.size(); i++){
        			String sw = (String)swV.get(i);
            		boolean isRegistered2 = MyRegUtil.myReg.isRegistered(sw);
            		Date expirationDate2 = MyRegUtil.myReg.getExpirationDate(sw);
            		if (isRegistered2) {isRegisteredV.add(sw);expirationDateV.add(expirationDate2);}
            		if (isRegistered2) isAnyRegistered=true;
            		// For extended shareware modules, each shareware type is checked on its own.
            		// The registered types and their expiration dates are stored at the same
            		// index, so a later indexOf on isRegisteredV also finds the matching date.
            		if (expirationDate2!=null) maxExpirationDate = expirationDate2;
        		}
        	}
        	else{
        		isRegistered = MyRegUtil.myReg.isRegistered(playTextDb.getSharewareType());
        		expirationDate = MyRegUtil.myReg.getExpirationDate(playTextDb.getSharewareType());
        		if (isRegistered) isAnyRegistered=true;
        		if (expirationDate!=null) maxExpirationDate = expirationDate;
        	}
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout categoryLayout = (LinearLayout)inflater.inflate(R.layout.layout_category, null);
        // Marks that the category panel is the one on screen.
        curPanel=1;
        curTitle=curModuleCode;
        if ("CUSTOM".equals(curModuleCode)) curTitle = MyUtil.fordit(R.string.Own);
        AppUtil.bibleDiscovery.getSupportActionBar().setTitle(curTitle);
        
        AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
    
        // Statistics chart (not shown for own word lists)
        if ("CUSTOM".equals(module_code)){
        } else{
	           // If the chart fails, the error is reported but the category list is still built.
	           try{
	        	   LinearLayout statCategoryLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.statCategoryLinearLayout);
	        	   LinearLayout statLayout = MyStatisticsCharts.getBarChartLayout("DISPLAYED_KNOWN_CHECKED", module_code, true, 7); // 7 days
		           LinearLayout.LayoutParams lp;
		           lp = new LinearLayout.LayoutParams(-1, -2);
		           lp.bottomMargin=(int)SpecUtil.convertDpToPixel(5);
		           lp.leftMargin=0;
		           lp.rightMargin=0;
		           lp.topMargin=(int)SpecUtil.convertDpToPixel(5);
		           lp.weight=1;
		           statCategoryLinearLayout.addView(statLayout, lp);
	           }
	           catch(Throwable e){
	        	   MyUtil.msgError(e);
	           }
        }

        //----------------------
        LinearLayout topleftLinearLayout=null;
        LinearLayout bottomleftLinearLayout=null;
        
        LinearLayout freeLinearLayout    = (LinearLayout)categoryLayout.findViewById(R.id.freeLinearLayout    );
        LinearLayout notfreeLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.notfreeLinearLayout );
        
        int nNAME_FORITAS=-1;
        int nDESCRIPTION_FORITAS=-1;
        
        int nNAME_en=-1;
        int nDESCRIPTION_en=-1;
        
        int nIS_FREE=-1;
        int nCOUNT=-1;
        
        if (!"CUSTOM".equals(curModuleCode)){
	        // playTextDb is non-null here because non-CUSTOM modules returned earlier without a
	        // database.
	        nNAME_FORITAS  = playTextDb.englishCategoryDS.getColumnNumber("NAME");
	        nDESCRIPTION_FORITAS = playTextDb.englishCategoryDS.getColumnNumber("DESCRIPTION");
	        if (AppConstants.isDEHU_VERSION){
	            nNAME_en  = playTextDb.englishCategoryDS.getColumnNumber("NAME_DE");
	            nDESCRIPTION_en = playTextDb.englishCategoryDS.getColumnNumber("DESCRIPTION_DE");
	        }
	        else{
	            nNAME_en  = playTextDb.englishCategoryDS.getColumnNumber("NAME_EN");
	            nDESCRIPTION_en = playTextDb.englishCategoryDS.getColumnNumber("DESCRIPTION_EN");
	        }
	        nIS_FREE = playTextDb.englishCategoryDS.getColumnNumber("IS_FREE");
	        nCOUNT = playTextDb.englishCategoryDS.getColumnNumber("COUNT");
        }
        boolean withNameOrder=false;
        if ("CUSTOM".equals(curModuleCode)){
        	withNameOrder=true;
        	//Own
        }
        // Own lists are sorted by name; module categories keep the order getLearnCategories
        // returns.
        MyDataStore ds = AppUtil.sysDataDb.getLearnCategories(curModuleCode, null, withNameOrder);
        int nSQL_CATEGORY_CODE                = ds.getColumnNumber("category_code"                   );
        int nSQL_NAME                         = ds.getColumnNumber("name"                            );
        int nSQL_DESCRIPTION                  = ds.getColumnNumber("description"                     );
        int nSQL_KNOWN                        = ds.getColumnNumber("known"                           );
          
        String category_code;
        int nIndex;
        int count;
        int known;
        String is_free;
        String name;
        String description;
        int sumCount=0;
        
        int size = ds.getRowCount();
        // Row -1 is the "all words" pseudo category
        for(int ii=-1; ii<size; ii++){
        	category_code="";
        	name="";
        	description="";
        	count=0;
        	is_free="N";
            if (ii==-1){
            	if ("CUSTOM".equals(curModuleCode)) continue;
            	if (playTextDb!=null && playTextDb.isSharewareModuleExt()) continue;
				category_code="";
				name = MyUtil.fordit(R.string.All_words);
				description = MyUtil.fordit(R.string.All_words_of_all_categories);
				is_free="N";
				count = playTextDb.englishWordDS.getRowCount();
				sumCount+=count;
				
				known = AppUtil.sysDataDb.getLearnWordCount(curModuleCode, true, false, true, true, true, true);
            }
            else{
    	        category_code  = ds.getStringValueAt(ii, nSQL_CATEGORY_CODE);        
    	        name           = ds.getStringValueAt(ii, nSQL_NAME        ); 
    	        description    = ds.getStringValueAt(ii, nSQL_DESCRIPTION ); 
    	        known          = ds.getIntegerValueAt(ii, nSQL_KNOWN);
    	        
    	        if ("CUSTOM".equals(curModuleCode)){
    				is_free="Y";
    				
    				count = AppUtil.sysDataDb.getLearnCategoryDetailCount(curModuleCode, category_code, null);
    	        }
    	        else{
                    // A category the module database does not contain (index -1) keeps empty text,
                    // count 0 and is_free "N", so it goes under the pay section.
                    nIndex = playTextDb.getCategoryCodeRowID(category_code);
                    if (nIndex!=-1){
                        name = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nNAME_FORITAS);
                        description = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nDESCRIPTION_FORITAS);
                        String foreign_lang;
                        if (AppConstants.isDEHU_VERSION) foreign_lang="de"; else foreign_lang="en";
                        // The localized name and description replace the default ones only when
                        // the UI language matches and both columns exist in the data store.
                        if (MyLanguageUtil.getCurLanguageCode().equals(foreign_lang) && 
                        	nNAME_en!=-1 && 
                        	nDESCRIPTION_en!=-1) {
                            name = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nNAME_en);
                            description = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nDESCRIPTION_en);
                        }
                        is_free = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nIS_FREE);
                        count = playTextDb.englishCategoryDS.getIntegerValueAt(nIndex, nCOUNT);
        			}
    	        }
    	        
    	        sumCount+=count;
            }
 
	        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_category_item, null);
	        layout.setClickable(true);
	        layout.setOnClickListener(this);
	        layout.setLongClickable(true);
	        layout.setOnLongClickListener(this);
	        MyReturn tag = new MyReturn();
	        tag.ret1="CATEGORY";
	        tag.ret2=category_code;
	        tag.ret3=name;
	        layout.setTag(tag);
	        
	        TextView titleTextView = (TextView) layout.findViewById(R.id.titleTextView);
	        TextView subtitleTextView = (TextView) layout.findViewById(R.id.subtitleTextView);
	        TextView categoryCountTextView = (TextView) layout.findViewById(R.id.categoryCountTextView);
	        TextView knownTextView = (TextView) layout.findViewById(R.id.knownTextView);
	        titleTextView.setText(name);
	        subtitleTextView.setText(description);
	        
	        String str;
	        // A partly learned category shows "count /known", for example "120 /45". Otherwise
	        // only the count is shown.
	        if (known>0 && known!=count) str = count+" /"+known; else str = ""+count;
	        str += MyUtil.fordit(R.string._word_s_);
	        categoryCountTextView.setText(str);
	        if (known>0) {
	        	if (known==count){
	        		str="100%";
	        	}
	        	else{
		        	// Adding 0.49 rounds up only fractions of at least 0.51. For example, 2 of 3
		        	// gives 66.67 + 0.49 = 67.16, shown as 67%. The cap at 99 means 100% appears
		        	// only when known equals count, as with 199 of 200.
		        	int percent=(int)((double)known/(double)count*100+0.49);
		        	if (percent>99) percent=99;
		        	str = percent+"%";
	        	}
	        	knownTextView.setText(str);
	        }
	        else knownTextView.setVisibility(View.GONE);
	        int resId = getCategoryResId(category_code);
	    	
	    	ImageView categoryImageView = (ImageView) layout.findViewById(R.id.categoryImageView);
	    	categoryImageView.setImageResource(resId);
	    	
	    	
	        LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
	        lp.weight=1;
	        lp.bottomMargin=0;
	        lp.leftMargin=0;
	        lp.rightMargin=0;
	        lp.topMargin=0;
	        if ("Y".equals(is_free)){
	        	freeLinearLayout.addView(layout, lp);
	        	
	        	LinearLayout notfreeDividerLayout = (LinearLayout) layout.findViewById(R.id.notfreeDividerLayout);
	    		notfreeDividerLayout.setVisibility(View.GONE);
	    		
	        	ImageView lockImageView = (ImageView) layout.findViewById(R.id.lockImageView);
		    	lockImageView.setVisibility(View.GONE);
		    	
		    	// Remembers the last row added to each section so its divider can be hidden after
		    	// the loop.
		    	topleftLinearLayout=layout;
	        }
	        else{
	        	notfreeLinearLayout.addView(layout, lp);
	        	
	        	LinearLayout freeDividerLayout = (LinearLayout) layout.findViewById(R.id.freeDividerLayout);
	    		freeDividerLayout.setVisibility(View.GONE);
	    		
	    		// Shareware handling
	        	if (playTextDb!=null && playTextDb.isSharewareModuleExt()) {
	        		// For extended shareware modules, the IS_FREE column holds the shareware type
	        		// the category needs. The row is unlocked only if that type was registered
	        		// above, and the expiration date follows that type.
	        		isRegistered=false;
	        		int nIsFreeIndex = isRegisteredV.indexOf(is_free);
	        		if (nIsFreeIndex!=-1)  {isRegistered=true; expirationDate=(Date)expirationDateV.get(nIsFreeIndex);}
	        		else isRegistered=false;
	        	}
	    		if (isRegistered){
		            ImageView lockImageView = (ImageView) layout.findViewById(R.id.lockImageView);
			    	lockImageView.setVisibility(View.GONE);
	    		}
	    		else{
		            ImageView openImageView = (ImageView) layout.findViewById(R.id.openImageView);
			    	openImageView.setVisibility(View.GONE);
	    		}
	        	bottomleftLinearLayout=layout;
	        }
        }
        // The last free row also hides its free divider, so no separator is drawn below the
        // section.
        if (topleftLinearLayout!=null){
        	LinearLayout freeDividerLayout = (LinearLayout) topleftLinearLayout.findViewById(R.id.freeDividerLayout);
        	freeDividerLayout.setVisibility(View.GONE);
        }
        // Likewise, the last pay row hides its pay divider.
        if (bottomleftLinearLayout!=null){
        	LinearLayout notfreeDividerLayout = (LinearLayout) bottomleftLinearLayout.findViewById(R.id.notfreeDividerLayout);
        	notfreeDividerLayout.setVisibility(View.GONE);
        }
        
        TextView freeCategoryTextView = (TextView) categoryLayout.findViewById(R.id.freeCategoryTextView);
        freeCategoryTextView.setText(MyUtil.fordit(R.string.Free_categories).toUpperCase());
        TextView notfreeCategoryTextView = (TextView) categoryLayout.findViewById(R.id.notfreeCategoryTextView);
        String notfreeCategoryStr = MyUtil.fordit(R.string.Pay_categories).toUpperCase();
        if (isAnyRegistered){
        	notfreeCategoryStr = MyUtil.fordit(R.string.Purchased_categories).toUpperCase();
        }
        // The available-until date goes on a second, smaller HTML line. For this reason the header
        // is set as a spannable from HTML rather than as plain text.
        if (maxExpirationDate!=null) notfreeCategoryStr += " <br><small>"+MyUtil.fordit("Available")+": "+MyUtil.getLocalSystemDateString(maxExpirationDate)+"</small>";
        notfreeCategoryTextView.setText(MyDocument.fromHtml(notfreeCategoryStr), TextView.BufferType.SPANNABLE);
        
        // Own lists are always added to the free section (is_free "Y"), so the whole pay section
        // is hidden.
        if ("CUSTOM".equals(curModuleCode)){
        	freeCategoryTextView.setText(MyUtil.fordit(R.string.Own_categories).toUpperCase());
        	notfreeLinearLayout.setVisibility(View.GONE);
        	LinearLayout notfreeTopLinearLayout = (LinearLayout) categoryLayout.findViewById(R.id.notfreeTopLinearLayout);
        	notfreeTopLinearLayout.setVisibility(View.GONE);
        	LinearLayout notfreeBottomLinearLayout = (LinearLayout) categoryLayout.findViewById(R.id.notfreeBottomLinearLayout);
        	notfreeBottomLinearLayout.setVisibility(View.GONE);
        }
        else if (freeLinearLayout.getChildCount()==0){
        	freeLinearLayout.setVisibility(View.GONE);
        	LinearLayout freeTopLinearLayout = (LinearLayout) categoryLayout.findViewById(R.id.freeTopLinearLayout);
        	freeTopLinearLayout.setVisibility(View.GONE);
        	LinearLayout freeBottomLinearLayout = (LinearLayout) categoryLayout.findViewById(R.id.freeBottomLinearLayout);
        	freeBottomLinearLayout.setVisibility(View.GONE);
        }

        // The previous panel content is replaced by the new category layout.
        removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight=1;
        addView(categoryLayout, lp);	
        
        TextView dbTextView = (TextView) categoryLayout.findViewById(R.id.dbTextView);
        dbTextView.setText((playTextDb==null)?curModuleCode:playTextDb.getModuleName());
        if ("CUSTOM".equals(curModuleCode)) {
			dbTextView.setText(MyUtil.fordit(R.string.Own_word_lists));
		}
        
        categoryScrollView = (ScrollView) categoryLayout.findViewById(R.id.categoryScrollView);
	
        // Restore the previous scroll position when the same module is shown again
        if (oldcurModuleCode!=null && oldcurModuleCode.equals(curModuleCode)){
        	// The direct scroll can come before the new layout is measured and do nothing. The
        	// call posted through MyUtil.post repeats it on a later pass.
        	categoryScrollView.scrollTo(0, lastCategoryScrollPosition);
	        MyUtil.post(new Runnable() {				
				@Override
				public void run() {
					try{
			        	categoryScrollView.scrollTo(0, lastCategoryScrollPosition);
			        }
			        catch(Throwable t){
			        	MyUtil.msgError(t);
			        }
				}
			});
        }
        //==================
        if ("CUSTOM".equals(curModuleCode) && sumCount==0) {
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					try{
						AppUIUtil.loadSearchPanel();
					}
					catch(Throwable e){
						MyUtil.msgError(e);
					}
				}
			};
			MyUtil.msgYesNo("", MyUtil.fordit(R.string.You_can_make_your_own_word_lists_in_the_search_panel__Do_you_want_to_go_to_the_search_panel_), AppUtil.bibleDiscovery, yesListener, null);
		}
	}
	
    /**
     * Opens the start-play dialog for a category. For a module category that is not free, the
     * dialog opens only if the required shareware type is registered.
     */
    public void loadPlayPanel(String category_code, String category_name) throws Throwable{
        if (!"CUSTOM".equals(curModuleCode)){
	    	MyWordLearningDbFile playTextDb = null;
	        playTextDb = MyDbUtil.getWordDb(curModuleCode);
	        if (playTextDb==null){
	           MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_)+" "+curModuleCode);
	           return;
	        }
	        
	        int nIndex;
	        String is_free="N";
	    	nIndex = playTextDb.getCategoryCodeRowID(category_code);
	        if (nIndex!=-1){
	            is_free = playTextDb.englishCategoryDS.getStringValueAt(nIndex, "is_free");
	        }
	        if (!"Y".equals(is_free)){
	            boolean isRegistered=false;
	            if (playTextDb!=null) {
	            	isRegistered = MyRegUtil.myReg.isRegistered(playTextDb.getSharewareType()); 
	            	// For extended shareware modules, the category's own shareware type, stored in
	            	// is_free, replaces the module-wide registration result.
	            	if (playTextDb.isSharewareModuleExt()) isRegistered = MyRegUtil.myReg.isRegistered(is_free);
	            }
	            if (!isRegistered){
	            	// Extended modules show a plain message. Other modules open the purchase
	            	// dialog for this category.
	            	if (playTextDb.isSharewareModuleExt()){
	            		MyUtil.msgError(MyUtil.fordit("To_use_pay_categories_please_register_the_module_after_purchase_"));
	            	}
	            	else{
		                MyLearnSharewareDialog dialog = new MyLearnSharewareDialog(AppUtil.bibleDiscovery,  curModuleCode, category_code, category_name, false);
		                dialog.show();
	            	}
		            return;
	            }
	        }
        }
        
        MyLearnStartPlayDialog dialog = new MyLearnStartPlayDialog(AppUtil.bibleDiscovery, curModuleCode, category_code, category_name);
        dialog.show();
	}

}
