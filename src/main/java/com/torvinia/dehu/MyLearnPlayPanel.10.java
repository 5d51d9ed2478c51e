package com.torvinia.dehu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.torvinia.dehu.db.MyWordData;
import com.torvinia.dehu.dialogs.MyAboutDialog;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppUIUtil;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyHomePageUtil;
import com.torvinia.dehu.uiutil.MyToolBarButton;
import com.torvinia.dehu.util.MyReturn;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

// The learn-and-play screen: word and example check/known toggles, playback queue building,
// and the click and long-click routing for the panel's buttons and category entries.
public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface, View.OnClickListener, View.OnLongClickListener {
    public int curPanel = 0;
    private String processStatus = "";
    public String learnMode = "LEARN";
    public boolean enhuWordMode = true;
    private boolean isInRepeatMode = false;
    private MyVector repeatPlayItemIndexV = new MyVector();
    private int curPlayItemIndex = -1;
    private ScrollView categoryScrollView;
    private int lastCategoryScrollPosition = 0;
    private ImageButton startImageButton;
    private ImageButton knownImageButton;
    private ImageButton nextImageButton;
    public String curWordCode;
    private MyWordData myWordData;

    public MyPlayMp3 myPlayMp3;

    public void operation_KNOWN_WORD() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            if (isInRepeatMode == false) {
                // Outside repeat mode, marking a word drops its queue index from the repeat list.
                // The boxed Integer makes the removal match by value, not by position.
                repeatPlayItemIndexV.removeObject(new Integer(curPlayItemIndex));
            }

            // Toggles the known flag. Un-knowing clears known and checked with one call per flag,
            // passing null for the flag that call leaves out. Knowing sets only the known flag.
            if (AppUtil.sysDataDb.isLearnWordKnown(curWordCode)) {
                AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, false, null);
                AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, null, false);
                // The button shows the action the next press will take, so a word that is now
                // unknown shows the known icon.
                knownImageButton.setImageResource(R.drawable.icon_control_known_big);
                updateWordKnownImageView();
                AppUtil.sysDataDb.updateLearnStat("LEARN_UNKNOWN", "", curWordCode);
            } else {
                AppUtil.sysDataDb.setLearnWordKnownAndChecked(curWordCode, true, null);
                knownImageButton.setImageResource(R.drawable.icon_control_unknown_big);
                updateWordKnownImageView();
                AppUtil.sysDataDb.updateLearnStat("LEARN_KNOWN", "", curWordCode);
            }

            // Zeroes the remaining wait of a running wait-and-play thread so the toggle takes
            // effect without sitting out the current pause.
            if (myPlayMp3.waitAndPlayNextThread != null) myPlayMp3.waitAndPlayNextThread.waitMillis = 0;

            if ("LEARN".equals(learnMode)) {
                // drop the first pending wait among the next three queued operations
                for (int i = 0; i <= 2; i++) {
                    // The size guard lets a queue shorter than three entries pass. Only one entry
                    // is removed before the break, so the shifted indices never matter.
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
     * Marks the word both known and checked, hides the known/next controls and moves straight on.
     * The stop and pause flags are cleared before playNext so the queue is not left halted.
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
     * Clears both flags, then queues three more rounds of the word pair ahead of everything
     * already pending, so an unchecked word is heard again before the queue moves on.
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

            // One round in enhu mode with two Hungarian meanings, both with mp3s, plus a US mp3
            // is: hu1, WAIT:1000, hu2, WAIT:500, us, WAIT:1000. That is 6 entries, so 18 for three
            // rounds.
            int LOOP_NUMBER = 3;
            MyVector tempplayOperationV = new MyVector();
            for (int mi = 1; mi <= LOOP_NUMBER; mi++) {
                if (enhuWordMode) {
                    for (int j = 0; j < myWordData.hu_wordV.size(); j++) {
                        // The 1000 ms gap between meanings is added only when Hungarian mp3s exist
                        // at all.
                        if (j > 0) {
                            if (myWordData.hu_word_mp3V.size() > 0) {
                                tempplayOperationV.add("WAIT:1000");
                            }
                        }

                        // A meaning with an mp3 at the same index plays the file. Meanings past
                        // the end of the mp3 list fall back to spoken text.
                        if (myWordData.hu_word_mp3V.size() > 0 && j <= myWordData.hu_word_mp3V.size() - 1) {
                            tempplayOperationV.add(myWordData.hu_word_mp3V.get(j));
                        } else {
                            tempplayOperationV.add("HU_SPEAK:" + (String) myWordData.hu_wordV.get(j));
                        }
                    }
                    tempplayOperationV.add("WAIT:500");
                    // The US recording is preferred. Without one, the word is spoken.
                    if (myWordData.us_word_mp3 != null) {
                        tempplayOperationV.add(myWordData.us_word_mp3);
                    } else {
                        tempplayOperationV.add("US_SPEAK:" + myWordData.us_word);
                    }
                    if (mi == 1) {
                        if (myWordData.br_word_mp3 != null) {
                            myPlayMp3.playOperationV.add("WAIT:500");
                            myPlayMp3.playOperationV.add(myWordData.br_word_mp3);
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
                            myPlayMp3.playOperationV.add("WAIT:500");
                            myPlayMp3.playOperationV.add(myWordData.br_word_mp3);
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

            // Inserting back to front at index 0 keeps the built order at the head of the queue.
            // For example, [a,b,c] is inserted as c, then b, then a, giving [a,b,c, ...old].
            for (int i = tempplayOperationV.size() - 1; i >= 0; i--) {
                myPlayMp3.playOperationV.insertElementAt(tempplayOperationV.get(i), 0);
            }

            myPlayMp3.playNext();


            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;
            startPlayPlus();
            myPlayMp3.playNext();
        }
    }

    /**
     * processStatus must hold "EXAMPLE:" followed by the meaning index. For example, "EXAMPLE:2"
     * gives 2. A status shorter than eight characters makes substring throw.
     */
    public void operation_CHECKED_EXAMPLE() throws Throwable {
        if (!MyUtil.isEmpty(curWordCode)) {
            String str = processStatus.substring("EXAMPLE:".length());
            int meaningIndex = MyUtil.stringToInt(str);
            // The example count is passed along with the index of the example being checked.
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
     * Clears the example's checked flag and asks for its Hungarian and then its US example voice
     * to be queued again before playback resumes.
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
     * Pauses first. The queue rebuild and playNext run later, inside the Runnable posted through
     * MyUtil.post. run() cannot throw checked exceptions, so failures are reported through
     * msgError.
     */
    public void operation_PLAY_EN_WORD() throws Throwable {
        myPlayMp3.pausePlay();
        MyUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyVector opV = new MyVector();

                                    // The British recording, when present, plays before the US
                                    // one. If no word is loaded, an empty list is still handed on.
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

    /**
     * Plays each Hungarian meaning once, using its mp3 where one exists at that index and spoken
     * text otherwise. A null mp3 list skips everything and passes an empty list.
     */
    public void operation_PLAY_HU_WORD() throws Throwable {
        myPlayMp3.pausePlay();
        MyUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MyVector opV = new MyVector();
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

    /**
     * Plays every US example once. Examples without a matching mp3 at their index are spoken.
     */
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

    /**
     * Plays every Hungarian example once, with the same per-index mp3 fallback as the US examples.
     */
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

    /**
     * The current word code is copied before the call. It may be empty when no word is loaded.
     */
    public void operation_ADD_TO_LIST() throws Throwable {
        String word_code = curWordCode;
        AppUIUtil.mySearchPanel.addToCustomCategory("*SELECT*", "", word_code);
    }

    @Override
    public void onClick(View view) {
        String actionCommand = null;
        String cmd = null;

        try {
            // Toolbar buttons carry their command in actionCommand. Other buttons carry it as a
            // String tag.
            if (view instanceof MyToolBarButton) {
                MyToolBarButton btn = (MyToolBarButton) view;
                actionCommand = btn.actionCommand;
            }

            // Category and main entries are LinearLayouts tagged with a MyReturn. ret1 holds the
            // kind, ret2 the code and, for categories, ret3 the name.
            if (view instanceof LinearLayout) {
                if (view.getTag() instanceof MyReturn) {
                    MyReturn ret = (MyReturn) view.getTag();

                    if ("CATEGORY".equals(ret.ret1)) {
                        // The list's scroll offset is saved before leaving it, so the category
                        // list can be restored where the user was.
                        if (categoryScrollView != null) lastCategoryScrollPosition = categoryScrollView.getScrollY();
                        String category_code = (String) ret.ret2;
                        String category_name = (String) ret.ret3;
                        loadPlayPanel(category_code, category_name);
                    } else if ("MAIN".equals(ret.ret1)) {
                        String dbcode = (String) ret.ret2;
                        // A main entry opens its category list only from panel 0, starting from
                        // the top.
                        if (curPanel == 0) {
                            lastCategoryScrollPosition = 0;
                            loadCategoryPanel(dbcode);
                        }
                    }
                }
            } else {
                // Any other view's tag must be a String or null. A null tag matches no command.
                // Any other tag type throws here, and the throw is reported by the catch below.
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

                // This chain is checked separately from the one above, so a view can trigger one
                // entry from each.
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

    /**
     * Only category entries react to a long press, by opening the custom-category chooser after
     * saving the scroll offset.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view instanceof LinearLayout) {
            if (view.getTag() instanceof MyReturn) {
                MyReturn ret = (MyReturn) view.getTag();

                if ("CATEGORY".equals(ret.ret1)) {
                    if (categoryScrollView != null) lastCategoryScrollPosition = categoryScrollView.getScrollY();
                    String category_code = (String) ret.ret2;
                    String category_name = (String) ret.ret3;
                    customCategoryOperatorChooser(category_code, category_name);
                }
            }
        }
        // Returning false leaves the long click unconsumed, so Android also delivers the normal
        // click when the press is released.
        return false;
    }
}
