/*
 * Builds a license-and-about dialog entirely in code: a top row with a module spinner and a hidden
 * delete button, a scrolling text view in the middle, and an OK button at the bottom. The text is
 * HTML produced by getLicenseText, which reads the shared dbType field. "_" yields the program's
 * license asset, third-party credits and device debug data; any other value yields metadata for
 * that module's database. A spinner selection reaches refreshText, which sets dbType from the
 * chosen item and then rebuilds the text. The spinner is filled with only the program entry here.
 */
package com.torvinia.dehu.dialogs;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.torvinia.dehu.R;
import com.torvinia.dehu.db.MyDb;
import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.FontProperty;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.uiutil.MyTextView;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyCodeString;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

import java.io.File;

public class MyAboutDialog extends MyDialog implements
		android.view.View.OnClickListener, OnItemSelectedListener {

	/**
	 * Selector read by getLicenseText: "_" for the program's own text, otherwise a module code
	 * passed to MyDbUtil.getDb. It must be set before getLicenseText is called, which refreshText
	 * does.
	 */
	String dbType;
	/**
	 * Kept so getLicenseText can open asset files after construction.
	 */
	Activity context;
	/**
	 * Created disabled and GONE; refreshText only toggles its enabled state per selection, and
	 * onClick has no branch for it.
	 */
	MyToolBarButton deleteButton;

	ScrollView sv;
	TextView tv;
	Spinner dbSpinner;
	Button okButton;

	/**
	 * Holds MyCodeString items whose code is either a MyDb or null; a null code stands for the
	 * program itself.
	 */
	ArrayAdapter dbSpinnerArrayAdapter;

	/**
	 * Only the OK button reacts, by closing the dialog; any other click source is ignored.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v == okButton) {
				this.dismiss();
			}
		} catch (Throwable e) {
			// Errors are reported through the shared message helper rather than propagated out of
			// the UI callback.
			MyUtil.msgError(e);
		}
	}

	/**
	 * Builds the whole view tree in code and sets it as the content view; the initial text is
	 * produced immediately with dbType already set to "_".
	 */
	public MyAboutDialog(final Activity context) throws Throwable {
		super(context);
		this.context = context;
		this.setTitle(MyUtil.fordit(R.string.License));

		deleteButton = new MyToolBarButton(context, MyUtil
				.fordit(R.string.Delete));
		deleteButton.setOnClickListener(this);
		deleteButton.setEnabled(false);
		deleteButton.setVisibility(View.GONE);

		// "_" selects the program's own license text instead of a module's
		dbType = "_";

		// The spinner gets a single entry, the program name with a null code, so refreshText maps
		// it back to "_".
		dbSpinner = new Spinner(context);
		dbSpinnerArrayAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item);
		dbSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		MyCodeString codeItem = new MyCodeString(null,
				AppUtil.getProgramNameStr());
		dbSpinnerArrayAdapter.add(codeItem);
		dbSpinner.setAdapter(dbSpinnerArrayAdapter);
		dbSpinner.setSelection(0);
		// The listener is attached after setSelection(0), so the text shown at first comes from
		// the getLicenseText call below rather than from this listener.
		dbSpinner.setOnItemSelectedListener(this);

		okButton = new Button(context);
		okButton.setText(" " + MyUtil.fordit(R.string.Ok) + " ");
		okButton.setOnClickListener(this);

		String szoveg = "";
		// If building the text fails, the error is shown and the dialog opens with empty text
		// instead of failing construction.
		try {
			szoveg = getLicenseText();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}

		tv = new MyTextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		// LinkMovementMethod is what lets taps on link spans open them; without it links render
		// but do nothing.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// The auto-link mask must be set before setText, because linking is applied when text is
		// set; with ALL, plain URLs in the credits become tappable too.
		tv.setAutoLinkMask(Linkify.ALL);
		tv.setTextColor(FontProperty.getProgramDefaultForeground());
		tv.setBackgroundColor(FontProperty.getProgramDefaultBackground());

		// Html.fromHtml turns the <br>, <b> and <hr> markup from getLicenseText into styled spans.
		tv.setText(Html.fromHtml(szoveg), BufferType.SPANNABLE);

		tv.setLinksClickable(true);

		// Padding values go through SpecUtil.getZTEPixel rather than being raw pixel counts,
		// matching the other margins in this dialog.
		tv.setPadding(SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(5),
				SpecUtil.getZTEPixel(10), SpecUtil.getZTEPixel(5));
		sv = new ScrollView(context);
		sv.addView(tv);
		sv.setBackgroundColor(FontProperty.getProgramDefaultBackground());

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setBackgroundColor(FontProperty
				.getProgramDefaultBackground());
		// Weight 1 with FILL_PARENT lets the OK button stretch across the whole bottom row.
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		buttonLp.weight = 1;
		buttonLp.topMargin = SpecUtil.getZTEPixel(4);
		buttonLp.bottomMargin = SpecUtil.getZTEPixel(2);
		buttonLp.leftMargin = SpecUtil.getZTEPixel(5);
		buttonLp.rightMargin = SpecUtil.getZTEPixel(5);
		buttonLayout.addView(okButton, buttonLp);

		// In the top row, the spinner (weight 1) takes all spare width, while the delete button
		// (weight 0, WRAP_CONTENT) keeps its own size.
		LinearLayout upLayout = new LinearLayout(context);
		upLayout.setOrientation(LinearLayout.HORIZONTAL);
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams dbSpinnerLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dbSpinnerLp.weight = 1;
		dbSpinnerLp.topMargin = SpecUtil.getZTEPixel(6);
		dbSpinnerLp.bottomMargin = SpecUtil.getZTEPixel(2);
		dbSpinnerLp.leftMargin = SpecUtil.getZTEPixel(5);
		dbSpinnerLp.rightMargin = SpecUtil.getZTEPixel(5);
		upLayout.addView(dbSpinner, dbSpinnerLp);

		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams deleteButtonLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deleteButtonLp.weight = 0;
		deleteButtonLp.topMargin = SpecUtil.getZTEPixel(6);
		deleteButtonLp.bottomMargin = SpecUtil.getZTEPixel(2);
		deleteButtonLp.leftMargin = SpecUtil.getZTEPixel(5);
		deleteButtonLp.rightMargin = SpecUtil.getZTEPixel(5);
		// SpecUtil.fillIconResizeParam adjusts deleteButtonLp for deleteButton before the button
		// is added to the row.
		SpecUtil.fillIconResizeParam(deleteButtonLp, deleteButton);
		upLayout.addView(deleteButton, deleteButtonLp);

		// Vertical stack: the top row wraps its content, the scroll view (weight 1) absorbs the
		// remaining height, and the button row sits at the bottom.
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(FontProperty
				.getProgramDefaultBackground());

		LinearLayout.LayoutParams upLayoutLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		upLayoutLp.weight = 0;
		upLayoutLp.gravity = Gravity.TOP;
		mainLayout.addView(upLayout, upLayoutLp);

		LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		svLp.weight = 1;
		mainLayout.addView(sv, svLp);

		LinearLayout.LayoutParams buttonLL = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLL.weight = 0;
		buttonLL.topMargin = SpecUtil.getZTEPixel(10);
		buttonLL.gravity = Gravity.BOTTOM;
		mainLayout.addView(buttonLayout, buttonLL);

		this.setContentView(mainLayout);

	}

	/**
	 * Returns a complete <html><body> document. For "_" it concatenates header, asset text,
	 * credits and debug data; otherwise it renders module metadata. An unknown module code, or a
	 * failed lookup that returns null, yields an empty body.
	 */
	public String getLicenseText() throws Throwable {
		String licenseHtmlStr = "";
		if (dbType.equals("_")) {

			// The header uses plain "\n" line breaks; it is joined to the asset text before the
			// newline-to-<br> replacement, so its breaks are converted too.
			String headerStr = "" + AppUtil.getProgramNameStr() + "  v"
					+ MyRegUtil.getProgramVersion() + "a\n" + "" + "\n";
			headerStr = headerStr + MyUtil.fordit(R.string.Author)
					+ ": " + AppUtil.getAuthorStr();
			headerStr = headerStr + "" + "\n";

			headerStr = headerStr
					+ MyUtil.fordit(R.string.Web_page)
					+ ": "
					+ MyHomePageUtil.getMyHomePage(true);
			headerStr = headerStr + "" + "\n";

			headerStr = headerStr + "" + "\n";

			try {
				// The asset is chosen by the current language code: "hu" selects the Hungarian
				// file, and every other code falls back to English.
				String fileName = "license/license_en.txt";
				if (MyLanguageUtil.getCurLanguageCode().equals("hu")) {
					fileName = "license/license_hu.txt";
				}
				// The asset is decoded as ISO-8859-2. If opening or reading fails, the error is
				// shown and licenseHtmlStr stays empty, so the header is lost as well, because it
				// is only prepended inside this try.
				licenseHtmlStr = MyUtil.getInputStreamInString(
						context.getAssets().open(fileName), "ISO-8859-2", 0)
						.toString();
				licenseHtmlStr = headerStr + licenseHtmlStr;
				licenseHtmlStr = MyUtil.replaceAll(licenseHtmlStr, "\n",
						"<br>");
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}

			// Everything from here on is appended after the newline conversion, so it uses
			// explicit <br> tags; it is added even if the asset could not be read.
			licenseHtmlStr = licenseHtmlStr + "<br><br><br>"
					+ "-------------------------------<br><br>";
			
			licenseHtmlStr = licenseHtmlStr + "<b>"
					+ "Third Party Softwares used in the program:" + "</b>"
					+ "<br>";
			
			
			licenseHtmlStr = licenseHtmlStr + "<br>";
			licenseHtmlStr = licenseHtmlStr + "<br>";

			licenseHtmlStr = licenseHtmlStr + "<b>"
					+ "Android Color Picker" + "</b>" + "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "aka AmbilWarna library (\"Pick a Color\" in Indonesian)"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "http://code.google.com/p/android-color-picker/" + "<br>";
			licenseHtmlStr = licenseHtmlStr + "" + "License:" + "<br>";
			licenseHtmlStr = licenseHtmlStr + "" + "Apache License 2.0" + "<br>";

			licenseHtmlStr = licenseHtmlStr + "<br>";
			licenseHtmlStr = licenseHtmlStr + "<br>";

			licenseHtmlStr = licenseHtmlStr + "<b>"
					+ "NineOldAndroids" + "</b>" + "<br>";
			licenseHtmlStr = licenseHtmlStr + "" + "by Jake Wharton"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Android library for using the Honeycomb animation API on all versions of the platform back to 1.0!"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "http://nineoldandroids.com" + "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "https://github.com/JakeWharton/NineOldAndroids"  + "<br>";
			licenseHtmlStr = licenseHtmlStr + "" + "License:" + "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "Copyright 2012 Jake Wharton" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Licensed under the Apache License, Version 2.0 (the \"License\") you may not use this file except in compliance with the License. You may obtain a copy of the License at"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "http://www.apache.org/licenses/LICENSE-2.0" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr + "<br>";
			licenseHtmlStr = licenseHtmlStr + "<br>";

			licenseHtmlStr = licenseHtmlStr + "<b>" + "SlidingMenu" + "</b>"
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr + "" + "By Jeremy Feinstein"
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "https://github.com/jfeinstein10/SlidingMenu" + "<br>";

			licenseHtmlStr = licenseHtmlStr + "" + "License:"  + "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "Copyright 2012 Jeremy Feinstein" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "http://www.apache.org/licenses/LICENSE-2.0" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."
					+ "<br>";



			licenseHtmlStr = licenseHtmlStr + "<br>";
			licenseHtmlStr = licenseHtmlStr + "<br>";

			licenseHtmlStr = licenseHtmlStr + "<b>" + "Android ViewBadger" + "</b>"
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr + "" + "By Jeff Gilfelt"
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "https://github.com/jfeinstein10/SlidingMenu" + "<br>";

			licenseHtmlStr = licenseHtmlStr + "" + "License:"  + "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "Copyright 2012 Jeremy Feinstein" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Licensed under the Apache License, Version 2.0 (the \"License\");"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "http://www.apache.org/licenses/LICENSE-2.0" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Copyright (c) 2011 readyState Software Ltd." + "<br>";


			licenseHtmlStr = licenseHtmlStr + "<br>";
			licenseHtmlStr = licenseHtmlStr + "<br>";

			licenseHtmlStr = licenseHtmlStr + "<b>" + "MPAndroidChart" + "</b>"
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr + "" + "By Philipp Jahoda"
					+ "<br>";

			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "https://github.com/PhilJay/MPAndroidChart" + "<br>";

			licenseHtmlStr = licenseHtmlStr + "" + "License:"  + "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "Copyright 2015 Philipp Jahoda" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + ""
					+ "http://www.apache.org/licenses/LICENSE-2.0" + "<br>";
			licenseHtmlStr = licenseHtmlStr
					+ ""
					+ "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."
					+ "<br>";



			// The debug section lists the platform API level and release, the OS name, version and
			// build, the manufacturer, model and product, the device name, and a device
			// identifier.
			licenseHtmlStr = licenseHtmlStr + "<br><br><br>"
					+ "-------------------------------<br><br>";

			licenseHtmlStr = licenseHtmlStr + "Debug data:" + "<br>" + "<br>";

			licenseHtmlStr = licenseHtmlStr + "OS API Level: "
					+ Build.VERSION.SDK + " (" + Build.VERSION.RELEASE + ")"
					+ "<br>";
			licenseHtmlStr = licenseHtmlStr + "OS Version: "
					+ System.getProperty("os.name") + " "
					+ System.getProperty("os.version") + " ("
					+ Build.VERSION.INCREMENTAL + ")" + "<br>";
			licenseHtmlStr = licenseHtmlStr + "Model and Product: "
					+ Build.MANUFACTURER + "  " + Build.MODEL + " ("
					+ Build.PRODUCT + ")" + "<br>";
			licenseHtmlStr = licenseHtmlStr + "Device: " + Build.DEVICE
					+ "<br>";

			// SpecUtil.getHtmlDeviceId gets the main activity instance from AppUtil and supplies
			// the value that follows the localized label.
			licenseHtmlStr = licenseHtmlStr
					+ MyUtil.fordit(R.string.Computer_name) + ": "
					+ SpecUtil.getHtmlDeviceId(AppUtil.bibleDiscovery);

			licenseHtmlStr = licenseHtmlStr + "<br><br><br>";

		} else {
			// Module branch: if the lookup gives null, nothing is appended and the result is an
			// empty HTML body.
			MyDb db = MyDbUtil.getDb(dbType);
			if (db != null) {
				String licenseText = db.getLicenseText();
				// When the database carries no license text, the module description from a
				// MyModule built from the same code is used instead.
				if (MyUtil.isEmpty(licenseText)) {
					MyModule myModule = new MyModule(db.getDbModuleCode());
					licenseText = myModule.moduleDescription;
				}
				licenseHtmlStr = MyUtil.fordit(R.string.Abbreviation_of_module_name_)
						+ " <b>" + db.getModuleCode() + "</b><br>";

				licenseHtmlStr = licenseHtmlStr
						+ MyUtil.fordit(R.string.Module_name_) + " "
						+ "<b>" + db.getModuleName()
						+ "</b>" + "<br>";

				licenseHtmlStr = licenseHtmlStr
						+ MyUtil.fordit(R.string.Language)
						+ ": " + "<b>" + db.getLanguage() + "</b>"
						+ "<br>";

				// The path is shown in absolute form, so the user can see where the module file
				// lives.
				File file = new File(db.fileName);
				licenseHtmlStr = licenseHtmlStr
						+ MyUtil.fordit(R.string.File_path_) + " "
						+ "<b>" + MyUtil.getAbsolutePath(file)
						+ "</b>" + "<br>";

				licenseHtmlStr = licenseHtmlStr + "<br>" + "<hr>"
						+ "<br>";

				// licenseText is inserted as is, so any HTML markup in it is rendered by
				// Html.fromHtml.
				licenseHtmlStr = licenseHtmlStr
						+ MyUtil.fordit(R.string.Information) + ":<br><br>"
						+ licenseText;
			}
		}

		String szoveg = "<html><body>";
		szoveg = szoveg + licenseHtmlStr;
		szoveg = szoveg + "</body></html>";
		return szoveg;
	}

	/**
	 * Rebuilds the text for whatever the spinner currently shows.
	 */
	public void refreshText() throws Throwable {
		MyCodeString obj = (MyCodeString) dbSpinner.getSelectedItem();
		refreshText(obj);
	}

	/**
	 * Sets dbType from the item's code: null means the program entry and disables delete, while a
	 * MyDb switches to its module code and enables delete.
	 */
	public void refreshText(MyCodeString obj) throws Throwable {
		MyDb db = (MyDb) obj.code;
		if (db == null) {
			dbType = "_";
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
			dbType = db.getDbModuleCode();
		}

		// If generation throws, the error is shown and the view displays "*" instead of stale
		// text.
		String szoveg = "*";
		try {
			szoveg = getLicenseText();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}

		tv.setText(Html.fromHtml(szoveg), BufferType.SPANNABLE);
		// Scrolls back to the top so a newly chosen entry starts at its first line.
		sv.scrollTo(0, 0);
	}

	/**
	 * Only reacts to dbSpinner and passes the chosen item straight to refreshText; exceptions are
	 * reported, not rethrown.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int pos,
			long id) {
		try {
			if (spinner == dbSpinner) {
				MyCodeString obj = (MyCodeString) spinner.getSelectedItem();
				refreshText(obj);
			}
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	/**
	 * Nothing selected leaves the current text unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
