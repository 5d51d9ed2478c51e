package com.torvinia.dehu;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.torvinia.dehu.db.MyWordLearningDbFile;
import com.torvinia.dehu.mp3.MyPlayMp3;
import com.torvinia.dehu.mp3.MyPlayMp3Interface;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.SpecUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyDataStore;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.util.Date;
import java.util.Random;

/**
 * Play panel for one category: builds the ordered list of word codes to play, lays out the word
 * and example rows, and handles clicks and long clicks on its buttons and flag icons.
 */
public class MyLearnPlayPanel extends LinearLayout implements MyPlayMp3Interface,
        View.OnClickListener, View.OnLongClickListener {

    //panel
    public int curPanel = 0;
    public String curModuleCode;
    public String curTitle = "";
    public String learnMode = "LEARN";
    private LinearLayout playLinearLayout;
    private LinearLayout bottomLinearLayout;
    private LinearLayout contolLinearLayout;
    private String curCategoryCode;
    private String curCategoryName;
    private LinearLayout enWordLinearLayout;
    private LinearLayout huWordLinearLayout;
    private LinearLayout enExampleLinearLayout;
    private LinearLayout huExampleLinearLayout;
    private ProgressBar progressBar;
    private TextView enWordTextView;
    private TextView huWordTextView;
    private TextView enExampleTextView;
    private TextView huExampleTextView;
    private ImageView enWordKnownImageView;
    private ImageView huWordKnownImageView;
    private ImageView enExampleKnownImageView;
    private ImageView huExampleKnownImageView;
    private TextView messageTextView;
    private LinearLayout imageLinearLayout;
    private ImageView imageImageView;
    private TextView playCategoryTextView;
    private TextView playCountTextView;
    public boolean enhuWordMode = true;
    public boolean enhuExampleMode = true;
    private ImageButton startImageButton;
    private ImageButton knownImageButton;
    private ImageButton nextImageButton;
    public boolean displayUnknown = true;
    public boolean displayKnown = false;
    public boolean displayChecked = true;
    public boolean displayUnchecked = true;
    public boolean displayCheckedExample = true;
    public boolean displayUncheckedExample = true;
    public int displayUnknownCount = 0;
    public String orderType = "";
    public String imageSize = "0";
    public String textSize = "S";
    public MyPlayMp3 myPlayMp3;
    public String curWordCode;

    private int curPlayItemIndex = -1;
    private MyVector playItemWordCodeV = new MyVector();

    //repeat mode
    private boolean isInRepeatMode = false;
    private boolean lastIsInRepeatMode = false;
    private MyVector repeatPlayItemIndexV = new MyVector();

    /**
     * With withInit the play list, repeat state and play queue are rebuilt and playback starts;
     * without it only the layout is rebuilt and the current list, index and word are kept.
     */
    public void loadPlayPanel2(String category_code, String category_name, boolean withInit) throws Throwable {
        if (withInit) {
            curPlayItemIndex = -1;
            curWordCode = "";
            myPlayMp3.playOperationV = new MyVector();

            playItemWordCodeV = new MyVector();

            //repeat
            isInRepeatMode = false;
            lastIsInRepeatMode = false;
            repeatPlayItemIndexV = new MyVector();

            MyDataStore ds;
            Date today = new Date();
            // Date prefixes for today and the two previous days; a displayed_datetime starting
            // with any of them counts as recently shown.
            String startOfToday = MyUtil.getInstallDateString(today);

            Date yesterday = MyUtil.getDateAfterNDay(today, -1);
            String startOfYesterday = MyUtil.getInstallDateString(yesterday);

            Date yesterday2 = MyUtil.getDateAfterNDay(today, -2);
            String startOfYesterday2 = MyUtil.getInstallDateString(yesterday2);

            // Seeded from the current time, so the RANDOM order differs between loads.
            Random randomGenerator = new Random(today.getTime());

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
                // Rows are dropped from the front, so only the last displayUnknownCount rows of
                // the query result remain; zero or less keeps all rows.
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
                // isToday becomes true only for a non-empty datetime that starts with one of the
                // three day prefixes.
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
                    // A number from 0 to 9999 in a fixed width of 6, so the string sort follows
                    // the numeric value.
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
                    str = "\uffff" + displayed_datetime + word_code;
                    if (MyUtil.isEmpty(displayed_datetime)) {
                        str = word_code;
                    }
                    orderV.add(str);
                }
            }

            // An empty result shows a message and returns to the category panel before any play
            // layout is built.
            if (playItemWordCodeV.size() == 0) {
                MyUtil.msgInfo(MyUtil.fordit(R.string.No__more__suitable_words_in_this_category_for_the_selected_terms_));
                loadCategoryPanel();
                return;
            }

            // Key and word code are sorted together as rows, keyed on column 0, so each word code
            // follows its key into the sorted order.
            MyVector vv = MyUtil.convert2vectorsTo2dimVector(orderV, playItemWordCodeV);
            MyUtil.sortVectorTwoDimension(vv, 0);
            MyUtil.convert2dimVectorTo2vectors(vv, orderV, playItemWordCodeV);
        }

        //layout
        LinearLayout myLearnPlayPanel;
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (SpecUtil.isPortraitScreenOrientation(AppUtil.bibleDiscovery)) {
            myLearnPlayPanel = (LinearLayout) inflater.inflate(R.layout.layout_play_portrait, null);
        } else {
            myLearnPlayPanel = (LinearLayout) inflater.inflate(R.layout.layout_play_landscape, null);
        }

        // removeAllViews drops the previous panel along with the view just added, leaving the new
        // panel as the only child, re-added with weight 1.
        addView(myLearnPlayPanel, -1, -1);
        this.removeAllViews();

        // -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        this.addView(myLearnPlayPanel, lp);

        // Marks the play panel as the current one.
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

        // When either pair is reversed, the four rows are removed and re-added in the chosen
        // order; with both pairs in normal order the layout file order is kept.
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
                // Full width, height wrapping the content (-2).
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
        // In LEARN and LEARNQUICK modes the buttons mark a word as known and move on; in any other
        // mode the same buttons mark the word as checked or unchecked.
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

        enWordImageView.setClickable(true);
        enWordImageView.setOnClickListener(this);
        enWordImageView.setTag("PLAY_EN_WORD");
        // The first language flag is German in the DEHU variant and US in all others.
        if (AppConstants.isDEHU_VERSION) {
            enWordImageView.setImageResource(R.drawable.flag_de);
        } else {
            enWordImageView.setImageResource(R.drawable.flag_us);
        }

        huWordImageView.setClickable(true);
        huWordImageView.setOnClickListener(this);
        huWordImageView.setTag("PLAY_HU_WORD");
        // The second language flag follows the build variant; DEHU and the default both show the
        // Hungarian flag.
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

            // All four rows take the scaled size of the English word view, e.g. 20px with "M"
            // gives 26px.
            float fontSize = enWordTextView.getTextSize();
            fontSize *= m;
            // getTextSize returns pixels, so the new size is set in pixels; the default SP unit
            // would scale it a second time.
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
        // "0" hides the image; an unknown size value falls back to 100dp.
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

        curCategoryCode = category_code;
        curCategoryName = category_name;

        //set play panel
        if (withInit) {
            // Stop and pause flags are cleared before playback starts, so a previous stop does not
            // prevent the first item from playing.
            myPlayMp3.isStoppedPlaying = false;
            myPlayMp3.isPausedPlaying = false;

            startPlayPlus();

            myPlayMp3.playNext();
        }
    }

    /**
     * True when the word's module is registered, when the word is in the module's FREE category,
     * or, for an extended shareware module, when the is_free value of the word's category passes
     * the registration check. False when the word has no module or the module's database is not
     * available.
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
                    // Looks up the word in any category, then checks the free flag of that row's
                    // category.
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
}
