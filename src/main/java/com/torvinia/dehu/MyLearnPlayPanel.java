/*
 * Runs a vocabulary learning view that swaps three layouts inside this LinearLayout: a module list
 * (curPanel 0, loadMainPanel), a category list (curPanel 1, reached through loadCategoryPanel,
 * loadCategoryPanel2 and loadCategoryPanel3) and a play screen (curPanel 2, loadPlayPanel2). On
 * the play screen fillCurPlayList turns one word's MyWordData into a queue in
 * myPlayMp3.playOperationV of mp3 byte arrays and command strings. playNextPlus pops and performs
 * these one at a time and calls loadNext for the next word once the queue is empty. Click handlers
 * record progress in AppUtil.sysDataDb and edit the head of the queue. The static
 * checkAndUpdateCurrentDb and recalculateCategories rebuild a module's stored rows from its
 * database file while carrying progress over.
 */
package com.torvinia.dehu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.dialogs.MyAboutDialog;
import com.torvinia.dehu.download.MyDownloadSite;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.pay.MyLearnSharewareDialog;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegRecord;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.search.MySearchNewCategoryDialog;
import com.torvinia.dehu.stat.MyStatisticsCharts;
import com.torvinia.dehu.textstyle.MyDocument;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyRunnable;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;


/**
 * Acts as the MyPlayMp3Interface handed to its own MyPlayMp3, and as the click and long-click
 * listener of every row and button it inflates; onClick tells these apart by the view's tag, or by
 * actionCommand for toolbar buttons.
 */
