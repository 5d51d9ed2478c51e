package com.torvinia.dehu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.search.MySearchNewCategoryDialog;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface,
    View.OnClickListener,
    View.OnLongClickListener {

    private ImageButton startImageButton;

    /**
     * handleNeedRefresh acts only on these two values.
     */
    public int curPanel = 0; // 0=main, 1=category

    public String curModuleCode;

    public boolean needRefresh = false;

    public boolean withStepToNextWord = true;

    private boolean isInRepeatMode = false;

    private MyVector repeatPlayItemIndexV = new MyVector();

    /**
     * -1 until an item has been played.
     */
    private int curPlayItemIndex = -1;

    private boolean isGoToPrevious = false;

    public MyPlayMp3 myPlayMp3;

    public static void recalculateCategoriesWithinTransaction(String module_code) {
        try {
            MyVector v = new MyVector();
            if (MyUtil.isEmpty(module_code)) {
                MyDataStore ds = AppUtil.sysDataDb.
                    getLearnCategoryModules();
                int size = ds.getRowCount();
                for (int i = 0; i < size; i++) {
                    v.add(ds.getStringValueAt(i, 0));
                }
            } else {
                v.add(module_code);
            }
            // Each module gets its own transaction. When one fails, the loop stops there, modules
            // already committed stay committed, and only the open transaction is rolled back.
            for (int i = 0; i < v.size(); i++) {
                String code = (String) v.get(i);
                AppUtil.sysDataDb.beginTransaction();
                recalculateCategories(code);
                AppUtil.sysDataDb.commitTransaction();
            }
        } catch (Throwable ex) {
            AppUtil.sysDataDb.rollbackTransaction();
            MyUtil.msgError(ex);
        }
    }

    /**
     * A null code only shows an error and returns, and "CUSTOM" is skipped. An empty string is
     * neither, so it goes on to the word database lookup. The CUSTOM categories are recounted only
     * inside a module's run whose word database exists, so they are recounted once per such
     * module.
     */
    public static void recalculateCategories(String module_code) throws Throwable {
        if (module_code == null) {
            MyUtil.msgError(MyUtil.fordit("Unexpected app error: empty module code for database check"));
        } else if ("CUSTOM".equals(module_code)) {
            //it will be managed later
        } else {
            MyWordLearningDbFile playTextDb = MyDbUtil.getWordDb(module_code);
            if (playTextDb != null) {
                // takes from INTERNAL DB the known and checked info for the module
                MyDataStore oldds = AppUtil.sysDataDb.
                    getLearnCategories(module_code, null);
                // binaryFind below searches column 1, so the rows must be ordered by that same
                // column. Keep the sort column, its direction and the search column in step, or
                // lookups miss and stored values are treated as new.
                oldds.sort(1, false);
                int n_known = oldds.getColumnNumber("known");
                int n_checked = oldds.getColumnNumber("checked");
                int n_example_checked = oldds.getColumnNumber("example_checked");
                int n_modify_date = oldds.getColumnNumber("modify_date");
                int n_mod_up_id = oldds.getColumnNumber("mod_up_id");
                int n_mod_dev_id = oldds.getColumnNumber("mod_dev_id");

                int nCATEGORY_CODE = playTextDb.englishCategoryDS.getColumnNumber("CATEGORY_CODE");
                int nORDER_NUM = playTextDb.englishCategoryDS.getColumnNumber("ORDER_NUM");
                int size = playTextDb.englishCategoryDS.getRowCount();
                // we go through all the categories of the downloaded module
                for (int i = 0; i < size; i++) {
                    String category_code = playTextDb.englishCategoryDS.getStringValueAt(i, nCATEGORY_CODE);
                    int order_num = playTextDb.englishCategoryDS.getIntegerValueAt(i, nORDER_NUM);

                    // These defaults apply to a category with no stored row. A new category with
                    // all-zero counts therefore keeps ids 0 and a modify date of now.
                    int old_known = 0;
                    int old_checked = 0;
                    int old_example_checked = 0;
                    Date modify_date = new Date();
                    long mod_up_id = 0;
                    int mod_dev_id = 0;

                    // binaryFind is not called on an empty store.
                    if (oldds.getRowCount() != 0) {
                        int index = MyUtil.binaryFind(oldds,
                            1,
                            category_code);
                        if (index != -1) {
                            old_known = MyUtil.isNull(oldds.getIntegerValueAt(index, n_known), 0);
                            old_checked = MyUtil.isNull(oldds.getIntegerValueAt(index, n_checked), 0);
                            old_example_checked = MyUtil.isNull(oldds.getIntegerValueAt(index, n_example_checked), 0);
                            String modify_dateStr = oldds.getStringValueAt(index, n_modify_date);
                            modify_date = MyUtil.getInstallDateTime(modify_dateStr);
                            mod_up_id = MyUtil.isNull(oldds.getLongValueAt(index, n_mod_up_id), 0L);
                            mod_dev_id = MyUtil.isNull(oldds.getIntegerValueAt(index, n_mod_dev_id), 0);
                        }
                    }
                    // The three counts call the same method and differ only in which boolean
                    // filter is false. The flag order must match the parameters of
                    // getLearnCategoryDetailCount.
                    int known = AppUtil.sysDataDb.
                        getLearnCategoryDetailCount(module_code, category_code, null, true, false, true, true, true, true);
                    int checked = AppUtil.sysDataDb.
                        getLearnCategoryDetailCount(module_code, category_code, null, true, true, true, false, true, true);
                    int example_checked =
                        AppUtil.sysDataDb.
                        getLearnCategoryDetailCount(module_code, category_code, null, true, true, true, true, true, false);
                    // if known or checked is changed we reset update id and device flags and put modify_date to now
                    if (old_known != known
                        || old_checked != checked
                        || old_example_checked != example_checked) {
                        mod_up_id = 0;
                        mod_dev_id = 0;
                        modify_date = new Date();
                    }
                    // Module categories are written with an empty name and description. Custom
                    // categories below keep the name and description from their stored row.
                    AppUtil.sysDataDb.setLearnCategory(module_code,
                        category_code, "", "",
                        order_num,
                        known, checked, example_checked, modify_date, mod_up_id, mod_dev_id);
                }
                // clear the details of the deleted "CUSTOM" categories
               AppUtil.sysDataDb.deleteLearnCategoryDetailsUnusedCustom(true);
                // recalculate known and checked for "CUSTOM" categories
               MyDataStore ds = AppUtil.sysDataDb.
                   getLearnCategories("CUSTOM", null);
               // The column indexes are read again because they must refer to ds, not oldds.
               n_known = ds.getColumnNumber("known");
               n_checked = ds.getColumnNumber("checked");
               n_example_checked = ds.getColumnNumber("example_checked");
               n_modify_date = ds.getColumnNumber("modify_date");
               n_mod_up_id = ds.getColumnNumber("mod_up_id");
               n_mod_dev_id = ds.getColumnNumber("mod_dev_id");
               int nSQL_CATEGORY_CODE = ds.getColumnNumber("category_code");
               int nSQL_NAME = ds.getColumnNumber("name");
               int nSQL_DESCRIPTION = ds.getColumnNumber("description");
               int nSQL_ORDER_NUM = ds.getColumnNumber("order_num");
               size = ds.getRowCount();
               // The stored values come from the same row here, so no search is needed.
               for (int i = 0; i < size; i++) {
                   String category_code = ds.getStringValueAt(i, nSQL_CATEGORY_CODE);
                   String name = ds.getStringValueAt(i, nSQL_NAME);
                   String description = ds.getStringValueAt(i, nSQL_DESCRIPTION);
                   int order_num = ds.getIntegerValueAt(i, nSQL_ORDER_NUM);
                   int old_known = MyUtil.isNull(ds.getIntegerValueAt(i, n_known), 0);
                   int old_checked = MyUtil.isNull(ds.getIntegerValueAt(i, n_checked), 0);
                   int old_example_checked = MyUtil.isNull(ds.getIntegerValueAt(i, n_example_checked), 0);
                   String modify_dateStr = ds.getStringValueAt(i, n_modify_date);
                   Date modify_date = MyUtil.getInstallDateTime(modify_dateStr);
                   long mod_up_id = MyUtil.isNull(ds.getLongValueAt(i, n_mod_up_id), 0L);
                   int mod_dev_id = MyUtil.isNull(ds.getIntegerValueAt(i, n_mod_dev_id), 0);
                   int known = AppUtil.sysDataDb.getLearnCategoryDetailCount(
                       "CUSTOM", category_code, null,
                       true, false, true, true, true, true);
                   int checked = AppUtil.sysDataDb.getLearnCategoryDetailCount(
                       "CUSTOM", category_code, null,
                       true, true, true, false, true, true);
                   int example_checked =
                           AppUtil.sysDataDb.getLearnCategoryDetailCount(
                               "CUSTOM", category_code, null,
                               true, true, true, true, true, false);
                   if (old_known != known
                       || old_checked != checked
                       || old_example_checked != example_checked
                       ) {
                       mod_up_id = 0;
                       mod_dev_id = 0;
                       modify_date = new Date();
                   }
                   AppUtil.sysDataDb.setLearnCategory("CUSTOM",
                       category_code, name, description, order_num,
                       known,
                       checked,
                       example_checked, modify_date, mod_up_id, mod_dev_id);
               }
            } else {
                MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) + " " +
                                module_code);

            }
        }
    }

    /**
     * The match is exact and case-sensitive. An empty code maps to the "all" image, while null or
     * any unlisted code falls through to the "other" image.
     */
    public int getCategoryResId(String category_code) {
        if ("FAMILY".equals(category_code)) {
            return R.drawable.category_family;
        } else if ("PEOPLE".equals(category_code)) {
            return R.drawable.category_people;
        } else if ("JOBS".equals(category_code)) {
            return R.drawable.category_jobs;
        } else if ("GEOGRAPHY".equals(category_code)) {
            return R.drawable.category_geography;
        } else if ("WEATHER".equals(category_code)) {
            return R.drawable.category_weather;
        } else if ("SCHOOL".equals(category_code)) {
            return R.drawable.category_school;
        } else if ("BOOKS".equals(category_code)) {
            return R.drawable.category_books;
        } else if ("TRANSPORTATION".equals(category_code)) {
            return R.drawable.category_transportation;
        } else if ("HOUSE".equals(category_code)) {
            return R.drawable.category_house;
        } else if ("MATH".equals(category_code)) {
            return R.drawable.category_math;
        } else if ("OFFICE".equals(category_code)) {
            return R.drawable.category_office;
        } else if ("CALENDAR".equals(category_code)) {
            return R.drawable.category_calendar;
        } else if ("GRAMMAR".equals(category_code)) {
            return R.drawable.category_grammar;
        } else if ("COUNTRIES".equals(category_code)) {
            return R.drawable.category_countries;
        } else if ("IRREGULAR".equals(category_code)) {
            return R.drawable.category_irregular;
        } else if ("CLOTHES".equals(category_code)) {
            return R.drawable.category_clothes;
        } else if ("SPORTS".equals(category_code)) {
            return R.drawable.category_sports;
        } else if ("HOBBY".equals(category_code)) {
            return R.drawable.category_hobby;
        } else if ("COMPUTERS".equals(category_code)) {
            return R.drawable.category_computers;
        } else if ("COLORS".equals(category_code)) {
            return R.drawable.category_colors;
        } else if ("BODY".equals(category_code)) {
            return R.drawable.category_body;
        } else if ("SCIENCE".equals(category_code)) {
            return R.drawable.category_science;
        } else if ("TRAVEL".equals(category_code)) {
            return R.drawable.category_travel;
        } else if ("CITY".equals(category_code)) {
            return R.drawable.category_city;
        } else if ("MUSIC".equals(category_code)) {
            return R.drawable.category_music;
        } else if ("ANIMALS".equals(category_code)) {
            return R.drawable.category_animals;
        } else if ("EATING".equals(category_code)) {
            return R.drawable.category_eating;
        } else if ("FEELINGS".equals(category_code)) {
            return R.drawable.category_feelings;
        } else if ("CELEBRATIONS".equals(category_code)) {
            return R.drawable.category_celebrations;
        } else if ("BUSINESS".equals(category_code)) {
            return R.drawable.category_business;
        } else if ("".equals(category_code)) {
            return R.drawable.category_all;
        } else if ("AMERICAN".equals(category_code)) {
            return R.drawable.category_american;
        } else if ("FREE".equals(category_code)) {
            return R.drawable.category_free;
        } else if ("NOTCATEGORIZED".equals(category_code)) {
            return R.drawable.category_notcategorized;
        } else {
            return R.drawable.category_other;
        }
    }

    /**
     * If a load throws, needRefresh stays true and the next call tries again. A curPanel other
     * than 0 or 1 only clears the flag.
     */
    public void handleNeedRefresh() throws Throwable {
        if (needRefresh) {
            if (curPanel == 0) {
                loadMainPanel();
            } else if (curPanel == 1) {
                loadCategoryPanel(curModuleCode);
            }
        }
        needRefresh = false;
    }


    /**
     * The item index picked in the dialog selects the flag set passed to loadModuleWordList, so
     * the order of the entries added below must match the branches in onClick.
     */
    public void customCategoryViewInSearcPanelOperatorChooser(final String category_code,
        final String category_name) {

        MyVector v = new MyVector();

        v.add(MyUtil.fordit(R.string.All_words));
        v.add(MyUtil.fordit(R.string.Known_words));
        v.add(MyUtil.fordit(R.string.Unknown_words));
        v.add(MyUtil.fordit(R.string.Checked_words));
        v.add(MyUtil.fordit(R.string.Unchecked_words));

        String[] _items = MyUtil.vectorToStringArray(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtil.bibleDiscovery);
        builder.setTitle(MyUtil.fordit(R.string.
                                       View_the_word_list_of_category_in_the_search_panel));
        // -1 leaves no item preselected, so a tap always reports a real index.
        builder.setSingleChoiceItems(_items,
                                     -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                MyUtil.post(new Runnable(){
                    public void run() {
                        try {
                            AppUIUtil.
                                loadSearchPanel();
                            // fill the combo boxes
                            AppUIUtil.mySearchPanel.
                                fillComboBox();
                            if ("CUSTOM".
                                equals(curModuleCode)) {
                                AppUIUtil.mySearchPanel.
                                    searchCategoryMyComboBox.
                                    setSelectedItem(category_code);
                            }
                            if (item == 0) {
                                AppUIUtil.mySearchPanel.
                                    loadModuleWordList(curModuleCode, category_code, true, true, true,
                                                       true);
                            } else if (item == 1) {
                                AppUIUtil.mySearchPanel.
                                    loadModuleWordList(curModuleCode, category_code, true, false, true,
                                                       true);
                            } else if (item == 2) {
                                AppUIUtil.mySearchPanel.
                                    loadModuleWordList(curModuleCode, category_code, false, true, true,
                                                       true);
                            } else if (item == 3) {
                                AppUIUtil.mySearchPanel.
                                    loadModuleWordList(curModuleCode, category_code, true, true, true,
                                                       false);
                            } else if (item == 4) {
                                AppUIUtil.mySearchPanel.
                                    loadModuleWordList(curModuleCode, category_code, true, true, false,
                                                       true);
                            }
                        } catch (Throwable ex) {
                            MyUtil.msgError(ex);
                        }
                    }
                });
                // The dialog closes at once. The posted work runs later on the message queue.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void customCategoryOperatorChooser(final String category_code,
                                              final String category_name) {

        MyVector v = new MyVector();

        v.add(MyUtil.fordit(R.string.Start_word_learning));
        v.add(MyUtil.fordit(R.string.
                            View_the_word_list_of_category_in_the_search_panel));
        // Items 2 and 3 exist only for the CUSTOM module, so those branches are reached only
        // there.
        if ("CUSTOM".equals(curModuleCode)) { // module CUSTOM
            v.add(MyUtil.fordit(R.string.
                                Modify_the_name_of_category));
            v.add(MyUtil.fordit(R.string.Delete_category));
        }

        String[] _items = MyUtil.vectorToStringArray(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtil.bibleDiscovery);

        builder.setTitle(MyUtil.fordit(R.string.Please_select_an_operation));

        builder.setSingleChoiceItems(_items,
                                     -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                MyUtil.post(new Runnable(){
                    public void run() {
                        try {
                            if (item == 0) { // start play
                                loadPlayPanel(category_code, category_name);
                            } else if (item == 1) { // view in search panel
                                customCategoryViewInSearcPanelOperatorChooser(category_code, category_name);
                            } else if (item == 2) { // modify name of category
                                MyRunnable okRunnable = new MyRunnable() {
                                    public void run() {
                                    }

                                    public void runWithParameter(Object objectParam1, Object objectParam2) {
                                        try{
                                            // fill the combo boxes
                                            AppUIUtil.mySearchPanel.fillComboBox();
                                            loadCategoryPanel();
                                        } catch (Throwable ex) {
                                            MyUtil.msgError(ex);
                                        }
                                    }
                                };

                                // load the search category dialog
                                MySearchNewCategoryDialog dialog = new MySearchNewCategoryDialog(AppUtil.bibleDiscovery, okRunnable, category_code);
                                dialog.show();
                            } else if (item == 3) { // delete category
                                DialogInterface.OnClickListener yesListener = new
                                    DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Details are deleted before the category row itself.
                                            AppUtil.sysDataDb.deleteLearnCategoryDetail(
                                                "CUSTOM", category_code, null, true);
                                            AppUtil.sysDataDb.deleteLearnCategory(
                                                "CUSTOM", category_code, true);
                                            // fill the combo boxes
                                            AppUIUtil.mySearchPanel.fillComboBox();
                                            // load custom categories
                                            loadCategoryPanel();
                                        } catch (Throwable ex) {
                                            MyUtil.msgError(ex);
                                        }
                                    }
                                };
                                MyUtil.msgYesNo("",
                                    MyUtil.fordit(R.string.
                                                  Are_you_sure_you_want_to_delete_this_category_) +
                                    " (" + category_name + ")",
                                    AppUtil.bibleDiscovery, yesListener, null);

                            }
                        } catch (Throwable ex) {
                            MyUtil.msgError(ex);
                        }
                    }});
            dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * There are three states. A playing item is paused, and a paused item is resumed. Anything
     * else, whether stopped or never started, clears both flags and moves on with playNext. The
     * *Plus call runs before the matching MP3 call in each case.
     */
    public void operation_START_STOP() throws Throwable {
        if (myPlayMp3.isPlaying()) {
           pausePlayPlus();
           myPlayMp3.pausePlay();
       } else {
           if (myPlayMp3.isPausedPlaying) {
               startPlayPlus();
               myPlayMp3.startPlay();
           } else {
               myPlayMp3.isStoppedPlaying = false;
               myPlayMp3.isPausedPlaying = false;
               startPlayPlus();
               myPlayMp3.playNext();
           }
       }
    }

    public void operation_NEXT() throws Throwable {
        myPlayMp3.stopPlay();
        if (!isInRepeatMode) {
            // Outside repeat mode, the current item leaves the repeat list once it is skipped.
            repeatPlayItemIndexV.removeObject(new Integer(curPlayItemIndex));
        }
        startImageButton.setVisibility(View.VISIBLE);
        startPlayPlus();
        // Pending operations of the stopped item are dropped so they do not run against the next
        // one.
        myPlayMp3.playOperationV.removeAllElements();
        MyUtil.post(new Runnable(){
            public void run() {
                try {
                    myPlayMp3.isStoppedPlaying = false;
                    myPlayMp3.isPausedPlaying = false;
                    // Stepping is forced on for this single playNext and restored afterwards. If
                    // playNext throws, the restore is skipped and withStepToNextWord stays true.
                    boolean old_withStepToNextWord = withStepToNextWord;
                    withStepToNextWord=true;
                    myPlayMp3.playNext();
                    withStepToNextWord= old_withStepToNextWord;
                } catch (Throwable ex) {
                    MyUtil.msgError(ex);
                }
            }
        });
    }

    /**
     * This does nothing in repeat mode. The flag is set before operation_NEXT, so it is already in
     * place when the posted playNext runs.
     */
    public void operation_PREVIOUS() throws Throwable {
        if (!isInRepeatMode) {
            isGoToPrevious = true;
            operation_NEXT();
        }
    }


}
