/*
 * List adapter for search results that can show an optional header view at position 0 and an
 * optional footer view at the last position around the result rows. Each row of sourceDS names a
 * module, a word index or code and whether it is an example. getView resolves the word through
 * that module's database, fills the two language texts by passing the two search vectors to
 * initSearch, and sets the module, add/remove, dictionary, known and added indicators. Row views
 * send long clicks and add-button clicks to the shared search panel, with the data row index
 * stored in the view and button tags.
 */
package com.torvinia.dehu.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.MyLearnPlayPanel;
import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.util.MyCodeString;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

public class MySearchResultAdapter extends BaseAdapter {
  private Context context;
  public LinearLayout startExternalLayout;
  public LinearLayout endExternalLayout;
  /**
   * Position of the last clicked row, -1 for none; clear resets it, and the list view uses it to
   * scroll.
   */
  public int lastClickedPosition = -1;
  /**
   * Wrappers created once around the header and footer views, so the same wrapper is returned each
   * time and can be recognised later when offered as a convert view.
   */
  private LinearLayout tempStartExternalLayout;
  private LinearLayout tempEndExternalLayout;
  public MyVector toSearch_usV;
  public MyVector toSearch_huV;
  /**
   * Result rows with columns MODULECODE, INDEX, WORD_CODE and IS_EXAMPLE; INDEX may be -1 or
   * WORD_CODE empty, and getView fills in the other from the module database.
   */
  public MyDataStore sourceDS;

  public MySearchResultAdapter(Context context) {
    this.context = context;
    myInit();
  }

  public void myInit() {
    sourceDS = getEmptyDS();
  }

  public MyDataStore getEmptyDS() {
    MyDataStore ds = new MyDataStore();
    ds.addColumn("MODULECODE", "MODULECODE", String.class);
    ds.addColumn("INDEX", "INDEX", Integer.class);
    ds.addColumn("WORD_CODE", "WORD_CODE", String.class);
    ds.addColumn("IS_EXAMPLE", "IS_EXAMPLE", String.class);
    return ds;
  }

