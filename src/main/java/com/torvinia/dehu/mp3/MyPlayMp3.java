/*
 * Plays MP3 byte arrays through one MediaPlayer and speaks text through two TextToSpeech engines;
 * initTTS picks the English or the Hungarian engine. When a sound or utterance ends, control goes
 * back to the owner through MyPlayMp3Interface.playNextPlus, posted via MyUtil.post. For speech, a
 * CheckTTSCompletedThread polls the engine, and a WaitAndPlayNextThread can delay the next item.
 * stopPlay and pausePlay cancel these threads through their stopThread flags and set
 * isStoppedPlaying, which the threads' posted callbacks check again. MP3 data is written to two
 * alternating files in the user home directory, so a recently played array can be replayed without
 * rewriting it.
 */
package com.torvinia.dehu.mp3;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class MyPlayMp3 implements MediaPlayer.OnCompletionListener, TextToSpeech.OnInitListener {

	public MyPlayMp3Interface myPlayMp3Interface = null;

	public MediaPlayer mediaPlayer;

	public MyVector playOperationV = new MyVector();

	public WaitAndPlayNextThread waitAndPlayNextThread;
	public CheckTTSCompletedThread checkTTSCompletedThread;
	public boolean isStoppedPlaying = false;
	public boolean isPausedPlaying = false;

	public TextToSpeech enTTS;

	public TextToSpeech huTTS;

	public TextToSpeech curTTS;

	private Locale enTTSLocale;

	private Locale huTTSLocale;

	/**
	 * The last array objects written to the first and second file; they are compared by identity,
	 * not by content.
	 */
	private byte[] last1Mp3Bytes = null;
	private byte[] last2Mp3Bytes = null;

	private String testFileName1;
	private String testFileName2;

	/**
	 * True when the first file was the one played last; a new array is written to the other file,
	 * so the file played last is kept.
	 */
	private boolean firstFileWasPlayed = true;

	public MyPlayMp3(MyPlayMp3Interface myPlayMp3InterfaceParam, String testFileName1Param, String testFileName2Param) {

		super();

		myPlayMp3Interface = myPlayMp3InterfaceParam;

		testFileName1 = testFileName1Param;
		testFileName2 = testFileName2Param;

		// Each resource is created in its own try, so a failure in one still lets the others be
		// set up; a resource that fails stays null.
		try {
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnCompletionListener(this);

		} catch (Throwable e) {
			MyUtil.msgError(e);
		}

		// Init TTS      
		try {
			enTTS = new TextToSpeech(AppUtil.bibleDiscovery, this);
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		
		try {
			huTTS = new TextToSpeech(AppUtil.bibleDiscovery, this);
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		
		// Removes test.mp3 and test2.mp3 from the user home directory when the player is
		// constructed.
		String fileName = MyUtil.getUserHomeDirPath() + File.separator + "test.mp3";

		File filei2 = new File(fileName);
		if (filei2.exists()) {
			filei2.delete();
		}

		fileName = MyUtil.getUserHomeDirPath() + File.separator + "test2.mp3";

		filei2 = new File(fileName);
		if (filei2.exists()) {
			filei2.delete();
		}

	}

	public void playMp3Bytes(byte[] soundByteArray) {

		if (soundByteArray != null) {

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					
				}

				String fileName = MyUtil.getUserHomeDirPath() + File.separator + testFileName1;
				String fileName2 = MyUtil.getUserHomeDirPath() + File.separator + testFileName2;

				boolean isOK = false;

				boolean boolIs1 = false;
				boolean boolIs2 = false;

				// Identity check: an equal array held in a different object is not recognised and
				// is written again.
				if (last1Mp3Bytes == soundByteArray) {
					boolIs1 = true;
				}
				if (last2Mp3Bytes == soundByteArray) {
					boolIs2 = true;
				}

				File filei2 = new File(fileName);
				File filei2_2 = new File(fileName2);

				// A cached file is replayed only if it still exists; if it was deleted, for
				// instance by deleteTestFiles, the bytes are written anew to the alternate file.
				if (boolIs1 && (filei2.exists())) {
					firstFileWasPlayed = true;
					isOK = true;
				}
				else if (boolIs2 && (filei2_2.exists())) {
					firstFileWasPlayed = false;
					isOK = true;
					fileName = fileName2;
				}
				else {
					// Example: with firstFileWasPlayed starting true, the first new array goes to
					// the second file, the next one to the first file, and so on in turn.
					if (!firstFileWasPlayed) {
						firstFileWasPlayed = true;
						last1Mp3Bytes = soundByteArray;
					}
					else {
						firstFileWasPlayed = false;
						last2Mp3Bytes = soundByteArray;
						fileName = fileName2;
					}
				}

				if (!isOK) {

					filei2 = new File(fileName);

					FileOutputStream soundOutputStream = new FileOutputStream(filei2);
					try {
						soundOutputStream.write(soundByteArray);
					} finally {
						soundOutputStream.close();
					}
				}

				// reset returns the player to its idle state so that setDataSource is allowed; a
				// failure here is ignored.
				try {
					mediaPlayer.reset();
				} catch (Throwable e1) {
				}

				File file = new File(fileName);

				// Closing the stream right after setDataSource is allowed, because the player no
				// longer needs the caller's descriptor once that call returns.
				FileInputStream soundInputStream = new FileInputStream(file);
				try {
					mediaPlayer.setDataSource(soundInputStream.getFD());
				} finally {
					soundInputStream.close();
				}

				// prepare is synchronous, so start runs only after the file is ready; any failure
				// in this block is reported through msgError.
				mediaPlayer.prepare();
				mediaPlayer.start();

			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		}
	}

	public void deleteTestFiles() {
		try {
			String fileName = MyUtil.getUserHomeDirPath() + File.separator + testFileName1;
			File filei2 = new File(fileName);
			if (filei2.exists()) {
				filei2.delete();
			}

			fileName = MyUtil.getUserHomeDirPath() + File.separator + testFileName2;
			File filei3 = new File(fileName);
			if (filei3.exists()) {
				filei3.delete();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Cleans text for speech. It drops a leading itt: prefix, then repeatedly removes the first "
	 * (…)", "{…}" and "[…]" group, putting a space in place of each, until a pass removes nothing.
	 * Finally slashes become commas and doubled spaces are collapsed. Example: "Haus (das) / Heim"
	 * loses " (das)" and becomes "Haus  / Heim" before the spaces are collapsed.
	 */
	public static String getTextForTTS(String aStrParam) {

		String bText = aStrParam;

		if (bText.startsWith("itt:")) {
			bText = bText.substring("itt:".length()).trim();
		}

		boolean volt = false;

		do {

			volt = false;

			// (), {} es [] jelek torlese
			if (bText.length() > 3) {
				int pos1 = bText.indexOf(" (");

				// A group is removed only when its opening sign is past index 2 and the text is
				// longer than 3 characters. Because indexOf finds only the first sign, an early
				// group or a sign with no closing partner stops any further removal of that kind.
				if (pos1 > 2) {

					int pos2 = bText.indexOf(")", pos1);
					if (pos2 > 2) {
						volt = true;
						bText = bText.substring(0, pos1) + " " + bText.substring((pos2 + 1));

						bText = MyUtil.replaceAll(bText, "  ", " ");
					}
				}
			}

			if (bText.length() > 3) {
				int pos1 = bText.indexOf("{");

				if (pos1 > 2) {

					int pos2 = bText.indexOf("}", pos1);
					if (pos2 > 2) {
						volt = true;
						bText = bText.substring(0, pos1) + " " + bText.substring((pos2 + 1));

						bText = MyUtil.replaceAll(bText, "  ", " ");
					}
				}
			}

			if (bText.length() > 3) {
				int pos1 = bText.indexOf("[");

				if (pos1 > 2) {

					int pos2 = bText.indexOf("]", pos1);
					if (pos2 > 2) {
						volt = true;
						bText = bText.substring(0, pos1) + " " + bText.substring((pos2 + 1));
					}
				}
			}

		} while (volt);

		// "/"
		bText = MyUtil.replaceAll(bText, "/", ", ");
		bText = MyUtil.replaceAll(bText, "  ", " ");

		bText = bText.trim();

		return bText;

	}

	/**
	 * Chooses curTTS for the language constant and sets its locale, returning true when the engine
	 * can speak the language. For "US" it tries US, UK and plain English in that order and takes
	 * the first that is reported exactly as LANG_AVAILABLE. Any other lang, or a "US" request
	 * where none of the three is available, becomes new Locale(lang).
	 */
	public boolean initTTS(int languageConstant, String lang, boolean setErrorMsg) {

		boolean bResult = false;

		Locale locale2In = null;

		// 0 and 1 select the English engine, any other value the Hungarian one
		if ((languageConstant == 0) || (languageConstant == 1)) {
			curTTS = enTTS;
			locale2In = enTTSLocale;
		}
		else {
			curTTS = huTTS;
			locale2In = huTTSLocale;
		}

		// A null engine, left behind by a failed constructor, makes the method return false.
		if (curTTS != null) {

			Locale locale = null;

			boolean langSet = false;

			if ("US".equals(lang)) {

				if (!langSet) {

					int result = curTTS.isLanguageAvailable(Locale.US);
					if (result == TextToSpeech.LANG_AVAILABLE) {
						locale = Locale.US;
						langSet = true;
					}

				}
				if (!langSet) {

					int result = curTTS.isLanguageAvailable(Locale.UK);
					if (result == TextToSpeech.LANG_AVAILABLE) {
						locale = Locale.UK;
						langSet = true;
					}

				}
				if (!langSet) {

					int result = curTTS.isLanguageAvailable(Locale.ENGLISH);
					if (result == TextToSpeech.LANG_AVAILABLE) {
						locale = Locale.ENGLISH;
						langSet = true;
					}

				}

			}

			if (!langSet) {

				locale = new Locale(lang);
				langSet = true;
			}

			// Matching uses only the language code, so a cached en_GB locale satisfies a request
			// that now resolves to en_US, and setLanguage is skipped.
			if ((locale2In != null) && !MyUtil.isEmpty(locale2In.getLanguage()) && (locale2In.getLanguage().equals(locale.getLanguage()))) {
				bResult = true;

			}
			else {

				String lang2 = locale.getLanguage();

				int result = curTTS.isLanguageAvailable(locale);
				// Only missing data and an unsupported language fail here. Any other result, such
				// as the language being available without the country, leads to setLanguage and
				// caches the locale for that engine.
				if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {

					if (setErrorMsg) {

						String sErrorMessage = MyUtil.fordit(R.string.Language_data_is_missing_or_the_language_is_not_supported_) + "<br>";
						sErrorMessage += MyUtil.fordit(R.string.Language) + ": " + lang2 + "<br><br>";

						sErrorMessage += "(" + MyUtil.fordit(R.string.Speech_generator) + ")" + "<br><br>" + "<br>";

						String sErrorMessagePlus = "<html>";

						sErrorMessagePlus += sErrorMessage + "</html>";

						MyUtil.msgInfo(sErrorMessagePlus);
										
					}

				}
				else {
					curTTS.setLanguage(locale);

					if ((languageConstant == 0) || (languageConstant == 1)) {
						enTTSLocale = locale;
					}
					else {
						huTTSLocale = locale;
					}

					bResult = true;

				}
			}

		}

		return bResult;

	}
	
	
	/**
	 * Returns false without touching the engines when lang is empty or initTTS fails. Otherwise it
	 * returns true as soon as speak is issued, whatever the engine reports.
	 */
	public boolean speakTTS(int languageConstant, String lang, boolean setErrorMsg, String toSpeakStrParam, boolean withUID) {
		
		boolean bResult = false;
				
		if (!MyUtil.isEmpty(lang)) {
		
			boolean initResult = initTTS(languageConstant, lang, setErrorMsg);
			
			if (initResult) {
			
				String sayHungarianText = toSpeakStrParam;
			
				// The text is converted from HTML to plain text, and QUEUE_FLUSH drops anything
				// still queued on this engine.
				sayHungarianText = MyUtil.htmlToPlain(sayHungarianText);
				
				HashMap<String, String> myHashAlarm = new HashMap<String, String>();
	
				if (withUID) {
					myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "uID");
				}
	
				curTTS.speak(sayHungarianText, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
	
				if (withUID) {
	
					// The thread is created here but started later by the posted runnable, so a
					// pausePlay or stopPlay in between can set its stopThread first.
					checkTTSCompletedThread = new CheckTTSCompletedThread();
	
					MyUtil.post(
							new Runnable() {
	
								@Override
								public void run() {
									try {
	
										checkTTSCompletedThread.start();
	
									} catch (Throwable e) {
										MyUtil.msgError(e);
									}
								}		
							});
	
				}
				
				bResult = true;
		
			}
		
		}
	
		return bResult;
	}

	/**
	 * The initialization status is ignored.
	 */
	@Override
	public void onInit(int status) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// playNext is posted rather than called inside the callback; unlike the helper threads,
		// this path does not check isStoppedPlaying.
		MyUtil.post(new Runnable() {
			public void run() {
				try {
					playNext();
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}
		});

	}

	public void playNext() throws Throwable {
		if (myPlayMp3Interface != null) {
			myPlayMp3Interface.playNextPlus();
		}
	}

	/**
	 * Cancels the pending helper threads, marks playback as stopped, silences speech and pauses
	 * the MediaPlayer; isPausedPlaying ends true only when a sound was actually playing.
	 */
	public void pausePlay() {

		if (waitAndPlayNextThread != null) {
			waitAndPlayNextThread.stopThread = true;
			waitAndPlayNextThread = null;
		}
		if (checkTTSCompletedThread != null) {
			checkTTSCompletedThread.stopThread = true;
			checkTTSCompletedThread = null;
		}

		isStoppedPlaying = true;
		isPausedPlaying = false;

		if (myPlayMp3Interface != null) {
			myPlayMp3Interface.pausePlayPlus();
		}

		try {

			if ((curTTS != null) & curTTS.isSpeaking()) {
				curTTS.stop();
			}

		} catch (Throwable e1) {
		}

		if (mediaPlayer.isPlaying()) {
			isPausedPlaying = true;
			mediaPlayer.pause();
		}
	}

	/**
	 * Works like pausePlay, but stops the MediaPlayer and empties playOperationV, and leaves
	 * isPausedPlaying false.
	 */
	public void stopPlay() {
		if (waitAndPlayNextThread != null) {
			waitAndPlayNextThread.stopThread = true;
			waitAndPlayNextThread = null;
		}
		if (checkTTSCompletedThread != null) {
			checkTTSCompletedThread.stopThread = true;
			checkTTSCompletedThread = null;
		}

		isStoppedPlaying = true;
		isPausedPlaying = false;

		if (myPlayMp3Interface != null) {
			myPlayMp3Interface.stopPlayPlus();
		}

		try {

			if ((curTTS != null) & curTTS.isSpeaking()) {
				curTTS.stop();
			}

		} catch (Throwable e1) {
		}

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		playOperationV.removeAllElements();
	}

	/**
	 * Clears both flags and resumes the MediaPlayer; the owner's startPlayPlus runs first.
	 */
	public void startPlay() {
		isStoppedPlaying = false;
		isPausedPlaying = false;
		
		if (myPlayMp3Interface != null) {
			myPlayMp3Interface.startPlayPlus();
		}
		
		mediaPlayer.start();
	}

	/**
	 * A pending WaitAndPlayNextThread counts as playing, so a delay between items is not reported
	 * as idle. Errors from the speech engine are swallowed, and then the MediaPlayer decides.
	 */
	public boolean isPlaying() throws Throwable {
		if (waitAndPlayNextThread != null) {
			return true;
		}

		try {

			if ((curTTS != null) & curTTS.isSpeaking()) {
				return true;
			}

		} catch (Throwable e1) {
		}

		return mediaPlayer.isPlaying();
	}

	/**
	 * Waits waitMillis and then posts playNext, unless it has been stopped.
	 */
	public class WaitAndPlayNextThread extends Thread {

		public int waitMillis;
		public volatile boolean stopThread = false;

		public WaitAndPlayNextThread(int waitTime) {
			waitMillis = waitTime;
		}

		public void run() {

			try {

				// Sleeping in steps of at most 200 ms lets stopThread take effect within that
				// time; a wait of 500 ms is slept as 200, 200 and 100.
				int sleepStep = 200;
				while (!stopThread) {
					int actSleep = sleepStep;

					if (waitMillis - sleepStep < 0) actSleep = waitMillis;

					waitMillis -= actSleep;
					sleep(actSleep);

					if (waitMillis <= 0) break;
				}

				if (!stopThread) {

					// Clearing the outer reference first makes isPlaying stop counting this wait
					// once it is over.
					waitAndPlayNextThread = null;

					if (isStoppedPlaying) return;
					
					MyUtil.post(new Runnable() {
						public void run() {
							try {

								// Checked again on the posted side, because a stop may arrive
								// between the post and the run.
								if (stopThread) return;
								if (isStoppedPlaying) return;

								playNext();
							} catch (Throwable e) {
								MyUtil.msgError(e);
							}
						}
					});

				}
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}

		}
	}

	/**
	 * Polls curTTS every 100 ms until it stops speaking, then posts playNext unless it has been
	 * cancelled.
	 */
	public class CheckTTSCompletedThread extends Thread {
		public volatile boolean stopThread = false;

		public void run() {

			try {

				// kis szunet kell, mert nem tudjuk azonnal megkerdezni, hogy beszel-e
				sleep(100);

				while (!stopThread && curTTS.isSpeaking()) {
					sleep(100);
				}

				// A cancelled thread returns without touching checkTTSCompletedThread, which the
				// canceller has already cleared and a new speakTTS call may have replaced.
				if (stopThread) return;

				checkTTSCompletedThread = null;

				if (isStoppedPlaying) return;

				MyUtil.post(new Runnable() {
					public void run() {
						try {

							if (stopThread) return;

							if (isStoppedPlaying) return;

							playNext();

						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}
				});

			} catch (Throwable e) {
				MyUtil.msgError(e);
			}

		}
	}

}
