/*
 * A search screen built as a LinearLayout: it inflates its layout, wires its views to itself as
 * listener, and fills a result list whose rows live in the adapter's sourceDS. Each edit of the
 * query cancels any running SearchThread through its stop flag. A query of two or more characters
 * then starts a new low-priority thread. That thread walks each word database's prefix index,
 * intersects the ids found for every token, and posts the finished rows back to the adapter. The
 * static syncVar lock serializes textChanged, the thread's scan and the posted result handler. A
 * long click on a row opens a chooser that either queues audio on MyPlayMp3, falling back to
 * text-to-speech, or toggles the word in a custom category. As MyPlayMp3Interface, the panel
 * drains that playback queue one item per playNextPlus call. loadModuleWordList fills the same
 * list from stored word lists instead of a search.
 */
package com.torvinia.dehu.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.MyLearnPlayPanel;
import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.download.MyDownloadStatus;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.uiutil.MyComboBox;
import com.torvinia.dehu.util.MyCodeString;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

/**
 * A single onClick, onLongClick and onItemSelected serve every view in the panel, telling the
 * views apart by identity or by type.
 */
public class MySearchPanel extends LinearLayout implements MyPlayMp3Interface,
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		View.OnLongClickListener {

	/**
	 * Set by loadSearchPanel to the localized "Search" text.
	 */
	public String curTitle = "";
	
	/**
	 * The newest background search, or null. textChanged sets stop on the old thread and drops the
	 * reference without waiting for it to end.
	 */
	private SearchThread searchThread;
	/**
	 * The shared lock for textChanged, SearchThread.run and the posted result runnable. Because it
	 * is static, every instance of the panel uses the same lock.
	 */
	public static String syncVar = "syncVar";
	
	public ImageView searchImageView;
	public EditText searchEditText;
	public CheckBox searchInExampleSentencesCheckBox;
	public CheckBox searchInExternalDictionariesCheckBox;
	public LinearLayout searchCategoryLinearLayout;
	public MyComboBox searchCategoryMyComboBox;
	public TextView searchCountTextView;
	public MySearchResultListView searchResultListView;
	public ImageButton enhuSearchImageButton;
	/**
	 * Chooses which index TYPE values count as hits and which adapter token field receives the
	 * query for highlighting. The flag button toggles it.
	 */
	public boolean isSearchEnglish = true;

	/**
	 * Created in the constructor after the layout, with this panel as its callback.
	 */
	public MyPlayMp3 myPlayMp3;

	/**
	 * First group of separator characters. Only the combined initSearchDelimsStr is used in this
	 * file.
	 */
	public static final String initNonSearchableDelimsStr = " ,.;/\\+%=|$#&@*\r\n\t"+(char)0xA0;
	/**
	 * Second group of separators, written as character codes and appended to the first group.
	 */
	public static final String initSearchableDelimsStr = ""+(char)0x2D+(char)0x2013+(char)0xAD+(char)0x3A+(char)0x3F+(char)0x21+(char)0x27+(char)0x22+(char)0x201E+(char)0x201D+(char)0x201C+(char)0x2026
											+ "()[]<>{}"+(char)0xBB+(char)0xAB+(char)0xBF+
											"`"+(char)0x2018+(char)0x2019+(char)0x201A+(char)0x201B+(char)0x2032+(char)0x2033+(char)0x2039+(char)0x203A+
											(char)0x2014+
											(char)0x37E+
											(char)0x387;
	/**
	 * Passed to MyUtil.tokenize in SearchThread. Each token found between these characters is
	 * looked up on its own, and the id lists of all tokens are then intersected.
	 */
	public static final String initSearchDelimsStr = initNonSearchableDelimsStr
											+ initSearchableDelimsStr;

	/**
	 * Any failure while building the layout or the player is reported through msgError instead of
	 * being thrown, so the panel can exist only partly built.
	 */
	public MySearchPanel(Activity context) {
		super(context);
		try {

			loadSearchPanel();
			
			myPlayMp3 = new MyPlayMp3(this,".test3.mp3",".test4.mp3");

		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	/**
	 * Inflates layout_search, binds and configures every view field, then replaces all current
	 * children with the new layout. It also runs again after a dictionary download, and that later
	 * call reassigns every view field to the fresh views.
	 */
	public void loadSearchPanel() throws Throwable {

		LinearLayout mainLayout = (LinearLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_search, null);

		// The value comes from MyUtil.fordit applied to a string resource id.
		curTitle = MyUtil.fordit(R.string.Search);

		AppUtil.bibleDiscovery.clearFlagKeepScreenOn();

		searchResultListView = (MySearchResultListView) mainLayout.findViewById(R.id.searchResultListView);
		searchResultListView.setLongClickable(true);
		searchResultListView.setBackgroundColor(SpecUtil.getProgramBackgroundGradientStartColor());
		searchResultListView.setDividerHeight(0);
		
		searchImageView = (ImageView) mainLayout.findViewById(R.id.searchImageView);
		searchImageView.setClickable(true);
		searchImageView.setOnClickListener(this);
		
		enhuSearchImageButton = (ImageButton)mainLayout.findViewById(R.id.enhuSearchImageButton);
		enhuSearchImageButton.setClickable(true);
		enhuSearchImageButton.setOnClickListener(this);
		// The flag shows the language being searched. This is the same choice onClick makes when
		// isSearchEnglish becomes true again.
		if(AppConstants.isDEHU_VERSION) {
			enhuSearchImageButton.setImageResource(R.drawable.flag_de);
		} else {
			enhuSearchImageButton.setImageResource(R.drawable.flag_us);
		}
		
		searchCountTextView = (TextView) mainLayout.findViewById(R.id.searchCountTextView);
		// Stays hidden until initResults shows it with a hit count.
		searchCountTextView.setVisibility(GONE);
		
		searchEditText = (EditText) mainLayout.findViewById(R.id.searchEditText);
		searchEditText.setHint(R.string.Search);
		// Every keystroke reruns textChanged, which cancels the running search and perhaps starts
		// a new one.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Exceptions are reported here because the TextWatcher callback cannot throw
					// them.
					textChanged();
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}
		});

		searchCategoryMyComboBox = (MyComboBox) mainLayout.findViewById(R.id.searchCategoryMyComboBox);

		searchCategoryLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.searchCategoryLinearLayout);
		// Shown only when a search or a word list yields at least one row.
		searchCategoryLinearLayout.setVisibility(GONE);

		searchInExampleSentencesCheckBox = (CheckBox) mainLayout.findViewById(R.id.searchInExampleSentencesCheckBox);
		// Clicks on both checkboxes go to onClick, which reruns the search with the new option.
		searchInExampleSentencesCheckBox.setOnClickListener(this);

		searchInExternalDictionariesCheckBox = (CheckBox) mainLayout.findViewById(R.id.searchInExternalDictionariesCheckBox);
		searchInExternalDictionariesCheckBox.setOnClickListener(this);

		// Called before this panel's layout is attached. fillComboBox reads the current selection
		// first and finds none on the first build.
		fillComboBox();

		// When the panel is rebuilt, this discards the layout from the earlier build.
		removeAllViews();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 together with MATCH_PARENT lets the inflated layout fill the panel.
		lp.weight = 1;
		addView(mainLayout, lp);

		// The external header/footer layouts are detached and handed to the adapter
		LinearLayout searchStartExternalLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.searchStartExternalLinearLayout);
		// A View can have only one parent, so each external layout is removed from the inflated
		// tree before the adapter takes it. removeViewInLayout removes the view without asking for
		// a new layout pass.
		ViewGroup parentViewGroup = (ViewGroup)searchStartExternalLinearLayout.getParent();
		parentViewGroup.removeViewInLayout(searchStartExternalLinearLayout);
		searchResultListView.myAdapter.startExternalLayout = searchStartExternalLinearLayout;

		LinearLayout searchEndExternalLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.searchEndExternalLinearLayout);
		parentViewGroup = (ViewGroup)searchEndExternalLinearLayout.getParent();
		parentViewGroup.removeViewInLayout(searchEndExternalLinearLayout);
		searchResultListView.myAdapter.endExternalLayout = searchEndExternalLinearLayout;

	}

	/**
	 * Rebuilds the category combo from the CUSTOM categories, with a "*NEW*" entry last, and
	 * restores the earlier selection by its code. The item listener is detached while the items
	 * change, so the rebuild does not fire onItemSelected and its list refresh.
	 */
	public void fillComboBox() throws Throwable {
		// Read before clearItems, because clearing loses the selection. It is null when the combo
		// was still empty.
		MyCodeString code = (MyCodeString)searchCategoryMyComboBox.getSelectedItem();
		searchCategoryMyComboBox.setOnItemSelectedListener(null);
		searchCategoryMyComboBox.clearItems();

		MyDataStore ds = AppUtil.sysDataDb.getLearnCategories("CUSTOM",null);
		for (int i=0; i<ds.getRowCount(); i++) {
			String category_code = ds.getStringValueAt(i,"category_code");
			String name = ds.getStringValueAt(i,"name");
			searchCategoryMyComboBox.addItem(category_code, name);
		}
		searchCategoryMyComboBox.addItem("*NEW*", "("+MyUtil.fordit(R.string.New_word_list_category)+")");

		if (code!=null)
			searchCategoryMyComboBox.setSelectedItem(code.code);
		searchCategoryMyComboBox.setOnItemSelectedListener(this);
	}

	/**
	 * Trims and lowercases the query, then picks one of three cases. An empty query only refreshes
	 * the list, which keeps its rows. A one-character query such as "a" clears the list and resets
	 * the results without searching. A query such as "ab" clears the list, shows "?" as the hit
	 * count and starts a SearchThread.
	 */
	public void textChanged() throws Throwable {
		String toSearch = searchEditText.getText().toString();
		toSearch = toSearch.trim().toLowerCase();

		if (searchThread != null) {
			// The flag is set before syncVar is taken. A running scan sees it at its next check,
			// returns and releases the lock that this method then waits for.
			searchThread.stop = true;
			searchThread = null;
		}
		synchronized (syncVar) {
			if (MyUtil.isEmpty(toSearch)) {
				searchResultListView.myAdapter.notifyDataSetChanged();
			} else if (toSearch.length() < 2) {
				searchResultListView.myAdapter.clear();
				searchResultListView.myAdapter.notifyDataSetChanged();
				initResults();
				searchCountTextView.setVisibility(GONE);
			} else {
				searchResultListView.myAdapter.clear();
				searchResultListView.myAdapter.notifyDataSetChanged();
				searchCountTextView.setText(MyUtil.fordit(R.string.Hit_s_)+ ": ?");
				searchThread = new SearchThread();
				searchThread.myInit(toSearch);
				searchThread.start();
			}
		}
	}

	/**
	 * One search run. myInit must be called before start. Results are built in a private store and
	 * handed to the UI thread only when the scan completes without being stopped.
	 */
	public class SearchThread extends Thread {
		public String toSearch;
		/**
		 * Volatile, so the worker thread sees the write made by the UI thread without locking. The
		 * posted result runnable reads it too.
		 */
		public volatile boolean stop = false;

		public void myInit(String toSearch) {
			this.toSearch = toSearch;
			// Minimum priority keeps the scan behind the UI thread for CPU time.
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			// syncVar is held for the whole scan. The stop checks inside the loops are what end a
			// scan early.
			synchronized (syncVar) {
				try {
					// The token list and the accent-stripped list are index-aligned. Entry i of
					// each belongs to the same token.
					MyVector toSearchV = MyUtil.tokenize(toSearch, MySearchPanel.initSearchDelimsStr);
					MyVector toSearchWithoutAccentsV = new MyVector();
					for (int i=0; i<toSearchV.size(); i++) {
						 toSearchWithoutAccentsV.add(MyWordLearningDbFile.withoutAccents((String)toSearchV.get(i)));
					}
					// The checkbox states are read once, at the start. Each toggle reruns
					// textChanged, so a changed option takes effect in the next search.
					boolean searchInExampleSentences = searchInExampleSentencesCheckBox.isChecked();
					boolean searchInExternalDictionaries = searchInExternalDictionariesCheckBox.isChecked();

					// Rows go into a fresh empty store rather than the adapter's live one, so the
					// list never shows a partial result.
					final MyDataStore sourceDS = searchResultListView.myAdapter.getEmptyDS();

					MyVector dbs = null;
					// The external dictionaries are included only when their checkbox is checked.
					// Otherwise a narrower set is requested with getDbs(true,false).
					if (!searchInExternalDictionaries) {
						dbs = MyDbUtil.getDbs(true,false);
					} else {
						dbs = MyDbUtil.getDbs();
					}
					for (int k=0; k<dbs.size(); k++) {
						if (stop) {
							return;
						}
						final MyWordLearningDbFile db = (MyWordLearningDbFile)dbs.get(k);
						if (db==null) {
							continue;
						}
						// A database without the word index stops the whole search, not just this
						// database. A message is posted and the results are reset on the UI
						// thread.
						if (db.englishWordIndexDS==null) {
							MyUtil.post(new Runnable() {
								public void run() {
									try {
										MyUtil.msgError(MyUtil.fordit("Keresés csak az újabb verziójú modulokkal működik! Szükséges ezért frissíteni a letöltött fájlokat!"));
										initResults();
									} catch (Throwable e) {
										MyUtil.msgError(e);
									}
								}
							});
							return;
						}
						// The column positions are looked up once per database, not once per row.
						int nWORD = db.englishWordIndexDS.getColumnNumber("WORD");
						int nWORD_ORIG = db.englishWordIndexDS.getColumnNumber("WORD_ORIG");
						int nTYPE = db.englishWordIndexDS.getColumnNumber("TYPE");
						int nWORDIDS = db.englishWordIndexDS.getColumnNumber("WORDIDS");

						// Null means that no token has been processed yet. The first token's list
						// is adopted, and later lists are intersected into it.
						MyVector search_all_tags_in_word_idV = null;
						MyVector search_all_tags_in_example_idV = null;

						for (int search_i=0; search_i<toSearchV.size(); search_i++) {
							if (stop) {
								return;
							}
							toSearch = (String)toSearchV.get(search_i);
							String toSearchWithoutAccents = (String)toSearchWithoutAccentsV.get(search_i);
							// When the token has no accents, a prefix match on the accent-stripped
							// WORD column is enough. Otherwise WORD_ORIG is checked too, at the
							// line after the type test.
							boolean toSearchEqualsToSearchWithoutAccents = toSearch.equals(toSearchWithoutAccents);
							
							MyVector search_1_tag_in_word_idV = new MyVector();
							MyVector search_1_tag_in_example_idV = new MyVector();

							// The forward walk below relies on rows being ordered by WORD, so that
							// every row with the prefix is contiguous from startIndex. A result of
							// -1 leaves this token with empty id lists, and the intersection then
							// empties the final result.
							int startIndex = db.getWordIndexRowID(toSearchWithoutAccents, true);

							if (startIndex != -1) {
								int size = db.englishWordIndexDS.getRowCount();
								int i=startIndex;
								while (i<size) {
									if (stop) {
										return;
									}

									String word_without_accents = db.englishWordIndexDS.getStringValueAt(i, nWORD);
									// The first row without the prefix ends the run. For example,
									// the token "car" walks "car", "card" and "cart", then stops
									// at "case".
									if (!word_without_accents.startsWith(toSearchWithoutAccents)) {
										break;
									}

									int type = db.englishWordIndexDS.getIntegerValueAt(i, nTYPE);
									boolean isInWord = false;
									boolean isInExample = false;
									// In English mode, TYPE 1 and 2 are word hits and TYPE 4 and 5
									// are example hits. In the other mode, TYPE 3 is a word hit
									// and TYPE 6 an example hit. Example hits count only when the
									// example checkbox is checked, and any other TYPE is never a
									// hit.
									if (isSearchEnglish) {
										if (type == 1 || type == 2) {
											isInWord = true;
										}
										if (searchInExampleSentences && (type == 4 || type == 5)) {
											isInExample = true;
										}
									} else {
										if (type == 3) {
											isInWord = true;
										}
										if (searchInExampleSentences && (type == 6)) {
											isInExample = true;
										}
									}
									// An accented token must also be a prefix of the row's
									// original form. So an accented query matches only accented
									// originals, while an unaccented query matches rows with or
									// without accents.
									if (!toSearchEqualsToSearchWithoutAccents) {
										String word_orig = db.englishWordIndexDS.getStringValueAt(i, nWORD_ORIG);
										if (!word_orig.startsWith(toSearch)) {
											isInWord = false;
											isInExample = false;
										}
									}

									if (isInWord || isInExample) {

										int[] idIntArray = null;
										short[] idShortArray = null;
										int j,idsLength;
										int id;
										// WORDIDS holds either a short[] or an int[]. Both are
										// read through the same loop, and short values are widened
										// to int.
										Object array = db.englishWordIndexDS.getValueAt(i, nWORDIDS);
										if (array instanceof short[]) {
											idShortArray = (short[])array;
											idsLength = idShortArray.length;
										} else {
											idIntArray = (int[])array;
											idsLength = idIntArray.length;
										}

										for (j=0; j<idsLength; j++) {

											if (idShortArray!=null) {
												id = (int)idShortArray[j];
											} else
												id = idIntArray[j];

											if (isInWord) {
												// The contains check keeps each id at most once per
												// token, even when several index rows point at the
												// same id.
												if (!(search_1_tag_in_word_idV.contains(id))) {
													search_1_tag_in_word_idV.add(id);
												}
											}
											if (isInExample) {
												if (!(search_1_tag_in_example_idV.contains(id))) {
													search_1_tag_in_example_idV.add(id);
												}
											}
										}
									}
									i++;
								}
							}
							// Keep only the ids that match every search token
							if (search_all_tags_in_word_idV == null) {
								// The first token's list is adopted as it is. The same object is
								// then narrowed by the later tokens.
								search_all_tags_in_word_idV = search_1_tag_in_word_idV;
							} else {
								int i;
								// For example, collected ids [5,7,9] and this token's ids [7,9,12]
								// leave [7,9].
								for (i=0; i<search_all_tags_in_word_idV.size(); i++) {
									int id = ((Integer)search_all_tags_in_word_idV.get(i)).intValue();
									if (!(search_1_tag_in_word_idV.contains(id))) {
										search_all_tags_in_word_idV.removeAt(i);
										// Stepping back after removeAt keeps the element that
										// shifted into position i from being skipped.
										i--;
									}
								}
							}
							if (search_all_tags_in_example_idV == null) {
								search_all_tags_in_example_idV = search_1_tag_in_example_idV;
							} else {
								int i;
								for (i=0; i<search_all_tags_in_example_idV.size(); i++) {
									int id = ((Integer)search_all_tags_in_example_idV.get(i)).intValue();
									if (!(search_1_tag_in_example_idV.contains(id))) {
										search_all_tags_in_example_idV.removeAt(i);
										i--;
									}
								}
							}							
						}
						// If no token was produced, both lists are still null. Empty lists make
						// the row loops below run zero times.
						if (search_all_tags_in_word_idV == null) {
							search_all_tags_in_word_idV = new MyVector();
						}
						if (search_all_tags_in_example_idV == null) {
							search_all_tags_in_example_idV = new MyVector();
						}
							
						if (stop) {
							return;
						}
						// Each row holds module code, index id, no word code, and false for a word
						// hit. The click handlers read INDEX and take WORD_CODE from the row only
						// when INDEX is -1, as in loadModuleWordList. Otherwise they look the word
						// up in englishWordDS.
						int i;
						for (i=0; i<search_all_tags_in_word_idV.size(); i++) {
							int id = ((Integer)search_all_tags_in_word_idV.get(i)).intValue();
							MyVector newRow = new MyVector(3);
							newRow.add(db.getModuleCode());
							newRow.add(id);
							newRow.add(null);
							newRow.add(false);
							sourceDS.addRow(newRow);
						}
						// Example hits get true, so onLongClick offers example-sentence playback
						// for them. An id matched as both word and example appears twice.
						for (i=0; i<search_all_tags_in_example_idV.size(); i++) {
							int id = ((Integer)search_all_tags_in_example_idV.get(i)).intValue();
							MyVector newRow = new MyVector(3);
							newRow.add(db.getModuleCode());
							newRow.add(id);
							newRow.add(null);
							newRow.add(true);
							sourceDS.addRow(newRow);
						}

					}

					if (stop) {
						return;
					}

					final MyVector final_toSearchV = toSearchV; 
					final MyDataStore final_sourceDS = sourceDS; 
					// Views may be touched only on the UI thread, so the swap is posted. stop is
					// checked again under syncVar because a newer textChanged may run between the
					// post and its execution.
					MyUtil.post(new Runnable() {
						public void run() {
							synchronized (syncVar) {
								try {
									if (stop) {
										return;
									}
									// The finished store replaces the adapter's store as a whole.
									searchResultListView.myAdapter.sourceDS = final_sourceDS;

									if (searchResultListView.myAdapter.sourceDS.getRowCount()>0) {
										searchCategoryLinearLayout.setVisibility(VISIBLE);
									} else {
										searchCategoryLinearLayout.setVisibility(GONE);
									}
									
									// initResults clears both token fields, so the tokens for
									// highlighting are set after it, into the field that matches
									// the search mode.
									initResults();
									if (isSearchEnglish) {
										searchResultListView.myAdapter.toSearch_usV = final_toSearchV;
									} else {
										searchResultListView.myAdapter.toSearch_huV = final_toSearchV;
									}
								} catch (Throwable e) {
									MyUtil.msgError(e);
								}
							}
						}
					});
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}
		}
	}

	/**
	 * Shows a stored word list instead of search results. Rows go straight into the adapter's live
	 * store with INDEX -1 and the word code, the form the click handlers read back by WORD_CODE.
	 * The display flags are passed unchanged to the database query.
	 */
	public void loadModuleWordList(String module_code, String category_code, boolean displayKnown, boolean displayUnknown, boolean displayChecked, boolean displayUnchecked) throws Throwable {
		searchResultListView.myAdapter.clear();
		MyVector word_codeV = new MyVector();
		MyDataStore ds;
		// The "All words" row has an empty category code: its words are those of the whole module.
		if (MyUtil.isEmpty(category_code)) {
			ds = AppUtil.sysDataDb.getLearnWords(module_code, null, displayKnown, displayUnknown, displayChecked, displayUnchecked, true, true, false);
		} else {
			ds = AppUtil.sysDataDb.getLearnCategoryDetails(module_code, category_code, null, displayKnown, displayUnknown, displayChecked, displayUnchecked, true, true, false);
		}
		// The column position is looked up once, before the loop.
		int nWORD_CODE = ds.getColumnNumber("word_code");
		for (int j=0; j<ds.getRowCount(); j++) {
			String word_code = ds.getStringValueAt(j,nWORD_CODE);
			word_codeV.add(word_code);
		}
		// For the CUSTOM module, each word's own module is looked up, so a row can name a
		// different module from the one passed in.
		for (int i=0; i<word_codeV.size(); i++) {
			String word_code = (String)word_codeV.get(i);

			String module_code2 = module_code;
			if ("CUSTOM".equals(module_code)) {
				module_code2 = AppUtil.sysDataDb.getLearnWordModuleCode(word_code);
			}
			
			MyVector newRow = new MyVector(3);
			newRow.add(module_code2);
			newRow.add(-1);
			newRow.add(word_code);
			newRow.add(false);
			searchResultListView.myAdapter.sourceDS.addRow(newRow);
		}

		// The category row appears only when at least one word is listed.
		if (searchResultListView.myAdapter.sourceDS.getRowCount()>0) {
			searchCategoryLinearLayout.setVisibility(VISIBLE);
		} else {
			searchCategoryLinearLayout.setVisibility(GONE);
		}

		initResults();
	}

	/**
	 * Refreshes the list, resets the last clicked position to -1, shows the current row count, and
	 * clears both highlight token lists. Callers that want highlighting set the tokens after
	 * calling it, as the search result handler does.
	 */
	public void initResults() throws Throwable {
		searchResultListView.myAdapter.notifyDataSetChanged();
		searchResultListView.setLastClickedPosition(-1);
		searchCountTextView.setVisibility(VISIBLE);
		searchCountTextView.setText(MyUtil.fordit(R.string.Hit_s_)+ ": " +searchResultListView.myAdapter.sourceDS.getRowCount());
		searchResultListView.myAdapter.toSearch_usV = null;
		searchResultListView.myAdapter.toSearch_huV = null;
	}

	/**
	 * Makes no layout change for either orientation.
	 */
	public void changeOrientation(boolean isPortrait) throws Throwable {
	}

	@Override
	public void onClick(View v) {
		try {
			// The identity checks come before the instanceof tests. enhuSearchImageButton is
			// itself an ImageButton and would otherwise be taken for a row's add button.
			if (v == enhuSearchImageButton) {
				// The flag changes to the newly searched language, and the search reruns in that
				// mode.
				isSearchEnglish = ! isSearchEnglish;
				if (isSearchEnglish) {
					if(AppConstants.isDEHU_VERSION) {
						enhuSearchImageButton.setImageResource(R.drawable.flag_de);
					} else {
						enhuSearchImageButton.setImageResource(R.drawable.flag_us);
					}
					textChanged();
				} else {
					// The flag for the second language depends on the build. The DEHU branch and
					// the default both show the Hungarian flag.
					if(AppConstants.isENRU_VERSION) {
						enhuSearchImageButton.setImageResource(R.drawable.flag_ru);
					} else if(AppConstants.isENDE_VERSION) {
						enhuSearchImageButton.setImageResource(R.drawable.flag_de);
					} else if(AppConstants.isENSK_VERSION) {
						enhuSearchImageButton.setImageResource(R.drawable.flag_sk);
					} else if(AppConstants.isDEHU_VERSION) {
						enhuSearchImageButton.setImageResource(R.drawable.flag_hu);
					} else {
						enhuSearchImageButton.setImageResource(R.drawable.flag_hu);
					}
					textChanged();
				}
			} else if (v == searchImageView) {
				SpecUtil.hideKeyboard(AppUtil.bibleDiscovery);
			} else if (v == searchInExampleSentencesCheckBox) {
				MyUtil.post(new Runnable() {
					@Override
					public void run() {
						try {
							textChanged();
						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}
				});
			} else if (v == searchInExternalDictionariesCheckBox) {
				// Only checking the box can trigger the download check. It asks when no
				// dictionaries are loaded, or when the download status reports a needed download
				// or refresh. In that case it returns without searching, and the rebuild in
				// okRunnable reopens the databases and recreates the panel.
				if (searchInExternalDictionariesCheckBox.isChecked()) {
					boolean ask = false;
					if (MyDbUtil.dictV.size()==0) {
						ask = true;
					} else {
						MyDownloadSite downloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
						MyDownloadStatus status = new MyDownloadStatus(downloadSite);
						if (status.isNeedToDownload("") || status.isNeedToRefresh(""))
							ask = true;
					}
					if (ask) {
						Runnable okRunnable = new Runnable() {
							  @Override
							  public void run() {
								MyUtil.post(new Runnable() {
									@Override
									public void run() {
										try {
											MyDbUtil.openDatabases();
											loadSearchPanel();
										} catch (Throwable e) {
											MyUtil.msgError(e);
										}
									}
								});
							  }
							};
						// With no dictionaries loaded, errorRunnable is null. Otherwise the same
						// reopen-and-rebuild runnable is given for both outcomes.
						Runnable errorRunnable = okRunnable;
						if (MyDbUtil.dictV.size()==0)
							errorRunnable = null;
						AppUIUtil.runWithDownloadCheck(okRunnable,errorRunnable,"",true);
						return;
					}
				}
				MyUtil.post(new Runnable() {
					@Override
					public void run() {
						try {
							textChanged();
						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}
				});
			} else if (v instanceof LinearLayout) {
				if (v.getTag() instanceof MyReturn) {
					MyReturn tag = (MyReturn)v.getTag();
					if ("CATEGORY".equals(tag.ret1)) {
					}
				}
            } else if (v instanceof ImageButton) {
                // The button's tag carries the row position. A row with INDEX -1 carries its word
                // code directly, and any other row resolves the code through its database's
                // englishWordDS.
                int position = (Integer)v.getTag();
				MyWordLearningDbFile db = MyDbUtil.getWordDb(searchResultListView.myAdapter.sourceDS.getStringValueAt(position,"MODULECODE"));
				int index = searchResultListView.myAdapter.sourceDS.getIntegerValueAt(position,"INDEX");
				String word_code = (index == -1) ? searchResultListView.myAdapter.sourceDS.getStringValueAt(position, "WORD_CODE") : db.englishWordDS.getStringValueAt(index, "WORD_CODE");
				// A word that is not available only gets a build-specific explanation. Nothing is
				// added to any list.
				if (!MyLearnPlayPanel.isWordAvailable(word_code)) {
					String todoStr;
					if (AppConstants.isENRU_VERSION) {
						todoStr = MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_category__Only_the_words_belonging_to_a_free_category_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_English_word__OK__enru);
					} else if (AppConstants.isENDE_VERSION) {
						todoStr = MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_category__Only_the_words_belonging_to_a_free_category_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_English_word__OK__ende);
					} else if (AppConstants.isENSK_VERSION) {
						todoStr = MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_category__Only_the_words_belonging_to_a_free_category_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_English_word__OK__ensk);
					} else if (AppConstants.isDEHU_VERSION) {
						todoStr = MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_category__Only_the_words_belonging_to_a_free_category_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_English_word__OK__dehu);
					} else {
						todoStr = MyUtil.fordit(R.string.This_word_belongs_to_the_not_free_part_of_the_category__Only_the_words_belonging_to_a_free_category_or_to_a_purchased_module_can_be_add_to_own_word_list___eg__search_the_English_word__OK__enhu);
					}
					MyUtil.msgError(MyUtil.fordit(R.string.Add_to_your_own_word_list), todoStr);
				} else {
					// The selected combo entry decides the target. "*NEW*" first opens the
					// new-category dialog inside addToCustomCategory.
					MyCodeString code = (MyCodeString)searchCategoryMyComboBox.getSelectedItem();
					addToCustomCategory((String)code.code,code.text,word_code);
					// Clearing the text fires textChanged with an empty query, which keeps the
					// rows and only refreshes them.
					searchEditText.setText("");
				}
            }
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			if (v instanceof LinearLayout) {
				int position = (Integer)v.getTag();
				String module_code = searchResultListView.myAdapter.sourceDS.getStringValueAt(position,"MODULECODE");
				final MyWordLearningDbFile db = MyDbUtil.getWordDb(module_code);
				final int index = searchResultListView.myAdapter.sourceDS.getIntegerValueAt(position,"INDEX");
				final boolean is_example = searchResultListView.myAdapter.sourceDS.getBooleanValueAt(position,"IS_EXAMPLE");
				// As in onClick, a row with INDEX -1 supplies its word code directly.
				final String word_code = (index == -1) ? searchResultListView.myAdapter.sourceDS.getStringValueAt(position, "WORD_CODE") : db.englishWordDS.getStringValueAt(index, "WORD_CODE");

				operationChooser(module_code,word_code,is_example);
				searchEditText.setText("");

				return true;
			}
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		return false;
	}

	/**
	 * Three cases, chosen by the category code. "*NEW*" opens a dialog whose okRunnable refills
	 * the combo, selects the new category and calls this method again with the real code, so the
	 * word lands there. "*SELECT*" opens categoryChooser. Any other code toggles the word's
	 * membership in that category.
	 */
	public void addToCustomCategory(final String category_code, final String category_name, final String word_code) throws Throwable {
		if ("*NEW*".equals(category_code)) {
			MyRunnable okRunnable = new MyRunnable() {
				public void runWithParameter(Object param1, Object param2) {
					try {
						String category_code = (String)param1;
						String category_name = (String)param2;
						// The combo is refilled first, so the new category exists in it before
						// setSelectedItem picks it.
						AppUIUtil.mySearchPanel.fillComboBox();
						AppUIUtil.mySearchPanel.searchCategoryMyComboBox.setSelectedItem(category_code);
						AppUIUtil.mySearchPanel.searchResultListView.myAdapter.notifyDataSetChanged();
						addToCustomCategory(category_code, category_name, word_code);
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
				public void run() {}
			};

	        MySearchNewCategoryDialog dialog = new MySearchNewCategoryDialog(AppUtil.bibleDiscovery,okRunnable,null);

			dialog.show();
		} else if ("*SELECT*".equals(category_code)) {
			categoryChooser(word_code);
		} else {

			// Toggles membership of the word in the selected custom category
			int count = AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", category_code, word_code);
			if (count>0) {
				AppUtil.sysDataDb.deleteLearnCategoryDetail("CUSTOM", category_code, word_code, true);
				MyUtil.myToast(MyUtil.fordit(R.string.The_word_HAS_BEEN_REMOVED_from_this_word_list_category_)+"\n"+
								MyUtil.fordit(R.string.Category)+":"+category_name);
			} else {
				AppUtil.sysDataDb.setLearnCategoryDetail("CUSTOM", category_code, word_code, 0, 0L, 0);
				MyUtil.myToast(MyUtil.fordit(R.string.The_word_has_been_added_to_this_word_list_category_)+"\n"+
								MyUtil.fordit(R.string.Category)+":"+category_name);
			}

			// Tells the learn-and-play panel to reload, since its word list may have changed.
			AppUIUtil.myLearnPlayPanel.needRefresh = true;

			searchResultListView.myAdapter.notifyDataSetChanged();

		}
	}

	@SuppressWarnings("unchecked")
	public void categoryChooser(final String word_code) throws Throwable {
		final MyVector codeV = new MyVector();
		final MyVector nameV = new MyVector();

		MyDataStore ds = AppUtil.sysDataDb.getLearnCategories("CUSTOM",null);
		for (int i=0; i<ds.getRowCount(); i++) {
			String category_code = ds.getStringValueAt(i,"category_code");
			String name = ds.getStringValueAt(i,"name");
			codeV.add(category_code);
			nameV.add(name);
		}
		codeV.add("*NEW*");
		nameV.add("("+MyUtil.fordit(R.string.New_word_list_category)+")");

		String[] items = MyUtil.vectorToStringArray(nameV);

		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtil.bibleDiscovery);
	    builder.setTitle(MyUtil.fordit(R.string.Please_select_a_category));
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, final int item) {
                MyUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The item index is valid for both lists because entries were added to
                            // them in pairs.
                            String category_code = (String) codeV.get(item);
                            String category_name = (String) nameV.get(item);
                            addToCustomCategory(category_code, category_name, word_code);
                        } catch (Throwable e) {
                            MyUtil.msgError(e);
                        }
                    }
                });
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only a change of the category combo redraws the rows.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (parent == searchCategoryMyComboBox) {
				searchResultListView.myAdapter.notifyDataSetChanged();
			}
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Builds the operation list in a fixed order. Item 0 reads the English form and item 1 the
	 * other language, using word or example-sentence labels chosen by is_example and the build.
	 * Item 2, "Add to your own word list", exists only when isA1A2B1B2 holds. The click handler
	 * depends on these positions.
	 */
	public void operationChooser(final String module_code, final String word_code, final boolean is_example) throws Throwable {
		final MyVector nameV = new MyVector();

		String name;
		if (!is_example) {
			if (AppConstants.isENRU_VERSION) {
				name = MyUtil.fordit(R.string.Read_English_word_enru);
				nameV.add(name);
			} else if (AppConstants.isENDE_VERSION) {
				name = MyUtil.fordit(R.string.Read_English_word_ende);
				nameV.add(name);
			} else if (AppConstants.isENSK_VERSION) {
				name = MyUtil.fordit(R.string.Read_English_word_ensk);
				nameV.add(name);
			} else if (AppConstants.isDEHU_VERSION) {
				name = MyUtil.fordit(R.string.Read_English_word_dehu);
				nameV.add(name);
			} else {
				name = MyUtil.fordit(R.string.Read_English_word_enhu);
				nameV.add(name);
			}
			if (AppConstants.isENRU_VERSION) {
				name = MyUtil.fordit(R.string.Read_Hungarian_word_enru);
				nameV.add(name);
			} else if (AppConstants.isENDE_VERSION) {
				name = MyUtil.fordit(R.string.Read_Hungarian_word_ende);
				nameV.add(name);
			} else if (AppConstants.isENSK_VERSION) {
				name = MyUtil.fordit(R.string.Read_Hungarian_word_ensk);
				nameV.add(name);
			} else if (AppConstants.isDEHU_VERSION) {
				name = MyUtil.fordit(R.string.Read_Hungarian_word_dehu);
				nameV.add(name);
			} else {
				name = MyUtil.fordit(R.string.Read_Hungarian_word_enhu);
				nameV.add(name);
			}
		} else {
			if (AppConstants.isENRU_VERSION) {
				// Colons are removed from the example-sentence labels before they are shown.
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_English_example_sentences__enru),":","");
				nameV.add(name);
			} else if (AppConstants.isENDE_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_English_example_sentences__ende),":","");
				nameV.add(name);
			} else if (AppConstants.isENSK_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_English_example_sentences__ensk),":","");
				nameV.add(name);
			} else if (AppConstants.isDEHU_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_English_example_sentences__dehu),":","");
				nameV.add(name);
			} else {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_English_example_sentences__enhu),":","");
				nameV.add(name);
			}
			if (AppConstants.isENRU_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__enru),":","");
				nameV.add(name);
			} else if (AppConstants.isENDE_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__ende),":","");
				nameV.add(name);
			} else if (AppConstants.isENSK_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__ensk),":","");
				nameV.add(name);
			} else if (AppConstants.isDEHU_VERSION) {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__dehu),":","");
				nameV.add(name);
			} else {
				name = MyUtil.replaceAll(MyUtil.fordit(R.string.Read_Hungarian_example_sentences__enhu),":","");
				nameV.add(name);
			}
		}
		// Without this entry the list has two items, so the item==2 branch can never run.
		boolean isA1A2B1B2 = MyDbUtil.isA1A2B1B2(module_code);
		if (isA1A2B1B2) {
			nameV.add(MyUtil.fordit(R.string.Add_to_your_own_word_list));
		}

		String[] items = MyUtil.vectorToStringArray(nameV);

		AlertDialog.Builder builder = new AlertDialog.Builder(AppUtil.bibleDiscovery);
	    builder.setTitle(MyUtil.fordit(R.string.Please_select_an_operation));
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, final int item) {
                MyUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Item 0 plays the English side (isEnglish true) and item 1 the other
                            // language.
                            if (item==0) {
                                playWord(module_code,word_code,true,is_example);
                            } else if (item==1) {
                                playWord(module_code,word_code,false,is_example);
                            } else if (item==2) {
                                MyCodeString code = (MyCodeString)searchCategoryMyComboBox.getSelectedItem();
                                addToCustomCategory((String)code.code,code.text,word_code);
                            }
                        } catch (Throwable e) {
                            MyUtil.msgError(e);
                        }
                    }
                });
		        dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Does nothing if initSearch fails. Otherwise it stops any pending playback state, empties the
	 * queue, and queues recorded mp3 data when initAudio succeeds. Without recorded audio it
	 * queues "US_SPEAK:"/"HU_SPEAK:" text operations instead. playNext then starts draining the
	 * queue through playNextPlus.
	 */
	public void playWord(String module_code, String word_code, boolean isEnglish, boolean is_example) throws Throwable {
		MyWordData myWordData = new MyWordData();
		if (myWordData.initSearch(module_code,word_code,false,null,null)) {
			myPlayMp3.isStoppedPlaying = false;
			myPlayMp3.isPausedPlaying = false;
			// Emptying the queue keeps leftovers from an earlier request from playing after this
			// one.
			myPlayMp3.playOperationV.removeAllElements();
			if (myWordData.initAudio(false)) {
				
				if (!is_example) {
					if (isEnglish) {
						// With no recording present, nothing is queued and playNext is not called,
						// so nothing plays.
						if (myWordData.us_word_mp3 != null) {
							myPlayMp3.playOperationV.add(myWordData.us_word_mp3);
							myPlayMp3.playNext();
						}
					} else {
						if (myWordData.hu_word_mp3V != null) { 
							for (int i=0; i<myWordData.hu_word_mp3V.size(); i++) {
								myPlayMp3.playOperationV.add(myWordData.hu_word_mp3V.get(i));
							}
							myPlayMp3.playNext();
						}
					}
				} else {
					if (isEnglish) {
						if (myWordData.us_example_mp3V != null) {
							for (int i=0; i<myWordData.us_example_mp3V.size(); i++) {
								myPlayMp3.playOperationV.add(myWordData.us_example_mp3V.get(i));
							}
							myPlayMp3.playNext();
						}
					} else {
						if (myWordData.hu_example_mp3V != null) {
							for (int i=0; i<myWordData.hu_example_mp3V.size(); i++) {
								myPlayMp3.playOperationV.add(myWordData.hu_example_mp3V.get(i));
							}
							myPlayMp3.playNext();
						}
					}

				}
			} else {
				// No recorded audio: fall back to text-to-speech
				myWordData.initForSpeach();
				if (!is_example) {
					if (isEnglish) {
						// The text after the prefix and its separator is what playNextPlus sends
						// to speech. For example, "US_SPEAK:house" speaks "house".
						myPlayMp3.playOperationV.add("US_SPEAK:"+myWordData.us_word);
						myPlayMp3.playNext();
					} else {
						for (int i=0; i<myWordData.hu_wordV.size(); i++) {
							myPlayMp3.playOperationV.add("HU_SPEAK:"+myWordData.hu_wordV.get(i));
						}
						myPlayMp3.playNext();
					}
					MyUtil.myToast(MyUtil.fordit(R.string.Speech_generator));
				} else {
					if (isEnglish) {
						for (int i=0; i<myWordData.us_exampleV.size(); i++) {
							myPlayMp3.playOperationV.add("US_SPEAK:"+myWordData.us_exampleV.get(i));
						}
						myPlayMp3.playNext();
					} else {
						for (int i=0; i<myWordData.hu_exampleV.size(); i++) {
							myPlayMp3.playOperationV.add("HU_SPEAK:"+myWordData.hu_exampleV.get(i));
						}
						myPlayMp3.playNext();
					}
					MyUtil.myToast(MyUtil.fordit(R.string.Speech_generator));
				}
			}
		}
	}

	@Override
	public void playNextPlus() throws Throwable {
		// Nothing happens once playback is stopped or the queue is empty.
		if (!myPlayMp3.isStoppedPlaying && myPlayMp3.playOperationV.size()>0) {
			Object obj = myPlayMp3.playOperationV.get(0);
			myPlayMp3.playOperationV.removeAt(0);
			if (obj instanceof byte[]) {
				byte[] mp3 = (byte[])obj;
				myPlayMp3.playMp3Bytes(mp3);
			} else if (obj instanceof String) {
				String operation = (String)obj;
				if (operation.startsWith("WAIT")) {
					String str = operation.substring("WAIT".length()+1);
					// The delay is 500 ms shorter than the stated value, so "WAIT:1500" waits 1000
					// ms.
					int delayMillis = MyUtil.stringToInt(str)-500;
					myPlayMp3.waitAndPlayNextThread = myPlayMp3.new WaitAndPlayNextThread(delayMillis);
					myPlayMp3.waitAndPlayNextThread.start();
				} else if (operation.startsWith("US_SPEAK")) {
					String str = operation.substring("US_SPEAK".length()+1);
					String lang;
					// English text is spoken as DE in the DEHU build and as US otherwise.
					if (AppConstants.isDEHU_VERSION) {
						lang = "DE";
					} else {
						lang = "US";
					}
					// When speakTTS returns false, the queue moves to its next item immediately.
					if (!myPlayMp3.speakTTS(0, lang, false, str, true)) {
						myPlayMp3.playNext();
					}
				} else if (operation.startsWith("HU_SPEAK")) {
					String str = operation.substring("HU_SPEAK".length()+1);
					// The second-language text uses the default language code, uppercased.
					String lang = MyLanguageUtil.getDefLanguage().toUpperCase();
					if (!myPlayMp3.speakTTS(2, lang, false, str, true)) {
						myPlayMp3.playNext();
					}
				} else if (operation.equals("STOP")) {
				}
			} else {
				myPlayMp3.playNext();
			}
		} 
	}

	/**
	 * No extra action is taken on pause, stop or start of playback.
	 */
	@Override
	public void pausePlayPlus() {
	}

	@Override
	public void stopPlayPlus() {
	}

	@Override
	public void startPlayPlus() {
	}

}
