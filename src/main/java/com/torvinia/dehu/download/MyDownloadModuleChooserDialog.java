/*
 * Lets the user choose which pending downloads to fetch for a selected module code, showing each
 * one's size and the total of the checked ones, then hands off to MyDownloadFileRefreshDialog. The
 * constructor inflates the layout, picks the intro text from the status, disables the word-list
 * box and the box for the selected code, and hides boxes with nothing pending. Each checkbox click
 * recomputes the total. The download button copies the checked states into the status through
 * setCanDownload and opens the refresh dialog with the same two callbacks. Cancel dismisses the
 * dialog and runs errorRunnable.
 */
package com.torvinia.dehu.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinia.dehu.TorviNiaActivity;
import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyDialog;
import com.torvinia.dehu.util.MyUtil;

public final class MyDownloadModuleChooserDialog extends MyDialog implements
		View.OnClickListener {
	final TorviNiaActivity context;
	final MyDownloadStatus status;
	final MyDownloadSite curSite;
	final String selectedModuleCode;
	Runnable okRunnable, errorRunnable;
	Button downloadButton, cancelButton;
	CheckBox moduleMinCheckBox;
	CheckBox moduleA1CheckBox;
	CheckBox moduleA2CheckBox;
	CheckBox moduleB1CheckBox;
	CheckBox moduleB2CheckBox;
	CheckBox moduleOtherCheckBox;
	CheckBox moduleExtDictCheckBox;
	TextView moduleDownloadSizeTextView;

	public MyDownloadModuleChooserDialog(TorviNiaActivity context,
			MyDownloadSite curSite, MyDownloadStatus status,
			String selectedModuleCode, Runnable okRunnable,
			Runnable errorRunnable) {
		super(context);
		this.context = context;
		this.status = status;
		this.curSite = curSite;
		this.selectedModuleCode = selectedModuleCode;
		this.okRunnable = okRunnable;
		this.errorRunnable = errorRunnable;

		requestWindowFeature(1);

		// control
		curSite.stopInterface = null;

		// linear layout
		LinearLayout mainLinearLayout = (LinearLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_download_module_chooser, null);

		downloadButton = (android.widget.Button) mainLinearLayout
				.findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(this);

		cancelButton = (android.widget.Button) mainLinearLayout
				.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		// text
		TextView moduleChooserTextView = (TextView) mainLinearLayout
				.findViewById(R.id.moduleChooserTextView);
		String str;
		// The update text wins if the word lists or the selected code need a refresh. Otherwise
		// the purchased text is used only when the selected code both needs a download and is
		// registered, and the free-word-lists text in every other case.
		if (status.isNeedToRefresh("MIN")
				|| status.isNeedToRefresh(selectedModuleCode)) {
			str = MyUtil.fordit(R.string.Start_update_of_purchased_modules_and_audio_files_);
		} else if (status.isNeedToDownload(selectedModuleCode)
				&& status.isRegistered(selectedModuleCode)) {
			str = MyUtil.fordit(R.string.Start_download_of_purchased_modules_and_audio_files_);
		} else {
			str = MyUtil.fordit(R.string.Start_download_of_free_word_lists_and_audio_files_);
		}
		// When the module does not require a download, cancel is relabelled "Next" so that
		// skipping reads as moving on. When it does require one, a note saying so is added to the
		// text.
		if (!status.mustDownload(selectedModuleCode)) {
			cancelButton.setText(MyUtil.fordit("Next"));
		} else {
			str += "\n("
					+ MyUtil.fordit(R.string.The_module_can_not_be_used_without_download)
					+ ")";
		}
		moduleChooserTextView.setText(str);

		// check boxes
		moduleMinCheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleMinCheckBox);
		moduleA1CheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleA1CheckBox);
		moduleA2CheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleA2CheckBox);
		moduleB1CheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleB1CheckBox);
		moduleB2CheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleB2CheckBox);
		moduleOtherCheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleOtherCheckBox);
		moduleExtDictCheckBox = (CheckBox) mainLinearLayout
				.findViewById(R.id.moduleExtDictCheckBox);
		moduleMinCheckBox.setOnClickListener(this);
		moduleA1CheckBox.setOnClickListener(this);
		moduleA2CheckBox.setOnClickListener(this);
		moduleB1CheckBox.setOnClickListener(this);
		moduleB2CheckBox.setOnClickListener(this);
		moduleOtherCheckBox.setOnClickListener(this);
		moduleExtDictCheckBox.setOnClickListener(this);

		// Selected codes map to boxes as follows: A1, A2, B1 and B2 have their own boxes, "MIN"
		// has only the always-disabled word-list box, the empty code is the external dictionary,
		// and any other code uses the "other" box.
		moduleMinCheckBox.setEnabled(false);
		if ("A1".equals(selectedModuleCode)) {
			moduleA1CheckBox.setEnabled(false);
		} else if ("A2".equals(selectedModuleCode)) {
			moduleA2CheckBox.setEnabled(false);
		} else if ("B1".equals(selectedModuleCode)) {
			moduleB1CheckBox.setEnabled(false);
		} else if ("B2".equals(selectedModuleCode)) {
			moduleB2CheckBox.setEnabled(false);
		} else if (!"MIN".equals(selectedModuleCode)) {
			if ("".equals(selectedModuleCode)) { // only ext dict
				moduleExtDictCheckBox.setEnabled(false);
			} else {
				moduleOtherCheckBox.setEnabled(false);
			}
		}

		// Each box stays visible only when its part needs downloading, and its label carries that
		// part's size in MB.
		if (status.isNeedToDownload("MIN")) {
			moduleMinCheckBox.setText(MyUtil.fordit(R.string.Word_lists)
					+ " ("
					+ MyUtil.floatToString(
							status.needToDownloadSize("MIN"), 2) + " MB)");
		} else {
			moduleMinCheckBox.setVisibility(View.GONE);
		}
		if (status.isNeedToDownload("A1")) {
			moduleA1CheckBox.setText("A1: " + MyUtil.fordit("Audio")
					+ " ("
					+ MyUtil.floatToString(status.needToDownloadSize("A1"), 2)
					+ " MB)");
		} else {
			moduleA1CheckBox.setVisibility(View.GONE);
		}
		if (status.isNeedToDownload("A2")) {
			moduleA2CheckBox.setText("A2: " + MyUtil.fordit("Audio")
					+ " ("
					+ MyUtil.floatToString(status.needToDownloadSize("A2"), 2)
					+ " MB)");
		} else {
			moduleA2CheckBox.setVisibility(View.GONE);
		}
		if (status.isNeedToDownload("B1")) {
			moduleB1CheckBox.setText("B1: " + MyUtil.fordit("Audio")
					+ " ("
					+ MyUtil.floatToString(status.needToDownloadSize("B1"), 2)
					+ " MB)");
		} else {
			moduleB1CheckBox.setVisibility(View.GONE);
		}
		if (status.isNeedToDownload("B2")) {
			moduleB2CheckBox.setText("B2: " + MyUtil.fordit("Audio")
					+ " ("
					+ MyUtil.floatToString(status.needToDownloadSize("B2"), 2)
					+ " MB)");
		} else {
			moduleB2CheckBox.setVisibility(View.GONE);
		}
		// The "other" box is labelled with the selected code but sized by all pending items
		// outside A1, A2, B1 and B2.
		if (status.isNeedToDownloadNotA1A2B1B2()) {
			moduleOtherCheckBox.setText(selectedModuleCode
					+ ": "
					+ MyUtil.fordit("Audio")
					+ " ("
					+ MyUtil.floatToString(status.needToDownloadSizeNotA1A2B1B2(), 2)
					+ " MB)");
		} else {
			moduleOtherCheckBox.setVisibility(View.GONE);
		}
		if (status.isNeedToDownload("")) {
			moduleExtDictCheckBox.setText(MyUtil.fordit(R.string.External_dictionary)
					+ " ("
					+ MyUtil.floatToString(status.needToDownloadSize(""), 2)
					+ " MB)");
		} else {
			moduleExtDictCheckBox.setVisibility(View.GONE);
		}

		moduleDownloadSizeTextView = (TextView) mainLinearLayout
				.findViewById(R.id.moduleDownloadSizeTextView);
		// The first total uses the checked states from the inflated layout, before any click.
		countDownloadSize();

		setContentView(mainLinearLayout);
	}

	/**
	 * Adds the pending size of each checked box; an unchecked box adds nothing, so with none
	 * checked the text shows a zero total.
	 */
	private void countDownloadSize() {
		float sumSize = 0;
		if (moduleMinCheckBox.isChecked())
			sumSize += status.needToDownloadSize("MIN");
		if (moduleA1CheckBox.isChecked())
			sumSize += status.needToDownloadSize("A1");
		if (moduleA2CheckBox.isChecked())
			sumSize += status.needToDownloadSize("A2");
		if (moduleB1CheckBox.isChecked())
			sumSize += status.needToDownloadSize("B1");
		if (moduleB2CheckBox.isChecked())
			sumSize += status.needToDownloadSize("B2");
		if (moduleOtherCheckBox.isChecked())
			sumSize += status.needToDownloadSizeNotA1A2B1B2();
		if (moduleExtDictCheckBox.isChecked())
			sumSize += status.needToDownloadSize("");
		moduleDownloadSizeTextView.setText(MyUtil.fordit(R.string.Download_size)
				+ ": " + (MyUtil.floatToString(sumSize, 2)) + " MB");
	}

	/**
	 * Android has already toggled a checkbox when its click listener runs, so the recount sees the
	 * new state.
	 */
	public void onClick(View v) {
		try {
			if (v == moduleMinCheckBox)
				countDownloadSize();
			if (v == moduleA1CheckBox)
				countDownloadSize();
			if (v == moduleA2CheckBox)
				countDownloadSize();
			if (v == moduleB1CheckBox)
				countDownloadSize();
			if (v == moduleB2CheckBox)
				countDownloadSize();
			if (v == moduleOtherCheckBox)
				countDownloadSize();
			if (v == moduleExtDictCheckBox)
				countDownloadSize();
			if (v == cancelButton) {
				dismiss();
				// The callback runs synchronously, after the dialog is dismissed.
				if(errorRunnable!=null) {
					errorRunnable.run();
				}
			}
			if (v == downloadButton) {
				// set can download
				status.setCanDownload("A1", moduleA1CheckBox.isChecked());
				status.setCanDownload("A2", moduleA2CheckBox.isChecked());
				status.setCanDownload("B1", moduleB1CheckBox.isChecked());
				status.setCanDownload("B2", moduleB2CheckBox.isChecked());
				status.setCanDownload("", moduleExtDictCheckBox.isChecked());

				// others
				if (!"A1".equals(selectedModuleCode)
						&& !"A2".equals(selectedModuleCode)
						&& !"B1".equals(selectedModuleCode)
						&& !"B2".equals(selectedModuleCode)
						&& !"MIN".equals(selectedModuleCode)
						&& !"".equals(selectedModuleCode)) {
					status.setCanDownload(selectedModuleCode,
							moduleOtherCheckBox.isChecked());
				}
				// do download
				dismiss();
				// The refresh dialog is built on AppUtil.bibleDiscovery rather than this dialog's
				// context, and gets the same runnables so the original caller still hears the
				// final outcome.
				MyDownloadFileRefreshDialog dialog = new MyDownloadFileRefreshDialog(
						AppUtil.bibleDiscovery, curSite, status,
						okRunnable, errorRunnable);

				dialog.show();
			}
		} catch (Throwable e) {
			MyUtil.msgError(e, context);
		}
	}
}
