package com.torvinia.dehu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;

public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface,
        View.OnClickListener, View.OnLongClickListener {

    // components
    private TextView messageTextView, playCountTextView; // TextView
    private ImageButton knownImageButton, nextImageButton;

    public Date startTime;
    private MyWordData myWordData;

    private String processStatus = "";
    public String curModuleCode, curWordCode;
    public String learnMode = "LEARN"; // LEARN, LEARNQUICK, CHECK, CHECKEXAMPLE
    public boolean enhuWordMode = true; // default

    public boolean enhuExampleMode = true; // default

    public boolean isExampleCheck = false;
    public boolean displayCheckedExample = true;

    public int displayUnknownCount = 0;

    public int repeatEnWordCount = 4;
    public int repeatHuWordCount = 4;
    public int repeatEnExampleCount = 4;
    public int repeatHuExampleCount = 4;

    public int repeatMinutes = 0;

    private boolean isInRepeatMode = false;
    private MyVector repeatPlayItemIndexV = new MyVector();

    private MyVector playItemWordCodeV = new MyVector();

    public MyPlayMp3 myPlayMp3;

    /**
     * Appends the play operations for the word at keepPlayListPosition to myPlayMp3.playOperationV
     * and updates the counters and buttons. It returns false without queuing anything when the
     * repeatMinutes session has expired or the word data cannot be loaded. keepPlayListPosition
     * must index playItemWordCodeV.
     */
    public boolean fillCurPlayList(int keepPlayListPosition) throws Throwable {
        // Sleep timer: once repeatMinutes have passed since startTime, keep-screen-on is cleared.
        // startTime is then reset, so the next call starts a fresh period. startTime must be set
        // whenever repeatMinutes > 0.
        if (repeatMinutes > 0) {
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

        myWordData = new MyWordData();

        String tempModuleCode = "";
        // For CUSTOM and the A1/A2/B1/B2 level codes, an empty module code is passed to initFull
        // instead of curModuleCode.
        if (!"CUSTOM".equals(curModuleCode) && !MyDbUtil.isA1A2B1B2(curModuleCode)) {
            tempModuleCode = curModuleCode;
        }

        // On a failed load the main panel is loaded and false is returned; curWordCode keeps the
        // previous word.
        if (myWordData.initFull(tempModuleCode, curPlayItemWordCode, true)) {
        } else {
            AppUtil.bibleDiscovery.clearFlagKeepScreenOn();
            this.loadMainPanel();
            return false;
        }

        curWordCode = curPlayItemWordCode;

        processStatus = "";
        // Hidden on every call, so the message is visible only when the CHECK branch below sets it
        // for this word.
        messageTextView.setVisibility(GONE);

        // fill playOperations of MyPlayMp3
        if ("LEARN".equals(learnMode) || "LEARNQUICK".equals(learnMode)) {
            if (enhuWordMode) {
                myPlayMp3.playOperationV.add("CLEAR");
                myPlayMp3.playOperationV.add("STATUS:WORD");

                // Math.max(1, ...) guarantees one pass even when both word repeat counts are 0, so
                // the display operations of pass 1 are still queued. With repeatEnWordCount=4 and
                // repeatHuWordCount=2 there are 4 passes; the Hungarian voice goes only into
                // passes 1-2, and the displays only into pass 1.
                int maxEnHuCount = Math.max(1, Math.max(repeatEnWordCount, repeatHuWordCount));
                for (int curEnHuCount = 1; curEnHuCount <= maxEnHuCount; curEnHuCount++) {
                    if (curEnHuCount == 1 || curEnHuCount <= repeatEnWordCount) {
                        if (curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("EN_DISPLAY:" + myWordData.us_word);

                        if (curEnHuCount <= repeatEnWordCount) {
                            // The learnMode-dependent wait goes between repeats, never before the
                            // first voice.
                            if (curEnHuCount != 1)
                                addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT"); // simple wait - decided
                                                                                                      // on learnMode
                            if (curEnHuCount <= repeatEnWordCount) {
                                addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE");
                                // The British voice plays only once, on pass 1, 500 ms after the
                                // US voice.
                                if (curEnHuCount == 1) {
                                    if (myWordData.br_word_mp3 != null) {
                                        myPlayMp3.playOperationV.add("WAIT:500"); 
                                        addReplaceOperationV(true, "ADD_OPERATION_BR_WORD_VOICE");
                                    }
                                }
                            }
                        }
                    }
                    if (curEnHuCount == 1)
                        myPlayMp3.playOperationV.add("DISPLAYED");

                    if (curEnHuCount == 1 || curEnHuCount <= repeatHuWordCount) {
                        // LEARNQUICK skips the "?" placeholder. LEARN adds a further 2000 ms on
                        // pass 1 before the meaning is revealed.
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

                    // Unlike the word loop there is no Math.max(1, ...), so with both example
                    // counts at 0 a meaning gets only its STATUS and EXAMPLE_IMAGE_STATUS entries.
                    int maxEnHuExampleCount = Math.max(repeatEnExampleCount, repeatHuExampleCount);
                    for (int curExampleCount = 1; curExampleCount <= maxEnHuExampleCount; curExampleCount++) {
                        // A word with no examples in either language gets just a 1500 ms wait per
                        // pass.
                        if (myWordData.us_exampleV.size() > 0 || myWordData.hu_exampleV.size() > 0) {
                            if (curExampleCount == 1) { 
                                // With more than one meaning, each meaning replays the US word and
                                // then voices its own Hungarian meaning before the examples. The j
                                // loop runs exactly once, with j equal to i.
                                if (myWordData.hu_wordV.size() > 1) {
                                    addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT");
                                    addReplaceOperationV(true, "ADD_OPERATION_US_WORD_VOICE"); 

                                    if (i <= myWordData.hu_wordV.size() - 1) {
                                        addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT");

                                        if ("LEARN".equals(learnMode) && curExampleCount == 1)
                                            myPlayMp3.playOperationV.add("WAIT:2000");
                                        for (int j = i; j < i + 1; j++) {
                                            // The fixed waits in this method are added only when
                                            // isLastImportantOperationWait() returns false.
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

                            if (!isLastImportantOperationWait())
                                myPlayMp3.playOperationV.add("WAIT:2000");
                            if (curExampleCount <= repeatEnExampleCount) {
                                // The example lists may be shorter than hu_wordV, so a voice is
                                // added only when an entry exists at index i.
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

                if (!isLastImportantOperationWait())
                    myPlayMp3.playOperationV.add("WAIT:1500"); 

            } else { 

                // Hungarian-first order: the Hungarian word is shown and voiced, then the English
                // is revealed. In the example section the Hungarian example voice also comes
                // before the English one.
                myPlayMp3.playOperationV.add("CLEAR");
                myPlayMp3.playOperationV.add("STATUS:WORD");

                int maxEnHuCount = Math.max(1, Math.max(repeatEnWordCount, repeatHuWordCount));
                for (int curEnHuCount = 1; curEnHuCount <= maxEnHuCount; curEnHuCount++) {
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
                        if ((!"LEARNQUICK".equals(learnMode)) && curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("EN_DISPLAY:?");
                        if (curEnHuCount <= repeatEnWordCount) {
                            addReplaceOperationV(true, "ADD_OPERATION_LEARNMODE_DEPENDENT_WAIT"); // simple wait
                            if ("LEARN".equals(learnMode) && curEnHuCount == 1)
                                myPlayMp3.playOperationV.add("WAIT:2000");
                        }
                        if (curEnHuCount == 1)
                            myPlayMp3.playOperationV.add("EN_DISPLAY:" + myWordData.us_word);

                        // Unlike the English-first branch, this voice is not gated on
                        // repeatEnWordCount, so pass 1 always plays the US word even when that
                        // count is 0.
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

                // When an example check follows, the example text is not shown during the word
                // step.
                if (!isExampleCheck) {
                    if (!MyUtil.isEmpty(myWordData.us_example))
                        myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + myWordData.us_example);
                    if (!MyUtil.isEmpty(myWordData.hu_example))
                        myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + myWordData.hu_example);
                }
                myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
                myPlayMp3.playOperationV.add("WAIT:2500");
            } else {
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
            if (isExampleCheck && myWordData.us_exampleV.size() > 0) {

                myPlayMp3.playOperationV.add("DISPLAYED");
                for (int i = 0; i < myWordData.hu_wordV.size(); i++) {

                    // With displayCheckedExample off, a meaning whose example already has a
                    // checked count above zero is skipped entirely.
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

                    myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
                    myPlayMp3.playOperationV.add("WAIT:1500");

                } // for i (meanings)

            } // if
        } // CHECKEXAMPLE or CHECK

        //
        // Remove unnecessary wait
        //
        for (int i = 0; i < myPlayMp3.playOperationV.size(); i++) {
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
        // Repeat mode shows "5/" followed by 6 minus the remaining repeat items; with 3 items left
        // this reads "5/3".
        if (isInRepeatMode) {
            playCount = " (" + MyUtil.fordit(R.string.Repeat) + ": 5/"
                    + (5 - repeatPlayItemIndexV.size() + 1) + ")";
        } else {
            // "+" is shown only when displayUnknownCount is positive and equals the list size.
            // With 20 words at position 4 the text is "20/5".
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
        if (!isKnown)
            knownImageButton.setImageResource(R.drawable.icon_control_known_big);
        else
            knownImageButton.setImageResource(R.drawable.icon_control_unknown_big);

        updateWordKnownImageView();
        // The example status view always starts at meaning 0.
        updateExampleKnownImageView(0); // default = 0
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            knownImageButton.setImageResource(R.drawable.icon_control_known_big);
            nextImageButton.setImageResource(R.drawable.icon_control_unknown);
        }

        // In CHECK, a word marked known today gets a message with the time it was marked.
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

}
