/*
 * Loads one vocabulary entry, with its example sentences, recorded audio and pictures, into public
 * fields that other code reads after an init call. initSearch and initFull both resolve the
 * module, locate the word's row with a binary search in the module's word table, copy the row's
 * columns with initText, split numbered alternatives with initTextToVector, and then bold matching
 * words through initHighlight. initFull also loads audio and images through initAudio. Which
 * columns are read depends on the AppConstants language-pair flags. initForSpeach rewrites the
 * already built vectors and br_word into a speakable form, so one of the init methods must have
 * run first.
 */
package com.torvinia.dehu.db;

import com.torvinia.dehu.R;
import com.torvinia.dehu.prgutil.AppConstants;
import com.torvinia.dehu.prgutil.AppUtil;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.prgutil.MyLanguageUtil;
import com.torvinia.dehu.util.MyHTMLParser;
import com.torvinia.dehu.util.MyHtmlElement;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;

/**
 * This object contains a word and its corresponding text data, all audio and picture data
 */
public class MyWordData
{
    /**
     * Display form of the headword. After initText it holds the US form with the British form
     * appended in a small '(Br: …)' note when a US form exists, or just the British form
     * otherwise; with isDEHU_VERSION it equals br_word.
     */
    public String us_word;
    public String br_word;
    public String hu_word;
    /**
     * One entry per numbered alternative of hu_word, filled by initTextToVector with its '1.',
     * '2.' prefixes still attached. Its size also bounds how many translation clips and images
     * initAudio looks for.
     */
    public MyVector hu_wordV;

    /**
     * After initTextToVector this is rebuilt line by line: each US line is followed by its British
     * counterpart in a '(Br: …)' note, and the lines are joined with <br>.
     */
    public String us_example;
    public String br_example;
    public String hu_example;
    /**
     * Aligned one to one with br_exampleV after initTextToVector; a position with no matching US
     * line holds the British line instead.
     */
    public MyVector us_exampleV;
    public MyVector br_exampleV;
    public MyVector hu_exampleV;


    /* only for one word */
    public byte[] us_word_mp3;
    /**
     * Stays null when the audio database has no British row, and also when isDEHU_VERSION is set,
     * because initAudio does not look one up then.
     */
    public byte[] br_word_mp3;
    /**
     * Clips for the translation alternatives in order. The loop stops at the first missing clip,
     * so index k matches hu_wordV entry k only up to the first gap.
     */
    public MyVector hu_word_mp3V;
    /* where there are more alternatives, there are audio files, both for the US and Hungarian translation */
    public MyVector hu_example_mp3V;
    /**
     * Filled in the same order as hu_example_mp3V, with the loop bound also taken from
     * hu_exampleV's size.
     */
    public MyVector us_example_mp3V;
    /**
     * Base name of the word's audio database, read from the AUDIO_FILENAME column and turned into
     * a path by MyDbUtil.getAudioFileName.
     */
    private String audio_filename;
    /**
     * Defaults to the audio name plus '_img' and is replaced by the IMAGE_FILENAME column when the
     * table has that column.
     */
    private String image_filename;
    /**
     * Picture bytes in the order IMAGE, IMAGE2, …. The vector is reset only when the audio file
     * exists, because image loading sits inside that branch of initAudio.
     */
    public MyVector imgV;
    /**
     * Set from the caller's word, then overwritten with the row's WORD_CODE value; initAudio uses
     * it as the lookup key.
     */
    public String word_code;


    /**
     * Loads the texts of the word and highlights the searched words in them
     */
    public boolean initSearch(String module_code, String word, boolean askdownload, 
                                MyVector toSearch_usV, MyVector toSearch_huV) throws Throwable 
    {
        // Serves as the search key; initText later replaces it with the code stored in the found
        // row.
        word_code = word;

        int iFound;

        // An empty module code means the caller does not know the module, so it is looked up from
        // the word in the system data database. A null result from that lookup ends the call with
        // false.
        if (MyUtil.isEmpty(module_code))
        {
            module_code = AppUtil.sysDataDb.getLearnWordModuleCode(word_code);
            if (module_code == null)
            {
                if (askdownload)
                {
                    MyUtil
                    .msgError(MyUtil
                              .fordit(R.string.No_files_are_downloaded_for_the_selected_module_)
                              + " (" + module_code + "/" + word + ")");
                }
                
                return false;
            }
        }
        
        // Null means the module's word database is not available locally. The message appears only
        // when askdownload is set, and the result is false either way.
        MyWordLearningDbFile playTextDb = MyDbUtil.getWordDb(module_code);
        if (playTextDb == null)
        {
            if (askdownload)
            {
                MyUtil
                .msgError(MyUtil
                          .fordit(R.string.No_files_are_downloaded_for_the_selected_module_)
                          + " (" + module_code + "/" + word + ")");
            }

            return false;
        }
        
        /* searching the word */
        iFound = MyUtil.binaryFind(
                                   playTextDb.englishWordDS,
                                   0,
                                   word_code,
                                   true,
                                   false,
                                   null, -1, -1);
        
        // A result of -1 from binaryFind means the word is not in the table; the method then
        // returns false without touching the text fields.
        if (iFound == -1)
        {
            if (askdownload)
            {
                MyUtil.msgError("Can not find this word: "+word_code);
            }
            
            return false;
        }
        
        // initText must run before initTextToVector, because the latter splits the strings that
        // initText stores.
        initText(playTextDb, iFound);
        
        initTextToVector();

        int k;

        // Each US search term is bolded in us_word and us_example. The empty second argument
        // leaves hu_word and hu_example unchanged, since initHighlight ignores terms shorter than
        // two characters.
        if (toSearch_usV!=null)
        {
            for (k = 0; k < toSearch_usV.size(); k++) 
            {
                String word_temp = (String) toSearch_usV.get(k);
                initHighlight(true, true, word_temp, "");
            }
        }
        
        // Translation-side terms are bolded only in hu_word and hu_example, because the empty
        // first argument is ignored.
        if (toSearch_huV!=null)
        {
            for (k = 0; k < toSearch_huV.size(); k++) 
            {
                String word_temp = (String) toSearch_huV.get(k);
                initHighlight(true, true, "", word_temp);
            }
        }
        
        // Audio and images are not loaded on this path, so the mp3 fields and imgV keep whatever
        // they held before.
        return true;
    }


