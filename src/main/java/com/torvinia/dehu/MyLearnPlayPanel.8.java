package com.torvinia.dehu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

/**
 * Panel that shows the words, examples and known marks of one category during playback, and
 * rebuilds the stored learning tables of a module when they no longer match its word database.
 */
public class MyLearnPlayPanel extends LinearLayout implements 
MyPlayMp3Interface, View.OnClickListener, View.OnLongClickListener {
   
	// ui components
	private TextView playCategoryTextView;
	private LinearLayout enWordLinearLayout;
	private LinearLayout huWordLinearLayout;
	private LinearLayout enExampleLinearLayout;
	private LinearLayout huExampleLinearLayout;
	private TextView enWordTextView;
	private TextView huWordTextView;
	private TextView enExampleTextView;
	private TextView huExampleTextView;
	private ImageView enWordKnownImageView;
	private ImageView huWordKnownImageView;
	private ImageView enExampleKnownImageView;
	private ImageView huExampleKnownImageView;
	private TextView playCountTextView;
	private ImageButton startImageButton;
	private ImageButton nextImageButton;
	private ImageButton knownImageButton;
	
	private String curCategoryCode;
	private String curCategoryName;
	
	/**
	 * Only the value 2 is acted on here; any other value makes changeOrientation do nothing.
	 */
	public int curPanel = 0;
	


	
	/**
	 * Reloads the layout for the new orientation but keeps the current play state, so the user
	 * sees the same word, the same visibility and the same button icons afterwards.
	 */
	public void changeOrientation(boolean isPortrait) throws Throwable {
		
		String curCategoryCode_Save = this.curCategoryCode;
		String curCategoryName_Save = this.curCategoryName;
		
		// The current screen is read into locals before loadPlayPanel2 runs, because that call
		// replaces the views and their contents.
		if (this.curPanel == 2) {
			
			// backup state
			int enWordLinearLayoutVisibility_Save = this.enWordLinearLayout.getVisibility();
			int huWordLinearLayoutVisibility_Save = this.huWordLinearLayout.getVisibility();
			int enExampleLinearLayoutVisibility_Save = this.enExampleLinearLayout.getVisibility();
			int huExampleLinearLayoutVisibility_Save = this.huExampleLinearLayout.getVisibility();
			
			String enWord_Save = this.enWordTextView.getText().toString();
			String huWord_Save = this.huWordTextView.getText().toString();
			String enExample_Save = this.enExampleTextView.getText().toString();
			String huExample_Save = this.huExampleTextView.getText().toString();
									
			int enWordKnownImageViewVisibility_Save = this.enWordKnownImageView.getVisibility();
			int huWordKnownImageViewVisibility_Save = this.huWordKnownImageView.getVisibility();
			int enExampleKnownImageViewVisibility_Save = this.enExampleKnownImageView.getVisibility();
			int huExampleKnownImageViewVisibility_Save = this.huExampleKnownImageView.getVisibility();
			
			String playCountTextView_Save = this.playCountTextView.getText().toString();
			int startImageButtonVisibility_Save = this.startImageButton.getVisibility();
			int nextImageButtonVisibility_Save = this.nextImageButton.getVisibility();
			int knownImageButtonVisibility_Save = this.knownImageButton.getVisibility();
			
			// The drawables are kept as well, because the buttons can show a different icon
			// depending on the play state and the reload resets them.
			Drawable startImageButtonImageDrawable_Save = this.startImageButton.getDrawable();
			Drawable nextImageButtonImageDrawable_Save = this.nextImageButton.getDrawable();
			Drawable knownImageButtonImageDrawable_Save = this.knownImageButton.getDrawable();
			
			String playCategory_Save = this.playCategoryTextView.getText().toString();
			
			
			
			// change orientation
			this.loadPlayPanel2(curCategoryCode_Save, curCategoryName_Save, false);
		
			
			// restore state
			this.enWordLinearLayout.setVisibility(enWordLinearLayoutVisibility_Save);
			this.huWordLinearLayout.setVisibility(huWordLinearLayoutVisibility_Save);
			this.enExampleLinearLayout.setVisibility(enExampleLinearLayoutVisibility_Save);
			this.huExampleLinearLayout.setVisibility(huExampleLinearLayoutVisibility_Save);
			
			this.enWordTextView.setText(enWord_Save);
			this.huWordTextView.setText(huWord_Save);
			this.enExampleTextView.setText(enExample_Save);
			this.huExampleTextView.setText(huExample_Save);
						
			this.enWordKnownImageView.setVisibility(enWordKnownImageViewVisibility_Save);
			this.huWordKnownImageView.setVisibility(huWordKnownImageViewVisibility_Save);
			this.enExampleKnownImageView.setVisibility(enExampleKnownImageViewVisibility_Save);
			this.huExampleKnownImageView.setVisibility(huExampleKnownImageViewVisibility_Save);
			
			this.playCountTextView.setText(playCountTextView_Save);			
			this.startImageButton.setVisibility(startImageButtonVisibility_Save);
			this.nextImageButton.setVisibility(nextImageButtonVisibility_Save);
			this.knownImageButton.setVisibility(knownImageButtonVisibility_Save);			

			// The icons are set again after the visibility, so every button ends up looking as it
			// did before the reload.
			this.startImageButton.setImageDrawable(startImageButtonImageDrawable_Save);
			this.nextImageButton.setImageDrawable(nextImageButtonImageDrawable_Save);
			this.knownImageButton.setImageDrawable(knownImageButtonImageDrawable_Save);
			
			this.playCategoryTextView.setText(playCategory_Save);
						
			
			// The progress bar and the image are not in the saved values above, so they are
			// refilled on the new views.
			this.fillCurProgressBar(true);
			this.fillImage();
		}
		
	}

	
	/**
	 * Ellenőrzi, hogy a megadott modul tárolt tanulási adatai (szavak, kategóriák, kategória részletek)
	 * eltérnek-e a modul adatbázisától, és ha update igaz, akkor újraépíti őket.
	 * @param module_code
	 * @param update
	 * @return update == false esetén igaz, ha frissítés kell; egyébként false
	 */	
	public static boolean checkAndUpdateCurrentDb(String module_code, boolean update) {
		// Only a call with update == false can return true. After a real rebuild, and after any
		// error, the result is false.
		try {
			
			if (module_code == null) {
				MyUtil.msgError(MyUtil.fordit("Unexpected app error: empty module code for database check"));
				return false;
			}
			
			// CUSTOM has no module database, so it never needs a rebuild.
			if ("CUSTOM".equals(module_code))
				return false;	// customban nincs advány
			
			MyWordLearningDbFile playTextDb = MyDbUtil.getWordDb(module_code);
			if (playTextDb == null) {
				MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) + " " + module_code);
				return false;
			}
			// Words and category details are compared only for A1A2B1B2 modules. For other modules
			// the loop below leaves out the words coded 100000 to 999999, so the stored word count
			// can be lower than the module's count.
			boolean isA1A2B1B2 = MyDbUtil.isA1A2B1B2(module_code);
			
			
			boolean needToUpdate = false;
			int dscount, sqlcount;
			
			
			// checked, known, example_checked

				// words
			dscount = playTextDb.englishWordDS.getRowCount();
			sqlcount = AppUtil.sysDataDb.getLearnWordCount(module_code);
			if (isA1A2B1B2 && dscount != sqlcount) {
				needToUpdate = true;
			}
			
				// categories
			dscount = playTextDb.englishCategoryDS.getRowCount();
			sqlcount = AppUtil.sysDataDb.getLearnCategoryCount(module_code);
			// Categories are compared for every module.
			if (dscount != sqlcount) {
				needToUpdate = true;
			}
			
				// category detail
			dscount = playTextDb.englishCategoryDetailDS.getRowCount();
			sqlcount = AppUtil.sysDataDb.getLearnCategoryDetailCount(module_code, null, null);
			if (isA1A2B1B2 && dscount != sqlcount) {
				needToUpdate = true;
			}
			
			
				// update version
			String newVersion = playTextDb.getModuleVersion();
			
			// The stored version is kept per module. A version that differs from the module's
			// version forces a rebuild even when all counts match.
			String oldVersion = AppUtil.sysDataDb.getProperty("REFRESH_VERSION_" + playTextDb.getModuleCode(), "");
			if (!oldVersion.equals(newVersion)) {
				needToUpdate = true;
			}
			
						
			if (!update)
				return needToUpdate;
			
			
			// update if need
			if (needToUpdate) {
				
				// The three delete-and-reinsert passes and the version write run in one
				// transaction. A failure rolls all of them back, and the version mismatch then
				// still reports an update on the next check.
				AppUtil.sysDataDb.beginTransaction();
				
							
				// get old word data. 
					// get old words
				MyDataStore oldds = AppUtil.sysDataDb.getLearnWords(module_code, null, true, true, true, true, true, true, false);
				// MyUtil.binaryFind below searches column 1 by word code, so this sort must come
				// first, or old rows would be missed and reset to defaults.
				oldds.sort(1, false);
				
					// prepare needed data
				int n_displayed = oldds.getColumnNumber("displayed");
				int n_displayed_datetime = oldds.getColumnNumber("displayed_datetime");
				int n_known_datetime = oldds.getColumnNumber("known_datetime");
				int n_checked_datetime = oldds.getColumnNumber("checked_datetime");
				int n_checked_count = oldds.getColumnNumber("checked_count");
				int n_example_checked_datetime = oldds.getColumnNumber("example_checked_datetime");
				int n_example_checked_count = oldds.getColumnNumber("example_checked_count");
				int n_example_checked_status = oldds.getColumnNumber("example_checked_status");
				int n_modify_date = oldds.getColumnNumber("modify_date");
				int n_mod_up_id = oldds.getColumnNumber("mod_up_id");
				int n_mod_dev_id = oldds.getColumnNumber("mod_dev_id");
				
				int nWORD_CODE = playTextDb.englishWordDS.getColumnNumber("WORD_CODE");
				
				
					// get old data
				int size = playTextDb.englishWordDS.getRowCount();
				MyVector word_codeV = new MyVector(size);
				MyVector displayedV = new MyVector(size);
				MyVector displayed_datetimeV = new MyVector(size);
				MyVector known_datetimeV = new MyVector(size);
				MyVector checked_datetimeV = new MyVector(size);
				MyVector checked_countV = new MyVector(size);
				MyVector example_checked_datetimeV = new MyVector(size);
				MyVector example_checked_countV = new MyVector(size);
				MyVector example_checked_statusV = new MyVector(size);
				MyVector modify_dateV = new MyVector(size);
				MyVector mod_up_idV = new MyVector(size);
				MyVector mod_dev_idV = new MyVector(size);
				

					// Every value is collected into vectors before deleteLearnWords runs, because
					// after the delete the old rows can no longer be read. A word that is only in
					// the module gets the defaults above. A stored word that is no longer in the
					// module is dropped.
					for (int i = 0; i < size; i++) {
						
						String word_code = playTextDb.englishWordDS.getStringValueAt(i, nWORD_CODE);
						
						int displayed = 0;
						Date displayed_datetime = null;
						Date known_datetime = null;
						Date checked_datetime = null;
						Integer checked_count = 0;
						Date example_checked_datetime = null;
						Integer example_checked_count = 0;
						String example_checked_status = "";
						// New words get the current time as their modify date. Matched words keep
						// their stored one.
						Date modify_date = new java.util.Date();
						long mod_up_id = 0L;
						int mod_dev_id = 0;
						
						
						if (oldds.getRowCount() != 0) {
							int index = MyUtil.binaryFind(oldds, 1, word_code);	// sorted
							
							if (index != -1) {
							// ha van régi adat
									
								displayed = MyUtil.isNull(oldds.getIntegerValueAt(index, n_displayed), 0);
								displayed_datetime = MyUtil.getInstallDateTime(oldds.getStringValueAt(index, n_displayed_datetime));
								known_datetime = MyUtil.getInstallDateTime(oldds.getStringValueAt(index, n_known_datetime));							
								checked_datetime = MyUtil.getInstallDateTime(oldds.getStringValueAt(index, n_checked_datetime));							
								checked_count = oldds.getIntegerValueAt(index, n_checked_count);
								// A missing count reads as 0. A word that has a checked time but a
								// count of 0 is raised to 1, so that any checked word has a count
								// of at least 1. The same rule applies to the example counts
								// below.
								if (checked_count == null)
									checked_count = 0;
								if (checked_datetime != null && checked_count == 0)
									checked_count = 1;
								
								example_checked_datetime = MyUtil.getInstallDateTime(oldds.getStringValueAt(index, n_example_checked_datetime));							
								example_checked_count = oldds.getIntegerValueAt(index, n_example_checked_count);
								if (example_checked_count == null)
									example_checked_count = 0;
								if (example_checked_datetime != null && example_checked_count == 0)
									example_checked_count = 1;
								
								example_checked_status = oldds.getStringValueAt(index, n_example_checked_status);
								
								modify_date = MyUtil.getInstallDateTime(oldds.getStringValueAt(index, n_modify_date));		
								mod_up_id = MyUtil.isNull(oldds.getLongValueAt(index, n_mod_up_id), 0L);
								mod_dev_id = MyUtil.isNull(oldds.getIntegerValueAt(index, n_mod_dev_id), 0);								
									
							}
							
						}
						
						// save in vectors, cseréljük majd az egészet
						word_codeV.add(word_code);
						displayedV.add(displayed);
						displayed_datetimeV.add(displayed_datetime);
						known_datetimeV.add(known_datetime);
						checked_datetimeV.add(checked_datetime);
						checked_countV.add(checked_count);
						example_checked_datetimeV.add(example_checked_datetime);
						example_checked_countV.add(example_checked_count);
						example_checked_statusV.add(example_checked_status);
						modify_dateV.add(modify_date);
						mod_up_idV.add(mod_up_id);
						mod_dev_idV.add(mod_dev_id);
										
					}

				
					// clear old
				AppUtil.sysDataDb.deleteLearnWords(module_code);
				 
				
					// change ds to new values
				for (int i = 0; i < word_codeV.size(); i++) {
					
					// The casts must match the boxed types added above: int to Integer, and
					// mod_up_id to Long.
					String word_code = (String)word_codeV.get(i);
					int displayed = (Integer)displayedV.get(i);
					Date displayed_datetime = (Date)displayed_datetimeV.get(i);
					Date known_datetime = (Date)known_datetimeV.get(i);
					Date checked_datetime = (Date)checked_datetimeV.get(i);
					int checked_count = (Integer)checked_countV.get(i);
					Date example_checked_datetime = (Date)example_checked_datetimeV.get(i);
					int example_checked_count = (Integer)example_checked_countV.get(i);
					String example_checked_status = (String)example_checked_statusV.get(i);
					Date modify_date = (Date)modify_dateV.get(i);
					long mod_up_id = (Long)mod_up_idV.get(i);
					int mod_dev_id = (Integer)mod_dev_idV.get(i);
					
					
					// db mentes; nem A1A2B1B2 modulnál a 100000-999999 kódú szavak kimaradnak
					boolean lehet = true;
					// This uses a string comparison through MyUtil.compare, not a number
					// comparison. A code such as 123456 is left out for these modules.
					if (!isA1A2B1B2 && MyUtil.compare(word_code, "100000") >= 0 && MyUtil.compare(word_code, "999999") <= 0) {
						lehet = false;
					}
					if (lehet)
						AppUtil.sysDataDb.setLearnWord(module_code, word_code, displayed, displayed_datetime, known_datetime, checked_datetime, checked_count, example_checked_datetime, example_checked_count, example_checked_status, modify_date, mod_up_id, mod_dev_id);
					
				}
				
				
				
				// get old category data
				
					// get old category

				oldds = AppUtil.sysDataDb.getLearnCategories(module_code, null);
				// Column 1 is sorted again for the category-code lookup below.
				oldds.sort(1, false);
				

					// prepare needed data
				int n_order_num = oldds.getColumnNumber("order_num");
				int n_known = oldds.getColumnNumber("known");
				int n_checked = oldds.getColumnNumber("checked");
				int n_example_checked = oldds.getColumnNumber("example_checked");
				n_modify_date = oldds.getColumnNumber("modify_date");
				n_mod_up_id = oldds.getColumnNumber("mod_up_id");
				n_mod_dev_id = oldds.getColumnNumber("mod_dev_id");
				
				
				int nCATEGORY_CODE = playTextDb.englishCategoryDS.getColumnNumber("CATEGORY_CODE");
				
				
					// get old data
				size = playTextDb.englishCategoryDS.getRowCount();
				MyVector category_codeV = new MyVector(size);
				MyVector order_numV = new MyVector(size);
				MyVector knownV = new MyVector(size);
				MyVector checkedV = new MyVector(size);
				MyVector example_checkedV = new MyVector(size);
				modify_dateV = new MyVector(size);
				mod_up_idV = new MyVector(size);
				mod_dev_idV = new MyVector(size);
				
				
				for (int i = 0; i < size; i++) {
					
					String category_code = playTextDb.englishCategoryDS.getStringValueAt(i, nCATEGORY_CODE);
					
					int order_num = 0;
					int known = 0;
					int checked = 0;
					int example_checked = 0;
					Date modify_date = new java.util.Date();
					long mod_up_id = 0L;
					int mod_dev_id = 0;
					
					
					if (oldds.getRowCount() != 0) {
						int index = MyUtil.binaryFind(oldds, 1, category_code);	// sorted
						
						if (index != -1) {
						// ha van régi adat
								
							order_num = MyUtil.isNull(oldds.getIntegerValueAt(index, n_order_num), 0);		
							known = MyUtil.isNull(oldds.getIntegerValueAt(index, n_known), 0);
							checked = MyUtil.isNull(oldds.getIntegerValueAt(index, n_checked), 0);
							example_checked = MyUtil.isNull(oldds.getIntegerValueAt(index, n_example_checked), 0);
							modify_date = MyUtil.getInstallDateTime(oldds.getStringValueAt(index, n_modify_date));							
							mod_up_id = MyUtil.isNull(oldds.getLongValueAt(index, n_mod_up_id), 0L);
							mod_dev_id = MyUtil.isNull(oldds.getIntegerValueAt(index, n_mod_dev_id), 0);
						}
						
					}
					
					// save in vectors, cseréljük majd az egészet
					category_codeV.add(category_code);
					order_numV.add(order_num);
					knownV.add(known);
					checkedV.add(checked);
					example_checkedV.add(example_checked);
					modify_dateV.add(modify_date);
					mod_up_idV.add(mod_up_id);
					mod_dev_idV.add(mod_dev_id);
									
				}
				
				
					// clear old
				AppUtil.sysDataDb.deleteLearnCategory(module_code, null, false);
				 
				
					// change ds to new values
				for (int i = 0; i < category_codeV.size(); i++) {
					
					String category_code = (String)category_codeV.get(i);

					int order_num = (Integer)order_numV.get(i);
					int known = (Integer)knownV.get(i);
					int checked = (Integer)checkedV.get(i);
					int example_checked = (Integer)example_checkedV.get(i);
					Date modify_date = (Date)modify_dateV.get(i);
					long mod_up_id = (Long)mod_up_idV.get(i);
					int mod_dev_id = (Integer)mod_dev_idV.get(i);
					

					// Only the progress fields and the sync ids are kept. Both text arguments are
					// passed as empty strings.
					AppUtil.sysDataDb.setLearnCategory(module_code, category_code, "", "", order_num, known, checked, example_checked, modify_date, mod_up_id, mod_dev_id);
					
				}
		
    			
				// get old category detail data
				
					// get old category detail

				MyDataStore oldds1 = AppUtil.sysDataDb.getLearnCategoryDetails(module_code, null, null);
				// The details are sorted on columns 1 and 2 together, so binaryFind can match the
				// (category code, word code) pair.
				MyVector nCols = new MyVector().addAgain(1).addAgain(2);
				oldds1.sortNumColV(nCols, false);	
			
					// prepare needed data
			
				n_mod_up_id = oldds1.getColumnNumber("mod_up_id");
				n_mod_dev_id = oldds1.getColumnNumber("mod_dev_id");
							
				
					// get old data
				category_codeV = new MyVector();
				word_codeV = new MyVector();
				order_numV = new MyVector();
				mod_up_idV = new MyVector();
				mod_dev_idV = new MyVector();

				nCATEGORY_CODE = playTextDb.englishCategoryDetailDS.getColumnNumber("CATEGORY_CODE");
				nWORD_CODE = playTextDb.englishCategoryDetailDS.getColumnNumber("WORD_CODE");
				int nORDER_NUM = playTextDb.englishCategoryDetailDS.getColumnNumber("ORDER_NUM");
				size = playTextDb.englishCategoryDetailDS.getRowCount();
				
				for (int i = 0; i < size; i++) {
					
					String category_code = playTextDb.englishCategoryDetailDS.getStringValueAt(i, nCATEGORY_CODE);
					String word_code = playTextDb.englishCategoryDetailDS.getStringValueAt(i, nWORD_CODE);

					int order_num = 0;
					// The ORDER_NUM column may be missing from the module's data. In that case the
					// order is 0.
					if (nORDER_NUM != -1)
						order_num = playTextDb.englishCategoryDetailDS.getIntegerValueAt(i, nORDER_NUM);
					long mod_up_id = 0L;					
					int mod_dev_id = 0;
					
					
					if (oldds1.getRowCount() != 0) {
						MyVector findKeyV = new MyVector(2).addAgain(category_code).addAgain(word_code);
						int index = MyUtil.binaryFind(oldds1, nCols, findKeyV, false, false, null, -1, -1);
						// For a detail row only mod_up_id and mod_dev_id carry over. The order
						// always comes from the module's data.
						if (index != -1) {
						// ha van régi adat
							mod_up_id = MyUtil.isNull(oldds1.getLongValueAt(index, n_mod_up_id), 0L);
							mod_dev_id = MyUtil.isNull(oldds1.getIntegerValueAt(index, n_mod_dev_id), 0);								
								
						}
						
					}
					
					// save in vectors, cseréljük majd az egészet
					category_codeV.add(category_code);
					word_codeV.add(word_code);
					order_numV.add(order_num);
					mod_up_idV.add(mod_up_id);
					mod_dev_idV.add(mod_dev_id);	
					
				}
				
				
					// clear old
				AppUtil.sysDataDb.deleteLearnCategoryDetail(module_code, null, null, false);
				 
				
					// change ds to new values
				for (int i = 0; i < category_codeV.size(); i++) {
					
					String category_code = (String)category_codeV.get(i);
					String word_code = (String)word_codeV.get(i);
					int order_num = (Integer)order_numV.get(i);
					long mod_up_id = (Long)mod_up_idV.get(i);
					int mod_dev_id = (Integer)mod_dev_idV.get(i);

					AppUtil.sysDataDb.setLearnCategoryDetail(module_code, category_code, word_code, order_num, mod_up_id, mod_dev_id);
				}
		
    			
    			// This runs after the words, categories and details have all been rebuilt, so the
    			// recalculation sees the new rows.
    			recalculateCategories(module_code);

				AppUtil.sysDataDb.updateLearnwordRowsDoNotNeedToSynchronize();
				
				
				// set new version number
				AppUtil.sysDataDb.setProperty("REFRESH_VERSION_" + playTextDb.getModuleCode(), newVersion);


				// The new version is recorded only if this commit is reached.
				AppUtil.sysDataDb.commitTransaction();
				
			}
			
		}
		catch (Throwable e) {
			
			// Any Throwable rolls the rebuild back and is reported to the user. The method then
			// returns false.
			AppUtil.sysDataDb.rollbackTransaction();
			
			MyUtil.msgError(e);
		}
		
		return false;
		
	}
	

}