public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface, View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Module code of the user's own word lists. The rest of the class compares against the literal
	 * "CUSTOM" rather than this constant, so both must stay equal.
	 */
	public static final String CUSTOM = "CUSTOM";

	/**
	 * Which layout is showing: 0 module list, 1 category list, 2 play screen. playNextPlus does
	 * nothing unless it is 2, onClick opens a module only from 0, and handleNeedRefresh reloads
	 * only 0 and 1.
	 */
	public int curPanel = 0;
	/**
	 * Request flag read by handleNeedRefresh, which rebuilds the current list panel and then
	 * always clears it.
	 */
	public boolean needRefresh = false;
	/**
	 * Action bar title, set by each load method before it calls setTitle.
	 */
	public String curTitle = "";

	/**
	 * learnMode: LEARN, LEARNQUICK, or a check mode
	 */
	public String learnMode = "LEARN";

	/**
	 * Sort order of the play list in loadPlayPanel2: "ABC", "RANDOM" or "TIME". Any other value
	 * adds no sort keys for the words.
	 */
	public String orderType = "";

	/**
	 * Module whose categories or words are shown; loadCategoryPanel3 sets it, and "CUSTOM" selects
	 * the own word lists, which have no module database.
	 */
	public String curModuleCode;
	/**
	 * word_code of the word whose operations are queued, set by fillCurPlayList once MyWordData
	 * has loaded. The operation_ handlers do nothing while it is empty, as it is right after
	 * loadPlayPanel2 resets it.
	 */
	public String curWordCode;

	/**
	 * Category of the play screen, kept so that rePlay and changeOrientation can rebuild the
	 * screen with the same code and name.
	 */
	private String curCategoryCode;
	private String curCategoryName;

	/**
	 * Start of the current session for the repeatMinutes limit; fillCurPlayList measures from it
	 * and resets it to now when the limit is reached.
	 */
	public Date startTime;

	/**
	 * Full data of the current word (texts, mp3 bytes and images per meaning). fillCurPlayList
	 * replaces it for each word, and every queue-building method reads it.
	 */
	private MyWordData myWordData;

	/**
	 * The three play controls. onClick dispatches on their String tag, which loadPlayPanel2 sets
	 * per learnMode and which the startImageButton:, knownImageButton: and nextImageButton: queue
	 * operations can change while a word plays.
	 */
	private ImageButton startImageButton;
	private ImageButton knownImageButton;
	private ImageButton nextImageButton;

	/**
	 * Rows of the word, its translation and the two example texts. CLEAR hides all four and each
	 * *_DISPLAY operation shows its own row.
	 */
	private LinearLayout enWordLinearLayout;
	private LinearLayout huWordLinearLayout;
	private LinearLayout enExampleLinearLayout;
	private LinearLayout huExampleLinearLayout;

	/**
	 * Small badges showing known and checked progress; updateWordKnownImageView drives the word
	 * pair and updateExampleKnownImageView drives the example pair.
	 */
	private ImageView enWordKnownImageView;
	private ImageView huWordKnownImageView;
	private ImageView enExampleKnownImageView;
	private ImageView huExampleKnownImageView;

	private TextView enWordTextView;
	private TextView huWordTextView;
	private TextView enExampleTextView;
	private TextView huExampleTextView;

	/**
	 * Remaining play screen views. loadPlayPanel2 looks them up again each time it inflates a
	 * layout, so after an orientation change they point at the new views.
	 */
	private LinearLayout bottomLinearLayout;
	private LinearLayout contolLinearLayout;
	private TextView playCountTextView;

	private LinearLayout playLinearLayout;
	private ScrollView categoryScrollView;
	private TextView playCategoryTextView;
	private TextView messageTextView;
	private ImageView imageImageView;
	private ProgressBar progressBar;

	/**
	 * Row that holds imageImageView; fillImage shows or hides this whole row rather than the image
	 * alone.
	 */
	private LinearLayout imageLinearLayout;

	/**
	 * Step of the word being played: "" right after fillCurPlayList, "WORD", or "EXAMPLE:"
	 * followed by a meaning index, as set by STATUS: operations. EXAMPLE_IMAGE_STATUS and the
	 * example check handlers cut the index out after the "EXAMPLE:" prefix, so they need that
	 * form.
	 */
	private String processStatus = "";

	/**
	 * Creates the player, passing this panel to it, and shows the module list at once. Any failure
	 * is reported through MyUtil.msgError rather than thrown, so the panel can be left without
	 * content.
	 */
	public MyLearnPlayPanel(Activity context) {
		super(context);

		try {
			// This is created before loadMainPanel, so a failure while loading the panel still
			// leaves myPlayMp3 set.
			myPlayMp3 = new MyPlayMp3(this, ".test.mp3", ".test2.mp3");

			loadMainPanel();

		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}

	/**
	 * Direction of word presentation: true plays the us_word side first with the hu_word side as
	 * the answer, false the reverse. loadPlayPanel2 also reorders the text rows to match.
	 */
	public boolean enhuWordMode = true;
	/**
	 * Same choice as enhuWordMode for the example rows and the example check. The other flag below
	 * makes check modes queue a separate check per meaning's example and hides the example texts
	 * during the word check.
	 */
	public boolean enhuExampleMode = true;
	public boolean isExampleCheck = false;
	/**
	 * Filters passed to the sysDataDb word queries in loadPlayPanel2; together they decide which
	 * words of the category enter the play list.
	 */
	public boolean displayUnknown = true;
	public boolean displayKnown = false;

	public boolean displayChecked = true;
	public boolean displayUnchecked = true;
	public boolean displayCheckedExample = true;
	public boolean displayUncheckedExample = true;
	/**
	 * When above 0, loadPlayPanel2 trims the list to this many rows by dropping rows from the
	 * front. The play count then shows a "+" when the list is exactly this size.
	 */
	public int displayUnknownCount = 0;

	/**
	 * Enables the repeat cycle in loadNext: once five played words are pending in
	 * repeatPlayItemIndexV, they are replayed before the list moves on.
	 */
	public boolean withRepeat5 = true;

	/**
	 * Rounds in which the us_word voice plays in learn modes. With 0, the enhuWordMode order shows
	 * the word without voicing it, while the reverse order still voices it once in round 1.
	 */
	public int repeatEnWordCount = 4;

	/**
	 * Rounds for the hu_word voices and for the two example voices. The example loop runs
	 * max(repeatEnExampleCount, repeatHuExampleCount) rounds, so both set to 0 leaves out every
	 * example round.
	 */
	public int repeatHuWordCount = 4;
	public int repeatEnExampleCount = 4;
	public int repeatHuExampleCount = 4;

	/**
	 * When false, loadNext replays the same word instead of stepping on; operation_NEXT forces it
	 * to true for one step so that skipping still advances.
	 */
	public boolean withStepToNextWord = true;

	/**
	 * Image size code: "0" hides images, and "XS" to "XL" select a dp edge in loadPlayPanel2.
	 */
	public String imageSize = "0";

	/**
	 * Text size code: "S" keeps the layout's sizes, and the other codes scale them in
	 * loadPlayPanel2.
	 */
	public String textSize = "S";

	/**
	 * Session limit in minutes checked by fillCurPlayList; 0 disables it.
	 */
	public int repeatMinutes = 0;

	/**
	 * When a voice has no mp3, true falls back to text to speech through *_SPEAK operations, and
	 * false drops that voice entirely (see addReplaceOperationV).
	 */
	public boolean examplePlayOrSpeak = true;

	/**
	 * The three hooks below keep the start button icon and the screen-on flag in step with the
	 * player. Pause and stop show the play icon and let the screen sleep; start shows the pause
	 * icon and keeps the screen on. startImageButton is null until the first play screen exists,
	 * hence the checks.
	 */
	@Override
	public void pausePlayPlus() {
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

	/**
	 * Player shared by all play screens. Its playOperationV is the operation queue, and
	 * isStoppedPlaying and isPausedPlaying are flags this class clears before each restart.
	 */
	public MyPlayMp3 myPlayMp3;

	/**
	 * Whether loadNext is replaying pending words. lastIsInRepeatMode holds the value
	 * fillCurProgressBar last drew, so the bar's drawable is swapped only when the mode changes.
	 */
	private boolean isInRepeatMode = false;
	private boolean lastIsInRepeatMode = false;

	/**
	 * Indexes into playItemWordCodeV of words played in normal order and not yet marked known or
	 * skipped, without duplicates. Reaching five entries switches loadNext into repeat mode, which
	 * drains this list.
	 */
	private MyVector repeatPlayItemIndexV = new MyVector();

	/**
	 * index in playItemWordCodeV
	 */
	private int curPlayItemIndex = -1;

	/**
	 * Scroll offset of the category list, saved when a category is opened and restored when the
	 * same module's list is built again.
	 */
	private int lastCategoryScrollPosition = 0;

	// Takes the next queued operation and performs it; an empty queue loads the next item
	@Override
	public void playNextPlus() throws Throwable {
		// Nothing runs after a stop or once the user has left the play screen. A STOP operation
		// that reaches the head is consumed below without a playNext call, so the queue halts
		// there until something calls playNext again.
		if (myPlayMp3.isStoppedPlaying || curPanel != 2)
			return;

		// An empty queue means the current word is finished: loadNext queues the next word and
		// restarts the player.
		if (myPlayMp3.playOperationV.size() > 0) {
		} else {
			loadNext();
			return;
		}

		// The head is removed before it runs, so each handler that calls playNext moves on to the
		// following operation.
		Object obj = myPlayMp3.playOperationV.get(0);
		myPlayMp3.playOperationV.removeAt(0);

		// In learn modes the known button is hidden while pending words are replayed and shown
		// otherwise; this is re-evaluated on every step.
		if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
			if (isInRepeatMode)
				knownImageButton.setVisibility(View.INVISIBLE);
			else
				knownImageButton.setVisibility(View.VISIBLE);
		}

		// mp3 bytes are handed to the player directly; every other step is a command string.
		if (obj instanceof byte[]) {
			byte[] mp3 = (byte[]) obj;

			myPlayMp3.playMp3Bytes(mp3);
		} else if (obj instanceof String) {
			String operation = (String) obj;
			// CLEAR starts a word or example step. It hides all four rows and clears both player
			// flags, so the next step runs even if playback was paused.
			if (operation.equals("CLEAR")) {
				enWordLinearLayout.setVisibility(View.GONE);
				huWordLinearLayout.setVisibility(View.GONE);
				enExampleLinearLayout.setVisibility(View.GONE);
				huExampleLinearLayout.setVisibility(View.GONE);

				myPlayMp3.isStoppedPlaying = false;
				myPlayMp3.isPausedPlaying = false;

				myPlayMp3.playNext();

			} else if (operation.startsWith("EN_DISPLAY")) {
				// The text after the tag and its colon is HTML. For example, "EN_DISPLAY:?" shows
				// "?" as a placeholder until the real text is queued later.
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
				// The delay is the number after "WAIT:" less 500 ms, e.g. "WAIT:2000" waits 1500
				// ms and "WAIT:500" 0 ms. This branch hands over to a new WaitAndPlayNextThread
				// instead of calling playNext itself.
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
				// Uses the meaning index from processStatus, which fillCurPlayList always sets
				// with a STATUS:EXAMPLE: operation just before this one. It refreshes the example
				// badges and the image for that meaning.
				String str = processStatus.substring("EXAMPLE:".length());
				int meaningIndex = MyUtil.stringToInt(str);
				updateExampleKnownImageView(meaningIndex);
				myPlayMp3.playNext();
			} else if (operation.startsWith("HU_EXAMPLE_DISPLAY")) {
				// Both tag names are 18 characters long, so this cut also lands right after the
				// colon of "HU_EXAMPLE_DISPLAY:".
				String str = operation.substring("EN_EXAMPLE_DISPLAY".length() + 1);
				huExampleLinearLayout.setVisibility(View.VISIBLE);
				huExampleTextView.setText(MyDocument.fromHtml(str), TextView.BufferType.SPANNABLE);
				myPlayMp3.playNext();
			}

			else if (operation.startsWith("US_SPEAK")) {
				String str = operation.substring("US_SPEAK".length() + 1);

				String language = "";

				// In the DEHU version the first word is spoken with language "DE". A leading "r ",
				// "e " or "s " is expanded to "der ", "die " or "das ", so "r Hund" is spoken as
				// "der Hund".
				if (AppConstants.isDEHU_VERSION) {
					language = "DE";
					if (str.startsWith("r "))
						str = "der " + str.substring(2);
					else if (str.startsWith("e "))
						str = "die " + str.substring(2);
					else if (str.startsWith("s "))
						str = "das " + str.substring(2);
				} else {
					language = "US";
				}

				// When speakTTS returns false the queue moves on at once, so a voice that cannot
				// be spoken does not stall playback.
				if (!myPlayMp3.speakTTS(0, language, false, str, true))
					myPlayMp3.playNext();
			} else if (operation.startsWith("BR_SPEAK")) {
				String str = operation.substring("BR_SPEAK".length() + 1);
				String language = "BR";
				if (!myPlayMp3.speakTTS(1, language, false, str, true))
					myPlayMp3.playNext();
			} else if (operation.startsWith("HU_SPEAK")) {
				String str = operation.substring("HU_SPEAK".length() + 1);

				// The language code comes from MyLanguageUtil.getDefLanguage in upper case. Only
				// "DE" rewrites the article prefix; the "RU" and "HU" branches leave the text as
				// it is.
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
			// Any other object type in the queue is skipped without effect.
			myPlayMp3.playNext();
		}

	}

	/**
	 * word_code of every word in the play list, in play order once loadPlayPanel2 has sorted it.
	 */
	private MyVector playItemWordCodeV = new MyVector();

	/**
	 * Set by operation_PREVIOUS and consumed by the next loadNext call.
	 */
	private boolean isGoToPrevious = false;

	/**
	 * Picks the word to play, queues its operations with fillCurPlayList and restarts the player.
	 * The order of choice is: the same word when withStepToNextWord is false, then the oldest
	 * pending word in repeat mode, then the previous word after operation_PREVIOUS, otherwise the
	 * next word. A false result from fillCurPlayList (session limit or unreadable word) returns
	 * early, so nothing plays and the progress bar is left as it is.
	 */
	public void loadNext() throws Throwable {
		int size = playItemWordCodeV.size();

		// Replays the current word. Before the first word (index -1) the normal path below runs
		// instead.
		if (!withStepToNextWord && curPlayItemIndex >= 0) {
			if (!fillCurPlayList(curPlayItemIndex))
				return;
			AppUtil.bibleDiscovery.addFlagKeepScreenOn();

			myPlayMp3.playNext();

			return;
		}

		// Enters repeat mode when five words are pending and leaves it when none remain. Example:
		// after words 0 to 4 are played without being marked, the next call replays 0, then 1 and
		// so on until the list is empty, then resumes at index 5.
		if (withRepeat5) {
			if (isInRepeatMode && repeatPlayItemIndexV.size() == 0)
				isInRepeatMode = false;

			if (!isInRepeatMode && repeatPlayItemIndexV.size() >= 5)
				isInRepeatMode = true;

		}

		if (withRepeat5 && isInRepeatMode) {
			// Takes the oldest pending index. It is removed only after fillCurPlayList succeeds,
			// so when the session limit stops playback this word is replayed next time.
			int index = (Integer) repeatPlayItemIndexV.get(0);

			if (!fillCurPlayList(index))
				return;

			AppUtil.bibleDiscovery.addFlagKeepScreenOn();

			repeatPlayItemIndexV.removeObject(new Integer(index));

			myPlayMp3.playNext();
		} else if (isGoToPrevious) {
			isGoToPrevious = false;
			curPlayItemIndex--;

			if (curPlayItemIndex >= 0) {
				if (!fillCurPlayList(curPlayItemIndex))
					return;

				// addUnique adds the index only if it is absent, so a word is never pending twice.
				repeatPlayItemIndexV.addUnique(curPlayItemIndex);

				AppUtil.bibleDiscovery.addFlagKeepScreenOn();

				myPlayMp3.playNext();
			} else {
				rePlay();
			}
		} else {
			// Past the last word, e.g. index 3 in a list of 3, rePlay rebuilds and restarts the
			// list.
			curPlayItemIndex++;

			if (curPlayItemIndex == -1 || curPlayItemIndex > size - 1) {
				rePlay();
			} else {
				if (!fillCurPlayList(curPlayItemIndex))
					return;

				// Each word played in normal order waits in the pending list until it is marked
				// known or skipped.
				repeatPlayItemIndexV.addUnique(curPlayItemIndex);

				AppUtil.bibleDiscovery.addFlagKeepScreenOn();

				myPlayMp3.playNext();
			}
		}

		// Reached after every successful choice, so the bar matches the new position or repeat
		// count.
		fillCurProgressBar();
	}

	public boolean isInRepeatMode() {
		return isInRepeatMode;
	}

	/**
	 * Expands one ADD_OPERATION_ command for the current myWordData into queue entries, appended
	 * when toEnd is true and put at the head otherwise. Voices prefer mp3 bytes, fall back to
	 * *_SPEAK text when examplePlayOrSpeak is true, and otherwise clear opV so this call queues
	 * nothing. Lead waits are added only when the end of the queue they join does not already
	 * reach a WAIT, which keeps waits from stacking up.
	 */
	public void addReplaceOperationV(boolean toEnd, String operation) {
		MyVector opV = new MyVector();

		// Writes its wait straight to the end of playOperationV and leaves opV empty; callers pass
		// toEnd true. LEARN and LEARNQUICK wait 2000 ms, and check modes 1000 ms.
		if (operation.startsWith("ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT")) {
			if ((toEnd && !isLastImportantOperationWait()) || (!toEnd && !isFirstImportantOperationWait())) {

				if ("LEARN".equals(learnMode))
					myPlayMp3.playOperationV.add("WAIT:2000");
				else if ("LEARNQUICK".equals(learnMode))
					myPlayMp3.playOperationV.add("WAIT:2000");
				else
					myPlayMp3.playOperationV.add("WAIT:1000");

			}
		} else if (operation.startsWith("ADD_OPERATION_US_WORD_VOICE")) {
			// The us_word mp3 if present, else the spoken text, else nothing.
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
			// The meaning index follows the colon. ":1" picks hu_word_mp3V[1] when there are at
			// least two mp3s, and otherwise speaks hu_wordV[1].
			String str = operation.substring("ADD_OPERATION_HU_WORD_VOICE_NUMBER:".length());
			int meaningIndex = MyUtil.stringToInt(str);
			if (myWordData.hu_word_mp3V.size() > 0 && meaningIndex <= myWordData.hu_word_mp3V.size() - 1)
				opV.add(myWordData.hu_word_mp3V.get(meaningIndex));
			else if (examplePlayOrSpeak)
				opV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(meaningIndex));
			else
				opV.removeAllElements();
		}

		else if (operation.equals("ADD_OPERATION_HU_WORD_VOICES")) {
			// Every meaning in order with 1000 ms between them. As soon as one meaning has neither
			// an mp3 nor speech, everything gathered so far in this call is discarded.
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
			// The lead 1000 ms wait is added only when mp3s exist and the joining end is not
			// already a wait. The gaps between meanings are likewise added only when mp3s exist.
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
			// The lead wait is 1000 ms in LEARNQUICK and 1500 ms otherwise, added only when the
			// example has mp3s and the joining end is not already a wait. Then comes example i's
			// mp3, or its spoken text.
			if ((myWordData.us_example_mp3V.size() > 0
					&& (toEnd && !isLastImportantOperationWait() || (!toEnd && !isFirstImportantOperationWait())))) {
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
			// Same as the us example branch, using the hu example lists.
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

		// opV reaches the queue only here; branches that cleared it add nothing.
		if (toEnd)
			myPlayMp3.playOperationV.addAll(opV);
		else
			addOperationVToStart(opV);
	}

	/**
	 * Inserts from the last element backwards at index 0, so opV keeps its order at the front of
	 * the queue: [a, b] into [x] gives [a, b, x]. A null opV is ignored.
	 */
	public void addOperationVToStart(MyVector opV) {
		if (opV == null)
			return;

		for (int j = opV.size() - 1; j >= 0; j--) {
			Object obj = opV.get(j);

			myPlayMp3.playOperationV.insertElementAt(obj, 0);
		}
	}
	
	/**
	 * Puts startOperationV at the head, followed by a single STOP. A replay the user asked for
	 * runs and then halts, with the interrupted operations still queued behind it. Example: queue
	 * [mp3, WAIT:1000] and operations [x] become [x, STOP, mp3, WAIT:1000].
	 */
	public void addOperationVToStartWithStop(MyVector startOperationV) {
		int i, j;
		
		// drop everything queued up to and including a pending STOP
		for (i = 0; i < myPlayMp3.playOperationV.size(); i++) {
			Object o = myPlayMp3.playOperationV.get(i);
			if ("STOP".equals(o)) {
				for (j=0; j<=i; j++)
					myPlayMp3.playOperationV.removeAt(0);
			}
		}
		
		// Pauses the current sound and clears isStoppedPlaying, so the next playNext is not
		// ignored by playNextPlus.
		myPlayMp3.pausePlay();

		myPlayMp3.isStoppedPlaying = false;
		
		myPlayMp3.playOperationV.insertElementAt("STOP", 0);
		
		// put the new operations in front of the STOP, keeping their order
		if (startOperationV != null) {
			for (i = startOperationV.size()-1; i >= 0; i--) {
				Object o = startOperationV.get(i);
				myPlayMp3.playOperationV.insertElementAt(o, 0);
			}
		} 
	}
	
	/**
	 * Restarts the category from its first word by rebuilding the list with the same filters.
	 * Words marked known in the meantime may drop out, and an empty result returns to the category
	 * list.
	 */
	public void rePlay() throws Throwable {
		
		MyUtil.myToast(MyUtil.fordit(R.string.Restart) + " ....");
		loadPlayPanel2(curCategoryCode, curCategoryName, true);
				
	}
	public void fillCurProgressBar() {
		fillCurProgressBar(false);
	}
	
	/**
	 * Repeat mode shows progress through the five pending words, e.g. 3 still pending gives 2 of
	 * 5. Normal mode shows the position in the list, e.g. index 4 of 20 gives 5 of 20. The
	 * drawable is swapped only when the mode changed since the last call or when onlyReset is set
	 * for a newly inflated bar. The old bounds are copied so the new drawable keeps its size.
	 */
	public void fillCurProgressBar(boolean onlyReset) {
		
		if (isInRepeatMode) {
			int max = 5;
			int progress = 5 - repeatPlayItemIndexV.size();
			if (lastIsInRepeatMode != isInRepeatMode || onlyReset) {
				lastIsInRepeatMode = isInRepeatMode;
				Drawable newdraw =  AppUtil.bibleDiscovery.getResources().getDrawable(R.layout.progressbar_repeat_states);
				Rect temp_rect = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable( newdraw );
				progressBar.getProgressDrawable().setBounds( temp_rect );
			}
			progressBar.setMax(max);
			progressBar.setProgress(progress);
		} else {
			int max = playItemWordCodeV.size();
			int progress = curPlayItemIndex + 1;
			if (lastIsInRepeatMode != isInRepeatMode || onlyReset) {
				lastIsInRepeatMode = isInRepeatMode;
				Drawable newdraw =  AppUtil.bibleDiscovery.getResources().getDrawable(R.layout.progressbar_states);
				Rect temp_rect = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable( newdraw );
				progressBar.getProgressDrawable().setBounds( temp_rect );
			}
			progressBar.setMax(max);
			progressBar.setProgress(progress);
		}
	}
	
	/**
	 * Scans from the head past display and status operations to the first mp3, US_SPEAK, HU_SPEAK
	 * or WAIT, and reports whether that one is a WAIT. [CLEAR, EN_DISPLAY:x, WAIT:2000, mp3] gives
	 * true; [STATUS:WORD, mp3, WAIT:1000] gives false. An empty queue, or one with none of these,
	 * gives false; BR_SPEAK does not stop the scan.
	 */
	public boolean isFirstImportantOperationWait() {
		
		if (myPlayMp3.playOperationV.size() == 0)
			return false;

		Object o = null;
		for (int i = 0; i < myPlayMp3.playOperationV.size(); i++) {
			o = myPlayMp3.playOperationV.get(i);
			if (o instanceof byte[])
				break;
			if (o instanceof String) {
				String op = (String) o;
				if (op.startsWith("US_SPEAK"))
					break;
				if (op.startsWith("HU_SPEAK"))
					break;
				if (op.startsWith("WAIT"))
					break;
			}
		}
		if (o instanceof String) {
			String op = (String) o;
			if (op.startsWith("WAIT"))
				return true;
		}
		return false;
	}
	
	/**
	 * Mirror of isFirstImportantOperationWait that scans from the tail. fillCurPlayList and
	 * addReplaceOperationV use it while building a word so a new wait is not put after one that
	 * already ends the queue.
	 */
	public boolean isLastImportantOperationWait() {

		if (myPlayMp3.playOperationV.size() == 0)
			return false;

		Object o = null;
		for (int i = myPlayMp3.playOperationV.size() - 1; i >= 0; i--) {
			o = myPlayMp3.playOperationV.get(i);
			if (o instanceof byte[])
				break;
			if (o instanceof String) {
				String op = (String) o;
				if (op.startsWith("US_SPEAK"))
					break;
				if (op.startsWith("HU_SPEAK"))
					break;
				if (op.startsWith("WAIT"))
					break;
			}
		}
		if (o instanceof String) {
			String op = (String) o;
			if (op.startsWith("WAIT"))
				return true;
		}
		return false;
	}
	
public void fillImage() {
		
		// processStatus is "EXAMPLE:" followed by the example index; during a word step ("WORD" or
		// "") it is example 0, the image fillCurPlayList shows.
		String strEx = processStatus.startsWith("EXAMPLE:") ? processStatus.substring("EXAMPLE:".length()) : "0";
		int curExampleIndex = MyUtil.stringToInt(strEx);
	
		fillImage(curExampleIndex);
	}
	
	
	/**
	 * Shows image imgV[curExampleIndex] of the current word. The image row is hidden when images
	 * are off ("0"), when the index is negative or beyond imgV (e.g. index 2 with two images), or
	 * when the bytes are empty.
	 */
	public void fillImage(int curExampleIndex) {
		if ("0".equals(imageSize)) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		if (curExampleIndex < 0) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		if (myWordData.imgV.size() == 0) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		if (myWordData.imgV.size()-1 < curExampleIndex) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		byte[] imageSmall = (byte[]) myWordData.imgV.get(curExampleIndex);
		if (imageSmall == null || imageSmall.length == 0) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}
		
		BitmapDrawable imageBitDrawable = SpecUtil.convertByteArrayToImage(imageSmall);
		
		imageImageView.setImageDrawable(imageBitDrawable);

		imageLinearLayout.setVisibility(View.VISIBLE);
	}

    /**
     * Loads the word at keepPlayListPosition and appends its whole step sequence to the queue,
     * then refreshes the count, the known icons and the message. It returns false without queuing
     * anything when the session limit is hit or the word cannot be loaded, and a load failure also
     * switches to the module list. Learn, check and example check sequences are built by separate
     * blocks chosen by learnMode.
     */
    public boolean fillCurPlayList(int keepPlayListPosition) throws Throwable {
        if (repeatMinutes > 0) {
            // Example: with repeatMinutes 20 and startTime 20 minutes ago, playback stops here.
            // The toast has "##" replaced by 20, and the clock restarts for the next session.
            long minuteCount = MyUtil.getDateDiffInMinute(this.startTime, new Date());
            if (minuteCount >= repeatMinutes) {
                MyUtil.myToast(MyUtil.replaceAll(
                        MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", repeatMinutes + ""));
                AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
                this.startTime = new Date();
                return false;
            }
        }

        String curPlayItemWordCode = (String) playItemWordCodeV.get(keepPlayListPosition);

        // A new MyWordData is made for each word, so no data of the previous word carries over.
        myWordData = new MyWordData();

        String tempModuleCode = "";
        // Own lists and the A1 to B2 modules pass an empty module code to initFull; other modules
        // pass their own code.
        if (!"CUSTOM".equals(curModuleCode) && !MyDbUtil.isA1A2B1B2(curModuleCode)) {
            tempModuleCode = curModuleCode;
        }

        // If initFull fails, the play screen is left for the module list and the screen may sleep
        // again.
        if (myWordData.initFull(tempModuleCode, curPlayItemWordCode, true)) {
        } else {
            AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
            this.loadMainPanel();
            return false;
        }

        curWordCode = curPlayItemWordCode;

        // Until the first STATUS operation runs, fillImage treats "" as example 0.
        processStatus = "";
        messageTextView.setVisibility(GONE);

        // fill playOperations of MyPlayMp3
        if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
            // Learn mode with enhuWordMode: the us word comes first and the hu answer second.
            // Rounds run maxEnHuCount times, at least once; round 1 shows the texts and queues
            // DISPLAYED, and later rounds only repeat voices. Example: repeatEnWordCount 4 and
            // repeatHuWordCount 2 give four rounds, with the us voice in all four and the hu
            // voices in rounds 1 and 2.
            if (enhuWordMode) {
                myPlayMp3.playOperationV.add("CLEAR");
                myPlayMp3.playOperationV.add("STATUS:WORD");

                int maxEnHuCount = Math.max(1, Math.max(repeatEnWordCount, repeatHuWordCount));
                for (int curEnHuCount = 1; curEnHuCount <= maxEnHuCount; curEnHuCount++) {
                    if (curEnHuCount == 1 || curEnHuCount <= repeatEnWordCount) {
                        if (curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("EN_DISPLAY:" + myWordData.us_word);

                        if (curEnHuCount <= repeatEnWordCount) {
                            // From round 2 on, each us repeat is preceded by the learnMode wait.
                            if (curEnHuCount != 1)
                                addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT"); // simple wait - decided
                                                                                                      // on learnMode
                            if (curEnHuCount <= repeatEnWordCount) {
                                addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE");
                                // The BR voice is heard once, 500 ms after the first us voice.
                                if (curEnHuCount == 1) {
                                    if (myWordData.br_word_mp3 != null) {
                                        myPlayMp3.playOperationV.add("WAIT:500"); 
                                        addReplaceOperationV(true, "ADD_OPERATION_BR_WORD_VOICE");
                                    }
                                }
                            }
                        }
                    }
                    // DISPLAYED follows the first us voice, so a word skipped before it runs is
                    // not counted as displayed.
                    if (curEnHuCount == 1)
                        myPlayMp3.playOperationV.add("DISPLAYED");

                    if (curEnHuCount == 1 || curEnHuCount <= repeatHuWordCount) {
                        // Outside LEARNQUICK the answer row first shows "?" and the translation
                        // appears only after the wait; LEARN adds 2000 ms more in round 1.
                        if ((!"LEARNQUICK".equals(learnMode)) && curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("HU_DISPLAY:?");
                        if (curEnHuCount <= repeatHuWordCount) {
                            addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT"); // simple wait
                            if ("LEARN".equals(learnMode) && curEnHuCount == 1)
                                myPlayMp3.playOperationV.add("WAIT:2000");
                        }
                        if (curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("HU_DISPLAY:" + myWordData.hu_word);
                        if (curEnHuCount <= repeatHuWordCount) {
                            addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_HU_WORD_VOICES");
                        }
                    }
                    // The full example texts are shown once, in round 1.
                    if (curEnHuCount == 1) {

                        if (!MyUtil.isEmpty(myWordData.us_example))
                            myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_example);
                        if (!MyUtil.isEmpty(myWordData.hu_example))
                            myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_example);
                    }

                } // for curEnHuCount

                // Examples
                for (int i = 0; i < myWordData.hu_wordV.size(); i++) {
                    // For each meaning i: record the step, refresh the badges and image, then run
                    // max(repeatEnExampleCount, repeatHuExampleCount) example rounds. There is no
                    // floor of 1 here. When the word has no examples at all, each round only waits
                    // 1500 ms.
                    myPlayMp3.playOperationV.add("STATUS:EXAMPLE:" + i);
                    myPlayMp3.playOperationV.add("EXAMPLE_IMAGE_STATUS");

                    int maxEnHuExampleCount = Math.max(repeatEnExampleCount, repeatHuExampleCount);
                    for (int curExampleCount = 1; curExampleCount <= maxEnHuExampleCount; curExampleCount++) {
                        if (myWordData.us_exampleV.size() > 0 || myWordData.hu_exampleV.size() > 0) {
                            // For a word with several meanings, the first round says the us word
                            // again and then meaning i, so each example is heard with its own
                            // meaning. The j loop runs once, for j equal to i.
                            if (curExampleCount == 1) { 
                                if (myWordData.hu_wordV.size() > 1) {
                                    addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT");
                                    addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE"); 

                                    if (i <= myWordData.hu_wordV.size() - 1) {
                                        addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT");

                                        if ("LEARN".equals(learnMode) && curExampleCount == 1)
                                            myPlayMp3.playOperationV.add("WAIT:2000");
                                        for (int j = i; j < i + 1; j++) {
                                            if (!isLastImportantOperationWait()) {
                                                if ("LEARNQUICK".equals(learnMode))
                                                    myPlayMp3.playOperationV.add("WAIT:1000");
                                                else
                                                    myPlayMp3.playOperationV.add("WAIT:1500");
                                            }
                                            addReplaceOperationV(true, "ADD_OPERATION_HU_WORD_VOICE_NUMBER:" + j);
                                        }
                                    }
                                }
                            }

                            // Each round: a 2000 ms gap, us example i, hu example i and a closing
                            // gap. The index checks skip an example this meaning lacks.
                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:2000");
                            if (curExampleCount <= repeatEnExampleCount) {
                                if (i <= myWordData.us_exampleV.size() - 1)
                                    addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:" + i);
                            }
                            if (curExampleCount <= repeatHuExampleCount) {
                                if (i <= myWordData.hu_exampleV.size() - 1)
                                    addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:" + i);
                            }
                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:2000");
                        } else { 
                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:1500");
                        }

                    }
                } 

                // Closing pause before the queue runs out and loadNext moves on.
                if (!isLastImportantOperationWait())
                    myPlayMp3.playOperationV.add("WAIT:1500"); 

            } else { 

                // Reverse learn order: the hu word first, the us answer second, and the hu example
                // before the us one below. Unlike the forward order, round 1 always voices the us
                // word, even when repeatEnWordCount is 0, and the word voices are not said again
                // before the examples.
                myPlayMp3.playOperationV.add("CLEAR");
                myPlayMp3.playOperationV.add("STATUS:WORD");

                int maxEnHuCount = Math.max(1, Math.max(repeatEnWordCount, repeatHuWordCount));
                for (int curEnHuCount = 1; curEnHuCount <= maxEnHuCount; curEnHuCount++) {
                    // Round 1 shows the hu word and, like later rounds within repeatHuWordCount,
                    // queues its voices; the learnMode wait precedes the repeats.
                    if (curEnHuCount == 1 || curEnHuCount <= repeatHuWordCount) {
                        if (curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("HU_DISPLAY:" + myWordData.hu_word);
                        if (curEnHuCount <= repeatHuWordCount) {
                            if (curEnHuCount != 1)
                                addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT"); // simple wait -
                                                                                                      // decided on
                                                                                                      // learnMode
                            addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_HU_WORD_VOICES");
                        }
                    }
                    if (curEnHuCount == 1)
                        myPlayMp3.playOperationV.add("DISPLAYED");
                    if (curEnHuCount == 1 || curEnHuCount <= repeatEnWordCount) {
                        // Outside LEARNQUICK the us row first shows "?" and the real word replaces
                        // it after the wait.
                        if ((!"LEARNQUICK".equals(learnMode)) && curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("EN_DISPLAY:?");
                        if (curEnHuCount <= repeatEnWordCount) {
                            addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT"); // simple wait
                            if ("LEARN".equals(learnMode) && curEnHuCount == 1)
                                myPlayMp3.playOperationV.add("WAIT:2000");
                        }
                        if (curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("EN_DISPLAY:" + myWordData.us_word);

                        addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE");
                        if (curEnHuCount == 1) // Re: read british only one time
                            if (myWordData.br_word_mp3 != null) {
                                myPlayMp3.playOperationV.add("WAIT:500"); // 500 !!!
                                addReplaceOperationV(true, "ADD_OPERATION_BR_WORD_VOICE");
                            }
                    }
                    if (curEnHuCount == 1) {

                        if (!MyUtil.isEmpty(myWordData.us_example))
                            myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_example);
                        if (!MyUtil.isEmpty(myWordData.hu_example))
                            myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_example);
                    }

                } // for curEnHuCount

                // Examples
                for (int i = 0; i < myWordData.hu_wordV.size(); i++) {
                    myPlayMp3.playOperationV.add("STATUS:EXAMPLE:" + i);
                    myPlayMp3.playOperationV.add("EXAMPLE_IMAGE_STATUS");

                    // The example rounds follow the same count rule as the forward order.
                    int maxEnHuExampleCount = Math.max(repeatEnExampleCount, repeatHuExampleCount);
                    for (int curExampleCount = 1; curExampleCount <= maxEnHuExampleCount; curExampleCount++) {
                        if (myWordData.us_exampleV.size() > 0 || myWordData.hu_exampleV.size() > 0) {
                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:2000");
                            if (curExampleCount <= repeatHuExampleCount) {
                                if (i <= myWordData.hu_exampleV.size() - 1)
                                    addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:" + i);
                            }
                            if (curExampleCount <= repeatEnExampleCount) {
                                if (i <= myWordData.us_exampleV.size() - 1)
                                    addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:" + i);
                            }
                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:2000");
                        } else {

                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:1500");
                        }

                    }
                } // for

                if (!isLastImportantOperationWait())
                    myPlayMp3.playOperationV.add("WAIT:1500"); 
            } 
        }

        // CHECK MODE
        if ("CHECK".equals(learnMode)) {
            // Check mode, one pass per word: tag the known and next buttons for the word verdict,
            // present the question with its voice, count the display, show "?" and pause at
            // CHECK_WAIT_THINKING. After the user resumes, the answer is revealed, the example
            // texts are shown unless isExampleCheck is set, and CHECK_WAIT_CHOOSE pauses for the
            // verdict. The final WAIT:2500 runs after the verdict handler resumes the queue.
            if (enhuWordMode) {
                myPlayMp3.playOperationV.add("CLEAR");
                myPlayMp3.playOperationV.add("STATUS:WORD");
                myPlayMp3.playOperationV.add("knownImageButton:CHECKED_WORD");
                myPlayMp3.playOperationV.add("nextImageButton:UNCHECKED_WORD");

                myPlayMp3.playOperationV.add("EN_DISPLAY:" + myWordData.us_word);
                addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE");
                if (myWordData.br_word_mp3 != null) {
                    myPlayMp3.playOperationV.add("WAIT:500"); 
                    addReplaceOperationV(true, "ADD_OPERATION_BR_WORD_VOICE");
                }
                myPlayMp3.playOperationV.add("DISPLAYED");
                myPlayMp3.playOperationV.add("HU_DISPLAY:?");
                myPlayMp3.playOperationV.add("WAIT:500");
                myPlayMp3.playOperationV.add("CHECK_WAIT_THINKING");

                myPlayMp3.playOperationV.add("HU_DISPLAY:" + myWordData.hu_word);
                addReplaceOperationV(true, "ADD_OPERATION_HU_WORD_VOICES");

                if (!isExampleCheck) {
                    if (!MyUtil.isEmpty(myWordData.us_example))
                        myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_example);
                    if (!MyUtil.isEmpty(myWordData.hu_example))
                        myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_example);
                }
                myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
                myPlayMp3.playOperationV.add("WAIT:2500");
            } else {
                // Same check with the hu word as the question and the us word as the answer.
                myPlayMp3.playOperationV.add("CLEAR");
                myPlayMp3.playOperationV.add("STATUS:WORD");
                myPlayMp3.playOperationV.add("knownImageButton:CHECKED_WORD");
                myPlayMp3.playOperationV.add("nextImageButton:UNCHECKED_WORD");

                myPlayMp3.playOperationV.add("HU_DISPLAY:" + myWordData.hu_word);
                addReplaceOperationV(true, "ADD_OPERATION_HU_WORD_VOICES");
                myPlayMp3.playOperationV.add("DISPLAYED");
                myPlayMp3.playOperationV.add("EN_DISPLAY:?");
                myPlayMp3.playOperationV.add("WAIT:500");
                myPlayMp3.playOperationV.add("CHECK_WAIT_THINKING");

                myPlayMp3.playOperationV.add("EN_DISPLAY:" + myWordData.us_word);
                addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE");
                if (myWordData.br_word_mp3 != null) {
                    myPlayMp3.playOperationV.add("WAIT:500"); // 500 !!!
                    addReplaceOperationV(true, "ADD_OPERATION_BR_WORD_VOICE");
                }
                if (!isExampleCheck) {
                    if (!MyUtil.isEmpty(myWordData.us_example))
                        myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_example);
                    if (!MyUtil.isEmpty(myWordData.hu_example))
                        myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_example);
                }
                myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
                myPlayMp3.playOperationV.add("WAIT:2500");
            }
        }

        //
        // CHECKEXAMPLE
        //
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            // Example check, queued after the word check in CHECK mode and on its own in
            // CHECKEXAMPLE, and only when isExampleCheck is set and the word has us examples. Each
            // meaning gets its own CLEAR, button tags for the example handlers and a
            // STATUS:EXAMPLE:i for those handlers to read. Meanings whose example is already
            // checked are skipped when displayCheckedExample is false.
            if (isExampleCheck && myWordData.us_exampleV.size() > 0) {

                // DISPLAYED is counted once for the whole example check, not per meaning.
                myPlayMp3.playOperationV.add("DISPLAYED");
                for (int i = 0; i < myWordData.hu_wordV.size(); i++) {

                    if (!displayCheckedExample) {
                        int checkedCount = AppUtil.sysDataDb.getLearnExampleCheckedCount(myWordData.word_code, i);
                        if (checkedCount > 0)
                            continue;
                    }

                    myPlayMp3.playOperationV.add("CLEAR");
                    myPlayMp3.playOperationV.add("knownImageButton:CHECKED_EXAMPLE");
                    myPlayMp3.playOperationV.add("nextImageButton:UNCHECKED_EXAMPLE");

                    myPlayMp3.playOperationV.add("STATUS:EXAMPLE:" + i);
                    myPlayMp3.playOperationV.add("EXAMPLE_IMAGE_STATUS");

                    // enhuExampleMode picks which example is the question; the other shows "?"
                    // until the user resumes.
                    if (enhuExampleMode) {
                        if (i <= myWordData.us_exampleV.size() - 1)
                            myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_exampleV.get(i));
                        if (i <= myWordData.us_exampleV.size() - 1)
                            addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:" + i);

                        myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:?");
                        myPlayMp3.playOperationV.add("WAIT:500");
                        myPlayMp3.playOperationV.add("CHECK_WAIT_THINKING");

                        if (i <= myWordData.hu_exampleV.size() - 1)
                            myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_exampleV.get(i));
                        if (i <= myWordData.hu_exampleV.size() - 1)
                            addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:" + i);
                    } else {
                        if (i <= myWordData.hu_exampleV.size() - 1)
                            myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_exampleV.get(i));
                        if (i <= myWordData.hu_exampleV.size() - 1)
                            addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:" + i);

                        myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:?");
                        myPlayMp3.playOperationV.add("WAIT:500");
                        myPlayMp3.playOperationV.add("CHECK_WAIT_THINKING");

                        if (i <= myWordData.us_exampleV.size() - 1)
                            myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_exampleV.get(i));
                        if (i <= myWordData.us_exampleV.size() - 1)
                            addReplaceOperationV(true, "ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:" + i);
                    }

                    // The verdict pause, then 1500 ms before the next meaning or the next word.
                    myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
                    myPlayMp3.playOperationV.add("WAIT:1500");

                } // for i (meanings)

            } // if
        } // CHECKEXAMPLE or CHECK

        //
        // Remove unnecessary wait
        //
        for (int i = 0; i < myPlayMp3.playOperationV.size(); i++) {
            // Drops the single WAIT directly before each spoken step (any operation containing
            // "_SPEAK", BR_SPEAK included). i-- makes up for the shift, so the element after the
            // spoken step is not skipped. Example: [WAIT:1000, WAIT:1500, HU_SPEAK:x] becomes
            // [WAIT:1000, HU_SPEAK:x].
            Object obj = myPlayMp3.playOperationV.get(i);
            if (obj instanceof String) {
                String curOperation = (String) obj;
                if (curOperation.indexOf("_SPEAK") != -1) {
                    if (i > 0) {
                        Object objBefore = myPlayMp3.playOperationV.get(i - 1);
                        if (objBefore instanceof String) {
                            String curOperationBefore = (String) objBefore;
                            if (curOperationBefore.startsWith("WAIT:")) {
                                myPlayMp3.playOperationV.removeAt(i - 1);
                                i--;
                            }
                        }
                    }
                }
            }
        }

        String playCount;
        // Repeat mode shows the repeat step. fillCurPlayList runs before loadNext removes the
        // index, so 5 pending shows 5/1 and 1 pending shows 5/5. Normal mode shows the list size,
        // a "+" when displayUnknownCount capped it, and the position, e.g. "20/3" for the third of
        // 20 words.
        if (isInRepeatMode) {
            playCount = " (" + MyUtil.fordit(R.string.Repeat) + ": 5/"
                    + (5 - repeatPlayItemIndexV.size() + 1) + ")";
        } else {
            String plusMark = "";
            if (this.displayUnknownCount > 0)
                if (this.displayUnknownCount == playItemWordCodeV.size())
                    plusMark = "+";
            playCount = playItemWordCodeV.size() + plusMark + "/" + (keepPlayListPosition + 1);
        }
        playCountTextView.setText(playCount);

        //
        // Show correct/wrong known status
        //
        boolean isKnown = AppUtil.sysDataDb.isLearnWordKnown(curWordCode);
        // The known button shows the opposite action: known_big while the word is unknown and
        // unknown_big once it is known. Check modes then always show known_big, with unknown on
        // the next button.
        if (!isKnown)
            knownImageButton.setImageResource(R.drawable.icon_control_known_big);
        else
            knownImageButton.setImageResource(R.drawable.icon_control_unknown_big);

        updateWordKnownImageView();
        // Example badges start at meaning 0, matching the image shown before any STATUS operation.
        updateExampleKnownImageView(0); // default = 0
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            knownImageButton.setImageResource(R.drawable.icon_control_known_big);
            nextImageButton.setImageResource(R.drawable.icon_control_unknown);
        }

        // In CHECK mode a word already marked known today gets a notice with its local time.
        if ("CHECK".equals(learnMode)) {
            Date knownDatetime = AppUtil.sysDataDb.getLearnWordKnownDatetime(myWordData.word_code);

            if (MyUtil.isToday(knownDatetime)) {
                String knownDatetimeStr = MyUtil.getLocalSystemDateTimeString(knownDatetime);

                messageTextView
                        .setText(MyUtil.fordit(R.string.Known) + ": " + knownDatetimeStr + " !");
                messageTextView.setVisibility(VISIBLE);
            }
        }

        return true;
    }
   /**
    * Hides both word badges for an unknown word. Otherwise it picks a badge by checked count: 1 to
    * 4 each have their own, 5 or more share known_5 (e.g. 7 shows known_5), and 0 shows the plain
    * known badge.
    */
   public void updateWordKnownImageView()
   throws Throwable {
      boolean isKnown = AppUtil.sysDataDb.isLearnWordKnown(myWordData.word_code);
      int checked = AppUtil.sysDataDb.getLearnWordCheckedCount(myWordData.word_code);

      if (!isKnown) {
         enWordKnownImageView.setVisibility(GONE);
         huWordKnownImageView.setVisibility(GONE);
      }
      else {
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

   /**
    * Shows the example badges by the stored checked count of meaning meaningIndex, hiding them at
    * 0, then shows that meaning's image. EXAMPLE_IMAGE_STATUS calls it as each example step
    * starts, and the example verdict handlers call it after recording.
    */
   public void updateExampleKnownImageView(final int meaningIndex)
   throws Throwable {
      int checked = AppUtil.sysDataDb.getLearnExampleCheckedCount(myWordData.word_code, meaningIndex);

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

      fillImage(meaningIndex);
   }

   /**
    * Fills three parallel lists, with the same index per module, with the code, title and
    * description of every extra module. The open databases that name a module_start_url come
    * first, then module entries parsed from registered records. A1 to B2 codes, empty codes and
    * codes already listed are skipped. A MyDownloadSite is added for a code that has neither a
    * site nor a stored download id.
    */
   public void extraModules(MyVector codeV, MyVector titleV, MyVector descV)
   throws Throwable {
      // Extra modules from the loaded databases first, then from the registration records

      for (int ii = 0; ii < MyDbUtil.wordListV.size(); ii++) {
         MyWordLearningDbFile db = (MyWordLearningDbFile)MyDbUtil.wordListV.get(ii);
         String module_code = db.getModuleCode();

         if (!MyDbUtil.isA1A2B1B2(module_code) && !MyUtil.isEmpty(module_code)) {
            if (codeV.contains(module_code)) {
               continue;
            }

            String startModuleUrl =
            (String)db.itemDS.getProperty("module_start_url");
            // A database without a start URL is not listed at all.
            if (MyUtil.isEmpty(startModuleUrl)) {
               // no download url
            }
            else {
               // add a download site for the module if none exists yet
               MyDownloadSite curSite =
               MyDownloadSite.getDownloadSiteForModuleCode(module_code);
               if (curSite == null) {
                  String name = module_code;

                  if (AppUtil.sysDataDb.getDownloadId(name) == -1) {
                     String startPriceUrl = "";
                     MyDownloadSite site = new MyDownloadSite(-1, -1, name, startModuleUrl, startPriceUrl);
                     MyDownloadSite.siteV.add(site);
                  }
               }

               // The three lists grow together here, so index ii in loadMainPanel refers to the
               // same module in each.
               codeV.add(module_code);
               titleV.add(db.getModuleName());
               descV.add(db.itemDS.getProperty("module_description", ""));
            }
         }
      }

      Iterator entries =
      MyRegUtil.myReg.recordHashMap.entrySet().iterator();

      while (entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         MyRegRecord rec = (MyRegRecord)entry.getValue();

         // Only registered records with a string1Str are read; getParsedString1 supplies
         // module_code, module_title, module_description and module_start_url.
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
  
   
   /**
    * Rebuilds the module list: extra modules from extraModules, the four fixed levels and the own
    * lists, each a row tagged ("MAIN", code) so onClick opens its categories. It opens the
    * databases if none are loaded. A failing registration day update or chart is reported without
    * stopping the build. The old content is replaced only at the end, once every row is built.
    */
   public void loadMainPanel() throws Throwable {
      { 
        // Applies the current language code to resources before any text below is read.
        String curLanguage=MyLanguageUtil.getCurLanguageCode();
        MyLanguageUtil.setResourceLanguage(curLanguage);
      }
      // init      
      LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
      // Built off screen; the layout is attached only after all rows are added.
      LinearLayout mainLayout=(LinearLayout)inflater.inflate(R.layout.layout_main, null);
      curPanel=0;
      if (AppConstants.isENRU_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_enru);
       }
       else if (AppConstants.isENDE_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_ende);
       }
       else if (AppConstants.isENSK_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_ensk);
       }
       else if (AppConstants.isDEHU_VERSION) {
        curTitle=MyUtil.fordit(R.string.app_name_dehu);
       }
       else {
        curTitle=MyUtil.fordit(R.string.app_name_dehu);
       }
      // List screens never hold the screen-on flag, so it is cleared here.
      AppUtil.bibleDiscovery.getSupportActionBar().setTitle(curTitle);
      AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
      if (MyDbUtil.wordListV==null || MyDbUtil.wordListV.size()==0) {
         MyDbUtil.openDatabases();
      }
      try {
        // A failure here is reported but does not stop the list from being built.
        AppUtil.decreaseRegDays();
       }
       catch (Throwable t) {
        MyUtil.msgError(t);
       }      
      LinearLayout mainItemLinearLayout=(LinearLayout)mainLayout.findViewById(
            R.id.mainItemLinearLayout);
      // main interactív charts
      try {
        LinearLayout lineChartLayout=MyStatisticsCharts.getLineChartLayout(
              "TIME", "", true, 14);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.weight=1f;
        mainItemLinearLayout.addView(lineChartLayout, lp);
       }
       catch (Throwable t) {
        MyUtil.msgError(t); 
       }
      // extra modules
      MyVector codeV=new MyVector();
      MyVector titleV=new MyVector();
      MyVector descV=new MyVector();
      extraModules(codeV, titleV, descV);
      for (int ii=0; ii<codeV.size(); ii++) {
        String code=(String)codeV.get(ii);
        String title=(String)titleV.get(ii);
        String desc=(String)descV.get(ii);
        // Counts need the module's database; without it the row shows 0 words.
        MyWordLearningDbFile moduleWordDb=MyDbUtil.getWordDb(code);
        int totalCount=0;
        int knownCount=0;
        String mainCountStr="";
        if (moduleWordDb!=null) {
          totalCount=moduleWordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnCategoryDetailCount(
              code, null, null,
              true, false, true, true, true, true);
        }
        // init                    
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        // The tag ("MAIN", code) routes a click on this row to loadCategoryPanel.
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2=code;
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
            (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        BitmapDrawable icon=null;
        // The module picture comes from the MODULE_IMAGE property; any failure decoding it falls
        // back to image_custom.
        if (moduleWordDb!=null) {
          try {
            byte bitArray[]=(byte[])moduleWordDb.itemDS.getProperty(
                "MODULE_IMAGE");
            icon=SpecUtil.convertByteArrayToImage(bitArray);  
          }
          catch (Throwable t) {
           // empty
          }
        }
        if (icon!=null) {
          levelImageView.setImageDrawable(icon);
        }
        else {
          levelImageView.setImageResource(R.drawable.image_custom);
        }
        titleTextView.setText(title);
        subtitleTextView.setText(desc);
        // The count text is "total /known" while the module is partly known, else just the total.
        // For example, 700 words with 120 known give "700 /120" plus the word suffix.
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // A total of 0, as for a module whose database is not loaded, shows a Download label
        // instead of the count.
        if (totalCount==0) {
          mainCountTextView.setText(MyUtil.fordit("Download"));
        }
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // A1
      {         
        // Count shown when the A1 database is not loaded, with a different figure for the DEHU
        // version; once the database is loaded its row count is used.
        int totalCount=1400;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=700;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("A1");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "A1",
              true, false, true, true, true, true);
        }            
        // init            
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="A1";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
            (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_a1);
        titleTextView.setText(MyUtil.fordit(R.string.A1_starter_level));
        subtitleTextView.setText(
            MyUtil.fordit(R.string.For_restarters__children_too));
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // A2
      {
        // A2, B1 and B2 repeat the A1 row with their own counts, images and texts; B1 and B2 also
        // pick the subtitle by app version.
        int totalCount=1500;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=1400;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("A2");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "A2",
              true, false, true, true, true, true);
        }
        // init            
        LinearLayout layoutLinearLayout=
              (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="A2";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
              (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_a2);
        titleTextView.setText(MyUtil.fordit(R.string.A2_elementary_level));
        subtitleTextView.setText(
            MyUtil.fordit(R.string.Foundation_after_starter_level));
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // B1
      {
        int totalCount=1800;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=1700;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("B1");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "B1",
              true, false, true, true, true, true);
        }              
        // init            
        LinearLayout layoutLinearLayout=
              (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="B1";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
              (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_b1);
        titleTextView.setText(MyUtil.fordit(R.string.B1_secondary_level));
        if (AppConstants.isENRU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_enru));
        }
        else if (AppConstants.isENDE_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_ende));
        }
        else if (AppConstants.isENSK_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_ensk));
        }
        else if (AppConstants.isDEHU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_dehu));
        }
        else {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B1_level_English_language_exam_enhu));
        }
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // B2
      {
        int totalCount=1000;
        if (AppConstants.isDEHU_VERSION) {
          totalCount=1600;
        }
        int knownCount=0;
        String mainCountStr="";
        MyWordLearningDbFile wordDb=MyDbUtil.getWordDb("B2");
        if (wordDb!=null) {
          totalCount=wordDb.englishWordDS.getRowCount();
          knownCount=AppUtil.sysDataDb.getLearnWordCount(
              "B2",
              true, false, true, true, true, true);
        }
        // init            
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="B2";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
              (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
              (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_b2);
        titleTextView.setText(MyUtil.fordit(R.string.B2_secondary_level));
        if (AppConstants.isENRU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_enru));
        }
        else if (AppConstants.isENDE_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_ende));
        }
        else if (AppConstants.isENSK_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_ensk));
        }
        else if (AppConstants.isDEHU_VERSION) {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_dehu));
        }
        else {
          subtitleTextView.setText(
              MyUtil.fordit(R.string.For_B2_level_English_language_exam_enhu));
        }
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(3);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // CUSTOM
      {
        // Own lists use their category detail row count as the total and
        // getLearnCategoryCount("CUSTOM") as the second figure.
        int totalCount=AppUtil.sysDataDb.getLearnCategoryDetailCount(
            "CUSTOM", null, null);
        int knownCount=AppUtil.sysDataDb.getLearnCategoryCount("CUSTOM");
        String mainCountStr="";
        // init            
        LinearLayout layoutLinearLayout=
            (LinearLayout)inflater.inflate(R.layout.layout_main_item, null);
        layoutLinearLayout.setClickable(true);
        layoutLinearLayout.setOnClickListener(this);
        MyReturn ret=new MyReturn();
        ret.ret1="MAIN";
        ret.ret2="CUSTOM";
        layoutLinearLayout.setTag(ret);
        ImageView levelImageView=
            (ImageView)layoutLinearLayout.findViewById(R.id.levelImageView);
        TextView titleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.titleTextView);
        TextView subtitleTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.subtitleTextView);
        TextView mainCountTextView=
            (TextView)layoutLinearLayout.findViewById(R.id.mainCountTextView);
        // set
        levelImageView.setImageResource(R.drawable.image_custom);
        titleTextView.setText(MyUtil.fordit(R.string.Own_word_lists));
        subtitleTextView.setText(
            MyUtil.fordit(R.string.Word_lists__categories__for_learning_by_search));
        if (knownCount>0 && knownCount!=totalCount) {
          mainCountStr=""+totalCount+" /"+knownCount;
        }
        else {
          mainCountStr=""+totalCount;
        }
        mainCountStr+=MyUtil.fordit(R.string._word_s_);
        mainCountTextView.setText(mainCountStr);
        // add
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.leftMargin=0;
        lp.rightMargin=0;
        lp.topMargin=(int)SpecUtil.convertDpToPixel(5);
        lp.weight=1f;
        mainItemLinearLayout.addView(layoutLinearLayout, lp);
      }
      // render
      this.removeAllViews();
      // mainLayout
      LinearLayout.LayoutParams lp5=new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      // The module list replaces whatever panel was shown and fills the whole view.
      lp5.weight=1f;
      this.addView(mainLayout, lp5);
   }
   
   public void loadCategoryPanel() throws Throwable {
      loadCategoryPanel(curModuleCode);
   }   
   
   /**
    * A1 to B2 modules go straight on. Other modules first pass a download check for the file name
    * "MIN", and fall back to the module list when it fails.
    */
   public void loadCategoryPanel(final String _module_code) throws Throwable {
      if (MyDbUtil.isA1A2B1B2(_module_code)) {
        loadCategoryPanel2(_module_code);
      }
      else {
        Runnable okRunnable=new Runnable() {
          public void run() {
            try {
              loadCategoryPanel2(_module_code);
            }
            catch (Throwable t) {
              MyUtil.msgError(t);
            }
          }
        };
        Runnable errorRunnable=new Runnable() {
          public void run() {
            try {
              loadMainPanel();
            }
            catch (Throwable t) {
              MyUtil.msgError(t);
            }
          }
        };
        String fileName="MIN";
        AppUIUtil.runWithDownloadCheck(okRunnable, errorRunnable,
            fileName, true);
      } 
   }
   
   /**
    * Load category panel2.
    */
   public void loadCategoryPanel2(final String _module_code) throws Throwable {
     // Own lists need no download. Other modules pass a download check for their own code before
     // loadCategoryPanel3, and fall back to the module list on failure.
     if ("CUSTOM".equals(_module_code)) {
       loadCategoryPanel3(_module_code);
     } 
     else {
      Runnable okRunnable=new Runnable() {
         public void run() {
           try {
             loadCategoryPanel3(_module_code);
           }
           catch (Throwable t) {
             MyUtil.msgError(t);
           }
         }
       };
       Runnable errorRunnable=new Runnable() {
         public void run() {
           try {
             loadMainPanel();
           }
           catch (Throwable t) {
             MyUtil.msgError(t);
           }
         }
       };
       AppUIUtil.runWithDownloadCheck(okRunnable, errorRunnable,
           _module_code, true);
     }
   }
	/**
	 * Builds the category list of module_code: one row per stored category, plus an All words row
	 * for normal modules. Rows are split into free and paid groups and tagged ("CATEGORY", code,
	 * name) for onClick and onLongClick. Before building, it applies a pending recalculation,
	 * resyncs the stored rows with checkAndUpdateCurrentDb and reads the registration state.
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
        
        // A stored "Y" requests a recalculation of every module's categories, done once and then
        // cleared.
        String recalcStr = AppUtil.sysDataDb.getProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
        if ("Y".equals(recalcStr)){
        	recalculateCategoriesWithinTransaction(null);
        	AppUtil.sysDataDb.setProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
        }
        
        // Remembers the previous module so the scroll position is restored only when the same
        // module is shown again.
        String oldcurModuleCode = curModuleCode;
        curModuleCode = module_code;
        checkAndUpdateCurrentDb(curModuleCode, true);
        // For modules other than the A1A2B1B2 ones, every database in wordListV is checked too, not
        // only the selected one.
        if (!MyDbUtil.isA1A2B1B2(module_code)){
        	for(int i=0; i<MyDbUtil.wordListV.size(); i++){
        		checkAndUpdateCurrentDb(((MyWordLearningDbFile)MyDbUtil.wordListV.get(i)).getModuleCode(), true);
        	}
        }
        
        boolean isRegistered=false;
        boolean isAnyRegistered=false;
        Date expirationDate=null;
        Date maxExpirationDate=null;
        MyVector isRegisteredV=new MyVector();
        MyVector expirationDateV=new MyVector();
        // Extended shareware modules have several shareware types; each registered type is kept
        // with its expiration date for the per-row lookup below. maxExpirationDate holds the last
        // non-null expiration met, which the paid header shows.
        if (playTextDb!=null) {
        	if (playTextDb.isSharewareModuleExt()){
        		MyVector swV = playTextDb.getSharewareTypeExtV();
        		for(int i=0; i<swV.size(); i++){
        			String sw = (String)swV.get(i);
            		boolean isRegistered2 = MyRegUtil.myReg.isRegistered(sw);
            		Date expirationDate2 = MyRegUtil.myReg.getExpirationDate(sw);
            		if (isRegistered2) {isRegisteredV.add(sw);expirationDateV.add(expirationDate2);}
            		if (isRegistered2) isAnyRegistered=true;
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
        // Switches to the category list before any row is built, so later clicks see curPanel 1.
        curPanel=1;
        curTitle=curModuleCode;
        if ("CUSTOM".equals(curModuleCode)) curTitle = MyUtil.fordit(R.string.Own);
        AppUtil.bibleDiscovery.getSupportActionBar().setTitle(curTitle);
        
        AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
    
        // Statistics chart (not shown for own word lists)
        if ("CUSTOM".equals(module_code)){
        } else{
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
        
        // Column indexes stay -1 for own lists, which have no module database.
        int nNAME_FORITAS=-1;
        int nDESCRIPTION_FORITAS=-1;
        
        int nNAME_en=-1;
        int nDESCRIPTION_en=-1;
        
        int nIS_FREE=-1;
        int nCOUNT=-1;
        
        if (!"CUSTOM".equals(curModuleCode)){
	        nNAME_FORITAS  = playTextDb.englishCategoryDS.getColumnNumber("NAME");
	        nDESCRIPTION_FORITAS = playTextDb.englishCategoryDS.getColumnNumber("DESCRIPTION");
	        // Localized name and description columns are used only when the current language
	        // equals the module's foreign language ("de" in the DEHU version, else "en") and both
	        // columns exist.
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
        // Stored categories drive the list; own lists are ordered by name.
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
            // The pseudo row (code "") counts every word of the module. Own lists and extended
            // shareware modules do not get it.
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
    	        
    	        // Own categories are always free and count their detail rows. Other categories
    	        // take name, free flag and count from the module database when the code is found
    	        // there; otherwise they keep the stored name with count 0 and are treated as paid.
    	        if ("CUSTOM".equals(curModuleCode)){
    				is_free="Y";
    				
    				count = AppUtil.sysDataDb.getLearnCategoryDetailCount(curModuleCode, category_code, null);
    	        }
    	        else{
                    nIndex = playTextDb.getCategoryCodeRowID(category_code);
                    if (nIndex!=-1){
                        name = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nNAME_FORITAS);
                        description = playTextDb.englishCategoryDS.getStringValueAt(nIndex, nDESCRIPTION_FORITAS);
                        String foreign_lang;
                        if (AppConstants.isDEHU_VERSION) foreign_lang="de"; else foreign_lang="en";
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
	        // The known percentage is rounded with +0.49 and capped at 99 until every word is
	        // known. For example, 37 of 50 gives 74%, and 999 of 1000 gives 99% rather than 100%.
	        if (known>0 && known!=count) str = count+" /"+known; else str = ""+count;
	        str += MyUtil.fordit(R.string._word_s_);
	        categoryCountTextView.setText(str);
	        if (known>0) {
	        	if (known==count){
	        		str="100%";
	        	}
	        	else{
		        	int percent=(int)((double)known/(double)count*100+0.49);
		        	if (percent>99) percent=99;
		        	str = percent+"%";
	        	}
	        	knownTextView.setText(str);
	        }
	        else knownTextView.setVisibility(View.GONE);
	        // Picture by category code; unknown codes get the generic one.
	        int resId = getCategoryResId(category_code);
	    	
	    	ImageView categoryImageView = (ImageView) layout.findViewById(R.id.categoryImageView);
	    	categoryImageView.setImageResource(resId);
	    	
	    	
	        LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
	        lp.weight=1;
	        lp.bottomMargin=0;
	        lp.leftMargin=0;
	        lp.rightMargin=0;
	        lp.topMargin=0;
	        // Free rows hide their paid divider and the lock. Paid rows hide the free divider and
	        // show the lock or open icon by registration. The last row of each group is remembered
	        // so its remaining divider can be hidden afterwards.
	        if ("Y".equals(is_free)){
	        	freeLinearLayout.addView(layout, lp);
	        	
	        	LinearLayout notfreeDividerLayout = (LinearLayout) layout.findViewById(R.id.notfreeDividerLayout);
	    		notfreeDividerLayout.setVisibility(View.GONE);
	    		
	        	ImageView lockImageView = (ImageView) layout.findViewById(R.id.lockImageView);
		    	lockImageView.setVisibility(View.GONE);
		    	
		    	topleftLinearLayout=layout;
	        }
	        else{
	        	notfreeLinearLayout.addView(layout, lp);
	        	
	        	LinearLayout freeDividerLayout = (LinearLayout) layout.findViewById(R.id.freeDividerLayout);
	    		freeDividerLayout.setVisibility(View.GONE);
	    		
	    		// Shareware handling
	        	if (playTextDb!=null && playTextDb.isSharewareModuleExt()) {
	        		// For extended modules the row's is_free column names the shareware type, so
	        		// registration is looked up per row in isRegisteredV.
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
        // Hides the remaining divider of the last free row and of the last paid row.
        if (topleftLinearLayout!=null){
        	LinearLayout freeDividerLayout = (LinearLayout) topleftLinearLayout.findViewById(R.id.freeDividerLayout);
        	freeDividerLayout.setVisibility(View.GONE);
        }
        if (bottomleftLinearLayout!=null){
        	LinearLayout notfreeDividerLayout = (LinearLayout) bottomleftLinearLayout.findViewById(R.id.notfreeDividerLayout);
        	notfreeDividerLayout.setVisibility(View.GONE);
        }
        
        TextView freeCategoryTextView = (TextView) categoryLayout.findViewById(R.id.freeCategoryTextView);
        freeCategoryTextView.setText(MyUtil.fordit(R.string.Free_categories).toUpperCase());
        TextView notfreeCategoryTextView = (TextView) categoryLayout.findViewById(R.id.notfreeCategoryTextView);
        String notfreeCategoryStr = MyUtil.fordit(R.string.Pay_categories).toUpperCase();
        // The paid header says purchased once any shareware type of the module is registered.
        if (isAnyRegistered){
        	notfreeCategoryStr = MyUtil.fordit(R.string.Purchased_categories).toUpperCase();
        }
        // The header is HTML; the expiration date goes into a smaller second line.
        if (maxExpirationDate!=null) notfreeCategoryStr += " <br><small>"+MyUtil.fordit("Available")+": "+MyUtil.getLocalSystemDateString(maxExpirationDate)+"</small>";
        notfreeCategoryTextView.setText(MyDocument.fromHtml(notfreeCategoryStr), TextView.BufferType.SPANNABLE);
        
        // Own lists hide the paid section; other modules hide the free section when it has no
        // rows.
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

        removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight=1;
        addView(categoryLayout, lp);	
        
        TextView dbTextView = (TextView) categoryLayout.findViewById(R.id.dbTextView);
        // Module name from the database, or the code when there is none; own lists get their own
        // label.
        dbTextView.setText((playTextDb==null)?curModuleCode:playTextDb.getModuleName());
        if ("CUSTOM".equals(curModuleCode)) {
			dbTextView.setText(MyUtil.fordit(R.string.Own_word_lists));
		}
        
        categoryScrollView = (ScrollView) categoryLayout.findViewById(R.id.categoryScrollView);
	
        // Restore the previous scroll position when the same module is shown again
        if (oldcurModuleCode!=null && oldcurModuleCode.equals(curModuleCode)){
        	// Scrolls now and again in a posted runnable, which runs after the current layout pass
        	// when the new content has its height.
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
			// With no own words yet, offers to open the search panel, where own lists are made.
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
     * Gate before the start dialog. For modules other than own lists the database must be loaded,
     * and a paid category needs its shareware type registered (for extended modules, the type in
     * the category's is_free column). Unregistered extended modules get an error and other modules
     * the purchase dialog; otherwise MyLearnStartPlayDialog is shown.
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
	    	// "Y" marks a free category; any other value counts as paid, and for extended modules
	    	// it is the shareware type checked below.
	    	nIndex = playTextDb.getCategoryCodeRowID(category_code);
	        if (nIndex!=-1){
	            is_free = playTextDb.englishCategoryDS.getStringValueAt(nIndex, "is_free");
	        }
	        if (!"Y".equals(is_free)){
	            boolean isRegistered=false;
	            if (playTextDb!=null) {
	            	isRegistered = MyRegUtil.myReg.isRegistered(playTextDb.getSharewareType()); 
	            	if (playTextDb.isSharewareModuleExt()) isRegistered = MyRegUtil.myReg.isRegistered(is_free);
	            }
	            if (!isRegistered){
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

    /**
     * Builds the play screen for a category. With withInit it resets the position, queue and
     * repeat state, loads and orders the word list and starts playing. Without it, as in
     * changeOrientation, only the layout is rebuilt, and the list, queue and position stay as they
     * are.
     */
    public void loadPlayPanel2(String category_code, String category_name, boolean withInit) throws Throwable {
        if (withInit) {
            curPlayItemIndex = -1;
            curWordCode = "";
            // A new empty queue replaces whatever was pending from an earlier word or category.
            myPlayMp3.playOperationV = new MyVector();

            playItemWordCodeV = new MyVector();

            //repeat
            isInRepeatMode = false;
            lastIsInRepeatMode = false;
            repeatPlayItemIndexV = new MyVector();

            MyDataStore ds;
            Date today = new Date();
            // Date prefixes of today and the two days before, matched against displayed_datetime
            // to mark recently shown words.
            String startOfToday = MyUtil.getInstallDateString(today);

            Date yesterday = MyUtil.getDateAfterNDay(today, -1);
            String startOfYesterday = MyUtil.getInstallDateString(yesterday);

            Date yesterday2 = MyUtil.getDateAfterNDay(today, -2);
            String startOfYesterday2 = MyUtil.getInstallDateString(yesterday2);

            // Seeded with the current time, so each start gets a different random order.
            Random randomGenerator = new Random(today.getTime());

            // An empty category code is the All words row and reads the whole module.
            if (MyUtil.isEmpty(category_code)) {
                ds = AppUtil.sysDataDb.getLearnWords(curModuleCode,
                        null, displayKnown, displayUnknown, displayChecked, displayUnchecked,
                        displayCheckedExample, displayUncheckedExample, true);
            } else {
                ds = AppUtil.sysDataDb.getLearnCategoryDetails(curModuleCode, category_code,
                        null, displayKnown, displayUnknown, displayChecked, displayUnchecked,
                        displayCheckedExample, displayUncheckedExample, true);
            }

            //filtering per word count
            if (displayUnknownCount > 0) {
                // Keeps the last displayUnknownCount rows by removing from the front; 50 rows with
                // a cap of 20 keep rows 30 to 49.
                while (ds.getRowCount() > displayUnknownCount) {
                    ds.removeRow(0);
                }
            }

            MyVector orderV = new MyVector(playItemWordCodeV.size());
            int nWORD_CODE = ds.getColumnNumber("word_code");
            int nDISPLAYED_DATETIME = ds.getColumnNumber("displayed_datetime");

            String word_code;
            String str;
            String displayed_datetime;
            boolean isToday;
            for (int j = 0; j < ds.getRowCount(); j++) {
                word_code = ds.getStringValueAt(j, nWORD_CODE);
                playItemWordCodeV.add(word_code);

                displayed_datetime = ds.getStringValueAt(j, nDISPLAYED_DATETIME);
                isToday = false;
                // isToday is true when the word was displayed today or on one of the two previous
                // days, by date prefix.
                if (MyUtil.isEmpty(displayed_datetime)
                        || (!displayed_datetime.startsWith(startOfToday)
                        && !displayed_datetime.startsWith(startOfYesterday)
                        && !displayed_datetime.startsWith(startOfYesterday2))) {
                } else {
                    isToday = true;
                }

                //words displayed in the last days are sorted to the end
                if ("ABC".equals(orderType)) {
                    str = word_code;
                    if (isToday) {
                        if (MyUtil.isEmpty(displayed_datetime))
                            str = word_code;
                        else
                            str = displayed_datetime + word_code;

                        str = "\uffff" + str;
                    }
                    orderV.add(str);
                } else if ("RANDOM".equals(orderType)) {
                    str = MyUtil.strZero((int) (randomGenerator.nextDouble() * 10000), 6);
                    if (isToday) {
                        if (MyUtil.isEmpty(displayed_datetime))
                            str = word_code;
                        else
                            str = displayed_datetime + word_code;

                        str = "\uffff" + str;
                    }
                    orderV.add(str);
                } else if ("TIME".equals(orderType)) {
                    // TIME puts never-shown words first, ordered by code, and every shown word
                    // after them, oldest first.
                    str = "\uffff" + displayed_datetime + word_code;
                    if (MyUtil.isEmpty(displayed_datetime)) {
                        str = word_code;
                    }
                    orderV.add(str);
                }
            }

            // Nothing matches the filters, so the method goes back to the category list before any
            // play layout is built.
            if (playItemWordCodeV.size() == 0) {
                MyUtil.msgInfo(MyUtil.fordit(R.string.No__more__suitable_words_in_this_category_for_the_selected_terms_));
                loadCategoryPanel();
                return;
            }

            // Pairs each key with its word, sorts the pairs on the key column and splits them
            // back, so playItemWordCodeV ends up in key order.
            MyVector vv = MyUtil.convert2vectorsTo2dimVector(orderV, playItemWordCodeV);
            MyUtil.sortVectorTwoDimension(vv, 0);
            MyUtil.convert2dimVectorTo2vectors(vv, orderV, playItemWordCodeV);
        }

        //layout
        LinearLayout myLearnPlayPanel;
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Portrait and landscape use different layouts with the same view ids.
        if (SpecUtil.isPortraitScreenOrientation(AppUtil.bibleDiscovery)) {
            myLearnPlayPanel = (LinearLayout) inflater.inflate(R.layout.layout_play_portrait, null);
        } else {
            myLearnPlayPanel = (LinearLayout) inflater.inflate(R.layout.layout_play_landscape, null);
        }

        addView(myLearnPlayPanel, -1, -1);
        this.removeAllViews();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        this.addView(myLearnPlayPanel, lp);

        // curPanel must be 2 before the withInit playNext below, because playNextPlus ignores
        // every other panel.
        curPanel = 2;
        curTitle = curModuleCode + " / " + category_name;
        if ("CUSTOM".equals(curModuleCode)) {
            curTitle = MyUtil.fordit(R.string.Own) + " / " + category_name;
        }
        AppUtil.bibleDiscovery.getSupportActionBar().setTitle(curTitle);

        //components
        enWordLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.enWordLinearLayout);

        huWordLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.huWordLinearLayout);

        enExampleLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.enExampleLinearLayout);

        huExampleLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.huExampleLinearLayout);

        // When either direction is reversed, the four rows are reinserted in the chosen order.
        // Index 2 is the first example row and gets a 10 dp gap above it.
        if (!enhuWordMode || !enhuExampleMode) {
            LinearLayout containerLinearLayout = (LinearLayout)
                    myLearnPlayPanel.findViewById(R.id.containerLinearLayout);

            containerLinearLayout.removeView(enWordLinearLayout);
            containerLinearLayout.removeView(huWordLinearLayout);
            containerLinearLayout.removeView(enExampleLinearLayout);
            containerLinearLayout.removeView(huExampleLinearLayout);

            MyVector v = new MyVector();
            if (enhuWordMode) {
                v.add(enWordLinearLayout);
                v.add(huWordLinearLayout);
            } else {
                v.add(huWordLinearLayout);
                v.add(enWordLinearLayout);
            }
            if (enhuExampleMode) {
                v.add(enExampleLinearLayout);
                v.add(huExampleLinearLayout);
            } else {
                v.add(huExampleLinearLayout);
                v.add(enExampleLinearLayout);
            }
            for (int i = 0; i < v.size(); i++) {
                LinearLayout linearLayout = (LinearLayout) v.get(i);
                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(-1, -2);
                lp0.bottomMargin = 0;
                lp0.leftMargin = 0;
                lp0.rightMargin = 0;
                lp0.topMargin = 0;

                //between example and word
                if (i == 2) {
                    lp0.topMargin = (int) SpecUtil.convertDpToPixel(10);
                }

                containerLinearLayout.addView(linearLayout, lp0);
            }
        }

        playLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.playLinearLayout);

        bottomLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.bottomLinearLayout);

        contolLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.contolLinearLayout);

        messageTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.messageTextView);

        imageLinearLayout = (LinearLayout)
                myLearnPlayPanel.findViewById(R.id.imageLinearLayout);

        imageImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.imageImageView);

        enWordTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.enWordTextView);

        huWordTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.huWordTextView);

        enExampleTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.enExampleTextView);

        huExampleTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.huExampleTextView);

        enWordKnownImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.enWordKnownImageView);
        // Badges start hidden; fillCurPlayList shows them per word.
        enWordKnownImageView.setVisibility(GONE);

        huWordKnownImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.huWordKnownImageView);
        huWordKnownImageView.setVisibility(GONE);

        enExampleKnownImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.enExampleKnownImageView);
        enExampleKnownImageView.setVisibility(GONE);

        huExampleKnownImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.huExampleKnownImageView);
        huExampleKnownImageView.setVisibility(GONE);

        playCountTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.playCountTextView);

        progressBar = (ProgressBar)
                myLearnPlayPanel.findViewById(R.id.progressBar);

        startImageButton = (ImageButton)
                myLearnPlayPanel.findViewById(R.id.startImageButton);

        nextImageButton = (ImageButton)
                myLearnPlayPanel.findViewById(R.id.nextImageButton);

        knownImageButton = (ImageButton)
                myLearnPlayPanel.findViewById(R.id.knownImageButton);

        startImageButton.setClickable(true);
        startImageButton.setOnClickListener(this);
        startImageButton.setTag("START_STOP");

        knownImageButton.setClickable(true);
        knownImageButton.setOnClickListener(this);
        // Initial tags: learn modes mean known and step next, check modes record a word verdict.
        // Tag operations in the queue may change them per word.
        if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
            knownImageButton.setTag("KNOWN_WORD");
        } else {
            knownImageButton.setTag("CHECKED_WORD");
        }

        nextImageButton.setClickable(true);
        nextImageButton.setOnClickListener(this);
        if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
            nextImageButton.setTag("NEXT");
        } else {
            nextImageButton.setTag("UNCHECKED_WORD");
        }

        //clickable listener play images
        ImageView enWordImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.enWordImageView);
        ImageView huWordImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.huWordImageView);
        ImageView enExampleImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.enExampleImageView);
        ImageView huExampleImageView = (ImageView)
                myLearnPlayPanel.findViewById(R.id.huExampleImageView);

        // Tapping a flag replays that part of the current word through the PLAY_ handlers; the
        // flag picture follows the app version.
        enWordImageView.setClickable(true);
        enWordImageView.setOnClickListener(this);
        enWordImageView.setTag("PLAY_EN_WORD");
        if (AppConstants.isDEHU_VERSION) {
            enWordImageView.setImageResource(R.drawable.flag_de);
        } else {
            enWordImageView.setImageResource(R.drawable.flag_us);
        }

        huWordImageView.setClickable(true);
        huWordImageView.setOnClickListener(this);
        huWordImageView.setTag("PLAY_HU_WORD");
        if (AppConstants.isENRU_VERSION) {
            huWordImageView.setImageResource(R.drawable.flag_ru);
        } else if (AppConstants.isENDE_VERSION) {
            huWordImageView.setImageResource(R.drawable.flag_de);
        } else if (AppConstants.isENSK_VERSION) {
            huWordImageView.setImageResource(R.drawable.flag_sk);
        } else if (AppConstants.isDEHU_VERSION) {
            huWordImageView.setImageResource(R.drawable.flag_hu);
        } else {
            huWordImageView.setImageResource(R.drawable.flag_hu);
        }

        enExampleImageView.setClickable(true);
        enExampleImageView.setOnClickListener(this);
        enExampleImageView.setTag("PLAY_EN_EXAMPLE");
        if (AppConstants.isDEHU_VERSION) {
            enExampleImageView.setImageResource(R.drawable.flag_de);
        } else {
            enExampleImageView.setImageResource(R.drawable.flag_us);
        }

        huExampleImageView.setClickable(true);
        huExampleImageView.setOnClickListener(this);
        huExampleImageView.setTag("PLAY_HU_EXAMPLE");
        if (AppConstants.isENRU_VERSION) {
            huExampleImageView.setImageResource(R.drawable.flag_ru);
        } else if (AppConstants.isENDE_VERSION) {
            huExampleImageView.setImageResource(R.drawable.flag_de);
        } else if (AppConstants.isENSK_VERSION) {
            huExampleImageView.setImageResource(R.drawable.flag_sk);
        } else if (AppConstants.isDEHU_VERSION) {
            huExampleImageView.setImageResource(R.drawable.flag_hu);
        } else {
            huExampleImageView.setImageResource(R.drawable.flag_hu);
        }

        //text size
        if (!"S".equals(textSize)) {
            // Scales from the layout's us word size in pixels and applies the result to all four
            // texts. For example, 20 px with "M" (1.3) gives 26 px; an unknown code keeps the
            // factor 1.
            float m = 1;
            if ("XS".equals(textSize)) {
                m = (float) 0.7;
            } else if ("S".equals(textSize)) {
                m = 1;
            } else if ("M".equals(textSize)) {
                m = (float) 1.3;
            } else if ("L".equals(textSize)) {
                m = (float) 1.6;
            } else if ("XL".equals(textSize)) {
                m = (float) 1.9;
            }

            float fontSize = enWordTextView.getTextSize();
            fontSize *= m;
            enWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            huWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            enExampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            huExampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }

        playCategoryTextView = (TextView)
                myLearnPlayPanel.findViewById(R.id.playCategoryTextView);

        playCategoryTextView.setText(category_name);

        //image
        imageImageView.setVisibility(View.VISIBLE);
        // Image edge in dp: XS 40, S 70, M 100, L 140 and XL 200; any other code uses 100.
        if ("0".equals(imageSize)) {
            imageImageView.setVisibility(View.GONE);
        } else {
            int pixelSize = 100;
            if ("XS".equals(imageSize)) {
                pixelSize = 40;
            } else if ("S".equals(imageSize)) {
                pixelSize = 70;
            } else if ("M".equals(imageSize)) {
                pixelSize = 100;
            } else if ("L".equals(imageSize)) {
                pixelSize = 140;
            } else if ("XL".equals(imageSize)) {
                pixelSize = 200;
            }
            LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) imageImageView.getLayoutParams();
            lp0.width = (int) SpecUtil.convertDpToPixel(pixelSize);
            lp0.height = (int) SpecUtil.convertDpToPixel(pixelSize);
            imageImageView.setLayoutParams(lp0);
        }

        // Kept for rePlay and changeOrientation.
        curCategoryCode = category_code;
        curCategoryName = category_name;

        //set play panel
        if (withInit) {
            // Clears both player flags and starts the queue. The queue is empty at this point,
            // which playNextPlus answers with loadNext and the first word, index 0.
            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;

            startPlayPlus();

            myPlayMp3.playNext();
        }
    }

    /**
     * Whether a word can be played without purchase. It is true when its module's shareware type
     * is registered, when the word is in the module's "FREE" category, or, for extended modules,
     * when the is_free type of its category is registered. An unknown module or an unloaded
     * database gives false.
     */
    public static boolean isWordAvailable(String word_code) throws Throwable {
        String module_code = AppUtil.sysDataDb.getLearnWordModuleCode(word_code);
        if (module_code != null) {
            MyWordLearningDbFile playTextDb = MyDbUtil.getWordDb(module_code);
            if (playTextDb != null) {
                if (MyRegUtil.myReg.isRegistered(playTextDb.getSharewareType())) {
                    return true;
                }

                //check free
                String category_code = "FREE";
                int i = playTextDb.getCategoryDetailRowID(category_code, word_code);
                if (i != -1) {
                    return true;
                }

                //extend check
                if (playTextDb.isSharewareModuleExt()) {
                    // For extended modules the word's category row leads to the category's is_free
                    // type.
                    i = playTextDb.getCategoryDetailRowID(word_code);
                    if (i != -1) {
                        category_code = playTextDb.englishCategoryDetailDS.getStringValueAt(i, "CATEGORY_CODE");
                        i = playTextDb.getCategoryCodeRowID(category_code);
                        if (i != -1) {
                            String is_free = playTextDb.englishCategoryDS.getStringValueAt(i, "is_free");
                            if (MyRegUtil.myReg.isRegistered(is_free)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
	


	
	/**
	 * Rebuilds the play screen for the new orientation without touching the queue. It saves what
	 * is visible (rows, texts, badges, buttons, icons, tags, count), calls loadPlayPanel2 with
	 * withInit false and puts it all back on the new views. Off the play screen it does nothing.
	 */
	public void changeOrientation(boolean isPortrait) throws Throwable {
		
		String curCategoryCode_Save = this.curCategoryCode;
		String curCategoryName_Save = this.curCategoryName;
		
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
			
			// Button drawables and tags are saved too, since queued operations may have changed
			// them for this word.
			Drawable startImageButtonImageDrawable_Save = this.startImageButton.getDrawable();
			Drawable nextImageButtonImageDrawable_Save = this.nextImageButton.getDrawable();
			Drawable knownImageButtonImageDrawable_Save = this.knownImageButton.getDrawable();
			Object nextImageButtonTag_Save = this.nextImageButton.getTag();
			Object knownImageButtonTag_Save = this.knownImageButton.getTag();
			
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

			this.startImageButton.setImageDrawable(startImageButtonImageDrawable_Save);
			this.nextImageButton.setImageDrawable(nextImageButtonImageDrawable_Save);
			this.knownImageButton.setImageDrawable(knownImageButtonImageDrawable_Save);
			this.nextImageButton.setTag(nextImageButtonTag_Save);
			this.knownImageButton.setTag(knownImageButtonTag_Save);
			
			this.playCategoryTextView.setText(playCategory_Save);
						
			
			// The new bar needs its drawable set again, hence onlyReset; the image follows the
			// step in processStatus.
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
		try {
			
			if (module_code == null) {
				MyUtil.msgError(MyUtil.fordit("Unexpected app error: empty module code for database check"));
				return false;
			}
			
			if ("CUSTOM".equals(module_code))
				return false;	// customban nincs advány
			
			// A module without a loaded database cannot be compared, so it is reported and left as
			// it is.
			MyWordLearningDbFile playTextDb = MyDbUtil.getWordDb(module_code);
			if (playTextDb == null) {
				MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) + " " + module_code);
				return false;
			}
			boolean isA1A2B1B2 = MyDbUtil.isA1A2B1B2(module_code);
			
			
			// Word and category detail counts are compared only for A1 to B2 modules. The category
			// count is always compared, and so is the stored REFRESH_VERSION_ property against the
			// module version; any difference asks for a rebuild.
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
			
			String oldVersion = AppUtil.sysDataDb.getProperty("REFRESH_VERSION_" + playTextDb.getModuleCode(), "");
			if (!oldVersion.equals(newVersion)) {
				needToUpdate = true;
			}
			
						
			if (!update)
				return needToUpdate;
			
			
			// update if need
			if (needToUpdate) {
				
				// The rebuild runs in one transaction. For words, then categories, then category
				// details, it reads the old rows, carries progress over for every entry of the
				// module file, deletes the module's rows and writes them anew. Entries found only
				// in the old rows are not written back.
				AppUtil.sysDataDb.beginTransaction();
				
							
				// get old word data. 
					// get old words
				MyDataStore oldds = AppUtil.sysDataDb.getLearnWords(module_code, null, true, true, true, true, true, true, false);
				// Sorted on column 1 so that binaryFind can look up each word code.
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
								// A null count becomes 0, and a checked date with count 0 becomes
								// 1, so an old row with a date always counts at least once; the
								// example count follows the same rule.
								checked_count = oldds.getIntegerValueAt(index, n_checked_count);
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
					if (!isA1A2B1B2 && MyUtil.compare(word_code, "100000") >= 0 && MyUtil.compare(word_code, "999999") <= 0) {
						lehet = false;
					}
					if (lehet)
						AppUtil.sysDataDb.setLearnWord(module_code, word_code, displayed, displayed_datetime, known_datetime, checked_datetime, checked_count, example_checked_datetime, example_checked_count, example_checked_status, modify_date, mod_up_id, mod_dev_id);
					
				}
				
				
				
				// get old category data
				
					// get old category

				oldds = AppUtil.sysDataDb.getLearnCategories(module_code, null);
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
					

					// Module categories are stored with empty name and description;
					// loadCategoryPanel3 takes those from the module database.
					AppUtil.sysDataDb.setLearnCategory(module_code, category_code, "", "", order_num, known, checked, example_checked, modify_date, mod_up_id, mod_dev_id);
					
				}
		
    			
				// get old category detail data
				
					// get old category detail

				MyDataStore oldds1 = AppUtil.sysDataDb.getLearnCategoryDetails(module_code, null, null);
				// Old details are sorted on columns 1 and 2 so binaryFind can search by the
				// (category, word) pair; only the sync ids are carried over.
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
					// The order comes from the module file when it has an ORDER_NUM column, else
					// it is 0.
					if (nORDER_NUM != -1)
						order_num = playTextDb.englishCategoryDetailDS.getIntegerValueAt(i, nORDER_NUM);
					long mod_up_id = 0L;					
					int mod_dev_id = 0;
					
					
					if (oldds1.getRowCount() != 0) {
						MyVector findKeyV = new MyVector(2).addAgain(category_code).addAgain(word_code);
						int index = MyUtil.binaryFind(oldds1, nCols, findKeyV, false, false, null, -1, -1);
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
		
    			
    			// Recounts the rebuilt categories and marks the learn word rows as not needing
    			// synchronization. The new version is stored last, so the rebuild is not repeated
    			// on the next check.
    			recalculateCategories(module_code);

				AppUtil.sysDataDb.updateLearnwordRowsDoNotNeedToSynchronize();
				
				
				// set new version number
				AppUtil.sysDataDb.setProperty("REFRESH_VERSION_" + playTextDb.getModuleCode(), newVersion);


				AppUtil.sysDataDb.commitTransaction();
				
			}
			
		}
		catch (Throwable e) {
			
			// Any failure rolls back the whole rebuild and is reported; the method still returns
			// false.
			AppUtil.sysDataDb.rollbackTransaction();
			
			MyUtil.msgError(e);
		}
		
		return false;
		
	}

    /**
     * Recalculates one module, or every module listed by getLearnCategoryModules when module_code
     * is empty, each in its own transaction. The first failure rolls back the running module,
     * stops the remaining ones and is reported.
     */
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
     * For each category of the module file, recounts known, checked and example_checked from the
     * stored details and writes them back. Sync ids and modify_date are kept when the counts are
     * unchanged and reset to 0 and now otherwise. Then it removes the details of deleted own
     * categories and recounts every own category the same way, keeping its name, description and
     * order. A null code or a missing database is reported, and "CUSTOM" is skipped.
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
                // Sorted on column 1 for the binaryFind by category code below.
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
                    // The order number always comes from the module file, not from the stored row.
                    int order_num = playTextDb.englishCategoryDS.getIntegerValueAt(i, nORDER_NUM);

                    int old_known = 0;
                    int old_checked = 0;
                    int old_example_checked = 0;
                    Date modify_date = new Date();
                    long mod_up_id = 0;
                    int mod_dev_id = 0;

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
                        // Example: a category that had 10 known and now has 11 gets mod_up_id 0,
                        // mod_dev_id 0 and the current modify_date; one still at 10 keeps its old
                        // values.
                        mod_up_id = 0;
                        mod_dev_id = 0;
                        modify_date = new Date();
                    }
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
               // Own categories are recounted on every call, whichever module is being
               // recalculated.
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
     * Maps a category code to its picture. "" is the All words row, and unknown codes fall back to
     * category_other.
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
     * Reloads the module or category list when needRefresh is set. The flag is cleared in every
     * case, including on the play screen, where nothing is reloaded.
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
     * Offers five views of a category in the search panel. The chosen index maps to the four flags
     * of loadModuleWordList; item 1 (known words) passes true, false, true, true. The work is
     * posted, so it runs after this click handler, which dismisses the dialog. Own categories are
     * also preselected in the search combo box.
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
                            // The index checks follow the order in which the items were added to
                            // v, so both lists must change together.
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
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Long-press menu of a category row: start learning, view in the search panel, and for own
     * lists rename and delete. Items 2 and 3 exist only for own lists, so their indexes cannot be
     * chosen elsewhere.
     */
    public void customCategoryOperatorChooser(final String category_code,
                                              final String category_name) {

        MyVector v = new MyVector();

        v.add(MyUtil.fordit(R.string.Start_word_learning));
        v.add(MyUtil.fordit(R.string.
                            View_the_word_list_of_category_in_the_search_panel));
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
                                // Rename goes through MySearchNewCategoryDialog, whose
                                // runWithParameter callback refreshes the combo boxes and the
                                // category list.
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
                                // Delete asks first, then removes the category's details before
                                // the category itself.
                                DialogInterface.OnClickListener yesListener = new
                                    DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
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
     * Three states: playing pauses, paused resumes, and stopped clears both flags and continues
     * the queue with playNext.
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

    /**
     * Skips the current word: stops the sound, drops its index from the pending list outside
     * repeat mode so it is not replayed, clears the queue and posts a playNext. withStepToNextWord
     * is forced true around that call, so loadNext advances even in single-word mode.
     */
    public void operation_NEXT() throws Throwable {
        myPlayMp3.stopPlay();
        if (!isInRepeatMode) {
            repeatPlayItemIndexV.removeObject(new Integer(curPlayItemIndex));
        }
        startImageButton.setVisibility(View.VISIBLE);
        startPlayPlus();
        myPlayMp3.playOperationV.removeAllElements();
        MyUtil.post(new Runnable(){
            public void run() {
                try {
                    myPlayMp3.isStoppedPlaying = false;
                    myPlayMp3.isPausedPlaying = false;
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
     * Going back is ignored in repeat mode; otherwise the flag makes loadNext step back instead of
     * forward.
     */
    public void operation_PREVIOUS() throws Throwable {
        if (!isInRepeatMode) {
            isGoToPrevious = true;
            operation_NEXT();
        }
    }

    /**
     * Toggles known for the current word. Unmarking clears known and checked through two calls,
     * the first passing known false and the second checked false; marking sets known only. Outside
     * repeat mode the word leaves the pending list either way, and the running wait thread's
     * waitMillis is zeroed.
     */
    public void operation_KNOWN_WORD() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            if (isInRepeatMode == false) {
                repeatPlayItemIndexV.removeObject(new Integer(curPlayItemIndex));
            }

            if (AppUtil.sysDataDb.isLearnWordKnown(curWordCode)) {
                AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, false, null);
                AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, null, false);
                knownImageButton.setImageResource(R.drawable.icon_control_known_big);
                updateWordKnownImageView();
                AppUtil.sysDataDb.updateLearnStat("LEARN_UNKNOWN", "", curWordCode);
            } else {
                AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, true, null);
                knownImageButton.setImageResource(R.drawable.icon_control_unknown_big);
                updateWordKnownImageView();
                AppUtil.sysDataDb.updateLearnStat("LEARN_KNOWN", "", curWordCode);
            }

            if (myPlayMp3.waitAndPlayNextThread != null) myPlayMp3.waitAndPlayNextThread.waitMillis = 0;

            if ("LEARN".equals(learnMode)) {
                // drop the first pending wait among the next three queued operations
                for (int i = 0; i <= 2; i++) {
                    if (myPlayMp3.playOperationV.size() > i) {
                        Object obj = myPlayMp3.playOperationV.get(i);
                        if (obj instanceof String) {
                            String operation = (String) obj;
                            if (operation.startsWith("WAIT")) {
                                myPlayMp3.playOperationV.removeAt(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a passed word check (known and checked), hides the verdict buttons, zeroes the
     * running wait and resumes the queue.
     */
    public void operation_CHECKED_WORD() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, true, null);
            AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, null, true);
            updateWordKnownImageView();
            AppUtil.sysDataDb.updateLearnStat("CHECK_CHECKED", "", curWordCode);

            knownImageButton.setVisibility(View.INVISIBLE);
            nextImageButton.setVisibility(View.INVISIBLE);
            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;

            if (myPlayMp3.waitAndPlayNextThread != null) myPlayMp3.waitAndPlayNextThread.waitMillis = 0;
            myPlayMp3.playNext();
        }
    }

    /**
     * Records a failed word check and puts three drill rounds of both voices at the head before
     * resuming. In enhuWordMode each round plays the hu voices, then the us voice; otherwise the
     * us voice comes first. The BR voice plays only in round 1, with 1000 ms after each round. One
     * meaning with an mp3, a us mp3 and no BR mp3 gives [hu mp3, WAIT:500, us mp3, WAIT:1000]
     * three times. Unlike addReplaceOperationV it always falls back to speech.
     */
    public void operation_UNCHECKED_WORD() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, false, null);
            AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, null, false);
            updateWordKnownImageView();
            AppUtil.sysDataDb.updateLearnStat("CHECK_UNCHECKED", "", curWordCode);

            knownImageButton.setVisibility(View.INVISIBLE);
            nextImageButton.setVisibility(View.INVISIBLE);
            startImageButton.setVisibility(View.VISIBLE);

            int LOOP_NUMBER = 3;
            MyVector tempplayOperationV = new MyVector();
            for (int mi = 1; mi <= LOOP_NUMBER; mi++) {
                if (enhuWordMode) {
                    for (int j = 0; j < myWordData.hu_wordV.size(); j++) {
                        if (j > 0) {
                            if (myWordData.hu_word_mp3V.size() > 0) {
                                tempplayOperationV.add("WAIT:1000");
                            }
                        }

                        if (myWordData.hu_word_mp3V.size() > 0 && j <= myWordData.hu_word_mp3V.size() - 1) {
                            tempplayOperationV.add(myWordData.hu_word_mp3V.get(j));
                        } else {
                            tempplayOperationV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(j));
                        }
                    }
                    tempplayOperationV.add("WAIT:500");
                    if (myWordData.us_word_mp3 != null) {
                        tempplayOperationV.add(myWordData.us_word_mp3);
                    } else {
                        tempplayOperationV.add("US_SPEAK:" + myWordData.us_word);
                    }
                    if (mi == 1) {
                        if (myWordData.br_word_mp3 != null) {
                            tempplayOperationV.add("WAIT:500");
                            tempplayOperationV.add(myWordData.br_word_mp3);
                        }
                    }

                } else {
                    tempplayOperationV.add("WAIT:500");

                    if (myWordData.us_word_mp3 != null) {
                        tempplayOperationV.add(myWordData.us_word_mp3);
                    } else {
                        tempplayOperationV.add("US_SPEAK:" + myWordData.us_word);
                    }
                    if (mi == 1) {
                        if (myWordData.br_word_mp3 != null) {
                            tempplayOperationV.add("WAIT:500");
                            tempplayOperationV.add(myWordData.br_word_mp3);
                        }
                    }

                    tempplayOperationV.add("WAIT:500");
                    for (int j = 0; j < myWordData.hu_wordV.size(); j++) {
                        if (j > 0) {
                            if (myWordData.hu_word_mp3V.size() > 0) {
                                tempplayOperationV.add("WAIT:1000");
                            }
                        }
                        if (myWordData.hu_word_mp3V.size() > 0 && j <= myWordData.hu_word_mp3V.size() - 1) {
                            tempplayOperationV.add(myWordData.hu_word_mp3V.get(j));
                        } else {
                            tempplayOperationV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(j));
                        }
                    }
                }

                tempplayOperationV.add("WAIT:1000");
            }

            // Inserted last to first at index 0, so the drill keeps its order at the head.
            for (int i = tempplayOperationV.size() - 1; i >= 0; i--) {
                myPlayMp3.playOperationV.insertElementAt(tempplayOperationV.get(i), 0);
            }

            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;
            startPlayPlus();
            myPlayMp3.playNext();
        }
    }

    /**
     * The meaning index comes from processStatus, which must hold "EXAMPLE:" and the index, as set
     * by the example check's STATUS operation.
     */
    public void operation_CHECKED_EXAMPLE() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            String str = processStatus.substring("EXAMPLE:".length());
            int meaningIndex = MyUtil.stringToInt(str);
            AppUtil.sysDataDb.setLearnExampleChecked(curWordCode, meaningIndex, myWordData.us_exampleV.size(), true);
            updateExampleKnownImageView(meaningIndex);
            AppUtil.sysDataDb.updateLearnStat("CHECK_EXAMPLE_CHECKED", "", curWordCode);

            knownImageButton.setVisibility(View.INVISIBLE);
            nextImageButton.setVisibility(View.INVISIBLE);
            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;
            myPlayMp3.playNext();
        }
    }

    /**
     * Records a failed example check and replays both example voices. Each call puts its
     * operations at the head, so the us example from the second call plays before the hu example.
     */
    public void operation_UNCHECKED_EXAMPLE() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            String str = processStatus.substring("EXAMPLE:".length());
            int meaningIndex = MyUtil.stringToInt(str);
            AppUtil.sysDataDb.setLearnExampleChecked(curWordCode, meaningIndex, myWordData.us_exampleV.size(), false);
            updateExampleKnownImageView(meaningIndex);
            AppUtil.sysDataDb.updateLearnStat("CHECK_EXAMPLE_UNCHECKED", "", curWordCode);

            knownImageButton.setVisibility(View.INVISIBLE);
            nextImageButton.setVisibility(View.INVISIBLE);
            startImageButton.setVisibility(View.VISIBLE);

            addReplaceOperationV(false, "ADD_OPERATION_WAIT_PLUS_HU_EXAMPLE_VOICE_NUMBER:" + meaningIndex);
            addReplaceOperationV(false, "ADD_OPERATION_WAIT_PLUS_US_EXAMPLE_VOICE_NUMBER:" + meaningIndex);

            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;
            startPlayPlus();
            myPlayMp3.playNext();
        }
    }

    /**
     * The four PLAY_ handlers replay one part of the current word on a tap. Each pauses, then in a
     * posted runnable builds the voices and puts them in front of a STOP with
     * addOperationVToStartWithStop. Here the BR mp3, if any, plays before the us voice.
     */
    public void operation_PLAY_EN_WORD() throws Throwable {
        myPlayMp3.pausePlay();
        MyUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyVector opV = new MyVector();

                                    if (myWordData != null) {
                                        if (myWordData.br_word_mp3 != null)
                                            opV.add(myWordData.br_word_mp3);
                                        if (myWordData.us_word_mp3 != null)
                                            opV.add(myWordData.us_word_mp3);
                                        else
                                            opV.add("US_SPEAK:" + myWordData.us_word);
                                    }

                                    addOperationVToStartWithStop(opV);

                                    myPlayMp3.playNext();
                                } catch (Throwable ex) {
                                    MyUtil.msgError(ex);
                                }
                            }
                        }
        );
    }

    public void operation_PLAY_HU_WORD() throws Throwable {
        myPlayMp3.pausePlay();
        MyUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyVector opV = new MyVector();
                                    // Needs hu_word_mp3V; each meaning plays its mp3 or, past the
                                    // end of the mp3 list, its spoken text.
                                    if (myWordData != null && myWordData.hu_word_mp3V != null) {
                                        int normalLoop = 1;
                                        for (int loop = 1; loop <= normalLoop; loop++) {
                                            for (int j = 0; j < myWordData.hu_wordV.size(); j++) {
                                                if (myWordData.hu_word_mp3V.size() > 0 && j <= myWordData.hu_word_mp3V.size() - 1) {
                                                    opV.add(myWordData.hu_word_mp3V.get(j));
                                                } else {
                                                    opV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(j));
                                                }
                                            }
                                        }
                                    }

                                    addOperationVToStartWithStop(opV);

                                    myPlayMp3.playNext();
                                } catch (Throwable ex) {
                                    MyUtil.msgError(ex);
                                }
                            }
                        }
        );
    }

    public void operation_PLAY_EN_EXAMPLE() throws Throwable {
        myPlayMp3.pausePlay();
        MyUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyVector opV = new MyVector();
                                    if (myWordData != null) {
                                        int normalLoop = 1;
                                        for (int loop = 1; loop <= normalLoop; loop++) {
                                            // Every us example of the word in meaning order, each
                                            // as mp3 or spoken text; the hu example handler below
                                            // does the same with the hu lists.
                                            for (int j = 0; j < myWordData.us_exampleV.size(); j++) {
                                                if (myWordData.us_example_mp3V.size() > 0 && j <= myWordData.us_example_mp3V.size() - 1) {
                                                    opV.add(myWordData.us_example_mp3V.get(j));
                                                } else {
                                                    opV.add("US_SPEAK:" + (String) myWordData.us_exampleV.get(j));
                                                }
                                            }
                                        }
                                    }

                                    addOperationVToStartWithStop(opV);

                                    myPlayMp3.playNext();
                                } catch (Throwable ex) {
                                    MyUtil.msgError(ex);
                                }
                            }
                        }
        );
    }

    public void operation_PLAY_HU_EXAMPLE() throws Throwable {
        myPlayMp3.pausePlay();
        MyUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyVector opV = new MyVector();
                                    if (myWordData != null) {
                                        int normalLoop = 1;
                                        for (int loop = 1; loop <= normalLoop; loop++) {
                                            for (int j = 0; j < myWordData.hu_exampleV.size(); j++) {
                                                if (myWordData.hu_example_mp3V.size() > 0 && j <= myWordData.hu_example_mp3V.size() - 1) {
                                                    opV.add(myWordData.hu_example_mp3V.get(j));
                                                } else {
                                                    opV.add("HU_SPEAK:" + (String) myWordData.hu_exampleV.get(j));
                                                }
                                            }
                                        }
                                    }

                                    addOperationVToStartWithStop(opV);

                                    myPlayMp3.playNext();
                                } catch (Throwable ex) {
                                    MyUtil.msgError(ex);
                                }
                            }
                        }
        );
    }

    public void operation_ADD_TO_LIST() throws Throwable {
        String word_code = curWordCode;
        // Offers the current word for an own list through the search panel's addToCustomCategory.
        AppUIUtil.mySearchPanel.addToCustomCategory("*SELECT*", "", word_code);
    }

    /**
     * Routes every click. List rows carry a MyReturn tag: CATEGORY goes to the start gate, and
     * MAIN opens a module's categories only from the module list. Other views carry a String tag,
     * and toolbar buttons an actionCommand. Errors from any handler are reported, not thrown.
     */
    @Override
    public void onClick(View view) {
        String actionCommand = null;
        String cmd = null;

        try {
            if (view instanceof MyToolBarButton) {
                MyToolBarButton btn = (MyToolBarButton) view;
                actionCommand = btn.actionCommand;
            }

            if (view instanceof LinearLayout) {
                if (view.getTag() instanceof MyReturn) {
                    MyReturn ret = (MyReturn) view.getTag();

                    if ("CATEGORY".equals(ret.ret1)) {
                        // The scroll position is saved so returning to this module's list restores
                        // it.
                        if (categoryScrollView != null) lastCategoryScrollPosition = categoryScrollView.getScrollY();
                        String category_code = (String) ret.ret2;
                        String category_name = (String) ret.ret3;
                        loadPlayPanel(category_code, category_name);
                    } else if ("MAIN".equals(ret.ret1)) {
                        String dbcode = (String) ret.ret2;
                        if (curPanel == 0) {
                            // A module opened from the module list starts its category list at the
                            // top.
                            lastCategoryScrollPosition = 0;
                            loadCategoryPanel(dbcode);
                        }
                    }
                }
            } else {
                cmd = (String) view.getTag();

                if ("START_STOP".equals(cmd)) {
                    operation_START_STOP();
                } else if ("NEXT".equals(cmd)) {
                    operation_NEXT();
                } else if ("NEXT".equals(actionCommand)) {
                    operation_NEXT();
                } else if ("PREVIOUS".equals(actionCommand)) {
                    operation_PREVIOUS();
                } else if ("KNOWN_WORD".equals(cmd)) {
                    operation_KNOWN_WORD();
                } else if ("CHECKED_WORD".equals(cmd)) {
                    operation_CHECKED_WORD();
                } else if ("UNCHECKED_WORD".equals(cmd)) {
                    operation_UNCHECKED_WORD();
                } else if ("CHECKED_EXAMPLE".equals(cmd)) {
                    operation_CHECKED_EXAMPLE();
                } else if ("UNCHECKED_EXAMPLE".equals(cmd)) {
                    operation_UNCHECKED_EXAMPLE();
                }

                if ("BibleDiscovery.EXIT_PANEL".equals(actionCommand)) {
                    AppUIUtil.windowClosing(true, null);
                } else if ("BibleDiscovery.HOMEPAGE".equals(actionCommand)) {
                    String url = MyHomePageUtil.getMyHomePage(true);
                    MyUtil.callInternetBrowser(url);
                } else if ("BibleDiscovery.FACEBOOK".equals(actionCommand)) {
                    String url = MyHomePageUtil.getMyFacebook();
                    MyUtil.callInternetBrowser(url);
                } else if ("BibleDiscovery.LANGUAGE".equals(actionCommand)) {
                    AppUIUtil.languageChooser();
                } else if ("BibleDiscovery.MY_DATA".equals(actionCommand)) {
                    AppUIUtil.registrationChooser();
                } else if ("BibleDiscovery.SYNC_MENU".equals(actionCommand)) {
                    AppUIUtil.syncChooser();
                } else if ("BibleDiscovery.LEARN_PANEL".equals(actionCommand)) {
                    AppUIUtil.loadLearnPanel();
                } else if ("BibleDiscovery.SEARCH_PANEL".equals(actionCommand)) {
                    AppUIUtil.loadSearchPanel();
                } else if ("BibleDiscovery.ABOUT_PANEL".equals(actionCommand)) {
                    MyAboutDialog dialog = new MyAboutDialog(AppUtil.bibleDiscovery);
                    dialog.show();
                } else if ("BibleDiscovery.BLOG_PANEL".equals(actionCommand)) {
                    AppUIUtil.openBlogWindow();
                } else if ("BibleDiscovery.ADD_TO_LIST".equals(actionCommand)) {
                    operation_ADD_TO_LIST();
                } else {
                    // Flag taps are handled only when no toolbar command matched above.
                    if ("PLAY_EN_WORD".equals(cmd)) {
                        operation_PLAY_EN_WORD();
                    }
                    if ("PLAY_HU_WORD".equals(cmd)) {
                        operation_PLAY_HU_WORD();
                    }

                    if ("PLAY_EN_EXAMPLE".equals(cmd)) {
                        operation_PLAY_EN_EXAMPLE();
                    }
                    if ("PLAY_HU_EXAMPLE".equals(cmd)) {
                        operation_PLAY_HU_EXAMPLE();
                    }
                }
            }

        } catch (Throwable ex) {
            MyUtil.msgError(ex);
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Only category rows react to a long press, by opening their operation menu. For other
        // views false is returned so the long press is not consumed.
        if (view instanceof LinearLayout) {
            if (view.getTag() instanceof MyReturn) {
                MyReturn ret = (MyReturn) view.getTag();

                if ("CATEGORY".equals(ret.ret1)) {
                    if (categoryScrollView != null) lastCategoryScrollPosition = categoryScrollView.getScrollY();
                    String category_code = (String) ret.ret2;
                    String category_name = (String) ret.ret3;
                    customCategoryOperatorChooser(category_code, category_name);
                    // Consumed, so releasing the press does not also open the start dialog.
                    return true;
                }
            }
        }
        return false;
    }

}