    /**
     * Performs the same lookup as initSearch, but takes the highlight terms from the entry itself
     * and also loads audio and images. It returns initAudio's result, so a missing audio file
     * makes it false even though the texts are already filled.
     */
    public boolean initFull(String module_code, String word, boolean askdownload) throws Throwable 
    {
        word_code = word;

        int iFound;

        if (MyUtil.isEmpty(module_code))
        {
            module_code = AppUtil.sysDataDb.getLearnWordModuleCode(word_code);
            if (module_code == null)
            {
                if (askdownload)
                {
                    MyUtil
                    .msgError(MyUtil
                              .fordit(R.string.No_files_are_downloaded_for_the_selected_module_)
                              + " (" + module_code + "/" + word + ")");
                }
                return false;
            }
        }
        
        MyWordLearningDbFile playTextDb = MyDbUtil.getWordDb(module_code);
        if (playTextDb == null)
        {
            if (askdownload)
            {
                MyUtil
                .msgError(MyUtil
                          .fordit(R.string.No_files_are_downloaded_for_the_selected_module_)
                          + " (" + module_code + "/" + word + ")");
            }

            return false;
        }
        
        /* searching the word */
        iFound =
        MyUtil.binaryFind(playTextDb.englishWordDS, 0, word_code, true, false,null,-1,-1);
        
        if (iFound == -1)
        {
            if (askdownload)
            {
                MyUtil.msgError("Can not find this word: "+word_code);
            }
            
            return false;
        }
        
        initText(playTextDb, iFound);
        
        initTextToVector();

        /*
         * split the words at whitespace and punctuation and highlight each of them in the examples
         */
        MyVector toSearchV = MyUtil.tokenize(MyUtil.replaceAll(MyUtil.htmlToPlain(us_word), "Br:", ""), " ,.;/\\+%=|$#&@*\r\n\t\u00A0-\u2013\u00AD:?!\'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF\u0060\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387");

        // us_word may carry the '<br><small>(Br: …)</small>' note from initText. htmlToPlain drops
        // the tags, and removing 'Br:' keeps that label from becoming a token. For 'elevator' with
        // British 'lift', the tokens are 'elevator' and 'lift'.
        int i;
        String token;
        for (i = 0; i < toSearchV.size(); i++) 
        {
            token = (String) toSearchV.get(i);
            // in_us_word is false, so the headword's own tokens are bolded only in the examples
            // and not in the headword itself.
            initHighlight(false, true, token, "");
        }
        
        // When the US form differs from br_word, the British form's words are also bolded in the
        // examples.
        if (!us_word.equals(br_word)) 
        {
            toSearchV = MyUtil.tokenize(MyUtil.htmlToPlain(br_word), " ,.;/\\+%=|$#&@*\r\n\t\u00A0-\u2013\u00AD:?!\'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF\u0060\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387");
            for (i = 0; i < toSearchV.size(); i++) 
            {
                token = (String) toSearchV.get(i);
                initHighlight(false, true, token, "");
            }
        }
        
        // Translation tokens are bolded in hu_example only, paired with an empty US term.
        toSearchV = MyUtil.tokenize(MyUtil.htmlToPlain(hu_word), " ,.;/\\+%=|$#&@*\r\n\t\u00A0-\u2013\u00AD:?!\'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF\u0060\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387");
        for (i = 0; i < toSearchV.size(); i++) 
        {
            token = (String) toSearchV.get(i);
            initHighlight(false, true, "", token);
        }

        return initAudio(askdownload);
    }
    
    
    /**
     * Copies one row of the word table into the text fields, choosing columns by the AppConstants
     * language flags. It then merges the US and British headwords and strips every '*' from all
     * six strings.
     */
    private void initText(MyWordLearningDbFile playTextDb, int rowID)
    {
        // The stored code replaces the caller's word, so the later audio and image lookups use the
        // value held in the row.
        word_code = playTextDb.englishWordDS.getStringValueAt(rowID, "WORD_CODE");

        /*
         * word ================================================================
         */
        if (AppConstants.isDEHU_VERSION)
        {
            // With isDEHU_VERSION the source language has a single form, read from DE_WORD into
            // br_word; us_word is filled from it further down.
            br_word = playTextDb.englishWordDS.getStringValueAt(rowID, "DE_WORD");
            us_word = "";
        }
        else
        {
            br_word = playTextDb.englishWordDS.getStringValueAt(rowID, "BR_WORD");
            us_word = playTextDb.englishWordDS.getStringValueAt(rowID, "US_WORD");
        }

        /* translation */
        if (AppConstants.isENRU_VERSION)
        {
            // hu_word holds whichever target-language column the flags select. The DEHU branch and
            // the final fallback branch both read HU_WORD.
            hu_word = playTextDb.englishWordDS.getStringValueAt(rowID, "RU_WORD");
        }
        else if (AppConstants.isENDE_VERSION)
        {
            hu_word = playTextDb.englishWordDS.getStringValueAt(rowID, "DE_WORD");
        }
        else if (AppConstants.isENSK_VERSION)
        {
            hu_word = playTextDb.englishWordDS.getStringValueAt(rowID, "SK_WORD");
        }
        else if (AppConstants.isDEHU_VERSION)
        {
            hu_word = playTextDb.englishWordDS.getStringValueAt(rowID, "HU_WORD");
        }
        else
        {
            hu_word = playTextDb.englishWordDS.getStringValueAt(rowID, "HU_WORD");
        }
        

        /*
         * example ============================================================
         */
        if (AppConstants.isDEHU_VERSION)
        {
            // us_example stays empty in this variant, so initTextToVector fills every US example
            // line from the British one.
            br_example = playTextDb.englishWordDS.getStringValueAt(rowID, "DE_EXAMPLE");
            us_example = "";
        }
        else
        {
            br_example = playTextDb.englishWordDS.getStringValueAt(rowID, "BR_EXAMPLE");
            us_example = playTextDb.englishWordDS.getStringValueAt(rowID, "US_EXAMPLE");
        }
        
        if (AppConstants.isENRU_VERSION)
        {
            hu_example = playTextDb.englishWordDS.getStringValueAt(rowID, "RU_EXAMPLE");
        }
        else if (AppConstants.isENDE_VERSION)
        {
            hu_example = playTextDb.englishWordDS.getStringValueAt(rowID, "DE_EXAMPLE");
        }
        else if (AppConstants.isENSK_VERSION)
        {
            hu_example = playTextDb.englishWordDS.getStringValueAt(rowID, "SK_EXAMPLE");
        }
        else if (AppConstants.isDEHU_VERSION)
        {
            hu_example = playTextDb.englishWordDS.getStringValueAt(rowID, "HU_EXAMPLE");
        }
        else
        {
            hu_example = playTextDb.englishWordDS.getStringValueAt(rowID, "HU_EXAMPLE");
        }


        // =====================================================================

        audio_filename = playTextDb.englishWordDS.getStringValueAt(rowID, "AUDIO_FILENAME");

        // IMAGE_FILENAME is optional in the table, so the image database name falls back to the
        // audio name with '_img' appended.
        image_filename = audio_filename + "_img";
        if (playTextDb.englishWordDS.isColumnExist("IMAGE_FILENAME"))
        {
            image_filename = playTextDb.englishWordDS.getStringValueAt(rowID, "IMAGE_FILENAME");
        }

        
        /* simplifying (if different versions of the word are not needed) */
        if (AppConstants.isDEHU_VERSION)
        {
            us_word = br_word;
        }
        else
        {
            // Example: US_WORD 'elevator' and BR_WORD 'lift' give us_word 'elevator<br><small>(Br:
            // lift)</small>', while an empty US_WORD gives just 'lift'.
            if (MyUtil.isEmpty(us_word)) 
            {
                us_word = br_word;
            }else{
                us_word = us_word + "<br><small>(Br: " + br_word + ")</small>";
            }
        }

        
        
        // replace *
        if (br_word != null)
        {
            // The '*' characters are removed after the merge, so the merged us_word is stripped
            // too; null values are left as null.
            br_word = MyUtil.replaceAll(br_word, "*", "");
        }

        if (us_word != null)
        {
            us_word = MyUtil.replaceAll(us_word, "*", "");
        }
        
        if (hu_word != null)
        {
            hu_word = MyUtil.replaceAll(hu_word, "*", "");
        }
        
        if (br_example != null)
        {
            br_example = MyUtil.replaceAll(br_example, "*", "");
        }

        if (us_example != null)
        {
            us_example = MyUtil.replaceAll(us_example, "*", "");
        }
        
        if (hu_example != null)
        {
            hu_example = MyUtil.replaceAll(hu_example, "*", "");
        }

        
        
        
        return;
    }
    
