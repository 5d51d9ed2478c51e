package com.torvinia.dehu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

/**
 * Panel that shows a word and its examples and plays them through a queue of operations in
 * MyPlayMp3; the overridden methods are its playback callbacks.
 */
public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface, View.OnClickListener,
		View.OnLongClickListener {

	public static final String CUSTOM = "CUSTOM";

	public int curPanel = 0;
	public boolean needRefresh = false;
	public String curTitle = "";

	/**
	 * learnMode: LEARN, LEARNQUICK, or a check mode
	 */
	public String learnMode = "LEARN";

	public String orderType = "";

	public String curModuleCode;
	public String curWordCode;

	private String curCategoryCode;
	private String curCategoryName;

	public Date startTime;

	private MyWordData myWordData;

	private ImageButton startImageButton;
	private ImageButton knownImageButton;
	private ImageButton nextImageButton;

	private LinearLayout enWordLinearLayout;
	private LinearLayout huWordLinearLayout;
	private LinearLayout enExampleLinearLayout;
	private LinearLayout huExampleLinearLayout;

	private ImageView enWordKnownImageView;
	private ImageView huWordKnownImageView;
	private ImageView enExampleKnownImageView;
	private ImageView huExampleKnownImageView;

	private TextView enWordTextView;
	private TextView huWordTextView;
	private TextView enExampleTextView;
	private TextView huExampleTextView;

	private LinearLayout bottomLinearLayout;
	private LinearLayout contolLinearLayout;
	private TextView playCountTextView;

	private LinearLayout playLinearLayout;
	private ScrollView categoryScrollView;
	private TextView playCategoryTextView;
	private TextView messageTextView;
	private ImageView imageImageView;
	private ProgressBar progressBar;

	private LinearLayout imageLinearLayout;

	private String processStatus = "";

	public MyLearnPlayPanel(Activity context) {
		super(context);

		try {
			loadMainPanel();

			// This is created after loadMainPanel, inside the same try. If loading the panel
			// throws, myPlayMp3 stays null.
			myPlayMp3 = new MyPlayMp3(this, ".test.mp3", ".test2.mp3");

		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	public boolean enhuWordMode = true;
	public boolean enhuExampleMode = true;
	public boolean isExampleCheck = false;
	public boolean displayUnknown = true;
	public boolean displayKnown = false;

	public boolean displayChecked = true;
	public boolean displayUnchecked = true;
	public boolean displayCheckedExample = true;
	public boolean displayUncheckedExample = true;
	public int displayUnknownCount = 0;

	public boolean withRepeat5 = true;

	public int repeatEnWordCount = 4;

	public int repeatHuWordCount = 4;
	public int repeatEnExampleCount = 4;
	public int repeatHuExampleCount = 4;

	public boolean withStepToNextWord = true;

	public String imageSize = "0";

	public String textSize = "S";

	public int repeatMinutes = 0;

	public boolean examplePlayOrSpeak = true;

	@Override
	public void pausePlayPlus() {
		// Pause and stop both clear the keep-screen-on flag and start sets it, so the screen only
		// stays awake while audio runs.
		if (startImageButton != null)
			startImageButton.setImageResource(R.drawable.icon_control_play);

		AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
	}

	@Override
	public void stopPlayPlus() {
		if (startImageButton != null)
			startImageButton.setImageResource(R.drawable.icon_control_play);

		AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
	}

	@Override
	public void startPlayPlus() {
		if (startImageButton != null)
			startImageButton.setImageResource(R.drawable.icon_control_pause);

		AppUtil.bibleDiscovery.addFlagKeepScreenOn();

	}

	public MyPlayMp3 myPlayMp3;

	private boolean isInRepeatMode = false;
	private boolean lastIsInRepeatMode = false;

	/**
	 * Indices of items already played and waiting to be repeated. They are added with addUnique,
	 * so an item appears at most once.
	 */
	private MyVector repeatPlayItemIndexV = new MyVector();

	/**
	 * index in playItemWordCodeV
	 */
	private int curPlayItemIndex = -1;

	private int lastCategoryScrollPosition = 0;

	// Takes the next queued operation and performs it; an empty queue loads the next item
	@Override
	public void playNextPlus() throws Throwable {
		// Nothing runs while playback is stopped or when another panel than 2 is shown. A queued
		// operation then waits until playNext is called again.
		if (myPlayMp3.isStoppedPlaying || curPanel != 2)
			return;

		// An empty queue means the current item is finished, so the next item is loaded instead.
		if (myPlayMp3.playOperationV.size() > 0) {
		} else {
			loadNext();
			return;
		}

		Object obj = myPlayMp3.playOperationV.get(0);
		myPlayMp3.playOperationV.removeAt(0);

		if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
			// The known button is hidden while repeating items that were already judged.
			if (isInRepeatMode)
				knownImageButton.setVisibility(View.INVISIBLE);
			else
				knownImageButton.setVisibility(View.VISIBLE);
		}

		if (obj instanceof byte[]) {
			byte[] mp3 = (byte[]) obj;

			myPlayMp3.playMp3Bytes(mp3);
		} else if (obj instanceof String) {
			String operation = (String) obj;
			if (operation.equals("CLEAR")) {
				enWordLinearLayout.setVisibility(View.GONE);
				huWordLinearLayout.setVisibility(View.GONE);
				enExampleLinearLayout.setVisibility(View.GONE);
				huExampleLinearLayout.setVisibility(View.GONE);

				// CLEAR resets the stopped and paused flags so that the following playNext gets
				// past the check at the top.
				myPlayMp3.isStoppedPlaying = false;
				myPlayMp3.isPausedPlaying = false;

				myPlayMp3.playNext();

			} else if (operation.startsWith("EN_DISPLAY")) {
				// The +1 skips the separator after the prefix. For example,
				// "EN_DISPLAY:<b>dog</b>" yields "<b>dog</b>".
				String str = operation.substring("EN_DISPLAY".length() + 1);
				enWordLinearLayout.setVisibility(View.VISIBLE);
				enWordTextView.setText(MyDocument.fromHtml(str), TextView.BufferType.SPANNABLE);
				myPlayMp3.playNext();
			} else if (operation.startsWith("HU_DISPLAY")) {
				String str = operation.substring("HU_DISPLAY".length() + 1);
				huWordLinearLayout.setVisibility(View.VISIBLE);
				huWordTextView.setText(MyDocument.fromHtml(str), TextView.BufferType.SPANNABLE);
				myPlayMp3.playNext();
			} else if (operation.startsWith("WAIT:")) {
				// "WAIT:1500" gives 1500, and 500 is subtracted, so the thread waits 1000 ms. A
				// WAIT:1000 gives 500 ms.
				String str = operation.substring("WAIT".length() + 1);
				int msgByte = MyUtil.stringToInt(str);
				msgByte -= 500;

				myPlayMp3.waitAndPlayNextThread = myPlayMp3.new WaitAndPlayNextThread(msgByte);
				myPlayMp3.waitAndPlayNextThread.start();
			} else if (operation.startsWith("EN_EXAMPLE_DISPLAY")) {
				String str = operation.substring("EN_EXAMPLE_DISPLAY".length() + 1);
				enExampleLinearLayout.setVisibility(View.VISIBLE);
				enExampleTextView.setText(MyDocument.fromHtml(str), TextView.BufferType.SPANNABLE);
				myPlayMp3.playNext();
			} else if (operation.startsWith("EXAMPLE_IMAGE_STATUS")) {
				// The meaning index comes from the last STATUS: operation, not from this one. That
				// status must read "EXAMPLE:<n>", so a STATUS:EXAMPLE:<n> has to be queued
				// earlier.
				String str = processStatus.substring("EXAMPLE:".length());
				int meaningIndex = MyUtil.stringToInt(str);
				updateExampleKnownImageView(meaningIndex);
				myPlayMp3.playNext();
			} else if (operation.startsWith("HU_EXAMPLE_DISPLAY")) {
				String str = operation.substring("EN_EXAMPLE_DISPLAY".length() + 1);
				huExampleLinearLayout.setVisibility(View.VISIBLE);
				huExampleTextView.setText(MyDocument.fromHtml(str), TextView.BufferType.SPANNABLE);
				myPlayMp3.playNext();
			}

			else if (operation.startsWith("US_SPEAK")) {
				String str = operation.substring("US_SPEAK".length() + 1);

				String language = "";

				if (AppConstants.isDEHU_VERSION) {
					language = "DE";
					// German nouns stored with r/e/s are expanded to der/die/das before speaking.
					if (str.startsWith("r "))
						str = "der " + str.substring(2);
					else if (str.startsWith("e "))
						str = "die " + str.substring(2);
					else if (str.startsWith("s "))
						str = "das " + str.substring(2);
				} else {
					language = "US";
				}

				// If speech was not started, the queue is advanced here so it does not stall.
				if (!myPlayMp3.speakTTS(0, language, false, str, true))
					myPlayMp3.playNext();
			} else if (operation.startsWith("BR_SPEAK")) {
				String str = operation.substring("BR_SPEAK".length() + 1);
				String language = "BR";
				if (!myPlayMp3.speakTTS(1, language, false, str, true))
					myPlayMp3.playNext();
			} else if (operation.startsWith("HU_SPEAK")) {
				String str = operation.substring("HU_SPEAK".length() + 1);

				// The spoken language is the app's default language, and German article expansion
				// applies to it as well.
				String language = MyLanguageUtil.getDefLanguage().toUpperCase();

				if (language.equals("RU")) {

				} else if (language.equals("DE")) {
					if (str.startsWith("r "))
						str = "der " + str.substring(2);
					else if (str.startsWith("e "))
						str = "die " + str.substring(2);
					else if (str.startsWith("s "))
						str = "das " + str.substring(2);
				} else if (language.equals("HU")) {

				}

				if (!myPlayMp3.speakTTS(2, language, false, str, true))
					myPlayMp3.playNext();
			} else if (operation.equals("CHECK_WAIT_THINKING")) {
				// No playNext is called here. The queue stays paused until the user presses a
				// button.
				myPlayMp3.pausePlay();
				startImageButton.setVisibility(View.VISIBLE);
				knownImageButton.setVisibility(View.INVISIBLE);
				nextImageButton.setVisibility(View.INVISIBLE);
			} else if (operation.equals("CHECK_WAIT_CHOOSE")) {
				myPlayMp3.pausePlay();
				startImageButton.setVisibility(View.INVISIBLE);
				knownImageButton.setVisibility(View.VISIBLE);
				nextImageButton.setVisibility(View.VISIBLE);
			} else if (operation.equals("DISPLAYED")) {
				AppUtil.sysDataDb.addToLearnWordDisplayed(curWordCode, 1);

				myPlayMp3.playNext();

				if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode))
					AppUtil.sysDataDb.updateLearnStat("LEARN_DISPLAYED", "", curWordCode);
				else
					AppUtil.sysDataDb.updateLearnStat("CHECK_DISPLAYED", "", curWordCode);

			} else if (operation.startsWith("startImageButton:")) {
				String str = operation.substring("startImageButton:".length());
				startImageButton.setTag(str);
				myPlayMp3.playNext();
			} else if (operation.startsWith("knownImageButton:")) {
				String str = operation.substring("knownImageButton:".length());
				knownImageButton.setTag(str);
				myPlayMp3.playNext();
			} else if (operation.startsWith("nextImageButton:")) {
				String str = operation.substring("nextImageButton:".length());
				nextImageButton.setTag(str);
				myPlayMp3.playNext();
			} else if (operation.startsWith("STATUS:")) {
				String str = operation.substring("STATUS:".length());
				processStatus = str;
				myPlayMp3.playNext();
			} else if (operation.equals("STOP")) {
			}
		} else {
			// Queue entries that are neither bytes nor strings are skipped.
			myPlayMp3.playNext();
		}

	}

	private MyVector playItemWordCodeV = new MyVector();

	private boolean isGoToPrevious = false;

	public void loadNext() throws Throwable {
		int size = playItemWordCodeV.size();

		// When stepping is off, the current item is played again instead of advancing.
		if (!withStepToNextWord && curPlayItemIndex >= 0) {
			// If the item cannot be filled, this returns before playing and before the progress
			// bar update.
			if (!fillCurPlayList(curPlayItemIndex))
				return;
			AppUtil.bibleDiscovery.addFlagKeepScreenOn();

			myPlayMp3.playNext();

			return;
		}

		// Repeat mode starts once 5 or more played items are pending and ends when that list is
		// empty. So after 5 new words, the next 5 calls replay them oldest first, then advancing
		// resumes.
		if (withRepeat5) {
			if (isInRepeatMode && repeatPlayItemIndexV.size() == 0)
				isInRepeatMode = false;

			if (!isInRepeatMode && repeatPlayItemIndexV.size() >= 5)
				isInRepeatMode = true;

		}

		if (withRepeat5 && isInRepeatMode) {
			int index = (Integer) repeatPlayItemIndexV.get(0);

			if (!fillCurPlayList(index))
				return;

			AppUtil.bibleDiscovery.addFlagKeepScreenOn();

			// The index is boxed so the entry is removed by value, not by position.
			repeatPlayItemIndexV.removeObject(new Integer(index));

			myPlayMp3.playNext();
		} else if (isGoToPrevious) {
			isGoToPrevious = false;
			// Going back from the first item (index 0 to -1) restarts via rePlay.
			curPlayItemIndex--;

			if (curPlayItemIndex >= 0) {
				if (!fillCurPlayList(curPlayItemIndex))
					return;

				repeatPlayItemIndexV.addUnique(curPlayItemIndex);

				AppUtil.bibleDiscovery.addFlagKeepScreenOn();

				myPlayMp3.playNext();
			} else {
				rePlay();
			}
		} else {
			curPlayItemIndex++;

			// Going past the last item restarts the list via rePlay.
			if (curPlayItemIndex == -1 || curPlayItemIndex > size - 1) {
				rePlay();
			} else {
				if (!fillCurPlayList(curPlayItemIndex))
					return;

				repeatPlayItemIndexV.addUnique(curPlayItemIndex);

				AppUtil.bibleDiscovery.addFlagKeepScreenOn();

				myPlayMp3.playNext();
			}
		}

		// This is reached only on paths that did not return early.
		fillCurProgressBar();
	}

	public boolean isInRepeatMode() {
		return isInRepeatMode;
	}

	/**
	 * Expands one ADD_OPERATION_* command into queue entries. toEnd appends them; otherwise they
	 * go to the front in the same order.
	 */
	public void addReplaceOperationV(boolean toEnd, String operation) {
		MyVector opV = new MyVector();

		if (operation.startsWith("ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT")) {
			// A wait is skipped when the neighbouring important operation is already a wait, so
			// pauses do not double up. It lasts 2000 in LEARN and LEARNQUICK and 1000 otherwise.
			if ((toEnd && !isLastImportantOperationWait()) || (!toEnd && !isFirstImportantOperationWait())) {

				if ("LEARN".equals(learnMode))
					myPlayMp3.playOperationV.add("WAIT:2000");
				else if ("LEARNQUICK".equals(learnMode))
					myPlayMp3.playOperationV.add("WAIT:2000");
				else
					myPlayMp3.playOperationV.add("WAIT:1000");

			}
		} else if (operation.startsWith("ADD_OPERATION_US_WORD_VOICE")) {
			// A recorded mp3 is preferred. Speech is used only if examplePlayOrSpeak is set;
			// otherwise nothing is queued for this step.
			if (myWordData.us_word_mp3 != null)
				opV.add(myWordData.us_word_mp3);
			else if (examplePlayOrSpeak)
				opV.add("US_SPEAK:" + myWordData.us_word);
			else
				opV.removeAllElements();
		} else if (operation.startsWith("ADD_OPERATION_BR_WORD_VOICE")) {
			if (myWordData.br_word_mp3 != null)
				opV.add(myWordData.br_word_mp3);
			else if (examplePlayOrSpeak)
				opV.add("BR_SPEAK:" + myWordData.br_word);
			else
				opV.removeAllElements();
		} else if (operation.startsWith("ADD_OPERATION_HU_WORD_VOICE_NUMBER:")) {
			String str = operation.substring("ADD_OPERATION_HU_WORD_VOICE_NUMBER:".length());
			int meaningIndex = MyUtil.stringToInt(str);
			// A recording is used only when one exists for this meaning index. Other meanings fall
			// back to speaking the text.
			if (myWordData.hu_word_mp3V.size() > 0 && meaningIndex <= myWordData.hu_word_mp3V.size() - 1)
				opV.add(myWordData.hu_word_mp3V.get(meaningIndex));
			else if (examplePlayOrSpeak)
				opV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(meaningIndex));
			else
				opV.removeAllElements();
		}

		else if (operation.equals("ADD_OPERATION_HU_WORD_VOICES")) {
			// Meanings are separated by WAIT:1000. For example, 3 meanings give voice, WAIT,
			// voice, WAIT, voice.
			for (int meaningIndex = 0; meaningIndex < myWordData.hu_wordV.size(); meaningIndex++) {
				if (meaningIndex > 0)
					opV.add("WAIT:1000");

				if (myWordData.hu_word_mp3V.size() > 0 && meaningIndex <= myWordData.hu_word_mp3V.size() - 1)
					opV.add(myWordData.hu_word_mp3V.get(meaningIndex));
				else if (examplePlayOrSpeak)
					opV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(meaningIndex));
				else
					opV.removeAllElements();
			}
		}

		else if (operation.equals("ADD_OPERATION_WAIT_PLUS_HU_WORD_VOICES")) {
			// The leading wait is added only when recordings exist and the neighbouring operation
			// is not already a wait.
			if ((myWordData.hu_word_mp3V.size() > 0
					&& (toEnd && !isLastImportantOperationWait() || (!toEnd && !isFirstImportantOperationWait())))) {
				opV.add("WAIT:1000");
			}

			for (int meaningIndex = 0; meaningIndex < myWordData.hu_wordV.size(); meaningIndex++) {
				if (myWordData.hu_word_mp3V.size() > 0 && meaningIndex > 0)
					opV.add("WAIT:1000");

				if (myWordData.hu_word_mp3V.size() > 0 && meaningIndex <= myWordData.hu_word_mp3V.size() - 1)
					opV.add(myWordData.hu_word_mp3V.get(meaningIndex));
				else if (examplePlayOrSpeak)
					opV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(meaningIndex));
				else
					opV.removeAllElements();
			}
		}

		else if (operation.startsWith("ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:")) {
			if ((myWordData.us_example_mp3V.size() > 0
					&& (toEnd && !isLastImportantOperationWait() || (!toEnd && !isFirstImportantOperationWait())))) {
				// After the 500 ms deduction in playNextPlus, this pause is 500 ms in LEARNQUICK
				// and 1000 ms otherwise.
				if ("LEARNQUICK".equals(learnMode))
					opV.add("WAIT:1000");
				else
					opV.add("WAIT:1500");
			}

			String str = operation.substring("ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:".length());
			int meaningIndex = MyUtil.stringToInt(str);
			if (myWordData.us_example_mp3V.size() > 0 && meaningIndex <= myWordData.us_example_mp3V.size() - 1) {
				opV.add(myWordData.us_example_mp3V.get(meaningIndex));
			} else if (examplePlayOrSpeak)
				opV.add("US_SPEAK:" + (String) myWordData.us_exampleV.get(meaningIndex));
			else
				opV.removeAllElements();
		} else if (operation.startsWith("ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:")) {
			if ((myWordData.hu_example_mp3V.size() > 0
					&& (toEnd && !isLastImportantOperationWait() || (!toEnd && !isFirstImportantOperationWait())))) {
				if ("LEARNQUICK".equals(learnMode))
					opV.add("WAIT:1000");
				else
					opV.add("WAIT:1500");
			}

			String str = operation.substring("ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:".length());
			int meaningIndex = MyUtil.stringToInt(str);
			if (myWordData.hu_example_mp3V.size() > 0 && meaningIndex <= myWordData.hu_example_mp3V.size() - 1) {
				opV.add(myWordData.hu_example_mp3V.get(meaningIndex));
			} else if (examplePlayOrSpeak)
				opV.add("HU_SPEAK:" + (String) myWordData.hu_exampleV.get(meaningIndex));
			else
				opV.removeAllElements();
		}

		if (toEnd)
			myPlayMp3.playOperationV.addAll(opV);
		else
			addOperationVToStart(opV);
	}

	/**
	 * Inserting from last to first at index 0 keeps opV's order. For example, [A,B] put in front
	 * of [X] gives [A,B,X].
	 */
	public void addOperationVToStart(MyVector opV) {
		if (opV == null)
			return;

		for (int j = opV.size() - 1; j >= 0; j--) {
			Object obj = opV.get(j);

			myPlayMp3.playOperationV.insertElementAt(obj, 0);
		}
	}

}
