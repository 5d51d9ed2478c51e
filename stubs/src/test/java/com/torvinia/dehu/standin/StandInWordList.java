/*
 * Stand-in (test and start-command code, not part of the app): the reader of the small plain-text
 * word lists in stubs/words/. They replace the word lists and audio the real download site serves;
 * StandInSiteBuilder turns one list into the module files (.wl, .audx) the app downloads.
 * The format is described at the top of stubs/words/A1.txt.
 */
package com.torvinia.dehu.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInWordList {

    /** One row of the category table. */
    public static final class Category {
        public final String code;
        public boolean free;
        public int order;
        public String name = "";
        public String description = "";
        public String nameDe = "";
        public String descriptionDe = "";

        Category(String code) {
            this.code = code;
        }
    }

    /** One word with its texts; the Hungarian texts may hold numbered alternatives. */
    public static final class Word {
        public final String code;
        public final List<String> categories = new ArrayList<>();
        public String de = "";
        public String hu = "";
        public String deExample = "";
        public String huExample = "";

        Word(String code) {
            this.code = code;
        }
    }

    /** Module code, e.g. "A1" (the ITEM property DICT_TYPE). */
    public String moduleCode;
    /** Audio module code, e.g. "A1_1" (every word's AUDIO_FILENAME). */
    public String audioCode;
    /** File type: "wl" (word list module, the default) or "wdic" (external dictionary). */
    public String fileType = "wl";
    /** UPPER_CASE keys of the [module] section, in file order. */
    public final Map<String, String> itemProperties = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Word> words = new ArrayList<>();

    public static StandInWordList read(File file) throws IOException {
        StandInWordList list = new StandInWordList();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String section = null;
        Category category = null;
        Word word = null;
        int lineNo = 0;
        for (String raw : lines) {
            lineNo++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String head = line.substring(1, line.length() - 1).trim();
                category = null;
                word = null;
                if (head.equals("module")) {
                    section = "module";
                } else if (head.startsWith("category ")) {
                    section = "category";
                    category = new Category(head.substring("category ".length()).trim());
                    list.categories.add(category);
                } else if (head.startsWith("word ")) {
                    section = "word";
                    word = new Word(head.substring("word ".length()).trim());
                    list.words.add(word);
                } else {
                    throw new IOException(file + ":" + lineNo + ": unknown section [" + head + "]");
                }
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0 || section == null) {
                throw new IOException(file + ":" + lineNo + ": expected \"key: value\" in a section");
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            switch (section) {
                case "module":
                    if (key.equals("code")) {
                        list.moduleCode = value;
                    } else if (key.equals("audio")) {
                        list.audioCode = value;
                    } else if (key.equals("type")) {
                        list.fileType = value;
                    } else if (key.equals(key.toUpperCase())) {
                        list.itemProperties.put(key, value);
                    } else {
                        throw new IOException(file + ":" + lineNo + ": unknown module key " + key);
                    }
                    break;
                case "category":
                    switch (key) {
                        case "free": category.free = value.equalsIgnoreCase("Y"); break;
                        case "order": category.order = Integer.parseInt(value); break;
                        case "name": category.name = value; break;
                        case "description": category.description = value; break;
                        case "name_de": category.nameDe = value; break;
                        case "description_de": category.descriptionDe = value; break;
                        default: throw new IOException(file + ":" + lineNo + ": unknown category key " + key);
                    }
                    break;
                default:
                    switch (key) {
                        case "categories":
                            for (String c : value.split(",")) {
                                if (!c.trim().isEmpty()) word.categories.add(c.trim());
                            }
                            break;
                        case "de": word.de = value; break;
                        case "hu": word.hu = value; break;
                        case "de_example": word.deExample = value; break;
                        case "hu_example": word.huExample = value; break;
                        default: throw new IOException(file + ":" + lineNo + ": unknown word key " + key);
                    }
            }
        }
        if (list.moduleCode == null || list.moduleCode.isEmpty()) {
            throw new IOException(file + ": the [module] section needs a code");
        }
        for (Word w : list.words) {
            for (String c : w.categories) {
                if (list.category(c) == null) {
                    throw new IOException(file + ": word " + w.code + " names unknown category " + c);
                }
            }
        }
        return list;
    }

    public Category category(String code) {
        for (Category c : categories) {
            if (c.code.equals(code)) return c;
        }
        return null;
    }

    public int wordCount(String categoryCode) {
        int n = 0;
        for (Word w : words) {
            if (w.categories.contains(categoryCode)) n++;
        }
        return n;
    }

    /**
     * Number of numbered alternatives ("1. a, 2. b" gives 2; text without "1." gives 1; empty
     * gives 0), counted the way the app's word reader splits them.
     */
    public static int alternatives(String text) {
        if (text == null || text.trim().isEmpty()) return 0;
        String rest = text.trim();
        int n = 0;
        for (int i = 1; i <= 9; i++) {
            if (!rest.startsWith(i + ".")) break;
            n++;
            int pos = rest.indexOf((i + 1) + ".");
            if (pos == -1) break;
            rest = rest.substring(pos).trim();
        }
        return n == 0 ? 1 : n;
    }
}