    /**
     * Turns the texts into per-alternative vectors and rebuilds hu_word, hu_example and us_example
     * as <br>-joined HTML; br_example itself is left as it was. Prefixes are only tried for 1 to
     * 9, so each split yields at most nine entries.
     */
    private void initTextToVector() // split numbered alternatives ("1.", "2.", ...) into vectors
    {
        // translation
        hu_wordV = new MyVector();
        
        int i;
        
        // Trace for '1. ház 2. otthon': at i=1 the text matches, is cut before '2.' and gives '1.
        // ház'. At i=2 no '3.' is found, so '2. otthon' is added and the rest becomes empty, and
        // later values of i match nothing. Text without a number prefix stays one whole entry
        // through the size check below.
        if (!MyUtil.isEmpty(hu_word))
        {
            String word_temp = hu_word.trim();
            for (i = 1; i <= 9; i++)
            {
                String prefix = i + ".";
                if (word_temp.startsWith(prefix))
                {
                    prefix = (i + 1) + ".";
                    
                    int pos = word_temp.indexOf(prefix);
                    if (pos == -1) 
                    {
                        hu_wordV.add(word_temp);
                        word_temp = "";
                    }
                    else
                    {
                        hu_wordV.add(word_temp.substring(0, pos).trim());
                        word_temp = word_temp.substring(pos).trim();
                    }
                }
            }
            if (hu_wordV.size() == 0)
            {
                hu_wordV.add(word_temp);
            }
        }

        // hu_word is rebuilt from the vector, so an empty or null source ends as ''. The number
        // prefixes stay in this display string, for example '1. ház<br>2. otthon'.
        hu_word = "";

        for (i = 0; i < hu_wordV.size(); i++)
        {
            String word_temp = ((String) hu_wordV.get(i)).trim();
            // A trailing comma is dropped from the display string only; the vector entry keeps it.
            if (word_temp.endsWith(","))
            {
                word_temp = word_temp.substring(0, word_temp.length() - 1);
            }
            
            hu_word += word_temp;
            
            if (i != hu_wordV.size() - 1) // if not last
            {
                hu_word += "<br>";
                
            }
        }
        
        
        /* ---------------------- */
        
        
        
        // translation
        hu_exampleV = new MyVector();
        
        // The example translation is split with the same numbered-prefix scan as hu_word.
        if (!MyUtil.isEmpty(hu_example))
        {
            String word_temp = hu_example.trim();
            for (i = 1; i <= 9; i++)
            {
                String prefix = i + ".";
                if (word_temp.startsWith(prefix))
                {
                    prefix = (i + 1) + ".";
                    
                    int pos = word_temp.indexOf(prefix);
                    if (pos == -1) 
                    {
                        hu_exampleV.add(word_temp);
                        word_temp = "";
                    }
                    else
                    {
                        hu_exampleV.add(word_temp.substring(0, pos).trim());
                        word_temp = word_temp.substring(pos).trim();
                    }
                }
            }

            if (hu_exampleV.size() == 0)
            {
                hu_exampleV.add(word_temp);
            }
        }
        
        
        hu_example = "";
        
        for (i = 0; i < hu_exampleV.size(); i++)
        {
            String word_temp = ((String) hu_exampleV.get(i)).trim();
            if (word_temp.endsWith(","))
            {
                word_temp = word_temp.substring(0, word_temp.length() - 1);
            }
            
            hu_example += word_temp;
            
            if (i != hu_exampleV.size() - 1) // if not last
            {
                hu_example += "<br>";
            }
        }
        // ------------------------------------------------------------------ //


        
        /* ------ */
        br_exampleV = new MyVector();
        // br_example is split the same way but not rebuilt. Its vector sets how many lines the US
        // side has to be paired with.
        if (!MyUtil.isEmpty(br_example))
        {
            String word_temp = br_example.trim();
            for (i = 1; i <= 9; i++)
            {
                String prefix = i + ".";
                if (word_temp.startsWith(prefix))
                {
                    prefix = (i + 1) + ".";
                    
                    int pos = word_temp.indexOf(prefix);
                    if (pos == -1) 
                    {
                        br_exampleV.add(word_temp);
                        word_temp = "";
                    }
                    else
                    {
                        br_exampleV.add(word_temp.substring(0, pos).trim());
                        word_temp = word_temp.substring(pos).trim();
                    }
                }
            }
            
            if (br_exampleV.size() == 0)
            {
                br_exampleV.add(word_temp);
            }
        }
        
        /* ------------------------ */
        us_exampleV = new MyVector();
        
        // With a single British line no pairing is needed, so the whole US text becomes one entry.
        // When isDEHU_VERSION is set, us_example is '' here.
        if (br_exampleV.size() == 1) {

            // if only one line per exam, then no need for breaking it up
            String us_word_temp = us_example.trim();
            us_exampleV.add(us_word_temp);
        }
        else if (!MyUtil.isEmpty(us_example)) 
        {
            // The loop counter is shared with the inner loop, so a missing next number is skipped
            // over. For '1. A 3. B', the inner search fails on '2.', continues and finds '3.', and
            // stores '1. A'; the outer step then matches '3.'.
            String assignedStr = us_example.trim();
            
            boolean loopR = false;

            for (i = 1; i <= br_exampleV.size(); i++)
            {
                String prefix = i + ".";
                if (assignedStr.startsWith(prefix))
                {
                    loopR = false;
                    for (; i <= br_exampleV.size(); i++)
                    {
                        prefix = (i + 1) + ".";
                        
                        int pos = assignedStr.indexOf(prefix);
                        if (pos == -1) 
                        {
                            continue;
                        }
                        else
                        {
                            us_exampleV.add(assignedStr.substring(0, pos).trim());
                            assignedStr = assignedStr.substring(pos).trim();
                            loopR = true;
                            break;
                        }
                    }

                    // No later number was found, so the remaining text is the last US line.
                    if (!loopR)
                    {
                        us_exampleV.add(assignedStr);
                        assignedStr = "";
                    }
                }
            }

            // No prefix matched at all, so the whole US text stays one entry.
            if (us_exampleV.size() == 0) {
                us_exampleV.add(assignedStr);
            }

        }

        /*
         * us pairs to br:
         * br_exampleV: 1.; 2.; 3.; 4.; 5.
         * us_exampleV: 2.; 3.
         * new us_exampleV: dummy1;2.;3.;dummy2;dummy3
         */
        MyVector tmp_us_exampleV = new MyVector();
        

        // together:
        us_example = "";

        // Pairing uses the two-character prefix: a British line '2. x' takes the US line starting
        // with '2.'. A British line without a US partner contributes itself to tmp_us_exampleV,
        // which ends with one entry per British line.
        for (i = 0; i < br_exampleV.size(); i++)
        {
            String br_word_temp = (String) br_exampleV.get(i);
            String us_word_temp = "";

            /* the number prefix is 2 characters */
            if (i == 0 && br_exampleV.size() == 1 && us_exampleV.size() == 1) 
            {
                // In the single-line case the one US entry is paired directly, since it may have
                // no number prefix to match.
                us_word_temp = (String) us_exampleV.get(i);
            } 
            else
            {
                String br_word_temp_prefix = br_word_temp.substring(0, 2);
                for (int k = 0; k < us_exampleV.size(); k++)
                {
                    String us_word_temp_temp = (String) us_exampleV.get(k);
                    if (us_word_temp_temp.startsWith(br_word_temp_prefix))
                    {
                        us_word_temp = us_word_temp_temp;
                        break;
                    }
                }
            }


            br_word_temp = br_word_temp.trim();
            us_word_temp = us_word_temp.trim();
            
            //fill us_example
            if (MyUtil.isEmpty(us_word_temp))
            {
                tmp_us_exampleV.add(br_word_temp);
            }
            else
            {
                tmp_us_exampleV.add(us_word_temp);
            }


            if (br_word_temp.endsWith(","))
            {
                br_word_temp = br_word_temp.substring(0, br_word_temp.length() - 1);
            }
            
            if (us_word_temp.endsWith(","))
            {
                us_word_temp = us_word_temp.substring(0, us_word_temp.length() - 1);
            }
            
            // Example: US '2. A' and British '2. B' give '2. A<br><small>(Br: 2. B)</small>'.
            // Without a US line, only the British text is added.
            if (MyUtil.isEmpty(us_word_temp))
            {
                us_example += br_word_temp;
            }
            else
            {
                us_example += us_word_temp + "<br><small>(Br: " + br_word_temp + ")</small>";
            }
            
            if (i != br_exampleV.size() - 1) // if not last
            {
                us_example += "<br>";
            }
        }

        
        // From here on us_exampleV has the same size and order as br_exampleV.
        us_exampleV = tmp_us_exampleV;


        // ------------------------------
        String temp;
        int j;

        // Now that pairing by prefix is done, the leading 'N.' (two characters, digits 1 to 9
        // only) is removed from each example entry. hu_wordV keeps its prefixes.
        for (i = 0; i < hu_exampleV.size(); i++) 
        {
            temp = (String) hu_exampleV.get(i);
            for (j = 1; j <= 9; j++) 
            {
                if (temp.startsWith((j) + ".")) 
                {
                    temp = temp.substring(2).trim();
                    hu_exampleV.set(i, temp);
                    break;
                }
            }
        }


        for (i = 0; i < br_exampleV.size(); i++) 
        {
            temp = (String) br_exampleV.get(i);
            for (j = 1; j <= 9; j++) 
            {
                if (temp.startsWith((j) + ".")) 
                {
                    temp = temp.substring(2).trim();
                    br_exampleV.set(i, temp);
                    break;
                }
            }
        }

        for (i = 0; i < us_exampleV.size(); i++) 
        {
            temp = (String) us_exampleV.get(i);
            for (j = 1; j <= 9; j++) 
            {
                if (temp.startsWith((j) + ".")) 
                {
                    temp = temp.substring(2).trim();
                    us_exampleV.set(i, temp);
                    break;
                }
            }
        }

    }
    
    
    /**
     * @param in_us_word if highlight is necessary in us_word and hu_word
     * @param in_us_example if highlight is necessary in us_example and hu_example
     */
    private void initHighlight(boolean in_us_word, boolean in_us_example, String us_highlight, String hu_highlight) 
    {
        // A term that is empty or one character long after trimming changes nothing, since each
        // replacement is guarded by a length of at least two.
        us_highlight = us_highlight.trim();
        hu_highlight = hu_highlight.trim();

        MyHtmlElement elem;
        MyVector elem_temp;

        // hu_word is processed together with us_word under the same flag, each with its own term.
        if (in_us_word && us_word != null) {
            
            //with coloring we need using HTML parser:
            elem_temp = MyHTMLParser.tokenizeHtml(us_word);

            // Only text elements are rewritten and tag elements pass through untouched, so a term
            // like 'br' bolds words in the text but leaves the '<br>' and '<small>' tags added by
            // initText and initTextToVector.
            for (int i = 0; i < elem_temp.size(); i++)
            {
                elem = (MyHtmlElement) elem_temp.get(i);
                
                if (elem.isText) 
                {
                    String text_temp = elem.text;
                    
                    if (us_highlight.length() >= 2) {
                        text_temp = MyUtil.replaceAll(text_temp, us_highlight,
                                                      "<b>" + us_highlight + "</b>");

                        // A second pass bolds the form with a capitalised first letter, so 'lift'
                        // also marks 'Lift' at the start of a sentence.
                        String us_highlightb = us_highlight.substring(0, 1)
                        .toUpperCase()
                        + us_highlight.substring(1);

                        text_temp = MyUtil.replaceAll(text_temp, us_highlightb,
                                                      "<b>" + us_highlightb + "</b>");
                    }
                    
                    elem.text = text_temp;
                    elem_temp.setElementAt(elem, i);
                }
            }

            us_word = MyHTMLParser.buildString(elem_temp);
            // When the term already starts with a capital, both passes hit the same text and yield
            // '<b><b>Lift</b></b>'; these two replacements collapse that nesting.
            us_word = MyUtil.replaceAll(us_word, "<b><b>", "<b>");
            us_word = MyUtil.replaceAll(us_word, "</b></b>", "</b>");

            //with coloring we need using HTML parser:
            elem_temp = MyHTMLParser.tokenizeHtml(hu_word);

            for (int i = 0; i < elem_temp.size(); i++)
            {
                elem = (MyHtmlElement) elem_temp.get(i);
                
                if (elem.isText) 
                {
                    String text_temp = elem.text;
                    if (hu_highlight.length() >= 2) {
                        text_temp = MyUtil.replaceAll(text_temp, hu_highlight,
                                                      "<b>" + hu_highlight + "</b>");

                        String hu_highlightb = hu_highlight.substring(0, 1)
                        .toUpperCase()
                        + hu_highlight.substring(1);

                        text_temp = MyUtil.replaceAll(text_temp, hu_highlightb,
                                                      "<b>" + hu_highlightb + "</b>");
                    }
                    elem.text = text_temp;
                    elem_temp.setElementAt(elem, i);
                }
            }

            hu_word = MyHTMLParser.buildString(elem_temp);
            hu_word = MyUtil.replaceAll(hu_word, "<b><b>", "<b>");
            hu_word = MyUtil.replaceAll(hu_word, "</b></b>", "</b>");
        }

        // The examples go through the same procedure when the caller sets in_us_example.
        if (in_us_example && us_example != null) 
        {
            /* with coloring we need using HTML parser */
            elem_temp = MyHTMLParser.tokenizeHtml(us_example);

            for (int i = 0; i < elem_temp.size(); i++) 
            {
                elem = (MyHtmlElement) elem_temp.get(i);
                if (elem.isText) 
                {
                    String text_temp = elem.text;
                    if (us_highlight.length() >= 2) 
                    {
                        text_temp = MyUtil.replaceAll(text_temp, us_highlight,
                                                        "<b>" + us_highlight + "</b>");

                        String us_highlightb = us_highlight.substring(0, 1)
                        .toUpperCase()
                        + us_highlight.substring(1);

                        text_temp = MyUtil.replaceAll(text_temp, us_highlightb,
                                                        "<b>" + us_highlightb + "</b>");
                    }
                    elem.text = text_temp;
                    elem_temp.setElementAt(elem, i);
                }
            }

            us_example = MyHTMLParser.buildString(elem_temp);
            us_example = MyUtil.replaceAll(us_example, "<b><b>", "<b>");
            us_example = MyUtil.replaceAll(us_example, "</b></b>", "</b>");

            /* with coloring we need using HTML parser */
            elem_temp = MyHTMLParser.tokenizeHtml(hu_example);

            for (int i = 0; i < elem_temp.size(); i++) 
            {
                elem = (MyHtmlElement) elem_temp.get(i);
                if (elem.isText) 
                {
                    String text_temp = elem.text;
                    if (hu_highlight.length() >= 2) 
                    {
                        text_temp = MyUtil.replaceAll(text_temp, hu_highlight,
                                                        "<b>" + hu_highlight + "</b>");

                        String hu_highlightb = hu_highlight.substring(0, 1)
                        .toUpperCase()
                        + hu_highlight.substring(1);

                        text_temp = MyUtil.replaceAll(text_temp, hu_highlightb,
                                                        "<b>" + hu_highlightb + "</b>");
                    }
                    elem.text = text_temp;
                    elem_temp.setElementAt(elem, i);
                }
            }
            hu_example = MyHTMLParser.buildString(elem_temp);
            hu_example = MyUtil.replaceAll(hu_example, "<b><b>", "<b>");
            hu_example = MyUtil.replaceAll(hu_example, "</b></b>", "</b>");
        }
    }
    