  @Override
  public View getView(int inPos, View inConvertView, ViewGroup inParent) {
    View myVieWReturnValue = null;
    try {
      myVieWReturnValue = inConvertView;
      // The header takes position 0; its wrapper is built on first use and then reused, so it
      // keeps whichever view was set at that time.
      if (inPos == 0 && startExternalLayout != null) {
        if (tempStartExternalLayout == null) {
          tempStartExternalLayout = new LinearLayout(context);
          tempStartExternalLayout.addView(startExternalLayout);
        }
        myVieWReturnValue = tempStartExternalLayout;
      } else if (inPos == getCount() - 1 && endExternalLayout != null) {
        // Reached for the last position when a footer is set; example: no header, two rows and a
        // footer give a count of 3, so position 2 shows the footer.
        if (tempEndExternalLayout == null) {
          tempEndExternalLayout = new LinearLayout(context);
          tempEndExternalLayout.addView(endExternalLayout);
        }
        myVieWReturnValue = tempEndExternalLayout;
      } else {
        // A recycled header or footer wrapper cannot hold item views, so a fresh row layout is
        // inflated in that case as well as when no view is offered.
        if (myVieWReturnValue == null
            || (tempStartExternalLayout != null && myVieWReturnValue == tempStartExternalLayout)
            || (tempEndExternalLayout != null && myVieWReturnValue == tempEndExternalLayout)) {
          myVieWReturnValue = new LinearLayout(context);
          LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          myVieWReturnValue = (LinearLayout) li.inflate(R.layout.layout_search_item, null);
          myVieWReturnValue.setLongClickable(true);
          myVieWReturnValue.setOnLongClickListener(AppUIUtil.mySearchPanel);
          
          ImageView enSearchWordImageView = (ImageView) myVieWReturnValue.findViewById(R.id.enSearchWordImageView);
          // Flag images depend only on the build's language flags, so they are set once per
          // inflated row and survive recycling.
          if (AppConstants.isDEHU_VERSION) {
            enSearchWordImageView.setImageResource(R.drawable.flag_de);
          } else {
            enSearchWordImageView.setImageResource(R.drawable.flag_us);
          }
          ImageView huSearchWordImageView = (ImageView) myVieWReturnValue.findViewById(R.id.huSearchWordImageView);
          if (AppConstants.isENRU_VERSION) {
            huSearchWordImageView.setImageResource(R.drawable.flag_ru);
          } else if (AppConstants.isENDE_VERSION) {
            huSearchWordImageView.setImageResource(R.drawable.flag_de);
          } else if (AppConstants.isENSK_VERSION) {
            huSearchWordImageView.setImageResource(R.drawable.flag_sk);
          } else if (AppConstants.isDEHU_VERSION) {
            huSearchWordImageView.setImageResource(R.drawable.flag_hu);
          } else {
            huSearchWordImageView.setImageResource(R.drawable.flag_hu);
          }
        }

        // Shifts from list position to data row: with a header, list position 3 becomes row 2, and
        // the tag then holds the row index.
        inPos = inPos - getStartExternalayoutCount();
        myVieWReturnValue.setTag(Integer.valueOf(inPos));
        // Positions past the last data row leave the view unfilled.
        if (inPos < sourceDS.getRowCount()) {
          boolean is_example = sourceDS.getBooleanValueAt(inPos, "IS_EXAMPLE");
          String module_code = sourceDS.getStringValueAt(inPos, "MODULECODE");
          MyWordLearningDbFile db = MyDbUtil.getWordDb(module_code);

          int index = sourceDS.getIntegerValueAt(inPos, "INDEX");
          String word_code = sourceDS.getStringValueAt(inPos, "WORD_CODE");

          // An empty code is looked up from the stored index in the module's word table.
          if (MyUtil.isEmpty(word_code)) {
            word_code = db.englishWordDS.getStringValueAt(index, "WORD_CODE");
          }

          // An index of -1 is resolved from the word code and written back into sourceDS, so the
          // lookup happens once per row.
          if (index == -1) {
            index = db.getWordCodeRowID(word_code);
            sourceDS.setValueAt(Integer.valueOf(index), inPos, "INDEX");
          }

          String wrd = "", br_wrd = null;
          if (AppConstants.isDEHU_VERSION) {
            wrd = db.englishWordDS.getStringValueAt(index, "DE_WORD");
          } else {
            wrd = db.englishWordDS.getStringValueAt(index, "BR_WORD");
            String us_word = db.englishWordDS.getStringValueAt(index, "US_WORD");
            if (!MyUtil.isEmpty(us_word)) {
              br_wrd = us_word + "<br>" + "<small>(Br: " + wrd + ")</small>";
              wrd = br_wrd;
            }
          }

          TextView huSearchWordTextView = (TextView) myVieWReturnValue.findViewById(R.id.huSearchWordTextView);
          TextView enSearchWordTextView = (TextView) myVieWReturnValue.findViewById(R.id.enSearchWordTextView);
          // Example rows show the example sentences of the word instead of the word itself; if
          // initSearch fails both texts read Error.
          if (!is_example) {
            MyWordData wordData = new MyWordData();
            if (wordData.initSearch(module_code, word_code, false, toSearch_usV, toSearch_huV)) {
              huSearchWordTextView.setText(MyDocument.fromHtml(wordData.hu_word), TextView.BufferType.SPANNABLE);
              enSearchWordTextView.setText(MyDocument.fromHtml(wordData.us_word), TextView.BufferType.SPANNABLE);
            } else {
              huSearchWordTextView.setText(R.string.Error);
              enSearchWordTextView.setText(R.string.Error);
            }
          } else {
            MyWordData wordData = new MyWordData();
            if (wordData.initSearch(module_code, word_code, false, toSearch_usV, toSearch_huV)) {
              huSearchWordTextView.setText(MyDocument.fromHtml(wordData.hu_example), TextView.BufferType.SPANNABLE);
              enSearchWordTextView.setText(MyDocument.fromHtml(wordData.us_example), TextView.BufferType.SPANNABLE);
            } else {
              huSearchWordTextView.setText(R.string.Error);
              enSearchWordTextView.setText(R.string.Error);
            }
          }

          ImageView searchModuleImageView = (ImageView) myVieWReturnValue.findViewById(R.id.searchModuleImageView);
          searchModuleImageView.setVisibility(View.VISIBLE);
          // The four level modules get their own icons; shareware extension modules get the custom
          // icon and anything else hides the icon.
          if ("A1".equals(module_code)) {
            searchModuleImageView.setImageResource(R.drawable.image_a1_small);
          } else if ("A2".equals(module_code)) {
            searchModuleImageView.setImageResource(R.drawable.image_a2_small);
          } else if ("B1".equals(module_code)) {
            searchModuleImageView.setImageResource(R.drawable.image_b1_small);
          } else if ("B2".equals(module_code)) {
            searchModuleImageView.setImageResource(R.drawable.image_b2_small);
          } else if (db != null && db.isSharewareModuleExt()) {
            searchModuleImageView.setImageResource(R.drawable.image_custom_small);
          } else {
            searchModuleImageView.setVisibility(View.GONE);
          }
          
          // Membership is counted for the category selected in the search panel's combo box, or
          // the empty code when nothing is selected.
          String category_code = "";
          MyCodeString code = (MyCodeString) AppUIUtil.mySearchPanel.searchCategoryMyComboBox.getSelectedItem();
          if (code != null) {
            category_code = (String) code.code;
          }
          int count = AppUtil.sysDataDb.getLearnCategoryDetailCount("CUSTOM", category_code, word_code);
          
          ImageButton searchAddImageButton = (ImageButton) myVieWReturnValue.findViewById(R.id.searchAddImageButton);
          searchAddImageButton.setClickable(true);
          searchAddImageButton.setOnClickListener(AppUIUtil.mySearchPanel);
          // The button tag holds the data row index, not the list position.
          searchAddImageButton.setTag(Integer.valueOf(inPos));
          // A word already in the category shows the remove icon; otherwise the add icon is grey
          // when the learn panel reports the word unavailable.
          if (count > 0) {
            searchAddImageButton.setImageResource(R.drawable.icon_search_remove_small);
          } else if (!MyLearnPlayPanel.isWordAvailable(word_code)) {
            searchAddImageButton.setImageResource(R.drawable.icon_search_add_gray_small);
          } else {
            searchAddImageButton.setImageResource(R.drawable.icon_search_add_small);
          }
          
          TextView dictionaryTextView = (TextView) myVieWReturnValue.findViewById(R.id.dictionaryTextView);
          // Visibility is reset before the module check because recycled views may carry the
          // previous row's state; only modules outside A1 to B2 show the dictionary name in place
          // of the add button.
          dictionaryTextView.setVisibility(View.GONE);
          searchAddImageButton.setVisibility(View.VISIBLE);
          if ("A1".equals(module_code)) {
            // A1 keeps the default visibility
          } else if ("A2".equals(module_code)) {
            dictionaryTextView.setVisibility(View.GONE);
          } else if ("B1".equals(module_code)) {
            dictionaryTextView.setVisibility(View.GONE);
          } else if ("B2".equals(module_code)) {
            dictionaryTextView.setVisibility(View.GONE);
          } else {
            searchAddImageButton.setVisibility(View.GONE);
            dictionaryTextView.setVisibility(View.VISIBLE);
            dictionaryTextView.setText(MyUtil.fordit(R.string.External_dictionary) + ": " + db.getModuleName());
          }

          ImageView searchKnownImageView = (ImageView) myVieWReturnValue.findViewById(R.id.searchKnownImageView);
          if (AppUtil.sysDataDb.isLearnWordKnown(word_code)) {
            searchKnownImageView.setVisibility(View.VISIBLE);
          } else {
            searchKnownImageView.setVisibility(View.GONE);
          }

          // Uses the same count as the add button, so the added marker and the remove icon always
          // appear together.
          ImageView searchAddedImageView = (ImageView) myVieWReturnValue.findViewById(R.id.searchAddedImageView);
          if (count > 0) {
            searchAddedImageView.setVisibility(View.VISIBLE);
          } else {
            searchAddedImageView.setVisibility(View.GONE);
          }
        }
      }
    } catch (Throwable e) {
      // Errors are reported and whatever view was built so far is still returned, which may be the
      // unchanged convert view or null.
      MyUtil.msgError(e);
    }
    return myVieWReturnValue;
  }

  @Override
  public int getCount() {
    // Example: three rows with both header and footer give 5 list positions.
    return sourceDS.getRowCount() + getStartExternalayoutCount() + getEndExternalayoutCount();
  }

  @Override
  public Object getItem(int inPosition) {
    // No item object is provided; row data lives in sourceDS.
    return null;
  }

  @Override
  public long getItemId(int inPosition) {
    return inPosition;
  }

  /**
   * Replaces sourceDS with a fresh empty store; header, footer and the search vectors are kept.
   */
  public void clear() {
    myInit();
    lastClickedPosition = -1;
  }

  public MyDataStore getDataStore() {
    return sourceDS;
  }

  /**
   * Each of the two returns 0 or 1, so at most one header and one footer are counted.
   */
  public int getStartExternalayoutCount() {
    return startExternalLayout == null ? 0 : 1;
  }

  public int getEndExternalayoutCount() {
    return endExternalLayout == null ? 0 : 1;
  }
}
