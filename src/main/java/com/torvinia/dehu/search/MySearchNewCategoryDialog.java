/*
 * Dialog that creates a custom word-list category or edits an existing one. The constructor builds
 * the form, prefilling a new entry's name with the current date or, when an old code is given,
 * loading that category's name and description. On OK a new entry gets the next free CODE number
 * and an edited one keeps its code and stored known and checked counters. The row is then written
 * to the system data store, and the caller's runnable receives the code and name.
 */
package com.torvinia.dehu.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;

import java.util.Date;

public final class MySearchNewCategoryDialog extends MyDialog implements View.OnClickListener {
  Button cancelNewCategoryButton;
  Button okNewCategoryButton;
  EditText newCategoryNameEditText;
  EditText newCategoryDescEditText;
  /**
   * Kept as an Activity so error messages can be shown against it.
   */
  Activity context;
  String old_category_code;
  /**
   * Becomes true only once loadForm has finished inside the constructor.
   */
  boolean successful = false;
  MyRunnable okRunnable;

  public MySearchNewCategoryDialog(Activity context, MyRunnable okRunnable, String old_category_code) throws Throwable {
    super(context);
    this.context = context;
    this.okRunnable = okRunnable;
    this.old_category_code = old_category_code;
    loadForm();
    successful = true;
  }

  public void loadForm() throws Throwable {
    setTitle(MyUtil.fordit(R.string.New_word_list_category));
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_search_new_category, null);
    setContentView(layout);

    // ******************* BUTTON.BEGIN ********************
    cancelNewCategoryButton = (Button) layout.findViewById(R.id.cancelNewCategoryButton);
    cancelNewCategoryButton.setClickable(true);
    cancelNewCategoryButton.setOnClickListener(this);
    // The tag, not the view id, is what onClick uses to tell the two buttons apart.
    cancelNewCategoryButton.setTag("CANCEL");

    okNewCategoryButton = (Button) layout.findViewById(R.id.okNewCategoryButton);
    okNewCategoryButton.setClickable(true);
    okNewCategoryButton.setOnClickListener(this);
    okNewCategoryButton.setTag("OK");
    // ******************* BUTTON.END **********************

    newCategoryNameEditText = (EditText) layout.findViewById(R.id.newCategoryNameEditText);
    newCategoryNameEditText.setText(MyUtil.getInstallDateString(new Date()));
    newCategoryDescEditText = (EditText) layout.findViewById(R.id.newCategoryDescEditText);

    // A non-empty old code switches the dialog to edit mode: button and title change, and the
    // stored values replace the date default if the category is found.
    if (!MyUtil.isEmpty(old_category_code)) {
      okNewCategoryButton.setText(MyUtil.fordit(R.string.Modify));
      setTitle(MyUtil.fordit(R.string.Modify_word_list_category));
      MyDataStore ds = AppUtil.sysDataDb.getLearnCategories("CUSTOM", old_category_code);
      if (ds != null && ds.getRowCount() > 0) {
        newCategoryNameEditText.setText(ds.getStringValueAt(0, "name"));
        newCategoryDescEditText.setText(ds.getStringValueAt(0, "description"));
      }
    }
  }

  @Override
  public void onClick(View clickedView) {
    try {
      if (clickedView instanceof Button) {
        Button clickedButton = (Button) clickedView;
        String tag = (String) clickedButton.getTag();
        if ("CANCEL".equals(tag)) {
          dismiss();
        } else if ("OK".equals(tag)) {
          String category_code;
          String name = newCategoryNameEditText.getText().toString();
          // An empty name only shows an error; the dialog stays open for correction.
          if (MyUtil.isEmpty(name)) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.fordit(R.string.Name) + ")", context);
          } else {
            String description = newCategoryDescEditText.getText().toString();
            // Example: existing codes CODE1 and CODE4 give a maximum of 4 and the new code CODE5;
            // with no CODE entries the result is CODE1.
            if (MyUtil.isEmpty(old_category_code)) {
              // new code: prefix followed by the highest existing number plus one
              String prefix = "CODE";
              String category_code0;
              int number;
              int number_max = 0;
              MyDataStore ds = AppUtil.sysDataDb.getLearnCategories("CUSTOM", null);
              for (int j = 0; j < ds.getRowCount(); j++) {
                category_code0 = ds.getStringValueAt(j, "category_code");
                if (category_code0.startsWith(prefix)) {
                  number = MyUtil.stringToInt(category_code0.substring(prefix.length()));
                  if (number > number_max) number_max = number;
                }
              }
              category_code0 = prefix + (number_max + 1);
              category_code = category_code0;
            } else {
              category_code = old_category_code;
            }
            int order_num = 1;
            int known = 0;
            int checked = 0;
            int example_checked = 0;
            Date modify_date = new Date();
            // Rereading the row keeps the known, checked and example counters of an edited
            // category; a new code finds no row and starts them at zero.
            MyDataStore ds = AppUtil.sysDataDb.getLearnCategories("CUSTOM", category_code);
            if (ds != null && ds.getRowCount()>0) {
              known = ds.getIntegerValueAt(0, "known");
              checked = ds.getIntegerValueAt(0, "checked");
              example_checked = ds.getIntegerValueAt(0, "example_checked");
            }
            // Written with order number 1 and fixed trailing zeros; for an edited category this
            // rewrites the same code with the new name and description.
            AppUtil.sysDataDb.setLearnCategory("CUSTOM", category_code, name, description, order_num, known, checked, example_checked, modify_date, 0L, 0);

            // The callback runs before dismiss and gets the final code and name.
            if (okRunnable != null) {
              okRunnable.runWithParameter(category_code, name);
            }
            dismiss();
          }
        }
      }
    } catch (Throwable t) {
      // Any failure, including from the database calls, is reported as an error message and leaves
      // the dialog open because dismiss is skipped.
      MyUtil.msgError(t, context);
    }
  }
}