    /**
     * load audio and image data of the word, if the audio file exists
     * 
     * @return success
     */
    public boolean initAudio(boolean askdownload) throws Throwable 
    {
        byte[] mp3Data;
        
        // The audio database exists only as a downloaded file. When it is missing, nothing is
        // reset and false is returned.
        String audio_filename_full = MyDbUtil.getAudioFileName(audio_filename);
        File ab_audioDB_F = new File(audio_filename_full);
        if (ab_audioDB_F.exists()) 
        {
            // Earlier clips are cleared first so that a reload does not mix clips from two words.
            br_word_mp3 = null;
            us_word_mp3 = null;
            hu_word_mp3V = new MyVector();
            us_example_mp3V = new MyVector();
            hu_example_mp3V = new MyVector();

            MyWordLearningDbFile playAudioDb = new MyWordLearningDbFile(audio_filename_full);
            
            int ab_IDB_iFound = -1; 

            if (AppConstants.isDEHU_VERSION)
            {
                // With isDEHU_VERSION the headword clip is stored under DE_WORD, and no British
                // clip is looked up afterwards.
                ab_IDB_iFound = playAudioDb.getAudioRowID(word_code, "DE_WORD");
            }
            else
            {
                ab_IDB_iFound = playAudioDb.getAudioRowID(word_code, "US_WORD");
            }
            
            if (ab_IDB_iFound != -1) 
            {
                us_word_mp3 = (byte[]) playAudioDb.englishAudioMp3DS.getValueAt(ab_IDB_iFound, "MP3");
            }

            
            ab_IDB_iFound = -1;

            if (AppConstants.isDEHU_VERSION)
            {
                ;
            }
            else
            {
                ab_IDB_iFound = playAudioDb.getAudioRowID(word_code, "BR_WORD");
            }


            if (ab_IDB_iFound != -1) 
            {
                br_word_mp3 = (byte[]) playAudioDb.englishAudioMp3DS.getValueAt(ab_IDB_iFound, "MP3");
            }

            
            int szamlalo;

            // Translation clips use labels with a numeric suffix from the second one on. With
            // three alternatives and the default flags, the labels are HU_WORD, HU_WORD2 and
            // HU_WORD3. The first missing label stops the loop.
            for (int i = 1; i <= Math.min(hu_wordV.size(), 9); i++) // Math.min:
                                                                    // we cut off
                                                                    // to 9 if
                                                                    // more
            {
                String ws1 = "";
                if (i > 1) 
                {
                    ws1 = "" + i;
                }
                
                if (AppConstants.isENRU_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "RU_WORD" + ws1);
                }
                else if (AppConstants.isENDE_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "DE_WORD" + ws1);
                }
                else if (AppConstants.isENSK_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "SK_WORD" + ws1);
                }
                else if (AppConstants.isDEHU_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "HU_WORD" + ws1);
                }
                else
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "HU_WORD" + ws1);
                }
                
                if (szamlalo == -1) 
                {
                    break;
                }
                
                mp3Data = (byte[]) playAudioDb.englishAudioMp3DS.getValueAt(szamlalo, "MP3");
                hu_word_mp3V.add(mp3Data);
            }
            /* ------------------------------------------ */

            for (int i = 1; i <= Math.min(hu_exampleV.size(), 9); i++) 
            {
                String ws1 = "";
                if (i > 1)
                {
                    ws1 = "" + i;
                }
                
                if (AppConstants.isENRU_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "RU_EXAMPLE" + ws1);
                }
                else if (AppConstants.isENDE_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "DE_EXAMPLE" + ws1);
                }
                else if (AppConstants.isENSK_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "SK_EXAMPLE" + ws1);
                }
                else if (AppConstants.isDEHU_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "HU_EXAMPLE" + ws1);
                }
                else
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "HU_EXAMPLE" + ws1);
                }

                if (szamlalo == -1) 
                {
                    break;
                }
                
                mp3Data = (byte[]) playAudioDb.englishAudioMp3DS.getValueAt(szamlalo, "MP3");
                hu_example_mp3V.add(mp3Data);
            }
            /* ------------------------------------------ */

            for (int i = 1; i <= Math.min(hu_exampleV.size(), 9); i++) 
            {
                // US example clips are counted against hu_exampleV's size, like the translation
                // examples above. The labels are US_EXAMPLE, US_EXAMPLE2, …, or DE_EXAMPLE… when
                // isDEHU_VERSION is set.
                String ws1 = "";
                if (i > 1) 
                {
                    ws1 = "" + i;
                }
                
                if (AppConstants.isDEHU_VERSION)
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "DE_EXAMPLE" + ws1);
                }
                else
                {
                    szamlalo = playAudioDb.getAudioRowID(word_code, "US_EXAMPLE" + ws1);
                }

                if (szamlalo == -1) 
                {
                    break;
                }
                
                mp3Data = (byte[]) playAudioDb.englishAudioMp3DS.getValueAt(szamlalo, "MP3");
                us_example_mp3V.add(mp3Data);
            }

            if (playAudioDb != null) 
            {
                // The audio database is closed before the image database is opened.
                playAudioDb.close();
            }

            // image loading:
            imgV = new MyVector();

            /* load pictures */
            String image_filename_full = MyDbUtil.getImageFileName(image_filename);
            File img_audioDB_F = new File(image_filename_full);

            // A missing image database leaves imgV empty but still counts as success.
            if (img_audioDB_F.exists()) 
            {
                MyWordLearningDbFile playImageDb = new MyWordLearningDbFile(image_filename_full);
                if (playImageDb != null) 
                {
                    for (int i = 1; i <= Math.min(hu_wordV.size(), 9); i++) 
                    {
                        String ws1 = "";
                        if (i > 1) 
                        {
                            ws1 = "" + i;
                        }

                        // Pictures follow the same numbering as the translation alternatives:
                        // IMAGE, IMAGE2, …, up to hu_wordV's size and at most nine.
                        szamlalo = playImageDb.getImageRowID(word_code, "IMAGE" + ws1);

                        if (szamlalo == -1) 
                        {
                            break;
                        }

                        byte[] jpgData = (byte[]) playImageDb.englishImageContentDS.getValueAt(szamlalo, "IMG");
                        imgV.add(jpgData);
                    }

                    playImageDb.close();
                }
            }

            return true;
        }

        // askdownload only controls whether the message is shown; false is returned either way.
        if (askdownload) 
        {
            MyUtil.msgError(MyUtil.fordit(R.string.One_of_the_audio_files_of_this_module_has_not_been_downloaded_) + " (" + audio_filename + ".audx)");
        }
        
        return false;
    }

    
    /**
     * Prepares the texts for speech output by removing any remaining 'N. ' numbering and expanding
     * abbreviated German articles. It reads hu_wordV, hu_exampleV, br_exampleV and br_word, so
     * initSearch or initFull must have run first.
     */
    public void initForSpeach() throws Throwable 
    {
        String wstr;
        int i;
        for (i = 0; i < hu_wordV.size(); i++) 
        {
            wstr = (String) hu_wordV.get(i);
            // Only an entry that begins with its own position's number and a space loses three
            // characters, so entry 0 '1. ház' becomes 'ház'. Example vectors already stripped by
            // initTextToVector usually no longer match.
            if (wstr.startsWith((i + 1) + ". ")) 
            {
                wstr = wstr.substring(3).trim();
                hu_wordV.set(i, wstr);
            }
        }
        
        for (i = 0; i < hu_exampleV.size(); i++) 
        {
            wstr = (String) hu_exampleV.get(i);
            if (wstr.startsWith((i + 1) + ". ")) 
            {
                wstr = wstr.substring(3).trim();
                hu_exampleV.set(i, wstr);
            }
        }
        
        for (i = 0; i < br_exampleV.size(); i++) 
        {
            wstr = (String) br_exampleV.get(i);
            if (wstr.startsWith((i + 1) + ". ")) 
            {
                wstr = wstr.substring(3).trim();
                br_exampleV.set(i, wstr);
            }
        }

        
        if (AppConstants.isDEHU_VERSION)
        {
            // expand the abbreviated German articles for speech
            if (br_word.startsWith("r ")) 
            {
                // Example: 'r Hund' becomes 'der Hund'; likewise 'e' maps to 'die' and 's' to
                // 'das'.
                br_word = "der "+br_word.substring(2).trim();
            }
            else if (br_word.startsWith("e ")) 
            {
                br_word = "die "+br_word.substring(2).trim();
            }
            else if (br_word.startsWith("s ")) 
            {
                br_word = "das "+br_word.substring(2).trim();
            }
        }
        
        // The same article expansion is applied to the translations when the default language,
        // compared in upper case, is DE.
        String l_setup = MyLanguageUtil.getDefLanguage();
        l_setup = l_setup.toUpperCase();
        if (l_setup.equals("DE")) 
        {
            for (i = 0; i < hu_wordV.size(); i++) 
            {
                wstr = (String) hu_wordV.get(i);
                
                if (wstr.startsWith("r "))
                {
                    wstr = "der "+wstr.substring(2).trim();
                }
                else if (wstr.startsWith("e "))
                {
                    wstr = "die "+wstr.substring(2).trim();
                }
                else if (wstr.startsWith("s "))
                {
                    wstr = "das "+wstr.substring(2).trim();
                }
                
                hu_wordV.set(i, wstr);
            }
        }
    }
    
}
